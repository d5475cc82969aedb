/*
 * Shows one bulk order, lets the driver set pickup and unloading times, and accepts the order in
 * two server steps. initData reads the "order_no" extra and requests the order detail. On success,
 * initOrder fills the views from the parsed BulkOrder. Tapping btn_ok runs acceptOrder. If the
 * accept call succeeds, its returned id is sent to makeDealDzOrder, and that call's id opens
 * OrderTranActivity. Each request gets its own ConnectServer tagged with a CallBackType, so
 * replies are routed to doSucess or doFail by call_type. Dispatch config flags read in dzConfig
 * hide some info and charge rows.
 */
package com.meldarix.wlhy.vhc.module.order;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.common.widget.dialog.MapChooseDialog;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.BasicConfig;
import com.meldarix.wlhy.vhc.entity.BulkOrder;
import com.meldarix.wlhy.vhc.module.goodowner.GoodOwnerActivity;
import com.meldarix.wlhy.vhc.timeselector.TimeSelector;
import com.meldarix.wlhy.vhc.timeselector.Utils.TextUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanOrderActivity extends BaseActivity {

    /**
     * Filled from the intent extra. It is sent as "no" in the detail request and shown in tv_no.
     */
    private String order_no = "";
    /**
     * Starts as an empty BulkOrder. The CALL_BACK_GET success branch replaces it with the parsed
     * response before initOrder reads it.
     */
    private BulkOrder omsOrder = new BulkOrder();

    private TextView tv_shipper_name;
    private TextView tv_no;
    private TextView tv_customerName;
    private TextView tv_projectName;
    private TextView tv_from_address;
    private TextView tv_end_address;
    private TextView tv_mileage;
    private TextView tv_singleWeight;
    private TextView tv_unitPrice;
    private TextView tv_handlingCharge;
    private LinearLayout view_goods;
    private TextView tv_cust_no;
    private LinearLayout ll_cust_no;
    private LinearLayout agent_layout;
    private LinearLayout ll_bulkType;
    private Button btn_ok;
    private LinearLayout ll_unitPrice;
    private LinearLayout ll_handlingCharge;
    private LinearLayout ll_oilFee;
    private LinearLayout ll_deposit;
    private TextView tv_oilFee;
    private TextView tv_deposit;

    /**
     * Shared by both time fields for parsing, display, the picker's start value and the
     * deliTime/arriTime request values. It works to the minute, so seconds are dropped.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private TextView tv_start_time, tv_end_time;
    /**
     * A new selector is built on every timeShow call.
     */
    TimeSelector timeSelector;

    /**
     * Shows the "gpsX,gpsY" string that addressMsg stores as the address view's tag.
     */
    private MapChooseDialog mapChooseDialog;

    private String username;
    /**
     * Id returned by the make-deal call. It is passed as the string extra "orderid" to
     * OrderTranActivity.
     */
    private int orderId;

    private TextView agent_name;
    private TextView tv_bulkType;
    private TextView tv_title_bar_title;
    /**
     * 0 means the pickup field and 1 means the unloading field. onClick sets it before opening the
     * picker.
     */
    private int type;
    /**
     * Set to true once the user confirms a time in the picker. checkTime uses it to decide whether
     * a past pickup time is quietly moved to now or rejected.
     */
    private boolean isOperate;

    /**
     * Tags each request so replies are routed in doSucess/doFail, and so onStart/onCompleted know
     * whether to show or hide the loading dialog.
     */
    private interface CallBackType {
        int CALL_BACK_GET = 0;
        int CALL_BACK_ACCEPT = 1;
        int CALL_BACK_MAKEDEAL = 2;
    }

    /**
     * Both flags come from the dispatch config and stay false when no config exists. A true value
     * hides the matching rows in initData.
     */
    private boolean infoValid;
    private boolean chargeValid;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan_order);
    }

    @Override
    public void initUI() {
        tv_shipper_name = (TextView) findViewById(R.id.tv_shipper_name);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_from_address = (TextView) findViewById(R.id.tv_from_address);
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_end_address = (TextView) findViewById(R.id.tv_end_address);
        tv_singleWeight = (TextView) findViewById(R.id.tv_singleWeight);
        tv_unitPrice = (TextView) findViewById(R.id.tv_unitPrice);
        tv_handlingCharge = (TextView) findViewById(R.id.tv_handlingCharge);
        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_cust_no = (TextView) findViewById(R.id.tv_cust_no);
        ll_cust_no = (LinearLayout) findViewById(R.id.ll_cust_no);
        tv_customerName = (TextView) findViewById(R.id.tv_customerName);
        tv_projectName = (TextView) findViewById(R.id.tv_projectName);
        view_goods = (LinearLayout) findViewById(R.id.view_goods);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.view_goodowner).setOnClickListener(this);

        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText("订单详情");
        btn_ok.setOnClickListener(this);
        agent_layout = (LinearLayout) findViewById(R.id.agent_layout);
        agent_name = (TextView) findViewById(R.id.agent_name);
        tv_bulkType = (TextView) findViewById(R.id.tv_bulkType);
        ll_bulkType = (LinearLayout) findViewById(R.id.ll_bulkType);
        ll_unitPrice = (LinearLayout) findViewById(R.id.ll_unitPrice);
        ll_handlingCharge = (LinearLayout) findViewById(R.id.ll_handlingCharge);
        ll_oilFee = (LinearLayout) findViewById(R.id.ll_oilFee);
        ll_deposit = (LinearLayout) findViewById(R.id.ll_deposit);
        tv_oilFee = (TextView) findViewById(R.id.tv_oilFee);
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
    }

    @Override
    public void initData() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Bundle bundle = this.getIntent().getExtras();
        // The detail request is only started here; its result arrives later through ConnectServer,
        // after the setup below has run.
        order_no = bundle.getString("order_no");
        getOrder();

        mapChooseDialog = new MapChooseDialog(this);

        // acceptOrder attaches GPS coordinates only if mLocationInfo is non-null by the time the
        // driver accepts.
        startLocation(false);

        // Falls back to the driver name when the user name is null.
        username = myuser.getUserInfo().getName() != null ? myuser.getUserInfo().getName() : myuser.getUserInfo().getDriver_name();

        // Must run before the flag checks below, which read the fields it sets.
        dzConfig();

        if(infoValid){
            ll_bulkType.setVisibility(View.GONE);
            ll_unitPrice.setVisibility(View.GONE);
        }
        if (chargeValid) {
            ll_handlingCharge.setVisibility(View.GONE);
            ll_oilFee.setVisibility(View.GONE);
            ll_deposit.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void getOrder() {
        Map<String, Object> params = new HashMap<>();
        params.put("no", order_no);
        HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_GET), HttpClient.getService(ApiService.class).omsOrderDetailForDz(params));
    }

    /**
     * Runs only from the CALL_BACK_GET success branch, after omsOrder holds the parsed detail.
     */
    private void initOrder() {
        BulkOrder.Order order = omsOrder.getOrder();
        addressMsg(order);
        tv_no.setText(order_no);
        if (order.getCustomer() != null) {
            tv_customerName.setText(order.getCustomer().getName());
        } else {
            tv_customerName.setText("无");
        }
        if (order.getProject() != null) {
            tv_projectName.setText(order.getProject().getName());
        } else {
            tv_projectName.setText("无");
        }

        // The customer-number row is shown only for a non-empty value; otherwise it keeps its
        // layout default.
        if (!TextUtil.isEmpty(order.getCustNo())) {
            ll_cust_no.setVisibility(View.VISIBLE);
            tv_cust_no.setText(order.getCustNo());
        }
        tv_shipper_name.setText(order.getShipper().getName());
        // Pickup time defaults to now, and handleTime derives the arrival time from it. If the
        // one-way time is 0, tv_end_time is left as the layout sets it.
        String time = format.format(new Date());
        tv_start_time.setText(time);
        handleTime(time, 0);

        // One drawable instance, bounded to 45x45, is used as the edit icon on both time fields.
        Drawable drawable1 = getResources().getDrawable(R.drawable.edit);
        drawable1.setBounds(0, 0, 45, 45);
        tv_start_time.setCompoundDrawables(null, null, drawable1, null);
        tv_start_time.setCompoundDrawablePadding(10);
        tv_start_time.setOnClickListener(this);

        tv_end_time.setCompoundDrawables(null, null, drawable1, null);
        tv_end_time.setCompoundDrawablePadding(10);
        tv_end_time.setOnClickListener(this);
        String mile = omsOrder.getOrder().getMileage();
        // An empty mileage prints as "0公里", because the int 0 is turned into a string by the
        // concatenation.
        tv_mileage.setText((TextUtils.isEmpty(mile) ? 0 : mile) + "公里");
        tv_unitPrice.setText(omsOrder.getUnitPrice() + "元");

        String handlingCharge = omsOrder.getHandlingCharge();
        tv_handlingCharge.setText((TextUtils.isEmpty(handlingCharge) ? 0 : handlingCharge) + "元");
        String unit;
        BulkOrder.BulkType bulkType = omsOrder.getBulkType();
        // A bulk type value of 0 selects tons (吨), and the goods rows then use weights. Any other
        // value, or a null type, selects cubic meters (方) with volumes.
        if (bulkType != null && bulkType.getValue() == 0) {
            unit = "吨";
        } else {
            unit = "方";
        }
        List<BulkOrder.Goods> goodslist = omsOrder.getGoods();
        LayoutInflater inflater = getLayoutInflater();
        // Each goods entry inflates one row appended to view_goods. The container becomes visible
        // only when the list has at least one entry.
        for (BulkOrder.Goods goodss : goodslist) {
            view_goods.setVisibility(View.VISIBLE);
            View goodsView = inflater.inflate(R.layout.omsorder_goods_item, null);
            TextView tv_goods_name = (TextView) goodsView.findViewById(R.id.tv_goods_name);
            TextView tv_unitWorth = (TextView) goodsView.findViewById(R.id.tv_unitWorth);
            TextView tv_goods_detail = (TextView) goodsView.findViewById(R.id.tv_goods_detail);

            tv_goods_name.setText(goodss.getGoods_name());
            tv_unitWorth.setText(goodss.getUnitWorth() + "元");

            if (bulkType != null && bulkType.getValue() == 0) {
                tv_goods_detail.setText(goodss.getGoods_name() + " 总共" + goodss.getWeight() + unit + "，剩余" + goodss.getWeightValid() + unit);
            } else {
                tv_goods_detail.setText(goodss.getGoods_name() + " 总共" + goodss.getVolume() + unit + "，剩余" + goodss.getVolumeValid() + unit);
            }
            view_goods.addView(goodsView);
        }

        BulkOrder.Bulk bulk = omsOrder.getBulk();
        // The agent notice appears only when an agent with a non-empty name is set. Otherwise the
        // row is hidden.
        if (bulk.getAgentVhc() != null && !TextUtils.isEmpty(bulk.getAgentVhc().getName())) {
            agent_layout.setVisibility(View.VISIBLE);
            agent_name.setText("该运单由[" + bulk.getAgentVhc().getName() + "]代为收款");
        } else {
            agent_layout.setVisibility(View.GONE);
        }

        tv_singleWeight.setText((omsOrder.getSingleWeight() + unit));

        String or = bulk.getOilFee();
        tv_oilFee.setText((TextUtils.isEmpty(or) ? 0 : or) + "元");

        String de = bulk.getDeposit();
        tv_deposit.setText((TextUtils.isEmpty(de) ? 0 : de) + "元");

        tv_bulkType.setText("单车" + unit + "位：");
    }

    /**
     * A GpsX of 0 is treated as having no coordinates. In that case the address gets no map icon,
     * no tag and no click handler, so onClick never casts a missing tag for it.
     */
    private void addressMsg(BulkOrder.Order order) {
        BulkOrder.Address loadAddr = order.getLoadAddr();
        Drawable img_1 = getResources().getDrawable(R.drawable.location_click);
        tv_from_address.setText(loadAddr.getRegion() + loadAddr.getAddress());
        if (loadAddr.getGpsX() != 0) {
            tv_from_address.setTag(loadAddr.getGpsX() + "," + loadAddr.getGpsY());
            img_1.setBounds(0, 0, 60, 60);
            tv_from_address.setCompoundDrawables(null, null, img_1, null);
            tv_from_address.setOnClickListener(this);
        }

        BulkOrder.Address unloadedAddr = order.getUnloadAddr();
        tv_end_address.setText(unloadedAddr.getRegion() + unloadedAddr.getAddress());
        if (unloadedAddr.getGpsX() != 0) {
            tv_end_address.setTag(unloadedAddr.getGpsX() + "," + unloadedAddr.getGpsY());
            // Reuses the same drawable and bounds as the load address.
            img_1.setBounds(0, 0, 60, 60);
            tv_end_address.setCompoundDrawables(null, null, img_1, null);
            tv_end_address.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Drops taps that ClickUtils reports as too fast, so double taps cannot, for example, send
        // two accept requests.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.view_goodowner:
                Bundle bundle = new Bundle();
                // Opens the shipper's page keyed by the shipper id from the loaded order.
                bundle.putInt("shipper_id", omsOrder.getOrder().getShipper().getId());
                startActivity(GoodOwnerActivity.class, bundle);
                break;
            case R.id.btn_ok:
                acceptOrder();
                break;
            case R.id.tv_start_time:
                type = 0;
                timeShow(tv_start_time, type);
                break;
            case R.id.tv_end_time:
                type = 1;
                timeShow(tv_end_time, type);
                break;
            case R.id.tv_from_address:
                mapChooseDialog.show((String) view.getTag());
                break;
            case R.id.tv_end_address:
                mapChooseDialog.show((String) view.getTag());
                break;
            default:
                break;
        }
    }

    //时间选择器
    private void timeShow(final TextView view, final int type) {
        // The field's current text becomes the picker's starting value.
        Date date = null;
        try {
            // The field's own text is the picker's starting value. An empty or unparsable field
            // starts from the current time instead.
            date = format.parse(view.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        // Re-formatting gives the picker a value in the same pattern the field uses.
        String time = format.format(date);
        // A confirmed pick writes the time into the field, marks the times as user-set, and
        // recomputes the opposite field from it.
        timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                view.setText(time);
                isOperate = true;
                handleTime(time, type);
            }
        }, time, "2050-1-1 24:00");
        String message;
        if (type == 0) {
            message = "请选择提货时间";
        } else {
            message = "请选择卸货时间";
        }
        timeSelector.setTitle(message);
        timeSelector.setIsLoop(true);
        timeSelector.show();
    }

    //时间处理，提货时间确定后，到达时间自动推算出来，卸货时间确定后，提货时间自动推算出来。
    private void handleTime(String time, int type) {
        Date date = null;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // One-way time is in hours. A value of 0 means nothing can be derived, so the other field
        // is left alone.
        double hour = omsOrder.getOneWayTime();
        if (omsOrder.getOneWayTime() == 0) return;

        //当选择提货时间时，到达时间自动推算出来
        if (type == 0) {
            // For example, with 2.5 hours the offset is 2.5*3600000 = 9000000 ms, so a pickup at
            // 08:00 gives an arrival of 10:30. The else branch subtracts the same offset, so
            // unloading at 18:00 gives a pickup of 15:30.
            long l = date.getTime() + new Double(hour * 60 * 60 * 1000).longValue();
            Date date1 = new Date(l);
            String s = format.format(date1);
            tv_end_time.setText(s);
        } else {
            //当选择卸货时间时，提货时间自动推算出来
            long l = date.getTime() - new Double(hour * 60 * 60 * 1000).longValue();
            Date date1 = new Date(l);
            String s = format.format(date1);
            tv_start_time.setText(s);
        }
    }

    //接单
    private void acceptOrder() {
        // A false result shows the message that the pickup time cannot be earlier than now, and no
        // request is sent.
        if (!checkTime()) {
            showToastLong("提货时间不能早于当前时间");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Sends the bulk id, the vehicle id, optional coordinates, and both times exactly as the
        // fields display them.
        params.put("bulk", omsOrder.getBulk().getId());
        params.put("vhc", myuser.getUserInfo().getVhcId());
        if (mLocationInfo != null) {
            params.put("gpsx", mLocationInfo.getLongitude());
            params.put("gpsy", mLocationInfo.getLatitude());
        }
        params.put("deliTime", tv_start_time.getText().toString());
        params.put("arriTime", tv_end_time.getText().toString());
        HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_ACCEPT), HttpClient.getService(ApiService.class).acceptDzOrderForApp(params));
    }

    //检查时间是否有效
    private boolean checkTime() {
        // A start time equal to or later than now passes. If the start is in the past and the user
        // never picked a time, it is reset to now and the arrival is recomputed. For example, the
        // page loads at 09:00 and accept is tapped at 09:05, so the start becomes 09:05 and the
        // check passes. A past time the user chose explicitly fails. An unparsable field also
        // fails.
        Date now = new Date();
        Date date = null;
        try {
            date = format.parse(tv_start_time.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return false;
        }
        if (date.getTime() >= now.getTime()) {
            return true;
        } else if (!isOperate) {
            String time = format.format(new Date());
            tv_start_time.setText(time);
            handleTime(time, 0);
            return true;
        } else {
            return false;
        }
    }

    //调度制单接口
    private void makeDealDzOrder(int id) {
        // Second step of accepting. It is called only with the id returned by a successful accept
        // response.
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_MAKEDEAL), HttpClient.getService(ApiService.class).makeDealDzOrder(params));
    }

    private void doSucess(int type, BaseResponse response) {
        switch (type) {
            case CallBackType.CALL_BACK_GET:
                omsOrder = GsonUtils.fromJson(response.getData(), BulkOrder.class);
                initOrder();
                break;
            case CallBackType.CALL_BACK_ACCEPT:
                // The returned data is parsed as a double and then truncated, so "123.0" becomes
                // 123, before being passed to the make-deal step.
                makeDealDzOrder((int) Double.parseDouble(response.data));
                break;
            case CallBackType.CALL_BACK_MAKEDEAL:
                orderId = (int) Double.parseDouble(response.data);
                showToastLong("接单成功");
                // Confirming the dialog opens the operation-order detail with location tracking
                // requested, then finishes this screen.
                showTiShiDialog(1, "提示", "接单成功，点击确认将跳转到运作单详情", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderid", orderId + "");
                        bundle.putBoolean("start_Location", true);
                        startActivity(OrderTranActivity.class, bundle);
                        iActManage.finishActivity(ScanOrderActivity.this);
                    }
                }, "确认");
                break;
            default:
                break;
        }
    }

    /**
     * Every call type shows the server message. A null response shows nothing.
     */
    private void doFail(int type, BaseResponse response) {
        switch (type) {
            case CallBackType.CALL_BACK_GET:
                if (response != null) {
                    showToastShort(response.msg);
                }
                break;
            case CallBackType.CALL_BACK_ACCEPT:
                if (response != null) {
                    showToastShort(response.msg);
                }
                break;
            case CallBackType.CALL_BACK_MAKEDEAL:
                if (response != null) {
                    showToastShort(response.msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 网络交互处理
     */
    private class ConnectServer implements CommCallBack<Map<String, Object>> {
        /**
         * Defaults to the detail request but is always overwritten by the constructor.
         */
        int call_type = CallBackType.CALL_BACK_GET;

        ConnectServer(int type) {
            this.call_type = type;
        }

        @Override
        public void onStart() {
            // No dialog is shown for the make-deal call, and onCompleted does not hide it after
            // accept. Together this keeps one loading dialog open from the start of accept until
            // make-deal completes.
            if (call_type != CallBackType.CALL_BACK_MAKEDEAL) {
                popDialog.show(ScanOrderActivity.this, 1);
            }
        }

        @Override
        public void onCompleted() {
            if (call_type != CallBackType.CALL_BACK_ACCEPT) {
                popDialog.hide();
            }
        }

        @Override
        public void onNext(Map<String, Object> orderResp) {
            // A failed reply hides the dialog explicitly, because a failed accept would otherwise
            // leave the dialog open, since its onCompleted skips the hide.
            BaseResponse response = new BaseResponse(orderResp);
            if (response.success) {
                doSucess(call_type, response);
            } else {
                popDialog.hide();
                doFail(call_type, response);
            }
        }
    }

    //读取调度配置，决定是否隐藏信息项和费用项
    private void dzConfig() {
        // A missing config or missing dispatch section leaves both flags false, so every row stays
        // visible.
        BasicConfig basicConfig = BaseInfoManager.getBasicConfig(this);
        if (basicConfig != null) {
            BasicConfig.DzConfig dzConfig = basicConfig.getDzConfig();
            if (dzConfig != null) {
                infoValid = dzConfig.isInfoValid();
                chargeValid = dzConfig.isChargeValid();
            }
        }
    }
}
