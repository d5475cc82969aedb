package com.pelmelix.majorcstm.sdk.auth.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view with rounded corners.
 */
@SuppressLint("AppCompatCustomView")
public class RounderImageView extends ImageView {

    private final Path path = new Path();
    private int radius;

    public RounderImageView(Context context) {
        super(context);
    }

    public RounderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRectAdius(int px) {
        radius = px;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            path.reset();
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
