/*
 * Drives Camera2Activity through its lifecycle under Robolectric, with the camera replaced by the
 * DeviceCamera shadow and sensor readings pushed through a shadow sensor manager. Each test opens
 * the main screen and runs its measure flow to get the launch intent, then feeds one fixed
 * accelerometer and magnetometer reading. It checks the distance text, the overlay shift, the mode
 * dialogs and the stored rows. Rows go through the application's real PictureInfoDao, and their
 * count is the signal that a save finished.
 */
package com.lordavia.camerarange;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.camerarange.constant.PrefKeys;
import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.db.xddistance.PictureInfoDao;
import com.lordavia.zyyvx.distancemeter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen, reached through the main screen's measure flow. The device is held sideways,
 * tilted so that its roll is 45° and its pitch about 35.3°.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Camera2ActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private ShadowSensorManager sensors;
    private PictureInfoDao dao;
    private ActivityController<Camera2Activity> controller;

    @Before
    public void setUp() {
        // Grants the camera feature and both permissions up front; the permission test takes one
        // away again.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        // busy is static on the shadow, so it is reset here, or a test that set it would leak into
        // the next.
        DeviceCamera.busy = false;
        // The DAO comes from the running BaseApplication, so the tests count and load the same
        // table the activity writes.
        dao = BaseApplication.getInstance().getPictureInfoDao();
    }

    /** Measure on the main screen: the distance measure, with the given height. */
    private Camera2Activity open(int height) {
        Intent intent = MainActivityTest.measure(Robolectric.buildActivity(MainActivity.class).setup().get(), height);
        controller = Robolectric.buildActivity(Camera2Activity.class, intent).setup();
        return controller.get();
    }

    private String tilt(Camera2Activity activity) {
        // The text is read right after both events, so the result is expected to be updated within
        // the sensor callbacks.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{-1, -1, 1}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[]{0, 30, 0}).build());
        return ((TextView) activity.findViewById(R.id.tv_result2)).getText().toString();
    }

    private void takePhoto(Camera2Activity activity, int rows) throws InterruptedException {
        activity.findViewById(R.id.btn_takephoto2).performClick();
        // The button is expected to stop taking clicks while a photo is in progress.
        assertFalse(activity.findViewById(R.id.btn_takephoto2).isClickable());
        // Saving is not awaited directly, so this polls up to 1000 times at 10 ms, about 10 s,
        // idling the looper each round until the row count is reached.
        for (int i = 0; i < 1000 && dao.count() < rows; i++) {
            Thread.sleep(10);
            MainActivityTest.idle();
        }
        assertEquals(rows, dao.count());
    }

    private void chooseMode(Camera2Activity activity, int which) {
        // The mode dialog is looked up by the tag "1" and must not be cancelable, so the user has
        // to pick a mode.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("1")).getDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(which).performClick();
        MainActivityTest.idle();
    }

    private int visibility(Camera2Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void withoutPermissionsRequestsThemAndOpensOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera2Activity activity = open(170);
        // The request uses code 2, which onRequestPermissionsResult is later fed back with; no
        // view is added to the bottom frame while the permission is missing.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fl_bottom_view)).getChildCount());
        controller.pause();
        // Pausing during the permission prompt must not finish the activity, unlike the ordinary
        // pause tested below.
        assertFalse(activity.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Replays the grant as the system would, with one result per requested permission; only
        // then does resume add the view.
        activity.onRequestPermissionsResult(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fl_bottom_view)).getChildCount());
    }

    @Test
    public void opensCameraWithFocalLengthFocusAndMetering() {
        Camera2Activity activity = open(170);
        // The camera's focal length is expected in preferences under "focallength", compared
        // exactly with a delta of 0.
        assertEquals(DeviceCamera.FOCAL_LENGTH, app.getSharedPreferences(PrefKeys.defaultPrefName, Context.MODE_PRIVATE).getFloat("focallength", 0), 0);
        Camera.Parameters parameters = DeviceCamera.opened.getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getFocusMode());
        assertEquals(600, parameters.getMeteringAreas().get(0).weight);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fl_bottom_view)).getChildCount());
    }

    @Test
    public void busyCameraDialogOkFinishes() {
        DeviceCamera.busy = true;
        // A camera reported busy leads to the message dialog whose OK finishes the activity.
        MainActivityTest.messageOkFinishes(open(170), R.string.sorry_without_camera_permission);
    }

    @Test
    public void tiltGivesDistanceAndMovesOverlay() {
        Camera2Activity activity = open(180);
        assertEquals("180.0", ((TextView) activity.findViewById(R.id.tv_target_man)).getText().toString());
        // With the fixed tilt, 180 cm gives 1.68; the other tests expect 1.58 for 170 and 1.38 for
        // 150, i.e. 0.10 per 10 cm.
        assertEquals("1.68", tilt(activity));
        // The same reading moves the cross 70 px sideways.
        assertEquals(70f, activity.findViewById(R.id.rect_camera2).getTranslationX(), 0);
    }

    @Test
    public void helpButtonOpensHelp() {
        Camera2Activity activity = open(170);
        activity.findViewById(R.id.img_camera_help).performClick();
        MainActivityTest.idle();
        assertTrue(((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_help")).getDialog().isShowing());
    }

    @Test
    public void targetHeightChangesNextResults() {
        Camera2Activity activity = open(170);
        activity.findViewById(R.id.tv_target_man).performClick();
        MainActivityTest.idle();
        // The target-height dialog is found by the tag "camera2_dialog" and set to 150 through the
        // shared helper.
        MainActivityTest.chooseHeight(activity.getFragmentManager().findFragmentByTag("camera2_dialog"), 150);
        assertEquals("150.0", ((TextView) activity.findViewById(R.id.tv_target_man)).getText().toString());
        assertEquals("1.38", tilt(activity));
    }

    @Test
    public void simplePhotoIsSavedRecordedAndListed() throws Exception {
        Camera2Activity activity = open(170);
        tilt(activity);
        takePhoto(activity, 1);
        PictureInfo row = dao.loadAll().get(0);
        // The stored distance text equals the reading shown before the shot, 1.58 for 170 cm.
        assertEquals("1.58", row.getDistance());
        // The toast is expected to end with the saved file's path.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(row.getPath()));
        Bitmap saved = BitmapFactory.decodeFile(row.getPath());
        // The saved image is 820 × 480, and its centre pixel (410, 240), half of each size, is
        // expected to be red.
        assertEquals(820, saved.getWidth());
        assertEquals(480, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(410, 240));

        // The preview is stopped after the shot, and the mode choice restarts it.
        assertFalse(shadowOf(DeviceCamera.opened).isPreviewing());
        chooseMode(activity, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        // Staying in simple mode keeps the required-distance text hidden and leaves the reading
        // unchanged.
        assertEquals(View.GONE, visibility(activity, R.id.tv_req_distance));
        assertEquals("1.58", tilt(activity));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A freshly built MainActivity loads the table, so its grid holds the one new row.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "de")
    public void distanceModePhotoReturnsToSimpleMode() throws Exception {
        Camera2Activity activity = open(170);
        tilt(activity);
        takePhoto(activity, 1);
        chooseMode(activity, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        assertEquals(View.VISIBLE, visibility(activity, R.id.tv_req_distance));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tv_req_title));
        // Distance mode shows 3,16 for the same tilt, twice the simple-mode 1,58.
        assertEquals("3,16", tilt(activity));

        takePhoto(activity, 2);
        // The distance-mode reading is what gets stored for the second photo.
        assertEquals("3,16", dao.loadAll().get(1).getDistance());
        // After that photo the hints are hidden again, the preview runs, and the reading is back
        // to 1,58.
        assertEquals(View.GONE, visibility(activity, R.id.tv_req_distance));
        assertEquals(View.GONE, visibility(activity, R.id.tv_req_title));
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        assertEquals("1,58", tilt(activity));
    }

    @Test
    public void pauseUnregistersSensorsAndFinishes() {
        Camera2Activity activity = open(170);
        assertTrue(sensors.hasListener(activity, accelerometer));
        controller.pause();
        // An ordinary pause removes every sensor listener and finishes the activity; the camera is
        // expected to be released after the stop and destroy that follow.
        assertTrue(sensors.getListeners().isEmpty());
        assertTrue(activity.isFinishing());
        controller.stop().destroy();
        assertTrue(shadowOf(DeviceCamera.opened).isReleased());
    }
}
