/*
 * Base activity that ties every screen of the app to shared app-wide state. A static counter
 * tracks started activities. The first onStart runs handleOpen, which logs analytics, checks the
 * network, and either loads the user session or shows a no-network toast; the onStop that brings
 * the count back to zero runs handleClose. onCreate registers the activity with AGIBaseApplication
 * and onDestroy removes it, while onStart and onStop register and unregister the no-network and
 * shields receivers. Incoming intents are checked for an in-app pickup URL that starts the card
 * pickup screen.
 */
package agi.app;

import agi.apiclient.content.Flag;
import agi.app.shields.ShieldsReceiver;
import agi.app.webview.WebViewConfiguration;

import app.analytics.AnalyticsTracker;
import agi.client.types.User;
import app.client.ApiClient;
import app.client.storage.BroadcastHelper;
import app.settings.LastActivityStore;
import app.upgrade.UpdateChecker;
import app.util.SignInTimer;
import app.session.UserSession;
import app.util2.Logger;
import app.util2.NetworkUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import javax.inject.Inject;

public abstract class AGIActivity extends AppCompatActivity {

    // Number of started activities of this app.
    public static int activeCount = 0;

    @Inject
    public AnalyticsTracker lifecycle;

    /**
     * Runs only when activeCount is zero as an activity starts; with a network it goes on to
     * loadSession, otherwise to onNoNetwork.
     */
    public void handleOpen() {
        logLifecycle("onOpen");
        lifecycle.onActivityCreated(this);
        onOpenHook();
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadSession();
        } else {
            onNoNetwork();
        }
    }

    public boolean shouldHandleIntent() {
        return true;
    }

    /**
     * Limits the no-network toast to one showing until the next onStart or onResume clears the
     * flag.
     */
    public boolean networkToastShown = false;

    /**
     * True between onResume and onPause, and set again by onActivityResult; read through
     * isResumed2.
     */
    public boolean resumed = false;


    public UserSession sessionManager;

    public final void onOpenHook() {

    }

    public void handleClose() {
        logLifecycle("onClose");
    }

    public BroadcastReceiver noNetworkReceiver;

    public LastActivityStore tracker;

    public WebViewConfiguration webViewConfiguration;

    public BroadcastReceiver shieldsReceiver;

    /**
     * Sets up the shared fields that later callbacks read: tracker, sessionManager and client must
     * be assigned before onPause, onNewIntent or maybeShowUpdate use them. The cast requires the
     * app's Application to be an AGIBaseApplication.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logLifecycle("onCreate");
        final AGIBaseApplication application = (AGIBaseApplication) getApplication();
        application.registerActivity(getActivityName());
        application.logActivities();
        this.tracker = new LastActivityStore(getApplicationContext());
        this.sessionManager = application.getUserSession();
        this.client = ApiClient.getInstance(getApplicationContext());
        this.webViewConfiguration = new WebViewConfiguration(getApplicationContext());
        // Handled after setup, so a pickup URL in the launching intent can start the pickup
        // screen.
        handleIntent(getIntent());
    }

    public final void handleIntent(Intent intent) {
        if (shouldHandleIntent()) {
            handlePickupUrl(intent);
        }
    }

    @Override
    public void onDestroy() {
        logLifecycle("onDestroy");
        AGIBaseApplication app = (AGIBaseApplication) getApplication();
        // Integer.MAX_VALUE is never a valid list index, so the application removes the last entry
        // carrying this activity's class name.
        app.unregisterActivity(Integer.MAX_VALUE, getActivityName());
        tracker.resetLastActivity();
        super.onDestroy();
    }

    public void onSessionError(String message, String code) {
    }


    /**
     * Refreshes the session only for a logged-in user whose last sign-in time is below the
     * valid-after value from Flag. For example, a sign-in time of 1000 against a valid-after of
     * 2000 triggers refreshSession, while 3000 does not.
     */
    public void maybeShowUpdate() {
        if (client.isLoggedIn()) {
            final long lastSignIn = SignInTimer.getLastSignInTime(this);
            long validAfter = Flag.getOauthValidAfter();
            final boolean needsRefresh = lastSignIn < validAfter;
            if (needsRefresh) {
                client.refreshSession();
            }
        }
    }

    public boolean isGuest() {
        return !client.isLoggedIn();
     }

    /**
     * Lets the user session inspect the new intent before the pickup URL check runs on it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        logLifecycle("onNewIntent");
        super.onNewIntent(intent);
        UserSession sessionManager = getSessionManager();
        sessionManager.handleIntent(this, intent);
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        logLifecycle("onPause");
        resumed = false;
        super.onPause();
        // Records this activity and the current process id through LastActivityStore each time it
        // leaves the foreground.
        tracker.saveLastActivity(this, Process.myPid());

    }

    @Override
    public void onPostResume() {
        logLifecycle("onPostResume");
        super.onPostResume();
    }

    @Override
    public void onRestart() {
        logLifecycle("onRestart");
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        logLifecycle("onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        logLifecycle("onResume");
        super.onResume();
        resumed = true;
        networkToastShown = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logLifecycle("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Counts this activity before creating receivers, so handleOpen for the first activity runs
     * before they are registered. New receiver instances are made on each start. Both are
     * registered as not exported, so broadcasts from other apps do not reach them. The shields
     * action name is built per app by BroadcastHelper.
     */
    @Override
    public void onStart() {
        logLifecycle("onStart");
        super.onStart();
        lifecycle.onActivityResumed(this);
        onLifecycleAttached(lifecycle);
        incrementActivityCount();
        networkToastShown = false;
        this.noNetworkReceiver = new NoNetworkReceiver();
        this.shieldsReceiver = new
                ShieldsReceiver(getApplicationContext(),
                new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SHIELDS)));
        IntentFilter noNetworkFilter = new IntentFilter("agi.util.content.actions.NOTIFY_NO_NETWORK_SERVICE");
        IntentFilter shieldsUpdateFilter = new IntentFilter(BroadcastHelper.buildActionName(getApplicationContext(), "agi.content.actions.RAISE_SHIELDS"));
        registerReceiver(noNetworkReceiver, noNetworkFilter, Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(shieldsReceiver, shieldsUpdateFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void onLifecycleAttached(AnalyticsTracker tracker) {
    }

    /**
     * Decrements the counter first, so handleClose for the last activity runs before the receivers
     * are removed and before super.onStop.
     */
    @Override
    public void onStop() {
        logLifecycle("onStop");
        decrementActivityCount();
        try {
            unregisterReceiver(noNetworkReceiver);
            unregisterReceiver(shieldsReceiver);
        } catch (IllegalArgumentException ex) {
            // receivers may not be registered
        }
        super.onStop();
        lifecycle.onActivityPaused(this);
    }

    public class NoNetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action because onReceive receives whatever intent the system delivers to
            // this receiver.
            if("agi.util.content.actions.NOTIFY_NO_NETWORK_SERVICE".equals(intent.getAction())){
                onNoNetwork();
            }
        }
    }

    /**
     * Example: with two started activities, stopping one leaves 1 and nothing else happens;
     * stopping the second leaves 0 and calls handleClose.
     */
    public void decrementActivityCount() {
        activeCount--;
        Logger.info("Activity counter decrementing to " + activeCount);
        if (activeCount == 0) {
            handleClose();
        }
    }

    public void showNoNetworkToast() {
        String message = getResources().getString(R.string.no_network);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public UserSession getSessionManager() {
        return sessionManager;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return lifecycle;
    }

    public ApiClient client;

    public String getActivityName() {
        return getClass().getName();
    }

    public void onNoNetwork() {
        if(!networkToastShown) {
            showNoNetworkToast();
            networkToastShown = true;
        }
    }

    public boolean isResumed2() {
        return resumed;
    }

    /**
     * Removes the extra before launching, so a later call on the same Intent object does not start
     * the pickup screen again. An empty URL is consumed without launching anything. The result
     * returns under request code INT_BILL_PICKUP.
     */
    public void handlePickupUrl(Intent intent) {
        if (intent.hasExtra("agi.app.extras.IN_APP_PICKUP_URL")) {
            String url = intent.getStringExtra("agi.app.extras.IN_APP_PICKUP_URL");
            intent.removeExtra("agi.app.extras.IN_APP_PICKUP_URL");
            if (!"".equals(url)) {
                final Intent pickup = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_CARD_PICKUP));
                pickup.putExtra("agi.app.extras.url", url);
                startActivityForResult(pickup, INT_BILL_PICKUP);
            }
        }
    }

    /**
     * handleOpen runs before the increment, so activeCount is still 0 during it; later starts call
     * onAdditionalStart instead.
     */
    public void incrementActivityCount() {
        if (activeCount == 0) {
            handleOpen();
        } else {
            onAdditionalStart();
        }
        activeCount++;
        Logger.info("Activity counter incrementing to " + activeCount);
    }


    public void onAdditionalStart() {
    }

    public void logLifecycle(String message) {
        Logger.printDebug(this.getClass().getName(), String.format(" %s %s %s", ">>>>>>>>>> ", message, " <<<<<<<<<<"));
    }

    /**
     * Called after a successful user fetch; a required upgrade opens the upgrade shield and skips
     * the session refresh check.
     */
    public void showRatingPrompt() {
        final UpdateChecker checker = new UpdateChecker(this);
        if (checker.isUpgradeRequired()) {
            checker.openUpgradeShield(this);
        } else {
            this.maybeShowUpdate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resumed = true;
    }

    protected static final int INT_BILL_PICKUP = 16;

    /**
     * Fetches the current user through ApiClient. Success leads to the upgrade and refresh checks;
     * failure passes the message and details to onSessionError, which does nothing unless
     * overridden.
     */
    public void loadSession() {
        client.fetchUser(new ApiClient.Callback<User>() {
            @Override
            public void onSuccess(User value) {
                showRatingPrompt();
            }

            @Override
            public void onError(int statusCode, String errorMessage, String details) {
                onSessionError(errorMessage, details);
            }
        }, false);
    }
}
