/*
 * Opens an android.hardware.Camera by id, applies a remembered white balance and exposure for that
 * id, and hands it to a GPUImageView for filtered preview with an orientation computed from the
 * display rotation. State is the current camera id plus per-id maps of settings, persisted through
 * UserDefaults by saveState and restoreState. setGpuImageView must be called before openCamera,
 * and restoreState should run before opening so the stored settings are applied. switchCamera
 * releases the open camera before moving to the next id.
 */
package com.raltania.magnifier.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraLoader {

    /**
     * Read once at construction; it bounds the ids that switchCamera cycles through.
     */
    public final int NumberOfCameras;

    private GPUImageView gpuImageView;
    private Camera camera;
    private int currentCameraId;
    /**
     * Keyed by camera id, so each camera keeps its own exposure and white balance across switches.
     */
    private final HashMap<Integer, Integer> currentExposures = new HashMap<>();
    private final HashMap<Integer, String> currentWhiteBalances = new HashMap<>();
    private Activity activity;

    public CameraLoader(Activity activity) {
        this.activity = activity;
        NumberOfCameras = Camera.getNumberOfCameras();
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public Camera getCamera() {
        return camera;
    }

    public void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before release, and the field is nulled so the
            // support checks report false afterwards.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        if (NumberOfCameras > 1) {
            releaseCamera();
            // Cycles ids in a wrap-around: with 2 cameras, 0 goes to 1 and 1 goes back to 0.
            currentCameraId = (currentCameraId + 1) % NumberOfCameras;
            openCamera();
        }
    }

    public void openCamera() {
        try {
            camera = Camera.open(currentCameraId);
            Camera.Parameters param = camera.getParameters();

            if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // The support checks query the camera just opened above; an empty white balance or a
            // zero exposure counts as no stored setting, so the device default stays.
            if (supportWhiteBalance() && currentWhiteBalances.get(currentCameraId) != null && !currentWhiteBalances.get(currentCameraId).isEmpty()) {
                param.setWhiteBalance(currentWhiteBalances.get(currentCameraId));
            }
            if (supportExposure() && currentExposures.get(currentCameraId) != null && currentExposures.get(currentCameraId) != 0) {
                param.setExposureCompensation(currentExposures.get(currentCameraId));
            }
            // All parameters are applied in one call; if it or the open throws, the user sees a
            // toast and the preview is not set up.
            camera.setParameters(param);

            int orientation = getCameraDisplayOrientation(activity, currentCameraId);
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(currentCameraId, cameraInfo);
            // Front-facing cameras are mirrored, so the preview is flipped horizontally for them.
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            gpuImageView.getGPUImage().setUpCamera(camera, orientation, flipHorizontal, false);
        } catch (Exception e) {
            Toast.makeText(activity, "Unable to open the camera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Combines the sensor mounting angle with display rotation; e.g. a back camera at 90 with
     * rotation 90 gives (90 - 90 + 360) % 360 = 0, a front camera at 270 with rotation 90 gives
     * (270 + 90) % 360 = 0.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int orientation = info.orientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (orientation + degrees) % 360;
        }
        return ((orientation - degrees) + 360) % 360;
    }

    /**
     * Switches to continuous video focus when supported and, on devices with focus areas, passes
     * null so the driver chooses them; errors are only logged.
     */
    public void changeToVideo() {
        try {
            Camera.Parameters param = camera.getParameters();
            if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            if (param.getMaxNumFocusAreas() > 0) {
                param.setFocusAreas(null);
            }
            camera.setParameters(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeToPhoto() {
        try {
            Camera.Parameters param = camera.getParameters();

            if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (param.getMaxNumFocusAreas() > 0) {
                param.setFocusAreas(null);
            }
            camera.setParameters(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False when no camera is open or the parameters cannot be read.
     */
    public boolean supportWhiteBalance() {
        if (camera == null) {
            return false;
        }

        try {
            List<String> wb = camera.getParameters().getSupportedWhiteBalance();
            return wb != null && wb.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean supportExposure() {

        if (camera == null) {
            return false;
        }

        try {
            Camera.Parameters p = camera.getParameters();
            // Exposure compensation counts as supported only when both the minimum and the maximum
            // are non-zero.
            return p.getMinExposureCompensation() != 0 && p.getMaxExposureCompensation() != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only camera ids 0 and 1 are persisted; settings for any other id are not saved.
     */
    public void saveState(Context context) {
        UserDefaults.putString(context, "currentWhiteBalanceCam0", currentWhiteBalances.get(0));
        UserDefaults.putString(context, "currentWhiteBalanceCam1", currentWhiteBalances.get(1));

        UserDefaults.putInt(context, "currentExposureCam0", currentExposures.get(0));
        UserDefaults.putInt(context, "currentExposureCam1", currentExposures.get(1));

        UserDefaults.putInt(context, "currentCameraId", currentCameraId);
    }

    public void restoreState(Context context) {
        // Missing keys load as an empty string and 0, which openCamera treats as leaving the
        // device defaults.
        currentWhiteBalances.put(0, UserDefaults.getString(context, "currentWhiteBalanceCam0", ""));
        currentWhiteBalances.put(1, UserDefaults.getString(context, "currentWhiteBalanceCam1", ""));

        currentExposures.put(0, UserDefaults.getInt(context, "currentExposureCam0", 0));
        currentExposures.put(1, UserDefaults.getInt(context, "currentExposureCam1", 0));

        currentCameraId = UserDefaults.getInt(context, "currentCameraId", 0);
    }

    public int getCurrentExposure() {
        // Relies on an entry for the current id existing, e.g. after restoreState or
        // setCurrentExposure.
        return currentExposures.get(currentCameraId);
    }

    /**
     * Only records the value; it reaches the hardware the next time openCamera runs for this id.
     */
    public void setCurrentExposure(int currentExposure) {
        currentExposures.put(currentCameraId, currentExposure);
    }

}
