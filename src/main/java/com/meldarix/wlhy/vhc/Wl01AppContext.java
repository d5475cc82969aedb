package com.meldarix.wlhy.vhc;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.meldarix.wlhy.vhc.constant.ProductConfig;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.pelmelix.majorcstm.sdk.auth.application.UCenterApplication;
import com.pelmelix.majorcstm.sdk.auth.utils.UserMajorSDK;

import cn.jpush.android.api.JPushInterface;
import net.tsz.afinal.SyncFinalDb;

/**
 * 应用：全局Context、定位客户端、本地数据库与推送注册
 */
public class Wl01AppContext extends Application {
    private static Context context;
    /** 全局定位客户端，常驻服务用它定时定位 */
    public LocationClient mLocationClient;
    private SyncFinalDb finalDb;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        UCenterApplication.application = this;
        UCenterApplication.context = context;
        // 实名/车辆授权SDK：登记应用并取ticket
        UserMajorSDK.getInstance().init(this, ProductConfig.SERVER_ROOT());
        // 推送注册id用于上传定位，没有它定位不会上传
        JPushInterface.init(this);
        String registrationId = JPushInterface.getRegistrationID(this);
        if (!TextUtils.isEmpty(registrationId)) {
            new KVUsers(this).savePushId(registrationId);
        }
        mLocationClient = new LocationClient(this);
        finalDb = SyncFinalDb.create(this, "wl01.db");
    }

    public static Context getContext() {
        return context;
    }

    public SyncFinalDb getFinalDb() {
        return finalDb;
    }
}
