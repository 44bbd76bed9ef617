/*
 * Edits the shared source picture in Utils.selectedBitmap inside a square frame, then saves the
 * composed result and opens the share screen. The adjust sliders tint the on-screen ImageView with
 * a color matrix. An effect click replaces its bitmap with a filtered copy after a two-second
 * delay. Sticker drawables and text images returned from AddTextActivity become StickerView
 * overlays, and the static mCurrentView tracks the one in edit mode. Saving renders fl_main to a
 * bitmap, writes it as a JPEG under the public Pictures folder, registers it with the media store
 * and starts ShareActivity. State passes to other screens through static fields here and in Utils.
 */
package com.raltania.magnifier.AppContent.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltania.magnifier.AppContent.Adapters.EffectAdapter;
import com.raltania.magnifier.AppContent.Adapters.StickerAdapter;
import com.raltania.magnifier.AppContent.Models.FrameModel;
import com.raltania.magnifier.AppContent.MyTouch.MultiTouchListener;
import com.raltania.magnifier.AppContent.StickerView.OnTouch;
import com.raltania.magnifier.AppContent.StickerView.StickerView;
import com.raltania.magnifier.AppContent.Utilities.HorizontalListView;
import com.raltania.magnifier.AppContent.Utilities.Utils;
import com.raltania.magnifier.MainActivity;
import com.raltania.magnifier.R;
import com.raltania.magnifier.utils.FileManager;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Handles every toolbar button in onClick; list taps, slider changes and sticker callbacks use
 * anonymous listeners set up from bindViews.
 */
public class ImageEditingActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView adjust, effect, sticker, text, reset, save;
    private ImageView frame_img, gallery_img;
    private ImageView iv_back;
    private TextView titleImageEditing;
    private LinearLayout ll_adjust;
    private SeekBar seek_brightness, seek_contrast, seek_saturation;
    private HorizontalListView hlv_effect;


    /**
     * One entry per effect position 0–16. The thumbnails are all the same image, so only list
     * order ties a cell to the filter chosen in the click switch.
     */
    ArrayList<FrameModel> effectModels;
    private EffectAdapter effectAdapter;
    /**
     * Mutable copy of Utils.selectedBitmap that the latest non-original effect was run on.
     */
    private Bitmap filteredImage;
    /**
     * Filter picked by the last effect click. It is read by the delayed runnable when that
     * runnable runs, not at click time.
     */
    Filter currentFilter;
    private int effectPosition;
    private int width, height;
    private FrameLayout fl_gallery_img, fl_main;
    private CardView llProgress;
    /**
     * Set by effect position 0 and reset to false by the delayed runnable, which then shows the
     * unfiltered source instead of running currentFilter.
     */
    private boolean setOriginalImage = false;
    private HorizontalListView hlv_sticker;
    private FrameLayout fl_sticker;
    private ArrayList<Integer> stickerList;
    private StickerAdapter stickerAdapter;
    /**
     * Shared static callback that takes the current sticker out of edit mode. When no sticker has
     * been added yet, it does nothing.
     */
    public static OnTouch onTouch = new OnTouch() {
        @Override
        public void removeBorder() {
            if (mCurrentView != null) {
                mCurrentView.setInEdit(false);
            }
        }
    };

    /**
     * Static, so the picture composed by createAndSaveImage stays reachable from other classes
     * after ShareActivity starts.
     */
    public static Bitmap finalEditedBitmap;
    public static String url;
    /**
     * The single sticker in edit mode. setCurrentEdit and onEdit switch it, so at most one
     * StickerView is in edit state at a time. Being static, it is shared by all instances of this
     * activity.
     */
    public static StickerView mCurrentView;
    /**
     * Stickers in insertion order. onTop moves an entry to the end, delete removes it, and reset
     * clears the list together with fl_sticker's children.
     */
    private ArrayList<View> mStickers = new ArrayList<View>();
    private FrameLayout fl_list_panel;

    static {
        // Loaded once at class initialization, before any effect can run, because the photofilters
        // Filter.processFilter calls into this native library.
        System.loadLibrary("NativeImageProcessor");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws. Together with
        // FLAG_FULLSCREEN, it removes the title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_editing);


        bindViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {

        adjust = (ImageView) findViewById(R.id.adjust);
        adjust.setOnClickListener(this);
        effect = (ImageView) findViewById(R.id.effect);
        effect.setOnClickListener(this);
        sticker = (ImageView) findViewById(R.id.sticker);
        sticker.setOnClickListener(this);
        text = (ImageView) findViewById(R.id.text);
        text.setOnClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        titleImageEditing = (TextView) findViewById(R.id.titleImageEditing);
        titleImageEditing.setTypeface(setFont(this));
        iv_back.setOnClickListener(this);

        reset = (ImageView) findViewById(R.id.reset);
        reset.setOnClickListener(this);
        save = (ImageView) findViewById(R.id.save);
        save.setOnClickListener(this);

        // Screen size in pixels. Only width is used below, to make the editing area a centered
        // width×width square; for example, 1080×1080 on a 1080×1920 screen.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        fl_main = (FrameLayout) findViewById(R.id.fl_main);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width, Gravity.CENTER);
        fl_main.setLayoutParams(params);
        // Touching the frame ends sticker editing. Returning false leaves the event unconsumed, so
        // it is not taken away from other handlers.
        fl_main.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouch.removeBorder();
                return false;
            }
        });

        fl_gallery_img = (FrameLayout) findViewById(R.id.fl_gallery_img);
        // The photo sits in its own ImageView inside fl_gallery_img, so MultiTouchListener can
        // move and scale it independently of frame_img and the stickers. Reset replaces this view
        // with a fresh one.
        gallery_img = new ImageView(this);
        gallery_img.setImageBitmap(Utils.selectedBitmap);
        gallery_img.setOnTouchListener(new MultiTouchListener());
        fl_gallery_img.addView(gallery_img);
        frame_img = (ImageView) findViewById(R.id.frame_img);
        fl_sticker = findViewById(R.id.fl_sticker);
        fl_list_panel = findViewById(R.id.fl_list_panel);

        setAdjustList();
        setEffectList();
        setStickerList();
    }

    /**
     * Builds a new Typeface from the bundled asset on every call. It is static so other classes
     * can use it with their own Context.
     */
    public static Typeface setFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "JosefinSans-Regular.ttf");
    }

    /**
     * Each of the three slider callbacks rebuilds the whole color matrix from all three current
     * positions, so moving one slider keeps the others' effect. The defaults give an identity:
     * contrast 100 → 1.0, brightness 100 → offset 0, saturation 256 → 1.0.
     */
    private void setAdjustList() {

        ll_adjust = (LinearLayout) findViewById(R.id.ll_adjust);
        seek_brightness = (SeekBar) findViewById(R.id.seek_brightness);
        // Progress 100 fits the default max of 100, and setMax(200) then keeps it, so the bar
        // starts centered. Positions 0–200 map to brightness offsets −100 to +100.
        seek_brightness.setProgress(100);
        seek_brightness.setMax(200);
        seek_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Brightness is progress minus 100, added to each color channel in 0–255 units;
                // for example, progress 150 adds 50 to red, green and blue.
                gallery_img.setColorFilter(changeBrightnessContrast(seek_contrast.getProgress() / 100f, i - 100, seek_saturation.getProgress() / 256f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seek_contrast = (SeekBar) findViewById(R.id.seek_contrast);
        seek_contrast.setProgress(100);
        // Contrast positions 0–150 map to a channel multiplier of 0.0–1.5. The start value of 100
        // gives 1.0, which leaves the channels unchanged.
        seek_contrast.setMax(150);
        seek_contrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                gallery_img.setColorFilter(changeBrightnessContrast(i / 100f, seek_brightness.getProgress() - 100, seek_saturation.getProgress() / 256f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seek_saturation = (SeekBar) findViewById(R.id.seek_saturation);
        // Max is set before progress, so 256 is accepted as the midpoint. Positions 0–512 map to
        // saturation 0.0 (grayscale) through 2.0 (doubled color intensity).
        seek_saturation.setMax(512);
        seek_saturation.setProgress(256);
        seek_saturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                gallery_img.setColorFilter(changeBrightnessContrast(seek_contrast.getProgress() / 100f, seek_brightness.getProgress() - 100, i / 256f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setEffectList() {
        hlv_effect = (HorizontalListView) findViewById(R.id.hlv_effect);
        effectModels = new ArrayList<>();
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));
        effectModels.add(new FrameModel(R.mipmap.theme_thumb));

        effectAdapter = new EffectAdapter(this, effectModels);
        // Progress overlay shown as soon as an effect is tapped. Only the delayed runnable hides
        // it again.
        llProgress = findViewById(R.id.llProgress);

        hlv_effect.setAdapter(effectAdapter);
        hlv_effect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                llProgress.setVisibility(View.VISIBLE);
                effectAdapter.setSelectedItem(position);
                effectAdapter.notifyDataSetChanged();
                effectPosition = position;

                // Cases 0–16 match the 17 entries added above. Case 0 only flags the original
                // image and the others only pick currentFilter; any other position leaves
                // currentFilter as it was.
                switch (position) {
                    case 0:
                        setOriginalImage = true;
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 1:
                        currentFilter = FilterPack.getBlueMessFilter(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 2:
                        currentFilter = FilterPack.getAweStruckVibeFilter(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 3:
                        currentFilter = FilterPack.getLimeStutterFilter(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 4:
                        currentFilter = FilterPack.getNightWhisperFilter(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 5:
                        currentFilter = FilterPack.getAmazonFilter(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 6:
                        currentFilter = FilterPack.getAdeleFilter(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 7:
                        currentFilter = FilterPack.getCruzFilter(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 8:
                        currentFilter = FilterPack.getMetropolis(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 9:
                        currentFilter = FilterPack.getAudreyFilter(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 10:
                        currentFilter = FilterPack.getRiseFilter(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 11:
                        currentFilter = FilterPack.getMarsFilter(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 12:
                        currentFilter = FilterPack.getAprilFilter(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 13:
                        currentFilter = FilterPack.getHaanFilter(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 14:
                        currentFilter = FilterPack.getOldManFilter(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 15:
                        currentFilter = FilterPack.getClarendon(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    case 16:
                        currentFilter = FilterPack.getStarLitFilter(getApplicationContext());
                        Log.i("", "onItemClick: " + effectPosition);
                        break;
                    default:
                        break;
                }

                // Runs on this thread's Looper 2000 ms later, so the filter work happens on the UI
                // thread while the overlay is visible. Each tap posts its own runnable, and each
                // one reads currentFilter and setOriginalImage when it runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (setOriginalImage) {
                            gallery_img.setImageBitmap(Utils.selectedBitmap);
                            setOriginalImage = false;
                        } else {

                            // Each filter works on a fresh mutable ARGB_8888 copy of
                            // Utils.selectedBitmap, so effects never stack on a previous result.
                            // The adjust ColorFilter already set on gallery_img still applies over
                            // the new bitmap.
                            filteredImage = Utils.selectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            gallery_img.setImageBitmap(currentFilter.processFilter(filteredImage));
                        }

                        llProgress.setVisibility(View.GONE);
                    }
                }, 2000);

            }
        });

    }


    /**
     * Sticker drawables in display order. The tapped position indexes this list directly to pick
     * the resource to decode.
     */
    private void setStickerList() {
        hlv_sticker = (HorizontalListView) findViewById(R.id.hlv_sticker);
        stickerList = new ArrayList<>();
        stickerList.add(R.drawable.sticker_1);
        stickerList.add(R.drawable.sticker_2);
        stickerList.add(R.drawable.sticker_3);
        stickerList.add(R.drawable.sticker_4);
        stickerList.add(R.drawable.sticker_6);
        stickerList.add(R.drawable.sticker_9);
        stickerList.add(R.drawable.sticker_10);
        stickerList.add(R.drawable.sticker_11);
        stickerList.add(R.drawable.sticker_12);
        stickerList.add(R.drawable.sticker_13);
        stickerList.add(R.drawable.sticker_14);
        stickerList.add(R.drawable.sticker_15);
        stickerList.add(R.drawable.sticker_17);
        stickerList.add(R.drawable.sticker_18);
        stickerList.add(R.drawable.sticker_20);
        stickerList.add(R.drawable.sticker_21);
        stickerList.add(R.drawable.sticker_22);
        stickerList.add(R.drawable.sticker_23);

        stickerAdapter = new StickerAdapter(this, stickerList);

        hlv_sticker.setAdapter(stickerAdapter);
        hlv_sticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every tap adds another sticker; the count is not limited.
                final StickerView stickerView = new StickerView(ImageEditingActivity.this);
                stickerView.setBitmap(BitmapFactory.decodeResource(getResources(), stickerList.get(position)));
                stickerView.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        mStickers.remove(stickerView);
                        fl_sticker.removeView(stickerView);
                    }

                    @Override
                    public void onEdit(StickerView stickerView) {
                        mCurrentView.setInEdit(false);
                        mCurrentView = stickerView;
                        mCurrentView.setInEdit(true);
                    }

                    @Override
                    public void onTop(StickerView stickerView) {
                        // Moves the sticker to the end of mStickers by removing it and appending
                        // it at the current size. A sticker that is already last returns early.
                        int position = mStickers.indexOf(stickerView);
                        if (position == mStickers.size() - 1) {
                            return;
                        }
                        StickerView stickerTemp = (StickerView) mStickers.remove(position);
                        mStickers.add(mStickers.size(), stickerTemp);
                    }
                });
                // The params passed to addView replace the 200×200 ones set on the next line, so
                // each StickerView is laid out to fill fl_sticker.
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                stickerView.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
                fl_sticker.addView(stickerView, params);
                mStickers.add(stickerView);
                // The new sticker becomes the one in edit mode, which clears edit mode on the
                // previous one.
                setCurrentEdit(stickerView);
            }
        });


    }


    /**
     * Resets all six toolbar icons to white first, so only the passed icon ends up with the
     * selection color. Then it attaches the slide-up animation to the panel holder.
     */
    private void manageColorFilters(ImageView currentImage) {
        adjust.setColorFilter(getResources().getColor(R.color.white));
        effect.setColorFilter(getResources().getColor(R.color.white));
        sticker.setColorFilter(getResources().getColor(R.color.white));
        text.setColorFilter(getResources().getColor(R.color.white));
        reset.setColorFilter(getResources().getColor(R.color.white));
        save.setColorFilter(getResources().getColor(R.color.white));
        currentImage.setColorFilter(getResources().getColor(R.color.selecter_color));
        fl_list_panel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up_slide));
    }


    /**
     * Builds a 4×5 matrix in which R, G and B each become con·channel + bri while alpha is
     * unchanged. postConcat then applies saturation after that step. With con 1.2 and bri 20, red
     * 100 becomes 140, and red 220 gives 284, which the filter clamps to 255.
     */
    public ColorMatrixColorFilter changeBrightnessContrast(float con, float bri, float sat) {
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(sat);

        ColorMatrix contrastMatrix = new ColorMatrix(new float[]{
                con, 0, 0, 0, bri,
                0, con, 0, 0, bri,
                0, 0, con, 0, bri,
                0, 0, 0, 1, 0
        });
        contrastMatrix.postConcat(saturationMatrix);
        return new ColorMatrixColorFilter(contrastMatrix);
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onClick(View v) {
        // Adjust, effect and sticker each toggle their own panel and hide the other two, so at
        // most one panel is visible. Text, reset and save hide all three.
        switch (v.getId()) {
            case R.id.adjust:
                onTouch.removeBorder();
                if (ll_adjust.getVisibility() == View.VISIBLE)
                    ll_adjust.setVisibility(View.GONE);
                else
                    ll_adjust.setVisibility(View.VISIBLE);

                hlv_effect.setVisibility(View.GONE);
                hlv_sticker.setVisibility(View.GONE);

                manageColorFilters(adjust);
                break;

            case R.id.effect:
                onTouch.removeBorder();
                if (hlv_effect.getVisibility() == View.VISIBLE)
                    hlv_effect.setVisibility(View.GONE);
                else
                    hlv_effect.setVisibility(View.VISIBLE);
                ll_adjust.setVisibility(View.GONE);
                hlv_sticker.setVisibility(View.GONE);

                manageColorFilters(effect);
                break;

            case R.id.sticker:
                onTouch.removeBorder();
                if (hlv_sticker.getVisibility() == View.VISIBLE)
                    hlv_sticker.setVisibility(View.GONE);
                else
                    hlv_sticker.setVisibility(View.VISIBLE);

                ll_adjust.setVisibility(View.GONE);
                hlv_effect.setVisibility(View.GONE);

                manageColorFilters(sticker);
                break;

            case R.id.text:
                onTouch.removeBorder();
                ll_adjust.setVisibility(View.GONE);
                hlv_effect.setVisibility(View.GONE);
                hlv_sticker.setVisibility(View.GONE);

                // The added text comes back as Utils.textBitmap, handled in onActivityResult under
                // FLAG_ADD_TEXT.
                Intent intent = new Intent(this, AddTextActivity.class);
                startActivityForResult(intent, FLAG_ADD_TEXT);
                manageColorFilters(text);
                break;

            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.reset:
                onTouch.removeBorder();
                ll_adjust.setVisibility(View.GONE);
                hlv_effect.setVisibility(View.GONE);
                hlv_sticker.setVisibility(View.GONE);

                manageColorFilters(reset);
                displayResetDialog();
                break;

            case R.id.save:
                // Edit mode is cleared before the capture, so the current sticker is drawn with
                // setInEdit(false) into the saved image.
                onTouch.removeBorder();
                ll_adjust.setVisibility(View.GONE);
                hlv_effect.setVisibility(View.GONE);
                hlv_sticker.setVisibility(View.GONE);

                // createAndSaveImage opens ShareActivity only when saveImage returns true; on
                // failure the user stays here with a toast.
                createAndSaveImage();
                manageColorFilters(save);
                break;
        }
    }


    private void displayResetDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Are you sure you want to revert all changes?");
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The photo view is replaced rather than reset, which drops its MultiTouchListener
                // position and scale, its color filter and any effect bitmap.
                fl_gallery_img.removeAllViews();

                gallery_img = new ImageView(ImageEditingActivity.this);
                gallery_img.setImageBitmap(Utils.selectedBitmap);
                gallery_img.setOnTouchListener(new MultiTouchListener());
                fl_gallery_img.addView(gallery_img);
                frame_img.setImageResource(R.drawable.frame1);

                fl_sticker.removeAllViews();
                mStickers.clear();
                // The sliders are reset after the new gallery_img exists. A value that changes
                // fires its listener, which applies the identity-valued matrix to the new view; an
                // unchanged value fires nothing.
                seek_brightness.setProgress(100);
                seek_contrast.setProgress(100);
                seek_saturation.setProgress(256);
            }
        });
        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Request codes that tell onActivityResult which started activity returned.
     */
    private final static int FLAG_ADD_TEXT = 111;
    private final static int PICK_IMAGE_REQUEST = 110;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Expects Utils.textBitmap and Utils.ealpha to be set when RESULT_OK arrives. The text
        // image is faded by ealpha, doubled in size, and then added the same way as a sticker.
        if (resultCode == RESULT_OK && requestCode == FLAG_ADD_TEXT) {
            final StickerView stickerView = new StickerView(ImageEditingActivity.this);

            Utils.textBitmap = adjustBitmapTransparency(Utils.textBitmap, Utils.ealpha);
            // Passing false disables filtering, so pixels are repeated without smoothing; for
            // example, 150×40 becomes 300×80. The result replaces Utils.textBitmap.
            Utils.textBitmap = Bitmap.createScaledBitmap(Utils.textBitmap, Utils.textBitmap.getWidth() * 2, Utils.textBitmap.getHeight() * 2, false);


            stickerView.setBitmap(Utils.textBitmap);
            stickerView.setOperationListener(new StickerView.OperationListener() {
                @Override
                public void onDeleteClick() {
                    mStickers.remove(stickerView);
                    fl_sticker.removeView(stickerView);
                }

                @Override
                public void onEdit(StickerView stickerView) {
                    mCurrentView.setInEdit(false);
                    mCurrentView = stickerView;
                    mCurrentView.setInEdit(true);
                }

                @Override
                public void onTop(StickerView stickerView) {
                    int position = mStickers.indexOf(stickerView);
                    if (position == mStickers.size() - 1) {
                        return;
                    }
                    StickerView stickerTemp = (StickerView) mStickers.remove(position);
                    mStickers.add(mStickers.size(), stickerTemp);
                }
            });
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            stickerView.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
            fl_sticker.addView(stickerView, params);
            mStickers.add(stickerView);
            setCurrentEdit(stickerView);
        }

        // A picked image is loaded whole into Utils.selectedBitmap before CropImageActivity
        // starts. On IOException the assignment never happens, the trace is only logged and no
        // activity starts.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri selectedImageUri = data.getData();
            try {
                Utils.selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);

                startActivity(new Intent(ImageEditingActivity.this, CropImageActivity.class));
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * DST_IN with a color whose RGB is zero keeps each pixel's color and multiplies its alpha by
     * (adjustment & 0xff)/255. With adjustment 128, alpha 255 becomes about 128 and alpha 0 stays
     * 0. Only the low 8 bits count, so 256 acts as 0 and −1 as 255.
     */
    public Bitmap adjustBitmapTransparency(Bitmap bitmap, int adjustment) {

        // Canvas needs a mutable bitmap. Immutable input is copied, so the return value may be a
        // different object; mutable input is changed in place.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        Canvas c = new Canvas(bitmap);
        c.drawColor((adjustment & 0xff) << 24, PorterDuff.Mode.DST_IN);
        return bitmap;
    }


    /**
     * Turns edit mode off on the previous sticker, if there is one, before marking the given
     * sticker as current.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    private void createAndSaveImage() {
        // Captures fl_main's current drawing, including the photo, frame and stickers, at its
        // laid-out size: the square set in bindViews.
        finalEditedBitmap = getMainFrameBitmap(fl_main);
        if (!saveImage(finalEditedBitmap)) {
            return;
        }
        MainActivity.videopath = null;
        startActivity(new Intent(this, ShareActivity.class));
    }

    private boolean saveImage(Bitmap bitmap) {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        directory.mkdirs();
        // The name comes from the local time as yyyyMMdd_HHmmss. Two saves within the same second
        // get the same name, and FileOutputStream replaces the earlier file's contents.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";
        File imageFile = new File(directory, imageFileName);
        String imageUrl = "file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + getString(R.string.app_name) + "/" + imageFileName;

        FileManager.getInstance().addPhoto(imageFile);

        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
        image.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
        image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // BUCKET_ID is the hashCode of the lower-cased full file path, and BUCKET_DISPLAY_NAME is
        // the lower-cased file name.
        image.put(MediaStore.Images.ImageColumns.BUCKET_ID, imageFile.toString().toLowerCase(Locale.US).hashCode());
        image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, imageFile.getName().toLowerCase(Locale.US));
        image.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
        addToGallery(imageFile, image);
        Utils.shareUrl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + getString(R.string.app_name) + "/" + imageFileName;


        try {
            OutputStream fout = new FileOutputStream(imageFile);
            // JPEG at quality 100. JPEG stores no alpha channel, so transparency in the captured
            // bitmap is not kept.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
                // A false return from compress is turned into an exception, so one catch handles
                // every failure: it deletes the file, shows a toast and returns false.
                throw new IOException("The image could not be written");
            }
            fout.flush();
            fout.close();
            // Asks the media scanner to index the finished file, reached only after a successful
            // write and close.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imageUrl))));
        } catch (Exception e) {
            e.printStackTrace();
            imageFile.delete();
            Toast.makeText(this, "Failed to save the image", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;


    }

    /**
     * Tries a direct media store insert first. Any exception from insert is swallowed and only
     * switches to the scan fallback below.
     */
    private void addToGallery(File file, ContentValues cv) {
        boolean inserted = false;
        try {
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            inserted = true;
        } catch (Exception ex) {
        }

        // Fall back to a media scan when the direct insert failed
        if (!inserted) {
            try {
                // Null MIME types let the scanner infer the type from the file. The completion
                // callback does nothing with the path or URI it receives.
                MediaScannerConnection.scanFile(this, new String[]{ file.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Uses the view's current width and height, so fl_main must already be laid out. A zero size
     * makes Bitmap.createBitmap throw IllegalArgumentException.
     */
    private Bitmap getMainFrameBitmap(FrameLayout fl_main) {
        Bitmap bitmap = Bitmap.createBitmap(fl_main.getWidth(), fl_main.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        fl_main.draw(canvas);

        return bitmap;
    }

    /**
     * Only delegates to the default behavior, which finishes this activity; static state in this
     * class and in Utils is left as it is.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
