/*
 * Fetches a JSON list of apps over HTTP with Volley and hands it to the calling Context through
 * AppListListener. It caches the raw response in preferences under a splash or exit key and stores
 * the privacy and account links in Globals. It then converts the "data" array into AppList
 * objects. Failures in the exception paths shown, including a null result from the conversion,
 * reach the listener as a null list.
 */
package com.raltania.magnifier.SplashExit.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.raltania.magnifier.SplashExit.Global.Globals;
import com.raltania.magnifier.SplashExit.modal.AppList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListJSONParser {

    /**
     * Callback that the Context passed to SelectAllApps must implement, since every delivery path
     * casts that Context to this type; isExit echoes the flag given to the request.
     */
    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> arrayList, boolean isExit);
    }

    AppListListener appListListener;

    /**
     * Reads three string fields from each element in array order; any missing key or non-object
     * element makes the whole result null rather than a partial list, e.g. two elements where the
     * second lacks icon_link returns null.
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray response) {
        ArrayList<AppList> listApps = new ArrayList<>();
        try {
            for (int i = 0; i < response.length(); i++) {
                AppList appList = new AppList();
                appList.setAppName(response.getJSONObject(i).getString("application_name"));
                appList.setAppUrl(response.getJSONObject(i).getString("application_link"));
                appList.setAppImage(response.getJSONObject(i).getString("icon_link"));
                listApps.add(appList);
            }
            return listApps;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The URL is Globals.strURL, action and Globals.APP_ID joined with no separator, so the parts
     * must already carry any slashes or query syntax; the result arrives asynchronously on the
     * listener.
     */
    public void SelectAllApps(final Context context, String action, final boolean isExit) {

        try {
            // A new request queue is created on every call.
            RequestQueue queue = Volley.newRequestQueue(context);
            String url = Globals.strURL + action + Globals.APP_ID;
            // Sends a GET request with an empty JSON object as the body.
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponse v splash", response.toString());
                                if (response != null) {
                                    // isExit chooses the cache key, so the splash and exit
                                    // responses are stored separately and one never overwrites the
                                    // other.
                                    if (isExit) {
                                        Globals.setPrefString(context, Globals.EXIT_JSON, response.toString());
                                    } else {
                                        Globals.setPrefString(context, Globals.SPLASH_JSON, response.toString());
                                    }
                                    // getString throws if either key is absent, which jumps to the
                                    // catch and delivers null even though the raw response was
                                    // already cached above.
                                    Globals.privacyPolicy = response.getString("privacy_link");
                                    Globals.accountLink = response.getString("ac_link");
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    if (jsonArray != null) {
                                        appListListener = (AppListListener) context;
                                        appListListener.OnAppListReceived(SetAppListPropertiesFromJSONArray(jsonArray), isExit);
                                    }
                                } else {
                                    appListListener = (AppListListener) context;
                                    appListListener.OnAppListReceived(null, isExit);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                appListListener = (AppListListener) context;
                                appListListener.OnAppListReceived(null, isExit);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures and HTTP error statuses arrive here and are reported to the
                    // listener as a null list.
                    Log.e("Error", "Error: " + error.getMessage());
                    appListListener = (AppListListener) context;
                    appListListener.OnAppListReceived(null, isExit);
                }
            });
            queue.add(req);
        } catch (Exception e) {
            e.printStackTrace();
            appListListener = (AppListListener) context;
            appListListener.OnAppListReceived(null, isExit);
        }
    }
}
