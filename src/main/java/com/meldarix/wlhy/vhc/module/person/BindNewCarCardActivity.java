/*
 * Collects photos of up to eight vehicle certificates, uploads any that lack a server id, and then
 * submits a car registration. initUI uses the cert config to drop or mark as required each
 * PictureButton, and initData loads the saved drafts on a worker thread; the handler then restores
 * them on its own thread. On next, btnClick checks the required pictures, check counts and starts
 * the pending uploads, and each MyFileUpload callback decrements currentSize until finishUp stores
 * the ids and calls goRegist. goRegist builds registParems and posts message 1 so that registerCar
 * sends them. The back key and the title-bar cancel both store the picture paths and ids through
 * SavaFillMsgDao.
 */
package com.meldarix.wlhy.vhc.module.person;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.Wl01AppContext;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ActivitysUtil;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.IActivityManager;
import com.meldarix.wlhy.vhc.common.util.StringUtils;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.db.dao.SavaFillMsgDao;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVActivitys;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.engine.FileUploadManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.BasicConfig;
import com.meldarix.wlhy.vhc.entity.SysFile;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoActivity;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <h3>Description</h3> 绑定新车
 */
public class BindNewCarCardActivity extends BaseActivity{
	/**
	 * Dao group that holds the picture paths of the draft; CARNOREGIST_MSG is a second group that
	 * this screen only deletes after a successful registration.
	 */
	private final String CARNOREGIST = "regist_carcard";
	private final String CARNOREGIST_MSG = "regist_carmsg";
	private ImageView bn_back;
	private Button btn_next;
	private LinearLayout tv_explain,
			iv_tip_delete;
	private Bundle bundle;
	private SavaFillMsgDao sdbObject;
	private GalleryDialog dialog;
	private PictureButton iv_vhcLicence,
			iv_vhcLicenceSide,
			iv_vhcLicenceSideRe,
			iv_roadlicence,	//道路运输证
			iv_vhcPurchaseTax,	//车辆购置税证
			iv_sweep,
			iv_insurance,	//保险
			iv_mancar;
	private GridLayout gridlayout;

	/**
	 * Each certificate has two flags: whether its button is shown and whether it must be filled.
	 */
	private BasicConfig.CertConfig certConfig;
	/**
	 * Request parameters, rebuilt from scratch by goRegist on each attempt and sent by
	 * registerCar.
	 */
	private Map<String,Object> registParems = new HashMap<>();
	private KVActivitys kvobj;//该值用于保存上次注册的时间
	private String strMissMsg = "";


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Hides the loading dialog that initData showed before starting its thread.
				popDialog.hide();
				getSaveData();
				break;
			case 1:
				registerCar();
				break;
			case 2:
				popDialog.hide();
				showToastShort(msg.obj.toString());
				break;
			case 3:
				popDialog.hide();
				Bundle b = (Bundle) msg.obj;
				if(b != null)
					showToastShort(b.getInt("code", 0)+"----"+b.getString("response"));
				break;
			case 4:
				popDialog.hide();
				String m = (String) msg.obj;
				showToastShort(m);
				break;

			}
		}
	};
	/**
	 * 记录当前待上传的图片数：0-表示无图片
	 */
	private int currentSize = 0;
	/**
	 * 上传失败的图片控件
	 */
	private List<PictureButton> missFiles = new ArrayList<PictureButton>();
	
	/**
	 * Filled by the initData worker thread (paths and ids), read by getSaveData once message 0
	 * arrives.
	 */
	private HashMap<String, String> dbMap;
	private HashMap<String, String> picMap;
	
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bind_carcard);
	}

	@Override
	public void initUI() {
		bn_back = (ImageView) findViewById(R.id.iv_title_bar_cancel);
		btn_next = (Button) findViewById(R.id.btn_next);
		iv_vhcLicence = (PictureButton) findViewById(R.id.iv_vhcLicence);
		iv_vhcLicenceSide = (PictureButton) findViewById(R.id.iv_vhcLicenceSide);
		iv_vhcLicenceSideRe = (PictureButton) findViewById(R.id.iv_vhcLicenceSideRe);
		iv_roadlicence = (PictureButton) findViewById(R.id.iv_roadlicence);
		iv_vhcPurchaseTax = (PictureButton) findViewById(R.id.iv_vhcPurchaseTax);
		iv_sweep = (PictureButton) findViewById(R.id.iv_sweep);
		iv_insurance = (PictureButton) findViewById(R.id.iv_insurance);
		iv_mancar = (PictureButton) findViewById(R.id.iv_mancar);
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("完善证件信息");
		
		btn_next.setOnClickListener(this);
		bn_back.setOnClickListener(this);
		tv_explain = (LinearLayout) findViewById(R.id.tv_explain);
		iv_tip_delete = (LinearLayout) findViewById(R.id.iv_tip_delete);
		iv_tip_delete.setOnClickListener(this);
		iv_vhcLicence.setOnClickListener(this);
		iv_vhcLicenceSide.setOnClickListener(this);
		iv_vhcLicenceSideRe.setOnClickListener(this);
		iv_vhcPurchaseTax.setOnClickListener(this);
		iv_sweep.setOnClickListener(this);
		iv_roadlicence.setOnClickListener(this);
		iv_insurance.setOnClickListener(this);
		iv_mancar.setOnClickListener(this);

		gridlayout = (GridLayout) findViewById(R.id.gridlayout);

		// Read once here; btnClick checks the same flags again at submit time.
		certConfig = BaseInfoManager.getBasicConfig(this).getCertConfig();

		// removeView only detaches the button. The field still refers to it, so the later
		// getValue, getPicId and save calls keep working on hidden buttons.
		if(!certConfig.isVhcLicence()){
			gridlayout.removeView(iv_vhcLicence);
		}
		// The required mark is set apart from visibility; btnClick only enforces it when the
		// button is also shown.
		if(certConfig.isVhcLicenceReq()){
			iv_vhcLicence.setBtnNeed();
		}

		if(!certConfig.isVhcLicenceSide()){
			gridlayout.removeView(iv_vhcLicenceSide);
		}
		if(certConfig.isVhcLicenceSideReq()){
			iv_vhcLicenceSide.setBtnNeed();
		}

		if(!certConfig.isVhcLicenceSideRe()){
			gridlayout.removeView(iv_vhcLicenceSideRe);
		}
		if(certConfig.isVhcLicenceSideReReq()){
			iv_vhcLicenceSideRe.setBtnNeed();
		}

		if(!certConfig.isRoadlicence()){
			gridlayout.removeView(iv_roadlicence);
		}
		if(certConfig.isRoadlicenceReq()){
			iv_roadlicence.setBtnNeed();
		}

		if(!certConfig.isVhcPurchaseTax()){
			gridlayout.removeView(iv_vhcPurchaseTax);
		}
		if(certConfig.isVhcPurchaseTaxReq()){
			iv_vhcPurchaseTax.setBtnNeed();
		}

		if(!certConfig.isSweep()){
			gridlayout.removeView(iv_sweep);
		}
		if(certConfig.isSweepReq()){
			iv_sweep.setBtnNeed();
		}

		if(!certConfig.isInsurance()){
			gridlayout.removeView(iv_insurance);
		}
		if(certConfig.isInsuranceReq()){
			iv_insurance.setBtnNeed();
		}

		if(!certConfig.isMancar()){
			gridlayout.removeView(iv_mancar);
		}
		if(certConfig.isMancarReq()){
			iv_mancar.setBtnNeed();
		}

	}

	@Override
	public void initData() {
		// These extras are copied into every registration request by goRegist.
		bundle = getIntent().getExtras();
		sdbObject = new SavaFillMsgDao(mApplication);
		kvobj = new KVActivitys(this);
		popDialog.show(this,1);
		new Thread(new Runnable(){

			@Override
			public void run() {
				// The database reads run off the main thread; the handler applies the results
				// after message 0.
				dbMap = sdbObject.getWidgetValue(CARNOREGIST);
				picMap = sdbObject.getWidgetValue("regist_submit");
				sendEmptyMessage(0);
			}
			
		}).start();
		
		// One GalleryDialog is shared by all eight buttons, and onActivityResult writes captured
		// or picked paths through it.
		dialog = new GalleryDialog(this);
	}
	

	@Override
	public void onClick(View v) {
		// Taps that ClickUtils rates as too fast are dropped without doing anything.
		if(ClickUtils.isFastClick())
			return;
		switch (v.getId()) {
		case R.id.iv_title_bar_cancel:
			// The draft is saved before the screen closes so that it can be restored on the next
			// visit.
			saveData();
			iActManage.finishActivity(IActivityManager.getCurrentAct());
			break;
		case R.id.btn_next:
			//事件统计
			StatService.onEvent(Wl01AppContext.getContext(), "EVENT_REGIST_CERTINFO", "车辆证件信息维护");
			btnClick();
			break;
		case R.id.iv_vhcLicence:
			ActivitysUtil.setPicture(dialog, iv_vhcLicence,
					R.drawable.vhclicence, R.string.car_vhcLicence_front);
			break;
		case R.id.iv_vhcLicenceSide:
			ActivitysUtil.setPicture(dialog, iv_vhcLicenceSide,
					R.drawable.vhclicence_side, R.string.car_vhcLicence_side);
			break;
		case R.id.iv_vhcLicenceSideRe:
			ActivitysUtil.setPicture(dialog, iv_vhcLicenceSideRe,
					R.drawable.vhclicence_side_re, R.string.car_vhcLicence_side_re);
			break;
		case R.id.iv_vhcPurchaseTax:
			ActivitysUtil.setPicture(dialog, iv_vhcPurchaseTax,
					R.drawable.gouzhi, R.string.car_chelianggouzhi);
			break;
		case R.id.iv_sweep:
			ActivitysUtil.setPicture(dialog, iv_sweep,
				R.drawable.cheban, R.string.car_cheban);
			break;
		case R.id.iv_roadlicence:
			ActivitysUtil.setPicture(dialog, iv_roadlicence,
				R.drawable.yunshu, R.string.car_yunshu);
			break;
		case R.id.iv_insurance:
			ActivitysUtil.setPicture(dialog, iv_insurance,
				R.drawable.baoxian, R.string.car_baoxian);
			break;
		case R.id.iv_mancar:
			ActivitysUtil.setPicture(dialog, iv_mancar,
				R.drawable.baoxian, R.string.car_renche);
			break;
		case R.id.iv_tip_delete:
			tv_explain.setVisibility(View.GONE);
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A captured photo is added to the gallery and shown. A cancelled capture has its temp
		// file deleted so it leaves nothing behind.
		case GalleryDialog.REQUEST_CAMERA:
			String path = dialog.getCurrentPhotoPath();
			if(resultCode == RESULT_OK) {
				PickPhotoUtil.galleryAddPic(this, path);
				dialog.setImageView(path);
			} else {
				PickPhotoUtil.deleteTempFile(path);
			}
			break;
		case GalleryDialog.REQUEST_GALLERY:
			// A deleted picture loses both its path and its id. The empty path keeps checkPicId
			// from uploading it, and the empty id makes setSPid remove the stored row on the next
			// save.
			if(resultCode == PickPhotoActivity.RESULT_DELETED) {
				dialog.setImageView("");
				dialog.getPictureButton().setPicId("");
			} else if(resultCode == PickPhotoActivity.RESULT_PICKED){
				if(data != null)
					dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * A certificate blocks submission only when its value is empty and it is both shown and
	 * required. For example, an empty insurance picture that is shown but not required still lets
	 * check run.
	 */
	private void btnClick() {
		boolean isFinish = true;
		
		if(StringUtils.isEmpty(iv_vhcLicence.getValue()) && certConfig.isVhcLicence() && certConfig.isVhcLicenceReq()){
			isFinish = false;
		}
		if(StringUtils.isEmpty(iv_vhcLicenceSide.getValue()) && certConfig.isVhcLicenceSide() && certConfig.isVhcLicenceSideReq()){
			isFinish = false;
		}
		if(StringUtils.isEmpty(iv_vhcLicenceSideRe.getValue()) && certConfig.isVhcLicenceSideRe() && certConfig.isVhcLicenceSideReReq()){
			isFinish = false;
		}
		if(StringUtils.isEmpty(iv_roadlicence.getValue()) && certConfig.isRoadlicence() && certConfig.isRoadlicenceReq()){
			isFinish = false;
		}
		if(StringUtils.isEmpty(iv_vhcPurchaseTax.getValue()) && certConfig.isVhcPurchaseTax() && certConfig.isVhcPurchaseTaxReq()){
			isFinish = false;
		}
		if(StringUtils.isEmpty(iv_sweep.getValue()) && certConfig.isSweep() && certConfig.isSweepReq()){
			isFinish = false;
		}
		if(StringUtils.isEmpty(iv_insurance.getValue()) && certConfig.isInsurance() && certConfig.isInsuranceReq()){
			isFinish = false;
		}
		if(StringUtils.isEmpty(iv_mancar.getValue()) && certConfig.isMancar() && certConfig.isMancarReq()){
			isFinish = false;
		}
		if (!isFinish) {
			showToastLong(getString(R.string.pic_exist_empty_dlg_msg));
		}else {
			check();
		}
	}
	
	/**
	 * 检查控件是否为空，不为空就看有没有图片ID,无就上传
	 */
	private void check() {
		// The first pass only counts. With zero pending it registers at once; otherwise the second
		// pass starts the uploads, and their callbacks bring currentSize back to zero.
		checkPicId(false);
		if (currentSize == 0) {
			goRegist();
		} else {
			checkPicId(true);
		}

	}

	/**
	 * 检查图片ID,flag=true时， 表示检测完成之后上传图片，无ID的图片就先上传再执行注册操作
	 */
	private void checkPicId(boolean flag) {
		// Counting must finish before any upload starts, because each callback decrements
		// currentSize and calls finishUp when it reaches zero. With flag true the count from the
		// first pass is kept and only the waiting dialog is shown.
		if (!flag) {
			missFiles.clear();
			currentSize = 0;
		} else
			popDialog.show(this, 1, getString(R.string.waiting_up));
		// A picture needs uploading when it has a path and its id is "" or "0". For example, a
		// path with id "0" counts and starts an upload, while a path with id "123" is skipped.
		if (!"".equals(iv_vhcLicence.getValue())
				&& ("".equals(iv_vhcLicence.getPicId()) || "0".equals(iv_vhcLicence
						.getPicId()))) {
			if (flag) {
				// The button itself is passed as the key, so the callback knows which button to
				// update.
				FileUploadManager.upload(this, iv_vhcLicence,
						iv_vhcLicence.getValue(), new MyFileUpload());
			} else
				currentSize++;
		}
		if (!"".equals(iv_vhcLicenceSide.getValue())
				&& ("".equals(iv_vhcLicenceSide.getPicId()) || "0".equals(iv_vhcLicenceSide
						.getPicId()))) {
			if (flag) {
				FileUploadManager.upload(this, iv_vhcLicenceSide,
						iv_vhcLicenceSide.getValue(), new MyFileUpload());
			} else
				currentSize++;
		}
		if (!"".equals(iv_vhcLicenceSideRe.getValue())
				&& ("".equals(iv_vhcLicenceSideRe.getPicId()) || "0".equals(iv_vhcLicenceSideRe
						.getPicId()))) {
			if (flag) {
				FileUploadManager.upload(this, iv_vhcLicenceSideRe,
						iv_vhcLicenceSideRe.getValue(), new MyFileUpload());
			} else
				currentSize++;
		}
		if (!"".equals(iv_vhcPurchaseTax.getValue())
				&& ("".equals(iv_vhcPurchaseTax.getPicId()) || "0".equals(iv_vhcPurchaseTax
						.getPicId()))) {
			if (flag) {
				FileUploadManager.upload(this, iv_vhcPurchaseTax,
						iv_vhcPurchaseTax.getValue(), new MyFileUpload());
			} else
				currentSize++;
		}
		if (!"".equals(iv_sweep.getValue())
				&& ("".equals(iv_sweep.getPicId()) || "0".equals(
						iv_sweep.getPicId()))) {
			if (flag)
				FileUploadManager.upload(this, iv_sweep, iv_sweep.getValue(),
						new MyFileUpload());
			else
				currentSize++;
		}
		if (!"".equals(iv_roadlicence.getValue())
				&& ("".equals(iv_roadlicence.getPicId()) || "0".equals(iv_roadlicence
						.getPicId()))) {
			if (flag)
				FileUploadManager.upload(this, iv_roadlicence,
						iv_roadlicence.getValue(), new MyFileUpload());
			else
				currentSize++;
		}
		if (!"".equals(iv_insurance.getValue())
				&& ("".equals(iv_insurance.getPicId()) || "0".equals(iv_insurance
						.getPicId()))) {
			if (flag)
				FileUploadManager.upload(this, iv_insurance,
						iv_insurance.getValue(), new MyFileUpload());
			else
				currentSize++;
		}
		if (!"".equals(iv_mancar.getValue())
				&& ("".equals(iv_mancar.getPicId()) || "0".equals(
						iv_mancar.getPicId()))) {
			if (flag)
				FileUploadManager.upload(this, iv_mancar, iv_mancar.getValue(),
						new MyFileUpload());
			else
				currentSize++;
		}

	}
	
	/**
	 * 数据上传
	 */
	private void goRegist() {
		// Runs on a worker thread and posts message 1 when registParems is ready.
		popDialog.show(this,1);
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Clearing first stops keys from an earlier attempt from leaking into this one.
				registParems.clear();
				//镶嵌Bundle
				for(String key : bundle.keySet()){
					registParems.put(key, bundle.get(key));
				}
				//镶嵌已保存的图片id
				for(Map.Entry<String,String> entry : sdbObject.getWidgetValue("regist_submit").entrySet()){
					registParems.put(entry.getKey(), entry.getValue());
				}
				registParems.put("userId",myuser.getUserInfo().getUserId());
				registParems.put("driverId",myuser.getUserInfo().getDriver_id());
				// registerCar has to run on the handler's thread, so the worker posts instead of
				// calling it.
				sendEmptyMessage(1);
			}
			
		}).start();
	}
	
	/**
	 * 数据保存
	 */
	private void saveData() {
		// Runs on a worker thread and reads the current values of the buttons there.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 图片路径
				sdbObject.save(CARNOREGIST, "iv_vhcLicence",
						iv_vhcLicence.getValue());
				sdbObject.save(CARNOREGIST, "iv_vhcLicenceSide",
						iv_vhcLicenceSide.getValue());
				sdbObject.save(CARNOREGIST, "iv_vhcLicenceSideRe",
						iv_vhcLicenceSideRe.getValue());
				sdbObject.save(CARNOREGIST, "iv_roadlicence",
						iv_roadlicence.getValue());
				sdbObject.save(CARNOREGIST, "iv_vhcPurchaseTax",
						iv_vhcPurchaseTax.getValue());
				// The sweep picture is stored under "iv_card_sweep", not under its field name;
				// getSaveData reads the same key.
				sdbObject.save(CARNOREGIST, "iv_card_sweep",
						iv_sweep.getValue());
				sdbObject.save(CARNOREGIST, "iv_insurance",
						iv_insurance.getValue());
				sdbObject.save(CARNOREGIST, "iv_mancar",
						iv_mancar.getValue());

				// 图片ID
				savePicId();
			}
		}).start();
	}
	
	/**
	 * Maps each button to the key its id is stored under. goRegist sends these same keys as
	 * request parameters.
	 */
	private void savePicId() {
		setSPid("drivingLicenseImgId",iv_vhcLicence.getPicId());
		setSPid("vhcLicSideId",iv_vhcLicenceSide.getPicId());
		setSPid("vhcLicSideReId",iv_vhcLicenceSideRe.getPicId());
		setSPid("roadTransportImgId",iv_roadlicence.getPicId());
		setSPid("vhcPurchaseTaxId",iv_vhcPurchaseTax.getPicId());
		setSPid("sweepImgId",iv_sweep.getPicId());
		setSPid("insuranceImgId",iv_insurance.getPicId());
		setSPid("manCarId",iv_mancar.getPicId());
	}
	
	/**
	 * 存入数据库，无效ID则删除
	 */
	private void setSPid(String key,String pid){
		// A valid id is non-null, non-empty and not "0". Any other id removes the row, so a
		// cleared or failed picture does not send an old id.
		if(pid != null && !"0".equals(pid) && !"".equals(pid))
			sdbObject.save("regist_submit",key,pid);
		else
			sdbObject.delWidget("regist_submit",key);
	}
	

	
	/**
	 * 获取保存的数据
	 */
	private void getSaveData() {

		// The keys must match the ones saveData writes (the same keys as the registration screens).
		if (dbMap != null && dbMap.size() != 0) {
			// Restores the saved local paths. The ids are restored separately below, and a path
			// without an id will be uploaded again by checkPicId.
			iv_vhcLicence.setPicture(dbMap.get("iv_vhcLicence"));
			iv_vhcLicenceSide.setPicture(dbMap.get("iv_vhcLicenceSide"));
			iv_vhcLicenceSideRe.setPicture(dbMap.get("iv_vhcLicenceSideRe"));
			iv_roadlicence.setPicture(dbMap.get("iv_roadlicence"));
			iv_vhcPurchaseTax.setPicture(dbMap.get("iv_vhcPurchaseTax"));
			iv_sweep.setPicture(dbMap.get("iv_card_sweep"));
			iv_insurance.setPicture(dbMap.get("iv_insurance"));
			iv_mancar.setPicture(dbMap.get("iv_mancar"));
		} 
		if (picMap != null && picMap.size() != 0) {
			// The id keys match the ones savePicId writes.
			iv_vhcLicence.setPicId(picMap.get("drivingLicenseImgId"));
			iv_vhcLicenceSide.setPicId(picMap.get("vhcLicSideId"));
			iv_vhcLicenceSideRe.setPicId(picMap.get("vhcLicSideReId"));
			iv_roadlicence.setPicId(picMap.get("roadTransportImgId"));
			iv_vhcPurchaseTax.setPicId(picMap.get("vhcPurchaseTaxId"));
			iv_sweep.setPicId(picMap.get("sweepImgId"));
			iv_insurance.setPicId(picMap.get("insuranceImgId"));
			iv_mancar.setPicId(picMap.get("manCarId"));

			String carBoardLenth = picMap.get("carBoardLenth");
		}
	}
	
	/**
	 * Each upload gets its own instance, but they all share currentSize and missFiles on the
	 * activity.
	 */
	private class MyFileUpload implements FileUploadManager.FileUploadCallBack {

		@Override
		public void onSuccess(Object key, SysFile model) {
			// The decrement happens on both success and failure, so finishUp runs once after the
			// last callback. For example, three pending uploads with two successes and one failure
			// reach finishUp with one entry in missFiles.
			currentSize--;
			
			final PictureButton iv = (PictureButton) key;
			if (iv != null) {
				iv.setSucessPicture();
				// savePicId later writes this id to "regist_submit".
				iv.setPicId(model.getId());
			}
			if (currentSize == 0)
				finishUp();
		}

		@Override
		public void onFailure(Object key, String msg) {
			currentSize--;
			// The failed button is collected so that finishUp can flag it and name it.
			if (key != null)
				missFiles.add((PictureButton) key);
			if (currentSize == 0)
				finishUp();
		}

	}
	
	private void finishUp() {
		// Stores the current time through kvobj when the upload round ends, whether or not any
		// upload failed.
		kvobj.setRegLast(System.currentTimeMillis());
		popDialog.hide();
		// Ids of the successful uploads are written to "regist_submit". This happens on
		// this thread, before goRegist, because goRegist reads its ids back from that table.
		savePicId();
		// Failed pictures are marked and listed in a toast, but registration still goes ahead
		// without them.
		if(missFiles.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for(PictureButton iv : missFiles) {
				iv.setMissPicture();
				sb.append(iv.getText()).append("、");
			}
			// Drops the trailing "、" from the list, so "A、B、" becomes "A、B".
			if(sb.length() > 1)
				strMissMsg = sb.substring(0, sb.length()-1);
			showToastLong(strMissMsg + getString(R.string.register_upaccount_up_again2));
		}
		goRegist();
	}
	
	/**
	 * 监听手机的物理按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The draft is saved on back as well, and the key is then passed on for the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveData();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void sendEmptyMessage(int what) {
		// The handler is copied to a local because onDestroy sets the field to null; after that,
		// posts from worker threads that finish late are dropped.
		Handler h = handler;
		if (h != null)
			h.sendEmptyMessage(what);
	}
	
	private void registerCar() {

		// The request body is registParems. onStart disables the next button and onCompleted
		// enables it again, which blocks a second submit while this one is in flight.
		HttpServices.execute(BindNewCarCardActivity.this, new CommCallBack<Map<String,Object>>() {

			@Override
			public void onStart() {
				btn_next.setEnabled(false);
				popDialog.show(BindNewCarCardActivity.this);
			}

			@Override
			public void onCompleted() {
				btn_next.setEnabled(true);
				popDialog.hide();
			}

			@Override
			public void onNext(Map<String, Object> map) {
				// BaseResponse is built from the raw map; when success is false its msg is shown
				// and the drafts are kept.
				BaseResponse response = new BaseResponse(map);

				// On success the saved drafts and ids are deleted, and this screen and
				// RegistCarMsgActivity are closed.
				if (response.success) {
					sdbObject.delWidgets(CARNOREGIST);
					sdbObject.delWidgets(CARNOREGIST_MSG);
					sdbObject.delWidgets("regist_submit");
					showToastLong(getString(R.string.bind_new_car_success));
					iActManage.finishActivity(BindNewCarCardActivity.class);
					iActManage.finishActivity(RegistCarMsgActivity.class);
				} else {
					showToastLong(response.msg);
				}
			}
		}, HttpClient.getService(ApiService.class).carRegister(registParems));

	}
	
	@Override
	protected void onDestroy() {
		// Removes any queued messages and sets the field to null, so later sendEmptyMessage calls
		// do nothing.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}
}
