/*
 * Lets a driver view, pick and submit the pickup and unloading weighbridge slip pictures of one
 * bulk order, together with the pickup and unloading weight or volume. On load it fetches the
 * order's stored slips and weights and fills two picture grids, each backed by a GridImageAdapter
 * and a matching PictureButtonItem list. Sending first validates the inputs. It then walks both
 * lists one entry at a time through two Handlers, uploading each local file that has no uuid and
 * collecting the file ids of the entries. Finally it posts the weights and id strings to the
 * server. Upload callbacks advance that chain, update a progress dialog through a third Handler,
 * and on the last pending upload report failures and refresh a grid.
 */
package com.meldarix.wlhy.vhc.module.order;

import android.Manifest;
import android.app.Activity;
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
import com.meldarix.wlhy.vhc.constant.ProductConfig;
import com.meldarix.wlhy.vhc.engine.FileUploadManager;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.MyUser;
import com.meldarix.wlhy.vhc.entity.PictureButtonItem;
import com.meldarix.wlhy.vhc.entity.PoundPic;
import com.meldarix.wlhy.vhc.entity.RunOrderDetail;
import com.meldarix.wlhy.vhc.entity.SysFile;
import com.meldarix.wlhy.vhc.pictureSelector.FullyGridLayoutManager;
import com.meldarix.wlhy.vhc.pictureSelector.GlideEngine;
import com.meldarix.wlhy.vhc.pictureSelector.adapter.GridImageAdapter;
import com.meldarix.wlhy.vhc.timeselector.Utils.TextUtil;
import com.meldarix.wlhy.vhc.utils.NetWorkSpeedUtils;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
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
 * 散货电子回单
 */
public class BulkTranElectronBackAct extends BaseActivity {
    private final static String TAG = "BulkTranElectronBackAct";
    private ImageView tv_title_bar_cancel;
    private TextView tv_title_bar_title;
    private TextView tv_load_weight, tv_unload_weight;
    private Button btn_send;
    private MyUser myUser;
    private SharedPreferences sp;
    private HashMap<Integer, PictureButtonItem> uploadList;
    private int CURRENT_TYPE;
    private RunOrderDetail order;
    private TextView tv_load_weight_unit, tv_unload_weight_unit;
    private GridImageAdapter deliAdapter, arriAdapter;
    private EditText load_weight, unload_weight;
    private GalleryDialog dialog;
    /**
     * 0 selects tonnage labels and the weight values from the server; any other value selects
     * volume labels and values. Read from the intent extras in initData.
     */
    private int bulkType;//运单类型

    private ProgressBarDialog progressBarDialog;

    /**
     * Set from the "unenable" extra. When true, initData also disables both weight inputs and
     * switches the title to view mode.
     */
    private boolean unable;//不可编辑时隐藏发送按钮

    /**
     * The adapters created here are the instances initGalleryView later attaches to the grids, so
     * they must exist before initUI. The cache is cleared only on a fresh start; on recreation the
     * saved selections are put back instead.
     */
    @Override
    public void createActivity(Bundle savedInstanceState) {
        //清理缓存
        if (savedInstanceState == null) clearCache();
        setContentView(R.layout.activity_bulk_elec_back);
        deliAdapter = new GridImageAdapter(this, DELI_TYPE, onItemClickListener);
        arriAdapter = new GridImageAdapter(this, ARRI_TYPE, onItemClickListener);
        //重新构建时
        if (savedInstanceState != null)
            if (savedInstanceState.getParcelableArrayList("deliSelectorList") != null)
                deliAdapter.setList(savedInstanceState.getParcelableArrayList("deliSelectorList"));

        // Restores the unloading grid's media saved by onSaveInstanceState under the same key. An
        // absent key leaves the adapter empty.
        if (savedInstanceState != null)
            if (savedInstanceState.getParcelableArrayList("arriSelectorList") != null)
                arriAdapter.setList(savedInstanceState.getParcelableArrayList("arriSelectorList"));

        // Both grids and the picker's maxSelectNum share the same limit of maxIndex (10) items.
        deliAdapter.setSelectMax(maxIndex);
        arriAdapter.setSelectMax(maxIndex);

    }


    @Override
    public void initUI() {
        tv_load_weight = findViewById(R.id.tv_load_weight);
        tv_unload_weight = findViewById(R.id.tv_unload_weight);
        tv_load_weight_unit = findViewById(R.id.tv_load_weight_unit);
        tv_unload_weight_unit = findViewById(R.id.tv_unload_weight_unit);
        load_weight = findViewById(R.id.load_weight);
        unload_weight = findViewById(R.id.unload_weight);

        progressBarDialog=new ProgressBarDialog(this);
        RecyclerView deli_recycler = findViewById(R.id.deli_recycler);
        RecyclerView arri_recycler = findViewById(R.id.arri_recycler);
        // initGalleryView returns the adapter already held in the field, so these assignments keep
        // the instances from createActivity and only attach them to three-column grids.
        deliAdapter = initGalleryView(deli_recycler, DELI_TYPE);
        arriAdapter = initGalleryView(arri_recycler, ARRI_TYPE);

        btn_send = findViewById(R.id.btn_send);
        tv_title_bar_cancel = findViewById(R.id.iv_title_bar_cancel);
        tv_title_bar_title = findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText(getString(R.string.bulk_elec_back_title));

        tv_title_bar_cancel.setOnClickListener(this);
        btn_send.setOnClickListener(this);


        // Activity-private preferences. onFailure stores each failed file's path here, keyed by
        // its uuid.
        sp = getPreferences(Activity.MODE_PRIVATE);

        //重构HashMap
        uploadList = new HashMap<>();
        //获取网速
        new NetWorkSpeedUtils(this, mHnadler).startShowNetSpeed();
    }


    @Override
    public void initData() {
        // The user is needed later for the userId parameter of the submit request.
        myUser = MyUserManager.getInstance(BulkTranElectronBackAct.this).getUser();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The order extra is required, because iniGallery and the submit both read its id. A
            // missing bundle leaves order null.
            order = (RunOrderDetail) bundle.getSerializable("order");
            bulkType = bundle.getInt("bulkType", 0);
            unable = bundle.getBoolean("unenable", false);
        }

        //不可用，隐藏发送按钮
        if(unable){
              // View-only mode: nothing can be sent or edited, and the pictures can only be
              // previewed.
              btn_send.setVisibility(View.GONE);
              load_weight.setEnabled(false);
              unload_weight.setEnabled(false);
              tv_title_bar_title.setText(getString(R.string.bulk_elec_look));
        }

        // The fetch runs last, so its response overwrites both weight fields and both slip lists.
        iniGallery();

    }

    //初始化文件数据
    private void iniGallery() {
        // Requests the order's stored slip pictures. The response is handled under
        // CALLBACK_GET_PIC in successCallBack, and ConnectServer disables the send button while
        // the request runs.
        dialog = new GalleryDialog(this);
        //添加参数
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", order.getId());
        HttpServices.execute(this, new ConnectServer(CALLBACK_GET_PIC), HttpClient.getService(ApiService.class).getPoundPic(params));

    }


    // 初始化图片组件
    private GridImageAdapter initGalleryView(RecyclerView deli_recycler, int type) {
        // Picks the existing adapter by type instead of creating one, so the grid shows the same
        // instance the rest of the class updates.
        GridImageAdapter adapter = type == DELI_TYPE ? deliAdapter : arriAdapter;
        FullyGridLayoutManager manager = new FullyGridLayoutManager(BulkTranElectronBackAct.this, 3, GridLayoutManager.VERTICAL, false);
        deli_recycler.setLayoutManager(manager);
        // Uses three columns with 8dp spacing converted to pixels, and no spacing at the outer
        // edges.
        deli_recycler.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(this, 8), false));
        deli_recycler.setAdapter(adapter);
        return adapter;
    }


    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too fast are ignored before any action is taken.
        if (ClickUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.btn_send:
                uploadPic();
                break;
            default:
                break;
        }
    }


    //检验列表数据
    private boolean checkData(ArrayList<PictureButtonItem> arrayList) {
        // Collects the 1-based numbers of entries with no picture path; the last entry is exempt.
        // For example, three entries with the first two empty give "磅单1,磅单2" once the trailing
        // comma is cut. That text is shown with the not-selected message and the method returns
        // false.
        StringBuilder sBuilder = new StringBuilder();
        int n = 0;
        for (PictureButtonItem item : arrayList) {
            ++n;
            if (n != arrayList.size() && TextUtils.isEmpty(item.getStr_value())) {
                sBuilder.append("磅单" + n + ",");
            }
        }
        if (!TextUtils.isEmpty(sBuilder.toString())) {
            String pName = sBuilder.toString();
            pName = pName.substring(0, pName.length() - 1); //去除最后一个,
            showToastLong(pName + ":" + getString(R.string.wrong_not_select_pic));
            return false;
        }
        return true;
    }

    /**
     * Upper bound on the number of pictures per grid, shared by setSelectMax and the picker.
     */
    private final int maxIndex = 10;//最多对应的回单数
    private int sposition = 0;
    /**
     * Gathers each failed file's text, each ending in ';', until finishFileUpload shows the texts
     * and resets them.
     */
    private String up_tishi = "";

    private void uploadPic() {
        // Each send starts from a clean state: the success flag is set and both id strings are
        // emptied, because the chain rebuilds them from every list entry.
        uploadList.clear();
        isSuccess = true;
        deliFileIds = "";
        arriFileIds = "";

        //判断重量是不是为空
        if (TextUtil.isEmpty(load_weight.getText().toString()) || "0".equals(load_weight.getText().toString()) || "0.0".equals(load_weight.getText().toString())) {
            // An empty pickup weight, "0" or "0.0" counts as missing; other zero spellings such as
            // "0.00" pass this check.
            showToastShort("请输入" + tv_load_weight.getText().toString());
            return;
        }

        //提货磅单
        if (deliPoundsList.size() == 0) {
            // At least one pickup slip is mandatory.
            showToastShort("请上传提货磅单图片");
            return;
        }

        // Unloading data must come as a pair. No weight and no slips goes on; no weight with slips
        // stops with a prompt; a weight with no slips also stops.
        if (TextUtil.isEmpty(unload_weight.getText().toString()) || "0".equals(unload_weight.getText().toString()) || "0.0".equals(unload_weight.getText().toString())) {
            //判断磅单卸货
            if (arriPoundsList.size() > 0) {
                if (TextUtil.isEmpty(unload_weight.getText().toString()) || "0".equals(unload_weight.getText().toString()) || "0.0".equals(unload_weight.getText().toString())) {
                    showToastShort("请输入" + tv_unload_weight.getText().toString());
                }
                return;
            }

        } else {
            if (arriPoundsList.size() == 0) {
                showToastShort("请上传卸货磅单图片");
                return;
            }
        }

        //统计待上传的文件
        uploadCount = 0;

        // Counts entries that have a local path but no uuid, since only those are uploaded. The
        // count sets the progress total and decides when finishFileUpload runs.
        for (PictureButtonItem item : deliPoundsList) {
            if (!TextUtils.isEmpty(item.getStr_value())) {
                //uuid为空表示尚未上传到服务端
                if (TextUtils.isEmpty(item.getStr_uuid())) {
                    //上传个数+1
                    uploadCount++;
                    uploadList.put(0, item);
                }
            }
        }

        for (PictureButtonItem item : arriPoundsList) {
            if (!TextUtils.isEmpty(item.getStr_value())) {
                //uuid为空表示尚未上传到服务端
                if (TextUtils.isEmpty(item.getStr_uuid())) {
                    //上传个数+1
                    uploadCount++;
                    uploadList.put(0, item);
                }
            }
        }

        totalSize = uploadCount;
        // With nothing new to upload, no progress dialog appears and the chain only gathers stored
        // ids before submitting.
        if (totalSize > 0) {
            progressBarDialog.show();
            progressBarDialog.setProgress(0);
            progressBarDialog.setCurrentNum("0", totalSize + "");
        }

        // These counters start at the full list sizes and drop once per entry, whether it is
        // uploaded or not. The chain reads them to compute the next index.
        uploadDeliCount = deliPoundsList.size();
        uploadArriCount = arriPoundsList.size();

        // Starts the chain with the pickup list; the unloading list and the submit follow through
        // the handlers.
        uploadfiles();

}

    //逐个上传提货磅单文件
    private void uploadNewDeliPic(int index) {
        HashMap<String, Object> pms = new HashMap<>();
        // An entry with a path and no uuid is uploaded, and the chain resumes from its callback.
        // Any other entry is handled at once: its stored id is kept when it has both an id and a
        // path, then the counter drops and the next step is queued.
        if (!TextUtils.isEmpty(deliPoundsList.get(index).getStr_value()) && TextUtils.isEmpty(deliPoundsList.get(index).getStr_uuid())) {
            FileUploadManager.uploadPro(this, index, deliPoundsList.get(index).getStr_value(), pms, new MyFileUpload(index, DELI_TYPE, CALL_BACK_UPLOAD_NEW));
        } else {
            if (!TextUtils.isEmpty(deliPoundsList.get(index).getStr_id()) && !TextUtils.isEmpty(deliPoundsList.get(index).getStr_value())) {
                // Ids are joined with a trailing comma, such as "12,15,", the same form the upload
                // callbacks append.
                deliFileIds = deliFileIds + deliPoundsList.get(index).getStr_id() + ",";
            }
            // Lowering the counter before uploadfiles is what moves the index forward. Without it,
            // the same entry would be handled again.
            uploadDeliCount--;
            uploadfiles();
        }
    }

    /**
     * Number of files that really need uploading in this send, fixed at its start. Used as the
     * denominator for progress and as the single-file test in onProgress.
     */
    private int totalSize = 0;
    /**
     * Remaining uploads. Each success or failure callback lowers it, and reaching zero triggers
     * finishFileUpload.
     */
    private int uploadCount;
    /**
     * Entries of each list not yet handled by the chain. The list size minus this value is the
     * next index.
     */
    private int uploadDeliCount = 0, uploadArriCount = 0;

    private void uploadNewArriPic(int index) {
        // Works like uploadNewDeliPic for the unloading list, but calls uploadPro without a
        // parameter map.
        if (!TextUtils.isEmpty(arriPoundsList.get(index).getStr_value()) && TextUtils.isEmpty(arriPoundsList.get(index).getStr_uuid())) {
            FileUploadManager.uploadPro(this, index, arriPoundsList.get(index).getStr_value(), new MyFileUpload(index, ARRI_TYPE, CALL_BACK_UPLOAD_NEW));
        } else {
            if (!TextUtils.isEmpty(arriPoundsList.get(index).getStr_id()) && !TextUtils.isEmpty(arriPoundsList.get(index).getStr_value())) {
                arriFileIds = arriFileIds + arriPoundsList.get(index).getStr_id() + ",";
            }
            uploadArriCount--;
            uploadfiles();
        }
    }


    /**
     * Grid type codes. They are also given to GridImageAdapter and come back through the click and
     * upload callbacks.
     */
    private final int DELI_TYPE = 0;//提货磅单
    private final int ARRI_TYPE = 1;//卸货磅单

    /**
     * Request codes that select the branch in successCallBack and failCallBack.
     */
    private final int CALLBACK_DEL_FILE = 1;
    public final int CALLBACK_GET_PIC = 0;
    public final int CALLBACK_UPLOADPIC = 2;
    public final int CALL_BACK_UPLOAD_NEW = 3;


    /**
     * Shared callback for the fetch and submit requests. type selects the handler branch; key is
     * always -1, because the only constructor sets it so.
     */
    private class ConnectServer implements CommCallBack<Map<String, Object>> {

        int type, key;

        public ConnectServer(int type) {
            this.key = -1;
            this.type = type;
        }

        @Override
        public void onStart() {
            // Disables send while a request runs, and onCompleted enables it again. A blocking
            // dialog is shown meanwhile.
            btn_send.setEnabled(false);
            popDialog.show(BulkTranElectronBackAct.this, 1);
        }

        @Override
        public void onNext(Map<String, Object> map) {
            BaseResponse response = new BaseResponse(map);
            // Branches on the response's success flag; failures go to failCallBack with the
            // request type.
            if (response.success) {
                BulkTranElectronBackAct.this.successCallBack(type, response);
            } else {
                BulkTranElectronBackAct.this.failCallBack(type, response, key);
            }
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
            btn_send.setEnabled(true);
        }
    }

    //处理回调
    private void successCallBack(int type, BaseResponse response) {
        PoundPic poundPic;
        switch (type) {
            case CALLBACK_GET_PIC://获取回单成功

                // bulkType 0 reads the weight fields and any other value reads the volume fields.
                // A value is shown only when its slip list is non-empty; otherwise "0" is shown,
                // which uploadPic treats as missing.
                poundPic = response.getObj(PoundPic.class);

                //有磅单时显示对应的吨位或方数
                if(bulkType==0){
                     if (poundPic.getDeli_pounds()!=null&&poundPic.getDeli_pounds().size() > 0) {
                         load_weight.setText(poundPic.getDeliWeight() + "");
                     } else {
                         load_weight.setText("0");
                     }

                     if (poundPic.getArri_pounds()!=null&&poundPic.getArri_pounds().size() > 0) {
                         unload_weight.setText(poundPic.getArriWeight() + "");
                     } else {
                         unload_weight.setText("0");
                     }
       

                }else{
                     if (poundPic.getDeli_pounds()!=null&&poundPic.getDeli_pounds().size() > 0) {
                            load_weight.setText(poundPic.getDeliVolume()+ "");
                     } else {
                            load_weight.setText("0");
                     }

                     if (poundPic.getArri_pounds()!=null&&poundPic.getArri_pounds().size() > 0) {
                            unload_weight.setText(poundPic.getArriVolume()+ "");
                     } else {
                            unload_weight.setText("0");
                     }
                }            

                // Index 0 holds the pickup slips and index 1 the unloading slips, matching the
                // loop below that picks the target list by index.
                List<List<PoundPic.Pounds>> mList = new ArrayList<>();
                mList.add(poundPic.getDeli_pounds());
                mList.add(poundPic.getArri_pounds());
                //清空原数据
                if (deliPoundsList != null) {
                    deliPoundsList.clear();
                }
                if (arriPoundsList != null) {
                    arriPoundsList.clear();
                }

                //添加新数据
                for (int i = 0; i < mList.size(); i++) {
                    ArrayList<PictureButtonItem> pictureButtonItems = null;
                    if (i == 0) {
                        pictureButtonItems = deliPoundsList;
                    } else if (i == 1) {
                        pictureButtonItems = arriPoundsList;
                    }
                    // A missing server list leaves its target list empty.
                    if (mList.get(i) == null) {
                        continue;
                    }

                    for (PoundPic.Pounds pounds : mList.get(i)) {
                        // Server entries carry a uuid and use the file id as both last and current
                        // id. The send chain therefore skips uploading them and reuses their ids.
                        PictureButtonItem item = new PictureButtonItem(pounds.getStatus(), pounds.getUuid(), pounds.getFilePath(), pounds.getStatus_name());
                        item.setIntState(PictureButtonItem.STATE_SUCEED);
                        item.setLast_id(pounds.getFileId());
                        item.setStr_id(pounds.getFileId());
                        pictureButtonItems.add(item);
                    }
                }

                // Each grid is rebuilt from its list, so a grid position matches the list index.
                deliAdapter.setList(parseLocalMediaList(deliPoundsList));
                deliAdapter.setPicList(deliPoundsList);
                deliAdapter.notifyDataSetChanged();

                arriAdapter.setList(parseLocalMediaList(arriPoundsList));
                arriAdapter.setPicList(arriPoundsList);
                arriAdapter.notifyDataSetChanged();

                // Labels and units are set after the data, from the same bulkType.
                paresBulkType();

                break;
            case CALLBACK_UPLOADPIC:
                showToastShort("磅单上传成功");

                //运单状态未到25时，通知定位SDK运单结束
                if (ProductConfig.NEED_LOCATION_SDK_SCENE() != 0 && order.getStatus() < 25) {
                    locationApiStop(getShippingNoteInfo(), order.getId(), ()->{
                        order.setStatus(25);
                    });
                }
                break;
        }
    }

    /**
     *  根据运单类型显示吨位或方数
     */
    private void paresBulkType(){
        // bulkType 0 shows tonnage labels and the unit 吨; any other value shows volume labels and
        // 方.
        tv_load_weight.setText(bulkType == 0 ? "提货吨位" : "提货方数");
        load_weight.setHint(bulkType != 0 ? "提货方数" : "提货吨位");

        tv_unload_weight.setText(bulkType == 0 ? "卸货吨位" : "卸货方数");
        unload_weight.setHint(bulkType != 0 ? "卸货方数" : "卸货吨位");

        tv_load_weight_unit.setText(bulkType == 0 ? "吨" : "方");
        tv_unload_weight_unit.setText(bulkType != 0 ? "方" : "吨");
    }

    private ShippingNoteInfo[] getShippingNoteInfo() {

        // Builds one shipping note from the order's number, region codes, coordinates and
        // addresses, with a fixed serial number "0000". It is returned as a one-element array.
        ShippingNoteInfo info = new ShippingNoteInfo();

        info.setShippingNoteNumber(order.getNo());

        info.setSerialNumber("0000");

        info.setStartCountrySubdivisionCode(order.getFromcode());

        info.setEndCountrySubdivisionCode(order.getTocode());

        info.setStartLatitude(order.getFromLat());

        info.setStartLongitude(order.getFromLon());

        info.setStartLocationText(order.getFromAddr());

        info.setEndLatitude(order.getToLat());

        info.setEndLongitude(order.getToLon());

        info.setEndLocationText(order.getToAddr());

        return new ShippingNoteInfo[]{info};
    }


    private void uploadfiles() {
        // Queues the next chain step, with the message code carrying the remaining pickup count.
        // Going through a Handler runs each step on a later loop turn of the handler's thread
        // instead of nesting calls.
        linkhttphandler.sendEmptyMessage(uploadDeliCount);
    }

    private Handler linkhttphandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // what is the remaining pickup count. Zero hands over to the unloading handler;
            // otherwise the next index is the size minus the remaining count. For example, size 3
            // gives indexes 0, 1 and 2 for counts 3, 2 and 1.
            if (msg.what == 0) {
                linkhttphandler2.sendEmptyMessage(uploadArriCount);
            } else {
                uploadNewDeliPic(deliPoundsList.size() - uploadDeliCount);
            }
            super.handleMessage(msg);
        }
    };

    private Handler linkhttphandler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Zero remaining unloading entries means both lists are done, so the weights and
            // collected ids are submitted. Otherwise the index is computed as for pickups.
            if (msg.what == 0) {
                upLoadPoundPic();
            } else {
                uploadNewArriPic(arriPoundsList.size() - uploadArriCount);
            }
            super.handleMessage(msg);
        }
    };


    private void failCallBack(int type, BaseResponse response, int key) {
        switch (type) {
            case CALLBACK_GET_PIC:
                // A failed fetch shows a timeout message, whatever the server code.
                showToastLong(getString(R.string.net_timeout_error));
                break;
            case CALLBACK_DEL_FILE:
                // Code 1001 shows the server's own message; other codes show a generic retry text.
                switch (response.getCode()) {
                    case 1001:
                        showToastShort(response.msg);
                        break;
                    default:
                        showToastShort(getString(R.string.order_elec_back_del_again));
                        break;
                }
                break;

            case CALLBACK_UPLOADPIC:
                // A rejected submit shows the server message and closes the progress dialog.
                showToastShort(response.msg);
                progressBarDialog.dismiss();
                break;
            default:
                break;
        }
    }

    private Handler mHnadler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101://更新进度
                    // arg1 is the percentage computed in setProgressBar.
                    progressBarDialog.setProgress(msg.arg1);
                    break;
                case 102://更新已上传个数
                    // arg1 is the total and arg2 the remaining count, so the dialog shows done of
                    // total. For example, arg1 4 and arg2 1 give 3 of 4.
                    progressBarDialog.setCurrentNum((msg.arg1 - msg.arg2) + "", msg.arg1 + "");

                    break;
                case NetWorkSpeedUtils.MSG_NET_SPEED://显示网速
                    // obj carries the speed text produced by NetWorkSpeedUtils.
                    progressBarDialog.showNetSpeed("当前网速： " + msg.obj.toString());
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private void setProgressBar(int progress, int total, int uploadCount) {
        int progressNew = 0;
        // A negative progress means the value is derived from counts. For example, total 4 with 1
        // remaining gives (3/4)*100 = 75. Callers pass a negative value only together with
        // totalSize and the remaining uploadCount.
        if (progress < 0) {
            progressNew = (int) (((float) (total - uploadCount) / total) * 100);
        } else {
            progressNew = progress;
        }
        // Posts to mHnadler instead of changing the dialog directly, so the dialog changes on that
        // handler's thread whichever thread calls this.
        Message msg = Message.obtain();
        msg.what = 101;
        msg.arg1 = progressNew;
        mHnadler.sendMessage(msg);
    }

    private void setProgressText(int totalI, int uploadCountI) {
        Message msg = Message.obtain();
        msg.what = 102;
        msg.arg1 = totalI;
        msg.arg2 = uploadCountI;
        mHnadler.sendMessage(msg);
    }

    private void saveData(SharedPreferences sp, String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns after the save is done.
        editor.commit();
    }

    private class MyFileUpload implements FileUploadManager.FileUploadProgressCB {

        int key, type, status;

        public MyFileUpload(int key, int type, int status) {
            // key is the index of the entry in its list and type the grid it belongs to; both
            // decide which entry a callback updates.
            this.key = key;
            this.type = type;
            this.status = status;
        }

        @Override
        public void onProgress(int progress) {
            //只有一个文件时按该文件的进度显示，完成前最多显示到99
            if (totalSize == 1) {
                // Capping at 99 leaves 100 for finishFileUpload, which sets it just before closing
                // the dialog.
                if (progress >= 99) {
                    setProgressBar(99, 0, 0);
                } else {
                    setProgressBar(progress, 0, 0);
                }
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object o, SysFile file) {
            // The callback object is cast to the list index. Null or negative means it cannot be
            // matched, so the result is ignored with no counter change.
            if (o == null) return;
            int key = (int) o;
            if (key < 0) return;

            // Order matters here: the entry gets its server id and uuid and the id is appended
            // before the type counter drops. Only then does uploadfiles compute the next index.
            uploadCount--;

            //连续上传的处理
            if (type == DELI_TYPE) {
                setPictureButtonItem(deliPoundsList, file, key);
                deliFileIds = deliFileIds + file.getId() + ",";
                uploadDeliCount--;
            }
            if (type == ARRI_TYPE) {
                setPictureButtonItem(arriPoundsList, file, key);
                arriFileIds = arriFileIds + file.getId() + ",";
                uploadArriCount--;
            }

            // Queuing the next step from this callback makes uploads sequential: the next file
            // starts only after this one reports.
            uploadfiles();

            if (progressBarDialog.isShowing()) {

                setProgressText(totalSize, uploadCount);
                setProgressBar(-1, totalSize, uploadCount);
            }
            // Only the callback that brings uploadCount to zero finishes, and its type picks which
            // grid is redrawn.
            if (uploadCount == 0) {
                finishFileUpload(type);
            }
        }

        @Override
        public void onFailure(Object o, String msg) {
            if (o == null) return;
            int key = (int) o;

            uploadCount--;

            // A single failure marks the whole send as unsuccessful, so finishFileUpload shows the
            // collected messages.
            isSuccess = false;

            if (type == DELI_TYPE) {
                deliPoundsList.get(key).setIntState(PictureButtonItem.STATE_FAIL);
                // The message numbers the entry from 1; for example, index 0 gives 提货磅单1.
                deliPoundsList.get(key).setStr_tv_text("提货磅单" + (key + 1) + "上传失败," + msg);
                // The failed path is saved in preferences, keyed by the entry's uuid.
                saveData(sp, deliPoundsList.get(key).getStr_uuid(), deliPoundsList.get(key).getStr_value());
                up_tishi = up_tishi + deliPoundsList.get(key).getStr_tv_text() + ";";

                uploadDeliCount--;
            }


            if (type == ARRI_TYPE) {
                arriPoundsList.get(key).setIntState(PictureButtonItem.STATE_FAIL);
                arriPoundsList.get(key).setStr_tv_text("卸货磅单" + (key + 1) + "上传失败," + msg);
                saveData(sp, arriPoundsList.get(key).getStr_uuid(), arriPoundsList.get(key).getStr_value());
                up_tishi = up_tishi + arriPoundsList.get(key).getStr_tv_text() + ";";
                uploadArriCount--;
            }

            // The chain still moves past a failed entry, so the submit goes out with the ids
            // gathered for the other entries.
            uploadfiles();

            if (progressBarDialog.isShowing()) {
                setProgressText(totalSize, uploadCount);
                setProgressBar(-1, totalSize, uploadCount);
            }

            if (uploadCount == 0)
                finishFileUpload(type);
        }
    }

    /**
     * 上传成功后更新对应条目
     */
    private void setPictureButtonItem(List<PictureButtonItem> deliPoundsList, SysFile file, int key) {
        // Storing the uuid marks the entry as uploaded, so a later send skips it and reuses its
        // id. The status is set to PSTATE_WAIT.
        deliPoundsList.get(key).setLast_id(file.getId());
        deliPoundsList.get(key).setStr_id(file.getId());
        deliPoundsList.get(key).setStr_uuid(file.getGuid());
        deliPoundsList.get(key).setIntState(PictureButtonItem.STATE_SUCEED);
        deliPoundsList.get(key).setStatus(PictureButtonItem.PSTATE_WAIT);
        deliPoundsList.get(key).setStr_tv_text("上传成功");
    }

    private boolean isSuccess = true;//是否所有的文件都上传成功


    private void finishFileUpload(int type) {
        GridImageAdapter adapter = null;
        // Both adapters get the current lists, but only the grid of the finishing type is redrawn
        // below.
        deliAdapter.setPicList(deliPoundsList);
        arriAdapter.setPicList(arriPoundsList);
        if (type == DELI_TYPE) {
            adapter = deliAdapter;
        } else if (type == ARRI_TYPE) {
            adapter = arriAdapter;
        }

        // Progress jumps to 100 before the dialog closes. The request dialog is hidden as well.
        if (progressBarDialog.isShowing()) {
            setProgressBar(100, 0, 0);
            progressBarDialog.dismiss();
        }
        popDialog.hide();
        if (isSuccess) {
            adapter.notifyDataSetChanged();
        } else {
            // Drops the trailing ';' before adding the retry hint, then clears the texts for the
            // next send and enables send again.
            if (up_tishi.length() > 0) {
                up_tishi = up_tishi.substring(0, up_tishi.length() - 1);
            }
            showToastLong(up_tishi + getString(R.string.register_upaccount_up_again));
            up_tishi = "";
            adapter.notifyDataSetChanged();
            btn_send.setEnabled(true);
        }
    }


    private String deliFileIds = "";
    private String arriFileIds = "";

    private void upLoadPoundPic() {
        // 提交磅单重量和文件id
        HashMap<String, Object> params = new HashMap<>();
        // Ids are sent as the comma-terminated strings built by the chain, and the weights exactly
        // as typed. The result comes back under CALLBACK_UPLOADPIC.
        params.put("orderId", order.getId());
        params.put("userId", myUser.getUserInfo().getUserId());
        params.put("deliWeight", load_weight.getText().toString());
        params.put("deliPicIds", deliFileIds);
        params.put("arriWeight", unload_weight.getText().toString());
        params.put("arriPicIds", arriFileIds);
        HttpServices.execute(this, new ConnectServer(CALLBACK_UPLOADPIC), HttpClient.getService(ApiService.class).upLoadPoundPic(params));
    }

    //保存已选图片
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-empty selections are saved, as the adapters' LocalMedia lists; createActivity
        // reads the same keys back.
        if (deliAdapter != null && deliAdapter.getData() != null && deliAdapter.getData().size() > 0)
            outState.putParcelableArrayList("deliSelectorList", (ArrayList<? extends Parcelable>) deliAdapter.getData());
        if (arriAdapter != null && arriAdapter.getData() != null && arriAdapter.getData().size() > 0)
            outState.putParcelableArrayList("arriSelectorList", (ArrayList<? extends Parcelable>) arriAdapter.getData());
    }


    private GridImageAdapter.onItemClickListener onItemClickListener = new GridImageAdapter.onItemClickListener() {
        GridImageAdapter mAdapter = null;

        @Override
        public void onAddPicClick(int f_type) {
            // Remembers which adapter the picker serves and hands it to the result callback. The
            // grid's current media are passed as the selection, so the picker returns the whole
            // selection rather than just the additions. Images and videos are allowed; images are
            // compressed at quality 80 and videos record up to 30 seconds.
            if (f_type == DELI_TYPE) {
                mAdapter = deliAdapter;
            } else if (f_type == ARRI_TYPE) {
                mAdapter = arriAdapter;
            }
            //主动调用图片选择器
            PictureSelector.create(BulkTranElectronBackAct.this)
                    .openGallery(PictureMimeType.ofAll())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .isWeChatStyle(true)// 是否开启微信图片选择风格
                    .isWithVideoImage(true)
                    .selectionData(mAdapter.getData())
                    .isCompress(true)// 是否压缩 true or false
                    .compressQuality(80)// 图片压缩后输出质量 0~ 100
                    .maxSelectNum(maxIndex)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .imageSpanCount(4)// 每行显示个数
                    .recordVideoSecond(30)//视频30秒
                    .forResult(new MyResultCallback(mAdapter, f_type));
        }

        @Override
        public void onDelPicClick(int type, int position) {


            // The grid position is used directly as the list index. last_id holds the stored file
            // id, which is looked up in the id string.
            if (type == DELI_TYPE) {
                String mp4 = deliPoundsList.get(position).getLast_id();
                deliPoundsList.remove(position);
                if (deliFileIds.contains(mp4)) {
                    deliFileIds.replace(mp4 + ",", "");
                }
            } else if (type == ARRI_TYPE) {
                String mp4 = arriPoundsList.get(position).getLast_id();
                arriPoundsList.remove(position);
                if (arriFileIds.contains(mp4)) {
                    arriFileIds.replace(mp4 + ",", "");
                }
            }
        }

        @Override
        public void onItemClick(View v, int position, int type) {
            if (type == DELI_TYPE) {
                mAdapter = deliAdapter;
            } else if (type == ARRI_TYPE) {
                mAdapter = arriAdapter;
            }


            //外部预览
            List<LocalMedia> selectList = mAdapter.getData();
            // Opens a full-screen preview of the tapped grid's media at the tapped position. An
            // empty grid opens nothing.
            if (selectList.size() > 0) {
                PictureSelector.create(BulkTranElectronBackAct.this)
                        .themeStyle(R.style.picture_default_style)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(position, selectList);
            }
        }
    };

    //结果回调
    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        /**
         * Held weakly, so a pending picker result does not keep the adapter reachable.
         */
        private WeakReference<GridImageAdapter> mAdapterWeakReference;
        private int type;

        public MyResultCallback(GridImageAdapter adapter, int type) {
            mAdapterWeakReference = new WeakReference<>(adapter);
            this.type = type;
        }


        @Override
        public void onResult(List<LocalMedia> result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Orders the result by each item's position value before the grid is replaced with
                // it.
                Collections.sort(result, (o1, o2) -> Double.compare(o1.getPosition(), o2.getPosition()));
            }
            GridImageAdapter mAdapter = mAdapterWeakReference.get();
            if (mAdapter != null) {
                mAdapter.setList(result);
            }
            // After the new selection is added, the list keeps each selected path once. It then
            // takes the grid's order, so a grid position is its index; older APIs keep its order.
            if (type == 0) {
                deliPoundsList.addAll(parseDataList(mAdapter.getData()));
                mAdapter.keepSelectedOnce(deliPoundsList);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // A TreeSet keyed by path keeps the first entry found for each path. Since
                    // addAll put the new entries after the existing ones, an entry that is already
                    // uploaded keeps its uuid and id over a fresh duplicate.
                    deliPoundsList = deliPoundsList.stream()
                            .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(item -> item.getStr_value()))), ArrayList::new));
                    // indexOf looks up each path in the adapter, so the list follows the grid's
                    // order. On older APIs this block is skipped and the adapter's pic list is not
                    // reassigned.
                    deliPoundsList.sort(Comparator.comparingInt(b -> mAdapter.indexOf(b.getStr_value())));
                    mAdapter.setPicList(deliPoundsList);
                }
            } else if (type == 1) {
                arriPoundsList.addAll(parseDataList(mAdapter.getData()));
                mAdapter.keepSelectedOnce(arriPoundsList);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    arriPoundsList = arriPoundsList.stream()
                            .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(item -> item.getStr_value()))), ArrayList::new));
                    arriPoundsList.sort(Comparator.comparingInt(b -> mAdapter.indexOf(b.getStr_value())));
                    mAdapter.setPicList(arriPoundsList);
                }
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCancel() {
            // Cancelling only logs; the grid and its list stay as they were.
            Log.i(TAG, "PictureSelector Cancel");
        }

    }

    //提货磅单图片集合
    private ArrayList<PictureButtonItem> deliPoundsList = new ArrayList<>();
    //卸货磅单图片集合
    private ArrayList<PictureButtonItem> arriPoundsList = new ArrayList<>();

    public Context getContext() {
        return BulkTranElectronBackAct.this;
    }

    // 清理裁剪和压缩后的图片缓存，没有权限时先申请
    private void clearCache() {
        // With storage write permission the picker's cache directory is emptied; otherwise the
        // permission is requested with request code 1 and the cache is left untouched.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(getContext());
        } else {
            PermissionChecker.requestPermissions(BulkTranElectronBackAct.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    public List<PictureButtonItem> parseDataList(List<LocalMedia> mediaList) {
        List<PictureButtonItem> pictureButtonItems = new ArrayList<>();
        for (int i = 0; i < mediaList.size(); i++) {
            LocalMedia media = mediaList.get(i);
            String path;
            //优先使用真实路径
            if (!TextUtil.isEmpty(media.getRealPath())) {
                path = media.getRealPath();
            } else {
                path = media.getPath();
            }
            if (!path.contains("http")) {
                PictureButtonItem item = new PictureButtonItem();
                item.setStr_value(path);
                // STATE_NONE and the missing uuid make the send chain upload this file.
                item.setIntState(PictureButtonItem.STATE_NONE);
                item.setMimeType(media.getMimeType());
                pictureButtonItems.add(item);
            }
        }
        return pictureButtonItems;
    }

    public List<LocalMedia> parseLocalMediaList(List<PictureButtonItem> pictureButtonItems) {
        List<LocalMedia> mediaList = new ArrayList<>();
        for (int i = 0; i < pictureButtonItems.size(); i++) {
            PictureButtonItem item = pictureButtonItems.get(i);
            LocalMedia media = new LocalMedia();
            // Only the path is carried over, plus an MP4 MIME type when the extension contains
            // "mp4"; the other fields keep the LocalMedia defaults.
            media.setPath(item.getStr_value());
            if (!TextUtil.isEmpty(item.getExtension())) {
                if (item.getExtension().contains("mp4")) {
                    media.setMimeType(PictureMimeType.ofMP4());
                }
            }
            mediaList.add(media);
        }
        return mediaList;
    }

}
