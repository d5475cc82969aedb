// Stand-in for the phone's PDF renderer: android.graphics.pdf.PdfRenderer and its Page (the platform's
// PDFium, native code the JVM lacks) hand the work to PDFBox: the page count, each page's size and
// each page drawn into the app's Bitmap. Only the members the app calls are here.
package com.meldarix.wlhy.device;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(PdfRenderer.class)
public class PdfBoxRenderer {

    @RealObject
    private PdfRenderer renderer;
    private PDDocument document;

    /** Reads the document from the descriptor (not a PDF: IOException, as on the phone). */
    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, renderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class PdfBoxPage {
        private PDDocument document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.document = ((PdfBoxRenderer) Shadow.extract(renderer)).document;
            this.index = index;
        }

        /** The page's width in points, as shown (crop box, turned by the page's rotation). */
        @Implementation
        protected int getWidth() {
            PDPage page = document.getPage(index);
            return (int) (page.getRotation() % 180 == 0 ? page.getCropBox().getWidth() : page.getCropBox().getHeight());
        }

        @Implementation
        protected int getHeight() {
            PDPage page = document.getPage(index);
            return (int) (page.getRotation() % 180 == 0 ? page.getCropBox().getHeight() : page.getCropBox().getWidth());
        }

        /**
         * Draws the page over the bitmap's pixels (what the page leaves blank stays as it was), scaled
         * to the whole bitmap: the app passes no clip and no transform.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            int w = destination.getWidth();
            int h = destination.getHeight();
            int[] pixels = new int[w * h];
            destination.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage canvas = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            canvas.setRGB(0, 0, w, h, pixels, 0, w);
            float scale = Math.max((float) w / getWidth(), (float) h / getHeight());
            Graphics2D g = canvas.createGraphics();
            g.drawImage(new PDFRenderer(document).renderImage(index, scale, ImageType.ARGB), 0, 0, w, h, null);
            g.dispose();
            canvas.getRGB(0, 0, w, h, pixels, 0, w);
            destination.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void close() {
            // the page holds nothing of its own
        }
    }
}
