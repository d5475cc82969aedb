package com.meldarix.wlhy.vhc.entity;

import com.meldarix.wlhy.vhc.engine.MyUserManager;

/**
 * The logged-in user as MyUserManager keeps it; changes made here are stored at once.
 */
public class MyUser {
    private UserInfo userInfo;
    private boolean firstLogin;
    private boolean cDriver;
    private transient MyUserManager manager;

    public MyUser(UserInfo userInfo, boolean firstLogin, MyUserManager manager) {
        this.userInfo = userInfo;
        this.firstLogin = firstLogin;
        this.manager = manager;
    }

    public void setManager(MyUserManager manager) {
        this.manager = manager;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        manager.save(this);
    }

    /** True until the first start after a log-in has shown the vehicle confirmation. */
    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
        manager.save(this);
    }

    /** Marks the current role as driver. */
    public void setcDriver() {
        this.cDriver = true;
        manager.save(this);
    }
}
