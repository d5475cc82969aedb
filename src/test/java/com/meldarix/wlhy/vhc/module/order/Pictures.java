package com.meldarix.wlhy.vhc.module.order;

import android.content.Context;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Picture files the phone's camera hands over ("answer FILE"). */
final class Pictures {
    private Pictures() {
    }

    static File jpeg(Context context, String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x5AD173));
        g.fillRect(0, 0, width, height);
        g.dispose();
        File file = new File(context.getCacheDir(), name);
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
