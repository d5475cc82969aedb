package com.pelmelix.majorcstm.sdk.auth.manager;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows local pictures in image views.
 */
public class UCenterImageManager {

    private static final UCenterImageManager INSTANCE = new UCenterImageManager();

    public static UCenterImageManager getInstance() {
        return INSTANCE;
    }

    public void bindLocalImage(ImageView imageView, String localPath) {
        Bitmap bitmap = UCenterImageProcessor.decodeSampled(localPath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
