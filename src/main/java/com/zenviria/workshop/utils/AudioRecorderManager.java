/*
 * Records microphone audio to a temporary AMR-NB 3GP file and reports loudness. start creates or
 * reuses the MediaRecorder and begins recording. getAmplitude and getDecibel sample peak amplitude
 * only while recording. stop ends recording and releases the recorder, so the next start builds a
 * new one.
 */
package com.zenviria.workshop.utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 录音管理类
 */
public class AudioRecorderManager {
    
    private static final String TAG = "AudioRecorderManager";
    private static final double REFERENCE_AMPLITUDE = 32767.0;

    private MediaRecorder mRecorder;
    private File mFile;
    private boolean isRecording = false;

    public void start(File cacheDir) {
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
        }
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            
            // 录音文件存放在传入的缓存目录中
            if (cacheDir == null) {
                 // 如果cacheDir为空，抛出异常，这本不应该发生
                 throw new IOException("Cache directory is null");
            }
            // Each start creates a new, uniquely named temp file in cacheDir.
            File tempFile = File.createTempFile("decibel_", ".temp", cacheDir);

            mRecorder.setOutputFile(tempFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            isRecording = true;
        } catch (IOException | IllegalStateException e) {
            // On failure isRecording stays false, so getAmplitude returns 0, and stop skips
            // stopping but still releases the recorder.
            Log.e(TAG, "prepare() failed", e);
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                if (isRecording) {
                    // MediaRecorder.stop can throw a RuntimeException, for example when no valid
                    // data was recorded. It is swallowed here so that release always runs.
                    mRecorder.stop();
                }
            } catch (RuntimeException stopException) {
            }
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
        }
    }

    public double getAmplitude() {
        if (mRecorder != null && isRecording) {
            // MediaRecorder reports the peak absolute amplitude since the previous call, so each
            // read covers only the interval since the last one.
            return mRecorder.getMaxAmplitude();
        }
        return 0;
    }

    public double getDecibel() {
        double amplitude = getAmplitude();
        if (amplitude > 0) {
            // An amplitude of 1000 gives 20·log10(1000) = 60, and 32767 gives about 90.3. A zero
            // amplitude, from silence or no recording, returns 0 instead of negative infinity.
            return 20 * Math.log10(amplitude);
        }
        return 0;
    }

    public boolean isRecording() {
        return isRecording;
    }
}
