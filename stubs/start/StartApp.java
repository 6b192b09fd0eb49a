/*
 * The app's start on this machine: the stub server on a loopback port, then the app under
 * Robolectric from the launcher activity of the manifest, through its real flow. It confirms the
 * first-run guide (the only step it plays for the user) and writes a picture of each screen it
 * reaches under target/screens/, printing which activity shows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.http.RetrofitUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final File screens = new File("target/screens");
    private int count;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Paths.get("target/stub-store"));
        System.setProperty(RetrofitUtils.SERVER_PROPERTY, server.url());
        System.out.println("stub server at " + server.url());
        // the phone's state: the permission the splash ad asks for is already granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screens.mkdirs();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launch).setup();
        show(splash.get(), "guide");
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.tv_dialog_guide_submit).performClick();

        Intent next = waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null || splash.get().isFinishing()
                && ShadowDialog.getLatestDialog() == guide, splash.get(), "splash ad");
        if (next == null) {
            System.out.println("the app stopped on the splash");
            server.stop();
            return;
        }
        ActivityController<? extends Activity> main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        waitFor(() -> false, main.get(), null);
        show(main.get(), "main");
        server.stop();
    }

    /**
     * Runs the main looper (with real time passing for the network) until the condition holds or
     * 15 s of app time have passed; pictures the screen once on the way when a name is given.
     */
    private Intent waitFor(BooleanSupplier done, Activity activity, String midway) throws Exception {
        boolean pictured = midway == null;
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (!pictured && activity.findViewById(R.id.rl_activity_splash) != null
                    && activity.findViewById(R.id.rl_activity_splash).getVisibility() == View.VISIBLE) {
                show(activity, midway);
                pictured = true;
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private void show(Activity activity, String name) throws Exception {
        System.out.println("showing: " + activity.getClass().getName() + " (" + name + ")");
        picture(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            picture(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private void picture(View view, String name) throws Exception {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }
}
