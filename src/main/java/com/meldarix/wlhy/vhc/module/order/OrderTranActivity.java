/*
 * Shows one waybill's details and the driver's actions on it. Each onStart fires two requests, one
 * for the order detail and one for its custom steps, and OrderRequestCallback passes both
 * responses to handlerMsg. handlerMsg fills the views and decides which buttons show, going by
 * status, unit price, dispatch type, agent rights and change id. The parsed order and its address
 * lists are shared state that onClick, the popup menu and the step views read later, so most
 * actions expect a detail to have loaded. Taps open other screens, send address-change or load
 * confirmations, or download the order's protocol PDF to external storage.
 */
package com.meldarix.wlhy.vhc.module.order;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.common.http.ClientAPIAbstract;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.request.ModifyAddrRequest;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.common.util.IActivityManager;
import com.meldarix.wlhy.vhc.common.util.StringUtil;
import com.meldarix.wlhy.vhc.common.util.StringUtils;
import com.meldarix.wlhy.vhc.common.util.TelephonyUtils;
import com.meldarix.wlhy.vhc.common.widget.DragFloatActionButton;
import com.meldarix.wlhy.vhc.common.widget.OrderAddressView2;
import com.meldarix.wlhy.vhc.common.widget.dialog.CustomDialog;
import com.meldarix.wlhy.vhc.common.widget.dialog.CustomDialog1;
import com.meldarix.wlhy.vhc.common.widget.dialog.CustomDialogCancel;
import com.meldarix.wlhy.vhc.common.widget.dialog.CustomListDialog;
import com.meldarix.wlhy.vhc.common.widget.dialog.EditOrderTranDialog;
import com.meldarix.wlhy.vhc.common.widget.dialog.ListDialog;
import com.meldarix.wlhy.vhc.common.widget.dialog.MapChooseDialog;
import com.meldarix.wlhy.vhc.common.widget.dialog.RecFailOrderDialog;
import com.meldarix.wlhy.vhc.constant.Constant;
import com.meldarix.wlhy.vhc.constant.ProductConfig;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.BasicConfig;
import com.meldarix.wlhy.vhc.entity.Dict;
import com.meldarix.wlhy.vhc.entity.LateOrder;
import com.meldarix.wlhy.vhc.entity.OrderAddress;
import com.meldarix.wlhy.vhc.entity.OrderAddressDialog;
import com.meldarix.wlhy.vhc.entity.OrderCharge;
import com.meldarix.wlhy.vhc.entity.OrderInfo;
import com.meldarix.wlhy.vhc.entity.OrderStep;
import com.meldarix.wlhy.vhc.entity.RunOrderDetail;
import com.meldarix.wlhy.vhc.entity.oms.OmsOrder;
import com.meldarix.wlhy.vhc.module.goodowner.GoodOwnerActivity;
import com.meldarix.wlhy.vhc.module.setting.PdfViewActivity;
import com.meldarix.wlhy.vhc.module.suggest.FeedBackActivity;
import com.meldarix.wlhy.vhc.safe.HashUtils;
import com.meldarix.wlhy.vhc.timeselector.Utils.TextUtil;
import com.meldarix.wlhy.vhc.view.StepsView;
import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.ResponseBody;

/**
 * 运单详情
 */
public class OrderTranActivity extends BaseActivity {
    /**
     * Declared as a FloatingActionButton but looked up and cast as a DragFloatActionButton. A tap
     * opens the order trace screen with the order id and number, and only does so after a detail
     * has loaded.
     */
    private FloatingActionButton clockIn_bt;
    private ImageButton goodsowner, usercamera;
    /**
     * Text views filled by handlerMsg on every detail response: order number, real pay amount,
     * goods summary, cargo value, remark and vehicle line.
     */
    private TextView tv_runorder_no, tv_runorder_daoshou, tv_runorder_goods, tv_runorder_goods_cargo, tv_runorder_des, tv_runorder_car;
    private StepsView steps_deli, steps_arri;
    private LinearLayout ll_deliSteps, ll_arriSteps;
    private TextView tv_deliSteps_detail, tv_arriSteps_detail;
    private FrameLayout fl_order_steps;
    /**
     * Set true by loadSteps once the steps response holds at least one pickup or unloading step,
     * and never set back to false. handlerMsg reads it to hide receipt upload and the camera for
     * unit-price orders.
     */
    private boolean hasSteps;

    /**
     * Action buttons whose visibility handlerMsg recomputes on each detail load. Later blocks in
     * handlerMsg override earlier ones, so ordermodify's final state depends on every block that
     * touches it.
     */
    private Button btn_receipt_look, btn_gettihuo, btn_getshouhuo, btn_comment, receiptupload, ordermodify;
    /**
     * Rebuilt each time the address-change option is chosen, from the old and new pickup and
     * arrival addresses in the order's add_chg. Its two buttons send a reject or accept decision
     * through ModifyCallBack.
     */
    private CustomDialogCancel tishiDialog;
    private Button change_confirm;

    /**
     * Load and unload confirmation button. handlerMsg hides it for unit-price orders and for
     * dispatch type 1.
     */
    private Button btn_load;

    /**
     * Simple layout for a single pickup and unloading address; handlerMsg swaps it with
     * orderAddressView when the order has more than two addresses.
     */
    private LinearLayout ll_one_address;

    private TextView tv_start_time, tv_from_address, tv_mileage, tv_end_time, tv_end_address;
    private ImageView warnning;
    private TextView tv_title_bar_title;
    private ImageView tv_title_bar_cancel;

    /**
     * Opens a two-item chooser whose picked index goes to abnormalJump.
     */
    private Button btn_report;


    /**
     * username 姓名
     */
    private String username;

    private LinearLayout order_cost;

    private View scl_content;

    /**
     * Detail parsed from the latest successful detail response. It is null until then, and
     * replaced on each refetch, either from onStart or after an accepted address change. Cases
     * that read it without checking expect a detail to have loaded first.
     */
    private RunOrderDetail order;

    private ImageView order_contextmenu;

    /**
     * Shared confirm dialog for the service phone and the contact calls. It is created in initData
     * and reused, so callers dismiss it before showing new content.
     */
    private CustomDialog1 dialog1;

    /**
     * Built once in initUI with a third label, then replaced by a fresh dialog every time
     * loadSubmitDialog runs.
     */
    private CustomDialog mDialog;

    /**
     * 菜单弹出层
     */
    private PopupWindow popupWindowMenu;

    /**
     * Multi-address view shown instead of ll_one_address when the order has more than two
     * addresses. The comment screen also reads its start time.
     */
    private OrderAddressView2 orderAddressView;

    /**
     * 提货点
     */
    List<OrderAddress> orderAddressTiHuo;

    /**
     * 收货点
     */
    List<OrderAddress> orderAddressShouHuo;
    /**
     * Pickup entries labelled with a running number from 1, followed by unloading entries numbered
     * the same way. Rebuilt on each detail load and passed to the contact dialog.
     */
    List<OrderAddressDialog> orderAddressDialog;

    /**
     * Read from the start_Location extra only when the intent carried no serialized LateOrder; it
     * defaults to false. When true, the location auth callback in handlerMsg also starts location
     * reporting.
     */
    private boolean startLocation;

    /**
     * Created once and reused by both ordermodify and change_confirm. Its first handler opens the
     * price change screen and its second handles the address change.
     */
    private EditOrderTranDialog editOrderTranDialog;

    private RatingBar rtb_tv_goodowner_lv;

    private View view_step_bottom_line, view_goodowner;

    private TextView tv_goodowner_name;
    /**
     * Holds one inflated row per charge step. handlerMsg clears and refills it, and the ll_arrow
     * tap toggles its visibility.
     */
    private LinearLayout view_pay;
    private TextView three_protocol;
    private LinearLayout agent_layout;
    private TextView tv_carnet_permission, tv_change_status;

    private LinearLayout tv_carnet_is_hide, ll_change_status;
    /**
     * Deposit and bank account texts. tv_pay is written by handOrderPay, and the account texts
     * only when the detail carries account info.
     */
    private TextView tv_ebank_info, tv_pay;
    private TextView tv_card_info;

    private TextView tv_goods_detail, tv_detail_1, tv_detail_2; // 货物明细

    /**
     * ll_pay is made visible by handOrderPay when a deposit is required, and nothing shown here
     * hides it again.
     */
    private LinearLayout ll_pay, ll_arrow, ll_shipper_no;

    private TextView tv_shipper_no;
    /**
     * The two payment arrows flip together with view_pay. The detail and step arrows are rotated
     * 180 degrees when their section is open.
     */
    private ImageView iv_click_detail, iv_arrow_1, iv_arrow_2, iv_deliSteps_detail, iv_arriSteps_detail; // 箭头
    private TextView agent_name; // 委托人
    private static final String TAG = "OrderTranActivity";

    private final int LOAD_ORDER = 3;

    /**
     * Item list for the load dialog. btn_load sets it from the order status, and for statuses
     * other than 5, 10 and 15 it keeps its previous value, which starts as an empty array.
     */
    private String[] loadItems;
    /**
     * 0 for a loading confirmation and 1 for an unloading one. loadSubmitDialog uses it for the
     * title and loadOrder sends it as the type field.
     */
    private int load_type;
    /**
     * Carries the order id used by every request. handlerMsg copies the city, status, number, mode
     * and possibly mileage into it, and the comment screen receives it whole.
     */
    private LateOrder mLateOrder;
    /**
     * Declared as ArrayList instances, so the Serializable casts in the camera tap hold.
     */
    List<LatLng> shouHuoLatngs = new ArrayList<>();
    List<LatLng> tiHuoLatngs = new ArrayList<>();

    /**
     * Sets the layout and tries to create the app folder on external storage. initDirs' boolean
     * result does not change anything on this screen.
     */
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_tran);
        initDirs();
    }

    /**
     * Request tags carried by OrderRequestCallback so handlerMsg can tell responses apart.
     * TYPE_REC_CONFIRM is shared by the load confirmation and the receipt failure request, and
     * both only show a toast.
     */
    private static final int TYPE_RUNORDER_DETAIL = 1;
    private static final int TYPE_TDORDER_CUSTOM_STEPS = 2;
    private static final int TYPE_REC_CONFIRM = 3;

    /**
     * Sets defaults before any lifecycle call, so btn_load never builds a dialog from a null item
     * array.
     */
    public OrderTranActivity() {
        loadItems = new String[]{};
        load_type = 0;
        needPay = false;
    }

    /**
     * Binds the views and sends most taps to this activity's onClick. The context menu button is
     * the exception: it toggles the popup and starts out hidden.
     */
    @Override
    public void initUI() {
        ll_change_status = findViewById(R.id.ll_change_status);

        warnning = findViewById(R.id.warnning);
        // One instance serves both ordermodify and change_confirm taps.
        editOrderTranDialog = new EditOrderTranDialog(this);

        agent_layout = findViewById(R.id.agent_layout);
        agent_name = findViewById(R.id.agent_name);

        ordermodify = findViewById(R.id.ordermodify);
        order_cost = findViewById(R.id.order_cost);

        ll_one_address = findViewById(R.id.ll_one_address);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_from_address = findViewById(R.id.tv_from_address);
        tv_mileage = findViewById(R.id.tv_mileage);
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_end_address = findViewById(R.id.tv_end_address);

        tv_title_bar_title = findViewById(R.id.tv_title_bar_title);
        tv_title_bar_cancel = findViewById(R.id.iv_title_bar_cancel);
        tv_title_bar_title.setText(getString(R.string.order_run_detail));
        tv_title_bar_cancel.setOnClickListener(this);
        tv_carnet_is_hide = findViewById(R.id.tv_carnet_is_hide);

        order_contextmenu = findViewById(R.id.order_contextmenu);
        order_contextmenu.setVisibility(View.GONE);
        // The lambda bypasses onClick, so the fast-click guard does not apply to opening the menu.
        order_contextmenu.setOnClickListener(v -> showPopupwindowMenu());

        scl_content = findViewById(R.id.scl_content);

        tv_runorder_no = findViewById(R.id.tv_runorder_no);
        tv_shipper_no = findViewById(R.id.tv_shipper_no);
        ll_shipper_no = findViewById(R.id.ll_shipper_no);
        tv_runorder_daoshou = findViewById(R.id.tv_runorder_daoshou);
        orderAddressView = findViewById(R.id.orderAddressView);
        tv_runorder_goods = findViewById(R.id.tv_runorder_goods);
        tv_runorder_goods_cargo = findViewById(R.id.tv_runorder_goods_cargo);
        tv_runorder_des = findViewById(R.id.tv_runorder_des);
        tv_runorder_car = findViewById(R.id.tv_runorder_car);

        view_goodowner = findViewById(R.id.view_goodowner);
        tv_goodowner_name = findViewById(R.id.tv_goodowner_name);
        rtb_tv_goodowner_lv = findViewById(R.id.rtb_tv_goodowner_lv);
        view_goodowner.setOnClickListener(this);


        btn_gettihuo = findViewById(R.id.btn_gettihuo);
        btn_getshouhuo = findViewById(R.id.btn_getshouhuo);
        btn_comment = findViewById(R.id.btn_comment);
        btn_receipt_look = findViewById(R.id.btn_receipt_look);
        btn_gettihuo.setOnClickListener(this);
        btn_getshouhuo.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        btn_receipt_look.setOnClickListener(this);
        goodsowner = findViewById(R.id.goodsowner);
        usercamera = findViewById(R.id.usercamera);
        ordermodify = findViewById(R.id.ordermodify);
        receiptupload = findViewById(R.id.receiptupload);
        goodsowner.setOnClickListener(this);
        usercamera.setOnClickListener(this);
        ordermodify.setOnClickListener(this);
        receiptupload.setOnClickListener(this);

        view_pay = findViewById(R.id.view_pay);
        tv_mileage = findViewById(R.id.tv_mileage);
        three_protocol = findViewById(R.id.three_protocol);
        three_protocol.setOnClickListener(this);
        agent_layout = findViewById(R.id.agent_layout);
        tv_carnet_permission = findViewById(R.id.tv_carnet_permission);
        tv_change_status = findViewById(R.id.tv_change_status);
        change_confirm = findViewById(R.id.change_confirm);
        change_confirm.setOnClickListener(this);

        view_account = findViewById(R.id.view_account);
        tv_ebank_info = findViewById(R.id.tv_ebank_info);
        tv_card_info = findViewById(R.id.tv_card_info);

        tv_goods_detail = findViewById(R.id.tv_goods_detail);
        iv_click_detail = findViewById(R.id.iv_click_detail);
        tv_detail_1 = findViewById(R.id.tv_detail_1);
        tv_detail_2 = findViewById(R.id.tv_detail_2);
        tv_goods_detail.setOnClickListener(this);
        iv_click_detail.setOnClickListener(this);

        ll_arrow = findViewById(R.id.ll_arrow);
        iv_arrow_1 = findViewById(R.id.iv_arrow_1);
        iv_arrow_2 = findViewById(R.id.iv_arrow_2);
        ll_arrow.setOnClickListener(this);

        btn_load = findViewById(R.id.btn_load);
        btn_load.setOnClickListener(this);

        btn_report = findViewById(R.id.btn_report);
        btn_report.setOnClickListener(this);

        // The cast requires the layout's clockIn_bt to be a DragFloatActionButton; any other type
        // fails here with a ClassCastException.
        clockIn_bt = (DragFloatActionButton) findViewById(R.id.clockIn_bt);
        clockIn_bt.setOnClickListener(this);

        // This instance is replaced in loadSubmitDialog, so the third label set here lasts only
        // until the first load confirmation.
        mDialog = new CustomDialog(OrderTranActivity.this);
        mDialog.setThird("危险品举报");

        tv_pay = findViewById(R.id.tv_pay);
        ll_pay = findViewById(R.id.ll_pay);

        fl_order_steps = findViewById(R.id.fl_order_steps);
        ll_deliSteps = findViewById(R.id.ll_deliSteps);
        tv_deliSteps_detail = findViewById(R.id.tv_deliSteps_detail);
        tv_deliSteps_detail.setOnClickListener(this);
        iv_deliSteps_detail = findViewById(R.id.iv_deliSteps_detail);
        iv_deliSteps_detail.setOnClickListener(this);
        steps_deli = findViewById(R.id.steps_deli);

        ll_arriSteps = findViewById(R.id.ll_arriSteps);
        tv_arriSteps_detail = findViewById(R.id.tv_arriSteps_detail);
        tv_arriSteps_detail.setOnClickListener(this);
        iv_arriSteps_detail = findViewById(R.id.iv_arriSteps_detail);
        iv_arriSteps_detail.setOnClickListener(this);
        steps_arri = findViewById(R.id.steps_arri);

        view_step_bottom_line = findViewById(R.id.view_step_bottom_line);
    }

    //弹出菜单
    public void showPopupwindowMenu() {
        // Vertical offset in pixels below the menu button. The else branch repeats the same 25 as
        // a literal, so both values must change together.
        final int yOff = 25;
        if (popupWindowMenu == null) {
            View menu = View.inflate(this, R.layout.activity_order_tran_menu, null);
            View order_know = menu.findViewById(R.id.order_know);
            View zhonghuo = menu.findViewById(R.id.info_send);  // 运货异常
            View bohuo = menu.findViewById(R.id.service_phone); // 拨打客服
            View ditu = menu.findViewById(R.id.exception_info); // 异常信息

            order_know.setOnClickListener(this);
            zhonghuo.setOnClickListener(this);
            bohuo.setOnClickListener(this);
            ditu.setOnClickListener(this);

            // Full width and content height, anchored under order_contextmenu.
            popupWindowMenu = new PopupWindow(menu, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            BitmapDrawable b = new BitmapDrawable();

            // Gives the window a non-null background drawable alongside the outside-touch setting.
            popupWindowMenu.setBackgroundDrawable(b);
            popupWindowMenu.setFocusable(true);
            popupWindowMenu.setOutsideTouchable(true);
            //相对于菜单按钮的位置
            popupWindowMenu.showAsDropDown(order_contextmenu, 0, yOff);
        } else {
            // Because of the fast toggle, a second tap on the button closes the menu instead of
            // reopening it.
            if (popupWindowMenu.isShowing()) {
                popupWindowMenu.dismiss();
            } else {
                popupWindowMenu.showAsDropDown(order_contextmenu, 0, 25);
            }
        }
    }

    @Override
    public void initData() {
        // Uses the account name when present and falls back to the driver name. The result becomes
        // the driver name in getShippingNoteInfo.
        username = myuser.getUserInfo().getName() != null ? myuser.getUserInfo().getName() : myuser.getUserInfo().getDriver_name();

        dialog1 = new CustomDialog1(OrderTranActivity.this);

        // A serialized LateOrder under its simple class name takes precedence. Otherwise one is
        // built from the orderid and goostype extras plus the start_Location flag. With no extras
        // at all, the order has no id and onStart sends no requests.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mLateOrder = (LateOrder) bundle.getSerializable(LateOrder.class.getSimpleName());
            if (mLateOrder == null) {
                mLateOrder = new LateOrder();
                mLateOrder.setId(bundle.getString("orderid"));
                startLocation = bundle.getBoolean("start_Location", false);
                mLateOrder.setGoostype(bundle.getString("goostype"));
                mLateOrder.setGoostype(bundle.getString("goostype"));
            }
        } else {
            mLateOrder = new LateOrder();
        }

        // The map dialog must exist before the address taps that handlerMsg enables.
        mapChooseDialog = new MapChooseDialog(this);
        initIndicator();
        startLocation(true);
        // Sets chargeValid, which handlerMsg reads when deciding whether order_cost is visible.
        dzConfig();
    }

    private void initIndicator() {
    }

    /**
     * Runs on every return to the screen, so the detail and steps are refetched, for example after
     * a receipt or step upload. The two requests run at the same time and their responses can be
     * handled in either order.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Guards against the empty LateOrder made when the intent had no extras.
        if (mLateOrder != null && !TextUtils.isEmpty(mLateOrder.getId())) {
            getRunOrderDetail(); //运单详情
            getTdOrderCustomSteps(); //运单步骤
        }
    }

    /**
     * 运单详情
     */
    private void getRunOrderDetail() {
        // Posts orderId. The response reaches handlerMsg as TYPE_RUNORDER_DETAIL, where empty data
        // sends the user to the order list screen instead.
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", mLateOrder.getId());
        HttpServices.execute(this, new OrderRequestCallback(TYPE_RUNORDER_DETAIL),
                HttpClient.getService(ApiService.class).getRunOrderDetail(params));
    }

    /**
     * 运单步骤
     */
    private void getTdOrderCustomSteps() {
        // Posts orderId. A failed response is not shown to the user, because OrderRequestCallback
        // skips the toast for this type.
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", mLateOrder.getId());
        HttpServices.execute(this, new OrderRequestCallback(TYPE_TDORDER_CUSTOM_STEPS),
                HttpClient.getService(ApiService.class).getTdOrderCustomSteps(params));
    }

    /**
     * Context-menu version of the popup's four items, mirroring the matching onClick cases. These
     * cases read order directly, so they expect the detail to have loaded. The result is whatever
     * the superclass returns.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Bundle bundle = new Bundle();
        switch (menuItem.getItemId()) {
            case R.id.exception_info:
                bundle.putString("orderid", order.getId());
                startActivity(OrderUnusualListActivity.class, bundle);
                break;

            case R.id.info_send: // 运货异常
                bundle.putString("orderid", order.getId());
                startActivity(FeedBackActivity.class, bundle);
                break;
            case R.id.order_know: // 运单须知
                bundle.putString("order_no", order.getNo());
                bundle.putString("order_notice", order.getNotice());
                bundle.putString("order_remark", order.getRemark());
                startActivity(OrderNoteActivity.class, bundle);
                break;
            case R.id.service_phone: // 拨打电话
                dialog1.dismiss();
                // The first listener only closes the dialog. The second closes it and then hands
                // the service number to the system dialer.
                dialog1.showDialog("拨打客服电话", "客服电话:" + Constant.SERVICE_PHONE, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog1.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog1.dismiss();
                        TelephonyUtils.CallSysDial(OrderTranActivity.this, Constant.SERVICE_PHONE);
                    }
                });
                break;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Inflates menu_order_detail for any view registered for a context menu; the items are handled
     * in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.menu_order_detail, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * view_account shows card and e-bank info. needPay and amt are recomputed by handOrderPay on
     * each detail load.
     */
    private LinearLayout view_account;
    private boolean needPay;
    private double amt;

    /**
     * Dispatches by request type. For the detail, empty data sends the user to OrderActivity with
     * status -3 and orderfrom 3 and closes this screen; otherwise the order is parsed and every
     * section is rebuilt. Steps data goes to loadSteps, and a confirmation only shows a toast.
     */
    private void handlerMsg(int type, String data) {
        if (type == TYPE_RUNORDER_DETAIL) {
            // An empty data field means the server returned no detail for this id. The content is
            // hidden before leaving, so the blank screen does not flash.
            if (TextUtils.isEmpty(data)) {
                scl_content.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putString("orderid", mLateOrder.getId());
                bundle.putInt("status", -3);
                bundle.putInt("orderfrom", 3);
                startActivity(OrderActivity.class, bundle);
                iActManage.finishActivity(this);
            } else {
                // Replaces the shared order. Every later block in this branch and each later click
                // reads this instance.
                order = GsonUtils.fromJson(data, RunOrderDetail.class);
                if (order != null && order.getAdd_chg() != null) {
                    warnning.setVisibility(View.VISIBLE);
                } else {
                    warnning.setVisibility(View.GONE);
                }
                // Copies the server fields into mLateOrder, so the status checks below and the
                // comment screen see current values rather than those from the intent.
                mLateOrder.setFromcity(order.getFromcity());
                mLateOrder.setTocity(order.getTocity());
                mLateOrder.setStatus(order.getStatus());
                mLateOrder.setNo(order.getNo());
                mLateOrder.setOrd_mode(order.getOrd_mode());
                // A mileage passed in by the caller wins, and the detail's value only fills a
                // blank. For example, an intent mileage of 120 stays even if the detail says 118,
                // and the label reads 120 followed by the kilometre unit.
                if (TextUtils.isEmpty(mLateOrder.getMileage())) {
                    mLateOrder.setMileage(order.getMileage());
                }
                if (!TextUtils.isEmpty(mLateOrder.getMileage())) {
                    tv_mileage.setText(mLateOrder.getMileage() + "公里");
                }

                // Index 1 gives the unloading addresses and index 0 the pickup addresses, as the
                // labels below show. Later code calls get(0) on both lists, so each needs at least
                // one entry.
                orderAddressShouHuo = order.getOrderAddress(1);
                orderAddressTiHuo = order.getOrderAddress(0);

                tv_runorder_no.setText(order.getNo());
                if (!TextUtil.isEmpty(order.getShipper_no())) {
                    ll_shipper_no.setVisibility(View.VISIBLE);
                    tv_shipper_no.setText(order.getShipper_no());
                }
                tv_runorder_daoshou.setText(StringUtils.formatPriceAnd(order.getRealPay()));

                // Clears the charge rows first, so a refetch from onStart does not add a second
                // copy of every row.
                if (view_pay.getChildCount() > 0) view_pay.removeAllViews();
                //拼装收付款view
                if (order.getCharge() != null) {
                    OrderCharge orderCharge = order.getCharge();
                    //收付款
                    Map<String, OrderCharge.Step> steps = orderCharge.getAll();
                    Map<String, List<OrderCharge.StepDtl>> detail = orderCharge.getStep();
                    LayoutInflater inflater = getLayoutInflater();
                    for (Map.Entry<String, OrderCharge.Step> entry : steps.entrySet()) {
                        String key = entry.getKey();
                        OrderCharge.Step step = entry.getValue();
                        // Inflated without a parent, so the row's root layout params are not
                        // applied until it is added to view_pay.
                        View view = inflater.inflate(R.layout.tran_pay_detail_item, null);
                        TextView tv_charge = view.findViewById(R.id.tv_charge);
                        TextView tv_charge_mx = view.findViewById(R.id.tv_charge_mx);
                        tv_charge.setText(step.getStepName() + "：" + step.getAmount() + "元");
                        List<OrderCharge.StepDtl> stepDtlList = detail.get(key);
                        String stepStr = "";
                        // Joins each detail as name, amount and the yuan suffix, with a newline
                        // between entries but not after the last. For example, details of 300 and
                        // 200 become two lines ending in 300元 and 200元.
                        for (int j = 0; j < stepDtlList.size(); j++) {
                            stepStr += stepDtlList.get(j).getTypeName() + "：" + stepDtlList.get(j).getAmount() + "元";
                            if (j < stepDtlList.size() - 1) stepStr += "\n";
                        }
                        tv_charge_mx.setText(stepStr);
                        view_pay.addView(view);
                    }
                    orderCharge.getAll();
                    // The expand arrow appears only when charge data exists. The agent branch
                    // below can hide it again.
                    ll_arrow.setVisibility(View.VISIBLE);
                }

                // The account block appears when either list is present. Each entry becomes a line
                // of step and info, and the trailing newline is cut off afterwards.
                if (order.getAccount() != null && (order.getAccount().getCard_info() != null || order.getAccount().getEbank_info() != null)) {
                    view_account.setVisibility(View.VISIBLE);
                    String acctstr_c = "";
                    List<Map<String, String>> card_info = order.getAccount().getCard_info();
                    if (card_info != null) {
                        for (Map<String, String> aCard_info : card_info) {
                            acctstr_c += aCard_info.get("step") + "：" + aCard_info.get("info");
                            acctstr_c += "\n";
                        }
                    }
                    //去除最后一个\n
                    if (!TextUtils.isEmpty(acctstr_c)) {
                        // Every entry appends a newline, so a non-empty string always ends with
                        // one. Dropping the last character removes it; for example, two entries
                        // give exactly two lines.
                        acctstr_c = acctstr_c.substring(0, acctstr_c.length() - 1);
                        tv_card_info.setVisibility(View.VISIBLE);
                        tv_card_info.setText(acctstr_c);
                    }
                    String acctstr_e = "";
                    List<Map<String, String>> ebank_info = order.getAccount().getEbank_info();
                    if (ebank_info != null) {
                        for (Map<String, String> anEbank_info : ebank_info) {
                            acctstr_e += anEbank_info.get("step") + "：" + anEbank_info.get("info");
                            acctstr_e += "\n";
                        }
                    }
                    //去除最后一个\n
                    if (!TextUtils.isEmpty(acctstr_e)) {
                        acctstr_e = acctstr_e.substring(0, acctstr_e.length() - 1);
                        tv_ebank_info.setVisibility(View.VISIBLE);
                        tv_ebank_info.setText(acctstr_e);
                    }
                }

                // lstpoints and destpoints feed the multi-address view. The counters make the
                // pickup labels and unloading labels start at 1 independently.
                List<String> lstpoints = new ArrayList<>();
                List<String> destpoints = new ArrayList<>();

                int i = 1;
                //运单提货地点经纬度
                orderAddressDialog = new ArrayList<>();
                // LatLng takes latitude first, so gpsy is passed as latitude and gpsx as
                // longitude. The lists are refilled on every detail load and handed to the photo
                // screen as they stand.
                tiHuoLatngs.clear();
                // Clearing both lists before refilling keeps them in step with the address lists
                // used by the camera screen.
                shouHuoLatngs.clear();
                // Pickup entries are added to orderAddressDialog before unloading entries, which
                // sets the order they appear in the contact dialog.
                for (OrderAddress address : orderAddressTiHuo) {
                    lstpoints.add(address.getAddress());
                    tiHuoLatngs.add(new LatLng(address.getGpsy(), address.getGpsx()));
                    OrderAddressDialog orderAddressDialog2 = new OrderAddressDialog();
                    orderAddressDialog2.setTypeName("提货点" + i++);
                    orderAddressDialog2.setOrderAddress(address);
                    orderAddressDialog.add(orderAddressDialog2);
                }
                int j = 1;
                for (OrderAddress address2 : orderAddressShouHuo) {
                    destpoints.add(address2.getAddress());
                    shouHuoLatngs.add(new LatLng(address2.getGpsy(), address2.getGpsx()));
                    OrderAddressDialog orderAddressDialog2 = new OrderAddressDialog();
                    orderAddressDialog2.setTypeName("卸货点" + j++);
                    orderAddressDialog2.setOrderAddress(address2);
                    orderAddressDialog.add(orderAddressDialog2);
                }
                //单个提货卸货地址
                if (this.order.getOrderAddress() == null || this.order.getOrderAddress().size() <= 2) {
                    // Counts all addresses together. One pickup plus one unloading point gives 2
                    // and uses the simple layout; two pickups plus one unloading point gives 3 and
                    // switches to orderAddressView.
                    ll_one_address.setVisibility(View.VISIBLE);
                    orderAddressView.setVisibility(View.GONE);
                } else {
                    ll_one_address.setVisibility(View.GONE);
                    orderAddressView.setVisibility(View.VISIBLE);
                }
                // Keeps the first 16 characters of the first pickup time, so each deli_time must
                // be at least 16 characters long or substring throws.
                tv_start_time.setText(orderAddressTiHuo.get(0).getDeli_time().substring(0, 16));
                tv_from_address.setText(orderAddressTiHuo.get(0).getAddress());
                // setCompoundDrawables uses the drawable's own bounds, so 60 by 60 must be set
                // first. The same drawable instance is then attached to both address views.
                Drawable drawable = getResources().getDrawable(R.drawable.location_click);
                drawable.setBounds(0, 0, 60, 60);
                tv_from_address.setCompoundDrawables(null, null, drawable, null);
                tv_from_address.setOnClickListener(this);
                tv_end_time.setText(orderAddressShouHuo.get(0).getDeli_time().substring(0, 16));
                tv_end_address.setText(orderAddressShouHuo.get(0).getAddress());
                getResources().getDrawable(R.drawable.location_click).setBounds(0, 0, 60, 60);
                tv_end_address.setCompoundDrawables(null, null, drawable, null);
                tv_end_address.setOnClickListener(this);

                //多个提货卸货地址
                orderAddressView.setStartAddress(lstpoints);
                // The multi-address view gets every address but only the first pickup time and the
                // first unloading time.
                orderAddressView.setStartTime(orderAddressTiHuo.get(0).getDeli_time().substring(0, 16));
                orderAddressView.setEndAddress(destpoints);
                orderAddressView.setEndTime(orderAddressShouHuo.get(0).getDeli_time().substring(0, 16));

                orderAddressView.setMileage(order.getMileage()); //距离
                // Builds description, ratio, volume and weight. With a description of Steel, no
                // ratio, volume 10 and weight 20, the text is Steel, four spaces, then 10方/20吨,
                // because the empty ratio leaves its separators in place.
                tv_runorder_goods.setText(order.getGoodsDes() + "  " +
                        String.format("%1$s  %2$s方/%3$s吨",
                                order.getGoodTypeRatio_text() != null ? order.getGoodTypeRatio_text() : "",
                                order.getVolume(), order.getWeight()));
                // A blank cargo value is shown as 0 with the yuan suffix.
                tv_runorder_goods_cargo.setText((StringUtils.isEmpty(order.getCargo_value()) ? "0" : order.getCargo_value()) + "元");
                StringBuffer goodsSb = new StringBuffer();
                // The first goods entry goes to tv_detail_1. The rest, each followed by a newline,
                // go to tv_detail_2, with commas turned into three spaces. The expand toggle shows
                // only when there is more than one entry, and get(0) needs at least one.
                if (order.getGoods() != null) {
                    if (order.getGoods().size() == 1) {
                        tv_goods_detail.setVisibility(View.GONE);
                        iv_click_detail.setVisibility(View.GONE);
                    } else {
                        tv_goods_detail.setVisibility(View.VISIBLE);
                        iv_click_detail.setVisibility(View.VISIBLE);
                    }
                    tv_detail_1.setText(order.getGoods().get(0).replace(",", "   "));
                    for (int k = 1; k < order.getGoods().size(); k++) {
                        goodsSb.append(order.getGoods().get(k) + "\n");
                    }
                    tv_detail_2.setText(goodsSb.toString().replace(",", "   "));
                }
                setDes();

                // The shipper card needs repute data and is hidden for order modes 5 and 15.
                if (order.getRepute() != null && mLateOrder.getOrd_mode() != 5 && mLateOrder.getOrd_mode() != 15) {
                    view_goodowner.setVisibility(View.VISIBLE);
                    tv_goodowner_name.setText(order.getRepute().getShipperName());
                    rtb_tv_goodowner_lv.setRating(order.getRepute().getRate());
                } else {
                    view_goodowner.setVisibility(View.GONE);
                }


                // At status 30 and above, receipt viewing and commenting replace receipt upload
                // and modification. The comment button's text comes from the server's comment
                // status.
                if (mLateOrder != null && mLateOrder.getStatus() >= 30) {
                    btn_receipt_look.setVisibility(View.VISIBLE);
                    btn_comment.setVisibility(View.VISIBLE);
                    btn_comment.setText(order.getCmt_status());
                    ordermodify.setVisibility(View.GONE);
                    receiptupload.setVisibility(View.GONE);
                } else {
                    btn_receipt_look.setVisibility(View.GONE);
                    btn_comment.setVisibility(View.GONE);
                    ordermodify.setVisibility(View.VISIBLE);
                    receiptupload.setVisibility(View.VISIBLE);
                }

                // Same status threshold as above; below 30 the comment button stays disabled even
                // if something else makes it visible.
                if (mLateOrder != null && mLateOrder.getStatus() >= 30) {
                    btn_comment.setEnabled(true);

                } else {
                    btn_comment.setEnabled(false);
                }
                scl_content.setVisibility(View.VISIBLE);
                //设置委托人
                if (order.getAgentRight() != null) {
                    // The agent name appears only for a positive agent id. The rights below are
                    // read whether or not an agent is set.
                    if (order.getAgentRight().getAgentId() > 0) {
                        agent_layout.setVisibility(View.VISIBLE);
                        agent_name.setText(order.getAgentRight().getAgentName());
                    }

                    // Builds a code list: 1 for the order-taking right and 5 for the payment
                    // right. The branches below choose labels and hidden sections from the
                    // combination.
                    List<String> list = new ArrayList<>();
                    if (order.getAgentRight().isOrderRule())//判断是否有接单权限
                    {
                        list.add("1");
                    }
                    if (order.getAgentRight().isPayRule())//判断是否有收款权限
                    {
                        list.add("5");
                    }
                    // Both rights hide modification, the protocol link, the cost section and the
                    // payment arrow, and append the combined label.
                    if (list.contains("1") && list.contains("5")) {//既可以接单，也可以收款
                        ordermodify.setVisibility(View.GONE);
                        three_protocol.setVisibility(View.GONE);
                        order_cost.setVisibility(View.GONE);
                        ll_arrow.setVisibility(View.GONE);
                        tv_carnet_is_hide.setVisibility(View.VISIBLE);
                        tv_carnet_permission.setVisibility(View.VISIBLE);
                        tv_carnet_permission.setText("/接单 收款");
                    } else if (list.contains("1")) {//可以接单
                        tv_carnet_permission.setVisibility(View.VISIBLE);
                        tv_carnet_permission.setText("/接单");
                    } else if ((list.contains("0") || list.contains("5")) && !list.contains("0")) {//可以收款
                        tv_carnet_is_hide.setVisibility(View.VISIBLE);
                        tv_carnet_permission.setVisibility(View.VISIBLE);
                        order_cost.setVisibility(View.GONE);
                        ll_arrow.setVisibility(View.GONE);
                        tv_carnet_permission.setText("/收款");
                    }
                }
                // A positive chg_id shows change_confirm in place of ordermodify. The status text
                // appears only when the server sets chg_show.
                if (order.getChg_id() > 0) {
                    change_confirm.setVisibility(View.VISIBLE);
                    ordermodify.setVisibility(View.GONE);
                    if (order.isChg_show()) {
                        ll_change_status.setVisibility(View.VISIBLE);
                        tv_change_status.setVisibility(View.VISIBLE);
                        tv_change_status.setText(order.getChg_status_name());
                    }
                } else {
                    change_confirm.setVisibility(View.GONE);
                    tv_change_status.setVisibility(View.GONE);
                    ll_change_status.setVisibility(View.GONE);
                }
                // Runs after the change block, so at status 30 and above with a pending change,
                // ordermodify comes back with the confirm-price label and change_confirm is
                // hidden.
                if (mLateOrder != null && mLateOrder.getStatus() >= 30 && order.getChg_id() > 0) {
                    change_confirm.setVisibility(View.GONE);
                    ordermodify.setVisibility(View.VISIBLE);
                    ordermodify.setText("确认改价");
                }

                // hasSteps is set only in loadSteps, from the steps request. Both requests are
                // fired together in onStart, so this check covers a steps response handled before
                // the detail response; loadSteps hides the buttons itself when it comes after.
                if (order.getUnit_price() != 0) {
                    // Unit-price orders switch both receipt buttons to the bulk wording and hide
                    // modification and loading, whatever the earlier blocks set.
                    receiptupload.setText(getString(R.string.bulk_elec_back_title));
                    btn_receipt_look.setText(getString(R.string.bulk_elec_look));
                    ordermodify.setVisibility(View.GONE);
                    btn_load.setVisibility(View.GONE);
                    if (hasSteps) {
                        receiptupload.setVisibility(View.GONE);
                        usercamera.setVisibility(View.GONE);
                    }
                }

                // Dispatch type 1 hides modification and loading regardless of status.
                if (order.getDisp_type() == 1) {
                    ordermodify.setVisibility(View.GONE);
                    btn_load.setVisibility(View.GONE);
                }

                // Decides order_cost last, overriding any hiding from the agent branch. For
                // example, unit price 3.5 at status 20 shows it only when chargeValid is false,
                // while status 30 or a zero unit price always shows it.
                if (order.getDisp_type() != 1) {
                    if (order.getUnit_price() == 0) {
                        order_cost.setVisibility(View.VISIBLE);
                    } else if (order.getUnit_price() != 0 && order.getStatus() == 30) {
                        order_cost.setVisibility(View.VISIBLE);
                    } else if (order.getUnit_price() != 0 && order.getStatus() < 30 && !chargeValid) {
                        order_cost.setVisibility(View.VISIBLE);
                    } else {
                        order_cost.setVisibility(View.GONE);
                    }
                } else {
                    order_cost.setVisibility(View.GONE);
                }

                // Runs after the visibility blocks; it only touches the deposit line.
                handOrderPay(order);

                // 地图定位
                if (ProductConfig.NEED_LOCATION_SDK_SCENE() == 2) {
                    // Scene 2 takes credentials from the order's company certificate and is
                    // skipped when there is none. Scene 1 uses the ClientAPI constants, and any
                    // other value does neither. In both cases the auth callback starts reporting
                    // only when startLocation is set, then hides the progress dialog.
                    if (order.getCompanyCert() != null) {
                        RunOrderDetail.CompanyCert certBean = order.getCompanyCert();
                        locationApiAuth(certBean.getAppId(), certBean.getAndroid_appSecurity(), certBean.getEnterpriseSenderCode(), certBean.getEnvironment(), () -> {
                            if (startLocation) {
                                locationApiStart(getShippingNoteInfo(), order.getId(), () -> popDialog.hide());
                            }
                        });
                    }
                } else if (ProductConfig.NEED_LOCATION_SDK_SCENE() == 1) {
                    locationApiAuth(ClientAPI.APP_ID, ClientAPI.APP_SECURITY, ClientAPI.ENTER_PRISESENDER_CODE, ClientAPI.ENVIRONMENT, () -> {
                        if (startLocation) {
                            locationApiStart(getShippingNoteInfo(), order.getId(), () -> {
                                popDialog.hide();
                            });
                        }
                    });
                }
            }

        } else if (type == TYPE_REC_CONFIRM) {
            // Shared by the load confirmation and the receipt failure request; the server data is
            // not read.
            showToastLong("提交成功");
        } else if (type == TYPE_TDORDER_CUSTOM_STEPS) {
            // A null parse result leaves the steps section as it is.
            OrderStep step = GsonUtils.fromJson(data, OrderStep.class);
            if (step != null) {
                loadSteps(step);
            }
        }
    }

    /**
     * needPay is worked out again from each detail load. The deposit line appears only for
     * orders whose deposit is flagged. With no WeChat pay status, the deposit is shown as pending
     * payment.
     */
    private void handOrderPay(RunOrderDetail order) {
        // needPay is reset first, so an order whose deposit flag was cleared no longer counts as
        // needing payment. For example, amt 200.0 with no pay status gives a message containing
        // 200.0元 and the pending label.
        RunOrderDetail.DepositOrd depositOrd = order.getDepositOrd();
        needPay = false;
        if (depositOrd != null && depositOrd.isDepositTag()) {
            needPay = true;
        }

        if (needPay) {
            amt = depositOrd.getAmt();
            OrderInfo.WxPayOrderStatus wxPayOrderStatus = order.getWxPayOrderStatus();

            String payMsg;
            if (wxPayOrderStatus == null) {
                payMsg = "当前运单需要押金：" + amt + "元（待支付）";

            } else {
                payMsg = "当前运单需要押金：" + amt + "元（" + wxPayOrderStatus.getName() + "）";
            }
            tv_pay.setText(payMsg);
            ll_pay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a one-element array for location reporting from the loaded order's city codes,
     * coordinates and address texts, plus the user's plate and the username from initData. It
     * needs order to be set, which the detail branch guarantees.
     */
    private ShippingNoteInfo[] getShippingNoteInfo() {
        ShippingNoteInfo shippingNoteInfo = new ShippingNoteInfo();
        shippingNoteInfo.setShippingNoteNumber(mLateOrder.getNo());
        shippingNoteInfo.setSerialNumber("0000");
        shippingNoteInfo.setStartCountrySubdivisionCode(order.getFromcode());
        shippingNoteInfo.setEndCountrySubdivisionCode(order.getTocode());
        shippingNoteInfo.setStartLatitude(order.getFromLat());
        shippingNoteInfo.setStartLongitude(order.getFromLon());
        shippingNoteInfo.setStartLocationText(order.getFromAddr());
        shippingNoteInfo.setEndLatitude(order.getToLat());
        shippingNoteInfo.setEndLongitude(order.getToLon());
        shippingNoteInfo.setEndLocationText(order.getToAddr());
        shippingNoteInfo.setVehicleNumber(myuser.getUserInfo().getPlate());
        shippingNoteInfo.setDriverName(username);

        return new ShippingNoteInfo[]{shippingNoteInfo};
    }

    /**
     * Shows the remark only when StringUtil.isNull reports it as present. The vehicle divider
     * follows whether the formatted vehicle text is empty.
     */
    private void setDes() {
        if (!StringUtil.isNull(order.getRemark())) {
            tv_runorder_des.setVisibility(View.VISIBLE);
            tv_runorder_des.setText(order.getRemark());
        } else {
            tv_runorder_des.setVisibility(View.GONE);
        }

        tv_runorder_car.setText(String.format(getString(R.string.runorder_car),
                order.getLength(), order.getValue(order.getBroad())));
        if (!StringUtils.isEmpty(tv_runorder_car.getText())) {
            findViewById(R.id.tv_runorder_car_dv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_runorder_car_dv).setVisibility(View.GONE);
        }
    }

    /**
     * Fixed path at the root of external storage, evaluated when the activity is constructed. Each
     * download overwrites the same file.
     */
    String filePath = Environment.getExternalStorageDirectory().getPath() + "/protocol.pdf";
    File pdfFile = new File(filePath);

    /**
     * Receives the raw protocol bytes and shows the progress dialog while the request runs.
     */
    class PicRequestCallBack implements CommCallBack<ResponseBody> {
        @Override
        public void onStart() {
            popDialog.show(OrderTranActivity.this);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        /**
         * Copies the body to pdfFile in 512-byte chunks and logs the running count. OkHttp reports
         * contentLength as -1 when the length is unknown, so the log total can be -1. On
         * IOException the partial file is deleted and a retry message is shown.
         */
        @Override
        public void onNext(ResponseBody response) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                byte[] buf = new byte[512];
                long total = response.contentLength();
                int len = 0;
                is = response.byteStream();
                fos = new FileOutputStream(pdfFile);
                long sum = 0;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    Log.w("saveFile", "file download: " + sum + " of " + total);
                }
                fos.flush();
                // Set only after the full body is written and flushed, so later taps open the
                // local file without downloading again.
                prcDownLoaded = true;
                openFile();
            } catch (IOException e) {
                e.printStackTrace();
                pdfFile.delete();
                showToastShort("运单协议下载失败,请重试");
            } finally {
                try {
                    if (is != null)
                        is.close();
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the PDF viewer on filePath. three_protocol calls it directly once prcDownLoaded is
     * true.
     */
    private void openFile() {
        Bundle bundle = new Bundle();
        bundle.putString("protocol_file", filePath);
        startActivity(PdfViewActivity.class, bundle);
    }

    /**
     * False until a download succeeds. It is kept per activity instance, so a new instance
     * downloads the protocol again.
     */
    private boolean prcDownLoaded;

    /**
     * Requests the protocol by prcId with download set to true; the response body is written by
     * PicRequestCallBack.
     */
    private void getProtocolUrl() {
        Map<String, Object> params = new HashMap<>();
        params.put("prcId", order.getPrcId());
        params.put("download", true);
        HttpServices.execute(this, new PicRequestCallBack(), HttpClient.getService(ApiService.class).getProtocol(params));
    }

    /**
     * Central tap handler for the views and popup items. A fast repeat tap is dropped before any
     * case runs, and each tap gets a fresh Bundle that the chosen case fills.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_from_address: // 提货点
                // Passes longitude then latitude, comma separated. For example, gpsx 116.4 and
                // gpsy 39.9 give the string 116.4,39.9.
                mapChooseDialog.show(orderAddressTiHuo.get(0).getGpsx() + "," + orderAddressTiHuo.get(0).getGpsy());
                break;
            case R.id.tv_end_address: // 收货点
                mapChooseDialog.show(orderAddressShouHuo.get(0).getGpsx() + "," + orderAddressShouHuo.get(0).getGpsy());
                break;
            case R.id.goodsowner: // 联系托运人
                // The list is built in handlerMsg, so this tap expects a loaded detail.
                showAddressTel(orderAddressDialog);
                break;

            // Unit-price orders go to the bulk upload screen with their bulk type; others go to
            // the standard electronic receipt screen. With no detail yet, a retry message is
            // shown.
            case R.id.receiptupload: // 上传回单
                if (order != null) {
                    if (order.getUnit_price() != 0) {
                        bundle.putSerializable("order", order);
                        bundle.putInt("bulkType", order.getBulkType());
                        startActivity(BulkTranElectronBackAct.class, bundle);
                    } else if (order != null) {
                        bundle.putSerializable("order", order);
                        startActivity(OrderTranElectronBackAct.class, bundle);
                    }
                } else {
                    showToastShort("跳转失败，请重试");
                }
                break;
            // The bulk screen opens read-only through the unenable flag. Other orders open the
            // confirmation screen by id alone.
            case R.id.btn_receipt_look: // 查看回单
                if (order != null) {
                    if (order.getUnit_price() != 0) {
                        bundle.putSerializable("order", order);
                        bundle.putInt("bulkType", order.getBulkType());
                        bundle.putBoolean("unenable", true);
                        startActivity(BulkTranElectronBackAct.class, bundle);
                    } else {
                        bundle.putString("orderid", order.getId());
                        startActivity(OrderTranConfirmElectronBackActivity.class, bundle);
                    }
                }
                break;
            // The first option opens price modification with the whole order. The second shows the
            // old and new addresses and sends a reject or accept through ModifyCallBack, which
            // refetches the detail on success.
            case R.id.ordermodify:
                editOrderTranDialog.show(v1 -> {
                    if (ClickUtils.isFastClick()) return;
                    //跳转修改运价界面
                    bundle.putSerializable("order", order);
                    startActivity(OrderTranModActivity.class, bundle);
                    editOrderTranDialog.dimiss();
                }, v12 -> {
                    if (ClickUtils.isFastClick()) return;
                    // Without add_chg there is nothing to compare, so only a toast is shown.
                    if (order != null && order.getAdd_chg() != null) {
                        tishiDialog = new CustomDialogCancel(OrderTranActivity.this, order.getAdd_chg().getOldAddr_deli(),
                                order.getAdd_chg().getOldAddr_arri(),
                                order.getAdd_chg().getNewAddr_deli(),
                                order.getAdd_chg().getNewAddr_arri());
                        tishiDialog.showDialog("运单调整", "", "拒绝", "同意", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ClickUtils.isFastClick()) return;
                                // Reject and accept build the same request from add_chg's chg_id
                                // and differ only in the accept flag.
                                ModifyAddrRequest request = new ModifyAddrRequest(order.getAdd_chg().getChg_id());
                                request.setAccept(false);
                                ClientAPI.requestAPIServer(OrderTranActivity.this, request.getMap(), new ModifyCallBack());
                                tishiDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ClickUtils.isFastClick()) return;
                                ModifyAddrRequest request = new ModifyAddrRequest(order.getAdd_chg().getChg_id());
                                request.setAccept(true);
                                ClientAPI.requestAPIServer(OrderTranActivity.this, request.getMap(), new ModifyCallBack());
                                tishiDialog.dismiss();
                            }
                        });
                    } else {
                        showToastShort("暂无可调整地址");
                    }
                    // The choice dialog closes after the address option, whether or not a change
                    // existed.
                    editOrderTranDialog.dimiss();
                });

                break;
            // Offers the same two options as ordermodify.
            case R.id.change_confirm: // 改价
                editOrderTranDialog.show(v1 -> {
                    if (ClickUtils.isFastClick()) return;
                    //跳转修改运价界面
                    bundle.putSerializable("order", order);
                    startActivity(OrderTranModActivity.class, bundle);
                    editOrderTranDialog.dimiss();
                }, v12 -> {
                    //地址调整
                    if (ClickUtils.isFastClick()) return;
                    if (order != null && order.getAdd_chg() != null) {
                        tishiDialog = new CustomDialogCancel(OrderTranActivity.this, order.getAdd_chg().getOldAddr_deli(),
                                order.getAdd_chg().getOldAddr_arri(),
                                order.getAdd_chg().getNewAddr_deli(),
                                order.getAdd_chg().getNewAddr_arri());
                        tishiDialog.showDialog("运单调整", "", "拒绝", "同意", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ClickUtils.isFastClick()) return;
                                ModifyAddrRequest request = new ModifyAddrRequest(order.getAdd_chg().getChg_id());
                                request.setAccept(false);
                                ClientAPI.requestAPIServer(OrderTranActivity.this, request.getMap(), new ModifyCallBack());
                                tishiDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ClickUtils.isFastClick()) return;
                                ModifyAddrRequest request = new ModifyAddrRequest(order.getAdd_chg().getChg_id());
                                request.setAccept(true);
                                ClientAPI.requestAPIServer(OrderTranActivity.this, request.getMap(), new ModifyCallBack());
                                tishiDialog.dismiss();
                            }
                        });
                    } else {
                        showToastShort("暂无可调整地址");
                    }
                    editOrderTranDialog.dimiss();
                });
                break;
            // A prcId of 0 means no protocol exists yet. Otherwise a downloaded file opens
            // directly and a missing one is fetched first.
            case R.id.three_protocol: //查看运单协议
                if (order != null && order.getPrcId() != 0) {
                    if (prcDownLoaded) openFile();
                    else getProtocolUrl();
                } else {
                    showToastShort("运单协议正在生成中,请稍后刷新查看");
                }
                break;
            // Opens the shipper profile by shipper_id, and only after the detail has loaded.
            case R.id.view_goodowner: // 货主资料
                if (order != null) {
                    bundle.putInt("shipper_id", order.getShipper_id());
                    startActivity(GoodOwnerActivity.class, bundle);
                }
                break;
            // Sends the order id, both coordinate lists and the order's location mileage. The
            // photo screen variant depends on the video upload switch.
            case R.id.usercamera: //运货拍照
                if (order != null) {
                    bundle.putString("orderid", order.getId());
                    bundle.putSerializable("tihuoLatLngs", (Serializable) tiHuoLatngs);
                    bundle.putSerializable("shouHuoLatLngs", (Serializable) shouHuoLatngs);
                    bundle.putDouble("Loc_mileage", order.getLoc_mileage());
                    if (ProductConfig.NEED_UPLAODVIDEO())
                        startActivity(OrderTranPhotoActivity3.class, bundle);
                    else
                        startActivity(OrderTranPhotoActivity2.class, bundle);
                }
                break;
            // Toggles the charge rows and flips both arrows together.
            case R.id.ll_arrow: //收付款
                if (view_pay.getVisibility() == View.GONE) {
                    view_pay.setVisibility(View.VISIBLE);
                    iv_arrow_1.setImageResource(R.drawable.arrow_down);
                    iv_arrow_2.setImageResource(R.drawable.arrow_down);
                } else {
                    view_pay.setVisibility(View.GONE);
                    iv_arrow_1.setImageResource(R.drawable.arrow_up);
                    iv_arrow_2.setImageResource(R.drawable.arrow_up);
                }
                break;
            // The label and the arrow both open or close the extra goods lines.
            case R.id.tv_goods_detail: //货物明细
            case R.id.iv_click_detail: //货物明细
                if (tv_detail_2.getVisibility() == View.GONE) {
                    tv_detail_2.setVisibility(View.VISIBLE);
                    tv_goods_detail.setText("收起");
                    iv_click_detail.setRotation(180);
                } else {
                    tv_detail_2.setVisibility(View.GONE);
                    tv_goods_detail.setText("展开");
                    iv_click_detail.setRotation(0);
                }
                break;
            // The pickup and unloading step views toggle the same way, each with its own label and
            // arrow.
            case R.id.tv_deliSteps_detail: //提货步骤
            case R.id.iv_deliSteps_detail:
                if (steps_deli.getVisibility() == View.GONE) {
                    steps_deli.setVisibility(View.VISIBLE);
                    tv_deliSteps_detail.setText("收起");
                    iv_deliSteps_detail.setRotation(180);
                } else {
                    steps_deli.setVisibility(View.GONE);
                    tv_deliSteps_detail.setText("展开");
                    iv_deliSteps_detail.setRotation(0);
                }
                break;
            case R.id.tv_arriSteps_detail: //卸货步骤
            case R.id.iv_arriSteps_detail:
                if (steps_arri.getVisibility() == View.GONE) {
                    steps_arri.setVisibility(View.VISIBLE);
                    tv_arriSteps_detail.setText("收起");
                    iv_arriSteps_detail.setRotation(180);
                } else {
                    steps_arri.setVisibility(View.GONE);
                    tv_arriSteps_detail.setText("展开");
                    iv_arriSteps_detail.setRotation(0);
                }
                break;
            // These cases come from the popup items wired in showPopupwindowMenu; the popup stays
            // open after the tap.
            case R.id.info_send: // 运货异常
                if (order != null) {
                    bundle.putString("orderid", order.getId());
                    startActivity(FeedBackActivity.class, bundle);
                }
                break;
            // Status 5 or 10 offers a loading confirmation with type 0, and status 15 an unloading
            // confirmation with type 1. For example, status 10 sets a single loading item.
            case R.id.btn_load: // 装卸货
                if (order.getStatus() == 5 || order.getStatus() == 10) {
                    loadItems = new String[]{"装货确认"};
                    load_type = 0;
                } else if (order.getStatus() == 15) {
                    loadItems = new String[]{"卸货确认"};
                    load_type = 1;
                }
                AlertDialog.Builder load_build_dialog = new AlertDialog.Builder(this).setTitle(
                        "装卸货确认").setItems(loadItems,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The list holds one item, so the index is not read and any pick
                                // opens the confirmation.
                                loadSubmitDialog();//弹出对话框
                            }
                        });
                load_build_dialog.create().show();
                break;
            case R.id.clockIn_bt:
                if (order != null) {
                    bundle.putString("orderid", order.getId());
                    bundle.putString("order_no", order.getNo());
                    startActivity(OrderTraceActivity.class, bundle);
                }
                break;
            // Passes mLateOrder with the fields copied from the detail, the shipper id and
            // orderAddressView's start time.
            case R.id.btn_comment: //评价货主
                //跳转评价界面
                if (mLateOrder != null) {
                    bundle.putSerializable(LateOrder.class.getSimpleName(), mLateOrder);
                    bundle.putInt("shipper_id", order.getShipper_id());
                    bundle.putString("tihuo_time", orderAddressView.getStartTime());
                    startActivity(OrderTranCommentActivity.class, bundle);
                }
                break;
            // Index 0 and 1 of this list are the report and complaint types that abnormalJump
            // expects.
            case R.id.btn_report://运单投诉/危险品举报
                String[] spinnerItems = {"危险品举报", "运单投诉"};
                AlertDialog.Builder abDialog = new AlertDialog.Builder(this).setTitle("投诉/举报").setItems(spinnerItems,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                abnormalJump(arg1);
                            }
                        });
                abDialog.create().show();
                break;
            // Finishes through the activity manager rather than calling finish() here.
            case R.id.iv_title_bar_cancel://关闭
                this.iActManage.finishActivity(this);
                break;
            case R.id.order_know: // 须知
                if (order != null) {
                    bundle.putString("order_no", order.getNo());
                    bundle.putString("order_notice", order.getNotice());
                    bundle.putString("order_remark", order.getRemark());
                    startActivity(OrderNoteActivity.class, bundle);
                }
                break;
            case R.id.service_phone: // 拨打电话
                dialog1.dismiss();
                dialog1.showDialog("拨打客服电话", "客服电话:" + Constant.SERVICE_PHONE, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog1.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog1.dismiss();
                        TelephonyUtils.CallSysDial(OrderTranActivity.this, Constant.SERVICE_PHONE);
                    }
                });

                break;

            case R.id.exception_info:
                if (order != null) {
                    bundle.putString("orderid", order.getId());

                    startActivity(OrderUnusualListActivity.class, bundle);
                }
                break;
            default:
                break;
        }
    }

    // 拨打装卸货点联系人电话
    private void showCallDialog(OrderAddress address, String typeName) {
        // Names the contact type, the linkman and the number in the message; confirming dials that
        // address's number.
        dialog1.showDialog("拨打电话",
                "即将拨打" + typeName + "\r\n" + address.getLinkman() + " 的电话" + address.getTel(),
                "取消", "好", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                        TelephonyUtils.CallSysDial(OrderTranActivity.this, address.getTel());
                    }
                });
    }

    // 联系托运人
    private void showAddressTel(List<OrderAddressDialog> list) {
        // An empty list returns at once. Otherwise the list dialog shows the labelled entries, and
        // a pick opens the call confirmation for that address.
        if (list.size() == 0) {
            return;
        }
        if (list.size() > 0) {
            CustomListDialog listDialog = new CustomListDialog(this, "联系托运人", list);
            listDialog.setOnListItemClickListener(new CustomListDialog.OnListItemClickListener() {
                @Override
                public void listItemClickListener(OrderAddress address, String typeName) {
                    showCallDialog(address, typeName);
                }
            });
            listDialog.show();
        }
    }

    /**
     * Builds one single-entry map per address, keyed by phone number, with a display text like the
     * prefix, index plus one, linkman and phone. The first address is numbered 1, and two
     * addresses with the same phone still give two entries.
     */
    private List<HashMap<String, String>> getTels(List<OrderAddress> list, String prefix) {
        List<HashMap<String, String>> tels = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(list.get(i).getTel(), prefix + (i + 1) + "：" + list.get(i).getLinkman() + " " + list.get(i).getTel());
            tels.add(hashMap);
        }
        return tels;
    }

    /**
     * Titles the dialog by load_type and warns that location will be collected. Confirming runs
     * loadOrder and then closes the dialog.
     */
    private void loadSubmitDialog() {
        String msg = "";
        if (load_type == 0) {
            msg = "装货确认";
        } else if (load_type == 1) {
            msg = "卸货确认";
        }
        mDialog = new CustomDialog(OrderTranActivity.this);
        mDialog.setTitle(msg);
        mDialog.setMessage("当前操作将对您的APP进行位置采集，确认后默认授权成功。");
        mDialog.setBtnClickListener(null, v -> {
            loadOrder();
            mDialog.dismiss();
        });
        mDialog.show();
    }

    /**
     * Does nothing without a location fix. Otherwise it sends the order, vehicle, user, type and
     * the fix, with longitude as gpsx and latitude as gpsy, and the reply shows the submitted
     * toast.
     */
    private void loadOrder() {
        if (mLocationInfo == null) return;

        Map<String, Object> params = new HashMap<>();
        params.put("orderId", order.getId());
        params.put("vhcId", myuser.getUserInfo().getVhcId());
        params.put("userId", myuser.getUserInfo().getUserId());
        params.put("type", load_type);
        params.put("gpsx", mLocationInfo.getLongitude());
        params.put("gpsy", mLocationInfo.getLatitude());
        params.put("province", mLocationInfo.getProvince());
        params.put("city", mLocationInfo.getCity());
        params.put("area", mLocationInfo.getDistrict());
        params.put("address", mLocationInfo.getAddrStr());
        params.put("source", 0);
        HttpServices.execute(this, new OrderRequestCallback(TYPE_REC_CONFIRM),
                HttpClient.getService(ApiService.class).loadOrder(params));
    }

    /**
     * Types 0 and 1 open feedback with report_type, adding suggest_id when the order already has a
     * report id or complaint id for that type. Any other type opens the risk screen. The report
     * chooser only produces 0 or 1.
     */
    private void abnormalJump(int type) {
        Bundle bundle = new Bundle();
        bundle.putString("orderid", order.getId());
        if (type == 0 || type == 1) {
            if (type == 0 && order.getReportId() != 0) {
                bundle.putInt("suggest_id", order.getReportId());
            } else if (type == 1 && order.getComplainId() != 0) {
                bundle.putInt("suggest_id", order.getComplainId());
            }
            bundle.putInt("report_type", type);
            startActivity(FeedBackActivity.class, bundle);
        } else {
            startActivity(OrderRiskActivity.class, bundle);
        }

    }

    // 去地图导航
    private void toNavi() {

        // Lists the pickup addresses and then the unloading addresses, each map keyed and valued
        // by the address text.
        List<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; i < orderAddressTiHuo.size(); i++) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(orderAddressTiHuo.get(i).getAddress(), orderAddressTiHuo.get(i).getAddress());
            list.add(hashMap);
        }
        for (int i = 0; i < orderAddressShouHuo.size(); i++) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(orderAddressShouHuo.get(i).getAddress(), orderAddressShouHuo.get(i).getAddress());
            list.add(hashMap);
        }

        ListDialog listDialog = new ListDialog(OrderTranActivity.this, "请选择目的地", list);
        listDialog.show();
        listDialog.setOnCarItemClickListener((key, map) -> {
            try {
                String i = "";
                if (map.keySet() != null) {
                    Iterator it = map.keySet().iterator();
                    while (it.hasNext()) {
                        i = (String) it.next();
                    }
                    Uri uri = Uri.parse("geo:q=" + i);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    OrderTranActivity.this.startActivity(intent);
                } else {
                    showToastShort("地址不能为空");
                }
            } catch (ActivityNotFoundException e) {
                showToastShort("您暂未安装地图服务,请安装百度地图或高德地图");
            }
        });
    }

    // 处理返回数据
    class OrderRequestCallback implements CommCallBack<Map<String, Object>> {
        /**
         * Request tag chosen by the caller and passed back to handlerMsg unchanged.
         */
        private int type;

        public OrderRequestCallback(int type) {
            this.type = type;
        }

        @Override
        public void onStart() {
            // Anchors the progress dialog to the current foreground activity.
            popDialog.show(IActivityManager.getCurrentAct());
        }

        @Override
        public void onNext(Map<String, Object> response) {
            BaseResponse resp = new BaseResponse(response);
            if (resp.success) {
                handlerMsg(type, resp.getData());
            } else if (type != TYPE_TDORDER_CUSTOM_STEPS) {//步骤查询需要兼容不成功的情况
                showToastShort(resp.msg);
            }
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }
    }

    private MapChooseDialog mapChooseDialog;

    /**
     * Shows progress while an address-change decision is sent. On success it refetches only the
     * detail, not the steps, and the server's message is shown either way.
     */
    class ModifyCallBack implements ClientAPIAbstract.MyHttpRequestCallback {
        @Override
        public void onStart() {
            popDialog.show(IActivityManager.getCurrentAct());
        }

        @Override
        public void onSuccess(String jsonObject) {
            BaseResponse resp = new BaseResponse(jsonObject);
            if (resp.success && mLateOrder != null && !TextUtils.isEmpty(mLateOrder.getId())) {
                Map<String, Object> params = new HashMap<>();
                params.put("orderId", mLateOrder.getId());
                HttpServices.execute(OrderTranActivity.this, new OrderRequestCallback(TYPE_RUNORDER_DETAIL),
                        HttpClient.getService(ApiService.class).getRunOrderDetail(params));
            }
            showToastShort(resp.msg);
        }

        @Override
        public void onFailure(int code, String msg) {
            showToastShort(msg);
        }

        @Override
        public void onFinish() {
            popDialog.hide();
        }
    }

    /**
     * Folder created directly under the external storage root by initDirs.
     */
    private static final String APP_FOLDER_NAME = "CargoApp";
    private String mSDCardPath = null;

    /**
     * Returns null when external storage is not mounted, which makes initDirs stop early.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }


    /**
     * Creates one folder level under external storage. It returns false when storage is unmounted
     * or mkdir throws, and true when the folder already exists.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Stays false when there is no basic config or no dz config.
     */
    private boolean chargeValid;
    private void dzConfig() {
        BasicConfig basicConfig = BaseInfoManager.getBasicConfig(this);
        if (basicConfig != null) {
            BasicConfig.DzConfig dzConfig = basicConfig.getDzConfig();
            if (dzConfig != null) {
                chargeValid = dzConfig.isChargeValid();
            }
        }
    }

    /**
     * Shows the step frame when either list has steps and hides the empty side. Each step is
     * labelled with its name and, on a second line, complete for status 1 or pending upload
     * otherwise. A tap on a step opens the upload screen with its detail, step id and the order's
     * id and status.
     */
    private void loadSteps(OrderStep ss) {
        List<OrderStep.Step> deli = ss.getDeli_steps();
        List<OrderStep.Step> arri = ss.getArri_steps();

        // For example, three pickup steps and no unloading steps show the frame, hide the
        // unloading section and the bottom divider, and set hasSteps.
        if ((deli != null && deli.size() > 0) || (arri != null && arri.size() > 0)) {
            fl_order_steps.setVisibility(View.VISIBLE);
            if (deli == null || deli.size() == 0) {
                ll_deliSteps.setVisibility(View.GONE);
                steps_deli.setVisibility(View.GONE);
            }
            if (arri == null || arri.size() == 0) {
                ll_arriSteps.setVisibility(View.GONE);
                steps_arri.setVisibility(View.GONE);
            }
            hasSteps = true;
            // When the detail is already loaded, unit-price orders lose receipt upload and the
            // camera here. The opposite order is handled in handlerMsg.
            if (order != null && order.getUnit_price() != 0) {
                receiptupload.setVisibility(View.GONE);
                usercamera.setVisibility(View.GONE);
            }
        }
        if (deli == null || deli.size() == 0 || arri == null || arri.size() == 0) {
            view_step_bottom_line.setVisibility(View.GONE);
        }

        if (deli != null && deli.size() > 0) {
            int deli_active = ss.getDeli_active();

            List<String> stepsDeli = null;
            // Both branches build the same labels; streams are used only on API 24 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stepsDeli = deli.stream().map(s -> s.getDetail().getName() + "\n" +
                        (s.getStatus().getValue() == 1 ? "完成" : "待上传"))
                        .collect(Collectors.toList());
            } else {
                stepsDeli = new ArrayList<>();
                for (OrderStep.Step s : deli) {
                    stepsDeli.add(s.getDetail().getName() + "\n" + (s.getStatus().getValue() == 1 ? "完成" : "待上传"));
                }
            }
            String[] stepss = stepsDeli.toArray(new String[stepsDeli.size()]);
            // The active index from the server marks the current step.
            steps_deli.setSteps(stepss)
                    .setStepPadding(50).setStepBarHeight(350)
                    .setTextMarginTop(-320)
                    .setAnimationType(StepsView.AnimationType.Scale)
                    .setStepsColor(Color.parseColor("#409EFF"))
                    .setProgressColor(Color.parseColor("#409EFF"))
                    .setCurrentColor(Color.parseColor("#409EFF"))
                    .setStepTextColor(Color.BLACK)
                    .setStepCurrentTextColor(getResources().getColor(R.color.blue_normal))
                    .setStepProgressTextColor(Color.BLACK)
                    .setAnimationColor(Color.WHITE)
                    .setLineHeight(5)
                    .setTextMaxLine(2)
                    .setCurrentPosition(deli_active).drawSteps();
            // Reads this.order when the tap happens, so the id and status come from the latest
            // detail.
            steps_deli.setOnItemClickListener(position -> {
                OrderStep.Step step = deli.get(position);

                Bundle bundle = new Bundle();
                bundle.putSerializable("step_detail", step.getDetail());
                bundle.putInt("step_id", step.getId());
                bundle.putString("orderid", this.order.getId());
                bundle.putInt("status", this.order.getStatus());
                startActivity(StepFileUploadAct.class, bundle);

            });
        }

        if (arri != null && arri.size() > 0) {
            int arri_active = ss.getArri_active();

            List<String> stepsArri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stepsArri = arri.stream().map(s -> s.getDetail().getName() + "\n" +
                        (s.getStatus().getValue() == 1 ? "完成" : "待上传"))
                        .collect(Collectors.toList());
            } else {
                stepsArri = new ArrayList<>();
                for (OrderStep.Step s : arri) {
                    stepsArri.add(s.getDetail().getName() + "\n" + (s.getStatus().getValue() == 1 ? "完成" : "待上传"));
                }
            }
            String[] stepss = stepsArri.toArray(new String[stepsArri.size()]);
            steps_arri.setSteps(stepss)
                    .setStepPadding(50).setStepBarHeight(350)
                    .setTextMarginTop(-320)
                    .setAnimationType(StepsView.AnimationType.Scale)
                    .setStepsColor(Color.parseColor("#409EFF"))
                    .setProgressColor(Color.parseColor("#409EFF"))
                    .setCurrentColor(Color.parseColor("#409EFF"))
                    .setStepTextColor(Color.BLACK)
                    .setStepCurrentTextColor(getResources().getColor(R.color.blue_normal))
                    .setStepProgressTextColor(Color.BLACK)
                    .setAnimationColor(Color.WHITE)
                    .setLineHeight(5)
                    .setTextMaxLine(2)
                    .setCurrentPosition(arri_active).drawSteps();
            steps_arri.setOnItemClickListener(position -> {
                OrderStep.Step step = arri.get(position);

                Bundle bundle = new Bundle();
                bundle.putSerializable("step_detail", step.getDetail());
                bundle.putInt("step_id", step.getId());
                bundle.putString("orderid", this.order.getId());
                bundle.putInt("status", this.order.getStatus());
                startActivity(StepFileUploadAct.class, bundle);
            });
        }
    }

    /**
     * Reports a failed receipt for the OmsOrder passed as object. It sends the order id wrapped by
     * HashUtils, the failure dict id as a string, the remark, and distSuccess set to false.
     */
    private class RecFailedConfirmListener implements RecFailOrderDialog.OnConfirmClickListener {
        @Override
        public void onConfirmClick(Object object, Dict dict, String remarks) {
            Map params = new HashMap();
            params.put("ord", HashUtils.getMap("id", ((OmsOrder) object).getId()));
            params.put("failType", dict.getId() + "");
            params.put("remark", remarks);
            params.put("distSuccess", false);

            // toJson runs before this put, so receiptJson holds only the four earlier entries and
            // not itself.
            params.put("receiptJson", GsonUtils.toJson(params));

            HttpServices.execute(OrderTranActivity.this, new OrderRequestCallback(TYPE_REC_CONFIRM),
                    HttpClient.getService(ApiService.class).distReceipt(params));
        }
    }
}
