/*
 * Screen for writing or viewing one feedback entry or report made of text, up to three pictures
 * and one voice clip recorded to MP3 with a 30-second limit. With no nonzero suggest_id extra it
 * is a new entry, and its draft is restored from SavaFillMsgDao and saved back under a key built
 * from the user id and order id. On send, each file is uploaded through FileUploadManager and each
 * callback decrements currentSize; ConnectionCheckRunnable polls every two seconds until that
 * count reaches zero, then finishUp posts the form. With a suggest_id the form is read-only and
 * filled from the detail request, and a handled waybill complaint also shows rating rows that
 * btn_comment submits. The field flag (1 idle, 2 recording, 3 converting) gates the picture, play
 * and send actions.
 */
package com.meldarix.wlhy.vhc.module.suggest;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.Wl01AppContext;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.request.CommentCfgRequest;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.FileUtils;
import com.meldarix.wlhy.vhc.common.util.StringUtil;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.common.widget.MyRatingBar;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.constant.Constant;
import com.meldarix.wlhy.vhc.db.dao.SavaFillMsgDao;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.engine.FileUploadManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.OrderComments;
import com.meldarix.wlhy.vhc.entity.SuggestDetail;
import com.meldarix.wlhy.vhc.entity.SysFile;
import com.meldarix.wlhy.vhc.media.AudioRecorder2Mp3Util;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoActivity;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoUtil;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    private TextView tv_send;
    private EditText ed_msg;
    private TextView tv_title_bar_title;
    private ImageView tv_title_bar_cancel;
    /**
     * Static player shared by both modes: a new entry creates one on each play click from the
     * local MP3, while detail mode creates it in setSuggestDetail and only starts it on click.
     */
    static private MediaPlayer mMediaPlayer;
    /**
     * Recording countdown; each of its ticks lowers timeLeftInS in initTimer.
     */
    private Chronometer timedown;
	/**
	 * Playback countdown; each of its ticks lowers mtimeLeftInS in initPlayTimer.
	 */
	private Chronometer chmt_player_time;
    private View view_play;
    private TextView tv_play;
    private ImageView bntRecord;
    private GalleryDialog dialog;
    private PictureButton iv_card1;
    private PictureButton iv_card2;
    private PictureButton iv_vhcPurchaseTax;
    private SharedPreferences sp;
    /** 开始语音录制时间 */
    private long startVoiceT;
    /** 结束时间 */
    private long endVoiceT;
    /**
     * Request codes passed to RequestCallback and switched on in handlerMsg to route each server
     * reply.
     */
    private final int SUGGEST_ADD = 0;
    private final int SUGGEST_DETAIL = 1;
    private final int ADD_SHPKPI = 2;
    private AudioRecorder2Mp3Util recordUtil = null;
    /*
     * MP3的保存路径
     */
    private String fpath = Constant.SOUND_PATH;
    /*
     * MP3文件的名字前缀
     */
    private String voiceNamePre = "feedback";
    /*
     * MP3文件的全名
     */
    private String voiceName = "";
    /*
     * 文件的总时长 单位时“秒”
     */
    private long fileTotalInS = 0;
    /** 录音剩余时间,一旦小于1，自动停止录音 计时从30开始计时 */
    private long timeLeftInS = 0;
    /*
     * 录音时长限制，当录音时间大于30秒时，自动停止录音
     */
    private long limitTime = 30;
    /**
     * Set to 2 by startRecorde and to 3 by endRecorde, then back to 1 on the conversion thread
     * once the MP3 is written; send, picture slots and playback require 1.
     */
    private int flag = 1;// 标记1：start 2:doing 3:stop
    /**
     * True while a clip plays; it blocks a second play click and a new recording, and openSound
     * mirrors it into shared preferences under ISUSED.
     */
    private boolean isUsed = false;
    /**
     * Draft store; every read and write uses the FEEDBACK key.
     */
    private SavaFillMsgDao sdbObject;
    private final String MP3 = "mp3";
    private Button btn_comment;
    
    /** 上传jpg集合 */
    Map<String,String> jpgMaps = new HashMap();
    
    /**
     * A nonzero value from the extras switches the screen to detail mode and is later sent as the
     * id when rating.
     */
    private int suggestId;
    String mp3Path = "";
    /**
     * Server id returned by the MP3 upload; when non-empty, finishUp sends it as voiceFileId.
     */
    String mp3Id = "";
    
    /**
     * 需要进行检测的权限数组
     */
    String[] permission = {Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * -1 (no extra) submits through addSuggest with type "2"; any other value goes to
     * addSuggestInform, and 1 also selects the rating section in detail mode.
     */
    private int reportType = -1;
    /**
     * Remote path of the voice file in detail mode, used as the player's data source URI.
     */
    private String voiceFileName = "";
    private String orderId;
    /**
     * True for a new entry; it decides whether the draft is saved and whether playback builds a
     * player from the local file.
     */
    private boolean isAdd = true;
    /**
     * One rating row per key of suggestkpi.getV2S(), with id and score 0 until the user picks
     * stars.
     */
    List<OrderComments.OrderComment> satisfiedList = new ArrayList<>();
    private CommentCfgRequest.Suggestkpi suggestkpi;
    private LinearLayout satisfied_layout;

    /**
     * Prefix only; initData appends the user id, "_" and orderId, so user 42 with no orderid extra
     * gets "feed_back42_null" from Java's string concatenation of null.
     */
    private String FEEDBACK ="feed_back";
	private LinearLayout ll_handle;
    private TextView tv_handle_by;
    private TextView tv_handle_time;
    private TextView tv_handle_msg;
	private LinearLayout ll_voice;
	private LinearLayout ll_file;
	private LinearLayout ll_satisfied;
	private SuggestDetail suggestDetail;
	private PopupWindow popupWindow;

    /**
     * Central click handler; a fast repeat click is dropped before any branch runs.
     */
    @Override
    public void onClick(View v) {
        // 快速点击
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
        case R.id.iv_title_bar_cancel:// 取消

			// Only a new entry keeps a draft; detail mode has nothing editable to save.
			if (isAdd) {
				saveData();
			}

            iActManage.finishActivity(this);
            break;
        case R.id.tv_title_bar_save://发送
            // Blocks sending while a clip is still being recorded or converted.
            if(flag != 1){
                showToastShort("录音还没有完成");
                return;
            }


            //执行 发送
            getJpgMaps();
            String content = ed_msg.getText().toString().trim();
            if (TextUtils.isEmpty(content) && ((jpgMaps.size() == 0) && (voiceName == ""))) {
                showToastShort(getString(R.string.free_back_enter));
                return;
            }
			// Resets the batch: currentSize counts uploads started and each callback lowers it,
			// while uploadFailed records any failure in this batch.
			currentSize = 0;
			uploadFailed = false;
			popDialog.show(this);
			//处理后上传
			if (voiceName != "" || mp3Id != "") {
				currentSize++;
				mp3Path = fpath + "/" + voiceName;
				FileUploadManager.uploadMP3(this, MP3, mp3Path, new FileCallBack());
			}
			Iterator iterator = jpgMaps.entrySet().iterator();
			while (iterator.hasNext()){
				Map.Entry<String, String> entry = (Map.Entry<String, String>)iterator.next();
				// Entries that already hold an id are skipped; since getJpgMaps just reset every
				// value to "", each picture is uploaded here, with its local path as both tag and
				// path so the callback can store the id under that key.
				if (!TextUtils.isEmpty(entry.getValue())){
					continue;
				}
				currentSize++;
				FileUploadManager.upload(this, entry.getKey(), entry.getKey(), new FileCallBack());
			}

			// Polling starts at once; with no uploads started currentSize is already 0, so the
			// first check goes straight to finishUp.
			handler.post(new ConnectionCheckRunnable());
			//防止重复点击
			tv_send.setEnabled(false);
            break;
        // A picture slot opens only when idle; if any of the three permissions is missing, all are
        // requested and the picker does not open, so the user taps again after granting.
        case R.id.iv_card1:
            if(flag != 1){
                return;
            }
            // 获取需要进行动态权限检测的权限数组的长度，检测是否被允许
            for (String per : permission) {
                if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                    // 启动权限检测，用户允许或拒绝时弹出的是系统框
                    Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(permission).build(), null);
                    //没有允许权限
                    return;
                }
            }
            selectPic(iv_card1);
            break;
        // Same permission gate as the first slot, for the second picture.
        case R.id.iv_card2:
            if(flag != 1){
                return;
            }
            // 获取需要进行动态权限检测的权限数组的长度，检测是否被允许
            for (String per : permission) {
                if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                    // 启动权限检测，用户允许或拒绝时弹出的是系统框
                    Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(permission).build(), null);
                    //没有允许权限
                    return;
                }
            }
            selectPic(iv_card2);
            break;
        // Same permission gate again, for the third picture slot.
        case R.id.iv_vhcPurchaseTax:
            if(flag != 1){
                return;
            }
            // 获取需要进行动态权限检测的权限数组的长度，检测是否被允许
            for (String per : permission) {
                if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                    // 启动权限检测，用户允许或拒绝时弹出的是系统框
                    Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(permission).build(), null);
                    //没有允许权限
                    return;
                }
            }
            selectPic(iv_vhcPurchaseTax);
            break;
        // Plays the recorded or fetched clip; requires idle recording state and no playback
        // already running.
        case R.id.view_play://播放录音
            if(flag != 1){
                return;
            }
            if(isUsed){
                showToastShort(getString(R.string.free_back_play_on));
                return;
            }
            // Marks playback before starting so the label and stored ISUSED flag change at once;
            // every catch below undoes it with openSound(false).
            openSound(true);
            try {
                // A new entry plays the local file with a fresh player and restarts the countdown
                // from fileTotalInS; detail mode only starts the player that setSuggestDetail
                // prepared and does not start the countdown.
                if(isAdd){
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(fpath + File.separator + voiceName);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    mMediaPlayer.setOnCompletionListener(new playFinish());
                    mtimeLeftInS = fileTotalInS;
                    chmt_player_time.start();
                }else{
                    mMediaPlayer.start();
                    mMediaPlayer.setOnCompletionListener(new playFinish());
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                openSound(false);
                showToastShort(getString(R.string.free_back_play_fail));
            } catch (SecurityException e) {
                e.printStackTrace();
                openSound(false);
                showToastShort(getString(R.string.free_back_play_fail));
            } catch (IllegalStateException e) {
                e.printStackTrace();
                openSound(false);
                showToastShort(getString(R.string.free_back_play_fail));
            } catch (IOException e) {
                e.printStackTrace();
                openSound(false);
                showToastShort(getString(R.string.free_back_play_fail));
            }
            break;
            // Any row still at score 0 blocks the rating request.
            case R.id.btn_comment:
				int totalScore2 = 0;
				for (OrderComments.OrderComment c : satisfiedList) {
					if (c.getScore() == 0) ++totalScore2;
				}
				if (totalScore2 != 0) {
					showToastShort("发货人评分不能为空");
					return;
				}

				// For ids 5 and 9 this builds "5,9," before the trailing comma is removed.
				String ids = "";
				for (OrderComments.OrderComment comment : satisfiedList) {
					ids += comment.getId() + ",";
				}
				// Drops the trailing comma. With an empty satisfiedList, ids stays "".
				if (ids.length() > 0) {
					ids = ids.substring(0, ids.length() - 1);
				}

				// The request sends suggestId as id and the joined option ids as kpi; a successful
				// ADD_SHPKPI reply closes the screen in handlerMsg.
				Map<String, Object> map = new HashMap<>();
				map.put("id", suggestId);
				String [] arr = ids.split(",");
				map.put("kpi", ids);

				RequestCallback callback = new RequestCallback(ADD_SHPKPI);
				HttpServices.execute(this, callback, HttpClient.getService(ApiService.class).addVhcKpi(map));
				break;
        default:
            break;
        }
    }

	/**
	 * Keys come from the non-null slot values, so two slots holding the same path collapse into
	 * one entry. Since the map is cleared first, ids stored by an earlier upload are dropped and
	 * every send uploads each picture again.
	 */
	private void getJpgMaps() {
		jpgMaps.clear();

		if (!StringUtil.isNull(iv_card1.getValue())) {
			jpgMaps.put(iv_card1.getValue(), "");
		}
		if (!StringUtil.isNull(iv_card2.getValue())) {
			jpgMaps.put(iv_card2.getValue(), "");
		}
		if (!StringUtil.isNull(iv_vhcPurchaseTax.getValue())) {
			jpgMaps.put(iv_vhcPurchaseTax.getValue(), "");
		}
	}

	/**
	 * An empty slot calls dialog.show for that button; a filled one passes its path to
	 * startGalleryActivity, whose result comes back in onActivityResult.
	 */
	private void selectPic(PictureButton iv_pic) {
		String tag = iv_pic.getValue();
		if(TextUtils.isEmpty(tag)) {
			dialog.show(iv_pic);
		} else {
			dialog.startGalleryActivity(iv_pic, tag);
		}
	}

    /**
     * Only inflates the layout whose views initUI looks up.
     */
    @Override
    public void createActivity(Bundle bundle) {
        setContentView(R.layout.activity_feedback);
    }

    /**
     * Binds views and listeners; the title set here is replaced in initData by the one matching
     * the report type.
     */
    @Override
    public void initUI() {
        bntRecord = (ImageView) findViewById(R.id.iv_voice);

        timedown = (Chronometer) findViewById(R.id.timedown);
        timedown.setText(getString(R.string.free_back_press_say));
        timedown.setTextColor(getResources().getColorStateList(R.color.color_a8a8a8));
        dialog = new GalleryDialog(this);
        iv_card1 = (PictureButton) findViewById(R.id.iv_card1);
        iv_card2 = (PictureButton) findViewById(R.id.iv_card2);
        iv_vhcPurchaseTax = (PictureButton) findViewById(R.id.iv_vhcPurchaseTax);
        iv_card1.setOnClickListener(this);
        iv_card2.setOnClickListener(this);
        iv_vhcPurchaseTax.setOnClickListener(this);
        
        ed_msg = (EditText) findViewById(R.id.ed_msg);
        view_play = findViewById(R.id.view_play);
        view_play.setOnClickListener(this);
        chmt_player_time = (Chronometer) findViewById(R.id.chmt_player_time);
        tv_play = (TextView) findViewById(R.id.tv_play);
        
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        tv_title_bar_title.setText(getString(R.string.consult_suggest));
        
        tv_send = (TextView) findViewById(R.id.tv_title_bar_save);
        tv_send.setText(getString(R.string.btn_submit));
        tv_send.setOnClickListener(this);
        
        tv_send.setVisibility(View.VISIBLE);
        
        tv_title_bar_cancel.setOnClickListener(this);
        
        // Every text edit re-evaluates whether send is enabled.
        ed_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSendAble();
            }
        });

        tv_handle_by = (TextView) findViewById(R.id.tv_handle_by);
        tv_handle_time = (TextView) findViewById(R.id.tv_handle_time);
        tv_handle_msg = (TextView) findViewById(R.id.tv_handle_msg);
        ll_handle = (LinearLayout) findViewById(R.id.ll_handle);
        ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
        ll_file = (LinearLayout) findViewById(R.id.ll_file);
		satisfied_layout = (LinearLayout) findViewById(R.id.satisfied_layout);
		btn_comment = (Button)findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
		ll_satisfied = (LinearLayout) findViewById(R.id.ll_satisfied);
    }

    /**
     * Enables send when there is trimmed text, at least one picture, or a recorded voice name; it
     * rebuilds jpgMaps as a side effect.
     */
    public void setSendAble(){
		String ms = ed_msg.getText().toString().trim();
		getJpgMaps();
		if (TextUtils.isEmpty(ms) && ((jpgMaps.size() == 0) && (voiceName == ""))) {
			tv_send.setEnabled(false);
		}else{
			tv_send.setEnabled(true);
		}
    }

    /**
     * Reads the extras to choose the title and mode, then builds the draft key, restores the draft
     * and sets up recording and the timers.
     */
    @Override
    public void initData() {


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("orderid");
            reportType = bundle.getInt("report_type",-1);
            String string = null;
            switch (reportType) {
                case -1:
                    string = getString(R.string.consult_suggest);
                    break;
                case 0:
                    string = "危险品举报";
                    break;
                case 1:
                    string = "运单投诉";
                    break;
            }

            tv_title_bar_title.setText(string);

            suggestId = bundle.getInt("suggest_id");
            // A nonzero suggest_id hides every input and the send button and fetches the stored
            // entry instead.
            if (suggestId != 0){
                isAdd = false;

                ed_msg.setEnabled(false);
                iv_card1.setVisibility(View.GONE);
                iv_card2.setVisibility(View.GONE);
                iv_vhcPurchaseTax.setVisibility(View.GONE);
                ll_voice.setVisibility(View.GONE);
				tv_send.setVisibility(View.GONE);
                getSuggestDetail();
            }
        }
        // The key is built after the extras are read so it includes orderId; without extras
        // orderId is still null and becomes the text "null".
        FEEDBACK = FEEDBACK+myuser.getUserInfo().getUserId()+"_"+orderId;
        sdbObject = new SavaFillMsgDao(mApplication);
        if(isAdd){
			getSaveData();
		}
        // Order matters here: soundPlay runs after getSaveData so a restored voice name shows the
        // play control, and initPlayTimer runs after it so mtimeLeftInS starts from the restored
        // fileTotalInS.
        bntRecord.setOnTouchListener(new recordTouch());
        soundPlay();
        openSound(false);
        //录音工具类
        recordUtil = new AudioRecorder2Mp3Util(this);
        // 录音剩余时间设定
        initTimer();
        // 播放剩余时间设定
        initPlayTimer();
    }

	/**
	 * Shows the loading dialog and requests the entry by id; the reply is routed as SUGGEST_DETAIL
	 * to setSuggestDetail.
	 */
	private void getSuggestDetail() {
		HashMap<String, Object> map = new HashMap<>();

		map.put("id", suggestId);

		popDialog.show(this, 1);

		RequestCallback callback = new RequestCallback(SUGGEST_DETAIL);
		HttpServices.execute(this, callback, HttpClient.getService(ApiService.class).getSuggestDetail(map));
	}

	/**
	 * Restores the draft fields only when the store returned at least one value for this key.
	 */
	private void getSaveData(){
        HashMap<String, String> taskDatas=sdbObject.getWidgetValue(FEEDBACK);
        if(taskDatas.size() !=0){
            // A missing or empty mp3_time gives 0, and a non-numeric value would make parseLong
            // throw NumberFormatException.
            fileTotalInS = TextUtils.isEmpty(taskDatas.get("mp3_time"))?0:Long.parseLong(taskDatas.get("mp3_time"));
            voiceName = TextUtils.isEmpty(taskDatas.get("mp3"))?"":taskDatas.get("mp3");
            ed_msg.setText(TextUtils.isEmpty(taskDatas.get("msg"))?"":taskDatas.get("msg"));
            if(!TextUtils.isEmpty("iv_card1")){
                iv_card1.setPicture(taskDatas.get("iv_card1"));
            }
            if(!TextUtils.isEmpty("iv_card2")){
                iv_card2.setPicture(taskDatas.get("iv_card2"));
            }
            if(!TextUtils.isEmpty("iv_roadlicence")){
                iv_vhcPurchaseTax.setPicture(taskDatas.get("iv_roadlicence"));
            }
        }
        // Runs even with no draft so the send button reflects the restored or empty content.
        setSendAble();
    }
    /**
     * Writes six draft values on a new thread; it is called on cancel, on the back key and after
     * each recording finishes. The duration is stored as text, so a 12-second clip is saved as
     * "12".
     */
    private void saveData(){
        new Thread(new Runnable() {
			@Override
			public void run() {
				// 将控件状态保存
				sdbObject.save(FEEDBACK, "mp3", voiceName);
				sdbObject.save(FEEDBACK, "mp3_time", "" + fileTotalInS);
				sdbObject.save(FEEDBACK, "msg", ed_msg.getText().toString());
				sdbObject.save(FEEDBACK, "iv_card1", iv_card1.getValue());
				sdbObject.save(FEEDBACK, "iv_card2", iv_card2.getValue());
				sdbObject.save(FEEDBACK, "iv_roadlicence", iv_vhcPurchaseTax.getValue());
			}
		}).start();
    }
    /* 清空录音及录音相关内容 */
    private void clearFeedBack(){
        voiceName = "";
        // Deletes the stored draft under FEEDBACK; called only after the server accepts the entry.
        sdbObject.delWidgets(FEEDBACK);
    }
    /**
     * 有录音文件时显示播放控件
     */
    private void soundPlay() {
        // Makes sure the MP3 folder exists before a recording writes into it.
        FileUtils.createDirs(fpath);
        if(TextUtils.isEmpty(voiceName)){
            view_play.setVisibility(View.GONE);
            return;
        }
        File file = new File(fpath + File.separator + voiceName);
        // The play control is shown only when the named file is still on disk; otherwise its
        // visibility is left as it was.
        if (file.exists()) {
            view_play.setVisibility(View.VISIBLE);
            setSendAble();
            chmt_player_time.setText(String.format(getString(R.string.free_back_play_left), "" + fileTotalInS));
        }
    }

    /**
     * Also assigns sp, which closeSound later writes through; initData calls openSound(false) so
     * sp is set before any playback ends.
     */
    private void openSound(boolean flag_bool) {
        if (flag_bool) {
            isUsed = true;
            tv_play.setText(getString(R.string.free_back_playing));
        } else {
            isUsed = false;
            tv_play.setText(getString(R.string.free_back_toplay));
        }
        // commit writes the flag synchronously on the calling thread.
        sp = getSharedPreferences("customSound", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ISUSED", isUsed);
        editor.commit();
    }

    /**
     * Ends playback, whether reached by completion or by the countdown hitting zero, and resets
     * the label and countdown.
     */
    private void closeSound() {
        showToastLong(getString(R.string.free_back_play_finish));
        // In a new entry the player is always stopped and released; otherwise only while playing,
        // so a prepared detail player is kept.
        if (mMediaPlayer != null && (isAdd || mMediaPlayer.isPlaying())) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Resets the countdown to the full length, so a 12-second clip shows 12 again for the next
        // play.
        isUsed = false;
        chmt_player_time.stop();
        mtimeLeftInS = fileTotalInS;
        tv_play.setText(getString(R.string.free_back_toplay));
        chmt_player_time.setText(String.format(getString(R.string.free_back_play_left), "" + fileTotalInS));
        // Uses the sp assigned by openSound.
        sp.edit().putBoolean("ISUSED", false).commit();
    }

    /**
     * Stops and releases the player only while it is playing, so a prepared but idle detail player
     * survives the stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Completion of the clip closes playback the same way a zero countdown does.
     */
    private class playFinish implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            closeSound();
        }
    };

    /**
     * Press-and-hold recording: ACTION_DOWN starts after permissions are granted, ACTION_UP ends
     * it; the listener always returns false.
     */
    private class recordTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Recording is refused while a clip plays, and the hint text says so.
                if (isUsed) {
                    timedown.setText(getString(R.string.free_back_play_not_recorde));
                    return false;
                }
                if (flag == 1) {
                    // startRecorde runs only from onGranted; a denial does nothing, so flag stays
                    // 1.
                    Acp.getInstance(FeedBackActivity.this).request(
                            new AcpOptions.Builder().setPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).build(),
                            new AcpListener() {@Override
                                                    public void onGranted() {startRecorde();}
                                                    @Override
                                                    public void onDenied(List<String> permissions) {}
                            });
                }else{
                    return false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isUsed) {
                    timedown.setText(getString(R.string.free_back_press_say));
                    return false;
                }
                // Only an active recording is ended; a release while the clip is still converting
                // (flag 3) is ignored.
                if (flag == 2) {
                    endRecorde(true);
                }
            }

            return false;
        }

    }

    /** 开始录音 */
    private void startRecorde() {
        // Stops before anything is written when the external storage directory is missing.
        boolean sdCardExist = Environment.getExternalStorageDirectory().exists();
        // 判断是否有内存卡
        if (!sdCardExist) {
            showToastShort("没有内存卡");
            return;
        }
        // Names come from the start time, so a start at millisecond 1000 writes "feedback1000.raw"
        // and converts it to "feedback1000.mp3".
        startVoiceT = System.currentTimeMillis();
        voiceName = voiceNamePre + startVoiceT + ".mp3";
        String rawPath = voiceNamePre + startVoiceT + ".raw";
        recordUtil.setPath(fpath + File.separator + rawPath, fpath + File.separator + voiceName);
        recordUtil.startRecording();
        timedown.setVisibility(View.VISIBLE);
        timedown.start();
        // Set after the recorder starts, so ACTION_UP can end only a recording that really began.
        flag = 2;
    }

    /**
     * 录音结束
     * 
     * @param case_bool true：自己结束录音 false：超出时间结束录音
     */
    private void endRecorde(boolean case_bool) {
        // Stops the countdown first so no further tick can call endRecorde again.
        timedown.stop();
        // Holds every action except recording-end off until the conversion thread sets flag back
        // to 1.
        flag = 3;
        if (case_bool) {
            showToastShort(getString(R.string.free_back_recorde_finish));
        } else {
            showToastShort(getString(R.string.free_back_recorde_timeout));
        }
        timedown.setText(getString(R.string.free_back_press_say));
        timedown.setTextColor(getResources().getColorStateList(R.color.color_a8a8a8));
        // Duration is the limit minus what was left: releasing with 18 seconds left gives 30 - 18
        // = 12, and a timeout gives 30.
        fileTotalInS = limitTime - timeLeftInS;
        timeLeftInS = limitTime;
        chmt_player_time.setText(String.format(getString(R.string.free_back_play_left), "" + fileTotalInS));
        // Stopping and converting run off the UI thread; message 2 then runs soundPlay through the
        // handler so the play control appears once the MP3 exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    recordUtil.stopRecordingAndConvertFile();
                    recordUtil.cleanFile(1);
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                flag = 1;
                saveData();
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * Starts at 30 and decrements once per tick; the 31st tick finds 0 and ends the recording as a
     * timeout.
     */
    private void initTimer() {
        timeLeftInS = limitTime;
        timedown.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Checking before decrementing lets the last second display 0 before the stop.
                if (timeLeftInS <= 0) {
                    endRecorde(false);// 超出时间
                    return;
                }
                timeLeftInS--;
                refreshTimeLeft();
            }
        });
    }

    /** 刷新剩余时间 */
    private void refreshTimeLeft() {
       // Blue while counting down; endRecorde restores the grey idle colour.
       timedown.setTextColor(getResources().getColorStateList(R.color.blue_0AA5F8));
        timedown.setText(String.format(getString(R.string.free_back_recorde_left), "" + timeLeftInS));
    }
    /**
     * Playback seconds left; reset to fileTotalInS on each new-entry play and in closeSound.
     */
    private long mtimeLeftInS = 0;
    /**
     * Each playback tick lowers the count and updates the label; at 0 it closes playback even if
     * the player has not reported completion.
     */
    private void initPlayTimer() {
        mtimeLeftInS = fileTotalInS;
        chmt_player_time.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (mtimeLeftInS <= 0) {
                	closeSound();
                    return;
                }
                mtimeLeftInS--;
                chmt_player_time.setText(String.format(getString(R.string.free_back_play_left), "" + mtimeLeftInS));
            }
        });
    }

    /**
     * Passes the result's permission list back to Acp as a new request before the default
     * handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission, @NonNull int[] grantResults) {
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(permission).build(), null);
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
    }

    /**
     * 照相或选择照片返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch re-runs setSendAble so the send button follows the picture change.
        String path;
        switch (requestCode) {
        case GalleryDialog.REQUEST_CAMERA:// 拍照
            path = dialog.getCurrentPhotoPath();
            if (resultCode == Activity.RESULT_OK) {
                // 设置显示图片
                PickPhotoUtil.galleryAddPic(this, path);
                dialog.setImageView(path);
                setSendAble();
            } else {
                // 点击返回操作
                PickPhotoUtil.deleteTempFile(path);
            }
            break;
        case GalleryDialog.REQUEST_GALLERY:// 选择照片
            // A deleted picture clears the current slot with an empty path; a picked one takes its
            // path from the pickphoto_local_tag extra.
            if (resultCode == PickPhotoActivity.RESULT_DELETED) {// 删除照片
                path = dialog.getCurrentPhotoPath();
                dialog.setImageView("");
                setSendAble();
            } else if (resultCode == PickPhotoActivity.RESULT_PICKED) {
                if (data != null) {
                    path = data.getStringExtra("pickphoto_local_tag");
                    dialog.setImageView(path);
                    setSendAble();
                }
            }
            break;
        default:
            break;
        }
    }


    /**
     * Builds "wlcar_" plus the current time as yyyyMMdd_HHmmss plus ".jpg"; nothing in this class
     * calls it.
     */
    @SuppressLint("SimpleDateFormat")
    private String createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "wlcar_" + timeStamp + ".jpg";
        return imageFileName;
    }

    /** 尚未完成的上传数，为0时提交 */
    private int currentSize;
    /**
     * Set by any failed upload callback and cleared at the start of each send.
     */
    private boolean uploadFailed;

    /**
     * Submits once every upload has reported. A failed batch hides the loading dialog, re-enables
     * send and stops without posting.
     */
    public synchronized void finishUp() {
        if (uploadFailed) {
            popDialog.hide();
            tv_send.setEnabled(true);
            showToastShort("文件上传失败");
            return;
        }
        // Falls back to "0" ids when no user object is present.
        String userId = "0";
        String vhcId = "0";
        if (myuser != null) {
            userId = myuser.getUserInfo().getUserId() + "";
            vhcId = myuser.getUserInfo().getVhcId() + "";
        }
        final Map<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(orderId)){
            orderId = "0";
        }
        // Last guard against posting an entry with no pictures, no voice id and no text.
        if (jpgMaps.size() == 0 && TextUtils.isEmpty(mp3Id) && TextUtils.isEmpty(ed_msg.getText().toString().trim())) {
            showToastLong("信息不能为空");
            return;
        }
        map.put("orderId", orderId);
        map.put("userId", userId);
        map.put("vhcId", vhcId);
        map.put("content", ed_msg.getText().toString().trim());
        // Joins the uploaded ids with commas, so ids a1 and b2 give "a1,b2"; the order follows
        // HashMap iteration, not slot order.
        if (jpgMaps.size() > 0){
            String v2lJpgFiles = "";
            Iterator iterator = jpgMaps.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, String> entry = (Map.Entry<String, String>)iterator.next();
                v2lJpgFiles = v2lJpgFiles + entry.getValue() + ",";
            }
            v2lJpgFiles =  v2lJpgFiles.substring(0,v2lJpgFiles.length()-1);
            map.put("picFileIds", v2lJpgFiles);
        }
        if(mp3Id != ""){
            map.put("voiceFileId",mp3Id);
        }

        // A general suggestion posts through addSuggest with type "2"; reports post through
        // addSuggestInform, where only type 1 adds type "1" and type 0 sends no type.
        if (reportType == -1) {
            map.put("type", "2");
            RequestCallback callback = new RequestCallback(SUGGEST_ADD);
            HttpServices.execute(this, callback, HttpClient.getService(ApiService.class).addSuggest(map));
        } else {
			switch (reportType) {
                case 0:
                    break;
                case 1:
                    map.put("type", "1");
                    break;
            }

			RequestCallback callback = new RequestCallback(SUGGEST_ADD);
			HttpServices.execute(this, callback, HttpClient.getService(ApiService.class).addSuggestInform(map));
        }
    }

    /**
     * The status code tags which request this reply belongs to; onCompleted hides the loading
     * dialog.
     */
    class RequestCallback implements CommCallBack<Map<String, Object>> {
        private int status;

        public RequestCallback(int status) {
            this.status = status;
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onStart() {
        }

        /**
         * Success replies go to handlerMsg; send is re-enabled and the server message is shown in
         * both cases.
         */
        @Override
        public void onNext(Map<String, Object> data) {
            BaseResponse response = new BaseResponse(data);
            if (response.success) {
                handlerMsg(response, status);
            }
            tv_send.setEnabled(true);
            showToastShort(response.msg);
        }
    }

    /*
     * 处理消息
     */
    public void handlerMsg(BaseResponse response, int status) {
        // SUGGEST_ADD closes only when data parses as boolean true, after clearing the draft;
        // SUGGEST_DETAIL with no parsed object shows the message and stops; ADD_SHPKPI closes on
        // success.
        switch (status) {
        case SUGGEST_ADD:
            if (Boolean.parseBoolean(response.data)) {
                // 清空意见反馈数据
                clearFeedBack();
                showToastShort(getString(R.string.free_back_sucess));
                iActManage.finishActivity(this);
            }
            break;
        case SUGGEST_DETAIL:
        	suggestDetail = response.getObj(SuggestDetail.class);
        	if (suggestDetail == null) {
				showToastLong(response.msg);
				return;
			}

            setSuggestDetail();
            break;
        case ADD_SHPKPI:
            if (response.success) {
                showToastShort("评价成功");
                iActManage.finishActivity(this);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Fills the read-only view; the handling block, and for a waybill complaint the rating
     * section, appear only when the status text equals the handled value.
     */
    private void setSuggestDetail() {

		// The comparison is on the exact status text returned by the server.
		if (suggestDetail.getTdSuggest().getStatus().equals("已处理")) {
			ll_handle.setVisibility(View.VISIBLE);
			tv_handle_by.setText(suggestDetail.getTdSuggest().getHandle_by());
			tv_handle_time.setText(suggestDetail.getTdSuggest().getHandle_time());
			tv_handle_msg.setText(suggestDetail.getTdSuggest().getHandle_result());

			//运单投诉
			if (reportType == 1) {
				initSatisfiedData();
			}

		}

		ed_msg.setText(suggestDetail.getTdSuggest().getContent());
		List<SuggestDetail.File> filelst = suggestDetail.getFileList();
		if (filelst == null || filelst.size() <= 0) {
			ll_file.setVisibility(View.GONE);
			return;
		}
		// Pictures (type 1) fill the three slots in order; a fourth picture advances pic to 3 and
		// is not shown.
		int pic = 0;
		for (int i = 0; i < filelst.size(); i++) {
			SuggestDetail.File file = filelst.get(i);
			if (file.getType().getValue() == 1) {
				if (pic == 0) {
					iv_card1.setPicture(file.getFile_path());
					iv_card1.setVisibility(View.VISIBLE);
				} else if (pic == 1) {
					iv_card2.setPicture(file.getFile_path());
					iv_card2.setVisibility(View.VISIBLE);
				} else if (pic == 2) {
					iv_vhcPurchaseTax.setPicture(file.getFile_path());
					iv_vhcPurchaseTax.setVisibility(View.VISIBLE);
				}
				pic++;
			} else if (file.getType().getValue() == 2){
				voiceFileName = file.getFile_path();
				// Playback in detail mode only starts this player, so it must be prepared before
				// the user taps play.
				mMediaPlayer = new MediaPlayer();
				Uri uri = Uri.parse(voiceFileName);
				Map<String, String> headers = new HashMap<>();
				// The current token is sent as the SHARETOKEN header with the media request.
				headers.put("SHARETOKEN", ClientAPI.getCurrentToken(Wl01AppContext.getContext()));
				try {
					mMediaPlayer.setDataSource(this, uri, headers);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mMediaPlayer.prepareAsync();

				view_play.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the rating section and builds one unrated row per V2S key; with no config the list
	 * stays empty and the button submits no ids.
	 */
	private void initSatisfiedData() {
    	ll_satisfied.setVisibility(View.VISIBLE);

		// The config maps each rating name to its list of score options, later indexed by star
		// count.
		suggestkpi = BaseInfoManager.getSuggestkpi(this);

		if (suggestkpi != null) {
			Iterator<Map.Entry<String, List<CommentCfgRequest.CommentCfg>>> iterator = suggestkpi.getV2S().entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<String, List<CommentCfgRequest.CommentCfg>> entry = iterator.next();

				OrderComments.OrderComment comment = new OrderComments.OrderComment();
				comment.setId(0);;
				comment.setScore(0);
				comment.setName(entry.getKey());
				satisfiedList.add(comment);
			}
		}


		setSatisfied();
	}

	/**
	 * Rebuilds the rating rows from scratch so repeated calls do not stack views.
	 */
	private void setSatisfied() {
    	OrderComments.OrderComment satisfied = suggestDetail.getTdSuggest().getKpiDtl();

		if (satisfied_layout.getChildCount() > 0) {
			satisfied_layout.removeAllViews();
		}
		boolean isSave = false;
		// An existing rating is shown as a single locked row and the button is disabled; otherwise
		// each entry of satisfiedList gets an editable row.
		if (satisfied != null) {
			addView(satisfied, true);
			isSave = true;
		} else {
			for (OrderComments.OrderComment comment : satisfiedList) {
				addView(comment, false);
			}
		}

		if (isSave) {
			btn_comment.setEnabled(false);
			btn_comment.setText("已评论");
		} else {
			btn_comment.setEnabled(true);
			btn_comment.setText("发表评论");
		}

	}

	/**
	 * Inflates one rating row and writes the user's choice back into the given comment object,
	 * which btn_comment later reads from satisfiedList.
	 */
	private void addView(final OrderComments.OrderComment comment, boolean isSave) {
		View item = View.inflate(this, R.layout.add_comment_item, null);

		TextView tv_name = (TextView) item.findViewById(R.id.tv_v2s_name);

		final MyRatingBar mrb = (MyRatingBar) item.findViewById(R.id.mrb_v2s);

		final TextView score = (TextView) item.findViewById(R.id.mrb_v2s_score);

		tv_name.setText(comment.getName() + "：");

		score.setText(comment.getScore() + "分");
		mrb.setStar(comment.getScore());
		// Saved ratings are shown but cannot be changed.
		mrb.setClickable(!isSave);
		mrb.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChange(View view, int rate) {

				score.setText(mrb.getStar() + "分");
				if (rate < 0) return;

				if (suggestkpi == null || suggestkpi.getV2S() == null) {
					return;
				}

				// Looks up the options by the row name, which matches a V2S key because
				// initSatisfiedData used the keys as names.
				List<CommentCfgRequest.CommentCfg> scoreDescs = suggestkpi.getV2S().get(comment.getName());

				if (scoreDescs == null || scoreDescs.size() <= 0) return;

				// rate is used as an index into the options, so rate 2 selects the third option's
				// description, id and score.
				showPopUp(view, scoreDescs.get(rate).getName());

				// Storing the option's id and score lets the button's zero-score check and id list
				// see the choice.
				comment.setId(scoreDescs.get(rate).getId());
				comment.setScore(scoreDescs.get(rate).getScore());

			}
		});
		satisfied_layout.addView(item);
	}

	/**
	 * Shows the option description as a grey box with white text 10 pixels below the rated view.
	 */
	private void showPopUp(View view, String content) {
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundColor(Color.GRAY);

		TextView textView = new TextView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		textView.setPadding(20,10,20,10);
		textView.setText(content);
		textView.setTextColor(Color.WHITE);
		layout.addView(textView);

		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(null);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		popupWindow.showAsDropDown(view, 0, 10);

		// The popup closes itself after 500 ms through handlerPop.
		handlerPop.sendEmptyMessageDelayed(1, 500);
	}

	/**
	 * Dismisses the most recently shown popup whatever the message is.
	 */
	Handler handlerPop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			popupWindow.dismiss();
		}
	};

    /**
     * The back key saves a new entry's draft, like the cancel button, before the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isAdd) {
            saveData();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    
    /**
     * Stores each returned id by its tag: the MP3 tag fills mp3Id and any other tag is a local
     * picture path keyed in jpgMaps.
     */
    private class FileCallBack implements FileUploadManager.FileUploadCallBack {

        @Override
        public void onSuccess(Object tag, SysFile data) {
            // The tag is the MP3 constant only for the voice upload started in onClick.
            if(tag.toString().equals(MP3)){
                mp3Id = data.getId();
            }else{
                jpgMaps.put(tag.toString(), data.getId());
            }
            // Success and failure both count down; a failed upload marks the batch so finishUp
            // does not submit it and send is enabled again.
            currentSize--;
        }

        @Override
        public void onFailure(Object tag, String msg) {
            uploadFailed = true;
            currentSize--;
        }
    }
    
	// 通过Handler控制流程
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				finishUp();
			} else if (msg.what == 2) {
				soundPlay();
			}
		}
    };
	

	/**
	 * Polls the pending upload count every two seconds; with two uploads, the first check sees 2
	 * and reschedules, and the first check after both callbacks have run sends message 1.
	 */
	class ConnectionCheckRunnable implements Runnable {

		@Override
		public void run() {
			// Each delayed check posts a fresh instance, so only one poll is pending at a time.
			if (currentSize != 0) {
				handler.postDelayed(new ConnectionCheckRunnable(), 2000);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}
}
