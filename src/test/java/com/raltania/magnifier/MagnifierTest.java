/*
 * Drives MainActivity and GalleryActivity under Robolectric and checks the camera controls, the
 * kept settings, the permission panel, recording and the gallery. Before each test, setUp reports
 * OpenGL ES 2.0, resets the storage folders and registers a back camera with four zoom ratios. It
 * keeps that camera's Parameters, and every test reads the activity's zoom, exposure, flash and
 * focus changes back from it. The recording and gallery tests also share state through the static
 * MainActivity.videopath, Utils.shareUrl and the FileManager singleton, where a new recording is
 * expected as the last path. Touches and background work take effect only once the main looper is
 * idled.
 */
package com.raltania.magnifier;

import static com.raltania.magnifier.AppTestSupport.idle;
import static com.raltania.magnifier.AppTestSupport.touch;
import static com.raltania.magnifier.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raltania.magnifier.AppContent.Activities.ShareActivity;
import com.raltania.magnifier.AppContent.Utilities.Utils;
import com.raltania.magnifier.utils.FileManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MagnifierTest {

    /**
     * The Robolectric application, through whose shadow permissions are granted and the flash
     * feature is switched on.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Parameters of camera 0, fetched in setUp before any activity is built; the assertions read
     * the activity's camera settings back from this object.
     */
    private Camera.Parameters camera;

    @Before
    public void setUp() {
        AppTestSupport.reportGles2();
        AppTestSupport.deviceStorage();
        // Camera id 0 is a back camera. The recording test adds a front camera as id 1 and reads
        // the switch button's effect from the last opened id.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        camera = Camera.open(0).getParameters();
        // The ratios are in hundredths, so zoom indexes 0 to 3 stand for 1x, 2x, 4x and 8x, and
        // index 3 is the largest allowed.
        camera.set("zoom-supported", "true");
        camera.set("zoom-ratios", "100,200,400,800");
        camera.set("max-zoom", "3");
    }

    /**
     * Calls the bar's registered listener directly with fromUser true, the way a drag reports a
     * change, instead of going through setProgress.
     */
    private static void zoomBar(MainActivity main, int progress) {
        SeekBar bar = (SeekBar) main.findViewById(R.id.zoomSeekBar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The label shows progress / 100 with one decimal. The camera takes the index of the largest
     * ratio not above that value. Progress 300 gives x 3.0 and index 1 (2x ≤ 3x < 4x). Progress
     * 3000 gives x 30.0 and the top index 3. Progress 20 is raised to x 1.0 and index 0.
     */
    @Test
    public void zoomBarSetsTheCameraZoomAndTheLabelWithin1xTo30x() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        zoomBar(main, 300);
        assertEquals("x 3.0", text(main, R.id.txtZoom));
        assertEquals(1, camera.getZoom());
        zoomBar(main, 3000);
        assertEquals("x 30.0", text(main, R.id.txtZoom));
        assertEquals(3, camera.getZoom());
        zoomBar(main, 20);
        assertEquals("x 1.0", text(main, R.id.txtZoom));
        assertEquals(0, camera.getZoom());
    }

    /**
     * Progress 0 to 100 maps onto compensation -6 to 6 with no 0: progress 0 gives -6, the middle
     * value 50 already gives 1, and the full bar gives 6.
     */
    @Test
    public void exposureBarSetsTheCompensationAndSkipsLevelZero() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SeekBar bar = (SeekBar) main.findViewById(R.id.exposureSeekBar);
        bar.setProgress(0);
        assertEquals(-6, camera.getExposureCompensation());
        bar.setProgress(50);
        assertEquals(1, camera.getExposureCompensation());
        // Lets queued main-looper work run before the touch. A touch at y = 0 lands on the top of
        // the vertical bar and must set progress 100.
        idle(100);
        touch(bar, MotionEvent.ACTION_DOWN, 5, 0);
        assertEquals("the top of the vertical bar is its maximum", 100, bar.getProgress());
        assertEquals(6, camera.getExposureCompensation());
    }

    /**
     * Without FEATURE_CAMERA_FLASH the button only toasts. After the feature is switched on, a
     * newly built activity's button must turn the torch on and then off.
     */
    @Test
    public void flashTurnsTheTorchOnAndOffOrToastsWithoutAFlash() {
        MainActivity noFlash = Robolectric.buildActivity(MainActivity.class).setup().get();
        noFlash.findViewById(R.id.flashButton).performClick();
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());

        // The feature is set on the shared package manager, so the second activity, built after
        // this line, sees a flash.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.flashButton).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getFlashMode());
        main.findViewById(R.id.flashButton).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getFlashMode());
    }

    /**
     * Every control is changed in the first activity, which is then torn down. A new activity must
     * start with focus off, black and white on, photo mode (capture button shown), x 5.0 and
     * exposure progress 0.
     */
    @Test
    public void settingsAreKeptAcrossRestartsAndATapFocusesWithoutAutoFocus() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = first.get();
        main.findViewById(R.id.focusButton).performClick();
        main.findViewById(R.id.bwButton).performClick();
        main.findViewById(R.id.photoModeButton).performClick();
        zoomBar(main, 500);
        ((SeekBar) main.findViewById(R.id.exposureSeekBar)).setProgress(0);

        idle(100);
        // The camera preview is the first child of layRoot. A tap on it must switch to auto focus
        // with a focus area and show the focus marker, even though the focus button was just
        // clicked.
        View preview = ((ViewGroup) main.findViewById(R.id.layRoot)).getChildAt(0);
        touch(preview, MotionEvent.ACTION_DOWN, 50, 50);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getFocusMode());
        assertNotNull(camera.getFocusAreas());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgFocus).getVisibility());
        // Pause, stop and destroy run in order, as on a device, before the second activity reads
        // the kept settings.
        first.pause().stop().destroy();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((ToggleButton) again.findViewById(R.id.focusButton)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.bwButton)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnCapture).getVisibility());
        assertEquals("x 5.0", text(again, R.id.txtZoom));
        assertEquals(0, ((SeekBar) again.findViewById(R.id.exposureSeekBar)).getProgress());
    }

    /**
     * The record button asks for permissions with request code 200. A result with a refusal shows
     * the info panel with the record text, while code 100 shows the capture text instead. Both the
     * turn-on button and back hide the panel.
     */
    @Test
    public void refusedPermissionShowsThePanelThatTurnsOnInSettingsOrHidesOnBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = main.findViewById(R.id.layInfo);
        main.findViewById(R.id.btnRecord).performClick();
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        // The permission names are left null; in the grant results, the first of two is refused.
        main.onRequestPermissionsResult(200, new String[2], refused);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(main.getString(R.string.record_permission), text(main, R.id.txtInfo));

        // Called directly with a null view; it must open this package's details page in Settings
        // and hide the panel.
        main.btnTurnOn_Click(null);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.raltania.magnifier"), settings.getData());
        assertEquals(View.GONE, panel.getVisibility());

        main.onRequestPermissionsResult(100, new String[1], refused);
        assertEquals(main.getString(R.string.capture_permission), text(main, R.id.txtInfo));
        // Back with the panel shown must only hide it, not finish the activity.
        main.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(main.isFinishing());
    }

    /**
     * Sends a down and an up at (1, 1), then gives 100 ms of main-looper time so a click posted
     * from the touch runs.
     */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        idle(100);
    }

    /**
     * The recording must run at least a second and ignore the switch button while on. On stop it
     * must leave a VID_*.mp4 in a folder named after the app, record its path in Utils.shareUrl,
     * the FileManager list and the media store, and open the share screen.
     */
    @Test
    public void recordingWritesTheVideoAndItsShareScreenShowsIt() throws Exception {
        // Granted up front so the record button does not ask for permissions.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera as id 1 gives the switch button a camera other than 0 to open.
        ShadowCamera.addCameraInfo(1, front);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnRecord).performClick();
        // waitFor idles the looper in 50 ms steps for up to 200 rounds, so the timer label has
        // that long to reach 00:00:01.
        assertTrue(waitFor(() -> text(main, R.id.txtDuration).equals("00:00:01")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtDuration).getVisibility());
        tap(main.findViewById(R.id.switchButton));
        // The last opened id is still 0 after the tap, which shows the switch is ignored while
        // recording.
        assertEquals("the camera is not switched while recording", 0, ShadowCamera.getLastOpenedCameraId());

        main.findViewById(R.id.btnRecord).performClick();
        File video = new File(MainActivity.videopath);
        assertTrue(video.exists());
        assertTrue(video.getName().startsWith("VID_") && video.getName().endsWith(".mp4"));
        assertEquals(main.getString(R.string.app_name), video.getParentFile().getName());
        assertEquals(video.getPath(), Utils.shareUrl);
        FileManager files = FileManager.getInstance();
        // The new video is expected as the last path in the FileManager singleton.
        assertEquals(video.getPath(), files.getPath(files.getFilesCount() - 1));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                shadowOf(main.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals(ShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Once the recording has stopped, the same tap must open camera 1.
        tap(main.findViewById(R.id.switchButton));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    /**
     * Pausing mid-recording must save like the record button does. The file must exist and be last
     * in FileManager, the timer must be hidden, the gallery button enabled and the share screen
     * opened.
     */
    @Test
    public void pausingWhileRecordingSavesTheVideo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.btnRecord).performClick();
        assertTrue(waitFor(() -> text(main, R.id.txtDuration).equals("00:00:01")));

        controller.pause();
        FileManager files = FileManager.getInstance();
        assertEquals(MainActivity.videopath, files.getPath(files.getFilesCount() - 1));
        assertTrue(new File(MainActivity.videopath).exists());
        assertEquals(View.GONE, main.findViewById(R.id.txtDuration).getVisibility());
        assertTrue(main.findViewById(R.id.imgGallery).isEnabled());
        assertEquals(ShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * One empty photo file and one empty video file are placed in Pictures/Magnifier and loaded
     * into the FileManager singleton before the activity is built. The gallery must show both,
     * open the first by its type and delete it on a long press.
     */
    @Test
    public void galleryListsTheFilesOpensOneAndDeletesOne() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Magnifier");
        folder.mkdirs();
        assertTrue(new File(folder, "IMG_1.jpg").createNewFile());
        assertTrue(new File(folder, "VID_2.mp4").createNewFile());
        FileManager files = FileManager.getInstance();
        files.initPhotosPaths();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgGallery).performClick();
        Intent toGallery = shadowOf(main).getNextStartedActivity();
        // GalleryActivity is built from the very intent the gallery button started, so any extras
        // in it reach the activity.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery).setup().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.rv_gallery);
        // Lets the RecyclerView lay out its items; only laid-out children are counted.
        idle(100);
        assertEquals(2, grid.getChildCount());

        String first = files.getPath(0);
        grid.getChildAt(0).performClick();
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The order of the two files is left to FileManager, so the expected type follows the
        // first path's extension.
        assertEquals(first.endsWith(".mp4") ? "video/*" : "image/*", view.getType());
        // The file is handed over as a content URI under the app's FileProvider authority, not as
        // a file path.
        assertEquals("com.raltania.magnifier.provider", view.getData().getAuthority());

        grid.getChildAt(0).performLongClick();
        // Time for the deletion to land; afterwards the file is gone and both the FileManager list
        // and the grid hold one item.
        idle(1000);
        assertFalse(new File(first).exists());
        assertEquals(1, files.getFilesCount());
        assertEquals(1, grid.getChildCount());
    }
}
