/*
 * Shows the bitmap held in Utils.selectedBitmap in a crop view and lets the user pick one of nine
 * crop frames or rotate the image. On Done it writes the cropped bitmap back into
 * Utils.selectedBitmap and opens ImageEditingActivity. onCreate builds a full-screen window, then
 * bindViews finds every view, sends their clicks to this activity and marks the free-form option
 * as chosen. onClick handles every tap in one switch; each ratio option first calls
 * manageColorFilter to clear all highlights and then tints only its own icon and label. Because
 * the static field is both input and output, whatever screen opens this one must set it first.
 */
package com.raltania.magnifier.AppContent.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.raltania.magnifier.AppContent.Utilities.Utils;
import com.raltania.magnifier.R;

public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Crop view from the library; it holds the image, the current frame mode and the rotation, and
     * produces the cropped bitmap on request.
     */
    private CropImageView mCropView;

    /**
     * Tappable containers of the nine ratio options; their ids are the cases that onClick switches
     * on.
     */
    private LinearLayout lll_free, lll_Original, lll_1_1, lll_3_4,
            lll_4_3, lll_4_6, lll_6_4, lll_9_16, lll_16_9;

    /**
     * Icons inside those options; a colorAccent filter on one of them marks the chosen ratio, and
     * a null filter clears it.
     */
    private ImageView ll_free, ll_Original, ll_1_1, ll_3_4,
            ll_4_3, ll_4_6, ll_6_4, ll_9_16, ll_16_9;

    /**
     * Labels of the options, white when idle and colorAccent when chosen, always changed together
     * with the matching icon.
     */
    private TextView tv_free, tv_Original, tv_1_1, tv_3_4,
            tv_4_3, tv_4_6, tv_6_4, tv_9_16, tv_16_9;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or the platform throws; together
        // with FLAG_FULLSCREEN it hides both the title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop_image);

        // Views can only be found after setContentView has inflated the layout, so binding has to
        // come last.
        bindViews();

    }

    private void bindViews() {
        mCropView = (CropImageView) findViewById(R.id.cropImageView);

        mCropView.setImageBitmap(Utils.selectedBitmap);
        // FREE lets each edge of the frame move independently; this starting mode has to agree
        // with the free option highlighted at the end of this method.
        mCropView.setCropMode(CropImageView.CropMode.FREE);

        lll_free = (LinearLayout) findViewById(R.id.lll_free);
        lll_free.setOnClickListener(this);

        lll_Original = (LinearLayout) findViewById(R.id.lll_Original);
        lll_Original.setOnClickListener(this);

        lll_1_1 = (LinearLayout) findViewById(R.id.lll_1_1);
        lll_1_1.setOnClickListener(this);

        lll_3_4 = (LinearLayout) findViewById(R.id.lll_3_4);
        lll_3_4.setOnClickListener(this);

        lll_4_3 = (LinearLayout) findViewById(R.id.lll_4_3);
        lll_4_3.setOnClickListener(this);

        lll_4_6 = (LinearLayout) findViewById(R.id.lll_4_6);
        lll_4_6.setOnClickListener(this);

        lll_6_4 = (LinearLayout) findViewById(R.id.lll_6_4);
        lll_6_4.setOnClickListener(this);

        lll_9_16 = (LinearLayout) findViewById(R.id.lll_9_16);
        lll_9_16.setOnClickListener(this);

        lll_16_9 = (LinearLayout) findViewById(R.id.lll_16_9);
        lll_16_9.setOnClickListener(this);


        // Icons and labels get no listeners of their own; taps reach onClick through their
        // enclosing containers.
        ll_free = (ImageView) findViewById(R.id.ll_free);
        ll_Original = (ImageView) findViewById(R.id.ll_Original);
        ll_1_1 = (ImageView) findViewById(R.id.ll_1_1);
        ll_3_4 = (ImageView) findViewById(R.id.ll_3_4);
        ll_4_3 = (ImageView) findViewById(R.id.ll_4_3);
        ll_4_6 = (ImageView) findViewById(R.id.ll_4_6);
        ll_6_4 = (ImageView) findViewById(R.id.ll_6_4);
        ll_9_16 = (ImageView) findViewById(R.id.ll_9_16);
        ll_16_9 = (ImageView) findViewById(R.id.ll_16_9);


        tv_free = (TextView) findViewById(R.id.tv_free);
        tv_Original = (TextView) findViewById(R.id.tv_Original);
        tv_1_1 = (TextView) findViewById(R.id.tv_1_1);
        tv_3_4 = (TextView) findViewById(R.id.tv_3_4);
        tv_4_3 = (TextView) findViewById(R.id.tv_4_3);
        tv_4_6 = (TextView) findViewById(R.id.tv_4_6);
        tv_6_4 = (TextView) findViewById(R.id.tv_6_4);
        tv_9_16 = (TextView) findViewById(R.id.tv_9_16);
        tv_16_9 = (TextView) findViewById(R.id.tv_16_9);
        // manageColorFilter touches every icon and label, so it may only run after all of them are
        // bound above, or it hits a null field. After the reset only the free option is tinted.
        manageColorFilter();
        ll_free.setColorFilter(getResources().getColor(R.color.colorAccent));
        tv_free.setTextColor(getResources().getColor(R.color.colorAccent));


        // The four action buttons are not kept in fields because onClick only needs their ids.
        findViewById(R.id.buttonclose).setOnClickListener(this);
        findViewById(R.id.buttonRotateLeft).setOnClickListener(this);
        findViewById(R.id.buttonRotateRight).setOnClickListener(this);
        findViewById(R.id.buttonDone).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // One switch serves both the ratio options and the action buttons; any other id falls to
        // default and nothing happens.
        switch (v.getId()) {
            case R.id.buttonRotateLeft:
                // ROTATE_M90D turns the image 90 degrees counterclockwise, ROTATE_90D below turns
                // it 90 degrees clockwise.
                mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                break;
            case R.id.buttonRotateRight:
                mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            case R.id.buttonDone:
                try {


                    // The crop replaces the shared bitmap, so ImageEditingActivity reads the
                    // cropped image rather than the original. If cropping or the launch throws,
                    // the exception is caught and the user stays here; this activity is never
                    // finished, so back from the editor returns to it.
                    Utils.selectedBitmap = mCropView.getCroppedBitmap();
                    startActivity(new Intent(CropImageActivity.this, ImageEditingActivity.class));

                } catch (Exception e) {

                }
                break;
            case R.id.buttonclose:
                // Goes through the default back handling, which finishes this activity and leaves
                // Utils.selectedBitmap as it was.
                onBackPressed();
                break;
            // Each ratio case follows the same three steps: clear all highlights, tint its own
            // icon and label, then change the crop mode. A new option needs its own fields, a case
            // here and lines in manageColorFilter.
            case R.id.lll_free:
                manageColorFilter();
                ll_free.setColorFilter(getResources().getColor(R.color.colorAccent));
                tv_free.setTextColor(getResources().getColor(R.color.colorAccent));
                mCropView.setCropMode(CropImageView.CropMode.FREE);
                break;
            case R.id.lll_Original:
                manageColorFilter();
                ll_Original.setColorFilter(getResources().getColor(R.color.colorAccent));
                tv_Original.setTextColor(getResources().getColor(R.color.colorAccent));
                // FIT_IMAGE locks the frame to the image's own width-to-height ratio, so a
                // 1200x800 picture gets a 3:2 frame.
                mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;
            case R.id.lll_1_1:
                manageColorFilter();
                ll_1_1.setColorFilter(getResources().getColor(R.color.colorAccent));
                tv_1_1.setTextColor(getResources().getColor(R.color.colorAccent));
                mCropView.setCropMode(CropImageView.CropMode.SQUARE);
                break;
            case R.id.lll_3_4:
                manageColorFilter();
                ll_3_4.setColorFilter(getResources().getColor(R.color.colorAccent));
                tv_3_4.setTextColor(getResources().getColor(R.color.colorAccent));
                mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
            case R.id.lll_4_3:
                manageColorFilter();
                ll_4_3.setColorFilter(getResources().getColor(R.color.colorAccent));
                tv_4_3.setTextColor(getResources().getColor(R.color.colorAccent));
                mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case R.id.lll_4_6:
                manageColorFilter();
                ll_4_6.setColorFilter(getResources().getColor(R.color.colorAccent));
                tv_4_6.setTextColor(getResources().getColor(R.color.colorAccent));
                // No preset exists for 4:6, so a custom ratio of 4 wide by 6 tall is set; a frame
                // 600 pixels tall is then 400 wide. The 6,4 case below is its landscape
                // counterpart.
                mCropView.setCustomRatio(4, 6);
                break;
            case R.id.lll_6_4:
                manageColorFilter();
                ll_6_4.setColorFilter(getResources().getColor(R.color.colorAccent));
                tv_6_4.setTextColor(getResources().getColor(R.color.colorAccent));
                mCropView.setCustomRatio(6,4);
                break;
            case R.id.lll_9_16:
                manageColorFilter();
                ll_9_16.setColorFilter(getResources().getColor(R.color.colorAccent));
                tv_9_16.setTextColor(getResources().getColor(R.color.colorAccent));
                mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            case R.id.lll_16_9:
                manageColorFilter();
                ll_16_9.setColorFilter(getResources().getColor(R.color.colorAccent));
                tv_16_9.setTextColor(getResources().getColor(R.color.colorAccent));
                mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;
            default:
                break;
        }
    }



    /**
     * Resets all nine options to the idle look: icons lose any tint and labels turn white. It does
     * not touch the crop view, so each caller sets the new mode itself.
     */
    private void manageColorFilter() {
        ll_free.setColorFilter(null);
        ll_Original.setColorFilter(null);
        ll_1_1.setColorFilter(null);
        ll_3_4.setColorFilter(null);
        ll_4_3.setColorFilter(null);
        ll_4_6.setColorFilter(null);
        ll_6_4.setColorFilter(null);
        ll_9_16.setColorFilter(null);
        ll_16_9.setColorFilter(null);


        tv_free.setTextColor(getResources().getColor(R.color.white));
        tv_Original.setTextColor(getResources().getColor(R.color.white));
        tv_1_1.setTextColor(getResources().getColor(R.color.white));
        tv_3_4.setTextColor(getResources().getColor(R.color.white));
        tv_4_3.setTextColor(getResources().getColor(R.color.white));
        tv_4_6.setTextColor(getResources().getColor(R.color.white));
        tv_6_4.setTextColor(getResources().getColor(R.color.white));
        tv_9_16.setTextColor(getResources().getColor(R.color.white));
        tv_16_9.setTextColor(getResources().getColor(R.color.white));


    }
}
