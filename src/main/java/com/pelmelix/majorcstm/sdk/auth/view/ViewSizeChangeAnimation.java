package com.pelmelix.majorcstm.sdk.auth.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view's height from startHeight px to percent % of the height its layout gives it.
 */
public class ViewSizeChangeAnimation extends Animation {

    private final View view;
    private final int startHeight;
    private final int endHeight;

    public ViewSizeChangeAnimation(View view, int startHeight, int percent) {
        this.view = view;
        this.startHeight = startHeight;
        this.endHeight = view.getLayoutParams().height * percent / 100;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = startHeight + (int) ((endHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
