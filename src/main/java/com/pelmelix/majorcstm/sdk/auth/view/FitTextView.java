/*
 * Single-line TextView that shrinks its font until the text fits the view's width. The text size
 * at construction is kept as the upper bound. refitText steps down from it one pixel at a time,
 * measuring on a private copy of the paint and stopping at three pixels. Refitting runs when the
 * text changes and when the width changes, once the view has a nonzero width.
 */
package com.pelmelix.majorcstm.sdk.auth.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class FitTextView extends TextView {
    private float mMinTextSize = 3f; // 控件显示的最小字体
    private float mMaxTextSize;  // 控件最大的字体
    private Paint mTextPaint;


    public FitTextView(Context context) {
        this(context, null);
    }

    public FitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Vertical centering is added to whatever horizontal gravity the attributes set.
        setGravity(getGravity() | Gravity.CENTER_VERTICAL);// 居中属性
        setLines(1); // 控件只有一行

        initialise();// 初始化，获取控件最大字体
    }


    /**
     * 根据文本当前的长度动态调整字体大小
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Before the first layout getWidth() is 0 and refitText does nothing; onSizeChanged fits
        // the text once a width is known.
        refitText(text.toString(), this.getWidth());
        super.onTextChanged(text, start, before, after);
    }


    // 初始化
    private void initialise() {
        mTextPaint = new TextPaint();
        // Measuring uses a copy of the view's paint, so trial sizes never change the paint that
        // draws the text. mMaxTextSize is the construction-time size in pixels.
        mTextPaint.set(this.getPaint());
        // 获取当前最大的字体
        mMaxTextSize = this.getTextSize();
    }


    /**
     * 对于控件的宽度发生改变（width值改变），引起字体大小变更
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only width changes refit the text; a change in height alone does nothing.
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }

    }

    private void refitText(String mText, int mViewWidth) {
        if (mViewWidth > 0) {
            int availableWidth = mViewWidth - getPaddingLeft() - getPaddingRight(); //获取实际可使用的宽度
            float trySize = mMaxTextSize;
            mTextPaint.setTextSize(trySize); //初始化字体尺寸
            // Example: a 40px maximum and a width of 220 with 10px padding on each side give 200px
            // of room. Sizes 39, 38 and so on are measured until the text fits. At the 3px floor
            // the loop stops even if the text still overflows.
            while (mTextPaint.measureText(mText) > availableWidth) {
                //字体显示区域已经放不下文字内容
                trySize -= 1; // 字体尺寸-1
                if (trySize <= mMinTextSize) {
                    trySize = mMinTextSize;
                    break;
                }
                mTextPaint.setTextSize(trySize);
            }

            // setTextSize(float) takes sp, so the pixel size is converted. 30px at a scaledDensity
            // of 2 becomes 15sp, which renders back as 30px.
            this.setTextSize(px2sp(getContext(), trySize));    // 设置字体尺寸，这里转化sp用于设置字体尺寸
        }
    }

    /**
     * 根据手机的分辨率将px(像素)转成为sp
     */
    public static float px2sp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }


}
