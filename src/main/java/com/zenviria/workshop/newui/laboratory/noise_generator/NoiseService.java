/*
 * onStartCommand reads a PhononMutable from the intent, goes to the foreground and hands the
 * settings to a single player thread through the volatile pending field. The thread renders a
 * 65536-sample noise block whenever pending changes, then loops it into an AudioTrack under the
 * volume wave. onDestroy stops the loop and waits for the thread. Status goes through static
 * fields and listeners on the main thread, so a screen that registers later still learns the
 * current state and the last stop time and reason.
 */
package com.zenviria.workshop.newui.laboratory.noise_generator;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.spectrum.FFT;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Plays the noise in the foreground: a loop of noise whose spectrum follows the Phonon's bands,
 * under its slow volume wave. Listeners hear -1 while stopped, 0 while a new sound is being made
 * and 100 while it plays.
 */
public class NoiseService extends Service {

    public interface PercentListener {
        void onNoiseServicePercentChange(int percent, Date stopTimestamp, int stopReasonId);
    }

    static final int SAMPLE_RATE = 44100;
    private static final int BLOCK = 1 << 16;
    private static final String CHANNEL_ID = "noise_generator";
    private static final int NOTIFICATION_ID = 1011;

    /**
     * Static so screens can register whether or not a service is running.
     */
    private static final ArrayList<PercentListener> listeners = new ArrayList<>();
    private static int lastPercent = -1;
    private static Date stopTimestamp = new Date();
    private static int stopReasonId;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile PhononMutable pending;
    private volatile boolean running;
    private Thread player;

    public static void addPercentListener(PercentListener listener) {
        listeners.add(listener);
        // The new listener hears the current state at once instead of waiting for the next change.
        listener.onNoiseServicePercentChange(lastPercent, stopTimestamp, stopReasonId);
    }

    public static void removePercentListener(PercentListener listener) {
        listeners.remove(listener);
    }

    /** Stops the noise; stopReasonId (a string) says why. */
    public static void stopNow(Context context, int stopReasonId) {
        // Set before stopping so the -1 report from onDestroy carries this reason.
        NoiseService.stopReasonId = stopReasonId;
        context.stopService(new Intent(context, NoiseService.class));
    }

    private static void report(int percent) {
        lastPercent = percent;
        for (PercentListener listener : new ArrayList<>(listeners)) {
            listener.onNoiseServicePercentChange(percent, stopTimestamp, stopReasonId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PhononMutable phonon = new PhononMutable();
        // stopSelf(startId) stops the service only if no later start request has arrived.
        if (!phonon.readIntent(intent)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        startForeground(NOTIFICATION_ID, notification());
        // With a player already running, a new start only replaces pending; the thread picks it up
        // before its next chunk.
        pending = phonon;
        if (player == null) {
            running = true;
            player = new Thread(this::play, "NoiseService");
            player.start();
        }
        return START_NOT_STICKY;
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.zaoshengchanshenqi), NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, NoiseGeneratorActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.bofangzhong)
                .setContentTitle(getString(R.string.zaoshengchanshenqi))
                .setContentText(getString(R.string.noise_notification_text))
                .setContentIntent(open)
                .setOngoing(true)
                .build();
    }

    private void play() {
        int min = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 8192), AudioTrack.MODE_STREAM);
        track.play();
        float[] block = null;
        PhononMutable phonon = null;
        short[] chunk = new short[4096];
        long sample = 0;
        while (running) {
            // pending is set before the thread starts, so the first pass always renders and block
            // is never read while null. Changes are found by reference, so every start request
            // renders again, even with equal settings.
            PhononMutable next = pending;
            if (next != phonon) {
                phonon = next;
                // Posted to the main thread, where listeners and lastPercent are used; 0 is
                // reported before rendering and 100 after it.
                main.post(() -> report(0));
                block = render(phonon);
                main.post(() -> report(100));
            }
            // period is in tenths of a second: 100 gives 10 s, or 441000 samples per volume cycle.
            // minVol 100 makes low 1 and the volume constant.
            double periodSamples = phonon.getPeriod() / 10.0 * SAMPLE_RATE;
            double low = phonon.getMinVol() / 100.0;
            for (int i = 0; i < chunk.length; i++, sample++) {
                // The volume swings as a cosine between 100% and minVol once a period.
                double volume = low + (1 - low) * (0.5 + 0.5 * Math.cos(2 * Math.PI * sample / periodSamples));
                // sample % BLOCK repeats the block about every 1.49 s (65536 / 44100), while the
                // volume phase runs on the same running count, so it does not restart with the
                // block.
                chunk[i] = (short) Math.round(block[(int) (sample % BLOCK)] * volume * Short.MAX_VALUE);
            }
            // In stream mode write blocks until the track has room, which paces the loop to the
            // playback rate.
            track.write(chunk, 0, chunk.length);
        }
        track.stop();
        track.release();
    }

    /** One loop of noise: random phases, band levels as magnitudes, peak at 0.9. */
    static float[] render(Phonon phonon) {
        double[] re = new double[BLOCK];
        double[] im = new double[BLOCK];
        Random random = new Random();
        for (int k = 1; k < BLOCK / 2; k++) {
            // Bin k sits at k * 44100 / 65536 Hz, about 0.67 Hz apart.
            double level = level(phonon, (double) k * SAMPLE_RATE / BLOCK);
            double phase = random.nextDouble() * 2 * Math.PI;
            re[k] = level * Math.cos(phase);
            im[k] = level * Math.sin(phase);
            // Mirroring each bin as its complex conjugate makes the spectrum conjugate-symmetric,
            // as a real signal needs, so only re is read after the transform. Bins 0 and BLOCK/2
            // stay 0.
            re[BLOCK - k] = re[k];
            im[BLOCK - k] = -im[k];
        }
        FFT.transform(re, im, true);
        double peak = 0;
        for (double v : re) peak = Math.max(peak, Math.abs(v));
        float[] block = new float[BLOCK];
        for (int i = 0; i < BLOCK; i++) {
            // Scaling to 0.9 of the peak leaves headroom below full scale; all-zero bars give peak
            // 0 and a silent block.
            block[i] = peak == 0 ? 0 : (float) (re[i] / peak * 0.9);
        }
        return block;
    }

    /** Band level at a frequency: bands sit at 20·1000^(i/31) Hz, levels between them blend. */
    private static double level(Phonon phonon, double freq) {
        // The frequency is clamped to 20..20000 Hz and placed on the 0..31 band scale along a log
        // axis: 632 Hz gives 632/20 = 31.6, whose log base 1000 is 0.5, so position 15.5 and an
        // even blend of bars 15 and 16.
        double position = Math.log(Math.max(20, Math.min(20000, freq)) / 20) / Math.log(1000) * (PhononMutable.BAND_COUNT - 1);
        int i = (int) Math.floor(position);
        if (i >= PhononMutable.BAND_COUNT - 1) return phonon.getBar(PhononMutable.BAND_COUNT - 1);
        double t = position - i;
        return phonon.getBar(i) * (1 - t) + phonon.getBar(i + 1) * t;
    }

    @Override
    public void onDestroy() {
        running = false;
        if (player != null) {
            try {
                // Joining makes sure the track is stopped and released before the service
                // finishes; it returns once the current write is done.
                player.join();
            } catch (InterruptedException ignored) {
            }
            player = null;
        }
        // Drops any 0 or 100 report still queued from the thread, so -1 is the last state
        // listeners see.
        main.removeCallbacksAndMessages(null);
        stopForeground(true);
        stopTimestamp = new Date();
        report(-1);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
