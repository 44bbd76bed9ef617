/*
 * Shows a second splash screen: a two-row, sideways-scrolling grid of promoted apps, plus share,
 * start, rate, more-apps and privacy buttons. The app list comes from AppListJSONParser, which
 * calls back OnAppListReceived. That callback stores the result in static Globals lists and, for
 * the splash list, rebuilds the grid through setRecyclerView. Without a network, setNetworkdetail
 * falls back to JSON cached in preferences. A NetworkChangeReceiver is registered only between
 * onResume and onPause; an interstitial ad is loaded in onCreate, shown when start is tapped and
 * reloaded each time it closes, and Back routes through ExitActivity.
 */
package com.raltania.magnifier.SplashExit.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.raltania.magnifier.MainActivity;
import com.raltania.magnifier.R;
import com.raltania.magnifier.SplashExit.Global.Globals;
import com.raltania.magnifier.SplashExit.Receiver.NetworkChangeReceiver;
import com.raltania.magnifier.SplashExit.adapter.SecondApplistAdapter;
import com.raltania.magnifier.SplashExit.modal.AppList;
import com.raltania.magnifier.SplashExit.parser.AppListJSONParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondSplashActivity extends AppCompatActivity implements View.OnClickListener,AppListJSONParser.AppListListener {
	Uri urishare;
	private AppListJSONParser objAppListJSONParser;
	private Globals pref;
	RecyclerView recyclerView;
	RecyclerView.LayoutManager layoutManager;
	private SecondApplistAdapter objAppListAdapter;
	private NetworkChangeReceiver mNetworkBroadcastReceiver;
	private TextView txt_app_name;
	/**
	 * Request code for ExitActivity; onActivityResult reacts only to this code.
	 */
	private static final int REQ_LAST = 3;
	private static final int RE_GALLERY = 1;

	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both window calls come before setContentView, because requestWindowFeature fails once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_second_splash_without_creation);

		// The interstitial is created and its first load started here, so it has time to be ready
		// before the start button is tapped.
		initAdmobInterstitial(this);
		loadAdmobInterstitial();

		objAppListJSONParser = new AppListJSONParser();

		pref = Globals.getInstance(SecondSplashActivity.this);

		txt_app_name = (TextView) findViewById(R.id.txt_app_name);
		txt_app_name.setTypeface(Globals.setFont(SecondSplashActivity.this));

		setRecyclerViewLayout();

	}

	private void setRecyclerViewLayout() {
		recyclerView = (RecyclerView) findViewById(R.id.rv_splash_apps);
		recyclerView.setHasFixedSize(true);

		// Recycler viewer layout manager
		layoutManager = new GridLayoutManager(this, 2,GridLayoutManager.HORIZONTAL,false);
		recyclerView.setLayoutManager(layoutManager);

	}

	private void setRecyclerView(ArrayList<AppList> applist) {
		// The shuffle reorders the passed list in place, so when that list is
		// Globals.splashAppList, the shared list's order changes too.
		Collections.shuffle(applist);
		recyclerView.setVisibility(View.VISIBLE);
		// Backgrounds are rebuilt on each call so their count equals applist.size(), because the
		// adapter looks them up by position.
		Globals.secondsplashbglist.clear();
		// Cycle through the four background images, one per item
		for (int i = 0; i < applist.size(); i++) {

			// Globals.secondSplashIndex is static, so the cycle carries on across calls: starting
			// at 2 with three apps gives bg_3, bg_4, bg_1 and leaves the index at 1.
			if (Globals.secondSplashIndex == 0)
			{
				Globals.secondsplashbglist.add(R.mipmap.applist_bg_1);
				Globals.secondSplashIndex = 1;
			}
			else if (Globals.secondSplashIndex == 1)
			{
				Globals.secondsplashbglist.add(R.mipmap.applist_bg_2);
				Globals.secondSplashIndex = 2;
			}
			else if (Globals.secondSplashIndex == 2)
			{
				Globals.secondsplashbglist.add(R.mipmap.applist_bg_3);
				Globals.secondSplashIndex = 3;
			}
			else  if (Globals.secondSplashIndex == 3)
			{
				Globals.secondsplashbglist.add(R.mipmap.applist_bg_4);
				Globals.secondSplashIndex = 0;
			}
		}

		// A new adapter replaces any earlier one, so the grid always shows the latest list.
		objAppListAdapter = new SecondApplistAdapter(this,applist);
		recyclerView.setAdapter(objAppListAdapter);
	}

	/**
	 * With a network, this requests the splash list and, if none is held yet, the exit list. A
	 * splash list already in Globals is shown at once while the request runs; without a network,
	 * the cached JSON is shown instead.
	 */
	public void setNetworkdetail() {
		if (Globals.CheckNet(this)) {
			requestAppList();

			if (Globals.exitAppList.size() <= 0) {
				requestAppListExit();
			}
			if (Globals.splashAppList.size() > 0) {
				setRecyclerView(Globals.splashAppList);
			} else {
				requestAppList();
			}

		} else {
			showMoreApps();
		}

	}

	private void requestAppList() {
		objAppListJSONParser.SelectAllApps(this, "/app_link/skylight_apps_splash/",false);
	}

	private void requestAppListExit() {
		objAppListJSONParser.SelectAllApps(this, "/app_link/skylight_apps_exit/",true);
	}

	private void showMoreApps() {
		// Reads the splash JSON saved in preferences; if nothing is saved, the grid is left as it
		// is.
		String jsonString = Globals.getPrefString(this,Globals.SPLASH_JSON);
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				// optString returns an empty string for a missing key, so the isEmpty check keeps
				// the current Globals link when the key is absent.
				if (obj.optString("ac_link") != null && !TextUtils.isEmpty(obj.optString("ac_link"))) {
					Globals.accountLink = obj.optString("ac_link");
				}

				if (obj.optString("privacy_link") != null
						&& !TextUtils.isEmpty(obj.optString("privacy_link"))) {
					Globals.privacyPolicy = obj.optString("privacy_link");
				}

				// getJSONArray throws when "data" is missing or not an array; the catch only logs,
				// and the grid stays unchanged, as it also does for an empty array.
				JSONArray jsonArray = obj.getJSONArray("data");
				if (jsonArray.length() != 0) {
					ArrayList<AppList> appList = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jsonArray);
					setRecyclerView(appList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh receiver is registered on each resume and paired with the unregister in onPause,
		// so it never stays registered while the screen is paused.
		mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
		registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mNetworkBroadcastReceiver);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(SecondSplashActivity.this,
				ExitActivity.class);
		// Back does not close this screen directly; ExitActivity decides, and its RESULT_OK is
		// handled in onActivityResult.
		startActivityForResult(intent, REQ_LAST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (RESULT_OK == resultCode) {
			if (REQ_LAST == requestCode) {
				// Passes the exit result on to whatever started this activity before closing it.
				setResult(RESULT_OK);
				finish();
			}
		}

	}

	@Override
	public void OnAppListReceived(ArrayList<AppList> appList,boolean isExit) {
		// isExit matches the flag passed by requestAppListExit (true) or requestAppList (false). A
		// null list becomes an empty one, so later size() calls on the Globals lists cannot fail.
		if (isExit) {
			if (appList != null) {
				Globals.exitAppList = appList;
			} else {
				Globals.exitAppList = new ArrayList<AppList>();
			}
		} else {
			if (appList != null) {
				Globals.splashAppList = appList;
			} else {
				Globals.splashAppList = new ArrayList<AppList>();
			}
			// Only the splash list redraws the grid; the exit list is just stored.
			setRecyclerView(Globals.splashAppList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_share:
				share();
				break;
			case R.id.iv_start:
				// MainActivity starts first; the ad appears only if it had already finished
				// loading.
				startActivity(new Intent(SecondSplashActivity.this,MainActivity.class));
				showAdmobInterstitial();
				break;
			case R.id.iv_rate:
				gotoStore();
				break;
			case R.id.iv_more:
				if (Globals.CheckNet(this)) {
					moreapp();
				} else {
					String message = "Please Check Internet Connenction";
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_privacy:
				// The privacy page opens only when there is a network and a privacy link has been
				// set.
				if (Globals.CheckNet(this) && Globals.privacyPolicy != null) {
					Intent privacyIntent = new Intent(
							SecondSplashActivity.this, WebActivity.class);
					startActivity(privacyIntent);
				} else {
					String message = "Please Check Internet Connection";
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
				}
				break;
		}

	}

	private void moreapp() {
		try {
			// accountLink is filled from the cached JSON in showMoreApps. An empty link, or any
			// exception while starting the viewer, ends in the same toast.
			if (Globals.accountLink != null && !Globals.accountLink.equals("")) {
				Uri uri = Uri.parse(Globals.accountLink);
				Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent2);
			} else {
				String message = "Please Check Internet Connenction";
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			String message = "Please Check Internet Connenction";
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	public void gotoStore() {
		// The market scheme is handled by a store app; when no app handles it,
		// ActivityNotFoundException leads to the toast below.
		Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(rateIntent);
		} catch (ActivityNotFoundException ex) {
			String message = "Please Check Internet Connenction";
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	private void share() {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.mipmap.banner);
		// A fixed file name in the external cache, so each share overwrites the previous image.
		File file = new File(this.getExternalCacheDir() + "/image.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			// A failed write is rethrown unchecked and stops the share, instead of sending a file
			// that may be incomplete.
			throw new RuntimeException(e);
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
				+ this.getPackageName());
		// From M onward a FileProvider content URI is used, with authority package name plus
		// ".provider", which must match a provider declared in the manifest; older versions pass a
		// plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			urishare = FileProvider.getUriForFile(this,
					getPackageName() + ".provider", file);
		} else {
			urishare = Uri.fromFile(file);
		}
		intent.putExtra(Intent.EXTRA_STREAM, urishare);
		startActivity(Intent.createChooser(intent, "Share Image using"));

	}

	private void initAdmobInterstitial(Context ctx)
	{
		mInterstitialAd = new InterstitialAd(ctx);
		mInterstitialAd.setAdUnitId(ctx.getResources().getString(R.string.admob_interstitial));
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Reloading after each close means a later start tap can show an ad again.
				loadAdmobInterstitial();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
	}

	private void loadAdmobInterstitial()
	{
		if (mInterstitialAd != null)
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

	private void showAdmobInterstitial()
	{
		// isLoaded guards against a tap that comes before the load finishes; in that case nothing
		// is shown.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();

		}
	}
}
