/*
 * Runs a real-name check: the user captures or picks both sides of an identity card, each image is
 * uploaded and read by UCenterNameAuthPresenter, and then a phone number and SMS code are entered
 * and submitted. The activity is the presenter's IUCenterNameAuthView, so the presenter pulls
 * inputs from it (phone, code, image Base64, file name, side, OCR identifiers) and pushes results
 * back through callbacks such as uploadResult, setNameAuthOcrIdCardRsp and certificationSuccess.
 * An image travels from the ShowPicView choice to the OCR camera screen or the system picker, then
 * through onActivityResult. Picked images are compressed on a worker thread and returned to the
 * main thread by OcrHandler. handleChosenPath then marks the side as uploading and starts the
 * upload. Shared state is the side code held by originView, the two uploading flags, and
 * isCertificate, which blocks most taps while a submission runs.
 */
package com.pelmelix.majorcstm.sdk.auth.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.pelmelix.majorcstm.sdk.auth.R;
import com.pelmelix.majorcstm.sdk.auth.bean.CertificateRsp;
import com.pelmelix.majorcstm.sdk.auth.bean.NameAuthOcrIdCardRsp;
import com.pelmelix.majorcstm.sdk.auth.bean.NameAuthRsp;
import com.pelmelix.majorcstm.sdk.auth.bean.SaveAuthInfoRsp;
import com.pelmelix.majorcstm.sdk.auth.constant.UCenterConstant;
import com.pelmelix.majorcstm.sdk.auth.listener.CallInterface;
import com.pelmelix.majorcstm.sdk.auth.manager.UCenterImageProcessor;
import com.pelmelix.majorcstm.sdk.auth.presenter.UCenterNameAuthPresenter;
import com.pelmelix.majorcstm.sdk.auth.utils.ALog;
import com.pelmelix.majorcstm.sdk.auth.utils.DialogUtils;
import com.pelmelix.majorcstm.sdk.auth.utils.ToastUtils;
import com.pelmelix.majorcstm.sdk.auth.utils.UCenterActivityManager;
import com.pelmelix.majorcstm.sdk.auth.utils.UCenterPhotoAlbumUtils;
import com.pelmelix.majorcstm.sdk.auth.utils.UCenterSPUtils;
import com.pelmelix.majorcstm.sdk.auth.utils.UCenterUtils;
import com.pelmelix.majorcstm.sdk.auth.utils.UserCenterConfig;
import com.pelmelix.majorcstm.sdk.auth.utils.UserCenterPermissionsChecker;
import com.pelmelix.majorcstm.sdk.auth.utils.UserMajorSDK;
import com.pelmelix.majorcstm.sdk.auth.view.IUCenterNameAuthView;
import com.pelmelix.majorcstm.sdk.auth.view.ShowPicView;
import com.pelmelix.majorcstm.sdk.auth.view.UCenterNameAuthOriginView;
import com.pelmelix.majorcstm.sdk.auth.view.UCenterTitleView;
import com.pelmelix.majorcstm.sdk.auth.view.VehicleAuthBaseInfoView;

import java.io.File;
import java.lang.ref.WeakReference;

public class UCenterAuthActivity extends UCenterBaseActivity implements View.OnClickListener, IUCenterNameAuthView {
    /**
     * Request code selectPhotoAlbum uses when it gets an empty state; a non-empty state switches
     * to REQUEST_OCR_CHOOSE_PIC.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 9004;  // 表单的结果回调
    private static final int REQUEST_CODE_PHOTO_ALBUM = 0x63; //相册

    /**
     * Bundle key under which handleCompressFile hands the compressed file path to OcrHandler.
     */
    public static String FILE_PATH = "filepath";
    public final int REQUEST_OCR = 9002;
    /**
     * Message codes sent from the compression thread to OcrHandler: success carries the path under
     * FILE_PATH, and failure shows the operation-failed toast.
     */
    public static int WHAT_VERIFY_ORC_SUCCESS = 0x01;
    public static int WHAT_VERIFY_ORC_FAILED = 0x02;
    public final int REQUEST_OCR_CHOOSE_PIC = 9005;
    /**
     * Starts as "1"; authNotComplete and authComplete switch it to "2", and the presenter reads it
     * through getType.
     */
    protected String type = "1";
    protected NameAuthRsp nameAuthRsp;
    protected NameAuthOcrIdCardRsp nameAuthOcrIdCardRsp; // 识别返回的结果
    protected UCenterNameAuthOriginView originView;
    private UCenterTitleView centerTitleView;
    protected String chooseFilePath; // 当前上传的文件地址
    /**
     * Set in handleChosenPath when an upload starts and cleared in uploadResult or uploadImgFail;
     * while one is set, taps on that side are ignored.
     */
    protected boolean isUploadingFront = false; // 是否正在上传正面
    protected boolean isUPloadingBack = false; // 是否正在上传背面
    /**
     * 是否为已经认证过的该用户
     */
    protected boolean mCertification = false;
    protected String mMerchantCode = "";
    protected UCenterNameAuthPresenter presenter;
    private String isCheckPhoneCert;  // 是否需要验证手机 true - 需要，false - 不需要，
    private RelativeLayout rootRl;
    private String identifyFace;
    private String identifyNation;
    private String name;
    private String optType;
    protected ShowPicView showPicView;
    private EditText inputEditText;
    private EditText phoneEditText;
    private String checkPhoneCertStatus;
    protected String appUserId;
    private String fromResource;
    private final Handler handler=new Handler();
    /**
     * Persisted in UCenterSPUtils under the key "isAgreed" once the user accepts the protocol, and
     * reloaded in initOnCreate so the prompt is not shown again.
     */
    protected boolean isAgreed = false;
    /**
     * Becomes true after the root layout's first global layout pass; checkProtocol and
     * showAgreePrivateProtocol keep reposting themselves until then, so dialogs never open before
     * the window is laid out.
     */
    protected boolean hasFocus;
    /**
     * Attached to both the phone and SMS code fields, so every edit re-runs the silent canSubmit
     * check and updates the submit button.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            submitStatusRefresh();
        }
    };

    /**
     * Launches with no extras, so the values initOnCreate reads from the intent come back null,
     * and certification defaults to false.
     */
    public static void startActivity(Context context){
        context.startActivity(new Intent(context,UCenterAuthActivity.class));
    }

    /**
     * One third of the display height, set in initOnCreate; addLayoutListener treats a hidden area
     * taller than this as the soft keyboard being open.
     */
    private int keyHeight;
    /**
     * Remembers whether the root is currently scrolled for the keyboard, so each show or hide
     * scrolls once instead of on every layout pass.
     */
    private boolean showSoftKey=false;
    private String realStatus,status;
    private String ticket,vehicleNo;
    private UserCenterPermissionsChecker checker;
    private String idCard;
    private static final String[] RECORD_VIDEO = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    private static final String[] PERMISSIONS_STORAGE = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Request code for UserCenterPermissionsActivity; a RESULT_OK reply reopens the album in
     * onActivityResult.
     */
    private static final int REQUEST_STORAGE_CODE=0x61;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 无标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // If the SDK config has no ticket, the screen closes before any view is built; an
        // exception from reading the config is only printed, and setup then continues.
        try {
            String ticket=UserMajorSDK.getInstance().getConfig().getTicket();
            ALog.e(TAG,"是否已经同意 - "+isAgreed);
            if(UCenterUtils.isEmpty(ticket)){
                ToastUtils.showLong("请先初始化");
                finish();
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        ALog.e(TAG,"加载UCenterAuthAcitvity...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImmersionBar.with(this)
                    .keyboardEnable(false)
                    .statusBarDarkFont(true)
                    .init();
        }

       checker = new UserCenterPermissionsChecker(this);
        presenter = new UCenterNameAuthPresenter(this);

        // Must run before the findViewById calls below, because it sets the content view, and it
        // also creates baseInfoView, which getBottomView returns.
        initOnCreate();

        originView = getOriginView();

        originView.setOnClickListener(this);

        originView.addBottomView(getBottomView());

        showPicView=  findViewById(getShowPicViewId());

        // Popup choice 1 opens the OCR camera and 2 opens the album; both use optType, which
        // showPic stored when the side was tapped.
        showPicView.setmOnPopupClickListener(new ShowPicView.OnPopupClickListener() {
            @Override
            public void onBtnClick(int flag) {
                try {
                    switch (flag) {
                        case 1:
                            ALog.e(TAG, "相机....");

                            startOcrActivity(optType);

                            break;
                        case 2:
                            ALog.e(TAG, "相册");

                            selectPhotoAlbum(optType);

                            break;
                        case 3:
                            ALog.e(TAG, "取消。。。。");
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Relies on rootRl from initDataView and baseInfoView from initOnCreate, so it has to come
        // after both.
        initCompleteViewListener();

        noAuthStatus();

    }

    /**
     * Polls every 80 ms until hasFocus is true. For example, if the first layout pass ends at 200
     * ms, the dialog opens on the retry at 240 ms.
     */
    protected void checkProtocol(final boolean isButtonVisb) {
        if(hasFocus) {
            DialogUtils.checkPrivateProtocol(UCenterAuthActivity.this, getCallInterface(), isButtonVisb);
        }else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkProtocol(isButtonVisb);
                }
            }, 80);
        }

    }

    /**
     * Callbacks for the protocol dialog: accepting stores the agreement, and refusing leaves the
     * screen through leftClicked, but only while no agreement has been recorded.
     */
    CallInterface getCallInterface(){
        return new CallInterface() {
            @Override
            public void execute() {
                ALog.e(TAG, "同意协议");
                isAgreed=true;
                UCenterSPUtils.getInstance().saveData("isAgreed",isAgreed);
            }
            @Override
            public void cancel() {
                if(!isAgreed){
                    leftClicked();
                }

            }
        };
    }

    /**
     * Same wait-for-layout loop as checkProtocol with a 50 ms step; the title, the two button
     * labels and their callbacks are forwarded unchanged to DialogUtils.
     */
    private void showAgreePrivateProtocol(final  String title,final String baitStr,final  CallInterface leftCallInterface, final String rightBaitStr, final  CallInterface rightCallInterface){
        if(hasFocus) {
            DialogUtils.showPromptAlertDialog(UCenterAuthActivity.this, title, baitStr, rightBaitStr, leftCallInterface, rightCallInterface);
        }else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAgreePrivateProtocol(title,baitStr,leftCallInterface,rightBaitStr,rightCallInterface);
                }
            }, 50);
        }
    }

    /**
     * Keeps the launch values across recreation. The keys match onRestoreInstanceState, which runs
     * after onCreate, so restored values replace the ones initOnCreate read from the intent.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(UCenterConstant.PARAM_TICKET, ticket);
        outState.putBoolean("mCertification", mCertification);
        outState.putString("mMerchantCode", mMerchantCode);
        outState.putString("isCheckPhoneCert", isCheckPhoneCert);
        outState.putString("fromResource", fromResource);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mCertification = savedInstanceState.getBoolean("mCertification");
        ticket = savedInstanceState.getString(UCenterConstant.PARAM_TICKET);
        mMerchantCode = savedInstanceState.getString("mMerchantCode");
        isCheckPhoneCert = savedInstanceState.getString("isCheckPhoneCert");
        fromResource=savedInstanceState.getString("fromResource");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected boolean shouldAddRealAuthAction() {
        return true;
    }

    @Override
    protected void handleTicket(String ticket, String merchantCode) {

    }


    /**
     * Title passed to the OCR camera screen in startOcrActivity; getTitleName sets this screen's
     * own title.
     */
    protected String getOcrTitle(){
        return "实名认证";
    }

    protected String getTitleName(){
        return "实名认证";
    }
    /**
     * 当前选择的证件面："0" 正面，"1" 背面
     * @return
     */
    protected String getOptType(){
        return optType;
    }


    /**
     * With flag true, it toasts the first failing check and returns at once; with flag false, it
     * runs every check silently for the button state. Order: face identifier, national-emblem
     * identifier, phone, code. Example: both sides read, valid phone, code "123" gives false,
     * because the length 3 is under 4.
     */
    protected boolean canSubmit(boolean flag) {
        boolean isAllowSubmit = true;
        if (UCenterUtils.isEmpty(identifyFace)) {
            if (flag) {
                ToastUtils.showLong("请上传身份证人像面");
                return false;
            }
            isAllowSubmit = false;
        }

        if (UCenterUtils.isEmpty(identifyNation)) {
            if (flag) {
                ToastUtils.showLong("请上传身份证国徽面");
                return false;
            }
            isAllowSubmit = false;
        }
            if (!UCenterUtils.isMobile(getPhone())) {
                if (flag) {
                    ToastUtils.showLong("请填写正确的手机号码");
                    return false;
                }
                isAllowSubmit = false;
            }

            if (UCenterUtils.isEmpty(getVerifyCode()) || getVerifyCode().length() < 4) {
                if (flag) {
                    ToastUtils.showLong("请填写验证码");
                    return false;
                }
                isAllowSubmit = false;
            }
        return isAllowSubmit;
    }

    /**
     * 刷新提交按钮状态
     */
    protected void submitStatusRefresh() {
        boolean canSubmit = canSubmit(false);
        originView.refreshSubmitStatus(canSubmit);
    }


    /**
     * @param parentView 最外层布局
     * @param bottomView 键盘上方的 view，键盘弹出时整体上移使其露出
     */
    public void addLayoutListener(final View parentView, final View bottomView) {
        // Hidden height is the root view height minus the bottom of the visible frame. Example:
        // root 1920, visible bottom 1100, so 820 is hidden, which is over a keyHeight of 640. If
        // bottomView sits at y 1000 with height 300, its bottom is 1300, and the root scrolls up
        // by 1300 - 1100 = 200.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                parentView.getWindowVisibleDisplayFrame(rect);

                int mainInvisibleHeight = parentView.getRootView().getHeight() - rect.bottom;
                ALog.e(TAG, "mainInvisibleHeight--" + mainInvisibleHeight + ",,,keyHeight" + keyHeight);
                if (mainInvisibleHeight > keyHeight) {
                    //键盘显示时整体上移的距离
                    if (showSoftKey) {
                        return;
                    }
                    int[] location = new int[2];
                    //获取 view 的位置信息
                    bottomView.getLocationInWindow(location);
                    //view 的 y 坐标+view.getHeight => view底部距窗口顶部的距离，再减去可见区域底部
                    int intValue1 = location[1] + bottomView.getHeight();
                    int targetDistance = intValue1 - rect.bottom;

                    //滚动到底部
                    parentView.scrollTo(0, targetDistance);
                    showSoftKey = true;
                } else {
                    //键盘隐藏
                    if (!showSoftKey) {
                        return;
                    }
                    parentView.scrollTo(0, 0);
                    showSoftKey = false;
                }
            }
        });
    }


    /**
     * 加载布局并读取启动参数
     */
    protected void initOnCreate() {
        // Extras that are absent come back as null, and certification as false, which is how
        // startActivity launches the screen.
        setContentView(R.layout.activity_usercenter_name_auth_layout);
        ticket = getIntent().getStringExtra(UCenterConstant.PARAM_TICKET);
        mCertification = getIntent().getBooleanExtra("certification", false);
        mMerchantCode = getIntent().getStringExtra("merchantCode");
        isCheckPhoneCert = getIntent().getStringExtra("isCheckPhoneCert");
        fromResource = getIntent().getStringExtra("fromResource");
        ALog.e(TAG, "fromResource="+fromResource);

        // Built in code rather than inflated; onCreate later attaches it below originView through
        // addBottomView.
        baseInfoView = new VehicleAuthBaseInfoView(this);
        baseInfoView.setOnClickListener(this);
        initDataView();
        keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
        // The protocol prompt shows only when no earlier agreement was stored, and it waits for
        // the layout listener registered in initDataView.
        isAgreed=UCenterSPUtils.getInstance().getSaveBooleanData("isAgreed",false);
        ALog.e(TAG,"是否已同意协议  - -"+isAgreed);
        if(!isAgreed){
            checkProtocol(true);
        }

    }

    protected RelativeLayout getRootId(){
        return (RelativeLayout) findViewById(R.id.activity_name_auth_root_rl);
    }

    protected View getBottomView(){
        return  baseInfoView;
    }

    protected void initDataView() {
        rootRl = getRootId();
        try {
            // One-shot listener: it removes itself on the first pass, so hasFocus is set once and
            // the listener is not kept on the tree.
            rootRl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //解除监听器
                    rootRl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    hasFocus=true;
                }
            });
        }catch (Exception e){
            ALog.e(TAG,"监听抛出的异常 = "+e.toString());
        }
        centerTitleView = (UCenterTitleView) findViewById(R.id.titleview_usercenter_auth_name);
        centerTitleView.setTitle(getTitleName());
        // The title's back arrow goes through leftClicked, so it reports a cancel result just like
        // the back key.
        centerTitleView.setListener(new UCenterTitleView.OnTitleClickListener() {
            @Override
            public void leftClick() {
                leftClicked();
            }

            @Override
            public void closeClick() {

            }
        });
        centerTitleView.setImmerseTitie();
    }


    protected  int getShowPicViewId(){
        return R.id.usercenter_auth_name_show_pic_view;
    }

    /**
     * Builds a cancel result with VEHICLE_STATUS_NO_RESULT and the message "取消操作", sends it as
     * JSON to the SDK callback, and then pops the screen. An exception from the callback is only
     * printed, so the screen still closes.
     */
    protected void leftClicked() {

        CertificateRsp certificateRsp = new CertificateRsp();
        certificateRsp.setStatus(UCenterConstant.VEHICLE_STATUS_NO_RESULT);
        certificateRsp.setMessage("取消操作");
        try {
            UserMajorSDK.getInstance().vehicleNameAuthCallback(JSON.toJSONString(certificateRsp));
        }catch (Exception e){
            e.printStackTrace();
        }
        UCenterActivityManager.getScreenManager().popActivity(this);
    }
    protected UCenterNameAuthOriginView getOriginView(){
        return     (UCenterNameAuthOriginView) findViewById(R.id.usercenter_name_auth_origin_view);
    }

    /**
     * 键盘布局监听及输入框监听
     */
    protected void initCompleteViewListener() {
        // Keeps baseInfoView's bottom margin area above the keyboard when it opens.
        addLayoutListener(rootRl, baseInfoView.getBottomMarginRl());
        inputEditText = baseInfoView.getSmsCodeEt();
        phoneEditText = baseInfoView.getPhoneEt();

        inputEditText.addTextChangedListener(textWatcher);
        phoneEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Sets side code 2 (front) rather than the 0 used by onClick. With codes 2 and 3,
     * handleChosenPath and the upload callbacks only toggle the uploading flags and never hand the
     * image or the result to originView.
     */
    protected void frontClicked() {
        if (isUploadingFront) {
            return;
        }
        if (originView != null) {
            originView.setIsFront(2);
        }
        // 0x00 + "" is the string "0", the front side in optType; backClicked produces "1" the
        // same way.
        showPic(0x00 + "");
    }

    protected void backClicked() {
        if (isUPloadingBack) {
            return;
        }
        if (originView != null) {
            originView.setIsFront(3);
        }
        showPic(0x01 + "");
    }

    /**
     * 三要素认证， 实时认证
     */
    protected void certificate() {
        presenter.certificate();
    }

    /**
     * 提交认证
     */
    protected void submit() {
        // Validates with toasts first; isCertificate then makes onClick ignore all taps except
        // quit until certificationSuccess or certificationFail clears it.
        if (!canSubmit(true)) {
            return;
        }
        isCertificate = true;
        originView.setLoading();
        certificate();
    }

    @Override
    public void onClick(View v) {
        // Quit is handled before the isCertificate guard, so the user can leave even while a
        // submission is pending.
        int flag = v.getId();

        if (flag == R.id.vehicle_auth_layout_quite_tv) {
            leftClicked();
            return;
        }

        if (isCertificate) {
            return;
        }

        if (flag == R.id.usercenter_name_auth_submit_btn||flag== R.id.usercenter_name_auth_submit_btn_ll) {
            ALog.e(TAG, "点击提交。。。");
            submit();
        } else if ( flag == R.id.usercenter_name_authd_reupload_tv) {
            ALog.e(TAG, "补全信息。。。。");
            centerTitleView.setTitle("证件更新");
        } else if (flag == R.id.usercenter_name_auth_front_rl || flag == R.id.usercenter_name_auth_front_reuplod_bottom_rl) {
            ALog.e(TAG, "上传正面。。。。。");
            if (isUploadingFront) {
                return;
            }
            onOriginViewClicked(0x00, "0");
        } else if (flag == R.id.usercenter_name_auth_back_rl || flag == R.id.usercenter_name_auth_reuplod__back_bottom_rl) {
            ALog.e(TAG, "上传背面。。。。。");
            if (isUPloadingBack) {
                return;
            }
            onOriginViewClicked(0x01, "1");
        } else if (flag == R.id.usercenter_name_auth_get_sms_code_tv) {
            ALog.e(TAG, "发送验证码。。。。");
            // The number is checked locally before the request; the wait dialog opened here is
            // closed by sendSmsCodeSuccess or sendSmsCodeFail.
            if (!UCenterUtils.isMobile(getPhone())) {
                ToastUtils.showLong("请输入正确的手机号");
                return;
            }
            showWaitingDialog();
            presenter.sendSmsCode();
        }else if(flag==R.id.vehicle_auth_base_protocol_tv){
                // Opens the protocol page from UserCenterConfig.protocolUrl in the web view
                // screen.
                Intent intent=new Intent(this,VipAuthWebViewActivity.class);
                intent.putExtra(UCenterConstant.PARAM_URL,UserCenterConfig.protocolUrl);
                startActivity(intent);

        }
    }

    /**
     * Stores the side code in originView, which later drives handleChosenPath and getSide, and
     * then opens the picture popup for that side.
     */
    protected void onOriginViewClicked(int flag,String state) {
        originView.setIsFront(flag);
        showPic(state);
    }


    /**
     * Remembers the side as "0" or "1" so the camera or album choice made in the popup knows which
     * side it is for.
     */
    protected void showPic(String state) {
     optType=state;
     showPicView.showView(state);
    }

    /**
     * 进入相册
     * @param state
     */
    private void selectPhotoAlbum(String state) {
        // From Android 6 on, a missing storage permission sends the user to the permission screen
        // first; onActivityResult calls this method again once access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checker.lacksPermissions(PERMISSIONS_STORAGE)) {
                ALog.e(TAG, "打开系统相册。。。");
                UserCenterPermissionsActivity.startActivityForResult(this, REQUEST_STORAGE_CODE, PERMISSIONS_STORAGE);
                return;
            }
        }
        Intent take = new Intent(Intent.ACTION_GET_CONTENT);
        take.addCategory(Intent.CATEGORY_OPENABLE);
        take.setType("image/*");  //调用图库

        // With a non-empty side, the result comes back as REQUEST_OCR_CHOOSE_PIC, which
        // onActivityResult handles by resolving the URI and compressing the image.
        int request = FILE_CHOOSER_RESULT_CODE;

        if(!TextUtils.isEmpty(state)){
            request=REQUEST_OCR_CHOOSE_PIC;
            take.putExtra("return-data", true);
        }
        startActivityForResult(Intent.createChooser(take, "图片选择"), request);
    }

    /**
     * Sends the current side from getOptType and the title; the captured file path comes back in
     * onActivityResult under REQUEST_OCR.
     */
    public void startOcrActivity(String state) {
        Intent intent = new Intent();
        intent.putExtra(UCenterConstant.PARAM_TYPE, getOptType());
        intent.putExtra(UCenterConstant.PARAM_TITLE, getOcrTitle());
        intent.setClass(UCenterAuthActivity.this, UCenterOCRActivity.class);
        startActivityForResult(intent, REQUEST_OCR);
    }

    @Override
    public void showWaitingDialog() {
        super.showWaitDialog();
    }

    @Override
    public void hideDialog() {
        super.hideWaitDialog();
    }

    @Override
    public String getTicket() {
        // The presenter gets the ticket from UserCenterConfig, not from the ticket field read from
        // the intent.
        return UserCenterConfig.ticket;
    }

    @Override
    public String getMerchantCode() {
        return mMerchantCode;
    }


    @Override
    public void authNotComplete(String status, String message) {
        ALog.e(TAG, "身份不完整");
        this.status=status;
        hideWaitDialog();
        type = "2";
        if (originView != null) {
            originView.authNotComplete(status);
        }
    }

    @Override
    public void authComplete(String name, String idCard,String ocrName) {
        hideWaitDialog();
        type = "2";
        if (originView != null) {
            originView.authComplete(name,idCard);
        }
    }

    protected boolean isCertificate = false;

    @Override
    public void noAuthStatus() {
        hideWaitDialog();
        this.originView.setVisibility(View.VISIBLE);
        if (originView != null) {
            originView.noAuthStatus();
        }
    }

    @Override
    public void authStatusError(String message) {
        hideWaitDialog();
        ToastUtils.showLong(message);
    }

    @Override
    public void setName(String name) {
        if (originView != null) {
            originView.setName(name);
        }
    }

    @Override
    public void setIdCard(String idCard) {
        if (originView != null) {
            originView.setIdCard(idCard);
        }
    }

    @Override
    public String getImageBase64() {
        if (!UCenterUtils.isEmpty(chooseFilePath) && new File(chooseFilePath).exists()) {
            return UCenterUtils.getImageStr(chooseFilePath,"1");
        }
        return null;
    }

    @Override
    public String getFilename() {

        // Trims the stored path in place and returns the text after the last '/'. Example:
        // "/sdcard/a/b.jpg " gives "b.jpg"; a path with no slash gives lastIndexOf -1, so the
        // whole string is returned.
        if (!UCenterUtils.isEmpty(chooseFilePath)) {
            chooseFilePath = chooseFilePath.trim();

            int index = chooseFilePath.lastIndexOf("/");
            String filename = chooseFilePath.substring(index + 1, chooseFilePath.length());
            return filename;
        }
        return null;
    }

    /**
     * Maps the side code to the server's side value: codes 0 and 2 (front) give "1", and any other
     * code gives "2".
     */
    @Override
    public String getSide() {
        String sideType = "1";
        if (originView.getIsFront() == 0x00 || originView.getIsFront() == 0x02) {
            sideType = "1";
        } else {
            sideType = "2";
        }
        return sideType;
    }

    /**
     * Clears the uploading flag for the side that finished. Only sides 0 and 1 update the origin
     * view; side 2 clears the front flag, and side 3 clears the back flag, as in uploadImgFail.
     * The submit button is refreshed in every case.
     */
    @Override
    public void uploadResult(String result, int isFront) {
        if (isFront == 0x00 || isFront == 0x01) {
            if (isFront == 0x00) {
                isUploadingFront = false;
            } else if (isFront == 0x01) {
                isUPloadingBack = false;
            }
            originView.uploadResult(result, isFront);
        }else if(isFront==0x02){
            isUploadingFront = false;
        }else if(isFront==0x03){
            isUPloadingBack = false;
        }
        submitStatusRefresh();
    }

    @Override
    public void uploadImgFail(String filePath, int isFront, String message) {
        ALog.e(TAG, "是否为图片的正反面 = " + isFront);
        if (isFront == 0x00 || isFront == 0x01) {
            if (isFront == 0x00) {
                isUploadingFront = false;
            } else if (isFront == 0x01) {
                isUPloadingBack = false;
            }
            originView.uploadImgFail(message, isFront);
        }
        else if(isFront==0x02){
            isUploadingFront = false;
        }else if(isFront==0x03){
            isUPloadingBack = false;
        }
        submitStatusRefresh();
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getIsCheckPhoneCert() {
        return isCheckPhoneCert;
    }

    @Override
    public void setNameAuthOcrIdCardRsp(NameAuthOcrIdCardRsp nameAuthOcrIdCardRsp, int isFront) {
        this.nameAuthOcrIdCardRsp = nameAuthOcrIdCardRsp;
        ALog.e(TAG, "设置成功。。。。。");
        if (this.nameAuthOcrIdCardRsp != null) {
            if (isFront == 0x00) {
                ALog.e(TAG, "身份证人像面。。。。");
                idCard=this.nameAuthOcrIdCardRsp.getIdCard();
                name=this.nameAuthOcrIdCardRsp.getName();
                identifyFace = this.nameAuthOcrIdCardRsp.getIdentify();
                baseInfoView.setNameAuthView(name,idCard,identifyFace);
            } else if (isFront == 0x01) {
                ALog.e(TAG, "身份证国微面.....");
                identifyNation = this.nameAuthOcrIdCardRsp.getIdentify();
            }
        } else {
            if (isFront == 0x00) {
                identifyFace = "";
                idCard="";
                name="";
            }
            if (isFront == 0x01) {
                identifyNation = "";
            }
        }
        submitStatusRefresh();

    }

    @Override
    public NameAuthOcrIdCardRsp getNameAuthOcrIdCardRsp() {
        return nameAuthOcrIdCardRsp;
    }

    private VehicleAuthBaseInfoView baseInfoView;

    @Override
    public String getPhone() {
        return baseInfoView.getPhone();
    }


    @Override
    public void setSmsTime(String timeStr, boolean startCountDown) {
        // Countdown ticks can still arrive after the screen starts finishing; they are dropped
        // then, so the view is not updated.
        if(!isFinishing()) {
            baseInfoView.reViewCountDown(timeStr, startCountDown);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIdCard() {
        return idCard;
    }

    @Override
    public String getVerifyCode() {
        return baseInfoView.getInputCode();
    }

    @Override
    public String getIdentifyFace() {
        return identifyFace;
    }

    @Override
    public String getIdentifyNation() {
        return identifyNation;
    }

    @Override
    public String getUploadImageUrl() {
        return UCenterConstant.VEHICLE_AUTH_OCR_ID_AUTH;
    }

    @Override
    public void sendSmsCodeSuccess() {
        ALog.e(TAG,"验证码发送成功。。。。");
        hideWaitDialog();
        presenter.startCountdown();
    }

    @Override
    public void sendSmsCodeFail(String message) {
        ALog.e(TAG,"验证码发送失败 - "+message);
        hideWaitDialog();
        ToastUtils.showLong(message);
    }

    @Override
    public void certificationSuccess(String result) {
        ALog.e(TAG,"三要素认证成功。。。。");
        isCertificate = false;
        if(TextUtils.isEmpty(result)){
            certificationFail("网络不给力");
            return;
        }
        JSONObject jsonObject= JSON.parseObject(result);

        if(jsonObject!=null) {
            UserCenterConfig.appUserId=jsonObject.getString("appUserId");
            jsonObject.put("status", UCenterConstant.VEHICLE_STATUS_SUCCESS);
        }

        try {
            if(jsonObject!=null) {
                UserMajorSDK.getInstance().vehicleNameAuthCallback(JSON.toJSONString(jsonObject));
            }else {
                UserMajorSDK.getInstance().vehicleNameAuthCallback(result);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        originView.saveUserInfoSuccess();

        // Success dialog: "关闭认证" closes the screen, and "去授权" opens the vehicle authorization
        // screen by class name, passing the stored appUserId, then closes this one.
        showAgreePrivateProtocol("实名认证成功", "关闭认证", new CallInterface() {

            @Override
            public void execute() {
                finish();
            }

            @Override
            public void cancel() {

            }
        }, "去授权", new CallInterface() {
            @Override
            public void execute() {
               ALog.e(TAG,"去授权。。。。");
               Intent intent=new Intent();
               intent.putExtra(UCenterConstant.VEHICLE_APP_USERID, UserCenterConfig.appUserId);
               intent.setClassName(UCenterAuthActivity.this,"com.pelmelix.majorcstm.sdk.auth.activity.VehicleAuthActivity");
               startActivity(intent);
               finish();
            }

            @Override
            public void cancel() {

            }
        });

    }

    @Override
    public void certificationFail(String message) {
        ALog.e(TAG,"三要素认证失败、 - "+message);
        isCertificate = false;
        originView.saveUserInfoFail(message);
        ToastUtils.showLong(message);
    }

    @Override
    public void vehicleAuthApplySuccess(String appUserId) {

    }

    @Override
    public void vehicleAuthApplyFail(String message) {
        ToastUtils.showLong(message);
        hideWaitDialog();
    }

    @Override
    public void showToast(int msg) {
        ToastUtils.showLong(getString(msg));
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showLong(msg);
    }

    @Override
    public void saveUserInfoSuccess(SaveAuthInfoRsp saveAuthInfoRsp) {

    }

    @Override
    public void saveUserInfoFail(String message) {
        originView.saveUserInfoFail(message);
        hideWaitDialog();
        ToastUtils.showLong(message);
    }

    @Override
    public void getVehicleShareSuccess(String vehicle) {

    }

    @Override
    public String getVin() {
        return null;
    }

    @Override
    public String getVno() {
        return null;
    }

    @Override
    public void getVehicleSharFail(String message) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album opens once the permission screen reports access granted; a refusal leaves the
        // screen as it is.
        if(requestCode == REQUEST_STORAGE_CODE && resultCode == Activity.RESULT_OK) { // 相册
            // Checks again after the permission screen returns, because RESULT_OK alone does not
            // prove that access was granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checker.lacksPermissions(PERMISSIONS_STORAGE)) {
                    UserCenterPermissionsActivity.startActivityForResult(this, REQUEST_STORAGE_CODE, PERMISSIONS_STORAGE);
                    return;
                }
            }
            selectPhotoAlbum(optType);

        }else if (requestCode == REQUEST_OCR && data != null && resultCode == Activity.RESULT_OK) { // ocr 认证
            String filePath = data.getStringExtra(UCenterConstant.IMAGE_FILE_PATH);
            ALog.e(TAG,"直接拍照的图片地址 - "+filePath);
            handleChosenPath(filePath);
        }else if (requestCode == REQUEST_OCR_CHOOSE_PIC && data != null && resultCode == Activity.RESULT_OK){
            String selectPath = UCenterPhotoAlbumUtils.getRealPathFromUri(this, data.getData());
            ALog.e(TAG,"选择图片的地址select Path:" + selectPath);
            compressImage(selectPath);
        }
    }

    // 压缩图片
    private  void compressImage(final String imageUrl){
        // Compression runs off the main thread; any exception is reported to OcrHandler as a
        // failure, so the wait dialog is closed and a toast is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handleCompressFile(imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(WHAT_VERIFY_ORC_FAILED);
                }
            }
        }).start();
    }

    // 压缩图片
    public void handleCompressFile(String imagePath) {
        // Runs on the worker thread. The success message is sent even when compression returns an
        // empty path; handleChosenPath then stops early and nothing is uploaded.
        String compressFile = UCenterImageProcessor.processRotatedCameraPic(imagePath);
        ALog.e(TAG, "handleFile 压缩图片的路径 -- " + compressFile);
        if (!TextUtils.isEmpty(compressFile)) {
            UCenterUtils.refreshPIC(new File(compressFile), UserCenterConfig.app);
        }
        Bundle mBundle = new Bundle();
        mBundle.putString(FILE_PATH, compressFile);
        Message msg = new Message();
        msg.what = WHAT_VERIFY_ORC_SUCCESS;
        msg.setData(mBundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Created with the activity, so it uses the main looper: compression results and the dialog
     * retry runnables all run on the UI thread.
     */
    OcrHandler mHandler=new OcrHandler(this);
    /**
     * Holds the activity only weakly, so a pending message does not keep a destroyed screen alive;
     * if the activity has already been collected, the message is dropped.
     */
    static class OcrHandler extends Handler{
        WeakReference<UCenterAuthActivity> weak;

        public  OcrHandler(UCenterAuthActivity activity){
          weak=new WeakReference<UCenterAuthActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UCenterAuthActivity activity=  weak.get();
            if(activity!=null) {
                ALog.e(activity.TAG, "OcrHandler msg.what  -- " + msg.what+"  ");
                if (msg.what == WHAT_VERIFY_ORC_SUCCESS) {
                    activity.handleChosenPath(msg.getData().getString(FILE_PATH));
                } else if (msg.what == WHAT_VERIFY_ORC_FAILED) {
                    //  显示错误提示 ,操作失败
                    activity.hideWaitDialog();
                    activity.showToast(R.string.user_center_operation_failed);
                }
            }
        }
    }

    /**
     * Shared end point for camera and album images: it stores the path that getImageBase64 and
     * getFilename read, marks the side as uploading, lets originView preview it for sides 0 and 1,
     * and then starts the upload with the side code.
     */
    protected void handleChosenPath(String filePath) {
        chooseFilePath = filePath;
        ALog.e(TAG, "返回的路径 - " + filePath + ",,isFront - " + originView.getIsFront());
        if (UCenterUtils.isEmpty(chooseFilePath)) {
            return;
        }
        if (originView.getIsFront() == 0x00 || originView.getIsFront() == 0x01) {
            if (originView.getIsFront() == 0x00) {
                isUploadingFront = true;
            }
            if (originView.getIsFront() == 0x01) {
                isUPloadingBack = true;
            }
            originView.handleChosenPath(chooseFilePath);
        }
        if (originView.getIsFront() == 0x02) {
            isUploadingFront = true;
        }
        if (originView.getIsFront() == 0x03) {
            isUPloadingBack = true;
        }
        presenter.uploadImg(originView.getIsFront());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                leftClicked();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate finished early for a missing ticket,
        // before the presenter was created.
        super.onDestroy();
        if(presenter!=null){
            presenter.onDestroy();
        }
    }

    @Override
    public String getAppUserId() {
        return null;
    }

    @Override
    public String getIdCradBackUrl() {
        return "";
    }

    @Override
    public String getIdCradFrontUrl() {
        return "";
    }

    @Override
    public String getIdentify() {
        return null;
    }

}
