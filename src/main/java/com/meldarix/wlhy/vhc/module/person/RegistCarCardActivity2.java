/*
 * Collects a driver's and a vehicle's certificate photos and text fields, either as the last step
 * of a new-user registration or to complete details for an existing user. The certificate config
 * from BaseInfoManager decides which sections appear and which photos are required. Each photo is
 * picked through GalleryDialog and uploaded by FileUploadManager; for several card types the
 * upload is then sent to an OCR request whose result fills the matching text fields. Picture paths
 * and uploaded file ids are stored through SavaFillMsgDao, so a draft survives leaving the screen
 * and is restored on the next open. On submit the form is validated, and the stored registration
 * fields plus user ids go to carRegisterV2; on success gatherCert posts the certificate details,
 * and the registration flow also requests an oil card and opens RegistSubmitActivity.
 */
package com.meldarix.wlhy.vhc.module.person;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.Wl01AppContext;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ActivitysUtil;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.common.util.IActivityManager;
import com.meldarix.wlhy.vhc.common.util.StringUtils;
import com.meldarix.wlhy.vhc.common.util.date.DateUtil;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.db.dao.SavaFillMsgDao;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.engine.FileUploadManager;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.BasicConfig;
import com.meldarix.wlhy.vhc.entity.CertInfoDto;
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

/**
 * Background threads do the database reads and writes, and the Handler brings their results back
 * to the main thread. The visibility flags are fixed once in initData and then steer every later
 * step: validation, saving, restoring and building the request body.
 */
public class RegistCarCardActivity2 extends BaseActivity {
    private ImageView bn_back;
    private Button btn_next;
    private PictureButton iv_drivercard;          // 身份证正面
    private PictureButton iv_drivercard_re;         // 身份证反面
    private EditText driver_name;
    private EditText driver_idNo;
    private PictureButton iv_driverLicence;         // 驾驶证
    private EditText et_driving_no;
    private EditText et_driving_type;
    private TextView tv_driving_start_time;
    private TextView tv_driving_end_time;
    private EditText et_driving_issue_organ;
    private PictureButton iv_vhcLicence;         // 行驶证
    private EditText et_vhc_type;
    private EditText et_vhc_vin;
    private EditText et_vhc_issue_organ;
    private TextView tv_vhc_regist_date;
    private TextView tv_vhc_issue_date;
    private EditText et_vhc_total_weight;
    private EditText et_vhc_load_weight;
    private PictureButton iv_card_cert;         // 资格证
    private EditText et_certification_no;
    private PictureButton iv_roadlicence;     // 运输证
    private EditText et_transportation_license;
    private EditText et_buss_certification_no;
    private boolean isRegist;                   //是否是注册页面过来的， 用于区分是登录或者完善信息

    private LinearLayout ll_idcard_all;
    private LinearLayout ll_idcard;          //身份证正反面
    private TextView tv_drivercard_detail;
    private ImageView iv_drivercard_detail;

    private LinearLayout ll_driverLicence_all;
    private LinearLayout ll_driverLicence;          //驾驶证
    private TextView tv_driverLicence_detail;
    private ImageView iv_driverLicence_detail;

    private LinearLayout ll_vhcLicence_all;
    private LinearLayout ll_vhcLicence;             //行驶证
    private TextView tv_vhcLicence_detail;
    private ImageView iv_vhcLicence_detail;

    private LinearLayout ll_card_cert_all;
    private LinearLayout ll_card_cert;             //资格证
    private TextView tv_card_cert_detail;
    private ImageView iv_card_cert_detail;

    private LinearLayout ll_roadlicence_all;
    private LinearLayout ll_roadlicence;            //运输证
    private TextView tv_roadlicence_detail;
    private ImageView iv_roadlicence_detail;


    private LinearLayout ll_other_parent;
    private LinearLayout ll_other;            //其他
    private TextView tv_other_detail;
    private ImageView iv_other_detail;
    private GridLayout other_gridlayout;

    private LinearLayout ll_tip;
    private LinearLayout ll_tip_delete;

    private Bundle bundle;
    private boolean showVhcLics;                //展示车辆证件
    private boolean showDriverLics;         //展示司机证件
    private BasicConfig.CertConfig certConfig;

    private GalleryDialog dialog;                           // 图片展示的dialog

    private PictureButton iv_vhcPurchaseTax;                //车辆购置税
    private PictureButton iv_card_sweep;                //扫码(ETC,扫描二维码)
    private PictureButton iv_insurance;                //车险
    private PictureButton iv_mancar;                //人车补录
    private PictureButton iv_driver_header;         //司机头像

    // 司机证件信息
    private String name;
    /**
     * These driver strings are snapshots of the form. isCheckLics fills them only when the driver
     * section is shown, and parseCertInfo reads them later. They hold whatever was on screen at
     * the last submit tap, not live values.
     */
    private String idNo;
    private String driving_no;
    private String driving_type;
    private String driving_start_time;
    private String driving_end_time;
    private String driving_issue_organ;
    private String certification_no;


    // 车辆注册信息
    private String vhc_type;
    /**
     * Vehicle snapshots, filled by isCheckLics and read by parseCertInfo the same way as the
     * driver fields. totalWeight is never assigned in this class.
     */
    private String vin;
    private String vhc_issue_organ;
    private String vhc_regist_date;
    private String vhc_issue_date;
    private String total_weight;
    private double totalWeight;
    private String load_weight;
    private String transportation_license;
    private String buss_certification_no;


    // 车辆注册的接口请求title
    private final int CAR_REGISTER = 0;
    /**
     * Each request code is handed to a RequestCallBack so its onStart, onCompleted, onNext,
     * doSucess and doFail switches can tell which request answered. Java needs switch labels to be
     * distinct constants, so every code must keep a value of its own.
     */
    private final int GATHER_CERT = 1;
    private final int ADD_NEWLINK_OILCARD = 2;
    // ocr识别请求code
    private final int LIC_OCR_IDCARD = 3;
    /**
     * OCR request codes. getOcrInfo picks one per uploaded PictureButton, and doSucess uses it to
     * decide which text fields the recognised JSON fills.
     */
    private final int LIC_OCR_DRIVERLIC = 4;
    private final int LIC_OCR_VHCLIC = 5;
    private final int LIC_OCR_VHCLIC_SIDE = 6;
    private final int LIC_OCR_CARD_CERT = 7;
    private final int LIC_OCR_ROADLICENCE = 8;


    /**
     * Created in initData, before any thread starts. Every draft read and write goes through it,
     * so code that runs before initData must not touch it.
     */
    private SavaFillMsgDao sdbObject;
    /**
     * Saved picture paths keyed by widget name under the CARNOREGIST group. It is loaded on a
     * background thread and only read after message 0 reaches the handler, so the read happens
     * after the load.
     */
    private HashMap<String, String> dbMap;
    /**
     * Saved upload file ids from the "regist_submit" group, keyed by request parameter name, for
     * example driverIdcardFt. Loaded together with dbMap.
     */
    private HashMap<String, String> picMap;

    /**
     * Widget group name that holds this screen's picture paths. CARNOREGIST_MSG is deleted
     * together with it once a non-registration certificate submit succeeds.
     */
    private final String CARNOREGIST = "regist_carcard";
    private final String CARNOREGIST_MSG = "regist_carmsg";
    /**
     * Body of the carRegisterV2 request. goRegist clears and refills it on a worker thread,
     * registerCar sends it on the main thread, and saveLogin later reads "mobile" and "carNo" back
     * from it.
     */
    private Map<String, Object> registParems = new HashMap<>();


    /**
     * Runs on the main thread. It receives the two messages posted by worker threads: 0 after the
     * draft maps are loaded, 1 after the registration parameters are built.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Hides the progress dialog and pushes the loaded draft into the picture buttons.
                // The buttons must exist by now; initData creates the optional ones before it
                // starts the loader thread.
                case 0:
                    popDialog.hide();
                    getSaveData();
                    break;
                // registParems is complete here, because the worker thread posts 1 only after it
                // has put userId and driverId.
                case 1:
                    registerCar();      //调用注册接口
                    break;
            }
        }
    };

    /**
     * 设置内容视图
     * @param savedInstanceState 保存数据
     */
    @Override
    public void createActivity(Bundle savedInstanceState) {
        // Only inflates the layout. The views are looked up in initUI, and initData relies on them
        // being bound already.
        setContentView(R.layout.activity_card_completed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化控件信息
     */
    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("完善证件信息");

        //身份证正面
        iv_drivercard = (PictureButton) findViewById(R.id.iv_drivercard);      //身份证正面

        //身份证反面
        iv_drivercard_re = (PictureButton) findViewById(R.id.iv_drivercard_re);      //身份证反面
        iv_drivercard.setOnClickListener(this);
        iv_drivercard_re.setOnClickListener(this);

        //姓名 和 身份证号
        driver_name = (EditText) findViewById(R.id.et_driver_name);
        driver_idNo = (EditText) findViewById(R.id.et_driver_idNo);

        //驾驶证
        iv_driverLicence = (PictureButton) findViewById(R.id.iv_driverLicence);  //驾驶证
        iv_driverLicence.setOnClickListener(this);
        et_driving_no = (EditText) findViewById(R.id.et_driving_no);
        et_driving_type = (EditText) findViewById(R.id.et_driving_type);
        tv_driving_start_time = (TextView) findViewById(R.id.tv_driving_start_time);
        tv_driving_start_time.setOnClickListener(this);
        tv_driving_end_time = (TextView) findViewById(R.id.tv_driving_end_time);
        tv_driving_end_time.setOnClickListener(this);
        et_driving_issue_organ = (EditText) findViewById(R.id.et_driving_issue_organ);

        //行驶证
        iv_vhcLicence = (PictureButton) findViewById(R.id.iv_vhcLicence);  //行驶证
        iv_vhcLicence.setOnClickListener(this);
        et_vhc_type = (EditText) findViewById(R.id.et_vhc_type);
        et_vhc_vin = (EditText) findViewById(R.id.et_vhc_vin);      //车架号
        et_vhc_issue_organ = (EditText) findViewById(R.id.et_vhc_issue_organ);  //发证机关
        tv_vhc_regist_date = (TextView) findViewById(R.id.tv_vhc_regist_date);  //车辆注册日期
        tv_vhc_regist_date.setOnClickListener(this);
        tv_vhc_issue_date = (TextView) findViewById(R.id.tv_vhc_issue_date);    //发证日期
        tv_vhc_issue_date.setOnClickListener(this);
        et_vhc_total_weight = (EditText) findViewById(R.id.et_vhc_total_weight);    //车辆总质量
        et_vhc_load_weight = (EditText) findViewById(R.id.et_vhc_load_weight);  // 核定载重量

        //资格证
        iv_card_cert = (PictureButton) findViewById(R.id.iv_card_cert);     //资格证
        iv_card_cert.setOnClickListener(this);
        et_certification_no = (EditText) findViewById(R.id.et_certification_no);
        //运输证
        iv_roadlicence = (PictureButton) findViewById(R.id.iv_roadlicence);      //道路运输证
        iv_roadlicence.setOnClickListener(this);
        et_transportation_license = (EditText) findViewById(R.id.et_transportation_license);
        et_buss_certification_no = (EditText) findViewById(R.id.et_buss_certification_no);


        tv_drivercard_detail = (TextView) findViewById(R.id.tv_drivercard_detail);
        tv_drivercard_detail.setOnClickListener(this);
        iv_drivercard_detail = (ImageView) findViewById(R.id.iv_drivercard_detail);
        iv_drivercard_detail.setOnClickListener(this);

        ll_idcard_all = (LinearLayout) findViewById(R.id.ll_idcard_all);
        ll_idcard = (LinearLayout) findViewById(R.id.ll_idcard);

        tv_driverLicence_detail = (TextView) findViewById(R.id.tv_driverLicence_detail);
        tv_driverLicence_detail.setOnClickListener(this);
        iv_driverLicence_detail = (ImageView) findViewById(R.id.iv_driverLicence_detail);
        iv_driverLicence_detail.setOnClickListener(this);
        ll_driverLicence_all = (LinearLayout) findViewById(R.id.ll_driverLicence_all);
        ll_driverLicence = (LinearLayout) findViewById(R.id.ll_driverLicence);

        ll_vhcLicence_all = (LinearLayout) findViewById(R.id.ll_vhcLicence_all);                //行驶证外层类
        tv_vhcLicence_detail = (TextView) findViewById(R.id.tv_vhcLicence_detail);
        tv_vhcLicence_detail.setOnClickListener(this);
        iv_vhcLicence_detail = (ImageView) findViewById(R.id.iv_vhcLicence_detail);
        iv_vhcLicence_detail.setOnClickListener(this);
        ll_vhcLicence = (LinearLayout) findViewById(R.id.ll_vhcLicence);

        ll_card_cert_all = (LinearLayout) findViewById(R.id.ll_card_cert_all);
        tv_card_cert_detail = (TextView) findViewById(R.id.tv_card_cert_detail);
        tv_card_cert_detail.setOnClickListener(this);
        iv_card_cert_detail = (ImageView) findViewById(R.id.iv_card_cert_detail);
        iv_card_cert_detail.setOnClickListener(this);
        ll_card_cert = (LinearLayout) findViewById(R.id.ll_card_cert);

        ll_roadlicence_all = (LinearLayout) findViewById(R.id.ll_roadlicence_all);
        tv_roadlicence_detail = (TextView) findViewById(R.id.tv_roadlicence_detail);
        tv_roadlicence_detail.setOnClickListener(this);
        iv_roadlicence_detail = (ImageView) findViewById(R.id.iv_roadlicence_detail);
        iv_roadlicence_detail.setOnClickListener(this);
        ll_roadlicence = (LinearLayout) findViewById(R.id.ll_roadlicence);

        tv_other_detail = (TextView) findViewById(R.id.tv_other_detail);
        tv_other_detail.setOnClickListener(this);
        iv_other_detail = (ImageView) findViewById(R.id.iv_other_detail);
        iv_other_detail.setOnClickListener(this);
        ll_other_parent = (LinearLayout) findViewById(R.id.ll_other_parent);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);
        other_gridlayout = (GridLayout) findViewById(R.id.other_gridlayout);


        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        bn_back = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        bn_back.setOnClickListener(this);

        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
        ll_tip_delete = (LinearLayout) findViewById(R.id.ll_tip_delete);
        ll_tip_delete.setOnClickListener(this);

    }

    private String[] vhcDrawableTypes;
    private int[] vhcDrawables;
    private int[] vhcDrawableTips;
    private String[] driverDrawableTypes;
    private int[] driverDrawables;
    private int[] driverDrawableTips;

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // A single shared GalleryDialog. onActivityResult reads it back to find which
        // PictureButton started the pick, so only one pick can be in progress at a time.
        dialog = new GalleryDialog(this);
        // The launching intent is expected to carry extras; from_activity equal to "register"
        // selects the full registration flow, and any other value gives vehicle-only completion.
        bundle = getIntent().getExtras();
        // 判断数据来自哪个页面
        if ("register".equals(bundle.getString("from_activity")))
            isRegist = true;

        vhcDrawableTypes = new String[]{getString(R.string.register_carcard_insurance),
                getString(R.string.register_qualification_vhcPurchaseTax), getString(R.string.register_qualification_sweep),
                getString(R.string.register_upaccount_man_car)};
        vhcDrawables = new int[]{R.drawable.baoxian, R.drawable.gouzhi, R.drawable.cheban, R.drawable.mancar};
        vhcDrawableTips = new int[]{R.string.car_baoxian, R.string.car_chelianggouzhi, R.string.car_cheban, R.string.car_renche};

        driverDrawableTypes = new String[]{getString(R.string.register_driver_tx)};
        driverDrawables = new int[]{R.drawable.geren};
        driverDrawableTips = new int[]{R.string.car_man_tx};


        // Vehicle certificates are shown on both branches. Only registration also shows the driver
        // certificates, so every later check of showVhcLics is true in this class.
        if (isRegist) { //注册流程：车辆和司机证件都要展示
            showVhcLics = true;
            showDriverLics = true;
        } else { //展示车辆证件
            showVhcLics = true;
        }

        // Each certificate has a pair of flags in this config: is* decides whether it is shown and
        // is*Req whether its photo is mandatory.
        certConfig = BaseInfoManager.getBasicConfig(this).getCertConfig();
        //初始化 车辆其他证件
        int size = 0;
        // size counts the optional picture cells actually added. Calling addVhcOtherPicView with 0
        // to 3 must match the index order of the vhcDrawable arrays: insurance, purchase tax,
        // sweep, man-car.
        if (showVhcLics) {
            if (certConfig.isInsurance()) {
                addVhcOtherPicView(0, certConfig.isInsuranceReq());
                size++;
            }
            if (certConfig.isVhcPurchaseTax()) {
                addVhcOtherPicView(1, certConfig.isVhcPurchaseTaxReq());
                size++;
            }
            if (certConfig.isSweep()) {
                addVhcOtherPicView(2, certConfig.isSweepReq());
                size++;
            }
            if (certConfig.isMancar()) {
                addVhcOtherPicView(3, certConfig.isMancarReq());
                size++;
            }
        }

        //初始化 司机证件
        if (showDriverLics) {
            if (certConfig.isDriverHeader()) {
                addOtherDriverPicView(0, certConfig.isDriverHeaderReq());
                size++;
            }
        }
        // With no optional cell added, for example a non-registration visit with all four vehicle
        // extras switched off, the whole "other" section is hidden rather than left as an empty
        // grid.
        if (size == 0) {
            ll_other_parent.setVisibility(View.GONE);
        }

        initBaseLicsView();
        // The draft is read off the main thread. Both maps are filled before message 0 is posted,
        // so getSaveData never sees one map loaded and the other not.
        sdbObject = new SavaFillMsgDao(mApplication);
        // 查询数据库的信息， 赋值进ui
        new Thread(()-> {
                dbMap = sdbObject.getWidgetValue(CARNOREGIST);
                picMap = sdbObject.getWidgetValue("regist_submit");      //图片id
                sendEmptyMessage(0);
        }).start();
    }


    /**
     * 设置常用证件类型为必传，车辆、驾驶证件不显示即不回到实体类中
     */
    private void initBaseLicsView() {
        // The ID-card front is always required when driver certificates are shown. The back, the
        // driving licence and the qualification certificate are hidden or required according to
        // the config. Hidden groups are set to GONE, so the user can't fill them.
        if (showDriverLics) {//包括车辆证件 + 司机证件
            iv_drivercard.setBtnNeed();
            if (certConfig.isDrivercardRe()) {
                if (certConfig.isDrivercardReReq())
                    iv_drivercard_re.setBtnNeed();
            } else {
                iv_drivercard_re.setVisibility(View.GONE);
            }

            if (certConfig.isDriverLicence()) {  //驾驶证
                if (certConfig.isDriverLicenceReq())
                    iv_driverLicence.setBtnNeed();
            } else {
                ll_driverLicence_all.setVisibility(View.GONE);
            }

            if (certConfig.isCert()) {  //资格证
                if (certConfig.isCertReq())
                    iv_card_cert.setBtnNeed();
            } else {
                ll_card_cert_all.setVisibility(View.GONE);
            }
        } else {
            // Outside registration the three driver groups are hidden; their buttons still exist
            // but are never read by validation, saving or the request body.
            ll_idcard_all.setVisibility(View.GONE);
            ll_driverLicence_all.setVisibility(View.GONE);
            ll_card_cert_all.setVisibility(View.GONE);
        }

        // The vehicle and road-transport groups follow the config on both flows, because
        // showVhcLics is always true here.
        if (certConfig.isVhcLicence()) {  //行驶证
            if (certConfig.isVhcLicenceReq())
                iv_vhcLicence.setBtnNeed();
        } else {
            ll_vhcLicence_all.setVisibility(View.GONE);
        }

        if (certConfig.isRoadlicence()) {  //运输证
            if (certConfig.isRoadlicenceReq())
                iv_roadlicence.setBtnNeed();
        } else {
            ll_roadlicence_all.setVisibility(View.GONE);
        }
    }


    /**
     * 上传图片
     */
    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isFastClick reports as too quick are dropped before any branch
        // runs, the submit button included.
        if (ClickUtils.isFastClick()) return;

        switch (v.getId()) {

            // Each certificate button hands the shared dialog its PictureButton, a sample drawable
            // and a tip string. The chosen image then comes back through onActivityResult.
            case R.id.iv_drivercard:
                ActivitysUtil.setPicture(dialog, (PictureButton) v, R.drawable.shenfen, R.string.car_driver_idcard_ft);
                break;

            case R.id.iv_drivercard_re:
                ActivitysUtil.setPicture(dialog, (PictureButton) v, R.drawable.shenfenbeimian, R.string.car_driver_idcard_re);
                break;

            case R.id.iv_drivercard_detail:
            case R.id.tv_drivercard_detail:
                // Collapse state lives only in the container's visibility. Text "收起" with the
                // arrow at 180 degrees marks an open section, "展开" at 0 a closed one. The same
                // pattern repeats for every section below.
                if(ll_idcard.getVisibility() == View.GONE){
                    ll_idcard.setVisibility(View.VISIBLE);
                    tv_drivercard_detail.setText("收起");
                    iv_drivercard_detail.setRotation(180);
                }else{
                    ll_idcard.setVisibility(View.GONE);
                    tv_drivercard_detail.setText("展开");
                    iv_drivercard_detail.setRotation(0);
                }
                break;

            case R.id.iv_driverLicence:     //驾驶证
                ActivitysUtil.setPicture(dialog, (PictureButton) v, R.drawable.icon_driver_lic, R.string.car_driverLicence);
                break;

            case R.id.iv_driverLicence_detail:
            case R.id.tv_driverLicence_detail:
                if(ll_driverLicence.getVisibility() == View.GONE){
                    ll_driverLicence.setVisibility(View.VISIBLE);
                    tv_driverLicence_detail.setText("收起");
                    iv_driverLicence_detail.setRotation(180);
                }else{
                    ll_driverLicence.setVisibility(View.GONE);
                    tv_driverLicence_detail.setText("展开");
                    iv_driverLicence_detail.setRotation(0);
                }
                break;

            case R.id.iv_vhcLicence:      //行驶证
                ActivitysUtil.setPicture(dialog, (PictureButton) v, R.drawable.vhclicence, R.string.car_vhcLicence);
                break;

            case R.id.iv_vhcLicence_detail:
            case R.id.tv_vhcLicence_detail:
                if(ll_vhcLicence.getVisibility() == View.GONE){
                    ll_vhcLicence.setVisibility(View.VISIBLE);
                    tv_vhcLicence_detail.setText("收起");
                    iv_vhcLicence_detail.setRotation(180);
                }else{
                    ll_vhcLicence.setVisibility(View.GONE);
                    tv_vhcLicence_detail.setText("展开");
                    iv_vhcLicence_detail.setRotation(0);
                }
                break;

            case R.id.iv_card_cert:     //资格证
                ActivitysUtil.setPicture(dialog, (PictureButton) v, R.drawable.qualification_cert, R.string.car_qualification_cert);
                break;

            case R.id.iv_card_cert_detail:
            case R.id.tv_card_cert_detail:
                if(ll_card_cert.getVisibility() == View.GONE){
                    ll_card_cert.setVisibility(View.VISIBLE);
                    tv_card_cert_detail.setText("收起");
                    iv_card_cert_detail.setRotation(180);
                }else{
                    ll_card_cert.setVisibility(View.GONE);
                    tv_card_cert_detail.setText("展开");
                    iv_card_cert_detail.setRotation(0);
                }
                break;

            case R.id.iv_roadlicence:   //运输证
                ActivitysUtil.setPicture(dialog, (PictureButton) v, R.drawable.yunshu, R.string.car_yunshu);
                break;

            case R.id.iv_roadlicence_detail:
            case R.id.tv_roadlicence_detail:
                if(ll_roadlicence.getVisibility() == View.GONE){
                    ll_roadlicence.setVisibility(View.VISIBLE);
                    tv_roadlicence_detail.setText("收起");
                    iv_roadlicence_detail.setRotation(180);
                }else{
                    ll_roadlicence.setVisibility(View.GONE);
                    tv_roadlicence_detail.setText("展开");
                    iv_roadlicence_detail.setRotation(0);
                }
                break;

            case R.id.iv_other_detail:
            case R.id.tv_other_detail:
                if(ll_other.getVisibility() == View.GONE){
                    ll_other.setVisibility(View.VISIBLE);
                    tv_other_detail.setText("收起");
                    iv_other_detail.setRotation(180);
                }else{
                    ll_other.setVisibility(View.GONE);
                    tv_other_detail.setText("展开");
                    iv_other_detail.setRotation(0);
                }
                break;

            // Order matters: validation snapshots the fields first, savePicId then writes the
            // current upload ids into "regist_submit", and goRegist reads that same group, so the
            // ids reach the request. The analytics event fires before validation, so rejected taps
            // are counted too.
            case R.id.btn_next:
                StatService.onEvent(Wl01AppContext.getContext(), "EVENT_REGIST_CERTINFO", "车辆证件信息维护");
                if (isCheckLics()) {
                    savePicId();
                    goRegist();
                }
                break;

            // The date pickers write straight into these TextViews. isCheckLics reads their text
            // back, and OCR may overwrite them.
            case R.id.tv_vhc_regist_date:     //车辆注册日期
                DateUtil.showDateSelector(this, tv_vhc_regist_date);
                break;
            case R.id.tv_vhc_issue_date:    //发证日期
                DateUtil.showDateSelector(this, tv_vhc_issue_date);
                break;
            case R.id.tv_driving_start_time:
                DateUtil.showDateSelector(this, tv_driving_start_time);
                break;
            case R.id.tv_driving_end_time:
                DateUtil.showDateSelector(this, tv_driving_end_time);
                break;

            // The title-bar back button saves the draft before finishing, as the hardware back key
            // does in onKeyDown.
            case R.id.iv_title_bar_cancel:  //头部返回图片
                saveData();
                iActManage.finishActivity(IActivityManager.getCurrentAct());
                break;
            case R.id.ll_tip_delete:    //关闭提示
                ll_tip.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * 添加行驶证外其他证件
     * @param pos
     * @param isReq
     */
    private void addVhcOtherPicView(int pos, boolean isReq) {
        // Builds one grid cell for an optional vehicle certificate. pos indexes the three parallel
        // arrays (label, sample drawable, tip), so 0 gives the insurance label with
        // R.drawable.baoxian and R.string.car_baoxian.
        View rootView = View.inflate(this, R.layout.item_cert_pic, null);
        // Each child gets its own LayoutParams. Undefined row and column with FILL and weight 1
        // let GridLayout place cells in order and share the width evenly between columns.
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f), GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f));
        layoutParams.setGravity(Gravity.CENTER);
        rootView.setLayoutParams(layoutParams);

        PictureButton pictureButton = (PictureButton) rootView.findViewById(R.id.vhc_licence);

        if (pos == 0) {        //车险
            iv_insurance = pictureButton;
        } else if (pos == 1) { //车辆购置税
            iv_vhcPurchaseTax = pictureButton;
        } else if (pos == 2) { //扫码
            iv_card_sweep = pictureButton;
        } else if (pos == 3) { //人车补录
            iv_mancar = pictureButton;
        }

        // The label set here is what onFailure later puts into its toast, so the failure message
        // names the certificate.
        pictureButton.setText(vhcDrawableTypes[pos]);

        if (isReq)    //设置为必传
            pictureButton.setBtnNeed();

        // The lambda captures this call's pictureButton and pos, so each cell opens the dialog
        // with its own sample and tip even though all cells share the view id vhc_licence.
        rootView.findViewById(R.id.vhc_licence).setOnClickListener(v -> ActivitysUtil
                .setPicture(dialog, pictureButton, vhcDrawables[pos], vhcDrawableTips[pos]));
        other_gridlayout.addView(rootView);
    }


    /**
     * 添加驾驶证外其他证件
     * @param pos
     * @param isReq
     */
    private void addOtherDriverPicView(int pos, boolean isReq) {
        // Same cell building as the vehicle extras, but indexing the driver arrays. Only pos 0,
        // the driver header, exists, so any other pos would overrun driverDrawableTypes.
        View rootView = View.inflate(this, R.layout.item_cert_pic, null);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f), GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f));
        layoutParams.setGravity(Gravity.CENTER);
        rootView.setLayoutParams(layoutParams);

        PictureButton pictureButton = (PictureButton) rootView.findViewById(R.id.vhc_licence);

        if (pos == 0) {        //司机头像
            iv_driver_header = pictureButton;
        }

        pictureButton.setText(driverDrawableTypes[pos]);

        if (isReq)    //设置为必传
            pictureButton.setBtnNeed();

        rootView.findViewById(R.id.vhc_licence).setOnClickListener(v -> ActivitysUtil
                .setPicture(dialog, pictureButton, driverDrawables[pos], driverDrawableTips[pos]));
        other_gridlayout.addView(rootView);
    }


    /**
     * 选择的图片保存
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 201 returns with the dialog's current photo path. Request 202 returns a path in
        // "pickphoto_local_tag" with result 2021, or result 2023 to clear the image. Either way
        // the dialog remembers which PictureButton to update.
        switch (requestCode) {
            case GalleryDialog.REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    String mCurrentPhotoPath = dialog.getCurrentPhotoPath();
                    PickPhotoUtil.galleryAddPic(this, mCurrentPhotoPath);
                    dialog.setImageView(mCurrentPhotoPath);
                    PictureButton pictureButton = dialog.getPictureButton();
                    // The upload starts only when the button now holds a path and has no file id
                    // yet ("" or "0"). setImageView drops the id of the earlier photo, so a newly
                    // picked one is always uploaded.
                    if (!"".equals(pictureButton.getValue()) && ("".equals(pictureButton.getPicId()) || "0".equals(pictureButton.getPicId()))) {
                        popDialog.show(this);
                        FileUploadManager.upload(this, pictureButton, pictureButton.getValue(), new MyFileUpload());
                    }
                } else {
                    // On a non-OK result the temporary file at the dialog's current path is
                    // deleted, so cancelled captures leave no file behind.
                    String mCurrentPhotoPath = dialog.getCurrentPhotoPath();
                    PickPhotoUtil.deleteTempFile(mCurrentPhotoPath);
                }
                break;
            case GalleryDialog.REQUEST_GALLERY:
                // 2023 sets an empty image on the button without uploading. Its old file id is
                // cleared from the button.
                if (resultCode == PickPhotoActivity.RESULT_DELETED) {
                    dialog.setImageView("");
                    dialog.getPictureButton().setPicId("");
                } else if (resultCode == PickPhotoActivity.RESULT_PICKED && data != null) {
                    dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));
                    PictureButton pictureButton = dialog.getPictureButton();
                    if (!"".equals(pictureButton.getValue()) && ("".equals(pictureButton.getPicId()) || "0".equals(pictureButton.getPicId()))) {
                        popDialog.show(this);
                        FileUploadManager.upload(this, pictureButton, pictureButton.getValue(), new MyFileUpload());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The upload callback receives the PictureButton as caller, so one instance serves every
     * button. It hides the progress dialog that onActivityResult showed.
     */
    private class MyFileUpload implements FileUploadManager.FileUploadCallBack {
        @Override
        public void onSuccess(Object caller, SysFile sysFile) {
            popDialog.hide();
            PictureButton pictureButton = ((PictureButton) caller);
            if (pictureButton != null) {
                pictureButton.setSucessPicture();
                // The file id must be set before getOcrInfo, because the OCR request sends
                // pictureButton.getPicId() as fileId.
                pictureButton.setPicId(sysFile.getId());
                getOcrInfo(pictureButton);  //获取ocr信息
            }
        }

        @Override
        public void onFailure(Object obj, String msg) {
            // The button is marked as missing and its label goes into a "please upload again"
            // toast. Its id stays empty or "0", so picking a new image triggers a fresh upload.
            popDialog.hide();
            if (obj != null) {
                missFiles.add((PictureButton) obj);
            }
            PictureButton pictureButton = ((PictureButton) obj);
            pictureButton.setMissPicture();
            String text = pictureButton.getText();
            showToastLong(text + getString(R.string.register_upaccount_up_again));
        }
    }

    private List<PictureButton> missFiles = new ArrayList<>();

    /**
     * 数据验证
     */
    private boolean isCheckLics() {
        //司机证件
        if (showDriverLics) {
            /* 信息填写 */
            name = driver_name.getText().toString();
            // Fields are copied into the snapshot strings before any check, so parseCertInfo sees
            // the latest text even when validation stops early. Checks run in screen order and
            // return at the first failure, and only that one toast is shown.
            idNo = driver_idNo.getText().toString();
            driving_no = et_driving_no.getText().toString();
            driving_type = et_driving_type.getText().toString();
            driving_start_time = tv_driving_start_time.getText().toString();
            driving_end_time = tv_driving_end_time.getText().toString();
            driving_issue_organ = et_driving_issue_organ.getText().toString();
            certification_no = et_certification_no.getText().toString();

            // The front photo, name and ID number are mandatory whenever driver certificates are
            // shown, whatever the config says.
            if (StringUtils.isEmpty(iv_drivercard.getValue()) ) {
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

            // The back photo is checked only when the config both shows it and marks it required.
            if (certConfig.isDrivercardRe()) {  //身份证背面
                if ((certConfig.isDrivercardReReq()) && StringUtils.isEmpty(iv_drivercard_re.getValue())) {
                    showToastLong(getString(R.string.register_driver_idcard_re) + "不能为空");
                    return false;
                }
            }

            // When the licence is required, the licence photo and all five licence text fields
            // must be non-empty, checked in that order.
            if (certConfig.isDriverLicence()) {  //驾驶证证件
                if (certConfig.isDriverLicenceReq()) {

                    if (StringUtils.isEmpty(iv_driverLicence.getValue())) {
                        showToastLong(getString(R.string.register_identity_btn_driver) + "不能为空");
                        return false;
                    }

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
            }

            // A required qualification certificate is checked only for its photo;
            // et_certification_no is not checked.
            if (certConfig.isCert()) {  //资格证证件
                if (certConfig.isCertReq()) {
                    if (StringUtils.isEmpty(iv_card_cert.getValue())) {
                        showToastLong(getString(R.string.register_qualification_cert) + "不能为空");
                        return false;
                    }
                    //TODO 现在没有 资质证号的空字段校验
                }
            }

            // iv_driver_header is created in initData under the same isDriverHeader flag while
            // driver certificates are shown, so it exists whenever this branch runs.
            if (certConfig.isDriverHeader()) {  //司机头像
                if (certConfig.isDriverHeaderReq()) {
                    if (StringUtils.isEmpty(iv_driver_header.getValue())) {
                        showToastLong(getString(R.string.register_carcard_tx) + "不能为空");
                        return false;
                    }
                }
            }

        }

        // showVhcLics is always true here, so these fields are read and checked on both flows.
        if (showVhcLics) {    //车辆证件
            /* 信息填写 */
            vhc_type = et_vhc_type.getText().toString();
            vin = et_vhc_vin.getText().toString();
            vhc_issue_organ = et_vhc_issue_organ.getText().toString();
            vhc_regist_date = tv_vhc_regist_date.getText().toString();
            vhc_issue_date = tv_vhc_issue_date.getText().toString();
            total_weight = et_vhc_total_weight.getText().toString();
            load_weight = et_vhc_load_weight.getText().toString();
            transportation_license = et_transportation_license.getText().toString();
            buss_certification_no = et_buss_certification_no.getText().toString();

            // A required vehicle licence needs the photo and all seven text fields. Weights are
            // checked only for emptiness, not parsed as numbers.
            if (certConfig.isVhcLicence()) {  //行驶证
                if (certConfig.isVhcLicenceReq()) {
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
            }

            if (certConfig.isRoadlicence()) {  //运输证证件
                if (certConfig.isRoadlicenceReq()) {
                    if (StringUtils.isEmpty(iv_roadlicence.getValue())) {
                        showToastLong(getString(R.string.register_carcard_transport) + "不能为空");
                        return false;
                    }
                }
            }


            // The four optional buttons exist only if initData added them under the same is*
            // flags, and each check sits behind that flag.
            if (certConfig.isInsurance()) {     //判断车险
                if (certConfig.isInsuranceReq()) {
                    if (StringUtils.isEmpty(iv_insurance.getValue())) {
                        showToastLong(getString(R.string.register_carcard_insurance) + "不能为空");
                        return false;
                    }
                }
            }

            if (certConfig.isVhcPurchaseTax()) {     //判断车辆购置税
                if (certConfig.isVhcPurchaseTaxReq()) {
                    if (StringUtils.isEmpty(iv_vhcPurchaseTax.getValue())) {
                        showToastLong(getString(R.string.register_qualification_vhcPurchaseTax) + "不能为空");
                        return false;
                    }
                }
            }

            if (certConfig.isSweep()) {     //扫码(ETC,扫描二维码)
                if (certConfig.isSweepReq()) {
                    if (StringUtils.isEmpty(iv_card_sweep.getValue())) {
                        showToastLong(getString(R.string.register_qualification_sweep) + "不能为空");
                        return false;
                    }
                }
            }

            if (certConfig.isMancar()) {     //人车补录标识
                if (certConfig.isMancarReq()) {
                    if (StringUtils.isEmpty(iv_mancar.getValue())) {
                        showToastLong(getString(R.string.register_carcard_empty_man_car) + "不能为空");
                        return false;
                    }
                }
            }
        }

        // Reaching here means every required photo and field for the shown sections is present.
        return true;
    }

    /**
     * 获取司机和车辆证件对象
     * @param user
     * @return
     */
    private CertInfoDto parseCertInfo(UserInfo user) {
        // Turns the snapshots from isCheckLics into the DTO. It must run after validation, or the
        // fields may be null. The vehicle id and driver id come from the UserInfo returned by
        // carRegisterV2, not from the form.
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
            certInfoDto.setVhc(user.getCurrentVhcId());
        }

        // Outside registration the DTO carries driver 0 and no driver fields.
        if (showDriverLics) {
            certInfoDto.setName(name);
            certInfoDto.setIdNo(idNo);
            certInfoDto.setDriving_no(driving_no);
            certInfoDto.setDriving_type(driving_type);
            certInfoDto.setDriving_start_time(driving_start_time);
            certInfoDto.setDriving_end_time(driving_end_time);
            certInfoDto.setDriving_issue_organ(driving_issue_organ);
            certInfoDto.setCertification_no(certification_no);
            certInfoDto.setDriver(user.getDriver_id());
        } else {
            certInfoDto.setDriver(0);
        }
        return certInfoDto;
    }


    /**
     * 调用接口注册服务
     */
    private void goRegist() {
        // The stored registration group is read off the main thread. The result moves to the main
        // thread only through message 1, so registerCar never sees a half-built map.
        new Thread(new Runnable() {      //开线程读取数据库
            @Override
            public void run() {
                // Clearing first stops keys from an earlier submit, for example an id later
                // removed by setSPid, from being sent again.
                registParems.clear();
                //获取注册时提交的参数
                HashMap<String, String> sdMap = sdbObject.getWidgetValue("regist_submit");
                for (Map.Entry<String, String> entry : sdMap.entrySet()) {
                    registParems.put(entry.getKey(), entry.getValue());
                }
                // userId and driverId come from the current user and overwrite any keys of the
                // same name copied from storage.
                registParems.put("userId", myuser.getUserInfo().getUserId());
                registParems.put("driverId", myuser.getUserInfo().getDriver_id());
                sendEmptyMessage(1);
            }
        }).start();
    }


    /**
     * 保存页面的数据库
     */
    private void saveData() {
        // Called from both back paths. Only paths of buttons that exist are saved, and savePicId
        // runs on this same worker thread after them.
        new Thread(()->{
                if (showDriverLics) {
                    //司机证件
                    sdbObject.save(CARNOREGIST, "iv_drivercard", iv_drivercard.getValue());
                    sdbObject.save(CARNOREGIST, "iv_drivercard_re", iv_drivercard_re.getValue());
                    sdbObject.save(CARNOREGIST, "iv_driverLicence", iv_driverLicence.getValue());
                    sdbObject.save(CARNOREGIST, "iv_card_cert", iv_card_cert.getValue());
                    if(iv_driver_header != null){
                        sdbObject.save(CARNOREGIST, "iv_driver_header", iv_driver_header.getValue());
                    }
                }

                if(showVhcLics){
                    //车辆证件
                    sdbObject.save(CARNOREGIST, "iv_vhcLicence", iv_vhcLicence.getValue());
                    sdbObject.save(CARNOREGIST, "iv_roadlicence", iv_roadlicence.getValue());
                    if (iv_vhcPurchaseTax != null) {
                        sdbObject.save(CARNOREGIST, "iv_vhcPurchaseTax", iv_vhcPurchaseTax.getValue());
                    }
                    if (iv_card_sweep != null) {
                        sdbObject.save(CARNOREGIST, "iv_card_sweep", iv_card_sweep.getValue());
                    }
                    if (iv_insurance != null) {
                        sdbObject.save(CARNOREGIST, "iv_insurance", iv_insurance.getValue());
                    }
                    if (iv_mancar != null) {
                        sdbObject.save(CARNOREGIST, "iv_mancar", iv_mancar.getValue());
                    }
                }
                // Called here on a worker thread and from the submit tap on the main thread. Both
                // end in SavaFillMsgDao writes.
                savePicId();
        }).start();
    }

    /**
     * 保存图片id
     */
    private void savePicId(){
        // Maps each button to the request parameter name used by carRegisterV2, for example the
        // ID-card front to driverIdcardFt. goRegist copies these keys straight into registParems.
        if (showDriverLics) {
            //司机证件
            setSPid("driverIdcardFt", iv_drivercard.getPicId());
            setSPid("driverIdcardRe", iv_drivercard_re.getPicId());
            setSPid("driverImgId", iv_driverLicence.getPicId());
            setSPid("certCardId", iv_card_cert.getPicId());
            if(iv_driver_header != null){
                setSPid("driverHeaderId", iv_driver_header.getPicId());
            }
        }
        if(showVhcLics){
            //车辆证件
            setSPid("drivingLicenseImgId", iv_vhcLicence.getPicId());
            setSPid("roadTransportImgId", iv_roadlicence.getPicId());
            if (iv_vhcPurchaseTax != null) {
                setSPid("vhcPurchaseTaxId", iv_vhcPurchaseTax.getPicId());
            }
            if (iv_card_sweep != null) {
                setSPid("sweepImgId", iv_card_sweep.getPicId());
            }
            if (iv_insurance != null) {
                setSPid("insuranceImgId", iv_insurance.getPicId());
            }
            if (iv_mancar != null) {
                setSPid("manCarId", iv_mancar.getPicId());
            }
        }
    }

    private void setSPid(String key, String value){
        // An id of null, "" or "0" means nothing is uploaded, so the key is removed and left out
        // of the request instead of being sent as an empty id. A real id such as "123" is saved
        // under its key.
        if (value==null||"0".equals(value)||"".equals(value)) {// 空值时删除
            sdbObject.delWidget("regist_submit", key);
        } else {
            sdbObject.save("regist_submit", key, value);
        }
    }

    private void getSaveData() {
        // Paths come back first and ids second, so each button ends up with both its image and its
        // upload id. The null checks skip optional buttons the config didn't create this time.
        if (dbMap != null && dbMap.size() != 0) {
            if (showDriverLics) {
                iv_drivercard.setPicture(dbMap.get("iv_drivercard"));
                iv_drivercard_re.setPicture(dbMap.get("iv_drivercard_re"));
                iv_driverLicence.setPicture(dbMap.get("iv_driverLicence"));
                iv_card_cert.setPicture(dbMap.get("iv_card_cert"));
                if(iv_driver_header != null){
                    iv_driver_header.setPicture(dbMap.get("iv_driver_header"));
                }
            }
            if (showVhcLics) {
                iv_vhcLicence.setPicture(dbMap.get("iv_vhcLicence"));
                iv_roadlicence.setPicture(dbMap.get("iv_roadlicence"));
                if (iv_vhcPurchaseTax != null) {
                    iv_vhcPurchaseTax.setPicture(dbMap.get("iv_vhcPurchaseTax"));
                }
                if (iv_card_sweep != null) {
                    iv_card_sweep.setPicture(dbMap.get("iv_card_sweep"));
                }
                if (iv_insurance != null) {
                    iv_insurance.setPicture(dbMap.get("iv_insurance"));
                }
                if (iv_mancar != null) {
                    iv_mancar.setPicture(dbMap.get("iv_mancar"));
                }
            }
        }

        // Restoring the ids is what stops onActivityResult from uploading again for pictures that
        // already have one.
        if (picMap != null && picMap.size() != 0) {

            if (showDriverLics) {
                iv_drivercard.setPicId(picMap.get("driverIdcardFt"));
                iv_drivercard_re.setPicId(picMap.get("driverIdcardRe"));
                iv_driverLicence.setPicId(picMap.get("driverImgId"));
                iv_card_cert.setPicId(picMap.get("certCardId"));
                if(iv_driver_header != null){
                    iv_driver_header.setPicId(picMap.get("driverHeaderId"));
                }
            }

            if (showVhcLics) {
                iv_vhcLicence.setPicId(picMap.get("drivingLicenseImgId"));
                iv_roadlicence.setPicId(picMap.get("roadTransportImgId"));
                if (iv_vhcPurchaseTax != null) {
                    iv_vhcPurchaseTax.setPicId(picMap.get("vhcPurchaseTaxId"));
                }
                if (iv_card_sweep != null) {
                    iv_card_sweep.setPicId(picMap.get("sweepImgId"));
                }
                if (iv_insurance != null) {
                    iv_insurance.setPicId(picMap.get("insuranceImgId"));
                }
                if (iv_mancar != null) {
                    iv_mancar.setPicId(picMap.get("manCarId"));
                }
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves the draft and then lets the base class handle the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveData();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * handler发送空消息
     * @param id
     */
    public void sendEmptyMessage(int id) {
        // Lets worker threads post to the main-thread handler.
        Handler h = handler;
        if (h != null) {
            h.sendEmptyMessage(id);
        }
    }


    /************************** 提交服务器业务信息 ******************************/

    /**
     * 注册车辆接口
     */
    private void registerCar() {
        // Sends registParems, which goRegist must have filled. On start the callback disables the
        // submit button and shows the dialog.
        HttpServices.execute(RegistCarCardActivity2.this, new RequestCallBack(CAR_REGISTER),
                HttpClient.getService(ApiService.class).carRegisterV2(registParems));
    }

    /**
     * 证件信息接口
     */
    private void gatherCert(UserInfo userInfo) {
        Map<String, Object> mParams = new HashMap<>();
        // The DTO is sent as one JSON string under "certInfo". The userInfo comes from the
        // carRegisterV2 response, so it is sent only after registration succeeds.
        mParams.put("certInfo", GsonUtils.toJson(parseCertInfo(userInfo)));
        HttpServices.execute(RegistCarCardActivity2.this, new RequestCallBack(GATHER_CERT),
                HttpClient.getService(ApiService.class).gatherCert(mParams));
    }


    /**
     * ocr识别证件接口
     */
    private void getOcrInfo(PictureButton pictureButton) {
        // Picks the OCR type and callback code from which button was uploaded: 1 vehicle licence,
        // 2 driving licence, 3 ID front, 10 road transport, 11 qualification certificate. Any
        // other button returns here, so no OCR request is sent for it.
        Map<String, Object> params = new HashMap<>();
        params.put("fileId", pictureButton.getPicId());

        // The initial value is only a default; every path that reaches the request assigns it.
        int LIC_OCR_CODE = LIC_OCR_IDCARD;
        if (pictureButton == iv_vhcLicence) {  //行驶证
            params.put("type", 1);
            LIC_OCR_CODE = LIC_OCR_VHCLIC;
        } else if (pictureButton == iv_driverLicence) {     //驾驶证
            params.put("type", 2);
            LIC_OCR_CODE = LIC_OCR_DRIVERLIC;
        } else if (pictureButton == iv_drivercard) {         //身份证
            params.put("type", 3);
            LIC_OCR_CODE = LIC_OCR_IDCARD;
        } else if (pictureButton == iv_roadlicence) {           // 道路运输证
            params.put("type", 10);
            LIC_OCR_CODE = LIC_OCR_ROADLICENCE;
        } else if (pictureButton == iv_card_cert) {         //资格证
            params.put("type", 11);
            LIC_OCR_CODE = LIC_OCR_CARD_CERT;
        } else {
            return;
        }
        HttpServices.execute(RegistCarCardActivity2.this, new RequestCallBack(LIC_OCR_CODE),
                HttpClient.getService(ApiService.class).vhcLicOcr(params));
    }


    /**
     * Called only in the registration flow, after saveLogin has replaced myuser, so plate and
     * mobile come from the new user. driverName is sent as an empty string.
     */
    private void addNewLinkOilCard() {
        Map<String, Object> params = new HashMap<>();
        UserInfo userInfo = myuser.getUserInfo();
        params.put("plate", userInfo.getPlate());
        params.put("mobile", userInfo.getDriver_mobile());
        params.put("driverName", "");
        HttpServices.execute(RegistCarCardActivity2.this, new RequestCallBack(ADD_NEWLINK_OILCARD),
                HttpClient.getService(ApiService.class).addNewLinkOilCard(params));
    }


    /**
     * Holds the request code for one call, and each of the four callbacks branches on it.
     */
    class RequestCallBack implements CommCallBack<Map<String, Object>> {
        private int statue;

        public RequestCallBack(int statue) {
            this.statue = statue;
        }

        @Override
        public void onStart() {
            // Only registration and the OCR requests show a dialog when they start. Registration
            // also disables the submit button until it completes.
            switch (statue) {
                case CAR_REGISTER:
                    btn_next.setEnabled(false);
                    popDialog.show(RegistCarCardActivity2.this);
                    break;
                case LIC_OCR_CARD_CERT:
                case LIC_OCR_ROADLICENCE:
                case LIC_OCR_IDCARD:
                case LIC_OCR_DRIVERLIC:
                case LIC_OCR_VHCLIC:
                    popDialog.show(RegistCarCardActivity2.this, 0, "正在识别中...");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCompleted() {
            // Registration and gatherCert completion, success or not, enable the submit button
            // again and hide the dialog.
            switch (statue) {
                case CAR_REGISTER:
                case GATHER_CERT:
                    btn_next.setEnabled(true);
                    popDialog.hide();
                    break;
                case LIC_OCR_CARD_CERT:
                case LIC_OCR_ROADLICENCE:
                case LIC_OCR_IDCARD:
                case LIC_OCR_DRIVERLIC:
                case LIC_OCR_VHCLIC:
                    popDialog.hide();
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onNext(Map<String, Object> result) {
            // The oil-card reply is not parsed: any delivered result opens RegistSubmitActivity.
            // Every other code is sorted by BaseResponse.success into doSucess or doFail.
            if (statue == ADD_NEWLINK_OILCARD) {
                startActivity(RegistSubmitActivity.class);
            } else {
                BaseResponse bResponse = new BaseResponse(result);
                if (bResponse.success) {    //请求成功
                    doSucess(statue, bResponse);
                } else {
                    doFail(statue, bResponse);
                }
            }
        }
    }

    /**
     * Applies a successful response by request code. OCR cases parse response.getData() as JSON
     * and fill the form. Registration chains into gatherCert and login setup.
     */
    private void doSucess(int statue, com.meldarix.wlhy.vhc.entity.BaseResponse response) {
        switch (statue) {
            case LIC_OCR_IDCARD:        //身份证识别ocr回调设置姓名
                try {
                    // JSONObject.get throws for a missing key, so both values must be present;
                    // otherwise the catch skips both setText calls.
                    JSONObject json = new JSONObject(response.getData());
                    String name = json.get("name").toString();
                    String idCard = json.get("num").toString();
                    driver_name.setText(name);
                    driver_idNo.setText(idCard);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case LIC_OCR_VHCLIC:        //行驶证识别ocr回调设置车辆信息
                try {
                    JSONObject json = new JSONObject(response.getData());
                    // vhc_mode is itself parsed as a JSON object from its string form to read its
                    // name. The five text fields are set only after all five keys were read.
                    JSONObject json1 = new JSONObject(json.get("vhc_mode").toString());
                    String vehiclePattern = json1.get("name").toString(); // 车辆类型
                    String vehicleCode = json.get("vin").toString(); //车辆识别号
                    String vhc_issue_organ = json.get("issue_organ").toString(); //发证机关
                    String vhc_regist_date = handData(json.get("register_date").toString());
                    String vhc_issue_date = handData(json.get("pub_date").toString());
                    et_vhc_type.setText(vehiclePattern);
                    et_vhc_vin.setText(vehicleCode);
                    et_vhc_issue_organ.setText(vhc_issue_organ);
                    tv_vhc_regist_date.setText(vhc_regist_date);
                    tv_vhc_issue_date.setText(vhc_issue_date);

                    // A missing vhcWeight or allWeight key throws after the earlier fields are
                    // already set, so those stay filled while the weight fields keep their old
                    // text.
                    String load_weight = "";
                    if(!TextUtil.isEmpty(json.get("vhcWeight").toString())){
                        load_weight = json.get("vhcWeight").toString();
                    }

                    String total_weight = "";
                    if(!TextUtil.isEmpty(json.get("allWeight").toString())){
                        total_weight = json.get("allWeight").toString();
                    }
                    et_vhc_total_weight.setText(total_weight);
                    et_vhc_load_weight.setText(load_weight);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case LIC_OCR_DRIVERLIC: //驾照识别ocr回调设置驾照信息
                try {
                    JSONObject json = new JSONObject(response.getData());
                    String num = json.get("num").toString();   //驾驶证号
                    String vehicleClass = json.get("vehicleClass").toString();  //准驾车型
                    String start_time = "";         //核准日期
                    // end_date is read only when json.has finds it, so a missing expiry leaves
                    // that field blank. num, vehicleClass, start_time and issue_organ must be
                    // present, or the catch skips every setText in this case.
                    if(json.get("start_time") != null){
                        start_time = handData(json.get("start_time").toString());
                    }
                    String end_date = "";      //有效期至
                    if (json.has("end_date")) {
                        if(json.get("end_date") != null){
                            end_date = handData(json.get("end_date").toString());
                        }
                    }
                    String issue_organ = json.get("issue_organ").toString(); //签发机构
                    et_driving_no.setText(num);
                    et_driving_type.setText(vehicleClass);
                    tv_driving_start_time.setText(start_time);
                    tv_driving_end_time.setText(end_date);
                    et_driving_issue_organ.setText(issue_organ);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Outside registration, success clears this screen's draft groups and closes this
            // screen and RegistCarMsgActivity. In the registration flow nothing happens here;
            // navigation comes from the oil-card reply.
            case GATHER_CERT: //证件信息提交回调
                if (!isRegist) {
                    sdbObject.delWidgets(CARNOREGIST);
                    sdbObject.delWidgets(CARNOREGIST_MSG);
                    sdbObject.delWidgets("regist_submit");
                    showToastLong(getString(R.string.bind_new_car_success)); //绑定成功
                    iActManage.finishActivity(RegistCarCardActivity2.class);
                    iActManage.finishActivity(RegistCarMsgActivity.class);
                }
                break;
            case CAR_REGISTER:
                // gatherCert runs on both flows using this parsed user. Registration then saves
                // the login, broadcasts the login-success action, resets the current token and
                // requests the oil card.
                UserInfo userInfo = GsonUtils.fromJson(response.data, UserInfo.class);   //保存注册信息
                //注册成功后直接调用补录接口
                gatherCert(userInfo);
                if (isRegist) { //注册流程：保存登录信息并开通油卡
                    saveLogin(userInfo);
                    Intent intent = new Intent();
                    intent.setAction("com.meldarix.wlhy.vhc.login.success");
                    sendBroadcast(intent);
                    ClientAPI.setCurrentToken(Wl01AppContext.getContext(), "");
                    addNewLinkOilCard();
                }
                break;

            case LIC_OCR_ROADLICENCE:        //运输证识别ocr回调设置界面信息
                try {
                    JSONObject json = new JSONObject(response.getData());
                    // Both keys must exist; a missing one throws before either field is set.
                    String transportNo = json.get("transportNo").toString();
                    String businessNo = json.get("businessNo").toString();
                    et_transportation_license.setText(transportNo);
                    et_buss_certification_no.setText(businessNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case LIC_OCR_CARD_CERT:        //资格证识别ocr回调设置界面信息
                try {
                    JSONObject json = new JSONObject(response.getData());
                    String qualificationNo = json.get("qualificationNo").toString();
                    et_certification_no.setText(qualificationNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Failed OCR on the qualification and road-transport certificates is silent. Every other
     * failure shows the server message.
     */
    private void doFail(int statue, com.meldarix.wlhy.vhc.entity.BaseResponse response) {
        switch (statue) {
            case LIC_OCR_CARD_CERT:
            case LIC_OCR_ROADLICENCE:
                break;
            default:
                showToastShort(response.msg);
                break;
        }
    }


    /// 日期转换 20200202 》 2020-02-02
    private String handData(String timeStr){
        // Inserts dashes after the year and the month: "20200202" becomes "2020-0202" after the
        // first insert at 4, then "2020-02-02" after the insert at 7. Input shorter than six
        // characters makes an insert throw, and the method returns "". Empty input returns ""
        // directly.
        if(!TextUtil.isEmpty(timeStr)){
            StringBuffer sb = new StringBuffer(timeStr);
            try {
                sb.insert(4, "-");
                sb.insert(7, "-");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            return sb.toString();
        }else{
            return "";
        }
    }

    /**
     * 保存登录信息
     * @param userInfo
     */
    private void saveLogin(UserInfo userInfo) {
        // Stores the returned user as the current one and refreshes myuser, so later calls such as
        // addNewLinkOilCard read the new account.
        MyUserManager.getInstance(this).setUserInfo(userInfo);
        myuser = MyUserManager.getInstance(this).getUser();
        myuser.setcDriver();
        // "mobile" and "carNo" must be in registParems, which means the "regist_submit" group must
        // hold them. A missing key would make toString throw.
        String mobile = registParems.get("mobile").toString();
        String vehicleCode = registParems.get("carNo").toString();
        kvUser.saveMobile(mobile);
        kvUser.saveCarNo(vehicleCode);
        kvUser.setVhcId(myuser.getUserInfo().getVhcId());
        // After a successful registration the earlier registration group "regist" is deleted.
        sdbObject.delWidgets("regist");
    }


    @Override
    protected void onDestroy() {
        // Dropping queued messages stops a late 0 or 1 from touching views or sending registration
        // after the screen is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }


}
