/*
 * Drives a Robolectric-built app the way Android's activity manager would: intents resolve through
 * the package manager, each started activity is built with its intent, and the previous top is
 * paused and stopped, or destroyed if it finished. A loop idles the main looper in 50 ms steps and
 * polls for the next started intent. Meanwhile it pops finished screens and returns their results
 * to the callers recorded in forResult. The screens, task and forResult collections belong to each
 * instance, so one AppHost follows one run. newProcess and pointAt must run before the application
 * first starts for their effects to apply.
 */
package host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agi.apiclient.content.Flag;
import agi.app.AGIActivity;
import agi.billing.PurchaseManager;
import agi.util.Environment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.client.ApiClient;
import app.client.ApiClientTest;
import app.push.PushClientFactory;

import com.callelin.homepage.HomePageActivity;
import com.revenuecat.purchases.Purchases;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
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
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppHost {

    /** The screens reached, in order. */
    public final List<Activity> screens = new ArrayList<>();
    /** The screens open, the top last, as Android's task holds them. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /** Each open screen started for a result, with the intent its caller built for it. */
    private final Map<Activity, Intent> forResult = new HashMap<>();
    /**
     * The intent last started with a non-negative request code. open compares by identity, so only
     * that same intent object is recorded in forResult.
     */
    private Intent requested;

    @Test
    public void run() throws Exception {
        // Port and screen count come from the host.port and host.screens system properties,
        // defaulting to 8765 and 6.
        ApiServer server = ApiServer.start(Integer.getInteger("host.port", 8765));
        try {
            pointAt(server.port());
            start(Integer.getInteger("host.screens", 6));
        } finally {
            server.stop();
        }
    }

    /**
     * A new process of the app, as Android starts one: Robolectric keeps the app's statics between
     * tests and starts, so those a process begins without are cleared, and it gets another id.
     */
    public static void newProcess() throws Exception {
        // Each of these statics is filled by the app as it runs; left set, they would carry one
        // start's client, flags and purchase state into the next start.
        AGIActivity.activeCount = 0;
        ApiClient.instance = null;
        Environment.clearCurrent();
        PushClientFactory.client = null;
        HomePageActivity.marketingDownloaded = false;
        Flag.flags = null;
        Flag.stringFlags = null;
        // Both singleton fields are private, so they are cleared through reflection;
        // getDeclaredField throws if either one is missing.
        for (Field field : new Field[] {PurchaseManager.class.getDeclaredField("instance"),
                Purchases.class.getDeclaredField("sharedInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // Gives the next start a pid that differs from the current one.
        ShadowProcess.setPid(Process.myPid() + 1);
    }

    /** Points the app's settings at the server on this machine's {@code port}, before the app starts. */
    public static void pointAt(int port) throws Exception {
        // The file sits in Robolectric's data directory for the package under the default
        // shared-preferences name, so the app reads it as its settings. It is written whole,
        // replacing any earlier settings.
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
        // Stops when the app starts nothing further, when an intent resolves to no activity, or
        // once max screens have been reached.
        while (intent != null && screens.size() < max) {
            Activity activity = open(intent);
            if (activity == null) {
                break;
            }
            // The last screen allowed only gets its pending answers.
            intent = waitForNextStart(app, screens.size() < max ? 20_000 : 3_000);
            // show runs after the wait, so the texts and picture include answers that arrived
            // meanwhile.
            show(activity);
        }
    }

    /** Starts the activity the manifest resolves for the intent the app built, as Android does; gives null if none. */
    public Activity open(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolution uses the manifest's intent filters, or the component if the intent names one;
        // null means nothing in the package handles it.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("No activity for " + intent);
            return null;
        }
        ActivityInfo target = info.activityInfo;
        Class<? extends Activity> type = Class.forName(target.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> top = task.isEmpty() ? null : task.get(task.size() - 1);
        // A single-top screen already on top gets the intent instead of a second copy.
        if (top != null && !top.get().isFinishing() && top.get().getClass() == type
                && (target.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
            top.newIntent(intent);
            return top.get();
        }
        // The previous top is paused and stopped before the new screen is created, following
        // Android's order; a finishing top is not stopped here.
        if (top != null && !top.get().isFinishing()) {
            top.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type,
                new Intent(intent).setClassName(target.packageName, target.name)).setup();
        screens.add(controller.get());
        // A top that was finishing is destroyed only after the new screen is up, and it leaves the
        // task.
        if (top != null && top.get().isFinishing()) {
            task.remove(top);
            top.destroy();
        }
        task.add(controller);
        // Identity comparison: only the exact intent object that waitForNextStart flagged as
        // started for a result counts.
        if (intent == requested) {
            forResult.put(controller.get(), intent);
        }
        return controller.get();
    }

    /** Lets the app run until it starts a screen within {@code millis}, and opens that screen. */
    public Activity next(long millis) throws Exception {
        Intent intent = waitForNextStart(RuntimeEnvironment.getApplication(), millis);
        return intent == null ? null : open(intent);
    }

    /**
     * Lets the main looper run until the app starts an activity or the time is up. A screen that
     * finishes meanwhile gives way to the one below it, as Android does.
     */
    Intent waitForNextStart(Application app, long millis) throws InterruptedException {
        // The bound is wall-clock time, and each pass both advances the looper 50 ms and sleeps 50
        // ms, so 5 000 ms allows at most about 50 passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The app's clock runs with the host's, so its delayed steps and animations run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // getNextStartedActivity removes the intent from the application's queue, so each
            // start is handed out only once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // The top screen's own record tells whether the start was for a result; a missing
                // record or a request code below zero makes it a plain start.
                ShadowActivity.IntentForResult started = task.isEmpty() ? null
                        : shadowOf(task.get(task.size() - 1).get()).getNextStartedActivityForResult();
                requested = started != null && started.requestCode >= 0 ? next : null;
                return next;
            }
            // A finished top gives way only on a pass where nothing started, so a screen that
            // finishes and starts another is followed to the new one.
            returnToCaller();
            Thread.sleep(50);
        }
        return null;
    }

    /** When the top screen has finished, Android resumes the one below it, with the result it asked for. */
    void returnToCaller() {
        // The bottom screen is never popped, because with fewer than two screens there is nothing
        // below to resume.
        int n = task.size();
        if (n < 2 || !task.get(n - 1).get().isFinishing()) {
            return;
        }
        ActivityController<? extends Activity> done = task.remove(n - 1);
        ActivityController<? extends Activity> caller = task.get(n - 2);
        // The steps follow Android's order: the finished screen is paused, the caller restarted,
        // the result delivered, the caller resumed, and then the finished screen is stopped and
        // destroyed.
        done.pause();
        caller.restart();
        // Removing the entry delivers each result only once; screens not started for a result give
        // null and receive nothing.
        Intent request = forResult.remove(done.get());
        if (request != null) {
            shadowOf(caller.get()).receiveResult(request, shadowOf(done.get()).getResultCode(),
                    shadowOf(done.get()).getResultIntent());
        }
        caller.resume();
        done.stop().destroy();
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
        // A window that has not been laid out has zero size, and createBitmap throws for that, so
        // such screens only print their texts.
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            Path dir = Paths.get("target", "screens");
            Files.createDirectories(dir);
            // Named by the count of screens reached and the class, so the third screen may be
            // saved as 3-HomePageActivity.png.
            Path file = dir.resolve(screens.size() + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file.toFile())) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + file.toAbsolutePath());
        }
    }

    /** Lets the app run until the value is there (10 s at most), and gives it; the value is taken once. */
    @SuppressWarnings("unchecked")
    public static <T> T until(Supplier<T> value) throws InterruptedException {
        // The array lets the lambda keep the first non-null value; once it is set, the supplier is
        // not called again.
        Object[] got = {null};
        ApiClientTest.idle(1000, () -> got[0] != null || (got[0] = value.get()) != null);
        // Fails the test if the supplier is still null when idle's bound of 1000 runs out.
        assertNotNull(got[0]);
        return (T) got[0];
    }

    /** Taps the screen's view that shows the text, or the row that holds it. */
    public static void tap(Activity screen, int text) throws InterruptedException {
        View view = until(() -> withText(screen.getWindow().getDecorView(), screen.getString(text)));
        // Climbs to the nearest ancestor with a click listener, since a row may handle the click
        // instead of its label; it stops at the root if none has one.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Taps the view that shows the text where it stands on the screen, first swiping the screen up,
     * as a user scrolls, until the whole view is in sight, tall enough for its text.
     */
    public static void scrollToAndTap(Activity screen, int text) throws InterruptedException {
        View window = screen.getWindow().getDecorView();
        TextView view = (TextView) until(() -> withText(window, screen.getString(text)));
        Rect seen = new Rect();
        int swipes = 0;
        // Loops while the view is hidden, clipped, not yet laid out, or shorter than its padded
        // text; each check reads the Rect that getGlobalVisibleRect fills.
        while (!view.getGlobalVisibleRect(seen) || seen.height() < view.getHeight() || view.getLayout() == null
                || view.getHeight() < view.getCompoundPaddingTop() + view.getLayout().getHeight() + view.getCompoundPaddingBottom()) {
            // At most five swipes, each dragging from three quarters to one quarter of the
            // window's height, which is half a window per swipe.
            assertTrue(screen.getString(text) + " is not in sight", ++swipes <= 5);
            drag(window, window.getWidth() / 2, window.getHeight() * 3 / 4, window.getHeight() / 4);
        }
        // A drag that starts and ends at the same point is a tap at the view's visible centre,
        // sent through the window's touch handling instead of performClick.
        drag(window, seen.centerX(), seen.centerY(), seen.centerY());
    }

    /** A finger put down at (x, from), moved to (x, to), held there, and lifted. */
    private static void drag(View window, int x, int from, int to) {
        // All the events share one down time; the moves are 20 ms apart, and the lift comes 1 000
        // ms after the down.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten steps, each at from + (to - from) * step / 10 in integer math: a drag from 600
            // to 200 moves through 560, 520 and on to 200.
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, to, 0));
        // Idling runs any scroll or click posted by the gesture before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view, at or below {@code view}, whose text is {@code text}; null if none. */
    public static View withText(View view, String text) {
        // Hidden views and their whole subtrees are skipped, so text in a gone row is never
        // matched.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares against the CharSequence, so styled text matches by its
        // characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth-first in child order, and the first match found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, but hidden views are already cut off above, together with
        // their children.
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
