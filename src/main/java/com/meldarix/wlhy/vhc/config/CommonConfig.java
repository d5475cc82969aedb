package com.meldarix.wlhy.vhc.config;

/**
 * 运行时公共配置
 */
public class CommonConfig {
    /** 屏幕宽高(px)，首个界面创建时记录 */
    public static int WIN_WIDTH = 0;
    public static int WIN_HEIGHT = 0;
}
