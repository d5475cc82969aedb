/*
 * Lets a driver view, pick and upload five document photos (driving licence front and back,
 * portrait, ID card front and back), each held in a PictureButton. When a driver id arrives in the
 * intent, the existing pictures are loaded from the server; otherwise the screen runs in a local
 * draft mode backed by SavaFillMsgDao. On submit, checkPicId first counts the pictures that have a
 * local path but no server id, then uploads them. MyFileUpload counts the callbacks down in
 * currentSize, and finishUp runs once the count reaches zero. Server replies pass through
 * ConnectServer into doSucess or doFail, keyed by the CALLBACK_ constants, and the Handler brings
 * background-thread work back to the UI thread.
 */
package com.meldarix.wlhy.vhc.module.carordriver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.common.http.ClientAPIAbstract;
import com.meldarix.wlhy.vhc.common.http.request.DriverCarCardGetRequest;
import com.meldarix.wlhy.vhc.common.http.request.DriverCarCardRequest;
import com.meldarix.wlhy.vhc.common.http.request.DriverCardPicsModRequest;
import com.meldarix.wlhy.vhc.common.util.ActivitysUtil;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.db.dao.SavaFillMsgDao;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.meldarix.wlhy.vhc.engine.FileUploadManager;
import com.meldarix.wlhy.vhc.engine.VhcStatusManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.DriveCardPics;
import com.meldarix.wlhy.vhc.entity.PictureItem;
import com.meldarix.wlhy.vhc.entity.SysFile;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 司机证件照
 *
 */
public class DriverCarCardActivity extends BaseActivity {

    /**
     * Each PictureButton carries a local path (getValue), a server picture id (getPicId), a review
     * status (getStatus: 1 or -1 from setPic, 0 from initImgStatus) and an upload state
     * (getIntState: 1 after a successful upload, 2 after a failed one); the checks below read
     * these four values.
     */
    private PictureButton iv_driverLicence;//驾驶证正面
    private PictureButton iv_driverLicence_re;//驾驶证反面
    private PictureButton iv_sweep;//司机头像
    private PictureButton iv_drivercard;//身份证正面
    private PictureButton iv_drivercard_re;//身份证反面

    private Button btn_next;
    private ImageView bn_back;
    private LinearLayout view_tip;
    private LinearLayout iv_tip_delete;

    /**
     * Draft store with two groups: CARNOREGIST holds local paths and CARNOREGISTID holds picture
     * ids, both keyed by widget names such as "iv_driverLicence".
     */
    private SavaFillMsgDao sdbObject;
    /**
     * Both values come from the intent extras; driver_id 0 selects the draft branches in getData,
     * saveData and afterCheck.
     */
    private int vhcId;
    private int driver_id;
    private GalleryDialog dialog;

    /**
     * Request and message type codes shared by the Handler, ConnectServer, doSucess and doFail.
     */
    private final int CALLBACK_GET_PICID = 0;
    private final int CALLBACK_MOD_DRIVER = 1;
    private final int CALLBACK_REGIST_DRIVER = 2;
    private KVUsers kv;
    private String mobile = "";
    /**
     * Set true after a successful server load, or when any picture has not passed review; it
     * decides which picker overload the portrait uses and whether checkDriverdPic includes the
     * portrait.
     */
    private boolean is_mod = false;

    private final String CARNOREGIST = "regist_driver_carcard";

    private final String CARNOREGISTID = "regist_driver_carcard_id";
    /**
     * The Handler is built with no looper argument while the activity is constructed on the main
     * thread, so handleMessage runs on the UI thread; the worker threads in getData and saveData
     * post here instead of touching views. CALLBACK_REGIST_DRIVER is never posted, so it falls
     * through to default.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CALLBACK_GET_PICID:
                    // Hides the progress dialog that getData showed before it started its thread.
                    popDialog.hide();
                    getSaveData();
                    break;
                case CALLBACK_MOD_DRIVER:
                    // The CALLBACK_MOD_DRIVER message leads to the registration request, which
                    // reads ids from mapId.
                    registDriverHttp();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * mapId and mapPath map widget names to ids and paths. currentSize is the number of uploads
     * still outstanding in the current round.
     */
    private HashMap<String, String> mapId, mapPath;
    private int currentSize = 0;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_driver_carcard);
    }

    @Override
    public void initUI() {
        // 左上角返回
        bn_back = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        btn_next = (Button) findViewById(R.id.btn_mod);
        iv_driverLicence = (PictureButton) findViewById(R.id.iv_driverLicence);
        iv_driverLicence_re = (PictureButton) findViewById(R.id.iv_driverLicence_re);
        iv_sweep = (PictureButton) findViewById(R.id.iv_sweep);
        iv_drivercard = (PictureButton) findViewById(R.id.iv_drivercard);
        iv_drivercard_re = (PictureButton) findViewById(R.id.iv_drivercard_re);
        TextView tv_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title.setText("司机证件照");

        // Every picture, the submit button and the back arrow are routed to onClick below.
        iv_driverLicence.setOnClickListener(this);
        iv_driverLicence_re.setOnClickListener(this);
        iv_sweep.setOnClickListener(this);
        iv_drivercard.setOnClickListener(this);
        iv_drivercard_re.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        bn_back.setOnClickListener(this);

        iv_tip_delete = (LinearLayout) findViewById(R.id.iv_tip_delete);
        view_tip = (LinearLayout) findViewById(R.id.view_tip);

        iv_tip_delete.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The DAO and the intent extras must be ready before getData, because getData branches on
        // driver_id. Without extras, driver_id stays 0 and mobile stays "".
        sdbObject = new SavaFillMsgDao(mApplication);
        kv = new KVUsers(this);
        // 获取INTENT数据
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mobile = b.getString("mobile");
            vhcId = b.getInt("vhcid");
            driver_id = b.getInt("driverId");

        }
        // A single GalleryDialog serves all five buttons, and onActivityResult passes picked
        // images back through it.
        dialog = new GalleryDialog(this);

        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Draft mode: a worker thread reads the saved draft, then posts CALLBACK_GET_PICID so that
        // getSaveData runs on the UI thread after the dialog is hidden.
        if (driver_id == 0) {
            popDialog.show(this, 1);
            new Thread(new Runnable() {
                public void run() {
                    mapPath = sdbObject.getWidgetValue(CARNOREGIST);
                    mapId = sdbObject.getWidgetValue(CARNOREGISTID);
                    sendEmptyMessage(CALLBACK_GET_PICID);
                }
            }).start();
        } else {
            getHttp();
        }
    }

    /**
     * 获取图片
     */

    private void getHttp() {
        // The reply goes to ConnectServer with CALLBACK_GET_PICID, and on success setPics fills
        // the widgets.
        ClientAPI.requestAPIServer(DriverCarCardActivity.this,
                new DriverCarCardGetRequest(driver_id).getMap(),
                new ConnectServer(CALLBACK_GET_PICID));
    }

    /**
     * 更新
     */
    private void modDriverHttp() {
        // Sends only when checkDriverdPic returns a non-null object, meaning at least one picture
        // qualified. The vehicle id comes from myuser, not from the intent's vhcId.
        DriveCardPics fillmsg = checkDriverdPic();
        if (fillmsg != null) {
            ClientAPI.requestAPIServer(
                    DriverCarCardActivity.this,
                    new DriverCardPicsModRequest(myuser.getUserInfo().getVhcId(),
                            driver_id, fillmsg).getMap(),
                    new ConnectServer(CALLBACK_MOD_DRIVER));
        } else {
            showToastLong("您还没有修改");
        }
    }

    /**
     * 提交网络
     */
    private void registDriverHttp() {
        // mapId must already be assigned, either by getData's draft branch or by saveData(true);
        // HashMap.get returns null for any key that was never stored.
        ClientAPI.requestAPIServer(
                DriverCarCardActivity.this,
                new DriverCarCardRequest(vhcId, mobile, mapId.get("iv_driverLicence"),
                        mapId.get("iv_driverLicence_re"),
                        mapId.get("iv_roadlicence"), mapId.get("iv_sweep"),
                        mapId.get("iv_drivercard"), mapId.get("iv_drivercard_re")).getMap(),
                new ConnectServer(CALLBACK_REGIST_DRIVER));
    }

    /**
     * A picture qualifies when its status is -1 or -2 and its upload state is 1, which
     * MyFileUpload sets after a successful upload. Example: licence front with status -1 and
     * upload state 1 has its id copied and the method returns the object. If every widget has
     * status 1, nothing qualifies, the method returns null and the caller shows a toast.
     */
    private DriveCardPics checkDriverdPic() {
        boolean is_true = false;
        DriveCardPics fillmsg = new DriveCardPics();
        if ((iv_driverLicence.getStatus() == -1 || iv_driverLicence.getStatus() == -2) && iv_driverLicence.getIntState() == 1) {
            is_true = true;
            fillmsg.setDriverLicenceId(iv_driverLicence.getPicId());
        }
        if ((iv_driverLicence_re.getStatus() == -1 || iv_driverLicence_re.getStatus() == -2) && iv_driverLicence_re.getIntState() == 1) {
            is_true = true;
            fillmsg.setDriverLicIdReId(iv_driverLicence_re.getPicId());
        }
        if ((iv_drivercard.getStatus() == -1 || iv_drivercard.getStatus() == -2) && iv_drivercard.getIntState() == 1) {
            is_true = true;
            fillmsg.setDriverIdcardId(iv_drivercard.getPicId());
        }
        if ((iv_drivercard_re.getStatus() == -1 || iv_drivercard_re.getStatus() == -2) && iv_drivercard_re.getIntState() == 1) {
            is_true = true;
            fillmsg.setDriverIdcardReId(iv_drivercard_re.getPicId());
        }
        // The portrait also qualifies whenever is_mod is true, whatever its status.
        if ((iv_sweep.getStatus() == -1 || iv_sweep.getStatus() == -2 || is_mod) && iv_sweep.getIntState() == 1) {
            is_true = true;
            fillmsg.setDriverHeaderId(iv_sweep.getPicId());
        }

        if (is_true) {
            return fillmsg;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped so that only one picker or request starts.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_driverLicence://驾驶证正面
                // Status -1 or -2 opens the picker through the default overload, and status 0 uses
                // the overload with a trailing false. Status 1 matches no branch, so tapping a
                // passed picture does nothing; the same pattern repeats for the other document
                // buttons.
                if (iv_driverLicence.getStatus() == -1 || iv_driverLicence.getStatus() == -2) {
                    ActivitysUtil.setPicture(dialog, iv_driverLicence, R.drawable.icon_driver_lic, R.string.car_driverLicence_front);
                } else if (iv_driverLicence.getStatus() == 0) {
                    ActivitysUtil.setPicture(dialog, iv_driverLicence, R.drawable.icon_driver_lic, R.string.car_driverLicence_front, false);
                }
                break;
            case R.id.iv_driverLicence_re://驾驶证反面
                if (iv_driverLicence_re.getStatus() == -1 || iv_driverLicence_re.getStatus() == -2) {
                    ActivitysUtil.setPicture(dialog, iv_driverLicence_re, R.drawable.icon_driver_lic_re, R.string.car_driverLicence_side);
                } else if (iv_driverLicence_re.getStatus() == 0) {
                    ActivitysUtil.setPicture(dialog, iv_driverLicence_re, R.drawable.icon_driver_lic_re, R.string.car_driverLicence_side, false);
                }
                break;
            case R.id.iv_sweep://司机头像
                // Unlike the documents, the portrait picks its overload from is_mod rather than
                // from its status.
                if (!is_mod) {
                    ActivitysUtil.setPicture(dialog, iv_sweep, R.drawable.geren, R.string.car_man_tx, false);
                } else {
                    ActivitysUtil.setPicture(dialog, iv_sweep, R.drawable.geren, R.string.car_man_tx);
                }
                break;
            case R.id.iv_drivercard://身份证正面
                if (iv_drivercard.getStatus() == -1 || iv_drivercard.getStatus() == -2) {
                    ActivitysUtil.setPicture(dialog, iv_drivercard, R.drawable.shenfen, R.string.car_driver_idcard_ft);
                } else if (iv_drivercard.getStatus() == 0) {
                    ActivitysUtil.setPicture(dialog, iv_drivercard, R.drawable.shenfen, R.string.car_driver_idcard_ft, false);
                }
                break;
            case R.id.iv_drivercard_re://身份证反面
                if (iv_drivercard_re.getStatus() == -1 || iv_drivercard_re.getStatus() == -2) {
                    ActivitysUtil.setPicture(dialog, iv_drivercard_re, R.drawable.shenfenbeimian, R.string.car_driver_idcard_re);
                } else if (iv_drivercard_re.getStatus() == 0) {
                    ActivitysUtil.setPicture(dialog, iv_drivercard_re, R.drawable.shenfenbeimian, R.string.car_driver_idcard_re, false);
                }
                break;
            case R.id.btn_mod://修改
                check();
                break;
            case R.id.iv_tip_delete:
                view_tip.setVisibility(View.GONE);
                break;
            case R.id.iv_title_bar_cancel: {
                // The back arrow saves the draft first; saveData itself does nothing unless
                // driver_id is 0.
                saveData(false);
                cancelActivity();
            }
            break;
            default:
                break;
        }
    }

    private void cancelActivity() {
        // When VhcStatusManager holds a status whose city_status is 0, that screen is opened
        // before this one finishes; otherwise this screen just finishes.
        if (VhcStatusManager.getVs() != null && VhcStatusManager.getVs().getCity_status() == 0) {
            VhcStatusManager.openActivity(this);
            iActManage.finishActivity(this);
        } else {
            iActManage.finishActivity(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The camera path is read before resultCode is checked, so a cancelled capture can
            // still delete its temporary file.
            case GalleryDialog.REQUEST_CAMERA://摄像头
                String imageFilePath = dialog.getCurrentPhotoPath();
                if (resultCode == RESULT_OK) {
                    PickPhotoUtil.galleryAddPic(this, imageFilePath);
                    dialog.setImageView(imageFilePath);
                } else {
                    PickPhotoUtil.deleteTempFile(imageFilePath);
                }
                break;
            // For the album, the chosen path comes from the "pickphoto_local_tag" extra; when no
            // data is returned, an empty string is passed to the dialog.
            case GalleryDialog.REQUEST_GALLERY:
                //相册
                if (data != null) {
                    String fileName = data.getStringExtra("pickphoto_local_tag");
                    dialog.setImageView(fileName);
                } else {
                    dialog.setImageView("");
                }

                break;
            default:
                break;
        }

    }

    /**
     * First runs the counting pass (is_up false), which fills currentSize; a true result stops
     * submission with a toast.
     */
    private void check() {
        if (checkPicId(false)) {
            showToastLong("请完善证件信息");
            return;
        }
        afterCheck();
    }

    /**
     * A count of zero means nothing needs uploading, so the request starts at once. Otherwise the
     * upload pass starts, and MyFileUpload later calls finishUp.
     */
    private void afterCheck() {
        if (currentSize == 0) {
            if (driver_id == 0) {
                sendEmptyMessage(CALLBACK_MOD_DRIVER);
            } else {
                modDriverHttp();
            }
        } else {
            checkPicId(true);
        }

    }

    /**
     * Buttons whose upload failed in the current round; the counting pass clears this list.
     */
    private List<PictureButton> missFiles = new ArrayList<>();

    /**
     * 验证图片id
     */
    private boolean checkPicId(boolean is_up) {
        // A widget is pending when its local path is non-empty and its pic id is "" or "0". The
        // counting pass adds one to currentSize for each pending widget, and the upload pass
        // starts one upload for each, with the widget as tag. Both passes must see the same
        // widgets so the count reaches zero exactly on the last callback. Example: licence front
        // and portrait pending gives currentSize 2, and two callbacks bring it to 0.
        boolean is_empty = false;
        if (!is_up) {
            missFiles.clear();
            currentSize = 0;
        } else {
            // Only the upload pass shows the waiting dialog; finishUp hides it.
            popDialog.show(this, 1, getString(R.string.waiting_up));
        }

        if (!"".equals(iv_driverLicence.getValue())
                && ("".equals(iv_driverLicence.getPicId()) || "0".equals(iv_driverLicence.getPicId()))) {
            if (is_up) {
                FileUploadManager.upload(this, iv_driverLicence,
                        iv_driverLicence.getValue(), new MyFileUpload());
            } else {
                currentSize++;
            }
        }
        if (!"".equals(iv_driverLicence_re.getValue())
                && ("".equals(iv_driverLicence_re.getPicId()) || "0".equals(iv_driverLicence_re.getPicId()))) {
            if (is_up) {
                FileUploadManager.upload(this, iv_driverLicence_re,
                        iv_driverLicence_re.getValue(), new MyFileUpload());
            } else {
                currentSize++;
            }
        }
        if (!"".equals(iv_sweep.getValue())
                && ("".equals(iv_sweep.getPicId()) || "0".equals(iv_sweep.getPicId()))) {
            if (is_up) {
                FileUploadManager.upload(this, iv_sweep,
                        iv_sweep.getValue(), new MyFileUpload());
            } else {
                currentSize++;
            }
        }
        if (!"".equals(iv_drivercard.getValue())
                && ("".equals(iv_drivercard.getPicId()) || "0".equals(iv_drivercard.getPicId()))) {
            if (is_up) {
                FileUploadManager.upload(this, iv_drivercard,
                        iv_drivercard.getValue(), new MyFileUpload());
            } else {
                currentSize++;
            }
        } else if ("".equals(iv_drivercard.getValue())) {
            // is_empty comes only from the ID card front test and becomes true when that widget
            // has no picture at all.
            is_empty = true;
        }
        if (!"".equals(iv_drivercard_re.getValue())
                && ("".equals(iv_drivercard_re.getPicId()) || "0".equals(iv_drivercard_re.getPicId()))) {
            if (is_up) {
                FileUploadManager.upload(this, iv_drivercard_re,
                        iv_drivercard_re.getValue(), new MyFileUpload());
            } else {
                currentSize++;
            }
        }
        return is_empty;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key saves the draft the same way the title-bar arrow does, then
            // default handling continues.
            saveData(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void sendEmptyMessage(int what) {
        // Routes through the Handler, so follow-up work runs on the UI thread even when called
        // from a worker thread.
        handler.sendEmptyMessage(what);
    }

    /**
     * 保存数据
     */
    private void saveData(final boolean isUpdate) {
        // Only the draft mode writes anything. The worker thread stores the paths and ids of the
        // licence, ID card and portrait widgets. With isUpdate, it then reloads mapId from the id group on
        // the same thread, so the read sees the ids just written, and posts CALLBACK_MOD_DRIVER.
        if (driver_id == 0) {
            new Thread(new Runnable() {
                public void run() {
                    setSPid(true, "iv_driverLicence", iv_driverLicence.getValue());
                    setSPid(true, "iv_driverLicence_re", iv_driverLicence_re.getValue());
                    setSPid(true, "iv_drivercard", iv_drivercard.getValue());
                    setSPid(true, "iv_drivercard_re", iv_drivercard_re.getValue());
                    setSPid(true, "iv_sweep", iv_sweep.getValue());

                    setSPid(false, "iv_driverLicence", iv_driverLicence.getPicId());
                    setSPid(false, "iv_driverLicence_re", iv_driverLicence_re.getPicId());
                    setSPid(false, "iv_drivercard", iv_drivercard.getPicId());
                    setSPid(false, "iv_drivercard_re", iv_drivercard_re.getPicId());
                    setSPid(false, "iv_sweep", iv_sweep.getPicId());

                    if (isUpdate) {
                        mapId = sdbObject.getWidgetValue(CARNOREGISTID);
                        sendEmptyMessage(CALLBACK_MOD_DRIVER);
                    }
                }
            }).start();
        }
    }

    /**
     * value true selects the path group and false the id group. A null, "" or "0" entry deletes
     * the stored key instead of saving it. Example: a picture id of "0" removes the widget's id
     * from the draft.
     */
    private void setSPid(boolean value, String key, String path) {
        String registTag;
        if (value) {
            registTag = CARNOREGIST;
        } else {
            registTag = CARNOREGISTID;
        }
        if (path != null && !"0".equals(path) && !"".equals(path)) {
            sdbObject.save(registTag, key, path);
        } else {
            sdbObject.delWidget(registTag, key);
        }
    }

    private void getSaveData() {
        // A null or empty map leaves the widgets untouched.
        if (mapPath != null && mapPath.size() != 0) {
            iv_driverLicence.setPicture(mapPath.get("iv_driverLicence"));
            iv_driverLicence_re.setPicture(mapPath.get("iv_driverLicence_re"));
            iv_sweep.setPicture(mapPath.get("iv_sweep"));
            iv_drivercard.setPicture(mapPath.get("iv_drivercard"));
            iv_drivercard_re.setPicture(mapPath.get("iv_drivercard_re"));
        }
        if (mapId != null && mapId.size() != 0) {
            iv_driverLicence.setPicId(mapId.get("iv_driverLicence"));
            iv_driverLicence_re.setPicId(mapId.get("iv_driverLicence_re"));
            iv_sweep.setPicId(mapId.get("iv_sweep"));
            iv_drivercard.setPicId(mapId.get("iv_drivercard"));
            iv_drivercard_re.setPicId(mapId.get("iv_drivercard_re"));
        }
    }

    /**
     * 成功
     */
    private void doSucess(int type, BaseResponse response) {
        // After a successful load, is_mod is forced true and the button is re-enabled, regardless
        // of what setPics decided.
        switch (type) {
            case CALLBACK_GET_PICID://获取图片
                setPics(response.getObjList(PictureItem.class));
                btn_next.setEnabled(true);
                is_mod = true;
                break;
            case CALLBACK_MOD_DRIVER:
                setSucessPics();
                showToastLong("修改成功");
                break;
            case CALLBACK_REGIST_DRIVER:
                // Boolean.parseBoolean is true only for the text "true" in any case; any other
                // data counts as failure and goes to doFail.
                boolean is_reg = Boolean.parseBoolean(response.getData().toString());
                if (is_reg) {
                    setSucessPics();
                    btn_next.setEnabled(false);
                    // Both draft groups are deleted after a successful registration, and the
                    // button stays disabled.
                    sdbObject.delWidgets(CARNOREGISTID);
                    sdbObject.delWidgets(CARNOREGIST);
                    showTiShiDialog(0, getString(R.string.register_carcard_empty_dlg_title), getString(R.string.register_driver_suceed_msg), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            // The confirm tap closes this screen and the two earlier registration
                            // screens, then reopens DriverResearchActivity with status 1.
                            iActManage.finishActivity(DriverCarCardActivity.this);
                            iActManage.finishActivity(DriverPhoneValActivity.class);
                            iActManage.finishActivity(DriverResearchActivity.class);
                            Bundle b = new Bundle();
                            b.putInt("status", 1);
                            startActivity(DriverResearchActivity.class, b);
                        }
                    });
                } else {
                    doFail(type, response);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only pictures uploaded in this session (upload state 1) move to status 0; pictures loaded
     * from the server keep their status.
     */
    private void setSucessPics() {
        if (iv_driverLicence.getIntState() == 1) {
            initImgStatus(iv_driverLicence);
        }
        if (iv_driverLicence_re.getIntState() == 1) {
            initImgStatus(iv_driverLicence_re);
        }
        if (iv_sweep.getIntState() == 1) {
            initImgStatus(iv_sweep);
        }
        if (iv_drivercard.getIntState() == 1) {
            initImgStatus(iv_drivercard);
        }
        if (iv_drivercard_re.getIntState() == 1) {
            initImgStatus(iv_drivercard_re);
        }
    }

    private void initImgStatus(PictureButton iv) {
        // Status 0 afterwards makes onClick use the picker overload with the trailing false.
        iv.setStatus(0);
        // The label and hint swap the not-passed text for the in-review text; a label without the
        // not-passed text stays unchanged.
        iv.setText(iv.getText().replace(getString(R.string.check_not_pass),
                getString(R.string.check_ing)));
        iv.setTishi(iv.getText().replace(getString(R.string.check_not_pass),
                getString(R.string.check_ing)));
    }

    /**
     * 失败
     */
    private void doFail(int type, BaseResponse response) {
        // A load failure shows the server message if present, otherwise the timeout text, then
        // disables the button and clears is_mod.
        switch (type) {
            case CALLBACK_GET_PICID:
                if (!TextUtils.isEmpty(response.msg)) {
                    showToastLong(response.msg);
                } else {
                    showToastLong(getString(R.string.net_timeout_error));
                }
                btn_next.setEnabled(false);
                is_mod = false;
                break;
            case CALLBACK_MOD_DRIVER:
                showToastLong(getString(R.string.net_timeout_error));
                break;
            case CALLBACK_REGIST_DRIVER:
                // Registration codes 1001 and 500 get specific short toasts; any other failure
                // shows a dialog.
                if (response.getCode() == 1001) {
                    showToastShort(getString(R.string.register_sms_miss_check));
                } else if (response.getCode() == 500) {
                    showToastShort(getString(R.string.modpwd_set_account_null));
                } else {
                    showTiShiDialog(getString(R.string.register_dlg_tishi_title_miss),
                            getString(R.string.net_timeout_error));
                }
                break;
            default:
                break;
        }
    }

    /**
     * One instance is made per request, and type picks the doSucess or doFail branch. onStart
     * disables the button for the duration of the request.
     */
    private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
        int type = 0;

        ConnectServer(int type) {
            this.type = type;
        }

        @Override
        public void onStart() {
            if (btn_next != null)
                btn_next.setEnabled(false);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(String arg0) {
            // Views are only touched while the activity is not finishing; the response is still
            // parsed and dispatched either way.
            if (!isFinishing()) {
                btn_next.setEnabled(true);
                popDialog.hide();
            }
            BaseResponse response = new BaseResponse(arg0);
            if (response.success) {
                doSucess(type, response);
            } else {
                doFail(type, response);
            }
        }

        @Override
        public void onFailure(int arg0, String arg1) {
            if (!isFinishing()) {
                popDialog.hide();
            }
            // A transport failure is wrapped in a BaseResponse built from an empty string plus the
            // error text, so doFail handles it the same way as a server-side failure.
            BaseResponse response = new BaseResponse("");
            response.setDescription(arg1);
            doFail(type, response);
        }

    }

    /**
     * Every callback, success or failure, decrements currentSize, so the last one to return calls
     * finishUp. A success stores the server file id and sets upload state 1, which checkDriverdPic
     * and setSucessPics rely on. A failure records the button in missFiles and sets upload state
     * 2.
     */
    private class MyFileUpload implements
            FileUploadManager.FileUploadCallBack {

        @Override
        public void onSuccess(Object tag, SysFile mysysFile) {
            currentSize--;
            PictureButton pictureButton = (PictureButton) tag;
            if (pictureButton != null) {
                pictureButton.setSucessPicture();
                pictureButton.setPicId(mysysFile.getId());
                pictureButton.setIntState(1);
            }

            if (currentSize == 0) {
                finishUp();
            }
        }

        @Override
        public void onFailure(Object tag, String errMsg) {
            currentSize--;
            if (tag != null) {
                missFiles.add((PictureButton) tag);
                PictureButton pictureButton = (PictureButton) tag;
                if (pictureButton != null) {
                    pictureButton.setIntState(2);
                }
            }
            if (currentSize == 0) {
                finishUp();
            }
        }
    }

    /**
     * With no failures, the flow continues to saving or to the modify request depending on
     * driver_id. With failures, each failed button is marked and its label is joined with "、". The
     * last character is trimmed, so "A、B、" becomes "A、B" before the retry text is appended.
     */
    private void finishUp() {
        popDialog.hide();
        if (missFiles.size() == 0) {
            if (driver_id == 0) {
                saveData(true);
            } else {
                modDriverHttp();
            }
        } else {
            String temp = "";
            if (missFiles != null) {
                for (PictureButton p : missFiles) {
                    p.setMissPicture();
                    temp += p.getText() + "、";
                }
            }
            if (temp.length() > 1) {
                temp = temp.substring(0, temp.length() - 1);
            }
            showToastLong(temp + getString(R.string.register_upaccount_up_again));
        }
    }

    /**
     * 设置图片
     */
    private void setPics(ArrayList<PictureItem> list) {
        // Items are matched to widgets by their code string, and items with an empty guid are
        // skipped; a widget with no matching item keeps its current state.
        if (null != list) {
            for (PictureItem myp : list) {
                if (myp.getCode().equals("DRIVER_LICENCE")
                        && !TextUtils.isEmpty(myp.getGuid())) {
                    setPic(iv_driverLicence, myp, getString(R.string.register_identity_btn_driver_card));
                } else if (myp.getCode().equals("DRIVER_LICENCE_RE")
                        && !TextUtils.isEmpty(myp.getGuid())) {
                    setPic(iv_driverLicence_re, myp, getString(R.string.register_identity_btn_driver_card_re));
                } else if (myp.getCode().equals("DRIVER_HEADER")
                        && !TextUtils.isEmpty(myp.getGuid())) {
                    setPic(iv_sweep, myp, getString(R.string.register_driver_tx));
                }
                if (myp.getCode().equals("DRIVER_IDCARD")
                        && !TextUtils.isEmpty(myp.getGuid())) {
                    setPic(iv_drivercard, myp, getString(R.string.register_driver_idcard_ft));
                }
                if (myp.getCode().equals("DRIVER_IDCARD_RE")
                        && !TextUtils.isEmpty(myp.getGuid())) {
                    setPic(iv_drivercard_re, myp, getString(R.string.register_driver_idcard_re));
                }
            }
        }
        // Runs after the loop: any widget whose status is not 1 sets is_mod true, so the button is
        // enabled when at least one picture still needs work.
        getEmpty(iv_driverLicence);
        getEmpty(iv_driverLicence_re);
        getEmpty(iv_sweep);
        getEmpty(iv_drivercard);
        getEmpty(iv_drivercard_re);

        btn_next.setEnabled(is_mod);
    }

    /**
     * 获取空
     */
    public void getEmpty(PictureButton iv) {
        // This only ever sets is_mod to true; it never clears it.
        if (iv.getStatus() != 1) {
            is_mod = true;
        }
    }

    /**
     * 设置图片和ID
     */
    public void setPic(PictureButton iv, PictureItem myp, String text) {
        // A passed file gets status 1 and the plain label. A failed file gets status -1, the label
        // plus the not-passed suffix, and sets is_mod true. Both store the numeric file id as text
        // (57 becomes "57") and load the server path.
        if (myp.getFileStatus()) {
            iv.setPicId(myp.getFileId() + "");
            iv.setText(text);
            iv.setTishi(iv.getText());
            iv.setStatus(1);//成功
        } else {
            iv.setPicId(myp.getFileId() + "");
            iv.setStatus(-1);//不通过
            iv.setText(text + getString(R.string.check_not_pass));
            iv.setTishi(iv.getText());
            is_mod = true;
        }
        iv.setPicture(myp.getFilePath());
    }
}
