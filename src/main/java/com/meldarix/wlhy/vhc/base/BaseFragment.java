package com.meldarix.wlhy.vhc.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.meldarix.wlhy.vhc.common.widget.dialog.PopDialog;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.MyUser;

/**
 * fragment基类：initView 建视图，视图建好后 initData；提示、确认框交给宿主 BaseActivity。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected Activity act;
    protected MyUser myuser;
    protected PopDialog popDialog;

    public abstract View initView(LayoutInflater inflater, ViewGroup container);

    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        myuser = MyUserManager.getInstance(act).getUser();
        popDialog = new PopDialog(act, 1);
        return initView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    public void onDestroyView() {
        popDialog.hide();
        super.onDestroyView();
    }

    public void showToastShort(String msg) {
        ((BaseActivity) act).showToastShort(msg);
    }

    public void showToastLong(String msg) {
        ((BaseActivity) act).showToastLong(msg);
    }

    public void showConfirmDialog(int touchType, String title, String msg, View.OnClickListener left, View.OnClickListener right) {
        ((BaseActivity) act).showConfirmDialog(touchType, title, msg, left, right);
    }

    public void hideDialog() {
        ((BaseActivity) act).hideDialog();
    }
}
