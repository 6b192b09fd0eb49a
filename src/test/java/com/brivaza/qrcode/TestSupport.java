package com.brivaza.qrcode;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
    private static boolean sWarm;

    public static synchronized StubServer server() throws IOException {
        warmUp();
        if (sServer == null) {
            sServer = StubServer.start(Paths.get("target/test-store"));
        } else {
            sServer.reset();
        }
        System.setProperty(RetrofitUtils.SERVER_PROPERTY, sServer.url());
        return sServer;
    }

    public static synchronized void warmUp() throws IOException {
        if (sWarm) return;
        sWarm = true;
        // Robolectric's native runtime looks up its JDK classes (file descriptors, NIO buffers)
        // on the first call that needs them, and aborts when that call comes from an app worker
        // thread; a device has them from the start. Make that first call here, on this thread.
        java.io.File warm = java.io.File.createTempFile("warm", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(warm)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (android.os.ParcelFileDescriptor fd = android.os.ParcelFileDescriptor.open(warm, android.os.ParcelFileDescriptor.MODE_READ_ONLY)) {
            android.graphics.BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
        }
        warm.delete();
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

    /**
     * Lets background work that posts back to the main thread finish.
     */
    public static void settle() {
        int[] left = {20};
        until(() -> left[0]-- <= 0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TestSupport() {
    }
}
