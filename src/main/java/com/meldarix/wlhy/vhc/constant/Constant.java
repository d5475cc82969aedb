package com.meldarix.wlhy.vhc.constant;

import android.os.Environment;

/**
 * 常量
 */
public class Constant {
    /** 客服电话，登录后由特殊配置更新 */
    public static String SERVICE_PHONE = "";
    /** 录音文件目录 */
    public static String SOUND_PATH = Environment.getExternalStorageDirectory().getPath() + "/wl01/sound/";
}
