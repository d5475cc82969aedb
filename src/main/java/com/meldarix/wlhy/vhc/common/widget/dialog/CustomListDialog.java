package com.meldarix.wlhy.vhc.common.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.meldarix.wlhy.vhc.entity.OrderAddress;
import com.meldarix.wlhy.vhc.entity.OrderAddressDialog;

import java.util.List;

/**
 * 装卸货点联系人列表，每行为 "提货点1：联系人 电话"，点一行回调该地址。
 */
public class CustomListDialog {

    public interface OnListItemClickListener {
        void listItemClickListener(OrderAddress address, String typeName);
    }

    private final Context context;
    private final String title;
    private final List<OrderAddressDialog> list;
    private OnListItemClickListener listener;

    public CustomListDialog(Context context, String title, List<OrderAddressDialog> list) {
        this.context = context;
        this.title = title;
        this.list = list;
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            OrderAddress address = list.get(i).getOrderAddress();
            items[i] = list.get(i).getTypeName() + "：" + address.getLinkman() + " " + address.getTel();
        }
        new AlertDialog.Builder(context).setTitle(title).setItems(items, (dialog, which) -> {
            if (listener != null) {
                listener.listItemClickListener(list.get(which).getOrderAddress(), list.get(which).getTypeName());
            }
        }).show();
    }
}
