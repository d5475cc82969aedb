package com.meldarix.wlhy.vhc.common.widget.pulltorefresh;

/**
 * 下拉 / 上拉提示的文字
 */
public interface ILoadingLayout {

    /** 开始拉动时 */
    void setPullLabel(CharSequence pullLabel);

    /** 正在刷新时 */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** 拉过一定距离、松手即刷新时 */
    void setReleaseLabel(CharSequence releaseLabel);
}
