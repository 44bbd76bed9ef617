/*
 * Starts AppService, points the server URLs in Globals at it, gives the ActivityManager an OpenGL
 * ES 2.0 device configuration, launches the package's launcher activity through Robolectric and
 * sends a connectivity broadcast. It then runs the main looper in 50 ms steps, at most 200 rounds,
 * until Globals.splashAppList has entries, idles 500 ms more and prints the text of every visible,
 * non-empty TextView in the activity's window.
 */
package com.raltania.magnifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltania.magnifier.SplashExit.Global.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import appservice.AppService;

/**
 * The start: runs the app in Robolectric as Android would, with the app-service stand-in, and prints
 * what the first screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AppService service = new AppService();
        Globals.strURL = service.baseUrl();
        // The app-list endpoint is the base URL followed by Gstore/apps.
        Globals.url_gcm = service.baseUrl() + "Gstore/apps";

        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in the high 16 bits and the minor in the low 16,
        // so 0x20000 means 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Sticky, so receivers registered after this point, such as on a later resume, still get
        // it when they register.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // Both steps are needed: idleFor runs work posted to the main looper, while the sleep lets
        // work on other threads advance in real time; 200 rounds cap the wait.
        for (int i = 0; i < 200 && Globals.splashAppList.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Half a second more so views filled from the received list are in place before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        service.stop();
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree; only that view's
        // own visibility is tested.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
