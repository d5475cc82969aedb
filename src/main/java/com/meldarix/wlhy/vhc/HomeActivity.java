package com.meldarix.wlhy.vhc;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.fragment.app.FragmentTabHost;

import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.AckAlarm;
import com.meldarix.wlhy.vhc.common.util.DeviceUtils;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.common.util.ShareUtil;
import com.meldarix.wlhy.vhc.common.util.StringUtil;
import com.meldarix.wlhy.vhc.common.util.StringUtils;
import com.meldarix.wlhy.vhc.common.widget.TabIndicator;
import com.meldarix.wlhy.vhc.common.widget.dialog.CustomDialog1;
import com.meldarix.wlhy.vhc.common.widget.dialog.GetShareDialog;
import com.meldarix.wlhy.vhc.constant.Constant;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVActivitys;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.engine.VhcStatusManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.BasicConfig;
import com.meldarix.wlhy.vhc.entity.MainTab;
import com.meldarix.wlhy.vhc.entity.PendingTip;
import com.meldarix.wlhy.vhc.entity.ShareOrder;
import com.meldarix.wlhy.vhc.entity.SpecialConfig;
import com.meldarix.wlhy.vhc.entity.UserInfo;
import com.meldarix.wlhy.vhc.entity.VhcStatus;
import com.meldarix.wlhy.vhc.entity.ZjLocToken;
import com.meldarix.wlhy.vhc.fragment.MeFragment;
import com.meldarix.wlhy.vhc.module.carordriver.MyCarActivity;
import com.meldarix.wlhy.vhc.module.im.Notifications;
import com.meldarix.wlhy.vhc.module.order.OrderActivity;
import com.meldarix.wlhy.vhc.module.person.CertifyIdActivity;
import com.meldarix.wlhy.vhc.pay.BankListActivity;
import com.meldarix.wlhy.vhc.services.BaseDataService;
import com.meldarix.wlhy.vhc.timeselector.Utils.TextUtil;
import com.pelmelix.majorcstm.sdk.auth.listener.UserMajorCallbackListener;
import com.pelmelix.majorcstm.sdk.auth.utils.UserMajorSDK;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends BaseActivity implements TabHost.OnTabChangeListener {
    private FragmentTabHost mTabHost;
    private CustomDialog1 dialog1;
    private int ttl;
    private UserInfo userInfo;
    private boolean isEnableEsign;//实名认真配置
    private String appUserId;//实名认证后有
    private boolean zjRealNameTag;
    private final int GET_ZJ_LOCTOKEN = 0;
    private final int ZJ_REALNAME_INFO_SAVE = 1;
    private final int CHECK_NEEED_REGIST_CCBACCOUNT = 2;
    private String accessToken = "";//授权成功后
    private BasicConfig.Notice notice;
    private boolean infoValid;//网点电子回单开关
    private boolean chargeValid;//分账与支付开关
    private String vno;
    private UserMajorCallbackListener callBackListener;
    private GetShareDialog getShareDialog;

    private KVActivitys kvAct;

    public int getmOrderTipCount() {
        return mOrderTipCount;
    }

    private int mOrderTipCount;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initUI() {
        initTabHost();
        initTab();
        kvAct = new KVActivitys(this);
        dialog1 = new CustomDialog1(this);
        getShareDialog = new GetShareDialog(this);
        getShareDialog.setOnClickDetailListener(new GetShareDialog.OnClickDetailListener() {
            @Override
            public void onClick(ShareOrder shareorder) {
                getShareDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("orderid", shareorder.getId());
                bundle.putInt("orderfrom", 2);
                bundle.putBoolean("is_opt_price", false);
                startActivity(OrderActivity.class, bundle);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        int[] tohome = kvAct.getTOHOME();
        // Each flag is reset independently after its dialog is shown, so the other flag keeps its
        // stored value. tohome[0] gates the network prompt and tohome[1] gates the GPS prompt.
        if (tohome[0] == 1 && DeviceUtils.checkNetworkConnection(HomeActivity.this) == 0) {
            showNetDialog();
            kvAct.saveTOHOME(0, tohome[1]);
            tohome[0] = 0;
        }
        if (tohome[1] == 1 && !DeviceUtils.isOPenGps(HomeActivity.this)) {
            showGpsDialog();
            kvAct.saveTOHOME(tohome[0], 0);
        }
        refreshPendingTip();
    }

    @Override
    protected void onResume() {
        super.onResume();
        listenerClipBoard();
    }

    @Override
    public void initData() {
        //开启定时发送坐标功能
        AckAlarm.startAckBroadcast(this, 60,
                "com.meldarix.wlhy.vhc.receiver.ACK", 2000, 0L);
        clearNoticse();
        Intent intent = new Intent(this, BaseDataService.class);
        // The service is told whether a user is logged in. Logged-out users get the login prompt
        // instead of the setup below.
        intent.putExtra("islogin", myuser != null);
        startService(intent);
        if (myuser != null) {
            userInfo = myuser.getUserInfo();
            startLocation(true);
            // This has to run before the checks below, because notice, isEnableEsign and
            // zjRealNameTag are set only by getConfig.
            getConfig();
            // With no notice, or a notice id of 0, vehicle confirmation runs immediately.
            if (notice == null || notice.getId() == 0) {
                firstLoginConfirm();
            } else {
                // The notice key combines the id and the version, so a new version of the same
                // notice is shown again. firstLoginConfirm then runs after the user dismisses it,
                // from remindNotice, or at once when this notice was already seen.
                String noticeStr = notice.getId() + "&" + notice.getVersion();
                if (!noticeStr.equals(kvUser.getNotice()))
                    remindNotice(notice, noticeStr);
                else
                    firstLoginConfirm();
            }
            if (isEnableEsign && !userInfo.isVerified()) {
                jumpToCerify();
            }
            if (zjRealNameTag) {
                getZjLocToken();
                callBackListener = new UserMajorCallbackListener() {
                    @Override
                    public void onGetTicket(String s, String s1, String s2) {

                    }

                    @Override
                    public void onVehicleAuthResult(String s) {
                        Map<String, Object> mapData = GsonUtils.fromJson(s, Map.class);
                        // The SDK returns its results as JSON, and status "1001" means success.
                        // Gson turns JSON numbers into Double, which is why ttl is cast from
                        // Double.
                        if (mapData.get("status").toString().equals("1001")) {
                            vno = mapData.get("vno").toString();
                            accessToken = mapData.get("accessToken").toString();
                            ttl = ((Double) mapData.get("ttl")).intValue();
                            // The vehicle-auth result saves accessToken, ttl and vno. This is the
                            // else branch of zjRealNameInfoSave.
                            zjRealNameInfoSave(ZJ_REALNAME_INFO_SAVE);
                        } else {
                            showToastShort(mapData.get("errorMsg").toString());
                        }
                    }

                    @Override
                    public void onRealNameAuthResult(String s) {
                        Map<String, Object> mapData = GsonUtils.fromJson(s, Map.class);
                        if (mapData.get("status").toString().equals("1001")) {
                            appUserId = mapData.get("appUserId").toString();
                            // The real-name result passes GET_ZJ_LOCTOKEN so that the save sends
                            // the appUserId with the user's own plate.
                            zjRealNameInfoSave(GET_ZJ_LOCTOKEN);
                        } else {
                            showToastShort(mapData.get("errorMsg").toString());
                        }
                    }

                    @Override
                    public void onShareToMiniProgramResult(String s) {
                        IWXAPI api = WXAPIFactory.createWXAPI(HomeActivity.this, "YOUR_WECHAT_APP_ID");
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "YOUR_MINI_PROGRAM_ID";      // 填小程序原始id
                        req.miniprogramType = 0;   // 0=线上，1=预览，2=体验（默认）
                        api.sendReq(req);
                    }

                    @Override
                    public void onCheckVehicleAuthInfoResult(String s) {

                    }
                };
                // The listener is removed in onDestroy so the singleton SDK stops holding this
                // activity.
                UserMajorSDK.getInstance().addCallbackListener(callBackListener);
            }
            checkNeeedRegistCCbAccount();
        } else {
            checkLogin();
        }
    }

    private void getConfig() {
        if (myuser != null && userInfo != null) {
            BasicConfig basicConfig = BaseInfoManager.getBasicConfig(this);
            SpecialConfig specialConfig = BaseInfoManager.getSpecialConfig(this);
            if (specialConfig != null && specialConfig.getFunc() != null) {
                SpecialConfig.Func func = specialConfig.getFunc();
                Constant.SERVICE_PHONE = func.getServicePhone();
            }
            if (basicConfig != null) {
                BasicConfig.ESignConfig eSignConfig = basicConfig.geteSignConfig();
                BasicConfig.CompanyConfig companyConfig = basicConfig.getCompanyConfig();
                BasicConfig.DzConfig dzConfig = basicConfig.getDzConfig();
                notice = basicConfig.getNotice();
                if (eSignConfig != null) {
                    isEnableEsign = eSignConfig.isEnableEsign();
                    kvUser.saveEnableEsign(isEnableEsign);
                }
                if (companyConfig != null) {
                    zjRealNameTag = companyConfig.isZjRealNameTag();
                }
                if (dzConfig != null) {
                    infoValid = dzConfig.isInfoValid();
                    chargeValid = dzConfig.isChargeValid();
                }
            }
        }
    }

    private void jumpToCerify() {
        CustomDialog1 tip = new CustomDialog1(this);
        tip.showDialog2("温馨提示", getString(R.string.enableesign_msg_no), "取消", "前往认证", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tip.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tip.dismiss();
                startActivity(CertifyIdActivity.class);
            }
        });
    }

    private void jumpToBankList(String tooltip) {
        CustomDialog1 tip = new CustomDialog1(this);
        tip.showDialog2("温馨提示", tooltip, "取消", "立即前往", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tip.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tip.dismiss();
                startActivity(BankListActivity.class);
            }
        });
    }

    private void getZjLocToken() {
        Map<String, Object> params = new HashMap<>();
        params.put("plate", userInfo.getPlate());
        HttpServices.execute(this, new RequestCallBack(GET_ZJ_LOCTOKEN),
                HttpClient.getService(ApiService.class).getZjLocToken(params));
    }

    private void zjRealNameInfoSave(int statue) {
        Map<String, Object> params = new HashMap<>();
        params.put("appUserId", appUserId);
        // statue chooses the payload. GET_ZJ_LOCTOKEN sends the user's plate, and any other value
        // sends the SDK access token, its ttl as expTime, and the SDK vehicle number as plate.
        // Both requests report back as ZJ_REALNAME_INFO_SAVE.
        if (statue == GET_ZJ_LOCTOKEN) {
            params.put("plate", userInfo.getPlate());
        } else {
            params.put("accessToken", accessToken);
            params.put("expTime", ttl);
            params.put("plate", vno);
        }
        HttpServices.execute(this, new RequestCallBack(ZJ_REALNAME_INFO_SAVE),
                HttpClient.getService(ApiService.class).zjRealNameInfoSave(params));
    }

    private void checkNeeedRegistCCbAccount() {
        Map<String, Object> params = new HashMap<>();
        params.put("vhcId", userInfo.getVhcId());
        HttpServices.execute(this, new RequestCallBack(CHECK_NEEED_REGIST_CCBACCOUNT),
                HttpClient.getService(ApiService.class).checkNeeedRegistCCbAccount(params));
    }

    /**
     * Sends each response to doSucess or doFail according to the request type passed in. It also
     * shows the shared progress dialog while the request is running.
     */
    class RequestCallBack implements CommCallBack<Map<String, Object>> {
        private int statue;

        public RequestCallBack(int statue) {
            this.statue = statue;
        }

        @Override
        public void onStart() {
            popDialog.show(HomeActivity.this);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> mapData) {
            BaseResponse baseResponse = new BaseResponse(mapData);
            if (baseResponse.success) {
                doSucess(statue, baseResponse);
            } else {
                doFail(statue, baseResponse);
            }
        }
    }

    private void doSucess(int statue, BaseResponse baseResponse) {
        switch (statue) {
            case GET_ZJ_LOCTOKEN:
                ZjLocToken zjLocToken = GsonUtils.fromJson(baseResponse.data, ZjLocToken.class);
                // A missing token or an empty appId means real-name auth has not been done. A
                // plate mismatch or an invalid token means vehicle authorization is needed, and
                // that path needs the stored appUserId.
                if (zjLocToken == null || TextUtil.isEmpty(zjLocToken.getAppId())) {
                    showZjLocDialog(GET_ZJ_LOCTOKEN);
                } else if (!zjLocToken.getName().equals(userInfo.getPlate()) || !zjLocToken.isValid()) {
                    appUserId = zjLocToken.getAppId();
                    showZjLocDialog(ZJ_REALNAME_INFO_SAVE);
                }
                break;
            case ZJ_REALNAME_INFO_SAVE:
                showToastShort(baseResponse.msg);
                break;
            case CHECK_NEEED_REGIST_CCBACCOUNT:

                break;
        }
    }

    private void doFail(int statue, BaseResponse baseResponse) {
        switch (statue) {
            case GET_ZJ_LOCTOKEN:
            case ZJ_REALNAME_INFO_SAVE:
                showToastShort(baseResponse.msg);
                break;
            case CHECK_NEEED_REGIST_CCBACCOUNT:
                // Only code 1001 from the account check leads to the bank-list prompt, using the
                // server message as its text.
                if (baseResponse.code == 1001) {
                    jumpToBankList(baseResponse.msg);
                }
                break;
        }

    }

    private void remindNotice(BasicConfig.Notice notice, final String noticeStr) {
        showTiShiDialog(2, notice.getTitle(), StringUtil.deleteHtml(notice.getContent()), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tish_dialog.dismiss();
                kvUser.saveNotice(noticeStr);
                firstLoginConfirm();
            }
        });
    }

    private void checkLogin() {
        tish_dialog.setButtonRight("确定");
        showConfirmDialog("未登录", "登录后即可抢单，是否现在登录？", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                needLogin();
                hideDialog();
            }
        });
    }

    /**
     * 清理上次的通知栏消息
     */
    private void clearNoticse() {
        KVUsers kvUser = new KVUsers(this);
        String noticeS = kvUser.getNoticeS();
        // Stored ids are comma-separated, and non-numeric entries are skipped before parsing. The
        // stored list is always cleared afterwards, even when it is empty.
        if (!noticeS.equals("")) {
            String[] noticeS2 = noticeS.split(",");
            if (noticeS2 != null) {
                for (String noticeid : noticeS2) {
                    if (StringUtils.isNumber(noticeid)) {
                        Notifications.cancelNotifyId(this, Integer.parseInt(noticeid));
                    }
                }
            }
        }
        kvUser.delNoticeS();
    }

    private void getVhcStatus() {
        Map<String, Object> params = new HashMap<>();
        params.put("vhcId", userInfo.getVhcId());
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
                    @Override
                    public void onStart() {
                        popDialog.show(HomeActivity.this);
                    }

                    @Override
                    public void onCompleted() {
                        popDialog.hide();
                    }

                    @Override
                    public void onNext(Map<String, Object> mapData) {
                        BaseResponse baseResponse = new BaseResponse(mapData);
                        if (baseResponse.success) {
                            VhcStatusManager.setVs(baseResponse.getObj(VhcStatus.class));
                            VhcStatusManager.openActivity(HomeActivity.this);
                        } else {
                            showToastShort(baseResponse.msg);
                        }
                    }
                },
                HttpClient.getService(ApiService.class).getVhcStatus(params));
    }

    private void listenerClipBoard() {
        ClipboardManager mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (mClipboard == null) {
            return;
        }
        if (!mClipboard.hasPrimaryClip()) {
            return;
        }
        if (!(mClipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
            return;
        }
        ClipData.Item item = mClipboard.getPrimaryClip().getItemAt(0);
        if (item.getText() == null) {
            return;
        }
        String params = item.getText().toString();
        // The clipboard text must carry the code between the last two '$' signs. For "abc$CODE$",
        // the first cut leaves "abc$CODE" and the second takes "CODE". Text with fewer than two
        // '$' is ignored.
        int index = params.lastIndexOf("$");
        if (index == -1) {
            return;
        }
        params = params.substring(0, index);
        index = params.lastIndexOf("$");
        if (index == -1) {
            return;
        }
        String keyString = ShareUtil.decodeOrder(params.substring(index + 1));
        if (keyString != null) {
            String[] keyV = keyString.split(",");
            // The decoded value must split into exactly two comma-separated fields, order id first
            // and user id second. Any other count is ignored.
            if (keyV.length == 2) {
                getShareInfo(mClipboard, keyV[0], keyV[1]);
                return;
            }
        }
    }

    private void getShareInfo(final ClipboardManager mClipboard, final String id, String user_Id) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_Id", user_Id);
        params.put("id", id);
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Map<String, Object> mapData) {
                        BaseResponse baseResponse = new BaseResponse(mapData);
                        // The dialog is shown only when the call succeeds with non-empty data.
                        // Failures are dropped silently because onStart and onCompleted show no
                        // progress dialog here.
                        if (baseResponse.success && !TextUtils.isEmpty(baseResponse.data)) {
                            hideDialog();
                            // The clipboard is overwritten with empty text once the share is
                            // shown, so the next onResume finds no '$' and does not reopen the
                            // same share dialog.
                            mClipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
                            ShareOrder shareOrder = GsonUtils.fromJson(baseResponse.data, ShareOrder.class);
                            getShareDialog.setShareMessage(shareOrder);
                            getShareDialog.show();
                        }
                    }
                },
                HttpClient.getService(ApiService.class).getShareOrderDetail(params));
    }

    private void getPendingTip() {
        // Does nothing until a user is logged in and userInfo has been loaded in initData.
        if (myuser == null || userInfo == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("vhcId", userInfo.getVhcId());
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(Map<String, Object> mapData) {
                        BaseResponse baseResponse = new BaseResponse(mapData);
                        if (baseResponse.success) {
                            PendingTip pendingTip = GsonUtils.fromJson(baseResponse.getData(),
                                    PendingTip.class);
                            if (pendingTip != null) {
                                // The badge on the ROB_GOODS tab shows the recommend count and is
                                // hidden when the count is 0 or less.
                                TabIndicator tabIndicator = (TabIndicator) mTabHost.getTabWidget()
                                        .getChildTabViewAt(MainTab.ROB_GOODS.getIdx());
                                if (pendingTip.getRecommand() > 0) {
                                    tabIndicator.getTv_msgnum().setVisibility(View.VISIBLE);
                                    tabIndicator.getTv_msgnum().setText(String.valueOf(pendingTip.getRecommand()));
                                } else {
                                    tabIndicator.getTv_msgnum().setVisibility(View.GONE);
                                }
                                mOrderTipCount = pendingTip.getOrder();
                                // MeFragment is found by its class simple name, which initTab uses
                                // as the tab tag. It is null until that tab has been created.
                                MeFragment meFragment = (MeFragment) getSupportFragmentManager().findFragmentByTag
                                        (MeFragment.class.getSimpleName());
                                if (meFragment != null)
                                    meFragment.setOrderTip(mOrderTipCount > 0);

                            }
                        }
                    }
                },
                HttpClient.getService(ApiService.class).pendingTip(params));
    }

    /**
     * Any message triggers a pendingTip refresh. refreshPendingTip always uses what 0 for this.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getPendingTip();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    private long exit_time = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Double-press exit: the first back press, or one arriving 2000 ms or more after the
            // previous, only shows a toast, records the time and consumes the key. For example,
            // presses at t=0 and t=1500 ms close every activity, while presses at t=0 and t=2500
            // ms just show the toast twice.
            if (exit_time <= 0 || (System.currentTimeMillis() - exit_time) >= 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exit_time = System.currentTimeMillis();
                return false;
            } else {
                //结束所有了
                iActManage.finishAll();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initTabHost() {// 初始化Tab
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.homeTabContent);
        mTabHost.setOnTabChangedListener(this);
    }

    private void initTab() {
        // The tab order follows the MainTab enum. Index 0 is the home tab, 1 the order tab and 2
        // the me tab; each gets themed icons only when both its normal and its selected icon are
        // configured.
        for (MainTab mainTab : MainTab.values()) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mainTab.getClz().getSimpleName());
            // 创建图片
            TabIndicator indicator = new TabIndicator(this);
            indicator.setMyText(mainTab.getResIcon(), mainTab.getResName());
            // Tags are the fragment class simple names, which the MeFragment lookup in
            // getPendingTip relies on.
            SpecialConfig specialConfig = BaseInfoManager.getSpecialConfig(this);
            if (specialConfig != null) {
                SpecialConfig.Theme theme = specialConfig.getTheme();
                if (theme != null) {
                    if (mainTab.getIdx() == 0) {
                        SpecialConfig.CcbThemeIcon homeNormalIcon = theme.getHomeNormalIcon();
                        SpecialConfig.CcbThemeIcon homeSelectedIcon = theme.getHomeSelectedIcon();
                        if (homeNormalIcon != null && homeSelectedIcon != null)
                            indicator.setMyIcon(homeNormalIcon.getFilePath(), homeSelectedIcon.getFilePath());
                    } else if (mainTab.getIdx() == 1) {
                        SpecialConfig.CcbThemeIcon orderNormalIcon = theme.getOrderNormalIcon();
                        SpecialConfig.CcbThemeIcon orderSelectedIcon = theme.getOrderSelectedIcon();
                        if (orderNormalIcon != null && orderSelectedIcon != null)
                            indicator.setMyIcon(orderNormalIcon.getFilePath(), orderSelectedIcon.getFilePath());
                    } else if (mainTab.getIdx() == 2) {
                        SpecialConfig.CcbThemeIcon meNormalIcon = theme.getMeNormalIcon();
                        SpecialConfig.CcbThemeIcon meSelectedIcon = theme.getMeSelectedIcon();
                        if (meNormalIcon != null && meSelectedIcon != null)
                            indicator.setMyIcon(meNormalIcon.getFilePath(), meSelectedIcon.getFilePath());
                    }
                }
            }
            tabSpec.setIndicator(indicator);

            mTabHost.addTab(tabSpec, mainTab.getClz(), null);
        }
        // 去分隔条
        mTabHost.getTabWidget().setDividerDrawable(null);
    }

    @Override
    public void onTabChanged(String tag) {
        refreshPendingTip();
    }

    private void refreshPendingTip() {
        // Dropping any queued refresh before posting a new one means a burst of triggers (onStart,
        // tab change, broadcast) within 500 ms yields only one pendingTip request, sent 500 ms
        // after the last trigger.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 500);
    }

    private void showGpsDialog() {
        dialog1.showDialog("设置GPS", "请在 设置 > 定位服务 中打开定位", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtils.openGPS(HomeActivity.this);
                dialog1.dismiss();
            }
        });
    }

    private void showNetDialog() {
        dialog1.showDialog("设置网络", "请在 设置 > 移动网络 中开启网络", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtils.openWifi(HomeActivity.this);
                dialog1.dismiss();
            }
        });
    }

    private void showNoVhcDialog() {
        dialog1.showDialog("没有运行车辆", "请联系车主添加您为运行车辆", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        });
    }

    private void showZjLocDialog(int status) {
        String message = "";
        String confirmTooltip = "";
        if (status == GET_ZJ_LOCTOKEN) {
            message = getString(R.string.real_name_auth);
            confirmTooltip = "前往认证";
        } else {
            message = getString(R.string.vehicle_auth);
            confirmTooltip = "前往授权";
        }

        dialog1.showDialog2("温馨提示", message, "取消", confirmTooltip, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
                // The same status constant picks the SDK screen. GET_ZJ_LOCTOKEN opens real-name
                // auth, and anything else opens vehicle auth for the stored appUserId.
                if (status == GET_ZJ_LOCTOKEN)
                    UserMajorSDK.getInstance().startRealNameAuthActivity(HomeActivity.this);
                else
                    UserMajorSDK.getInstance().startVehicleAuthActivity(HomeActivity.this, appUserId);

            }
        });
    }

    /**
     * 首次登陆账号确认信息
     */
    private void firstLoginConfirm() {
        // The first-login flag is cleared before the dialog, so the confirmation appears at most
        // once. Both buttons then load the vehicle status, and a vhcId of 0 means there is no
        // running vehicle.
        if (myuser.isFirstLogin()) {
            myuser.setFirstLogin(false);
            if (userInfo.getVhcId() != 0) {
                dialog1.showDialog2("请确认车辆", "当前运行车辆：" + userInfo.getPlate() + "\n修改请点击【我的车辆】", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                        getVhcStatus();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 1);
                        startActivity(MyCarActivity.class, bundle);
                        getVhcStatus();
                    }
                });
            } else {
                showNoVhcDialog();
            }
        } else {
            if (userInfo.getVhcId() != 0) {
                getVhcStatus();
            } else {
                showNoVhcDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter inf = new IntentFilter();
        inf.addAction("com.meldarix.wlhy.vhc.refreshtips");
        // Paired with unregisterReceiver in onDestroy. The refreshtips broadcast only reschedules
        // the badge refresh.
        registerReceiver(mReceiver, inf);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
        if (callBackListener != null)
            UserMajorSDK.getInstance().removeCallbackListener(callBackListener);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.meldarix.wlhy.vhc.refreshtips".equals(intent.getAction())) {
                refreshPendingTip();
            }
        }
    };

}
