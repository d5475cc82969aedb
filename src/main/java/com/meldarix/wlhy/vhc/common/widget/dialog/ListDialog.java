package com.meldarix.wlhy.vhc.common.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单选列表：每行显示一个 map 的值，点一行回调它的键和整个 map。
 */
public class ListDialog {

    public interface OnCarItemClickListener {
        void onItemClick(String key, HashMap<String, String> map);
    }

    private final Context context;
    private final String title;
    private final List<HashMap<String, String>> list;
    private OnCarItemClickListener listener;

    public ListDialog(Context context, String title, List<HashMap<String, String>> list) {
        this.context = context;
        this.title = title;
        this.list = list;
    }

    public void setOnCarItemClickListener(OnCarItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] items = new String[list.size()];
        String[] keys = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            for (Map.Entry<String, String> e : list.get(i).entrySet()) {
                keys[i] = e.getKey();
                items[i] = e.getValue();
            }
        }
        new AlertDialog.Builder(context).setTitle(title).setItems(items, (dialog, which) -> {
            if (listener != null) {
                listener.onItemClick(keys[which], list.get(which));
            }
        }).show();
    }
}
