/*
 * Runs a foreground background service that takes a Baidu location fix every ten minutes and
 * reports it for the vehicle whose vhcId and pushId are stored in KVUsers. Each valid fix is saved
 * to preferences, then sent at once when the network is up or stored in the SyncFinalDb table when
 * it is not. Every onStartCommand re-arms a one-shot alarm that restarts the service ten minutes
 * later. If the last batch is more than ten minutes old, the stored rows are reloaded and uploaded
 * in chunks, and rows are deleted only after the server accepts them. A login broadcast starts a
 * five-second retry loop that sends the newest fix once a user is available, and screen on/off
 * events open or close HideActivity.
 */
package com.meldarix.wlhy.vhc.resident;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.Wl01AppContext;
import com.meldarix.wlhy.vhc.baidu.lbs.LocationInfo;
import com.meldarix.wlhy.vhc.common.http.ClientAPIAbstract;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.request.AddVhcLocRequest;
import com.meldarix.wlhy.vhc.common.http.request.AddVhcLocRequest1;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.DeviceUtils;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.common.util.L;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVLocation;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.MyUser;
import com.meldarix.wlhy.vhc.resident.daemon.Daemon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.SyncFinalDb;

public class ResidentService extends Service { // 后台常驻服务，负责上传车辆定位信息
	/**
	 * Ten minutes (600,000 ms). It is the Baidu scan span, the delay of the restart alarm and the
	 * minimum gap between batch uploads.
	 */
	public static final int GPS_TIME = 1000 * 60 * 10;
	/**
	 * Nine minutes (540,000 ms), the minimum gap between accepted fixes in the listener. Because
	 * it is one minute shorter than the scan span, a fix from the next ten-minute scan that
	 * arrives slightly early still passes.
	 */
	public static final int GPS_TIME_S = 1000 * 60 * 9;

	/**
	 * Delay between retries of mLoginSendLocaRunable while sendLocationImmediately keeps returning
	 * false.
	 */
	private static final long LOGIN_SEND_LOCATION_DELAY = 5 * 1000;

	/**
	 * When the extra is absent it defaults to true, which cancels the pending alarm. reviveService
	 * puts false into the alarm intent so that alarm-driven starts can be recognised.
	 */
	private static final String CONTROL_FROM_ACT ="control_from_act";// 关闭后再打开KEY
	private static final long MAX_LOCATION_LIFE = 20*1000; // 定位坐标最大存活时间
	/**
	 * Message id for which the handler appends a delivered List of LocationInfo to mCacheLocaList.
	 */
	private static final int MSG_READ_CACHE_LOCA = 1; // 读取缓存定位信息
	/**
	 * Notification id passed to startForeground.
	 */
	public static final int RESIDENT_SERVICE_ID = -1008;

	private AlarmManager mLocalAlarmManager; // 闹钟管理器
	private Wl01AppContext mApp;
	private SyncFinalDb mFinalDb;
	private KVLocation mKvLocation;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the service, so the
	 * posted runnables and the cache appends run on that thread.
	 */
	private Handler mHandler =new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == MSG_READ_CACHE_LOCA) {
				// The instanceof check guards the unchecked cast; the elements themselves are
				// assumed to be LocationInfo.
				if (msg.obj instanceof List<?>) {
					@SuppressWarnings("unchecked")
					List<LocationInfo> temp = (List<LocationInfo>) msg.obj;
					for(LocationInfo info:temp){
						mCacheLocaList.add(info);
					}
				}
			}
			super.handleMessage(msg);
		};
	};
	private PowerManager.WakeLock mWakeLock; // 唤醒锁
	/**
	 * Tracks whether the wake lock is held, so that repeated acquire or release calls on the
	 * reference-counted lock are not doubled.
	 */
	private boolean mIsWakeLock = false;
	
	private void acquireWakeLock() {
		if (!mIsWakeLock && mWakeLock != null) {
			mWakeLock.acquire();
			mIsWakeLock = true;
		}
	}

	private void releaseWakeLock() {
		if (mIsWakeLock && mWakeLock != null) {
			mWakeLock.release();
			mIsWakeLock = false;
		}
	}
	/**
	 * The single pending restart alarm. reviveService replaces it, and a start that is not
	 * alarm-driven cancels it.
	 */
	private volatile PendingIntent  mLocalPendingIntent = null;
	/**
	 * On screen off, opens HideActivity after 500 ms. On screen on or user unlock, broadcasts the
	 * close request instead.
	 */
	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openOrCloseHideAct(context, true); // 关闭屏幕的时候开启HideActivity
					}
				}, 500);
			} else if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_USER_PRESENT)) {
				openOrCloseHideAct(context, false);  // 亮屏的时候关闭HideActivity
			}
		}
	};
	
	private MyUser myuser;
	private KVUsers kvUser;
	/**
	 * Set from whether MyUserManager returns a user. SendLocal reads it when the response arrives,
	 * so it reflects the latest assignment made by any method.
	 */
	private boolean mLogin;
	private LocationClient mLocationClient = null;
	private volatile double mSpeed = 0.0;  // 获取到的当前速度
	private volatile long mTimesForSpeed = 0;
	/**
	 * In-memory copy of the stored rows used for batching. loadCacheLocaFormDB replaces it and
	 * each batch pass clears it.
	 */
	private List<LocationInfo> mCacheLocaList = new ArrayList<LocationInfo>();
	private UserLoginInfoReceiver mLoginInfoBcrver;
	/**
	 * Newest valid fix. It is assigned before the nine-minute throttle, so sendLocationImmediately
	 * sends it even when the listener skipped the upload.
	 */
	private LocationInfo mLocationInfo = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Started service only; binding is not supported.
		return null;
	}

	@Override
	public void onCreate() {
		L.d("RersidentService==>onCreate");
		super.onCreate();
		mApp = (Wl01AppContext) getApplication();
		mFinalDb = mApp.getFinalDb();
		
		Daemon.run(this, ResidentService.class, 10); // 守护进程

		mLocalAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mWakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
		
		// 注册锁屏、开屏广播
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mScreenOffReceiver, filter);
		
		mLocationClient = ((Wl01AppContext) this.getApplication()).mLocationClient;
		// The listener is registered before start(), so the first fix is already delivered to it.
		mLocationClient.registerLocationListener(new MyLocationListener());
		initLocationOption(GPS_TIME);
		mLocationClient.start();
		registerLoginReceiver();

		startForegroundService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.d("ResidentService==>onStartCommand");
		if (intent != null) {
			boolean controlFromAct = intent.getBooleanExtra(CONTROL_FROM_ACT, true);
			if (controlFromAct) {
				if (mLocalPendingIntent != null) {
					mLocalAlarmManager.cancel(mLocalPendingIntent);
					mLocalPendingIntent = null;
				}
			} else {
				// 由闹钟拉起且屏幕关闭时，开启黑屏activity
				if (!((PowerManager)getSystemService(POWER_SERVICE)).isScreenOn()) {
					openOrCloseHideAct(this, true);
				}
			}
		}
		// Every start, including the alarm's own, cancels the alarm and arms a new one ten minutes
		// ahead. The restart chain continues for as long as the service keeps being started.
		reviveService(false);
		mKvLocation = new KVLocation(getApplicationContext());
		Long uploadTime = mKvLocation.getLastBatchTime();
		// Example: if the batch time was saved at T, a start at T+5 min skips the upload and a
		// start at T+11 min attempts it.
		if (System.currentTimeMillis()-uploadTime>(GPS_TIME)) {
			sendCacheLocationInfo(); 
		}

		return Service.START_STICKY;
	}

	private void exitService() { // 2s后强杀后台
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.exit(0);
			}
		}, 2000);
	}

	@Override
	public void onDestroy() {
		L.i("ResidentService==>onDestroy");
		super.onDestroy();
		try {
			// Arms the restart alarm even while being destroyed. The try block keeps a failing
			// unregister or release from stopping the cleanup that follows it.
			reviveService(true);
			unregisterReceiver(mScreenOffReceiver);
			releaseWakeLock();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		unregisterLoginReceiver();
		// Removes any queued login retry so that it does not run after the service is gone.
		mHandler.removeCallbacks(mLoginSendLocaRunable);
	}

	private void reviveService(boolean fromDestroy) { // 重启service
		L.d("ResidentService==>reviveService");

		// Cancelling first keeps at most one restart alarm outstanding.
		if (mLocalPendingIntent != null) {
			mLocalAlarmManager.cancel(mLocalPendingIntent);
			mLocalPendingIntent = null;
		}

		Intent i = new Intent(getApplicationContext(), ResidentService.class);
		i.setAction("com.imohoo.shanpao.sport.service.intent.action.START");
		i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		if (fromDestroy) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		i.putExtra(CONTROL_FROM_ACT, false);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent and refreshes its
		// extras.
		mLocalPendingIntent = PendingIntent.getService(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// A one-shot RTC_WAKEUP alarm that wakes the device. It repeats only because each start
		// calls this method again.
		mLocalAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + GPS_TIME, mLocalPendingIntent);
	}
	
	// 开启或者关闭暗屏，保活
	private void openOrCloseHideAct(Context context, boolean isOpen) {
		if (isOpen) {
			Intent i = new Intent(context, HideActivity.class);
			// NEW_TASK is required because the activity may be started from a service or receiver
			// context.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else {
			Intent intent = new Intent();
			// Closing is requested by broadcast with this action and extra, rather than by a
			// direct reference to the activity.
			intent.setAction("com.smart4c.resident.control.hideAct.action");
			intent.putExtra("is_close_hide_act", true);
			this.sendBroadcast(intent);
		}
	}

	private void initLocationOption(int time) { // 百度地图定位
		L.d("ResidentService==>初始化百度定位");
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式:高精度模式
		// Stored and uploaded latitude and longitude are therefore in bd09ll coordinates.
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		option.setScanSpan(time);// 设置发起定位请求的间隔时间为xxxms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setIsNeedLocationDescribe(true);// 返回的定位结果包含地址描述
		option.setOpenGps(true); // 打开GPS
		mLocationClient.setLocOption(option);
	}

	private void loadCacheLocaFormDB() { //后台获取定位缓存
		List<LocationInfo> list = mFinalDb.findAll(LocationInfo.class);
		L.d("ResidentService==>数据库地址读取到缓存"+list.size());
		// An empty table leaves the current list unchanged instead of replacing it.
		if (list.size() > 0) {
			mCacheLocaList = list;
		}
	}

	/**
	 * When built with a batch, it deletes those rows once the upload is accepted. Single-point
	 * uploads use the no-argument form and delete nothing.
	 */
	private class SendLocal implements CommCallBack<Map<String, Object>> {
		private List<LocationInfo> mBatch; // 批量上传的定位点，上传成功后才从数据库删除

		SendLocal() {
		}

		SendLocal(List<LocationInfo> batch) {
			mBatch = batch;
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onCompleted() {
		}

		@Override
		public void onNext(Map<String, Object> response) {
			// 如果未登录，也视为上传成功
			if (new BaseResponse(response).getCode() == 200 || !mLogin) {
				L.i("定位上传成功");
				if (mBatch != null) {
					delDbLoc(mBatch);
				}
			}
		}
	}

	private class BatchSendLocal implements ClientAPIAbstract.MyHttpRequestCallback {

		@Override
		public void onStart() {

		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onSuccess(String t) {

		}

		@Override
		public void onFailure(int errorNo, String msg) {

		}

	}

	/**
	 * Returns without uploading when there is no network, no vhcId, no pushId or no stored rows.
	 */
	private void sendCacheLocationInfo() { // 打包上传定位点
		L.d("ResidentService==>进入打包方法sendCacheLocationInfo");
		if(DeviceUtils.checkNetworkConnection(getApplicationContext())<1){
			return;
		}
		kvUser = new KVUsers(this);
		int vhcId = kvUser.getVhcId();
		String pushId = kvUser.getPushId();
		myuser = MyUserManager.getInstance(this).getUser();
		if (vhcId == 0) {
			return;
		}
		if(TextUtils.isEmpty(pushId)){
			return;
		}
		loadCacheLocaFormDB();
		if (mCacheLocaList == null || mCacheLocaList.isEmpty()) {
			return;
		}
		mLogin=true;
		if (myuser == null) {
			mLogin=false;
		} 
		L.d("ResidentService==>准备打包上传，当前条数："+mCacheLocaList.size());
		AddVhcLocRequest addLocReq = new AddVhcLocRequest(vhcId, pushId);
		List<LocationInfo> _list =null;
		// Only 11 or more stored rows are uploaded. With 10 or fewer, the list is cleared and the
		// rows stay in the table for a later pass.
		if (mCacheLocaList.size()>10) {// 存入数据库10条以上就上传
			// The batch time is saved before any request is made, so a failed upload still defers
			// the next batch by ten minutes.
			mKvLocation.saveLastBatchTime(System.currentTimeMillis());
			try {
				int max_size = 300; // 批量定位只限300
				int max = this.mCacheLocaList.size();
				// Example with 350 rows: current_max_size=300; since 350>300, max becomes 50; then
				// 50-300<=0 sets max to 0. One request carrying the first 300 rows is sent and the
				// loop ends.
				while (max > 1) { // 大于1都要打包
					int current_max_size = Math.min(max_size, this.mCacheLocaList.size());
					L.d("ResidentService==>打包1 分包长度"+current_max_size);
					if (max > current_max_size) {
						max = max - max_size;//　如果数据多了一包就减一包的数据量
					} else {
						max = 0;
					}
					if(max - current_max_size<=0){// 如果数据不够一包，就剩余为0
						max=0;
					}
					L.d("ResidentService==>打包2 剩余长度"+max);
					// A copy of the chunk: the clear() at the end of the method empties mCacheLocaList,
					// while SendLocal holds the chunk until the response.
					_list = new ArrayList<LocationInfo>(this.mCacheLocaList.subList(0, current_max_size));
					L.d("ResidentService==>打包3 分包数据"+_list.size());
					L.d("ResidentService==>打包4 剩余数据"+max);
					addLocReq.setBatchLocations(_list);
					// The rows are deleted from the database only when the server accepts the chunk.
					HttpServices.execute(this, new SendLocal(_list),
							HttpClient.getService(ApiService.class).addVhcLoc(addLocReq.getMap()));
				}
			} catch (Exception e) {
				L.d("打包异常"+e.getMessage());
			}
		}
		// Clearing only the memory copy is enough, because unsent rows remain in the table and are
		// reloaded on the next pass.
		this.mCacheLocaList.clear();
	}

	private void delDbLoc(List<LocationInfo> list){ //删除数据库定位数据
		
		// The before and after counts each come from a full table read.
		L.d("准备删除数据 "+list.size()+"条,删除位置前条数："+mFinalDb.findAll(LocationInfo.class).size());
		for (LocationInfo locationInfo : list) {
			mFinalDb.delete(locationInfo);
			L.d(locationInfo.getLocationTime().toString());
		}
		L.d("删除位置后条数："+mFinalDb.findAll(LocationInfo.class).size());
	}
	/**
	 * <pre>
	 * 鉴别百度定位是否有效。
	 * </pre>
	 */
	private boolean locationIsValid(BDLocation location) { // 百度定位出错
		if (location == null) { 
		    	return false;
		}
		// This numeric range of Baidu result types is rejected as a failed fix.
		if (location.getLocType() >= 162 && location.getLocType() <= 167){
			return false ;
		}
		double latitude = Math.abs(location.getLatitude());
		double longitude = Math.abs(location.getLongitude());
		// Rejects a zero coordinate, for example a latitude of 0.0 with any longitude.
		if (latitude < 1e-20 || longitude < 1e-20) {
				return false;
		}

		return true;
	}

	private void registerLoginReceiver() { // 登录服务
		mLoginInfoBcrver = new UserLoginInfoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.meldarix.wlhy.vhc.login.success"); // 过滤登录成功广播
		registerReceiver(mLoginInfoBcrver, filter);
	}

	private void unregisterLoginReceiver() { // 注销登录
		if (mLoginInfoBcrver != null) {
			unregisterReceiver(mLoginInfoBcrver);
			mLoginInfoBcrver = null;
		}
	}

	/**
	 * Retries every five seconds until a request is issued. removeCallbacks then drops any extra
	 * copies queued by repeated login broadcasts.
	 */
	private Runnable mLoginSendLocaRunable = new Runnable() { // 登录后重新上传定位

		@Override
		public void run() {
			if (sendLocationImmediately()) {
				mHandler.removeCallbacks(mLoginSendLocaRunable);
			} else {
				mHandler.postDelayed(mLoginSendLocaRunable, LOGIN_SEND_LOCATION_DELAY);
			}
		}
	};

	/**
	 * Returns true once a request has been issued, not once the server accepts it. It returns
	 * false when there is no fix yet, the vhcId or pushId is missing, or no user is logged in.
	 */
	private boolean sendLocationImmediately() { // 立刻上传定位点
		boolean isSendSuccess = false;
		if (this.mLocationInfo == null) {
			return isSendSuccess;
		}
		kvUser = new KVUsers(this);
		int vhcId = kvUser.getVhcId();
		String pushId = kvUser.getPushId();
		if (vhcId == 0) {
			return isSendSuccess;
		}
		if (TextUtils.isEmpty(pushId)) {
			return isSendSuccess;
		}
		
		myuser = MyUserManager.getInstance(this).getUser();
		if (myuser == null) {
			mLogin = false;
		}else {
			mLogin = true;
		}
		if (mLogin) {
			AddVhcLocRequest addLocReq = new AddVhcLocRequest(vhcId, pushId);
			addLocReq.setLocation(this.mLocationInfo);
			HttpServices.execute(this, new SendLocal(),
					HttpClient.getService(ApiService.class).addVhcLoc(addLocReq.getMap()));
			isSendSuccess = true;
		}
		return isSendSuccess;
	}

	private class UserLoginInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if ("com.meldarix.wlhy.vhc.login.success".equals(intent.getAction())) {
				// Waits one second after the login broadcast before the first attempt.
				mHandler.postDelayed(mLoginSendLocaRunable, 1000);
			}
		}
	}

	/**
	 * Each fix is validated, saved to KVUsers and KVLocation, throttled to one per nine minutes,
	 * and then uploaded or stored.
	 */
	public class MyLocationListener implements BDLocationListener { // 百度地图定位监听
		@Override
		public void onReceiveLocation(BDLocation location) {
			L.i("定位回调了");
			if (location == null) {
				L.i("location==null");
				// Reapplies the ten-minute options when Baidu delivers no location.
				initLocationOption(GPS_TIME);
				return;
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			kvUser = new KVUsers(getApplicationContext());
			int vhcId = kvUser.getVhcId();
			String pushId = kvUser.getPushId();
			if (vhcId == 0) {
				L.i("无法上传坐标，vhcId=0");
				return ;
			}
			if(TextUtils.isEmpty(pushId)){
				L.i("无法上传坐标，pushId="+pushId);
				return ;
			}

			if (locationIsValid(location)) {
				L.d("1. 百度定位成功."+"定位信息:lat="+location.getLatitude()+",lng="+location.getLongitude()+",speed="+location.getSpeed());
				mKvLocation = new KVLocation(getApplicationContext());
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				LocationInfo locationInfo = new LocationInfo(); // 构建定位信息
				mLocationInfo = locationInfo;
				Long currTime = System.currentTimeMillis();
				String locationTime = format.format(new Date(currTime));
				locationInfo.setLocationTime(locationTime);
				locationInfo.setLatitude(location.getLatitude());
				locationInfo.setLongitude(location.getLongitude());

				locationInfo.setProvince(location.getProvince());
				locationInfo.setCity(location.getCity());
				locationInfo.setDistrict(location.getDistrict());

				locationInfo.setRadius(location.getRadius());
				locationInfo.setAddrStr(location.getAddrStr());
				locationInfo.setSpeed(location.getSpeed());
				
				// Stored as "lat,lng,time,city" in a single comma-joined string.
				kvUser.saveGPSXY(location.getLatitude()+","+location.getLongitude()+","+locationTime+","+location.getCity());
				kvUser.setCurrentCityCode(location.getCityCode());
				kvUser.setCurrentCity(location.getDistrict());

				String address="";
				String addrStr = location.getAddrStr() == null ? "" : location.getAddrStr();
				if (!TextUtils.isEmpty(location.getLocationDescribe())) { // 拼接地址描述
					// substring drops the first two characters of the address string (all of a
					// shorter one; none is taken as empty).
					address = addrStr.substring(Math.min(2, addrStr.length())) + location.getLocationDescribe();
					Log.e("ResidentServiver=======", address);

				} else {
					address = addrStr.substring(Math.min(2, addrStr.length()));
				}
				mLocationInfo.setAddrStr(address);
				KVLocation kvLocation = new KVLocation(getApplicationContext());
				// The newest fix is saved as JSON before the throttle check, so it is kept even
				// when the upload is skipped.
				kvLocation.saveLocationInfo(GsonUtils.toJson(mLocationInfo));
				Long lastlocTime = kvLocation.getLastLocTime();
				// Example: if the previous fix was 600,000 ms ago (more than 540,000), the time is
				// saved and processing continues; at 300,000 ms the method returns without
				// uploading or storing. The time is saved before the upload, so a failed upload
				// still starts the nine-minute wait.
				if(currTime-lastlocTime>(GPS_TIME_S)){
					L.i("当前定位时间"+format.format(currTime)+",上次定位时间"+format.format(lastlocTime));
					boolean save = kvLocation.saveLocationTime(currTime);
					L.i("当前定位时间"+format.format(currTime)+"保存"+(save?"成功":"失败"));
				}else{
					L.d("无法上传坐标,上传倒计时"+(currTime-lastlocTime)/1000);
					return ;
				}
				KVUsers kvUser = new KVUsers(ResidentService.this);
				String regId = kvUser.getPushId();
				myuser = MyUserManager.getInstance(ResidentService.this).getUser();
				mLogin = (myuser != null);
				// For a logged-in user, the upload also requires a non-empty push id read again
				// from KVUsers.
				if ((mLogin && TextUtils.isEmpty(regId))) {
					return;
				}
				AddVhcLocRequest1 addLocReq = new AddVhcLocRequest1(vhcId, pushId); // 上传定位信息
				addLocReq.setLocation(locationInfo);
				// Offline fixes are stored with their second-resolution locationTime as the first
				// argument. Online fixes are sent once and not stored.
				if (DeviceUtils.checkNetworkConnection(getApplicationContext()) > 0) {
					L.d("2. 单条立刻上传");
					HttpServices.execute(ResidentService.this, new SendLocal(),
							HttpClient.getService(ApiService.class).addVhcLoc(addLocReq.getMap()));
				} else {
					L.d("3. 无网络,保存数据库");
					mFinalDb.updateOrInsert(locationInfo.getLocationTime(), LocationInfo.class, locationInfo);
					L.d("4. 位置条数："+mFinalDb.findAll(LocationInfo.class).size());
				}

	
			} else {
				L.i("无法上传坐标,定位失败,时间"+df.format(new Date()));
			}
		}
		
	}
	/**
	 * Channel id and name, used only on Android O and later.
	 */
	String notificationId = "channelId";
	String notificationName = "channelName";
	NotificationManager notificationManager;
	/**
	 * On O and later, the channel must exist before startForeground posts a notification on it.
	 */
	private void startForegroundService() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		startForeground(RESIDENT_SERVICE_ID, getNotification());
	}
	private Notification getNotification() {
		// The notification carries only an icon, plus its channel on O and later.
		Notification.Builder builder = new Notification.Builder (this);
		builder.setSmallIcon(R.drawable.location); // 通知必须有小图标，否则前台服务的通知被系统拒绝
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		builder.setChannelId(notificationId) ;
	}
		return builder.build();
	}
}
