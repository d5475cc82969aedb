/*
 * Collects the vehicle and driver certificate photos that complete a driver registration, uploads
 * any photo that has no server id yet, and then submits the registration. initUI hides or marks
 * each PictureButton according to the certificate config. initData loads a saved draft on a worker
 * thread and returns it to the UI through the handler. On Next, btnClick validates, check counts
 * pending uploads into currentSize, MyFileUpload callbacks count down to finishUp, and goRegist
 * builds registParems off the main thread before message 1 calls registerCar. A success stores the
 * user, links an oil card and opens RegistSubmitActivity, while leaving the page saves the draft
 * and picture ids through SavaFillMsgDao.
 */
package com.meldarix.wlhy.vhc.module.person;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ActivitysUtil;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.common.util.IActivityManager;
import com.meldarix.wlhy.vhc.common.util.StringUtils;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.db.dao.SavaFillMsgDao;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVActivitys;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.engine.FileUploadManager;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.BasicConfig;
import com.meldarix.wlhy.vhc.entity.SysFile;
import com.meldarix.wlhy.vhc.entity.UserInfo;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoActivity;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each certificate button follows the same pattern in initUI, onClick, btnClick, checkPicId,
 * saveData, savePicId and getSaveData. Adding a certificate therefore means touching all seven,
 * with matching draft keys and id keys.
 */
public class RegistCarCardActivity extends BaseActivity{
	private ImageView bn_back;
	private Button btn_next;
	private PictureButton iv_driverLicence;//正页驾驶证
	private PictureButton iv_driverLicence_re;//副页驾驶证
	private PictureButton iv_vhcLicence;//正页行驶证
	private PictureButton iv_vhcLicenceSide;//副页行驶证
	private PictureButton iv_vhcLicenceSideRe;//副页行驶证（背面）
	private PictureButton iv_vhcPurchaseTax;//道路运输证
	private PictureButton iv_card_cert;//营运证
	private PictureButton iv_card_vhcPurchaseTax;//车辆购置税证
	private PictureButton iv_card_sweep;//车辆扫描件

	private PictureButton iv_insurance;//保险单照片
	private PictureButton iv_drivercard;//正页身份证照片
	private PictureButton iv_drivercard_re;//身份证反面照片
	private PictureButton iv_mancar;//人车照片
	private PictureButton iv_driver_header;//司机头像
	
	private LinearLayout iv_tip_delete;
	/**
	 * Group name for the draft of local picture values. getSaveData reads back the same keys that
	 * saveData writes, while uploaded ids live in the separate regist_submit group.
	 */
	private final String CARNOREGIST = "regist_carcard";
	private SavaFillMsgDao sdbObject;
	private Bundle bundle;
	private GridLayout gridlayout;
	/**
	 * Request body for carRegister. goRegist rebuilds it from scratch each time, and saveLogin
	 * later reads its mobile and carNo entries.
	 */
	private Map<String, Object> registParems = new HashMap<String, Object>();
	private LinearLayout tv_explain;
	
	private GalleryDialog dialog;
	private BasicConfig.CertConfig certConfig;
	/**
	 * Draft values and saved ids, read on the worker thread in initData. They are only used after
	 * message 0 reaches the handler, so getSaveData sees them already filled.
	 */
	private HashMap<String, String> dbMap;
	private KVActivitys kvobj;
	/**
	 * Names of the certificates whose upload failed. finishUp joins them and registerCar shows
	 * them in the success toast.
	 */
	private String strMissMsg = "";
	private HashMap<String, String>picMap;//保存图片的id
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_carcard);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		
		bn_back = (ImageView)findViewById(R.id.iv_title_bar_cancel);
		btn_next = (Button)findViewById(R.id.btn_next);
		iv_driverLicence = (PictureButton)findViewById(R.id.iv_driverLicence);
		iv_driverLicence_re = (PictureButton)findViewById(R.id.iv_driverLicence_re);
		iv_vhcLicence = (PictureButton)findViewById(R.id.iv_vhcLicence);
		iv_vhcLicenceSide = (PictureButton)findViewById(R.id.iv_vhcLicenceSide);
		iv_vhcLicenceSideRe = (PictureButton)findViewById(R.id.iv_vhcLicenceSideRe);
		iv_vhcPurchaseTax = (PictureButton)findViewById(R.id.iv_vhcPurchaseTax);
		iv_card_cert = (PictureButton)findViewById(R.id.iv_card_cert);
		iv_card_vhcPurchaseTax = (PictureButton)findViewById(R.id.iv_card_vhcPurchaseTax);
		iv_card_sweep = (PictureButton)findViewById(R.id.iv_card_sweep);
		
		iv_insurance = (PictureButton)findViewById(R.id.iv_insurance);
		iv_drivercard = (PictureButton)findViewById(R.id.iv_drivercard);
		iv_drivercard_re = (PictureButton)findViewById(R.id.iv_drivercard_re);
		iv_mancar = (PictureButton)findViewById(R.id.iv_mancar);
		iv_driver_header = (PictureButton)findViewById(R.id.iv_driver_header);
		
		TextView titleBarTitle = (TextView) findViewById(R.id.tv_title_bar_title);
		titleBarTitle.setText("完善证件信息");
		
		iv_driverLicence.setOnClickListener(this);
		iv_driverLicence_re.setOnClickListener(this);
		iv_vhcLicence.setOnClickListener(this);
		iv_vhcLicenceSide.setOnClickListener(this);
		iv_vhcLicenceSideRe.setOnClickListener(this);
		iv_vhcPurchaseTax.setOnClickListener(this);
		iv_card_cert.setOnClickListener(this);
		iv_card_vhcPurchaseTax.setOnClickListener(this);
		iv_card_sweep.setOnClickListener(this);
		
		iv_insurance.setOnClickListener(this);
		iv_drivercard.setOnClickListener(this);
		iv_drivercard_re.setOnClickListener(this);
		iv_mancar.setOnClickListener(this);
		iv_driver_header.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		bn_back.setOnClickListener(this);
		tv_explain = (LinearLayout)findViewById(R.id.tv_explain);
		iv_tip_delete = (LinearLayout)findViewById(R.id.iv_tip_delete);
		iv_tip_delete.setOnClickListener(this);
		
		gridlayout = (GridLayout)findViewById(R.id.gridlayout);
		//配置必需上传证件,不显示的隐藏
		iv_drivercard.setBtnNeed();
		// Each certificate has a show flag and a required flag. A false show flag removes the
		// button from the grid and a true required flag marks it. The ID card front is always
		// shown and always marked, without consulting the config. Removed buttons stay referenced
		// by their fields, so later code still reads their values.
		certConfig = BaseInfoManager.getBasicConfig(this).getCertConfig();
		if(!certConfig.isDrivercardRe()){
			gridlayout.removeView(iv_drivercard_re);
		}
		
		if(certConfig.isDrivercardReReq()){
			iv_drivercard_re.setBtnNeed();
		}
		
		if(!certConfig.isVhcLicence()){
			gridlayout.removeView(iv_vhcLicence);
		}
		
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
		if(!certConfig.isDriverLicence()){
			gridlayout.removeView(iv_driverLicence);
		}
		
		if(certConfig.isDriverLicenceReq()){
			iv_driverLicence.setBtnNeed();
		}
		
		if(!certConfig.isDriverLicenceRe()){
			gridlayout.removeView(iv_driverLicence_re);
		}
		
		if(certConfig.isDriverLicenceReReq()){
			iv_driverLicence_re.setBtnNeed();
		}
		
		if(!certConfig.isInsurance()){
			gridlayout.removeView(iv_insurance);
		}
		
		if(certConfig.isInsuranceReq()){
			iv_insurance.setBtnNeed();
		}
		
		if(!certConfig.isRoadlicence()){
			gridlayout.removeView(iv_vhcPurchaseTax);
		}
		
		if(certConfig.isRoadlicenceReq()){
			iv_vhcPurchaseTax.setBtnNeed();
		}
		
		if(!certConfig.isCert()){
			gridlayout.removeView(iv_card_cert);
		}
		
		if(certConfig.isCertReq()){
			iv_card_cert.setBtnNeed();
		}
		if(!certConfig.isVhcPurchaseTax()){
			gridlayout.removeView(iv_card_vhcPurchaseTax);
		}
		
		if(certConfig.isVhcPurchaseTaxReq()){
			iv_card_vhcPurchaseTax.setBtnNeed();
		}
		if(!certConfig.isSweep()){
			gridlayout.removeView(iv_card_sweep);
		}
		
		if(certConfig.isSweepReq()){
			iv_card_sweep.setBtnNeed();
		}
		if(!certConfig.isMancar()){
			gridlayout.removeView(iv_mancar);
		}
		
		if(certConfig.isMancarReq()){
			iv_mancar.setBtnNeed();
		}
		if(!certConfig.isDriverHeader()){
			gridlayout.removeView(iv_driver_header);
		}
		
		if(certConfig.isDriverHeaderReq()){
			iv_driver_header.setBtnNeed();
		}
		
	}

	@Override
	public void initData() {
		// goRegist copies every key of these extras into the request, and saveLogin expects mobile
		// and carNo among them.
		bundle = getIntent().getExtras();
		sdbObject = new SavaFillMsgDao(mApplication);
		kvobj = new KVActivitys(this);
		// The GalleryDialog used by every picture click and by onActivityResult.
		dialog = new GalleryDialog(this);
		// The loading dialog stays up until the worker thread posts message 0, which hides it and
		// fills the widgets.
		popDialog.show(this, 1);//显示加载框
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The database reads run off the main thread, and the widgets are touched only
				// after the handler receives message 0 on the main thread.
				dbMap = sdbObject.getWidgetValue(CARNOREGIST);
				picMap = sdbObject.getWidgetValue("regist_submit");
				sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		
		// Taps that ClickUtils judges too fast are ignored for every control on this screen.
		if(ClickUtils.isFastClick()){//防重复点击
			return;
		}
		
		switch (v.getId()) {
		case R.id.iv_title_bar_cancel:
			// The draft is saved on a worker thread while the activity finishes, so the save does
			// not hold up closing.
			saveData();
			iActManage.finishActivity(IActivityManager.getCurrentAct());
			break;
		case R.id.btn_next:
			StatService.onEvent(Wl01AppContext.getContext(), "EVENT_REGIST_CERTINFO", "车辆证件信息维护") ;
			btnClick();
			break;
		case R.id.iv_driverLicence://正页驾驶证
			// Each picture button passes itself, a sample drawable and a title to
			// ActivitysUtil.setPicture together with the shared GalleryDialog. The chosen image
			// comes back through onActivityResult.
			ActivitysUtil.setPicture(dialog, iv_driverLicence, R.drawable.icon_driver_lic, R.string.car_driverLicence_front);
			break;
		case R.id.iv_driverLicence_re://副页驾驶证
			ActivitysUtil.setPicture(dialog, iv_driverLicence_re, R.drawable.icon_driver_lic_re, R.string.car_driverLicence_side);
			break;
		case R.id.iv_vhcLicence://正页行驶证
			ActivitysUtil.setPicture(dialog, iv_vhcLicence, R.drawable.vhclicence, R.string.car_vhcLicence_front);
			break;
		case R.id.iv_vhcLicenceSide://副页行驶证
			ActivitysUtil.setPicture(dialog, iv_vhcLicenceSide, R.drawable.vhclicence_side, R.string.car_vhcLicence_side);
			break;
		case R.id.iv_vhcLicenceSideRe://行驶证反面
			ActivitysUtil.setPicture(dialog, iv_vhcLicenceSideRe, R.drawable.vhclicence_side_re, R.string.car_vhcLicence_side_re);
			break;
		case R.id.iv_vhcPurchaseTax://道路运输证
			ActivitysUtil.setPicture(dialog, iv_vhcPurchaseTax, R.drawable.yunshu, R.string.car_yunshu);
			break;
		case R.id.iv_card_cert: //营运证
			ActivitysUtil.setPicture(dialog, iv_card_cert, R.drawable.qualification_cert, R.string.car_qualification_cert);
			break;
		case R.id.iv_card_vhcPurchaseTax://车辆购置税证
			ActivitysUtil.setPicture(dialog, iv_card_vhcPurchaseTax, R.drawable.gouzhi, R.string.car_chelianggouzhi);
			break;
		case R.id.iv_card_sweep: //车辆扫描件
			ActivitysUtil.setPicture(dialog, iv_card_sweep, R.drawable.cheban, R.string.car_cheban);
			break;
		case R.id.iv_insurance://保险单
			ActivitysUtil.setPicture(dialog, iv_insurance, R.drawable.baoxian, R.string.car_baoxian);
			break;
		case R.id.iv_drivercard://身份证正页
			ActivitysUtil.setPicture(dialog, iv_drivercard, R.drawable.shenfen, R.string.car_driver_idcard_ft);
			break;
		case R.id.iv_drivercard_re://身份证反页
			ActivitysUtil.setPicture(dialog, iv_drivercard_re, R.drawable.shenfenbeimian, R.string.car_driver_idcard_re);
			break;
		case R.id.iv_mancar://人车照片
			ActivitysUtil.setPicture(dialog, iv_mancar, R.drawable.mancar, R.string.car_renche);
			break;
		case R.id.iv_driver_header://司机头像
			ActivitysUtil.setPicture(dialog, iv_driver_header, R.drawable.geren, R.string.register_driver_tx);
			break;
		case R.id.iv_tip_delete:
			tv_explain.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {	
			case 0:
				popDialog.hide();
				getSaveData();//填充控件显示数据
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
				Bundle jsonObject = (Bundle)msg.obj;
				if (jsonObject != null) {
					// Message 3 carries a Bundle with an int code, 0 if absent, and a response
					// string, shown as code----response.
					showToastShort(jsonObject.getInt("code", 0) + "----" + jsonObject.getString("response"));
				} 
				break;
			case 4:
				popDialog.hide();
				String str = (String)msg.obj;
				showToastShort(str);
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Lets worker threads post a bare message id to the handler.
	 */
	public void sendEmptyMessage(int msgId) {
		Handler h = handler;
		if(h != null){
			h.sendEmptyMessage(msgId);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GalleryDialog.REQUEST_CAMERA:// 拍照后返回处理
			// Code 201 is the camera return. The photo path is fetched from the dialog before the
			// branch because both branches need it, so a cancelled shot still has its temporary
			// file deleted.
			String mCurrentPhotoPath = dialog.getCurrentPhotoPath();
			if (resultCode == Activity.RESULT_OK) {
				PickPhotoUtil.galleryAddPic(this, mCurrentPhotoPath);
				dialog.setImageView(mCurrentPhotoPath);
			} else {
				PickPhotoUtil.deleteTempFile(mCurrentPhotoPath);
			}
			break;
		case GalleryDialog.REQUEST_GALLERY:// 删除或更改图片后返回处理
			// Code 202 comes back after a picture is deleted or changed. Result 2023 clears the
			// picture, 2021 replaces it with the path in the pickphoto_local_tag extra, and any
			// other result leaves it unchanged.
			if (resultCode == PickPhotoActivity.RESULT_DELETED) {
				dialog.setImageView("");
				dialog.getPictureButton().setPicId("");
			} else if (resultCode == PickPhotoActivity.RESULT_PICKED) {
				if (data != null) {
					dialog.setImageView(data
							.getStringExtra("pickphoto_local_tag"));
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 校验是否补全了证件配置了的单证信息
	 * */
	private void btnClick(){
		// Every check runs even after one has failed, and the flag only ever goes from false to
		// true, so a single missing required photo blocks Next.
		boolean isEmpty = false;
		
		// The ID card front is required with no config condition, matching initUI, where it is
		// always marked.
		if(StringUtils.isEmpty(iv_drivercard.getValue())){//司机身份证正页
			isEmpty = true;
		}
		
		// A blank value fails only when the button is both shown and required. A hidden button
		// never blocks, even if its required flag is set.
		if(StringUtils.isEmpty(iv_vhcLicence.getValue()) && certConfig.isVhcLicence() && certConfig.isVhcLicenceReq()){//行驶证正页
			isEmpty = true;
		}
		
		if(StringUtils.isEmpty(iv_vhcLicenceSide.getValue()) && certConfig.isVhcLicenceSide() && certConfig.isVhcLicenceSideReq()){//行驶证副页
			isEmpty = true;
		}
		
		if(StringUtils.isEmpty(iv_vhcLicenceSideRe.getValue()) && certConfig.isVhcLicenceSideRe() && certConfig.isVhcLicenceSideReReq()){//行驶证副页反面
			isEmpty = true;
		}
		
		if(StringUtils.isEmpty(iv_driverLicence.getValue()) && certConfig.isDriverLicence() && certConfig.isDriverLicenceReq()){//驾驶证正页
			isEmpty = true;
		}
		
		if(StringUtils.isEmpty(iv_driverLicence_re.getValue()) && certConfig.isDriverLicenceRe() && certConfig.isDriverLicenceReReq()){//驾驶证副页
			isEmpty = true;
		}
		
		if(StringUtils.isEmpty(iv_insurance.getValue()) && certConfig.isInsurance() && certConfig.isInsuranceReq()){ //保险单
			isEmpty = true;
		}
		
		if(StringUtils.isEmpty(iv_drivercard_re.getValue()) && certConfig.isDrivercardRe() && certConfig.isDrivercardReReq()){ //身份证反面
			isEmpty = true;
		}
		
		if(StringUtils.isEmpty(iv_vhcPurchaseTax.getValue()) && certConfig.isRoadlicence() && certConfig.isRoadlicenceReq()){ //道路运输证
			isEmpty = true;
		}
		
		if(StringUtils.isEmpty(iv_card_cert.getValue()) && certConfig.isCert() && certConfig.isCertReq()){ //营运证
			isEmpty = true;
		}
		
		if(StringUtils.isEmpty(iv_card_vhcPurchaseTax.getValue()) && certConfig.isVhcPurchaseTax() && certConfig.isVhcPurchaseTaxReq()){ //车辆购置税证
			isEmpty = true;
		}
		
		if(StringUtils.isEmpty(iv_card_sweep.getValue()) && certConfig.isSweep() && certConfig.isSweepReq()){ //车辆扫描件
			isEmpty = true;
		}
		
		if(StringUtils.isEmpty(iv_mancar.getValue()) && certConfig.isMancar() && certConfig.isMancarReq()){ //人车照片
			isEmpty = true;
		}
		
		if(StringUtils.isEmpty(iv_driver_header.getValue()) && certConfig.isDriverHeader() && certConfig.isDriverHeaderReq()){ //司机头像
			isEmpty = true;
		}
		
		if(isEmpty){
			showToastLong("请完善证件信息");
		}else{
			check();
		}
	}
	
	private int currentSize = 0;//计数,上传文件是否全部完成
	//校验图片上传是否完成,未完成先后台上传
	private void check(){
		// The first pass only counts. currentSize must hold the full total before any upload
		// starts, because each callback decrements it and the one that reaches zero calls
		// finishUp. Example: three photos with a path but no id give currentSize 3, the second
		// pass starts three uploads, and the third callback to return, success or failure,
		// triggers finishUp.
		checkPicId(false);
		if(currentSize == 0){
			// Zero pending means every chosen photo already has an id, so registration goes ahead
			// without uploading.
			goRegist();
		}else{
			checkPicId(true);
		}
	}

	/**
	 * Buttons whose upload failed in the current round. The counting pass clears it, and finishUp
	 * and registerCar read it.
	 */
	private List<PictureButton> missFiles = new ArrayList<PictureButton>();
	/**
	 * 校验上传是否完成
	 * @param isPost
	 */
	private void checkPicId(boolean isPost) {
		// The counting pass resets the round state. The posting pass leaves it alone, because it
		// must upload exactly the buttons the counting pass just counted.
		if(!isPost){
			missFiles.clear();
			currentSize = 0;
		}else{
			// The waiting dialog stays up until finishUp hides it.
			popDialog.show(this, 1, getString(R.string.waiting_up));
		}
		if(!"".equals(iv_driverLicence.getValue())){//驾驶证正页
			// A photo needs uploading when it has a value but its id is empty or "0", which
			// setSPid also treats as having no id.
			if("".equals(iv_driverLicence.getPicId())||"0".equals(iv_driverLicence.getPicId())){
				if(isPost){
					// The button is passed as the tag so the callback can mark it and store the id
					// it gets back.
					FileUploadManager.upload(this, iv_driverLicence, iv_driverLicence.getValue(), new MyFileUpload());
				}else{
					currentSize++;
				}
			}
		}
		
		if(!"".equals(iv_driverLicence_re.getValue())){//驾驶证副页
			if("".equals(iv_driverLicence_re.getPicId())||"0".equals(iv_driverLicence_re.getPicId())){
				if(isPost){
					FileUploadManager.upload(this, iv_driverLicence_re, iv_driverLicence_re.getValue(), new MyFileUpload());
				}else{
					currentSize++;
				}
			}
		}
		
		if(!"".equals(iv_vhcLicence.getValue())){//行驶证正页
			if("".equals(iv_vhcLicence.getPicId())||"0".equals(iv_vhcLicence.getPicId())){
				if(isPost){
					FileUploadManager.upload(this, iv_vhcLicence, iv_vhcLicence.getValue(), new MyFileUpload());
				}else{
					currentSize++;
				}
			}
		}
		
		if(!"".equals(iv_vhcLicenceSide.getValue())){//行驶证副页
			if("".equals(iv_vhcLicenceSide.getPicId())||"0".equals(iv_vhcLicenceSide.getPicId())){
				if(isPost){
					FileUploadManager.upload(this, iv_vhcLicenceSide, iv_vhcLicenceSide.getValue(), new MyFileUpload());
				}else{
					currentSize++;
				}
			}
		}
		
		if(!"".equals(iv_vhcLicenceSideRe.getValue())){//行驶证副页反面
			if("".equals(iv_vhcLicenceSideRe.getPicId())||"0".equals(iv_vhcLicenceSideRe.getPicId())){
				if(isPost){
					FileUploadManager.upload(this, iv_vhcLicenceSideRe, iv_vhcLicenceSideRe.getValue(), new MyFileUpload());
				}else{
					currentSize++;
				}
			}
		}
		
		if(!"".equals(iv_vhcPurchaseTax.getValue())){//道路运输证
			if("".equals(iv_vhcPurchaseTax.getPicId())||"0".equals(iv_vhcPurchaseTax.getPicId())){
				if(isPost){
					FileUploadManager.upload(this, iv_vhcPurchaseTax, iv_vhcPurchaseTax.getValue(), new MyFileUpload());
				}else{
					currentSize++;
				}
			}
		}
		
		
		if(!"".equals(iv_card_cert.getValue())){ //营运证
			if("".equals(iv_card_cert.getPicId())||"0".equals(iv_card_cert.getPicId())){
				if(isPost){
					FileUploadManager.upload(this, iv_card_cert, iv_card_cert.getValue(), new MyFileUpload());
				}else{
					currentSize++;
				}
			}
		}
		
		if(!"".equals(iv_card_vhcPurchaseTax.getValue())){ //车辆购置税证
			if("".equals(iv_card_vhcPurchaseTax.getPicId())||"0".equals(iv_card_vhcPurchaseTax.getPicId())){
				if(isPost){
					FileUploadManager.upload(this, iv_card_vhcPurchaseTax, iv_card_vhcPurchaseTax.getValue(), new MyFileUpload());
				}else{
					currentSize++;
				}
			}
		}
		
		if(!"".equals(iv_card_sweep.getValue())){ //车辆扫描件
			if("".equals(iv_card_sweep.getPicId())||"0".equals(iv_card_sweep.getPicId())){
				if(isPost){
					FileUploadManager.upload(this, iv_card_sweep, iv_card_sweep.getValue(), new MyFileUpload());
					
				}else{
					currentSize++;
				}
			}
		}
		
		if(!"".equals(iv_insurance.getValue())){ //保险单
			if("".equals(iv_insurance.getPicId())||"0".equals(iv_insurance.getPicId())){
				if(isPost){
					FileUploadManager.upload(this, iv_insurance, iv_insurance.getValue(), new MyFileUpload());
				}else{
					currentSize++;
				}
			}
		}
		
		if(!StringUtils.isEmpty(iv_drivercard.getValue())){//驾驶员身份证正页
			if(StringUtils.isEmpty(iv_drivercard.getPicId())||"0".equals(iv_drivercard.getPicId())){
				if(isPost){
					FileUploadManager.upload(this, iv_drivercard, iv_drivercard.getValue(), new MyFileUpload());
				}else{
					currentSize++;
				}
			}
		}
		
		if(!StringUtils.isEmpty(iv_drivercard_re.getValue())){//驾驶员身份证反面
			if(StringUtils.isEmpty(iv_drivercard_re.getPicId())||"0".equals(iv_drivercard_re.getPicId())){
				if(isPost){
					FileUploadManager.upload(this, iv_drivercard_re, iv_drivercard_re.getValue(), new MyFileUpload());
				}else{
					currentSize++;
				}
			}
		}
		
		if(!StringUtils.isEmpty(iv_mancar.getValue())){//人车照片
			if(StringUtils.isEmpty(iv_mancar.getPicId())||"0".equals(iv_mancar.getPicId())){
				if(isPost){
					FileUploadManager.upload(this, iv_mancar, iv_mancar.getValue(), new MyFileUpload());
				}else{
					currentSize++;
				}
			}
		}
		
		if(!StringUtils.isEmpty(iv_driver_header.getValue())){//司机头像
			if(StringUtils.isEmpty(iv_driver_header.getPicId())||"0".equals(iv_driver_header.getPicId())){
				if(isPost){
					FileUploadManager.upload(this, iv_driver_header, iv_driver_header.getValue(), new MyFileUpload());
				}else{
					currentSize++;
				}
			}
		}
	}
	
	//进行注册
	private void goRegist(){
		popDialog.show(RegistCarCardActivity.this, 1);
		new Thread(new Runnable() {
			public void run() {
				// The request is rebuilt from scratch and layered so that later puts win: intent
				// extras first, then saved picture ids from regist_submit, then userId and
				// driverId from the current user. An extra with the same key as a picture id is
				// overwritten.
				registParems.clear();
				for(String key: bundle.keySet()){
					registParems.put(key, bundle.get(key));
				}
				
				// Ids are read fresh from the database, so they must already be stored there when
				// this runs. finishUp stores them through savePicId at the end of every round.
				for(Map.Entry<String, String> entry: sdbObject.getWidgetValue("regist_submit").entrySet()){
					registParems.put(entry.getKey(), entry.getValue());
				}
				
				registParems.put("userId", myuser.getUserInfo().getUserId());
				registParems.put("driverId", myuser.getUserInfo().getDriver_id());
				
				// The network call is started from the handler on the main thread, not from this
				// worker thread.
				RegistCarCardActivity.this.sendEmptyMessage(1);
			}
		}).start();
	}
	
	//保存录入数据
	private void saveData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Each widget value is stored in the draft group under the key that getSaveData
				// reads. The road transport button uses iv_roadlicence rather than its field name,
				// and the purchase tax button iv_vhcPurchaseTax: the keys the other certificate
				// screens use for the same certificates, so a draft restores on each of them.
				sdbObject.save(CARNOREGIST, "iv_driverLicence", iv_driverLicence.getValue());
				sdbObject.save(CARNOREGIST, "iv_driverLicence_re", iv_driverLicence_re.getValue());
				sdbObject.save(CARNOREGIST, "iv_vhcLicence", iv_vhcLicence.getValue());
				sdbObject.save(CARNOREGIST, "iv_vhcLicenceSide", iv_vhcLicenceSide.getValue());
				sdbObject.save(CARNOREGIST, "iv_vhcLicenceSideRe", iv_vhcLicenceSideRe.getValue());
				sdbObject.save(CARNOREGIST, "iv_roadlicence", iv_vhcPurchaseTax.getValue());
				sdbObject.save(CARNOREGIST, "iv_card_cert", iv_card_cert.getValue());
				sdbObject.save(CARNOREGIST, "iv_vhcPurchaseTax", iv_card_vhcPurchaseTax.getValue());
				sdbObject.save(CARNOREGIST, "iv_card_sweep", iv_card_sweep.getValue());
				
				sdbObject.save(CARNOREGIST, "iv_insurance", iv_insurance.getValue());
				sdbObject.save(CARNOREGIST, "iv_drivercard", iv_drivercard.getValue());
				sdbObject.save(CARNOREGIST, "iv_drivercard_re", iv_drivercard_re.getValue());
				sdbObject.save(CARNOREGIST, "iv_mancar", iv_mancar.getValue());
				sdbObject.save(CARNOREGIST, "iv_driver_header", iv_driver_header.getValue());
				
				// Picture ids are saved on the same thread, after the draft values.
				savePicId();
			}
		}).start();
	}
	
	/**
	 * 记录上传成功的图片ID
	 * */
	private void savePicId(){
		// These keys are the parameter names that goRegist merges into the carRegister request,
		// and the names getSaveData restores ids from.
		setSPid("driverImgId", iv_driverLicence.getPicId());
		setSPid("driverLicIdReId", iv_driverLicence_re.getPicId());
		setSPid("drivingLicenseImgId", iv_vhcLicence.getPicId());
		setSPid("vhcLicSideId", iv_vhcLicenceSide.getPicId());
		setSPid("vhcLicSideReId", iv_vhcLicenceSideRe.getPicId());
		setSPid("roadTransportImgId", iv_vhcPurchaseTax.getPicId());
		setSPid("certCardId", iv_card_cert.getPicId());
		setSPid("vhcPurchaseTaxId", iv_card_vhcPurchaseTax.getPicId());
		setSPid("sweepImgId", iv_card_sweep.getPicId());
		
		setSPid("insuranceImgId", iv_insurance.getPicId());
		setSPid("driverIdcardFt", iv_drivercard.getPicId());
		setSPid("driverIdcardRe", iv_drivercard_re.getPicId());
		setSPid("manCarId", iv_mancar.getPicId());
		setSPid("driverHeaderId", iv_driver_header.getPicId());
	}
	
	private void setSPid(String key, String value){
		// Only a real id is stored. Null, empty or "0" deletes the key, so a photo that was
		// cleared or never uploaded does not send an older id. Example: a button whose picId is
		// "0" removes its key from regist_submit.
		if(value!=null&&!"0".equals(value)&&!"".equals(value)){
			sdbObject.save("regist_submit", key, value);
		}else{
			sdbObject.delWidget("regist_submit", key);
		}
	}
	
	//将用户录入的数据展示出来
	private void getSaveData(){
		// A null or empty map means there is no draft, and the widgets keep their initial state.
		if(dbMap != null && dbMap.size() != 0){
			iv_driverLicence.setPicture(dbMap.get("iv_driverLicence"));
			iv_driverLicence_re.setPicture(dbMap.get("iv_driverLicence_re"));
			iv_vhcLicence.setPicture(dbMap.get("iv_vhcLicence"));
			iv_vhcLicenceSide.setPicture(dbMap.get("iv_vhcLicenceSide"));
			iv_vhcLicenceSideRe.setPicture(dbMap.get("iv_vhcLicenceSideRe"));
			iv_vhcPurchaseTax.setPicture(dbMap.get("iv_roadlicence"));
			iv_card_cert.setPicture(dbMap.get("iv_card_cert"));
			iv_card_vhcPurchaseTax.setPicture(dbMap.get("iv_vhcPurchaseTax"));
			iv_card_sweep.setPicture(dbMap.get("iv_card_sweep"));
			
			iv_insurance.setPicture(dbMap.get("iv_insurance"));
			iv_drivercard.setPicture(dbMap.get("iv_drivercard"));
			iv_drivercard_re.setPicture(dbMap.get("iv_drivercard_re"));
			iv_mancar.setPicture(dbMap.get("iv_mancar"));
			iv_driver_header.setPicture(dbMap.get("iv_driver_header"));
		}
		
		if(picMap != null && picMap.size() != 0){
			// Ids are restored after the pictures, so a restored photo that has an id is not
			// counted as pending by checkPicId.
			iv_driverLicence.setPicId(picMap.get("driverImgId"));
			iv_driverLicence_re.setPicId(picMap.get("driverLicIdReId"));
			iv_vhcLicence.setPicId(picMap.get("drivingLicenseImgId"));
			iv_vhcLicenceSide.setPicId(picMap.get("vhcLicSideId"));
			iv_vhcLicenceSideRe.setPicId(picMap.get("vhcLicSideReId"));
			
			iv_vhcPurchaseTax.setPicId(picMap.get("roadTransportImgId"));
			iv_card_cert.setPicId(picMap.get("certCardId"));
			iv_card_vhcPurchaseTax.setPicId(picMap.get("vhcPurchaseTaxId"));
			iv_card_sweep.setPicId(picMap.get("sweepImgId")); 
			iv_insurance.setPicId(picMap.get("insuranceImgId"));
			iv_drivercard.setPicId(picMap.get("driverIdcardFt")); 
			iv_drivercard_re.setPicId(picMap.get("driverIdcardRe"));
			iv_mancar.setPicId(picMap.get("manCarId")); 
			iv_driver_header.setPicId(picMap.get("driverHeaderId"));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key saves the draft. Every key still goes on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){//返回键
			saveData();
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * 注册车辆或者维护车辆信息
	 */
	private void registerCar(){
		// onStart disables Next and onCompleted enables it again, so a second request cannot start
		// while one is running.
		HttpServices.execute(this,
				new CommCallBack<Map<String, Object>>(){

					@Override
					public void onCompleted() {
						btn_next.setEnabled(true);
						popDialog.hide();
					}

					@Override
					public void onNext(Map<String, Object> map) {
						BaseResponse baseResponse = new BaseResponse(map);
						
						// On success the returned data becomes the stored user, a login broadcast
						// is sent, the token is cleared and the oil card link request follows. On
						// failure only the server message is shown.
						if(baseResponse.success){
							saveLogin(baseResponse.data);//保存信息
							
							Intent intent = new Intent();
							intent.setAction("com.meldarix.wlhy.vhc.login.success");
							sendBroadcast(intent);//通知登录成功
							
							if(missFiles.size()>0){//文件上传不完整的弹提示
								// strMissMsg lists the certificates whose upload failed, even
								// though the registration itself succeeded.
								showToastLong(strMissMsg + getString(R.string.register_upaccount_up_again2));
								try {
									// Sleeps 300 ms on the callback's thread after the toast
									// before continuing.
									Thread.sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							ClientAPI.setCurrentToken(Wl01AppContext.getContext(), "");//清除token
							
							//关联加油卡
							addNewLinkOilCard();
						}else{
							showToastLong(baseResponse.msg);
						}
					}

					@Override
					public void onStart() {
						btn_next.setEnabled(false);
						popDialog.show(RegistCarCardActivity.this);
					}
					
				},
				HttpClient.getService(ApiService.class).carRegister(registParems));
	}
	
	/**
	 * 关联加油卡
	 */
	private void addNewLinkOilCard(){
		// The plate and mobile come from the user info that saveLogin stored just before.
		// driverName is sent empty.
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("plate", myuser.getUserInfo().getPlate());
		parms.put("mobile", myuser.getUserInfo().getDriver_mobile());
		parms.put("driverName","");
		
		HttpServices.execute(this,
				new CommCallBack<Map<String, Object>>(){

					@Override
					public void onCompleted() {
						
					}

					@Override
					public void onNext(Map<String, Object> map) {
						// Any response delivered to onNext opens RegistSubmitActivity, and the map
						// content is not examined.
						startActivity(RegistSubmitActivity.class);
					}

					@Override
					public void onStart() {
					}
					
				},
				HttpClient.getService(ApiService.class).addNewLinkOilCard(parms));
	}
	
	/**
	 * 文件上传结束后继续注册
	 */
	private void finishUp() {
		// Runs once per upload round, when the last callback brings currentSize to zero.
		kvobj.setRegLast(System.currentTimeMillis());//记录注册最后页
		popDialog.hide();//取消文件上传显示
		
		// The new ids are written to regist_submit, which goRegist reads next. If any upload
		// failed, the failed buttons are also greyed and their labels joined for the toast.
		savePicId();
		if(missFiles.size()!=0){
			StringBuilder builder = new StringBuilder();
			for (PictureButton file : missFiles) {
				file.setMissPicture();//设置图片灰色
				builder.append(file.getText()).append("、");
			}
			// Each name is followed by the separator, so the last character is cut off. Example:
			// failures labelled A and B build A、B、, which becomes A、B. A single empty label gives
			// length 1, and strMissMsg keeps its previous value.
			if(builder.length()>1){
				strMissMsg = builder.substring(0, builder.length()-1);
			}
		}
		
		// Registration goes ahead whether or not any upload failed.
		goRegist();//继续注册
	}
	
	/**
	 * 保存司机信息
	 */
	private void saveLogin(String msg) {
		// The data string is parsed as UserInfo and made the current user before any of the user's
		// fields are read.
		UserInfo userInfo = GsonUtils.fromJson(msg, UserInfo.class);
		MyUserManager.getInstance(this).setUserInfo(userInfo);
		myuser = MyUserManager.getInstance(this).getUser();
		myuser.setcDriver();
		
		// mobile and carNo must be present in registParems, which means they must come in the
		// intent extras. A missing key fails at toString.
		String mobile = registParems.get("mobile").toString();
		String plate = registParems.get("carNo").toString();
		kvUser.saveMobile(mobile);//保存登录手机号
		kvUser.saveCarNo(plate);//保存登录车牌
		kvUser.setVhcId(myuser.getUserInfo().getVhcId());//保存车辆ID
		// Removes the saved form drafts once registration has succeeded.
		sdbObject.delWidgets("regist");//删除注册录入数据
	}
	
	@Override
	protected void onDestroy() {
		// Pending messages are removed and the handler is dropped, so a queued fill or register
		// message does not run after the activity is gone.
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}
	
	
	/**
	 * 自定义文件上传回调类,实现接口的两个方法
	 */
	private class MyFileUpload implements FileUploadManager.FileUploadCallBack{
		@Override
		public void onSuccess(Object tag, SysFile sysf) {
			// Every upload gets its own callback instance, but all of them share the activity's
			// currentSize and missFiles. Whichever callback brings the count to zero calls
			// finishUp.
			currentSize--;
			
			PictureButton tImageView = (PictureButton)tag;
			if(tImageView != null){
				tImageView.setSucessPicture();
				// Storing the id means a later round counts this button as done and does not
				// upload it again.
				tImageView.setPicId(sysf.getId());
			}
			
			if(currentSize == 0){
				finishUp();//全部上传结束
			}
		}
		
		@Override
		public void onFailure(Object tag, String msg) {
			currentSize--;
			
			if(tag != null){
				// A failure leaves the button's id as it was, empty or "0", so the next press of
				// Next counts and uploads it again.
				missFiles.add((PictureButton)tag);
			}
			if(currentSize == 0){
				finishUp();//全部上传结束
			}
		}
	}
}
