/*
 * Shows an order's route, volume, weight and total charge, and lets the user propose a new total
 * charge and remark or answer a change request. initData fills the inputs from the serialized
 * order in the intent extras, then asks the server for any change record through getOrderChg.
 * ConnectServer passes that reply to initModOrder, which picks the enabled inputs, visible buttons
 * and notice text from chg_type, chg_status and order_status. mod_order holds a snapshot of the
 * displayed values, and checkWrite compares the live inputs against it to turn the submit button
 * on or off. Submit posts updateOrder, confirm and refuse post saveOrderChg, and a successful
 * reply closes the screen.
 */
package com.meldarix.wlhy.vhc.module.order;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.StringUtils;
import com.meldarix.wlhy.vhc.common.widget.LayoutEnterButton;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.MyUser;
import com.meldarix.wlhy.vhc.entity.RunOrderDetail;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderTranModActivity extends BaseActivity {

    /**
     * The four rows hold, in order, the amount, volume, weight and total charge; getToStore and
     * the submit in onClick read them in that order.
     */
    private LayoutEnterButton lbtn_1, lbtn_2, lbtn_3, lbtn_4;
    private LinearLayout ll_address;
    private LinearLayout ll_change_status;
    //保执下初始获取到的值
    private ModOrder mod_order;
    /**
     * Request tags given to ConnectServer so one callback class can tell the change-record query
     * apart from the submit.
     */
    private final int CALLBACK_GET_ENABLE = 0, CALLBACK_SUBMIT = 1;
    /**
     * Stays empty when no order arrives in the extras; initData still sends its query, with an
     * empty id.
     */
    private String order_id = "";
    private EditText et_remake;
    private Button btn_mod, btn_confirm, btn_refuse;
    private LinearLayout detail_view;
    private MyUser myUser;
    /**
     * Order status taken from the extras; values of 30 and above send both initModOrder and the
     * no-record path in ConnectServer to their locked branches.
     */
    private int order_status = 0;
    private TextView tv_to_address;
    private TextView tv_from_address;
    private TextView tv_shipper_name;
    private TextView tv_change_status;
    private TextView tv_order_no;
    private TextView tv_beizhu;
    private ListView list_pre, list_aft;
    private String no;
    /**
     * Change record id taken from the order in the extras; saveOrderChg sends it, so confirm and
     * refuse act on that record only.
     */
    private long chg_id;
    private String shipper_id;
    /**
     * Set from the server's change record in initModOrder and sent unchanged by saveOrderChg; it
     * stays null until that reply arrives.
     */
    private String remark;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_mod);
    }

    @Override
    public void initUI() {
        TextView titleView = (TextView) findViewById(R.id.tv_title_bar_title);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_refuse = (Button) findViewById(R.id.btn_refuse);
        tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
        tv_order_no = (TextView) findViewById(R.id.tv_order_no);
        titleView.setText(getString(R.string.order_mod_title));
        btn_mod = (Button) findViewById(R.id.btn_mod);
        lbtn_1 = (LayoutEnterButton) findViewById(R.id.lbtn_1);
        lbtn_2 = (LayoutEnterButton) findViewById(R.id.lbtn_2);
        lbtn_3 = (LayoutEnterButton) findViewById(R.id.lbtn_3);
        lbtn_4 = (LayoutEnterButton) findViewById(R.id.lbtn_4);
        et_remake = (EditText) findViewById(R.id.et_remake);
        detail_view = (LinearLayout) findViewById(R.id.detail_view);
        list_aft = (ListView) findViewById(R.id.list_aft);
        list_pre = (ListView) findViewById(R.id.list_pre);
        tv_shipper_name = (TextView) findViewById(R.id.tv_shipper_name);
        tv_from_address = (TextView) findViewById(R.id.tv_from_address);
        tv_to_address = (TextView) findViewById(R.id.tv_to_address);
        tv_change_status = (TextView) findViewById(R.id.tv_change_status);
        ll_change_status = (LinearLayout) findViewById(R.id.ll_change_status);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        list_pre = (ListView) findViewById(R.id.list_pre);
        // Only the total-charge row gets money formatting, with 元 shown after the value.
        lbtn_4.setMoneyFormat(true);
        lbtn_4.setPreUnit("", "元");

        // The activity handles these clicks in onClick; layout_error doubles as a retry that
        // repeats the change-record query.
        btn_mod.setOnClickListener(this);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.layout_error).setOnClickListener(this);

        btn_confirm.setOnClickListener(this);
        btn_refuse.setOnClickListener(this);
    }

    /**
     * Restricts a row to numeric input and passes 5 to setDMaxLen.
     */
    private void setLBTN(LayoutEnterButton lbtn) {
        lbtn.setDMaxLen(5);
        lbtn.setInputType(InputType.TYPE_CLASS_NUMBER);
    }


    @Override
    public void initData() {
        // Kept so saveOrderChg and the submit can read the user id and vhcId from it.
        myUser = MyUserManager.getInstance(this).getUser();
        // Each row gets its own EnterChange bound to it, so the listener checks and reformats only
        // the row that fired.
        lbtn_1.setSelectListener(new EnterChange(lbtn_1));

        lbtn_2.setSelectListener(new EnterChange(lbtn_2));
        lbtn_3.setSelectListener(new EnterChange(lbtn_3));
        lbtn_4.setSelectListener(new EnterChange(lbtn_4));
        // The order is read before the query so that initSet's values and the first mod_order
        // snapshot exist before initModOrder compares against them.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            RunOrderDetail order = (RunOrderDetail) b.getSerializable("order");
            if (order != null) {
                order_id = order.getId();
                order_status = order.getStatus();
                no = order.getNo();
                chg_id = order.getChg_id();
                initSet(order);
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("id", order_id);
        // The reply goes to ConnectServer with CALLBACK_GET_ENABLE, which either applies a change
        // record or takes the no-record path.
        HttpServices.execute(this, new ConnectServer(CALLBACK_GET_ENABLE), HttpClient.getService(ApiService.class).getOrderChg(map));
        // Overrides the setEnable(true) from initSet, so submit stays off until the reply decides.
        btn_mod.setEnabled(false);
    }

    /**
     * flag true confirms the change record and false refuses it; a reply whose flag is set closes
     * the screen, otherwise the server message is shown.
     */
    private void saveOrderChg(boolean flag) {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", myUser.getUserInfo().getUserId());
        map.put("chg_id", chg_id);
        map.put("is_confirm", flag);
        map.put("remark", remark);
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(OrderTranModActivity.this);
            }

            @Override
            public void onNext(Map<String, Object> obj) {
                BaseResponse response = new BaseResponse(obj);
                if (response.getFlag()) {
                    iActManage.finishActivity(OrderTranModActivity.this);
                } else {
                    showToastLong(response.msg);
                }
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }
        }, HttpClient.getService(ApiService.class).saveOrderChg(map));
    }

    /**
     * Fills the inputs from the order passed in; numeric getters are joined with "" to turn them
     * into text before they go into the rows.
     */
    private void initSet(RunOrderDetail order) {
        tv_order_no.setText("运单号：" + order.getNo());
        ll_address.setVisibility(View.VISIBLE);
        tv_from_address.setText(order.getFromcity());
        tv_to_address.setText(order.getTocity());
        lbtn_1.setValue(order.getGoodNo() + "");
        lbtn_2.setValue(order.getVolume());
        lbtn_3.setValue(order.getWeight());
        lbtn_4.setValue(order.getTotal_Amount() + "");
        // The snapshot is taken after the rows are filled, so checkWrite starts out seeing no
        // edits.
        mod_order = getToStore();
        // setEnable(true) still keeps rows 1 to 3 locked; only the total charge, the remark and
        // submit become active.
        setEnable(true);
    }

    /**
     * Reads the displayed values rather than the order, so call it only after the rows are filled;
     * its "new" fields serve only as checkWrite's baseline.
     */
    private ModOrder getToStore() {
        ModOrder modOrder = new ModOrder();
        modOrder.setNewAmt(lbtn_1.getValue());
        modOrder.setNewVolume(lbtn_2.getValue());
        modOrder.setNewWeight(lbtn_3.getValue());
        modOrder.setNewMainCharge(lbtn_4.getValue());
        modOrder.setApplyRemark(et_remake.getText().toString());
        return modOrder;
    }

    /**
     * Applies the server's change record; a null record returns at once and leaves the state from
     * initSet, with submit still off.
     */
    private void initModOrder(ModOrder obj) {
        if (obj == null) {
            return;
        }
        remark = obj.getRemark();
        // chg_type 1 swaps the route header for the shipper name and the change status name.
        if (obj.chg_type == 1) {
            ll_address.setVisibility(View.GONE);
            tv_shipper_name.setVisibility(View.VISIBLE);
            tv_shipper_name.setText("托运人：" + obj.getShipper_name());
            ll_change_status.setVisibility(View.VISIBLE);
            tv_change_status.setText(obj.getStatus_name());
        }
        // chg_d is optional; each list gets an adapter only when its side is present in the reply.
        if (obj.chg_d != null) {
            detail_view.setVisibility(View.VISIBLE);
            if (obj.chg_d.pre != null) {
                ListAdapter adapter = new ListAdapter(obj.chg_d.pre.data);
                list_pre.setAdapter(adapter);
            }
            if (obj.chg_d.aft != null) {
                ListAdapter adapter = new ListAdapter(obj.chg_d.aft.data);
                list_aft.setAdapter(adapter);
            }
        }
        // A row is replaced only when the record has a non-empty new value that differs from the
        // old one. For example, old "2.5" and new "3" show 3 with 2.5 as the old value; an empty
        // new value keeps the order's own figure.
        if (!TextUtils.isEmpty(obj.getNewVolume()) && !obj.getOldVolume().equals(obj.getNewVolume())) {
            lbtn_2.setOldValue("" + obj.getOldVolume());
            lbtn_2.setValue("" + obj.getNewVolume());
        }
        if (!TextUtils.isEmpty(obj.getNewWeight()) && !obj.getOldWeight().equals(obj.getNewWeight())) {
            lbtn_3.setOldValue("" + obj.getOldWeight());
            lbtn_3.setValue("" + obj.getNewWeight());
        }
        // Both charge getters format to two decimals before comparing, so "100" and "100.00" count
        // as equal and the row stays as it is.
        if (!TextUtils.isEmpty(obj.getNewMainCharge()) && !obj.getOldMainCharge().equals(obj.getNewMainCharge())) {
            lbtn_4.setOldValue("" + obj.getOldMainCharge());
            lbtn_4.setValue("" + obj.getNewMainCharge());
        }
        if (!TextUtils.isEmpty(obj.getApplyRemark())) {
            et_remake.setText(obj.getApplyRemark());
        }
        // Re-snapshots after the record's values are shown, so later edits are measured against
        // the record, not the original order.
        mod_order = getToStore();
        // Branch order matters. A null chg_status with order_status under 30 allows editing first,
        // so the next branch catches every finished order (30 and above), as the no-record path
        // locks them. The chg_status string comparisons below are reached only for a non-null
        // status with order_status under 30.
        if (obj.getChg_status() == null && order_status < 30) {
            setEnable(true);
            btn_mod.setVisibility(View.VISIBLE);
            btn_mod.setEnabled(true);
        } else if (order_status >= 30) {
            setEnable(false);
            tv_beizhu.setText("托运人已申请改价，请确认");
            comfireVisable(true);
        } else if (obj.getChg_status().equals("0")) {
            if (obj.chg_type == 1) {
                tv_beizhu.setText("发货人已申请改价，请确认");
                setEnable(false);
                comfireVisable(true);
            }else {
                showToastLong(getString(R.string.order_mod_unenable));
                tv_beizhu.setText(getString(R.string.order_mod_beizhu));
                setEnable(false);
            }
        } else if (obj.getChg_status().equals("-1")) {
            if (obj.getChg_type() == 1) {
                setEnable(true);
                btn_mod.setEnabled(true);
                comfireVisable(false);
                tv_beizhu.setText("您已拒绝改价请求");
            }else {
                setEnable(true);
                btn_mod.setEnabled(true);
                btn_mod.setVisibility(View.VISIBLE);
                tv_beizhu.setText(getString(R.string.order_mod_beizhu_refuse) + "\n备注：" + (TextUtils.isEmpty(obj.getRemark()) ? "无" : obj.getRemark()));
            }
        } else if (obj.getChg_status().equals("1")) {
            if (obj.chg_type == 1) {
                setEnable(true);
                comfireVisable(false);
                btn_mod.setEnabled(true);
                tv_beizhu.setText("您已同意改价请求");
            }else {
                setEnable(true);
                btn_mod.setEnabled(true);
                btn_mod.setVisibility(View.VISIBLE);
                tv_beizhu.setText(getString(R.string.order_mod_beizhu_agree) + "\n备注：" + (TextUtils.isEmpty(obj.getRemark()) ? "无" : obj.getRemark()));
            }
        }
    }

    /**
     * Shows or hides confirm and refuse together, so they never appear apart.
     */
    private void comfireVisable(boolean flag) {
        if (flag) {
            btn_confirm.setVisibility(View.VISIBLE);
            btn_refuse.setVisibility(View.VISIBLE);
        } else {
            btn_confirm.setVisibility(View.GONE);
            btn_refuse.setVisibility(View.GONE);
        }
    }

    /**
     * Rows 1 to 3 are disabled whatever the flag; the flag governs only the total charge, the
     * remark and submit.
     */
    private void setEnable(boolean flag) {
        lbtn_1.setEnabled(false);
        lbtn_2.setEnabled(false);
        lbtn_3.setEnabled(false);
        lbtn_4.setEnabled(flag);
        et_remake.setEnabled(flag);
        btn_mod.setEnabled(flag);
    }

    /**
     * Submit turns on as soon as any of the five fields is empty or differs from the mod_order
     * snapshot, and turns off only when all five match. For example, with a snapshot charge of
     * "100.00", typing 120 becomes "120.00" in EnterChange, differs, and enables submit.
     */
    private void checkWrite() {
        if (TextUtils.isEmpty(lbtn_1.getValue()) || !mod_order.getNewAmt().equals(lbtn_1.getValue())) {
            btn_mod.setEnabled(true);
        } else {
            if (TextUtils.isEmpty(lbtn_2.getValue()) || !mod_order.getNewVolume().equals(lbtn_2.getValue())) {
                btn_mod.setEnabled(true);
            } else {
                if (TextUtils.isEmpty(lbtn_3.getValue()) || !mod_order.getNewWeight().equals(lbtn_3.getValue())) {
                    btn_mod.setEnabled(true);
                } else {
                    if (TextUtils.isEmpty(lbtn_4.getValue()) || !mod_order.getNewMainCharge().equals(lbtn_4.getValue())) {
                        btn_mod.setEnabled(true);
                    } else {
                        if (TextUtils.isEmpty(et_remake.getText().toString()) || !mod_order.getApplyRemark().equals(et_remake.getText().toString())) {
                            btn_mod.setEnabled(true);
                        } else {
                            btn_mod.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils judges too fast are dropped, so a double tap does not send a
        // request twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_confirm:
                saveOrderChg(true);
                break;
            case R.id.btn_mod: {
                // Rejects a submit when volume, weight, charge and remark are all empty; the
                // amount row is not checked here.
                if (TextUtils.isEmpty(lbtn_2.getValue()) && TextUtils.isEmpty(lbtn_3.getValue()) && TextUtils.isEmpty(lbtn_4.getValue()) && TextUtils.isEmpty(et_remake.getText().toString())) {
                    showToastLong(getString(R.string.order_mod_wrong_none));
                    return;
                } else {
                    // Also rejected when none of rows 2 to 4 reports getState as true.
                    if (!lbtn_2.getState() && !lbtn_3.getState() && !lbtn_4.getState()) {
                        showToastLong(getString(R.string.order_mod_wrong_none));
                        return;
                    }
                    // The total charge must be non-empty, must not start with "." and must pass
                    // StringUtils.checkRange; the toast names the freight field.
                    if (TextUtils.isEmpty(lbtn_4.getValue()) || lbtn_4.getValue().startsWith(".") || !StringUtils.checkRange(lbtn_4.getValue())) {
                        showToastLong(getString(R.string.order_mod_wrong_right_input) + getString(R.string.order_mod_freight));
                        return ;
                    }
                }
                // Only non-empty fields are sent, while id and vhcId always are; the charge goes
                // under the key "allCharge".
                Map<String, Object> map = new HashMap<>();
                map.put("id", order_id);
                if (!TextUtils.isEmpty(lbtn_1.getValue())) {
                    map.put("amt", lbtn_1.getValue());
                }
                if (!TextUtils.isEmpty(lbtn_2.getValue())) {
                    map.put("volume", lbtn_2.getValue());
                }
                if (!TextUtils.isEmpty(lbtn_3.getValue())) {
                    map.put("weight", lbtn_3.getValue());
                }
                if (!TextUtils.isEmpty(lbtn_4.getValue())) {
                    map.put("allCharge", lbtn_4.getValue());
                }
                if (!TextUtils.isEmpty(et_remake.getText().toString())) {
                    map.put("applyRemark", et_remake.getText().toString());
                }
                map.put("vhcId", myUser.getUserInfo().getVhcId());
                // On success, ConnectServer's submit branch locks the inputs and closes the
                // screen.
                HttpServices.execute(this, new ConnectServer(CALLBACK_SUBMIT), HttpClient.getService(ApiService.class).updateOrder(map));
                break;
            }
            case R.id.btn_refuse:
                saveOrderChg(false);
                break;
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(OrderTranModActivity.this);
                break;
            // Retry after a failed query: repeats initData's request and turns submit off again
            // until the reply arrives.
            case R.id.layout_error: {
                Map<String, Object> map = new HashMap<>();
                map.put("id", order_id);
                HttpServices.execute(this, new ConnectServer(CALLBACK_GET_ENABLE), HttpClient.getService(ApiService.class).getOrderChg(map));
                btn_mod.setEnabled(false);
            }
            break;
        }
    }

    /**
     * Shared callback for the query and the submit; type picks the handling in onNext, and the
     * loading dialog is shown in mode 1.
     */
    private class ConnectServer implements CommCallBack<Map<String, Object>> {

        int type = 0;

        ConnectServer(int type) {
            this.type = type;
        }

        @Override
        public void onStart() {
            popDialog.show(OrderTranModActivity.this, 1);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> obj) {
            BaseResponse response = new BaseResponse(obj);
            if (response.success) {
                if (this.type == CALLBACK_GET_ENABLE) {//询问是否允许修改值
                    setNetView(true);
                    // Empty data means there is no change record. Under status 30 nothing changes,
                    // so submit stays off from initData or the retry; from 30 up the inputs lock
                    // and a notice is shown.
                    if (!TextUtils.isEmpty(response.getData())) {
                        ModOrder modOrder = response.getObj(ModOrder.class);
                        initModOrder(modOrder);
                    } else {
                        if (order_status >= 30) {
                            setEnable(false);
                            showToastLong(getString(R.string.order_mod_unenable_finish));
                            tv_beizhu.setText(getString(R.string.order_mod_beizhu));
                        }
                    }
                } else {
                    setEnable(false);
                    showToastLong(getString(R.string.order_mod_submit_suceed));
                    iActManage.finishActivity(OrderTranModActivity.this);
                }
            } else {
                // A failed query swaps in the error layout, so tapping it retries. Code 1001 shows
                // only the server message; other codes show a timeout toast and lock the inputs
                // for the query, or the server message for the submit.
                if (this.type == CALLBACK_GET_ENABLE) {
                    setNetView(false);
                }
                if (response.getCode() == 1001) {
                    showToastLong(response.msg);
                } else {
                    if (this.type == CALLBACK_GET_ENABLE) {
                        showToastLong(getString(R.string.net_timeout_error));
                        setEnable(false);
                    } else {
                        showToastLong(response.msg);
                    }
                    popDialog.hide();
                }
            }
        }

    }

    /**
     * Switches between the order content and the error layout; exactly one of the two is visible
     * after each call.
     */
    private void setNetView(boolean flag) {
        if (flag) {
            findViewById(R.id.layout_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_error).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_msg).setVisibility(View.GONE);
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 值变化的监听
     */
    private class EnterChange implements LayoutEnterButton.SelectListener {
        /**
         * The row this listener belongs to, fixed at construction.
         */
        LayoutEnterButton obj;

        /**
         * Always two decimals with at least one integer digit: "5" becomes "5.00" and "0.5"
         * becomes "0.50".
         */
        DecimalFormat dformat = new DecimalFormat("#0.00");

        EnterChange(LayoutEnterButton obj) {
            this.obj = obj;
        }

        @Override
        public void onSelect() {
            // A bare "0" or a value starting with "." is cleared and submit is turned off.
            if ("0".equals(obj.getValue()) || obj.getValue().startsWith(".")) {
                showToastLong(getString(R.string.order_mod_wrong_input));
                btn_mod.setEnabled(false);
                obj.setValue("");
            } else if (!StringUtils.checkRange(obj.getValue())) {
                showToastLong(getString(R.string.order_mod_wrong_input_out));
                btn_mod.setEnabled(false);
            } else {
                // Valid input is rewritten to two decimals, for example "12.5" to "12.50", before
                // checkWrite compares it; an empty row stays empty.
                String give = "";

                if (!TextUtils.isEmpty(obj.getValue())) {
                    give = dformat.format(Double.parseDouble(obj.getValue()));
                }
                obj.setValue(give);
                checkWrite();
            }
        }
    }

    /**
     * Backs the before and after lists; each row shows the item type, " : ", then old→new. It
     * inflates a fresh row on every call instead of reusing convertView.
     */
    public class ListAdapter extends BaseAdapter {
        private List<ModOrder.Data> dataList;

        public ListAdapter(List<ModOrder.Data> obj) {
            this.dataList = obj;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(OrderTranModActivity.this).inflate(R.layout.activity_mod_list_item, null);
            TextView type = (TextView) view.findViewById(R.id.type);
            TextView amt = (TextView) view.findViewById(R.id.amt);
            type.setText(dataList.get(position).getType());
            type.append(" : ");
            amt.setText(dataList.get(position).getOldAmt() + "→" + dataList.get(position).getNewAmt());
            return view;
        }
    }

    /**
     * 修改字段数据
     */
    private class ModOrder {
        /**
         * Old and new pairs for volume, weight, total charge and amount, all defaulting to empty
         * strings; only the new values are filled by getToStore for the snapshot.
         */
        String oldVolume = "", oldWeight = "", oldMainCharge = "", oldAmt = "";
        String newVolume = "", newWeight = "", newMainCharge = "", newAmt = "";
        /**
         * chg_status has no default, so a reply without it leaves null, which selects the first
         * branch in initModOrder.
         */
        String remark = "", applyRemark = "", chg_status;
        int status = 0;
        /**
         * Optional before and after item lists, read by initModOrder only when present.
         */
        ChgD chg_d;
        String type_name, shipper_name, status_name;
        /**
         * The value 1 selects the shipper header and the confirm-or-answer variants in
         * initModOrder.
         */
        int chg_type;

        public String getStatus_name() {
            return status_name;
        }

        public void setStatus_name(String status_name) {
            this.status_name = status_name;
        }

        public String getChg_status() {
            return chg_status;
        }

        public void setChg_status(String chg_status) {
            this.chg_status = chg_status;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public int getChg_type() {
            return chg_type;
        }

        public void setChg_type(int chg_type) {
            this.chg_type = chg_type;
        }

        public String getShipper_name() {
            return shipper_name;
        }

        public void setShipper_name(String shipper_name) {
            this.shipper_name = shipper_name;
        }

        public String getOldVolume() {
            return oldVolume;
        }

        public void setOldVolume(String oldVolume) {
            this.oldVolume = oldVolume;
        }

        public String getOldWeight() {
            return oldWeight;
        }

        public void setOldWeight(String oldWeight) {
            this.oldWeight = oldWeight;
        }

        /**
         * dformat is transient and may be null on an instance built by the response parser, so it
         * is created here on first use. The raw field is left unchanged and only the returned text
         * is formatted: "1500" gives "1500.00", while text that is not a number makes parseDouble
         * throw.
         */
        public String getOldMainCharge() {
            if (dformat == null) {
                dformat = new DecimalFormat("#0.00");
            }
            if (!TextUtils.isEmpty(oldMainCharge)) {
                return dformat.format(Double.parseDouble(oldMainCharge));
            }
            return oldMainCharge;
        }

        public void setOldMainCharge(String oldMainCharge) {
            this.oldMainCharge = oldMainCharge;
        }

        public String getOldAmt() {
            return oldAmt;
        }

        public void setOldAmt(String oldAmt) {
            this.oldAmt = oldAmt;
        }

        public String getNewVolume() {
            return newVolume;
        }

        public void setNewVolume(String newVolume) {
            this.newVolume = newVolume;
        }

        public String getNewWeight() {
            return newWeight;
        }

        public void setNewWeight(String newWeight) {
            this.newWeight = newWeight;
        }

        /**
         * Formats like getOldMainCharge. Because getToStore stores raw row text, checkWrite
         * compares each row's text against this two-decimal form.
         */
        public String getNewMainCharge() {
            if (dformat == null) {
                dformat = new DecimalFormat("#0.00");
            }
            if (!TextUtils.isEmpty(newMainCharge)) {
                return dformat.format(Double.parseDouble(newMainCharge));
            }
            return newMainCharge;
        }

        public void setNewMainCharge(String newMainCharge) {
            this.newMainCharge = newMainCharge;
        }

        public String getNewAmt() {
            return newAmt;
        }

        public void setNewAmt(String newAmt) {
            this.newAmt = newAmt;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getApplyRemark() {
            return applyRemark;
        }

        public void setApplyRemark(String applyRemark) {
            this.applyRemark = applyRemark;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Wrapper for the two sides of a change; Pre and Aft share one shape, each holding the
         * list that ListAdapter shows.
         */
        public class ChgD {
            Pre pre;
            Aft aft;
        }

        public class Pre {
            List<Data> data;
        }

        public class Aft {
            List<Data> data;
        }

        /**
         * One changed item: a type label with its old and new amounts as text.
         */
        public class Data {
            String type, newAmt, oldAmt;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getNewAmt() {
                return newAmt;
            }

            public void setNewAmt(String newAmt) {
                this.newAmt = newAmt;
            }

            public String getOldAmt() {
                return oldAmt;
            }

            public void setOldAmt(String oldAmt) {
                this.oldAmt = oldAmt;
            }
        }

        /**
         * Kept out of serialization by transient; both charge getters recreate it when it is null.
         */
        transient DecimalFormat dformat = new DecimalFormat("#0.00");
    }
}
