/*
 * Tests the splash, exit, privacy and app-list screens against the local app service that
 * AppTestSupport starts before each test and tearDown stops afterwards. Starting it also points
 * Globals at the service and empties the static lists. So every list shown comes either from the
 * service's reply or from JSON a test caches in preferences first. Going online or offline is set
 * through the connectivity shadow and announced with a sticky broadcast. Lists load in the
 * background, so tests poll with waitFor before reading them. The splash and exit screens are
 * chained by startActivityForResult, and the chain test passes each result back by hand.
 */
package com.raltania.magnifier;

import static com.raltania.magnifier.AppTestSupport.idle;
import static com.raltania.magnifier.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.raltania.magnifier.SplashExit.GCM.SendAppToken;
import com.raltania.magnifier.SplashExit.Global.Globals;
import com.raltania.magnifier.SplashExit.activities.ExitActivity;
import com.raltania.magnifier.SplashExit.activities.FirstSplashActivity;
import com.raltania.magnifier.SplashExit.activities.SecondSplashActivity;
import com.raltania.magnifier.SplashExit.activities.WebActivity;
import com.raltania.magnifier.SplashExit.parser.AppListJSONParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;

@RunWith(RobolectricTestRunner.class)
public class SplashExitTest {

    /**
     * A reply in the shape these screens read: a status flag, an account link, a privacy link and
     * a data array. Here the array holds one app, Cached App, with an empty icon link.
     */
    private static final String CACHED = "{\"status\":true,\"ac_link\":\"market://search?q=cached\","
            + "\"privacy_link\":\"https://cached/privacy\",\"data\":[{\"application_name\":\"Cached App\","
            + "\"application_link\":\"market://details?id=cached\",\"icon_link\":\"\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private AppService service;

    @Before
    public void setUp() throws Exception {
        service = AppTestSupport.startService();
        AppTestSupport.deviceStorage();
    }

    /**
     * Runs after every test, failing ones included.
     */
    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * A sticky broadcast is kept by the system, so a receiver registered after this call still
     * gets it. That lets tests go online either before or after building the activity.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns the names of the items the RecyclerView has laid out, not the whole adapter. The
     * waitFor result is ignored, so an empty list comes back if nothing appears in time.
     */
    private static List<String> shownApps(Activity activity, int listId) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        waitFor(() -> list.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    /**
     * Online, the first splash must list the service's five apps, send the device token once and
     * open a store link for a tapped app. Its Get started button must start the second splash for
     * a result.
     */
    @Test
    public void firstSplashShowsTheServiceListSendsTheTokenOnceAndStarts() throws Exception {
        FirstSplashActivity splash = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        setOnline(true);
        assertEquals(List.of("Photo Editor", "Video Maker", "Flashlight", "QR Scanner", "Compass"),
                shownApps(splash, R.id.rvApplist));
        assertTrue(waitFor(() -> service.deviceTokens().size() == 1));
        // The first token the service received is the string Magnifier.
        assertEquals("Magnifier", service.deviceTokens().get(0));

        RecyclerView list = (RecyclerView) splash.findViewById(R.id.rvApplist);
        // The second card, Video Maker, must open its own store link.
        list.getChildAt(1).findViewById(R.id.cvApp).performClick();
        assertEquals(Uri.parse("market://details?id=com.raltania.videomaker"),
                shadowOf(splash).getNextStartedActivity().getData());

        splash.findViewById(R.id.ll_getstart).performClick();
        assertEquals(SecondSplashActivity.class.getName(),
                shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A second first splash must not send the token again. The idle and the short sleep give
        // any such send time to arrive before the count is checked.
        Robolectric.buildActivity(FirstSplashActivity.class).setup();
        idle(500);
        Thread.sleep(300);
        assertEquals(1, service.deviceTokens().size());
        // SendAppToken posts the token it is given, and this one must reach the service.
        new SendAppToken(app).execute("device-token");
        assertTrue(waitFor(() -> service.deviceTokens().contains("device-token")));
    }

    /**
     * Offline, the first splash must fall back to the JSON cached under SPLASH_JSON and take the
     * account link from its ac_link. Once online, it must reload all five apps from the service.
     */
    @Test
    public void firstSplashOfflineShowsTheCachedListAndRefreshesWhenOnline() throws Exception {
        Globals.setPrefString(app, Globals.SPLASH_JSON, CACHED);
        setOnline(false);
        FirstSplashActivity splash = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        idle(100);
        assertEquals(List.of("Cached App"), shownApps(splash, R.id.rvApplist));
        assertEquals("market://search?q=cached", Globals.accountLink);

        setOnline(true);
        assertTrue(waitFor(() -> Globals.splashAppList.size() == 5));
        assertEquals(5, shownApps(splash, R.id.rvApplist).size());
    }

    /**
     * Storage permissions are asked for with request code 111. A refusal of one of the two must
     * toast and finish the splash.
     */
    @Test
    public void refusedStoragePermissionToastsAndFinishes() {
        FirstSplashActivity splash = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        assertEquals(111, shadowOf(splash).getLastRequestedPermission().requestCode);
        splash.onRequestPermissionsResult(111,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage Permissions."));
        assertTrue(splash.isFinishing());
    }

    /**
     * Online, the second splash lists four apps. Each button is then checked in turn: share,
     * start, rate, more apps and privacy, then back, which opens the exit screen for a result.
     */
    @Test
    public void secondSplashButtonsReachTheirScreens() throws Exception {
        SecondSplashActivity splash = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        setOnline(true);
        assertEquals(4, shownApps(splash, R.id.rv_splash_apps).size());

        splash.findViewById(R.id.iv_share).performClick();
        // Share starts a chooser, and the send it wraps carries a banner image as a content URI
        // from the app's FileProvider.
        Intent send = shadowOf(splash).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri banner = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.raltania.magnifier.provider", banner.getAuthority());

        splash.findViewById(R.id.iv_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.iv_rate).performClick();
        assertEquals(Uri.parse("market://details?id=com.raltania.magnifier"), shadowOf(splash).getNextStartedActivity().getData());
        splash.findViewById(R.id.iv_more).performClick();
        assertEquals(Uri.parse("market://search?q=pub:Raltania"), shadowOf(splash).getNextStartedActivity().getData());
        splash.findViewById(R.id.iv_privacy).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        splash.onBackPressed();
        assertEquals(ExitActivity.class.getName(),
                shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Offline, more apps and privacy must each only toast and start nothing.
     */
    @Test
    public void secondSplashOfflineRefusesMoreAppsAndPrivacy() {
        setOnline(false);
        SecondSplashActivity splash = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        splash.findViewById(R.id.iv_more).performClick();
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());
        splash.findViewById(R.id.iv_privacy).performClick();
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Builds the whole chain from the intents each screen starts: first splash, second splash,
     * then exit. Exit confirms with RESULT_OK, which must finish the second splash. The second
     * splash's own result code, passed to the first, must finish that one too.
     */
    @Test
    public void exitListsTheExitAppsAndItsConfirmFinishesTheWholeChain() throws Exception {
        FirstSplashActivity first = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        first.findViewById(R.id.ll_getstart).performClick();
        Intent toSecond = shadowOf(first).getNextStartedActivityForResult().intent;
        SecondSplashActivity second = Robolectric.buildActivity(SecondSplashActivity.class, toSecond).setup().get();
        second.onBackPressed();
        Intent toExit = shadowOf(second).getNextStartedActivityForResult().intent;
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, toExit).setup().get();
        // Going online after the exit screen exists must still load its three apps.
        setOnline(true);
        assertEquals(List.of("Flashlight", "Voice Recorder", "Compass"), shownApps(exit, R.id.rv_exit_apps));

        exit.findViewById(R.id.btn_exit).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        shadowOf(second).receiveResult(toExit, Activity.RESULT_OK, null);
        assertTrue(second.isFinishing());
        shadowOf(first).receiveResult(toSecond, shadowOf(second).getResultCode(), null);
        assertTrue(first.isFinishing());
    }

    /**
     * Offline, the exit screen must show the JSON cached under EXIT_JSON, and cancel must finish
     * it with RESULT_CANCELED.
     */
    @Test
    public void exitOfflineShowsTheCachedListAndCancelReturns() throws Exception {
        Globals.setPrefString(app, Globals.EXIT_JSON, CACHED);
        setOnline(false);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(List.of("Cached App"), shownApps(exit, R.id.rv_exit_apps));
        exit.findViewById(R.id.btn_cancel).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
    }

    /**
     * WebActivity's WebView is the only child of the content root and must load
     * Globals.privacyPolicy.
     */
    @Test
    public void privacyPolicyIsShownInAWebView() {
        Globals.privacyPolicy = "https://raltania.example/privacy";
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView webView = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Globals.privacyPolicy, shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * The activity is only created, not started, before it is passed to the parser. A path the
     * service has no list for must still leave Globals.exitAppList set to an empty list rather
     * than null.
     */
    @Test
    public void parserHandsNullOnForABadReply() throws Exception {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).create().get();
        Globals.exitAppList = null;
        new AppListJSONParser().SelectAllApps(exit, "/app_link/no_such_list/", true);
        assertTrue(waitFor(() -> Globals.exitAppList != null));
        assertTrue(Globals.exitAppList.isEmpty());
    }
}
