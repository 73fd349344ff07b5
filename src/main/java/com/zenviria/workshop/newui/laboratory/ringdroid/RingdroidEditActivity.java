/*
 * Lets the user cut a ringtone from an audio file. pick asks for content; onActivityResult passes
 * the Uri to load, which decodes it with SoundFile.read on a worker thread and hands the result to
 * onLoaded on the UI thread. The selection is kept as startFrame and endFrame, and showSelection
 * places the markers and waveform highlight from them. play streams the selected interleaved
 * samples to an AudioTrack from a second thread, and stopPlayback ends it. save writes the
 * selection as WAV through MediaStore.
 */
package com.zenviria.workshop.newui.laboratory.ringdroid;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 铃声剪辑: pick an audio file, see its waveform, drag the start and end markers, play the
 * selection, and save it as a new WAV file among the ringtones that becomes the phone's ringtone.
 */
public class RingdroidEditActivity extends BaseTooBarUIActivity implements MarkerView.MarkerListener {

    static final int REQUEST_PICK = 1;

    private TextView tvInfo, tvStart, tvEnd;
    private Button btnPlay, btnSave;
    private WaveformView waveform;
    private MarkerView startMarker, endMarker;

    /**
     * Null while nothing is loaded or a decode is running, which disables play and save.
     */
    private SoundFile sound;
    private String title;
    /**
     * Frame indices into sound, with 0 <= startFrame <= endFrame <= sound.getFrames(), kept by
     * onLoaded and markerTouchMove.
     */
    private int startFrame, endFrame;
    /** Where a marker drag began: the finger's x and the marker's frame. */
    private float touchX;
    private int touchFrame;

    private AudioTrack track;
    private Thread playThread;
    /**
     * Written on the UI thread and read by the playback loop, hence volatile. Clearing it makes
     * the loop stop after its current write.
     */
    private volatile boolean playing;
    private int playFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringdroid_edit_layout);
        needToolbar(getString(R.string.shenyinfenxi));
        tvInfo = findViewById(R.id.ringdroid_info);
        tvStart = findViewById(R.id.ringdroid_start_text);
        tvEnd = findViewById(R.id.ringdroid_end_text);
        btnPlay = findViewById(R.id.ringdroid_play);
        btnSave = findViewById(R.id.ringdroid_save);
        waveform = findViewById(R.id.ringdroid_waveform);
        startMarker = findViewById(R.id.ringdroid_start_marker);
        endMarker = findViewById(R.id.ringdroid_end_marker);
        startMarker.setListener(this);
        endMarker.setListener(this);
        findViewById(R.id.ringdroid_pick).setOnClickListener(v -> pick());
        btnPlay.setOnClickListener(v -> {
            if (playing) stopPlayback();
            else play();
        });
        btnSave.setOnClickListener(v -> save());
        // Marker positions come from the waveform's pixel mapping, so they are recomputed after
        // every layout change of that view.
        waveform.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> showSelection());
        showSound();
    }

    private void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.ringdroid_no_picker, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            load(data.getData());
        }
    }

    private void load(Uri uri) {
        // The old sound's playback stops and the screen is cleared before decoding, so play and
        // save cannot act on the old file meanwhile.
        stopPlayback();
        sound = null;
        showSound();
        tvInfo.setText(R.string.ringdroid_decoding);
        String name = displayName(uri);
        new Thread(() -> {
            SoundFile decoded;
            try {
                decoded = SoundFile.read(this, uri);
            } catch (IOException | RuntimeException e) {
                decoded = null;
            }
            SoundFile result = decoded;
            runOnUiThread(() -> onLoaded(name, result));
        }, "ringdroid-decode").start();
    }

    /** The file's name without its extension. */
    private String displayName(Uri uri) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (RuntimeException ignored) {
        }
        // Name fallbacks run in order: the provider's display name, then the Uri's last path
        // segment, then the screen's title string.
        if (name == null) name = uri.getLastPathSegment();
        if (name == null) name = getString(R.string.shenyinfenxi);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot whole: "tone.mp3" becomes "tone", but
        // ".mp3" stays ".mp3".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private void onLoaded(String name, SoundFile result) {
        // Decoding can finish after the activity is gone; the result is then dropped.
        if (isDestroyed()) return;
        if (result == null) {
            tvInfo.setText(R.string.ringdroid_decode_failed);
            return;
        }
        sound = result;
        title = name;
        startFrame = 0;
        endFrame = sound.getFrames();
        waveform.setSoundFile(sound);
        tvInfo.setText(getString(R.string.ringdroid_info, name, sound.getSeconds(endFrame)));
        showSound();
    }

    private void showSound() {
        boolean loaded = sound != null;
        btnPlay.setEnabled(loaded);
        btnSave.setEnabled(loaded);
        // INVISIBLE rather than GONE keeps the markers' width, which showSelection needs to centre
        // them.
        startMarker.setVisibility(loaded ? View.VISIBLE : View.INVISIBLE);
        endMarker.setVisibility(loaded ? View.VISIBLE : View.INVISIBLE);
        if (!loaded) {
            waveform.setSoundFile(null);
            tvStart.setText("");
            tvEnd.setText("");
        }
        showSelection();
    }

    private void showSelection() {
        if (sound == null) return;
        int start = waveform.frameToPixel(startFrame);
        int end = waveform.frameToPixel(endFrame);
        waveform.setSelection(start, end, playing ? waveform.frameToPixel(playFrame) : -1);
        // Each marker is shifted by half its width so its centre sits on the selection edge.
        startMarker.setTranslationX(start - startMarker.getWidth() / 2f);
        endMarker.setTranslationX(end - endMarker.getWidth() / 2f);
        tvStart.setText(getString(R.string.ringdroid_start, sound.getSeconds(startFrame)));
        tvEnd.setText(getString(R.string.ringdroid_end, sound.getSeconds(endFrame)));
    }

    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        touchX = x;
        touchFrame = marker == startMarker ? startFrame : endFrame;
    }

    /** The marker follows the finger within the waveform; start never passes end. */
    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        // The target pixel is measured from where the drag began. A marker that started at pixel
        // 100, with the finger moved 30 px, lands at 130. Starting from touchFrame each time keeps
        // pixel and frame rounding from adding up over many moves.
        int pixel = waveform.frameToPixel(touchFrame) + Math.round(x - touchX);
        // Clamping to the waveform's width stops a drag past either edge at the first or last
        // frame.
        int frame = waveform.pixelToFrame(Math.max(0, Math.min(waveform.getWidth(), pixel)));
        if (marker == startMarker) {
            // The start marker cannot cross the end marker, nor the end the start. Pushing one
            // onto the other leaves an empty selection.
            startFrame = Math.min(frame, endFrame);
        } else {
            endFrame = Math.max(frame, startFrame);
        }
        showSelection();
    }

    private void play() {
        if (endFrame <= startFrame) return;
        int channelConfig = sound.channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = AudioTrack.getMinBufferSize(sound.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sound.sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        track = audioTrack;
        SoundFile clip = sound;
        // Samples are interleaved, so frame f starts at index f × channels.
        int from = startFrame * clip.channels, to = endFrame * clip.channels;
        // bufferSize is in bytes. Halving it gives 16-bit samples, rounded down to whole frames
        // and at least one frame. For example, 3528 bytes in stereo gives 1764 samples per write.
        int chunk = Math.max(clip.channels, bufferSize / 2 / clip.channels * clip.channels);
        playing = true;
        playFrame = startFrame;
        btnPlay.setText(R.string.ringdroid_stop);
        audioTrack.play();
        playThread = new Thread(() -> {
            // In stream mode write blocks until the track has room, which paces the loop to
            // playback. The loop also ends as soon as playing is cleared.
            for (int i = from; i < to && playing; i += chunk) {
                int count = Math.min(chunk, to - i);
                audioTrack.write(clip.samples, i, count);
                int frame = (i + count) / clip.channels;
                runOnUiThread(() -> {
                    playFrame = frame;
                    showSelection();
                });
            }
            runOnUiThread(() -> {
                // Only the track this loop fed is stopped. If stopPlayback or a newer play already
                // replaced it, nothing happens.
                if (track == audioTrack) stopPlayback();
            });
        }, "ringdroid-play");
        playThread.start();
    }

    private void stopPlayback() {
        // Clearing playing first lets the loop leave. The join then waits up to 500 ms for it
        // before the track is stopped and released.
        playing = false;
        if (playThread != null) {
            try {
                playThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            playThread = null;
        }
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
        btnPlay.setText(R.string.ringdroid_play);
        showSelection();
    }

    /** The selection as a new WAV file among the ringtones, then set as the phone's ringtone. */
    private void save() {
        // Setting the default ringtone needs the write-settings permission. Without it, the system
        // settings screen opens and the user must press save again.
        if (!Settings.System.canWrite(this)) {
            Toast.makeText(this, R.string.ringdroid_need_write_settings, Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
            return;
        }
        String name = title + getString(R.string.ringdroid_file_suffix) + ".wav";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, title + getString(R.string.ringdroid_file_suffix));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        Uri collection;
        File file = null;
        // On Q and later, the entry is created under the Ringtones relative path and the bytes go
        // through the returned Uri. Before Q, the file is written first in the app's external
        // Ringtones directory and registered by its path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
            collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            file = new File(getExternalFilesDir(Environment.DIRECTORY_RINGTONES), name);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        try {
            if (file != null) {
                try (OutputStream out = new FileOutputStream(file)) {
                    sound.writeWav(out, startFrame, endFrame);
                }
            }
            Uri uri = getContentResolver().insert(collection, values);
            // A null Uri means no entry was created, and it is handled like any other failure.
            if (uri == null) throw new IOException("not added: " + name);
            if (file == null) {
                try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                    if (out == null) throw new IOException("cannot write " + uri);
                    sound.writeWav(out, startFrame, endFrame);
                }
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
            tvInfo.setText(getString(R.string.ringdroid_saved, name));
        } catch (IOException | RuntimeException e) {
            // Any failure in writing, inserting or setting the ringtone ends here, and tvInfo
            // keeps its old text.
            Toast.makeText(this, R.string.ringdroid_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops playback and releases the track.
        stopPlayback();
    }
}
