/*
 * Lets the user attach photos and videos to an order in four groups, shows the files the server
 * already holds for it, and sends new ones. Start-up fetches the order's stored files and splits
 * them by server type into four PictureButtonItem lists; each list is mirrored as LocalMedia in
 * its own GridImageAdapter, and picker results merge new local files into the matching list.
 * Sending walks the four lists in order through four chained Handlers, uploading one pending file
 * at a time and counting down per-group counters. It then posts the collected GUID strings for all
 * groups in one request. Loading and unloading photos can only be added within a set distance of
 * the order's pickup or delivery points.
 */
package com.meldarix.wlhy.vhc.module.order;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.baidu.lbs.LocationInfo;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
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
import com.meldarix.wlhy.vhc.pictureSelector.FullyGridLayoutManager;
import com.meldarix.wlhy.vhc.pictureSelector.GlideEngine;
import com.meldarix.wlhy.vhc.pictureSelector.adapter.GridImageAdapter;
import com.meldarix.wlhy.vhc.timeselector.Utils.TextUtil;
import com.meldarix.wlhy.vhc.utils.NetWorkSpeedUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * 运输照片
 */
public class OrderTranPhotoActivity3 extends BaseActivity {
    private static final String TAG = "OrderTranPhotoActivity3";

    private GalleryDialog dialog;
    private ImageView tv_title_bar_cancel;
    private TextView tv_title_bar_title;
    private Button btn_send;

    private ProgressBarDialog progressBarDialog;

    private MyUser myUser;
    private SharedPreferences sp;

    /**
     * Position last tapped for deletion in a GalleryAdapter row; it is written by that row's
     * delete handler.
     */
    private int sposition = 0;
    private String order_id = ""; //订单id

    /**
     * Accumulates one failure label per failed upload, each followed by "、"; finishFileUpload
     * trims the last separator, shows the text in a toast and resets it.
     */
    private String up_tishi = ""; //上传失败提示


    /**
     * Used as the picker's maximum selection and as every adapter's selection limit;
     * GalleryAdapter also hides a row at exactly this position.
     */
    private final int maxIndex = 20; //每组最多可选图片数

    /**
     * Server-side file types. CALLBACK_GET_PIC sorts fetched files into the load, deli, unload and
     * arri lists in this order (DELI, DELBILL, ARRI, OPERATE). This matches the deliPicIds,
     * delBillPicIds, arriPicIds and runPicIds fields that upLoadPicIds sends.
     */
    private final String TD_ATTA_DELI = "TD_ATTA_DELI";
    private final String TD_ATTA_DELBILL = "TD_ATTA_DELBILL";
    private final String TD_ATTA_ARRI = "TD_ATTA_ARRI";
    private final String TD_ATTA_OPERATE = "TD_ATTA_OPERATE";

    private RecyclerView load_recycler, deli_recycler, unload_recycler, arri_recycler;
    private GridImageAdapter loadAdapter, deliAdapter, unloadAdapter, arriAdapter; //装货照，发货照，卸货照，签收单


    /**
     * Group ids, also used as list indices in CALLBACK_GET_PIC and as the type each adapter
     * reports back to onItemClickListener; the values 0 to 3 must match the order of the buckets
     * built there.
     */
    private final int LOAD_TYPE = 0; //装货照
    private final int DELI_TYPE = 1; //发货照
    private final int UNLOAD_TYPE = 2; //卸货照
    private final int ARRI_TYPE = 3; //签收单

    /**
     * Keys given to ConnectServer that pick the branch in successCallBack and failCallBack: 0
     * fetches stored files, 1 deletes one, 2 submits the GUID lists. CALL_BACK_UPLOAD_NEW is
     * stored only as the status of MyFileUpload.
     */
    public final int CALLBACK_GET_PIC = 0;
    private final int CALLBACK_DEL_FILE = 1;
    public final int CALLBACK_UPLOADPIC = 2;
    public final int CALL_BACK_UPLOAD_NEW = 3;

    private HashMap<Integer, PictureButtonItem> uploadList;


    /**
     * Per-group working lists. Items with a path and no GUID are pending uploads; items fetched
     * from the server or already uploaded carry a GUID and are skipped by uploadPic.
     * MyResultCallback can replace these list objects, so adapters are handed the current
     * reference again through setPicList.
     */
    private List<PictureButtonItem> loadPicsList = new ArrayList(); //装货照
    private List<PictureButtonItem> deliPicsList = new ArrayList(); //发货照
    private List<PictureButtonItem> unloadPicsList = new ArrayList(); //卸货照
    private List<PictureButtonItem> arriPicsList = new ArrayList(); //签收单


    /**
     * Number of pending files at the start of a send; fixed for the round and used as the
     * denominator of the progress bar.
     */
    private int totalSize = 0;
    /**
     * Each starts at the full size of its list, not only the pending part, and drops by one per
     * item handled, whether uploaded, failed or skipped. The chain takes size minus count as the
     * next index, so a list of 3 is visited at 0, 1 and 2, and the group ends when its count
     * reaches 0.
     */
    private int loadCount = 0, deliCount = 0, unloadCount = 0, arriCount = 0; //各组待处理图片数
    /**
     * Comma-terminated GUID lists such as "g1,g2,", extended by MyFileUpload.onSuccess and reset
     * at the start of each send.
     */
    private String loadFileIds = "", deliFileIds = "", unloadFileIds = "", arriFileIds = "";

    /**
     * Pickup and delivery coordinates taken from the intent; checKelectricFence checks load photos
     * against the first and unload photos against the second.
     */
    private List<LatLng> tiHuoLatngs;
    private List<LatLng> shouHuoLatngs;

    /**
     * Allowed distance in kilometres between the current position and a fence point, as compared
     * in checKelectricFence.
     */
    private double loc_mileage;

    /**
     * Pending files still outstanding in the current send; when MyFileUpload brings it to 0 the
     * round is finished.
     */
    private int uploadCount = 0; //剩余待上传图片数


    @Override
    public void createActivity(Bundle savedInstanceState) {

        // Only a fresh start clears the picker cache; a recreated activity leaves it in place
        // along with the restored selections.
        if (savedInstanceState == null) {
            clearCache();
        }

        // The adapters built here receive the restored selections and the selection limit; initUI
        // hands both on to the adapters it binds to the RecyclerViews.
        setContentView(R.layout.activity_order_tran_photo_back3);
        // These adapters hold restored state only; none of them is bound to a view yet.
        loadAdapter = new GridImageAdapter(this, LOAD_TYPE, onItemClickListener);
        deliAdapter = new GridImageAdapter(this, DELI_TYPE, onItemClickListener);
        unloadAdapter = new GridImageAdapter(this, ARRI_TYPE, onItemClickListener);
        arriAdapter = new GridImageAdapter(this, ARRI_TYPE, onItemClickListener);


        // Restores the selections saved by onSaveInstanceState under the same four keys; a group
        // saved with no items has no key and starts empty.
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("loadSelectorList") != null) {
            loadAdapter.setList(savedInstanceState.getParcelableArrayList("loadSelectorList"));
        }

        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("deliSelectorList") != null) {
            deliAdapter.setList(savedInstanceState.getParcelableArrayList("deliSelectorList"));
        }

        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("unloadSelectorList") != null) {
            unloadAdapter.setList(savedInstanceState.getParcelableArrayList("unloadSelectorList"));
        }

        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("arriSelectorList") != null) {
            arriAdapter.setList(savedInstanceState.getParcelableArrayList("arriSelectorList"));
        }

        loadAdapter.setSelectMax(maxIndex);
        deliAdapter.setSelectMax(maxIndex);
        unloadAdapter.setSelectMax(maxIndex);
        arriAdapter.setSelectMax(maxIndex);

    }

    @Override
    public void initUI() {
        progressBarDialog = new ProgressBarDialog(this);
        load_recycler = findViewById(R.id.load_recycler);
        deli_recycler = findViewById(R.id.deli_recycler);
        unload_recycler = findViewById(R.id.unload_recycler);
        arri_recycler = findViewById(R.id.arri_recycler);
        // Each keepSelection call replaces the early adapter with a new one bound to its
        // RecyclerView and copies the data and limit across. Afterwards the fields point at the
        // adapters actually on screen.
        loadAdapter = keepSelection(loadAdapter, initGalleryView(load_recycler, LOAD_TYPE));
        deliAdapter = keepSelection(deliAdapter, initGalleryView(deli_recycler, DELI_TYPE));
        unloadAdapter = keepSelection(unloadAdapter, initGalleryView(unload_recycler, UNLOAD_TYPE));
        arriAdapter = keepSelection(arriAdapter, initGalleryView(arri_recycler, ARRI_TYPE));

        btn_send = findViewById(R.id.btn_send);
        tv_title_bar_cancel = findViewById(R.id.iv_title_bar_cancel);
        tv_title_bar_title = findViewById(R.id.tv_title_bar_title);


        tv_title_bar_title.setText(getString(R.string.order_mancargood_photo_title));

        tv_title_bar_cancel.setOnClickListener(this);
        btn_send.setOnClickListener(this);

        // Activity-private preferences where onFailure stores the path of each failed file.
        sp = getPreferences(Context.MODE_PRIVATE);

        uploadList = new HashMap<>();

        // Network speed readings arrive in mHnadler as MSG_NET_SPEED and are shown in the progress
        // dialog.
        new NetWorkSpeedUtils(this, mHnadler).startShowNetSpeed();

    }



    @Override
    public void initData() {
        myUser = MyUserManager.getInstance(this).getUser();
        Bundle bundle = getIntent().getExtras();
        // Without extras, order_id stays empty and both coordinate lists stay null.
        if (bundle != null) {
            order_id = bundle.getString("orderid");
            tiHuoLatngs = (List<LatLng>)bundle.getSerializable("tihuoLatLngs");
            shouHuoLatngs = (List<LatLng>)bundle.getSerializable("shouHuoLatLngs");
            loc_mileage = bundle.getDouble("Loc_mileage");
        }
        // Stored files are fetched only after order_id has been read, because the request carries
        // it.
        iniGallery();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checKelectricFence returns false while mLocationInfo is null, so loading and unloading
        // photos cannot be added until a location is known.
        startLocation(true);
    }


    /**
     * Builds a three-column grid with 8 dp spacing for one group and binds a new adapter that
     * reports the given type to onItemClickListener.
     */
    private GridImageAdapter initGalleryView(RecyclerView recyclerView, int type) {
        GridImageAdapter adapter = new GridImageAdapter(this, type, onItemClickListener);
        recyclerView.setLayoutManager(new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3,
                ScreenUtils.dip2px(this, 8), false));
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    /**
     * Copies the selection from an adapter that is not bound to any view into the bound one,
     * reapplies maxIndex and returns the bound adapter for the caller to store.
     */
    private GridImageAdapter keepSelection(GridImageAdapter from, GridImageAdapter to) {
        to.setList(from.getData());
        to.setSelectMax(maxIndex);
        return to;
    }

    /**
     * 加载照片
     */
    private void iniGallery() {
        dialog = new GalleryDialog(this);
        Map<String, Object> param = new HashMap<>();
        param.put("orderId", order_id);
        // The result arrives in ConnectServer(0), which routes to the CALLBACK_GET_PIC branch and
        // rebuilds all four groups.
        HttpServices.execute(this, new ConnectServer(0), HttpClient.getService(ApiService.class).getOrderRunPic(param));
    }


    @Override
    public void onClick(View view) {

        // Repeated taps within ClickUtils' window are dropped, so one tap starts at most one send.
        if (ClickUtils.isFastClick()) return;
        int viewId = view.getId();
        if (viewId == R.id.btn_send) {
            uploadPic();
        } else if (viewId == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }


    /**
     * Starts a send round: resets the GUID strings, counts pending items across the groups, shows
     * the progress dialog if any are pending, then starts the Handler chain. Example: load holds 2
     * local files and 1 server file and the other groups are empty. uploadCount and totalSize
     * become 2, loadCount becomes 3, and the chain visits load indices 0, 1 and 2, skipping the
     * server file.
     */
    private void uploadPic() {
        uploadList.clear();
        loadFileIds = "";
        deliFileIds = "";
        unloadFileIds = "";
        arriFileIds = "";

        // With nothing in any group the send stops with a prompt and no request is made.
        if (loadPicsList.size() == 0 && deliPicsList.size() == 0 && unloadPicsList.size() == 0 && arriPicsList.size() == 0) {
            showToastShort("请上传图片信息");
            return;
        }

        uploadCount = 0; //总共需要上传的图片
        // Reset here so that one failure marks the whole round; MyFileUpload.onFailure sets it to
        // false.
        isSuccess = true;
        for (int i = 0, size = loadPicsList.size(); i < size; i++) {
            PictureButtonItem item = loadPicsList.get(i);
            // Pending means a local path and no GUID yet; files fetched from the server or
            // uploaded earlier carry a GUID.
            if (!TextUtils.isEmpty(item.getStr_value()) && TextUtils.isEmpty(item.getStr_uuid())) {
                uploadCount++;
                uploadList.put(0, item);
            }
        }


        for (int i = 0, size = deliPicsList.size(); i < size; i++) {
            PictureButtonItem item = deliPicsList.get(i);
            if (!TextUtils.isEmpty(item.getStr_value()) && TextUtils.isEmpty(item.getStr_uuid())) {
                uploadCount++;
                uploadList.put(0, item);
            }
        }

        for (int i = 0, size = unloadPicsList.size(); i < size; i++) {
            PictureButtonItem item = unloadPicsList.get(i);
            if (!TextUtils.isEmpty(item.getStr_value()) && TextUtils.isEmpty(item.getStr_uuid())) {
                uploadCount++;
                uploadList.put(0, item);
            }
        }

        for (int i = 0, size = arriPicsList.size(); i < size; i++) {
            PictureButtonItem item = arriPicsList.get(i);
            if (!TextUtils.isEmpty(item.getStr_value()) && TextUtils.isEmpty(item.getStr_uuid())) {
                uploadCount++;
                uploadList.put(0, item);
            }
        }

        totalSize = uploadCount;
        // With nothing pending the dialog stays hidden, but the chain still runs through every
        // item and ends in upLoadPicIds with the id strings as reset above.
        if (totalSize > 0) {
            progressBarDialog.show();
            progressBarDialog.setProgress(0);
            progressBarDialog.setCurrentNum("" + 0, "" + totalSize);
        }

        // Counts cover whole lists so that the index, size minus count, starts at 0;
        // uploadOperatePic and arriPic count down the items they skip.
        loadCount = loadPicsList.size();
        deliCount = deliPicsList.size();
        unloadCount = unloadPicsList.size();
        arriCount = arriPicsList.size();
        uploadfiles();

    }


    /**
     * Handles the item at index key of the load, deli or unload group. A pending file starts an
     * upload whose callback counts down and continues the chain. Any other item is counted down
     * here and the chain continues at once. Arrival items go through arriPic instead.
     */
    private void uploadOperatePic(int key, int type) {
        Map<String, Object> param = new HashMap<>();
        PictureButtonItem item = null;
        if (type == LOAD_TYPE) {
            item = loadPicsList.get(key);
        } else if (type == DELI_TYPE) {
            item = deliPicsList.get(key);
        } else if (type == UNLOAD_TYPE) {
            item = unloadPicsList.get(key);
        }

        if (!TextUtils.isEmpty(item.getStr_value()) && TextUtils.isEmpty(item.getStr_uuid())) {
            // A path containing "mp4" goes to the video upload with no extra fields. Images also
            // send the current address when one is known, the timeWater flag, and the order id as
            // tdo.
            if (!item.getStr_value().contains("mp4")) {
                LocationInfo info = MyLocationManager.getInstance(this).getLocation();
                if (info != null)
                    param.put("address", info.getAddrStr());
                param.put("timeWater", true);
                param.put("tdo", order_id);
                //图片上传
                FileUploadManager.uploadPro(this, key, item.getStr_value(), param, new MyFileUpload(key, type, CALL_BACK_UPLOAD_NEW));
            } else {//视频上传
                FileUploadManager.uploadVideoPro(this, key, item.getStr_value(), new MyFileUpload(key, type, CALL_BACK_UPLOAD_NEW));
            }
        } else {
            if (type == LOAD_TYPE) {
                loadCount--;

            } else if (type == DELI_TYPE) {
                deliCount--;

            } else if (type == UNLOAD_TYPE) {
                unloadCount--;

            }

            // Continuing by posting a message rather than calling directly keeps a run of skipped
            // items from nesting calls.
            uploadfiles();
        }
    }

    /**
     * Arrival-group counterpart of uploadOperatePic. An index equal to the list size is counted
     * down and passed on without touching the list.
     */
    private void arriPic(int key) {
        if (key == arriPicsList.size()) {
            arriCount--;

            uploadfiles();
        } else {
            Map<String, Object> param = new HashMap<>();
            PictureButtonItem item = arriPicsList.get(key);
            if (!TextUtils.isEmpty(item.getStr_value()) && TextUtils.isEmpty(item.getStr_uuid())) {
                if (!item.getStr_value().contains("mp4")) {
                    LocationInfo info = MyLocationManager.getInstance(this).getLocation();
                    if (info != null)
                        param.put("address", info.getAddrStr());

                    param.put("timeWater", true);
                    param.put("tdo", order_id);
                    //图片上传
                    FileUploadManager.uploadPro(this, key, item.getStr_value(), param, new MyFileUpload(key, ARRI_TYPE, CALL_BACK_UPLOAD_NEW));
                } else {//视频上传
                    FileUploadManager.uploadVideoPro(this, key, item.getStr_value(), new MyFileUpload(key, ARRI_TYPE, CALL_BACK_UPLOAD_NEW));
                }
            } else {
                arriCount--;

                uploadfiles();

            }
        }

    }

    /**
     * Removes the item at key from the group's list and relabels the rest as photo_name plus a
     * 1-based number, except the last item, which keeps its label. Removing one of five items
     * leaves four, labelled 1, 2, 3 and the old label on the fourth. An out-of-range key or an
     * unknown type changes nothing.
     */
    private void delItem(int key, int type) {
        List<PictureButtonItem> list = null;
        GridImageAdapter adapter = null;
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
        if (list != null && key < list.size()) {
            list.remove(key);
            List<PictureButtonItem> mlist = new ArrayList<>();
            int i = 0;
            for (PictureButtonItem item : list) {
                i++;
                if (i != list.size()) {
                    item.setStr_tv_text(getResources().getString(R.string.photo_name) + i);
                }

                mlist.add(item);
            }
            list.clear();
            list.addAll(mlist);

            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Shared by all four adapters; the type argument selects the group. mAdapter holds the group
     * chosen last and is reassigned on each add or preview.
     */
    private GridImageAdapter.onItemClickListener onItemClickListener = new GridImageAdapter.onItemClickListener() {
        GridImageAdapter mAdapter = null;

        @Override
        public void onAddPicClick(int type) {
            // 装货、卸货照片只能在提货地、卸货地附近拍
            if ((type == LOAD_TYPE || type == UNLOAD_TYPE) && !checKelectricFence(mLocationInfo, type)) {
                showToastLong(type == LOAD_TYPE ? "您的位置距离提货地较远，请在提货地附近操作系统" : "您的位置距离卸货地较远，请在卸货地附近操作系统");
                return;
            }
            // Reached for load and unload only after the fence check passes; deli and arri
            // additions skip the check.
            if (type == LOAD_TYPE) {
                mAdapter = loadAdapter;
            } else if (type == DELI_TYPE) {
                mAdapter = deliAdapter;
            } else if (type == UNLOAD_TYPE) {
                mAdapter = unloadAdapter;
            } else if (type == ARRI_TYPE) {
                mAdapter = arriAdapter;
            }
            // Opens the picker with the group's current selection preselected, allowing up to
            // maxIndex items of any media compressed to quality 80. MyResultCallback then replaces
            // the selection with the returned list.
            PictureSelector.create(OrderTranPhotoActivity3.this)
                    .openGallery(PictureMimeType.ofAll())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .imageEngine(GlideEngine.createGlideEngine())//图片加载引擎
                    .isWeChatStyle(true)// 是否开启微信图片选择风格
                    .isWithVideoImage(true)// 视频和图片是否可以同时选择
                    .selectionData(mAdapter.getData())// 传入已选图片
                    .isCompress(true)// 是否压缩
                    .compressQuality(80)// 图片压缩后输出质量 0~ 100
                    .maxSelectNum(maxIndex)// 最大图片选择数量
                    .selectionMode(PictureConfig.MULTIPLE)// 多选
                    .imageSpanCount(4)// 每行显示个数
                    .recordVideoSecond(30)//视频录制秒数
                    .forResult(new MyResultCallback(mAdapter, type));

        }

        // Removes the item at position from the group's working list and its GUID from the pending
        // id string. Only items with a non-empty last id, set when files are fetched or uploaded,
        // also trigger a server delete, answered in the CALLBACK_DEL_FILE branch.
        @Override
        public void onDelPicClick(int type, int position) {
            String id = "";
            String uuid = "";
            if (type == LOAD_TYPE) {
                id = loadPicsList.get(position).getLast_id();
                uuid = loadPicsList.get(position).getStr_uuid();
                loadPicsList.remove(position);
                // Removes the "guid," entry from the pending id string so that a deleted file is not
                // submitted.
                if (!TextUtils.isEmpty(uuid) && loadFileIds.contains(uuid))
                    loadFileIds = loadFileIds.replace(uuid + ",", "");

            } else if (type == DELI_TYPE) {
                id = deliPicsList.get(position).getLast_id();
                uuid = deliPicsList.get(position).getStr_uuid();
                deliPicsList.remove(position);
                if (!TextUtils.isEmpty(uuid) && deliFileIds.contains(uuid))
                    deliFileIds = deliFileIds.replace(uuid + ",", "");
            } else if (type == UNLOAD_TYPE) {
                id = unloadPicsList.get(position).getLast_id();
                uuid = unloadPicsList.get(position).getStr_uuid();
                unloadPicsList.remove(position);
                if (!TextUtils.isEmpty(uuid) && unloadFileIds.contains(uuid))
                    unloadFileIds = unloadFileIds.replace(uuid + ",", "");

            } else if (type == ARRI_TYPE) {
                id = arriPicsList.get(position).getLast_id();
                uuid = arriPicsList.get(position).getStr_uuid();
                arriPicsList.remove(position);
                if (!TextUtils.isEmpty(uuid) && arriFileIds.contains(uuid))
                    arriFileIds = arriFileIds.replace(uuid + ",", "");

            }
            // The id is read before the item is removed, since the removal would shift the list.
            if (!TextUtil.isEmpty(id))
                delPicSever(id);
        }

        // Previews the tapped entry by mime type: video and audio play the single file, and
        // anything else opens the image viewer over the whole group starting at position.
        @Override
        public void onItemClick(View view, int position, int type) {
            if (type == LOAD_TYPE) {
                mAdapter = loadAdapter;
            } else if (type == DELI_TYPE) {
                mAdapter = deliAdapter;
            } else if (type == UNLOAD_TYPE) {
                mAdapter = unloadAdapter;
            } else if (type == ARRI_TYPE) {
                mAdapter = arriAdapter;
            }
            List<LocalMedia> selectList = mAdapter.getData();
            // An empty selection does nothing.
            if (selectList.size() > 0) {
                LocalMedia media = selectList.get(position);
                String pictureType = media.getMimeType();
                int mediaType = PictureMimeType.getMimeType(pictureType);
                switch (mediaType) {
                    case PictureConfig.TYPE_VIDEO:
                        // 预览视频
                        PictureSelector.create(OrderTranPhotoActivity3.this)
                                .themeStyle(R.style.picture_default_style)
                                .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                        break;
                    default:
                        // 预览图片
                        PictureSelector.create(OrderTranPhotoActivity3.this)
                                .themeStyle(R.style.picture_default_style)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 不设置将根据用户手机自带的屏幕方向
                                .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                                .imageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(position, selectList);

                        break;
                    case PictureConfig.TYPE_AUDIO:
                        // 预览音频
                        PictureSelector.create(OrderTranPhotoActivity3.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                        break;
                }
            }
        }
    };

    /**
     * Deletes one stored file of the order by its server id; the success or failure toast comes
     * through ConnectServer(1).
     */
    private void delPicSever(String last_id) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("orderId", order_id);//订单ID
        param.put("receiptPicId", last_id);//回单图片ID
        HttpServices.execute(this, new ConnectServer(1), HttpClient.getService(ApiService.class).delOrderReceiptPic(param));
    }

    /**
     * Branches on the key that ConnectServer was built with.
     */
    private void successCallBack(int key, BaseResponse response) {

        switch (key) {
            case CALLBACK_GET_PIC:
                List<PicObject> deli=new ArrayList<>();
                List<PicObject> delibill=new ArrayList<>();
                List<PicObject> arri=new ArrayList<>();
                List<PicObject> op=new ArrayList<>();
                ArrayList<PicObject> list = response.getObjList(PicObject.class);
                // Files of any other type are dropped. The four buckets are later indexed 0 to 3,
                // so they must be added in LOAD_TYPE to ARRI_TYPE order.
                if (list != null && list.size() > 0) {
                    for (PicObject picObject : list) {
                        if (picObject.getType().equals(TD_ATTA_DELI)) {
                            deli.add(picObject);
                        } else if(picObject.getType().equals(TD_ATTA_DELBILL)) {
                            delibill.add(picObject);
                        } else if(picObject.getType().equals(TD_ATTA_ARRI)) {
                            arri.add(picObject);
                        } else if(picObject.getType().equals(TD_ATTA_OPERATE)) {
                            op.add(picObject);
                        }
                    }
                }
                List<List<PicObject>> mlist=new ArrayList<>();
                mlist.add(deli);
                mlist.add(delibill);
                mlist.add(arri);
                mlist.add(op);

                // Existing items, unsent local ones included, are discarded and replaced by the
                // server's files.
                if (loadPicsList != null)
                    loadPicsList.clear();

                if (deliPicsList != null)
                    deliPicsList.clear();

                if (unloadPicsList != null)
                    unloadPicsList.clear();

                if (arriPicsList != null)
                    arriPicsList.clear();

                for(int i = 0; i< mlist.size(); i++){
                    List<PictureButtonItem> target = null;
                    if (i == LOAD_TYPE) {
                        target = loadPicsList;
                    } else if (i == DELI_TYPE) {
                        target = deliPicsList;
                    } else if (i == UNLOAD_TYPE) {
                        target = unloadPicsList;
                    } else if (i == ARRI_TYPE) {
                        target = arriPicsList;
                    }

                    for(PicObject picObject : mlist.get(i)){
                        // Server files are built as already succeeded, with the file id kept for
                        // deletion and the GUID set, so uploadPic never sends them again.
                        PictureButtonItem item = new PictureButtonItem(picObject.getStatus(), picObject.getUuid(), picObject.getFilePath(), picObject.getStatus_name());
                        item.setIntState(PictureButtonItem.STATE_SUCEED);
                        item.setLast_id(picObject.getFileId());
                        item.setExtension(picObject.getExtension());
                        target.add(item);
                    }
                }

                // Each adapter gets a LocalMedia copy for display and the item list for upload
                // state.
                loadAdapter.setList(parseLocalMediaList(loadPicsList));
                loadAdapter.setPicList(loadPicsList);
                loadAdapter.notifyDataSetChanged();
                deliAdapter.setList(parseLocalMediaList(deliPicsList));
                deliAdapter.setPicList(deliPicsList);
                deliAdapter.notifyDataSetChanged();
                unloadAdapter.setList(parseLocalMediaList(unloadPicsList));
                unloadAdapter.setPicList(unloadPicsList);
                unloadAdapter.notifyDataSetChanged();
                arriAdapter.setList(parseLocalMediaList(arriPicsList));
                arriAdapter.setPicList(arriPicsList);
                arriAdapter.notifyDataSetChanged();

                break;
            case CALLBACK_DEL_FILE:
                showToastShort(getString(R.string.order_elec_back_del_suceed));
                break;
            case CALLBACK_UPLOADPIC:
                showToastShort("上传成功");
                break;
        }
    }

    /**
     * Entry to the four-stage chain. Each handler receives its group's remaining count as the
     * message code, works on the next index while that count is non-zero, and hands over to the
     * next group's handler at 0. After the arrival group the GUID strings are submitted. Each step
     * is a posted message, so the chain advances on the looper of the thread that created the
     * handlers.
     */
    private void uploadfiles() {
        linkhttphandler.sendEmptyMessage(loadCount);
    }

    private Handler linkhttphandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                linkhttphandler2.sendEmptyMessage(deliCount);
            } else {
                // The index is the list size minus what remains: with 3 items and loadCount 2 this
                // is item 1.
                uploadOperatePic(loadPicsList.size() - loadCount, LOAD_TYPE);
            }
            super.handleMessage(msg);
        }
    };
    private Handler linkhttphandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                linkhttphandler3.sendEmptyMessage(unloadCount);
            } else {
                uploadOperatePic(deliPicsList.size() - deliCount, DELI_TYPE);
            }
            super.handleMessage(msg);
        }
    };
    private Handler linkhttphandler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                linkhttphandler4.sendEmptyMessage(arriCount);
            } else {
                uploadOperatePic(unloadPicsList.size() - unloadCount, UNLOAD_TYPE);
            }
            super.handleMessage(msg);
        }
    };

    private Handler linkhttphandler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // All groups are done; this sends the collected GUIDs for the order.
                upLoadPicIds();

            } else {
                arriPic(arriPicsList.size() - arriCount);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Code 1001 on a delete shows the server's own message, and other delete failures ask for a
     * retry. A failed GUID submission shows the message and closes the progress dialog.
     */
    private void failCallBack(int key, BaseResponse response, int pstate) {

        switch (key) {
            case CALLBACK_GET_PIC:
                showToastLong(getString(R.string.net_timeout_error));
                break;
            case CALLBACK_DEL_FILE:
                if (response.getCode() == 1001) {
                    showToastShort(response.msg);
                } else {
                    showToastShort(getString(R.string.order_elec_back_del_again));
                }
                break;
            case CALLBACK_UPLOADPIC:
                showToastShort(response.msg);
                progressBarDialog.dismiss();
                break;

        }

    }


    /**
     * Callback for the three order requests; type picks the success or failure branch. While a
     * request runs the send button is disabled and popDialog is shown, and onCompleted restores
     * both.
     */
    private class ConnectServer implements CommCallBack<Map<String,Object>> {

        int key = -1;
        int type;

        public ConnectServer(int type) {
            this.type = type;
        }

        @Override
        public void onStart() {
            btn_send.setEnabled(false);
            popDialog.show(OrderTranPhotoActivity3.this, 1);
        }

        @Override
        public void onNext(Map<String,Object> value) {
            BaseResponse response = new BaseResponse(value);
            // The raw map is wrapped in BaseResponse, whose success flag picks the branch.
            if (response.success) {
                successCallBack(type, response);
            } else {
                failCallBack(type, response, key);
            }
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
            btn_send.setEnabled(true);
        }

    }


    /**
     * A negative pos means the percentage is derived from the counts as (totalsize - count) /
     * totalsize * 100, so a total of 4 with 1 left gives 75. A non-negative pos is used as it is.
     * The value is posted to mHnadler as message 101.
     */
    private void setProgressBar(int pos, int totalsize, int count) {
        int total = 0;
        if (pos < 0) {
            total = (int) ((float) (totalsize - count) / totalsize * 100); //设定进度条
        } else {
            total = pos;
        }

        Message msg = Message.obtain();
        msg.what = 101;
        msg.arg1 = total;
        mHnadler.sendMessage(msg);
    }

    /**
     * Posts message 102. The handler shows total minus remaining as the done count, so 4 and 1
     * read as 3 of 4.
     */
    private void setProgressText(int total, int count) {
        Message msg = Message.obtain();
        msg.what = 102;
        msg.arg1 = total;
        msg.arg2 = count;
        mHnadler.sendMessage(msg);
    }

    /**
     * Applies progress, counter and network speed updates to the progress dialog from posted
     * messages.
     */
    private Handler mHnadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NetWorkSpeedUtils.MSG_NET_SPEED:
                    progressBarDialog.showNetSpeed("当前网速： " + msg.obj.toString());
                    break;
                case 101:
                    progressBarDialog.setProgress(msg.arg1);
                    break;
                case 102:
                    progressBarDialog.setCurrentNum((msg.arg1 - msg.arg2) + "", msg.arg1 + "");
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * commit writes synchronously and returns only once the value is stored.
     */
    private void saveData(SharedPreferences p, String key, String data) {
        SharedPreferences.Editor editor = p.edit();
        editor.putString(key, data);
        editor.commit(); //提交数据
    }

    /**
     * Stays true for a round unless some file fails, and decides whether finishFileUpload shows
     * the failure toast.
     */
    private boolean isSuccess = true; //判断轮询上传图片是否成功

    /**
     * Marks the item at key as uploaded with the server id and GUID, so a later send skips it and
     * a delete can reach the server copy.
     */
    private void setPictureButtonItem(List<PictureButtonItem> list, SysFile sysFile, int key) {
        list.get(key).setLast_id(sysFile.getId());
        list.get(key).setStr_uuid(sysFile.getGuid());
        list.get(key).setIntState(PictureButtonItem.STATE_SUCEED);
        list.get(key).setStatus(PictureButtonItem.PSTATE_WAIT);
        list.get(key).setStr_tv_text("上传成功");
    }

    /**
     * Ends a send round once uploadCount reaches 0. It hands every adapter its current list,
     * pushes the bar to 100 and closes it, then refreshes the grid of the group whose file
     * finished last. After failures the toast shows the failure labels, so "上传失败、上传失败、" is trimmed
     * to "上传失败、上传失败" and followed by the retry text.
     */
    private void finishFileUpload(int type) {
        this.loadAdapter.setPicList(loadPicsList);
        this.deliAdapter.setPicList(deliPicsList);
        this.unloadAdapter.setPicList(unloadPicsList);
        this.arriAdapter.setPicList(arriPicsList);
        GridImageAdapter mAdapter = null;
        if(type == LOAD_TYPE){
            mAdapter = loadAdapter;
        } else if(type == DELI_TYPE){
            mAdapter = deliAdapter;
        } else if(type == UNLOAD_TYPE){
            mAdapter = unloadAdapter;
        } else if(type == ARRI_TYPE){
            mAdapter = arriAdapter;
        }

        if (progressBarDialog.isShowing()) {
            setProgressBar(100, 0, 0);
            progressBarDialog.dismiss();
        }

        popDialog.hide();
        if (isSuccess) {
            mAdapter.notifyDataSetChanged();
        } else {
            if (up_tishi.length() > 0)
                up_tishi = up_tishi.substring(0, up_tishi.length() - 1);

            showToastLong(up_tishi + getString(R.string.register_upaccount_up_again));
            up_tishi = "";
            mAdapter.notifyDataSetChanged();
            btn_send.setEnabled(true);
        }

    }

    /**
     * 提交图片Id
     */
    private void upLoadPicIds() {
        // The group-to-field mapping mirrors the TD_ATTA_* split in CALLBACK_GET_PIC; each value
        // is a comma-terminated GUID list and may be empty.
        HashMap<String, Object> param = new HashMap<>();
        param.put("orderId", order_id);//订单ID
        param.put("userId", myUser.getUserInfo().getUserId());//用户ID
        param.put("deliPicIds", loadFileIds);
        param.put("delBillPicIds", deliFileIds);
        param.put("arriPicIds", unloadFileIds);
        param.put("runPicIds", arriFileIds);
        HttpServices.execute(this, new ConnectServer(2), HttpClient.getService(ApiService.class).upLoadOrderRunPic(param));
    }

    /**
     * Saves each non-empty group selection under the keys createActivity reads back. Only the
     * adapters' LocalMedia lists are saved, not the PictureButtonItem working lists.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (loadAdapter != null && loadAdapter.getData() != null && loadAdapter.getData().size() > 0) {
            savedInstanceState.putParcelableArrayList("loadSelectorList", (ArrayList<? extends Parcelable>) loadAdapter.getData());
        }

        if (deliAdapter != null && deliAdapter.getData() != null && deliAdapter.getData().size() > 0) {
            savedInstanceState.putParcelableArrayList("deliSelectorList", (ArrayList<? extends Parcelable>) deliAdapter.getData());
        }

        if (unloadAdapter != null && unloadAdapter.getData() != null && unloadAdapter.getData().size() > 0) {
            savedInstanceState.putParcelableArrayList("unloadSelectorList", (ArrayList<? extends Parcelable>) unloadAdapter.getData());
        }

        if (arriAdapter != null && arriAdapter.getData() != null && arriAdapter.getData().size() > 0) {
            savedInstanceState.putParcelableArrayList("arriSelectorList", (ArrayList<? extends Parcelable>) arriAdapter.getData());
        }
    }

    /**
     * 清空缓存，包括裁剪、压缩、AndroidQToPath所生成的文件
     */
    private void clearCache() {
        // 有存储权限时清空图片缓存，否则申请权限
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(getContext());
        } else {
            // Without the permission a request is made with code 1, and the cache is left as it is
            // for this start.
            PermissionChecker.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }


    /**
     * Receives picker results for one group. The adapter is held weakly, so a result that arrives
     * after the adapter is gone is not set on it.
     */
    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        private WeakReference<GridImageAdapter> mAdapterWeakReference;
        private int type;

        public MyResultCallback(GridImageAdapter adapter, int type) {
            this.mAdapterWeakReference = new WeakReference<>(adapter);
            this.type = type;
        }

        @Override
        public void onResult(List<LocalMedia> result) {
            // List.sort needs API 24, so on older devices the result keeps the picker's order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result.sort((o1, o2) -> Double.compare(o1.getPosition(), o2.getPosition()));
            }
            GridImageAdapter imageAdapter = mAdapterWeakReference.get();
            if (imageAdapter != null) {
                imageAdapter.setList(result);
            }

            // Only local paths are added. The TreeSet keeps the first item per path, so an item
            // already in the list wins over the new copy and keeps its GUID and state. Example:
            // the list holds A (uploaded) and B, and the picker returns A, B, C. After addAll the
            // list is A, B, A', B', C', and removing duplicates leaves A, B, C'.
            if (type == LOAD_TYPE) {
                // The merged list keeps each path once. On API 24+ it then takes the grid's order,
                // so a grid position is its index; below API 24 it is not reordered.
                loadPicsList.addAll(parseDataList(imageAdapter.getData()));
                imageAdapter.keepSelectedOnce(loadPicsList);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // collectingAndThen turns the TreeSet back into a new ArrayList assigned to
                    // the field, which setPicList then passes to the adapter.
                    loadPicsList = loadPicsList.stream()
                            .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(PictureButtonItem::getStr_value))), ArrayList::new));
                    loadPicsList.sort(Comparator.comparingInt(b -> imageAdapter.indexOf(b.getStr_value())));
                    imageAdapter.setPicList(loadPicsList);
                }

            } else if (type == DELI_TYPE) {
                deliPicsList.addAll(parseDataList(imageAdapter.getData()));
                imageAdapter.keepSelectedOnce(deliPicsList);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    deliPicsList = deliPicsList.stream()
                            .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(PictureButtonItem::getStr_value))), ArrayList::new));
                    deliPicsList.sort(Comparator.comparingInt(b -> imageAdapter.indexOf(b.getStr_value())));
                    imageAdapter.setPicList(deliPicsList);
                }

            } else if (type == UNLOAD_TYPE) {
                unloadPicsList.addAll(parseDataList(imageAdapter.getData()));
                imageAdapter.keepSelectedOnce(unloadPicsList);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    unloadPicsList = unloadPicsList.stream()
                            .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(PictureButtonItem::getStr_value))), ArrayList::new));
                    unloadPicsList.sort(Comparator.comparingInt(b -> imageAdapter.indexOf(b.getStr_value())));
                    imageAdapter.setPicList(unloadPicsList);
                }

            } else if (type == ARRI_TYPE) {
                arriPicsList.addAll(parseDataList(imageAdapter.getData()));
                imageAdapter.keepSelectedOnce(arriPicsList);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    arriPicsList = arriPicsList.stream()
                            .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(PictureButtonItem::getStr_value))), ArrayList::new));
                    arriPicsList.sort(Comparator.comparingInt(b -> imageAdapter.indexOf(b.getStr_value())));
                    imageAdapter.setPicList(arriPicsList);
                }

            }
            imageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "PictureSelector Cancel");
        }
    }

    /**
     * Converts picker entries into new pending items, preferring the real path over the content
     * path. Paths containing "http" are left out, so files shown from the server are not queued
     * again.
     */
    public List<PictureButtonItem> parseDataList(List<LocalMedia> selectList) {

        List<PictureButtonItem> list = new ArrayList<>();

        for (int i = 0; i < selectList.size(); i++) {
            LocalMedia localMedia = selectList.get(i);
            PictureButtonItem item = new PictureButtonItem();
            String path = "";
            if (!TextUtil.isEmpty(localMedia.getRealPath())) {
                path = localMedia.getRealPath();
            } else {
                path = localMedia.getPath();
            }
            if (!path.contains("http")) {
                item.setStr_value(path);
                item.setIntState(PictureButtonItem.STATE_NONE);


                item.setMimeType(localMedia.getMimeType());
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Builds display entries from items. An extension containing "mp4" marks the entry as MP4
     * video so that preview plays it; other entries keep the default mime type.
     */
    public List<LocalMedia> parseLocalMediaList(List<PictureButtonItem> selectList) {

        List<LocalMedia> list = new ArrayList<>();

        for (int i = 0; i < selectList.size(); i++) {
            PictureButtonItem item = selectList.get(i);
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(item.getStr_value());
            if(!TextUtil.isEmpty(item.getExtension())){
                if(item.getExtension().contains("mp4")) {
                    localMedia.setMimeType(PictureMimeType.ofMP4());
                }
            }

            list.add(localMedia);
        }

        return list;
    }

    public Context getContext() {
        return this;
    }

    /**
     * List adapter over one group's items, chosen by type. Each row is inflated fresh and shows
     * the item's label, picture and upload state.
     */
    public class GalleryAdapter extends BaseAdapter {
        int type = 0;

        GalleryAdapter(int type) {
            this.type = type;
        }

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
            // An unknown type yields 0 rather than an item.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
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
            L.d("" + position);
            ViewHolder holder = new ViewHolder();
            View view = View.inflate(OrderTranPhotoActivity3.this, R.layout.item_elec_back, null);
            holder.imageView = view.findViewById(R.id.pbut_elec_back);
            view.setTag(holder);
            if (!TextUtils.isEmpty(item.getStr_tv_text())) {
                holder.imageView.setText(item.getStr_tv_text());
                holder.imageView.setTishi(item.getStr_tv_text());
            }
            holder.imageView.setPicture(item.getStr_value());
            // 超出最大数量的位置不显示
            if (position == maxIndex) {
                holder.imageView.setVisibility(View.GONE);
            }
            // Rows whose state is not 1 and whose label is not the "more" entry get a delete
            // handler that records the position; other rows hide the delete button.
            if (item.getIntState() != 1 && !getString(R.string.order_elec_back_more).equals(item.getStr_tv_text())) {
                holder.imageView.setOndelect(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) return;
                        sposition = position;
                    }
                });
            } else {
                holder.imageView.setDelBtnHide();
            }
            // STATE_NEW shows the label, states other than NONE and SUCEED show the missing
            // picture, and NONE or SUCEED show the success look.
            if (item.getIntState() == PictureButtonItem.STATE_NEW) {
                setIniPicture(holder, item);
            } else if (item.getIntState() != PictureButtonItem.STATE_NONE
                    && item.getIntState() != PictureButtonItem.STATE_SUCEED) {
                setMissPicture(holder, item);
            } else {
                setSucessPicture(holder, item);
            }
            return view;
        }

        public void setIniPicture(ViewHolder holder, PictureButtonItem item) {
            holder.imageView.setText(item.getStr_tv_text());
            holder.imageView.setTishi(item.getStr_tv_text());
        }

        public void setSucessPicture(ViewHolder holder, PictureButtonItem item) {
            holder.imageView.setSucessPicture();
        }

        public void setMissPicture(ViewHolder holder, PictureButtonItem item) {
            holder.imageView.setMissPicture();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            private PictureButton imageView;
        }
    }

    /**
     * Returns true when the current location is within loc_mileage kilometres of any point for the
     * group: type 0 checks pickup points and type 2 delivery points. DistanceUtil gives metres, so
     * 1500 m becomes 1.5 and passes a limit of 2.0. With no location it returns false.
     */
    private boolean checKelectricFence(LocationInfo info, int type) {
        if (info == null) {
            return false;
        }
        LatLng sourceLatLng = new LatLng(info.getLatitude(), info.getLongitude());
        List<LatLng> listLatlon = null;

        if (type == 0) {
            listLatlon = tiHuoLatngs;
        } else if (type == 2) {
            listLatlon = shouHuoLatngs;
        }

        for (LatLng latLng : listLatlon) {
            double distance = DistanceUtil.getDistance(sourceLatLng, latLng) / 1000;//两地千米
            if (distance <= loc_mileage) {
                return true;
            }

        }

        return false;
    }

    /**
     * Upload callback for one item, where key is its index in the group list and type is the
     * group. Each outcome counts down uploadCount and the group counter, then continues the chain.
     */
    private class MyFileUpload implements FileUploadManager.FileUploadProgressCB {

        int key; //集合索引
        int type; //图片类型
        int status;

        public MyFileUpload(int key, int type, int status) {
            this.key = key;
            this.type = type;
            this.status = status;
        }


        @Override
        public void onProgress(int progress) {
            // Per-byte progress is shown only in a single-file round and is capped at 99 until
            // finishFileUpload sets 100. With several files the bar moves once per finished file.
            if (totalSize == 1) {
                if (progress >= 99) {
                    setProgressBar(99, 0, 0); //设定进度条
                } else {
                    setProgressBar(progress, 0, 0); //设定进度条
                }
            }
        }

        @Override
        public void onSuccess(Object tag, SysFile result) {
            if (tag != null) {
                // The index comes from the tag, not the key field; a negative tag is ignored
                // without counting down.
                int key = (int) tag;
                if (key < 0) return;

                uploadCount--;
                if (type == LOAD_TYPE) {
                    setPictureButtonItem(loadPicsList, result, key);
                    loadFileIds += result.getGuid() + ",";
                    loadCount--;
                }

                if (type == DELI_TYPE) {
                    setPictureButtonItem(deliPicsList, result, key);
                    deliFileIds += result.getGuid() + ",";
                    deliCount--;
                }

                if (type == UNLOAD_TYPE) {
                    setPictureButtonItem(unloadPicsList, result, key);
                    unloadFileIds += result.getGuid() + ",";
                    unloadCount--;
                }

                if (type == ARRI_TYPE) {
                    setPictureButtonItem(arriPicsList, result, key);
                    arriFileIds += result.getGuid() + ",";
                    arriCount--;
                }


                // The chain moves on before the progress and finish checks run.
                uploadfiles();

                if (progressBarDialog.isShowing()) {
                    setProgressText(totalSize, uploadCount);
                    setProgressBar(-1, totalSize, uploadCount);
                }

                // Finishing depends on uploadCount reaching 0. isSuccess is reset only in uploadPic,
                // so a failure earlier in the same round is kept when the last file
                // succeeds.
                if (uploadCount == 0) {
                    finishFileUpload(type);
                }
            }

        }

        /**
         * Marks the item failed, stores its path in preferences under its GUID value, adds its
         * label to up_tishi and counts down as onSuccess does, so one failure does not stop the
         * remaining uploads.
         */
        @Override
        public void onFailure(Object tag, String msg) {
            if (tag != null) {
                int key = (int) tag;
                uploadCount--;

                // Marks the whole round as failed for finishFileUpload.
                isSuccess = false;
                if (type == LOAD_TYPE) {
                    loadPicsList.get(key).setIntState(PictureButtonItem.STATE_FAIL);
                    loadPicsList.get(key).setStr_tv_text("上传失败");
                    saveData(sp, loadPicsList.get(key).getStr_uuid(), loadPicsList.get(key).getStr_value());
                    up_tishi += loadPicsList.get(key).getStr_tv_text() + "、";
                    loadCount--;

                }

                if (type == DELI_TYPE) {
                    deliPicsList.get(key).setIntState(PictureButtonItem.STATE_FAIL);
                    deliPicsList.get(key).setStr_tv_text("上传失败");
                    saveData(sp, deliPicsList.get(key).getStr_uuid(), deliPicsList.get(key).getStr_value());
                    up_tishi += deliPicsList.get(key).getStr_tv_text() + "、";
                    deliCount--;

                }

                if (type == UNLOAD_TYPE) {
                    unloadPicsList.get(key).setIntState(PictureButtonItem.STATE_FAIL);
                    unloadPicsList.get(key).setStr_tv_text("上传失败");
                    saveData(sp, unloadPicsList.get(key).getStr_uuid(), unloadPicsList.get(key).getStr_value());
                    up_tishi += unloadPicsList.get(key).getStr_tv_text() + "、";
                    unloadCount--;

                }

                if (type == ARRI_TYPE) {
                    arriPicsList.get(key).setIntState(PictureButtonItem.STATE_FAIL);
                    arriPicsList.get(key).setStr_tv_text("上传失败");
                    saveData(sp, arriPicsList.get(key).getStr_uuid(), arriPicsList.get(key).getStr_value());
                    up_tishi += arriPicsList.get(key).getStr_tv_text() + "、";
                    arriCount--;

                }

                uploadfiles();
                if (progressBarDialog.isShowing()) {
                    setProgressText(totalSize, uploadCount);
                    setProgressBar(-1, totalSize, uploadCount);
                }

                if (uploadCount == 0)
                    finishFileUpload(type);

            }
        }

        @Override
        public void onStart() {

        }
    }
}
