package com.raltania.magnifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.raltania.magnifier.SplashExit.Global.Globals;

import android.support.v4.content.FileProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import appservice.AppService;

/** What the tests share: the app-service stand-in, the device's part and a clean static state. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the app-service stand-in and points Globals at it; the app's static lists start empty. */
    static AppService startService() throws Exception {
        AppService service = new AppService();
        // The app builds its requests from these statics, so they are set before any activity
        // starts.
        Globals.strURL = service.baseUrl();
        Globals.url_gcm = service.baseUrl() + "Gstore/apps";
        // Statics outlive a test; without this reset, an earlier test's lists and links would
        // show.
        Globals.splashAppList = new ArrayList<>();
        Globals.exitAppList = new ArrayList<>();
        Globals.privacyPolicy = null;
        Globals.accountLink = null;
        return service;
    }

    /** The device reports OpenGL ES 2.0, as GPUImageView needs. */
    static void reportGles2() {
        ConfigurationInfo info = new ConfigurationInfo();
        // Major version in the upper 16 bits, minor in the lower: 0x20000 is 2.0.
        info.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /**
     * The public folders (Pictures) lie under the external storage, as on a device. Each test has new
     * folders, so FileProvider's roots, kept from the test before, are dropped.
     */
    static void deviceStorage() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The cached roots point into the last test's folders; once cleared, FileProvider reads
        // them anew.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Lets the main looper run until the condition holds (background work lands there). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds: 10 s of looper time, and about 5 s of real sleep for background
        // threads.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(25);
        }
        // Returns false on timeout instead of throwing; the caller asserts.
        return condition.getAsBoolean();
    }

    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
