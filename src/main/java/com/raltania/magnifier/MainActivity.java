/*
 * Drives a full-screen camera magnifier. The camera preview is rendered through a GPUImage filter
 * group: a transform filter adds digital scaling on top of the camera's hardware zoom, an optional
 * saturation filter turns it grayscale, and a movie writer sits last in the chain so recordings
 * get the processed frames. onResume builds a fresh GPUImageView, opens the camera through
 * CameraLoader and installs the filters; onPause tears this down and persists zoom, focus, mode
 * and grayscale settings, which onCreate reads back. Accelerometer movement marks focus as needed
 * and a half-second timer autofocuses once the device has been still for a second; with that mode
 * off, taps on the preview set a focus area instead. Saved photos go to a crop screen and finished
 * videos to a share screen, both after media-store registration.
 */
package com.raltania.magnifier;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.raltania.magnifier.AppContent.Activities.CropImageActivity;
import com.raltania.magnifier.AppContent.Activities.ShareActivity;
import com.raltania.magnifier.AppContent.Utilities.Utils;
import com.raltania.magnifier.utils.CameraLoader;
import com.raltania.magnifier.utils.FileManager;
import com.raltania.magnifier.utils.UserDefaults;
import com.raltania.magnifier.widgets.VerticalSeekBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Implements the sensor and click callbacks itself; every button listener is this activity, so
 * clicks route through onClick by view id.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private static final long AdInterval = 60000L;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Upper bound for currentZoom; zoomIn clamps the combined hardware and digital magnification
     * to the range 1 to 30.
     */
    private static final float TOTAL_ZOOM = 30.0f;

    private GPUImageView mGPUImageView;
    private GPUImageTransformFilter scaleFilter;
    /**
     * Digital scale factor fed to the transform filter; updateZoom recomputes it as the part of
     * the magnification that the camera's hardware zoom step does not cover.
     */
    private float currentScale = 1.0f;
    /**
     * Total magnification requested by the user, kept in [1, TOTAL_ZOOM] by zoomIn, shown in
     * txtZoom and mirrored on zoomSeekBar as progress = zoom × 100.
     */
    private float currentZoom = 1.0f;

    private TextView txtDuration, txtZoom, txtInfo;
    private ImageView imgGallery, btnCapture, btnRecord, imgFocus, flashImageView, imgAnim;
    private ToggleButton focusButton, bwButton;
    private ImageView photoModeButton;
    private ImageView btnSwitchCamera;
    private SeekBar zoomSeekBar;
    private VerticalSeekBar exposureSeekBar;
    private RelativeLayout layRoot;

    /**
     * Absolute path of the last finished recording, copied into Utils.shareUrl before the share
     * screen opens.
     */
    public static String videopath;
    private boolean isBwMode;
    /**
     * True between startRecording and stopRecording; while set, mode switching is ignored and
     * capture skips its focus step.
     */
    private boolean isRecording;
    /**
     * Chooses which control set updatePhotoMode shows; persisted under the isPhotoMode key.
     */
    private boolean isPhotoMode;
    /**
     * Tracks torch state so turnOnFlash and turnOffFlash only write camera parameters when the
     * state actually changes.
     */
    private boolean isFlashOn;
    private boolean hasFlash;
    private View layInfo, viewAnim;

    private CameraLoader cameraLoader;
    private GPUImageMovieWriter mMovieWriter;
    private long lastCapture;
    private long lastAdShown;
    private float startX;
    private File recordFile;
    private View recordLayout;

    /**
     * One timer shared by every recording; each recording schedules a new TimerTask on it rather
     * than creating a new Timer.
     */
    private Timer timerVideo;
    /**
     * Elapsed recording seconds, incremented on the timer thread and read on the UI thread for
     * display.
     */
    private long duration = 0;
    private TimerTask tTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Devices whose isTablet resource is true are locked to landscape.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The no-title feature must be requested before setContentView, which is why the window
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // The overlay covers the screen while the interstitial loads and is hidden after five
        // seconds at the latest, or sooner by the ad listener.
        ll_Ad_Progress = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);
        ll_Ad_Progress.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_Ad_Progress.setVisibility(View.GONE);

            }
        }, 5000);

        showFbFullAd();

        // Saved settings are restored before any view or filter is built, since updatePhotoMode,
        // the toggle states and onResume's filter choice all read them; the keys match those
        // written by saveUserDefaults.
        currentZoom = UserDefaults.getFloat(this, "currentZoom", 1.0F);
        currentScale = UserDefaults.getFloat(this, "currentScale", 1.0F);
        autoFocusEnabled = UserDefaults.getBoolean(this, "autoFocusEnabled", true);
        isPhotoMode = UserDefaults.getBoolean(this, "isPhotoMode", true);
        isBwMode = UserDefaults.getBoolean(this, "isBwMode", false);

        initScreenSize();

        lastAdShown = System.currentTimeMillis();

        layInfo = findViewById(R.id.layInfo);
        txtInfo = (TextView) findViewById(R.id.txtInfo);

        txtZoom = (TextView) findViewById(R.id.txtZoom);

        focusButton = (ToggleButton) findViewById(R.id.focusButton);
        bwButton = (ToggleButton) findViewById(R.id.bwButton);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        viewAnim = findViewById(R.id.viewAnim);
        layRoot = (RelativeLayout) findViewById(R.id.layRoot);
        imgFocus = (ImageView) findViewById(R.id.imgFocus);
        flashImageView = (ImageView) findViewById(R.id.flashImageView);
        btnCapture = (ImageView) findViewById(R.id.btnCapture);
        btnRecord = (ImageView) findViewById(R.id.btnRecord);
        imgGallery = (ImageView) findViewById(R.id.imgGallery);
        imgAnim = (ImageView) findViewById(R.id.imgAnim);
        photoModeButton = (ImageView) findViewById(R.id.photoModeButton);
        recordLayout = findViewById(R.id.recordLayout);

        focusButton.setOnClickListener(this);
        bwButton.setOnClickListener(this);
        findViewById(R.id.flashButton).setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        photoModeButton.setOnClickListener(this);


        // Accelerometer read by onSensorChanged to detect movement; it is registered in onResume
        // and unregistered in onPause.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        cameraLoader = new CameraLoader(this);

        btnSwitchCamera = (ImageView) findViewById(R.id.btnSwitchCamera);
        findViewById(R.id.switchButton).setOnClickListener(this);
        // With fewer than two cameras the switch icon is hidden and its label copies that
        // visibility; the switch button keeps its listener.
        if (cameraLoader.NumberOfCameras < 2) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.switchLabel).setVisibility(btnSwitchCamera.getVisibility());

        // Buckets the reported rotation angle into screenDegree; an unknown orientation keeps the
        // last value.
        myOrientationEventListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }

                if (orientation >= 315 || orientation < 45) {
                    screenDegree = 0;
                } else if (orientation >= 45 && orientation < 135) {
                    screenDegree = 90;
                } else if (orientation >= 135 && orientation < 225) {
                    screenDegree = 0;
                } else if (orientation >= 225 && orientation < 315) {
                    screenDegree = 270;
                }
            }
        };

        // Checked once here; onClick uses it to refuse torch requests on devices without a flash.
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Video recording is offered only on API 18 and above; older devices lose the record
        // button.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            btnRecord.setVisibility(View.GONE);
        }

        timerVideo = new Timer();

        exposureSeekBar = (VerticalSeekBar) findViewById(R.id.exposureSeekBar);
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    Camera.Parameters params = getCamera().getParameters();
                    int min = params.getMinExposureCompensation();
                    int max = params.getMaxExposureCompensation();
                    int exposure = params.getExposureCompensation();

                    // non-negative levels are shifted up by one, so level 0 is skipped
                    int stepsCount = Math.abs(max - min - 1);
                    // Example with min −12 and max 12: stepsCount is 23; progress 50 gives 0.5 ×
                    // 23 − 12 = −0.5, truncated to 0 and bumped to 1; progress 0 gives −12 and
                    // progress 100 gives 11, bumped to 12.
                    int level = (int) (progress / 100.0f * stepsCount + min);
                    if (level > -1) {
                        level++;
                    }

                    // Parameters are pushed only when the level changes, and the level is also
                    // stored in cameraLoader so updateExposureSeekBar can restore the slider
                    // later; the outer catch also covers getCamera() returning no camera.
                    if (exposure != level && level != 0) {
                        params.setExposureCompensation(level);
                        cameraLoader.setCurrentExposure(level);
                        try {
                            getCamera().setParameters(params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        zoomSeekBar = (SeekBar) findViewById(R.id.zoomSeekBar);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change zoom; the programmatic setProgress in onResume reports
                // fromUser false and so does not re-run zoomIn.
                if (fromUser) {
                    // Progress is zoom × 100, so progress 250 means 2.5x; zoomIn then clamps the
                    // value.
                    currentZoom = progress / 100.0f;
                    zoomIn();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // CameraLoader restores its own saved state here, before onResume opens the camera.
        cameraLoader.restoreState(this);
        focusButton.setChecked(autoFocusEnabled);
        bwButton.setChecked(isBwMode);
        updatePhotoMode();
    }

    /**
     * Writes the same keys onCreate reads; called from onPause so settings survive the activity
     * being recreated.
     */
    private void saveUserDefaults() {
        UserDefaults.putFloat(this, "currentZoom", currentZoom);
        UserDefaults.putFloat(this, "currentScale", currentScale);
        UserDefaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        UserDefaults.putBoolean(this, "isPhotoMode", isPhotoMode);
        UserDefaults.putBoolean(this, "isBwMode", isBwMode);
        cameraLoader.saveState(this);
    }

    private RelativeLayout ll_Ad_Progress;

    /**
     * Converts the stored compensation level back to a 0..100 slider position: with min −12, max
     * 12 and level 0, percent is 12 / 24 = 0.5, giving progress 50. Setting the progress also
     * fires the slider listener, which writes the mapped level to the camera if it differs.
     */
    private void updateExposureSeekBar() {
        if (cameraLoader.supportExposure()) {
            exposureSeekBar.setVisibility(View.VISIBLE);
            Camera.Parameters params = getCamera().getParameters();
            int exposure = cameraLoader.getCurrentExposure();
            int min = params.getMinExposureCompensation();
            int max = params.getMaxExposureCompensation();
            float percent = (float) (exposure - min) / Math.abs(max - min);

            exposureSeekBar.setProgress((int) (percent * 100));
        } else {
            exposureSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * When isPhotoMode is true the record controls show and the capture button is hidden; false
     * shows the capture button instead. The capture label follows the capture button's visibility.
     */
    private void updatePhotoMode() {
        if (isPhotoMode) {
            photoModeButton.setImageResource(R.drawable.ic_photo);
            btnCapture.setVisibility(View.INVISIBLE);
            recordLayout.setVisibility(View.VISIBLE);
        } else {
            photoModeButton.setImageResource(R.drawable.ic_video);
            btnCapture.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.captureLabel).setVisibility(btnCapture.getVisibility());
    }

    /**
     * Adds a new GPUImageView at index 0 of layRoot so it sits beneath every other control, and
     * hands it to cameraLoader as the render target. onPause removes the view, so this runs on
     * every resume.
     */
    void initGpuView() {
        mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
        cameraLoader.setGpuImageView(mGPUImageView);

        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tap-to-focus works only when motion autofocus is off. The rectangle is centred
                // on the touch in view coordinates and sized by the finger's contact ellipse,
                // while the raw screen point positions the focus indicator.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!autoFocusEnabled) {
                        float rawx = event.getRawX();
                        float rawy = event.getRawY();
                        float x = event.getX();
                        float y = event.getY();
                        float touchMajor = event.getTouchMajor();
                        float touchMinor = event.getTouchMinor();
                        Rect touchRect = new Rect(
                                (int) (x - touchMajor / 2),
                                (int) (y - touchMinor / 2),
                                (int) (x + touchMajor / 2),
                                (int) (y + touchMinor / 2));

                        touchFocus(touchRect, new Point((int) rawx, (int) rawy));
                    }
                }
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });
    }

    /**
     * Builds a new chain with fresh transform and writer instances, then reapplies the current
     * zoom to the new transform. The writer is last, so the frames it receives have already been
     * scaled.
     */
    private void setFilter() {
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(scaleFilter = new GPUImageTransformFilter());
        filters.add(mMovieWriter = new GPUImageMovieWriter());
        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(group);
        updateZoom();
    }

    /**
     * Same chain with a saturation filter at 0 between scale and writer, giving grayscale. Both
     * builders replace mMovieWriter; startRecording disables the grayscale toggle, which keeps
     * this from replacing the writer mid-recording.
     */
    private void setBWFilter() {
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(scaleFilter = new GPUImageTransformFilter());
        filters.add(new GPUImageSaturationFilter(0));
        filters.add(mMovieWriter = new GPUImageMovieWriter());
        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(group);
        updateZoom();
    }

    /**
     * Order matters: the torch is switched off and the recording stopped while the camera is still
     * held, and only then is the camera released. Because stopRecording runs here, pausing
     * mid-recording finishes the file and opens the share screen.
     */
    @Override
    protected void onPause() {
        super.onPause();

        turnOffFlash();
        mSensorManager.unregisterListener(this);
        stopTimer();

        stopRecording();
        cameraLoader.releaseCamera();

        if (mGPUImageView != null) {
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        }
        myOrientationEventListener.disable();

        saveUserDefaults();
    }

    /**
     * Rebuilds the preview each time: new GPU view, camera opened, exposure slider synced, then
     * the filter chain chosen by isBwMode, whose updateZoom reads the camera and so must follow
     * openCamera. An exception skips all remaining steps and shows a toast.
     */
    @Override
    protected void onResume() {
        super.onResume();
        imgFocus.setVisibility(View.GONE);


        try {
            initGpuView();
            cameraLoader.openCamera();
            updateExposureSeekBar();
            if (isBwMode) {
                setBWFilter();
            } else {
                setFilter();
            }
            if (myOrientationEventListener.canDetectOrientation()) {
                myOrientationEventListener.enable();
            }

            startTimer();
            mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);

            // Refreshes the thumbnail without the capture flash.
            displayImage(false);
            FileManager.getInstance().initPhotosPaths();

            // This setProgress reports fromUser false, so it only moves the slider; zoom was
            // already applied during filter setup.
            zoomSeekBar.setProgress((int) (currentZoom * 100));

        } catch (Exception e) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the newest photo reported by FileManager in the gallery thumbnail, or clears it when
     * there is none; Glide is skipped for a finishing activity. With hasAnimation, viewAnim fades
     * to full opacity over 200 ms and snaps back to transparent at the end, giving a capture
     * flash.
     */
    private void displayImage(boolean hasAnimation) {


        String fullPathToImage = FileManager.getInstance().getLastPhotoUri();
        if (fullPathToImage == null) {
            imgGallery.setImageResource(android.R.color.transparent);
        } else {
            if (!isFinishing()) {
                Glide.with(this)
                        .load(fullPathToImage)
                        .into(imgGallery);
            }

         }


        if (hasAnimation) {
            viewAnim.animate()
                    .alpha(1)
                    .setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewAnim.setAlpha(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();
        }
    }



    /**
     * When true, accelerometer movement triggers autofocus; when false, tapping the preview sets a
     * focus area. Persisted and mirrored by focusButton.
     */
    private boolean autoFocusEnabled;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Capture and record each tell cameraLoader which use the camera is for before acting.
            case R.id.btnCapture:
                cameraLoader.changeToPhoto();
                capture();
                break;
            case R.id.btnRecord:
                cameraLoader.changeToVideo();
                toggleRecording();
                break;
            // The torch is switched off first because its state belongs to the old camera; zoom
            // and exposure are then re-read from the new camera's parameters.
            case R.id.btnSwitchCamera:
            case R.id.switchButton:
                if (getCamera() != null) {
                    if (isFlashOn) {
                        turnOffFlash();
                    }
                    cameraLoader.switchCamera();
                    updateZoom();
                    updateExposureSeekBar();
                }
                break;
            case R.id.focusButton:
                autoFocusEnabled = !autoFocusEnabled;
                focusButton.setChecked(autoFocusEnabled);
                break;
            case R.id.flashButton:
                if (!hasFlash) {
                    Toast.makeText(
                            NVApplication.getContext(),
                            "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (isFlashOn) {
                        turnOffFlash();
                    } else {
                        turnOnFlash();
                    }
                }
                break;
            case R.id.bwButton:
                // Rebuilding the chain replaces scaleFilter, and updateZoom inside the builder
                // gives the new filter the current zoom.
                isBwMode = !isBwMode;
                bwButton.setChecked(isBwMode);
                if (isBwMode) {
                    setBWFilter();
                } else {
                    setFilter();
                }
                break;
            case R.id.imgGallery:
                Intent intent = new Intent(this, GalleryActivity.class);
                startActivity(intent);
                break;
            case R.id.photoModeButton:
                // Switching mode is ignored while recording, so the visible record controls stay
                // in place.
                if (!isRecording) {
                    isPhotoMode = !isPhotoMode;
                    updatePhotoMode();
                }
                break;
        }
    }

    /**
     * Uses torch mode so the light stays on continuously. isFlashOn and the icon change only after
     * setParameters succeeds; on failure both stay as they were.
     */
    private void turnOnFlash() {
        if (!isFlashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(parameters);
                isFlashOn = true;
                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Turning off flash
    private void turnOffFlash() {
        // Mirrors turnOnFlash; also called from onPause and before switching cameras, both while
        // the camera is still open.
        if (isFlashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(parameters);
                isFlashOn = false;
                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Toggle button image on - off
    private void toggleButtonImage() {
        if (isFlashOn) {
            flashImageView.setImageResource(R.drawable.ic_flash_on);
        } else {
            flashImageView.setImageResource(R.drawable.ic_flash);
        }
    }

    /**
     * Any earlier task is cancelled before scheduling so only one tick runs per second; ticks
     * start one second after recording begins.
     */
    void startDurationTimer() {
        txtDuration.setVisibility(View.VISIBLE);
        if (tTask != null) {
            tTask.cancel();
        }
        tTask = new TimerTask() {
            @Override
            public void run() {
                // Example: 3725 seconds gives hour 1, min 2, sec 5, shown as 01:02:05; under an
                // hour the hour part is fixed to 00.
                duration++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long hour = duration / 3600;
                        long min = (duration - hour * 3600) / 60;
                        long sec = (duration - hour * 3600 - min * 60);

                        String minute, second;

                        if (min < 10) {
                            minute = String.format(Locale.US, "0%d", min);
                        } else {
                            minute = String.valueOf(min);
                        }
                        if (sec < 10) {
                            second = String.format(Locale.US, "0%d", sec);
                        } else {
                            second = String.valueOf(sec);
                        }

                        if (hour == 0) {
                            txtDuration.setText("00:" + minute + ":" + second);
                        } else {
                            txtDuration.setText("0" + hour + ":" + minute + ":" + second);
                        }

                        // blinking red icon
                        if (imgAnim.getVisibility() != View.VISIBLE) {
                            imgAnim.setVisibility(View.VISIBLE);
                        } else {
                            imgAnim.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        timerVideo.schedule(tTask, 1000, 1000);
    }


    /**
     * Does nothing unless a duration task exists; otherwise it zeroes the counter, hides the time
     * and blink icon, and cancels the task while leaving timerVideo usable for the next recording.
     */
    void resetDuration() {
        if (tTask != null) {
            duration = 0;

            txtDuration.setText("00:00:00"); //show to user
            txtDuration.setVisibility(View.GONE);
            imgAnim.setVisibility(View.GONE);

            tTask.cancel();
            tTask = null;
        }
    }

    /**
     * Without storage permission the request is issued and the capture dropped;
     * onRequestPermissionsResult retries it after a grant.
     */
    private void capture() {
        if (!checkPermissionsForCapture()) {
            return;
        }
        if (getCamera() == null) {
            return;
        }

        lastCapture = System.currentTimeMillis();

        // During a recording the picture is taken at once, with no focus step.
        if (isRecording) {
            takePicture();
        } else {
            // Continuous-picture mode keeps focus by itself, so only other modes run a one-shot
            // autofocus first; the picture is taken whether focusing succeeded or not, and also if
            // reading the focus mode throws.
            try {
                // not taking photo when camera isn't focused
                if (getCamera().getParameters().getFocusMode().equals(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    takePicture();
                } else {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            takePicture();
                        }
                    });
                }
            } catch (Exception e) {
                takePicture();
            }
        }
    }

    /**
     * Guards run in order: permissions, requested when missing, then an active recording, then an
     * open camera.
     */
    private void startRecording() {
        if (!checkPermissionsForRecord()) {
            return;
        }
        if (isRecording) {
            return;
        }
        if (getCamera() == null) {
            return;
        }

        recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO, 0);
        if (recordFile == null) {
            Toast.makeText(this,
                    "Unable to start recording. Could not create a file.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The writer records at the full screen pixel size measured by initScreenSize. Gallery,
        // camera switch and grayscale toggle stay disabled until stopRecording re-enables them.
        isRecording = true;
        mMovieWriter.startRecording(recordFile.getAbsolutePath(),
                screenWidth, screenHeight);

        imgGallery.setEnabled(false);
        btnSwitchCamera.setEnabled(false);
        findViewById(R.id.switchButton).setEnabled(false);
        bwButton.setEnabled(false);
        startDurationTimer();
    }

    /**
     * Acts only while recording, so the call from onPause does nothing when idle.
     */
    private void stopRecording() {
        if (isRecording) {
            isRecording = false;
            mMovieWriter.stopRecording();

            FileManager.getInstance().addVideo(recordFile);

            // The thumbnail is refreshed now with the capture flash and once more a second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayImage(false);
                }
            }, 1000);
            displayImage(true);

            resetDuration();
            imgGallery.setEnabled(true);
            btnSwitchCamera.setEnabled(true);
            findViewById(R.id.switchButton).setEnabled(true);
            bwButton.setEnabled(true);
            txtDuration.setVisibility(View.GONE);

            // The bucket id is the hash of the lowercased full path and the display name the
            // lowercased file name; addToGallery inserts these values into the video media table.
            ContentValues videoValues = new ContentValues();
            videoValues.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
            videoValues.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
            videoValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            videoValues.put(MediaStore.Video.Media.BUCKET_ID,
                    recordFile.toString().toLowerCase(Locale.US).hashCode());
            videoValues.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    recordFile.getName().toLowerCase(Locale.US));
            videoValues.put(MediaStore.Video.Media.DATA, recordFile.getAbsolutePath());
            addToGallery(recordFile, videoValues);

            // The path reaches the share screen through this static field and Utils.shareUrl, not
            // through intent extras.
            videopath = recordFile.getAbsolutePath();
            Utils.shareUrl = MainActivity.videopath;
            Intent intent = new Intent(this, ShareActivity.class);
            startActivity(intent);

        }
    }

    private void toggleRecording() {
        if (isRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Resolves a content Uri to a filesystem path through the media DATA column; returns null only
     * when the query yields no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String s = cursor.getString(column_index);
        cursor.close();
        return s;
    }

    /**
     * Saves the current filtered frame, so zoom and grayscale appear in the photo, into a pictures
     * folder named after the app with the current millisecond time as file name.
     */
    private void takePicture() {
        mGPUImageView.saveToPictures(getString(R.string.app_name), System.currentTimeMillis() + ".jpg",
                new GPUImageView.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(Uri uri) {
                        // The saved file is recorded in FileManager, the thumbnail flashes, the
                        // media row is updated with values built like the video ones, and the
                        // bitmap goes to the crop screen through the static Utils.selectedBitmap.
                        File fileFromUri = new File(getPath(uri));

                        FileManager.getInstance().addPhoto(fileFromUri);
                        displayImage(true);

                        ContentValues photoValues = new ContentValues();
                        photoValues.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                        photoValues.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                        photoValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        photoValues.put(MediaStore.Images.Media.BUCKET_ID,
                                fileFromUri.toString().toLowerCase(Locale.US).hashCode());
                        photoValues.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                                fileFromUri.getName().toLowerCase(Locale.US));
                        photoValues.put(MediaStore.Images.Media.DATA, fileFromUri.getAbsolutePath());
                        getContentResolver().update(uri, photoValues, null, null);

                        try {
                            Utils.selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Intent i = new Intent(MainActivity.this, CropImageActivity.class);
                        startActivity(i);
                    }
                }
        );

    }

    /**
     * Tries a direct media-store insert first; only if that throws does it fall back to a media
     * scan of the file, whose completion is ignored.
     */
    private void addToGallery(final File file, ContentValues videoValues) {
        boolean success = false;
        try {
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);
            success = true;
        } catch (final Exception e) {
            // Unable to insert via contentResolver, will try MediaScanner
        }
        if (!success) {
            try {
                MediaScannerConnection.scanFile(MainActivity.this,
                        new String[]{file.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        }
                );
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /*
    * Create a File for saving an image or video
    */
    private File getOutputMediaFile(int type, int number) {
        // Files live in Pictures/<app name> on shared storage; null is returned if that folder
        // cannot be created or the type is neither image nor video.
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getString(R.string.app_name));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String timeStamp2 = new SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // A nonzero number is appended to the timestamp in image names; video names use
        // timeStamp2, formatted separately with the same pattern.
        if (number != 0) {
            timeStamp += number;
        }
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp2 + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Clamps currentZoom to [1, 30] and first treats all of it as digital scale; updateZoom then
     * moves as much as it can onto the camera's hardware zoom. If zoom is unsupported or reading
     * parameters fails, the whole value stays digital.
     */
    public void zoomIn() {
        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1) {
            currentZoom = 1;
        }
        currentScale = currentZoom;
        updateZoom();
    }

    @SuppressWarnings("ConstantConditions")
    private void updateZoom() {
        // Splits currentZoom between hardware and digital zoom. Below the top hardware step the
        // digital scale is 1; at the top step the remainder is digital. Example with ratios 100,
        // 150, 200, 400: zoom 1.7 selects index 1 and scale 1; zoom 10 selects index 3 and scale
        // 10 / 4 = 2.5.
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> ratios = parameters.getZoomRatios();

                // fall back to a single 1x ratio when none are reported
                if (ratios == null || ratios.size() == 0) {
                    ratios = new ArrayList<>();
                    ratios.add(100);
                }

                int zoomIndex = getCurrentZoomIndex(ratios);
                // setParameters is called only when the hardware step changes, not on every slider
                // move.
                if (parameters.getZoom() != zoomIndex) {
                    parameters.setZoom(zoomIndex);
                    getCamera().setParameters(parameters);
                }
                if (zoomIndex < ratios.size() - 1) {
                    currentScale = 1;
                } else {
                    currentScale = currentZoom / (ratios.get(zoomIndex) / 100.0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Scaling happens even when the camera part failed, using whatever currentScale holds; the
        // label always shows the total zoom to one decimal, such as x 2.5.
        float[] transform = new float[16];
        Matrix.setIdentityM(transform, 0);
        Matrix.scaleM(transform, 0, currentScale, currentScale, currentScale);

        scaleFilter.setTransform3D(transform);
        txtZoom.setText(String.format(Locale.US, "x %.1f", currentZoom));
    }

    /**
     * Returns the first index i whose ratio pair, in hundredths, brackets currentZoom, so a value
     * on a shared boundary picks the lower interval. If none does, as for a zoom above the highest
     * ratio or a single-entry list, the last index is returned.
     */
    private int getCurrentZoomIndex(List<Integer> ratios) {
        for (int i = 0; i < ratios.size() - 1; i++) {
            double v1 = ratios.get(i) / 100.0;
            double v2 = ratios.get(i + 1) / 100.0;
            if (v1 <= currentZoom && currentZoom <= v2) {
                return i;
            }
        }
        return ratios.size() - 1;
    }

    private Camera getCamera() {
        return cameraLoader.getCamera();
    }


    private SensorManager mSensorManager;
    private Sensor mAccel;
    /**
     * False until the first reading, which becomes the baseline so the first delta is zero.
     */
    private boolean mInitialized;
    private float mLastX = 0f;
    private float mLastY = 0f;
    private float mLastZ = 0f;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Any axis changing by more than 0.5 m/s² between readings marks focus as needed, but only in
     * motion autofocus mode; the last values are always updated, so deltas compare consecutive
     * readings.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Values of accelerometer
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }
        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);
        if (autoFocusEnabled && (deltaX > .5 || deltaY > .5 || deltaZ > .5)) {
            needFocus();
        }
        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    /**
     * Focus polling timer, separate from timerVideo; null when stopped, so startTimer creates at
     * most one.
     */
    private Timer timer;

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            // Checks every 500 ms on the UI thread and focuses once focus is needed and more than
            // a second has passed since the last request, so continuous movement keeps postponing
            // it; after movement stops, the first check more than a second later focuses.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long now = new Date().getTime();
                            if (needFocus && now - lastNeedFocus > 1000) {
                                autoFocus();
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    private boolean needFocus;
    private long lastNeedFocus;

    /**
     * Each call restarts the one-second quiet period that the poll timer waits for.
     */
    private void needFocus() {
        needFocus = true;
        lastNeedFocus = new Date().getTime();
    }

    /**
     * Hides the focus indicator; posted one second after a focus result and removed when a new tap
     * focus starts.
     */
    private Handler focusHandler = new Handler();
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };

    /**
     * Runs only in auto or macro focus mode; needFocus is cleared only in that case, so in other
     * modes the request stays pending. The callback shows success or failure on the indicator and
     * schedules it to hide.
     */
    private void autoFocus() {
        if (getCamera() != null) {
            try {
                String focusMode = getCamera().getParameters().getFocusMode();
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
                        || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                imgFocus.setImageResource(R.drawable.focus_succeed);
                            } else {
                                imgFocus.setImageResource(R.drawable.focus_failed);
                            }
                            focusHandler.postDelayed(focusRunnable, 1000);
                        }
                    });
                    needFocus = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the touch rectangle from view pixels to the camera's −1000..1000 area space with
     * integer math: on a 1080-pixel-wide view, x = 540 gives 540 × 2000 / 1080 − 1000 = 0, the
     * centre. The area gets weight 1000 and the focus mode is forced to auto, which lets autoFocus
     * act on it.
     */
    private void touchFocus(final Rect touchRect, final Point point) {
        if (getCamera() != null) {
            try {
                // A hide scheduled by an earlier focus is cancelled so it cannot remove the new
                // indicator.
                focusHandler.removeCallbacks(focusRunnable);
                imgFocus.setImageResource(R.drawable.focus);
                Camera.Parameters parameters = getCamera().getParameters();
                // Cameras reporting no focus areas get no area and no indicator, but still reach
                // needFocus below.
                if (parameters.getMaxNumFocusAreas() != 0) {
                    Rect focusRect = new Rect();
                    focusRect.set(touchRect.left * 2000 / mGPUImageView.getWidth() - 1000,
                            touchRect.top * 2000 / mGPUImageView.getHeight() - 1000,
                            touchRect.right * 2000 / mGPUImageView.getWidth() - 1000,
                            touchRect.bottom * 2000 / mGPUImageView.getHeight() - 1000);

                    List<Camera.Area> meteringAreas = new ArrayList<>();
                    meteringAreas.add(new Camera.Area(focusRect, 1000));
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    parameters.setFocusAreas(meteringAreas);

                    getCamera().setParameters(parameters);

                    final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The indicator is centred on the raw screen point by offsetting half its
                    // measured size.
                    p.setMargins(point.x - imgFocus.getWidth() / 2,
                            point.y - imgFocus.getHeight() / 2, 0, 0);
                    imgFocus.setVisibility(View.VISIBLE);
                    imgFocus.setLayoutParams(p);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If anything throws, the indicator shows failure and hides after a second.
                imgFocus.setImageResource(R.drawable.focus_failed);
                focusHandler.postDelayed(focusRunnable, 1000);
            }

            // Requesting focus here makes the poll timer run autoFocus about a second later,
            // focusing on the area just set.
            needFocus();
        }
    }

    private int screenDegree = 0;
    private OrientationEventListener myOrientationEventListener;
    private int screenWidth, screenHeight;

    /**
     * Full display size in pixels, later used as the recording size.
     */
    public void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Request code 100 ties the result back to capture in onRequestPermissionsResult.
     */
    private boolean checkPermissionsForCapture() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return false;
        }

    }

    /**
     * Needs both storage and audio; request code 200 ties the result back to recording.
     */
    private boolean checkPermissionsForRecord() {
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO}, 200);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array leaves allGranted true.
        boolean allGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        switch (requestCode) {
            case 100:
                if (allGranted) {
                    // On a grant the original action is retried after a second, only if the
                    // preview view exists; on a denial an info panel explains the permission, and
                    // btnTurnOn_Click leads to the app settings.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                capture();
                            }
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
            case 200:
                if (allGranted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                toggleRecording();
                            }
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.record_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Hides the panel and opens this app's system details page, where the user can grant
     * permissions.
     */
    public void btnTurnOn_Click(View v) {
        layInfo.setVisibility(View.GONE);
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses the permission panel; only a further press leaves the activity.
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    //EMPTY RECEIVER
    BroadcastReceiver emptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void onDestroy() {
        // Errors from unregistering are caught and logged so destruction continues.
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(emptyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private InterstitialAd interstitialAd;


    /**
     * Creates and loads the interstitial; the listener shows it as soon as it loads, hiding the
     * progress overlay first, and on a load error hides the overlay after two seconds. The delayed
     * hide in onCreate covers a load that neither succeeds nor fails within five seconds.
     */
    private void showFbFullAd() {

        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {



            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                // Ad error callback

                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_Ad_Progress.setVisibility(View.GONE);

                    }
                }, 2000);

            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    ll_Ad_Progress.setVisibility(View.GONE);

                    interstitialAd.show();

                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                // Ad clicked callback
            }



            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();
    }

}
