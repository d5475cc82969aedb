package com.meldarix.wlhy.vhc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 横向步骤条：每步一个圆点和文字，已完成的步骤（当前之前）用进度色，当前步骤放大显示。
 * 点击某一步回调其序号。
 */
public class StepsView extends View {

    public enum AnimationType {
        Scale
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private String[] steps = new String[0];
    private int stepPadding = 50, stepBarHeight = 100, textMarginTop, lineHeight = 5, textMaxLine = 1;
    private int currentPosition;
    private int stepsColor, progressColor, currentColor, stepTextColor, stepCurrentTextColor,
            stepProgressTextColor, animationColor;
    private AnimationType animationType = AnimationType.Scale;
    private OnItemClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StepsView(Context context) {
        super(context);
    }

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepsView setSteps(String[] steps) {
        this.steps = steps;
        return this;
    }

    public StepsView setStepPadding(int stepPadding) {
        this.stepPadding = stepPadding;
        return this;
    }

    public StepsView setStepBarHeight(int stepBarHeight) {
        this.stepBarHeight = stepBarHeight;
        return this;
    }

    public StepsView setTextMarginTop(int textMarginTop) {
        this.textMarginTop = textMarginTop;
        return this;
    }

    public StepsView setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        return this;
    }

    public StepsView setStepsColor(int stepsColor) {
        this.stepsColor = stepsColor;
        return this;
    }

    public StepsView setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        return this;
    }

    public StepsView setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
        return this;
    }

    public StepsView setStepTextColor(int stepTextColor) {
        this.stepTextColor = stepTextColor;
        return this;
    }

    public StepsView setStepCurrentTextColor(int stepCurrentTextColor) {
        this.stepCurrentTextColor = stepCurrentTextColor;
        return this;
    }

    public StepsView setStepProgressTextColor(int stepProgressTextColor) {
        this.stepProgressTextColor = stepProgressTextColor;
        return this;
    }

    public StepsView setAnimationColor(int animationColor) {
        this.animationColor = animationColor;
        return this;
    }

    public StepsView setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        return this;
    }

    public StepsView setTextMaxLine(int textMaxLine) {
        this.textMaxLine = textMaxLine;
        return this;
    }

    public StepsView setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        return this;
    }

    public void drawSteps() {
        requestLayout();
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), stepBarHeight);
    }

    private float stepX(int i) {
        float width = getWidth() - 2f * stepPadding;
        return steps.length < 2 ? getWidth() / 2f : stepPadding + width * i / (steps.length - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lineY = stepBarHeight - 40;
        float textSize = 28;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < steps.length; i++) {
            boolean done = i < currentPosition, current = i == currentPosition;
            if (i > 0) {
                paint.setColor(i <= currentPosition ? progressColor : stepsColor);
                paint.setStrokeWidth(lineHeight);
                canvas.drawLine(stepX(i - 1), lineY, stepX(i), lineY, paint);
            }
            float radius = current && animationType == AnimationType.Scale ? 18 : 12;
            paint.setColor(current ? currentColor : done ? progressColor : stepsColor);
            canvas.drawCircle(stepX(i), lineY, radius, paint);
            if (current) {
                paint.setColor(animationColor);
                canvas.drawCircle(stepX(i), lineY, radius / 3, paint);
            }
            paint.setColor(current ? stepCurrentTextColor : done ? stepProgressTextColor : stepTextColor);
            String[] lines = steps[i].split("\n");
            for (int l = 0; l < Math.min(lines.length, textMaxLine); l++) {
                canvas.drawText(lines[l], stepX(i), lineY + 60 + textMarginTop + l * (textSize + 8), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && steps.length > 0) {
            int nearest = 0;
            for (int i = 1; i < steps.length; i++) {
                if (Math.abs(stepX(i) - event.getX()) < Math.abs(stepX(nearest) - event.getX())) {
                    nearest = i;
                }
            }
            performClick();
            if (listener != null) {
                listener.onItemClick(nearest);
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
