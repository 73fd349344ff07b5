/*
 * Wraps an AudioRecord reading mono 16-bit samples at 8000 Hz. The caller sets a file, calls
 * startRecorder, then polls getMaxAmplitude. Each poll drains the samples that are ready, appends
 * them to the file and returns their peak, so the file holds only audio taken by polls. delete
 * stops and releases the recorder, closes the stream and removes the file, and startRecorder calls
 * it on any failure.
 */
package com.zenviria.workshop.newui.laboratory.noise;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone as 16-bit PCM into the given file, and tells the loudest sample read
 * since the last call (as MediaRecorder.getMaxAmplitude does).
 */
public class MyMediaRecorder {

    private static final int SAMPLE_RATE = 8000;

    private File myRecAudioFile;
    private AudioRecord audioRecord;
    private FileOutputStream out;
    private short[] buffer;
    /**
     * Set only after the recorder and the file are both open; getMaxAmplitude relies on it to know
     * that audioRecord, out and buffer exist.
     */
    public boolean isRecording = false;

    public void setMyRecAudioFile(File file) {
        this.myRecAudioFile = file;
    }

    /** @return false when no file is set or the microphone can't be opened */
    @SuppressLint("MissingPermission")
    public boolean startRecorder() {
        if (myRecAudioFile == null) {
            return false;
        }
        try {
            int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1024) * 2);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                delete();
                return false;
            }
            out = new FileOutputStream(myRecAudioFile);
            buffer = new short[Math.max(size, 1024)];
            audioRecord.startRecording();
            isRecording = true;
            return true;
        } catch (IOException | RuntimeException e) {
            delete();
            return false;
        }
    }

    /** Reads what the microphone has ready without waiting; 0 when nothing new came. */
    public int getMaxAmplitude() {
        if (!isRecording) {
            return 0;
        }
        int n = audioRecord.read(buffer, 0, buffer.length, AudioRecord.READ_NON_BLOCKING);
        int max = 0;
        // n is negative on a read error; the array is then empty, the loop does nothing and the
        // peak is 0.
        byte[] bytes = new byte[Math.max(n, 0) * 2];
        for (int i = 0; i < n; i++) {
            max = Math.max(max, Math.abs(buffer[i]));
            // Each sample is written low byte first, the little-endian order of PCM data.
            bytes[2 * i] = (byte) buffer[i];
            bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
        }
        try {
            out.write(bytes);
        } catch (IOException ignored) {
        }
        return max;
    }

    /** Stops recording and deletes the file. */
    public void delete() {
        isRecording = false;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
        if (myRecAudioFile != null) {
            myRecAudioFile.delete();
        }
    }
}
