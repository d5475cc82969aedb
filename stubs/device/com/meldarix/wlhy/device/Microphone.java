// Stand-in for the phone's microphone: android.media.MediaRecorder hears silence and writes it, for the
// time from start to stop on the app's clock, into the output the app set (a path or a file descriptor)
// as an MPEG-4 file (the format the app sets) of AAC-LC frames, mono at 8 kHz (the recorder's defaults).
package com.meldarix.wlhy.device;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    private static final int RATE = 8000;
    /** One AAC-LC frame (1024 samples) of silence: a channel element with no spectral data, then the end. */
    private static final byte[] SILENCE = {0x01, 0x40, 0x20, 0x07};
    private long started;

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        byte[] sound = mpeg4(SystemClock.uptimeMillis() - started);
        try {
            if (getOutputPath() != null) {
                try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                    out.write(sound);
                }
            } else {
                // the app's descriptor stays open: the app closes it
                new FileOutputStream(getOutputFileDescriptor()).write(sound);
            }
        } catch (IOException e) {
            throw new RuntimeException("stop failed", e);
        }
    }

    /** ftyp, mdat with the frames, moov telling the track's length and where its frames are. */
    static byte[] mpeg4(long millis) {
        int frames = (int) Math.max(1, (millis * RATE + 1024 * 1000 - 1) / (1024 * 1000));
        byte[] data = new byte[frames * SILENCE.length];
        for (int i = 0; i < frames; i++) {
            System.arraycopy(SILENCE, 0, data, i * SILENCE.length, SILENCE.length);
        }
        int samples = frames * 1024;
        int duration = (int) (samples * 1000L / RATE);
        byte[] ftyp = box("ftyp", ascii("isom"), ints(0x200), ascii("isommp41"));
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] esds = box("esds", ints(0), bytes(0x03, 25, 0, 1, 0, 0x04, 17, 0x40, 0x15, 0, 0x18, 0,
                0, 0, 0x30, 0, 0, 0, 0x30, 0, 0x05, 2, 0x15, 0x88, 0x06, 1, 0x02));
        byte[] mp4a = box("mp4a", ints(0, 1, 0, 0), bytes(0, 1, 0, 16), ints(0, RATE << 16), esds);
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), mp4a), box("stts", ints(0, 1, frames, 1024)),
                box("stsc", ints(0, 1, 1, frames, 1)), box("stsz", ints(0, SILENCE.length, frames)),
                box("stco", ints(0, 1, ftyp.length + 8)));
        byte[] minf = box("minf", box("smhd", ints(0, 0)),
                box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
        byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, RATE, samples), bytes(0x55, 0xc4, 0, 0)),
                box("hdlr", ints(0, 0), ascii("soun"), ints(0, 0, 0), ascii("SoundHandler\0")), minf);
        byte[] trak = box("trak", box("tkhd", ints(3, 0, 0, 1, 0, duration, 0, 0, 0, 0x01000000), matrix, ints(0, 0)), mdia);
        byte[] moov = box("moov", box("mvhd", ints(0, 0, 0, 1000, duration, 0x10000), bytes(1, 0), new byte[10],
                matrix, new byte[24], ints(2)), trak);
        return concat(ftyp, box("mdat", data), moov);
    }

    private static byte[] box(String type, byte[]... content) {
        int size = 8;
        for (byte[] part : content) {
            size += part.length;
        }
        return concat(ints(size), ascii(type), concat(content));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
