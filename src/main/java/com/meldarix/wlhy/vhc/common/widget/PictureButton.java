package com.meldarix.wlhy.vhc.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoUtil;
import com.meldarix.wlhy.vhc.pictureSelector.GlideEngine;

/**
 * 一个图片位：图片 + 名称 + 删除按钮。
 * value = 显示的本地路径或网址（"" 为空），picId = 服务器文件 id（"" 或 "0" 为未上传），
 * status = 审核状态（1 通过，0 审核中，-1 不通过，新建为 -2），intState = 本次上传状态（1 成功，2 失败），
 * level = 2 为过期，licStatus = 证件审核是否通过。
 */
public class PictureButton extends LinearLayout {

    private final ImageView image;
    private final TextView tvTishi;
    private final TextView tvState;
    private final TextView tvDelete;
    private final TextView tvNeed;
    private final TextView tvText;

    /** 最初的名称（布局里的 android:text，或第一次 setText 的值），resetText 时恢复 */
    private String label;
    private String value = "";
    private String picId = "";
    private int status = -2;
    private int intState = 0;
    private int level = 0;
    private boolean licStatus = false;

    public PictureButton(Context context) {
        this(context, null);
    }

    public PictureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_picture_button, this, true);
        image = (ImageView) findViewById(R.id.pb_image);
        tvTishi = (TextView) findViewById(R.id.pb_tishi);
        tvState = (TextView) findViewById(R.id.pb_state);
        tvDelete = (TextView) findViewById(R.id.pb_delete);
        tvNeed = (TextView) findViewById(R.id.pb_need);
        tvText = (TextView) findViewById(R.id.pb_text);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PictureButton);
        CharSequence text = a.getText(R.styleable.PictureButton_android_text);
        a.recycle();
        if (text != null) {
            setText(text.toString());
            setTishi(text.toString());
        }
    }

    public void setText(String text) {
        if (label == null && !TextUtils.isEmpty(text)) {
            label = text;
        }
        tvText.setText(text);
    }

    public String getText() {
        return tvText.getText().toString();
    }

    /** 没有图片时图片位中间的提示 */
    public void setTishi(String tishi) {
        tvTishi.setText(tishi);
    }

    /** 名称与提示恢复为最初的名称（去掉审核状态后缀） */
    void resetText() {
        if (label != null) {
            setText(label);
            setTishi(label);
        }
    }

    /**
     * 显示图片：本地路径解码显示；网址在"已上传"底图上显示服务器的图片（GlideEngine 加载）；null 或 "" 清空。
     * value 随之改变，picId 不变。
     */
    public void setPicture(String path) {
        value = path == null ? "" : path;
        boolean remote = value.startsWith("http://") || value.startsWith("https://");
        Bitmap bitmap = null;
        if (value.length() == 0) {
            image.setBackgroundResource(R.drawable.shared_picture_bg);
        } else if (remote) {
            image.setBackgroundResource(R.drawable.shared_picture_remote);
        } else {
            bitmap = PickPhotoUtil.decodeBitmap(value, getResources().getDimensionPixelSize(R.dimen.shared_picture_height) * 2);
        }
        image.setTag(null);
        image.setImageBitmap(bitmap);
        if (remote) {
            GlideEngine.createGlideEngine().loadImage(getContext(), value, image);
        }
        tvTishi.setVisibility(bitmap == null ? VISIBLE : GONE);
    }

    public String getValue() {
        return value;
    }

    /** 只改记录的路径，不改显示 */
    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId == null ? "" : picId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIntState() {
        return intState;
    }

    public void setIntState(int intState) {
        this.intState = intState;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean getLicStatus() {
        return licStatus;
    }

    public void setLicStatus(boolean licStatus) {
        this.licStatus = licStatus;
    }

    /** 标记为必传 */
    public void setBtnNeed() {
        tvNeed.setVisibility(VISIBLE);
    }

    /** 审核通过的样式 */
    public void setPass() {
        showState(R.string.shared_picture_pass, R.color.shared_pass);
    }

    /** 上传成功的样式 */
    public void setSucessPicture() {
        image.setAlpha(1f);
        tvState.setVisibility(GONE);
    }

    /** 上传失败的样式 */
    public void setMissPicture() {
        image.setAlpha(0.5f);
        showState(R.string.shared_picture_fail, R.color.shared_fail);
    }

    private void showState(int text, int color) {
        tvState.setText(text);
        tvState.setBackgroundColor(getResources().getColor(color));
        tvState.setVisibility(VISIBLE);
    }

    /** 显示删除按钮 */
    public void setOndelect(View.OnClickListener listener) {
        tvDelete.setOnClickListener(listener);
        tvDelete.setVisibility(VISIBLE);
    }

    public void setDelBtnHide() {
        tvDelete.setVisibility(GONE);
    }
}
