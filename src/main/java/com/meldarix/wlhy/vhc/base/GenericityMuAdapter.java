package com.meldarix.wlhy.vhc.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类只需实现 getListItemView
 */
public abstract class GenericityMuAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;

    public GenericityMuAdapter(Context mContext, List<T> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    public abstract View getListItemView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getListItemView(position, convertView, parent);
    }

    public List<T> getData() {
        return mData;
    }

    /** 清空数据（调用方随后 notifyDataSetChanged） */
    public void clean() {
        if (mData != null) {
            mData.clear();
        }
    }

    /** 删除一项并刷新列表 */
    public void delete(T item) {
        if (mData != null && mData.remove(item)) {
            notifyDataSetChanged();
        }
    }
}
