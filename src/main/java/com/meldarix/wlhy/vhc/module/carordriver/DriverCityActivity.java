/*
 * Shows the vehicle's saved list of frequently run cities fetched from the server, with separate
 * panels for a loaded list and for empty or offline states, and links to the add and delete
 * screens. initUI binds views and click handlers, initData hides both panels, and every onStart
 * calls getList, so returning from the add or delete screen reloads the list. getList sends one
 * request tagged LIST. RequestCallback turns the response into a BaseResponse and passes the data
 * string to handlerMsg, which parses the JSON, drops duplicate codes and installs a new
 * CityListAdapter. The adapter field is the shared state that decides whether the list panel or
 * the empty panel is shown.
 */
package com.meldarix.wlhy.vhc.module.carordriver;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.Wl01AppContext;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.base.GenericityMuAdapter;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.DeviceUtils;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.common.util.IActivityManager;
import com.meldarix.wlhy.vhc.common.util.ViewHolder;
import com.meldarix.wlhy.vhc.engine.CityManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.ProvinceAndCity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市列表
 */

public class DriverCityActivity extends BaseActivity {
    //标题
    private TextView tv_title_bar_title;
    //添加按钮
    private Button btn_add;
    //提示View
    private LinearLayout view_tip;
    //关闭提示
    private LinearLayout iv_tip_delete;
    //取消页面
    private ImageView iv_title_bar_cancel;
    //删除城市
    private LinearLayout ll_delete;
    //城市列表
    private ListView lv_citylist;
    //没有城市View
    private View view_notcity;
    //列表
    private View view_list;
    //图标
    private ImageView iv_error;
    //文字提示
    private TextView tv_error;
    //适配器
    private CityListAdapter adapter;

    //城市列表请求码
    private final int LIST = 0;


    @Override
    public void onClick(View view) {
        // Taps that ClickUtils reports as too soon after the previous one are dropped before any
        // case runs, so one tap cannot open the add or delete screen twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_add:
                startActivity(DriverCitySelectActivity.class);
                break;
            case R.id.iv_tip_delete://关闭提示
                view_tip.setVisibility(View.GONE);
                break;
            case R.id.iv_title_bar_cancel://取消页面
                iActManage.finishActivity(this);
                break;
            case R.id.ll_delete://删除城市
                startActivity(DriverCityDeleteActivity.class);
                break;
            // The empty panel doubles as a retry button for both the offline state set by nonet
            // and the no-city state set by nodata.
            case R.id.view_notcity://没有数据，点击刷新
                getList();
                break;
        }

    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_driver_citylist);
    }

    @Override
    public void initUI() {
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        btn_add = (Button) findViewById(R.id.btn_add);
        tv_title_bar_title.setText("常跑城市");
        btn_add.setOnClickListener(this);
        view_tip = (LinearLayout) findViewById(R.id.view_tip);
        iv_tip_delete = (LinearLayout) findViewById(R.id.iv_tip_delete);
        iv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        iv_title_bar_cancel.setOnClickListener(this);
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        ll_delete.setOnClickListener(this);
        view_list = findViewById(R.id.view_list);
        view_notcity = findViewById(R.id.view_notcity);
        view_notcity.setOnClickListener(this);
        iv_error = (ImageView) findViewById(R.id.iv_error);
        tv_error = (TextView) findViewById(R.id.tv_error);
        iv_tip_delete.setOnClickListener(this);
        lv_citylist = (ListView) findViewById(R.id.lv_citylist);
    }

    @Override
    public void initData() {
        // Both panels start hidden so that neither shows before the first response from onStart
        // decides which one to display.
        view_list.setVisibility(View.GONE);
        view_notcity.setVisibility(View.GONE);

        //百度统计 手动埋点
        StatService.onEvent(Wl01AppContext.getContext(), "EVENT_ADD_VHCLINE", "常跑线路");
    }

    /*获取城市列表*/
    private void getList() {
        // A result of 0 is treated as offline, so no request is sent and the offline panel is
        // shown instead.
        if (DeviceUtils.checkNetworkConnection(this) == 0) {
            nonet();
            return;
        }
        Map<String, Object> paramsmap = new HashMap<>();
        paramsmap.put("vhcId", myuser.getUserInfo().getVhcId());
        // The callback carries LIST so that handlerMsg knows which branch to run when the response
        // arrives.
        HttpServices.execute(Wl01AppContext.getContext(), new RequestCallback(LIST), HttpClient.getService(ApiService.class).getCityList(paramsmap));
    }


    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not just on creation, which is what refreshes the list after
        // the user adds or deletes cities on another screen.
        getList();//获取城市列表
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /*无网络*/
    private void nonet() {
        // Reuses the empty panel with a network icon and retry text, and hides the list panel even
        // if an earlier load had filled it.
        view_list.setVisibility(View.GONE);
        view_notcity.setVisibility(View.VISIBLE);
        iv_error.setImageResource(R.drawable.neterror);
        tv_error.setText("网络不稳定，点击刷新");
        showToastLong(getString(R.string.net_timeout_error));
    }

    /*没有城市*/
    private void nodata() {
        view_list.setVisibility(View.GONE);
        view_notcity.setVisibility(View.VISIBLE);
        iv_error.setImageResource(R.drawable.location);
        tv_error.setText("暂无常跑城市，点击右下角添加");
    }


    /**
     * 刷新数据
     */
    public void handlerMsg(String data, int todo) {
        if (todo == LIST) {
            // Non-empty data replaces the adapter instead of updating it. Empty data keeps the old
            // adapter but calls clean and redraws it, so the check below falls through to nodata.
            if (!TextUtils.isEmpty(data)) {
                List<ProvinceAndCity> entities = GsonUtils.fromJsonList(data, ProvinceAndCity.class);
                adapter = new CityListAdapter(this, filterDuplicateData(entities));
                lv_citylist.setAdapter(adapter);
            } else {
                if (adapter != null) {
                    adapter.clean();
                    adapter.notifyDataSetChanged();
                }
            }
        }
        //判断数据是否为空
        if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
            view_list.setVisibility(View.VISIBLE);
            view_notcity.setVisibility(View.GONE);
        } else {
            // Reached when no adapter exists yet, when its data is null, or when the list has zero
            // items.
            nodata();
        }

    }

    /**
     * 过滤重复的数据
     */
    public List<ProvinceAndCity> filterDuplicateData(List<ProvinceAndCity> entities) {
        // Keeps the first item for each code and preserves the server's order, so codes A, B, A
        // give the first A followed by B. Each check is a linear search over the codes seen so
        // far.
        List<ProvinceAndCity> rList = new ArrayList<ProvinceAndCity>();
        List<String> rListString = new ArrayList<String>();
        for (ProvinceAndCity e : entities) {
            if (!rListString.contains(e.getCode())) {
                rListString.add(e.getCode());
                rList.add(e);
            }
        }
        return rList;
    }

    /*回调*/
    class RequestCallback implements CommCallBack<Map<String, Object>> {

        /**
         * Request tag passed back to handlerMsg. Only LIST is used here.
         */
        private int todo;

        private RequestCallback(int todo) {
            this.todo = todo;
        }

        @Override
        public void onStart() {
            // The loading dialog is attached to whichever activity IActivityManager reports as
            // current when the request starts.
            popDialog.show(IActivityManager.getCurrentAct());
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onNext(Map<String, Object> result) {
            BaseResponse res = new BaseResponse(result);
            // On success the data is handled before the dialog is hidden. On failure the empty
            // panel is shown and the server's msg appears as a toast.
            if (res.success) {
                handlerMsg(res.getData(), todo);
                popDialog.hide();
            } else {
                nodata();
                popDialog.hide();
                showToastShort(res.msg);
            }
        }

    }

    /*适配器*/
    class CityListAdapter extends GenericityMuAdapter<ProvinceAndCity> {


        public CityListAdapter(Context mContext, List<ProvinceAndCity> mData) {
            super(mContext, mData);
        }

        @Override
        public View getListItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_drivercity, null);
            }
            TextView tv_province = ViewHolder.get(convertView, R.id.tv_province);
            TextView tv_city = ViewHolder.get(convertView, R.id.tv_city);
            ImageView iv_delete = ViewHolder.get(convertView, R.id.iv_delete);
            final ProvinceAndCity obj = mData.get(position);
            // The province is looked up through CityManager by the item's id, while the city name
            // comes straight from the item.
            tv_province.setText(CityManager.getProvinceByCityId(DriverCityActivity.this, obj.getId()));
            tv_city.setText(obj.getName());
            // The delete icon in the shared row layout stays hidden on this read-only list.
            iv_delete.setVisibility(View.GONE);
            return convertView;
        }
    }
}
