/*
 * Adds or edits a trailer bound to a vehicle, uploading pictures of its driving licence and road
 * transport licence. Intent extras give the vehicle id, owner flag and plate; an optional existing
 * trailer switches to edit mode, which loads its licence records into the picture buttons and text
 * fields. Taking or picking a photo goes through GalleryDialog into onActivityResult, which
 * uploads the file; a successful upload stores the file id on the button and, when licInfoFlag is
 * on, requests OCR whose result fills the fields. Submitting validates owner, plate and required
 * licences, then posts the vehicle, the plate with the "挂" suffix and both licence records as
 * JSON. Every request shares RequestCallBack, whose type tag routes the response to doSucess or
 * doFail.
 */
package com.meldarix.wlhy.vhc.module.carordriver;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ActivitysUtil;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.common.util.RegexUtil;
import com.meldarix.wlhy.vhc.common.util.StringUtils;
import com.meldarix.wlhy.vhc.common.util.date.DateUtil;
import com.meldarix.wlhy.vhc.common.widget.ClearEditText3;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.common.widget.listener.TextChangedListener;
import com.meldarix.wlhy.vhc.constant.ProductConfig;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.engine.FileUploadManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.BasicConfig;
import com.meldarix.wlhy.vhc.entity.CarCardPics;
import com.meldarix.wlhy.vhc.entity.CarInfo;
import com.meldarix.wlhy.vhc.entity.PictureItem;
import com.meldarix.wlhy.vhc.entity.SysFile;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoActivity;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoUtil;
import com.meldarix.wlhy.vhc.timeselector.Utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加挂车
 */
public class TrailerActivity extends BaseActivity implements TextChangedListener {

    /**
     * Request tags passed to RequestCallBack; onStart, doSucess and doFail each switch on them to
     * pick the loading dialog and how the response is handled.
     */
    private final int CALLBACK_GET_PICID = 0;
    private final int CALLBACK_MOD_CAR = 1;
    private final int VALIDATE_VHC_PLATE = 2;
    private final int LIC_OCR_VHCLIC = 3;//行驶证识别
    private final int LIC_OCR_ROADLICENCE = 4;//道路运输证识别

    /**
     * Hint panel that the iv_tip_delete button hides for good.
     */
    private LinearLayout view_tip;
    private LinearLayout iv_tip_delete;
    /**
     * layout_msg and layout_error are swapped by setNetView: the form shows after licences load,
     * and the error panel, which retries getVhcLics when tapped, shows on failure.
     */
    private View layout_msg;
    private View layout_error;

    //顶部标题栏
    private TextView tv_title_bar_title;
    private ImageView iv_title_bar_cancel;

    //车辆信息
    private Button btn_mod;
    private ClearEditText3 et_plate;
    private ClearEditText3 et_trailer_plate;

    /**
     * Per-licence switches read in initData, checkPic and isCheckLics: isVhcLicenceG /
     * isRoadlicenceG decide whether a section is shown at all, and the ...Req variants whether it
     * must be filled.
     */
    private BasicConfig.CertConfig certConfig;

    //行驶证
    private PictureButton iv_vhcLicence;
    private EditText et_vhc_type, et_vhc_vin, et_vhc_issue_organ, et_vhc_total_weight, et_vhc_load_weight, et_transportation_license;
    private TextView tv_vhc_regist_date, tv_vhc_issue_date, tv_vhcLicence_detail;
    private ImageView iv_vhcLicence_detail;
    private LinearLayout ll_vhcLicence_all, ll_vhcLicence, ll_vhcLicence_msg;

    //道路运输证
    private TextView tv_roadlicence_detail;
    private ImageView iv_roadlicence_detail;
    private PictureButton iv_roadlicence;
    private LinearLayout ll_roadlicence_all, ll_roadlicence, ll_roadlicence_msg;

    //弹出框
    private GalleryDialog dialog;
    private String[] pic;
    private int[] drawables;
    private int[] drawableTips;

    /**
     * When false, initData hides both detail sections, uploads skip OCR, and isCheckLics only
     * requires the pictures, not the text fields.
     */
    private boolean licInfoFlag;//是否需要识别信息
    /**
     * Set by setPic and getEmpty when a loaded licence is not in the approved state.
     */
    private boolean is_mod = false;//更改标记
    private boolean mod_car_suceed = false;//添加车辆成功标记
    private int currentSize = 0;//当前需要上传文件的数量

    /**
     * Licence records from the getVhcLics response; setPics matches each by its code.
     */
    private ArrayList<PictureItem> listCards; //图片列表
    private List<PictureButton> missFiles = new ArrayList<>();//未上传文件列表

    //车辆信息
    private int isOwner;
    /**
     * Id of the vehicle the trailer is attached to, sent as "id" in updateVhcLic.
     */
    private int vhcId;
    private String plate;


    //车辆行驶证、道路运输证字段
    private String vhc_type, vin, vhc_issue_organ, vhc_regist_date, vhc_issue_date, total_weight, load_weight, transportation_license;

    /**
     * Captured from et_trailer_plate by onTextChanged; btn_mod validates this text and
     * updateVhcLic appends "挂" when it is not already there.
     */
    private String trailerPlate;//挂车号

    @Override
    public void createActivity(Bundle savedInstanceState) {
        // Supplies every view that initUI looks up.
        setContentView(R.layout.activity_trailer);
    }

    @Override
    public void initUI() {
        //顶部标题栏
        btn_mod = (Button) findViewById(R.id.btn_mod);
        layout_msg = findViewById(R.id.layout_msg);
        layout_error = findViewById(R.id.layout_error);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        // Default title for adding; initData replaces it with the editing title when a trailer is
        // passed.
        tv_title_bar_title.setText("添加挂车");
        iv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        iv_title_bar_cancel.setOnClickListener(this);
        view_tip = (LinearLayout) findViewById(R.id.view_tip);
        iv_tip_delete = (LinearLayout) findViewById(R.id.iv_tip_delete);
        findViewById(R.id.layout_error).setOnClickListener(this);

        //车辆信息
        et_plate = (ClearEditText3) findViewById(R.id.et_plate);
        et_trailer_plate = (ClearEditText3) findViewById(R.id.et_trailer_plate);
        et_trailer_plate.setDrawableLeftVisibility(false);
        // Routes edits of this field to onTextChanged with the field's id.
        et_trailer_plate.setTextChangedListener(this);
        // Read once here; initData and the validation methods rely on this instance.
        certConfig = BaseInfoManager.getBasicConfig(this).getCertConfig();

        //行驶证
        iv_vhcLicence = (PictureButton) findViewById(R.id.iv_vhcLicence);
        iv_vhcLicence.setOnClickListener(this);
        et_vhc_type = (EditText) findViewById(R.id.et_vhc_type);
        et_vhc_vin = (EditText) findViewById(R.id.et_vhc_vin);
        et_vhc_issue_organ = (EditText) findViewById(R.id.et_vhc_issue_organ);
        tv_vhc_regist_date = (TextView) findViewById(R.id.tv_vhc_regist_date);
        tv_vhc_regist_date.setOnClickListener(this);
        tv_vhc_issue_date = (TextView) findViewById(R.id.tv_vhc_issue_date);
        tv_vhc_issue_date.setOnClickListener(this);
        et_vhc_total_weight = (EditText) findViewById(R.id.et_vhc_total_weight);
        et_vhc_load_weight = (EditText) findViewById(R.id.et_vhc_load_weight);

        //道路运输证
        iv_roadlicence = (PictureButton) findViewById(R.id.iv_roadlicence);
        iv_roadlicence.setOnClickListener(this);
        et_transportation_license = (EditText) findViewById(R.id.et_transportation_license);

        ll_vhcLicence_all = (LinearLayout) findViewById(R.id.ll_vhcLicence_all);
        tv_vhcLicence_detail = (TextView) findViewById(R.id.tv_vhcLicence_detail);
        tv_vhcLicence_detail.setOnClickListener(this);
        iv_vhcLicence_detail = (ImageView) findViewById(R.id.iv_vhcLicence_detail);
        iv_vhcLicence_detail.setOnClickListener(this);
        ll_vhcLicence = (LinearLayout) findViewById(R.id.ll_vhcLicence);
        ll_vhcLicence_msg = (LinearLayout) findViewById(R.id.ll_vhcLicence_msg);

        ll_roadlicence_all = (LinearLayout) findViewById(R.id.ll_roadlicence_all);
        tv_roadlicence_detail = (TextView) findViewById(R.id.tv_roadlicence_detail);
        tv_roadlicence_detail.setOnClickListener(this);
        iv_roadlicence_detail = (ImageView) findViewById(R.id.iv_roadlicence_detail);
        iv_roadlicence_detail.setOnClickListener(this);
        ll_roadlicence = (LinearLayout) findViewById(R.id.ll_roadlicence);
        ll_roadlicence_msg = (LinearLayout) findViewById(R.id.ll_roadlicence_msg);
    }

    @Override
    public void initData() {
        // Labels for the two licence kinds, in driving-licence then transport-licence order.
        pic = new String[]{getString(R.string.register_carcard_vhclic), getString(R.string.register_carcard_transport)};
        drawables = new int[]{R.drawable.vhclicence_all};
        drawableTips = new int[]{R.string.car_trailerLicence};
        btn_mod.setOnClickListener(this);
        iv_tip_delete.setOnClickListener(this);
        dialog = new GalleryDialog(this);
        // Expected extras: int "vhcid", int "is_owner", string "plate" and an optional
        // serializable "trailer".
        Bundle bundle = getIntent().getExtras();
        vhcId = bundle.getInt("vhcid");
        isOwner = bundle.getInt("is_owner");
        plate = bundle.getString("plate");
        // A non-null trailer means edit mode: the title changes, the stored plate is shown with
        // every "挂" removed, and its licences are fetched; onTextChanged skips the plate check in
        // this mode.
        trailer = (CarInfo.Trailer) bundle.getSerializable("trailer");
        et_plate.setText(plate);
        if (trailer != null) {
            tv_title_bar_title.setText("编辑挂车");
            et_trailer_plate.setText(trailer.getPlate().replace("挂", ""));
            getVhcLics();
        }

        // A disabled licence hides its whole section; an enabled and required one gets the
        // required mark on its button.
        if (certConfig.isVhcLicenceG()) {//行驶证是否开启识别并上传
            if (certConfig.isVhcLicenceGReq()) {//是否必填
                iv_vhcLicence.setBtnNeed();
            }
        } else {
            ll_vhcLicence_all.setVisibility(View.GONE);
        }

        if (certConfig.isRoadlicenceG()) {//道路运输证是否开启识别并上传
            if (certConfig.isRoadlicenceGReq()) {//是否必填
                iv_roadlicence.setBtnNeed();
            }
        } else {
            ll_roadlicence_all.setVisibility(View.GONE);
        }
        // Decides whether the text fields below each licence picture are shown, checked and filled
        // by OCR.
        licInfoFlag = ProductConfig.NEED_TRAILER_MSG();//是否需要识别备注信息


        if (!licInfoFlag) {
            ll_vhcLicence_msg.setVisibility(View.GONE);
            ll_roadlicence_msg.setVisibility(View.GONE);
        }
    }


    /**
     * 获取挂车证件信息
     */
    private void getVhcLics() {
        // Looks up licences by the trailer's own id, not vhcId, so it needs trailer to be set.
        Map<String, Object> params = new HashMap<>();
        params.put("vhcId", trailer.getId());
        HttpServices.execute(this, new RequestCallBack(CALLBACK_GET_PICID), HttpClient.getService(ApiService.class).getVhcLics(params));
    }

    private void modCarHttp() {
        // checkCardPic collects the current picture ids of both buttons; mod_car_suceed is cleared
        // here and set again by setSucessPics when the update succeeds.
        CarCardPics pics = checkCardPic();
        mod_car_suceed = false;
        if (pics != null) {
            updateVhcLic(pics);
        } else {
            showToastLong("您还没有修改过");
        }
    }


    /**
     * 检查图片
     *
     * @return 行驶证必填但尚未上传时返回 true
     */
    private boolean checkPic() {
        // A picture id that is empty or "0" counts as not uploaded; the result is true only when
        // the driving licence is also enabled and required.
        return iv_vhcLicence != null && (TextUtils.isEmpty(iv_vhcLicence.getPicId()) || "0".equals(iv_vhcLicence.getPicId())) && certConfig.isVhcLicenceG() && certConfig.isVhcLicenceGReq();//行驶证是否必填
    }

    /**
     * 检查图片
     *
     * @return
     */
    private CarCardPics checkCardPic() {
        // Ids are copied as the buttons hold them, possibly empty; parseCertInfo turns empty ids
        // into 0.
        CarCardPics carCardPics = new CarCardPics();
        carCardPics.setVhcLicenceId(iv_vhcLicence.getPicId());
        carCardPics.setRoadLicenceId(iv_roadlicence.getPicId());
        return carCardPics;
    }

    /**
     * 设置图片
     */
    private void setPics() {
        // Each record is matched through existPic, which needs the exact code and a file id that
        // is neither empty nor "0"; records without a file leave the buttons and fields as they
        // were. A driving-licence match fills the picture and seven fields, a road-licence match
        // the picture and the licence number.
        if (listCards != null) {
            PictureItem pictureItem;
            for (int i = 0; i < listCards.size(); i++) {
                pictureItem = listCards.get(i);
                if (existPic(pictureItem, "VHC_LICENCE_G")) {//行驶证
                    setPic(iv_vhcLicence, pictureItem, getString(R.string.register_carcard_vhclic));
                    et_vhc_type.setText(pictureItem.getVhc_mode_desc());
                    et_vhc_vin.setText(pictureItem.getVin());
                    et_vhc_issue_organ.setText(pictureItem.getIssue_organ());
                    tv_vhc_regist_date.setText(pictureItem.getRegister_time());
                    tv_vhc_issue_date.setText(pictureItem.getIssue_date());
                    et_vhc_total_weight.setText(pictureItem.getTotal_weight());
                    et_vhc_load_weight.setText(pictureItem.getLoad_weight());
                    if (pictureItem.getStatus() != 1)
                        pictureItem.getStatus();
                } else if (existPic(pictureItem, "ROAD_LICENCE_G")) {
                    setPic(iv_roadlicence, pictureItem, getString(R.string.register_carcard_transport));
                    et_transportation_license.setText(pictureItem.getNo());
                    if (pictureItem.getStatus() != 1)
                        pictureItem.getStatus();
                }
            }
        }
    }


    /**
     * 按证件信息设置图片按钮的状态和文字
     */
    public void setPic(PictureButton pictureButton, PictureItem pictureItem, String string) {

        // State comes from three values: fileStatus true with status 1 and level not 2 shows as
        // passed; level 2 always appends the overdue text; otherwise fileStatus true appends
        // "under review" and false appends "not passed" and sets is_mod. Example: fileStatus true,
        // status 1, level 2 gives label plus overdue text, not passed.
        pictureButton.setPicId(String.valueOf(pictureItem.getFileId()));
        pictureButton.setStatus(pictureItem.getStatus());
        pictureButton.setLevel(pictureItem.getLevel());
        if (pictureItem.getFileStatus()) {
            pictureButton.setText(string);
            if (pictureItem.getStatus() == 1 && pictureItem.getLevel() != 2) {
                pictureButton.setPass();
            } else {
                if (pictureItem.getLevel() == 2) {
                    pictureButton.setText(string + getString(R.string.overdue));
                } else {
                    pictureButton.setText(string + getString(R.string.check_ing));
                }
            }
        } else {
            if (pictureItem.getLevel() == 2) {
                pictureButton.setText(string + getString(R.string.overdue));
            } else {
                pictureButton.setText(string + getString(R.string.check_not_pass));
            }
            is_mod = true;//如果有不通过 则修改某一项的时候需要其他的审核不通过的再次修改
        }
        // The image is loaded last, after id, status and text are set.
        pictureButton.setPicture(pictureItem.getFilePath());
    }

    public void getEmpty(PictureButton pictureButton) {
        // A button whose status is anything but 1 marks the form as needing resubmission.
        if (pictureButton != null && pictureButton.getStatus() != 1) {
            is_mod = true;//如果有不通过 则修改某一项的时候需要其他的审核不通过的再次修改
        }
    }


    @Override
    public void onTextChanged(int id) {
        switch (id) {
            case R.id.et_trailer_plate:
                // Edit mode stores the text but never re-checks the plate. In add mode exactly six
                // characters, such as one Chinese character, one letter and four more, are checked
                // with "挂" appended; any other length re-enables btn_mod, lifting a disable left
                // by a failed check.
                trailerPlate = et_trailer_plate.getText();
                if (trailer != null)
                    return;
                if (trailerPlate != null && trailerPlate.length() == 6) {
                    checkPlate(trailerPlate + "挂");
                } else {
                    btn_mod.setEnabled(true);
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped for every view handled below.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.iv_vhcLicence:
                // Rejected statuses (-1, -2) or level 2 open the dialog through the first
                // overload; statuses -5, 0 and 1 below level 2 use the overload with false; any
                // other status does nothing.
                if (abnormalStatus(iv_vhcLicence)) {
                    ActivitysUtil.setPicture(dialog, iv_vhcLicence, R.drawable.vhclicence, R.string.car_vhcLicence);
                } else if ((iv_vhcLicence.getStatus() == -5 || iv_vhcLicence.getStatus() == 0 || iv_vhcLicence.getStatus() == 1) && iv_vhcLicence.getLevel() != 2) {
                    ActivitysUtil.setPicture(dialog, iv_vhcLicence, R.drawable.vhclicence, R.string.car_vhcLicence, false);
                }
                break;
            case R.id.tv_vhcLicence_detail:
            case R.id.iv_vhcLicence_detail:
                // Toggles the detail panel, switching the label between "收起" and "展开" and flipping
                // the arrow by 180 degrees.
                if (ll_vhcLicence.getVisibility() == View.GONE) {
                    ll_vhcLicence.setVisibility(View.VISIBLE);
                    tv_vhcLicence_detail.setText("收起");
                    iv_vhcLicence_detail.setRotation(180);
                } else {
                    ll_vhcLicence.setVisibility(View.GONE);
                    tv_vhcLicence_detail.setText("展开");
                    iv_vhcLicence_detail.setRotation(0);
                }
                break;
            case R.id.tv_vhc_issue_date:
                DateUtil.showDateSelector(this, tv_vhc_issue_date);
                break;
            case R.id.tv_vhc_regist_date:
                DateUtil.showDateSelector(this, tv_vhc_regist_date);
                break;

            case R.id.iv_roadlicence:
                if (abnormalStatus(iv_roadlicence)) {
                    ActivitysUtil.setPicture(dialog, iv_roadlicence, R.drawable.yunshu, R.string.car_yunshu);
                } else if ((iv_roadlicence.getStatus() == -5 || iv_roadlicence.getStatus() == 0 || iv_roadlicence.getStatus() == 1) && iv_roadlicence.getLevel() != 2) {
                    ActivitysUtil.setPicture(dialog, iv_roadlicence, R.drawable.yunshu, R.string.car_yunshu, false);
                }
                break;
            case R.id.tv_roadlicence_detail:
            case R.id.iv_roadlicence_detail:
                if (ll_roadlicence.getVisibility() == View.GONE) {
                    ll_roadlicence.setVisibility(View.VISIBLE);
                    tv_roadlicence_detail.setText("收起");
                    iv_roadlicence_detail.setRotation(180);
                } else {
                    ll_roadlicence.setVisibility(View.GONE);
                    tv_roadlicence_detail.setText("展开");
                    iv_roadlicence_detail.setRotation(0);
                }
                break;

            case R.id.btn_mod:
                // Checks run in order: owner flag, non-empty plate, plate format, then licences;
                // the first failure toasts and stops.
                if (isOwner != 1) {
                    showToastLong("只有车主可以修改信息");
                    return;
                }
                if (StringUtils.isEmpty(trailerPlate)) {
                    showToastLong(getString(R.string.register_dlg_tishi_empty_carno));
                    return;
                } else if (!RegexUtil.Validate("^[\\u4e00-\\u9fa5]{1}[a-zA-Z]{1}[a-zA-Z0-9]{4,5}$", trailerPlate)) {
                    showToastShort(getString(R.string.register_dlg_tishi_wformat_carno));
                    return;
                } else if (isCheckLics()) {
                    modCarHttp();
                }
                break;
            case R.id.iv_tip_delete:
                view_tip.setVisibility(View.GONE);
                break;
            case R.id.layout_error:
                // Retry after a failed licence load.
                getVhcLics();
                break;
        }

    }


    /**
     * 获取识别信息
     *
     * @param pictureButton
     */
    private void getOcrInfo(PictureButton pictureButton) {
        Map<String, Object> params = new HashMap<>();
        // Sends the uploaded file id with type 1 for the driving-licence button or 10 for the
        // road-licence button; any other button returns without a request, and the tag chosen here
        // picks the doSucess branch.
        params.put("fileId", pictureButton.getPicId());
        int callBackTag;
        if (pictureButton == iv_vhcLicence) {
            params.put("type", 1);
            callBackTag = LIC_OCR_VHCLIC;
        } else if (pictureButton == iv_roadlicence) {
            params.put("type", 10);
            callBackTag = LIC_OCR_ROADLICENCE;
        } else {
            return;
        }
        HttpServices.execute(this, new RequestCallBack(callBackTag), HttpClient.getService(ApiService.class).vhcLicOcr(params));

    }


    /**
     * JSON errors from the road-licence branch are caught by the outer try, while the
     * driving-licence branch has its own catch, so a missing key there stops filling partway and
     * leaves later fields unchanged.
     */
    private void doSucess(int what, BaseResponse baseResponse) {
        JSONObject object;
        String data = null;
        try {
            switch (what) {

                case CALLBACK_GET_PICID:
                    // A successful load shows the form, enables submit and fills the buttons and
                    // fields.
                    setNetView(true);
                    btn_mod.setEnabled(true);
                    listCards = baseResponse.getObjList(PictureItem.class);
                    setPics();
                    break;

                case VALIDATE_VHC_PLATE:
                    // Plate accepted by the server, so submit is re-enabled after a possible
                    // earlier rejection.
                    btn_mod.setEnabled(true);
                    break;
                case LIC_OCR_VHCLIC:
                    try {
                        // "vhc_mode" holds nested JSON whose "name" is the vehicle type; both
                        // dates pass through handData to gain dashes.
                        object = new JSONObject(baseResponse.getData());
                        data = object.get("vhc_mode").toString();
                        data = new JSONObject(data).get("name").toString();//名称
                        String vin = object.get("vin").toString();//车辆识别代号
                        String issue_organ = object.get("issue_organ").toString();//发证机关
                        String register_date = handData(object.get("register_date").toString());//注册日期
                        String pub_date = handData(object.get("pub_date").toString());//发证日期
                        et_vhc_type.setText(data);
                        et_vhc_vin.setText(vin);
                        et_vhc_issue_organ.setText(issue_organ);
                        tv_vhc_regist_date.setText(register_date);
                        tv_vhc_issue_date.setText(pub_date);

                        // "vhcWeight" fills the load-weight field and "allWeight" the total-weight
                        // field; an empty value leaves the field set to "".
                        String max_weight = "";
                        String vhcWeight = object.get("vhcWeight").toString();
                        if (!TextUtil.isEmpty(vhcWeight)) {
                            max_weight = object.get("vhcWeight").toString();
                        }
                        String total_weightr = "";
                        String allWeight = object.get("allWeight").toString();
                        if (!TextUtil.isEmpty(allWeight)) {
                            total_weightr = object.get("allWeight").toString();
                        }
                        et_vhc_total_weight.setText(total_weightr);
                        et_vhc_load_weight.setText(max_weight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LIC_OCR_ROADLICENCE:
                    object = new JSONObject(baseResponse.getData());
                    data = object.get("transportNo").toString();
                    et_transportation_license.setText(data);
                    break;
                case CALLBACK_MOD_CAR:
                    // Uploaded buttons are switched to under review before the screen closes.
                    setSucessPics(true);
                    showToastLong("修改成功");
                    iActManage.finishActivity(this);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setSucessPics(boolean isSucess) {
        // Only buttons whose intState is 1, set by a successful upload on this screen, are reset;
        // loaded but untouched pictures keep their state.
        mod_car_suceed = true;
        if (iv_vhcLicence != null && iv_vhcLicence.getIntState() == 1) {
            initImgStatus(iv_vhcLicence);
        }
        if (iv_roadlicence != null && iv_roadlicence.getIntState() == 1) {
            initImgStatus(iv_roadlicence);
        }
    }

    //返回未通过 状态都改回审核中
    private void initImgStatus(PictureButton pictureButton) {
        //成功后都改成审核中
        pictureButton.setStatus(0);
        pictureButton.setText(pictureButton.getText().toString().replace(getString(R.string.check_not_pass), getString(R.string.check_ing)));
        pictureButton.setTishi(pictureButton.getText().toString().replace(getString(R.string.check_not_pass), getString(R.string.check_ing)));
        pictureButton.setText(pictureButton.getText().toString() + getString(R.string.check_ing));
    }

    private void doFail(int what, BaseResponse baseResponse) {
        switch (what) {
            // A failed load shows the error panel with retry and keeps submit disabled until a
            // retry succeeds; the server message is preferred over the timeout text.
            case CALLBACK_GET_PICID:
                setNetView(false);
                if (baseResponse != null && !TextUtils.isEmpty(baseResponse.msg))
                    showToastLong(baseResponse.msg);
                else {
                    showToastLong(getString(R.string.net_timeout_error));
                }
                btn_mod.setEnabled(false);
                break;
            case VALIDATE_VHC_PLATE:
                // A rejected plate keeps submit disabled until the plate check passes or the
                // length moves away from six.
                showToastLong(baseResponse.msg);
                btn_mod.setEnabled(false);
                break;
            default:
                showToastLong(baseResponse.msg);
                break;
        }
    }

    /**
     * 设置界面显示和隐藏
     *
     * @param flag
     */
    private void setNetView(boolean flag) {
        // true shows the form and hides the error panel, false the reverse; both views are
        // null-checked.
        if (flag) {
            if (layout_msg != null) {
                layout_msg.setVisibility(View.VISIBLE);
            }
            if (layout_error != null)
                layout_error.setVisibility(View.GONE);
        } else {
            if (layout_msg != null) {
                layout_msg.setVisibility(View.GONE);
            }
            if (layout_error != null)
                layout_error.setVisibility(View.VISIBLE);
        }
    }


    /**
     * One instance per request; type is fixed at construction and drives the dialog in onStart and
     * the branch in onNext.
     */
    class RequestCallBack implements CommCallBack<Map<String, Object>> {

        int type;

        public RequestCallBack(int type) {
            this.type = type;
        }

        @Override
        public void onStart() {
            // The plate check shows no dialog, OCR shows the recognising text, and the load and
            // submit requests use the blocking dialog.
            switch (type) {
                case CALLBACK_GET_PICID:
                    popDialog.show(TrailerActivity.this, 1);
                    break;
                case VALIDATE_VHC_PLATE:

                    break;
                case LIC_OCR_VHCLIC:
                case LIC_OCR_ROADLICENCE:
                    popDialog.show(TrailerActivity.this, 0, "正在识别中...");
                    break;
                case CALLBACK_MOD_CAR:
                default:
                    popDialog.show(TrailerActivity.this, 1, getString(R.string.waiting_up));
                    break;
            }
        }

        @Override
        public void onCompleted() {
            if (popDialog != null)
                popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> response) {
            // The raw map is wrapped in BaseResponse, and its success flag chooses between
            // doSucess and doFail.
            BaseResponse baseResponse = new BaseResponse(response);
            if (baseResponse.success) {
                doSucess(type, baseResponse);
            } else {
                doFail(type, baseResponse);
            }
        }
    }


    /**
     * 校验车牌号是否可以用
     *
     * @param plate
     */
    private void checkPlate(String plate) {
        Map<String, Object> params = new HashMap<>();
        params.put("plate", plate);
        // Answered under VALIDATE_VHC_PLATE, which enables or disables btn_mod.
        HttpServices.execute(this, new RequestCallBack(VALIDATE_VHC_PLATE), HttpClient.getService(ApiService.class).validateVhcPlate(params));
    }


    private boolean isCheckLics() {
        // All fields are copied into members first because parseCertInfo reads these members
        // afterwards, so this must run before modCarHttp.
        vhc_type = et_vhc_type.getText().toString();//车辆类型
        vin = et_vhc_vin.getText().toString();//识别号
        vhc_issue_organ = et_vhc_issue_organ.getText().toString();//发证机关
        vhc_regist_date = tv_vhc_regist_date.getText().toString();//注册日期
        vhc_issue_date = tv_vhc_issue_date.getText().toString();//发证日期
        total_weight = et_vhc_total_weight.getText().toString();//总质量
        load_weight = et_vhc_load_weight.getText().toString();//最大允许载质量

        transportation_license = et_transportation_license.getText().toString();//运输证号

        //行驶证需要识别信息 ，且为必填
        if (certConfig.isVhcLicenceG() && certConfig.isVhcLicenceGReq()) {
            if (StringUtils.isEmpty(iv_vhcLicence.getValue())) {
                showToastLong(getString(R.string.register_carcard_vhclic) + "不能为空");
                return false;
            } else if (licInfoFlag) {//需要识别备注信息
                if (TextUtil.isEmpty(vhc_type)) {
                    showToastLong("车辆类型不能为空");
                    return false;
                }
                if (TextUtil.isEmpty(vin)) {
                    showToastLong("车辆识别号不能为空");
                    return false;
                }
                if (TextUtil.isEmpty(vhc_issue_organ)) {
                    showToastLong("发证机关不能为空");
                    return false;
                }
                if (TextUtil.isEmpty(vhc_regist_date)) {
                    showToastLong("注册日期不能为空");
                    return false;
                }
                if (TextUtil.isEmpty(vhc_issue_date)) {
                    showToastLong("发证日期不能为空");
                    return false;
                }
                if (TextUtil.isEmpty(total_weight)) {
                    showToastLong("车辆总质量不能为空");
                    return false;
                }
                if (TextUtil.isEmpty(load_weight)) {
                    showToastLong("核定载重不能为空");
                    return false;
                }
            }
        }
        if (certConfig.isRoadlicenceG() && certConfig.isRoadlicenceGReq()) {//道路运输证需要识别信息 ，且为必填
            if (StringUtils.isEmpty(iv_roadlicence.getValue())) {
                showToastLong(getString(R.string.register_carcard_transport) + "不能为空");
                return false;
            } else if (licInfoFlag) {//需要识别备注信息
                if (TextUtil.isEmpty(transportation_license)) {
                    showToastLong("道路运输证号不能为空");
                    return false;
                }
            }
        }
        return true;
    }

    private List<Map> parseCertInfo(CarCardPics carCardPics) {

        // Always builds two entries, VHC_LICENCE_G and ROAD_LICENCE_G, whether or not either
        // section is enabled; an empty picture id becomes 0, and field values come from the last
        // isCheckLics call.
        List<Map> listMap = new ArrayList<>();
        Map<String, Object> vhclic = new HashMap<>();

        vhclic.put("code", "VHC_LICENCE_G");
        if (!TextUtil.isEmpty(carCardPics.getVhcLicenceId())) {
            vhclic.put("id", carCardPics.getVhcLicenceId());
        } else {
            vhclic.put("id", 0);
        }
        vhclic.put("vin", vin);
        vhclic.put("issueOrgan", vhc_issue_organ);
        vhclic.put("vhcMode", vhc_type);
        vhclic.put("registerTime", vhc_regist_date);
        vhclic.put("issueDate", vhc_issue_date);
        vhclic.put("checkWeight", total_weight);
        vhclic.put("maxWeight", load_weight);
        listMap.add(vhclic);

        //道路运输证信息
        Map<String, Object> roadlicence = new HashMap<>();
        roadlicence.put("code", "ROAD_LICENCE_G");
        if (!TextUtil.isEmpty(carCardPics.getRoadLicenceId())) {
            roadlicence.put("id", carCardPics.getRoadLicenceId());
        } else {
            roadlicence.put("id", 0);
        }
        roadlicence.put("no", transportation_license);//运输证号
        listMap.add(roadlicence);
        return listMap;
    }

    /**
     * Set from the intent extras in initData; null in add mode.
     */
    private CarInfo.Trailer trailer;

    private void updateVhcLic(CarCardPics carCardPics) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> params_vehicle = new HashMap<>();


        // "id" is the tractor vehicle; "gId" is sent only in edit mode so the existing trailer is
        // the one updated.
        params_vehicle.put("id", vhcId);
        if (trailer != null) {
            params_vehicle.put("gId", trailer.getId());
        }
        // For example, a typed plate X is sent as X挂, while a plate already containing "挂" is sent
        // unchanged.
        if (!trailerPlate.contains("挂")) {
            params_vehicle.put("plate", trailerPlate + "挂");
        } else {
            params_vehicle.put("plate", trailerPlate);
        }
        params_vehicle.put("userId", myuser.getUserInfo().getUserId());
        params_vehicle.put("source", 1);
        params_vehicle.put("type", 2);//挂车
        params_vehicle.put("licInfoDtos", parseCertInfo(carCardPics));

        // The vehicle map goes as one JSON string under "dataInfo", with the licence list nested
        // inside it.
        params.put("dataInfo", GsonUtils.toJson(params_vehicle));
        HttpServices.execute(this, new RequestCallBack(CALLBACK_MOD_CAR), HttpClient.getService(ApiService.class).bindNewJkVhcInfo(params));
    }

    private boolean abnormalStatus(PictureButton pictureButton) {
        // True for status -1 or -2 or level 2 (overdue); null buttons give false.
        return (pictureButton != null && (pictureButton.getStatus() == -1 || pictureButton.getStatus() == -2 || pictureButton.getLevel() == 2));
    }

    private boolean existPic(PictureItem pictureItem, String CODE) {
        // The code must match exactly, and a file id of "0" counts as no file.
        return pictureItem.getCode().equals(CODE) && !StringUtils.isEmpty(pictureItem.getFileId()) && !"0".equals(pictureItem.getFileId());
    }

    /**
     * 处理一下日期
     *
     * @param beforeData
     * @return
     */
    private String handData(String beforeData) {
        // Inserts a dash after the fourth and sixth characters: "20190305" becomes "2019-0305" and
        // then "2019-03-05". Inputs shorter than six characters make the second insert throw, so
        // "" is returned; empty input also gives "".
        if (!TextUtil.isEmpty(beforeData)) {
            StringBuffer stringBuffer = new StringBuffer(beforeData);
            try {
                stringBuffer.insert(4, "-").insert(7, "-");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            return stringBuffer.toString();
        } else {
            return "";
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The camera result uploads the file at the dialog's photo path on success, or deletes
        // that temp file on cancel. The gallery result either clears the image and the button's
        // picture id when the photo was deleted, or uploads the picked path. Each upload targets
        // the button the dialog was opened for.
        super.onActivityResult(requestCode, resultCode, data);
        String picPath;
        switch (requestCode) {
            case GalleryDialog.REQUEST_CAMERA://拍照
                picPath = dialog.getCurrentPhotoPath();
                if (resultCode == RESULT_OK) {
                    PickPhotoUtil.galleryAddPic(this, picPath);
                    dialog.setImageView(picPath);
                    PictureButton picBtn = dialog.getPictureButton();
                    popDialog.show(this);
                    // The button itself is passed as the upload tag, so MyFileUpload knows which
                    // licence to update.
                    FileUploadManager.upload(TrailerActivity.this, picBtn, picBtn.getValue(), new MyFileUpload());
                } else {
                    PickPhotoUtil.deleteTempFile(picPath);
                }
                break;
            case GalleryDialog.REQUEST_GALLERY://相册选图
                if (resultCode == PickPhotoActivity.RESULT_DELETED) {
                    dialog.setImageView("");
                    dialog.resetText();
                    dialog.getPictureButton().setPicId("");
                } else if (resultCode == PickPhotoActivity.RESULT_PICKED && null != data) {
                    picPath = data.getStringExtra("pickphoto_local_tag");
                    dialog.setImageView(picPath);
                    PictureButton picBtn = dialog.getPictureButton();
                    popDialog.show(this);
                    FileUploadManager.upload(TrailerActivity.this, picBtn, picBtn.getValue(), new MyFileUpload());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The object received is the PictureButton passed to upload. On success the returned file id
     * is stored, intState becomes 1 so setSucessPics will reset it, and OCR runs when licInfoFlag
     * is on. On failure intState becomes 2 and the button is added to missFiles; both paths hide
     * the dialog and decrement currentSize.
     */
    private class MyFileUpload implements FileUploadManager.FileUploadCallBack {
        @Override
        public void onSuccess(Object object, SysFile sysFile) {
            popDialog.hide();
            currentSize--;
            PictureButton picBtn = (PictureButton) object;
            if (picBtn != null) {
                picBtn.setSucessPicture();
                picBtn.setPicId(sysFile.getId());
                picBtn.setIntState(1);
                if (licInfoFlag) {
                    getOcrInfo(picBtn);
                }
            }
        }

        @Override
        public void onFailure(Object object, String msg) {
            popDialog.hide();
            currentSize--;
            if (object != null) {
                missFiles.add((PictureButton) object);
                PictureButton picBtn = (PictureButton) object;
                if (picBtn != null)
                    picBtn.setIntState(2);
            }
        }

    }
}
