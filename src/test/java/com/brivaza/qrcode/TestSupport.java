package com.brivaza.qrcode;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brivaza.qrcode.http.RetrofitUtils;

import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stub server, one per test JVM (the app's Retrofit keeps the first address), with its store
 * started afresh for each test; and a main-looper driver for work that crosses threads.
 */
public final class TestSupport {

    private static StubServer sServer;

    public static synchronized StubServer server() throws IOException {
        if (sServer == null) {
            sServer = StubServer.start(Paths.get("target/test-store"));
        } else {
            sServer.reset();
        }
        System.setProperty(RetrofitUtils.SERVER_PROPERTY, sServer.url());
        return sServer;
    }

    /**
     * Runs the main looper, letting app time and real time pass, until the condition holds.
     */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Answers the system's permission screen for everything the activity last asked for.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue("no permission asked", request != null);
        ShadowActivity shadow = shadowOf(activity);
        String ask = "android.content.pm.action.REQUEST_PERMISSIONS";
        while (shadow.peekNextStartedActivityForResult() != null && ask.equals(shadow.peekNextStartedActivityForResult().intent.getAction())) {
            shadow.getNextStartedActivityForResult();
        }
        while (shadow.peekNextStartedActivity() != null && ask.equals(shadow.peekNextStartedActivity().getAction())) {
            shadow.getNextStartedActivity();
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TestSupport() {
    }
}
