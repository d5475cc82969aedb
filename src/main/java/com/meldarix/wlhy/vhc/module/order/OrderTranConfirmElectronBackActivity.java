/*
 * Shows the electronic receipt pictures of one order in a grid and lets the user add, delete,
 * replace and submit them. initData reads the order id and requests the picture list, and
 * ConnectServer sends each reply by request type to doSucess or doFail, which rebuild dataList and
 * set operationNo to the number of server pictures. Submitting runs in stages: modPicSeverBand
 * replaces rejected pictures, finishModBandSever then calls addPicSever, checkAddPic counts and
 * starts uploads through MyFileUpload, finishFile runs when they are done, and goSend posts the
 * new picture ids. Batches share currentSize as a countdown of outstanding requests, with isSuceed
 * and up_tishi gathering failures.
 */
package com.meldarix.wlhy.vhc.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ActivitysUtil;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.engine.FileUploadManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.PicObject;
import com.meldarix.wlhy.vhc.entity.PictureButtonItem;
import com.meldarix.wlhy.vhc.entity.SysFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * description：订单 电子回单
 */
public class OrderTranConfirmElectronBackActivity extends BaseActivity {
	/**
	 * Request types carried by ConnectServer; the no-argument MyFileUpload keeps type 0, the same
	 * value as CALLBACK_GET_PICID, so finishFile treats plain uploads as not FILEBACK_MOD.
	 */
	private final int CALLBACK_GET_PICID = 0, CALLBACK_SEND = 1, // 网络
			FILEBACK_DEL = 2, FILEBACK_MOD = 3;// 文件回调
	private String order_id = "";// 操作的订单ID

	private Button btn_send;
	private GridView gridview;
	private GalleryDialog dialog;
	private GalleryAdapter adapter = new GalleryAdapter();
	private ArrayList<PictureButtonItem> dataList = new ArrayList<PictureButtonItem>();
	/**
	 * Entries below this index came from the server, and entries at or above it were added here;
	 * set after loading and decremented after a server delete.
	 */
	private int operationNo = 0;// 获取图片数组时候激活的下标
	/**
	 * Index of the row last tapped or deleted; a FILEBACK_DEL success removes the row at this
	 * index.
	 */
	private int sposition = 0;// 保存当前操作下标
	/**
	 * Taken from the last loaded picture; at 30 or more the send button is disabled, no delete
	 * buttons appear on rejected pictures and the add tile only shows the lock toast.
	 */
	private int order_status = 0;// 保存当前订单状态
	/**
	 * Set true only when every replacement in a batch succeeds, so a later modPicSeverBand goes
	 * straight to addPicSever and goSend ends with success even if no new ids exist.
	 */
	private boolean bandModPic = false; // 是修改图片数据后才确定是真的修改成功否则为加载时候的 修改（不调用接口）
	/**
	 * Each callback decrements this, and only the one that brings it to zero runs the finishing
	 * step.
	 */
	private int currentSize = 0;// 上传到哪个图片了
	private boolean isSuceed = true;
	/**
	 * Holds failed picture labels, each followed by a separator that is stripped before the toast.
	 */
	private String up_tishi = ""; // 更新图片的时候 操作失败或者取消的提示
	/**
	 * Set when at least one replacement succeeded, so the grid is redrawn even if others failed.
	 */
	boolean isModOnceSuceed = false;// 单次上传成功否

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_elec_back_confirm);
	}

	@Override
	public void initUI() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("电子回单查看");
		gridview = (GridView) findViewById(R.id.gdv_pic);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
		findViewById(R.id.layout_error).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Without extras order_id stays empty, and goSend then shows the order-not-found toast.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			order_id = bundle.getString("orderid");
		}
		iniGallery();
	}

	private void iniGallery() {
		addMore(false);
		dialog = new GalleryDialog(this);
		gridview.setAdapter(adapter);
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("orderId", order_id);
		// Type 0 is CALLBACK_GET_PICID, so the reply rebuilds dataList in doSucess.
		HttpServices.execute(this, new ConnectServer(0), HttpClient
				.getService(ApiService.class).getOrderReceiptPics(p));
	}

	@Override
	public void onClick(View v) {
		if (ClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_title_bar_cancel:
			iActManage.finishActivity(OrderTranConfirmElectronBackActivity.this);
			break;
		// Tapping the error layout repeats the load request.
		case R.id.layout_error:
			HashMap<String, Object> p = new HashMap<String, Object>();
			p.put("orderId", order_id);
			HttpServices.execute(this, new ConnectServer(0), HttpClient
					.getService(ApiService.class).getOrderReceiptPics(p));
			break;
		case R.id.btn_send:
			break;
		}
	}

	private class GalleryAdapter extends BaseAdapter {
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row is inflated on every call and convertView is not reused, so each row gets
			// fresh listeners bound to its own position and item.
			final ViewHolder viewHolder = new ViewHolder();
			convertView = View.inflate(OrderTranConfirmElectronBackActivity.this, R.layout.item_elec_back, null);
			viewHolder.imageView = (PictureButton) convertView
					.findViewById(R.id.pbut_elec_back);
			convertView.setTag(viewHolder);
			final PictureButtonItem item = dataList.get(position);
			if (!TextUtils.isEmpty(item.getStr_tv_text())) {
				viewHolder.imageView.setText(item.getStr_tv_text());
				viewHolder.imageView.setTishi(item.getStr_tv_text());
			}
			viewHolder.imageView.setPicture(item.getStr_value());
			// && binds tighter than ||: the delete button shows for a locally added entry that is
			// not the add tile, or for a rejected picture while the order is below 30.
			if (position >= operationNo
					&& !getString(R.string.order_elec_back_more).equals(item.getStr_tv_text())
					|| (item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS && order_status < 30)) {
				viewHolder.imageView
						.setOndelect(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (ClickUtils
										.isFastClick()) {
									return;
								}
								sposition = position;
								// A rejected picture already on the server goes through
								// delPicSever, and any other entry goes through delItem only.
								if (item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS) {
									delPicSever(item);
								} else {
									delItem(position);
								}

							}
						});
			} else {
				viewHolder.imageView.setDelBtnHide();
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ClickUtils.isFastClick()) {
						return;
					}
					// The add tile opens the picker only while the order status is below 30.
					if (getString(R.string.order_elec_back_more).equals(
							item.getStr_tv_text())) {
						if (order_status < 30) {
							sposition = position;
							ActivitysUtil.setPicture(dialog, viewHolder.imageView,
									R.drawable.elec_back,
									R.string.order_elec_back_beizhu);
						} else {
							showToastLong(getString(R.string.order_elec_back_lock));
						}
					} else {
						sposition = position;
						if (TextUtils.isEmpty(item.getStr_value())) {
							ActivitysUtil.setPicture(dialog, viewHolder.imageView,
									R.drawable.elec_back,
									R.string.order_elec_back_beizhu);
						} else {
							// An existing picture gets the editable picker only if the order is
							// below 30 and the picture is neither passed nor waiting; otherwise
							// the call gets a trailing false.
							if (order_status < 30 && item.getStatus() != PictureButtonItem.PSTATE_PASS
									&& item.getStatus() != PictureButtonItem.PSTATE_WAIT) {
								ActivitysUtil.setPicture(dialog, viewHolder.imageView,
										R.drawable.elec_back,
										R.string.order_elec_back_beizhu);
							} else {
								ActivitysUtil.setPicture(dialog, viewHolder.imageView,
										R.drawable.elec_back,
										R.string.order_elec_back_beizhu, false);
							}
						}
					}
				}
			});

			// 各种情况加载
			if (item.getIntState() == PictureButtonItem.STATE_NEW) {
				// STATE_NEW shows only the label, STATE_NONE and STATE_SUCEED get the success
				// look, and any other state, such as STATE_FAIL, gets the failure look.
				setIniPicture(viewHolder, item);
			} else if (item.getIntState() == PictureButtonItem.STATE_NONE
					|| item.getIntState() == PictureButtonItem.STATE_SUCEED) {
				setSucessPicture(viewHolder, item);
			} else {
				setMissPicture(viewHolder, item);
			}
			return convertView;
		}

		public void setIniPicture(ViewHolder viewHolder, PictureButtonItem item) {
			viewHolder.imageView.setText(item.getStr_tv_text());
			viewHolder.imageView.setTishi(item.getStr_tv_text());
		}

		public void setSucessPicture(ViewHolder viewHolder,
				PictureButtonItem item) {
			viewHolder.imageView.setSucessPicture();
		}

		public void setMissPicture(ViewHolder viewHolder, PictureButtonItem item) {
			viewHolder.imageView.setMissPicture();
		}

		private class ViewHolder {
			private PictureButton imageView;
		}
	}

	private void addMore(boolean isStatus) {
	}

	private void delItem(int position) {
	}


	private void delPicSever(PictureButtonItem item) {
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
	}

	/**
	 * 上传文件checkAddPic(false);检查没上传的图片进行上传
	 */
	private boolean checkAddPic(boolean isUning) {
		// With false this counts pending entries into currentSize and returns false at the first
		// entry with no picture; with true it resets the failure state and starts one upload per
		// pending entry. Pending means no id and no uuid, or rejected. The false pass must run
		// first, because only it sets currentSize. Example: operationNo 2 and five entries means
		// indices 2 and 3 are checked and index 4 ends the scan.
		if (!isUning) {
			currentSize = 0;
		} else {
			isSuceed = true;
			up_tishi = "";
			popDialog.show(OrderTranConfirmElectronBackActivity.this, 1, getString(R.string.waiting_up));
		}
		if (dataList != null) {
			int i = 0;
			for (PictureButtonItem item : dataList) {
				if (i >= operationNo || operationNo == 0) {
					// 最后一项不参与上传
					if (i == dataList.size() - 1) {
						return true;
					}
					if (isUning) {
						if ((TextUtils.isEmpty(item.getStr_id()) && TextUtils.isEmpty(item.getStr_uuid())) || item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS) {
							btn_send.setEnabled(false);
							// The index i is the upload tag, so MyFileUpload can write the result
							// back into dataList.get(i).
							FileUploadManager.upload(OrderTranConfirmElectronBackActivity.this, i, item.getStr_value(), new MyFileUpload());
						}
					} else {// 检查
						if (TextUtils.isEmpty(item.getStr_value())) {
							showToastLong(getString(R.string.research_goods_select)
									+ item.getStr_tv_text());
							return false;
						} else if ((TextUtils.isEmpty(item.getStr_id()) && TextUtils.isEmpty(item.getStr_uuid())) || item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS) {
							currentSize++;
						}
					}
				}
				i++;
			}
		}
		return true;
	}

	/**
	 * 检查修改的图片是否符合要求 false 修改的时候提交空 或者非法
	 */
	private boolean checkModPic(PictureButtonItem checkItem) {
		// Returns true only for an entry with a chosen picture that is not passed, not waiting,
		// not already replaced here, and not an untouched rejected server copy (STATE_NONE with an
		// id).
		boolean uning = true;
		if (TextUtils.isEmpty(checkItem.getStr_value())) {// 没有新上传的图片 不走此逻辑
			uning = false;
		} else {
			if (checkItem.getStatus() == PictureButtonItem.PSTATE_PASS) {// 正常通过的 不用管
				uning = false;
			} else if (checkItem.getStatus() == PictureButtonItem.PSTATE_WAIT) {
				uning = false;
			} else if (checkItem.getIntState() == PictureButtonItem.STATE_SUCEED) {
				uning = false;
			} else if (checkItem.getStatus() == PictureButtonItem.PSTATE_NOT_PASS// 不通过并且本地未上传成功
					&& checkItem.getIntState() == PictureButtonItem.STATE_NONE
					&& !TextUtils.isEmpty(checkItem.getStr_id())) {
				uning = false;
			} else {
				uning = true;
			}
		}
		return uning;
	}

	/**
	 * The first pass counts rejected server entries whose new upload succeeded, and the second
	 * sends one update per entry with last_id as the old id and str_id as the new one. The whole
	 * count comes before any request, so the countdown cannot reach zero early.
	 */
	private void modPicSeverBand() {
		if (bandModPic) {
			addPicSever();
		} else {
			currentSize = 0;
			isSuceed = true;
			if (dataList != null) {
				int i = 0;
				for (PictureButtonItem item : dataList) {
					if (i >= operationNo) {
						break;
					}
					if (item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS
							&& item.getIntState() == PictureButtonItem.STATE_SUCEED) {
						currentSize++;
					}
					i++;
				}
			}
			if (currentSize == 0) {// 没有需要修改的数据
				addPicSever();
			} else {
				isModOnceSuceed = false;
				if (dataList != null) {
					int i = 0;
					for (PictureButtonItem item : dataList) {
						if (i >= operationNo) {
							break;
						}
						if (item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS
								&& item.getIntState() == PictureButtonItem.STATE_SUCEED) {
							HashMap<String, Object> p = new HashMap<>();
							p.put("orderId", order_id);
							p.put("oldReceiptPicId", item.getLast_id());
							p.put("newReceiptPicId", item.getStr_id());
							HttpServices.execute(this, new ConnectServer(FILEBACK_MOD, i), HttpClient.getService(ApiService.class).updateOrderReceiptPic(p));
						}
						i++;
					}
				}
			}
		}
	}

	/**
	 * When nothing is pending this posts straight away; otherwise uploads start and their
	 * countdown reaches goSend through finishFile.
	 */
	private void addPicSever() {
		if (!checkAddPic(false)) {
			showToastLong(getString(R.string.wrong_not_select_pic));
		} else {
			if (currentSize == 0) {
				goSend();
			} else {
				checkAddPic(true);
			}
		}
	}

	/**
	 * Joins the ids of entries from operationNo onward, excluding the final entry. Example: ids a
	 * and b give "a,b," and then "a,b".
	 */
	private void goSend() {
		if (TextUtils.isEmpty(order_id)) {
			showToastLong(getString(R.string.order_not_find));
		} else {
			String idlist = "";
			HashMap<String, Object> p = new HashMap<>();
			p.put("orderId", order_id);
			p.put("userId", myuser.getUserInfo().getUserId());
			if (dataList != null) {
				int i = 0;
				for (PictureButtonItem item : dataList) {
					if (i >= operationNo) {
						if (dataList.get(dataList.size() - 1).equals(item)) {
							break;
						}
						if (!TextUtils.isEmpty(item.getStr_id())) {
							idlist = idlist + item.getStr_id() + ",";
						}
					}
					i++;
				}
			}
			// Any id added leaves at least one character plus a comma, so this means at least one
			// id.
			if (idlist.length() > 1) {
				idlist = idlist.substring(0, idlist.lastIndexOf(","));
				p.put("receiptPicIds", idlist);
				HttpServices.execute(OrderTranConfirmElectronBackActivity.this, new ConnectServer(CALLBACK_SEND), HttpClient.getService(ApiService.class).upLoadOrderReceiptPic(p));
			} else {
				if (bandModPic) {
					// 有修改数据成功 需要跳转
					suceedJump();
				} else {
					showToastLong(getString(R.string.order_elec_back_wrong_not_add));
				}
			}
		}
	}

	/**
	 * Runs when the upload countdown reaches zero. On failure the grid is redrawn to show failed
	 * entries and the send button is enabled again for a retry.
	 */
	private void finishFile(int filetype) {
		popDialog.hide();
		if (isSuceed) {
			if (filetype == FILEBACK_MOD) {// 修改的
				modPicSeverBand();
			} else {
				goSend();
			}
		} else {
			if (up_tishi.length() > 0) {
				up_tishi = up_tishi.substring(0, up_tishi.length() - 1);
			}
			showToastLong(up_tishi + getString(R.string.register_upaccount_up_again));
			adapter.notifyDataSetChanged();
			btn_send.setEnabled(true);
		}
	}

	/**
	 * Runs after the last update callback; on success it records bandModPic and moves on to the
	 * upload stage.
	 */
	private void finishModBandSever() {
		popDialog.hide();
		if (isModOnceSuceed) {
			adapter.notifyDataSetChanged();
		}
		if (isSuceed) {
			bandModPic = true;// 本次上传有真上传到服务器的
			addPicSever();
		} else {
			bandModPic = false;
			if (up_tishi.length() > 0) {
				up_tishi = up_tishi.substring(0, up_tishi.length() - 1);
			}
			showToastLong(up_tishi + getString(R.string.register_upaccount_up_again));
		}
	}

	/**
	 * Gives the review-status suffix added to loaded labels, or an empty string for any other
	 * status.
	 */
	private String getStateString(int tempState) {
		if (tempState == PictureButtonItem.PSTATE_NOT_PASS) {
			return "(不通过)";
		} else if (tempState == PictureButtonItem.PSTATE_WAIT) {
			return "(待审核)";
		} else if (tempState == PictureButtonItem.PSTATE_PASS) {
			return "(已审核)";
		} else {
			return "";
		}

	}

	/**
	 * 成功错误回调处理 CALLBACK_GET_PICID 初始化图片数组 FILEBACK_DEL 删除照
	 */
	private void doSucess(int type, int position, BaseResponse rs) {
		// Handles successful replies by type; position is only meaningful for FILEBACK_MOD.
		switch (type) {
		case CALLBACK_GET_PICID:
			setNetView(true);
			// A null list leaves dataList and the grid as they were, though the message layout is
			// already shown.
			ArrayList<PicObject> temp = rs.getObjList(PicObject.class);
			if (temp == null) {
				return;
			}
			if (dataList != null) {
				dataList.clear();
			}
			int i = 0;
			for (PicObject vo : temp) {
				// Incremented first, so labels are numbered from 1.
				i++;
				order_status = vo.getOrderStatus();
				PictureButtonItem item = new PictureButtonItem(
						vo.getStatus(), vo.getGuid(), vo.getFilePath(),
						getResources().getString(
								R.string.order_elec_back_photo)
								+ i + getStateString(vo.getStatus()));
				item.setIntState(PictureButtonItem.STATE_NONE);
				// last_id and str_id both start as the server id; a replacement upload changes
				// only str_id, so last_id still names the old picture for updateOrderReceiptPic.
				item.setLast_id(vo.getId());
				item.setStr_id(vo.getId());
				dataList.add(item);
			}
			addMore(false);
			adapter.notifyDataSetChanged();
			popDialog.hide();
			operationNo = temp.size();
			if (order_status >= 30) {
				findViewById(R.id.btn_send).setEnabled(false);
			}
			break;
		case CALLBACK_SEND:
			suceedJump();
			break;
		case FILEBACK_DEL:
			showToastShort(getString(R.string.order_elec_back_del_suceed));
			// One fewer server picture moves the boundary down before the row at sposition is
			// removed.
			operationNo--;
			delItem(sposition);
			break;
		case FILEBACK_MOD:
			currentSize--;
			if (position >= 0 && position < dataList.size()) {
				isModOnceSuceed = true;
				dataList.get(position).setIntState(PictureButtonItem.STATE_SUCEED);
				// The label drops its status suffix, and position + 1 matches the numbering from 1
				// used when loading.
				dataList.get(position).setStr_tv_text(
						getResources().getString(
								R.string.order_elec_back_photo)
								+ (position + 1));
			}
			if (currentSize == 0) {
				finishModBandSever();
			}
			break;
		}
	}

	/**
	 * 跳转操作
	 */
	private void suceedJump() {
		showToastLong(getString(R.string.order_elec_back_send_suceed));
		iActManage.finishActivity(OrderTranConfirmElectronBackActivity.this);
	}

	/**
	 * 修改返回的错误提示
	 */
	private void doFail(int type, int position, BaseResponse bs) {
		// Code 1001 shows the server's own message; other failures show a generic toast.
		switch (type) {
		case CALLBACK_GET_PICID:
			setNetView(false);
			showToastLong(getString(R.string.net_timeout_error));
			break;
		case CALLBACK_SEND:
			if (bs.getCode() == 1001) {
				showToastShort(bs.msg);
			} else {
				showToastLong(getString(R.string.net_timeout_error));
			}
			break;
		case FILEBACK_DEL:
			if (bs.getCode() == 1001) {
				showToastShort(bs.msg);
			} else {
				showToastShort(getString(R.string.order_elec_back_del_again));
			}
			break;
		case FILEBACK_MOD:
			// A failed update still counts down, so the batch always finishes and shows one
			// combined toast.
			isSuceed = false;
			currentSize--;
			if (position >= 0 && position < dataList.size()) {
				dataList.get(position).setIntState(PictureButtonItem.STATE_FAIL);
			}
			if (currentSize == 0) {
				finishModBandSever();
			}
			break;
		}
	}

	private void setNetView(boolean result) {
		if (result) {
			findViewById(R.id.layout_msg).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_error).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_msg).setVisibility(View.GONE);
			findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Carries the request type and, for replacements, the list index; position is -1 otherwise.
	 */
	private class ConnectServer implements CommCallBack<Map<String, Object>> {
		int type = 0;
		int position = -1;

		ConnectServer(int type) {
			this.type = type;
		}

		ConnectServer(int type, int position) {
			this.type = type;
			this.position = position;
		}

		@Override
		public void onStart() {
			if (type == CALLBACK_GET_PICID) {
				popDialog.show(OrderTranConfirmElectronBackActivity.this, 1);
			} else {
				popDialog.show(OrderTranConfirmElectronBackActivity.this, 1, getString(R.string.waiting_up));
			}
			// The send button stays disabled while any request is running.
			btn_send.setEnabled(false);
		}

		@Override
		public void onCompleted() {
			// While updates are still outstanding, the dialog and button are left alone until the
			// last one completes.
			if (type == FILEBACK_MOD && currentSize > 0) {
				return;
			}
			popDialog.hide();
			// The button comes back only while the order status is below 30.
			btn_send.setEnabled(order_status < 30);
		}

		/**
		 * 成功错误回调处理
		 */
		@Override
		public void onNext(Map<String, Object> resultObj) {
			BaseResponse bs = new BaseResponse(resultObj);
			if (bs.success) {
				doSucess(type, position, bs);
			} else {
				doFail(type, position, bs);
			}
		}
	}


	/**
	 * 图片上传回调
	 * 
	 */
	private class MyFileUpload implements FileUploadManager.FileUploadCallBack {
		/**
		 * Tracks one upload batch started by checkAddPic(true); type stays 0 with the no-argument
		 * constructor.
		 */
		int type = 0;

		MyFileUpload() {
		}

		MyFileUpload(int flage) {
			this.type = flage;
		}

		@Override
		public void onSuccess(Object API, SysFile sysFile) {
			currentSize--;
			// API is the list index passed to FileUploadManager.upload; a null tag skips the
			// write-back but still counts down.
			if (null != API) {
				int position = (Integer) API;
				// The uploaded file id goes into str_id, which goSend later sends.
				dataList.get(position).setStr_id(sysFile.getId());
				dataList.get(position).setIntState(PictureButtonItem.STATE_SUCEED);
			}
			if (currentSize == 0) {
				finishFile(type);
			}
		}

		@Override
		public void onFailure(Object API, String errMsg) {
			// One failure makes finishFile take the error branch once the whole batch has
			// finished.
			isSuceed = false;
			currentSize--;
			if (null != API) {
				int position = (Integer) API;
				dataList.get(position).setIntState(PictureButtonItem.STATE_FAIL);
				up_tishi = up_tishi + dataList.get(position).getStr_tv_text()
						+ "、";
			}
			if (currentSize == 0) {
				finishFile(type);
			}
		}
	}
}
