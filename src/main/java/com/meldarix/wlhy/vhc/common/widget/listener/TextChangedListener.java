package com.meldarix.wlhy.vhc.common.widget.listener;

/**
 * 输入框内容变化的回调，id 为发生变化的控件 id
 */
public interface TextChangedListener {
    void onTextChanged(int id);
}
