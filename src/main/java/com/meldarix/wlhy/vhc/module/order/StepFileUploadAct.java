/*
 * Lets the user attach photos and videos to one order step and submit them, together with a weight
 * for steps whose code contains _POUND. initData reads the step from the intent and asks the
 * server for the step's stored files; these, plus local picks from the gallery picker, fill
 * filesList and the grid adapter. On send, uploadPic validates the input and resets the counters.
 * uploadfiles and linkhttphandler then walk filesList one entry at a time: local files without an
 * id are uploaded, and entries with an id just add it to fileIds. When nothing is left,
 * saveCustomStepsFile posts the ids, while mHnadler relays speed and progress to the dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.common.widget.dialog.ProgressBarDialog;
import com.meldarix.wlhy.vhc.engine.FileUploadManager;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.MyUser;
import com.meldarix.wlhy.vhc.entity.OrderStep;
import com.meldarix.wlhy.vhc.entity.OrderStepFile;
import com.meldarix.wlhy.vhc.entity.PictureButtonItem;
import com.meldarix.wlhy.vhc.entity.PoundPic;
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

public class StepFileUploadAct extends BaseActivity {

    private static final String TAG = BulkTranElectronBackAct.class
            .getSimpleName();
    private SharedPreferences sp;            //存放保存在本地的图片 key是uuid  value是图片路径
    private TextView tv_remark,tv_weight;
    private Button btn_send;
    private MyUser myUser;
    private ImageView tv_title_bar_cancel ;
    private TextView tv_title_bar_title;
    /**
     * Collects failure texts, each ending in ';', for the toast in finishFileUpload, which is also
     * the only place that clears it.
     */
    private String up_tishi = "";
    private LinearLayout ll_weigth;
    private EditText et_weight;
    private OrderStep.Step.Detail detail;
    private int stepId;
    private int status;
    private String orderId;
    private GalleryDialog dialog;
    private GridImageAdapter mAdapter;
    private int type;
    /**
     * Picker and grid limit; it stays 1 until initData replaces it with the step's limitNum.
     */
    private int maxIndex=1;
    private final int DELI_TYPE = 0;
    private final int ARRI_TYPE = 1;
    private final int CALLBACK_DEL_FILE = 2;//删除文件回调标志
    private final int CALLBACK_GET_STEPS_FILE = 0;//获取节点回调标志
    private final int CALLBACK_GET_WEIGHT= 1;//获取计重回调标志
    public  final int CALLBACK_UPLOADPIC = 3;//上传图片回调标志
    public  final int CALL_BACK_UPLOAD_NEW = 4;
    private HashMap<Integer, PictureButtonItem> uploadList;//上传文件的集合
    /**
     * Holds both server files (with str_id) and local picks (path only, no id). Adapter positions
     * are used as indexes into this list.
     */
    private ArrayList<PictureButtonItem> filesList = new ArrayList<PictureButtonItem>();//要上传的图片集合
    /**
     * Number of local files without a server id at the moment send was pressed; the progress
     * dialog's percentages are taken against it.
     */
    private int totalSize = 0;
    /**
     * Comma-terminated server ids such as "12,15,", rebuilt on every send and posted as ids.
     */
    private String fileIds="";
    /**
     * Drives the upload loop, where what is uploadCount, the entries still to handle. With 3
     * entries, what 3 handles index 0, what 2 index 1, what 1 index 2, and what 0 sends the save
     * request.
     */
    private Handler linkhttphandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                saveCustomStepsFile();
            } else {
                uploadNewDeliPic(filesList.size() - uploadCount);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives 101 from setProgressBar (percent in arg1), 102 from setProgressText (total in arg1,
     * remaining in arg2) and speed reports from NetWorkSpeedUtils.
     */
    private Handler mHnadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NetWorkSpeedUtils.MSG_NET_SPEED:
                    progressBarDialog.showNetSpeed("当前网速： "+msg.obj.toString());
                    break;
                case 101:
                    progressBarDialog.setProgress(msg.arg1);
                    break;
                case 102:
                    // Turns total and remaining into a done count: total 4 with 1 remaining shows
                    // 3 of 4.
                    progressBarDialog.setCurrentNum(""+(msg.arg1 - msg.arg2),""+msg.arg1);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private ProgressBarDialog progressBarDialog;
    private GridImageAdapter.onItemClickListener onItemClickListener = new GridImageAdapter.onItemClickListener() {
        @Override
        public void onAddPicClick(int type) {


            // 进入相册
            PictureSelector.create(StepFileUploadAct.this)
                    .openGallery(PictureMimeType.ofAll())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .isWeChatStyle(true)
                    .isWithVideoImage(true)
                    .selectionData(mAdapter.getData())
                    .isCompress(true)
                    .compressQuality(80)
                    .maxSelectNum(maxIndex)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .imageSpanCount(4)
                    .recordVideoSecond(30)
                    .forResult(new MyResultCallback(mAdapter));


        }

        @Override
        public void onDelPicClick(int type, int position) {
            // Removing the entry keeps it out of the next send, because the upload loop rebuilds
            // fileIds only from what remains in filesList.
            String str_id = filesList.get(position).getStr_id();
            filesList.remove(position);
            if (fileIds.contains(str_id)){
             fileIds.replace(str_id+",","");

            }
        }

        @Override
        public void onItemClick(View v, int position, int cidnIndex) {
            List<LocalMedia> list = mAdapter.getData();
            // An empty grid ignores the click.
            if (list.size() > 0) {
                LocalMedia media = list.get(position);
                int pictureType = PictureMimeType.getMimeType(media.getMimeType());
                switch (pictureType) {
                    case PictureConfig.TYPE_VIDEO:
                        PictureSelector.create(StepFileUploadAct.this)
                                .themeStyle(R.style.picture_default_style)
                                .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                        break;
                    case PictureConfig.TYPE_AUDIO:
                        PictureSelector.create(StepFileUploadAct.this)
                                .externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                        break;
                    default:
                        PictureSelector.create(StepFileUploadAct.this)
                                .themeStyle(R.style.picture_default_style)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .isNotPreviewDownload(true)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(position, list);
                        break;
                }
            }
        }
    };

    /**
     * Activity结果返回
     */
    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        /**
         * Held weakly so a pending picker result does not keep the grid adapter alive.
         */
        private WeakReference<GridImageAdapter> mAdapterWeakReference;

        public MyResultCallback(GridImageAdapter adapter) {
            super();
            this.mAdapterWeakReference = new WeakReference<>(adapter);

        }
        @Override
        public void onResult(List<LocalMedia> result) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // Restores the order the picker recorded before the list reaches the grid; below
                // API 24 the picker's order is kept as returned.
                result.sort((o1, o2) -> Double.compare(o1.getPosition(), o2.getPosition()));
            }
            GridImageAdapter adapter = mAdapterWeakReference.get();
            if (adapter != null) {
                adapter.setList(result);
            }

            // parseDataList is run over the adapter's whole selection on every pick, so a path
            // already in filesList is kept once, as its earlier entry, and a file no longer
            // selected is dropped.
            filesList.addAll(parseDataList(adapter.getData()));
            adapter.keepSelectedOnce(filesList);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Collecting through a TreeSet keyed on str_value drops entries with the same
                // path. The list then takes the grid's order, so a grid position is its index.
                // This step runs only on API 24 and above, where streams are available.
                filesList = filesList.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(b -> b.getStr_value()))), ArrayList::new));
                filesList.sort(Comparator.comparingInt(b -> adapter.indexOf(b.getStr_value())));
                adapter.setPicList(filesList);
            }

            // Redraws the grid after both the selection and the picture list have changed.
            adapter.notifyDataSetChanged();
        }
        @Override
        public void onCancel() {
            Log.i(TAG, "PictureSelector Cancel");
        }
    }
    @Override
    public void createActivity(Bundle savedInstanceState) {
        // The picker cache is cleared only on a fresh start, so files behind a restored selection
        // survive recreation. Without storage permission, the permission is requested and the
        // cache is left as is.
        if (savedInstanceState == null) {
            clearCache();
        }
        setContentView(R.layout.activity_step_file_upload);

        mAdapter = new GridImageAdapter(StepFileUploadAct.this, 0, onItemClickListener);
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("selectorList") != null) {
            mAdapter.setList(savedInstanceState.getParcelableArrayList("selectorList"));
        }
     }

    @Override
    public void initUI() {
        tv_remark=findViewById(R.id.tv_remark);

        ll_weigth = findViewById(R.id.ll_weigth);
        tv_weight = findViewById(R.id.tv_weight);
        et_weight = findViewById(R.id.et_weight);
        progressBarDialog = new ProgressBarDialog(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // initUI replaces the adapter that was created in createActivity with the one attached to
        // the RecyclerView, which takes over the restored selection; its local files go into
        // filesList.
        GridImageAdapter restoredAdapter = mAdapter;
        mAdapter = initGalleryView(recyclerView);
        mAdapter.setList(restoredAdapter.getData());
        filesList.addAll(parseDataList(restoredAdapter.getData()));
        mAdapter.setPicList(filesList);
        btn_send = (Button) findViewById(R.id.btn_send);
        tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        tv_title_bar_title = findViewById(R.id.tv_title_bar_title);


        tv_title_bar_cancel.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        // Activity-private preferences where a failed upload stores its path under its uuid.
        sp = getPreferences(Context.MODE_PRIVATE);
        uploadList = new HashMap<Integer, PictureButtonItem>();

        // The speed monitor posts MSG_NET_SPEED messages to mHnadler, which shows them in the
        // progress dialog.
        new NetWorkSpeedUtils(this, mHnadler).startShowNetSpeed();



    }


    @Override
    public void initData() {
        this.myUser = MyUserManager.getInstance(this).getUser();



        Bundle bundle = getIntent().getExtras();
        // The caller must supply step_detail. Without it, detail is null and the calls below
        // throw.
        detail = (OrderStep.Step.Detail) bundle.getSerializable("step_detail");
         stepId = bundle.getInt("step_id");
        orderId = bundle.getString("orderid");
        status = bundle.getInt("status");
        // Limits both the picker (via onAddPicClick) and the grid to the step's own file count.
        maxIndex = detail.getLimitNum() ;
        mAdapter.setSelectMax(maxIndex);
            tv_remark.setText(detail.getRemark());
        tv_title_bar_title.setText(detail.getName());

        // A code containing DELI_ is treated as pickup and any other code as unloading. The same
        // test decides which weight successCallBack shows.
        if (detail.getCode().contains("DELI_")){

            type = DELI_TYPE;
            tv_weight.setText("提货吨位");
            et_weight.setHint("请输入提货吨位");
        }else {
            type = ARRI_TYPE;
            tv_weight.setText("卸货吨位");
            et_weight.setHint("请输入卸货吨位");
        }
        // Only _POUND steps show the weight row. These steps also require a weight on send, fetch
        // a stored weight and send weight and userId with the save.
        if (detail.getCode().contains("_POUND")){
           ll_weigth.setVisibility(View.VISIBLE);
         }
        dialog = new GalleryDialog(this);
        getCustomStepsFile();

    }

    /**
     * Asks for the files already stored under stepId; the answer arrives in successCallBack as
     * CALLBACK_GET_STEPS_FILE.
     */
    private void getCustomStepsFile() {

        Map<String,Object> map = new HashMap<>();
        map.put("stepId",stepId);


        HttpServices.execute(this,
                new ConnectServer(CALLBACK_GET_STEPS_FILE),
                HttpClient.getService(ApiService.class)

                        .getCustomStepsFile(map)
        );

     }
    /**
     * Fetches the recorded weights for the order; the answer fills et_weight in successCallBack.
     */
    private void getWeightHttp() {



        Map<String,Object> map = new HashMap<>();
        map.put("orderId",orderId);

        HttpServices.execute(this,
                new ConnectServer(CALLBACK_GET_WEIGHT),
                HttpClient.getService(ApiService.class)

                        .getPoundPic(map)
        );

    }
    /**
     * Builds a 3-column vertical grid with 8dp spacing and returns the adapter bound to it.
     */
    private GridImageAdapter initGalleryView(RecyclerView mRecyclerView) {


        GridImageAdapter mAdapter = new GridImageAdapter(this,onItemClickListener);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(StepFileUploadAct.this,
                3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(this, 8), false));
        mRecyclerView.setAdapter(mAdapter);
        return mAdapter;
    }
    @Override
    public void onClick(View v) {

        // Repeated taps within ClickUtils' interval are ignored, so one tap cannot start two
        // upload loops.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_send:

                uploadPic();
                break;
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);

                break;
            default:
                break;

        }
    }


    /**
     * Entries of filesList not yet handled in the current send. The loop and both upload callbacks
     * decrement it.
     */
    private int uploadCount=0;
    /**
     * Reset on each send; any failed upload sets it false so finishFileUpload shows the failure
     * toast.
     */
    private boolean isSuccess = true;
    public Context getContext() {
        return StepFileUploadAct.this;
    }
    /**
     * 开始上传图片
     */
    private void uploadPic() {
        uploadList.clear();
        fileIds="";//用来存储上传的文件ID
        isSuccess = true;
        String su_weight = et_weight.getText().toString();
        if (detail.getCode().contains("_POUND")){
        // For _POUND steps the weight must be a positive number before anything is uploaded.
        // Non-numeric text is treated as a missing weight.
        double weightValue;
        try {
            weightValue = Double.parseDouble(su_weight);
        } catch (NumberFormatException e) {
            weightValue = 0;
        }
        // Worked cases: "" is empty, "abc" parses to 0 and "-2" is negative, so all three stop
        // here; "12.5" passes.
        if (TextUtils.isEmpty(su_weight)||weightValue<=0){
            showToastLong("请输入提货吨位");
            return;
        }}
        if (filesList.size() == 0) {
            showToastShort("请选择上传图片或视频");
            return;
        }
        uploadCount = 0;
        // Counts only local paths without a server id, since only those will be uploaded.
        for (PictureButtonItem pictureButtonItem : filesList) {
            if (!TextUtils.isEmpty(pictureButtonItem.getStr_value()) && TextUtils.isEmpty(pictureButtonItem.getStr_id())) {
                uploadCount++;
                uploadList.put(0, pictureButtonItem);
            }
        }
        totalSize = uploadCount;


        // The dialog appears only when something must be uploaded; a send of server files alone
        // goes straight to the save request.
        if (totalSize > 0) {
            progressBarDialog.show();
            progressBarDialog.setProgress(0);
            progressBarDialog.setCurrentNum("0", "" + totalSize);

        }
        // Reset to the full list size so the loop also visits entries that already have an id and
        // records their ids.
        uploadCount = filesList.size();
        uploadfiles();

    }

    /**
     * Handles one filesList entry, where index equals filesList.size() - uploadCount.
     */
    private void uploadNewDeliPic(int index) {

        HashMap<String, Object> pr = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(filesList.get(index).getStr_value()) &&
                TextUtils.isEmpty(filesList.get(index).getStr_id())) {
            // For a local file, the loop continues only from MyFileUpload once this upload ends.
            // The index is passed along and comes back there as arg.
            FileUploadManager.uploadPro(this, index, filesList.get(index).getStr_value(), pr, new MyFileUpload(index, 0, 4));
        } else {
            // 已上传过的文件直接记录其服务器ID
            if (!TextUtils.isEmpty(filesList.get(index).getStr_id())){
                if (!TextUtils.isEmpty(filesList.get(index).getStr_value())){
                    fileIds = fileIds+filesList.get(index).getStr_id()+",";
                }
            }
            // An entry that needs no upload is counted off at once and the next step is posted.
            uploadCount--;
            uploadfiles();
        }

    }
    private class MyFileUpload implements FileUploadManager.FileUploadProgressCB {

        int key;// 记录那一个索引在上传？
        int type;
        int status;

        public MyFileUpload(int key, int type, int status) {
            super();
            this.key = key;
            this.type = type;
            this.status = status;
        }

        @Override
        public void onStart() {

        }
        @Override
        public void onSuccess(Object arg, SysFile sysFile) {

            // A null or negative arg leaves uploadCount unchanged.
            if (null != arg) {
                int i = (Integer) arg;
                if (i < 0) {
                    return;
                }
                uploadCount--;
                // Storing the server id on the entry makes a later send record that id instead of
                // uploading the file again.
                setPictureButtonItem(filesList, sysFile, i);
                fileIds = fileIds+sysFile.getId()+",";
                // This only posts the next step to linkhttphandler, so the progress updates and
                // finish check below run before that step does.
                uploadfiles();
                if (progressBarDialog.isShowing()) {
                    setProgressText(totalSize, uploadCount);
                    setProgressBar(-1, totalSize, uploadCount);

                }

                if (uploadCount == 0) {
                    finishFileUpload(type);
                }
            }
        }

        @Override
        public void onProgress(int progress) {
            // Per-file progress is shown only when there is a single upload. It is held at 99 so
            // that 100 comes only from finishFileUpload.
            if (totalSize == 1) {
                if (progress >= 99) {

                    setProgressBar(99, 0, 0);
                } else {
                    setProgressBar(progress, 0, 0);
                }
            }

        }

        @Override
        public void onFailure(final Object arg, String s) {
            if (null != arg) {

                int i = (Integer) arg;
                // A failure also advances the loop. The entry keeps no id, so the next send
                // uploads it again.
                uploadCount--;
                uploadfiles();

                isSuccess = false;
                filesList.get(i).setIntState(PictureButtonItem.STATE_FAIL);
                filesList.get(i).
                        setStr_tv_text("文件" + (i + 1) + "上传失败," + s);
                // Keeps the failed file's path in preferences under its uuid.
                saveData(sp, filesList.get(i).getStr_uuid(), filesList.get(i).getStr_value());
                up_tishi += filesList.get(i).getStr_tv_text() + ";";
                if (progressBarDialog.isShowing()) {
                    setProgressText(totalSize, uploadCount);
                    setProgressBar(-1, totalSize, uploadCount);
                }
                if (uploadCount == 0) {

                    finishFileUpload(type);
                }
            }
        }

    }

    /**
     * Posts rather than calls, so each next step runs from the message queue after the current
     * callback returns.
     */
    private void uploadfiles() {

        linkhttphandler.sendEmptyMessage(uploadCount);
    }

    /**
     * Shared callback for every server request: type selects the branch in successCallBack or
     * failCallBack, and the send button stays disabled from onStart to onCompleted.
     */
    private class ConnectServer implements CommCallBack<Map<String, Object>> {

        int key = -1;
        int type;

        public ConnectServer(int type) {
            this.type = type;
        }

        @Override
        public void onStart() {
            btn_send.setEnabled(false);
            popDialog.show(StepFileUploadAct.this, 1);
        }

        @Override
        public void onNext(Map<String, Object> data) {
            BaseResponse baseResponse = new BaseResponse(data);
            if (baseResponse.success) {
                successCallBack(type, baseResponse);
            } else {
                // key is always -1 here.
                failCallBack(type, baseResponse, key);
            }
        }

        @Override
        public void onCompleted() {

            popDialog.hide();
            btn_send.setEnabled(true);

        }
    }

    private void successCallBack(int type, BaseResponse response) {

        switch (type) {


            // Pickup steps show deliWeight. Other steps show arriWeight only when status is at
            // least 25, otherwise "0".
            case CALLBACK_GET_WEIGHT:

                PoundPic obj = response.getObj(PoundPic.class);
                if (detail.getCode().contains("DELI_")){
                    et_weight.setText(""+obj.getDeliWeight());
                }else {
                    et_weight.setText(status>=25?(""+obj.getArriWeight()):"0");
                }

                break;

            case CALLBACK_GET_STEPS_FILE:
                List<OrderStepFile> stepfileList = response.getObjList(OrderStepFile.class);
                // An empty answer returns here, so the stored weight is fetched only when the step
                // already has files.
                if (stepfileList==null||stepfileList.size()==0)return;
                if (detail.getCode().contains("_POUND")){
                    getWeightHttp();
                }
                for (OrderStepFile orderStepFile : stepfileList) {
                    PictureButtonItem pictureButtonItem = new PictureButtonItem();
                    // Server files enter as succeeded entries carrying their id, so uploadPic will
                    // not upload them and the loop only records their ids.
                    pictureButtonItem.setIntState(PictureButtonItem.STATE_SUCEED);
                    pictureButtonItem.setStr_id(""+orderStepFile.getId());
                    pictureButtonItem.setStr_value(orderStepFile.getUrl());
                    if (orderStepFile.isVideo()){
                        pictureButtonItem.setExtension("mp4");
                    }
                    filesList.add(pictureButtonItem);
                }
                // The grid is rebuilt from the whole filesList, which keeps grid positions equal
                // to list indexes.
                mAdapter.setList(parseLocalMediaList(filesList));
                mAdapter.setPicList(filesList);
                mAdapter.notifyDataSetChanged();

                break;
            case CALLBACK_UPLOADPIC:
                showToastShort("提交成功");
                break;

            default:
                break;
        }
    }

    /**
     * CALLBACK_UPLOADPIC failures also close the progress dialog; any type without its own branch
     * shows the server message.
     */
    private void failCallBack(int type, BaseResponse response, int key) {
        switch (type) {

            case CALLBACK_UPLOADPIC:

                showToastShort(response.msg);
                progressBarDialog.dismiss();

                break;

            case CALLBACK_DEL_FILE:
                // For 1001 the server's message is shown; any other code shows the generic retry
                // text.
                if (response.getCode() == 1001) {
                    showToastShort(response.msg);
                } else {
                    showToastShort(getString(R.string.order_elec_back_del_again));
                }
                break;

            default:
                showToastShort(response.msg);
                break;
        }
    }

    /**
     * A negative progress means the percentage is computed from the counts: total 4 with 1
     * remaining gives (3/4)*100 = 75.
     */
    private void setProgressBar(final int progress, final int totalsize,
                                final int uploadcount) {

        int up = progress;
        if (progress < 0) {
            up = (int) (((float) (totalsize - uploadcount) / totalsize) * 100);

        }
        Message msg = Message.obtain();
        msg.what = 101;
        msg.arg1 = up;
        mHnadler.sendMessage(msg);

    }

    /**
     * Sends total and remaining; mHnadler turns them into a done count.
     */
    private void setProgressText(final int totalsize, final int uploadcount) {
        Message msg = Message.obtain();
        msg.what = 102;
        msg.arg1 = totalsize;
        msg.arg2 = uploadcount;
        mHnadler.sendMessage(msg);

    }

    /**
     * commit writes synchronously before returning.
     */
    private void saveData(SharedPreferences sp, String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();

    }


    /**
     * Marks entry i as uploaded, using the server id as both last_id and str_id and the guid as
     * uuid.
     */
    private void setPictureButtonItem(List<PictureButtonItem> list, SysFile sysFile, int i) {

        list.get(i).setLast_id(sysFile.getId());
        list.get(i).setStr_id(sysFile.getId());
        list.get(i).setStr_uuid(sysFile.getGuid());
        list.get(i).setIntState(PictureButtonItem.STATE_SUCEED);// 设置上传成功
        list.get(i).setStatus(PictureButtonItem.PSTATE_WAIT);// 设置文件状态为待台账
        list.get(i).setStr_tv_text("上传成功");
    }

    /**
     * Runs when uploadCount reaches zero from an upload callback. It hands filesList to the grid,
     * shows 100 and closes the dialogs, and on failure shows the collected messages.
     */
    private void finishFileUpload(final int type) {


        mAdapter.setPicList(filesList);
        if (progressBarDialog.isShowing()) {
            setProgressBar(100, 0, 0);
            progressBarDialog.dismiss();
        }
        popDialog.hide();
        if (isSuccess) {
            mAdapter.notifyDataSetChanged();

        } else {
            // Drops the trailing ';' so "a;b;" is shown as "a;b".
            if (up_tishi.length()>0){
            up_tishi = up_tishi.substring(0, up_tishi.length() - 1);}
            showToastLong(up_tishi + getString(R.string.register_upaccount_up_again));
            up_tishi = "";

            mAdapter.notifyDataSetChanged();
            btn_send.setEnabled(true);
        }
    }

    /**
     * Sends the final save with stepId and the collected ids, adding weight and userId for _POUND
     * steps; the result arrives as CALLBACK_UPLOADPIC.
     */
    private void saveCustomStepsFile() {

        HashMap<String, Object> map = new HashMap<>();
        if (detail.getCode().contains("_POUND")){
        String weight = et_weight.getText().toString();
        map.put("weight",weight);
        int userId = myUser.getUserInfo().getUserId();
        map.put("userId",userId);}

        map.put("stepId",stepId);
        // Sent with its trailing comma, for example "12,15,".
        map.put("ids",fileIds);


        HttpServices.execute(this,
                new ConnectServer(CALLBACK_UPLOADPIC),
                HttpClient.getService(ApiService.class)
                        .saveCustomStepsFile(map)
        );

    }
    /**
     * 保存一些要素
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the grid's selection under selectorList, which createActivity reads back. An empty
        // grid saves nothing.
        super.onSaveInstanceState(outState);
        if (mAdapter != null) {
            if (mAdapter.getData() != null && mAdapter.getData().size() > 0) {
                outState.putParcelableArrayList("selectorList", (ArrayList<? extends Parcelable>) mAdapter.getData());
            }
        }
    }
    /**
     * Turns picker results into unsent entries, preferring realPath over path. Paths containing
     * "http" are server files already held in filesList, so they are skipped.
     */
    public List<PictureButtonItem> parseDataList(List<LocalMedia> dataList) {
        String path ;
        List<PictureButtonItem> pictureData = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            LocalMedia item = dataList.get(i);
            if (!TextUtil.isEmpty(item.getRealPath())) {
                path = item.getRealPath();
            } else {
                path = item.getPath();
            }
            if (!path.contains("http")) {

                PictureButtonItem pictureButtonItem = new PictureButtonItem();
                pictureButtonItem.setStr_value(path);//设置所包装数据
                pictureButtonItem.setIntState(PictureButtonItem.STATE_NONE);//设置上传状态
                pictureButtonItem.setMimeType(item.getMimeType());
                    pictureData.add(pictureButtonItem);

            }
        }

        return pictureData;
    }
    /**
     * Turns entries back into grid items by path. Only an extension containing "mp4" marks an item
     * as video.
     */
    public   List<LocalMedia> parseLocalMediaList(List<PictureButtonItem> dataList) {

        List<LocalMedia> pictureData = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            PictureButtonItem pictureButtonItem = dataList.get(i);

            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(pictureButtonItem.getStr_value());//设置所包装数据
            if (!TextUtil.isEmpty(pictureButtonItem.getExtension())&&pictureButtonItem.getExtension().contains("mp4")){
                localMedia.setMimeType(PictureMimeType.ofMP4());
            }

            pictureData.add(localMedia);

        }

        return pictureData;
    }

    /**
     * Deletes the picker's cache files when storage permission is granted, otherwise requests it
     * with request code 1.
     */
    private void clearCache() {
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(getContext());
        } else {
            PermissionChecker.requestPermissions(StepFileUploadAct.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
