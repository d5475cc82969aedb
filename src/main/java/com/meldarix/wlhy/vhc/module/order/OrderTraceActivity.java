/*
 * Shows one order's GPS trace as map overlays or as a list, with a header of order details and a
 * time range that can be edited. The flow starts when the order number is taken from the intent
 * and the order summary is requested. When that summary succeeds, the header is filled, and the
 * start and end labels become the query window for the route request. Route responses and later
 * searches refill the shared routes list, which both the list adapter and the map drawing read.
 * The three checkboxes keep gpsTypesValue current, and that list is sent as a comma-joined filter.
 */
package com.meldarix.wlhy.vhc.module.order;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.base.GenericityMuAdapter;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.common.util.ViewHolder;
import com.meldarix.wlhy.vhc.common.widget.pulltorefresh.ILoadingLayout;
import com.meldarix.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshListView;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.OrderRoute;
import com.meldarix.wlhy.vhc.entity.OrderTrace;
import com.meldarix.wlhy.vhc.timeselector.TimeSelector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request codes, checkbox state and the routes list are kept in fields so that the callbacks and
 * the search button share them.
 */
public class OrderTraceActivity extends BaseActivity {

	private SegmentTabLayout tabLayout;

	private TextView tv_title_bar_title;
	private ImageView tv_title_bar_cancel;

	private TextView tv_no;
	private TextView tv_status;
	private TextView tv_deliRegion;
	private TextView tv_arriRegion;
	private TextView tv_plate;
	private TextView tv_driverName;
	private TextView tv_mobile;
	private TextView tv_start_time;
	private TextView tv_end_time;
	/**
	 * The list tab shows this container and the map tab shows bmapView; only one of the two is
	 * visible at a time.
	 */
	LinearLayout contain_routelist;
	MapView bmapView;
	private BaiduMap mBaiduMap;
	private PullToRefreshListView lv_list;
	private FrameLayout fl_empty;
	private Button bt_search;

	private CheckBox cb1;
	private CheckBox cb2;
	private CheckBox cb3;
	private LinearLayout ll_base_station;

	private String[] tab_names = { "轨迹地图", "轨迹列表" };

	private TraceAdapter adapter;
	/**
	 * orderNo selects the summary request, and orderId selects the route request; both come from
	 * intent extras and stay null without them.
	 */
	String orderId, orderNo;
	/**
	 * Records which label the time picker is editing: 0 is the start time and 1 is the end time.
	 */
	private int type;

	/**
	 * This one list instance is also TraceAdapter's data, so it is always changed in place and
	 * never reassigned.
	 */
	List<OrderRoute> routes = new ArrayList<>();
	/**
	 * The pattern is 16 characters long, matching the substring(0, 16) cut applied to the server
	 * times.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	TimeSelector timeSelector;

	OrderTrace orderTrace;

	/**
	 * Request codes that RequestCallBack carries back to handlerMsg to say which response arrived.
	 */
	private final int GETORDERSIMPLE = 1;
	private final int FINDORDERROUTE = 2;
	/**
	 * Holds the codes of the ticked sources, "1", "2" and "3", in the order they were ticked.
	 * remove() drops only the first matching entry.
	 */
	List<String> gpsTypesValue = new ArrayList<>();

	@Override
	public void onClick(View clickView) {
		// Repeated taps within the throttle window are ignored, so a quick double tap cannot open
		// two pickers or send two searches.
		if (ClickUtils.isFastClick()) {
			return;
		}

		switch (clickView.getId()) {
		case R.id.tv_start_time:
			type = 0;
			timeShow(tv_start_time, type);
			break;
		case R.id.tv_end_time:
			type = 1;
			timeShow(tv_end_time, type);
			break;
		case R.id.bt_search:
			// Uses whatever the time labels show now, including times chosen in the picker,
			// together with the current checkbox selection.
			findOrderRoute();
			break;
		case R.id.iv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		}
	}

	@Override
	public void createActivity(Bundle bundle) {
		setContentView(R.layout.activity_order_trace);

	}

	@Override
	public void initUI() {

		tabLayout = (SegmentTabLayout) findViewById(R.id.tabLayout);

		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
		tv_title_bar_title.setText(getString(R.string.order_trace));
		tv_title_bar_cancel.setOnClickListener(this);

		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_deliRegion = (TextView) findViewById(R.id.tv_deliRegion);
		tv_arriRegion = (TextView) findViewById(R.id.tv_arriRegion);
		tv_plate = (TextView) findViewById(R.id.tv_plate);
		tv_driverName = (TextView) findViewById(R.id.tv_driverName);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_start_time.setOnClickListener(this);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_end_time.setOnClickListener(this);

		contain_routelist = (LinearLayout) findViewById(R.id.contain_routelist);
		bmapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = bmapView.getMap();

		lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
		fl_empty = (FrameLayout) findViewById(R.id.fl_empty);

		tabLayout.setTabData(tab_names);
		bt_search = (Button) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(this);

		cb1 = (CheckBox) findViewById(R.id.cb_l);
		cb2 = (CheckBox) findViewById(R.id.cb_2);
		cb3 = (CheckBox) findViewById(R.id.cb_3);
		ll_base_station = (LinearLayout) findViewById(R.id.ll_base_station);
		// Called after lv_list is bound, because the adapter is created inside it; handlerMsg
		// later calls notifyDataSetChanged on that adapter.
		initIndicator();
		tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				// Position 0 is the map tab and any other position is the list tab, following the
				// order of tab_names.
				if (position == 0) {
					bmapView.setVisibility(android.view.View.VISIBLE);
					contain_routelist.setVisibility(android.view.View.GONE);

				} else {
					bmapView.setVisibility(android.view.View.GONE);
					contain_routelist.setVisibility(android.view.View.VISIBLE);
				}
			}

			@Override
			public void onTabReselect(int position) {

			}
		});

		cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					gpsTypesValue.add("1");
				} else {
					gpsTypesValue.remove("1");
				}
			}
		});
		cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					gpsTypesValue.add("2");
				} else {
					gpsTypesValue.remove("2");
				}
			}
		});
		cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					gpsTypesValue.add("3");
				} else {
					gpsTypesValue.remove("3");
				}
			}
		});
	}

	@Override
	public void initData() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderId = bundle.getString("orderid");
			orderNo = bundle.getString("order_no");
		}
		// Sources 1 and 2 are selected by default before the first request, so the first route
		// query sends "1,2,".
		gpsTypesValue.add("1");
		gpsTypesValue.add("2");

		// Only the summary is requested here; the route request waits until the summary handler
		// runs.
		getOrderSimple();
	}

	private void getOrderSimple() {
		Map<String, Object> param = new HashMap<>();
		param.put("no", orderNo);
		HttpServices.execute(
				this,
				new RequestCallBack(GETORDERSIMPLE),
				HttpClient.getService(ApiService.class).getOrderSimple(param));
	}

	private void findOrderRoute() {
		// limit caps the number of points asked for at 5000. The filter fields go in a nested map
		// under "q".
		Map map = new HashMap();
		map.put("limit", 5000);
		// 拼接选中checkbox的值
		String gpsTypes = "";
		// Each code gets a trailing comma; for ["1","3"] this gives "1,3,". An empty selection
		// sends "".
		for (int i = 0; i < gpsTypesValue.size(); i++) {
			gpsTypes += gpsTypesValue.get(i) + ",";
		}
		Map Qmap = new HashMap();
		Qmap.put("orderId", orderId);
		Qmap.put("beginTime", tv_start_time.getText().toString());
		Qmap.put("endTime", tv_end_time.getText().toString());
		Qmap.put("gps_type", gpsTypes);

		map.put("q", Qmap);

		Map<String, Object> param = new HashMap<>();
		// The server gets the whole query as a single JSON string in qParams, not as separate form
		// fields.
		param.put("qParams", GsonUtils.toJson(map));

		HttpServices
				.execute(this, new RequestCallBack(FINDORDERROUTE),
						HttpClient.getService(ApiService.class)
								.findOrderRoute(param));
	}

	/**
	 * 处理网络请求返回的数据
	 * 
	 * @param statue
	 *            请求类型
	 */
	public void handlerMsg(BaseResponse res, int statue) {
		switch (statue) {
		case GETORDERSIMPLE:
			// With empty data the summary is skipped, and the route request is never started
			// automatically.
			if (!TextUtils.isEmpty(res.getData())) {
				orderTrace = GsonUtils.fromJson(res.getData(),
						OrderTrace.class);
				setOrdersimpleData();
				// The route query runs after setOrdersimpleData, so it uses the start and end
				// times just written into the labels.
				findOrderRoute();
			}
			break;
		case FINDORDERROUTE:
			List<OrderRoute> data = res.getObjList(OrderRoute.class);
			// Clearing and refilling keeps the adapter's reference valid. A null result leaves the
			// list empty, which shows the empty view and a map without a trace.
			routes.clear();
			if (data != null) {
				routes.addAll(data);
			}
			setShow(routes.size());
			adapter.notifyDataSetChanged();
			showTrace();
			break;
		}
	}

	/**
	 * Puts markers on the load and unload addresses, joins them with a dashed line and centres the
	 * map between them.
	 */
	private void showTraceTx(OrderTrace.Addrs addrs) {
		OrderTrace.Addrs.Address load = addrs.getLoadAddr();
		OrderTrace.Addrs.Address unload = addrs.getUnloadAddr();
		List<OverlayOptions> markerList = new ArrayList<>();
		List<LatLng> points = new ArrayList<>();

		// 装货地
		BitmapDescriptor bitmap2 = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_map_arri);
		// gpsY is used as latitude and gpsX as longitude, the same as for route points.
		LatLng latLng2 = new LatLng(load.getGpsY(), load.getGpsX());

		// 通过MarkerOptions对象来添加标记
		markerList.add(new MarkerOptions().position(latLng2).icon(bitmap2)
				.draggable(true).flat(true).alpha(0.5f));
		points.add(latLng2);

		BitmapDescriptor bitmap21 = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_map_deli);
		LatLng latLng21 = new LatLng(unload.getGpsY(), unload.getGpsX());

		// 通过MarkerOptions对象来添加标记
		markerList.add(new MarkerOptions().position(latLng21).icon(bitmap21)
				.zIndex(5));

		points.add(latLng21);

		mBaiduMap.addOverlays(markerList);

		OverlayOptions ooPolyline = new PolylineOptions()
				.width(10)
				.color(getResources().getColor(R.color.color_3199F0))
				.points(points).dottedLine(true);
		mBaiduMap.addOverlay(ooPolyline);
		// The centre is the plain average of the two coordinates; for example, latitudes 30 and 32
		// give 31. Zoom 9 is fixed and does not depend on the distance.
		LatLng centerLatlng = new LatLng((load.getGpsY() + unload.getGpsY())
				/ 2, (load.getGpsX() + unload.getGpsX()) / 2);
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(centerLatlng).zoom(9).build());
		mBaiduMap.setMapStatus(u);

	}

	/**
	 * Also called on FINDORDERROUTE, which can arrive before GETORDERSIMPLE has set orderTrace.
	 * Without orderTrace the load and unload markers are skipped.
	 */
	private void showTrace() {
		// clear() removes every overlay, including the load and unload markers, so those are drawn
		// again on each call to avoid stacking duplicate overlays.
		mBaiduMap.clear();

		if (orderTrace != null && orderTrace.getAddrs() != null) {
			showTraceTx(orderTrace.getAddrs());
		}
		if (routes == null || routes.size() == 0) {
			return;
		}

		BitmapDescriptor bitmap;
		// 轨迹点
		List<LatLng> points = new ArrayList<>();
		List<OverlayOptions> markerList = new ArrayList<>();
		// Index 0 gets icon_map_end and the last index gets icon_map_start. With only one point,
		// the first branch wins and it gets icon_map_end.
		for (int i = 0; i <= this.routes.size() - 1; i++) {
			OrderRoute point = this.routes.get(i);

			// 通过BitmapDescriptorFactory构建Marker图标
			if (i == 0) { // 第一个轨迹位置
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_map_end);
			} else if (i == this.routes.size() - 1) { // 最后一个轨迹位置
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_map_start);
			} else {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_map_marker);
			}
			// Each point becomes both a marker and a vertex of the dashed polyline, in list order.
			LatLng latLng = new LatLng(point.getGpsY(), point.getGpsX());

			// 通过MarkerOptions对象来添加标记
			markerList.add(new MarkerOptions().position(latLng).icon(bitmap)
					.zIndex(5));
			points.add(latLng);
		}

		mBaiduMap.addOverlays(markerList);

		OverlayOptions ooPolyline = new PolylineOptions()
				.width(10)
				.color(getResources().getColor(R.color.color_3199F0))
				.points(points).dottedLine(true);
		mBaiduMap.addOverlay(ooPolyline);
	}

	private void setOrdersimpleData() {
		tv_no.setText(orderTrace.getNo());
		tv_status.setText(orderTrace.getStatus());

		tv_deliRegion.setText(orderTrace.getDeliRegion());
		tv_arriRegion.setText(orderTrace.getArriRegion());
		tv_plate.setText(orderTrace.getPlate());
		tv_driverName.setText(orderTrace.getDriverName());
		tv_mobile.setText(orderTrace.getMobile());
		// Both server times must be non-null and have at least 16 characters, for example
		// "yyyy-MM-dd HH:mm:ss" cut to "yyyy-MM-dd HH:mm". Shorter text throws.
		tv_start_time.setText(orderTrace.getBeginTime().substring(0, 16));
		tv_end_time.setText(orderTrace.getEndTime().substring(0, 16));
	}

	private void initIndicator() {

		// The (true, false) proxy sets the pull-down labels and the (false, true) proxy sets the
		// pull-up labels.
		ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.research_goods_pull_down));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.research_goods_pull_up));
		endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
		endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));
		// The adapter gets the routes list itself, which is why handlerMsg refills that list
		// instead of replacing it.
		adapter = new TraceAdapter(this, routes);
		lv_list.setAdapter(adapter);
	}

	private void timeShow(final TextView view, final int type) {

		Date d = null;
		try {
			// The picker opens at the date in the label, so a second edit starts from the value
			// chosen before.
			d = format.parse(view.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If the label text does not parse, d stays null and the current time is used instead.
		String time = format.format(d != null ? d : new Date());

		timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
			@Override
			public void handle(String time) {
				// The raw picker text is shown first, and handleTime then overwrites it with the
				// normalised form.
				view.setText(time);
				// The captured type parameter decides the target label, not the type field, which
				// another click may have changed by then.
				handleTime(time, type);
			}
		}, time, "2050-1-1 24:00");

		String title = (type == 0) ? "请选择开始时间" : "请选择结束时间";
		timeSelector.setTitle(title);
		timeSelector.setIsLoop(true);
		timeSelector.show();

	}

	private void handleTime(String time, int type) {
		try {
			// Parsing and formatting again pads the fields, so a month of 3 becomes 03, and the
			// label always matches the 16-character pattern. If parsing fails, the raw text is
			// kept.
			Date d = format.parse(time);
			String showTime = format.format(d);
			time = showTime;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (type == 0) {
			tv_start_time.setText(time);
		} else {
			tv_end_time.setText(time);
		}
	}

	/***
	 * 根据轨迹数量，控制界面显示
	 *
	 */
	private void setShow(int dataLength) {

		// 有返回数据
		if (dataLength > 0) {
			// Only the list and the empty frame are switched here; the map keeps showing whatever
			// showTrace drew.
			lv_list.setVisibility(android.view.View.VISIBLE);
			fl_empty.setVisibility(android.view.View.GONE);

		} else {

			lv_list.setVisibility(android.view.View.GONE);
			fl_empty.setVisibility(android.view.View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// Each lifecycle call is passed on to the MapView after the superclass call, so the map's
		// rendering follows the activity's state.
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		bmapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		bmapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		bmapView.onDestroy();
	}

	/**
	 * 网络回调
	 */
	class RequestCallBack implements CommCallBack<Map<String, Object>> {

		/**
		 * Fixed when the callback is created, so each response is sent to the branch of the
		 * request that made it.
		 */
		private int statue;

		public RequestCallBack(int statue) {
			this.statue = statue;
		}

		@Override
		public void onStart() {
			// A progress dialog is shown for each request and hidden in onCompleted.
			popDialog.show(OrderTraceActivity.this, 1);
		}

		@Override
		public void onCompleted() {
			popDialog.hide();
		}

		@Override
		public void onNext(Map<String, Object> obj) {

			BaseResponse res = new BaseResponse(obj);
			// Only successful responses reach handlerMsg; failures show the server message, and
			// the existing routes and views stay as they were.
			if (res.success) {
				handlerMsg(res, statue);

			} else {// 错误信息
				showToastLong(res.msg);
			}
		}
	}

	class TraceAdapter extends GenericityMuAdapter<OrderRoute> {
		List<OrderRoute> mdata;

		public TraceAdapter(Context context, List<OrderRoute> objects) {
			super(context, objects);
			// mdata is the same list as the activity's routes, so itemId indexes into the data
			// currently shown.
			this.mdata = objects;
		}

		@Override
		public android.view.View getListItemView(int itemId,
				android.view.View convertView, ViewGroup parent) {
			// Recycled rows are reused and only inflated when no view is given to reuse.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_list_route,
						null);
			}

			TextView tvaddress = (TextView) ViewHolder.get(convertView,
					R.id.tv_address);
			TextView tvTime = (TextView) ViewHolder.get(convertView, R.id.tv_gps_time);
			TextView tvSrouce = (TextView) ViewHolder.get(convertView, R.id.tv_source);

			OrderRoute entity = mdata.get(itemId);

			tvaddress.setText(entity.getAddress());
			tvTime.setText(entity.getGpsTime());
			// Each row shows the point's address, GPS time and source exactly as the server sent
			// them.
			tvSrouce.setText(entity.getSource());

			return convertView;
		}
	}

}
