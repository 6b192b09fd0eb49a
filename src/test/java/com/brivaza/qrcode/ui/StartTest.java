/*
 * Robolectric tests of the launch flow from SplashActivity: the first-run guide dialog, the config
 * fetch and the hand-off to MainActivity, and the blocking dialogs shown when the network is
 * missing or the config is unusable. setUp takes the StubServer from TestSupport and writes an
 * audit entry into its config.json with noAds, which ScanTest and TemplateTest call too. The
 * read_protocol flag in SaveUtils decides whether the guide shows, so tests that skip the guide
 * set it to true first. waitForStart waits until the splash has started an activity and takes that
 * intent off the queue. One test builds the Retrofit BaseApi by hand, with an interceptor that
 * records the request and throws, so the URL and the body that RequestInterceptor passes on are
 * checked without any network.
 */
package com.brivaza.qrcode.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.viewpager.widget.ViewPager;

import com.brivaza.qrcode.BuildConfig;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.TestSupport;
import com.brivaza.qrcode.http.BaseApi;
import com.brivaza.qrcode.http.RequestInterceptor;
import com.brivaza.qrcode.ui.activity.MainActivity;
import com.brivaza.qrcode.ui.activity.SplashActivity;
import com.brivaza.qrcode.utils.SaveUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * No graphics mode is set here, unlike ScanTest and TemplateTest, since these tests render no
 * bitmaps of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Fresh per test from TestSupport.server(); tests rewrite its config.json to steer what the
     * splash receives.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        noAds(server);
    }

    /**
     * An audit entry for this channel and version: no ads, and no splash ad.
     */
    static void noAds(StubServer server) throws Exception {
        // Reading the whole object and adding one property keeps every other key of config.json as
        // it was.
        JsonObject config = server.read("config.json").getAsJsonObject();
        // The value is a JSON document stored as an escaped string, not a nested object;
        // addProperty replaces any earlier value, so calling noAds twice, as one test does, leaves
        // the same config.
        config.addProperty("app_audit_info", "{\"audit\":[{\"channel\":\"ja_oppo\",\"version\":6,\"splash_limit\":\"ja_oppo\"}]}");
        server.write("config.json", config);
    }

    /**
     * Waits for the splash's first start and returns it; callers check its component.
     */
    static Intent waitForStart(SplashActivity splash) {
        // peek leaves the intent queued, so getNextStartedActivity below returns that same intent
        // and removes it.
        TestSupport.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunGuideThenConfigThenMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a first run the latest dialog is the guide, shown during setup() before any click.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.tv_dialog_guide_submit).performClick();
        // Accepting the guide stores read_protocol as true, which is what lets
        // secondStartSkipsTheGuide start without it.
        assertTrue(SaveUtils.getBoolean("read_protocol", false));

        Intent next = waitForStart(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The audit entry written by noAds comes back into SaveUtils under audit_info, as its
        // channel name shows.
        assertTrue(SaveUtils.getString("audit_info", "").contains("ja_oppo"));

        // Built with the splash's own intent, so MainActivity sees the same extras it would in the
        // app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_activity_main);
        TabLayout tabs = main.findViewById(R.id.tab_activity_main);
        assertEquals(3, tabs.getTabCount());
        assertNotNull(main.findViewById(R.id.grid_fragment_home));
        // Selecting tab 2 moves the pager, and setting the pager to 1 below selects tab 1, so tabs
        // and pager are linked both ways.
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        // The fragment for each page may not exist as soon as it is selected, hence the wait
        // before looking up its views.
        TestSupport.until(() -> main.findViewById(R.id.rl_fragment_mine_record) != null);
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
        TestSupport.until(() -> main.findViewById(R.id.recycler_fragment_template) != null);
        // Waits for the share address from the config to be stored in SaveUtils under
        // SHARE_ADDRESS.
        TestSupport.until(() -> "http://qrcode.example/download".equals(SaveUtils.getString("SHARE_ADDRESS", "")));
    }

    @Test
    public void theConfigIsAskedOverHttpsAndTheRequestInterceptorKeepsAJsonBody() throws Exception {
        // A one-element array, because the lambda below can only capture an effectively final
        // variable yet must hand the request out.
        Request[] asked = new Request[1];
        // Interceptors run in the order they are added, so the recorder sees the request after
        // RequestInterceptor has changed it; throwing IOException ends every call without touching
        // the network.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RequestInterceptor()).addInterceptor(chain -> {
            asked[0] = chain.request();
            throw new IOException("offline");
        }).build();
        BaseApi api = new Retrofit.Builder().baseUrl(BuildConfig.BASE_URL).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(BaseApi.class);
        // The error consumer takes the thrown IOException, so blockingSubscribe returns normally
        // instead of rethrowing.
        api.getConfig("app_audit_info").blockingSubscribe(bean -> { }, error -> { });
        // The scheme comes from BuildConfig.BASE_URL as Retrofit resolves it.
        assertEquals("https", asked[0].url().scheme());

        // The interceptor must keep a JSON body byte for byte; the exact string is compared after
        // writing it out.
        api.feedback(RequestBody.create(MediaType.parse("application/json"), "{\"content\":\"好用\"}"))
                .blockingSubscribe(bean -> { }, error -> { });
        // writeTo copies the request body into an okio Buffer so it can be read back as UTF-8
        // text.
        Buffer sent = new Buffer();
        asked[0].body().writeTo(sent);
        assertEquals("{\"content\":\"好用\"}", sent.readUtf8());
    }

    @Test
    public void backIsSwallowedAndQuitClosesTheSplashStoringNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        // Back is ignored: the splash keeps running.
        assertFalse(splash.isFinishing());
        // Quitting the guide finishes the splash without storing read_protocol and without
        // starting anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_guide_quit).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(SaveUtils.getBoolean("read_protocol", false));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void secondStartSkipsTheGuide() {
        // Marks the guide as already read, as a first run would have left it.
        SaveUtils.putBoolean("read_protocol", true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric resets its dialog record between tests, so null here means this splash
        // showed no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), waitForStart(controller.get()).getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheRetryDialogBlocksUntilTheNetworkIsBack() {
        SaveUtils.putBoolean("read_protocol", true);
        // The active network is saved so that it can be restored later in the test.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network makes the splash see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络异常", shadowOf(dialog).getTitle().toString());
        // The dialog cannot be dismissed with back, so the only ways on are its buttons.
        assertFalse(shadowOf(dialog).isCancelable());

        // Retrying while still offline must show the dialog again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("网络异常", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Comparing references proves a new dialog was created rather than the old one left
        // showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);

        // With the network restored, one more retry gets through to MainActivity.
        shadowOf(manager).setActiveNetworkInfo(network);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(MainActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
    }

    @Test
    public void aConfigErrorShowsTheBlockingDialogAndCancelCloses() throws Exception {
        SaveUtils.putBoolean("read_protocol", true);
        // An empty object drops app_audit_info and every other key, which the splash treats as bad
        // data.
        server.write("config.json", new JsonObject());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The config is fetched asynchronously, so the error dialog appears only after the reply.
        TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Blocking dialog: the title shown for bad data, and not cancelable.
        assertEquals("数据异常", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        // The config is fixed before retrying, so the retry succeeds and MainActivity starts.
        noAds(server);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(MainActivity.class.getName(), waitForStart(splash).getComponent().getClassName());

        // The same error for a second splash; the wait below looks for a dialog other than the
        // first.
        server.write("config.json", new JsonObject());
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        // The negative button closes this splash and starts nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
