package com.meldarix.wlhy.vhc.common.widget.dialog;

import com.meldarix.wlhy.vhc.entity.Dict;

/**
 * 回单失败确认：选择失败原因并填写备注。
 */
public class RecFailOrderDialog {

    public interface OnConfirmClickListener {
        void onConfirmClick(Object object, Dict dict, String remarks);
    }
}
