// Stand-in for the phone's speaker: android.media.MediaPlayer plays a sound file that exists, or one
// served at an http address (fetched with the app's headers), for its length. Robolectric's player
// needs each source's length given: the speaker reads it off the MPEG-4 file (its movie header), as
// the microphone writes it; a source that is missing or not MPEG-4 is not known, so it fails.
package com.meldarix.wlhy.device;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@Implements(MediaPlayer.class)
public class Speaker extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        learn(DataSource.toDataSource(path), path, null);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        learn(DataSource.toDataSource(context, uri, headers), uri.toString(), headers);
        super.setDataSource(context, uri, headers);
    }

    private static void learn(DataSource source, String address, Map<String, String> headers) {
        byte[] sound;
        try {
            if (address.startsWith("http:") || address.startsWith("https:")) {
                URLConnection connection = new URL(address).openConnection();
                if (headers != null) {
                    headers.forEach(connection::setRequestProperty);
                }
                try (InputStream in = connection.getInputStream()) {
                    sound = in.readAllBytes();
                }
            } else {
                try (InputStream in = new FileInputStream(new File(address.startsWith("file:") ? Uri.parse(address).getPath() : address))) {
                    sound = in.readAllBytes();
                }
            }
        } catch (IOException e) {
            return;
        }
        int millis = length(ByteBuffer.wrap(sound), sound.length);
        if (millis >= 0) {
            addMediaInfo(source, new MediaInfo(millis, 0));
        }
    }

    /** The duration in moov/mvhd (version 0, as the microphone writes it) in milliseconds, -1 without one. */
    private static int length(ByteBuffer file, int end) {
        while (file.position() + 8 <= end) {
            int start = file.position();
            int size = file.getInt();
            byte[] type = new byte[4];
            file.get(type);
            String name = new String(type, StandardCharsets.ISO_8859_1);
            if (size < 8 || start + size > end) {
                return -1;
            }
            if (name.equals("moov")) {
                return length(file, start + size);
            }
            if (name.equals("mvhd")) {
                file.position(file.position() + 12);
                long scale = file.getInt();
                return scale <= 0 ? -1 : (int) (file.getInt() * 1000L / scale);
            }
            file.position(start + size);
        }
        return -1;
    }
}
