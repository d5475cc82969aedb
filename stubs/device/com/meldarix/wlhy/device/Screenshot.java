// Stand-in for a phone's screenshot: draws the visible views' boxes, colours and texts with AWT.
package com.meldarix.wlhy.device;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Robolectric's default (legacy) graphics draw nothing, so the shot is made from the view tree:
 * each visible view at its place on the screen, with its solid background, its text and its picture
 * (an ImageView's bitmap, when it has one).
 */
final class Screenshot {

    /** The phone's own CJK font (Robolectric unpacks its fonts to the temp folder), else the JDK's. */
    private static final Font FONT = font();

    private static Font font() {
        File[] dirs = new File(System.getProperty("java.io.tmpdir"), "robolectric-nativeruntime-assets").listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            File fallback = new File(dir, "fonts/DroidSansFallback.ttf");
            try {
                if (fallback.isFile()) {
                    return Font.createFont(Font.TRUETYPE_FONT, fallback);
                }
            } catch (Exception e) {
                // next one
            }
        }
        return new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    }

    static void write(Phone phone, File file) throws Exception {
        List<View> windows = phone.windows();
        if (windows.isEmpty()) {
            throw new AssertionError("nothing on the screen");
        }
        View screen = windows.get(0);
        BufferedImage image = new BufferedImage(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < windows.size(); i++) {
            if (i > 0) {
                g.setColor(new Color(0, 0, 0, 96));
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
            }
            draw(windows.get(i), g, image.getWidth(), image.getHeight());
        }
        g.dispose();
        ImageIO.write(image, "png", file);
        phone.out().println("→ shot " + file);
    }

    private static void draw(View view, Graphics2D g, int width, int height) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int w = view.getWidth();
        int h = view.getHeight();
        Integer background = color(view.getBackground());
        if (background != null) {
            g.setColor(new Color(background, true));
            g.fillRect(at[0], at[1], w, h);
        }
        Bitmap bitmap = view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() : null;
        // an ImageView without a picture (no bitmap in its drawable) shows as it stands: its background
        if (bitmap != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            BufferedImage picture = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
            picture.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
            g.drawImage(picture, at[0], at[1], w, h, null);
        }
        if (view.isClickable() && !(view instanceof ViewGroup)) {
            g.setColor(new Color(0x0AA5F8));
            g.setStroke(new BasicStroke(2));
            g.drawRect(at[0] + 1, at[1] + 1, w - 2, h - 2);
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean hint = text.getText().length() == 0;
            String value = hint ? (text.getHint() == null ? "" : text.getHint().toString()) : text.getText().toString();
            if (!value.isEmpty()) {
                g.setColor(hint ? Color.GRAY : new Color(text.getCurrentTextColor(), true));
                g.setFont(FONT.deriveFont((float) Math.max(10, Math.round(text.getTextSize()))));
                int y = at[1] + Math.max(g.getFontMetrics().getAscent(), (h + g.getFontMetrics().getAscent()) / 2 - 2);
                for (String line : value.split("\n")) {
                    g.drawString(line, at[0] + 4, y);
                    y += g.getFontMetrics().getHeight();
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                draw(group.getChildAt(i), g, width, height);
            }
        }
    }

    private static Integer color(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        }
        if (drawable instanceof GradientDrawable && ((GradientDrawable) drawable).getColor() != null) {
            return ((GradientDrawable) drawable).getColor().getDefaultColor();
        }
        return null;
    }
}
