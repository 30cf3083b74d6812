/*
 * Robolectric tests for the scanning module. They cover the capture screen decoding a QR code from
 * fed preview frames and returning its text as a result, and the result screen showing text. They
 * also cover the profile screen encoding text as a QR image, saving it and drawing while paused,
 * and CardUtils.getVerifyNumber.
 */
package com.dravefen.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.scan.activity.QrcodeCaptureActivity;
import com.dravefen.scan.activity.QrcodeProfileActivity;
import com.dravefen.scan.activity.QrcodeResultActivity;
import com.dravefen.scan.camera.CameraManager;
import com.dravefen.scan.qrcode.QRCodeEncoder;
import com.dravefen.scan.utils.CardUtils;
import com.dravefen.scan.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void scanReturnsQrcodeTextToCaller() throws Exception {
        // Camera permission is granted up front so the capture screen can use the camera.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<QrcodeCaptureActivity> controller = Robolectric.buildActivity(QrcodeCaptureActivity.class,
                new Intent(mApp, QrcodeCaptureActivity.class).putExtra("needResult", true)).setup();
        QrcodeCaptureActivity activity = controller.get();
        // The test calls surfaceCreated itself so that CameraManager holds a camera whose preview
        // size and callback the test can reach.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // NV21 预览帧: 白底, Y 平面中间放一个二维码
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The buffer is sized as NV21 needs. A 640x480 preview, for example, takes 307200 luma
        // bytes plus 153600 chroma bytes.
        Arrays.fill(frame, (byte) 255);
        // A blank frame holds no code, so the screen must stay open. Passing a copy keeps the
        // drawing done later out of the buffer already handed over.
        feedFrame(camera, frame.clone(), activity);
        assertFalse(activity.isFinishing());

        // The text is encoded as a 240x240 pixel matrix that is then painted into the luma plane.
        BitMatrix code = new QRCodeWriter().encode("https://www.dravefen.com/u/8", BarcodeFormat.QR_CODE, 240, 240);
        // Centred offsets: for a 640x480 preview, left = 200 and top = 120.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // A luma index is row times width plus column; writing 0 turns each dark
                    // module black.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        feedFrame(camera, frame, activity);
        // A decoded frame finishes the screen with RESULT_OK and puts the text under
        // Constants.KEY_RESULT_TEXT.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://www.dravefen.com/u/8", shadowOf(activity).getResultIntent().getStringExtra(Constants.KEY_RESULT_TEXT));
        controller.pause();
    }

    /** 把一帧交给相机的预览回调, 等到扫描结束或又请求了下一帧 */
    private static void feedFrame(Camera camera, byte[] frame, Activity activity) throws InterruptedException {
        // Hands the frame to the preview callback registered on the shadow camera.
        shadowOf(camera).invokePreviewCallback(frame);
        // Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper each round so
        // that work posted back from decoding runs. It returns early when the screen is finishing
        // or CameraManager's mPreviewHandler is non-null. Otherwise it returns without failing,
        // leaving the outcome to the caller's assertions.
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.isFinishing() || ReflectionHelpers.getField(CameraManager.get(), "mPreviewHandler") != null) {
                return;
            }
        }
    }

    @Test
    public void resultScreenShowsText() {
        QrcodeResultActivity activity = Robolectric.buildActivity(QrcodeResultActivity.class,
                new Intent(mApp, QrcodeResultActivity.class).putExtra(Constants.KEY_RESULT_TEXT, "扫描结果文字")).setup().get();
        assertEquals("扫描结果文字", ((TextView) activity.findViewById(R.id.result_text)).getText().toString());
    }

    @Test
    public void profileShowsAndSavesQrcodeOfText() throws Exception {
        QrcodeProfileActivity activity = Robolectric.buildActivity(QrcodeProfileActivity.class,
                new Intent(mApp, QrcodeProfileActivity.class).putExtra(QRCodeEncoder.ENCODE_DATA, "我的邀请码 A8")).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrcode_view)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // Decoding the displayed bitmap with ZXing's reader proves the round trip, including the
        // non-ASCII text.
        assertEquals("我的邀请码 A8", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        shadowOf(activity).clickMenuItem(R.id.qrcode_save);
        // File.length() is 0 for a missing file, so this checks both that the save ran and that it
        // wrote bytes.
        assertTrue(new File(Utils.getImagePath() + "qrcode_me.jpg").length() > 0);
    }

    /**
     * NATIVE graphics mode makes the drawing below real. The test has no assertion and passes as
     * long as drawing the image view of a paused screen throws nothing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileStillDrawsWhilePausedButVisible() {
        ActivityController<QrcodeProfileActivity> controller = Robolectric.buildActivity(QrcodeProfileActivity.class,
                new Intent(mApp, QrcodeProfileActivity.class).putExtra(QRCodeEncoder.ENCODE_DATA, "我的邀请码 A8")).setup();
        controller.pause();
        ImageView view = (ImageView) controller.get().findViewById(R.id.qrcode_view);
        // createBitmap throws for a zero width or height, so this also needs the view to have been
        // laid out with a real size.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void verifyNumberOfIdWithLetterIsNull() {
        // The first string's check character comes back as "X". The second, with a letter O in
        // place of a digit, gives null.
        assertEquals("X", new CardUtils().getVerifyNumber("11010519491231002X"));
        assertNull(new CardUtils().getVerifyNumber("1101O519491231002X"));
    }
}
