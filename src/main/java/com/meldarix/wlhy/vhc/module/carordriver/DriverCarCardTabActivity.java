package com.meldarix.wlhy.vhc.module.carordriver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.module.carordriver.fragment.DriverCarCardFragment;

/**
 * 司机证件：承载 DriverCarCardFragment（它从本页的 intent 读 "driverId"(int) 和 "status"(boolean，true 可修改)，
 * 取图用本页的 dialog），并把拍照（201）和相册（202）的结果交给它。
 */
public class DriverCarCardTabActivity extends BaseActivity {
    public static GalleryDialog dialog;
    private Fragment fragment;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fragment_host);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.cardriver_driver_card);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        dialog = new GalleryDialog(this);
    }

    @Override
    public void initData() {
        fragment = new DriverCarCardFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GalleryDialog.REQUEST_CAMERA || requestCode == GalleryDialog.REQUEST_GALLERY) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
