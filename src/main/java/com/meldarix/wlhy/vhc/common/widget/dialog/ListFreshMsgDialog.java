package com.meldarix.wlhy.vhc.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.entity.Dict;

import java.util.List;

/**
 * 可搜索、可分页加载的列表：点选一行即关闭并回调；搜索回调搜索词；“加载更多”回调当前最后一行的id
 */
public class ListFreshMsgDialog extends Dialog {

    public interface OnCarItemClickListener {
        void CarItemClickListener(String VRegNo, Dict carBean);

        void SearchListener(String key);
    }

    public interface OnPushListener {
        void PushListener(int id);
    }

    private final TextView tv_title;
    private final EditText et_search;
    private final TextView tv_more;
    private final ArrayAdapter<String> adapter;
    private List<Dict> data;
    private OnCarItemClickListener itemListener;
    private OnPushListener pushListener;

    public ListFreshMsgDialog(Activity activity, String title, List<Dict> data) {
        super(activity);
        setContentView(R.layout.dialog_list_fresh);
        tv_title = findViewById(R.id.tv_list_title);
        et_search = findViewById(R.id.et_list_search);
        tv_more = findViewById(R.id.tv_list_more);
        ListView lv_list = findViewById(R.id.lv_list);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        lv_list.setAdapter(adapter);
        setTitle(title);
        setCarData(data);
        lv_list.setOnItemClickListener((parent, view, position, id) -> {
            Dict dict = this.data.get(position);
            dismiss();
            if (itemListener != null) {
                itemListener.CarItemClickListener(dict.getName(), dict);
            }
        });
        findViewById(R.id.btn_list_search).setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.SearchListener(et_search.getText().toString().trim());
            }
        });
        tv_more.setOnClickListener(v -> {
            if (pushListener != null && !this.data.isEmpty()) {
                tv_more.setEnabled(false);
                tv_more.setText(R.string.list_fresh_loading);
                pushListener.PushListener(this.data.get(this.data.size() - 1).getId());
            }
        });
    }

    @Override
    public void show() {
        super.show();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnCarItemClickListener(OnCarItemClickListener listener) {
        itemListener = listener;
    }

    public void setOnPushListener(OnPushListener listener) {
        pushListener = listener;
    }

    /** 加载结束（成功或失败），“加载更多”可再点 */
    public void stopLoad(boolean success) {
        tv_more.setEnabled(true);
        tv_more.setText(success ? R.string.list_fresh_more : R.string.list_fresh_retry);
    }

    public void setCarData(List<Dict> data) {
        this.data = data;
        adapter.clear();
        for (Dict dict : data) {
            adapter.add(dict.getName());
        }
        tv_more.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }
}
