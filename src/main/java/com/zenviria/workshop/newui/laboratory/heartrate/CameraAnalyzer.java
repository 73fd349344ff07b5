/*
 * Streams tiny frames from the rear camera on a background thread and turns each one into a single
 * brightness number for a callback. start() creates the handler thread, picks a back-facing camera
 * that reports a flash and a stream map, and opens it. The open callback then builds a capture
 * session whose repeating request feeds a 64x64 YUV ImageReader and, optionally, a preview
 * surface. Each frame's central luma average goes to FrameCallback.onFrame with a wall-clock
 * timestamp, exposure is fixed, and the torch follows setFlashEnabled. stop() waits briefly for a
 * pending open through the semaphore, closes the session, device and reader, then ends the thread.
 */
package com.zenviria.workshop.newui.laboratory.heartrate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CameraAnalyzer {

    private static final String TAG = "CameraAnalyzer";
    /**
     * The reader is requested at this size, but extractRedChannel reads the width and height from
     * each Image rather than from these constants.
     */
    private static final int PREVIEW_WIDTH = 64;
    private static final int PREVIEW_HEIGHT = 64;

    /**
     * Receives the mean luma (0 to 255) of a frame's center region and System.currentTimeMillis()
     * at processing time; it is invoked on the background handler thread, not the UI thread.
     */
    public interface FrameCallback { void onFrame(float value, long timestampMs); }

    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    /**
     * Kept after the session starts so that setFlashEnabled can change the flash mode and resubmit
     * the same request.
     */
    private CaptureRequest.Builder requestBuilder;
    private ImageReader imageReader;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private String cameraId;
    private FrameCallback callback;
    /**
     * Read whenever the request is built, so a value set before the session exists still takes
     * effect once onOpened builds it.
     */
    private boolean isFlashEnabled = false;
    // Held while an openCamera call awaits its first callback, so stop() waits for it.
    private final Semaphore cameraOpenCloseLock = new Semaphore(1);

    @SuppressLint("MissingPermission")
    public void start(Context context, Surface previewSurface, FrameCallback callback) {
        // Stored before the thread starts, because frames arrive on that thread and read this
        // field.
        this.callback = callback;
        startBackgroundThread();
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraId = getRearCameraId(manager);
            // When no camera matches, start returns after the background thread has already been
            // started; stop() still ends it.
            if (cameraId == null) { Log.e(TAG, "No suitable camera found"); return; }
            // Taken before openCamera and handed over to the StateCallback, which releases it once
            // the device is opened, disconnected or has failed.
            cameraOpenCloseLock.acquireUninterruptibly();
            try {
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                // Stops a second release, since onOpened can be followed by onDisconnected or
                // onError for the same device, which would otherwise add an extra permit.
                private boolean lockHeld = true;
                private void releaseLock() {
                    if (lockHeld) { lockHeld = false; cameraOpenCloseLock.release(); }
                }
                @Override public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    // The lock is released in finally, so stop() is not left waiting if session
                    // setup throws.
                    try { createCameraPreviewSession(previewSurface); } finally { releaseLock(); }
                }
                @Override public void onDisconnected(CameraDevice camera) {
                    camera.close(); cameraDevice = null;
                    releaseLock();
                }
                @Override public void onError(CameraDevice camera, int error) {
                    camera.close(); cameraDevice = null;
                    releaseLock();
                }
            }, backgroundHandler);
            } catch (CameraAccessException | RuntimeException e) {
                // If openCamera throws, no callback will come, so the permit is returned here; a
                // CameraAccessException is then printed by the outer catch, while a
                // RuntimeException reaches the caller.
                cameraOpenCloseLock.release();
                throw e;
            }
        } catch (CameraAccessException e) { e.printStackTrace(); }
    }

    private String getRearCameraId(CameraManager manager) throws CameraAccessException {
        for (String id : manager.getCameraIdList()) {
            CameraCharacteristics chars = manager.getCameraCharacteristics(id);
            Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
            // Only a back-facing lens with both a stream configuration map and a flash unit
            // qualifies; the first such id in list order is chosen.
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Boolean hasFlash = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (map != null && hasFlash) return id;
            }
        }
        return null;
    }

    private void createCameraPreviewSession(Surface previewSurface) {
        try {
            // With three buffers and acquireLatestImage, the listener skips frames that queued up
            // and processes only the newest one.
            imageReader = ImageReader.newInstance(PREVIEW_WIDTH, PREVIEW_HEIGHT, ImageFormat.YUV_420_888, 3);
            imageReader.setOnImageAvailableListener(reader -> {
                Image image = reader.acquireLatestImage();
                if (image == null) return;
                // Closing in finally returns the buffer to the reader; if images were not closed,
                // all three slots would fill and no more frames would be delivered.
                try {
                    float redAvg = extractRedChannel(image);
                    if (callback != null) callback.onFrame(redAvg, System.currentTimeMillis());
                } finally { image.close(); }
            }, backgroundHandler);

            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            if (previewSurface != null) requestBuilder.addTarget(previewSurface);
            requestBuilder.addTarget(imageReader.getSurface());
            disableAutoExposure();
            updateFlashMode();
            // The outputs must match the request targets, and the preview surface is optional.
            // With a null handler, the session callbacks run on the calling thread's looper, which
            // is the background thread because onOpened runs there.
            cameraDevice.createCaptureSession(
                previewSurface != null
                        ? Arrays.asList(previewSurface, imageReader.getSurface())
                        : Arrays.asList(imageReader.getSurface()),
                new CameraCaptureSession.StateCallback() {
                    @Override public void onConfigured(CameraCaptureSession s) {
                        // stop() may have closed the device while configuration was pending; in
                        // that case the new session is not used.
                        if (cameraDevice == null) return;
                        session = s;
                        try { session.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler); }
                        catch (CameraAccessException e) { e.printStackTrace(); }
                    }
                    @Override public void onConfigureFailed(CameraCaptureSession s) {
                        Log.e(TAG, "Configuration Failed");
                    }
                }, null);
        } catch (CameraAccessException e) { e.printStackTrace(); }
    }

    private void disableAutoExposure() {
        if (requestBuilder == null) return;
        // Auto exposure is turned off so that brightness changes come from the scene rather than
        // from the camera re-adjusting; exposure is 10,000,000 ns (10 ms) at sensitivity 800.
        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, 10_000_000L);
        requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, 800);
    }

    private void updateFlashMode() {
        if (requestBuilder == null) return;
        // Torch mode keeps the LED lit for every frame instead of firing it once.
        requestBuilder.set(CaptureRequest.FLASH_MODE, isFlashEnabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
    }

    public void setFlashEnabled(boolean enabled) {
        this.isFlashEnabled = enabled;
        // Before the session exists, only the flag is stored; after that, the repeating request is
        // rebuilt and replaces the old one.
        if (session != null && requestBuilder != null) {
            updateFlashMode();
            try { session.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler); }
            catch (CameraAccessException e) { e.printStackTrace(); }
        }
    }

    /**
     * Averages the Y (luma) plane bytes of a central square. For example, a 64x64 image gives a
     * margin of 16, rows and columns 16 to 47, and 1024 samples; the & 0xFF turns signed bytes
     * into 0 to 255.
     */
    private float extractRedChannel(Image image) {
        Image.Plane yPlane = image.getPlanes()[0];
        ByteBuffer yBuffer = yPlane.getBuffer();
        int rowStride = yPlane.getRowStride();
        int pixelStride = yPlane.getPixelStride();
        int width = image.getWidth(); int height = image.getHeight();
        long sum = 0; int count = 0;
        // Same margin (a quarter of the width) on every side
        int sx = width / 4;
        for (int row = sx; row < height - sx; row++) {
            for (int col = sx; col < width - sx; col++) {
                // Offsets use the plane's row and pixel strides, because rows may be padded beyond
                // the image width.
                int idx = row * rowStride + col * pixelStride;
                sum += (yBuffer.get(idx) & 0xFF);
                count++;
            }
        }
        // Returns 0 when the sampled window is empty.
        return count > 0 ? (float) sum / count : 0f;
    }

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            // quitSafely lets already-queued messages run before the looper ends, and join then
            // waits for the thread; the fields are cleared only if the join completes.
            backgroundThread.quitSafely();
            try { backgroundThread.join(); backgroundThread = null; backgroundHandler = null; }
            catch (InterruptedException e) { e.printStackTrace(); }
        }
    }

    public void stop() {
        // A pending open is waited for, but at most 2.5 s, since its callback may never come.
        try {
            // The result is ignored, so teardown proceeds whether or not the permit was obtained.
            cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (session != null) { session.close(); session = null; }
        if (cameraDevice != null) { cameraDevice.close(); cameraDevice = null; }
        if (imageReader != null) { imageReader.close(); imageReader = null; }
        // One permit is left even when the wait timed out, so the next start can open again.
        cameraOpenCloseLock.drainPermits();
        cameraOpenCloseLock.release();
        stopBackgroundThread();
    }
}
