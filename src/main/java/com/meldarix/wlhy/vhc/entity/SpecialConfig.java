package com.meldarix.wlhy.vhc.entity;

/**
 * 特殊配置（listSpecialConfig）：功能项与主题图标
 */
public class SpecialConfig {
    private Func func;
    private Theme theme;

    public Func getFunc() {
        return func;
    }

    public Theme getTheme() {
        return theme;
    }

    public static class Func {
        private String servicePhone;

        public String getServicePhone() {
            return servicePhone;
        }
    }

    /** 底部导航的主题图标，未配置的为null */
    public static class Theme {
        private CcbThemeIcon homeNormalIcon, homeSelectedIcon, orderNormalIcon, orderSelectedIcon, meNormalIcon, meSelectedIcon;

        public CcbThemeIcon getHomeNormalIcon() { return homeNormalIcon; }
        public CcbThemeIcon getHomeSelectedIcon() { return homeSelectedIcon; }
        public CcbThemeIcon getOrderNormalIcon() { return orderNormalIcon; }
        public CcbThemeIcon getOrderSelectedIcon() { return orderSelectedIcon; }
        public CcbThemeIcon getMeNormalIcon() { return meNormalIcon; }
        public CcbThemeIcon getMeSelectedIcon() { return meSelectedIcon; }
    }

    public static class CcbThemeIcon {
        private String filePath;

        public String getFilePath() {
            return filePath;
        }
    }
}
