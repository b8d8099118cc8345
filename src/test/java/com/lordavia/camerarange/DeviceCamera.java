/*
 * Camera.open, getParameters and takePicture are swapped for tests through a Robolectric shadow.
 * Its state is static, so a test sets busy before the code under test opens the camera and can
 * read opened afterwards. The picture reaches the jpeg callback only after the main looper runs,
 * so a test must idle that looper before checking the result.
 */
package com.lordavia.camerarange;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The test host's camera, where Robolectric's ShadowCamera differs from a device: it reports a
 * focal length, hands a real JPEG picture to the looper of the thread that opened it, and fails to
 * open while another app holds it (busy).
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    static final float FOCAL_LENGTH = 4.25f;
    /**
     * When true, open() throws instead of opening; nothing in this class ever clears it, so a test
     * that sets it must reset it.
     */
    static boolean busy;
    /**
     * The last Camera that open() returned, kept so tests can reach the same instance the app
     * holds.
     */
    static Camera opened;
    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open() {
        if (busy) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        opened = ShadowCamera.open();
        return opened;
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        // Parameters keeps every value as a string, so the float is written as "4.25" and
        // getFocalLength() parses it back.
        parameters.set("focal-length", "" + FOCAL_LENGTH);
        // Makes getMaxNumMeteringAreas() report 1.
        parameters.set("max-num-metering-areas", 1);
        return parameters;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        // The shutter and raw callbacks are never called; only jpeg gets data: a solid blue
        // 1640x1200 frame compressed at quality 90.
        Bitmap picture = Bitmap.createBitmap(1640, 1200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] data = out.toByteArray();
        // Posted rather than called directly, so jpeg runs only when the main looper is idled.
        // jpeg must not be null, because the lambda calls it without a check.
        new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(data, camera));
    }
}
