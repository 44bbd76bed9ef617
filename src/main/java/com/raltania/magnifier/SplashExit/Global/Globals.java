/*
 * Holds process-wide state for the splash and exit screens: service URLs and app id, the cached
 * splash and exit app lists, the rotating background indexes and their lists, and account and
 * privacy links read from the server. Its static helpers read and write string and boolean values
 * in a SharedPreferences file named after the app_name resource, check connectivity and load the
 * font asset. Because every field is static, a value set by one screen is seen by every other
 * screen in the process.
 */
package com.raltania.magnifier.SplashExit.Global;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltania.magnifier.R;
import com.raltania.magnifier.SplashExit.modal.AppList;

import java.util.ArrayList;

public class Globals {

    public static String strURL = "https://appservice.example/service/";
    public static String url;
    public static String url_gcm = "https://appservice.example/service/Gstore/apps";

    public static String APP_ID="878";

    public static final String EXIT_JSON="exit_json";
    public static final String SPLASH_JSON="splash_json";
    public static ArrayList<AppList> splashAppList =new ArrayList<AppList>();
    public static ArrayList<AppList> exitAppList =new ArrayList<AppList>();

    /**
     * Each index selects the next background in a cycle and keeps its position after a list is
     * rebuilt, so a new list continues from where the previous one stopped.
     */
    public static int firstSplashIndex =0;
    public static ArrayList<Integer> firstsplashbglist =new ArrayList<Integer>();
    public static int secondSplashIndex =0;
    public static ArrayList<Integer> secondsplashbglist =new ArrayList<Integer>();
    public static int exitSplashIndex =0;
    public static ArrayList<Integer> exitsplashbglist =new ArrayList<Integer>();

    public static  String privacyPolicy;
    public static  String accountLink;

    /**
     * Path parts handed to AppListJSONParser.SelectAllApps to choose between the splash list and
     * the exit list.
     */
    public static final String SPLASH_HALF="/app_link/apps_splash/";
    public static final String EXIT_HALF="/app_link/apps_exit/";

    public static String PREF_NAME;
    public static final String TOKEN="token";
    private static Globals instance;
    /**
     * Returns an empty string for a null context or an unset key, so callers can test the result
     * with TextUtils.isEmpty.
     */
    public static String getPrefString(Context mContext,String key) {
        if(mContext!=null)
            return mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE).getString(key,"");
        else
            return "";
    }

    /**
     * Each call refreshes PREF_NAME from the app_name resource before returning the lazily created
     * single instance, so context must not be null.
     */
    public static Globals getInstance(Context context) {
        PREF_NAME=context.getString(R.string.app_name);
        if (instance == null) {
            instance = new Globals();
        }
        return instance;
    }
    public static void setPrefString(Context mContext,String key,String value) {
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key,value);
        // commit writes synchronously, so the value is already stored when this method returns;
        // unlike the getter, a null context throws.
        editor.commit();

    }


    /**
     * Defaults to false for a null context or a missing key.
     */
    public static boolean getPrefBoolean(Context mContext, String key) {
        if(mContext!=null)
            return mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean(key,false);
        else
            return false;
    }

    public static void setPrefBoolean(Context mContext, String key, boolean value) {
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    public static Boolean CheckNet(Context mContext)
    {
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Gives true only when an active network exists and reports itself connected;
        // getActiveNetworkInfo returns null when there is no network.
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }
    public static Typeface setFont(Context mContext) {
        // Creates a new Typeface from the asset on every call.
        return Typeface.createFromAsset(mContext.getAssets(), "JosefinSans-Regular.ttf");
    }

}
