/*
 * Shows a camera preview and keeps estimating a distance from the device's accelerometer and
 * magnetometer readings and a target height, writing it into resultText on every sensor event. A
 * shutter press takes a picture, which is centre-cropped to 820×480, marked with a red cross,
 * saved as PNG and recorded with the displayed distance and a timestamp through a background
 * database insert. simpleMode picks both the distance formula and the picture callback. After a
 * simple-mode shot the preview stays stopped until the TargetHeightDialog callbacks restart it and
 * set the mode. The camera opens only once permissions are granted, and setting it up attaches the
 * preview.
 */
package com.lordavia.camerarange;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.util.MediaFileUtils;
import com.lordavia.camerarange.util.PrefsUtils;
import com.lordavia.camerarange.view.CameraPreview;
import com.lordavia.camerarange.view.HelpDialog;
import com.lordavia.camerarange.view.MessageDialog;
import com.lordavia.camerarange.view.RangeResultDialog;
import com.lordavia.camerarange.view.RectControlView2;
import com.lordavia.camerarange.view.TargetHeightDialog;
import com.lordavia.zyyvx.distancemeter.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Camera2Activity extends AppCompatActivity implements SensorEventListener, RectControlView2.RectControlListener, RangeResultDialog.HeightChangeListener, TargetHeightDialog.DistanceModeListener {

    HelpDialog helpDialog;
    private Camera camera;
    private String cameraId = "-1";
    private FrameLayout previewContainer;
    private TextView requireDistanceText, requireTitleText, resultText, targetHeightText;
    private ImageButton takePhotoButton, helpButton;
    private CameraPreview cameraPreview;
    private RectControlView2 rectControlView;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Inverted flag: true means the listeners are not registered, so the next toggleSensors() call
     * registers them.
     */
    private boolean sensorsRegistered = true;
    /**
     * Target height read as an int and used in centimetres: the distance formulas subtract 12 and
     * divide by 100 to get metres.
     */
    private double height;

    /**
     * True selects dialogPictureCallback and the roll-tangent formula. False selects
     * plainPictureCallback and the formula based on the stored distance in requireDistanceText.
     */
    private boolean simpleMode=true;

    /**
     * Both sensor arrays are replaced by clones of each event's values, so each holds the latest
     * reading of its own sensor.
     */
    float[] gravityValues = new float[3];
    float[] magneticValues = new float[3];
    /**
     * 3×3 rotation matrix filled by getRotationMatrix(). orientationValues then receives azimuth,
     * pitch and roll in radians from getOrientation().
     */
    float[] rotationMatrix = new float[9];
    float[] orientationValues = new float[3];
    /**
     * Pitch in degrees doubled, handed to rectControlView on each sensor event.
     */
    int tiltAngle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView(), otherwise
        // requestWindowFeature() throws.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2);

        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // getIntExtra() returns an int that is widened to double here, so a missing extra gives
        // 170.0.
        height = getIntent().getIntExtra("height_men", 170);
        // Order matters: bindViews() needs height for the label, initCamera() may attach the
        // preview to previewContainer, and setListeners() needs the bound buttons.
        bindViews();
        initCamera();
        setListeners();
    }

    @Override
    protected void onResume() {
        // Pairs with the toggleSensors() call in onPause(); the flag only stays consistent while
        // resume and pause alternate.
        toggleSensors();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initCamera()
    {
        // The camera is opened only when both permissions are already granted. On a first request
        // it stays null and all setup below waits for onRequestPermissionsResult().
        checkPermissions();
        if (null != camera) {
            // The focal length is stored in preferences under "focallength" so it can be read
            // outside this activity.
            Camera.Parameters params = camera.getParameters();
            Log.d("test", "initCamera: "+params.getFocalLength()+"mm" );
            PrefsUtils.putFloat("focallength",params.getFocalLength());

            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            // Metering is set only when the device supports at least one area. The single area
            // spans the whole frame in the camera's -1000..1000 coordinates, with weight 600 on
            // the 1..1000 scale.
            if (params.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                Rect areaRect1 = new Rect(-1000, -1000, 1000, 1000);
                meteringAreas.add(new Camera.Area(areaRect1, 600));
                params.setMeteringAreas(meteringAreas);
            } else {
                Log.e("CameraActivity", "metering or focusing area selection is unsupported");
            }

            camera.setParameters(params);
            addPreviewView();
        }
    }

    private void addPreviewView() {
        // The preview view is created lazily and kept, so a later call reuses the same instance
        // with the current camera.
        if (null == cameraPreview) {
            cameraPreview = new CameraPreview(this, camera);
        }
        previewContainer.addView(cameraPreview);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d("test_premisoon","回调");
        switch (requestCode) {
            // Request code 2 matches the one passed to requestPermissions() in checkPermissions().
            // Once both are granted, the camera is opened as on a start with them.
            case 2: {
                // grantResults follows the order of the requested array, CAMERA then
                // WRITE_EXTERNAL_STORAGE. An empty result, as from a cancelled request, falls to
                // the else branch.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("test_premisoon","语序");
                    initCamera();
                } else {
                    Log.d("test_premisoon","拒绝");
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    /**
     * When either permission is missing, both are requested, but only if no rationale is due for
     * CAMERA. Otherwise nothing happens and camera stays null. With both granted, the camera is
     * opened directly.
     */
    public void checkPermissions(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }else{
            camera = openCamera();
        }

    }

    /**
     * Returns null when the device reports no camera feature or when Camera.open() throws. In that
     * case a dialog is shown whose OK button finishes the activity.
     */
    public Camera openCamera() {
        boolean cameraAvailable = isCameraAvailable(this);
        Camera cameraDev = null;

        if (cameraAvailable) {
            try {
                cameraDev = Camera.open();
            } catch (Exception e) {
                final MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setTitle(R.string.sorry_without_camera_permission);
                messageDialog.setTextSize(18.0F);
                messageDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Camera2Activity.this.finish();
                    }
                });
                messageDialog.show();
            }
        }

        return cameraDev;
    }

    private boolean isCameraAvailable(Context pContext) {
        return pContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    @Override
    protected void onPause() {
        // Unregisters the sensors, since onResume() registered them.
        toggleSensors();
        // The activity is finished when it leaves the foreground, after the sensors are
        // unregistered, unless the camera is not open yet, as while permissions are requested.
        if (null != camera) {
            finish();
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        if (null != camera) {
            camera.release();
        }
        super.onDestroy();
    }

    private void setListeners() {
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.show(getFragmentManager(), "dialog_help");
            }
        });

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click already arrives on the UI thread, so the runnable runs right away.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != camera) {
                            // Disabled until the picture callback re-enables it, so a second
                            // takePicture() is not issued while one is in progress.
                            takePhotoButton.setClickable(false);
                            if (simpleMode) {
                                camera.takePicture(null, null, dialogPictureCallback);
                            } else {
                                camera.takePicture(null, null, plainPictureCallback);
                            }
                        }
                    }
                });
            }
        });

        targetHeightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TargetHeightDialog targetHeightDialog = new TargetHeightDialog();
                targetHeightDialog.show(getFragmentManager(), "camera2_dialog");
            }
        });
    }

    /**
     * Distance-mode capture. After saving it returns to simple mode, hides the required-distance
     * views and restarts the preview itself.
     */
    private Camera.PictureCallback plainPictureCallback = new Camera.PictureCallback(){
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            camera.stopPreview();

            File pictureFile = MediaFileUtils.getOutputMediaFile(MediaFileUtils.MEDIA_TYPE_IMAGE);
            // When no output file can be created, the button and preview are restored so the user
            // can try again.
            if (pictureFile == null){
                Log.e("CameraActivity", "Error : failed to create media file , check storage permissions ");
                takePhotoButton.setClickable(true);
                camera.startPreview();
                return;
            }

            try {
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                int width = 820;
                int height = 480;
                // extractThumbnail scales and centre-crops to exactly 820×480, so the cross below
                // lands at (410, 240) with arms from 390 to 430 and from 220 to 260.
                bm = ThumbnailUtils.extractThumbnail(bm, width, height);

                // Red cross marking the centre of the picture
                Canvas canvas = new Canvas(bm);
                Paint paint = new Paint();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.RED);
                paint.setStrokeWidth(5);
                canvas.drawLine(width/2-20, height/2, width/2+20, height/2, paint);
                canvas.drawLine(width/2, height/2-20, width/2, height/2+20, paint);

                FileOutputStream fos = new FileOutputStream(pictureFile);
                // PNG is lossless, so the quality argument of 100 has no effect.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

                onPictureSaved();

                Log.e("CameraActivity", "Finish writing , path is " + pictureFile);
                Toast.makeText(Camera2Activity.this, getString(R.string.toast_photo_saved) + " " + pictureFile, Toast.LENGTH_SHORT).show();
                String currTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
                // The stored distance is the resultText text at the moment of saving, not a value
                // recomputed for the picture.
                PictureInfo pictureInfo = new PictureInfo(null,pictureFile.getPath(),"" + resultText.getText(),currTime,"notips");
                savePictureInfo(pictureInfo);

                takePhotoButton.setClickable(true);
                requireDistanceText.setVisibility(View.GONE);
                requireTitleText.setVisibility(View.GONE);
                simpleMode=true;
                camera.startPreview();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("CameraActivity", "FileNotFoundException " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("CameraActivity", "Error : failed  to access file " + e.getMessage());
            }
        }
    };
    /**
     * Simple-mode capture. The preview is not restarted here; onDistanceModeSelected() or
     * onSimpleModeSelected() restarts it after the dialog flow.
     */
    private Camera.PictureCallback dialogPictureCallback = new Camera.PictureCallback(){
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            camera.stopPreview();

            File pictureFile = MediaFileUtils.getOutputMediaFile(MediaFileUtils.MEDIA_TYPE_IMAGE);
            if (pictureFile == null){
                Log.e("CameraActivity", "Error : failed to create media file , check storage permissions ");
                takePhotoButton.setClickable(true);
                camera.startPreview();
                return;
            }

            try {
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                int width = 820;
                int height = 480;
                bm = ThumbnailUtils.extractThumbnail(bm, width, height);

                // Red cross marking the centre of the picture
                Canvas canvas = new Canvas(bm);
                Paint paint = new Paint();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.RED);
                paint.setStrokeWidth(5);
                canvas.drawLine(width/2-20, height/2, width/2+20, height/2, paint);
                canvas.drawLine(width/2, height/2-20, width/2, height/2+20, paint);

                FileOutputStream fos = new FileOutputStream(pictureFile);
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

                onPictureSaved();

                Log.e("CameraActivity", "Finish writing , path is " + pictureFile);
                Toast.makeText(Camera2Activity.this, getString(R.string.toast_photo_saved) + " " + pictureFile, Toast.LENGTH_SHORT).show();
                String currTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());

                // The current result is copied into requireDistanceText, which distance mode
                // parses on every sensor event as its base distance.
                requireDistanceText.setText(resultText.getText());
                RangeResultDialog rangeResultDialog=new RangeResultDialog();
                rangeResultDialog.show(getFragmentManager(),"1");

                PictureInfo pictureInfo = new PictureInfo(null,pictureFile.getPath(),"" + resultText.getText(),currTime,"notips");
                savePictureInfo(pictureInfo);

                takePhotoButton.setClickable(true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("CameraActivity", "FileNotFoundException " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("CameraActivity", "Error : failed  to access file " + e.getMessage());
            }

        }
    };

    private void bindViews() {
        helpDialog = new HelpDialog();
        requireDistanceText = (TextView) findViewById(R.id.tv_req_distance);
        requireTitleText = (TextView) findViewById(R.id.tv_req_title);
        resultText = (TextView) findViewById(R.id.tv_result2);
        takePhotoButton = (ImageButton) findViewById(R.id.btn_takephoto2);
        previewContainer = (FrameLayout) findViewById(R.id.fl_bottom_view);
        rectControlView = (RectControlView2) findViewById(R.id.rect_camera2);
        targetHeightText = (TextView) findViewById(R.id.tv_target_man);
        // Concatenating the double shows one decimal, e.g. 170 becomes "170.0".
        targetHeightText.setText("" + height);
        helpButton = (ImageButton) findViewById(R.id.img_camera_help);

        requireDistanceText.setVisibility(View.GONE);
        requireTitleText.setVisibility(View.GONE);
    }

    private void onPictureSaved() {

    }

    /**
     * The database insert runs on a new thread to keep it off the UI thread; only its result is
     * logged.
     */
    private void savePictureInfo(final PictureInfo pictureInfo) {

        Log.e("CameraActivity", pictureInfo.getPath()+" / "+pictureInfo.getDistance()+" / "+pictureInfo.getTime());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("CameraActivity",BaseApplication.getInstance().getDbManager().insertPictureInfo(pictureInfo)+ "pictureinfo图片插入到DB");
            }
        }).start();
    }

    @Override
    public void onRectChanged(float tiltAngle, Bitmap rectCaptureBmp) {

    }


    private void toggleSensors() {
        // Each call flips between registering both sensors at normal rate and unregistering this
        // listener from all sensors.
        if (sensorsRegistered) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorsRegistered = false;
        } else {
            sensorManager.unregisterListener(this);
            sensorsRegistered = true;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravityValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values.clone();
        }

        // The boolean result of getRotationMatrix() is ignored, so orientation is computed from
        // whatever rotationMatrix holds, including before both sensors have reported.
        SensorManager.getRotationMatrix(rotationMatrix, null, gravityValues, magneticValues);
        SensorManager.getOrientation(rotationMatrix, orientationValues);
        // Distance from the device roll and the eye height (target height minus 12 cm), in metres
        if (simpleMode){
                // Example: height 170 gives 1.58 m. A roll of 60° gives tan = 1.732, so 1.732 ×
                // 1.58 = 2.7366, shown as "2.74".
                double tan_theta = Math.abs(Math.tan(orientationValues[2]));
                DecimalFormat df = new DecimalFormat();
                String style = "0.00";
                df.applyPattern(style);
                resultText.setText("" + df.format(tan_theta * ((height - 12.0) / 100.0)));
        } else {
            // requireDistanceText holds a result formatted in the default locale, whose decimal
            // separator may be a comma.
            // Adding π/2 turns the tangent into the cotangent of the roll, whose magnitude then
            // scales the stored distance.
            double distance = Math.abs(Math.tan(orientationValues[2] + (Math.PI / 2.0))) * Double.parseDouble(requireDistanceText.getText().toString().replace(',', '.'));
            DecimalFormat df = new DecimalFormat();
            String style = "0.00";
            df.applyPattern(style);
            resultText.setText(df.format( distance  + (height - 12.0) / 100.0));
        }
        // The product is truncated toward zero by the int cast, e.g. a pitch of -10.4° gives -20.
        tiltAngle = (int) ((float) Math.toDegrees(orientationValues[1]) * 2.0F);
        if (rectControlView != null) {
            rectControlView.setPianyix(tiltAngle);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onHeightChanged(int height) {
        this.height = height;
        targetHeightText.setText("" + this.height);
    }

    @Override
    public void onDistanceModeSelected() {
        camera.startPreview();
        requireDistanceText.setVisibility(View.VISIBLE);
        requireTitleText.setVisibility(View.VISIBLE);
        simpleMode=false;
    }

    @Override
    public void onSimpleModeSelected() {
        camera.startPreview();
        simpleMode=true;
    }
}
