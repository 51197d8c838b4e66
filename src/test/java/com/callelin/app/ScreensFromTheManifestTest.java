/*
 * Resolves intents through the package manager against the app's manifest and checks which
 * activity each one reaches: the launcher, a browsable card link, each AgiAppIntent action and the
 * account routes. Action strings come from AgiAppIntent, so the tests that resolve actions first
 * set its namespace to the package name. Another test checks the FileProvider authority and path
 * that ImageFiles photos are shared under. The last test points the web environment at a local
 * address through preferences and follows a WebViewConfiguration intent to its screen and URL.
 */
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

import java.io.File;
import android.preference.PreferenceManager;

import agi.app.cardbuilder.record.RecordActivity;

import androidx.core.content.FileProvider;

import app.gallery.ImageFiles;

import com.callelin.cardbuilder.message.EnterMessageActivity;
import com.callelin.cardbuilder.message.MessageActivity;
import com.callelin.cardbuilder.photo.PhotoActivity;
import com.callelin.cardbuilder.signature.SignatureActivity;
import com.callelin.displaypreview.CardDisplayActivity;
import com.callelin.displaypreview.CardPickupActivity;
import com.callelin.displaypreview.CardPreviewActivity;
import com.callelin.homepage.HomePageActivity;
import com.callelin.preferences.SettingsActivity;
import com.callelin.splashscreen.SplashActivity;
import com.callelin.webview.WebViewActivity;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The base screens are reached as the app starts them: by the manifest's filters for its intents. */
@RunWith(AppRunner.class)
@Config(application = android.app.Application.class)
public class ScreensFromTheManifestTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void assertScreen(Class<?> screen, Intent intent) {
        // Compares by class name, because ResolveInfo reports the activity as a name string.
        assertScreen(screen.getName(), intent);
    }

    private void assertScreen(String screen, Intent intent) {
        // startActivity matches only filters with the DEFAULT category; the launcher's has none.
        int flags = intent.hasCategory(Intent.CATEGORY_LAUNCHER) ? 0 : PackageManager.MATCH_DEFAULT_ONLY;
        // When nothing matches, info is null and reading activityInfo throws, which also fails the
        // test.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, flags);
        assertEquals(screen, info.activityInfo.name);
    }

    @Test
    public void theLauncherTheCardLinksAndEachActionReachTheirScreen() {
        // Sets the package name as the namespace before toIntentAction is called for any action.
        AgiAppIntent.setNamespace(context.getPackageName());
        assertScreen(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // A view intent with the BROWSABLE category is resolved with MATCH_DEFAULT_ONLY, so the
        // manifest's link filter must list this host and path and also the DEFAULT category.
        assertScreen(LaunchActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.cards.example/card/1001")).addCategory(Intent.CATEGORY_BROWSABLE));
        assertScreen(SplashActivity.class, new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SPLASH)));
        assertScreen(HomePageActivity.class, new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_HOME)));
        assertScreen(SettingsActivity.class, new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SETTINGS)));
        assertScreen(CalleLinShieldsActivity.class, new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SHIELDS)));
        assertScreen(UpgradeShieldActivity.class, new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_UPDATE_SHIELD)));
        // The card builder hub waits on the account and purchase screens, so it is named here.
        assertScreen("com.callelin.cardbuilder.CardBuilderActivity", action(AgiAppIntent.Action.EDIT_CARD));
        assertScreen(EnterMessageActivity.class, action(AgiAppIntent.Action.ENTER_MESSAGE));
        assertScreen(MessageActivity.class, action(AgiAppIntent.Action.EDIT_MESSAGE));
        assertScreen(PhotoActivity.class, action(AgiAppIntent.Action.EDIT_PHOTO));
        assertScreen(SignatureActivity.class, action(AgiAppIntent.Action.EDIT_SIGNATURE));
        assertScreen(RecordActivity.class, action(AgiAppIntent.Action.EDIT_AUDIO));
        assertScreen(CardDisplayActivity.class, action(AgiAppIntent.Action.VIEW_CARD_DISPLAY));
        assertScreen(CardPreviewActivity.class, action(AgiAppIntent.Action.VIEW_CARD_PREVIEW));
        assertScreen(CardPickupActivity.class, action(AgiAppIntent.Action.VIEW_CARD_PICKUP));
        // Routes are given as enum names and class names as strings, so screens from other
        // packages are checked without being imported; valueOf throws for a name that is not an
        // Action, which fails the test. Both VIEW_SIGN_IN and VIEW_SIGNIN must reach the sign-in
        // screen.
        String[][] account = {
            {"VIEW_SIGN_IN", "com.callelin.account.SignInActivity"},
            {"VIEW_SIGNIN", "com.callelin.account.SignInActivity"},
            {"VIEW_REGISTER", "com.callelin.account.RegisterActivity"},
            {"VIEW_ACCOUNT_SETTINGS", "com.callelin.account.AccountSettingsActivity"},
            {"VIEW_UPDATE_USERNAME", "com.callelin.account.update.UpdateUserNameActivity"},
            {"VIEW_UPDATE_USEREMAIL", "com.callelin.account.update.UpdateUserEmailActivity"},
            {"VIEW_UPDATE_USERPASSWORD", "com.callelin.account.update.UpdateUserPasswordActivity"},
            {"VIEW_UPDATE_USERBIRTHDAY", "agi.app.account.update.UpdateUserBirthdayActivity"},
            {"VIEW_UPDATE_USERZIPCODE", "agi.app.account.update.UpdateUserZipCodeActivity"},
            {"VIEW_UPDATE_CONFIRMATION", "agi.app.account.update.UpdateConfirmationActivity"},
        };
        for (String[] route : account) {
            assertScreen(route[1], action(AgiAppIntent.Action.valueOf(route[0])));
        }
    }

    @Test
    public void theCameraWritesIntoThePhotoEditorsFileThroughItsProvider() {
        File photo = ImageFiles.getImageFile(context, context.getFilesDir());
        // The authority is the package name plus '.provider', and the file must lie under the
        // provider path exposed as card_images, so the URI ends with the file's own name.
        assertEquals("content://com.callelin.provider/card_images/" + photo.getName(),
                FileProvider.getUriForFile(context, context.getPackageName() + ".provider", photo).toString());
    }

    private static Intent action(AgiAppIntent.Action action) {
        return new Intent(AgiAppIntent.toIntentAction(action));
    }

    @Test
    public void aMoreOptionsWebPageOpensTheWebScreenOnTheServerTheSettingsName() {
        AgiAppIntent.setNamespace(context.getPackageName());
        // Follows the same pattern as ApiClientTest.serve but uses the web sandbox keys: commit
        // stores them synchronously, and clearCurrent drops the cached environment so that the new
        // host and port are read.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("agi.env", "dev")
                .putString("agi.web.sandbox_ip_address", "127.0.0.1")
                .putString("agi.web.sandbox_port", "8765").commit();
        Environment.clearCurrent();

        Intent about = new WebViewConfiguration(context).createIntent(WebViewConfiguration.WebViewPage.ABOUT);

        assertScreen(WebViewActivity.class, about);
        // The URL travels in the agi.app.extras.url extra and is built from the web sandbox host
        // and port plus the about page's path.
        assertEquals("http://127.0.0.1:8765/web/about", about.getStringExtra("agi.app.extras.url"));
    }
}
