/*
 * Entry screen that decides where to go next and forwards there without a transition animation.
 * onCreate sets the intent namespace and initializes Facebook, the locale and the push sender. It
 * then picks pendingIntent: an in-app pickup for card or pickup URLs, a rewritten deep link when
 * one is given, or else the last open activity or the splash screen. onAdditionalStart,
 * maybeShowUpdate and onSessionError each let the base class run and then launch that intent.
 * Every launch resets the stored last-activity record.
 */
package com.callelin.app;

import agi.apiclient.content.ECard;
import agi.app.AgiAppIntent;
import agi.push.PushClient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.common.LaunchBaseActivity;
import app.locale.LocaleManager;
import com.facebook.FacebookSdk;
import com.callelin.R;

import app.fragment.DeepLinkData;
import app.settings.LastActivityStore;
import app.push.PushClientFactory;

public class LaunchActivity extends LaunchBaseActivity {

    /**
     * Chosen once in onCreate and never null after it; later intents delivered to onNewIntent do
     * not change it.
     */
    public Intent pendingIntent;
    public LastActivityStore launchPrefs;

    @Override
    public void onAdditionalStart() {
        super.onAdditionalStart();
        startLaunchIntent(pendingIntent);
    }

    @Override
    public void maybeShowUpdate() {
        super.maybeShowUpdate();
        startLaunchIntent(pendingIntent);
    }

    /**
     * Turns the deeplink extra into a browsable VIEW intent and keeps it only when DeepLinkData
     * can consume it. Otherwise the original intent is returned unchanged, with its extras
     * included.
     */
    public final Intent getDeeplinkIntent(Intent intent) {
        String dl = intent.getStringExtra("deeplink");

        Intent processed_intent = new Intent(Intent.ACTION_VIEW);
        processed_intent.addCategory(Intent.CATEGORY_BROWSABLE);
        processed_intent.setData(Uri.parse(dl));

        DeepLinkData data = new DeepLinkData(this.getApplicationContext(), processed_intent);

        if(data.canConsume()) {
            return processed_intent;
        }

        return intent;
    }

    public final Intent createPickupIntent(String url) {
        // Starts from the same resume-or-splash intent as a normal launch and adds the pickup URL
        // as an extra.
        Intent launchIntent = getLaunchIntent();
        launchIntent.putExtra("agi.app.extras.IN_APP_PICKUP_URL", url);
        return launchIntent;
    }

    public final Intent getLaunchIntent() {
        Intent preLaunchIntent = null;
        if (launchPrefs.isCurrentProcess()) {
            String currentActivityName = launchPrefs.getLastActivityName();
            Class<?> lastActivityClass = launchPrefs.getLastActivityClass();
            // A record that names LaunchActivity itself is skipped, so the launcher never
            // relaunches itself. Such a record, an empty name or an unresolved class all fall
            // through to the splash action.
            if (!"".equals(currentActivityName) && lastActivityClass != null && !currentActivityName.equals(LaunchActivity.class.getName())) {
                preLaunchIntent = new Intent(this, lastActivityClass);
                // CLEAR_TOP together with SINGLE_TOP brings an existing instance of that activity
                // forward and closes the activities above it, instead of stacking a new copy.
                preLaunchIntent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }

        if (preLaunchIntent == null) {
            preLaunchIntent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SPLASH));
        }
        return preLaunchIntent;
    }

    public final void startLaunchIntent(Intent intent) {
        launchPrefs.resetLastActivity();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The AgiAppIntent namespace needs to be set to the correct application package.
        AgiAppIntent.setNamespace(getPackageName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // This must be created before the intent selection below, since createPickupIntent and
        // getLaunchIntent both read it.
        launchPrefs = new LastActivityStore(getApplicationContext());
        findViewById(R.id.jw_update_shields_root).setVisibility(View.GONE);

        // Initialize Facebook
        FacebookSdk.sdkInitialize(getApplicationContext());

        LocaleManager.detectLocaleDefault(this);

        PushClient pushClient = PushClientFactory.getPushClient(getApplication());
        pushClient.registerSender(getString(R.string.fcm_sender_id));

        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (ECard.isCardOrPickupUrl(uri)) {
                pendingIntent = createPickupIntent(uri.toString());
            } else if (intent.hasExtra("deeplink")) {
                pendingIntent = getDeeplinkIntent(intent);
            }
        }

        if(pendingIntent == null) {
            pendingIntent = getLaunchIntent();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getSessionManager().handleIntent(this, intent);
    }

    @Override
    public void onSessionError(String shortLabel, String longLabel) {
        super.onSessionError(shortLabel, longLabel);
        startLaunchIntent(pendingIntent);
    }

}
