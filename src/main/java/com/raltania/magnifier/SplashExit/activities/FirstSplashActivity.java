/*
 * First splash screen. On create it starts loading an interstitial ad, sends the app token at most
 * once, asks for storage permissions, styles the titles and prepares a four-column grid of
 * promoted apps. setNetworkdetail chooses the list source: network requests through
 * AppListJSONParser when online, whose results return through OnAppListReceived, or the splash
 * JSON cached in preferences when offline. setRecyclerView shows a list and gives each app one of
 * six rotating backgrounds. A NetworkChangeReceiver listens between onResume and onPause, and
 * clicking ll_getstart opens SecondSplashActivity for a result, after which this screen finishes
 * on RESULT_OK.
 */
package com.raltania.magnifier.SplashExit.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.raltania.magnifier.R;
import com.raltania.magnifier.SplashExit.GCM.SendAppToken;
import com.raltania.magnifier.SplashExit.Global.Globals;
import com.raltania.magnifier.SplashExit.Receiver.NetworkChangeReceiver;
import com.raltania.magnifier.SplashExit.adapter.FirstApplistAdapter;
import com.raltania.magnifier.SplashExit.modal.AppList;
import com.raltania.magnifier.SplashExit.parser.AppListJSONParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstSplashActivity extends AppCompatActivity implements View.OnClickListener, AppListJSONParser.AppListListener {

    private TextView getstarted, showmoreapp, tv_appName, rateasapp,tv_accountName;
    private RecyclerView rvApplist;
    private ImageView iv_play_gif;
    private FirstApplistAdapter objAppListAdapter;
    private AppListJSONParser objAppListJSONParser;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    /**
     * Request code for the storage permission dialog, matched in onRequestPermissionsResult.
     */
    private static final int REQ_CODE_PERMISSIONS = 111;

    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    private int tokenRequestCount;
    /**
     * Copy of the "gm" preference: empty before the first run, "0" until the token send starts,
     * "1" afterwards.
     */
    String tokenState;

    private NativeAd nativeAd;
    private InterstitialAd interstitialAd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_first_splash);

        // The interstitial starts loading here so it has time to be ready by the time get-started
        // is clicked, because showFBInterstitial only shows an ad that has already loaded.
        initFBInterstitial(this);
        loadFBInterstitial();
        objAppListJSONParser = new AppListJSONParser();
        // The app_name string is the value SendAppToken posts as device_token.
        setStoreToken(getResources().getString(R.string.app_name));
        // Check if we have read or write permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkMultiplePermissions();

        tv_accountName=(TextView)findViewById(R.id.tv_accountName);
        tv_accountName.setTypeface(Globals.setFont(this));
        tv_appName = (TextView) findViewById(R.id.tv_appName);
        tv_appName.setTypeface(Globals.setFont(this));
        iv_play_gif = (ImageView) findViewById(R.id.iv_play_gif);
        Glide.with(this).load(R.raw.start).into(iv_play_gif);


        rvApplist = (RecyclerView) findViewById(R.id.rvApplist);
        rvApplist.setHasFixedSize(true);
        // Four columns, vertical scrolling, with no reversed layout.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,4, GridLayoutManager.VERTICAL,false);
        rvApplist.setLayoutManager(gridLayoutManager);

    }


    /**
     * Uses "gm" in the preferences file named after the package as a send-once flag: empty becomes
     * "0" on the first run, and "0" becomes "1" as soon as the send task is started. The flag
     * changes when execute is called, not when the server answers, so later launches skip the send
     * whatever the result; server success is recorded separately under Globals.TOKEN.
     */
    private void setStoreToken(String strToken) {
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        tokenState = prefs.getString("gm", "");
        if (tokenRequestCount == 0 && tokenState.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            editor.commit();
            tokenState = prefs.getString("gm", "");
        }
        // When offline nothing is sent and "gm" stays "0", so the next call made with a connection
        // tries again.
        if (Globals.CheckNet(this)) {
            try {
                if (tokenState.equals("0")) {
                    new SendAppToken(getApplicationContext()).execute(strToken);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Collects each storage permission not yet granted and requests them together in one dialog;
     * when both are already granted no request is made.
     */
    private void checkMultiplePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<>();
            // Check for permissions
            final List<String> permissionsList = new ArrayList<>();
            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");
            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Write Storage");

            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQ_CODE_PERMISSIONS);
            }
        }
    }

    /**
     * Adds the permission to the list when it is not granted, and returns false only when it is
     * missing and no rationale should be shown. Example: on a first launch with neither permission
     * granted, the rationale check is false, so both are added and both calls return false.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQ_CODE_PERMISSIONS: {
                // Both permissions start as granted so that one absent from the result arrays is
                // not counted as denied; the loop then overwrites them with the actual results.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // If either storage permission is denied, a toast is shown and the screen
                // finishes.
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Online, it requests the splash list and shows the native ad, requests the exit list only
     * when none is cached, then shows the cached splash list or requests it again when empty.
     * Offline, it rebuilds the grid from the splash JSON saved in preferences.
     */
    public void setNetworkdetail() {
        if (Globals.CheckNet(this)) {
            requestAppList();
            showNativeAd(this,(LinearLayout)findViewById(R.id.native_ad_container));
            if (Globals.exitAppList.size()<= 0) {
                requestAppListExit();
            }
            if (Globals.splashAppList.size()> 0) {
                setRecyclerView(Globals.splashAppList);
            } else {
                requestAppList();
            }
        } else {
            showMoreApps();
        }
    }

    /**
     * Both 1020 (SecondSplashActivity) and 1023 finish this screen on RESULT_OK, so a later screen
     * can close this one by returning RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1020) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 1023) {
            if (resultCode == RESULT_OK) {
                this.finish();
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_getstart:
                Intent objSplash2 = new Intent(FirstSplashActivity.this, SecondSplashActivity.class);
                // The next screen is started before the interstitial is shown, and the ad appears
                // only if it has finished loading.
                startActivityForResult(objSplash2, 1020);
                showFBInterstitial();
                break;
        }
    }

    /**
     * Rebuilds firstsplashbglist with one background per app, cycling through six images by
     * Globals.firstSplashIndex, which is not reset here. Example: with the index at 4 and three
     * apps, they get backgrounds 5, 6 and 1, and the index ends at 1. An empty list still makes
     * the grid visible, clears the backgrounds and installs an adapter with no items.
     */
    private void setRecyclerView(ArrayList<AppList> appList) {
        rvApplist.setVisibility(View.VISIBLE);
        Globals.firstsplashbglist.clear();

        for (int i = 0; i < appList.size(); i++) {
            if (Globals.firstSplashIndex == 0) {
                Globals.firstsplashbglist.add(R.mipmap.applist1_bg_1);
                Globals.firstSplashIndex = 1;

            } else if (Globals.firstSplashIndex == 1) {
                Globals.firstsplashbglist.add(R.mipmap.applist1_bg_2);
                Globals.firstSplashIndex = 2;

            } else if (Globals.firstSplashIndex == 2) {
                Globals.firstsplashbglist.add(R.mipmap.applist1_bg_3);
                Globals.firstSplashIndex = 3;

            } else if (Globals.firstSplashIndex == 3) {
                Globals.firstsplashbglist.add(R.mipmap.applist1_bg_4);
                Globals.firstSplashIndex = 4;
            } else if (Globals.firstSplashIndex == 4) {
                Globals.firstsplashbglist.add(R.mipmap.applist1_bg_5);
                Globals.firstSplashIndex = 5;

            } else if (Globals.firstSplashIndex == 5) {
                Globals.firstsplashbglist.add(R.mipmap.applist1_bg_6);
                Globals.firstSplashIndex = 0;
            }
        }
        objAppListAdapter = new FirstApplistAdapter(FirstSplashActivity.this, appList);
        rvApplist.setAdapter(objAppListAdapter);
    }


    /**
     * The splash and exit requests differ only in the path part and in the boolean passed, which
     * matches the isExit branches of OnAppListReceived.
     */
    private void requestAppList() {
        objAppListJSONParser.SelectAllApps(this, Globals.SPLASH_HALF, false);
    }

    private void requestAppListExit() {
        objAppListJSONParser.SelectAllApps(this, Globals.EXIT_HALF, true);
    }

    /**
     * Offline fallback that parses the splash JSON cached under SPLASH_JSON. Nothing changes when
     * that string is empty, when "status" is false or when "data" is an empty array. A missing
     * "status" or "data" key raises a JSONException, which is printed and leaves the grid as it
     * was.
     */
    private void showMoreApps() {
        String stringSplashJSON = Globals.getPrefString(this,Globals.SPLASH_JSON);
        if (!TextUtils.isEmpty(stringSplashJSON)) {
            try {
                JSONObject splashJson=new JSONObject(stringSplashJSON);
                boolean isSuccess = splashJson.getBoolean("status");
                if (isSuccess){
                    // optString gives an empty string for a missing key, so an absent link keeps
                    // the value already held in Globals.
                    if(splashJson.optString("ac_link")!=null&& !TextUtils.isEmpty(splashJson.optString("ac_link")))
                        Globals.accountLink=splashJson.optString("ac_link");
                    if(splashJson.optString("privacy_link")!=null&& !TextUtils.isEmpty(splashJson.optString("privacy_link")))
                        Globals.privacyPolicy=splashJson.optString("privacy_link");
                    JSONArray jsonArray = splashJson.getJSONArray("data");
                     if(jsonArray.length()!=0){
                        ArrayList<AppList> splashList = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jsonArray);
                        setRecyclerView(splashList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A null or empty result is replaced by a new empty list, so the Globals lists never become
     * null; splash results also refresh the grid, while exit results are only stored.
     */
    public void OnAppListReceived(ArrayList<AppList> appList, boolean isExit) {
        if (!isExit) {
            if (appList != null && appList.size() > 0) {
                Globals.splashAppList = appList;
                setRecyclerView(appList);
            } else {
                Globals.splashAppList = new ArrayList<AppList>();
                setRecyclerView(Globals.splashAppList);
            }
        } else {
            if (appList != null && appList.size() > 0) {
                Globals.exitAppList = appList;
            } else {
                Globals.exitAppList = new ArrayList<>();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created and registered on each resume and unregistered in onPause, so
        // connectivity changes are heard only while this screen is in the foreground.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        this.registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(mNetworkBroadcastReceiver);
    }


    /**
     * Because super is not called, this screen closes only through finish, either after a
     * permission denial or when a started screen returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        // back presses are ignored on this screen
    }


    /**
     * Creates the interstitial with the fb_inter placement id; every listener callback is empty,
     * so load errors are dropped and nothing reloads the ad after it is dismissed.
     */
    private void initFBInterstitial(Context context){
        interstitialAd = new InterstitialAd(FirstSplashActivity.this, context.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                 }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
    }
    /**
     * Starts a load only when no ad is loaded yet, and does nothing when the interstitial was
     * never created.
     */
    private void loadFBInterstitial(){
        if(interstitialAd!=null){
            if(!interstitialAd.isAdLoaded())
                interstitialAd.loadAd();
        }
    }
    /**
     * Shows the ad only when it has loaded; otherwise the call does nothing.
     */
    public void showFBInterstitial(){
        if(interstitialAd!=null){
            if(interstitialAd.isAdLoaded())
                interstitialAd.show();
        }
    }

    /**
     * Each call creates a new NativeAd in the nativeAd field and starts loading it; the container
     * is changed only in onAdLoaded, and a load error is only logged.
     */
    public void showNativeAd(final Context context,final LinearLayout container){
        nativeAd = new NativeAd(context, getString(R.string.fb_native));

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.i("hr", "onError:n "+adError.getErrorCode()+" "+adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                container.setVisibility(View.VISIBLE);

                // Inflate Native Ad into Container
                LinearLayout adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ad_unit_fb_second_splash, container, false);
                // Earlier views are removed so that a repeated load replaces the previous ad
                // instead of stacking below it.
                if(  container!=null)
                {
                    container.removeAllViews();
                }
                container.addView(adView);

                AdIconView nativeAdIconView = (AdIconView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                TextView nativeAdSponsoredLabel = (TextView) adView.findViewById(R.id.sponsored_label);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                // When the ad has no call to action, the button is hidden but keeps its space in
                // the layout.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                // Add the AdChoices view
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);

                LinearLayout adChoicesLayout= (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                adChoicesLayout.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIconView, Arrays.asList(nativeAdTitle, nativeAdCallToAction));

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

}
