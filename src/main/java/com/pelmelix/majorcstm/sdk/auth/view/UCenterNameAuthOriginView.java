/*
 * Drives the identity-card photo step of a name-authentication screen. It inflates one layout with
 * a front and a back upload slot, a submit button and status panels, then changes visibility,
 * backgrounds and sizes as the host reports progress. The host sets isFront to 0 or 1 and passes
 * the picked file to handleChosenPath, which shows the photo and starts the loading animations.
 * The host then reports the outcome through uploadResult or uploadImgFail, using the same 0 or 1.
 * Uploaded URLs and picked-side flags live here and feed later layout choices. authNotComplete,
 * authComplete and noAuthStatus choose which status panel shows, and all inner clicks reach one
 * host listener.
 */
package com.pelmelix.majorcstm.sdk.auth.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pelmelix.majorcstm.sdk.auth.R;
import com.pelmelix.majorcstm.sdk.auth.manager.UCenterImageManager;
import com.pelmelix.majorcstm.sdk.auth.utils.ALog;
import com.pelmelix.majorcstm.sdk.auth.utils.UCenterUtils;

/**
 * This view is the OnClickListener of its own inner controls and relays each click, so the host
 * tells them apart by the clicked view.
 */
public class UCenterNameAuthOriginView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private TextView submitTv;
    private View.OnClickListener onClickListener;
    private TextView topTipTv;
    private TextView getSmsTv;
    private RelativeLayout frontRootRl, backRootRl, middleRl;
    private RelativeLayout frontImgBg, backImgBg;
    private ImageView frontTipsImg, backTipImg;
    private TextView frontTipsTv, backTipTv;
    private TextView frontErrorTipsTv, backErrorTipsTv;
    private RelativeLayout frontRl, backRl;
    private RounderImageView frontImg;
    private RounderImageView backImg;
    private ImageView addFrontIcon, addBackIcon;
    private LinearLayout submitLl;
    private RelativeLayout reuploadFrontBottomRl, reuploadBackBottomRl;
    private UCenterAuthLoadingView frontLoadingRl, backLoadingRl;
    private RelativeLayout frontLoadingRootRl, backLoadingRootRl;
    private ImageView frontLoadingImg, backLoadingImg;
    private ImageView loadingImg;
    /**
     * Read from the uploadMode attribute. A value of 1 hides the top split line and the top tip in
     * initView. It stays 0 when the view is built with the one-argument constructor.
     */
    private int mode;
    private RelativeLayout authSuccessRl;
    private RelativeLayout noAuthRl, authStatusRl;
    private LinearLayout authSuccessBottomLl;
    private LinearLayout bottomLl;
    private TextView overDueTv, reuploadTv;
    private LinearLayout uploadFrontSusTipsLl, uploadBackSucTipLl;
    private RelativeLayout uploadFrontSusTipsRl, uploadBackSucTipRl;
    private View topSplitLineView;
    private LinearLayout bottomTipsLl;
    /**
     * Read from the vehicleAuthCategory attribute. A value of 1 hides the whole back slot, leaving
     * only the front.
     */
    private int category;
    private TextView nameTv;
    private TextView idcardTv;
    /**
     * Selects which slot the next handleChosenPath call fills: 0 is the front and 1 is the back.
     * Any other value only disables submit there.
     */
    private int isFront = 0;
    /**
     * Uses the runtime class name, so a subclass logs under its own name. Field initializers run
     * before the constructor body, so it is already set when readStyleParameters logs.
     */
    private String TAG = this.getClass().getName();
    /**
     * Set true when a back photo is picked, not when its upload succeeds. Front-side spacing in
     * handleChosenPath and uploadImgFail depends on it.
     */
    private boolean uploadedBack = false;
    /**
     * Set true when a front photo is picked. The back branch of handleChosenPath reads it together
     * with idCardFrontUrl.
     */
    private boolean uploadFront = false;
    /**
     * Server URL of the uploaded front; empty or null means no successful upload yet. uploadResult
     * sets it, and uploadImgFail and noAuthStatus reset it to empty.
     */
    private String idCardFrontUrl;
    /**
     * Server URL of the uploaded back, following the same rules as the front URL.
     */
    private String idCardBackUrl;

    /**
     * Reads no XML attributes, so mode and category stay 0 and both slots and the top tip are
     * shown.
     */
    public UCenterNameAuthOriginView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Style attributes are read before initView because initView uses mode and category to hide
     * parts of the layout.
     */
    public UCenterNameAuthOriginView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readStyleParameters(context, attrs);
        initView(context);
    }

    public UCenterNameAuthOriginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleParameters(context, attrs);
        initView(context);
    }

    /**
     * Needs API 21 because the four-argument LinearLayout constructor it calls does.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public UCenterNameAuthOriginView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readStyleParameters(context, attrs);
        initView(context);
    }

    public boolean isUploadedBack() {
        return uploadedBack;
    }

    public void setUploadedBack(boolean uploadedBack) {
        this.uploadedBack = uploadedBack;
    }

    public boolean isUploadFront() {
        return uploadFront;
    }

    public void setUploadFront(boolean uploadFront) {
        this.uploadFront = uploadFront;
    }

    public int getIsFront() {
        return isFront;
    }

    public void setIsFront(int isFront) {
        this.isFront = isFront;
    }

    public String getIdCardFrontUrl() {
        return idCardFrontUrl;
    }

    public void setIdCardFrontUrl(String idCardFrontUrl) {
        this.idCardFrontUrl = idCardFrontUrl;
    }

    public String getIdCardBackUrl() {
        return idCardBackUrl;
    }

    public void setIdCardBackUrl(String idCardBackUrl) {
        this.idCardBackUrl = idCardBackUrl;
    }

    private void initView(Context mContext) {
        this.mContext = mContext;
        // The layout is inflated with a null root, so its root's own layout_ attributes are
        // dropped. The addView at the end gives it this LinearLayout's default params instead.
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_usercenter_name_auth_origin_view, null);
        submitTv = view.findViewById(R.id.usercenter_name_auth_submit_btn);
        // This view listens to each clickable child itself, and onClick forwards to the host
        // listener. The same pattern repeats for submitLl, reuploadTv, both slots and both
        // re-upload bars.
        submitTv.setOnClickListener(this);

        submitLl = view.findViewById(R.id.usercenter_name_auth_submit_btn_ll);
        submitLl.setOnClickListener(this);
        loadingImg = view.findViewById(R.id.usercenter_name_auth_loading_img);
        // The submit spinner starts hidden. setLoading shows it, and the saveUserInfo methods hide
        // it again.
        loadingImg.setVisibility(View.GONE);
        frontRootRl = view.findViewById(R.id.usercenter_name_auth_front_sec_rl);
        backRootRl = view.findViewById(R.id.usercenter_name_auth_back_rl);
        topSplitLineView = view.findViewById(R.id.usercenter_name_auth_top_split);
        nameTv=view.findViewById(R.id.usercenter_name_auth_name_tv);
        idcardTv=view.findViewById(R.id.usercenter_name_auth_idcard_tv);
        authSuccessRl = view.findViewById(R.id.usercenter_name_auth_success_rl);
        noAuthRl = view.findViewById(R.id.usercenter_name_auth_unauth_rl);
        authStatusRl = view.findViewById(R.id.usercenter_name_auth_status_rl);
        overDueTv = view.findViewById(R.id.usercenter_name_authd_overdue_tv);
        reuploadTv = view.findViewById(R.id.usercenter_name_authd_reupload_tv);
        reuploadTv.setOnClickListener(this);
        authSuccessBottomLl = view.findViewById(R.id.usercenter_name_auth_uploaded_ll);
        bottomTipsLl = view.findViewById(R.id.usercenter_name_auth_bottom_tips_ll);
        frontRl = view.findViewById(R.id.usercenter_name_auth_front_rl);
        frontRl.setOnClickListener(this);
        backRl = view.findViewById(R.id.usercenter_name_auth_back_rl);
        backRl.setOnClickListener(this);

        //上传的图片文件
        frontImg = view.findViewById(R.id.usercenter_name_auth_front_img);
        backImg = view.findViewById(R.id.usercenter_name_auth_back_img);
        // Corners start at 0 and are set to 3dp once a photo is picked in handleChosenPath.
        frontImg.setRectAdius(0);
        backImg.setRectAdius(0);

        //上传成功提示文字
        uploadFrontSusTipsLl = view.findViewById(R.id.usercenter_anme_auth_front_success_ll);
        uploadFrontSusTipsRl = view.findViewById(R.id.usercenter_anme_auth_front_success_rl);
        uploadBackSucTipLl = view.findViewById(R.id.usercenter_anme_auth_back_success_ll);
        uploadBackSucTipRl = view.findViewById(R.id.usercenter_anme_auth_back_success_rl);
        // + 号图片组件
        addFrontIcon = view.findViewById(R.id.usercenter_name_auth_front_add_img);
        addBackIcon = view.findViewById(R.id.usercenter_name_auth_back_add_img);
        reuploadFrontBottomRl = view.findViewById(R.id.usercenter_name_auth_front_reuplod_bottom_rl);
        reuploadFrontBottomRl.setOnClickListener(this);
        reuploadBackBottomRl = view.findViewById(R.id.usercenter_name_auth_reuplod__back_bottom_rl);
        reuploadBackBottomRl.setOnClickListener(this);
        //正反面同时加载中
        frontLoadingRl = view.findViewById(R.id.user_center_front_loading_rl);
        frontLoadingRootRl = view.findViewById(R.id.user_center_front_loading_root_rl);
        backLoadingRl = view.findViewById(R.id.user_center_back_loading_rl);
        frontLoadingImg = view.findViewById(R.id.user_center_front_loading_img);
        backLoadingRootRl = view.findViewById(R.id.user_center_back_loading_root_rl);
        backLoadingImg = view.findViewById(R.id.user_center_back_loading_img);

        frontTipsImg = view.findViewById(R.id.usercenter_name_auth_front_tips_img);
        frontTipsTv = view.findViewById(R.id.usercenter_name_auth_front_tips_tv);
        backTipImg = view.findViewById(R.id.usercenter_name_auth_back_tips_img);
        backTipTv = view.findViewById(R.id.usercenter_name_auth_back_tips_tv);

        frontErrorTipsTv = view.findViewById(R.id.usercenter_name_auth_front_fail_tv);
        backErrorTipsTv = view.findViewById(R.id.usercenter_name_auth_back_fail_tv);

        frontImgBg = view.findViewById(R.id.usercenter_name_auth_front_img_rl);
        backImgBg = view.findViewById(R.id.usercenter_name_auth_back_img_rl);

        middleRl = view.findViewById(R.id.usercenter_name_auth_center_rl);
        topTipTv = view.findViewById(R.id.usercenter_name_auth_unauth_tips_tv);

        // mode and category hold attribute values here only for the constructors that call
        // readStyleParameters first.
        if (mode == 1) {
            topSplitLineView.setVisibility(GONE);
            topTipTv.setVisibility(GONE);
        }

        if (category == 1) {
            backRootRl.setVisibility(GONE);
        }

        bottomLl = view.findViewById(R.id.user_center_auth_bottom_ll);
        addView(view);
    }


    private void readStyleParameters(Context context, AttributeSet attrs) {
        // Both values default to 0 when the attribute is absent. Any exception while reading is
        // only logged, which leaves the defaults, and the TypedArray is recycled in finally on
        // every path.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UCenterVehicleAuthUpload);
        try {
            mode = array.getInteger(R.styleable.UCenterVehicleAuthUpload_uploadMode, 0);
            category = array.getInteger(R.styleable.UCenterVehicleAuthUpload_vehicleAuthCategory, 0);
            ALog.e(TAG, "得到的autoMode - " + mode);
        } catch (Exception e) {
            ALog.e(TAG, "抛出的异常 - " + e.toString());
        } finally {
            array.recycle();
        }
    }

    /**
     * The tip text is set even when mode 1 has hidden the tip.
     */
    public void setTopTips(String topTips, String submitText) {
        this.topTipTv.setText(topTips);
        this.submitTv.setText(submitText);
    }

    public void addBottomView(View view) {
        // Replaces any view added before, so at most one custom bottom view is shown.
        bottomLl.removeAllViews();
        bottomLl.addView(view);
    }

    public ImageView getAddFrontIcon() {
        return addFrontIcon;
    }

    /**
     * Only replaces the field; the icon already in the layout stays there, and later visibility
     * calls go to the new object.
     */
    public void setAddFrontIcon(ImageView addFrontIcon) {
        this.addFrontIcon = addFrontIcon;
    }

    /**
     * Shows the status panel in its lost state. Status "4" gives the expired and re-upload texts.
     * Any other value, null included, gives the photo-missing and complete-photos texts, because
     * "4".equals is used.
     */
    public void authNotComplete(String status) {
        authSuccessRl.setVisibility(VISIBLE);
        noAuthRl.setVisibility(GONE);
        authStatusRl.setBackgroundResource(R.drawable.user_center_lost_corner_normal);
        overDueTv.setVisibility(VISIBLE);
        overDueTv.setText("4".equals(status) ? "已过期" : "照片缺失");
        reuploadTv.setText("4".equals(status) ? "重新上传" : "补全照片");
        reuploadTv.setVisibility(VISIBLE);
        authSuccessBottomLl.setVisibility(GONE);
    }

    /**
     * Switches to the authenticated panel and hides the overdue label and the re-upload link. Name
     * and ID text come from setName and setIdCard.
     */
    public void authComplete(String name, String idCard) {
        authSuccessBottomLl.setVisibility(VISIBLE);
        authStatusRl.setVisibility(VISIBLE);
        authStatusRl.setBackgroundResource(R.drawable.user_center_bg_name_auth_shape);
        reuploadTv.setVisibility(GONE);
        authSuccessRl.setVisibility(VISIBLE);
        noAuthRl.setVisibility(GONE);
        overDueTv.setVisibility(GONE);
    }

    /**
     * Returns both slots to their empty look: the image background shows, and the result tips,
     * re-upload bars and loading overlays are hidden. Both URLs are cleared to empty. Only the
     * submit background changes; its clickable state is left as it was.
     */
    public void noAuthStatus() {
        noAuthRl.setVisibility(VISIBLE);
        authStatusRl.setVisibility(GONE);
        authSuccessRl.setVisibility(GONE);
        frontImgBg.setVisibility(VISIBLE);
        uploadFrontSusTipsRl.setVisibility(GONE);
        reuploadFrontBottomRl.setVisibility(GONE);
        frontLoadingRootRl.setVisibility(GONE);
        backImgBg.setVisibility(VISIBLE);
        uploadBackSucTipRl.setVisibility(GONE);
        reuploadBackBottomRl.setVisibility(GONE);
        backLoadingRootRl.setVisibility(GONE);
        idCardFrontUrl = "";
        idCardBackUrl = "";
        submitLl.setBackgroundResource(R.drawable.user_center_unsubmit_bg);
    }

    /**
     * The null check covers a layout without this id, where findViewById returns null.
     */
    public void setName(String name) {
        if(nameTv!=null) {
            nameTv.setText(name);
        }
    }
    public void setIdCard(String idCard) {
        if(idcardTv!=null) {
            idcardTv.setText(idCard);
        }
    }

    public RounderImageView getFrontImg() {
        return frontImg;
    }

    /**
     * Swaps only the field; handleChosenPath then binds photos into whatever object is stored
     * here.
     */
    public void setFrontImg(RounderImageView frontImg) {
        this.frontImg = frontImg;
    }

    /**
     * A result of 0 marks the front as uploaded and 1 marks the back; other values do nothing. For
     * 1, the URL argument is stored in idCardBackUrl. Setting padding and background to zero drops
     * the 3dp failure frame that uploadImgFail may have added.
     */
    public void uploadResult(String idCardFrontUrl, int result) {
        if (result == 0) {
            ALog.e(TAG, "上传人面像成功。。。。");
            // Stops the drop-down animation started in handleChosenPath before hiding its
            // container.
            frontLoadingRl.clearAnimation();
            frontLoadingRootRl.setVisibility(GONE);
            uploadFrontSusTipsRl.setVisibility(VISIBLE);
            addFrontIcon.setVisibility(GONE);
            reuploadFrontBottomRl.setVisibility(GONE);

            frontRl.setBackgroundResource(0);
            frontRootRl.setPadding(0, 0, 0, 0);
            uploadFrontSusTipsRl.setVisibility(VISIBLE);
            frontTipsImg.setImageResource(R.drawable.upload_id_success_icon);
            frontTipsTv.setText("上传成功");
            frontTipsTv.setTextColor(getResources().getColor(R.color.user_center_white));

            frontErrorTipsTv.setVisibility(GONE);
            // Stored only on success; the host reads it through getIdCardFrontUrl.
            this.idCardFrontUrl = idCardFrontUrl;
            return;
        }
        if (result == 1) {
            ALog.e(TAG, "上传国微成功。。。。");
            backLoadingRl.clearAnimation();
            backLoadingRootRl.setVisibility(GONE);
            uploadBackSucTipRl.setVisibility(VISIBLE);
            addBackIcon.setVisibility(GONE);
            reuploadBackBottomRl.setVisibility(GONE);

            backRl.setBackgroundResource(0);
            backRootRl.setPadding(0, 0, 0, 0);
            uploadBackSucTipRl.setVisibility(VISIBLE);
            backTipImg.setImageResource(R.drawable.upload_id_success_icon);
            backTipTv.setText("上传成功");
            backTipTv.setTextColor(getResources().getColor(R.color.user_center_white));

            backErrorTipsTv.setVisibility(GONE);
            this.idCardBackUrl = idCardFrontUrl;

            // After a back success the middle spacer is 16dp high with a 10dp top margin. For
            // example, if dip2px gives 2 px per dp, that is 32 px high with a 20 px margin.
            RelativeLayout.LayoutParams middleParams = (RelativeLayout.LayoutParams) middleRl.getLayoutParams();
            middleParams.height = UCenterUtils.dip2px(getContext(), 16);
            middleParams.topMargin= UCenterUtils.dip2px(getContext(), 10);
            middleRl.setLayoutParams(middleParams);
        }
    }

    /**
     * Background and clickable change together, so a disabled button both looks and acts inactive.
     * handleChosenPath passes false; nothing in this class passes true, so re-enabling is left to
     * the caller.
     */
    public void refreshSubmitStatus(boolean isEnable) {
        submitLl.setBackgroundResource(isEnable ? R.drawable.user_center_submit_bg : R.drawable.user_center_unsubmit_bg);
        submitLl.setClickable(isEnable);
    }

    /**
     * A what of 0 handles the front and 1 the back; other values do nothing. The slot keeps its
     * photo and shows a fail icon, a failure-coloured tip, the message and a re-upload bar. Its
     * URL is cleared, so the host sees no upload.
     */
    public void uploadImgFail(String message, int what) {
        if (what == 0) {
            if (frontLoadingRootRl != null) {
                frontLoadingRootRl.setVisibility(GONE);
            }
            if (frontLoadingRl != null) {
                frontLoadingRl.clearAnimation();
            }

            frontRl.setVisibility(VISIBLE);
            addFrontIcon.setVisibility(GONE);
            reuploadFrontBottomRl.setVisibility(VISIBLE);
            idCardFrontUrl = "";
            uploadFrontSusTipsRl.setVisibility(VISIBLE);
            frontTipsImg.setImageResource(R.drawable.upload_id_fail_icon);
            frontTipsTv.setText("上传失败");
            frontTipsTv.setTextColor(getResources().getColor(R.color.user_center_name_auth_upload_fail));

            frontErrorTipsTv.setVisibility(VISIBLE);
            frontErrorTipsTv.setText(message);

            frontRootRl.setBackgroundResource(R.drawable.user_center_bg_name_auth_fail_img_shape);
            // The 3dp padding lets the failure background show as a frame around the photo;
            // uploadResult sets the padding back to 0.
            int roundPx = UCenterUtils.dip2px(getContext(), 3);
            frontRootRl.setPadding(roundPx, roundPx, roundPx, roundPx);
            middleRl.setVisibility(VISIBLE);
            // A front failure also pushes the back slot down to a 32dp top margin. It sizes the
            // middle spacer to 16dp, with a 9dp top margin if a back photo was already picked,
            // else 8dp.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backRl.getLayoutParams();
            params.topMargin = UCenterUtils.dip2px(getContext(), 32);
            backRl.setLayoutParams(params);
            RelativeLayout.LayoutParams middleParams = (RelativeLayout.LayoutParams) middleRl.getLayoutParams();
            middleParams.height = UCenterUtils.dip2px(getContext(), 16);
            middleParams.topMargin= UCenterUtils.dip2px(getContext(), uploadedBack ? 9 : 8);
            middleRl.setLayoutParams(middleParams);

            idCardFrontUrl = "";
            return;
        }
        // The back branch sets no margins; only the front failure reshapes the spacing between the
        // slots.
        if (what == 1) {
            if (backLoadingRl != null) {
                backLoadingRl.clearAnimation();
            }
            if (backLoadingRootRl != null) {
                backLoadingRootRl.setVisibility(GONE);
            }
            backRl.setVisibility(VISIBLE);
            addBackIcon.setVisibility(GONE);
            reuploadBackBottomRl.setVisibility(VISIBLE);
            idCardBackUrl = "";
            uploadBackSucTipRl.setVisibility(VISIBLE);
            backTipImg.setImageResource(R.drawable.upload_id_fail_icon);
            backTipTv.setText("上传失败");
            backTipTv.setTextColor(getResources().getColor(R.color.user_center_name_auth_upload_fail));

            backErrorTipsTv.setVisibility(VISIBLE);
            backErrorTipsTv.setText(message);

            backRootRl.setBackgroundResource(R.drawable.user_center_bg_name_auth_fail_img_shape);
            int roundPx = UCenterUtils.dip2px(getContext(), 3);
            backRootRl.setPadding(roundPx, roundPx, roundPx, roundPx);

            idCardBackUrl = "";
        }
    }

    public void saveUserInfoFail(String message) {
        // Only stops and hides the submit spinner. submitLl stays unclickable from setLoading
        // until refreshSubmitStatus(true) is called.
        loadingImg.clearAnimation();
        loadingImg.setVisibility(View.GONE);
    }

    /**
     * Same as the failure path: hides the spinner and leaves the rest of the screen to the host.
     */
    public void saveUserInfoSuccess() {
        loadingImg.clearAnimation();
        loadingImg.setVisibility(View.GONE);
    }

    /**
     * Last path passed to handleChosenPath, empty ones included.
     */
    private String chooseFilePath;

    /**
     * An empty path returns before anything except chooseFilePath changes. Otherwise submit is
     * disabled and the local file is bound into the slot named by isFront. That slot grows to 295
     * by 165dp with 3dp corners, its tips are hidden, and a spinner plus a 5-second drop-down
     * overlay start. uploadResult or uploadImgFail stops them later.
     */
    public void handleChosenPath(String filePath) {
        chooseFilePath = filePath;
        ALog.e(TAG, "返回的路径 - " + filePath);
        if (UCenterUtils.isEmpty(filePath)) {
            return;
        }

        refreshSubmitStatus(false);

        // An isFront outside 0 and 1 leaves only submit disabled.
        if (isFront == 0 || isFront == 1) {
            UCenterImageManager.getInstance().bindLocalImage(isFront == 0 ? frontImg : backImg, filePath);
            if (isFront == 0) {
                uploadFront = true;
                //调整正面大小
                RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) frontRootRl.getLayoutParams();
                parmas.width = UCenterUtils.dip2px(mContext, 295);
                parmas.height = UCenterUtils.dip2px(mContext, 165);
                frontRootRl.setLayoutParams(parmas);
                frontImg.setRectAdius(UCenterUtils.dip2px(mContext, 3));

                RelativeLayout.LayoutParams topSpliteParms = (RelativeLayout.LayoutParams) topSplitLineView.getLayoutParams();
                topSpliteParms.height = UCenterUtils.dip2px(mContext, 44);
                topSplitLineView.setLayoutParams(topSpliteParms);
                frontRootRl.setBackgroundResource(0);
                //调整背面的上下间距
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backRl.getLayoutParams();
                // The back slot's top margin is 29dp when a back photo was already picked, else
                // 18dp.
                params.topMargin = UCenterUtils.dip2px(mContext, uploadedBack ? 29 : 18);
                backRl.setLayoutParams(params);
                reuploadFrontBottomRl.setVisibility(View.GONE);
                //正面的图片背景色
                frontImgBg.setBackgroundResource(0);
                uploadFrontSusTipsRl.setVisibility(View.GONE);
                frontErrorTipsTv.setVisibility(View.GONE);

                addFrontIcon.setVisibility(View.GONE);
                loadingView(frontLoadingImg);
                frontLoadingRootRl.setVisibility(View.VISIBLE);
                //加载条显示
                RelativeLayout.LayoutParams frontLoadingParmas = (RelativeLayout.LayoutParams) frontLoadingRl.getLayoutParams();
                frontLoadingParmas.height = UCenterUtils.dip2px(mContext, 165);
                frontLoadingRl.setLayoutParams(frontLoadingParmas);
                frontLoadingRl.setVisibility(VISIBLE);
                // The overlay's first size argument is a tenth of the 165dp height in pixels,
                // truncated. For example, if dip2px gives 330 px, it passes 33.
                Animation frontDorpdownAnim = new ViewSizeChangeAnimation(frontLoadingRl, (int) (UCenterUtils.dip2px(mContext, 165) * 0.10), 100);
                frontDorpdownAnim.setDuration(5000);
                frontLoadingRl.startAnimation(frontDorpdownAnim);
            } else {
                uploadedBack = true;
                RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) backRootRl.getLayoutParams();
                parmas.width = UCenterUtils.dip2px(mContext, 295);
                parmas.height = UCenterUtils.dip2px(mContext, 165);
                backRootRl.setLayoutParams(parmas);
                backImg.setRectAdius(UCenterUtils.dip2px(mContext, 3));
                //调整背面的上下间距
                int backTopMargin = 32;
                if (UCenterUtils.isEmpty(idCardFrontUrl)) {
                    if (uploadFront && UCenterUtils.isEmpty(idCardFrontUrl)) {
                        RelativeLayout.LayoutParams middleParams = (RelativeLayout.LayoutParams) middleRl.getLayoutParams();
                        middleParams.height = UCenterUtils.dip2px(mContext, 16);
                        middleParams.topMargin = UCenterUtils.dip2px(mContext, 9);
                        middleRl.setLayoutParams(middleParams);
                    } else {
                        backTopMargin = 18;
                    }
                }
                RelativeLayout.LayoutParams backparams = (RelativeLayout.LayoutParams) backRl.getLayoutParams();
                backparams.topMargin = UCenterUtils.dip2px(mContext, backTopMargin);
                backRl.setLayoutParams(backparams);

                RelativeLayout.LayoutParams submitLlParmas = (RelativeLayout.LayoutParams) submitLl.getLayoutParams();
                // Submit sits 40dp lower once a back photo is picked.
                submitLlParmas.topMargin = UCenterUtils.dip2px(mContext, 40);
                submitLl.setLayoutParams(submitLlParmas);

                // Clears any failure frame and padding that uploadImgFail left on the back slot
                // before the new upload.
                backRootRl.setPadding(0, 0, 0, 0);
                backRootRl.setBackgroundResource(0);
                backImgBg.setBackgroundResource(0);
                reuploadBackBottomRl.setVisibility(View.GONE);
                uploadBackSucTipRl.setVisibility(View.GONE);
                backErrorTipsTv.setVisibility(View.GONE);
                addBackIcon.setVisibility(View.GONE);
                loadingView(backLoadingImg);
                backLoadingRootRl.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams backLoadingParmas = (RelativeLayout.LayoutParams) backLoadingRl.getLayoutParams();
                backLoadingParmas.height = UCenterUtils.dip2px(mContext, 165);
                backLoadingRl.setLayoutParams(backLoadingParmas);
                backLoadingRl.setVisibility(VISIBLE);
                Animation backDorpdownAnim = new ViewSizeChangeAnimation(backLoadingRl, (int) (UCenterUtils.dip2px(mContext, 165) * 0.10), 100);
                backDorpdownAnim.setDuration(5000);
                backLoadingRl.startAnimation(backDorpdownAnim);
            }
        }
    }

    /**
     * Loads a fresh Animation from the resource on each call, so each target image runs its own
     * instance.
     */
    private void loadingView(ImageView imageView) {
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.usercenter_loading_dialog_animation);
        imageView.startAnimation(hyperspaceJumpAnimation);
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Clicks on submitLl stop while the spinner runs, until saveUserInfoSuccess or
     * saveUserInfoFail hides it and refreshSubmitStatus re-enables the button.
     */
    public void setLoading() {
        loadingImg.setVisibility(View.VISIBLE);
        loadingView(loadingImg);
        submitLl.setClickable(false);
    }

    /**
     * Hides both the not-authenticated and the authenticated panels; authStatusRl and both upload
     * slots keep their current state.
     */
    public void fillPhotos() {
        noAuthRl.setVisibility(GONE);
        authSuccessRl.setVisibility(GONE);
    }

    /**
     * Overridden to store the listener instead of registering it on this view. Taps on the view's
     * own area are not reported; only inner controls reach the listener through onClick.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * Relays every inner click to the stored listener. Clicks before a listener is set are
     * dropped.
     */
    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }
}
