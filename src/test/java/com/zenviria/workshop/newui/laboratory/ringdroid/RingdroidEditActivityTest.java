/*
 * Drives the ringtone cutter end to end under Robolectric, using an in-memory WAV whose sample
 * values equal their frame numbers. Because of that, every played or saved sample shows exactly
 * which frames were kept. Each test registers a stream for a content uri on the shadow resolver,
 * then picks it through the GET_CONTENT result and waits for loading off the main thread. After
 * that it drags the markers with touch events and checks the info text, the audio written to the
 * shadow AudioTrack, or the file and MediaStore row produced by save. The audio listener is
 * static, so it is added in start and removed in stop around every test.
 */
package com.zenviria.workshop.newui.laboratory.ringdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.sound.ShortPcmAudioTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Ringtone cutter (changyong 8): pick, see, cut, play and save a sound as the ringtone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortPcmAudioTrack.class)
public class RingdroidEditActivityTest {

    /**
     * The last path segment, song.wav, gives the name shown as song and the base of the saved file
     * name.
     */
    private static final Uri SONG = Uri.parse("content://com.android.providers.downloads.documents/document/song.wav");
    /** Two seconds at 8000 Hz, mono: sample i is i, so every piece tells where it came from. */
    private static final int FRAMES = 16000;

    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Collects every buffer written to an audio track; writes come from the playback thread while
     * the test reads on its own, hence the lock shared with the read in playPlaysTheSelectionOnly.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };
    private ActivityController<RingdroidEditActivity> controller;
    private RingdroidEditActivity activity;
    private ShadowContentResolver resolver;

    @Before
    public void start() {
        // Registered before the activity is built so no write is missed; stop removes it because
        // the listener list is static and would outlive this test.
        ShadowAudioTrack.addAudioDataListener(listener);
        controller = Robolectric.buildActivity(RingdroidEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RingdroidEditActivity.class)).setup();
        activity = controller.get();
        resolver = shadowOf(activity.getContentResolver());
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    /** A 16-bit mono WAV file with a LIST chunk before its data, as many editors write. */
    private static byte[] wav() {
        // 44 bytes of RIFF, fmt and data headers, plus 12 for the LIST chunk (id, size, INFO),
        // plus 32000 bytes of samples: 32056 in all, so the RIFF size field is 32048.
        ByteBuffer file = ByteBuffer.allocate(44 + 12 + 2 * FRAMES).order(ByteOrder.LITTLE_ENDIAN);
        file.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(file.capacity() - 8)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII));
        // PCM format 1, one channel, 8000 Hz, byte rate 16000 = 8000 × 1 channel × 2 bytes, block
        // align 2, 16 bits per sample.
        file.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        // A LIST chunk of size 4 holding only the INFO tag, so a reader has to skip it by its size
        // to reach the data chunk.
        file.put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(4).put("INFO".getBytes(StandardCharsets.US_ASCII));
        file.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * FRAMES);
        // Values 0 to 15999 all fit in a short, so a sample read back anywhere equals its frame
        // number in the song.
        for (int i = 0; i < FRAMES; i++) file.putShort((short) i);
        return file.array();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Idles before each check so that work posted back by the loader runs; after about five
        // seconds of sleeps it fails with an AssertionError.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(5);
        }
        throw new AssertionError("timed out");
    }

    private void pick(Uri uri) throws InterruptedException {
        activity.findViewById(R.id.ringdroid_pick).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("audio/*", request.intent.getType());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Loading runs off the main thread, so the pick is done once the info line leaves the
        // loading text, whether it now shows the file or an error.
        await(() -> !text(R.id.ringdroid_info).equals("正在读取音频…"));
    }

    /** Drags a marker by dx pixels. */
    private void drag(int marker, float dx) {
        View view = activity.findViewById(marker);
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp and only x changes, from 100 to 100 + dx, so the
        // marker is asked to move by dx.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
    }

    /** Pixels of the waveform for a number of seconds of the two-second song. */
    private int pixels(double seconds) {
        // The song lasts two seconds, so half the width is one second: were the width 1000,
        // pixels(0.5) would be 250.
        return (int) Math.round(activity.findViewById(R.id.ringdroid_waveform).getWidth() * seconds / 2);
    }

    @Test
    public void theSelectionIsSavedAsANewRingtone() throws Exception {
        resolver.registerInputStream(SONG, new ByteArrayInputStream(wav()));
        pick(SONG);
        assertEquals("song，共 2.00 秒", text(R.id.ringdroid_info));
        assertEquals("开始 0.00 秒", text(R.id.ringdroid_start_text));
        assertEquals("结束 2.00 秒", text(R.id.ringdroid_end_text));

        drag(R.id.ringdroid_start_marker, pixels(0.5));
        drag(R.id.ringdroid_end_marker, -pixels(1));
        assertEquals("开始 0.50 秒", text(R.id.ringdroid_start_text));
        assertEquals("结束 1.00 秒", text(R.id.ringdroid_end_text));

        // The uri the first insert into the external audio collection is expected to return; an
        // output stream registered there captures the bytes the activity writes to the new file.
        Uri saved = Uri.withAppendedPath(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), "1");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        resolver.registerOutputStream(saved, file);
        activity.findViewById(R.id.ringdroid_save).performClick();

        assertEquals(saved, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals("已保存为 song-铃声.wav 并设为铃声", text(R.id.ringdroid_info));
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("song-铃声.wav", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Ringtones", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));

        // Start 0.5 s is frame 4000 and end 1.0 s is frame 8000, so 4000 frames follow a plain
        // 44-byte header with no LIST chunk: channels at offset 22, rate at 24, bits at 34, data
        // size at 40. The first sample is 4000 and the last 7999, so the end frame itself is left
        // out.
        ByteBuffer wav = ByteBuffer.wrap(file.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(file.toByteArray(), 0, 4, StandardCharsets.US_ASCII));
        assertEquals(1, wav.getShort(22));
        assertEquals(8000, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        assertEquals(2 * 4000, wav.getInt(40));
        assertEquals(44 + 2 * 4000, file.size());
        assertEquals(4000, wav.getShort(44));
        assertEquals(7999, wav.getShort(44 + 2 * 3999));
    }

    @Test
    public void playPlaysTheSelectionOnly() throws Exception {
        resolver.registerInputStream(SONG, new ByteArrayInputStream(wav()));
        pick(SONG);
        // Start moves to 1.5 s, frame 12000, while the end stays at 2.0 s, so playback should
        // write frames 12000 to 15999 and then restore the button label.
        drag(R.id.ringdroid_start_marker, pixels(1.5));
        activity.findViewById(R.id.ringdroid_play).performClick();
        assertEquals("停止", text(R.id.ringdroid_play));
        await(() -> text(R.id.ringdroid_play).equals("试听"));

        short[] sound;
        synchronized (played) {
            // Two bytes per 16-bit sample, read back little-endian as written.
            sound = new short[played.size() / 2];
            ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sound);
        }
        assertEquals(4000, sound.length);
        assertEquals(12000, sound[0]);
        assertEquals(15999, sound[3999]);
    }

    @Test
    public void markersStayInOrderAndOnTheWaveform() throws Exception {
        resolver.registerInputStream(SONG, new ByteArrayInputStream(wav()));
        pick(SONG);
        // The start is clamped at 0.00 on the left. After the end moves to 0.5 s, a 1.8 s drag of
        // the start stops at the end, 0.50. The end dragged 3 s right stops at the song's length,
        // 2.00.
        drag(R.id.ringdroid_start_marker, -pixels(1));
        assertEquals("开始 0.00 秒", text(R.id.ringdroid_start_text));
        drag(R.id.ringdroid_end_marker, -pixels(1.5));
        drag(R.id.ringdroid_start_marker, pixels(1.8));
        assertEquals("开始 0.50 秒", text(R.id.ringdroid_start_text));
        drag(R.id.ringdroid_end_marker, pixels(3));
        assertEquals("结束 2.00 秒", text(R.id.ringdroid_end_text));
    }

    @Test
    public void otherFormatsAreDecodedByThePlatformCodec() throws Exception {
        // 24000 mono samples at 16000 Hz are 1.5 s; the sample at byte 24000 (frame 12000) is set
        // to 5000 so the decoded sound is not all zeros.
        byte[] pcm = new byte[2 * 24000];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).putShort(2 * 12000, (short) 5000);
        Uri mp3 = Uri.parse("content://media/external/audio/media/3");
        // These bytes are not a RIFF header, so reading falls back to the platform extractor,
        // whose track is registered for this uri, and to a decoder that copies input to output.
        resolver.registerInputStream(mp3, new ByteArrayInputStream("ID3 not a wave".getBytes(StandardCharsets.US_ASCII)));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(activity, mp3, null),
                MediaFormat.createAudioFormat("audio/mpeg", 16000, 1), pcm);
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        pick(mp3);
        // The name shown is the uri's last path segment, 3.
        assertEquals("3，共 1.50 秒", text(R.id.ringdroid_info));
        assertTrue(activity.findViewById(R.id.ringdroid_play).isEnabled());
    }

    @Test
    public void aFileThatIsNoSoundIsRefused() throws Exception {
        Uri text = Uri.parse("content://com.android.providers.downloads.documents/document/notes.txt");
        // There is neither a WAV header nor an extractor track for this uri, so loading fails and
        // both play and save stay disabled.
        resolver.registerInputStream(text, new ByteArrayInputStream("just words".getBytes(StandardCharsets.US_ASCII)));
        pick(text);
        assertEquals("无法读取这个音频文件", text(R.id.ringdroid_info));
        assertFalse(activity.findViewById(R.id.ringdroid_play).isEnabled());
        assertFalse(activity.findViewById(R.id.ringdroid_save).isEnabled());
    }

    @Test
    public void withoutLeaveToChangeSettingsItAsksForItAndSetsNothing() throws Exception {
        resolver.registerInputStream(SONG, new ByteArrayInputStream(wav()));
        pick(SONG);
        // With the write-settings app op denied, save must send the user to the system settings
        // page for this package before inserting anything, so no row is added and the default
        // ringtone stays unset.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.findViewById(R.id.ringdroid_save).performClick();

        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.getDataString());
        assertTrue(resolver.getInsertStatements().isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }
}
