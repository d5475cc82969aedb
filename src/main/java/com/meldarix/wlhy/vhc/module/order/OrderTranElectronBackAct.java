/*
 * Shows the receipt photos of one order in a grid, lets the user add, replace or delete them, and
 * uploads the ones that need it. Loading asks the server for the existing pictures and the receipt
 * address. The grid ends with a placeholder cell that opens the photo picker, and sposition links
 * a tapped cell to picker results and server deletes. Sending collects the cells to upload and
 * requests a guid per grid index; linkhttphandler then uploads one file per message, and each
 * upload callback queues the next. Progress goes through mHnadler to a dialog, and a drained queue
 * may call locationApiStop.
 */
package com.meldarix.wlhy.vhc.module.order;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ActivitysUtil;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.L;
import com.meldarix.wlhy.vhc.common.util.StringUtil;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.common.widget.dialog.ProgressBarDialog;
import com.meldarix.wlhy.vhc.constant.ProductConfig;
import com.meldarix.wlhy.vhc.engine.FileUploadManager;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.MyUser;
import com.meldarix.wlhy.vhc.entity.PicObject;
import com.meldarix.wlhy.vhc.entity.PictureButtonItem;
import com.meldarix.wlhy.vhc.entity.RunOrderDetail;
import com.meldarix.wlhy.vhc.entity.SysFile;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoActivity;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoUtil;
import com.meldarix.wlhy.vhc.timeselector.Utils.TextUtil;
import com.meldarix.wlhy.vhc.utils.NetWorkSpeedUtils;
import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTranElectronBackAct extends BaseActivity {
    /**
     * Index of the grid cell last tapped or whose delete button was pressed. onActivityResult,
     * setItemData and the CALLBACK_DEL_FILE success path all act on this cell, so it must be set
     * before the picker or the delete request starts.
     */
    private int sposition =0;
    private ImageView tv_title_bar_cancel;
    private TextView tv_title_bar_title,tv_address,remark;
    private GridView gdv_pic;
    private Button btn_send;
    private GalleryDialog dialog;
    private MyUser myUser;
    /**
     * Request tags passed to ConnectServer; successCallBack and failCallBack switch on them to
     * route each server reply.
     */
    private final int CALLBACK_DEL_FILE=1;
    public final int CALLBACK_GET_PIC=0;
    public final int CALLBACK_GET_GUID=2;
    public final int CALL_BACK_UPLOAD_NEW =3;
    public final int CALL_BACK_ADDRESS =4;
    /**运单*/
    private RunOrderDetail order;
    /**
     * Receipt type read from the intent extras, 0 when absent. It is sent with the picture and
     * guid requests, and onStart loads the remark only when it is 0.
     */
    private int type;
    /**
     * Grid model in display order. After a picture load its last element is the placeholder cell,
     * and checkData, uploadPic and delItem all treat the last element as that placeholder rather
     * than a photo.
     */
    private ArrayList<PictureButtonItem> dataList=new ArrayList<PictureButtonItem>();
    /**
     * Activity-private preferences that map a server guid to the local image path of a failed
     * upload; onFailure writes them and the picture reload reads them.
     */
    private SharedPreferences sp;
    /**
     * Collects the labels of failed cells, each followed by "、". finishFileUpload trims the final
     * separator, shows the labels and clears this field.
     */
    private String up_tishi="";
    /**
     * Order status taken from the picture list. At 30 or above, sending is disabled and taps on
     * the placeholder and on upload-failed cells are refused.
     */
    private int order_status=0;
    private GalleryAdapter adapter=new GalleryAdapter();
    /**
     * Number of files in the current send round. Together with uploadCount, the number still
     * pending, it drives the progress percentage and the done/total counter.
     */
    private int totalSize = 0;/**需要上传文件总数*/
    private ProgressBarDialog progressBarDialog;
    //用于上传大文件的参数设置
    private List<Map.Entry<String, String>> listmap = new ArrayList<>();
    /**
     * Guids of the files uploaded successfully in the current round; it is cleared on every send.
     */
    private List<String> filesuccesslist = new ArrayList<String>();
    private Gson gson = new Gson();
    /**
     * Server reply mapping each grid index, as a string key, to the guid assigned for that upload.
     * onFailure looks up the failed cell's guid here before saving its local path.
     */
    private Map<String, String> guidlist = new LinkedHashMap<>();
    private LinearLayout remark_ll;

  /**
   * Asks the server for the receipt address of this order. The reply reaches successCallBack as
   * CALL_BACK_ADDRESS, which shows or hides tv_address.
   */
  private void getOrdRecShipperAddr() {
    HashMap<String, Object> params = new HashMap<>();
    params.put("orderId", order.getId());
    ApiService api = HttpClient.getService(ApiService.class);
    HttpServices.execute(OrderTranElectronBackAct.this,
        new ConnectServer(CALL_BACK_ADDRESS),
        api.getOrdRecShipperAddr(params));
  }

    /**当Activity被第一次创建时必须执行的操作*/
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_elec_back);
    }
    /**初始化UI*/
    @Override
    public void initUI() {
        remark_ll = (LinearLayout) findViewById(R.id.remark_ll);
        remark = (TextView) findViewById(R.id.remark);
        progressBarDialog = new ProgressBarDialog(this);
        gdv_pic=(GridView) findViewById(R.id.gdv_pic);
        btn_send=(Button) findViewById(R.id.btn_send);
        tv_address = (TextView) findViewById(R.id.tv_address);

        tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText(getString(R.string.order_elec_back_title));
        tv_title_bar_cancel.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        // getPreferences is scoped to this activity class, so the saved paths are only seen by
        // this screen.
        sp = getPreferences(Context.MODE_PRIVATE);
        // Created here because uploadPic clears it at the start of every send round.
        uploadList = new HashMap<Integer,PictureButtonItem>();
        //显示网速
        NetWorkSpeedUtils netWorkSpeedUtils = new NetWorkSpeedUtils(this,mHnadler);
        netWorkSpeedUtils.startShowNetSpeed();
    }

    /**
     * Upload pump: the message's what is the remaining queue size. A nonzero value uploads the
     * last queued entry and removes it; zero means the queue is drained. Example: three queued
     * guids produce messages 3, 2 and 1 from successive calls, then 0 after the third upload
     * callback.
     */
    private Handler linkhttphandler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==0){
                // On a drained queue, the call is made only when the location SDK scene is
                // configured and the order status is below 25. The completion callback sets the
                // local status to 25, so later drains skip the call.
                if (ProductConfig.NEED_LOCATION_SDK_SCENE() != 0) {
                    if (order.getStatus() < 25){
                        locationApiStop(getShippingNoteInfo(), order.getId(), () -> {
                            order.setStatus(25);
                        });
                    }
                }
            }else {
                // The entry key is the grid index as a string and the value is its guid. The entry
                // is removed only after the upload has been started.
                uploadNewPic(listmap.get(listmap.size()-1).getValue(),Integer.parseInt(listmap.get(listmap.size() - 1).getKey()));
                listmap.remove(listmap.size()-1);
            }
            super.handleMessage(msg);
        }
    };

    /**初始化数据*/
    @Override
    public void initData() {
        // The order must be present in the extras, because iniGallery and getOrdRecShipperAddr
        // both read its id right away.
        myUser= MyUserManager.getInstance(this).getUser();
        Bundle b=getIntent().getExtras();
        if (b != null) {
            order=(RunOrderDetail) b.getSerializable("order");
            type = b.getInt("type", 0);
        }
        iniGallery();

        //获取回单地址
        getOrdRecShipperAddr();
    }

    /**
     * Binds the adapter, then requests this order's receipt pictures for the current type. The
     * grid is filled in successCallBack under CALLBACK_GET_PIC.
     */
    private void iniGallery() {
        dialog=new GalleryDialog(this);
        gdv_pic.setAdapter(adapter);

        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", order.getId());
        params.put("type", type);
        ApiService api = HttpClient.getService(ApiService.class);
        HttpServices.execute(this, new ConnectServer(CALLBACK_GET_PIC), api.getOrderReceiptPics(params));
    }

    /**控件的点击事件*/
    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps so that a double tap cannot start two send rounds.
        if (ClickUtils.isFastClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(OrderTranElectronBackAct.this);
                break;
            case R.id.btn_send:
                // Passes the whole grid; uploadPic decides which cells actually need uploading.
                uploadPic(dataList);
                break;
        }
    }

    /**
     * Checks that every real cell, meaning all but the trailing placeholder, has an image path,
     * and toasts the 1-based labels of the empty ones. Example: with cells [A, empty, C, more],
     * the loop appends "回单2," and the toast shows "回单2:" followed by the not-selected message.
     */
    private boolean checkData(ArrayList<PictureButtonItem> dataList2) {
        int num=0 ;
        StringBuilder str=new StringBuilder();
        for(PictureButtonItem item:dataList2){
            num++;
            // num counts the current element, so reaching the list size means this element is the
            // placeholder, and it is skipped.
            if(num==dataList2.size()){
                break;
            }
            if(TextUtils.isEmpty(item.getStr_value())){
                str.append("回单"+num+",");
            }
        }
        if(!TextUtils.isEmpty(str.toString())){
            showToastLong(str.toString().substring(0, str.length()-1)+":"+getString(R.string.wrong_not_select_pic));
            return false;
        }
        return true;
    }

    /**上传图片*/
    private int uploadCount = 0;
    /**
     * Reset to true for each round and cleared by any failed upload. finishFileUpload uses it to
     * choose between a plain refresh and the failure toast.
     */
    private boolean isSuccess = true;
    /**
     * Maps grid index to cell for the cells chosen in this round; it is used to build the
     * index-to-uuid map sent with the guid request.
     */
    private HashMap<Integer,PictureButtonItem>uploadList;
    /**
     * Starts a send round: it validates the cells, picks the ones that need uploading, opens the
     * progress dialog and requests guids, after which linkhttphandler uploads them one at a time.
     * It returns early when only the placeholder exists or a real cell has no image.
     */
    private void uploadPic(ArrayList<PictureButtonItem>dataList2) {
        filesuccesslist.clear();
        uploadList.clear();
        if(dataList2.size()<=1){
            return;
        }
        if(!checkData(dataList2)){
            return ;
        }
        uploadCount = 0;
        isSuccess = true;
        int uploadindex=0;
        for (PictureButtonItem item : dataList2) {
            // Skips the trailing placeholder. The index grows only at the end of the loop body, so
            // it equals size-1 only on the last element.
            if (uploadindex == dataList2.size() - 1) {
                continue;
            }
            // A first upload: the cell has a path but no uuid yet, and its state is either none or
            // failed.
            if (!TextUtils.isEmpty(item.getStr_value()) && TextUtils.isEmpty(item.getStr_uuid())
                    && (item.getIntState() == PictureButtonItem.STATE_NONE || item.getIntState() == PictureButtonItem.STATE_FAIL)) {
                //未成功上传至服务器
                uploadCount++;
                uploadList.put(uploadindex, item);
            }else if (!TextUtils.isEmpty(item.getStr_value()) && !TextUtils.isEmpty(item.getStr_uuid())
                    && (item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS || item.getStatus() == PictureButtonItem.PSTATE_UPLOAD_FAIL)
                    && !item.getStr_value().equals(ClientAPI.URL_IMG_DOWN + item.getStr_uuid())) {
                // 有guid文件重新上传
                uploadCount++;
                // Reached for a cell that already has a server uuid, a not-passed or upload-failed
                // status, and a path that differs from the download URL built from that uuid. Only
                // a newly chosen local image is sent again.
                uploadList.put(uploadindex, item);

            }
            uploadindex++;
        }
        // The round size is fixed here, before the upload callbacks start decrementing
        // uploadCount.
        totalSize = uploadCount;
        if (uploadCount == 0) {
            //不需要上传
            showToastLong("没有要上传的回单");
        } else {
            progressBarDialog.show();
            progressBarDialog.setProgress(0);
            progressBarDialog.setCurrentNum("0",""+totalSize);

            // Sends each chosen index with its existing uuid, or an empty string for a first
            // upload, as JSON, and the server answers with the guid to use for each index.
            // Example: cell 0 new and cell 2 with uuid u give {"0":"","2":"u"}.
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<Integer,PictureButtonItem> entry : uploadList.entrySet()){
                if (!TextUtils.isEmpty(entry.getValue().getStr_uuid())) {
                    map.put(entry.getKey()+"",entry.getValue().getStr_uuid());
                } else {
                    map.put(entry.getKey()+"","");
                }
            }
            getGuid(gson.toJson(map));
        }
    }

    private void getGuid(PictureButtonItem item, int i){
    }

    /**
     * Requests the upload guids, sending the user id, order id, JSON index map and type. The reply
     * is handled under CALLBACK_GET_GUID.
     */
    private void getGuid(String sMap){
        HashMap<String,Object> verifyMap = new HashMap<>();
        verifyMap.put("user_id", myUser.getUserInfo().getUserId());
        verifyMap.put("order_id", order.getId());
        verifyMap.put("map", sMap);
        verifyMap.put("type", type);
        ApiService api = HttpClient.getService(ApiService.class);
        HttpServices.execute(this, new ConnectServer(CALLBACK_GET_GUID, 0), api.getReceiptUUID(verifyMap));
    }

    /**上传在线压缩图片*/
    private void uploadNewPic(String guid, int key) {
        Map<String, Object> map = new HashMap<>();
        map.put("guid", guid);
        map.put("file_type", "1");
        map.put("tdo", order.getId());
        FileUploadManager.uploadPro(this, key, dataList.get(key).getStr_value(), map, new MyFileUpload(key, CALL_BACK_UPLOAD_NEW));
    }

    /**
     * Callbacks for one file upload. In onSuccess and onFailure, the key parameter, which is the
     * upload tag, shadows the field and is used as the cell index.
     */
    private class MyFileUpload implements FileUploadManager.FileUploadProgressCB {
        int type;
        int key;
        public MyFileUpload(int key, int type) {
            this.key = key;
            this.type = type;
        }
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int progress) {
            // Per-file progress is shown only when the round holds a single file, and it is capped
            // at 99 so that 100 appears only from finishFileUpload. Rounds with several files
            // advance per completed file instead.
            if (totalSize == 1) {
                if (progress >= 99) {
                    setProgressBar(99, 0, 0);
                } else {
                    setProgressBar(progress, 0, 0);
                }
            }

        }

        @Override
        public void onSuccess(Object key, SysFile file) {
            if (key != null){
                int position = (int) key;
                // Negative tags are ignored and are not counted as done.
                if (position < 0) return;
                uploadCount--;
                // Queues the next upload before this cell is updated; the handler runs that upload
                // on a later message.
                uploadfiles();
                dataList.get(position).setStr_id(file.getId());
                dataList.get(position).setIntState(PictureButtonItem.STATE_SUCEED);
                // Marks the cell as uploaded and waiting for review, with the server file id and a
                // success label numbered from 1.
                dataList.get(position).setStatus(PictureButtonItem.PSTATE_WAIT);
                dataList.get(position).setStr_tv_text("回单"+(position+1)+"上传成功");
                filesuccesslist.add(file.getGuid());
                if (progressBarDialog.isShowing()) {
                    // Example: with totalSize 4 and uploadCount 1 left, the counter reads 3 of 4
                    // and the bar reads (4 - 1) / 4 * 100 = 75.
                    setProgressText(totalSize, uploadCount);
                    setProgressBar(-1, totalSize, uploadCount);
                }
                // The callback that brings the pending count to zero ends the round.
                if (uploadCount==0){
                    finishFileUpload();
                }
            }
        }

        @Override
        public void onFailure(Object key, String error) {
            if (key != null){
                int position = (int) key;
                // Counts the file as done and queues the next upload, then marks both the round
                // and the cell as failed. The cell's label is collected for the final toast.
                uploadCount--;
                uploadfiles();
                isSuccess = false;
                dataList.get(position).setIntState(PictureButtonItem.STATE_FAIL);
                up_tishi+=dataList.get(position).getStr_tv_text()+"、";
                showToastShort("回单"+(position+1)+"上传失败");
                // Keeps the local path under the guid the server gave this upload. When
                // CALLBACK_GET_PIC reloads the list, it prefers this path over the server file
                // path, so the original image can be retried.
                saveData(sp, guidlist.get(String.valueOf(position)), dataList.get(position).getStr_value());

                if (progressBarDialog.isShowing()) {
                    setProgressText(totalSize, uploadCount);
                    setProgressBar(-1, totalSize, uploadCount);
                }
                if (uploadCount==0) {
                    finishFileUpload();
                }
            }
        }
    }

    /**
     * Removes a grid cell and renumbers the rest. A cell with a server uuid can be removed only
     * when its status is not-passed; other such cells are refused with a toast. getStr_uuid must
     * not be null here.
     */
    private void delItem(int position) {
        if (dataList !=null && position < dataList.size()) {
            if (dataList.get(position).getStr_uuid().length() > 0 && (dataList.get(position).getStatus() != PictureButtonItem.PSTATE_NOT_PASS)) {
                showToastLong(getString(R.string.order_elec_back_wrong_not_del));
                return;
            }
            dataList.remove(position);
            // Labels are rebuilt as the photo text, the state suffix and the 1-based position for
            // every cell except the last, which keeps the placeholder text. Refilling dataList
            // keeps the same list instance that the adapter reads.
            ArrayList<PictureButtonItem> list = new ArrayList<>();
            int p = 0;
            for (PictureButtonItem item : dataList) {
                p++;
                if (p != dataList.size()) {
                    item.setStr_tv_text(getResources().getString(R.string.order_elec_back_photo) + getStateString(item.getStatus()) + p);
                }
                list.add(item);
            }
            dataList.clear();
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the server to delete the cell's earlier upload by its last id. On success,
     * CALLBACK_DEL_FILE removes cell sposition from the grid.
     */
    private void delPicSever(PictureButtonItem item) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", order.getId());
        params.put("receiptPicId", item.getLast_id());
        ApiService api = HttpClient.getService(ApiService.class);
        HttpServices.execute(this, new ConnectServer(CALLBACK_DEL_FILE), api.delOrderReceiptPic(params));
    }

    /**
     * Handles a successful reply by its request tag; key is the value that was given to
     * ConnectServer.
     */
    private void successCallBack(int type, BaseResponse response, int key) {
        switch (type) {
        case CALLBACK_GET_PIC: {
            setNetView(true);
            ArrayList<PicObject> items = response
                    .getObjList(PicObject.class);
            // When the server returns no picture list, only the placeholder is appended.
            if (items == null) {
                addMore(false);
                return;
            }
            if (dataList != null)
                dataList.clear();
            // i numbers the cells from 1 for their labels.
            int i = 0;
            for (PicObject item : items) {
                //可以上传文件 取上次上传中的值
                i++;
                // Overwritten for each item, so the status of the last item is the one kept.
                order_status = item.getOrderStatus();
                // A failed upload on the server prefers the local path saved in sp under this
                // guid, so the original image can be sent again; otherwise it uses the server
                // path. Server ids are cleared and the cell is marked failed.
                if (item.getF_status() != null  && item.getF_status().equals("-1")) {//表示上传失败
                    String con;
                    if (TextUtils.isEmpty(getData(sp, item.getGuid()))) {
                        con = item.getFilePath();
                    } else {
                        con = getData(sp, item.getGuid());
                    }
                    PictureButtonItem pictureButtonItem = new PictureButtonItem(2, item.getGuid(), con, getResources().getString(R.string.order_elec_back_photo) + i + getStateString(2));
                    pictureButtonItem.setIntState(PictureButtonItem.STATE_FAIL);
                    pictureButtonItem.setLast_id("");
                    pictureButtonItem.setStr_id("");
                    //与服务器不同步
                    dataList.add(pictureButtonItem);
                } else if (item.getF_status() != null && item.getF_status().equals("2")){
                    // f_status "2" keeps the server review status, path and id, and gives the cell
                    // state none.
                    PictureButtonItem pictureButtonItem = new PictureButtonItem(item.getStatus(), item.getGuid(), item.getFilePath(), getResources().getString(R.string.order_elec_back_photo) + i + getStateString(item.getStatus()));
                    pictureButtonItem.setIntState(PictureButtonItem.STATE_NONE);
                    pictureButtonItem.setLast_id(item.getId());
                    pictureButtonItem.setStr_id(item.getId());
                    dataList.add(pictureButtonItem);
                } else {//其它全部失败的图片状态
                    // Any other f_status, including null, is handled the same way as "-1".
                    String con;
                    if (TextUtils.isEmpty(getData(sp, item.getGuid()))) {
                        con = item.getFilePath();
                    } else {
                        con = getData(sp, item.getGuid());
                    }
                    PictureButtonItem pictureButtonItem = new PictureButtonItem(2, item.getGuid(), con, getResources().getString(R.string.order_elec_back_photo) + i + getStateString(2));
                    pictureButtonItem.setIntState(PictureButtonItem.STATE_FAIL);
                    pictureButtonItem.setLast_id("");
                    pictureButtonItem.setStr_id("");
                    dataList.add(pictureButtonItem);
                }
            }
            addMore(false);
            adapter.notifyDataSetChanged();
            // With order status 30 or above, sending is disabled and a toast explains that
            // receipts can no longer change.
            if (order_status >= 30) {
                findViewById(R.id.btn_send).setEnabled(false);
                showToastLong("交易已完成,回单不能再修改");
            }
        }
        break;
        case CALLBACK_GET_GUID:
            // Replaces the guid map with the server reply, copies its entries into the upload
            // queue and starts draining it. An empty reply sends message 0 straight away.
            listmap.clear();
            guidlist.clear();
            String map = response.getData();
            // gson parses the JSON object into a map with string keys, which matches the
            // String.valueOf(position) lookup in onFailure.
            guidlist = gson.fromJson(map, Map.class);
            for (Map.Entry<String,String> entry : guidlist.entrySet()) {
                listmap.add(entry);
            }
            uploadfiles();
            break;
        case CALL_BACK_ADDRESS: {
            String data = response.getData();
            // An empty address hides the line; otherwise the line is shown with its prefix.
            if (TextUtil.isEmpty(data)) {
                tv_address.setVisibility(View.GONE);
            } else {
                tv_address.setVisibility(View.VISIBLE);
                tv_address.setText("回单地址：" + data);
            }
        }
        break;
        case CALLBACK_DEL_FILE:
            showToastShort(getString(R.string.order_elec_back_del_suceed));
            // The server delete is done, so cell sposition is now dropped locally.
            delItem(sposition);
            break;
        }
    }
    private void uploadfiles() {
        // Posts the current queue size to linkhttphandler, which either uploads the next entry or,
        // at 0, runs the drained-queue step.
        linkhttphandler.sendEmptyMessage(listmap.size());
    }
    /**
     * Handles failed replies by request tag. Upload callbacks do not come through here, and a
     * failed address request shows nothing.
     */
    private void failCallBack(int type, BaseResponse response,int key) {
        switch (type) {
        case CALLBACK_GET_PIC:
            setNetView(false);
            showToastLong(getString(R.string.net_timeout_error));
            break;
        case CALLBACK_DEL_FILE:
            // Code 1001 shows the server's own message; other failures show a generic retry text.
            if (response.getCode() == 1001) {
                showToastShort(response.msg);
            } else {
                showToastShort(getString(R.string.order_elec_back_del_again));
            }
            break;
        case CALLBACK_GET_GUID:
            showToastShort(response.msg);
            // The guid step failed, so no upload starts, and the progress dialog opened in
            // uploadPic is closed.
            progressBarDialog.dismiss();
            break;
        default:
            break;
        }
    }
    /**
     * 图片状态文本
     */
    private String getStateString(int value) {
        // Unknown values give an empty suffix.
        String str = "";
        if (value == PictureButtonItem.PSTATE_NOT_PASS) {
            str = "(不通过)";
        } else if (value == PictureButtonItem.PSTATE_WAIT) {
            str = "(待审核)";
        } else if (value == PictureButtonItem.PSTATE_PASS) {
            str = "(已审核)";
        } else if (value == PictureButtonItem.PSTATE_UPLOAD_FAIL) {
            str = "(等待上传)";
        }
        return str;
    }
    /**
     * Appends the placeholder cell. When is is true, the current last cell, just filled from the
     * picker, first gets a photo label numbered by the list size. Example: [A, more] with a photo
     * picked into index 1 becomes [A, photo label + 2, more].
     */
    private void addMore(boolean is) {
        if (is) {
            // 末尾添加更多按钮
            int size = dataList.size();
            dataList.get(size - 1).setStr_tv_text(getResources().getString(R.string.order_elec_back_photo) + dataList.size());// 最后添加更多
            dataList.add(new PictureButtonItem(-2,
                    "", "", getString(R.string.order_elec_back_more)));
        } else {
            dataList.add(new PictureButtonItem(-2,
                    "", "", getString(R.string.order_elec_back_more)));
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Sends a percentage to mHnadler as message 101. A negative value means it is computed from
     * the counts as (total - remaining) / total * 100, truncated to an int.
     */
    private void setProgressBar(int value, int totalNumber, int notPass) {
        if (value < 0) {
            value = (int) ((totalNumber - (float) notPass)
                    / (float) totalNumber * 100);
        }
        Message message = Message.obtain();
        message.what = 101;
        message.arg1 = value;
        mHnadler.sendMessage(message);
    }
    /**
     * Message 102 carries the total in arg1 and the remaining count in arg2; the handler shows the
     * completed count as total minus remaining.
     */
    private void setProgressText(int value, int leftvalue) {
        Message message = Message.obtain();
        message.what = 102;
        message.arg1 = value;
        message.arg2 = leftvalue;
        mHnadler.sendMessage(message);
    }
    private void saveData(SharedPreferences sp,String key,String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously and returns whether the write succeeded.
        editor.commit();
    }

    private String getData(SharedPreferences sp,String key){

        // Returns an empty string when nothing is stored for the key, and callers treat that as no
        // saved path.
        return  sp.getString(key, "");

    }
    /**
     * Ends a send round: it fills and closes the progress dialog, hides the loading popup and
     * refreshes the grid. After failures it also shows the collected labels with a retry hint,
     * clears them and re-enables send.
     */
    private void finishFileUpload() {
        if (progressBarDialog.isShowing()) {
            setProgressBar(100, 0, 0);
            progressBarDialog.dismiss();
        }
        popDialog.hide();
        if(isSuccess){
            adapter.notifyDataSetChanged();
        }else{
            if (up_tishi.length()>0) {
                up_tishi=up_tishi.substring(0, up_tishi.length()-1);
            }
            showToastLong(up_tishi+getString(R.string.register_upaccount_up_again));
            up_tishi ="";
            adapter.notifyDataSetChanged();
            btn_send.setEnabled(true);
        }
    }
    /**
     * Switches between the content layout and the network error layout; true shows the content.
     */
    private void setNetView(boolean stats){
        if(stats){
            findViewById(R.id.layout_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_error).setVisibility(View.GONE);
        }else{
            findViewById(R.id.layout_msg).setVisibility(View.GONE);
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results land on cell sposition. If that cell was the placeholder, a new
        // placeholder is appended so another slot remains available.
        switch (requestCode) {
        case GalleryDialog.REQUEST_CAMERA:
            String path = dialog.getCurrentPhotoPath();
            if (resultCode == RESULT_OK) {
                PickPhotoUtil.galleryAddPic(OrderTranElectronBackAct.this, path);
                dialog.setImageView(path);
                setItemData(false, path);
                if (sposition==dataList.size()-1) {
                    addMore(true);
                }
            }else {
                // A cancelled camera shot leaves a temporary file, which is removed here.
                PickPhotoUtil.deleteTempFile(path);
            }
            break;
        case GalleryDialog.REQUEST_GALLERY:
            if (resultCode == PickPhotoActivity.RESULT_PICKED && data != null) {
                setItemData(false, data.getStringExtra("pickphoto_local_tag"));
                dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));
                if (sposition==dataList.size()-1) {
                    addMore(true);
                }
            } else if (resultCode == PickPhotoActivity.RESULT_DELETED) {
                // Deleting from the gallery view clears the cell and then removes it locally or on
                // the server.
                setItemData(true, "");
                dialog.setImageView("");
            }
            break;
        default:
            break;
        }
    }
    /**
     * Writes a picker result into cell sposition, and ignores positions that are out of range. A
     * new path marks the cell as not yet uploaded. A delete resets the cell, then either asks the
     * server to delete it for a not-passed status or removes it from the grid at once.
     */
    private void setItemData(boolean isDel, String str) {
        if (sposition >= dataList.size()) return;
        if (isDel) {//清除本地 服务器 dataList uuid str_value
            dataList.get(sposition).setIntState(PictureButtonItem.STATE_NEW);
            dataList.get(sposition).setStr_value("");
            dataList.get(sposition).setStr_id("");
            PictureButtonItem item = dataList.get(sposition);
            if (item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS) {
                delPicSever(item);
            } else {
                delItem(sposition);
            }
        } else {
            dataList.get(sposition).setIntState(PictureButtonItem.STATE_NONE);
            dataList.get(sposition).setStr_value(str);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter over dataList. Each cell opens either the picture dialog or the delete flow,
     * and records its index in sposition first.
     */
    public class GalleryAdapter extends BaseAdapter{
        private class ViewHolder {
            private PictureButton imageView;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }
        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final PictureButtonItem item = dataList.get(position);
            L.d(position + "");
            ViewHolder holder=new ViewHolder();
            // A new view is inflated on every call and convertView is not reused, so the holder
            // always points at this call's view.
            convertView=View.inflate(OrderTranElectronBackAct.this, R.layout.item_elec_back, null);
            holder.imageView=(PictureButton) convertView.findViewById(R.id.pbut_elec_back);
            convertView.setTag(holder);
            final ViewHolder viewHolder=(ViewHolder) convertView.getTag();
            if(!TextUtils.isEmpty(item.getStr_tv_text())){
                viewHolder.imageView.setText(item.getStr_tv_text());
                viewHolder.imageView.setTishi(item.getStr_tv_text());
            }
            viewHolder.imageView.setPicture(item.getStr_value());

            // The delete button is hidden on the placeholder, on upload-failed and passed cells,
            // and on waiting cells while order status is below 30. All other cells get a delete
            // handler.
            if (position==dataList.size()-1||(item.getStatus()==PictureButtonItem.PSTATE_UPLOAD_FAIL)||item.getStatus()==PictureButtonItem.PSTATE_PASS
                    ||(item.getStatus()==PictureButtonItem.PSTATE_WAIT&&order_status<30)){
                viewHolder.imageView.setDelBtnHide();
            }else {
                viewHolder.imageView.setOndelect(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) return;
                        sposition = position;
                        // A not-passed cell has an earlier upload, so the server copy is deleted
                        // first and the cell is dropped in the reply handler. Other cells are
                        // removed locally.
                        if (item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS) {
                            delPicSever(item);
                        } else {
                            delItem(position);
                        }
                    }
                });
            }
            convertView.setOnClickListener(new SelfClick(item, viewHolder,position));
            // Chooses the state icon: state new shows the label, none or succeeded shows the
            // success mark, and any other state shows the failure mark.
            if (item.getIntState() == PictureButtonItem.STATE_NEW) {
                setIniPicture(viewHolder, item);
            } else if (item.getIntState() == PictureButtonItem.STATE_NONE|| item.getIntState() == PictureButtonItem.STATE_SUCEED) {
                setSucessPicture(viewHolder, item);
            } else {
                setMissPicture(viewHolder, item);
            }
            return convertView;
        }
        /**
         * Click handler for one cell, holding its item, holder and index. It sets sposition before
         * opening the picture dialog through ActivitysUtil.setPicture.
         */
        public class SelfClick implements View.OnClickListener {
            private ViewHolder holder;
            private int position;
            private PictureButtonItem item;
            public SelfClick(PictureButtonItem item2, ViewHolder holder,
                             int position) {
                this.holder = holder;
                this.position = position;
                item=item2;
            }
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) return;
                sposition=position;
                // The placeholder is recognised by its label text, not by its position. At order
                // status 30 or above the tap is refused; otherwise the dialog opens with the false
                // argument.
                if(getString(R.string.order_elec_back_more).equals(item.getStr_tv_text())){
                    if (order_status >= 30) {
                        showToastLong(getString(R.string.order_elec_back_lock));
                        return;
                    }
                    ActivitysUtil.setPicture(dialog, holder.imageView, R.drawable.elec_back, R.string.order_elec_back_beizhu,false);
                }else if (item.getStatus()== PictureButtonItem.PSTATE_UPLOAD_FAIL){
                    if (order_status >= 30) {
                        showToastLong(getString(R.string.order_elec_back_lock));
                        return;
                    }
                 //其它全部失败的图片状态
                    if(item.getStr_value()==null){//失败列表中没有值 将图片显示成默认情况
                        // The picture value is reset when the cell has no path or still shows the
                        // server copy of its uuid, so the dialog starts from an empty picture.
                        holder.imageView.setValue("");
                    }else if(item.getStr_value().equals(ClientAPI.URL_IMG_DOWN+item.getStr_uuid())){//重传压缩图片
                        holder.imageView.setValue("");
                    }
                  ActivitysUtil.setPicture(dialog, holder.imageView, R.drawable.elec_back, R.string.order_elec_back_beizhu);
                }else {
                    // For other cells, empty cells, order status 30 or above, and passed or
                    // waiting cells use the variant with false; the remaining cells use the
                    // variant without it.
                    if (TextUtils.isEmpty(item.getStr_value())) {
                        ActivitysUtil.setPicture(dialog, holder.imageView, R.drawable.elec_back, R.string.order_elec_back_beizhu,false);
                    } else if((order_status>=30)||item.getStatus()==PictureButtonItem.PSTATE_PASS ||item.getStatus()==PictureButtonItem.PSTATE_WAIT){//如果是运单已经关闭或者为已审核状态 图片不能进行修改
                        ActivitysUtil.setPicture(dialog, holder.imageView, R.drawable.elec_back, R.string.order_elec_back_beizhu,false);
                    }else {
                        ActivitysUtil.setPicture(dialog, holder.imageView, R.drawable.elec_back, R.string.order_elec_back_beizhu);
                    }
                }
            }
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

    }

    /**
     * Applies progress dialog updates on the main thread: network speed text, the bar percentage
     * (101) and the done/total count (102).
     */
    private Handler mHnadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NetWorkSpeedUtils.MSG_NET_SPEED:
                    progressBarDialog.showNetSpeed("当前网速： "+ msg.obj.toString());
                    break;
                case 101:
                    progressBarDialog.setProgress(msg.arg1);
                    break;
                case 102:
                    progressBarDialog.setCurrentNum(String.valueOf(msg.arg1 - msg.arg2) ,String.valueOf(msg.arg1));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the remark each time the screen starts, and only for receipt type 0.
        if (type == 0) {
            getOrderStatus();
        }
    }

  /**
   * Queries order event type 26 for this order and returns at once when the order id is empty. A
   * non-empty reply is parsed as JSON and its remark is shown; an empty reply hides the remark
   * row.
   */
  public void getOrderStatus() {
    if (StringUtil.isEmpty(order.getId())) return;
    HashMap<String, Object> params = new HashMap<>();
    params.put("order_id", order.getId());
    params.put("type", 26);
    ApiService api = HttpClient.getService(ApiService.class);
    HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
      @Override
      public void onStart() {
      }

      @Override
      public void onCompleted() {
        popDialog.hide();
      }

      @Override
      public void onNext(Map<String, Object> map) {
        BaseResponse response = new BaseResponse(map);
        if (response.success) {
          if (!response.data.isEmpty()) {
            try {
              // The row is made visible before parsing, so a JSON error leaves it shown with its
              // previous text.
              remark_ll.setVisibility(View.VISIBLE);
              JSONObject json = new JSONObject(response.getData());
              remark.setText(json.getString("remark"));
            } catch (JSONException e) {
              e.printStackTrace();
            }
          } else {
            remark_ll.setVisibility(View.GONE);
          }
        }
      }
    }, api.getOrderEvent(params));
  }

    /**
     * Callback shared by the picture, guid, delete and address requests. type selects the handler,
     * and key, which is -1 unless given, is passed along with it.
     */
    private class ConnectServer implements CommCallBack<Map<String, Object>>{
        int type;
        int key=-1;
        public ConnectServer(int type) {
            this.type=type;
        }
        public ConnectServer(int type,int key) {
            this.type=type;
            this.key=key;
        }
        @Override
        public void onStart() {
            // Only the picture load and the delete block the UI: send is disabled and a loading
            // popup is shown until onCompleted.
            if (type == CALLBACK_GET_PIC || type == CALLBACK_DEL_FILE) {
                btn_send.setEnabled(false);
                popDialog.show(OrderTranElectronBackAct.this, 1);
            }
        }
        @Override
        public void onNext(Map<String, Object> map) {
            BaseResponse response=new BaseResponse(map);
            if (response.success) {
                // Every successful reply calls startLocation(true) before it is dispatched.
                startLocation(true);
                successCallBack(type, response, key);
            }else {
                failCallBack(type, response,key);
            }
        }
        @Override
        public void onCompleted() {
            if (type == CALLBACK_GET_PIC || type == CALLBACK_DEL_FILE) {
                popDialog.hide();
                btn_send.setEnabled(true);
            }
        }
    }

    /**
     * Builds the single-element shipping note array for locationApiStop from the order's number,
     * region codes, start and end coordinates and addresses, with a fixed serial number.
     */
    private ShippingNoteInfo[] getShippingNoteInfo() {
        ShippingNoteInfo shippingNoteInfo = new ShippingNoteInfo();
        shippingNoteInfo.setShippingNoteNumber(order.getNo());
        shippingNoteInfo.setSerialNumber("0000");
        shippingNoteInfo.setStartCountrySubdivisionCode(order.getFromcode());
        shippingNoteInfo.setEndCountrySubdivisionCode(order.getTocode());
        shippingNoteInfo.setStartLatitude(order.getFromLat());
        shippingNoteInfo.setStartLongitude(order.getFromLon());
        shippingNoteInfo.setStartLocationText(order.getFromAddr());
        shippingNoteInfo.setEndLatitude(order.getToLat());
        shippingNoteInfo.setEndLongitude(order.getToLon());
        shippingNoteInfo.setEndLocationText(order.getToAddr());
        return new ShippingNoteInfo[] {shippingNoteInfo};
    }
}
