/*
 * Lets the user attach photos to an order in four categories: loading, delivery, unloading and
 * arrival. Each category has its own GridView and list, and every list is kept ending in an
 * add-more placeholder entry. On start, the order's stored pictures are fetched and rebuilt into
 * the four lists. Tapping a loading or unloading placeholder first checks that the current
 * location is near the pickup or receiving points. Pressing send walks all four lists in order
 * through a chain of Handlers, uploads each new local picture one at a time, and then posts the
 * collected file ids. Progress, net speed and failures are reported through a progress dialog that
 * mHnadler updates.
 */
package com.meldarix.wlhy.vhc.module.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.baidu.lbs.LocationInfo;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ActivitysUtil;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.L;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.common.widget.dialog.ProgressBarDialog;
import com.meldarix.wlhy.vhc.engine.FileUploadManager;
import com.meldarix.wlhy.vhc.engine.MyLocationManager;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.MyUser;
import com.meldarix.wlhy.vhc.entity.PicObject;
import com.meldarix.wlhy.vhc.entity.PictureButtonItem;
import com.meldarix.wlhy.vhc.entity.SysFile;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoActivity;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoUtil;
import com.meldarix.wlhy.vhc.utils.NetWorkSpeedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 装卸货凭证单拍摄，增加位置信息的判断
 */

public class OrderTranPhotoActivity2 extends BaseActivity {

	private GridView load_pic;
	private GridView deli_pic;
	private GridView unload_pic;
	private GridView arri_pic;
	private Button btn_send;

	private GalleryAdapter loadAdapter;
	private GalleryAdapter deliAdapter;
	private GalleryAdapter unloadAdapter;
	private GalleryAdapter arriAdapter;

	private GalleryDialog dialog;
	private ImageView tv_title_bar_cancel;
	private TextView tv_title_bar_title;
	private MyUser myUser;
	private SharedPreferences sp;
	private HashMap<Integer, PictureButtonItem> uploadList;
	private ProgressBarDialog progressBarDialog;
	private int sposition = 0;
	private String order_id = "";
	private String up_tishi = "";

	/**
	 * Getview hides the cell at this index, so once five pictures fill indices 0 to 4 the
	 * placeholder at index 5 is hidden and no more pictures can be added.
	 */
	private final int maxIndex = 5;// 图片最多上传
	/**
	 * Server type codes that successCallBack uses to sort fetched pictures: TD_ATTA_DELI goes to
	 * the load list, TD_ATTA_DELBILL to deli, TD_ATTA_ARRI to unload and TD_ATTA_OPERATE to arri.
	 */
	private final String TD_ATTA_DELI = "TD_ATTA_DELI";// 提货
	private final String TD_ATTA_DELBILL = "TD_ATTA_DELBILL";// 发货
	private final String TD_ATTA_ARRI = "TD_ATTA_ARRI";// 到货
	private final String TD_ATTA_OPERATE = "TD_ATTA_OPERATE";

	// ////////////////// 验证地理围栏 ////////////////
	private List<LatLng> tiHuoLatngs;
	private List<LatLng> shouHuoLatngs;
	/**
	 * Fence radius in kilometres, compared in checKelectricFence against a distance in metres
	 * divided by 1000.
	 */
	private double loc_mileage;
	/** 地理围栏校验：当前的操作：装货 =0、卸货=2、发货 =1、收货 =3 */
	private int CURRENT_TYPE;
	/**
	 * These values also serve as indices into finalList in successCallBack, which passes its loop
	 * index straight to addMore as a type.
	 */
	private final int LOAD_TYPE = 0;
	private final int DELI_TYPE = 1;
	private final int UNLOAD_TYPE = 2;
	private final int ARRI_TYPE = 3;

	// ////////////// callbackkey //////////
	public final int CALLBACK_GET_PIC = 0;

	/**
	 * Request keys given to ConnectServer and switched on in successCallBack and failCallBack.
	 */
	private final int CALLBACK_DEL_FILE = 1;
	public final int CALLBACK_UPLOADPIC = 2;
	public final int CALL_BACK_UPLOAD_NEW = 3;

	/**
	 * Each list holds one category's pictures followed by the placeholder, so a size of 1 means no
	 * picture; uploadPic's emptiness check and the Handler walk both rely on this.
	 */
	private ArrayList<PictureButtonItem> loadPicsList = new ArrayList<PictureButtonItem>();
	private ArrayList<PictureButtonItem> deliPicsList = new ArrayList<PictureButtonItem>();
	private ArrayList<PictureButtonItem> unloadPicsList = new ArrayList<PictureButtonItem>();
	private ArrayList<PictureButtonItem> arriPicsList = new ArrayList<PictureButtonItem>();

	/**
	 * Number of new pictures in the current send. It is the denominator of the progress
	 * percentage, and a value of 1 enables per-file percentages in onProgress.
	 */
	private int totalSize = 0;

	/**
	 * Entries of each list still to be visited by the Handler walk. The next index is the list
	 * size minus this count, so a list of size 3 is visited at 0, 1 and 2 as the count falls from
	 * 3 to 1.
	 */
	private int loadCount = 0, deliCount = 0, unloadCount = 0,
			arriCount = 0;
	/**
	 * Guids uploaded in this send, each followed by a comma, as in guid1,guid2, after two
	 * successes. uploadPic resets them and upLoadPicIds posts them.
	 */
	private String loadFileIds = "", deliFileIds = "", unloadFileIds = "",
			arriFileIds = "";

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_tran_photo_back2);
	}

	@Override
	public void initUI() {
		progressBarDialog = new ProgressBarDialog(OrderTranPhotoActivity2.this);
		load_pic = (GridView) findViewById(R.id.load_pic);
		deli_pic = (GridView) findViewById(R.id.deli_pic);
		unload_pic = (GridView) findViewById(R.id.unload_pic);
		arri_pic = (GridView) findViewById(R.id.arri_pic);
		btn_send = (Button) findViewById(R.id.btn_send);
		tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_title
				.setText(getString(R.string.order_mancargood_photo_title));
		tv_title_bar_cancel.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		// Activity-private preferences where onFailure records the local path of each picture that
		// failed to upload.
		sp = getPreferences(MODE_PRIVATE);
		uploadList = new HashMap<Integer, PictureButtonItem>();

		// Net speed readings arrive on mHnadler as MSG_NET_SPEED messages and are shown in the
		// progress dialog.
		NetWorkSpeedUtils netSpeedUtls = new NetWorkSpeedUtils(
				this, mHnadler);
		netSpeedUtls.startShowNetSpeed();
	}

	@Override
	public void initData() {
		myUser = MyUserManager.getInstance(this).getUser();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			order_id = extras.getString("orderid");
			// The two point lists are read as serialized lists; checKelectricFence iterates them,
			// so they must be present before a loading or unloading placeholder is tapped.
			tiHuoLatngs = (List<LatLng>) extras.getSerializable("tihuoLatLngs");
			shouHuoLatngs = (List<LatLng>) extras
					.getSerializable("shouHuoLatLngs");
			loc_mileage = extras.getDouble("Loc_mileage");
		}
		// Each adapter picks its list by this type, so the constant must match the branches in
		// getCount, getItem and getView.
		loadAdapter = new GalleryAdapter(LOAD_TYPE);
		deliAdapter = new GalleryAdapter(DELI_TYPE);
		unloadAdapter = new GalleryAdapter(UNLOAD_TYPE);
		arriAdapter = new GalleryAdapter(ARRI_TYPE);
		iniGallery();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Location is started after the base setup. The fence check reads mLocationInfo and treats
		// a missing fix as outside the fence.
		startLocation(true);
	}

	private void iniGallery() {
		dialog = new GalleryDialog(OrderTranPhotoActivity2.this);
		load_pic.setAdapter(loadAdapter);
		deli_pic.setAdapter(deliAdapter);
		unload_pic.setAdapter(unloadAdapter);
		arri_pic.setAdapter(arriAdapter);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", order_id);
		// The response is handled in successCallBack under CALLBACK_GET_PIC, which replaces the
		// contents of all four lists.
		HttpServices.execute(this, new ConnectServer(CALLBACK_GET_PIC),
				HttpClient.getService(ApiService.class).getOrderRunPic(map));
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored, so a double tap cannot start two sends.
		if (ClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_title_bar_cancel:
			iActManage.finishActivity(OrderTranPhotoActivity2.this);
			break;
		case R.id.btn_send:
			uploadPic();
			break;
		}
	}

	private boolean checkData(ArrayList<PictureButtonItem> arrayList) {
		StringBuilder sb = new StringBuilder();
		int s = 0;
		for (PictureButtonItem pic : arrayList) {
			s++;
			if (s == arrayList.size()) {
				continue; // 最后一个是添加的BUTTON，不检验
			}
			if (TextUtils.isEmpty(pic.getStr_value())) {
				sb.append("图片" + s + ",");
			}
		}
		if (!TextUtils.isEmpty(sb.toString())) {
			showToastLong(sb.toString().substring(0, sb.length() - 1) + ":"
					+ getString(R.string.wrong_not_select_pic));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 检验点和上传
	 */
	private void uploadPic() {
		// Resets the per-send state, counts the pictures that have a local path but no server
		// uuid, and starts the sequential walk. Pictures that already have a uuid are visited by
		// the walk but not resent.
		uploadList.clear();
		isSuccess = true;
		loadFileIds = "";
		deliFileIds = "";
		unloadFileIds = "";
		arriFileIds = "";

		// A size of 1 or less everywhere means only placeholders exist, so a send with no pictures
		// at all is refused.
		if (loadPicsList.size() <= 1 && deliPicsList.size() <= 1
				&& unloadPicsList.size() <= 1 && arriPicsList.size() <= 1) {
			showToastShort("请上传图片信息");
			return;
		}
		uploadCount = 0;
		for (PictureButtonItem pb : loadPicsList) {
			if (!TextUtils.isEmpty(pb.getStr_value())
					&& TextUtils.isEmpty(pb.getStr_uuid())) {
				uploadCount = uploadCount + 1;
				uploadList.put(0, pb);
			}
		}
		for (PictureButtonItem pb : deliPicsList) {
			if (!TextUtils.isEmpty(pb.getStr_value())
					&& TextUtils.isEmpty(pb.getStr_uuid())) {
				uploadCount = uploadCount + 1;
				uploadList.put(0, pb);
			}
		}
		for (PictureButtonItem pb : unloadPicsList) {
			if (!TextUtils.isEmpty(pb.getStr_value())
					&& TextUtils.isEmpty(pb.getStr_uuid())) {
				uploadCount = uploadCount + 1;
				uploadList.put(0, pb);
			}
		}

		for (PictureButtonItem pb : arriPicsList) {
			if (!TextUtils.isEmpty(pb.getStr_value())
					&& TextUtils.isEmpty(pb.getStr_uuid())) {
				uploadCount = uploadCount + 1;
				uploadList.put(0, pb);
			}
		}

		totalSize = uploadCount;

		// With nothing new to upload the dialog stays hidden, but the walk still runs and ends in
		// upLoadPicIds with empty id strings.
		if (totalSize > 0) {
			progressBarDialog.show();
			progressBarDialog.setProgress(0);
			progressBarDialog.setCurrentNum("0", "" + totalSize);
		}
		// Counters start at the full list size, placeholder included, so the walk also steps over
		// each placeholder before moving to the next list.
		loadCount = loadPicsList.size();
		deliCount = deliPicsList.size();
		unloadCount = unloadPicsList.size();
		arriCount = arriPicsList.size();
		uploadfiles();
	}

	/**
	 * Upload callback for one picture. Type selects the list, counter and id string that the
	 * result updates, and the tag passed to uploadPro is the item's index.
	 */
	private class MyFileUpload implements FileUploadManager.FileUploadProgressCB {
		int key;
		int type;
		int status;

		public MyFileUpload(int k, int t, int s) {
			this.key = k;
			this.type = t;
			this.status = s;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onProgress(int i) {
			// A per-file percentage is shown only when the batch has a single file, capped at 99
			// so the bar reaches 100 only in finishFileUpload.
			if (totalSize == 1) {
				if (i >= 99) {
					setProgressBar(99, 0, 0);
				} else {
					setProgressBar(i, 0, 0);
				}
			}
		}

		@Override
		public void onSuccess(Object tag, SysFile sf) {
			if (tag == null) {
				return;
			}
			int i = (Integer) tag;

			if (i < 0) {
				return;
			}
			// uploadfiles posts the counter's current value as the message what. The Handler
			// recomputes the next index from the counter field when it runs, so it depends on the
			// type counter decrement further down.
			uploadCount = uploadCount - 1;
			uploadfiles();

			if (type == 0) {
				// The item gets the server id that delPicSever later uses and the guid that makes
				// later sends skip it.
				setPictureButtonItem(loadPicsList, sf, i);
				loadFileIds = loadFileIds + sf.getGuid() + ",";
				loadCount--;
			}
			if (type == 1) {
				setPictureButtonItem(deliPicsList, sf, i);
				deliFileIds = deliFileIds + sf.getGuid() + ",";
				deliCount--;
			}

			if (type == 2) {
				setPictureButtonItem(unloadPicsList, sf, i);
				unloadFileIds = unloadFileIds + sf.getGuid() + ",";
				unloadCount--;
			}
			if (type == 3) {
				setPictureButtonItem(arriPicsList, sf, i);
				arriFileIds = arriFileIds + sf.getGuid() + ",";
				arriCount--;
			}

			// Successes and failures both count as done. With 4 files and 1 remaining, the bar
			// shows 75 and the text shows 3 of 4.
			if (progressBarDialog.isShowing()) {
				setProgressText(totalSize, uploadCount);
				setProgressBar(-1, totalSize, uploadCount);
			}

			// When the last pending file arrives, the whole batch is reported. isSuccess keeps any
			// failure seen earlier in the batch.
			if (uploadCount == 0) {
				finishFileUpload(type);
			}
		}

		private void setPictureButtonItem(ArrayList<PictureButtonItem> loadA,
				SysFile sf, int i) {
			loadA.get(i).setLast_id(sf.getId());
			loadA.get(i).setStr_uuid(sf.getGuid());
			loadA.get(i).setIntState(PictureButtonItem.STATE_SUCEED);
			loadA.get(i).setStatus(PictureButtonItem.PSTATE_WAIT);

		}

		/**
		 * Mirrors onSuccess for the counters and the walk, but leaves the uuid empty so the next
		 * send retries the picture. It builds a 1-based label such as picture 2 failed for the
		 * combined toast.
		 */
		@Override
		public void onFailure(Object tag, String message) {
			if (tag == null) {
				return;
			}
			int i = (Integer) tag;

			uploadCount = uploadCount - 1;
			uploadfiles();
			// Clearing isSuccess makes finishFileUpload show the collected failure labels when the
			// batch ends.
			isSuccess = false;
			if (type == 0) {
				loadPicsList.get(i).setIntState(PictureButtonItem.STATE_FAIL);
				loadPicsList.get(i).setStr_tv_text(
						"装货人车货合影" + (i + 1) + "上传失败");
				saveData(sp, loadPicsList.get(i).getStr_uuid(), loadPicsList
						.get(i).getStr_value());
				// Labels are joined with a separator that finishFileUpload trims from the end.
				up_tishi = up_tishi
						+ loadPicsList.get(i).getStr_tv_text() + "、";
				loadCount--;
			}
			if (type == 1) {
				deliPicsList.get(i).setIntState(PictureButtonItem.STATE_FAIL);
				deliPicsList.get(i).setStr_tv_text(
						"发货单照片" + (i + 1) + "上传失败");
				saveData(sp, deliPicsList.get(i).getStr_uuid(), deliPicsList
						.get(i).getStr_value());
				up_tishi = up_tishi
						+ deliPicsList.get(i).getStr_tv_text() + "、";
				deliCount--;
			}
			if (type == 2) {
				unloadPicsList.get(i).setIntState(PictureButtonItem.STATE_FAIL);
				unloadPicsList.get(i).setStr_tv_text(
						"卸货人车货合影" + (i + 1) + "上传失败");
				saveData(sp, unloadPicsList.get(i).getStr_uuid(),
						unloadPicsList.get(i).getStr_value());
				up_tishi = up_tishi
						+ unloadPicsList.get(i).getStr_tv_text() + "、";
				unloadCount--;
			}
			if (type == 3) {
				arriPicsList.get(i).setIntState(PictureButtonItem.STATE_FAIL);
				arriPicsList.get(i).setStr_tv_text(
						"签收单照片" + (i + 1) + "上传失败");
				saveData(sp, arriPicsList.get(i).getStr_uuid(), arriPicsList
						.get(i).getStr_value());
				up_tishi = up_tishi
						+ arriPicsList.get(i).getStr_tv_text() + "、";
				arriCount--;
			}
			if (progressBarDialog.isShowing()) {
				setProgressText(totalSize, uploadCount);
				setProgressBar(-1, totalSize, uploadCount);
			}

			if (uploadCount == 0) {
				finishFileUpload(type);
			}
		}
	}

	/**
	 * One walk step for the load, deli and unload lists. A local picture without a uuid is sent
	 * with the current address, when a fix exists, plus the timeWater flag, and its callback
	 * continues the walk. Any other entry, including the trailing placeholder, is skipped by
	 * decrementing the counter and posting the next step.
	 */
	private void uploadOperatePic(int i, int type) {

		Map<String, Object> map = new HashMap<String, Object>();
		PictureButtonItem pb = null;
		if (type == 0) {
			pb = loadPicsList.get(i);
		} else if (type == 1) {
			pb = deliPicsList.get(i);
		} else if (type == 2) {
			pb = unloadPicsList.get(i);
		}
		if (!TextUtils.isEmpty(pb.getStr_value())
				&& TextUtils.isEmpty(pb.getStr_uuid())) {// 没有上传过的图片

			LocationInfo location = MyLocationManager
					.getInstance(OrderTranPhotoActivity2.this).getLocation();
			if (location != null) {
				map.put("address", location.getAddrStr());
			}
			map.put("timeWater", true);

			FileUploadManager.uploadPro(OrderTranPhotoActivity2.this, i,
					pb.getStr_value(), map, new MyFileUpload(i, type, 3));
		} else {
			if (type == 0) {
				loadCount--;
			} else if (type == 1) {
				deliCount--;
			} else if (type == 2) {
				unloadCount--;
			}
			uploadfiles();
		}
	}

	/**
	 * Same step for the arrival list, except that the placeholder index is checked explicitly
	 * before the item is read.
	 */
	private void arriPic(int i) {
		if (i == arriPicsList.size() - 1) {
			arriCount--;
			uploadfiles();
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		PictureButtonItem pb = arriPicsList.get(i);
		if (!TextUtils.isEmpty(pb.getStr_value())
				&& TextUtils.isEmpty(pb.getStr_uuid())) {// 没有上传过的图片

			LocationInfo location = MyLocationManager
					.getInstance(OrderTranPhotoActivity2.this).getLocation();
			if (location != null) {
				map.put("address", location.getAddrStr());
			}
			map.put("timeWater", true);

			FileUploadManager.uploadPro(OrderTranPhotoActivity2.this, i,
					pb.getStr_value(), map, new MyFileUpload(i, 3, 3));
		} else {
			arriCount--;
			uploadfiles();
		}
	}

	/**
	 * Four chained Handlers walk the lists in the order load, deli, unload, arri. A non-zero what
	 * handles the current list's next index; a zero hands that list over to the next Handler with
	 * its counter. A load list of size 2 is handled at index 0, then index 1, then passed on.
	 */
	private Handler linkhttphandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int s = msg.what;
			if (s == 0) {
				linkhttphandler2.sendEmptyMessage(deliCount);
			} else
				uploadOperatePic(loadPicsList.size() - loadCount, 0);
			super.handleMessage(msg);
		}
	};
	private Handler linkhttphandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int s = msg.what;
			if (s == 0) {
				linkhttphandler3.sendEmptyMessage(unloadCount);
			} else
				uploadOperatePic(deliPicsList.size() - deliCount, 1);
			super.handleMessage(msg);
		}
	};

	private Handler linkhttphandler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int s = msg.what;
			if (s == 0) {
				linkhttphandler4.sendEmptyMessage(arriCount);
			} else
				uploadOperatePic(unloadPicsList.size() - unloadCount, 2);
			super.handleMessage(msg);
		}
	};
	private Handler linkhttphandler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int s = msg.what;
			if (s == 0) {
				upLoadPicIds();
			} else
				arriPic(arriPicsList.size() - arriCount);
			super.handleMessage(msg);
		}
	};
	/**
	 * Applies updates to the progress dialog. Code 101 carries a percentage in arg1; code 102
	 * carries the total and remaining counts, shown as done over total.
	 */
	private Handler mHnadler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case NetWorkSpeedUtils.MSG_NET_SPEED:
				progressBarDialog.showNetSpeed("当前网速： " + msg.obj.toString());
				break;
			case 101:
				int progress = msg.arg1;
				progressBarDialog.setProgress(progress);
				break;
			case 102:
				int totalNum = msg.arg1;
				int remNum = msg.arg2;
				progressBarDialog.setCurrentNum("" + (totalNum - remNum), ""
						+ totalNum);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Removes the entry at s and renumbers the rest as photo_name plus its 1-based position,
	 * leaving the last entry's label alone. Removing index 0 from photo1, photo2, placeholder
	 * gives photo1, placeholder, where the first is the old photo2.
	 */
	private void delItem(int s, int type) {
		ArrayList<PictureButtonItem> adapterlist = null;
		BaseAdapter adapter = null;

		if (type == LOAD_TYPE) {
			adapterlist = loadPicsList;
			adapter = loadAdapter;
		} else if (type == DELI_TYPE) {
			adapterlist = deliPicsList;
			adapter = deliAdapter;
		} else if (type == UNLOAD_TYPE) {
			adapterlist = unloadPicsList;
			adapter = unloadAdapter;
		} else if (type == ARRI_TYPE) {
			adapterlist = arriPicsList;
			adapter = arriAdapter;
		}

		// An index past the end, or a type matching no list, leaves everything unchanged.
		if (adapterlist != null && s < adapterlist.size()) {
			adapterlist.remove(s);

			ArrayList<PictureButtonItem> ns = new ArrayList<PictureButtonItem>();
			int x = 0;
			for (PictureButtonItem npb : adapterlist) {
				x++;
				if (x != adapterlist.size()) {
					npb.setStr_tv_text(getResources().getString(
							R.string.photo_name)
							+ x);
				}
				ns.add(npb);
			}
			adapterlist.clear();
			// The entries are copied back into the same list object, which the adapter reads
			// through the field.
			adapterlist.addAll(ns);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Deletes by the stored server file id, last_id, not by the uuid. On success the
	 * CALLBACK_DEL_FILE branch removes the entry at sposition of CURRENT_TYPE, so those fields
	 * must still point at this item when the response arrives.
	 */
	private void delPicSever(PictureButtonItem pb) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", order_id);
		map.put("receiptPicId", pb.getLast_id());
		HttpServices.execute(this, new ConnectServer(CALLBACK_DEL_FILE),
				HttpClient.getService(ApiService.class).delOrderReceiptPic(map));
	}

	private void successCallBack(int key, BaseResponse result) {

		switch (key) {

		case CALLBACK_GET_PIC:
			ArrayList<PicObject> loadList = new ArrayList<PicObject>();
			ArrayList<PicObject> deliList = new ArrayList<PicObject>();
			ArrayList<PicObject> unloadList = new ArrayList<PicObject>();
			ArrayList<PicObject> arriList = new ArrayList<PicObject>();

			ArrayList<PicObject> list = result
					.getObjList(PicObject.class);

			// These placeholders are discarded by the clears below; the final lists come only from
			// the rebuild loop.
			addMore(false, LOAD_TYPE);
			addMore(false, DELI_TYPE);
			addMore(false, UNLOAD_TYPE);
			addMore(false, ARRI_TYPE);
			if (list != null && list.size() > 0) {
				for (PicObject pc : list) {
					if (pc.getType().equals(TD_ATTA_DELI)) {
						loadList.add(pc);
					} else if (pc.getType().equals(TD_ATTA_DELBILL)) {
						deliList.add(pc);
					} else if (pc.getType().equals(TD_ATTA_ARRI)) {
						unloadList.add(pc);
					} else if (pc.getType().equals(TD_ATTA_OPERATE)) {
						arriList.add(pc);
					}
				}
			}

			List<ArrayList<PicObject>> finalList = new ArrayList<ArrayList<PicObject>>();
			finalList.add(loadList);
			finalList.add(deliList);
			finalList.add(unloadList);
			finalList.add(arriList);
			if (loadList.size() == 0) {
				addMore(false, LOAD_TYPE);
			}
			if (deliList.size() == 0) {
				addMore(false, DELI_TYPE);
			}
			if (unloadList.size() == 0) {
				addMore(false, UNLOAD_TYPE);
			}
			if (arriList.size() == 0) {
				addMore(false, ARRI_TYPE);
			}

			if (loadPicsList != null) {
				loadPicsList.clear();
			}
			if (deliPicsList != null) {
				deliPicsList.clear();
			}
			if (unloadPicsList != null) {
				unloadPicsList.clear();
			}
			if (arriPicsList != null) {
				arriPicsList.clear();
			}

			// Fetched pictures are labelled photo_name1, photo_name2 and so on, marked as
			// uploaded, and followed by one placeholder per list.
			for (int i = 0; i < finalList.size(); i++) {
				ArrayList<PictureButtonItem> currentList = null;
				if (i == 0) {
					currentList = loadPicsList;
				} else if (i == 1) {
					currentList = deliPicsList;
				} else if (i == 2) {
					currentList = unloadPicsList;
				} else if (i == 3) {
					currentList = arriPicsList;
				}
				int j = 0;
				for (PicObject picObj : finalList.get(i)) {
					j++;
					PictureButtonItem pb = new PictureButtonItem(picObj
							.getStatus(), picObj.getUuid(), picObj
							.getFilePath(), getResources().getString(
							R.string.photo_name)
							+ j);
					pb.setIntState(PictureButtonItem.STATE_SUCEED);
					// last_id holds the server file id that delPicSever sends.
					pb.setLast_id(picObj.getFileId());
					currentList.add(pb);

				}

				addMore(false, i);

			}

			break;
		case CALLBACK_DEL_FILE:
			showToastShort(getString(R.string.order_elec_back_del_suceed));
			delItem(sposition, CURRENT_TYPE);

			break;
		case CALLBACK_UPLOADPIC:
			showToastShort("上传成功");

			break;
		default:
			break;

		}
	}

	/**
	 * Routes a response by the request key given to the constructor, which is stored in type.
	 * Failures pass that key as failCallBack's first argument. The send button stays disabled
	 * while a request runs.
	 */
	private class ConnectServer implements CommCallBack<Map<String, Object>> {
		int key = -1;
		int type;

		public ConnectServer(int k) {
			type = k;
		}

		@Override
		public void onStart() {
			btn_send.setEnabled(false);
			popDialog.show(OrderTranPhotoActivity2.this, 1);

		}

		@Override
		public void onNext(Map<String, Object> result) {
			BaseResponse br = new BaseResponse(result);
			if (br.success) {
				successCallBack(type, br);
			} else {
				failCallBack(type, br, key);
			}
		}

		@Override
		public void onCompleted() {
			popDialog.hide();
			btn_send.setEnabled(true);
		}

	}

	/**
	 * Entry to the Handler chain. It always starts at the load Handler, which forwards to later
	 * lists once their counters reach zero.
	 */
	private void uploadfiles() {
		linkhttphandler.sendEmptyMessage(loadCount);
	}

	private void failCallBack(int key, BaseResponse result, int type) {
		switch (key) {
		case CALLBACK_GET_PIC:
			showToastLong(getString(R.string.net_timeout_error));
			break;
		case CALLBACK_DEL_FILE:
			// For code 1001 the server's message is shown; any other code shows the generic retry
			// text.
			if (result.getCode() == 1001) {
				showToastShort(result.msg);
			} else {
				showToastShort(getString(R.string.order_elec_back_del_again));
			}
			break;
		case CALLBACK_UPLOADPIC:
			showToastShort(result.msg);
			// Dismissing the dialog here ends the progress display when the final id post fails.
			progressBarDialog.dismiss();
			break;
		}
	}

	/**
	 * Appends a new placeholder to the type's list. With b true, the current last entry, the
	 * placeholder just given a photo, is first relabelled with a number. For example, photo1 and a
	 * placeholder become photo1, photo2 and a new placeholder.
	 */
	private void addMore(boolean b, int type) {
		ArrayList<PictureButtonItem> adapterlist = null;
		BaseAdapter adapter = null;

		if (type == LOAD_TYPE) {
			adapterlist = loadPicsList;
			adapter = loadAdapter;
		} else if (type == DELI_TYPE) {
			adapterlist = deliPicsList;
			adapter = deliAdapter;
		} else if (type == UNLOAD_TYPE) {
			adapterlist = unloadPicsList;
			adapter = unloadAdapter;
		} else if (type == ARRI_TYPE) {
			adapterlist = arriPicsList;
			adapter = arriAdapter;
		}

		if (b) {
			adapterlist.get(adapterlist.size() - 1).setStr_tv_text(
					this.getResources().getString(R.string.photo_name)
							+ adapterlist.size());
			adapterlist
					.add(new PictureButtonItem(
							-2,
							"",
							"",
							this.getString(R.string.order_elec_back_more)));

		} else {
			adapterlist
					.add(new PictureButtonItem(
							-2,
							"",
							"",
							this.getString(R.string.order_elec_back_more)));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adapter over one of the four lists, chosen by type. getView inflates a new cell on each call
	 * instead of reusing arg1.
	 */
	public class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			if (type == LOAD_TYPE) {
				return loadPicsList.size();
			}
			if (type == DELI_TYPE) {
				return deliPicsList.size();
			}
			if (type == UNLOAD_TYPE) {
				return unloadPicsList.size();
			}
			if (type == ARRI_TYPE) {
				return arriPicsList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {

			if (type == LOAD_TYPE) {
				return loadPicsList.get(position);
			}
			if (type == DELI_TYPE) {
				return deliPicsList.get(position);
			}
			if (type == UNLOAD_TYPE) {
				return unloadPicsList.get(position);
			}
			if (type == ARRI_TYPE) {
				return arriPicsList.get(position);
			}
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		int type = 0;

		GalleryAdapter(int t) {
			type = t;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {

			PictureButtonItem item = null;

			if (type == LOAD_TYPE) {
				item = loadPicsList.get(position);
			} else if (type == DELI_TYPE) {
				item = deliPicsList.get(position);
			} else if (type == UNLOAD_TYPE) {
				item = unloadPicsList.get(position);
			} else if (type == ARRI_TYPE) {
				item = arriPicsList.get(position);
			}

			final PictureButtonItem delItem = item;

			L.d("" + position);
			ViewHolder holder = new ViewHolder();
			View convertView = View.inflate(OrderTranPhotoActivity2.this,
					R.layout.item_elec_back, null);
			holder.imageView = (PictureButton) convertView
					.findViewById(R.id.pbut_elec_back);
			convertView.setTag(holder);
			ViewHolder v = (ViewHolder) convertView.getTag();

			if (!TextUtils.isEmpty(item.getStr_tv_text())) {
				v.imageView.setText(item.getStr_tv_text());
				v.imageView.setTishi(item.getStr_tv_text());
			}
			v.imageView.setPicture(item.getStr_value());
			if (position == maxIndex) {
				v.imageView.setVisibility(View.GONE);
			}

			// The placeholder, recognised by its label, and items with intState 1 get no delete
			// button.
			if (item.getIntState() == 1
					|| getString(R.string.order_elec_back_more).equals(
							item.getStr_tv_text())) {
				v.imageView.setDelBtnHide();
			} else {
				v.imageView.setOndelect(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (ClickUtils.isFastClick()) {
							return;
						}
						// The tapped type and position are stored in fields because the server
						// delete callback reads them later.
						CURRENT_TYPE = type;
						sposition = position;
						// Pictures in status PSTATE_NOT_PASS are deleted on the server first; all
						// others are only removed from the list.
						if (delItem.getStatus() == PictureButtonItem.PSTATE_NOT_PASS) {
							delPicSever(delItem);
						} else {
							delItem(position, type);
						}

					}
				});
			}

			convertView.setOnClickListener(new SelfClick(item, v, position));
			// The cell's look follows intState: STATE_NEW shows the label, STATE_NONE and
			// STATE_SUCEED the success look, and any other state the miss look.
			if (item.getIntState() == PictureButtonItem.STATE_NEW) {
				setIniPicture(v, item);
			} else if (item.getIntState() == PictureButtonItem.STATE_NONE
					|| item.getIntState() == PictureButtonItem.STATE_SUCEED) {
				setSucessPicture(v, item);
			} else {
				setMissPicture(v, item);
			}
			return convertView;

		}

		/**
		 * Records the tapped type and position, which onActivityResult and setItemData use to find
		 * the entry a chosen photo belongs to.
		 */
		public class SelfClick implements View.OnClickListener {
			private ViewHolder holder;
			private int position;
			private PictureButtonItem item;

			public SelfClick(PictureButtonItem item, ViewHolder holder,
					int position) {
				this.holder = holder;
				this.position = position;
				this.item = item;
			}

			@Override
			public void onClick(View v) {
				if (ClickUtils.isFastClick()) {
					return;
				}
				// 获取点击的type
				CURRENT_TYPE = type;
				sposition = position;
				if (getString(R.string.order_elec_back_more).equals(
						item.getStr_tv_text())) {
					// Only loading and unloading placeholders are fenced. With no location fix
					// checKelectricFence returns false, so adding is blocked until a fix arrives.
					if ((type == LOAD_TYPE || type == UNLOAD_TYPE)
							&& !checKelectricFence(mLocationInfo, type)) {
						if (type == LOAD_TYPE) {
							showToastLong("您的位置距离提货地较远，请在提货地附近操作系统");
						} else if (type == UNLOAD_TYPE) {
							showToastLong("您的位置距离卸货地较远，请在卸货地附近操作系统");
						}
						return;
					}
					ActivitysUtil.setPicture2(dialog, holder.imageView, false);
				} else {
					// For a failed upload whose value equals the server download URL of its uuid,
					// the view's value is cleared before the picture dialog opens.
					if (item.getStatus() == PictureButtonItem.PSTATE_UPLOAD_FAIL) {
						String status_text = item.getStr_value();
						String value_ = ClientAPI.URL_IMG_DOWN
								+ item.getStr_uuid();
						if (status_text.equals(value_)) {
							holder.imageView.setValue("");
						}
						ActivitysUtil.setPicture(dialog, holder.imageView);
					} else if (TextUtils.isEmpty(item.getStr_value())) {
						ActivitysUtil.setPicture2(dialog, holder.imageView,
								false);
					} else {
						ActivitysUtil.setPicture(dialog, holder.imageView);
					}
				}
			}
		}

		public void setIniPicture(ViewHolder v, final PictureButtonItem item) {
			v.imageView.setText(item.getStr_tv_text());
			v.imageView.setTishi(item.getStr_tv_text());
		}

		public void setSucessPicture(ViewHolder v, final PictureButtonItem item) {
			v.imageView.setSucessPicture();
		}

		public void setMissPicture(ViewHolder v, final PictureButtonItem item) {
			v.imageView.setMissPicture();
		}

		private class ViewHolder {
			private PictureButton imageView;
		}
	}

	/**
	 * A negative i means the percentage is derived from counts. A total of 4 with 1 remaining
	 * gives 3/4*100 = 75, and the float cast keeps integer division from giving 0.
	 */
	private void setProgressBar(int i, int totalNum, int remnum) {
		if (i < 0) {
			int success = totalNum - remnum;
			i = (int) ((float) success / totalNum * 100);
		}
		Message mes = Message.obtain();
		mes.what = 101;
		mes.arg1 = i;
		mHnadler.sendMessage(mes);
	}

	private void setProgressText(int totalNum, int remnum) {
		Message mes = Message.obtain();
		mes.what = 102;
		mes.arg1 = totalNum;
		mes.arg2 = remnum;
		mHnadler.sendMessage(mes);
	}

	/**
	 * commit writes synchronously, so the value is stored before the failure handling goes on.
	 */
	private void saveData(SharedPreferences preferences, String key, String text) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(key, text);
		edit.commit();
	}

	/**
	 * 文件上传完成时执行，通知UI更新及刷新数据结果
	 */
	private void finishFileUpload(int type) {
		// Runs when the last pending upload reports. Only the adapter for that last upload's type
		// is refreshed.
		BaseAdapter adapter = null;
		if (type == LOAD_TYPE) {
			adapter = loadAdapter;
		} else if (type == DELI_TYPE) {
			adapter = deliAdapter;
		} else if (type == UNLOAD_TYPE) {
			adapter = unloadAdapter;
		} else if (type == ARRI_TYPE) {
			adapter = arriAdapter;
		}

		if (progressBarDialog.isShowing()) {
			setProgressBar(100, 0, 0);
			progressBarDialog.dismiss();
		}
		popDialog.hide();
		if (isSuccess) {
			adapter.notifyDataSetChanged();
		} else {
			// Drops the trailing separator left by onFailure, shows the combined message, then
			// clears it for the next send.
			if (up_tishi.length() > 0) {
				up_tishi = up_tishi.substring(0, up_tishi.length() - 1);
			}

			showToastLong(up_tishi
					+ getString(R.string.register_upaccount_up_again));
			up_tishi = "";
			adapter.notifyDataSetChanged();
			btn_send.setEnabled(true);
		}

	}

	private int uploadCount = 0;

	private boolean isSuccess = true;

	/**
	 * 数据全部传完之后，把图片ID传给后台
	 */
	private void upLoadPicIds() {
		// Keys map the lists as follows: load ids go as deliPicIds, deli as delBillPicIds, unload
		// as arriPicIds and arri as runPicIds. Each string holds only guids uploaded in this send.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", order_id);
		map.put("userId", myUser.getUserInfo().getUserId());
		map.put("deliPicIds", loadFileIds);
		map.put("delBillPicIds", deliFileIds);
		map.put("arriPicIds", unloadFileIds);
		map.put("runPicIds", arriFileIds);
		HttpServices.execute(this, new ConnectServer(CALLBACK_UPLOADPIC),
				HttpClient.getService(ApiService.class).upLoadOrderRunPic(map));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A chosen photo is applied to the entry at sposition of CURRENT_TYPE, both set when the
		// cell was tapped.
		switch (requestCode) {
		case GalleryDialog.REQUEST_CAMERA:
			String path = dialog.getCurrentPhotoPath();
			// A successful capture is added to the gallery and becomes the entry's value, then a
			// new placeholder is appended. A cancelled capture deletes the temporary file.
			if (resultCode == RESULT_OK) {
				PickPhotoUtil.galleryAddPic(this, path);
				dialog.setImageView(path);
				setItemData(false, path, CURRENT_TYPE);
				addMore(true, CURRENT_TYPE);
			} else {
				PickPhotoUtil.deleteTempFile(path);
			}
			break;
		case GalleryDialog.REQUEST_GALLERY:
			// RESULT_DELETED clears the entry. A picked result needs data so the local path extra
			// can be read.
			if (resultCode == PickPhotoActivity.RESULT_DELETED) {
				setItemData(true, "", CURRENT_TYPE);
				dialog.setImageView("");
			} else if (resultCode == PickPhotoActivity.RESULT_PICKED && data != null) {
				setItemData(false,
						data.getStringExtra("pickphoto_local_tag"),
						CURRENT_TYPE);
				dialog.setImageView(data
						.getStringExtra("pickphoto_local_tag"));
				addMore(true, CURRENT_TYPE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Ignores an out-of-range sposition. Clearing resets the entry to STATE_NEW with no path or
	 * uuid; entries whose status is not PSTATE_NOT_UP are deleted on the server by last_id, and
	 * others are removed locally. Setting stores the new local path with STATE_NONE, and the next
	 * send uploads it only if the entry has no uuid.
	 */
	private void setItemData(boolean isDel, String str, int type) {
		ArrayList<PictureButtonItem> list = null;
		BaseAdapter adapter = null;

		if (type == LOAD_TYPE) {
			list = loadPicsList;
			adapter = loadAdapter;
		} else if (type == DELI_TYPE) {
			list = deliPicsList;
			adapter = deliAdapter;
		} else if (type == UNLOAD_TYPE) {
			list = unloadPicsList;
			adapter = unloadAdapter;
		} else if (type == ARRI_TYPE) {
			list = arriPicsList;
			adapter = arriAdapter;
		}

		if (sposition >= list.size()) {
			return;
		}
		if (isDel) {
			list.get(sposition).setIntState(PictureButtonItem.STATE_NEW);
			list.get(sposition).setStr_value("");
			list.get(sposition).setStr_uuid("");

			PictureButtonItem item = list.get(sposition);
			if (item.getStatus() != PictureButtonItem.PSTATE_NOT_UP) {
				delPicSever(item);
			} else {
				delItem(sposition, type);
			}
		} else {
			list.get(sposition).setIntState(PictureButtonItem.STATE_NONE);
			list.get(sposition).setStr_value(str);
		}

		adapter.notifyDataSetChanged();
	}

	// 判断是否在地理围栏里（还没有定位时不在）
	private boolean checKelectricFence(LocationInfo location, int type) {
		if (location == null) {
			return false;
		}
		LatLng currentLatLng = new LatLng(location.getLatitude(),
				location.getLongitude());
		List<LatLng> latlngList = null;
		// Only loading and unloading have point lists, so the loop below needs the list for the
		// given type to be non-null.
		if (type == LOAD_TYPE) {
			latlngList = tiHuoLatngs;
		} else if (type == UNLOAD_TYPE) {
			latlngList = shouHuoLatngs;
		}
		for (LatLng ll : latlngList) {
			// DistanceUtil returns metres, so dividing by 1000 compares kilometres with
			// loc_mileage: 1500 m becomes 1.5, which is inside a radius of 2.
			double distance = DistanceUtil.getDistance(currentLatLng, ll) / 1000;
			if (distance <= loc_mileage) {
				return true; // 在围栏里
			}
		}
		return false; // 不在围栏里
	}
}
