/*
 * Tests the photo path, from cropping through the editor to saving and the share screen, under
 * Robolectric. Each test starts from the same single-coloured 400 × 300 bitmap in the static
 * Utils.selectedBitmap, which the crop and edit screens read. It also clears
 * MainActivity.videopath, which the share screen checks for a video and a photo save clears.
 * Screens pass results through statics: Utils.selectedBitmap, Utils.textBitmap, Utils.ealpha,
 * Utils.shareUrl and ImageEditingActivity.finalEditedBitmap. That lets a test set them directly
 * and open one screen alone. List taps, drags and filter results take effect only once the main
 * looper is idled.
 */
package com.raltania.magnifier;

import static com.raltania.magnifier.AppTestSupport.idle;
import static com.raltania.magnifier.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.raltania.magnifier.AppContent.Activities.AddTextActivity;
import com.raltania.magnifier.AppContent.Activities.CropImageActivity;
import com.raltania.magnifier.AppContent.Activities.ImageEditingActivity;
import com.raltania.magnifier.AppContent.Activities.ShareActivity;
import com.raltania.magnifier.AppContent.StickerView.StickerView;
import com.raltania.magnifier.AppContent.Utilities.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoPathTest {

    /**
     * The unedited photo; effect 0 and reset must show this very instance again.
     */
    private Bitmap photo;

    @Before
    public void setUp() {
        photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // One colour everywhere, so any single pixel shows whether a filter changed the image.
        photo.eraseColor(Color.rgb(200, 120, 40));
        Utils.selectedBitmap = photo;
        // Cleared so no earlier test's video path reaches the share screen, which shows a play
        // button when it is set.
        MainActivity.videopath = null;
        AppTestSupport.deviceStorage();
    }

    /**
     * Rotating right turns 400 × 300 into 300 × 400. The 16:9 ratio then keeps the full width of
     * 300 and a height of 300 × 9 / 16 = 168 in integer arithmetic. That bitmap is stored back in
     * Utils.selectedBitmap before the editor opens.
     */
    @Test
    public void cropWithRatioAndRotationOpensEditorWithCroppedBitmap() {
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class).setup().get();
        crop.findViewById(R.id.buttonRotateRight).performClick();
        crop.findViewById(R.id.lll_16_9).performClick();
        crop.findViewById(R.id.buttonDone).performClick();

        assertEquals(300, Utils.selectedBitmap.getWidth());
        assertEquals(300 * 9 / 16, Utils.selectedBitmap.getHeight());
        assertEquals(ImageEditingActivity.class.getName(),
                shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    private ImageEditingActivity editor() {
        return Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
    }

    /**
     * The photo is the first child of the fl_gallery_img frame.
     */
    private static ImageView photoView(Activity editor) {
        return (ImageView) ((ViewGroup) editor.findViewById(R.id.fl_gallery_img)).getChildAt(0);
    }

    private static Bitmap shownBitmap(Activity editor) {
        return ((BitmapDrawable) photoView(editor).getDrawable()).getBitmap();
    }

    /**
     * Taps go to the list itself as a down and an up at y = 1, one pixel inside the item's left
     * edge, so the list's own touch handling picks the position. The 100 ms idle first lets the
     * items be laid out.
     */
    private static void tapItem(Activity editor, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) editor.findViewById(listId);
        idle(100);
        View item = list.getChildAt(position);
        touch(list, MotionEvent.ACTION_DOWN, item.getLeft() + 1, 1);
        touch(list, MotionEvent.ACTION_UP, item.getLeft() + 1, 1);
    }

    /**
     * Effect 6 must change the shown pixels while the source bitmap keeps its colour, so the
     * filtered image is a separate bitmap. Effect 0 must show the original instance again.
     */
    @Test
    public void effectChangesThePixelsAndEffectZeroRestoresTheOriginal() {
        ImageEditingActivity editor = editor();
        editor.findViewById(R.id.effect).performClick();
        tapItem(editor, R.id.hlv_effect, 6);
        // Two seconds of looper time let the filter's result reach the view.
        idle(2000);
        Bitmap filtered = shownBitmap(editor);
        assertNotEquals(photo.getPixel(10, 10), filtered.getPixel(10, 10));
        assertEquals(Color.rgb(200, 120, 40), photo.getPixel(10, 10));

        tapItem(editor, R.id.hlv_effect, 0);
        idle(2000);
        assertSame(photo, shownBitmap(editor));
    }

    /**
     * One finger moves the photo by the raw finger movement: a down at (10, 10) and a move to (30,
     * 40) give a translation of (20, 30).
     */
    @Test
    public void oneFingerDragsThePhotoAndTwoFingersScaleIt() {
        ImageEditingActivity editor = editor();
        idle(100);
        ImageView photoView = photoView(editor);
        View frame = editor.findViewById(R.id.fl_gallery_img);
        touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
        touch(frame, MotionEvent.ACTION_MOVE, 30, 40);
        assertEquals(20, photoView.getTranslationX(), 0.01f);
        assertEquals(30, photoView.getTranslationY(), 0.01f);

        // The second finger, id 1, goes down with its pointer index 1 packed above
        // ACTION_POINTER_INDEX_SHIFT. At 50 px apart and scale 1, the starting span is 50.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[0].id = 0;
        fingers[1].id = 1;
        frame.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 50));
        // A gap of 100 against the starting 50 gives scale 1 × 100 / 50 = 2, and a two-finger move
        // leaves the translation alone.
        frame.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, fingers, 100));
        assertEquals(2, photoView.getScaleX(), 0.01f);
        assertEquals(20, photoView.getTranslationX(), 0.01f);
        // The frame hands the touch to the photo in the photo's own coordinates, so at scale 2 the
        // 200 px gap arrives as 100. The listener multiplies it back to 200, and the scale becomes
        // 2 × 200 / 100 = 4, not 8.
        frame.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, fingers, 200));
        assertEquals("the fingers' span is measured on the screen", 4, photoView.getScaleX(), 0.01f);
    }

    /**
     * Pointer 0 stays at (0, 0) and pointer 1 sits apart px to its right; the precision is 1 and
     * every other field is 0.
     */
    private static MotionEvent twoFingers(int action, MotionEvent.PointerProperties[] fingers, float apart) {
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = apart;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Brightness progress 150 must give a red offset of 50 (entry 4 of the 4 × 5 matrix). The red
     * scale (entry 0) must stay 1, so contrast is untouched.
     */
    @Test
    public void adjustBarsSetThePhotosColourFilter() {
        ImageEditingActivity editor = editor();
        editor.findViewById(R.id.adjust).performClick();
        ((SeekBar) editor.findViewById(R.id.seek_brightness)).setProgress(150);
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) photoView(editor).getColorFilter()).getColorMatrix(matrix);
        assertEquals("contrast stays neutral", 1f, matrix.getArray()[0], 0.001f);
        assertEquals(50f, matrix.getArray()[4], 0.001f);
    }

    /**
     * Two stickers are added from list items 0 and 1, and the later one becomes the current view.
     */
    @Test
    public void stickerIsAddedMovedEditedAndDeleted() {
        ImageEditingActivity editor = editor();
        ViewGroup stickers = (ViewGroup) editor.findViewById(R.id.fl_sticker);
        editor.findViewById(R.id.sticker).performClick();
        tapItem(editor, R.id.hlv_sticker, 0);
        tapItem(editor, R.id.hlv_sticker, 1);
        idle(100);
        StickerView first = (StickerView) stickers.getChildAt(0);
        StickerView second = (StickerView) stickers.getChildAt(1);
        assertSame(second, ImageEditingActivity.mCurrentView);

        // Both stickers start at the centre of the frame. A drag there takes the top one, the
        // second, 100 px to the right and keeps it current.
        float cx = stickers.getWidth() / 2f, cy = stickers.getHeight() / 2f;
        // The frame's dispatch result is true because a sticker took the touch.
        assertTrue(touch(stickers, MotionEvent.ACTION_DOWN, cx, cy));
        touch(stickers, MotionEvent.ACTION_MOVE, cx + 100, cy);
        touch(stickers, MotionEvent.ACTION_UP, cx + 100, cy);
        assertSame(second, ImageEditingActivity.mCurrentView);

        // With the second sticker moved aside, a tap at the centre now hits the first and makes it
        // current.
        touch(stickers, MotionEvent.ACTION_DOWN, cx, cy);
        touch(stickers, MotionEvent.ACTION_UP, cx, cy);
        assertSame(first, ImageEditingActivity.mCurrentView);

        // A touch at (cx + 32, cy − 32), up and to the right of the first sticker's centre, must
        // remove that sticker and leave only the second.
        float half = 32;
        touch(stickers, MotionEvent.ACTION_DOWN, cx + half, cy - half);
        assertEquals(1, stickers.getChildCount());
        assertSame(second, stickers.getChildAt(0));
        // The frame's dispatch result is false when no sticker takes the touch.
        assertFalse("a touch off every sticker is left to the photo",
                touch(stickers, MotionEvent.ACTION_DOWN, 1, 1));
    }

    /**
     * Done with no text must only toast and stay open. With text and opacity 128, it must finish
     * with RESULT_OK and leave 128 in Utils.ealpha. It must also leave a bitmap of the text, wider
     * than tall, in Utils.textBitmap.
     */
    @Test
    public void addTextReturnsItsBitmapAndOpacityAndRefusesAnEmptyText() {
        AddTextActivity addText = Robolectric.buildActivity(AddTextActivity.class).setup().get();
        addText.findViewById(R.id.btn_done).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertFalse(addText.isFinishing());

        ((EditText) addText.findViewById(R.id.et_text)).setText("Hello");
        ((SeekBar) addText.findViewById(R.id.sb_opacity)).setProgress(128);
        addText.findViewById(R.id.btn_done).performClick();
        assertTrue(addText.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(addText).getResultCode());
        assertEquals(128, Utils.ealpha);
        assertTrue(Utils.textBitmap.getWidth() > Utils.textBitmap.getHeight());
    }

    /**
     * The text screen's result is produced by hand: Utils.textBitmap and Utils.ealpha are set
     * first, and the editor receives RESULT_OK with no data. The editor must turn the text into
     * one sticker and replace the 40 px wide text bitmap with one 80 px wide.
     */
    @Test
    public void textBecomesAStickerAndResetPutsEverythingBack() {
        ImageEditingActivity editor = editor();
        Utils.textBitmap = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        Utils.ealpha = 100;
        editor.findViewById(R.id.text).performClick();
        Intent addText = shadowOf(editor).getNextStartedActivity();
        assertEquals(AddTextActivity.class.getName(), addText.getComponent().getClassName());
        shadowOf(editor).receiveResult(addText, Activity.RESULT_OK, null);
        ViewGroup stickers = (ViewGroup) editor.findViewById(R.id.fl_sticker);
        assertEquals(1, stickers.getChildCount());
        assertEquals(80, Utils.textBitmap.getWidth());
        ((SeekBar) editor.findViewById(R.id.seek_contrast)).setProgress(10);

        // Reset asks for confirmation. Its positive button must clear the stickers, put the
        // contrast bar back to 100 and show the original bitmap instance.
        editor.findViewById(R.id.reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0, stickers.getChildCount());
        assertEquals(100, ((SeekBar) editor.findViewById(R.id.seek_contrast)).getProgress());
        assertSame(photo, shownBitmap(editor));
    }

    @Test
    public void saveWritesTheJpegAndOpensTheShareScreenWithIt() throws Exception {
        // A stale video path that a photo save must clear.
        MainActivity.videopath = "/old/VID_1.mp4";
        ImageEditingActivity editor = editor();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Magnifier");
        // Only the parent folder, Pictures, is made, so a plain file can take the Magnifier
        // folder's name and the first save fails with a toast.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        editor.findViewById(R.id.save).performClick();
        assertEquals("Failed to save the image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(folder.delete());

        // With the blocking file deleted, the save must write a non-empty JPEG into a folder named
        // after the app and open the share screen. That screen shows
        // ImageEditingActivity.finalEditedBitmap.
        editor.findViewById(R.id.save).performClick();

        File saved = new File(Utils.shareUrl);
        assertTrue(saved.length() > 0);
        assertTrue(saved.getName().endsWith(".jpg"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), saved.getParentFile().getName());
        assertNull(MainActivity.videopath);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());

        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertSame(ImageEditingActivity.finalEditedBitmap,
                ((BitmapDrawable) ((ImageView) shareActivity.findViewById(R.id.main_share_image)).getDrawable()).getBitmap());
    }

    /**
     * Writes a one-byte file into Pictures and points Utils.shareUrl at it and
     * ImageEditingActivity.finalEditedBitmap at the test photo, then builds ShareActivity with no
     * extras.
     */
    private ShareActivity share(String file) throws Exception {
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file);
        saved.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write(1);
        }
        Utils.shareUrl = saved.getAbsolutePath();
        ImageEditingActivity.finalEditedBitmap = photo;
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    @Test
    public void shareButtonsSendTheFileToTheirAppsAndHomeOpensTheMagnifier() throws Exception {
        ShareActivity share = share("shared.jpg");
        share.findViewById(R.id.ivWhatsapp).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("image/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.raltania.magnifier.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/shared.jpg"));

        share.findViewById(R.id.ivMore).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());

        // checkActivities(true) makes startActivity fail for an intent no installed app resolves,
        // so the next button must toast instead. It is turned off again before the home button is
        // clicked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.ivInsta).performClick();
        assertEquals("Instagram doesn't installed", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        share.findViewById(R.id.icHome).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareScreenOfAVideoPlaysIt() throws Exception {
        MainActivity.videopath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VID_1.mp4").getPath();
        ShareActivity share = share("VID_1.mp4");
        View play = share.findViewById(R.id.playbtn);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent view = shadowOf(share).getNextStartedActivity();
        assertEquals("video/*", view.getType());
        assertTrue(view.getData().getPath().endsWith("/VID_1.mp4"));
        share.findViewById(R.id.ivWhatsapp).performClick();
        assertEquals("video/*", shadowOf(share).getNextStartedActivity().getType());
    }
}
