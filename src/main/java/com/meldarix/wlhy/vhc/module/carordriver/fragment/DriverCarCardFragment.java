/*
 * Lets a user view and resubmit a driver's document photos: the ID card front and back, the
 * licence front and back, the qualification certificate and the driver photo. initView hides or
 * marks as required each slot according to the cert config, and initData loads the saved pictures
 * from the server into those slots. Tapping a slot opens the shared GalleryDialog, and the picked
 * image comes back through onActivityResult. On save, check counts the picked images that are not
 * yet uploaded and uploads them, with currentSize and missFiles tracking the callbacks. Once every
 * upload has reported, or when nothing needed uploading, modDriverHttp sends the new picture ids
 * through updateDriverLic.
 */
package com.meldarix.wlhy.vhc.module.carordriver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseFragment;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ActivitysUtil;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.StringUtils;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.engine.FileUploadManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.BasicConfig;
import com.meldarix.wlhy.vhc.entity.DriveCardPics;
import com.meldarix.wlhy.vhc.entity.PictureItem;
import com.meldarix.wlhy.vhc.entity.SysFile;
import com.meldarix.wlhy.vhc.module.carordriver.DriverCarCardTabActivity;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoActivity;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverCarCardFragment extends BaseFragment{
	private Button btn_next;   //保存
	private GalleryDialog dialog;
	/**
	 * Each PictureButton carries a server file id (picId), a review status and a level. Its int
	 * state is 1 after a new image uploaded, 2 after an upload failed, and 0 once reset.
	 */
	private PictureButton iv_driverLicence;    //行驶证正面(驾驶证正面)
	private PictureButton iv_driverLicenceRe;  //行驶证副面(驾驶证副面)
	private PictureButton iv_cert;   //资格证
	private PictureButton iv_driverHeader; //司机头像
	private PictureButton iv_drivercard;
	private PictureButton iv_drivercardRe;
	private int driver_id;    	//司机id
	private boolean is_local;   //true 是本地,false是联网接口的
	private LinearLayout iv_tip_delete;//提示错误信息取消按钮
	private LinearLayout view_tip;//提示错误信息layout
	private GridLayout gridlayout; //相关证件的gridlayout

	/**
	 * Tags passed to RequestCallBack so that doSucess and doFail know which request answered.
	 */
	private final int CALLBACK_GET_PICID = 0;
	private final int CALLBACK_MOD_DRIVER = 1;
	private BasicConfig.CertConfig certConfig;
	/**
	 * Starts true. setPic sets it when a loaded picture has a false file status, and the upload
	 * step sets it when a driver photo goes up. A successful update clears it. checkDriverdPic
	 * includes the driver photo only while it is true.
	 */
	private boolean is_mod = true;//调用上传新图片的接口,默认为提交

	@Override	
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.fragment_driver_carcard, container, false);
		btn_next=(Button) v.findViewById(R.id.btn_mod);
		iv_driverLicence = (PictureButton)v.findViewById(R.id.iv_driverLicence);
		iv_driverLicenceRe = (PictureButton)v.findViewById(R.id.iv_driverLicenceRe);
		iv_cert = (PictureButton)v.findViewById(R.id.iv_cert);
		iv_driverHeader =(PictureButton)v.findViewById(R.id.iv_driverHeader);
		iv_drivercard=(PictureButton)v.findViewById(R.id.iv_drivercard);
		iv_drivercardRe=(PictureButton)v.findViewById(R.id.iv_drivercardRe);

		//设置点击事件
		iv_driverLicence.setOnClickListener(this);
		iv_driverLicenceRe.setOnClickListener(this);
		iv_cert.setOnClickListener(this);
		iv_driverHeader.setOnClickListener(this);
		iv_drivercard.setOnClickListener(this);
		iv_drivercardRe.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		v.findViewById(R.id.layout_error).setOnClickListener(this);
		iv_tip_delete = (LinearLayout)v.findViewById(R.id.iv_tip_delete);
		view_tip = (LinearLayout)v.findViewById(R.id.view_tip);
		iv_tip_delete.setOnClickListener(this);

		gridlayout = (GridLayout)v.findViewById(R.id.gridlayout);

		// The config decides which slots stay in the grid and which are mandatory. The ID card
		// front is always kept and always marked needed, so it gets no config check here.
		certConfig= BaseInfoManager.getBasicConfig(getActivity()).getCertConfig();
		iv_drivercard.setBtnNeed();

		if(!certConfig.isDrivercardRe()){
			gridlayout.removeView(iv_drivercardRe);
		}
		if(certConfig.isDrivercardReReq()){
			iv_drivercardRe.setBtnNeed();
		}

		if(!certConfig.isDriverLicence()){
			gridlayout.removeView(iv_driverLicence);
		}
		if(certConfig.isDriverLicenceReq()){
			iv_driverLicence.setBtnNeed();
		}

		if(!certConfig.isDriverLicenceRe()){
			gridlayout.removeView(iv_driverLicenceRe);
		}
		if(certConfig.isDriverLicenceReReq()){
			iv_driverLicenceRe.setBtnNeed();
		}

		if(!certConfig.isCert()){
			gridlayout.removeView(iv_cert);
		}
		if(certConfig.isCertReq()){
			iv_cert.setBtnNeed();
		}

		if(!certConfig.isDriverHeader()){
			gridlayout.removeView(iv_driverHeader);
		}
		if(certConfig.isDriverHeaderReq()){
			iv_driverHeader.setBtnNeed();
		}
		return v;
	}

	@Override
	public void initData() {
		// Extras come from the host activity's intent. "status" true means local mode, and only
		// then is the save button shown; without extras driver_id stays 0.
		Bundle bundle = act.getIntent().getExtras();
		if(bundle!=null){
			driver_id = bundle.getInt("driverId");
			is_local = bundle.getBoolean("status",false);
			if(is_local){
				btn_next.setVisibility(View.VISIBLE);
			}else{
				btn_next.setVisibility(View.GONE);
			}
		}
		// The dialog is the activity's static instance, so every fragment on the tab shares one
		// dialog and its current photo path.
		dialog = DriverCarCardTabActivity.dialog;
		getHttp();
	}

	//联网获取信息并且回显
	private void getHttp(){
		HashMap<String,Object> body = new HashMap<String,Object>();
		body.put("driverId",driver_id);
		// The response returns to RequestCallBack with the GET tag, which fills the slots on
		// success or shows the error layout on failure.
		HttpServices.execute(getActivity(),new RequestCallBack(CALLBACK_GET_PICID),HttpClient.getService(ApiService.class).getDriverLics(body));
	}

	//联网修改接口
	private void modDriverHttp() {
		//检查是否有修改过的图片
		DriveCardPics pic = checkDriverdPic();
		if(pic != null){
			//检查必传图片是否都存在,如果为true,说明有图片为空,就不能修改司机信息
			if(checkPic()){
				showToastLong(getString(R.string.pic_exist_empty_dlg_msg));
				return;
			}
			//所有图片都有,可以修改司机信息
			updateDriverLic(pic);
		}else
			showToastLong("您还没有修改");
	}

	/**
	 * Collects the ids of slots that were both abnormal (rejected or expired) and successfully
	 * re-uploaded in this session, which gives an int state of 1. Slots that are merely new or
	 * already valid are not sent. The local is_mod only records whether anything was added.
	 */
	private DriveCardPics checkDriverdPic() {
		DriveCardPics pic = new DriveCardPics();
		boolean is_mod= false; //是否进行过修改操作
		if(abnormalStatus(iv_driverLicence)&&iv_driverLicence.getIntState()==1){ //有图片，但是未合格或者过期,且进行上传图片操作
			pic.setDriverLicenceId(iv_driverLicence.getPicId());
			is_mod = true;
		}
		if(abnormalStatus(iv_driverLicenceRe)&&iv_driverLicenceRe.getIntState()==1){
			pic.setDriverLicIdReId(iv_driverLicenceRe.getPicId());
			is_mod = true;
		}
		if(abnormalStatus(iv_cert)&&iv_cert.getIntState()==1){
			pic.setCertCardId(iv_cert.getPicId());
			is_mod = true;
		}
		// Unlike the other slots, the driver photo also needs the field is_mod (this.is_mod) to be
		// true.
		if(abnormalStatus(iv_driverHeader)&&iv_driverHeader.getIntState()==1&&this.is_mod){
			pic.setDriverHeaderId(iv_driverHeader.getPicId());
			is_mod = true;

		}
		if(abnormalStatus(iv_drivercard)&&iv_drivercard.getIntState()==1){
			pic.setDriverIdcardId(iv_drivercard.getPicId());
			is_mod = true;
		}
		if(abnormalStatus(iv_drivercardRe)&&iv_drivercardRe.getIntState()==1){
			pic.setDriverIdcardReId(iv_drivercardRe.getPicId());
			is_mod = true;
		}
		if(is_mod)
			return pic;
		else
			return null;
	}

	//检查必传图片是否为空
	private boolean checkPic() {
		boolean is_empty = TextUtils.isEmpty(iv_drivercard.getPicId())||iv_drivercard.getPicId().equals("0");
		if((TextUtils.isEmpty(iv_drivercardRe.getPicId())||iv_drivercardRe.getPicId().equals("0"))&&certConfig.isDrivercardRe()&&certConfig.isDrivercardReReq()){
			is_empty = true;
		}
		if(( TextUtils.isEmpty(iv_driverLicence.getPicId())||iv_driverLicence.getPicId().equals("0"))&&certConfig.isDriverLicence()&&certConfig.isDriverLicenceReq()){
			is_empty = true;
		}
		if(( TextUtils.isEmpty(iv_driverLicenceRe.getPicId())||iv_driverLicenceRe.getPicId().equals("0"))&&certConfig.isDriverLicenceRe()&&certConfig.isDriverLicenceReReq()){
			is_empty = true;
		}
		if(( TextUtils.isEmpty(iv_cert.getPicId())||iv_cert.getPicId().equals("0"))&&certConfig.isCert()&&certConfig.isCertReq()){
			is_empty = true;
		}
		if( (TextUtils.isEmpty(iv_driverHeader.getPicId())||iv_driverHeader.getPicId().equals("0"))&&certConfig.isDriverHeader()&&certConfig.isDriverHeaderReq()){
			is_empty = true;
		}
		return is_empty;
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped before any dialog or request starts.
		if(ClickUtils.isFastClick()) return;
		switch (v.getId()) {
			case R.id.btn_mod:
				check();       //上传图片
				break;
			case R.id.iv_cert:  //资格证
				//判断视图看是否需要检索你是否有图片上传至服务器了
				if(!is_local&&abnormalStatus(iv_cert)){
					ActivitysUtil.setPicture(dialog, iv_cert, R.drawable.qualification_cert, R.string.car_qualification_cert);
				}else if(is_local&&abnormalStatus(iv_cert)){
					//本地合格：点击的时候调用  .上次照片
					ActivitysUtil.setPicture(dialog, iv_cert, R.drawable.qualification_cert, R.string.car_qualification_cert,true);
				}else{
					// 新增的信息，可以修改，可以删除
					if(iv_cert.getStatus()==0){
						ActivitysUtil.setPicture(dialog, iv_cert, R.drawable.qualification_cert, R.string.car_qualification_cert,false);
					}
				}
				break;
			case R.id.iv_driverHeader: //司机头像
				if(!is_local&&abnormalStatus(iv_driverHeader)){
					ActivitysUtil.setPicture(dialog, iv_driverHeader, R.drawable.geren, R.string.car_man_tx);
				}else if(is_local&&abnormalStatus(iv_driverHeader)){
					//本地合格：点击的时候调用  .上次照片
					ActivitysUtil.setPicture(dialog, iv_driverHeader, R.drawable.geren, R.string.car_man_tx,true);
				}else{
					// 新增的信息，可以修改，可以删除
					if(iv_driverHeader.getStatus()==0){
						ActivitysUtil.setPicture(dialog, iv_driverHeader, R.drawable.geren, R.string.car_man_tx,false);
					}
				}

				break;
			case R.id.iv_driverLicence://驾驶证正面
				if(!is_local&&abnormalStatus(iv_driverLicence)){
					ActivitysUtil.setPicture(dialog, iv_driverLicence, R.drawable.icon_driver_lic, R.string.car_driverLicence_front);
				}else if(is_local&&abnormalStatus(iv_driverLicence)){
					//本地合格：点击的时候调用  .上次照片
					ActivitysUtil.setPicture(dialog, iv_driverLicence, R.drawable.icon_driver_lic, R.string.car_driverLicence_front,true);
				}else {
					// 新增的信息，可以修改，可以删除
					if(iv_driverLicence.getStatus()==0){
						ActivitysUtil.setPicture(dialog, iv_driverLicence, R.drawable.icon_driver_lic, R.string.car_driverLicence_front,false);
					}
				}

				break;
			case R.id.iv_driverLicenceRe://驾驶证副面
				if(!is_local&&abnormalStatus(iv_driverLicenceRe)){
					ActivitysUtil.setPicture(dialog, iv_driverLicenceRe, R.drawable.icon_driver_lic_re, R.string.car_driverLicence_side);
				}else if(is_local&&abnormalStatus(iv_driverLicenceRe)){
					//本地合格：点击的时候调用  .上次照片
					ActivitysUtil.setPicture(dialog, iv_driverLicenceRe, R.drawable.icon_driver_lic_re, R.string.car_driverLicence_side,true);
				}else{
					// 新增的信息，可以修改，可以删除
					if(iv_driverLicenceRe.getStatus()==0){
						ActivitysUtil.setPicture(dialog, iv_driverLicenceRe, R.drawable.icon_driver_lic_re, R.string.car_driverLicence_side,false);
					}
				}

				break;
			case R.id.iv_drivercard://身份证正面

				if(!is_local&&abnormalStatus(iv_drivercard)){
					ActivitysUtil.setPicture(dialog, iv_drivercard, R.drawable.shenfen, R.string.car_driver_idcard_ft);
				}else if(is_local&&abnormalStatus(iv_drivercard)){
					//本地合格：点击的时候调用  .上次照片
					ActivitysUtil.setPicture(dialog, iv_drivercard, R.drawable.shenfen, R.string.car_driver_idcard_ft,true);
				}else {
					// 新增的信息，可以修改，可以删除
					if(iv_drivercard.getStatus()==0){
						ActivitysUtil.setPicture(dialog, iv_drivercard, R.drawable.shenfen, R.string.car_driver_idcard_ft,false);
					}
				}
				break;
			case R.id.iv_drivercardRe://身份证副面
				if(!is_local&&abnormalStatus(iv_drivercardRe)){
					ActivitysUtil.setPicture(dialog, iv_drivercardRe, R.drawable.shenfenbeimian, R.string.car_driver_idcard_re);
				}else if(is_local&&abnormalStatus(iv_drivercardRe)){
					//本地合格：点击的时候调用  .上次照片
					ActivitysUtil.setPicture(dialog, iv_drivercardRe, R.drawable.shenfenbeimian, R.string.car_driver_idcard_re,true);
				}else {
					// 新增的信息，可以修改，可以删除
					if(iv_drivercardRe.getStatus()==0){
						ActivitysUtil.setPicture(dialog, iv_drivercardRe, R.drawable.shenfenbeimian, R.string.car_driver_idcard_re,false);
					}
				}

				break;
			case R.id.iv_tip_delete: //页面提示
				view_tip.setVisibility(View.GONE);
				break;
			// The error layout doubles as a retry button for the initial load.
			case R.id.layout_error:
				getHttp();
				break;
		}
	}

	/**上传图片*/
	private void check() {
		checkPicId(false);
		if(currentSize==0){
			modDriverHttp();//直接修改
		}
		else{
			checkPicId(true);//修改图片
		}
	}

	//用于图片上传
	private int currentSize;
	/**
	 * With status false it resets missFiles and the counter and then counts; with status true it
	 * shows the progress dialog and uploads. A slot qualifies when getValue is non-empty but picId
	 * is empty or "0". Both passes must test the same conditions, or currentSize will never reach
	 * exactly 0.
	 */
	private void checkPicId(boolean status){
		if(!status){
			missFiles.clear();
			currentSize = 0;
		}else{
			popDialog.show(getActivity(), 1, getString(R.string.waiting_up));
		}

		if (!StringUtils.isEmpty(this.iv_driverLicence.getValue()) && (StringUtils.isEmpty(this.iv_driverLicence.getPicId())||"0".equals(this.iv_driverLicence.getPicId()))){
			if(status){
				FileUploadManager.upload(this.act,iv_driverLicence,this.iv_driverLicence.getValue(),new MyFileUpload());}
			else
				currentSize++;
		}
		if (!StringUtils.isEmpty(this.iv_driverLicenceRe.getValue())&&(StringUtils.isEmpty(this.iv_driverLicenceRe.getPicId())||"0".equals(this.iv_driverLicenceRe.getPicId()))){
			if(status){
				FileUploadManager.upload(this.act,iv_driverLicenceRe,this.iv_driverLicenceRe.getValue(),new MyFileUpload());}
			else
				currentSize++;
		}
		if (!StringUtils.isEmpty(this.iv_drivercard.getValue()) && (StringUtils.isEmpty(this.iv_drivercard.getPicId())||"0".equals(this.iv_drivercard.getPicId()))){
			if(status){
				FileUploadManager.upload(this.act,iv_drivercard,this.iv_drivercard.getValue(),new MyFileUpload());}
			else
				currentSize++;
		}
		if (!StringUtils.isEmpty(this.iv_drivercardRe.getValue()) && (StringUtils.isEmpty(this.iv_drivercardRe.getPicId())||"0".equals(this.iv_drivercardRe.getPicId()))){
			if(status){
				FileUploadManager.upload(this.act,iv_drivercardRe,this.iv_drivercardRe.getValue(), new MyFileUpload());}
			else
				currentSize++;
		}
		if (!StringUtils.isEmpty(this.iv_cert.getValue()) && (StringUtils.isEmpty(this.iv_cert.getPicId())||"0".equals(this.iv_cert.getPicId()))){
			if(status){
				FileUploadManager.upload(this.act,iv_cert,this.iv_cert.getValue(), new MyFileUpload());}
			else
				currentSize++;
		}
		if (!StringUtils.isEmpty(this.iv_driverHeader.getValue()) && (StringUtils.isEmpty(this.iv_driverHeader.getPicId())||"0".equals(this.iv_driverHeader.getPicId()))){
			if(status){
				// Marks that a driver photo is being uploaded, so checkDriverdPic will include it
				// afterwards.
				is_mod = true;//有图片上传
				FileUploadManager.upload(this.act,iv_driverHeader,this.iv_driverHeader.getValue(), new MyFileUpload());}
			else
				currentSize++;
		}
	}

	//联网接口返回
	class RequestCallBack implements CommCallBack<Map<String,Object>> {
		private int  statue;
		public RequestCallBack(int statue) {
			this.statue = statue;
		}
		@Override
		public void onStart() {
			// The save button stays disabled while a request runs and is re-enabled when a
			// response arrives.
			btn_next.setEnabled(false);
			popDialog.show(getActivity());
		}
		@Override
		public void onCompleted() {
			popDialog.hide();
		}//结束加载
		@Override
		public void onNext(Map<String, Object> map) {
			btn_next.setEnabled(true);
			BaseResponse br = new BaseResponse(map);
			if(br.success){
				doSucess(statue,br);
			}else{
				doFail(statue,br);
			}
		}
	}

	private void doSucess(int statue, BaseResponse br) {
		switch (statue){
			case CALLBACK_GET_PICID:
				setNetView(true);
				// Server pictures are parsed into PictureItem objects and matched to slots by code
				// in setPics.
				ArrayList<PictureItem> pics = br.getObjList(PictureItem.class);
				setPics(pics);
				btn_next.setEnabled(true);
				break;
			case CALLBACK_MOD_DRIVER:
				// Only slots with int state 1, meaning re-uploaded, are switched to the
				// pending-review look, and is_mod is then cleared.
				setSucessPics();//重置状态
				is_mod = false;
				showToastLong("修改成功");
				break;
		}
	}

	//用于上传接口上传成功后的图片控件状态显示
	private void setSucessPics() {
		if(iv_driverLicence.getIntState()==1)
			initImgStatus(iv_driverLicence);
		if(iv_driverLicenceRe.getIntState()==1)
			initImgStatus(iv_driverLicenceRe);
		if(iv_cert.getIntState()==1)
			initImgStatus(iv_cert);
		if(iv_driverHeader.getIntState()==1){
			iv_driverHeader.setStatus(0);
			iv_driverHeader.setText(iv_driverHeader.getText().replace("(不合格)",""));
			iv_driverHeader.setTishi(iv_driverHeader.getText().replace("(不合格)",""));
		}
		if(iv_drivercard.getIntState()==1)
			initImgStatus(iv_drivercard);
		if(iv_drivercardRe.getIntState()==1)
			initImgStatus(iv_drivercardRe);
	}

	/**
	 * Resets status and int state to 0 and rewrites the label. For example, a label of name plus
	 * check_not_pass becomes name plus check_ing; a label with neither suffix gets check_ing
	 * appended. The tip text is rebuilt from the updated label.
	 */
	private void initImgStatus(PictureButton pic){
		pic.setStatus(0);
		pic.setIntState(0);
		String text = pic.getText();
		text = text.replace(getString(R.string.check_not_pass), getString(R.string.check_ing));
		if(!text.contains(getString(R.string.check_ing))){
			text = text + getString(R.string.check_ing);
		}
		pic.setText(text);
		pic.setTishi(pic.getText().replace((getString(R.string.check_not_pass)),getString(R.string.check_ing)));
	}

	private void doFail(int statue,BaseResponse br) {
		switch (statue){
			case CALLBACK_GET_PICID:
				// A failed load shows the error layout, which the user can tap to retry, and keeps
				// saving disabled.
				setNetView(false);//显示失败页面
				if(br!=null&&!TextUtils.isEmpty(br.msg))
					showToastLong(br.msg);
				btn_next.setEnabled(false);
				break;
			case CALLBACK_MOD_DRIVER:
				if(br!=null&&!TextUtils.isEmpty(br.msg))
					showToastLong(br.msg);
				break;
		}
	}

	//设置视图
	private void setPics(ArrayList<PictureItem> pics){
		if(pics!=null){
			for(PictureItem pi:pics){
				if(pi.getCode().equals("QUALIFICATION_CERT")&&!TextUtils.isEmpty(pi.getGuid())&&certConfig.isCert()){  //资格证
					setPic(iv_cert, pi,  getString(R.string.register_qualification_cert));
				}
				else if(pi.getCode().equals("DRIVER_LICENCE")&&!TextUtils.isEmpty(pi.getGuid())&&certConfig.isDriverLicence()){   //行驶证或驾驶证正页
					setPic(iv_driverLicence, pi, getString(R.string.register_identity_btn_driver_card));
				}
				else if(pi.getCode().equals("DRIVER_LICENCE_RE")&&!TextUtils.isEmpty(pi.getGuid())&&certConfig.isDriverLicenceRe()){
					setPic(iv_driverLicenceRe, pi, getString(R.string.register_identity_btn_driver_card_re));
				}
				else if(pi.getCode().equals("DRIVER_IDCARD")&&!StringUtils.isEmpty(pi.getGuid())){//司机身份证正面
					setPic(iv_drivercard, pi, getString(R.string.register_driver_idcard_ft));
				}
				else if(pi.getCode().equals("DRIVER_IDCARD_RE")&&!StringUtils.isEmpty(pi.getGuid())&&certConfig.isDrivercardRe()){//司机身份证反面
					setPic(iv_drivercardRe, pi, getString(R.string.register_driver_idcard_re));
				}
				else if(pi.getCode().equals("DRIVER_HEADER")&&!TextUtils.isEmpty(pi.getGuid())&&certConfig.isDriverHeader()){
					setPic(iv_driverHeader, pi, getString(R.string.register_driver_tx));
				}
			}
		}
	}

	/**
	 * Copies the file id, status and level from the server item. When the file status is true, a
	 * non-driver-photo slot is shown as passed if status is 1 and level is not 2, as overdue at
	 * level 2, and as under review otherwise. When the file status is false, the label is overdue
	 * or not passed, and is_mod is raised.
	 */
	public void setPic(PictureButton pb, PictureItem pi,String str){
		pb.setPicId(String.valueOf(pi.getFileId()));
		pb.setStatus(pi.getStatus());
		pb.setLevel(pi.getLevel());
		//本地图片的样式 ,根据新增的服务器状态码判断
		if(pi.getFileStatus()){
			pb.setText(str);
			// The driver photo with a true file status keeps the plain label and gets no pass
			// mark.
			if(!pb.equals(iv_driverHeader)){
				if(pi.getStatus()==1&&pi.getLevel()!=2){
					pb.setText(str);
					pb.setPass();
				}else if(pi.getLevel()==2){ //视图过期
					pb.setText(str+getString(R.string.overdue));
				}else//待审核之前的
					pb.setText(str + getString(R.string.check_ing));
			}
		}else{
			if(pi.getLevel()==2){ //视图过期
				pb.setText(str+getString(R.string.overdue));
			}else{
				pb.setText(str + getString(R.string.check_not_pass));
			}
			is_mod = true;
		}
		pb.setPicture(pi.getFilePath());
	}

	/**
	 * Runs once every upload has reported. With no failures it proceeds to the update request.
	 * Otherwise it marks each failed slot and lists their labels joined by "、". Two failures
	 * labelled A and B give "A、B、", which is trimmed to "A、B" before the retry hint is appended.
	 */
	private void finishUp() {
		popDialog.hide();
		if(missFiles==null||missFiles.size()==0){
			modDriverHttp();//上传图片成功后再上传信息
			return ;
		}
		String msg = "";
		if(missFiles!=null){
			for(PictureButton pb:missFiles){
				pb.setMissPicture();
				msg+=pb.getText()+"、";
			}
		}
		if(msg.length()>1)
			msg = msg.substring(0, msg.length()-1);
		msg += this.getString(R.string.register_upaccount_up_again);
		showToastLong(msg);//图片上传失败
	};

	/**
	 * Filled by onFailure and cleared by the counting pass of checkPicId.
	 */
	private List<PictureButton> missFiles = new ArrayList<>();
	/**
	 * The tag passed to FileUploadManager.upload is the PictureButton itself, so each callback
	 * casts its first argument back to find the slot.
	 */
	private class MyFileUpload implements FileUploadManager.FileUploadCallBack{
		public MyFileUpload(){
		}
		@Override
		public void onSuccess(Object arg0, SysFile arg1) {
			currentSize--;
			PictureButton pb = (PictureButton)arg0;
			if(pb!=null){
				pb.setSucessPicture();
				// The returned SysFile id replaces picId, so checkDriverdPic and updateDriverLic
				// send the new file.
				pb.setPicId(arg1.getId());//设置picId用于联网修改
				pb.setIntState(1); //表示已经进行过修改图片操作
			}
			// Success and failure both decrement the counter, so finishUp runs once, after the
			// last upload whatever its outcome.
			if(currentSize==0){
				finishUp();
			}
		}
		@Override
		public void onFailure(Object arg0, String arg1) {
			currentSize--;
			if(arg0!=null){
				PictureButton pb = (PictureButton)arg0;
				missFiles.add(pb);
				// State 2 keeps the slot out of checkDriverdPic, which only takes slots in state
				// 1.
				pb.setIntState(2);//标识未上传成功
			}
			if(currentSize==0){
				finishUp();
			}
		}
	}

	/**
	 * Switches the host activity's content and error layouts, so only one of them is visible at a
	 * time.
	 */
	private void setNetView(boolean status){
		if(status){
			getActivity().findViewById(R.id.layout_msg).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.layout_error).setVisibility(View.GONE);
		}else{
			getActivity().findViewById(R.id.layout_msg).setVisibility(View.GONE);
			getActivity().findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
		}
	}

	/**联网提交证件即修改*/
	private void updateDriverLic(DriveCardPics pic){
		// Each id absent from the DriveCardPics is sent as 0. For example, if only the certificate
		// was replaced, certCardId holds its new id and the five other ids are 0.
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("driverId",driver_id);
		map.put("vhcId",myuser.getUserInfo().getVhcId());
		if(StringUtils.isEmpty(pic.getDriverLicenceId())){
			map.put("driverLicenceId",0);
		}else{
			map.put("driverLicenceId",pic.getDriverLicenceId());
		}
		if(StringUtils.isEmpty(pic.getDriverLicIdReId())){
			map.put("driverLicIdReId",0);
		}else{
			map.put("driverLicIdReId",pic.getDriverLicIdReId());
		}
		if(StringUtils.isEmpty(pic.getDriverHeaderId())){
			map.put("driverHeaderId",0);
		}else{
			map.put("driverHeaderId",pic.getDriverHeaderId());
		}

		if(StringUtils.isEmpty(pic.getDriverIdcardId())){
			map.put("driverIdcardId",0);
		}else{
			map.put("driverIdcardId",pic.getDriverIdcardId());
		}

		if(StringUtils.isEmpty(pic.getDriverIdcardReId())){
			map.put("driverIdcardReId",0);
		}else{
			map.put("driverIdcardReId",pic.getDriverIdcardReId());
		}

		if(StringUtils.isEmpty(pic.getCertCardId())){
			map.put("certCardId",0);
		}else{
			map.put("certCardId",pic.getCertCardId());
		}

		HttpServices.execute(getActivity(),new RequestCallBack(CALLBACK_MOD_DRIVER),HttpClient.getService(ApiService.class).updateDriverLic(map));
	}

	/**
	 * 判断该张图片是否不合格或者过期
	 * @return true:该图片 不合格
	 * */
	private boolean abnormalStatus(PictureButton pic){
		if(pic.getStatus()==-1||pic.getStatus()==-2||pic.getLevel()==2){// 不合格
			return true;
		}else
			return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case GalleryDialog.REQUEST_CAMERA: //拍照
				// The path is read before checking the result so that a cancelled capture can
				// delete its temp file.
				String mCurrentPhotoPath = dialog.getCurrentPhotoPath();
				if (resultCode == getActivity().RESULT_OK) {
					PickPhotoUtil.galleryAddPic(getActivity(), mCurrentPhotoPath);
					dialog.setImageView(mCurrentPhotoPath);
				} else {
					PickPhotoUtil.deleteTempFile(mCurrentPhotoPath);
				}
				break;
			case GalleryDialog.REQUEST_GALLERY: //选择图片
				// A deleted pick clears the dialog's image and label; a successful pick shows the
				// path returned in the "pickphoto_local_tag" extra.
				if (resultCode == PickPhotoActivity.RESULT_DELETED) {
					dialog.setImageView("");
					dialog.resetText();
				} else if (resultCode == PickPhotoActivity.RESULT_PICKED) {
					if(data != null){
						String picPath= data.getStringExtra("pickphoto_local_tag");
						dialog.setImageView(picPath);
					}
				}
				break;
		}


	}


}
