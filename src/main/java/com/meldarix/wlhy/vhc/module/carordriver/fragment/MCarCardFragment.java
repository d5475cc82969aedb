/*
 * Displays a vehicle's certificate photos in a grid and lets the user replace the ones that are
 * abnormal, then submits the new picture ids to the server. initView creates one PictureButton per
 * certificate type enabled in certConfig, and initData loads the current pictures for vhcId;
 * setPics then fills the buttons and decides whether the submit button is enabled. On submit,
 * checkPicId first counts the slots that have a picked local file but no picture id, then uploads
 * each one through FileUploadManager. MyFileUpload counts currentSize down and calls finishUp when
 * it reaches zero, and finishUp continues to modCarHttp and then modDriverHttp. Every request goes
 * through RequestCallBack, which is tagged with a type so that doSucess and doFail can route the
 * result, and the slots share per-button state (status, level, intState) across these steps.
 */
package com.meldarix.wlhy.vhc.module.carordriver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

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
import com.meldarix.wlhy.vhc.entity.CarCardPics;
import com.meldarix.wlhy.vhc.entity.DriveCardPics;
import com.meldarix.wlhy.vhc.entity.PictureItem;
import com.meldarix.wlhy.vhc.entity.SysFile;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoActivity;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改证件页面.
 */
public class MCarCardFragment extends BaseFragment {
    /**
     * Request tags handed to RequestCallBack so doSucess and doFail can tell the fetch of current
     * pictures (0) from the vehicle update (1) and the driver update (2).
     */
    private final int CALLBACK_GET_PICID = 0;
    private final int CALLBACK_MOD_CAR = 1;
    private final int CALLBACK_MOD_DRIVER = 2;
    private Button btn_mod;
    private View layout_msg, layout_error;
    /**
     * Label per slot index, in the order addView uses: 0 iv_vhcLicence, 1 iv_vhcLicenceSide, 2
     * iv_vhcLicenceSideRe, 3 iv_roadlicence, 4 iv_mancar, 5 iv_vhcPurchaseTax, 6 iv_sweep, 7
     * iv_insurance; drawables and drawableTips must keep the same order.
     */
    private String[] pic;
    /**
     * Sample image and tip string per slot index, read by the click listener in addView when the
     * picker opens, so they must be set before any slot is tapped.
     */
    private int[] drawables;
    private int[] drawableTips;
    private Map<String, Boolean>[] pic1;
    private GalleryDialog dialog;
    private LinearLayout iv_tip_delete;
    private LinearLayout view_tip;
    /**
     * Slots for certificate types switched off in certConfig are never assigned and stay null,
     * which is why every helper checks for null first.
     */
    private PictureButton iv_vhcLicence, iv_vhcLicenceSide, iv_vhcLicenceSideRe;
    private PictureButton iv_vhcPurchaseTax, iv_sweep, iv_roadlicence, iv_insurance, iv_mancar;
    private String vhcId;
    private ArrayList<PictureItem> listCards;
    /**
     * Decides whether btn_mod is enabled; this class only ever sets it to true, in setPic and
     * getEmpty.
     */
    private boolean is_mod = false;
    /**
     * Set when the vehicle update returns success and read by modDriverHttp to pick its toast;
     * modCarHttp clears it at the start of every submission.
     */
    private boolean mod_car_suceed = false;
    /**
     * Number of picked files whose upload result is still outstanding: counted up in
     * checkPicId(false), counted down by each MyFileUpload callback, and finishUp runs at zero.
     */
    private int currentSize = 0;
    /**
     * Slots whose upload failed in the current round; cleared by the counting pass and listed in
     * the retry toast by finishUp.
     */
    private List<PictureButton> missFiles = new ArrayList<>();
    private GridLayout gridlayout;
    /**
     * Read once in initView; it decides which slots exist, which of them are required, and which
     * server items setPics accepts.
     */
    private BasicConfig.CertConfig certConfig;

    /**
     * Builds the grid in a fixed slot order, and the second argument marks a slot as required.
     * Example: with only the road licence and insurance enabled, addView runs with 3 and then 7,
     * and the other six slot fields stay null.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_mod_carcard, container, false);
        btn_mod = (Button) view.findViewById(R.id.btn_mod);
        layout_msg = view.findViewById(R.id.layout_msg);
        layout_error = view.findViewById(R.id.layout_error);
        view_tip = (LinearLayout) view.findViewById(R.id.view_tip);
        iv_tip_delete = (LinearLayout) view.findViewById(R.id.iv_tip_delete);
        view.findViewById(R.id.layout_error).setOnClickListener(this);
        gridlayout = (GridLayout) view.findViewById(R.id.gridlayout);
        certConfig = BaseInfoManager.getBasicConfig(getActivity()).getCertConfig();
        if (certConfig.isVhcLicence()) {
            addView(0, certConfig.isVhcLicenceReq());
        }
        if (certConfig.isVhcLicenceSide()) {
            addView(1, certConfig.isVhcLicenceSideReq());
        }
        if (certConfig.isVhcLicenceSideRe()) {
            addView(2, certConfig.isVhcLicenceSideReReq());
        }
        if (certConfig.isRoadlicence()) {
            addView(3, certConfig.isRoadlicenceReq());
        }
        if (certConfig.isMancar()) {
            addView(4, certConfig.isMancarReq());
        }
        if (certConfig.isVhcPurchaseTax()) {
            addView(5, certConfig.isVhcPurchaseTaxReq());
        }
        if (certConfig.isSweep()) {
            addView(6, certConfig.isSweepReq());
        }
        if (certConfig.isInsurance()) {
            addView(7, certConfig.isInsuranceReq());
        }
        return view;
    }

    /**
     * Fills the per-slot resources, wires the listeners, reads the vehicle id from the "vhcid"
     * argument and starts the first load; the fragment needs arguments here or the lookup fails.
     */
    @Override
    public void initData() {
        pic = new String[]{getString(R.string.register_carcard_carrun1),
                getString(R.string.register_carcard_carrun2_p),
                getString(R.string.register_carcard_carrun2_n),
                getString(R.string.register_carcard_transport),
                getString(R.string.register_upaccount_man_car),
                getString(R.string.register_qualification_vhcPurchaseTax),
                getString(R.string.register_qualification_sweep),
                getString(R.string.register_carcard_insurance)

        };
        drawables = new int[]{R.drawable.vhclicence,
                R.drawable.vhclicence_side,
                R.drawable.vhclicence_side_re,
                R.drawable.yunshu,
                R.drawable.mancar,
                R.drawable.gouzhi,
                R.drawable.cheban,
                R.drawable.baoxian
        };
        drawableTips = new int[]{R.string.car_vhcLicence_front,
                R.string.car_vhcLicence_side,
                R.string.car_vhcLicence_side_re,
                R.string.car_yunshu,
                R.string.car_renche,
                R.string.car_chelianggouzhi,
                R.string.car_cheban,
                R.string.car_baoxian};
        btn_mod.setOnClickListener(this);
        iv_tip_delete.setOnClickListener(this);
        dialog = new GalleryDialog(getActivity());
        vhcId = getArguments().getString("vhcid");
        getHttp();
    }

    //获取证件照片
    private void getHttp() {
        // The only parameter is vhcId; the reply is routed as CALLBACK_GET_PICID and ends in
        // setPics.
        Map<String, Object> map = new HashMap<>();
        map.put("vhcId", vhcId);
        HttpServices.execute(getActivity(), new RequestCallBack(CALLBACK_GET_PICID), HttpClient.getService(ApiService.class).getVhcLics(map));
    }

    /**
     * Vehicle certificates are sent first and the driver step follows. If no slot has a new
     * upload, it goes straight to modDriverHttp. If there is one but a required slot has no
     * picture id, it stops with a toast and sends nothing.
     */
    private void modCarHttp() {
        CarCardPics carCardPic = checkCardPic();
        // Cleared before any request so that a success from an earlier submission cannot produce a
        // success toast now.
        mod_car_suceed = false;
        if (carCardPic != null) {
            if (checkPic()) {
                showToastLong(getString(R.string.pic_exist_empty_dlg_msg));
            } else {
                updateVhcLic(carCardPic);
            }
        } else {
            modDriverHttp();
        }
    }

    /**
     * Last step of a submission, reached directly from modCarHttp or after the vehicle update
     * succeeds. Without driver pictures it only reports the outcome: success if the vehicle update
     * succeeded in this submission, otherwise a note that nothing was changed.
     */
    private void modDriverHttp() {
        DriveCardPics driverPic = checkDriverdPic();
        if (driverPic != null) {
            updateDriverLic(driverPic);
        } else {
            if (mod_car_suceed) {
                showToastLong("修改成功");
            } else {
                showToastLong("您还没有修改过");
            }
        }
    }

    //检查必传证件是否缺少图片
    private boolean checkPic() {
        // True when any enabled, required slot has an empty picture id or "0". Every slot is
        // checked, not only the ones re-uploaded this round, so one required slot left empty
        // blocks the whole vehicle update.
        boolean ispic = false;
        if (iv_vhcLicence != null && (TextUtils.isEmpty(iv_vhcLicence.getPicId()) || "0".equals(iv_vhcLicence.getPicId()))) {
            if (certConfig.isVhcLicence() && certConfig.isVhcLicenceReq()) {
                ispic = true;
            }
        }
        if (iv_vhcLicenceSide != null && (TextUtils.isEmpty(iv_vhcLicenceSide.getPicId()) || "0".equals(iv_vhcLicenceSide.getPicId()))) {
            if (certConfig.isVhcLicenceSide() && certConfig.isVhcLicenceSideReq()) {
                ispic = true;
            }
        }
        if (iv_vhcLicenceSideRe != null && (TextUtils.isEmpty(iv_vhcLicenceSideRe.getPicId()) || "0".equals(iv_vhcLicenceSideRe.getPicId()))) {
            if (certConfig.isVhcLicenceSideRe() && certConfig.isVhcLicenceSideReReq()) {
                ispic = true;
            }
        }
        if (iv_roadlicence != null && (TextUtils.isEmpty(iv_roadlicence.getPicId()) || "0".equals(iv_roadlicence.getPicId()))) {
            if (certConfig.isRoadlicence() && certConfig.isRoadlicenceReq()) {
                ispic = true;
            }
        }
        if (iv_vhcPurchaseTax != null && (TextUtils.isEmpty(iv_vhcPurchaseTax.getPicId()) || "0".equals(iv_vhcPurchaseTax.getPicId()))) {
            if (certConfig.isVhcPurchaseTax() && certConfig.isVhcPurchaseTaxReq()) {
                ispic = true;
            }
        }

        if (iv_sweep != null && (TextUtils.isEmpty(iv_sweep.getPicId()) || "0".equals(iv_sweep.getPicId()))) {
            if (certConfig.isSweep() && certConfig.isSweepReq()) {
                ispic = true;
            }
        }
        if (iv_insurance != null && (TextUtils.isEmpty(iv_insurance.getPicId()) || "0".equals(iv_insurance.getPicId()))) {
            if (certConfig.isInsurance() && certConfig.isInsuranceReq()) {
                ispic = true;
            }
        }
        if (iv_mancar != null && (TextUtils.isEmpty(iv_mancar.getPicId()) || "0".equals(iv_mancar.getPicId()))) {
            if (certConfig.isMancar() && certConfig.isMancarReq()) {
                ispic = true;
            }
        }
        return ispic;
    }

    //收集需要提交的证件图片ID
    private CarCardPics checkCardPic() {
        // Collects ids only from slots that are abnormal and have intState 1, the value
        // MyFileUpload sets after a successful upload. It returns null when no slot qualifies, so
        // modCarHttp can skip the vehicle request. Example: an overdue insurance slot that was
        // re-uploaded fills only insuranceId.
        CarCardPics pic = new CarCardPics();
        boolean ishave = false;
        if (abnormalStatus(iv_vhcLicence)) {
            if (iv_vhcLicence.getIntState() == 1) {//修改的情况下再ID上传
                pic.setVhcLicenceId(iv_vhcLicence.getPicId());
                ishave = true;
            }
        }
        if (abnormalStatus(iv_vhcLicenceSide)) {
            if (iv_vhcLicenceSide.getIntState() == 1) {
                pic.setVhcLicSideId(iv_vhcLicenceSide.getPicId());
                ishave = true;
            }
        }
        if (abnormalStatus(iv_vhcLicenceSideRe)) {
            if (iv_vhcLicenceSideRe.getIntState() == 1) {
                pic.setVhcLicSideReId(iv_vhcLicenceSideRe.getPicId());
                ishave = true;
            }
        }
        if (abnormalStatus(iv_roadlicence)) {
            if (iv_roadlicence.getIntState() == 1) {
                pic.setRoadLicenceId(iv_roadlicence.getPicId());
                ishave = true;
            }
        }
        if (abnormalStatus(iv_vhcPurchaseTax)) {
            if (iv_vhcPurchaseTax.getIntState() == 1) {
                pic.setVhcPurchaseTaxId(iv_vhcPurchaseTax.getPicId());
                ishave = true;
            }
        }
        if (abnormalStatus(iv_sweep)) {
            if (iv_sweep.getIntState() == 1) {
                pic.setSweepId(iv_sweep.getPicId());
                ishave = true;
            }
        }
        if (abnormalStatus(iv_insurance)) {
            if (iv_insurance.getIntState() == 1) {
                pic.setInsuranceId(iv_insurance.getPicId());
                ishave = true;
            }
        }
        if (abnormalStatus(iv_mancar)) {
            if (iv_mancar.getIntState() == 1) {
                pic.setMancarId(iv_mancar.getPicId());
                ishave = true;
            }
        }
        if (ishave) {
            return pic;
        }
        return null;
    }

    private DriveCardPics checkDriverdPic() {
        new DriveCardPics();
        return null;
    }

    //判断修改按钮显示
    private void setPics() {
        // Matches each server item to its slot by code, and only when that type is enabled, so
        // items for switched-off types are ignored. Every existing slot whose status is not 1 then
        // turns on is_mod, whether or not a server item matched it.
        if (listCards != null) {
            for (PictureItem certPic : listCards) {
                if (certPic.getCode().equals("VHC_LICENCE") && certConfig.isVhcLicence()) {
                    setPic(iv_vhcLicence, certPic, getActivity().getString(R.string.register_carcard_carrun1));
                }
                if (certPic.getCode().equals("VHC_LIC_SIDE") && certConfig.isVhcLicenceSide()) {
                    setPic(iv_vhcLicenceSide, certPic, getActivity().getString(R.string.register_carcard_carrun2_p));
                }
                if (certPic.getCode().equals("VHC_LIC_SIDE_RE") && certConfig.isVhcLicenceSideRe()) {
                    setPic(iv_vhcLicenceSideRe, certPic, getActivity().getString(R.string.register_carcard_carrun2_n));
                }
                if (certPic.getCode().equals("ROAD_LICENCE") && certConfig.isRoadlicence()) {
                    setPic(iv_roadlicence, certPic, getString(R.string.register_carcard_transport));
                }
                if (certPic.getCode().equals("VHC_PURCHASE_TAX") && certConfig.isVhcPurchaseTax()) {
                    setPic(iv_vhcPurchaseTax, certPic, getString(R.string.register_qualification_vhcPurchaseTax));
                }
                if (certPic.getCode().equals("SWEEP") && certConfig.isSweep()) {
                    setPic(iv_sweep, certPic, getString(R.string.register_qualification_sweep));
                }
                if (certPic.getCode().equals("INSURANCE") && certConfig.isInsurance()) {
                    setPic(iv_insurance, certPic, getString(R.string.register_carcard_insurance));
                }
                if (certPic.getCode().equals("MANCAR") && certConfig.isMancar()) {
                    setPic(iv_mancar, certPic, getString(R.string.register_upaccount_man_car));
                }
            }
        }
        getEmpty(iv_vhcLicence);
        getEmpty(iv_vhcLicenceSide);
        getEmpty(iv_vhcLicenceSideRe);
        getEmpty(iv_mancar);
        getEmpty(iv_vhcPurchaseTax);
        getEmpty(iv_sweep);
        getEmpty(iv_roadlicence);
        getEmpty(iv_insurance);
        btn_mod.setEnabled(is_mod);
    }

    /**
     * Copies the server state onto a slot and builds its label. When the file status is true:
     * status 1 with a level other than 2 marks the slot passed with the plain name, level 2
     * appends the overdue text, and anything else appends the checking text. When the file status
     * is false, is_mod is set and the label gets the overdue text for level 2 or the not-passed
     * text otherwise. Example: status 1 with level 2 gives the name plus the overdue text, not a
     * pass.
     */
    public void setPic(PictureButton vhc, PictureItem picture, String tex) {
        vhc.setPicId(String.valueOf(picture.getFileId()));
        vhc.setStatus(picture.getStatus());
        vhc.setLevel(picture.getLevel());
        if (picture.getFileStatus()) {
            vhc.setText(tex);
            int status = picture.getStatus();
            if (status == 1 && picture.getLevel() != 2) {
                vhc.setPass();
            } else {
                if (picture.getLevel() == 2) {
                    vhc.setText(tex + getString(R.string.overdue));
                } else {
                    vhc.setText(tex + getString(R.string.check_ing));
                }
            }
        } else {
            is_mod = true;
            if (picture.getLevel() == 2) {
                vhc.setText(tex + getString(R.string.overdue));
            } else {
                vhc.setText(tex + getString(R.string.check_not_pass));
            }
        }
        vhc.setPicture(picture.getFilePath());
    }

    /**
     * Any existing slot outside status 1 makes the submit button available.
     */
    public void getEmpty(PictureButton vhc) {
        if (vhc != null && vhc.getStatus() != 1) {
            is_mod = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too fast are dropped, so a double tap does not start the
        // same flow twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_tip_delete:
                view_tip.setVisibility(View.GONE);
                break;
            case R.id.btn_mod:
                // The first pass only counts slots that have a picked local file and no picture
                // id; nothing is uploaded yet.
                if (!checkPicId(false)) {
                    return;
                }
                // Otherwise the second pass starts the uploads, and modCarHttp is reached later
                // through finishUp once every upload has answered.
                if (currentSize == 0) {//没有文件需要上传，直接执行
                    modCarHttp();
                } else {
                    checkPicId(true);
                }
                break;
            case R.id.layout_error:
                // Retries the initial load when the user taps the error view.
                getHttp();
                break;

        }
    }

    /**
     * Makes two passes over all slots in the same order. The counting pass must run first so that
     * currentSize holds the full count before any MyFileUpload callback counts it down; without
     * that, finishUp could fire after the first result. The upload pass shows the waiting dialog,
     * which finishUp hides.
     */
    private boolean checkPicId(boolean isUpload) {
        if (!isUpload) {//首次检查
            missFiles.clear();
            currentSize = 0;
        } else {
            popDialog.show(getActivity(), 1,
                    getString(R.string.waiting_up));
        }
        checkSinglePic(iv_vhcLicence, isUpload);
        checkSinglePic(iv_vhcLicenceSide, isUpload);
        checkSinglePic(iv_vhcLicenceSideRe, isUpload);
        checkSinglePic(iv_vhcPurchaseTax, isUpload);
        checkSinglePic(iv_sweep, isUpload);
        checkSinglePic(iv_roadlicence, isUpload);
        checkSinglePic(iv_insurance, isUpload);
        checkSinglePic(iv_mancar, isUpload);
        return true;
    }

    /**
     * Runs once every upload has answered. With no failures it continues to modCarHttp. Otherwise
     * it marks each failed slot and joins their labels with "、", dropping the last separator:
     * labels A and B give "A、B" followed by the retry text, and nothing is submitted.
     */
    private void finishUp() {
        popDialog.hide();
        if (missFiles.size() == 0) {
            modCarHttp();
        } else {
            String tip = "";
            if (missFiles != null) {
                for (PictureButton item : missFiles) {
                    item.setMissPicture();
                    tip += item.getText() + "、";
                }
            }
            if (tip.length() > 1) {
                tip = tip.substring(0, tip.length() - 1);
            }
            // Any exception thrown while building or showing the toast is ignored, so it does not
            // escape the upload callback.
            try {
                showToastLong(tip + getString(R.string.register_upaccount_up_again));
            } catch (Exception e) {
            }
        }
    }

    //网络请求成功
    private void doSucess(int type, BaseResponse response) {
        // A fetch success swaps in the content view and fills the slots. A vehicle update success
        // resets this round's slots and moves on to the driver step. A driver update success
        // resets the slots and reports success.
        switch (type) {
            case CALLBACK_GET_PICID://获取图片地址
                setNetView(true);
                listCards = response.getObjList(PictureItem.class);
                setPics();
                break;
            case CALLBACK_MOD_CAR:
                setSucessPics(true);
                modDriverHttp();
                break;
            case CALLBACK_MOD_DRIVER:
                setSucessPics(false);
                showToastLong("修改成功");
                break;
        }
    }

    /**
     * Marks the submission as successful for modDriverHttp and resets every slot uploaded this
     * round (intState 1). After the reset such a slot has status 0, so checkCardPic skips it
     * unless its level is 2.
     */
    private void setSucessPics(boolean isCar) {
        mod_car_suceed = true;
        if (iv_vhcLicence != null && iv_vhcLicence.getIntState() == 1) {
            initImgStatus(iv_vhcLicence);
        }
        if (iv_vhcLicenceSide != null && iv_vhcLicenceSide.getIntState() == 1) {
            initImgStatus(iv_vhcLicenceSide);
        }
        if (iv_vhcLicenceSideRe != null && iv_vhcLicenceSideRe.getIntState() == 1) {
            initImgStatus(iv_vhcLicenceSideRe);
        }
        if (iv_vhcPurchaseTax != null && iv_vhcPurchaseTax.getIntState() == 1) {
            initImgStatus(iv_vhcPurchaseTax);
        }

        if (iv_sweep != null && iv_sweep.getIntState() == 1) {
            initImgStatus(iv_sweep);
        }
        if (iv_roadlicence != null && iv_roadlicence.getIntState() == 1) {
            initImgStatus(iv_roadlicence);
        }
        if (iv_insurance != null && iv_insurance.getIntState() == 1) {
            initImgStatus(iv_insurance);
        }
        if (iv_mancar != null && iv_mancar.getIntState() == 1) {
            initImgStatus(iv_mancar);
        }
    }

    /**
     * Status 0 keeps the slot tappable through the second branch of the click listener in addView.
     * Example: name plus the not-passed text becomes name plus the checking text; name plus the
     * overdue text keeps it and gets the checking text appended. The hint is built from the text
     * after the replace.
     */
    private void initImgStatus(PictureButton button) {
        button.setStatus(0);
        button.setIntState(0);
        // Any "not passed" text is first turned into the checking text on both the text and the
        // hint, then the checking text is added where it is not there yet.
        button.setText(button.getText()
                .replace(getString(R.string.check_not_pass), getString(R.string.check_ing)));
        button.setTishi(button.getText()
                .replace(getString(R.string.check_not_pass), getString(R.string.check_ing)));
        if (!button.getText().contains(getString(R.string.check_ing)))
            button.setText(button.getText() + getString(R.string.check_ing));
    }

    /**
     * If the initial load fails, the error view is shown, the submit button is disabled, and the
     * server message appears, or a timeout message when there is none. Update failures only show
     * the server message.
     */
    private void doFail(int type, BaseResponse response) {
        switch (type) {
            case CALLBACK_GET_PICID:
                setNetView(false);
                if (response != null && !TextUtils.isEmpty(response.msg)) {
                    showToastLong(response.msg);
                } else {
                    showToastLong(getString(R.string.net_timeout_error));
                }
                btn_mod.setEnabled(false);
                break;
            case CALLBACK_MOD_CAR:
                showToastLong(response.msg);
                break;
            case CALLBACK_MOD_DRIVER:
                showToastLong(response.msg);
                break;
        }
    }

    /**
     * Switches between the content view and the error view; the error view is also the retry
     * target in onClick.
     */
    private void setNetView(boolean isSucess) {
        if (isSucess) {
            if (layout_msg != null) {
                layout_msg.setVisibility(View.VISIBLE);
            }
            if (layout_error != null) {
                layout_error.setVisibility(View.GONE);
            }
        } else {
            if (layout_msg != null) {
                layout_msg.setVisibility(View.GONE);
            }
            if (layout_error != null) {
                layout_error.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * All eight vehicle id keys are sent every time, plus vhcId: a slot with no new id goes as the
     * integer 0 and a new id as its string. Example: if only insurance was re-uploaded with id
     * "88", insuranceId is "88" and the other seven keys are 0.
     */
    private void updateVhcLic(CarCardPics pic) {
        Map<String, Object> map = new HashMap();
        map.put("vhcId", vhcId);
        if (TextUtils.isEmpty(pic.getVhcLicenceId())) {
            map.put("vhcLicenceId", 0);
        } else {
            map.put("vhcLicenceId", pic.getVhcLicenceId());
        }
        if (TextUtils.isEmpty(pic.getVhcLicSideId())) {
            map.put("vhcLicSideId", 0);
        } else {
            map.put("vhcLicSideId", pic.getVhcLicSideId());
        }
        if (TextUtils.isEmpty(pic.getVhcLicSideReId())) {
            map.put("vhcLicSideReId", 0);
        } else {
            map.put("vhcLicSideReId", pic.getVhcLicSideReId());
        }
        if (TextUtils.isEmpty(pic.getRoadLicenceId())) {
            map.put("roadLicenceId", 0);
        } else {
            map.put("roadLicenceId", pic.getRoadLicenceId());
        }
        if (TextUtils.isEmpty(pic.getInsuranceId())) {
            map.put("insuranceId", 0);
        } else {
            map.put("insuranceId", pic.getInsuranceId());
        }
        if (TextUtils.isEmpty(pic.getMancarId())) {
            map.put("mancarId", 0);
        } else {
            map.put("mancarId", pic.getMancarId());
        }
        if (TextUtils.isEmpty(pic.getVhcPurchaseTaxId())) {
            map.put("vhcPurchaseTaxId", 0);
        } else {
            map.put("vhcPurchaseTaxId", pic.getVhcPurchaseTaxId());
        }
        if (TextUtils.isEmpty(pic.getSweepId())) {
            map.put("sweepId", 0);
        } else {
            map.put("sweepId", pic.getSweepId());
        }
        HttpServices.execute(getActivity(), new RequestCallBack(CALLBACK_MOD_CAR),
                HttpClient.getService(ApiService.class).updateVhcLic(map));
    }

    /**
     * Same scheme for the four driver keys: any id that StringUtils.isEmpty reports as empty is
     * sent as 0.
     */
    private void updateDriverLic(DriveCardPics pic) {
        HashMap<String, Object> map = new HashMap();
        map.put("vhcId", vhcId);
        if (StringUtils.isEmpty(pic.getDriverLicenceId())) {
            map.put("driverLicenceId", 0);
        } else {
            map.put("driverLicenceId", pic.getDriverLicenceId());
        }
        if (StringUtils.isEmpty(pic.getDriverHeaderId())) {
            map.put("driverHeaderId", 0);
        } else {
            map.put("driverHeaderId", pic.getDriverHeaderId());
        }
        if (StringUtils.isEmpty(pic.getDriverIdcardId())) {
            map.put("driverIdcardId", 0);
        } else {
            map.put("driverIdcardId", pic.getDriverIdcardId());
        }
        if (StringUtils.isEmpty(pic.getDriverIdcardReId())) {
            map.put("driverIdcardReId", 0);
        } else {
            map.put("driverIdcardReId", pic.getDriverIdcardReId());
        }
        HttpServices.execute(getActivity(), new RequestCallBack(CALLBACK_MOD_DRIVER), HttpClient.getService(ApiService.class).updateDriverLic(map));

    }

    /**
     * Carries the type tag of one request and routes its reply to doSucess or doFail. The busy
     * dialog shown in onStart, with the waiting text for updates, is hidden in onCompleted.
     */
    class RequestCallBack implements CommCallBack<Map<String, Object>> {
        int type;

        public RequestCallBack(int type) {
            this.type = type;
        }

        @Override
        public void onStart() {
            if (type == CALLBACK_GET_PICID) {
                popDialog.show(getActivity(), 1);
            } else {
                popDialog.show(getActivity(), 1, getString(R.string.waiting_up));
            }
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> map) {
            // The whole response is passed on, so the handlers read msg or getObjList from it;
            // this object is never null.
            BaseResponse response = new BaseResponse(map);
            boolean isSuccess = response.success;
            if (isSuccess) {
                doSucess(type, response);
            } else {
                doFail(type, response);
            }

        }
    }


    /**
     * 检查证件是否异常
     *
     * @param vhc
     * @return true异常
     */
    private boolean abnormalStatus(PictureButton vhc) {
        // A slot that does not exist is never abnormal. Status -1 or -2, or level 2 (which setPic
        // labels overdue), counts as abnormal. Only such slots are collected by checkCardPic and
        // open the picker through the first branch of the click listener.
        if (vhc == null) {
            return false;
        }
        if (vhc.getStatus() == -1 || vhc.getStatus() == -2 || vhc.getLevel() == 2) {
            return true;
        }
        return false;
    }

    private void checkSinglePic(PictureButton vhc, boolean isUpload) {
        if (vhc != null) {
            // A value other than "" means a local file was picked for this slot. Only slots whose
            // picture id is "" or "0" are counted or uploaded. Each upload passes the slot itself
            // as the tag that MyFileUpload gets back.
            String temp = "";
            if (!temp.equals(vhc.getValue())) {//有修改，需要上传
                if ("".equals(vhc.getPicId()) || "0".equals(vhc.getPicId())) {
                    if (isUpload) {
                        FileUploadManager.upload(getActivity(), vhc,
                                vhc.getValue(), new MyFileUpload());
                    } else {
                        currentSize++;
                    }
                }
            }
        }
    }

    /**
     * Inflates one grid cell, stores its PictureButton in the field for slot i, and labels it. pic
     * is rebuilt here so the labels exist whether or not initData has run yet.
     */
    private void addView(int i, boolean ismust) {
        pic = new String[]{getString(R.string.register_carcard_carrun1),
                getString(R.string.register_carcard_carrun2_p),
                getString(R.string.register_carcard_carrun2_n),
                getString(R.string.register_carcard_transport),
                getString(R.string.register_upaccount_man_car),
                getString(R.string.register_qualification_vhcPurchaseTax),
                getString(R.string.register_qualification_sweep),
                getString(R.string.register_carcard_insurance)};
        View view = View.inflate(getActivity(), R.layout.item_cert_pic, null);
        // UNDEFINED lets the grid put each cell in the next free position, and weight 1 with FILL
        // makes the cells share the space equally.
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f), //这里直接使用weight属性
                GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f));
        lp.setGravity(Gravity.CENTER);
        view.setLayoutParams(lp);
        final PictureButton vhc_licence = (PictureButton) view.findViewById(R.id.vhc_licence);
        if (i == 0) {
            iv_vhcLicence = vhc_licence;
        } else if (i == 1) {
            iv_vhcLicenceSide = vhc_licence;
        } else if (i == 2) {
            iv_vhcLicenceSideRe = vhc_licence;
        } else if (i == 3) {
            iv_roadlicence = vhc_licence;
        } else if (i == 4) {
            iv_mancar = vhc_licence;
        } else if (i == 5) {
            iv_vhcPurchaseTax = vhc_licence;
        } else if (i == 6) {
            iv_sweep = vhc_licence;
        } else if (i == 7) {
            iv_insurance = vhc_licence;
        }
        vhc_licence.setText(pic[i]);
        if (ismust) {
            vhc_licence.setBtnNeed();
        }
        final int finalI = i;
        vhc_licence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An abnormal slot opens the picker with its sample image and tip, a status 0 slot
                // opens it with the extra false argument, and any other slot, such as one that
                // passed, ignores the tap.
                if (abnormalStatus(vhc_licence)) {
                    ActivitysUtil.setPicture(dialog, vhc_licence, drawables[finalI], drawableTips[finalI]);
                } else if (vhc_licence.getStatus() == 0) {
                    ActivitysUtil.setPicture(dialog, vhc_licence, drawables[finalI], drawableTips[finalI], false);
                }
            }
        });
        gridlayout.addView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results are applied to the GalleryDialog created in initData. For the camera, OK adds
        // the file at the dialog's current path to the gallery and shows it, and anything else
        // deletes that temporary file. For the gallery, a deleted result clears the image and
        // resets the text, and a picked result with data shows the path from the
        // "pickphoto_local_tag" extra.
        switch (requestCode) {
            case GalleryDialog.REQUEST_CAMERA:
                String _file = dialog.getCurrentPhotoPath();
                if (resultCode == Activity.RESULT_OK) {// 从相机拿照片
                    PickPhotoUtil.galleryAddPic(getActivity(), _file);
                    dialog.setImageView(_file);
                } else {
                    PickPhotoUtil.deleteTempFile(_file);
                }
                break;
            case GalleryDialog.REQUEST_GALLERY:
                if (resultCode == PickPhotoActivity.RESULT_DELETED) {
                    dialog.setImageView("");
                    dialog.resetText();
                } else if (resultCode == PickPhotoActivity.RESULT_PICKED && data != null) {// 从本地拿照片
                    String tagstring = data.getStringExtra("pickphoto_local_tag");
                    dialog.setImageView(tagstring);
                }
                break;
        }
    }

    /**
     * Each callback accounts for exactly one upload started by checkPicId(true); whichever
     * callback brings currentSize to zero calls finishUp.
     */
    private class MyFileUpload implements FileUploadManager.FileUploadCallBack {

        @Override
        public void onSuccess(Object tag, SysFile file) {
            // Success stores the new file id on the slot and sets intState 1, the marker that
            // checkCardPic and setSucessPics use to find this round's uploads.
            currentSize--;
            PictureButton result = (PictureButton) tag;
            if (result != null) {
                result.setSucessPicture();
                result.setPicId(file.getId());
                result.setIntState(1);
            }

            if (currentSize == 0) {//图片上传完成
                finishUp();
            }
        }

        @Override
        public void onFailure(Object tag, String message) {
            // Failure records the slot in missFiles and sets intState 2, so finishUp lists it and
            // checkCardPic leaves it out.
            currentSize--;
            if (tag != null) {
                PictureButton pictureButton = (PictureButton) tag;
                missFiles.add(pictureButton);
                if (pictureButton != null) {
                    pictureButton.setIntState(2);
                }
            }
            if (currentSize == 0) {//图片上传完成
                finishUp();
            }
        }
    }
}
