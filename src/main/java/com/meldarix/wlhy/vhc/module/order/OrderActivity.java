package com.meldarix.wlhy.vhc.module.order;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mobstat.StatService;
import com.belretra.esignsdk.EsignSdk;
import com.belretra.esignsdk.data.AuthEvent;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.Wl01AppContext;
import com.meldarix.wlhy.vhc.baidu.lbs.LocationInfo;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.common.util.IActivityManager;
import com.meldarix.wlhy.vhc.common.util.KeyBoardUtils;
import com.meldarix.wlhy.vhc.common.util.NameUtils;
import com.meldarix.wlhy.vhc.common.util.StringUtil;
import com.meldarix.wlhy.vhc.common.util.StringUtils;
import com.meldarix.wlhy.vhc.common.widget.OrderAddressView2;
import com.meldarix.wlhy.vhc.common.widget.dialog.MapChooseDialog;
import com.meldarix.wlhy.vhc.common.widget.dialog.OrderAcceptDialog;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVActivitys;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.BasicConfig;
import com.meldarix.wlhy.vhc.entity.OrderAddress;
import com.meldarix.wlhy.vhc.entity.OrderCharge;
import com.meldarix.wlhy.vhc.entity.OrderInfo;
import com.meldarix.wlhy.vhc.entity.UserInfo;
import com.meldarix.wlhy.vhc.entity.VhcAccountInfo;
import com.meldarix.wlhy.vhc.module.goodowner.GoodOwnerActivity;
import com.meldarix.wlhy.vhc.module.oil.MyOilCardListActivity;
import com.meldarix.wlhy.vhc.module.person.CertifyIdActivity;
import com.meldarix.wlhy.vhc.module.person.MCardModifyActivity;
import com.meldarix.wlhy.vhc.module.setting.ProtocolActivity;
import com.meldarix.wlhy.vhc.pay.AddBankActivity;
import com.meldarix.wlhy.vhc.timeselector.Utils.TextUtil;
import com.meldarix.wlhy.vhc.wxapi.PayChooseActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢单界面
 */
public class OrderActivity extends BaseActivity {

    public interface ComeFrom
    {
        int ORDER_RECOMMEND=1;
        int ORDER_RESEARCH=2;
        int ORDER_MISS=3;
        int ORDER_FINISH=4;
    }

    public interface PlaceArea
    {
        int AREA_ORDER_PRE=1;
        int AREA_ORDER_AFTER=2;
        int AREA_ORDER_MISS=3;
        int AREA_ORDER_HIDES=4;
    }

    private interface OrderPlaceState
    {
        int ORDER_ENABLE = 1;
        int ORDER_ENABLE_TIMEOUT = 2;
        int ORDER_UNENABLE_OK_OTHER = 3;
        int ORDER_UNENABLE_OK_ME = 4;
        int ORDER_UNENABLE_NO = 5;
        int ORDER_UNENABLE_NO_TIMEOUT= 6;
        int ORDER_UNENABLE_NO_HALF= 7;
        int ORDER_UNENABLE_UNDINED= 8;
    }

    private interface CallBackType {
        int CALL_BACK_RUFUSE = 0; // 拒绝单子
        int CALL_BACK_GET = 2; // 获取当前单数据
        int CALL_BACK_ACCESPT = 1; // 同意单子
        int CALL_BACK_GET_RANKING = 3; //排序
        int CALL_BACK_CONCEL = 4; //取消报价
        int CALL_BACK_GET_MAXMAN= 5; //抢单人数
        int CALL_BACK_GET_ACCOUNT=6;
        int CALL_BACK_GET_EXECUTE_URL = 7;
        int CALL_BACK_GET_SIGN_FLOWS=8; // 查询签名信息
        int CALL_BACK_CHECK_APP_LIC=9; // 检查证照
    }

    private interface OKClikeType {
        int TYPE_REFUSE = 0; // 拒绝单子
        int TYPE_CONFIRM= 1; // 接受报价
        int TYPE_ADD_BANK=3; // 添加银行卡
        int TYPE_CONCEL=2; // 取消报价
        int TYPE_OIL_DEFAULT = 5; // 在油卡列表页面
        int TYPE_NBANK_CONTINUE=4;
        int TYPE_CERITIFY=7;  // 身份认证
        int TYPE_PAY=8; // 允许去支付
        int TYPE_SIGN=9; // 去签署协议
        int LIC_MODIFY=10; // 去维护证照
    }

    private int activity_type = PlaceArea.AREA_ORDER_PRE;

    // 单ID
    private String order_id = "";

    // 来自哪里，见 ComeFrom
    private int from_status = 0;
    // 失败单状态
    private int miss_order_state = 0;

    private boolean isOptPrice=true;  //是否可以报价

    private OrderInfo order_info=new OrderInfo();

    private static final int LOC_TYPE_COMM=0;
    private static final int LOC_TYPE_ROBBING=1;
    private UserInfo userInfo;

    //定位信息
    protected LocationInfo mLocationInfo;

    protected OrderAcceptDialog orderAcceptDialog;
    @SuppressWarnings("unused")
    private int locType=LOC_TYPE_COMM;
    private double gpsx,gpsy;
    private MapChooseDialog mapChooseDialog;

    private boolean needPay = false;
    private double amt;
    boolean showFare = true;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order);
    }

    @Override
    public void initUI() {
        agent_layout = findViewById(R.id.agent_layout);
        agent_name = findViewById(R.id.agent_name);
        rl_price = findViewById(R.id.rl_price);
        btn_detail_hide = findViewById(R.id.btn_detail_hide);
        order_cost = findViewById(R.id.order_cost);
        tv_car_net_ishide = findViewById(R.id.tv_car_net_ishide);
        tv_runorder_no = findViewById(R.id.tv_runorder_no);
        tv_shipper_no = findViewById(R.id.tv_shipper_no);
        ll_shipper_no = findViewById(R.id.ll_shipper_no);
        // 货值
        tv_runorder_goods_cargo=findViewById(R.id.tv_runorder_goods_cargo);
        // 里程 地址
        ll_one_address=findViewById(R.id.ll_one_address);
        tv_start_time=findViewById(R.id.tv_start_time);
        tv_from_address=findViewById(R.id.tv_from_address);
        tv_mileage=findViewById(R.id.tv_mileage);
        tv_end_time=findViewById(R.id.tv_end_time);
        tv_end_address=findViewById(R.id.tv_end_address);

        fl_order_operate=findViewById(R.id.fl_order_operate);
        tv_order_bar_title = findViewById(R.id.tv_order_bar_title);
        rtb_tv_goodowner_lv = findViewById(R.id.rtb_tv_goodowner_lv);

        rl_order_ok = findViewById(R.id.rl_order_ok);
        btn_refuse = findViewById(R.id.btn_refuse);
        btn_ok = findViewById(R.id.btn_ok);
        edt_price = findViewById(R.id.edt_price);
        tv_price_pre = findViewById(R.id.tv_price_pre);
        tv_once_price=findViewById(R.id.tv_once_price);
        tv_once_price_beizhu=findViewById(R.id.tv_once_price_beizhu);
        agreementchx =  findViewById(R.id.agreementchx);
        tv_cancel_time =  findViewById(R.id.tv_cancel_time);
        agreementtxt = findViewById(R.id.agreementtxt);
        agreementtxt.setText(Html.fromHtml("阅读诚信协议"));
        agreementtxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementtxt.setOnClickListener(v -> {
            if (ClickUtils.isFastClick()) return;
            if(order_info==null) return;
            Intent intent=new Intent(this, ProtocolActivity.class);
            intent.putExtra("orderid",order_info.getId());
            startActivity(intent);
        });

        rl_order_cancel = findViewById(R.id.rl_order_cancel);
        btn_cancel = findViewById(R.id.btn_cancel);
        tv_beizhu=findViewById(R.id.tv_beizhu);
        tv_price=findViewById(R.id.tv_price);
        tv_order_state=findViewById(R.id.tv_order_state);

        ll_order_miss=findViewById(R.id.rl_order_miss);
        ll_miss_car=findViewById(R.id.ll_miss_car);
        ll_miss_price=findViewById(R.id.ll_miss_price);
        tv_miss_price=findViewById(R.id.tv_miss_price);
        tv_miss_car=findViewById(R.id.tv_miss_car);
        tv_miss_my_price=findViewById(R.id.tv_miss_my_price);

        tv_miss_cancel=findViewById(R.id.tv_miss_cancel);
        tv_runorder_goods=findViewById(R.id.tv_runorder_goods);
        tv_runorder_car=findViewById(R.id.tv_runorder_car);
        tv_runorder_des=findViewById(R.id.tv_runorder_des);
        tv_goodowner_name=findViewById(R.id.tv_goodowner_name);
        findViewById(R.id.layout_error).setOnClickListener(this);
        orderAddressView = findViewById(R.id.orderAddressView);
        view_order_fee = findViewById(R.id.view_order_fee);
        view_pay = findViewById(R.id.view_pay);
        tv_runorder_daoshou=findViewById(R.id.tv_runorder_daoshou);

        three_protocol=findViewById(R.id.three_protocol);
        three_protocol.setOnClickListener(this);
        findViewById(R.id.btn_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.view_goodowner).setOnClickListener(this);
        btn_refuse.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        edt_price.addTextChangedListener(new textWatcher());
        findViewById(R.id.btn_title_bar_save).setOnClickListener(this);
        findViewById(R.id.layout_msg).setOnTouchListener((v, event) -> {
            KeyBoardUtils.closeKeybord(edt_price,IActivityManager.getCurrentAct());
            return false;
        });
        agent_layout = findViewById(R.id.agent_layout);

        tv_carnet_permission = findViewById(R.id.tv_carnet_permission);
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
        tv_pay = findViewById(R.id.tv_pay);
        ll_pay = findViewById(R.id.ll_pay);
    }

    @Override
    public void initData() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        orderAcceptDialog=new OrderAcceptDialog(this);

        Bundle b=getIntent().getExtras();
        if(b!=null) {
            order_id=b.getString("orderid");
            // With no source given, the page behaves as a recommended order.
            from_status=b.getInt("orderfrom", ComeFrom.ORDER_RECOMMEND);
            miss_order_state=b.getInt("status");
            isOptPrice=b.getBoolean("is_opt_price",true);
        }

        userInfo=myuser.getUserInfo();
        userId=userInfo.getUserId();
        vhcId= userInfo.getVhcId();
        mapChooseDialog= new MapChooseDialog(this);
        isEnableEsign = kvUser.getEnableEsign();
        isVerify = userInfo.isVerified();
        initIndicator();
        getConfig();
        if (licOrderControl) {
            checkAppLic();
        }
        // The event bus is registered only in this case, to receive the signing result, and the
        // sign status is fetched once.
        if(isEnableEsign && isVerify && !isSignAuth){
            EventBus.getDefault().register(this);
            getSignflows();
        }
        getLocCallBack(mLocationInfo -> {
            this.mLocationInfo=mLocationInfo;
            setGpsOrder();
        });
        vhcInfo = userInfo.getPlate();
        if(!TextUtil.isEmpty(userInfo.getTrailer_plate())) {
            vhcInfo = vhcInfo + "(" + userInfo.getTrailer_plate() + ")";
        }
        dzConfig();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getOrder();
    }

    private boolean isEnableEsign,isSignAuth,isSignFinish,isVerify,licOrderControl;
    private void getConfig() {
        BasicConfig basicConfig=BaseInfoManager.getBasicConfig(this);
        if(basicConfig!=null){
            BasicConfig.ESignConfig eSignConfig=basicConfig.geteSignConfig();
            if(basicConfig.getCertConfig()!=null){
                licOrderControl=basicConfig.getCertConfig().isLicOrderControl();
            }
            if(eSignConfig!=null){
                isSignAuth=eSignConfig.isSignAuth();
            }
        }
    }

    private void getOrder(){
        Map<String, Object> map=new HashMap<>();
        map.put("orderId", order_id);
        // The recommend and search/share sources read the push-order detail, the miss source
        // the failed-order detail.
        if(from_status==ComeFrom.ORDER_RECOMMEND||from_status==ComeFrom.ORDER_RESEARCH){
            map.put("vhcId", vhcId);
            HttpServices.execute(this,new ConnectServer(CallBackType.CALL_BACK_GET), HttpClient.getService(ApiService.class).getPushOrderDetail(map));
        }else if(from_status==ComeFrom.ORDER_MISS) {
            map.put("vhcId", vhcId);
            map.put("userId", userId);
            map.put("orderId", order_id);
            HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_GET), HttpClient.getService(ApiService.class).getFailOrderDetail(map));
        }
    }

    private void getSignflows(){
        Map<String, Object> map=new HashMap<>();
        map.put("orderId", order_id);
        map.put("vhcId", vhcId);
        HttpServices.execute(this,new ConnectServer(CallBackType.CALL_BACK_GET_SIGN_FLOWS), HttpClient.getService(ApiService.class).getSignflows(map));
    }

    private void checkAppLic(){
        Map<String, Object> map=new HashMap<>();
        map.put("vhcId",vhcId);
        map.put("driverId",userInfo.getDriver_id());
        map.put("appTag",true);
        HttpServices.execute(this,new ConnectServer(CallBackType.CALL_BACK_CHECK_APP_LIC), HttpClient.getService(ApiService.class).checkAppLic(map));
    }

    // 展示运单数据
    private void initOrder(OrderInfo orderInfo) {
        if(orderInfo!=null) {
            order_info = orderInfo;
            // Owner details are hidden for order modes 5 and 15.
            if(myuser!=null&&order_info.getOrdMode()!=5&&order_info.getOrdMode()!=15) {
                findViewById(R.id.view_goodowner).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.view_goodowner).setVisibility(View.GONE);
            }
            if(TextUtils.isEmpty(order_info.getRemark())){
                tv_runorder_des.setVisibility(View.GONE);
            }else{
                tv_runorder_des.setVisibility(View.VISIBLE);
            }
            // 竞价单
            if(orderInfo.getTransname()!=null&& "BID_VHC".equals(orderInfo.getTransname().toUpperCase())){
                activity_type=PlaceArea.AREA_ORDER_PRE;
                setActivity(order_info.getAmount());
                btn_ok.setText(getString(R.string.order_btn_ok_price));
            }else {
                activity_type=PlaceArea.AREA_ORDER_AFTER;
                setActivity(order_info.getAction_Amount());
                btn_ok.setText(getString(R.string.order_btn_ok));
            }
            // Placeholder until the location callback replaces it through setGpsOrder().
            tv_order_bar_title.setText("距您0公里");
            tv_runorder_no.setText(order_info.getNo());
            if(!TextUtil.isEmpty(order_info.getShipper_no())) {
                ll_shipper_no.setVisibility(View.VISIBLE);
                tv_shipper_no.setText(order_info.getShipper_no());
            }
            tv_runorder_goods.setText(order_info.getGoodsDes()+"  "+String.format("%1$s  %2$s方/%3$s吨",(order_info.getGoodTypeRatio_text()==null?"":order_info.getGoodTypeRatio_text()),order_info.getVolume(),order_info.getWeight()));
            tv_runorder_goods_cargo.setText((StringUtils.isEmpty(orderInfo.getCargo_value())?"0":orderInfo.getCargo_value())+"元");
            tv_mileage.setText((TextUtils.isEmpty(order_info.getMileage())?0:order_info.getMileage())+"公里");
            tv_runorder_des.setText(order_info.getRemark());
            tv_runorder_car.setText(String.format(getString(R.string.order_text_sugest_car),order_info.getLength(),order_info.getBroad()));

            if(orderInfo.getGoods()!=null) {
                StringBuffer sb = new StringBuffer();
                // A single goods line hides the expand control. The first line always goes in the
                // first detail view and the rest in the second, with commas widened to spaces. An
                // empty goods list would fail at get(0).
                if(orderInfo.getGoods().size() == 1) {
                    tv_goods_detail.setVisibility(View.GONE);
                    iv_click_detail.setVisibility(View.GONE);
                } else {
                    tv_goods_detail.setVisibility(View.VISIBLE);
                    iv_click_detail.setVisibility(View.VISIBLE);
                }
                String first = orderInfo.getGoods().get(0);
                tv_detail_1.setText(first.replace(",", "   "));
                for(int i = 1; i < orderInfo.getGoods().size(); i++) {
                    sb.append(orderInfo.getGoods().get(i) + "\n");
                }
                tv_detail_2.setText(sb.toString().replace(",", "   "));
            }
            if(!StringUtils.isEmpty(tv_runorder_car.getText())){
                findViewById(R.id.tv_runorder_car_dv).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.tv_runorder_car_dv).setVisibility(View.GONE);
            }
            if(order_info.getGoodOwner()!=null&&!TextUtils.isEmpty(order_info.getGoodOwner().getShipperName())){
                String name = order_info.getGoodOwner().getShipperName();
                tv_goodowner_name.setText(NameUtils.replaceNameX(name));
            }
            if(order_info.getGoodOwner()!=null) {
                rtb_tv_goodowner_lv.setRating(order_info.getGoodOwner().getRate());
            }
            addAddressList();
            if(!isOptPrice) {
                findViewById(R.id.view_goodowner).setVisibility(View.GONE);
                fl_order_operate.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(orderInfo.getUnfit())) {
                showTiShiDialog(getString(R.string.hint), orderInfo.getUnfit());
            }

            view_order_fee.setVisibility(View.VISIBLE);
            if(orderInfo.getAction_Amount()>0){
                tv_runorder_daoshou.setText(StringUtils.formatPriceAnd(orderInfo.getAction_Amount()));
                tv_runorder_daoshou.setVisibility(View.VISIBLE);
            }else{
                tv_runorder_daoshou.setVisibility(View.GONE);
            }
            // Fee rows are cleared before rebuilding, because initOrder() runs on every onStart
            // and after a cancel.
            if (view_pay.getChildCount() > 0) {
                view_pay.removeAllViews();
            }
            if(orderInfo.getCharge()!=null){
                OrderCharge charge = orderInfo.getCharge();
                Map<String, OrderCharge.Step> steps = charge.getAll();
                Map<String, List<OrderCharge.StepDtl>> stepDtls = charge.getStep();
                LayoutInflater inflater = getLayoutInflater();
                for (Map.Entry<String, OrderCharge.Step> entry : steps.entrySet()) {
                    String key = entry.getKey();
                    OrderCharge.Step step = entry.getValue();
                    View v = inflater.inflate(R.layout.order_pay_detail_item, null);
                    TextView tvCharge = v.findViewById(R.id.tv_charge);
                    TextView tvChargeMx = v.findViewById(R.id.tv_charge_mx);
                    tvCharge.setText(step.getStepName()+"："+step.getAmount()+"元");
                    // Each step needs a detail list under the same key. A missing key would throw
                    // at the size() call.
                    List<OrderCharge.StepDtl> stepDtlList = stepDtls.get(key);
                    String sdString = "";
                    for (int i = 0; i < stepDtlList.size(); i++) {
                        sdString += stepDtlList.get(i).getTypeName() + "：" + stepDtlList.get(i).getAmount() + "元";
                        if(i < stepDtlList.size()-1){
                            sdString += "\n";
                        }
                    }
                    tvChargeMx.setText(sdString);
                    view_pay.addView(v);
                }
                charge.getAll();
                ll_arrow.setVisibility(View.VISIBLE);
            }else {
                ll_arrow.setVisibility(View.GONE);
                three_protocol.setVisibility(View.GONE);
                if(activity_type==PlaceArea.AREA_ORDER_PRE) {
                    view_order_fee.setVisibility(View.GONE);
                }else{
                    if(orderInfo.getAction_Amount()<=0){
                        view_order_fee.setVisibility(View.GONE);
                    }else{
                        view_order_fee.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // This block sits outside the null check above, so a null order fails here.
        if (orderInfo.getAgentRight() != null) {
            if (orderInfo.getAgentRight().getAgentId() > 0) {
                agent_layout.setVisibility(View.VISIBLE);
                agent_name.setText(orderInfo.getAgentRight().getAgentName());
            }
            // A non-zero unit price shows the network-car labels and returns early, which skips
            // the cost-row visibility logic below.
            if (orderInfo.getUnit_price() != 0) {
                tv_car_net_ishide.setVisibility(View.VISIBLE);
                tv_carnet_permission.setVisibility(View.VISIBLE);
                return;
            } else {
                // When the agent controls payment, the agreed fare is shown as *** after
                // acceptance.
                if(order_info.getAgentRight()!=null&&order_info.getAgentRight().isPayRule()) {
                   showFare = false;
                }
                if (orderInfo.getAgentRight().isOrderRule() && orderInfo.getAgentRight().isPayRule()) {
                    btn_detail_hide.setVisibility(View.GONE);
                    tv_once_price_beizhu.setVisibility(View.GONE);
                    edt_price.setVisibility(View.GONE);
                    tv_price_pre.setVisibility(View.GONE);
                    rl_order_cancel.setVisibility(View.GONE);
                    three_protocol.setVisibility(View.GONE);
                    order_cost.setVisibility(View.GONE);
                    ll_arrow.setVisibility(View.GONE);
                    tv_car_net_ishide.setVisibility(View.VISIBLE);
                    tv_carnet_permission.setVisibility(View.VISIBLE);
                    tv_carnet_permission.setText("/接单 收款");
                } else if (orderInfo.getAgentRight().isOrderRule()) {
                    btn_detail_hide.setVisibility(View.GONE);
                    tv_once_price_beizhu.setVisibility(View.GONE);
                    edt_price.setVisibility(View.GONE);
                    tv_price_pre.setVisibility(View.GONE);
                    rl_order_cancel.setVisibility(View.GONE);
                    tv_carnet_permission.setVisibility(View.VISIBLE);
                    tv_carnet_permission.setText("/接单");
                } else if (orderInfo.getAgentRight().isPayRule()) {
                    tv_car_net_ishide.setVisibility(View.VISIBLE);
                    tv_carnet_permission.setVisibility(View.VISIBLE);
                    order_cost.setVisibility(View.GONE);
                    ll_arrow.setVisibility(View.GONE);
                    tv_carnet_permission.setText("/收款");
                }
            }
        } else {
            agent_layout.setVisibility(View.GONE);
        }
        // The cost row shows only for a one-price order whose dispatch type is not 1, and then
        // only when there is no unit price or the charge config is off.
        if (activity_type == PlaceArea.AREA_ORDER_AFTER && orderInfo.getDisp_type() != 1) {
            if (orderInfo.getUnit_price() == 0) {
                order_cost.setVisibility(View.VISIBLE);
            } else {
                if (orderInfo.getUnit_price() != 0 && !chargeValid) {
                    order_cost.setVisibility(View.VISIBLE);
                } else {
                    order_cost.setVisibility(View.GONE);
                }
            }
        } else {
            order_cost.setVisibility(View.GONE);
        }
    }


    private void addAddressList(){
        // More than two addresses use the multi-address view, and only the first load and first
        // unload times are shown. Times are cut to 16 characters, so deli_time must be at least
        // that long.
        if(order_info.getOrderAddress()!=null&&order_info.getOrderAddress().size()>2){
            ll_one_address.setVisibility(View.GONE);
            orderAddressView.setVisibility(View.VISIBLE);

            List<String> from_address=new ArrayList<>();
            List<String> end_address=new ArrayList<>();
            for (OrderAddress bean:order_info.getOrderAddress()) {
                if(bean.getType()==0) {
                    if(TextUtils.isEmpty(orderAddressView.getStartTime())){
                        orderAddressView.setStartTime(bean.getDeli_time().substring(0,16));
                    }
                    from_address.add(bean.getAddress());
                }else{
                    if(TextUtils.isEmpty(orderAddressView.getEndTime())){
                        orderAddressView.setEndTime(bean.getDeli_time().substring(0,16));
                    }
                    end_address.add(bean.getAddress());
                }
            }
            orderAddressView.setStartAddress(from_address);
            orderAddressView.setEndAddress(end_address);
            orderAddressView.setMileage(order_info.getMileage());
        }else{
            ll_one_address.setVisibility(View.VISIBLE);
            orderAddressView.setVisibility(View.GONE);
            // In the single-address layout only the first load and first unload are shown. The
            // empty-text check skips later entries of the same type.
            for (OrderAddress bean:order_info.getOrderAddress()==null?new ArrayList<OrderAddress>():order_info.getOrderAddress()) {
                Drawable draw_gps=getResources().getDrawable(R.drawable.location_click);
                if(bean.getType()==0) {
                    if(TextUtils.isEmpty(tv_start_time.getText())) {
                        tv_start_time.setText(bean.getDeli_time().substring(0,16));
                        tv_from_address.setText(bean.getAddress());
                        tv_from_address.setTag(bean.getGpsx()+","+bean.getGpsy());
                        // 这一步必须要做,否则不会显示.
                        draw_gps.setBounds(0, 0, 60, 60);
                        tv_from_address.setCompoundDrawables(null, null, draw_gps, null);
                        tv_from_address.setOnClickListener(this);
                    }
                }else{
                    if(TextUtils.isEmpty(tv_end_time.getText())) {
                        tv_end_time.setText(bean.getDeli_time().substring(0,16));
                        tv_end_address.setText(bean.getAddress());
                        tv_end_address.setTag(bean.getGpsx()+","+bean.getGpsy());
                        // 这一步必须要做,否则不会显示.
                        draw_gps.setBounds(0, 0, 60, 60);
                        tv_end_address.setCompoundDrawables(null, null, draw_gps, null);
                        tv_end_address.setOnClickListener(this);
                    }
                }
            }
        }
    }

    private void setShowArea(int area){
        if(area==PlaceArea.AREA_ORDER_PRE){
            rl_order_ok.setVisibility(View.VISIBLE);
            rl_order_cancel.setVisibility(View.GONE);
            ll_order_miss.setVisibility(View.GONE);

            if(activity_type==PlaceArea.AREA_ORDER_PRE){
                // A cancel time range hides the countdown text, but the text is still filled in.
                if(!TextUtils.isEmpty(order_info.getCancelTimeRange())){
                    tv_cancel_time.setVisibility(View.GONE);
                }
                tv_cancel_time.setText(order_info.getCancelTimeText(true,order_info.getCancelTimeRange()));
            }else{
                tv_cancel_time.setVisibility(View.GONE);
            }
        }else if(area==PlaceArea.AREA_ORDER_AFTER){
            rl_order_ok.setVisibility(View.GONE);
            rl_order_cancel.setVisibility(View.VISIBLE);
            ll_order_miss.setVisibility(View.GONE);
        }else if(area==PlaceArea.AREA_ORDER_MISS){
            rl_order_ok.setVisibility(View.GONE);
            rl_order_cancel.setVisibility(View.GONE);
            ll_order_miss.setVisibility(View.VISIBLE);
        }else if(area==PlaceArea.AREA_ORDER_HIDES){
            rl_order_ok.setVisibility(View.GONE);
            rl_order_cancel.setVisibility(View.GONE);
            ll_order_miss.setVisibility(View.GONE);
        }
    }

    private void setButton(boolean isEdit){
        btn_refuse.setEnabled(true);
        btn_ok.setEnabled(true);
        edt_price.setEnabled(true);
        if(isEdit) {
            edt_price.setHint(getString(R.string.order_edt_price_hint));
            tv_price_pre.setTextColor(getResources().getColor(R.color.black_333333));
            btn_refuse.setTextColor(getResources().getColor(R.color.black_585858));
        } else {
            edt_price.setHint("");
            tv_price_pre.setTextColor(getResources().getColor(R.color.grey_cfcfcf));
            btn_refuse.setTextColor(getResources().getColor(R.color.grey_cfcfcf));
        }
        // Search results keep the refuse button active and dark even when price editing is off,
        // because there it only closes the page.
        if (from_status==ComeFrom.ORDER_RESEARCH){
            btn_refuse.setEnabled(true);
            btn_refuse.setTextColor(getResources().getColor(R.color.black_585858));
        }
    }

    private void setOrderState(int type, double fare, String beizhu){
        switch (type) {
            case OrderPlaceState.ORDER_ENABLE:
                setShowArea(PlaceArea.AREA_ORDER_PRE);
                setButton(true);
                break;
            case OrderPlaceState.ORDER_ENABLE_TIMEOUT:
                setShowArea(PlaceArea.AREA_ORDER_PRE);
                setButton(false);
                break;
            default:
                // States other than the two enable states show the failed-order panel when opened
                // from the failed list. Otherwise they show the after-quote panel.
                if(from_status==ComeFrom.ORDER_MISS){
                    setShowArea(PlaceArea.AREA_ORDER_MISS);
                    // Without a winning plate, or with a negative status, the panel shows only the
                    // cancelled note instead of the winner's car and price.
                    if(TextUtils.isEmpty(order_info.getAction_plate())|| miss_order_state < 0) {
                        ll_miss_car.setVisibility(View.GONE);
                        ll_miss_price.setVisibility(View.GONE);
                        tv_miss_cancel.setVisibility(View.VISIBLE);
                    }else{
                        ll_miss_car.setVisibility(View.VISIBLE);
                        ll_miss_price.setVisibility(View.VISIBLE);
                        tv_miss_cancel.setVisibility(View.GONE);
                        tv_miss_car.setText(order_info.getMissCarInfo());
                        tv_miss_price.setText(order_info.getFormatActionAmount());
                    }
                    tv_miss_my_price.setText(order_info.getMyAmount());
                }else {
                    setOrderCancel(fare, beizhu, type);
                }
                break;
        }
    }

    private void setActivity(double price){
        // Quite status 0 means the order is still open for this vehicle. The miss source is
        // checked as well because a failed order can never be quoted.
        if(order_info.getQuite_status()==0&&from_status!=ComeFrom.ORDER_MISS) {
            if (activity_type == PlaceArea.AREA_ORDER_PRE){
                tv_once_price.setVisibility(View.GONE);
                tv_once_price_beizhu.setVisibility(View.GONE);
                tv_price_pre.setVisibility(View.VISIBLE);
                edt_price.setVisibility(View.VISIBLE);
            }else {
                tv_once_price.setVisibility(View.GONE);
                tv_once_price_beizhu.setVisibility(View.VISIBLE);
                tv_price_pre.setVisibility(View.GONE);
                edt_price.setVisibility(View.GONE);
                DecimalFormat df = new DecimalFormat("#0.00");
                String once_price = getString(R.string.order_once_price_pre) + df.format(price);
                tv_once_price.setText(once_price);
            }
            switch (from_status){
                case ComeFrom.ORDER_RECOMMEND:// 推荐抢单
                    btn_refuse.setText("不感兴趣");
                    if("ASSIGN_VHC".equals(order_info.getTransname())){
                        btn_refuse.setVisibility(View.GONE);
                    }
                    break;
                case ComeFrom.ORDER_RESEARCH: // 搜索抢单
                    btn_detail_hide.setVisibility(View.GONE);
                    rl_price.setVisibility(View.GONE);
                    ((LinearLayout.LayoutParams) btn_ok.getLayoutParams()).leftMargin = 0;
                    break;
            }
            setShowArea(PlaceArea.AREA_ORDER_PRE);
            setButton(true);
        }else if(order_info.getQuite_status()==1||from_status==3) {
            if(from_status==3) {
                setOrderState(OrderPlaceState.ORDER_UNENABLE_OK_OTHER, price, "");
            }else {
                if(order_info!=null&&!TextUtils.isEmpty(order_info.getError())){
                    setOrderState(OrderPlaceState.ORDER_UNENABLE_NO_HALF, price, order_info.getError());
                }else {
                    setOrderState(OrderPlaceState.ORDER_UNENABLE_NO, price, "");
                }
            }
        } else {
            setOrderState(OrderPlaceState.ORDER_UNENABLE_UNDINED, price, "");
        }
    }

    private void showAllView(){
        for (View view : contact_views) {
            view.setVisibility(View.VISIBLE);
        }
    }


    private void setOrderCancel(double fare, String beizhu, int status){
        setShowArea(PlaceArea.AREA_ORDER_AFTER);
        switch (status) {
            case OrderPlaceState.ORDER_UNENABLE_OK_OTHER:
                if(activity_type==PlaceArea.AREA_ORDER_PRE) {
                    tv_price.setText(String.format(getString(R.string.order_text_price), StringUtil.setFormatText(0, fare + "")));
                }else{
                    tv_price.setText(String.format(getString(R.string.order_text_once_price), StringUtil.setFormatText(0, fare + "")));
                }
                tv_beizhu.setText(beizhu);
                tv_order_state.setText(getString(R.string.order_state_ok_other));
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.red_fc6165));
                tv_order_state.setTextSize(14);
                break;
            case OrderPlaceState.ORDER_UNENABLE_OK_ME:
                showAllView();
                tv_beizhu.setText(String.format(getString(R.string.order_text_had_done),showFare? StringUtil.setFormatText(0, fare + ""):"***"));
                tv_order_state.setText(getString(R.string.order_state_ok_me));
                tv_price.setVisibility(View.GONE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.order_green));
                tv_order_state.setTextSize(14);
                break;
            case OrderPlaceState.ORDER_UNENABLE_NO:
                if(activity_type==PlaceArea.AREA_ORDER_PRE) {
                    tv_price.setText(String.format(getString(R.string.order_text_price), StringUtil.setFormatText(0, fare + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(fare));
                }else{
                    tv_price.setText(String.format(getString(R.string.order_text_once_price), StringUtil.setFormatText(0, fare + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(fare));
                }
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.GONE);

                tv_order_state.setVisibility(View.VISIBLE);
                // A quote or order lock hides the cancel button and shows when cancelling becomes
                // possible. The specific cancel time wins over the range.
                if(order_info.getQ_lockflag()==1||order_info.getO_lockflag()==1){
                    String cancelTimeRange=TextUtils.isEmpty(order_info.getCancelTime())? order_info.getCancelTimeRange() :order_info.getCancelTime();
                    tv_order_state.setText(getString(R.string.order_state_no)+order_info.getCancelTimeText(false,cancelTimeRange));
                    btn_cancel.setVisibility(View.GONE);
                    tv_order_state.setTextSize(14);
                }else{
                    tv_order_state.setText(getString(R.string.order_state_no));
                    btn_cancel.setVisibility(View.VISIBLE);
                }
                tv_order_state.setTextColor(getResources().getColor(R.color.grey_999999));
                break;
            case OrderPlaceState.ORDER_UNENABLE_NO_HALF:
                if(activity_type==PlaceArea.AREA_ORDER_PRE) {
                    tv_price.setText(String.format(getString(R.string.order_text_price), StringUtil.setFormatText(0, fare + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(fare));
                }else{
                    tv_price.setText(String.format(getString(R.string.order_text_once_price), StringUtil.setFormatText(0, fare + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(fare));
                }
                String cancelTimeRange=TextUtils.isEmpty(order_info.getCancelTime())? order_info.getCancelTimeRange() :order_info.getCancelTime();
                tv_order_state.setText(getString(R.string.order_state_no)+order_info.getCancelTimeText(false,cancelTimeRange));
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.GONE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.grey_999999));
                tv_order_state.setTextSize(14);
                break;
            case OrderPlaceState.ORDER_UNENABLE_UNDINED:
                if(activity_type==PlaceArea.AREA_ORDER_PRE) {
                    tv_price.setText(String.format(getString(R.string.order_text_price), StringUtil.setFormatText(0, fare + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(fare));
                }else{
                    tv_price.setText(String.format(getString(R.string.order_text_once_price), StringUtil.setFormatText(0, fare + "")));
                    tv_beizhu.setText(order_info.getOrderBottomText(fare));
                }
                tv_order_state.setText(getThishi(order_info.getQuite_status()));
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.GONE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.grey_999999));
                tv_order_state.setTextSize(14);
                break;
            case OrderPlaceState.ORDER_UNENABLE_NO_TIMEOUT:
                tv_beizhu.setText(getString(R.string.order_thishi_timeout));
                tv_order_state.setText(getString(R.string.order_state_ok_other));
                if(activity_type==PlaceArea.AREA_ORDER_PRE) {
                    tv_price.setText(String.format(getString(R.string.order_text_price), StringUtil.setFormatText(0, fare + "")));
                }else{
                    tv_price.setText(String.format(getString(R.string.order_text_once_price), StringUtil.setFormatText(0, fare + "")));
                }
                tv_price.setVisibility(View.VISIBLE);
                tv_beizhu.setVisibility(View.VISIBLE);
                tv_order_state.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setTextColor(getResources().getColor(R.color.red_fc6165));
                tv_order_state.setTextSize(14);
                break;
        }
    }

    /**
     * Maps a negative or closed quite status to its reason text. Unknown codes give an empty
     * string.
     */
    private String getThishi(int status){
        String str="";
        switch (status){
            case -5:
                str="超时未报价/抢单";
                break;
            case -4:
                str="您已有其他运单成交";
                break;
            case -3:
                str="已被其他车辆成交";
                break;
            case -2:
                str="已取消报价";
                break;
            case -1:
                str="已拒绝本单";
                break;
            case 5:
                str="本单已由您成交";
                break;
        }
        return str;
    }

    // 毫秒数格式化为 天/小时/分/秒
    private String formatTime(long ms){
        // Splits a duration into days, hours, minutes and seconds. Day and hour parts are left out
        // when zero, but minutes and seconds always appear. For example, 90061000 ms gives
        // "1天1小时1分1秒", and 61000 ms gives "1分1秒".
        double day=Math.floor(ms/86400000L);
        double rest=ms-day*1000*60*60*24;
        double hour=Math.floor(rest/3600000);
        rest=rest-hour*1000*60*60;
        double minute=Math.floor(rest/60000);
        double second=Math.floor((rest-minute*1000*60)/1000);
        String str="";
        if(day!=0){
            str=(int)day+"天";
        }
        if(hour!=0){
            str+=(int)hour+"小时";
        }
        return str+(int)minute+"分"+(int)second+"秒";
    }

    // 点击事件
    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.btn_title_bar_cancel:// 返回
                iActManage.finishActivity(this);
                break;
            case R.id.btn_title_bar_save:// 协议
                startActivity(ProtocolActivity.class);
                break;
            case R.id.btn_cancel:// 取消报价
                Map<String, Object> map=new HashMap<>();
                map.put("id", order_id);
                map.put("vhcId", vhcId);
                HttpServices.execute(this,new ConnectServer(CallBackType.CALL_BACK_GET_RANKING), HttpClient.getService(ApiService.class).getOrderQuoteRanking(map));
                break;
            case R.id.btn_refuse://不感興趣
                // From search the refuse button only closes the page. From other sources it asks
                // first and then calls the deny request.
                if (from_status==ComeFrom.ORDER_RESEARCH) {
                    iActManage.finishActivity(this);
                } else {
                    showConfirmDialog(getString(R.string.hint), getString(R.string.order_dlg_msg_refuse),
                            getString(R.string.order_dlg_btn_wait), getString(R.string.order_dlg_btn_continue),new OKClicktion(OKClikeType.TYPE_REFUSE));
                }
                break;
            case R.id.btn_ok:// 抢单
                StatService.onEvent(Wl01AppContext.getContext(), "EVENT_PREVIEW_ORDERDETAIL", "运单详情预览");
                // Read as (enabled && verified) || !enabled: e-sign switched off, or a verified
                // user, goes on to the account lookup. Otherwise the user is sent to identity
                // certification.
                if(isEnableEsign&&isVerify||!isEnableEsign) {
                    getAccountInfo();
                }else{
                    showConfirmDialog(getString(R.string.hint), getString(R.string.enableesign_msg_no),
                            getString(R.string.order_dlg_btn_wait), getString(R.string.order_dlg_btn_continue),new OKClicktion(OKClikeType.TYPE_CERITIFY));
                }
                break;
            case R.id.tv_goods_detail:
            case R.id.iv_click_detail:
                if(tv_detail_2.getVisibility() == View.GONE) {
                    tv_detail_2.setVisibility(View.VISIBLE);
                    tv_goods_detail.setText("收起");
                    iv_click_detail.setRotation(180);
                } else {
                    tv_detail_2.setVisibility(View.GONE);
                    tv_goods_detail.setText("展开");
                    iv_click_detail.setRotation(0);
                }
                break;
            case R.id.layout_error:
                getOrder();
                break;
            case R.id.ll_arrow:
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
            case R.id.three_protocol:
                // The e-sign H5 contract is used under the same condition as the signing
                // requirement. Otherwise the static protocol page is opened, using the loaded
                // order id when there is one.
                if(isEnableEsign&&isVerify&&!isSignAuth){
                    getEsignTransContarct();
                } else{
                    Bundle bundle=new Bundle();
                    bundle.putString("orderid", order_info==null?order_id:order_info.getId());
                    bundle.putString("protocol_type", "trans_contract_vhc");
                    startActivity(ProtocolActivity.class, bundle);
                }
                break;
            case R.id.view_goodowner: // 货主详情
                Bundle bundle=new Bundle();
                bundle.putInt("shipper_id", order_info.getShipperId());
                startActivity(GoodOwnerActivity.class, bundle);
                break;
            case R.id.tv_from_address:
                mapChooseDialog.show((String)view.getTag());
                break;
            case R.id.tv_end_address:
                mapChooseDialog.show((String)view.getTag());
                break;
            default:
                break;
        }
    }

    //确认接单
    private String vhcInfo;
    private void DoneOrder(String account_info,String car_info){
        // The agreement box and the price are checked only for bid orders. A one-price order
        // accepts its fixed amount.
        if(activity_type!=PlaceArea.AREA_ORDER_AFTER) {
            if (!agreementchx.isChecked()) {
                showToastLong(getString(R.string.select_agreementcredibility));
                return;
            }
            String price = edt_price.getText().toString();
            if (TextUtils.isEmpty(price)) {
                showToastLong(getString(R.string.order_submit_empty_price));
                return;
            } else if(price.startsWith(".")||price.startsWith("00")) {
                showToastLong(getString(R.string.order_submit_wrong_price));
                return;
            } else if(!StringUtils.checkRange2(price)) {
                showToastLong(getString(R.string.order_submit_wrong_price));
                return;
            }
            double action_price=0;
            try {
                action_price =Double.parseDouble(price);
            }catch (Exception e){}
            order_info.setAction_Amount(action_price);
        }
        OrderInfo order_info=this.order_info;
        String goodUpPrice=order_info.getGoodUpPrice(order_info);
        // The goods price-rise text is shown in the dialog only when the charge config is on.
        String order_text= chargeValid ?goodUpPrice :"";
        showOrderAcceptDialog(getString(R.string.order_dlg_title),order_text,
                account_info ,car_info, getString(R.string.order_dlg_btn_wait),
                getString(R.string.order_dlg_btn_continue),new OKClicktion(OKClikeType.TYPE_CONFIRM),
                new OKClicktion(OKClikeType.TYPE_ADD_BANK),new OKClicktion(OKClikeType.TYPE_OIL_DEFAULT));
    }

    private void showConfirmDialog(String title, String content, String left,String right,View.OnClickListener clickListener){
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title,content);
        tish_dialog.setButtonLeft(left);
        tish_dialog.setButtonRight(right);
        tish_dialog.setBtnClickListener(null,clickListener);
        tish_dialog.setTouchType(0);
        tish_dialog.setGravity(Gravity.CENTER);
        tish_dialog.show();
    }
    private void showConfirmDialog(String title, String content, String left,String right,View.OnClickListener clickListener0,View.OnClickListener clickListener1){
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title,content);
        tish_dialog.setButtonLeft(left);
        tish_dialog.setButtonRight(right);
        tish_dialog.setBtnClickListener(clickListener0,clickListener1);
        tish_dialog.setTouchType(0);
        tish_dialog.setGravity(Gravity.CENTER);
        tish_dialog.show();
    }

    private void showOrderAcceptDialog(String title, String content ,String account_info ,String car_ino,String left,String right,View.OnClickListener clickListener0,View.OnClickListener clickListener1,View.OnClickListener clickListener2){
        orderAcceptDialog.dismiss();
        orderAcceptDialog.setTMessage(title, content ,account_info ,car_ino);
        orderAcceptDialog.setButtonLeft(left);
        orderAcceptDialog.setButtonRight(right);
        orderAcceptDialog.setBtnClickListener(null,clickListener0,clickListener1,clickListener2);
        orderAcceptDialog.setTouchType(0);
        orderAcceptDialog.show();
    }

    private class ConnectServer implements CommCallBack<Map<String, Object>> {
        int call_type=0;
        ConnectServer(int call_type){
            this.call_type=call_type;
        }
        @Override
        public void onStart() {
            // Sign-flow and licence checks run in the background without the progress dialog, so
            // opening the page shows no spinner for them.
            if(call_type!=CallBackType.CALL_BACK_GET_SIGN_FLOWS&&call_type!=CallBackType.CALL_BACK_CHECK_APP_LIC){
                popDialog.show(OrderActivity.this,1);
            }
        }
        @Override
        public void onCompleted() {
            if(call_type!=CallBackType.CALL_BACK_GET_SIGN_FLOWS&&call_type!=CallBackType.CALL_BACK_CHECK_APP_LIC) {
                popDialog.hide();
            }
        }

        @Override
        public void onNext(Map<String, Object> map) {
            BaseResponse bir = new BaseResponse(map);
            if (bir.success) {
                doSucess(call_type,bir);
            } else {
                doFail(call_type,bir);
            }
        }
    }

    /**
     * 处理成功的返回值
     * @param call_type 服务类型
     * @param bir 返回数据
     */
    private void doSucess(int call_type,BaseResponse bir){
        switch (call_type) {
            case CallBackType.CALL_BACK_RUFUSE: // 拒绝报价
                iActManage.finishActivity(this);
                break;
            case CallBackType.CALL_BACK_GET: {
                // 获取运单详情
                OrderInfo info=bir.getObj(OrderInfo.class);
                // A successful reply without an order object is treated like a failure: the error
                // layout is shown, and tapping it reloads the order.
                if(info==null){
                    showToastLong(bir.msg);
                    setNetView(false);
                    return;
                }
                setNetView(true);
                // The order's coordinates are stored before location starts, because setGpsOrder()
                // measures the distance to gpsx and gpsy.
                gpsx=info.getGpsx();
                gpsy=info.getGpsy();
                initOrder(info);
                startLocation(false);
                // Called after initOrder() so the deposit line reflects the freshly loaded order.
                // needPay is worked out again from each reload.
                handOrderPay(info);
            } break;
            case CallBackType.CALL_BACK_ACCESPT: // 接受此单
                // The data is the text "true" or "false". Anything else counts as false and goes
                // to doFail, which here shows the server message.
                if(Boolean.valueOf(bir.getData())){
                    // A one-price accept closes the deal at once and moves on to the transport
                    // page. A bid only registers a quote, so the page stays open and shows the
                    // pending state.
                    if(activity_type==PlaceArea.AREA_ORDER_AFTER) {
                        sendBroadcast(new Intent("com.meldarix.wlhy.vhc.refreshtips"));
                        operateComplete();
                    }else {
                        order_info.setQuite_status(1);
                        new KVActivitys(this).saveRefreshPushOrder();
                        new KVActivitys(this).saveRefreshTranPush();
                        showToastLong(getString(R.string.order_sucess));
                        // The fare shown is parsed again from the price box, with 0 when it is
                        // empty. The third argument is not used by the NO_HALF branch, which
                        // builds its state text from the cancel time.
                        setOrderState(OrderPlaceState.ORDER_UNENABLE_NO_HALF,
                                TextUtils.isEmpty(edt_price.getText().toString())?0.0F:Float.parseFloat(edt_price.getText().toString()),
                                getString(R.string.order_state_ok_me));
                    }
                }else{
                    doFail(call_type,bir);
                }
                break;
            case CallBackType.CALL_BACK_GET_RANKING:// 获取报价排名
                // The default rank of 10 means no rank was returned. Only ranks 1 to 3 add the
                // rank prefix to the cancel warning. For example, data "2.0" gives ml 2, so the
                // prefix is shown. Non-numeric data makes parseDouble throw.
                int ml=10;
                String value=bir.getData();
                if(!TextUtils.isEmpty(value)) {
                    double vl = Double.parseDouble(value);
                    ml = (int)vl;
                }
                String order_text = "";
                if (ml<4&&ml>0) {
                    order_text = String.format(getResources().getString(R.string.order_dlg_msg_canel_pre), ml+"");
                    order_text += getResources().getString(R.string.order_dlg_msg_canel);
                } else {
                    order_text = getResources().getString(R.string.order_dlg_msg_canel);
                }
                showConfirmDialog(getString(R.string.hint), order_text,
                        getString(R.string.order_dlg_btn_wait), getString(R.string.order_dlg_btn_continue),new OKClicktion(OKClikeType.TYPE_CONCEL));
                break;
            case CallBackType.CALL_BACK_CONCEL:// 取消报价
                showToastShort("撤消报价成功");
                // Clearing the amount before initOrder() rebuilds the view makes the bid page show
                // no previous quote. A one-price order keeps its fixed amount.
                if(activity_type==PlaceArea.AREA_ORDER_PRE){
                    order_info.setAmount(0.0);
                }
                initOrder(order_info);
                // These two lines run after initOrder(), so they override whatever state text and
                // cancel button it set.
                btn_cancel.setVisibility(View.GONE);
                tv_order_state.setText("已撤消报价");
                break;
            case CallBackType.CALL_BACK_GET_MAXMAN:// 检查报价人数
                Permition permition = bir.getObj(Permition.class);
                // isDeny of 0 allows a quote. The amount sent is the raw price text, which
                // DoneOrder has already checked for range and format.
                if (permition.getIsDeny() == 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("orderId", order_id);
                    map.put("amount", edt_price.getText().toString());
                    map.put("vhcId", vhcId);
                    map.put("userId", userId);
                    HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_ACCESPT), HttpClient.getService(ApiService.class).quotePushOrder(map));
                } else {
                    doFail(call_type,bir);
                }
                break;
            case CallBackType.CALL_BACK_GET_ACCOUNT:// 获取账号信息
                accountInfo = GsonUtils.fromJson(bir.getData(), VhcAccountInfo.class);
                if(accountInfo!=null) {
                    DoneOrder(accountInfo.getEbank_info(), accountInfo.getCard_info() + "\n" + vhcInfo);
                }
                break;

            case CallBackType.CALL_BACK_GET_EXECUTE_URL:{ // 获取执行h5的地址
                String url=bir.getData();
                EsignSdk.getInstance().startH5Activity(this,url);
            }
            break;
            case CallBackType.CALL_BACK_GET_SIGN_FLOWS:{ // 获取签名状态
                // A returned status of 2 marks the signing flow finished. The data must be an
                // integer string, or parseInt throws here.
                if(Integer.parseInt(bir.getData())==2){
                   isSignFinish=true;
                }
            }
            break;
            case CallBackType.CALL_BACK_CHECK_APP_LIC:{
                String data=bir.getData();
                if(!TextUtil.isEmpty(data)){
                    remindLicsOverdue(data);
                }
            } break;
            default:
                break;
        }
    }

    public void remindLicsOverdue(String name) {
        showConfirmDialog(getString(R.string.hint), "请先维护"+name+"后再接单，是否前往维护？",
                getString(R.string.order_dlg_btn_wait), getString(R.string.order_dlg_btn_continue),new OKClicktion(OKClikeType.LIC_MODIFY));
    }

    /**
     * 判断订单是否需要交押金，需要时展示押金信息
     */
    private void handOrderPay(OrderInfo info){
        OrderInfo.DepositOrd depositOrd = info.getDepositOrd();
        needPay = false;
        if(depositOrd!=null&&depositOrd.isDepositTag()){
            needPay = true;
        }
        if(needPay){
            // depositOrd is non-null here only because needPay was set from it above.
            amt = depositOrd.getAmt();
            OrderInfo.WxPayOrderStatus wxPayOrderStatus= info.getWxPayOrderStatus();
            String name;
            if (wxPayOrderStatus == null) {
                name = "当前运单需要押金："+amt+"元（待支付）";
            } else {
                name = "当前运单需要押金："+amt+"元（"+wxPayOrderStatus.getName()+"）";
            }
            tv_pay.setText(name);
            ll_pay.setVisibility(View.VISIBLE);
        }
    }

    private void setNetView(boolean isVisiable) {
        if(isVisiable){
            findViewById(R.id.layout_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_error).setVisibility(View.GONE);
        }else {
            findViewById(R.id.layout_msg).setVisibility(View.GONE);
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        }
    }

    private void setOrderClose(boolean isVisiable) {
        if(isVisiable){
            findViewById(R.id.layout_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_error).setVisibility(View.GONE);
        }else {
            findViewById(R.id.layout_msg).setVisibility(View.GONE);
            findViewById(R.id.layout_error).setVisibility(View.GONE);
        }
    }

    private void setGpsOrder() {
        LatLng l1=new LatLng(mLocationInfo.getLatitude(),mLocationInfo.getLongitude());
        // LatLng takes latitude first, so gpsy is the latitude and gpsx the longitude.
        LatLng l2=new LatLng(gpsy,gpsx);
        double distance=DistanceUtil.getDistance(l1, l2);
        // The distance comes in metres and is shown in kilometres rounded half-up to one decimal.
        // For example, 12345 m shows as 12.3.
        BigDecimal bigDecimal=new BigDecimal(distance/1000);
        bigDecimal=bigDecimal.setScale(1,BigDecimal.ROUND_HALF_UP);
        tv_order_bar_title.setText("距您"+bigDecimal.doubleValue()+"公里");
    }

    /**
     * 服务器返回的错误
     * @param call_type
     * @param bir
     */
    private void doFail(int call_type,BaseResponse bir){

        switch (call_type){
            case CallBackType.CALL_BACK_GET:{ // 获取单数据的回调
                setNetView(false);
                // Code 1002 carries a message worth showing as is. Other failures get the generic
                // load-failed text.
                if(bir!=null&&bir.getCode()==1002){
                    showToastShort(bir.msg);
                }else{
                    showToastShort(getString(R.string.order_get_failed));
                }
            }
                break;
            case CallBackType.CALL_BACK_GET_MAXMAN: {
                Permition permition=bir.getObj(Permition.class);
                // On denial the reply holds the quote limit, which is shown in the toast.
                showToastLong(String.format(getString(R.string.order_wrong_max),permition.getMaxCount()+""));
            }
            break;
            case CallBackType.CALL_BACK_GET_SIGN_FLOWS:{
                isSignFinish=false;
            }
            break;
            default:{
                if(bir!=null) {
                    showToastShort(bir.msg);
                }
            }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the accept dialog when the page stops avoids leaving it attached to a hidden
        // activity.
        if(orderAcceptDialog!=null&&orderAcceptDialog.isShowing()){
            orderAcceptDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // This runs even when registration never happened in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class OKClicktion implements View.OnClickListener {

        int type=0;
        OKClicktion(int type){
            this.type=type;
        }

        @Override
        public void onClick(View v) {
            if(ClickUtils.isFastClick()) return;
            hideDialog();
            switch (type){
                case OKClikeType.TYPE_CERITIFY:
                    startActivity(CertifyIdActivity.class);
                    break;
                case OKClikeType.TYPE_REFUSE: {
                    Map<String, Object> map=new HashMap<>();
                    map.put("id",order_info.getQ_Id());
                    HttpServices.execute(OrderActivity.this,new ConnectServer(CallBackType.CALL_BACK_RUFUSE), HttpClient.getService(ApiService.class).denyPushOrder(map));
                }
                    break;
                case OKClikeType.TYPE_CONCEL: {
                    Map<String, Object> map=new HashMap<>();
                    map.put("id", order_id);
                    map.put("vhcId", vhcId);
                    map.put("userId", userId);
                    HttpServices.execute(OrderActivity.this,new ConnectServer(CallBackType.CALL_BACK_CONCEL), HttpClient.getService(ApiService.class).cancelOrderQuote(map));
                }
                    break;
                case OKClikeType.TYPE_CONFIRM: {
                    if(orderAcceptDialog != null){
                        orderAcceptDialog.dismiss();
                    }
                    // Signing is required only when e-sign is enabled, the user is verified and
                    // the order is not covered by the configured sign auth. It is checked before
                    // the deposit, so an unsigned driver is asked to sign first even when a
                    // deposit is due.
                    if(isEnableEsign&&isVerify&&!isSignAuth&&!isSignFinish){
                        showConfirmDialog(getString(R.string.hint), "此笔运单需要完成协议签署才可以接单，是否继续？",
                                getString(R.string.order_dlg_btn_wait), getString(R.string.order_dlg_btn_continue),new OKClicktion(OKClikeType.TYPE_SIGN));
                    }else if(needPay && (order_info.getWxPayOrderStatus() == null || order_info.getWxPayOrderStatus().getValue() != 2)){ // 判断需要交押金才能接单
                        showConfirmDialog(getString(R.string.hint), "此笔运单已被货主设置押金，需预先支付押金后才可以接单，押金金额为"+
                                amt+"元，是否继续支付？",
                                getString(R.string.order_dlg_btn_wait), getString(R.string.order_dlg_btn_continue),new OKClicktion(OKClikeType.TYPE_PAY));
                    } else{
                        confirm();
                    }
                }
                    break;
                case OKClikeType.TYPE_ADD_BANK:
                    // The order id is saved only when it is numeric, so the bank page can come
                    // back to this order.
                    if(TextUtils.isDigitsOnly(order_id)){
                        new KVActivitys(OrderActivity.this).saveComeFromOrder(Integer.parseInt(order_id));
                    }
                    startActivity(AddBankActivity.class);
                    break;
                case OKClikeType.TYPE_OIL_DEFAULT: {
                    Bundle bundle=new Bundle();
                    bundle.putInt("oilCardType", order_info.getOilCardType());
                    startActivity(MyOilCardListActivity.class,bundle);
                }
                    break;
                case OKClikeType.TYPE_SIGN:
                    getEsignTransContarct();
                    break;
                case OKClikeType.LIC_MODIFY:
                    startActivity(MCardModifyActivity.class);
                    break;
                case OKClikeType.TYPE_PAY: { // 去支付页面
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", order_info);
                    startActivityForResult(PayChooseActivity.class, WXPAY_SUCCESS, bundle);
                }
                    break;
            }
        }
    }

    class textWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // A leading "." or "00" clears the box. Text out of range only warns, so DoneOrder
            // checks the range again.
            if(s.toString().startsWith(".")||s.toString().startsWith("00")) {
                showToastShort(getString(R.string.order_mod_wrong_input));
                edt_price.setText("");
            }else if(StringUtils.checkRange2(s.toString())||TextUtils.isEmpty(s.toString())){
            }else {
                showToastShort(getString(R.string.order_mod_wrong_input_out));
            }
        }
    }

    private int userId;//用户id
    private int vhcId;//车辆ID
    private EditText edt_price;//抢单价格
    private TextView tv_price_pre,tv_beizhu,tv_once_price,tv_once_price_beizhu,tv_price,tv_car_net_ishide
            ,tv_order_bar_title,tv_runorder_des,tv_end_time,tv_end_address,tv_goodowner_name,tv_order_state
            ,tv_miss_my_price,tv_miss_price,tv_miss_car,tv_start_time,tv_from_address,tv_runorder_daoshou
            ,tv_runorder_goods,tv_runorder_car,tv_runorder_no,tv_runorder_goods_cargo,tv_mileage,tv_shipper_no;
    private Button btn_cancel,btn_refuse,btn_ok;
    private RelativeLayout rl_order_ok,rl_order_cancel,rl_price;
    private LinearLayout ll_order_miss,ll_miss_car,ll_miss_price,ll_one_address,fl_order_operate,ll_shipper_no;
    private CheckBox agreementchx;
    private TextView agreementtxt,three_protocol, tv_carnet_permission, agent_name, tv_goods_detail, tv_detail_1
            , tv_detail_2, tv_miss_cancel,tv_pay;
    private ArrayList<View > contact_views=new ArrayList<>();
    private LinearLayout agent_layout, btn_detail_hide, order_cost, view_order_fee,view_pay,ll_pay;
    private RatingBar rtb_tv_goodowner_lv;
    private VhcAccountInfo accountInfo=new VhcAccountInfo();
    private TextView tv_cancel_time;
    private ImageView iv_click_detail,iv_arrow_1,iv_arrow_2;
    private OrderAddressView2 orderAddressView;
    private LinearLayout ll_arrow;


    /***
     * 支付页面的请求码
     */
    private static final int WXPAY_SUCCESS = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 支付返回
        if (resultCode == RESULT_OK && requestCode == WXPAY_SUCCESS) {
            // Only a RESULT_OK return from the pay page with this request code continues the
            // accept flow. A cancelled payment leaves the order untouched.
            confirm();
        }
    }

    /**
     * A one-price order (AREA_ORDER_AFTER) is accepted at once at the order's action amount. A bid
     * order first asks the server whether the quote count is full, and the CALL_BACK_GET_MAXMAN
     * reply then submits the entered price.
     */
    private void confirm() {
        if(activity_type==PlaceArea.AREA_ORDER_AFTER) {
            // The location report is started before the accept request is sent, so it runs
            // whatever the server replies.
            startLocation(true, "51");
            Map<String, Object> map = new HashMap<>();
            map.put("orderId", order_id);
            map.put("userId",userId);
            map.put("vhcId", vhcId);
            map.put("quote", order_info.getAction_Amount());
            HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_ACCESPT), HttpClient.getService(ApiService.class).onePriceQuote(map));
        }
        else {
            Map<String, Object> map = new HashMap<>();
            map.put("vhcId", vhcId);
            map.put("orderId", order_id);
            HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_GET_MAXMAN), HttpClient.getService(ApiService.class).getOrderIsMaxQuote(map));
        }
    }

    private void getAccountInfo(){
        Map<String,Object> map=new HashMap<>();
        map.put("ord_id", order_id);
        map.put("vhcId", vhcId);
        HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_GET_ACCOUNT), HttpClient.getService(ApiService.class).getVhcAccountInfo(map));
    }

    private void getEsignTransContarct(){
        Map<String,Object> map=new HashMap<>();
        map.put("orderId", order_id);
        map.put("vhcId", vhcId);
        map.put("type", "trans_contract_vhc");
        map.put("appScheme", "esign://facesdk");
        HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_GET_EXECUTE_URL), HttpClient.getService(ApiService.class).getEsignTransContarct(map));
    }

    private class Permition{
        private int isDeny; // 为 0 时可以报价
        private int maxCount; // 报价人数上限

        public int getIsDeny() {
            return isDeny;
        }

        public void setIsDeny(int isDeny) {
            this.isDeny = isDeny;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }
    }


    @Subscribe
    public void processResult(AuthEvent event) {
        try {
            // The auth event's result is a JSON object; only key "sign" with res "success" marks
            // signing done. Parse errors are printed and otherwise ignored, so the flag stays
            // unchanged.
            JSONObject json = new JSONObject(event.result);
            String key = json.getString("key");
            String res = json.getString("res");
            if (key.equals("sign") && res.equals("success")) {
                isSignFinish=true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dzConfig(){
        BasicConfig basicConfig=BaseInfoManager.getBasicConfig(this);
        if(basicConfig!=null){
            BasicConfig.DzConfig dzConfig=basicConfig.getDzConfig();
            if(dzConfig!=null){
                chargeValid=dzConfig.isChargeValid();
            }
        }
    }

    private void operateComplete(){
        showToastShort(getString(R.string.order_sucess_once));
        setOrderState(OrderPlaceState.ORDER_UNENABLE_OK_ME, order_info.getAction_Amount(), getString(R.string.order_state_ok_me));
        new KVActivitys(this).saveRefreshPushOrder();
        new KVActivitys(this).saveRefreshTranPush();
        Bundle bundle=new Bundle();
        bundle.putString("orderid", order_id);
        bundle.putBoolean("start_Location", true);
        startActivity(OrderTranActivity.class, bundle);
        iActManage.finishActivity(this);
    }

    private boolean chargeValid;

    private void initIndicator(){
    }

}
