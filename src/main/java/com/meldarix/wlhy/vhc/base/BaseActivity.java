/*
 * Base class for the app's screens. onCreate loads the stored user, caches the screen size once,
 * registers the activity with the activity manager and builds the shared dialogs. It then runs the
 * subclass hooks createActivity, initUI and initData in that order, starts the resident service
 * and listens for the broadcast that re-sends saved shipping notes. For location, startLocation
 * sets the upload flags, getLocationInfo replaces the client, the listener saves each valid fix
 * and passes it to the CallBack, and sendAddress may upload it. locationApiStart and
 * locationApiStop call the open location SDK, then feedbackRpt reports the outcome with the last
 * saved location and notifies the stored OnLocationListener.
 */
package com.meldarix.wlhy.vhc.base;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.meldarix.wlhy.vhc.HomeActivity;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.Wl01AppContext;
import com.meldarix.wlhy.vhc.baidu.lbs.LocationInfo;
import com.meldarix.wlhy.vhc.common.http.AsyncHttpUtils;
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.request.AddVhcLocRequest;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.DisplayUtils;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.common.util.IActivityManager;
import com.meldarix.wlhy.vhc.common.util.L;
import com.meldarix.wlhy.vhc.common.util.LocationUtils;
import com.meldarix.wlhy.vhc.common.widget.TipPopupWindow;
import com.meldarix.wlhy.vhc.common.widget.dialog.CustomDialog;
import com.meldarix.wlhy.vhc.common.widget.dialog.PopDialog;
import com.meldarix.wlhy.vhc.config.CommonConfig;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVShippingNoteInfoList;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.meldarix.wlhy.vhc.engine.MyLocationManager;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.engine.impl.PhoneCheck;
import com.meldarix.wlhy.vhc.engine.impl.SmsCodeCheck;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.MyUser;
import com.meldarix.wlhy.vhc.entity.UserInfo;
import com.meldarix.wlhy.vhc.module.person.LoginActivity;
import com.meldarix.wlhy.vhc.resident.ResidentService;
import com.meldarix.wlhy.vhc.services.LocationOpenApiSendService;
import com.meldarix.wlhy.vhc.timeselector.Utils.TextUtil;
import com.meldarix.wlhy.vhc.utils.Permission;
import com.meldarix.wlhy.vhc.utils.ServiceUtils;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;
import com.loopj.android.http.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * activity基类
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the manager returned when onCreate registers this activity; onDestroy removes the
     * activity through it, and a successful login calls finishAll on it.
     */
    protected IActivityManager iActManage;
    /**
     * Shared async HTTP client; cancleClientRequest cancels the requests tied to this context when
     * the activity is destroyed.
     */
    private AsyncHttpClient clientRequest;
    protected Wl01AppContext mApplication;
    /**
     * Last toast shown, kept so the next toast can cancel it first and replace it at once instead
     * of queuing behind it.
     */
    private Toast mToast;
    /**
     * One dialog reused by every showTiShiDialog and showConfirmDialog overload; each call
     * dismisses it and reconfigures it, so a new call replaces whatever was showing.
     */
    protected CustomDialog tish_dialog;
    /**
     * Loading dialog shown while login and the location API calls run, and hidden in their
     * completion paths.
     */
    protected PopDialog popDialog;
    /**
     * Set by startLocation; when true, each valid fix may trigger sendAddress.
     */
    private boolean needUpload;
    /**
     * Reset to false by startLocation and set to true only after sendAddress gets a success
     * response, so fixes that arrive later in the same run are saved but not uploaded.
     */
    private boolean uploadAddress;

    /**
     * Latest valid fix, rebuilt as a new object on every callback; sendAddress uploads whatever
     * this holds at that moment.
     */
    protected LocationInfo mLocationInfo;
    protected KVUsers kvUser;
    /**
     * Loaded in onCreate; both startLocation overloads return without starting a client when it is
     * null.
     */
    public MyUser myuser;
    /**
     * The one location client in use; getLocationInfo replaces it and onStop stops it.
     */
    private LocationClient mLocationClient;
    /**
     * Receives every valid fix; set through getLocCallBack, and null means nobody is told.
     */
    private CallBack callBack;

    /**
     * Completion listener stored by locationApiStart or locationApiStop and called when
     * feedbackRpt finishes.
     */
    private OnLocationListener mlistener;
    /**
     * Only the two-argument startLocation sets this; the one-argument form keeps whatever value an
     * earlier call left, or null.
     */
    private String locType;
    /**
     * Popup shown after a successful location upload; it is hidden in onStop, then destroyed and
     * set to null in onDestroy.
     */
    private TipPopupWindow tipPopupWindow;

    //允许从资源中使用矢量图
    static {
        // Runs once when the class loads, so the setting is in place before any subclass's first
        // onCreate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Activity跳转
     */
    public <T> void startActivity(Class<T> cls) {
        // Failures such as an activity missing from the manifest are caught and logged instead of
        // crashing; on success the right_in/none_to transition is applied.
        try {
            Intent intent = new Intent();
            intent.setClass(this, cls);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.none_to);
        } catch (Exception e) {
            e.printStackTrace();
            L.w("请检查配置文件，或者未定义activity");
        }
    }

    public <T> void startActivity(Class<T> cls, Bundle bundle) {
        // Copies the bundle's extras into the intent, then behaves like the one-argument form,
        // with the same catch-and-log handling.
        try {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(this, cls);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.none_to);
        } catch (Exception e) {
            e.printStackTrace();
            L.w("请检查配置文件，或者未定义activity");
        }
    }

    /**
     * Activity跳转
     */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        // The context must be an Activity for the transition cast; any other context gets a
        // ClassCastException after startActivity has already run, which is caught, so only the
        // animation is lost.
        try {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(context, cls);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.none_to);
        } catch (Exception e) {
            e.printStackTrace();
            L.w("请检查配置文件，或者未定义activity");
        }
    }

    public <T> void startActivitys(Intent intent) {

        // Not wrapped in try, so any exception from starting the intent reaches the caller.
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }

    /**
     * 有返回结果的Activity跳转
     */
    protected <T> void startActivityForResult(Class<T> cls, int requestCode) {
        // The result comes back through onActivityResult with this requestCode; exceptions are not
        // caught here.
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }

    protected <T> void startActivityForResult(Class<T> cls, int requestCode, Bundle bundle) {
        // Unlike the two-argument form, this overload applies no transition animation.
        Intent intent = new Intent();
        intent.setClass(this, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.kvUser = new KVUsers(this);
        this.myuser = MyUserManager.getInstance(this).getUser();
        // Only the first activity to be created in the process measures the screen; later ones
        // reuse the cached values while they are nonzero.
        if (CommonConfig.WIN_WIDTH == 0) {
            CommonConfig.WIN_WIDTH = DisplayUtils.getWidthPx(this);
        }
        if (CommonConfig.WIN_HEIGHT == 0) {
            CommonConfig.WIN_HEIGHT = DisplayUtils.getHeightPx(this);
        }
        iActManage = IActivityManager.getInstance().addActivity(this);
        mApplication = (Wl01AppContext) this.getApplication();
        // 获取异步http连接
        clientRequest = AsyncHttpUtils.getClient();
        tish_dialog = new CustomDialog(this);
        popDialog = new PopDialog(this, 1);
        tipPopupWindow = new TipPopupWindow(this);
        // The subclass hooks run after the dialogs, popup and HTTP client exist, so they can use
        // them.
        createActivity(savedInstanceState);
        initUI();
        initData();

        // Started on every create; onResume starts it again if it is no longer running.
        startLocationService();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meldarix.wlhy.vhc.send_locationopenapi");
        // From now on the send_locationopenapi broadcast makes this activity call locationApiSend.
        registerReceiver(mReceiver, filter);
    }

    private void startLocationService() {
        // 启动定位服务
        try {
            // Any exception from startService is caught and logged, so creating or resuming the
            // screen carries on.
            Intent intent = new Intent();
            intent.setClass(this, ResidentService.class);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            L.d("服务启动异常");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is found by its fully qualified class name, so this string must match
        // ResidentService's real name.
        if (!ServiceUtils.isServiceRunning(this, "com.meldarix.wlhy.vhc.resident.ResidentService")) {
            startLocationService();
        }
        // Forces portrait on every resume, whatever orientation was requested before.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Paired with the push SDK's onPause call below so it sees each resume and pause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    abstract public void createActivity(Bundle savedInstanceState);

    abstract public void initUI();

    abstract public void initData();

    /**
     * 不保存Fragment状态，避免Activity重建时引用已有Fragment导致异常
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.remove("android:support:fragments");
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and requests cancelled before super.onDestroy so none of them
        // outlive the activity's window.
        popDialog.hide();
        hideDialog();
        cancleClientRequest();
        iActManage.removeCurrentAct(this);
        if (tipPopupWindow != null) {
            tipPopupWindow.destroy();
            tipPopupWindow = null;
        }
        super.onDestroy();
    }

    /**
     * 取消请求
     */
    protected void cancleClientRequest() {
        if (clientRequest != null) {
            // Cancels every request started with this context as its tag; true lets running
            // requests be interrupted.
            clientRequest.cancelRequests(this, true);
        }
    }

    /**
     * toast短形式显示Toast消息
     *
     * @param msg 需要显示的消息
     */
    public void showToastShort(String msg) {
        // Null or empty messages are ignored; otherwise the previous toast is cancelled so the new
        // one appears at once.
        if (TextUtils.isEmpty(msg)) return;
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * toast长形式显示Toast消息
     */
    public void showToastLong(String msg) {
        // Same as showToastShort but with the long duration.
        if (TextUtils.isEmpty(msg)) return;
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        mToast.show();
    }

    /**
     * 显示对话框
     */
    public void showTiShiDialog(int touchType, String title, String msg) {
        // Passes a null listener, so the dialog's own default button handling applies.
        showTiShiDialog(touchType, title, msg, null);
    }

    public void showTiShiDialog(int touchType, String title, String msg, final View.OnClickListener listener) {
        // Dismissing first lets a dialog that is already showing be reconfigured and shown again
        // with the new content.
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, msg);
        tish_dialog.setBtnClickListener(listener);
        tish_dialog.setTouchType(touchType);
        tish_dialog.show();
    }

    public void showTiShiDialog(int touchType, String title, String msg, final View.OnClickListener listener, String buttonText) {
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, msg);
        tish_dialog.setBtnClickListener(listener);
        // Also sets the centre button's text, unlike the four-argument form.
        tish_dialog.setButtonCenter(buttonText);
        tish_dialog.setTouchType(touchType);
        tish_dialog.show();
    }

    public void showTiShiDialog(String title, String msg) {
        // Uses touch type 0 as the default.
        showTiShiDialog(0, title, msg);
    }

    /**
     * 显示确认对话框
     */
    public void showConfirmDialog(int touchType, String title, String msg, View.OnClickListener left, View.OnClickListener right) {
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, msg);
        // Both button listeners are set; left may be null, as in the four-argument overload.
        tish_dialog.setBtnClickListener(left, right);
        tish_dialog.setTouchType(touchType);
        tish_dialog.show();
    }

    public void showConfirmDialog(int touchType, String title, String msg, View.OnClickListener left, View.OnClickListener right, String btnLeftText, String btnRightText) {
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, msg);
        tish_dialog.setBtnClickListener(left, right);
        tish_dialog.setTouchType(touchType);
        // Button texts are set after the touch type and before show, so they appear on the dialog
        // as it opens.
        tish_dialog.setButtonLeft(btnLeftText);
        tish_dialog.setButtonRight(btnRightText);
        tish_dialog.show();
    }

    public void showConfirmDialog(int touchType, String title, String msg, View.OnClickListener right) {
        // Only the right button gets a listener; the left one is passed as null.
        showConfirmDialog(touchType, title, msg, null, right);
    }

    public void showConfirmDialog(String title, String msg, View.OnClickListener right) {
        // Shortcut using touch type 0.
        showConfirmDialog(0, title, msg, right);
    }

    public void hideDialog() {
        // Null-checked because this also runs from onDestroy.
        if (tish_dialog != null) {
            tish_dialog.dismiss();
        }
    }

    public void needLogin() {
        // Opens the login screen with is_show_back set to true.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_show_back", true);
        startActivity(LoginActivity.class, bundle);
    }

    public void needLogin(Bundle bundle) {
        // The caller's bundle is changed in place; a null bundle is replaced with a new one, so
        // the flag is always set.
        if (bundle != null) {
            bundle.putBoolean("is_show_back", true);
        } else {
            bundle = new Bundle();
            bundle.putBoolean("is_show_back", true);
        }
        startActivity(LoginActivity.class, bundle);
    }


    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            L.d("HomeActivity=getGps");
            // Null or invalid fixes return early, leaving the previous mLocationInfo and saved
            // location as they were.
            if (location == null) {
                return;
            }
            if (!LocationUtils.locationIsValid(location)) {
                return;
            }
            // The timestamp is the device clock when the callback runs, formatted as
            // year/month/day hour:minute:second, not the time carried by the fix.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            mLocationInfo = new LocationInfo();
            mLocationInfo.setLocationTime(dateformat.format(new Date()));
            mLocationInfo.setLatitude(location.getLatitude()); // 纬度
            mLocationInfo.setLongitude(location.getLongitude()); // 经度
            mLocationInfo.setProvince(location.getProvince()); // 省份
            mLocationInfo.setCity(location.getCity()); // 城市
            mLocationInfo.setDistrict(location.getDistrict()); // 地区
            mLocationInfo.setRadius(location.getRadius());
            String address = "";
            // A null address becomes empty, so the substring calls below cannot fail.
            String addrStr = location.getAddrStr() == null ? "" : location.getAddrStr();
            if (!TextUtils.isEmpty(location.getLocationDescribe())) {
                // The first two characters of the address string (all of a shorter one; none is
                // taken as empty) are dropped before the location description is appended.
                address = addrStr.substring(Math.min(2, addrStr.length())) + location.getLocationDescribe();
            } else {
                // For example, a five-character address with no description keeps its last three
                // characters, and a one-character address becomes empty.
                address = addrStr.substring(Math.min(2, addrStr.length()));
            }
            mLocationInfo.setAddrStr(address); // 地址描述

            // Saved through the manager so feedbackRpt can read the latest fix later, even from
            // another screen.
            MyLocationManager.getInstance(Wl01AppContext.getContext()).saveLocation(mLocationInfo);
            if (location != null) {
                if (callBack != null) {
                    callBack.setLocationInfo(mLocationInfo);
                }
            }
            // uploadAddress turns true only in sendAddress's success callback, so every fix before
            // that starts another upload attempt; after it, fixes are only saved.
            if (needUpload) {
                if (uploadAddress) {
                    return;
                }
                sendAddress();
            }
        }
    };

    /**
     * 定位
     */
    public void startLocation(boolean needUpload, String locType) {
        // Without a user nothing starts and the flags keep their old values.
        if (myuser == null)
            return;
        this.needUpload = needUpload;
        this.locType = locType;
        // Reset so the new run may upload again.
        uploadAddress = false;
        getLocationInfo();
    }

    /**
     * 定位
     */
    public void startLocation(boolean needUpload) {
        if (myuser == null)
            return;
        // locType is left as it was; see the two-argument form.
        this.needUpload = needUpload;
        uploadAddress = false;
        getLocationInfo();
    }

    public void getLocationInfo() {
        // The previous client is stopped as onStop does, so only one client scans at a time.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(locationListener);
            mLocationClient.stop();
        }
        // 判断定位权限
        mLocationClient = new LocationClient(this);
        // The new client is created before the permission check; if the check returns false, it is
        // never configured or started.
        if (Permission.checkPermisssion(this, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)) {
            initLocation();
        }
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
        option.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
        option.setCoorType("bd09ll");
        // Asks for a fix every 5000 ms until onStop or the next startLocation stops the client.
        option.setScanSpan(5 * 1000);
        option.setOpenGps(true);// 可选，默认false,设置是否使用gps
        option.setLocationNotify(false);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        mLocationClient.setLocOption(option);
        // The listener is registered before start so the first fix is delivered to it.
        mLocationClient.registerLocationListener(locationListener);
        L.d("HomeActivity=startGps");
        mLocationClient.start();
    }

    /**
     * 上传位置
     */
    public void sendAddress() {
        // Relies on myuser being non-null, which the startLocation guard ensures on the listener
        // path.
        int vhcId = myuser.getUserInfo().getVhcId();
        String clientId = kvUser.getPushId();
        // A vhcId of 0 or an empty push id skips the upload; uploadAddress stays false, so the
        // next fix tries again.
        if (vhcId == 0 || TextUtils.isEmpty(clientId)) {
            return;
        }
        AddVhcLocRequest request = new AddVhcLocRequest(vhcId, clientId);
        // Sends the fix the listener has just stored.
        request.setLocation(mLocationInfo);
        if (locType != null) {
            request.setLocType(locType);
        }
        HttpServices.execute(this,
                new CommCallBack<Map<String, Object>>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onNext(Map<String, Object> body) {
                        // Wraps the raw body map to read its success flag.
                        BaseResponse response = new BaseResponse(body);
                        if (response.success) {
                            uploadAddress = true;
                            if (response.success && !isFinishing() && tipPopupWindow != null && !tipPopupWindow.isShowing()) {
                                // Shows the popup 500 ms later; the runnable checks again because
                                // the window may have been shown, or set to null in onDestroy,
                                // during the delay.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (tipPopupWindow != null && !tipPopupWindow.isShowing()) {
                                            tipPopupWindow.showCommon();
                                        }
                                    }
                                }, 500);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                }, HttpClient.getService(ApiService.class).addVhcLoc(request.getMap()));
    }

    @Override
    protected void onStop() {
        // Scanning stops whenever the screen is no longer visible; it only resumes when
        // startLocation is called again.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(locationListener);
            mLocationClient.stop();
        }
        if (tipPopupWindow != null) {
            tipPopupWindow.hide();
        }
        super.onStop();
    }

    protected void shanYanDestory() {
        // Closes the one-key login screen and drops its listeners; the login success path calls
        // this after opening the home screen.
        OneKeyLoginManager.getInstance().finishAuthActivity();
        OneKeyLoginManager.getInstance().removeAllListener();
    }

    /**
     * Implemented by callers that want each new valid LocationInfo from the listener.
     */
    public interface CallBack {
        public void setLocationInfo(LocationInfo locationInfo);
    }

    public void getLocCallBack(CallBack callBack) {
        // Replaces any earlier callback; passing null stops the notifications.
        this.callBack = callBack;

    }

    /**
     * 普通登录
     */
    public void login(Map<String, Object> map) {
        // Login flow: the loading dialog opens, the response headers give a token and a session
        // cookie, and on success the user is stored, all tracked activities are finished and the
        // home screen opens.
        HttpServices.execute(this,
                new CommCallBack<Response<Map<String, Object>>>() {

                    @Override
                    public void onStart() {
                        popDialog.show(BaseActivity.this);
                    }

                    @Override
                    public void onNext(Response<Map<String, Object>> res) {
                        // The token header is read before the body is checked, but it is stored
                        // only when the response reports success.
                        String token = res.headers().get("SHARETOKEN");
                        BaseResponse response = new BaseResponse(res.body());
                        String cookie = res.headers().get("Set-Cookie");
                        if (!TextUtils.isEmpty(cookie)) {
                            // Keeps only the part of Set-Cookie before the first semicolon, e.g.
                            // "JSESSIONID=abc; Path=/" gives "JSESSIONID=abc". A cookie with no
                            // semicolon is kept whole.
                            String JSESSIONID = cookie.split(";")[0];
                            // The session cookie is stored even when the login itself fails.
                            ClientAPI.setSessionId(BaseActivity.this, JSESSIONID);
                        }
                        if (response.success) {
                            ClientAPI.setCurrentToken(BaseActivity.this, token);
                            UserInfo userInfo = new UserInfo();
                            // With a vhc object, the UserInfo is built by turning that map back
                            // into JSON and parsing it. Gson reads JSON numbers in untyped maps as
                            // Double, hence the cast, for example 123.0 becomes 123.
                            if (res.body().get("vhc") != null) {
                                userInfo = GsonUtils.fromJson(GsonUtils.toJson(res.body().get("vhc")), UserInfo.class);
                                userInfo.setUserId(((Double) ((Map) res.body().get("user")).get("id")).intValue());
                                // The vehicle id is also written to the key-value store, which
                                // sendAddress's caller data relies on through the user record.
                                kvUser.setVhcId(userInfo.getVhcId());
                            } else {
                                // Without a vhc object only the user id is filled into a fresh
                                // UserInfo.
                                int userId = ((Double) ((Map) res.body().get("user")).get("id")).intValue();
                                userInfo.setUserId(userId);
                            }
                            // The password comes from the response's user map, while the name
                            // comes from the request map's loginName entry.
                            String passWord = ((Map) res.body().get("user")).get("password").toString();
                            userInfo.setName(map.get("loginName").toString());
                            userInfo.setPassword(passWord);
                            // msgTj is set only when both the real name and the ID number are
                            // present.
                            if (!TextUtil.isEmpty(userInfo.getRealName()) && !TextUtil.isEmpty(userInfo.getIdcardNo())) {
                                userInfo.setMsgTj(true);
                            }
                            MyUserManager.getInstance(BaseActivity.this).setLoginUserInfo(userInfo);
                            // The activities are finished first, then the home screen opens from
                            // this still-running context, and the success broadcast is sent last.
                            iActManage.finishAll();
                            startActivity(HomeActivity.class);
                            shanYanDestory();
                            sendBroadcast(new Intent("com.meldarix.wlhy.vhc.login.success"));
                        } else {
                            // A failed login shows the server's message and leaves this screen
                            // open.
                            showToastLong(response.msg);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Closes the loading dialog opened in onStart.
                        popDialog.hide();
                    }
                }, HttpClient.getService(ApiService.class).login(map));
    }

    /**
     * 提交后台启运\到达数据
     */
    public void feedbackRpt(Map<String, Object> map, boolean isSuccess, String msg) {
        // Without any saved location nothing is sent; the loading dialog is hidden and mlistener
        // notified all the same.
        LocationInfo locationInfo = MyLocationManager.getInstance(this).getLocation();
        if (locationInfo == null) {
            popDialog.hide();
            mlistener.onCompleted();
            return;
        }
        // Adds to the caller's map, which already holds orderId and type from locationApiStart or
        // locationApiStop.
        map.put("vhcId", myuser.getUserInfo().getVhcId());
        map.put("userId", myuser.getUserInfo().getUserId());
        // gpsx carries the longitude and gpsy the latitude.
        map.put("gpsx", locationInfo.getLongitude());
        map.put("gpsy", locationInfo.getLatitude());
        map.put("province", locationInfo.getProvince());
        map.put("city", locationInfo.getCity());
        map.put("area", locationInfo.getDistrict());
        map.put("address", locationInfo.getAddrStr());
        map.put("source", 0);
        // success and msg record whether the SDK call succeeded and why, so failures are reported
        // to the backend too.
        map.put("success", isSuccess);
        map.put("msg", msg);
        HttpServices.execute(this,
                new CommCallBack<Map<String, Object>>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onNext(Map<String, Object> body) {
                    }

                    @Override
                    public void onCompleted() {
                        // Closes the loading dialog opened by locationApiStart or locationApiStop
                        // and hands control back through the stored listener.
                        popDialog.hide();
                        mlistener.onCompleted();
                    }
                }, HttpClient.getService(ApiService.class).feedbackRpt(map));
    }

    /**
     * Notified only from locationApiAuth's success path; its failure callback does nothing, so the
     * listener is not called then.
     */
    public interface OnAuthLocationListener {
        void onAuthCompleted();
    }

    /**
     * Called once feedbackRpt ends, whether or not the report was sent.
     */
    public interface OnLocationListener {
        void onCompleted();
    }

    /**
     * 授权发货方
     */
    protected void authLocationSdk() {
        // Authenticates with the fixed ClientAPI credentials; both outcomes are ignored.
        LocationOpenApi.auth(this, ClientAPI.APP_ID, ClientAPI.APP_SECURITY, ClientAPI.ENTER_PRISESENDER_CODE, ClientAPI.ENVIRONMENT, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {

            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {

            }
        });
    }

    protected void locationApiAuth(String appId, String appSecurity, String authCode, String environment, final OnAuthLocationListener listener) {
        LocationOpenApi.auth(this, appId, appSecurity, authCode, environment, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
                // Only a non-empty list is saved as JSON and starts the send service;
                // onAuthCompleted is called on any success, even with an empty list.
                if (shippingNoteInfos != null && shippingNoteInfos.size() > 0) {
                    KVShippingNoteInfoList kvShippingNoteInfoList = new KVShippingNoteInfoList(getApplicationContext());
                    kvShippingNoteInfoList.saveShippingNoteInfoList(GsonUtils.toJson(shippingNoteInfos));

                    //启动上传服务.
                    Intent intent = new Intent(getApplication(), LocationOpenApiSendService.class);
                    startService(intent);
                }
                listener.onAuthCompleted();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {

            }
        });
    }

    protected void locationApiStart(ShippingNoteInfo[] shippingNoteInfos, String orderId, OnLocationListener listener) {
        // The loading dialog stays up until feedbackRpt hides it on every outcome of the SDK call.
        popDialog.show(this);
        mlistener = listener;
        final Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        // Type 0 marks a departure report; locationApiStop uses 1 for arrival.
        map.put("type", 0);
        // Falls back to the driver name when the user name is null.
        String name = myuser.getUserInfo().getName() != null ? myuser.getUserInfo().getName() : myuser.getUserInfo().getDriver_name();
        LocationOpenApi.start(this, myuser.getUserInfo().getPlate(), name, "", shippingNoteInfos, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
                // Reports success first, then saves the returned notes and starts the service that
                // sends them.
                feedbackRpt(map, true, "货物启运上传成功");
                KVShippingNoteInfoList kvShippingNoteInfoList = new KVShippingNoteInfoList(getApplicationContext());
                kvShippingNoteInfoList.saveShippingNoteInfoList(GsonUtils.toJson(shippingNoteInfos));
                Intent intent = new Intent(getApplication(), LocationOpenApiSendService.class);
                startService(intent);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // The SDK's error code and message are put into the reported msg.
                feedbackRpt(map, false, "货物启运上传失败，错误编码：" + errorCode + "，错误信息：" + errorMsg);
            }
        });
    }

    protected void locationApiStop(ShippingNoteInfo[] shippingNoteInfos, String orderId, OnLocationListener listener) {
        popDialog.show(this);
        mlistener = listener;
        final Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        // Type 1 marks an arrival report.
        map.put("type", 1);
        String name = myuser.getUserInfo().getName() != null ? myuser.getUserInfo().getName() : myuser.getUserInfo().getDriver_name();
        LocationOpenApi.stop(this, myuser.getUserInfo().getPlate(), name, "", shippingNoteInfos, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
                // Unlike locationApiStart, success here saves the notes but does not start the
                // send service.
                feedbackRpt(map, true, "货物到达上传成功");
                KVShippingNoteInfoList kvShippingNoteInfoList = new KVShippingNoteInfoList(getApplicationContext());
                kvShippingNoteInfoList.saveShippingNoteInfoList(GsonUtils.toJson(shippingNoteInfos));
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // The SDK's error code and message are put into the reported msg.
                feedbackRpt(map, false, "货物到达上传失败，错误编码：" + errorCode + "，错误信息：" + errorMsg);

            }
        });
    }

    public void locationApiSend() {
        KVShippingNoteInfoList kvShippingNoteInfoList = new KVShippingNoteInfoList(getApplicationContext());
        // Reads the notes saved by the auth, start or stop calls.
        ShippingNoteInfo[] shippingNoteInfos = kvShippingNoteInfoList.getShippingNoteInfoList();
        if (shippingNoteInfos == null || shippingNoteInfos.length == 0) {
            return;
        }
        // Returns quietly when there are no saved notes or no logged-in user.
        if (myuser == null || myuser.getUserInfo() == null)
            return;
        String name = myuser.getUserInfo().getName() != null ? myuser.getUserInfo().getName() : myuser.getUserInfo().getDriver_name();
        // A success is only logged and a failure is ignored, so the saved list stays as it was
        // either way.
        LocationOpenApi.send(this, myuser.getUserInfo().getPlate(), name, "", shippingNoteInfos, new OnSendResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
            Log.e("LocationOpenApi.send", "-----------success");
            }

            @Override
            public void onFailure(String errorCode, String errorMsg, List<ShippingNoteInfo> shippingNoteInfos) {

            }
        });
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the send_locationopenapi action is handled; any other action is ignored.
            if ("com.meldarix.wlhy.vhc.send_locationopenapi".equals(action)) {
                locationApiSend();
            }
        }
    };

    /**
     * 手机号验证
     */
    public boolean checkPhone(String phone) {
        // PhoneCheck returns 0 for a valid number, 1 for an empty one and 2 for a wrong format;
        // any other code also counts as valid.
        int validate = PhoneCheck.check(phone);
        switch (validate) {
            case 0:// 格式正确
                break;
            case 1:// 手机号为空
                showToastShort(getString(R.string.register_phone_empty));
                return false;
            case 2:// 手机号输入不正确
                showToastShort(getString(R.string.register_dlg_tishi_msg_mobile_wrong));
                return false;
        }
        return true;
    }

    /**
     * 短信验证码验证
     */
    public boolean checkCode(String code) {
        // 验证码验证
        if (TextUtils.isEmpty(code)) {
            // Empty input is reported before the format check, each case with its own toast.
            showToastShort(getString(R.string.register_sms_validate));
            return false;
        }
        // Any nonzero result from SmsCodeCheck counts as a wrong code.
        if (SmsCodeCheck.check(code) != 0) {
            showToastShort(getString(R.string.register_valphone_smscode_error));
            return false;
        }
        return true;
    }

    /**
     * 验证码验证
     */
    public boolean checkCertCode(String code) {
        // 验证码验证
        if (TextUtils.isEmpty(code)) {
            showToastShort(getString(R.string.register_sms_validate));
            return false;
        }
        // Same flow as checkCode but with checkCertCode's rule; the toast messages are the same.
        if (SmsCodeCheck.checkCertCode(code) != 0) {
            showToastShort(getString(R.string.register_valphone_smscode_error));
            return false;
        }
        return true;
    }
}
