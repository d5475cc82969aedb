package com.meldarix.wlhy.vhc.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.entity.MyUser;
import com.meldarix.wlhy.vhc.entity.UserInfo;

/**
 * Keeps the logged-in user in SharedPreferences, so it survives a restart. getUser() is null when
 * nobody is logged in.
 */
public class MyUserManager {
    private static final String PREFS = "my_user";
    private static final String USER = "user";
    private final SharedPreferences prefs;

    private MyUserManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static MyUserManager getInstance(Context context) {
        return new MyUserManager(context);
    }

    public MyUser getUser() {
        String json = prefs.getString(USER, null);
        if (json == null) {
            return null;
        }
        MyUser user = GsonUtils.fromJson(json, MyUser.class);
        user.setManager(this);
        return user;
    }

    /** A log-in: this user becomes the current one, with firstLogin set. */
    public void setLoginUserInfo(UserInfo userInfo) {
        save(new MyUser(userInfo, true, this));
    }

    /** Updates the current user's info, or makes it the current user when nobody is logged in. */
    public void setUserInfo(UserInfo userInfo) {
        MyUser user = getUser();
        if (user == null) {
            save(new MyUser(userInfo, false, this));
        } else {
            user.setUserInfo(userInfo);
        }
    }

    public void save(MyUser user) {
        prefs.edit().putString(USER, GsonUtils.toJson(user)).commit();
    }
}
