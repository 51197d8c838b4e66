package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/**
 * The app's host: does what Android does to run the app, and no step of the app. It starts the
 * stand-in API server, points the app at it through the app's own preferences (written before the
 * process starts, as settings on a device are), creates the manifest's application and its
 * launcher activity, then starts each activity the app starts, resolved through the manifest with
 * the intent the app built, letting the main looper run so network answers arrive. For each screen
 * it saves a PNG of the window under target/screens and prints the screen's class and its texts.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppHost {

    /** The screens reached, in order. */
    public final List<Activity> screens = new ArrayList<>();

    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.start(Integer.getInteger("host.port", 8765));
        try {
            pointAt(server.port());
            start(Integer.getInteger("host.screens", 6));
        } finally {
            server.stop();
        }
    }

    /** Points the app's settings at the server on this machine's {@code port}, before the app starts. */
    public static void pointAt(int port) throws Exception {
        Path prefs = RuntimeEnvironment.getTempDirectory().create("com.callelin-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.writeString(prefs.resolve("com.callelin_preferences.xml"), "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "<string name=\"agi.env\">dev</string>\n"
                + "<string name=\"agi.api.sandbox_ip_address\">127.0.0.1</string>\n"
                + "<string name=\"agi.api.sandbox_port\">" + port + "</string>\n"
                + "<string name=\"agi.web.sandbox_ip_address\">127.0.0.1</string>\n"
                + "<string name=\"agi.web.sandbox_port\">" + port + "</string>\n</map>\n");
    }

    /** Runs the app from its launcher until no new screen starts, at most {@code max} screens. */
    public void start(int max) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityController<? extends Activity> previous = null;
        while (intent != null && screens.size() < max) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("No activity for " + intent);
                break;
            }
            ActivityInfo target = info.activityInfo;
            Class<? extends Activity> type = Class.forName(target.name).asSubclass(Activity.class);
            intent.setClassName(target.packageName, target.name);
            if (previous != null && !previous.get().isFinishing()) {
                previous.pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            screens.add(activity);
            // The last screen allowed only gets its pending answers.
            intent = waitForNextStart(app, screens.size() < max ? 20_000 : 3_000);
            show(activity);
            if (previous != null && previous.get().isFinishing()) {
                previous.destroy();
            }
            previous = controller;
        }
    }

    /** Lets the main looper run until the app starts an activity or the time is up. */
    Intent waitForNextStart(Application app, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    void show(Activity activity) throws Exception {
        View window = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(window, texts);
        System.out.println("Screen " + screens.size() + ": " + activity.getClass().getName());
        System.out.println("  texts: " + texts);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            Path dir = Paths.get("target", "screens");
            Files.createDirectories(dir);
            Path file = dir.resolve(screens.size() + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file.toFile())) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + file.toAbsolutePath());
        }
    }

    static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
