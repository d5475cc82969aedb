package com.meldarix.wlhy.vhc.media;

import android.app.Activity;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音：用系统的MediaRecorder从麦克风录到mp3路径的文件（AAC编码）；raw路径为录音的临时文件名，
 * 录完由cleanFile删除。
 */
public class AudioRecorder2Mp3Util {
    private String rawPath;
    private String mp3Path;
    private MediaRecorder recorder;
    private FileOutputStream output;

    public AudioRecorder2Mp3Util(Activity activity) {
    }

    public void setPath(String rawPath, String mp3Path) {
        this.rawPath = rawPath;
        this.mp3Path = mp3Path;
    }

    /** 开始录音，失败返回false */
    public boolean startRecording() {
        try {
            new File(mp3Path).getParentFile().mkdirs();
            output = new FileOutputStream(mp3Path);
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(output.getFD());
            recorder.prepare();
            recorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
            return false;
        }
    }

    /** 停止录音，文件写完 */
    public boolean stopRecordingAndConvertFile() {
        if (recorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        release();
        return ok;
    }

    /** 1：删除临时文件，保留录音；其他：两者都删除 */
    public void cleanFile(int type) {
        if (rawPath != null) {
            new File(rawPath).delete();
        }
        if (type != 1 && mp3Path != null) {
            new File(mp3Path).delete();
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
            }
            output = null;
        }
    }
}
