/*
 * Turns a screen-capture grant into an MP4 recording. onStartCommand goes foreground, builds a
 * MediaProjection from the result code and data extras, and prepares a MediaRecorder whose input
 * surface feeds a mirroring virtual display. It then starts the recorder. The three objects stay
 * in fields until onDestroy stops and releases them. That happens after stopService, after
 * stopSelf on a setup failure, or when the projection itself stops. Each service instance makes
 * one recording; further start commands are ignored while a projection exists.
 */
package com.zenviria.workshop.newui.home.led.capture_screen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;

import java.io.File;

/**
 * Records the screen to an MP4 under the app's Movies folder while it runs (a media projection
 * needs a foreground service). BaseRecordActivity starts it with the capture grant and stops it.
 */
public class ScreenRecordService extends Service {

    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_DATA = "data";
    private static final String CHANNEL_ID = "screen_record";

    private MediaProjection mProjection;
    private MediaRecorder mRecorder;
    private VirtualDisplay mVirtualDisplay;

    public static File getVideoDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before any check. A service started for the foreground must call startForeground
        // promptly, and from Android Q a media projection can be obtained only by a foreground
        // service of type mediaProjection.
        startForegroundNotice();
        // A null intent or a second start while already recording leaves the current state
        // untouched.
        if (intent == null || mProjection != null) {
            return START_NOT_STICKY;
        }
        try {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mProjection = manager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0),
                    intent.getParcelableExtra(EXTRA_DATA));
            // If the projection ends from outside, the service stops itself and onDestroy releases
            // the recorder and display.
            mProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopSelf();
                }
            }, null);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // encoders want even sizes
            int width = metrics.widthPixels / 2 * 2;
            // Example: 1081 x 2341 becomes 1080 x 2340.
            int height = metrics.heightPixels / 2 * 2;
            File dir = getVideoDir(this);
            dir.mkdirs();
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder, size, rate and
            // bitrate, output file, then prepare. Calls out of order throw, and the catch below
            // handles that.
            mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setVideoSize(width, height);
            mRecorder.setVideoFrameRate(30);
            // 6 * 1024 * 1024 = 6,291,456 bits a second.
            mRecorder.setVideoEncodingBitRate(6 * 1024 * 1024);
            // The millisecond timestamp gives each recording its own file.
            mRecorder.setOutputFile(new File(dir, "led_" + System.currentTimeMillis() + ".mp4").getAbsolutePath());
            mRecorder.prepare();
            // getSurface is usable only after prepare. The virtual display mirrors the screen onto
            // it at the display's density.
            mVirtualDisplay = mProjection.createVirtualDisplay("led_record", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mRecorder.getSurface(), null, null);
            // Started last, once the display is feeding its surface.
            mRecorder.start();
        } catch (Exception e) {
            // Anything created before the failure stays in the fields; stopSelf leads to
            // onDestroy, which releases it.
            LogUtils.Sming("ScreenRecordService", e);
            stopSelf();
        }
        // The system does not restart the service by itself after killing it.
        return START_NOT_STICKY;
    }

    private void startForegroundNotice() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.led_record_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.led_recording))
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the foreground type must name media projection; both branches use
            // notification id 1.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRecorder != null) {
            try {
                // Stopping first finalises the MP4 file before the recorder is released.
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stopped before any frame was written
                LogUtils.Sming("ScreenRecordService", e);
            }
            mRecorder.release();
            mRecorder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mProjection != null) {
            // A stopped projection cannot be restarted, so the next recording needs a new grant.
            mProjection.stop();
            mProjection = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
