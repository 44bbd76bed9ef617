/*
 * Exit screen that lists other apps in a three-column grid and offers exit or cancel. The list
 * comes from one of three places: JSON saved in preferences under Globals.EXIT_JSON when offline,
 * the list already cached in Globals.exitAppList, or a new request through AppListJSONParser,
 * whose answer arrives in OnAppListReceived. setNetworkdetail is public and not called within this
 * class; a NetworkChangeReceiver built with this activity is registered only while the activity is
 * resumed. Exit returns RESULT_OK to the caller, cancel just finishes.
 */
package com.raltania.magnifier.SplashExit.activities;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.raltania.magnifier.R;
import com.raltania.magnifier.SplashExit.Global.Globals;
import com.raltania.magnifier.SplashExit.Receiver.NetworkChangeReceiver;
import com.raltania.magnifier.SplashExit.adapter.ExitApplistAdapter;
import com.raltania.magnifier.SplashExit.modal.AppList;
import com.raltania.magnifier.SplashExit.parser.AppListJSONParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ExitActivity extends AppCompatActivity implements AppListJSONParser.AppListListener {

    /**
     * Tile backgrounds, used in turn across the listed apps.
     */
    private static final int[] BACKGROUNDS = {R.mipmap.applist_bg_1, R.mipmap.applist_bg_2,
            R.mipmap.applist_bg_3, R.mipmap.applist_bg_4};

    private RecyclerView rvExitApps;
    private AppListJSONParser objAppListJSONParser;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        objAppListJSONParser = new AppListJSONParser();
        rvExitApps = (RecyclerView) findViewById(R.id.rv_exit_apps);
        rvExitApps.setLayoutManager(new GridLayoutManager(this, 3));
    }

    public void setNetworkdetail() {
        // Offline falls back to the saved JSON; online reuses the cached list when it has entries
        // and otherwise requests it, so an empty cache triggers a new request on every call.
        if (!Globals.CheckNet(this)) {
            showMoreApps();
        } else if (Globals.exitAppList.size() > 0) {
            setRecyclerView(Globals.exitAppList);
        } else {
            objAppListJSONParser.SelectAllApps(this, Globals.EXIT_HALF, true);
        }
    }

    private void showMoreApps() {
        String exitJson = Globals.getPrefString(this, Globals.EXIT_JSON);
        if (!TextUtils.isEmpty(exitJson)) {
            try {
                JSONObject objExit = new JSONObject(exitJson);
                // Only an object whose status is true fills the grid; a false status leaves it
                // unchanged, and a missing field or malformed JSON ends in the logged
                // JSONException with the grid unchanged.
                if (objExit.getBoolean("status")) {
                    setRecyclerView(objAppListJSONParser.SetAppListPropertiesFromJSONArray(objExit.getJSONArray("data")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setRecyclerView(ArrayList<AppList> appList) {
        // One background per app, index for index with appList. exitSplashIndex is global and
        // never reset, so colours continue where the last list stopped: starting at 2 with three
        // apps gives the 3rd, 4th and 1st backgrounds and leaves the index at 1.
        Globals.exitsplashbglist.clear();
        for (int i = 0; i < appList.size(); i++) {
            Globals.exitsplashbglist.add(BACKGROUNDS[Globals.exitSplashIndex]);
            Globals.exitSplashIndex = (Globals.exitSplashIndex + 1) % BACKGROUNDS.length;
        }
        rvExitApps.setAdapter(new ExitApplistAdapter(this, appList));
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appList, boolean isExit) {
        // A null list is stored as empty so the size() check in setNetworkdetail works, and an
        // empty list makes the next online check request again.
        Globals.exitAppList = appList != null ? appList : new ArrayList<AppList>();
        setRecyclerView(Globals.exitAppList);
    }

    /**
     * One handler for both buttons, chosen by view id; any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver on each resume, paired with the unregister in onPause, so none stays
        // registered while paused.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }
}
