/*
 * Robolectric tests of the app's ad gating and placements, each starting from the shared stub
 * server with its store reset. One test writes audit JSON, built by audit, through SaveUtils and
 * checks AdvertiseStrategy's general and splash gates. The others drive the splash, main, share
 * and exit screens and an InterstitialAdWrapper. They poll the main looper with TestSupport.until
 * until an ad view appears, then check its label, the countdown, navigation and release. find
 * walks a view tree to reach an ad view nested inside a dialog window.
 */
package com.brivaza.qrcode.ad;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.TestSupport;
import com.brivaza.qrcode.base.BaseApplication;
import com.brivaza.qrcode.dialogs.DetainmentDialog;
import com.brivaza.qrcode.ui.activity.MainActivity;
import com.brivaza.qrcode.ui.activity.ShareActivity;
import com.brivaza.qrcode.ui.activity.SplashActivity;
import com.brivaza.qrcode.utils.SaveUtils;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        // Starts the stub server or resets its store, and sets the server address property that
        // RetrofitUtils reads, before any screen is built.
        TestSupport.server();
    }

    /**
     * Builds a one-entry audit document. For example, audit("ja_oppo", 5, "ja_oppo") gives
     * {"audit":[{"channel":"ja_oppo","version":5,"splash_limit":"ja_oppo"}]}. channel and
     * splash_limit are comma-separated lists spliced in as they are, so they must not contain
     * quotes.
     */
    private static String audit(String channel, int version, String splashLimit) {
        return "{\"audit\":[{\"channel\":\"" + channel + "\",\"version\":" + version + ",\"splash_limit\":\"" + splashLimit + "\"}]}";
    }

    @Test
    public void theGateFollowsTheAuditConfigAndTheAdFreeTime() {
        // With no audit info stored yet, both gates are expected closed.
        assertFalse(AdvertiseStrategy.isShowAdvertise());
        assertFalse(AdvertiseStrategy.isShowSplashAdvertise());

        // The four entries below are stored under the same key one after another. Only the second
        // is expected to close the general gate, and only the fourth to close the splash gate, so
        // the two gates are checked against different fields.
        SaveUtils.putString("audit_info", audit("ja_huawei,ja_vivo", 6, "ja_vivo"));
        assertTrue(AdvertiseStrategy.isShowAdvertise());
        assertTrue(AdvertiseStrategy.isShowSplashAdvertise());

        SaveUtils.putString("audit_info", audit("ja_huawei,ja_oppo", 6, "ja_huawei"));
        assertFalse(AdvertiseStrategy.isShowAdvertise());
        assertTrue(AdvertiseStrategy.isShowSplashAdvertise());

        SaveUtils.putString("audit_info", audit("ja_oppo", 5, "ja_oppo"));
        assertTrue(AdvertiseStrategy.isShowAdvertise());
        assertTrue(AdvertiseStrategy.isShowSplashAdvertise());

        SaveUtils.putString("audit_info", audit("ja_huawei", 6, "ja_vivo,ja_oppo"));
        assertTrue(AdvertiseStrategy.isShowAdvertise());
        assertFalse(AdvertiseStrategy.isShowSplashAdvertise());

        // An ad-free time one minute in the future must close the general gate, even though the
        // last audit entry leaves it open.
        SaveUtils.putLong("clean_ad_time", System.currentTimeMillis() + 60_000);
        assertFalse(AdvertiseStrategy.isShowAdvertise());
    }

    @Test
    public void theSplashAdAsksOnceForThePhoneStateThenCountsDownToTheMainScreen() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // On a first launch a dialog comes first, and its submit button is clicked. The permission
        // request then arrives from later work, hence the poll rather than a direct check.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_guide_submit).performClick();
        TestSupport.until(() -> shadowOf(splash).getLastRequestedPermission() != null);
        // While the request is pending, the splash layout stays visible.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_activity_splash).getVisibility());
        // The flag is expected to be cleared as soon as the request is made, which is what keeps a
        // later launch from asking again.
        assertFalse(com.brivaza.qrcode.utils.TransSetting.canRequirePermission());
        // the system's permission screen
        shadowOf(splash).getNextStartedActivity();
        // the user's answer does not matter: deny
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});

        FrameLayout container = splash.findViewById(R.id.frame_activity_splash_container);
        // The ad is delivered by background work posting to the main looper, so the container is
        // polled until it holds one child.
        TestSupport.until(() -> container.getChildCount() == 1);
        // The single child is expected to be a TextView carrying the ad label, and the countdown
        // to start with the skip text.
        assertEquals("广告", ((TextView) container.getChildAt(0)).getText().toString());
        TextView countdown = splash.findViewById(R.id.tv_activity_splash_countdown);
        assertTrue(countdown.getText().toString().startsWith("跳过"));
        // A pause and resume while the countdown still runs must not start the next screen early.
        controller.pause().resume();
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Each polling round lets 50 ms of app time pass, for up to 300 rounds, which is long
        // enough for the countdown to run out and start the main screen.
        TestSupport.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second pause and resume after navigating must not start the main screen again, so the
        // started-activity queue stays empty.
        controller.pause().resume();
        TestSupport.idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aSkippedSplashAdWaitsForTheScreenToComeBack() {
        // With the protocol marked read and the permission already asked, the dialog and the
        // request are both skipped, so the ad loads straight away.
        SaveUtils.putBoolean("read_protocol", true);
        com.brivaza.qrcode.utils.TransSetting.saveRequirePermission();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        FrameLayout container = splash.findViewById(R.id.frame_activity_splash_container);
        TestSupport.until(() -> container.getChildCount() == 1);
        // A skip clicked while paused must not navigate at once. The main screen starts only when
        // the screen resumes.
        controller.pause();
        splash.findViewById(R.id.tv_activity_splash_countdown).performClick();
        TestSupport.idle();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        controller.resume();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nativeAdsFillTheHomeTabAndCloseOnTheirMark() {
        // The SDK is initialised by hand. An audit entry with an empty splash_limit keeps the
        // general gate open, as in the gate test's fourth case.
        BaseApplication.application.initSDK();
        SaveUtils.putString("audit_info", audit("ja_huawei", 6, ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout frame = main.findViewById(R.id.frame_fragment_home_ad);
        TestSupport.until(() -> frame.getChildCount() == 1);
        // The ad view is expected to be a FrameLayout whose first child is the label and whose
        // second is the close mark.
        FrameLayout ad = (FrameLayout) frame.getChildAt(0);
        assertEquals("广告", ((TextView) ad.getChildAt(0)).getText().toString());
        // Clicking the close mark must remove the ad and hide its frame at once, with no looper
        // run needed.
        ad.getChildAt(1).performClick();
        assertEquals(0, frame.getChildCount());
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void shareShowsAnInterstitialForType0AndANativeAdOtherwise() {
        BaseApplication.application.initSDK();
        SaveUtils.putString("audit_info", audit("ja_huawei", 6, ""));
        // The interstitial is shown as a dialog from background work, so the latest dialog is
        // polled until it is showing. Its content frame's first child carries the label, and the
        // share screen's own ad frame stays empty.
        ShareActivity interstitial = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("type", 0)).setup().get();
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        FrameLayout content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("广告", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(0, ((FrameLayout) interstitial.findViewById(R.id.frame_activity_share_ad)).getChildCount());

        ShareActivity nativeAd = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("type", 1)).setup().get();
        FrameLayout frame = nativeAd.findViewById(R.id.frame_activity_share_ad);
        TestSupport.until(() -> frame.getChildCount() == 1);

        // left within the second: no ad loads behind the closed screen
        ActivityController<ShareActivity> left = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("type", 1)).setup();
        // This frame is kept to check after the screen is gone.
        FrameLayout leftFrame = left.get().findViewById(R.id.frame_activity_share_ad);
        // The screen is destroyed before the looper runs, then two seconds of app time pass. A
        // load that outlived the screen would add a child to this detached frame, so zero children
        // shows the load was dropped.
        left.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, leftFrame.getChildCount());
    }

    @Test
    public void anInterstitialStartedAgainLoadsAFreshAd() {
        BaseApplication.application.initSDK();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The wrapper is built on a bare Activity, so no app screen or audit gate is involved.
        // Only two back-to-back init calls are exercised, and the second must still end in a
        // showing dialog.
        InterstitialAdWrapper wrapper = new InterstitialAdWrapper(activity);
        wrapper.init();
        wrapper.init();
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theExitDialogReleasesItsAdWhenDismissed() {
        BaseApplication.application.initSDK();
        SaveUtils.putString("audit_info", audit("ja_huawei", 6, ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The exit dialog is shown through the main screen's fragment manager. idle then lets the
        // fragment transaction create the dialog before its window is searched.
        DetainmentDialog exit = new DetainmentDialog();
        exit.show(main.getSupportFragmentManager(), "exit");
        TestSupport.idle();
        View[] ad = new View[1];
        // The one-slot array lets the lambda hand out the view it finds. The decor view is
        // searched again on every polling round until a NativeExpressADView appears.
        TestSupport.until(() -> (ad[0] = find(exit.getDialog().getWindow().getDecorView(), NativeExpressADView.class)) != null);
        // Children present before the dismissal and none after it show that the ad view was
        // emptied when the negative button dismissed the dialog.
        assertTrue(((ViewGroup) ad[0]).getChildCount() > 0);
        ((android.app.AlertDialog) exit.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(0, ((ViewGroup) ad[0]).getChildCount());
    }

    /**
     * A depth-first search returning the first view, the root included, that is an instance of
     * type, or null when there is none. A view that is not a ViewGroup ends the loop at once.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
