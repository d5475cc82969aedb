package com.meldarix.wlhy.vhc.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.meldarix.wlhy.vhc.common.http.request.CommentCfgRequest;
import com.meldarix.wlhy.vhc.entity.Bank;
import com.meldarix.wlhy.vhc.entity.BasicConfig;
import com.meldarix.wlhy.vhc.entity.Dict;
import com.meldarix.wlhy.vhc.entity.DriverRegion;
import com.meldarix.wlhy.vhc.entity.SpecialConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基础数据缓存：BaseDataService从服务器取得后按key保存json，每次读取都解析出新的对象
 */
public class BaseInfoManager {
    public static final String BASIC_CONFIG = "basicconfig";
    public static final String SPECIAL_CONFIG = "specialconfig";
    public static final String REGION = "region";
    public static final String VHC_DICTS = "vhcdicts";
    public static final String SUGGEST_KPI = "suggestkpi";
    public static final String BANK_LIST = "banklist";

    private static final Gson GSON = new Gson();

    public static void save(Context context, String json, String key) {
        prefs(context).edit().putString(key, json).apply();
    }

    public static BasicConfig getBasicConfig(Context context) {
        return read(context, BASIC_CONFIG, BasicConfig.class);
    }

    public static SpecialConfig getSpecialConfig(Context context) {
        return read(context, SPECIAL_CONFIG, SpecialConfig.class);
    }

    /** 省市区，未加载时为空列表 */
    public static List<DriverRegion> getDriverRegion(Context context) {
        List<DriverRegion> list = read(context, REGION, new TypeToken<List<DriverRegion>>() { }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    /** 车辆字典：VHC_BOARD、VHC_LENGTH、VHC_COLOR等，未加载时为null */
    public static Map<String, List<Dict>> getCarType(Context context) {
        return read(context, VHC_DICTS, new TypeToken<Map<String, List<Dict>>>() { }.getType());
    }

    /** 银行列表，未加载时为空列表 */
    public static List<Bank> getBankList(Context context) {
        List<Bank> list = read(context, BANK_LIST, new TypeToken<List<Bank>>() { }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static CommentCfgRequest.Suggestkpi getSuggestkpi(Context context) {
        return read(context, SUGGEST_KPI, CommentCfgRequest.Suggestkpi.class);
    }

    private static <T> T read(Context context, String key, Type type) {
        String json = prefs(context).getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("base_info", Context.MODE_PRIVATE);
    }
}
