package com.meldarix.wlhy.vhc.module.order;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.LateOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * 评价货主：运单（LateOrder）、货主（shipper_id）、提货时间（tihuo_time），打分并填写评价
 */
public class OrderTranCommentActivity extends BaseActivity {
    private LateOrder lateOrder;
    private int shipperId;
    private RatingBar rb_comment;
    private EditText et_comment;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_tran_comment);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.order_comment_title);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        rb_comment = findViewById(R.id.rb_comment);
        et_comment = findViewById(R.id.et_comment);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        lateOrder = bundle == null ? null : (LateOrder) bundle.getSerializable(LateOrder.class.getSimpleName());
        shipperId = getIntent().getIntExtra("shipper_id", 0);
        if (lateOrder != null) {
            ((TextView) findViewById(R.id.tv_order_no)).setText("运单号：" + lateOrder.getNo());
        }
        ((TextView) findViewById(R.id.tv_tihuo_time)).setText("提货时间：" + getIntent().getStringExtra("tihuo_time"));
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        } else if (v.getId() == R.id.btn_submit && lateOrder != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("orderId", lateOrder.getId());
            map.put("shipperId", shipperId);
            map.put("score", (int) rb_comment.getRating());
            map.put("content", et_comment.getText().toString());
            HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
                @Override
                public void onStart() {
                    popDialog.show(OrderTranCommentActivity.this);
                }

                @Override
                public void onNext(Map<String, Object> body) {
                    BaseResponse response = new BaseResponse(body);
                    if (response.success) {
                        showToastShort(getString(R.string.order_comment_done));
                        iActManage.finishActivity(OrderTranCommentActivity.this);
                    } else {
                        showToastShort(response.msg);
                    }
                }

                @Override
                public void onCompleted() {
                    popDialog.hide();
                }
            }, HttpClient.getService(ApiService.class).VhcComment(map));
        }
    }
}
