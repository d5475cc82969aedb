package com.meldarix.wlhy.vhc.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;

/**
 * 文件上传进度框：已传个数/总数、百分比进度条和当前网速
 */
public class ProgressBarDialog extends Dialog {
    private final ProgressBar pb_upload;
    private final TextView tv_upload_percent;
    private final TextView tv_upload_num;
    private final TextView tv_net_speed;

    public ProgressBarDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_progress_bar);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        pb_upload = findViewById(R.id.pb_upload);
        tv_upload_percent = findViewById(R.id.tv_upload_percent);
        tv_upload_num = findViewById(R.id.tv_upload_num);
        tv_net_speed = findViewById(R.id.tv_net_speed);
    }

    /** 0..100 */
    public void setProgress(int progress) {
        pb_upload.setProgress(progress);
        tv_upload_percent.setText(progress + "%");
    }

    public void setCurrentNum(String current, String total) {
        tv_upload_num.setText(current + "/" + total);
    }

    public void showNetSpeed(String speed) {
        tv_net_speed.setText(speed);
    }
}
