/*
 * Lets the user remove cities from the vehicle's frequently run list by loading the same list as
 * the read-only screen and showing a delete icon on each row. Every onStart requests the list with
 * tag LIST. Tapping a row's delete icon opens a confirmation, and on confirm the row's item is
 * stored in deleteObj and a delete request tagged DELETE is sent. RequestCallback routes both
 * kinds of response to handlerMsg, which either rebuilds the adapter from JSON or, when the server
 * reports true, removes deleteObj from the adapter. After either response, the adapter's item
 * count decides whether the list panel or the empty panel is shown.
 */
package com.meldarix.wlhy.vhc.module.carordriver;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
 * Both the cancel icon and the finish button only close the screen. Each deletion is sent to the
 * server as soon as it is confirmed, not gathered up and sent on finish.
 */
public class DriverCityDeleteActivity extends BaseActivity {

    /*页面标题*/
    private TextView tv_title_bar_title;
    /*取消按钮*/
    private ImageView iv_title_bar_cancel;
    /*完成*/
    private Button btn_finish;
    /*城市列表*/
    private ListView lv_citylist;
    /*无数据*/
    private View view_notcity;
    /*地址列表*/
    private View view_list;
    /*图标*/
    private ImageView iv_error;
    /*提示文字*/
    private TextView tv_error;
    /*适配器*/
    private CityListAdapter adapter;

    /*执行标記*/
    private final int LIST = 0;
    /**
     * Tag for a delete request, so that handlerMsg reads the response data as a boolean instead of
     * a JSON list.
     */
    private final int DELETE = 1;
    /**
     * Set by the confirm listener just before deleteObj() runs. It is read both when building the
     * request and when a successful response removes the row, and it holds one pending item at a
     * time.
     */
    private ProvinceAndCity deleteObj;//準備刪除的對象

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_driver_city_delete);
    }

    @Override
    public void initUI() {
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText("删除常跑城市");
        iv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        iv_title_bar_cancel.setOnClickListener(this);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);
        view_list = findViewById(R.id.view_list);
        view_notcity = findViewById(R.id.view_notcity);
        view_notcity.setOnClickListener(this);
        iv_error = (ImageView) findViewById(R.id.iv_error);
        tv_error = (TextView) findViewById(R.id.tv_error);

        lv_citylist = (ListView) findViewById(R.id.lv_citylist);
    }

    @Override
    public void initData() {
        // Both panels start hidden until the first list response chooses one.
        view_list.setVisibility(View.GONE);
        view_notcity.setVisibility(View.GONE);
    }

    /*获取城市列表*/
    private void getList() {
        // A result of 0 is treated as offline, so no request is sent.
        if (DeviceUtils.checkNetworkConnection(this) == 0) {
            nonet();
            return;
        }
        Map<String, Object> paramsmap = new HashMap<>();
        paramsmap.put("vhcId", myuser.getUserInfo().getVhcId());
        HttpServices.execute(Wl01AppContext.getContext(), new RequestCallback(LIST), HttpClient.getService(ApiService.class).getCityList(paramsmap));
    }


    @Override
    protected void onStart() {
        super.onStart();
        getList();//获取城市列表
    }

    /*执行刪除*/
    private void deleteObj() {
        Map<String, Object> paramsmap = new HashMap<>();
        paramsmap.put("vhcId", myuser.getUserInfo().getVhcId());
        // The server is given the item's id as cityId, while duplicate filtering uses the item's
        // code.
        paramsmap.put("cityId", deleteObj.getId());
        HttpServices.execute(Wl01AppContext.getContext(), new RequestCallback(DELETE), HttpClient.getService(ApiService.class).delCity(paramsmap));
    }

    /**
     * 刷新数据
     */
    public void handlerMsg(String data, int todo) {
        // Both branches fall through to the shared visibility check below.
        switch (todo) {
            case LIST:
                //判断获取列表是否為空，
                if (!TextUtils.isEmpty(data)) {
                    List<ProvinceAndCity> entities = GsonUtils.fromJsonList(data, ProvinceAndCity.class);
                    adapter = new CityListAdapter(this, filterDuplicateData(entities));
                    lv_citylist.setAdapter(adapter);
                } else {
                    // Empty data keeps the old adapter but clears it, so the check below shows the
                    // default no-city text.
                    if (adapter != null) {
                        adapter.clean();
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case DELETE://删除状态
                // Boolean.parseBoolean returns true only for the text true, in any letter case.
                // Null, empty or any other text leaves the list unchanged even though the request
                // itself succeeded.
                if (Boolean.parseBoolean(data)) {
                    //刪除成功
                    adapter.delete(deleteObj);

                }
                break;
        }
        //判断数据是否为空
        if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
            view_list.setVisibility(View.VISIBLE);
            view_notcity.setVisibility(View.GONE);
        } else {
            // Passing null makes nodata fall back to its default message.
            nodata(null);
        }
    }

    /**
     * 过滤重复的数据
     */
    public List<ProvinceAndCity> filterDuplicateData(List<ProvinceAndCity> entities) {
        // Same filter as on the read-only screen: the first item for each code is kept in server
        // order, so codes A, B, A give the first A followed by B.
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

    /*无网络*/
    private void nonet() {
        view_list.setVisibility(View.GONE);
        view_notcity.setVisibility(View.VISIBLE);
        iv_error.setImageResource(R.drawable.neterror);
        tv_error.setText("网络不稳定，点击刷新");
        showToastLong(getString(R.string.net_timeout_error));
    }

    /*没有城市*/
    private void nodata(String hint) {
        view_list.setVisibility(View.GONE);
        view_notcity.setVisibility(View.VISIBLE);
        iv_error.setImageResource(R.drawable.location);
        // A server failure message replaces the default text, while a null or empty hint falls
        // back to the default.
        tv_error.setText(TextUtils.isEmpty(hint) ? "暂无常跑城市" : hint);
    }

    @Override
    public void onClick(View view) {
        // Quick repeat taps are ignored before any case is matched.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.btn_finish:
                iActManage.finishActivity(this);
                break;
            case R.id.view_notcity://没有数据，点击刷新
                getList();
                break;

        }
    }

    /*回调*/
    class RequestCallback implements CommCallBack<Map<String, Object>> {
        /**
         * Tag chosen by the caller, either LIST or DELETE, and passed on to handlerMsg.
         */
        private int todo;

        private RequestCallback(int todo) {
            this.todo = todo;
        }

        @Override
        public void onStart() {
            popDialog.show(IActivityManager.getCurrentAct());
        }

        @Override
        public void onCompleted() {
            // The dialog is hidden here as well as at the top of onNext.
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> result) {

            popDialog.hide();
            BaseResponse res = new BaseResponse(result);

            if (res.success) {
                handlerMsg(res.getData(), todo);
            } else {
                // A failure of either request hides the list panel and shows the server's msg both
                // in the empty panel and as a toast.
                nodata(res.msg);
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
            tv_province.setText(CityManager.getProvinceByCityId(DriverCityDeleteActivity.this, obj.getId()));
            tv_city.setText(obj.getName());
            // Unlike on the read-only screen, each row shows its delete icon and gets a new
            // listener bound to that row's item.
            iv_delete.setVisibility(View.VISIBLE);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first listener only closes the dialog, while the second closes it and
                    // starts the delete.
                    showConfirmDialog(0, "确认删除", "确认删除常跑路线？", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideDialog();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideDialog();
                            // The field must be set before deleteObj() runs, because that method
                            // reads deleteObj to build the request, and handlerMsg later removes
                            // the same object from the adapter.
                            deleteObj = obj;
                            deleteObj();//执行刪除
                        }
                    }, "取消", "确定");
                }
            });
            return convertView;
        }
    }
}
