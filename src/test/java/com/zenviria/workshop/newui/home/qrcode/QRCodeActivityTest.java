/*
 * Drives the QR code hub screen end to end under Robolectric. Tests start the hub, follow its
 * buttons into the QR and bar code maker screens, feed it picked pictures and fake camera frames,
 * and check the text that comes back through QRCodeActivity.decode or the result view. hub builds
 * the activity through setup, and startHub and follow reuse it. shown pulls the bitmap out of the
 * image view, and png writes a bitmap to a file URI for a pick result. Each test builds its own
 * activity, so the tests share no state.
 */
package com.zenviria.workshop.newui.home.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.qrcode.scaner.RxQRCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    /**
     * Returns the controller rather than the activity so a test can still drive later lifecycle
     * steps, such as the pause in the camera test; setup has already taken the activity through
     * create, start and resume.
     */
    private static ActivityController<QRCodeActivity> hub() {
        // as StartActivityUtils.onHomeClick starts home item 9
        return Robolectric.buildActivity(QRCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)).setup();
    }

    private static QRCodeActivity startHub() {
        return hub().get();
    }

    /**
     * Assumes the image view holds a BitmapDrawable; any other drawable, or none, fails the cast
     * and so fails the test.
     */
    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.erweima_image)).getDrawable()).getBitmap();
    }

    /**
     * Clicks the button, checks that the next started intent names the expected class, then builds
     * that activity from that same intent so any extras the hub set reach it.
     */
    private static <T extends Activity> T follow(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void qrCodeMadeFromTextDecodesBack() {
        // No button is pressed after typing, so the maker screen has to redraw its code from the
        // text change alone.
        CodeToolActivity tool = follow(startHub(), R.id.qr_make_qr, CodeToolActivity.class);
        ((EditText) tool.findViewById(R.id.et_qr_code)).setText("二维码 hello 123");
        // Decoding the shown bitmap closes the loop: the typed text, including its non-ASCII
        // characters, must come back unchanged.
        assertEquals("二维码 hello 123", QRCodeActivity.decode(shown(tool)));
    }

    @Test
    public void barCodeRoundTrips() {
        TiaoXingmaActivity tool = follow(startHub(), R.id.qr_make_bar, TiaoXingmaActivity.class);
        ((EditText) tool.findViewById(R.id.et_qr_code)).setText("ABC-12345");
        assertEquals("ABC-12345", QRCodeActivity.decode(shown(tool)));
        // The bar code screen also prints the encoded content as plain text beside the image.
        assertEquals("ABC-12345", ((TextView) tool.findViewById(R.id.numberCode)).getText().toString());
    }

    @Test
    public void pickedPictureDecodesAndBlankPictureIsReported() throws Exception {
        QRCodeActivity hub = startHub();
        hub.findViewById(R.id.qr_album).performClick();
        // The pick intent is read back rather than built here, so receiveResult answers the
        // request the hub actually made.
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // An all-white picture holds no code, so the hub must report not found instead of showing
        // a result.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        // The result carries only a file URI in the cache directory, so the hub has to load the
        // picture itself.
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png(hub, blank)));
        assertEquals(hub.getString(R.string.qr_not_found), ShadowToast.getTextOfLatestToast());

        // A real code made with the app's own RxQRCode is decoded from the picked file into the
        // result text.
        Bitmap code = RxQRCode.create("https://example.org/扫一扫", 600, 4, 0xFFFFFFFF, 0xFF000000, null);
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png(hub, code)));
        assertEquals("https://example.org/扫一扫", ((TextView) hub.findViewById(R.id.qr_result_text)).getText().toString());
    }

    @Test
    public void cameraFrameDecodesOnceCameraIsGranted() throws Exception {
        // Granted before the activity is built, so the permission is already in place at its first
        // lifecycle step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<QRCodeActivity> controller = hub();
        QRCodeActivity hub = controller.get();
        // Setup alone opens no camera; the camera is expected only once the preview surface
        // exists.
        assertNull(hub.camera);
        SurfaceView preview = hub.findViewById(R.id.qr_preview);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric never creates a real surface, so every callback registered on the fake
        // holder is called by hand to simulate surfaceCreated.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = hub.camera;
        assertEquals(true, shadowOf(camera).isPreviewing());

        Camera.Size size = camera.getParameters().getPreviewSize();
        // a bar code upright on the portrait screen lies across the landscape camera frame
        BitMatrix upright = new Code128Writer().encode("camera-42", BarcodeFormat.CODE_128, size.height, size.width);
        // NV21 is a full-size luma plane followed by interleaved chroma at quarter resolution, so
        // it takes w*h*3/2 bytes; a 640×480 frame would need 307200 + 153600 = 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame is pure grey-scale; the luma bytes are overwritten
        // below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // 16 and 235 are the video-range black and white luma levels. upright is height
                // wide and width tall, so frame pixel (x, y) takes upright's column height−1−y and
                // row x: frame row 0 reads the code's last column, a quarter turn from upright.
                nv21[y * size.width + x] = upright.get(size.height - 1 - y, x) ? (byte) 16 : (byte) 235;
            }
        }
        // Hands the bytes to whatever preview callback the activity registered, as a camera
        // delivering a frame would.
        shadowOf(camera).invokePreviewCallback(nv21);
        assertEquals("camera-42", ((TextView) hub.findViewById(R.id.qr_result_text)).getText().toString());

        // Pausing the screen must release the camera.
        controller.pause();
        assertEquals(true, shadowOf(camera).isReleased());
    }

    /**
     * PNG is lossless, so the decoder sees exactly the pixels drawn; createTempFile gives each
     * call its own file, so the two pictures in one test never overwrite each other.
     */
    private static Uri png(Activity activity, Bitmap bitmap) throws Exception {
        File file = File.createTempFile("pick", ".png", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
