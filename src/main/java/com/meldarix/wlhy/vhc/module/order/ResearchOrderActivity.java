/*
 * Lets a user enter search conditions for orders (origin and destination city, a pickup date
 * range, weight, volume, vehicle board type and length), then loads the matching orders into a
 * pull-to-refresh list shown in place of the condition panel. check validates the form, saves its
 * values per user through SavaFillMsgDao and requests the first page; initData later restores
 * those saved values. Paging works by id: pull-up or the "more" listener goes through GetDataTask
 * to getData(true), which sends the id of the last loaded order; pull-down sends 0. ConnectServer
 * receives each reply and fills arrays_from. The is_get flag, set by GetDataTask and cleared by
 * stopLoad, keeps a second load from starting while one is running.
 */
package com.meldarix.wlhy.vhc.module.order;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.base.GenericityMuAdapter;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.DeviceUtils;
import com.meldarix.wlhy.vhc.common.util.ViewHolder;
import com.meldarix.wlhy.vhc.common.widget.ButtonDialog;
import com.meldarix.wlhy.vhc.common.widget.DateSelectButton;
import com.meldarix.wlhy.vhc.common.widget.LayoutSelectButton;
import com.meldarix.wlhy.vhc.common.widget.SearchPopView;
import com.meldarix.wlhy.vhc.common.widget.pulltorefresh.ILoadingLayout;
import com.meldarix.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshBase;
import com.meldarix.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshListView;
import com.meldarix.wlhy.vhc.db.dao.SavaFillMsgDao;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVActivitys;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.Dict;
import com.meldarix.wlhy.vhc.entity.LateOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:重新搜索
 *
 */

public class ResearchOrderActivity extends BaseActivity {
    // 重新搜索 搜索条件
    private TextView tv_title_bar_title;
    /**
     * Title-bar button shown only once results have loaded; its visibility also tells the cancel
     * button whether to leave the screen or go back to the condition panel.
     */
    private Button btn_title_bar_save;
    /**
     * List given to the adapter at construction; getData(int, List) clears it for a first page and
     * appends to it for later pages.
     */
    private ArrayList<LateOrder> arrays_from = new ArrayList<>();  // 货源列表
    private PullToRefreshListView lv_list;                         // 货源列表控件

    private EditText edt_weight_min;                   	// 最小重量
    private EditText edt_weight_max;                   	// 最大重量
    private EditText edt_volumn_min;                   	// 最小体积
    private EditText edt_volumn_max;                   	// 最大体积

    private SearchPopView scpv_from_city;
    private SearchPopView scpv_to_city;
    private LayoutSelectButton lsbtn_time;
    private DateSelectButton lsbtn_date;
    private TextView tv_title;
    private ButtonDialog bdlg_car_type;
    private ButtonDialog bdlg_car_length;

    private LinearLayout ll_more;
    private TextView tv_more;

    private GoodsListAdapter goodsdapter;
    private KVActivitys kvAct;
    /**
     * True from the moment a GetDataTask starts until stopLoad runs; while true, every refresh or
     * more request only shows a toast.
     */
    private boolean is_get;
    /**
     * Set by check from the selected cities. Paging requests reuse these values, so later pages
     * keep the cities of the last search even if the form has changed.
     */
    private String from_id;
    private String to_id;

    private SavaFillMsgDao sdbObject;                   // 数据库实例

    /**
     * Both stay 0 when no user is logged in, and are sent as-is in every request.
     */
    private int use_id = 0;                           // 用户ID
    private int vhcId = 0;                            // 车辆ID

    /**
     * Prefix for the stored conditions; initData appends the user id, so with use_id 7 the key
     * becomes "research_good7", and each user restores only their own conditions.
     */
    private String CARNOREGIST = "research_good";      // 保存查询条件所用的键

    /**
     * Sent as the status filter in every request and also used by the list item click to choose
     * the target screen.
     */
    private int status = 1; // 默认为1，可由Intent传入

    // 订单分类数据加载, 回调用的判断
    private final int DATA_BOARD_TYPE = 0;
    /**
     * Picks the dictionary key in getCarData: DATA_BOARD_TYPE (0) selects "VHC_BOARD", and any
     * other value, such as this 1, selects "VHC_LENGTH".
     */
    private final int DATA_CAR_LENGHT = 1;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_research_goods);
    }

    /**
     * Only looks up views, sets titles and registers click listeners; the date range widget
     * replaces the single-day option later, in initData, and the save button starts hidden so
     * cancel will close the screen.
     */
    @Override
    public void initUI() {
        // 重新搜索初始化
        // 发货日期选项隐藏，使用日期区间选择
        lsbtn_time = (LayoutSelectButton) findViewById(R.id.lsbtn_time);
        lsbtn_date = (DateSelectButton) findViewById(R.id.lsbtn_date);

        scpv_from_city = (SearchPopView) findViewById(R.id.scpv_from_city);
        scpv_to_city = (SearchPopView) findViewById(R.id.scpv_to_city);
        bdlg_car_type = (ButtonDialog) findViewById(R.id.bdlg_car_type);
        bdlg_car_length = (ButtonDialog) findViewById(R.id.bdlg_car_length);

        // 标题初始化
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText(getString(R.string.research_order_title));
        btn_title_bar_save = (Button) findViewById(R.id.btn_title_bar_save);

        tv_more = (TextView) findViewById(R.id.tv_more);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.research_order_title));

        // 货源列表
        lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);

        edt_weight_min = (EditText) findViewById(R.id.edt_weight_min);
        edt_weight_max = (EditText) findViewById(R.id.edt_weight_max);
        edt_volumn_min = (EditText) findViewById(R.id.edt_volumn_min);
        edt_volumn_max = (EditText) findViewById(R.id.edt_volumn_max);

        // 下拉框数据初始化
        bdlg_car_type.setTitle(getString(R.string.register_carmsg_empty_boardtype));
        bdlg_car_length.setTitle(getString(R.string.register_carmsg_empty_carlength));

        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);

        btn_title_bar_save.setText("重新搜索");
        btn_title_bar_save.setOnClickListener(this);

        findViewById(R.id.btn_research).setOnClickListener(this);
        tv_more.setOnClickListener(this);

        btn_title_bar_save.setVisibility(View.GONE);
    }

    // 用户信息，发货时间选项, 车类型数据，上次保存的搜索条件
    @Override
    public void initData() {
        // The user id must be read before it is appended to CARNOREGIST two lines below, because
        // that key is used by both getSaveData and saveData.
        if (myuser != null) {
            use_id = myuser.getUserInfo().getUserId();
            vhcId = myuser.getUserInfo().getVhcId();
        }
        // When the Intent carries no "status" extra, the value falls back to 1.
        status = getIntent().getIntExtra("status", 1);
        CARNOREGIST += use_id;

        // 重新搜索初始化
        initIndicator();

        // 数据
        lsbtn_time.setData(this.getDateTime());
        lsbtn_time.setVisibility(View.GONE);
        lsbtn_date.setVisibility(View.VISIBLE);

        // Both dialogs get lists of one-entry maps (id to name) built from the base car
        // dictionary; the length dialog is also given "米" as its unit.
        bdlg_car_type.setData(getCarData(DATA_BOARD_TYPE));
        bdlg_car_length.setData(getCarData(DATA_CAR_LENGHT), "米");
        kvAct = new KVActivitys(this);

        // The DAO has to exist before getSaveData runs, and the restore has to come after setData
        // so the restored ids can be matched against the loaded options.
        sdbObject = new SavaFillMsgDao(mApplication);
        getSaveData();
    }

    /**
     * 保存查询数据
     */
    private void saveData() {
        // Writes on a worker thread so database work stays off the UI thread. Every value is
        // stored under a fixed widget name, and getSaveData reads back with the same names, so a
        // name changed in one method must be changed in the other.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 出发地
                sdbObject.save(CARNOREGIST, "scpv_from_city", scpv_from_city.getSelectId());
                // 目的地
                sdbObject.save(CARNOREGIST, "scpv_to_city", scpv_to_city.getSelectId());
                // 发货时间
                sdbObject.save(CARNOREGIST, "lsbtn_time", lsbtn_time.getValue());
                sdbObject.save(CARNOREGIST, "lsbtn_time_id", lsbtn_time.getValueId());

                sdbObject.save(CARNOREGIST, "lsbtn_date_start", lsbtn_date.getStr_date_start());
                sdbObject.save(CARNOREGIST, "lsbtn_date_end", lsbtn_date.getStr_date_end());

                // 最小吨位
                sdbObject.save(CARNOREGIST, "edt_weight_min", edt_weight_min.getText().toString());
                // 最大吨位
                sdbObject.save(CARNOREGIST, "edt_weight_max", edt_weight_max.getText().toString());
                // 最小体积
                sdbObject.save(CARNOREGIST, "edt_volumn_min", edt_volumn_min.getText().toString());
                // 最大体积
                sdbObject.save(CARNOREGIST, "edt_volumn_max", edt_volumn_max.getText().toString());
                // 车厢类型
                sdbObject.save(CARNOREGIST, "bdlg_car_type", bdlg_car_type.getValue());
                sdbObject.save(CARNOREGIST, "bdlg_car_type_id", bdlg_car_type.getValueId());

                sdbObject.save(CARNOREGIST, "bdlg_car_length", bdlg_car_length.getValue());
                sdbObject.save(CARNOREGIST, "bdlg_car_length_id", bdlg_car_length.getValueId());

            }
        }).start();
    }

    /**
     * 获取上次保存的查询数据
     */
    private void getSaveData() {
        // An empty map means nothing was saved for this user, so the form keeps its defaults.
        HashMap<String, String> map = sdbObject.getWidgetValue(CARNOREGIST);
        if (map.size() != 0) {
            // 出发地
            scpv_from_city.setSelectCityId(map.get("scpv_from_city"));
            // 目的地
            scpv_to_city.setSelectCityId(map.get("scpv_to_city"));
            // 发货时间
            lsbtn_time.setValue(map.get("lsbtn_time"));
            lsbtn_time.setValueId(map.get("lsbtn_time_id"));
            // 发货时间 - 自定义日期时间
            lsbtn_date.setStr_date_start(map.get("lsbtn_date_start"));
            lsbtn_date.setStr_date_end(map.get("lsbtn_date_end"));
            // 最小吨位
            edt_weight_min.setText(map.get("edt_weight_min"));
            // 最大吨位
            edt_weight_max.setText(map.get("edt_weight_max"));
            // 最小体积
            edt_volumn_min.setText(map.get("edt_volumn_min"));
            // 最大体积
            edt_volumn_max.setText(map.get("edt_volumn_max"));
            // 车厢类型
            bdlg_car_type.setValue(map.get("bdlg_car_type"));
            bdlg_car_type.setValueId(map.get("bdlg_car_type_id"));
            // 车身长度
            bdlg_car_length.setValue(map.get("bdlg_car_length"));
            bdlg_car_length.setValueId(map.get("bdlg_car_length_id"));

            // 如果车厢类型 车身长度 最小重量 最大重量 最小体积 最大体积有一个存在值，更多条件就直接显示
            if (TextUtils.isEmpty(map.get("edt_weight_min")) && TextUtils.isEmpty(map.get("edt_weight_max"))
                    && TextUtils.isEmpty(map.get("edt_volumn_min")) && TextUtils.isEmpty(map.get("edt_volumn_max"))
                    && TextUtils.isEmpty(map.get("bdlg_car_type_id")) && TextUtils.isEmpty(map.get("bdlg_car_length_id"))) {
            } else {
                // 显示更多条件
                setMore(0);
            }
        }
    }

    // 货源列表下拉刷新、上拉加载初始化
    private void initIndicator() {
        // The first proxy sets the labels at the list start (pull down, which reloads page one);
        // the second sets the labels at the end (pull up, which loads the next page).
        ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.research_goods_pull_down));
        startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
        startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));

        ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.research_goods_pull_up));
        endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
        endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));

        // The list stays hidden until getData(int, List) receives a non-empty first result.
        lv_list.setVisibility(View.GONE);
        lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (is_get)
                    showToastShort(getString(R.string.research_goods_finding));
                else
                    new GetDataTask().execute(false);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (is_get)
                    showToastShort(getString(R.string.research_goods_finding));
                else
                    new GetDataTask().execute(true);
            }
        });

        lv_list.setOnPMoreListener(new PullToRefreshListView.PMoreListener() {
            @Override
            public void onMoreListener() {
                if (is_get)
                    showToastShort(getString(R.string.research_goods_finding));
                else
                    new GetDataTask().execute(true);
            }
        });
        goodsdapter = new GoodsListAdapter(this, arrays_from);
        lv_list.setAdapter(goodsdapter);
    }

    // 延迟后加载数据，参数为true时加载更多
    private class GetDataTask extends AsyncTask<Boolean, Void, Boolean> {

        /**
         * Waits 500 ms in the background, then hands the Boolean through to onPostExecute, so
         * getData and the network request always start on the UI thread.
         */
        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Setting the flag here makes the pull and "more" listeners show a toast instead of
            // starting a second request. stopLoad clears it again on every server response, and
            // when the network check fails.
            is_get = true;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean params) {
            getData(params);
        }
    }

    /**
     * Each map holds a single id-to-label pair, and options appear in the order they are added.
     * The ids are not in sequence (5 comes before 4), so code that reads them must match on the id
     * rather than on position.
     */
    private List<HashMap<String, String>> getDateTime() {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = new HashMap<>();
        map.put("1", "今天");
        list.add(map);
        map = new HashMap<>();
        map.put("2", "明天");
        list.add(map);
        map = new HashMap<>();
        map.put("3", "后天");
        list.add(map);
        map = new HashMap<>();
        map.put("5", "三天内");
        list.add(map);
        map = new HashMap<>();
        map.put("4", "三天后");
        list.add(map);
        return list;
    }

    /**
     * Missing data gives an empty list instead of null: when BaseInfoManager returns null, or the
     * map has no entry for the key, the loop is skipped and the list has no options. Each Dict
     * becomes one map from its id, as a string, to its name.
     */
    private List<HashMap<String, String>> getCarData(int data_type) {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        Map<String, List<Dict>> mCarDatas = BaseInfoManager.getCarType(this);
        List<Dict> dicts = new ArrayList<Dict>();
        String RECE_ID = "VHC";

        RECE_ID = data_type == 0 ? RECE_ID + "_BOARD" : RECE_ID + "_LENGTH";

        if (mCarDatas != null)
            dicts = mCarDatas.get(RECE_ID);

        if (dicts != null) {
            for (Dict dict : dicts) {
                HashMap<String, String> map = new HashMap<>();
                map.put(dict.getId() + "", dict.getName());
                list.add(map);
            }
        }
        return list;
    }

    /**
     * An id of 0 replaces the list and any other id appends. Every call also hides the condition
     * panel and shows the list, but the adapter is notified later, in stopLoad(true).
     */
    private void getData(int id, List<LateOrder> array_from) {
        // 货源列表加载回来数据
        if (id == 0) {
            arrays_from.clear();
        }
        arrays_from.addAll(array_from);
        findViewById(R.id.ll_research_condition).setVisibility(View.GONE);
        lv_list.setVisibility(View.VISIBLE);
    }

    // 货源列表 适配器
    private class GoodsListAdapter extends GenericityMuAdapter<LateOrder> {

        private int[] imgIds = {R.drawable.point_0aa5f8,
                R.drawable.point_5ad173, R.drawable.point_6996ea,
                R.drawable.point_fb7e06, R.drawable.point_ffba15};

        public GoodsListAdapter(Context context, List<LateOrder> list) {
            super(context, list);
        }

        /**
         * A position past the end of the data returns convertView unchanged, which may be null
         * when no view is being recycled.
         */
        @Override
        public View getListItemView(int position, View convertView,
                                    ViewGroup parent) {
            if (position >= mData.size()) {
                return convertView;
            }

            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_order, null);
            }

            TextView tv_type = ViewHolder.get(convertView, R.id.tv_type);
            TextView tv_from = ViewHolder.get(convertView, R.id.tv_from);
            TextView tv_to = ViewHolder.get(convertView, R.id.tv_to);
            TextView tv_des = ViewHolder.get(convertView, R.id.tv_des);
            TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
            TextView tv_order_no = ViewHolder.get(convertView, R.id.tv_order_no);
            TextView order_location = ViewHolder.get(convertView, R.id.order_location);

            final LateOrder order = mData.get(position);
            tv_from.setText(order.getFromcity());
            tv_to.setText(order.getTocity());
            tv_type.setText(order.getGoostype());
            order_location.setText(order.getMileage());
            tv_order_no.setText(order.getNo());
            tv_time.setText("提货时间：" + order.getDeliTime());

            tv_des.setText(order.getWeightDes());

            // 状态为1或2时跳转到OrderTranActivity，否则跳到订单详情页面
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quick repeated taps are dropped, so one tap opens one screen.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    // The test reads the activity's status from the Intent, not the order's own
                    // status; only the OrderActivity branch passes the order's status along,
                    // together with orderfrom 3.
                    if (status != 1 && status != 2) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderid", order.getId());
                        bundle.putInt("status", order.getStatus());
                        bundle.putInt("orderfrom", 3);
                        startActivity(OrderActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(LateOrder.class.getSimpleName(), order);
                        startActivity(OrderTranActivity.class, bundle);
                    }
                }
            });

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {

        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                // The hidden save button means the condition panel is showing, so cancel closes
                // the screen; when results are showing, cancel returns to the conditions instead.
                if (btn_title_bar_save.getVisibility() == View.GONE)
                    iActManage.finishActivity(this);
                else
                    setAgainReserch();
                break;
            // 标题栏选项，重新搜索
            case R.id.btn_title_bar_save:
                setAgainReserch();
                break;
            case R.id.tv_more:
                // 向下箭头 向上箭头切换
                if (ll_more.getVisibility() == View.VISIBLE)
                    setMore(View.GONE);
                else
                    setMore(View.VISIBLE);
                break;
            case R.id.btn_research:
                // 搜索货源 （判断查询条件，显示dialog，保存条件并加载数据）
                check();
                break;
        }
    }

    /**
     * Takes a View visibility constant: getSaveData passes 0, which equals View.VISIBLE, so it
     * expands the extra conditions. Any other value collapses them and swaps the arrow text.
     */
    private void setMore(int selectStatus) {
        if (selectStatus == View.VISIBLE) {
            tv_more.setText(getString(R.string.research_goods_select_beizhu_down));
            ll_more.setVisibility(View.VISIBLE);
        } else {
            tv_more.setText(getString(R.string.research_goods_select_beizhu_up));
            ll_more.setVisibility(View.GONE);
        }
    }

    /**
     * Returns to the condition panel without clearing arrays_from or the form, so the earlier
     * results stay in the adapter until the next first-page search replaces them.
     */
    private void setAgainReserch() {
        tv_title.setText(getString(R.string.research_order_title));
        findViewById(R.id.ll_research_condition).setVisibility(View.VISIBLE);
        lv_list.setVisibility(View.GONE);
        btn_title_bar_save.setVisibility(View.GONE);
    }

    private void check() {

        // An empty selection is normalised to "", so research can skip the from and to fields with
        // one emptiness check.
        if (TextUtils.isEmpty(scpv_from_city.getSelectId()))
            from_id = "";
        else
            from_id = scpv_from_city.getSelectId();
        if (TextUtils.isEmpty(scpv_to_city.getSelectId()))
            to_id = "";
        else
            to_id = scpv_to_city.getSelectId();
        // At least one of the two cities must be chosen. The date check runs only when both dates
        // are set, and a start equal to the end is accepted.
        if (!TextUtils.isEmpty(from_id) || !TextUtils.isEmpty(to_id)) {
            // 开始日期不能晚于结束日期
            if(!TextUtils.isEmpty(lsbtn_date.getStr_date_start()) && !TextUtils.isEmpty(lsbtn_date.getStr_date_end())) {
                try {
                    // Both dates must parse as yyyy-MM-dd; a value that does not parse lands in
                    // the catch, which shows a toast and stops the search.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date dateStart = sdf.parse(lsbtn_date.getStr_date_start());
                    Date dateEnd = sdf.parse(lsbtn_date.getStr_date_end());
                    if (dateStart.getTime() > dateEnd.getTime()) {
                        showToastLong(getString(R.string.research_goods_wrong_empty_time2));
                        return;
                    }
                } catch (Exception e) {
                    showToastLong("请正确选择提货时间");
                    return;
                }

            }
            // The dialog is shown before the request; research hides it if the network check
            // fails, and ConnectServer.onCompleted hides it after a reply.
            popDialog.show(this, 1);
            saveData();

            // 进行第一页搜索
            research(0);

        } else {

            showToastLong(getString(R.string.research_goods_wrong_empty_city));
        }

    }

    /**
     * id 0 asks for the first page. Any other value is the id of the last loaded order, which the
     * server uses as the paging point.
     */
    private void research(int id) {
        // With no connection, the flag and refresh spinner are reset here, because no callback
        // will come to do it.
        if (DeviceUtils.checkNetworkConnection(this) == 0) {
            popDialog.hide();
            stopLoad(false);
            showToastLong(getString(R.string.net_timeout_error));
            return;
        }
        Map search_msg = new HashMap();
        Map map = this.getSearchTime(lsbtn_date);
        // 获取数据的id
        search_msg.put("userId", use_id);
        // Page size of 10 orders per request.
        search_msg.put("rows", 10);
        search_msg.put("pubTime", map.get("sTime"));
        search_msg.put("pubTimeEnd", map.get("eTime"));
        search_msg.put("vhcId", vhcId);
        search_msg.put("status", status);
        search_msg.put("id", String.valueOf(id));

    // The origin and destination are left out of the request completely when empty, instead of
    // being sent as blank values.
    if (!TextUtils.isEmpty(from_id))
        search_msg.put("from", from_id);
    if (!TextUtils.isEmpty(to_id))
        search_msg.put("to", to_id);

        // The ConnectServer is built with the same id, so on reply it can tell a first page
        // (replace the list) from a later one (append).
        HttpServices.execute(this, new ConnectServer(id), HttpClient.getService(ApiService.class).getLateOrder(search_msg));
    }

    /**
     * Widens the selected days to full-day bounds: a start of "yyyy-MM-dd" becomes "yyyy-MM-dd
     * 00:00:00" and an end becomes "yyyy-MM-dd 23:59:59". An unset date gives an empty string, so
     * the request always has both keys.
     */
    private Map<String, String> getSearchTime(DateSelectButton lsbTime) {

        Map map = new HashMap();
        if (!TextUtils.isEmpty(lsbTime.getStr_date_start()))
            map.put("sTime", lsbTime.getStr_date_start() + " 00:00:00");
        else
            map.put("sTime", "");
        if (!TextUtils.isEmpty(lsbTime.getStr_date_end()))
            map.put("eTime", lsbTime.getStr_date_end() + " 23:59:59");
        else
            map.put("eTime", "");
        return map;
    }

    /**
     * Handles the reply for one request. The id is fixed when the request is built, and it decides
     * whether results replace or extend the list and which empty-result message appears.
     */
    private class ConnectServer implements CommCallBack<Map<String, Object>> {

        int id = 0;

        private ConnectServer(int id) {
            this.id = id;
        }

        @Override
        public void onStart() {
        }

        /**
         * The progress dialog is hidden here, not in onNext, so it closes whatever the reply
         * contained.
         */
        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> objectMap) {
            BaseResponse baseResponse = new BaseResponse(objectMap);
            if (baseResponse.success) {
                List<LateOrder> array_from = baseResponse.getObjList(LateOrder.class);
                if (array_from != null && array_from.size() > 0) {
                    // 更新数据
                    tv_title.setText(getString(R.string.research_goods_result));
                    btn_title_bar_save.setVisibility(View.VISIBLE);
                    // Any non-zero id appends: for a last order id of 120, getData receives 121,
                    // which only counts as "not 0".
                    if (id == 0) {
                        getData(0, array_from);
                    } else {
                        getData(id + 1, array_from);
                    }
                    stopLoad(true);
                } else {
                    // An empty first page shows "暂无数据" and an empty later page shows "没有更多了". In
                    // both cases the list already shown stays as it is.
                    if (this.id == 0)
                        showToastShort("暂无数据");
                    else
                        showToastShort("没有更多了");
                    stopLoad(false);
                }

            } else {
                // A failed response shows the server message and clears the loading state.
                showToastShort(baseResponse.msg);
                stopLoad(false);
            }

        }
    }

    /**
     * Plain holder for two integers with getters and setters and no other logic.
     */
    private class Permition {
        private int isDeny;
        private int maxCount;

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

    /**
     * When more is requested and nothing is loaded yet, the first page is fetched instead.
     * Otherwise the last item's id must parse as an int, since Integer.parseInt throws
     * NumberFormatException for any other text; that number becomes the paging point sent to
     * research.
     */
    private void getData(boolean more) {
        if (more) {
            if (goodsdapter.getData() == null || goodsdapter.getData().size() == 0) {

                research(0);
            } else {
                int order_id = Integer.parseInt(goodsdapter.getData()
                        .get(goodsdapter.getData().size() - 1).getId());
                research(order_id);
            }
        } else {
            research(0);
        }
    }

    /**
     * Refreshes the adapter only when rows were added, but always ends the refresh animation and
     * clears is_get, so new pull or more requests are accepted again.
     */
    private void stopLoad(boolean loaded){
        if (loaded)
            goodsdapter.notifyDataSetChanged();
        lv_list.onRefreshComplete();
        is_get = false;
    }
}
