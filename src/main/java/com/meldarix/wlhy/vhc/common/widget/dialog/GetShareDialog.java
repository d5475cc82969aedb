package com.meldarix.wlhy.vhc.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.entity.ShareOrder;

/**
 * 收到的货源分享：显示货源概要，“查看详情”交给监听者
 */
public class GetShareDialog extends Dialog {
    private final TextView tv_route;
    private final TextView tv_goods;
    private final TextView tv_time;
    private ShareOrder shareOrder;
    private OnClickDetailListener listener;

    public interface OnClickDetailListener {
        void onClick(ShareOrder shareOrder);
    }

    public GetShareDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_get_share);
        tv_route = findViewById(R.id.tv_share_route);
        tv_goods = findViewById(R.id.tv_share_goods);
        tv_time = findViewById(R.id.tv_share_time);
        findViewById(R.id.btn_share_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_share_detail).setOnClickListener(v -> {
            if (listener != null && shareOrder != null) {
                listener.onClick(shareOrder);
            }
        });
    }

    public void setOnClickDetailListener(OnClickDetailListener listener) {
        this.listener = listener;
    }

    public void setShareMessage(ShareOrder shareOrder) {
        this.shareOrder = shareOrder;
        tv_route.setText(shareOrder.getFromcity() + " → " + shareOrder.getTocity());
        tv_goods.setText(shareOrder.getGoostype() + "  " + shareOrder.getWeightDes());
        tv_time.setText("提货时间：" + shareOrder.getDeliTime());
    }
}
