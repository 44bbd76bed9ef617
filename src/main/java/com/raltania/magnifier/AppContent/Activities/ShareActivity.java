/*
 * Final screen of the flow: shows the edited image from ImageEditingActivity.finalEditedBitmap or,
 * when MainActivity.videopath is set, a still frame of that video with a play button, and lets the
 * user send the saved file to other apps. onCreate sets up a full-screen window and a VM policy,
 * then bindView wires the clicks and setImageBitmap picks the preview. Every tap in onClick builds
 * an ACTION_SEND intent whose stream is the file at Utils.shareUrl, then opens a chooser, targets
 * one app by package name, or goes home. Back and the home icon both restart MainActivity and
 * close the task's activities.
 */
package com.raltania.magnifier.AppContent.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltania.magnifier.AppContent.Utilities.Utils;
import com.raltania.magnifier.MainActivity;
import com.raltania.magnifier.R;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    private Bitmap bitmap;
    private ImageView ivHome, ivMore, ivFacebook, ivTwitter, ivWhatsapp, ivInsta, shareImage, playbtn;
    Intent shareIntent;
    /**
     * Rebuilt from Utils.shareUrl on every click.
     */
    private Uri urishare;

    private int progressStatus = 0;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        // A builder with nothing enabled builds a VM policy with no detections, and it replaces
        // whatever VM policy the process had before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        bindView();
    }


    private void bindView() {
        ivHome = (ImageView) findViewById(R.id.icHome);
        ivHome.setOnClickListener(this);

        shareImage = (ImageView) findViewById(R.id.main_share_image);
        playbtn = (ImageView) findViewById(R.id.playbtn);
        playbtn.setOnClickListener(this);
        playbtn.setVisibility(View.GONE);
        ivMore = (ImageView) findViewById(R.id.ivMore);
        ivMore.setOnClickListener(this);
        ivFacebook = (ImageView) findViewById(R.id.ivFacebook);
        ivFacebook.setOnClickListener(this);
        ivTwitter = (ImageView) findViewById(R.id.ivTwitter);
        ivTwitter.setOnClickListener(this);
        ivInsta = (ImageView) findViewById(R.id.ivInsta);
        ivInsta.setOnClickListener(this);
        ivWhatsapp = (ImageView) findViewById(R.id.ivWhatsapp);
        ivWhatsapp.setOnClickListener(this);

        setImageBitmap();
        // Runs after setImageBitmap so the label copies the button's final state: VISIBLE for a
        // video, INVISIBLE for an image, which hides it but keeps its space. The GONE set above is
        // always overwritten by setImageBitmap.
        findViewById(R.id.playLabel).setVisibility(playbtn.getVisibility());

    }


    private void setImageBitmap() {
        // Only the static path is checked, so whichever screen set it decides whether a video or
        // the edited bitmap is shown here.
        if (MainActivity.videopath != null) {

            RequestOptions options = new RequestOptions();
            // Glide decodes a frame from the local video file and shows it as the still preview.
            Glide.with(this).setDefaultRequestOptions(options).load(MainActivity.videopath).into(shareImage);

            playbtn.setVisibility(View.VISIBLE);
            // This listener replaces the one bindView set, so a tap on play opens the video
            // instead of reaching onClick.
            playbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The file is exposed through the app's FileProvider, whose authority is
                        // the package name followed by .provider, and the read grant lets the
                        // receiving player open it. Any failure, such as no app able to play
                        // video, is only printed.
                        Uri videoURI = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".provider", new File(MainActivity.videopath));
                        Intent intent = new Intent(Intent.ACTION_VIEW, videoURI);
                        intent.setDataAndType(videoURI, "video/*");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            playbtn.setVisibility(View.INVISIBLE);
            bitmap = ImageEditingActivity.finalEditedBitmap;
            shareImage.setImageBitmap(bitmap);
        }
    }


    @Override
    public void onClick(View v) {
        // The intent is built before the switch on every tap, home included. Its MIME type follows
        // the video path, but its stream always points at Utils.shareUrl, so that field must name
        // the file to share.
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(MainActivity.videopath != null ? "video/*" : "image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.app_name)+" Create By : https://play.google.com/store/apps/details?id=" + this.getPackageName());
        // From API 23 on, a content URI from FileProvider is attached; older versions get a plain
        // file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            urishare = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".provider", new File(Utils.shareUrl));
        } else {
            urishare = Uri.fromFile(new File(Utils.shareUrl));
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, urishare);
        switch (v.getId()) {
            case R.id.icHome:
                onBackPressed();
                break;
            case R.id.ivMore:
                // The chooser lists every installed app that accepts the intent's MIME type.
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                break;
            case R.id.ivWhatsapp:
                try {
                    // Each named target restricts the intent to one package; if that app is
                    // missing, startActivity throws ActivityNotFoundException, which is caught and
                    // reported in a toast.
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivFacebook:
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivTwitter:
                try {
                    shareIntent.setPackage("com.twitter.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivInsta:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // MainActivity is started first, then finishAffinity closes this activity and every one
        // below it with the same affinity, so back lands on a fresh main screen rather than the
        // editor or the crop screen.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finishAffinity();
    }
}
