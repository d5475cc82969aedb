/*
 * Shows a driver's and/or a vehicle's stored certificate photos with their recognised text, lets
 * the user replace photos that were rejected or are overdue, and submits the changes. initView
 * binds the views. initData then uses the fragment arguments or the host intent to decide whether
 * the vehicle part, the driver part or both are shown, adds optional photo tiles from the
 * certificate config, and requests the stored photos, which setPics applies. A new photo returns
 * through onActivityResult, is uploaded, gets intState 1 and is sent to OCR, and the OCR result
 * fills the text fields. The next button validates with isCheckLics, sends the changed photo ids,
 * then sends the form text through gatherCert. Every request carries a constant tag that
 * RequestCallBack uses to route the response to doSucess or doFail.
 */
package com.meldarix.wlhy.vhc.module.carordriver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseFragment;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ActivitysUtil;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.common.util.StringUtils;
import com.meldarix.wlhy.vhc.common.util.date.DateUtil;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.engine.FileUploadManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.BasicConfig;
import com.meldarix.wlhy.vhc.entity.CarCardPics;
import com.meldarix.wlhy.vhc.entity.CertInfoDto;
import com.meldarix.wlhy.vhc.entity.DriveCardPics;
import com.meldarix.wlhy.vhc.entity.PictureItem;
import com.meldarix.wlhy.vhc.entity.SysFile;
import com.meldarix.wlhy.vhc.entity.UserInfo;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoActivity;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoUtil;
import com.meldarix.wlhy.vhc.timeselector.Utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MCardModifyFragment extends BaseFragment {

    /**
     * Request tags handed to RequestCallBack; onStart, doSucess and doFail switch on them, so each
     * value must stay distinct. GET_LICS is shared by the vehicle photo request and the driver
     * photo request.
     */
    private final int GET_LICS = 0;
    private final int CALLBACK_MOD_CAR = 1;
    private final int CALLBACK_MOD_DRIVER = 2;
    private final int LIC_OCR_VHCLIC = 3;
    private final int LIC_OCR_IDCARD = 4;
    private final int LIC_OCR_DRIVERLIC = 5;
    private final int LIC_OCR_ROADLICENCE = 6;
    private final int LIC_OCR_CARD_CERT = 7;
    private final int GATHER_CERT = 8;

    /**
     * Logged-in user's info, read in initData. It supplies both ids when every licence is edited,
     * the vehicle id for updateDriverLic, and the fallback driver name in setPics.
     */
    private UserInfo userInfo;

    /**
     * ID card front tile. initView marks it needed, and isCheckLics always requires it whenever
     * the driver part is shown.
     */
    private PictureButton iv_drivercard;

    private PictureButton iv_drivercard_re;

    private ImageView iv_drivercard_detail;

    private ImageView iv_driverLicence_detail;

    private ImageView iv_vhcLicence_detail;

    private ImageView iv_card_cert_detail;

    private ImageView iv_vhcPurchaseTax_detail;

    private ImageView iv_other_detail;

    private TextView tv_drivercard_detail;

    private TextView tv_driverLicence_detail;

    private TextView tv_vhcLicence_detail;

    private TextView tv_card_cert_detail;

    private TextView tv_roadlicence_detail;

    private TextView tv_other_detail;

    private LinearLayout ll_idcard;

    private LinearLayout ll_vhcLicence;

    private LinearLayout ll_card_cert;

    private LinearLayout ll_roadlicence;

    private LinearLayout ll_idcard_all;

    private LinearLayout ll_driverLicence;

    private LinearLayout ll_driverLicence_all;

    private LinearLayout ll_vhcLicence_all;

    private LinearLayout ll_card_cert_all;

    private LinearLayout ll_roadlicence_all;

    private LinearLayout ll_other;

    private LinearLayout ll_other_parent;

    private PictureButton iv_driverLicence;

    private PictureButton iv_vhcLicence;

    private PictureButton iv_card_cert;

    private PictureButton iv_roadlicence;

    // 其它
    private GridLayout other_gridlayout;

    /**
     * These four optional vehicle tiles and iv_driver_header are created in addVhcOtherPicView or
     * addOtherDriverPicView only when the config enables them, so each may stay null;
     * abnormalStatus and setSucessPics accept null.
     */
    private PictureButton iv_insurance; // 保险单

    private PictureButton iv_vhcPurchaseTax; // 车辆购置税

    private PictureButton iv_card_sweep;

    private PictureButton iv_mancar; // 人车合照

    private PictureButton iv_driver_header; // 司机头像

    // 司机
    private EditText et_driver_name;

    private EditText et_driver_idNo;

    private EditText et_driving_no;

    private EditText et_driving_type;

    private TextView tv_driving_start_time;

    private TextView tv_driving_end_time;

    private EditText et_driving_issue_organ;

    private EditText et_certification_no;

    // 车辆
    private EditText et_vhc_type;

    private EditText et_vhc_vin;

    private EditText et_vhc_issue_organ;

    private TextView tv_vhc_regist_date;

    private TextView tv_vhc_issue_date;

    private EditText et_vhc_total_weight;

    private EditText et_vhc_load_weight;

    private EditText et_transportation_license;

    private EditText et_buss_certification_no;

    private Button btn_next;

    // 提示栏
    private LinearLayout ll_tip;

    private LinearLayout ll_tip_delete;

    private GalleryDialog dialog;

    /**
     * Driver tables indexed by the type passed to addOtherDriverPicView: title, sample image and
     * tip. They hold one entry, so only type 0 is valid.
     */
    private String driverDrawableTypes[];

    private int driverDrawables[];

    private int driverDrawableTips[];

    /**
     * Vehicle tables indexed by the type passed to addVhcOtherPicView, in the order insurance,
     * purchase tax, sweep, man-and-car for types 0 to 3. The three arrays must keep the same
     * order.
     */
    private String vhcDrawableTypes[];

    private int vhcDrawables[];

    private int vhcDrawableTips[];

    /**
     * Form text copied from the views by isCheckLics and read by parseCertInfo, so gatherCert
     * gives current values only after a successful isCheckLics.
     */
    private String driving_start_time;

    private String driving_end_time;

    private String vhc_regist_date;

    private String vhc_issue_date;

    /**
     * Photo list from the latest GET_LICS response; each response replaces it, and setPics runs on
     * it straight away.
     */
    private ArrayList<PictureItem> listCards;

    private String vhc_type;

    private String vin;

    private String vhc_issue_organ;

    private String total_weight;

    private String load_weight;

    private String transportation_license;

    private String buss_certification_no;

    private String name;

    private String idNo;

    private String driving_no;

    private String driving_type;

    private String driving_issue_organ;

    private String certification_no;

    /**
     * Vehicle id as text, from the vhcid argument or from userInfo. When not every licence is
     * edited, a non-empty value selects the vehicle part. parseCertInfo parses it as an int.
     */
    private String vhcId;

    /**
     * From the host intent's driverId extra or from userInfo. It stays 0 when fragment arguments
     * are present but all_lics_modify is false.
     */
    private int driver_id;

    /**
     * Which parts are shown, validated and submitted; both are true only when all_lics_modify is
     * set.
     */
    private boolean showVhcLics;

    private boolean showDriverLics;

    /**
     * When true, a car update success does not call gatherCert itself; the driver path submits the
     * gathered text for both parts in one request.
     */
    private boolean allLicsModify;

    /**
     * Set by setPic when a loaded photo is not approved, and by getEmpty.
     */
    private boolean is_mod = false;  //是否修改

    /**
     * Cleared by modCarHttp and set by setSucessPics after a GATHER_CERT success.
     */
    private boolean mod_car_suceed = false; //是否修改车辆信息成功

    /**
     * From the host intent's status extra. The next button is visible only when this is true, and
     * for abnormal driver tiles it selects the ActivitysUtil.setPicture overload with flag true.
     */
    private boolean is_local;

    /**
     * Buttons whose upload failed, appended by MyFileUpload.onFailure; a button that fails twice
     * appears twice.
     */
    private List<PictureButton> missFiles = new ArrayList<PictureButton>(); //上传失败的图片

    /**
     * Read in initData before initBaseLicsView runs. It decides which tiles exist, which are
     * marked needed, and which checks isCheckLics applies.
     */
    private BasicConfig.CertConfig certConfig;

    /**
     * Binds every view and sends clicks to onClick. The optional grid tiles are added later by
     * initData, not here.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_mod_card, container, false);

        this.iv_drivercard = (PictureButton) view.findViewById(R.id.iv_drivercard);
        this.iv_drivercard_re = (PictureButton) view.findViewById(R.id.iv_drivercard_re);
        iv_drivercard.setOnClickListener(this);
        iv_drivercard_re.setOnClickListener(this);

        this.et_driver_name = (EditText) view.findViewById(R.id.et_driver_name);
        this.et_driver_idNo = (EditText) view.findViewById(R.id.et_driver_idNo);
        this.iv_driverLicence = (PictureButton) view.findViewById(R.id.iv_driverLicence);
        iv_driverLicence.setOnClickListener(this);
        this.et_driving_no = (EditText) view.findViewById(R.id.et_driving_no);
        this.et_driving_type = (EditText) view.findViewById(R.id.et_driving_type);
        this.tv_driving_start_time = (TextView) view.findViewById(R.id.tv_driving_start_time);
        tv_driving_start_time.setOnClickListener(this);
        this.tv_driving_end_time = (TextView) view.findViewById(R.id.tv_driving_end_time);
        tv_driving_end_time.setOnClickListener(this);
        this.et_driving_issue_organ = (EditText) view.findViewById(R.id.et_driving_issue_organ);

        this.iv_vhcLicence = (PictureButton) view.findViewById(R.id.iv_vhcLicence);
        iv_vhcLicence.setOnClickListener(this);
        this.et_vhc_type = (EditText) view.findViewById(R.id.et_vhc_type);
        this.et_vhc_vin = (EditText) view.findViewById(R.id.et_vhc_vin);
        this.et_vhc_issue_organ = (EditText) view.findViewById(R.id.et_vhc_issue_organ);
        this.tv_vhc_regist_date = (TextView) view.findViewById(R.id.tv_vhc_regist_date);
        tv_vhc_regist_date.setOnClickListener(this);
        this.tv_vhc_issue_date = (TextView) view.findViewById(R.id.tv_vhc_issue_date);
        tv_vhc_issue_date.setOnClickListener(this);
        this.et_vhc_total_weight = (EditText) view.findViewById(R.id.et_vhc_total_weight);
        this.et_vhc_load_weight = (EditText) view.findViewById(R.id.et_vhc_load_weight);
        this.iv_card_cert = (PictureButton) view.findViewById(R.id.iv_card_cert);
        iv_card_cert.setOnClickListener(this);
        this.et_certification_no = (EditText) view.findViewById(R.id.et_certification_no);

        this.iv_roadlicence = (PictureButton) view.findViewById(R.id.iv_roadlicence);
        iv_roadlicence.setOnClickListener(this);
        this.et_transportation_license = (EditText) view.findViewById(R.id.et_transportation_license);
        this.et_buss_certification_no = (EditText) view.findViewById(R.id.et_buss_certification_no);

        this.tv_drivercard_detail = (TextView) view.findViewById(R.id.tv_drivercard_detail);
        tv_drivercard_detail.setOnClickListener(this);

        this.iv_drivercard_detail = (ImageView) view.findViewById(R.id.iv_drivercard_detail);
        iv_drivercard_detail.setOnClickListener(this);

        this.ll_idcard_all = (LinearLayout) view.findViewById(R.id.ll_idcard_all);
        this.ll_idcard = (LinearLayout) view.findViewById(R.id.ll_idcard);

        this.tv_driverLicence_detail = (TextView) view.findViewById(R.id.tv_driverLicence_detail);
        tv_driverLicence_detail.setOnClickListener(this);

        this.iv_driverLicence_detail = (ImageView) view.findViewById(R.id.iv_driverLicence_detail);
        iv_driverLicence_detail.setOnClickListener(this);
        this.ll_driverLicence_all = (LinearLayout) view.findViewById(R.id.ll_driverLicence_all);
        this.ll_driverLicence = (LinearLayout) view.findViewById(R.id.ll_driverLicence);

        this.tv_vhcLicence_detail = (TextView) view.findViewById(R.id.tv_vhcLicence_detail);
        tv_vhcLicence_detail.setOnClickListener(this);
        this.iv_vhcLicence_detail = (ImageView) view.findViewById(R.id.iv_vhcLicence_detail);
        iv_vhcLicence_detail.setOnClickListener(this);
        this.ll_vhcLicence_all = (LinearLayout) view.findViewById(R.id.ll_vhcLicence_all);

        this.ll_vhcLicence = (LinearLayout) view.findViewById(R.id.ll_vhcLicence);

        this.tv_card_cert_detail = (TextView) view.findViewById(R.id.tv_card_cert_detail);
        tv_card_cert_detail.setOnClickListener(this);
        this.iv_card_cert_detail = (ImageView) view.findViewById(R.id.iv_card_cert_detail);
        iv_card_cert_detail.setOnClickListener(this);
        this.ll_card_cert_all = (LinearLayout) view.findViewById(R.id.ll_card_cert_all);

        this.ll_card_cert = (LinearLayout) view.findViewById(R.id.ll_card_cert);

        this.tv_roadlicence_detail = (TextView) view.findViewById(R.id.tv_roadlicence_detail);
        tv_roadlicence_detail.setOnClickListener(this);
        this.iv_vhcPurchaseTax_detail = (ImageView) view.findViewById(R.id.iv_roadlicence_detail);
        iv_vhcPurchaseTax_detail.setOnClickListener(this);
        this.ll_roadlicence_all = (LinearLayout) view.findViewById(R.id.ll_roadlicence_all);

        this.ll_roadlicence = (LinearLayout) view.findViewById(R.id.ll_roadlicence);


        this.tv_other_detail = (TextView) view.findViewById(R.id.tv_other_detail);
        tv_other_detail.setOnClickListener(this);
        this.iv_other_detail = (ImageView) view.findViewById(R.id.iv_other_detail);
        iv_other_detail.setOnClickListener(this);
        this.ll_other = (LinearLayout) view.findViewById(R.id.ll_other);

        this.ll_other_parent = (LinearLayout) view.findViewById(R.id.ll_other_parent);

        other_gridlayout = (GridLayout) view.findViewById(R.id.other_gridlayout);

        // ID card front and back, driver licence and vehicle licence start marked needed
        // regardless of config. initBaseLicsView may hide some of them but never reverses this
        // marking.
        iv_drivercard.setBtnNeed();
        iv_drivercard_re.setBtnNeed();
        iv_driverLicence.setBtnNeed();
        iv_vhcLicence.setBtnNeed();

        this.btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        this.ll_tip = (LinearLayout) view.findViewById(R.id.ll_tip);
        this.ll_tip_delete = (LinearLayout) view.findViewById(R.id.ll_tip_delete);
        ll_tip_delete.setOnClickListener(this);

        return view;
    }

    /**
     * Must run after initView, because it sets btn_next visibility and adds tiles to
     * other_gridlayout.
     */
    @Override
    public void initData() {
        userInfo = myuser.getUserInfo();

        vhcDrawableTypes = new String[]{getString(R.string.register_carcard_insurance),
                getString(R.string.register_qualification_vhcPurchaseTax),
                getString(R.string.register_qualification_sweep),
                getString(R.string.register_upaccount_man_car)
        };

        vhcDrawables = new int[]{R.drawable.baoxian, R.drawable.gouzhi, R.drawable.cheban, R.drawable.mancar};

        vhcDrawableTips = new int[]{R.string.car_baoxian, R.string.car_chelianggouzhi, R.string.car_cheban,
                R.string.car_renche};

        driverDrawableTypes = new String[]{getString(R.string.register_driver_tx)};

        driverDrawables = new int[]{R.drawable.geren};

        driverDrawableTips = new int[]{R.string.car_man_tx};
        dialog = new GalleryDialog(getActivity());

        // Fragment arguments take priority. The host intent extras are read only when no arguments
        // exist, so driverId and status are ignored whenever arguments are given.
        if (getArguments() != null) {
            allLicsModify = getArguments().getBoolean("all_lics_modify");
            vhcId = getArguments().getString("vhcid");
        } else if (act.getIntent() != null) {
            Bundle bundle = act.getIntent().getExtras();
            if (bundle != null) {
                driver_id =  bundle.getInt("driverId");
                is_local = bundle.getBoolean("status", false);
                // When arguments are present this branch is skipped and the next button keeps the
                // layout's own visibility.
                if (is_local) {
                    btn_next.setVisibility(View.VISIBLE);
                } else {
                    btn_next.setVisibility(View.GONE);
                }
            }

        }

        // Editing all licences shows both parts and takes both ids from userInfo. Otherwise a
        // non-empty vhcId means vehicle only and an empty one means driver only. Example: vhcid
        // "12" gives showVhcLics true and showDriverLics false.
        if (allLicsModify) {
            showVhcLics = true;
            showDriverLics = true;
            vhcId = userInfo.getVhcId()+"";
            driver_id = userInfo.getDriver_id();
        } else {
            if (!TextUtil.isEmpty(vhcId)) {
                showVhcLics = true;
            } else {
                showDriverLics = true;
            }
        }
        certConfig = BaseInfoManager.getBasicConfig(getActivity()).getCertConfig();
        // Counts the optional tiles added. Example: with insurance and man-and-car enabled on the
        // vehicle part and the header enabled on the driver part, index ends at 3. Zero hides the
        // whole optional section.
        int index = 0;
        if (showVhcLics) {
            if (certConfig.isInsurance()) {
                // The first argument is the table index: 0 insurance, 1 purchase tax, 2 sweep, 3
                // man-and-car. The second argument decides whether the tile is marked needed.
                addVhcOtherPicView(0,certConfig.isInsuranceReq());
                index = 1;
            }
            if (certConfig.isVhcPurchaseTax()) {
                addVhcOtherPicView(1,certConfig.isVhcPurchaseTaxReq());
                index += 1;
            }

            if (certConfig.isSweep()) {
                addVhcOtherPicView(2,certConfig.isSweepReq());
                index += 1;
            }
            if (certConfig.isMancar()) {
                addVhcOtherPicView(3,certConfig.isMancarReq());
                index += 1;
            }
            // Requested after the optional tiles exist, so setPics has a button to fill for each
            // optional code when the response arrives.
            getVhcLics();
        }


       if (showDriverLics) {
            if (certConfig.isDriverHeader() ) {
                addOtherDriverPicView(0,certConfig.isDriverHeaderReq());
                index += 1;
            }

            // When both parts are shown, two GET_LICS requests run. Each response replaces
            // listCards, and setPics fills only the buttons whose codes appear in that response,
            // so earlier fills remain.
            getDriverLics();
        }

        // No optional tile was added for either part, so the optional section is hidden entirely.
        if (index == 0) {
            ll_other_parent.setVisibility(View.GONE);
        }


        // Applied last, when certConfig and the show flags are already settled.
        initBaseLicsView();
    }

    /**
     * 初始化证件照功能
     */
    private void initBaseLicsView() {
        // Hides whole sections for the part not shown and for types the config disables. For an
        // enabled type, the tile is marked needed only when the matching required flag is set.
        if (showDriverLics) {
            // 身份证信息
            iv_drivercard.setBtnNeed();
            if (certConfig.isDrivercardRe()) {
                //身份证反面
                if (certConfig.isDrivercardReReq()) {
                    iv_drivercard_re.setBtnNeed();
                }
            } else {
                iv_drivercard_re.setVisibility(View.GONE);
            }
            if (certConfig.isDriverLicence()) {
                //驾驶证
                if (certConfig.isDriverLicenceReq()) {
                    iv_driverLicence.setBtnNeed();
                }
            } else {
                ll_driverLicence_all.setVisibility(View.GONE);
            }

            if (certConfig.isCert()) {
                //从业资格证
                if (certConfig.isCertReq()) {
                    iv_card_cert.setBtnNeed();
                }

            } else {
                ll_card_cert_all.setVisibility(View.GONE);
            }

        } else {
            ll_idcard_all.setVisibility(View.GONE);
            ll_driverLicence_all.setVisibility(View.GONE);
            ll_card_cert_all.setVisibility(View.GONE);
        }
        if (showVhcLics) {
            if (certConfig.isVhcLicence()) {
                //行驶证
                if (certConfig.isVhcLicenceReq()) {
                    iv_vhcLicence.setBtnNeed();
                }

            } else {
                ll_vhcLicence_all.setVisibility(View.GONE);
            }

            if (certConfig.isRoadlicence()) {
                //运输证
                if (certConfig.isRoadlicenceReq()) {
                    iv_roadlicence.setBtnNeed();
                }

            } else {
               ll_roadlicence_all.setVisibility(View.GONE);
            }

        } else {
            ll_vhcLicence_all.setVisibility(View.GONE);
            ll_roadlicence_all.setVisibility(View.GONE);
        }
    }

    /**
     * 获取车辆证件照
     */
    private void getVhcLics() {
        // The response is handled by doSucess under GET_LICS.
        Map<String, Object> map = new HashMap<>();
        map.put("vhcId", vhcId);
        HttpServices.execute(getActivity(),
                new RequestCallBack(GET_LICS), HttpClient.getService(ApiService.class).getVhcLics(map));
    }

    /**
     * 获取司机证件照
     */
    private void getDriverLics() {
        HashMap<String, Object> map = new HashMap<>();
        // driver_id goes as an int; it is 0 unless set from the intent or from userInfo.
        map.put("driverId", driver_id);
        HttpServices.execute(getActivity(),
                new RequestCallBack(GET_LICS), HttpClient.getService(ApiService.class).getDriverLics(map));
    }

    /**
     * 修改车辆信息
     */
    private void modCarHttp() {
        // Only photos that were abnormal and were re-uploaded this session are sent. With none,
        // the form text is still submitted, except when every licence is edited; in that case the
        // driver path submits it.
        CarCardPics carCardPics = checkCardPic();
        mod_car_suceed = false;
        if (carCardPics != null) {
            //修改车辆证件信息
            updateVhcLic(carCardPics);
        } else if (!allLicsModify) {
            //保存证件信息（全部证件时由司机一步保存）
            gatherCert();
        }
    }

    /**
     * 修改司机信息
     */
    private void modDriverHttp() {
        // With changed photos, gatherCert runs after the CALLBACK_MOD_DRIVER success; with none,
        // it runs at once.
        DriveCardPics driveCardPics = checkDriverdPic();
        if (driveCardPics != null) {
            //修改证件信息
            updateDriverLic(driveCardPics);
        } else {
            //保存证件信息
            gatherCert();
        }
    }

    /**
     * 判断车辆证件照是否修改
     */
    private CarCardPics checkCardPic() {
        // A photo counts as changed only when abnormalStatus holds (unapproved or level 2) and
        // intState is 1, which a successful upload sets. Example: a rejected vehicle licence that
        // was re-uploaded gives a result carrying only its new id, while approved tiles stay
        // unset. Returns null when nothing qualifies.
        CarCardPics carCardPics = new CarCardPics();
        boolean mod = false;
        // 行车证正页
        if (abnormalStatus(iv_vhcLicence)) {
            if (iv_vhcLicence.getIntState() == 1) {
                carCardPics.setVhcLicenceId(iv_vhcLicence.getPicId());
                mod = true;
            }
        }
        if (abnormalStatus(iv_roadlicence)) {
            if (iv_roadlicence.getIntState() == 1) {
                carCardPics.setRoadLicenceId(iv_roadlicence.getPicId());
                mod = true;
            }
        }
        // 车辆购置税
        if (abnormalStatus(iv_vhcPurchaseTax)) {
            if (iv_vhcPurchaseTax.getIntState() == 1) {
                carCardPics.setVhcPurchaseTaxId(iv_vhcPurchaseTax.getPicId());
                mod = true;
            }
        }
        if (abnormalStatus(iv_card_sweep)) {
            if (iv_card_sweep.getIntState() == 1) {
                carCardPics.setSweepId(iv_card_sweep.getPicId());
                mod = true;
            }
        }
        // 保险单
        if (abnormalStatus(iv_insurance)) {
            if (iv_insurance.getIntState() == 1) {
                carCardPics.setInsuranceId(iv_insurance.getPicId());
                mod = true;
            }
        }
        // 人车合照
        if (abnormalStatus(iv_mancar)) {
            if (iv_mancar.getIntState() == 1) {
                carCardPics.setMancarId(iv_mancar.getPicId());
                mod = true;
            }
        }
        if (mod) {
            return carCardPics;
        } else {
            return null;
        }
    }

    /**
     * 判断司机证件照是否修改
     */
    private DriveCardPics checkDriverdPic() {
        // Same rule as checkCardPic, applied to the five driver tiles. A null button, such as a
        // header tile the config disabled, counts as unchanged.
        DriveCardPics driveCardPics = new DriveCardPics();
        boolean mod = false;
        // 驾驶证
        if (abnormalStatus(iv_driverLicence)) {
            if (iv_driverLicence.getIntState() == 1) {
                driveCardPics.setDriverLicenceId(iv_driverLicence.getPicId());
                mod = true;
            }
        }

        //从业资格证
        if (abnormalStatus(iv_card_cert)) {
            if (iv_card_cert.getIntState() == 1) {
                driveCardPics.setCertCardId(iv_card_cert.getPicId());
                mod = true;
            }
        }
        // 司机头像
        if (abnormalStatus(iv_driver_header)) {
            if (iv_driver_header.getIntState() == 1) {
                driveCardPics.setDriverHeaderId(iv_driver_header.getPicId());
                mod = true;
            }
        }
        //司机身份证
        if (abnormalStatus(iv_drivercard)) {
            if (iv_drivercard.getIntState() == 1) {
                driveCardPics.setDriverIdcardId(iv_drivercard.getPicId());
                mod = true;
            }
        }
        //司机身份证(反面)
        if (abnormalStatus(iv_drivercard_re)) {
            if (iv_drivercard_re.getIntState() == 1) {
                driveCardPics.setDriverIdcardReId(iv_drivercard_re.getPicId());
                mod = true;
            }
        }
        if (mod) {
            return driveCardPics;
        } else {
            return null;
        }
    }

    /**
     * 设置证件照
     */
    private void setPics() {
        // Each item fills at most one button, chosen by the first matching code in this order.
        // existPic skips items whose fileId is empty or "0". The text fields take the stored
        // record's values before the user edits anything.
        if (listCards != null) {
            for (PictureItem pic : listCards) {
                if (existPic(pic, "DRIVER_IDCARD")) {
                    setPic(iv_drivercard, pic, getString(R.string.register_driver_idcard_ft));
                    // Falls back to the user's driver name when the record carries none.
                    et_driver_name.setText(!TextUtil.isEmpty(pic.getName()) ? pic.getName() : userInfo
                            .getDriver_name());
                    et_driver_idNo.setText(pic.getNo());
                    if (pic.getLicStatus()) {
                        pic.getLevel();
                    }
                } else if (existPic(pic, "DRIVER_IDCARD_RE")) {
                    setPic(iv_drivercard_re, pic, getString(R.string.register_driver_idcard_re));
                } else if (existPic(pic, "DRIVER_LICENCE")) {
                    setPic(iv_driverLicence, pic, getString(R.string.register_identity_btn_driver));
                    et_driving_no.setText(pic.getNo());
                    et_driving_type.setText(pic.getVehicleClass());
                    tv_driving_start_time.setText(pic.getStart_date());
                    tv_driving_end_time.setText(pic.getEnd_date());
                    et_driving_issue_organ.setText(pic.getIssue_organ());
                    if (pic.getLicStatus()) {
                        pic.getLevel();
                    }
                }   else if (existPic(pic, "VHC_LICENCE")) {
                    setPic(iv_vhcLicence, pic, getActivity().getString(R.string.register_carcard_vhclic));
                    et_vhc_type.setText(pic.getVhc_mode_desc());
                    et_vhc_vin.setText(pic.getVin());
                    et_vhc_issue_organ.setText(pic.getIssue_organ());
                    tv_vhc_regist_date.setText(pic.getRegister_time());
                    tv_vhc_issue_date.setText(pic.getIssue_date());
                    et_vhc_total_weight.setText(pic.getTotal_weight());
                    et_vhc_load_weight.setText(pic.getLoad_weight());
                    if (pic.getLicStatus()) {
                        pic.getLevel();
                    }
                } else if (existPic(pic, "QUALIFICATION_CERT")) {
                    setPic(iv_card_cert, pic, getString(R.string.register_qualification_cert));
                    et_certification_no.setText(pic.getNo());
                    if (pic.getLicStatus()) {
                        pic.getLevel();
                    }

                }  else if (existPic(pic, "ROAD_LICENCE")) {
                    setPic(iv_roadlicence, pic, getString(R.string.register_carcard_transport));
                    et_transportation_license.setText(pic.getNo());
                    et_buss_certification_no.setText(pic.getPermit_number());
                    if (pic.getLicStatus()) {
                        pic.getLevel();
                    }
                } else if (existPic(pic, "VHC_PURCHASE_TAX")) {
                    setPic(iv_vhcPurchaseTax, pic, getString(R.string.register_qualification_vhcPurchaseTax));
                }else if (existPic(pic, "SWEEP")) {
                    setPic(iv_card_sweep, pic, getString(R.string.register_qualification_sweep));
                }else if (existPic(pic, "INSURANCE")) {
                    setPic(iv_insurance, pic, getString(R.string.register_carcard_insurance));
                } else if (existPic(pic, "MANCAR")) {
                    setPic(iv_mancar, pic, getString(R.string.register_upaccount_man_car));
                } else if (existPic(pic, "DRIVER_HEADER")) {
                    setPic(iv_driver_header, pic, getString(R.string.register_driver_tx));
                }
            }
        }
    }

    /**
     * Applies the id, approval state and level of a stored photo to a button. Level 2 shows the
     * overdue suffix whatever the approval state. Any unapproved photo sets is_mod.
     */
    public void setPic(PictureButton pb, PictureItem dto, String title) {
        // The stored id becomes the button's pic id. onActivityResult uploads a new photo only
        // while this id is empty or "0", so a stored photo must be deleted before it can be
        // replaced.
        pb.setPicId(String.valueOf(dto.getFileId()));
        pb.setLicStatus(dto.getLicStatus());
        pb.setLevel(dto.getLevel());
        if (dto.getLicStatus()){
            pb.setText(title);
            if (dto.getLevel() == 2) {
                pb.setText(title + getString(R.string.overdue));
            } else {
                pb.setText(title + getString(R.string.check_is_pass));
            }
        } else {
            if (dto.getLevel() == 2) {
                pb.setText(title + getString(R.string.overdue));
            } else {
                pb.setText(title + getString(R.string.check_not_pass));
            }
            is_mod = true;
        }
        pb.setPicture(dto.getFilePath());
    }

    /**
     * Sets is_mod when the button's status is anything other than 1; a null button changes
     * nothing.
     */
    public void getEmpty(PictureButton pb){
        if (pb != null) {
            if (pb.getStatus() != 1)
                is_mod = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any handling.
        if (ClickUtils.isFastClick())  return ;
        switch (v.getId()) {
            // When all licences are edited, one tap may submit both parts. Nothing is sent unless
            // every check passes.
            case R.id.btn_next:
                //下一步(判断是否修改了证件照)
                if ( isCheckLics() ){
                    //验证全通过
                    if (showVhcLics) {
                        modCarHttp();
                    }
                    if (showDriverLics) {
                        modDriverHttp();
                    }
                }
                break;
            case R.id.iv_drivercard:
                // Abnormal tiles open setPicture, and the is_local case uses the overload with
                // flag true. Approved tiles that are not overdue open with flag false. The driver
                // ID back, driver licence, qualification and header tiles follow the same pattern.
                if (!is_local && abnormalStatus(iv_drivercard)) {
                    ActivitysUtil.setPicture(dialog, iv_drivercard, R.drawable.shenfen,
                            R.string.car_driver_idcard_ft);
                } else if (is_local && abnormalStatus(iv_drivercard)) {
                    ActivitysUtil.setPicture(dialog, iv_drivercard, R.drawable.shenfen,
                            R.string.car_driver_idcard_ft, true);
                } else {
                    if (iv_drivercard.getLicStatus())
                        ActivitysUtil.setPicture(dialog, iv_drivercard, R.drawable.shenfen,
                                R.string.car_driver_idcard_ft, false);
                }
                break;

            case R.id.iv_drivercard_re:
                if (!is_local && abnormalStatus(iv_drivercard_re)) {
                    ActivitysUtil.setPicture(dialog, iv_drivercard_re, R.drawable.shenfenbeimian,
                            R.string.car_driver_idcard_re);
                } else if (is_local && abnormalStatus(iv_drivercard_re)) {
                    ActivitysUtil.setPicture(dialog, iv_drivercard_re, R.drawable.shenfenbeimian,
                            R.string.car_driver_idcard_re, true);
                } else {
                    if (iv_drivercard_re.getLicStatus())
                        ActivitysUtil.setPicture(dialog, iv_drivercard_re, R.drawable.shenfenbeimian,
                                R.string.car_driver_idcard_re, false);
                }
                break;
            case R.id.iv_driverLicence:
                if (!is_local && abnormalStatus(iv_driverLicence)) {
                    ActivitysUtil.setPicture(dialog, iv_driverLicence, R.drawable.icon_driver_lic,
                            R.string.car_driverLicence);
                } else if (is_local && abnormalStatus(iv_driverLicence)) {
                    ActivitysUtil.setPicture(dialog, iv_driverLicence, R.drawable.icon_driver_lic,
                            R.string.car_driverLicence, true);
                } else {
                    if (iv_driverLicence.getLicStatus())
                        ActivitysUtil.setPicture(dialog, iv_driverLicence, R.drawable.icon_driver_lic,
                                R.string.car_driverLicence, false);
                }
                break;
            case R.id.iv_vhcLicence:
                // The vehicle licence and road licence tiles do not look at is_local; abnormal
                // ones always use the three-argument-plus-dialog overload.
                if (abnormalStatus(iv_vhcLicence)) {
                    ActivitysUtil.setPicture(dialog, iv_vhcLicence, R.drawable.vhclicence, R.string.car_vhcLicence);
                } else {
                    if (iv_vhcLicence.getLicStatus())
                        ActivitysUtil.setPicture(dialog, iv_vhcLicence, R.drawable.vhclicence,
                                R.string.car_vhcLicence, false);
                }
                break;
            case R.id.iv_card_cert:
                if (!is_local && abnormalStatus(iv_card_cert)) {
                    ActivitysUtil.setPicture(dialog, iv_card_cert, R.drawable.qualification_cert,
                            R.string.car_qualification_cert);
                } else if (is_local && abnormalStatus(iv_card_cert)) {
                    ActivitysUtil.setPicture(dialog, iv_card_cert, R.drawable.qualification_cert,
                            R.string.car_qualification_cert, true);
                } else {
                    if (iv_card_cert.getLicStatus())
                        ActivitysUtil.setPicture(dialog, iv_card_cert, R.drawable.qualification_cert,
                                R.string.car_qualification_cert, false);
                }
                break;

            case R.id.iv_driver_header:
                if (!is_local && abnormalStatus(iv_driver_header)) {
                    ActivitysUtil.setPicture(dialog, iv_driver_header, R.drawable.geren,
                            R.string.car_man_tx);
                } else if (is_local && abnormalStatus(iv_driver_header)) {
                    ActivitysUtil.setPicture(dialog, iv_driver_header, R.drawable.geren,
                            R.string.car_man_tx, true);
                } else {
                    if (iv_driver_header.getLicStatus())
                        ActivitysUtil.setPicture(dialog, iv_driver_header, R.drawable.geren,
                                R.string.car_man_tx, false);
                }
                break;
            case R.id.iv_roadlicence:
                if (abnormalStatus(iv_roadlicence)) {
                    ActivitysUtil.setPicture(dialog, iv_roadlicence, R.drawable.yunshu,
                            R.string.car_yunshu);
                } else {
                    if (iv_roadlicence.getLicStatus())
                        ActivitysUtil.setPicture(dialog, iv_roadlicence, R.drawable.yunshu,
                                R.string.car_yunshu, false);
                }
                break;
            case R.id.tv_drivercard_detail:
            case R.id.iv_drivercard_detail:
                // Each detail toggle shows or hides its section, switches the label between the
                // collapse and expand text, and turns the arrow 180 degrees. The tv and iv click
                // targets share the same case.
                if (ll_idcard.getVisibility() == View.GONE) {
                    ll_idcard.setVisibility(View.VISIBLE);
                    tv_drivercard_detail.setText("收起");
                    iv_drivercard_detail.setRotation(180);
                } else {
                    ll_idcard.setVisibility(View.GONE);
                    tv_drivercard_detail.setText("展开");
                    iv_drivercard_detail.setRotation(0);
                }

                break;
            case R.id.tv_driverLicence_detail:
            case R.id.iv_driverLicence_detail:
                if (ll_driverLicence.getVisibility() == View.GONE) {
                    ll_driverLicence.setVisibility(View.VISIBLE);
                    tv_driverLicence_detail.setText("收起");
                    iv_driverLicence_detail.setRotation(180);
                } else {
                    ll_driverLicence.setVisibility(View.GONE);
                    tv_driverLicence_detail.setText("展开");
                    iv_driverLicence_detail.setRotation(0);
                }
                break;
            case R.id.tv_vhcLicence_detail:
            case R.id.iv_vhcLicence_detail:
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
            case R.id.tv_card_cert_detail:
            case R.id.iv_card_cert_detail:
                if (ll_card_cert.getVisibility() == View.GONE) {
                    ll_card_cert.setVisibility(View.VISIBLE);
                    tv_card_cert_detail.setText("收起");
                    iv_card_cert_detail.setRotation(180);
                } else {
                    ll_card_cert.setVisibility(View.GONE);
                    tv_card_cert_detail.setText("展开");
                    iv_card_cert_detail.setRotation(0);
                }
                break;
            case R.id.tv_roadlicence_detail:
            case R.id.iv_roadlicence_detail:
                if (ll_roadlicence.getVisibility() == View.GONE) {
                    ll_roadlicence.setVisibility(View.VISIBLE);
                    tv_roadlicence_detail.setText("收起");
                    iv_vhcPurchaseTax_detail.setRotation(180);
                } else {
                    ll_roadlicence.setVisibility(View.GONE);
                    tv_roadlicence_detail.setText("展开");
                    iv_vhcPurchaseTax_detail.setRotation(0);
                }
                break;
            case R.id.tv_other_detail:
            case R.id.iv_other_detail:
                if (ll_other.getVisibility() == View.GONE) {
                    ll_other.setVisibility(View.VISIBLE);
                    tv_other_detail.setText("收起");
                    iv_other_detail.setRotation(180);
                } else {
                    ll_other.setVisibility(View.GONE);
                    tv_other_detail.setText("展开");
                    iv_other_detail.setRotation(0);
                }
                break;
            // Hides the tip bar for the rest of this view's life.
            case R.id.ll_tip_delete:
                ll_tip.setVisibility(View.GONE);
                break;
            case R.id.tv_driving_start_time:
                // The date selector writes straight into the TextView, which isCheckLics later
                // reads.
                DateUtil.showDateSelector(getActivity(), tv_driving_start_time);
                break;
            case R.id.tv_driving_end_time:
                DateUtil.showDateSelector(getActivity(), tv_driving_end_time);
                break;

            case R.id.tv_vhc_regist_date:
                DateUtil.showDateSelector(getActivity(), tv_vhc_regist_date);
                break;
            case R.id.tv_vhc_issue_date:
                DateUtil.showDateSelector(getActivity(), tv_vhc_issue_date);
                break;
        }
    }

    /**
     * Inflates one tile and gives it weight 1 in both directions, so the tiles share the grid
     * equally. It stores the tile in the field matching type and appends it to other_gridlayout in
     * call order. Its click opens setPicture when abnormal, otherwise the flag-false viewer.
     */
    private void addVhcOtherPicView(final int type, boolean required) {
        View inflate = View.inflate(getActivity(), R.layout.item_cert_pic, null);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f));
        params.setGravity(Gravity.CENTER);
        inflate.setLayoutParams(params);
        final PictureButton iv = (PictureButton) inflate.findViewById(R.id.vhc_licence);
        if (type == 0) {
            iv_insurance = iv;
        } else if (type == 1) {
            iv_vhcPurchaseTax = iv;
        } else if (type == 2) {
            iv_card_sweep = iv;
        }else if (type ==3) {
            iv_mancar = iv;
        }

        // type indexes vhcDrawableTypes, so it must be 0 to 3; a value outside that range throws
        // here.
        iv.setText(vhcDrawableTypes[type]);

        if (required) {
            iv.setBtnNeed();
        }

        iv.setOnClickListener(view -> {
                    if (abnormalStatus(iv)) {
                        ActivitysUtil.setPicture(dialog, iv, vhcDrawables[type], vhcDrawableTips[type]);
                    } else {
                        if (iv.getLicStatus())
                            ActivitysUtil
                                    .setPicture(dialog, iv, vhcDrawables[type], vhcDrawableTips[type], false);
                    }
                });
        other_gridlayout.addView(inflate);
    }

    /**
     * Driver counterpart of addVhcOtherPicView. Only type 0 is stored, in iv_driver_header,
     * because the driver tables hold a single entry.
     */
    private void addOtherDriverPicView(final int type, boolean required) {
        View inflate = View.inflate(getActivity(), R.layout.item_cert_pic, null);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f));
        params.setGravity(Gravity.CENTER);
        inflate.setLayoutParams(params);
        final PictureButton iv = (PictureButton) inflate.findViewById(R.id.vhc_licence);
        if (type == 0) {
            iv_driver_header = iv;
        }

        iv.setText(driverDrawableTypes[type]);

        if (required) {
            iv.setBtnNeed();
        }

        iv.setOnClickListener(view -> {
            if (abnormalStatus(iv)) {
                ActivitysUtil.setPicture(dialog, iv, driverDrawables[type], driverDrawableTips[type]);
            }else {
                if (iv.getLicStatus())
                    ActivitysUtil
                            .setPicture(dialog, iv, driverDrawables[type], driverDrawableTips[type], false);
            }
         });
        other_gridlayout.addView(inflate);
    }

    /**
     * Only five tiles have recognition. Each sends its own type code and tags the callback so
     * doSucess knows which fields to fill; any other tile returns without a request. Called after
     * a successful upload, so fileId is the new server id.
     */
    private void getOcrInfo(PictureButton pictureButton) {
        Map<String, Object> map = new HashMap<>();
        map.put("fileId", pictureButton.getPicId());
        int callBackType = 0;
        if (pictureButton == iv_vhcLicence) {
            map.put("type", 1);
            callBackType = LIC_OCR_VHCLIC;

        } else if (pictureButton == iv_driverLicence) {
            map.put("type", 2);
            callBackType = LIC_OCR_DRIVERLIC;
        } else if (pictureButton == iv_drivercard) {
            map.put("type", 3);
            callBackType = LIC_OCR_IDCARD;
        } else if (pictureButton == iv_roadlicence) {
            map.put("type", 10);
            callBackType = LIC_OCR_ROADLICENCE;
        } else if (pictureButton == iv_card_cert) {
            map.put("type", 11);
            callBackType = LIC_OCR_CARD_CERT;
        } else {
            return;
        }

        HttpServices.execute(getActivity(),
                new RequestCallBack(callBackType), HttpClient.getService(ApiService.class).vhcLicOcr(map));
    }

    private void doSucess(int what, BaseResponse data) {
        switch (what) {
            case GET_LICS:
                //获取证件照
                ArrayList list = (ArrayList) data.getObjList(PictureItem.class);
                listCards = list;
                setPics();
                break;
            case CALLBACK_MOD_CAR:
                // After a car update succeeds, gatherCert runs unless all licences are edited; in
                // that case the driver callback sends it.
                if (showVhcLics && !allLicsModify) {
                    //保存证件信息
                    gatherCert();
                }
                break;
            case CALLBACK_MOD_DRIVER:
                if (showDriverLics) {
                    //保存证件信息
                    gatherCert();
                }
                break;
            case LIC_OCR_VHCLIC:
                try {
                    // vhc_mode is itself a JSON string whose name field holds the model. Dates
                    // pass through handData. A missing key makes get throw; the catch logs it, and
                    // any field already set stays.
                    JSONObject jsonObject = new JSONObject(data.getData());
                    String vhcModel = jsonObject.get("vhc_mode").toString();
                    JSONObject modejsonObject = new JSONObject(vhcModel);
                    vhcModel = modejsonObject.get("name").toString();
                    String vin = jsonObject.get("vin").toString();
                    String issue_organ = jsonObject.get("issue_organ").toString();
                    String register_date = handData(jsonObject.get("register_date").toString());
                    String issue_date = handData(jsonObject.get("pub_date").toString());
                    et_vhc_type.setText(vhcModel);
                    et_vhc_vin.setText(vin);
                    et_vhc_issue_organ.setText(issue_organ);
                    tv_vhc_regist_date.setText(register_date);
                    tv_vhc_issue_date.setText(issue_date);
                    // vhcWeight fills the load field and allWeight fills the total field; an empty
                    // value becomes "".
                    String load_weight = !TextUtil.isEmpty(jsonObject.get("vhcWeight").toString()) ? jsonObject.get
                            ("vhcWeight").toString() : "";
                    String total_weight = !TextUtil.isEmpty(jsonObject.get("allWeight").toString()) ? jsonObject.get
                            ("allWeight").toString() : "";
                    et_vhc_total_weight.setText(total_weight);
                    et_vhc_load_weight.setText(load_weight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case LIC_OCR_IDCARD:
                try {
                    JSONObject jsonObject = new JSONObject(data.getData());
                    String name = jsonObject.get("name").toString();
                    String num = jsonObject.get("num").toString();
                    et_driver_name.setText(name);
                    et_driver_idNo.setText(num);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case LIC_OCR_DRIVERLIC:
                try {
                    JSONObject jsonObject = new JSONObject(data.getData());
                    String num = jsonObject.get("num").toString();
                    String vehicleClass = jsonObject.get("vehicleClass").toString();
                    String start_time = "";
                    String end_date = "";
                    // start_time is read with get, which throws JSONException when the key is
                    // absent. end_date is checked with has first, so a missing end date leaves the
                    // end field blank.
                    if (jsonObject.get("start_time") != null) {
                        start_time = handData(jsonObject.get("start_time").toString());
                    }
                    if (jsonObject.has("end_date") && jsonObject.get("end_date") != null) {
                        end_date = handData(jsonObject.get("end_date").toString());
                    }
                    String issue_organ = jsonObject.get("issue_organ").toString();
                    et_driving_no.setText(num);
                    et_driving_type.setText(vehicleClass);
                    tv_driving_start_time.setText(start_time);
                    tv_driving_end_time.setText(end_date);
                    et_driving_issue_organ.setText(issue_organ);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case LIC_OCR_ROADLICENCE:
                try {
                    JSONObject jsonObject = new JSONObject(data.getData());
                    // Both keys must be present. A failure here is also silent in doFail, so the
                    // fields simply stay as they were.
                    String transportNo = jsonObject.get("transportNo").toString();
                    String businessNo = jsonObject.get("businessNo").toString();
                    et_transportation_license.setText(transportNo);
                    et_buss_certification_no.setText(businessNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case LIC_OCR_CARD_CERT:
                try {
                    JSONObject jsonObject = new JSONObject(data.getData());
                    String qualificationNo = jsonObject.get("qualificationNo").toString();
                    et_certification_no.setText(qualificationNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case GATHER_CERT:
                // Approved-pending text is set on the re-uploaded photos before the
                // success toast.
                setSucessPics();
                showToastLong("修改成功");

                break;
        }
    }

    /**
     * Receives as obj the PictureButton that onActivityResult passed to FileUploadManager.upload.
     */
    private class MyFileUpload implements FileUploadManager.FileUploadCallBack {

        @Override
        public void onSuccess(Object obj, SysFile data) {
            // Hides the dialog that onActivityResult showed before starting the upload.
            popDialog.hide();
            PictureButton temp = (PictureButton) obj;
            if (temp != null) {
                temp.setSucessPicture();
                temp.setPicId(data.getId());
                // intState 1 marks the tile for checkCardPic or checkDriverdPic at the next
                // submit.
                temp.setIntState(1);
                // Recognition uses the new id; tiles without OCR return inside getOcrInfo.
                getOcrInfo(temp);
            }

        }

        @Override
        public void onFailure(Object obj, String message) {
            popDialog.hide();
            if (obj != null) {
                missFiles.add((PictureButton) obj);
                PictureButton temp = (PictureButton) obj;
                // intState 2 keeps the tile out of the changed-photo set. The toast names the tile
                // from its current title text.
                temp.setIntState(2);
                temp.setMissPicture();
                String titltStr = temp.getText();
                showToastLong(titltStr + getString(R.string.register_upaccount_up_again));
            }
        }
    }


    /**
     * Switches every vehicle and driver photo re-uploaded this session (state 1) to the
     * under-review text, marks it approved locally and clears its upload state, so it is not sent
     * again. Buttons for disabled tiles are null and skipped.
     */
    private void setSucessPics() {
        // Set on every GATHER_CERT success, even when no photo changed.
        mod_car_suceed = true;
        if (iv_vhcLicence != null) {
            if (iv_vhcLicence.getIntState() == 1)
                initImgStatus(iv_vhcLicence);
        }
        if (iv_roadlicence != null) {
            if (iv_roadlicence.getIntState() == 1)
                initImgStatus(iv_roadlicence);
        }
        if (iv_vhcPurchaseTax != null) {
            if (iv_vhcPurchaseTax.getIntState() == 1)
                initImgStatus(iv_vhcPurchaseTax);
        }
        if (iv_card_sweep != null) {
            if (iv_card_sweep.getIntState() == 1)
                initImgStatus(iv_card_sweep);
        }
        if (iv_insurance != null) {
            if (iv_insurance.getIntState() == 1)
                initImgStatus(iv_insurance);
        }
        // The man-and-car tile and the driver tiles get the same null and state checks in one
        // loop.
        for (PictureButton pb : new PictureButton[]{iv_mancar, iv_drivercard, iv_drivercard_re, iv_driverLicence, iv_card_cert, iv_driver_header}) {
            if (pb != null && pb.getIntState() == 1)
                initImgStatus(pb);
        }
    }



    /**
     * Replaces the not-passed suffix in the button title with the checking suffix, or adds it.
     */
    private void initImgStatus(PictureButton pictureButton) {
        // Marking the tile approved with intState 0 makes checkCardPic and checkDriverdPic skip it
        // unless its level is 2. Example: a title ending in the not-pass text now ends in the
        // checking text. A title with the overdue suffix keeps that suffix and gets the checking
        // text appended; setTishi receives the text before that append.
        pictureButton.setLicStatus(true);
        pictureButton.setIntState(0);
        pictureButton.setText(pictureButton.getText().replace(getString(R.string.check_not_pass), getString(R.string.check_ing)));
        pictureButton.setTishi(pictureButton.getText().replace(getString(R.string.check_not_pass), getString(R.string.check_ing)));
        if (!pictureButton.getText().contains(getString(R.string.check_ing)))
            pictureButton.setText(pictureButton.getText() + getString(R.string.check_ing));
    }


    /**
     * Carries the request tag. onStart picks the loading message, onNext routes by the response's
     * success flag, and onCompleted hides the dialog.
     */
    class RequestCallBack implements CommCallBack<Map<String, Object>> {

        int type;

        public RequestCallBack(int type) {
            this.type = type;
        }

        @Override
        public void onStart() {

            // Fetch and submit requests show the plain loading dialog; the OCR types show a
            // recognising message.
            if (type == GET_LICS || type == CALLBACK_MOD_CAR || type == CALLBACK_MOD_DRIVER || type == GATHER_CERT) {
                popDialog.show(getActivity());
            }
            else if (type == LIC_OCR_VHCLIC || type == LIC_OCR_DRIVERLIC || type == LIC_OCR_IDCARD|| type == LIC_OCR_ROADLICENCE|| type == LIC_OCR_CARD_CERT) {
                popDialog.show(getActivity(), 0, "正在识别中...");
            }

        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> data) {

            // Wraps the raw map. Success goes to doSucess and anything else to doFail, with the
            // same tag.
            BaseResponse bd = new BaseResponse(data);
            if (bd.success) {
                doSucess(type, bd);
            } else {
                doFail(type, bd);
            }
        }
    }

    /**
     * Road licence and qualification OCR failures are silent. Every other failure, including the
     * other OCR types, shows the server message.
     */
    private void doFail(int what, BaseResponse data) {

        switch (what) {
            case LIC_OCR_ROADLICENCE:
            case LIC_OCR_CARD_CERT:
                break;
            default:
                showToastLong(data.msg);
        }
    }

    /**
     * 修改车辆证件信息
     */
    private void updateVhcLic(CarCardPics carCardPics) {
        // Every photo key is always sent, and an empty id becomes 0. Example: if only the road
        // licence id is non-empty, the other seven keys go as 0.
        Map<String, Object> map = new HashMap<>();
        map.put("vhcId", vhcId);

        if (TextUtils.isEmpty(carCardPics.getVhcLicenceId())) {
            map.put("vhcLicenceId", 0);
        } else {
            map.put("vhcLicenceId", carCardPics.getVhcLicenceId());
        }
        if (TextUtils.isEmpty(carCardPics.getVhcLicSideId())) {
            map.put("vhcLicSideId", 0);
        } else {
            map.put("vhcLicSideId", carCardPics.getVhcLicSideId());
        }
        if (TextUtils.isEmpty(carCardPics.getVhcLicSideReId())) {
            map.put("vhcLicSideReId", 0);
        } else {
            map.put("vhcLicSideReId", carCardPics.getVhcLicSideReId());
        }
        if (TextUtils.isEmpty(carCardPics.getRoadLicenceId())) {
            map.put("roadLicenceId", 0);
        } else {
            map.put("roadLicenceId", carCardPics.getRoadLicenceId());
        }
        if (TextUtils.isEmpty(carCardPics.getInsuranceId())) {
            map.put("insuranceId", 0);
        } else {
            map.put("insuranceId", carCardPics.getInsuranceId());
        }
        if (TextUtils.isEmpty(carCardPics.getMancarId())) {
            map.put("mancarId", 0);
        } else {
            map.put("mancarId", carCardPics.getMancarId());
        }
        if (TextUtils.isEmpty(carCardPics.getVhcPurchaseTaxId())) {
            map.put("vhcPurchaseTaxId", 0);
        } else {
            map.put("vhcPurchaseTaxId", carCardPics.getVhcPurchaseTaxId());
        }
        if (TextUtils.isEmpty(carCardPics.getSweepId())) {
            map.put("sweepId", 0);
        } else {
            map.put("sweepId", carCardPics.getSweepId());
        }
        HttpServices.execute(getActivity(), new RequestCallBack(CALLBACK_MOD_CAR), HttpClient.getService(ApiService
                .class).updateVhcLic(map));
    }

    /**
     * Sends the form text from parseCertInfo as one JSON string under certInfo. A success leads to
     * setSucessPics and the success toast.
     */
    private void gatherCert() {
        Map<String, Object> map = new HashMap<>();
        map.put("certInfo", GsonUtils.toJson(parseCertInfo()));
        HttpServices.execute(getActivity(), new RequestCallBack(GATHER_CERT), HttpClient.getService(ApiService
                .class).gatherCert(map));
    }

    /**
     * Copies the form into fields first, then checks in order and stops at the first failure with
     * a toast. For the driver part, the ID front, name and ID number are required whatever the
     * config says. Every other check runs only for types the config both enables and marks
     * required.
     */
    private boolean isCheckLics() {
        if (showDriverLics) {
            name = et_driver_name.getText().toString();
            idNo = et_driver_idNo.getText().toString();
            driving_no = et_driving_no.getText().toString();
            driving_type = et_driving_type.getText().toString();
            driving_start_time = tv_driving_start_time.getText().toString();
            driving_end_time = tv_driving_end_time.getText().toString();
            driving_issue_organ = et_driving_issue_organ.getText().toString();
            certification_no = et_certification_no.getText().toString();
            if (StringUtils.isEmpty(iv_drivercard.getValue())) {
                showToastLong(getString(R.string.register_driver_idcard_ft) + "不能为空");
                return false;
            }

            if (TextUtil.isEmpty(name)) {
                showToastLong("姓名不能为空");
                return false;
            }
            if (TextUtil.isEmpty(idNo)) {
                showToastLong("身份证不能为空");
                return false;
            }

            if (certConfig.isDrivercardRe() && certConfig.isDrivercardReReq()) {
                if (StringUtils.isEmpty(iv_drivercard_re.getValue())) {
                    showToastLong(getString(R.string.register_driver_idcard_re) + "不能为空");
                    return false;
                }
            }

            if (certConfig.isDriverLicence() && certConfig.isDriverLicenceReq()) {

                if (StringUtils.isEmpty(iv_driverLicence.getValue())) {
                    showToastLong(getString(R.string.register_identity_btn_driver) + "不能为空");
                    return false;
                }


                // The licence text fields are required only together with a required licence
                // photo; otherwise they may stay empty.
                if (TextUtil.isEmpty(driving_no)) {
                    showToastLong("驾驶证号不能为空");
                    return false;
                }
                if (TextUtil.isEmpty(driving_type)) {
                    showToastLong("准驾车型不能为空");
                    return false;
                }

                if (TextUtil.isEmpty(driving_start_time)) {
                    showToastLong("驾驶证有效期开始时间不能为空");
                    return false;
                }
                if (TextUtil.isEmpty(driving_end_time)) {
                    showToastLong("驾驶证有效期到期时间不能为空");
                    return false;
                }
                if (TextUtil.isEmpty(driving_issue_organ)) {
                    showToastLong("驾驶证签发机构不能为空");
                    return false;
                }


            }


            if (certConfig.isCert() && certConfig.isCertReq()) {
                if (StringUtils.isEmpty(iv_card_cert.getValue())) {
                    showToastLong(getString(R.string.register_qualification_cert) + "不能为空");
                    return false;
                }
            }

            // The condition also ensures iv_driver_header exists, since that tile is added only
            // when the header is enabled.
            if (certConfig.isDriverHeader() && certConfig.isDriverHeaderReq()) {
                if (StringUtils.isEmpty(iv_driver_header.getValue())) {
                    showToastLong(getString(R.string.register_carcard_tx) + "不能为空");
                    return false;
                }
            }
        }
        if (showVhcLics) {
            vhc_type = et_vhc_type.getText().toString();
            vin = et_vhc_vin.getText().toString();
            vhc_issue_organ = et_vhc_issue_organ.getText().toString();
            vhc_regist_date = tv_vhc_regist_date.getText().toString();
            vhc_issue_date = tv_vhc_issue_date.getText().toString();
            total_weight = et_vhc_total_weight.getText().toString();
            load_weight = et_vhc_load_weight.getText().toString();
            transportation_license = et_transportation_license.getText().toString();
            buss_certification_no = et_buss_certification_no.getText().toString();

            // The vehicle text fields are checked only when the vehicle licence is enabled and
            // required.
            if (certConfig.isVhcLicence() && certConfig.isVhcLicenceReq()) {
                if (StringUtils.isEmpty(iv_vhcLicence.getValue())) {
                    showToastLong(getString(R.string.register_carcard_vhclic) + "不能为空");
                    return false;
                }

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

            if (certConfig.isRoadlicence() && certConfig.isRoadlicenceReq()) {
                if (StringUtils.isEmpty(iv_roadlicence.getValue())) {
                    showToastLong(getString(R.string.register_carcard_transport) + "不能为空");
                    return false;
                }

            }

            // Each optional tile is checked only when enabled, so a null field for a disabled tile
            // is never read.
            if (certConfig.isInsurance() && certConfig.isInsuranceReq()) {
                if (StringUtils.isEmpty(iv_insurance.getValue())) {
                    showToastLong(getString(R.string.register_carcard_insurance) + "不能为空");
                    return false;
                }
            }

            if (certConfig.isVhcPurchaseTax() && certConfig.isVhcPurchaseTaxReq()) {
                if (StringUtils.isEmpty(iv_vhcPurchaseTax.getValue())) {
                    showToastLong(getString(R.string.register_qualification_vhcPurchaseTax) + "不能为空");
                    return false;
                }

            }

            if (certConfig.isSweep() && certConfig.isSweepReq()) {
                if (StringUtils.isEmpty(iv_card_sweep.getValue())) {
                    showToastLong(getString(R.string.register_qualification_sweep) + "不能为空");
                    return false;
                }

            }

            if (certConfig.isMancar() && certConfig.isMancarReq()) {
                if (StringUtils.isEmpty(iv_mancar.getValue())) {
                    showToastLong(getString(R.string.register_carcard_empty_man_car) + "不能为空");
                    return false;
                }

            }
        }
        return true;

    }

    /**
     * 证件信息
     */
    private CertInfoDto parseCertInfo() {
        // Uses the fields captured by isCheckLics. A hidden part sends id 0 and leaves its text
        // unset. vhcId must parse as an int here, otherwise Integer.parseInt throws
        // NumberFormatException.
        CertInfoDto certInfoDto = new CertInfoDto();

        if (showVhcLics) {
            certInfoDto.setVhc_type(vhc_type);
            certInfoDto.setVin(vin);
            certInfoDto.setVhc_issue_organ(vhc_issue_organ);
            certInfoDto.setVhc_regist_date(vhc_regist_date);
            certInfoDto.setVhc_issue_date(vhc_issue_date);
            certInfoDto.setTotal_weight(total_weight);
            certInfoDto.setLoad_weight(load_weight);
            certInfoDto.setTransportation_license(transportation_license);
            certInfoDto.setBuss_certification_no(buss_certification_no);
            certInfoDto.setVhc(Integer.parseInt(vhcId));
        } else {
            certInfoDto.setVhc(0);
        }

        if (showDriverLics) {
            certInfoDto.setName(name);
            certInfoDto.setIdNo(idNo);
            certInfoDto.setDriving_no(driving_no);
            certInfoDto.setDriving_type(driving_type);
            certInfoDto.setDriving_start_time(driving_start_time);
            certInfoDto.setDriving_end_time(driving_end_time);
            certInfoDto.setDriving_issue_organ(driving_issue_organ);
            certInfoDto.setCertification_no(certification_no);
            certInfoDto.setDriver(driver_id);
        } else {
            certInfoDto.setDriver(0);
        }

        return certInfoDto;
    }


    /**
     * vhcId is taken from userInfo here, not from the vhcId field. As in updateVhcLic, every key
     * is sent and empty ids go as 0.
     */
    private void updateDriverLic(DriveCardPics driveCardPics) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("driverId", driver_id);
        map.put("vhcId",userInfo.getVhcId());
        if (StringUtils.isEmpty(driveCardPics.getDriverIdcardId())) {
            map.put("driverIdcardId", 0);
        } else {
            map.put("driverIdcardId", driveCardPics.getDriverIdcardId());
        }

        if (StringUtils.isEmpty(driveCardPics.getDriverIdcardReId())) {
            map.put("driverIdcardReId", 0);
        } else {
            map.put("driverIdcardReId", driveCardPics.getDriverIdcardReId());
        }

        if (StringUtils.isEmpty(driveCardPics.getDriverLicenceId())) {
            map.put("driverLicenceId", 0);
        } else {
            map.put("driverLicenceId", driveCardPics.getDriverLicenceId());
        }

        if (StringUtils.isEmpty(driveCardPics.getDriverLicIdReId())) {
            map.put("driverLicIdReId", 0);
        } else {
            map.put("driverLicIdReId", driveCardPics.getDriverLicIdReId());
        }

        if (StringUtils.isEmpty(driveCardPics.getCertCardId())) {
            map.put("certCardId", 0);
        } else {
            map.put("certCardId", driveCardPics.getCertCardId());
        }
        if (StringUtils.isEmpty(driveCardPics.getDriverHeaderId())) {
            map.put("driverHeaderId", 0);
        } else {
            map.put("driverHeaderId", driveCardPics.getDriverHeaderId());
        }

        HttpServices.execute(getActivity(), new RequestCallBack(CALLBACK_MOD_DRIVER), HttpClient.getService(ApiService
                .class).updateDriverLic(map));
    }

    /**
     * 判断提交状态
     */
    private boolean abnormalStatus(PictureButton pictureButton) {
        // Abnormal means not approved, or level 2, which setPic labels overdue. A null button
        // (tile not added) is never abnormal. Example: approved with level 2 gives true; approved
        // with any other level gives false.
        if (pictureButton != null) {
            if (!pictureButton.getLicStatus() || pictureButton.getLevel() == 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断证件照是否存在
     */
    private boolean existPic(PictureItem data, String type) {
        // A record matches only when its code equals type and it carries a real file id, neither
        // empty nor "0".
        return data.getCode().equals(type) && !StringUtils.isEmpty(data.getFileId()) && !"0".equals(data.getFileId());
    }

    private String handData(String str) {
        // Turns an eight-digit date into dashed form: "20200115" becomes "2020-0115", then
        // "2020-01-15". Text shorter than six characters makes insert throw, and the method
        // returns "". Empty input also returns "".
        if (!TextUtil.isEmpty(str)) {
            StringBuffer stringBuffer = new StringBuffer(str);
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

    /**
     * 照相返回结果
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: on OK the shot is added to the gallery, shown in the dialog and uploaded,
        // and a cancelled shot deletes its temp file. Gallery result: a delete clears the image,
        // title and pic id, and a pick shows the chosen file and uploads it.
        switch (requestCode) {
            case GalleryDialog.REQUEST_CAMERA:
                String mCurrentPhotoPath = dialog.getCurrentPhotoPath();
                if (resultCode == Activity.RESULT_OK) {
                    PickPhotoUtil.galleryAddPic(getActivity(), mCurrentPhotoPath);
                    dialog.setImageView(mCurrentPhotoPath);
                    PictureButton pb = dialog.getPictureButton();
                    // Uploads only when the button holds a non-empty value and has no server id
                    // (empty or "0"). The loading dialog shown here is hidden by MyFileUpload.
                    if (!"".equals(pb.getValue()) && ("".equals(pb.getPicId()) || "0".equals(pb.getPicId()))) {
                        popDialog.show(getActivity());
                        FileUploadManager.upload(getActivity(), pb, pb.getValue(), new MyFileUpload());
                    }
                } else {
                    PickPhotoUtil.deleteTempFile(mCurrentPhotoPath);
                }
                break;
            case GalleryDialog.REQUEST_GALLERY:
                if (resultCode == PickPhotoActivity.RESULT_DELETED) {
                    dialog.setImageView("");
                    dialog.resetText();
                    // Clearing the id lets the next capture or pick pass the upload condition.
                    dialog.getPictureButton().setPicId("");
                } else if (resultCode == PickPhotoActivity.RESULT_PICKED && data != null) {
                    // Local path of the picked photo, returned by PickPhotoActivity under this
                    // extra key.
                    String imgLocalPath = data.getStringExtra("pickphoto_local_tag");
                    dialog.setImageView(imgLocalPath);
                    PictureButton pb = dialog.getPictureButton();
                    if (!"".equals(pb.getValue()) && ("".equals(pb.getPicId()) || "0".equals(pb.getPicId()))) {
                        popDialog.show(getActivity());
                        FileUploadManager.upload(getActivity(), pb, pb.getValue(), new MyFileUpload());
                    }


                }
                break;
        }
    }

}
