package com.callelin.app;

import static org.junit.Assert.assertEquals;

import agi.app.AgiAppIntent;
import agi.app.webview.WebViewConfiguration;
import agi.util.Environment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.callelin.homepage.HomePageActivity;
import com.callelin.preferences.SettingsActivity;
import com.callelin.splashscreen.SplashActivity;
import com.callelin.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The base screens are reached as the app starts them: by the manifest's filters for its intents. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreensFromTheManifestTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void assertScreen(Class<?> screen, Intent intent) {
        // startActivity matches only filters with the DEFAULT category; the launcher's has none.
        int flags = intent.hasCategory(Intent.CATEGORY_LAUNCHER) ? 0 : PackageManager.MATCH_DEFAULT_ONLY;
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, flags);
        assertEquals(screen.getName(), info.activityInfo.name);
    }

    @Test
    public void theLauncherTheCardLinksAndEachActionReachTheirScreen() {
        AgiAppIntent.setNamespace(context.getPackageName());
        assertScreen(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertScreen(LaunchActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.cards.example/card/1001")).addCategory(Intent.CATEGORY_BROWSABLE));
        assertScreen(SplashActivity.class, new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SPLASH)));
        assertScreen(HomePageActivity.class, new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_HOME)));
        assertScreen(SettingsActivity.class, new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SETTINGS)));
        assertScreen(CalleLinShieldsActivity.class, new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SHIELDS)));
        assertScreen(UpgradeShieldActivity.class, new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_UPDATE_SHIELD)));
    }

    @Test
    public void aMoreOptionsWebPageOpensTheWebScreenOnTheServerTheSettingsName() {
        AgiAppIntent.setNamespace(context.getPackageName());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("agi.env", "dev")
                .putString("agi.web.sandbox_ip_address", "127.0.0.1")
                .putString("agi.web.sandbox_port", "8765").commit();
        Environment.clearCurrent();

        Intent about = new WebViewConfiguration(context).createIntent(WebViewConfiguration.WebViewPage.ABOUT);

        assertScreen(WebViewActivity.class, about);
        assertEquals("http://127.0.0.1:8765/web/about", about.getStringExtra("agi.app.extras.url"));
    }
}
