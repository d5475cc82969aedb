package com.meldarix.wlhy.vhc.module.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;

/**
 * 维护证照：承载证照修改页（MCardModifyFragment），并把拍照（201）和相册（202）的结果交给它。
 */
public class MCardModifyActivity extends BaseActivity {
    private static final String FRAGMENT = "com.meldarix.wlhy.vhc.module.carordriver.fragment.MCardModifyFragment";

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mcard_modify);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.mcard_modify_title);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT) == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), FRAGMENT);
            Bundle args = new Bundle();
            args.putBoolean("all_lics_modify", true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment, FRAGMENT).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT);
        if (fragment != null && (requestCode == GalleryDialog.REQUEST_CAMERA || requestCode == GalleryDialog.REQUEST_GALLERY)) {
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
