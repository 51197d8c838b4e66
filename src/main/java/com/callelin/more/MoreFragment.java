/*
 * Shows the More page as a vertical list of options, read from a string-array resource and mapped
 * onto the Option enum. Tapping an option runs that option's own onClick. Options that need a
 * signed-in user either open the account options dialog, whose choices start sign-in or
 * registration, or start a timed sign-in. An OK result then replays the remembered option's click.
 * The fragment tracks the API session id, and when it changes, it marks every option to add a
 * remove-cookies extra to the next intent it launches.
 */
package com.callelin.more;

import agi.analytics.Event;
import agi.app.AgiAppIntent;
import agi.app.webview.WebViewConfiguration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.more.OptionsAdapter;

import app.analytics.AnalyticsTracker;
import app.client.ApiClient;
import lib.app.deeplink.location.Locatable;
import app.util.SignInTimer;
import app.util2.Logger;

import com.callelin.R;
import com.callelin.account.AccountOptionsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * This Fragment is used to show the more page which contains the about page,
 * login option, and other options.
 */
public class MoreFragment extends Hilt_MoreFragment implements AccountOptionsFragment.OnClickListener {
    private static final String TAG = "MoreFragment";

    /**
     * Request codes that onActivityResult uses to tell sign-in and sign-up results apart; 1003 is
     * the request code given to the account options dialog.
     */
    protected static final int REQUEST_SIGN_IN = 1001;
    protected static final int REQUEST_SIGN_UP = 1002;
    protected static final int REQUEST_SIGN_IN_OPTION = 1003;

    /**
     * Filled by setupRecyclerView during onCreateView. clearCookiesIfSessionChanged iterates over
     * it on resume and after sign-in.
     */
    public Option[] options;
    /**
     * Remembered so that its click can be replayed when sign-in or registration returns OK.
     */
    public Option selectedOption;
    /**
     * An empty value means no session has been recorded yet, so the first check always marks the
     * cookies.
     */
    public String lastSessionId = "";
    public Delegate delegate;
    public ApiClient sessionManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Delegate is only logged, and delegate stays unset, so
            // onCreateView skips its callback.
            delegate = (Delegate) activity;
        } catch (ClassCastException ex) {
             Logger.warn(String.format("Activity %s does not implement MoreFragment.Delegate", activity.getClass().getName()));
        }
        sessionManager = ApiClient.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_more, container, false);
        setupRecyclerView(view);
        if (delegate != null) {
            delegate.onContentViewCreated(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a sign-in or sign-out made on another screen also marks the
        // cookies for removal.
        clearCookiesIfSessionChanged();
    }

    public Option[] loadOptions() {
        // Keys are uppercased with the root locale to match the enum names. Unknown keys are
        // logged and dropped, and the resource order is kept. For example, "help" becomes HELP,
        // while a key with no matching constant is skipped. An empty array gives an empty list.
        String[] optionKeys = getAppContext().getResources().getStringArray(R.array.more_options);
        List<Option> tmpList = new ArrayList<Option>();
        for (String optionKey : optionKeys) {
            try {
                tmpList.add(Option.valueOf(optionKey.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ex) {
                Logger.printError(TAG, String.format("More Option %s does not exist.", optionKey.toUpperCase()));
            }
        }
        return tmpList.toArray(new Option[tmpList.size()]);
    }

    public View setupRecyclerView(ViewGroup parent) {
        options = this.loadOptions();
        OptionsAdapter optionsAdapter = new OptionsAdapter(
            Arrays.asList(options),
            new OptionsAdapter.OptionClickListener() {
                @Override
                public void onOptionClick(Option option) {
                    // The option itself decides what to do, using the two handlers below and the
                    // fragment's analytics tracker.
                    option.onClick(getActivity(), optionClickListener, actionHandler, lifecycle);
                }
            }
        );
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        RecyclerView rv = (RecyclerView) parent.findViewById(R.id.options_recycler_view);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(optionsAdapter);
        return parent;
    }

    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Used when the user is not logged in. It remembers the option and shows
     * AccountOptionsFragment with this fragment as its target. This fragment implements that
     * dialog's callbacks: onSignInCalleLin, onSignInAg and onCreateAccount.
     */
    public final OptionClickListener optionClickListener = new OptionClickListener() {
        @Override
        public void onOptionSelected(Option option) {
            MoreFragment.this.selectedOption = option;
            AccountOptionsFragment accountOptionsFragment = new AccountOptionsFragment();
            accountOptionsFragment.setTargetFragment(MoreFragment.this, REQUEST_SIGN_IN_OPTION);
            accountOptionsFragment.show(getActivity().getSupportFragmentManager(), "AccountOptionsFragment");
        }

    };

    public OptionActionHandler actionHandler = new OptionActionHandler() {
        @Override
        public boolean needsAccount() {
            // An account is needed when SignInTimer reports that the last sign-in has expired.
            return SignInTimer.isSignInExpired(getActivity());
        }

        @Override
        public void onOptionSelected(Option option) {
            selectedOption = option;
            startSignInWithTimeout();
        }
    };

    public final void startSignInWithTimeout(){
        Intent signInIntent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SIGN_IN));
        // Unlike onSignInCalleLin, this sign-in carries the timeout extra set to true.
        signInIntent.putExtra("agi.app.extras.timeout", true);
        startActivityForResult(signInIntent, REQUEST_SIGN_IN);
    }

    @Override
    public void onSignInCalleLin() {
        startActivityForResult(new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SIGN_IN)), REQUEST_SIGN_IN);
    }

    @Override
    public void onSignInAg() {
        Intent signInIntent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SIGN_IN));
        // Passes the id from a string resource as an extra to the sign-in screen.
        signInIntent.putExtra("agi.app.extras.id", getString(R.string.ag_live_driver_id));
        startActivityForResult(signInIntent, REQUEST_SIGN_IN);
    }

    @Override
    public void onCreateAccount() {
        startActivityForResult(new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_REGISTER)), REQUEST_SIGN_UP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Only continue to start activity if resultCode is OK
        if(resultCode == Activity.RESULT_OK){
            // After sign-in or sign-up, the session id is checked again, so the replayed option's
            // intent can carry the remove-cookies extra. The replay runs for any OK result,
            // including other request codes, and now sees the updated login state.
            if(requestCode == REQUEST_SIGN_IN || requestCode == REQUEST_SIGN_UP){
                clearCookiesIfSessionChanged();
            }
            if(selectedOption != null){
                selectedOption.onClick(getActivity(), optionClickListener, actionHandler, lifecycle);
            }
        }
    }

    /**
     * Marks every option to remove its web view cookies when the session id has changed.
     */
    public final void clearCookiesIfSessionChanged() {
        // Marks cookies when the stored id is empty or differs from the current one, then stores
        // the current id. For example, "" then "s1" marks and stores "s1"; "s1" again does
        // nothing; "s2" marks again. A null session id is stored as null, turned back into "" on
        // the next call, and so marks again.
        String currentSessionId = sessionManager.getSessionId();
        if (lastSessionId == null) {
            lastSessionId = "";
        }
        if ("".equals(lastSessionId) || !lastSessionId.equals(currentSessionId)) {
            lastSessionId = currentSessionId;
            for (Option option : options) {
                option.removeCookies();
            }
        }
    }

    /**
     * Each constant carries a title string, an icon drawable, the deep-link location names it
     * answers to, and its own click behaviour. Enum constants are single instances, so the cookie
     * flag is shared by every fragment in the process.
     */
    public enum Option implements Locatable {
        ABOUT_JUST_WINK(R.string.about_just_wink, R.drawable.more_option_callelin_about_selector) {
            public String[] getLocations() { return new String[]{"about"}; }

            @Override
            public void onClick(Activity activity, OptionClickListener clickListener, OptionActionHandler actionHandler, AnalyticsTracker lifecycle) {
                trackNavigationEvent(activity, lifecycle, Event.Screen.WebViewAboutUs, "About callelin");
                WebViewConfiguration webConfig = new WebViewConfiguration(activity.getApplicationContext());
                Intent intent = webConfig.createIntent(WebViewConfiguration.WebViewPage.ABOUT);
                activity.startActivity(prepareIntent(intent));
            }
        },

        MY_ACCOUNT(R.string.my_account, R.drawable.more_option_account_selector) {
            public String[] getLocations() { return new String[]{"profile", "my-account"}; }

            @Override
            public void onClick(Activity activity, OptionClickListener clickListener, OptionActionHandler actionHandler, AnalyticsTracker lifecycle) {
                Context appContext = activity.getApplicationContext();
                // A logged-out user gets the account options dialog. Otherwise the account
                // settings screen starts from the application context, which relies on the
                // new-task flag added by prepareIntent.
                if (!ApiClient.getInstance(appContext).isLoggedIn()) {
                    clickListener.onOptionSelected(this);
                } else {
                    trackNavigationValue(activity, lifecycle, null, Event.Value.MY_ACCOUNT);
                    Intent accountIntent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_ACCOUNT_SETTINGS));
                    appContext.startActivity(prepareIntent(accountIntent));
                }
            }
        },

        HELP(R.string.help, R.drawable.more_option_help_selector) {
            public String[] getLocations() { return new String[]{"faq", "help"}; }

            @Override
            public void onClick(Activity activity, OptionClickListener clickListener, OptionActionHandler actionHandler, AnalyticsTracker lifecycle) {
                Context appContext = activity.getApplicationContext();
                // Needs no login; tracks both the help screen and the click value.
                trackNavigationValue(activity, lifecycle, Event.Screen.WebViewHelp, Event.Value.HELP);
                WebViewConfiguration webConfig = new WebViewConfiguration(appContext);
                appContext.startActivity(prepareIntent(webConfig.createIntent(WebViewConfiguration.WebViewPage.HELP)));
            }
        },

        OUTBOX(R.string.my_outbox, R.drawable.more_option_outbox_selector) {
            public String[] getLocations() { return new String[]{"outbox", "my-outbox"}; }

            @Override
            public void onClick(Activity activity, OptionClickListener clickListener, OptionActionHandler actionHandler, AnalyticsTracker lifecycle) {
                Context appContext = activity.getApplicationContext();
                // Three cases: logged out opens the account options dialog, an expired sign-in
                // starts the timed sign-in, and otherwise the outbox opens.
                if (!ApiClient.getInstance(appContext).isLoggedIn())
                    clickListener.onOptionSelected(this);
                else if (actionHandler.needsAccount())
                    actionHandler.onOptionSelected(this);
                else {
                    trackNavigationValue(activity, lifecycle, null, Event.Value.MY_OUTBOX);
                    Intent outboxIntent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_OUTBOX));
                    appContext.startActivity(prepareIntent(outboxIntent));
                }
            }
        },

        LOCATE_A_STORE(R.string.locate_a_store, R.drawable.more_option_locate_selector) {
            public String[] getLocations() { return new String[]{"store-locator"}; }

            @Override
            public void onClick(Activity activity, OptionClickListener clickListener, OptionActionHandler actionHandler, AnalyticsTracker lifecycle) {
                Context appContext = activity.getApplicationContext();
                // Needs no login; only the click value is tracked.
                trackNavigationValue(activity, lifecycle, null, Event.Value.LOCATE_A_STORE);
                appContext.startActivity(prepareIntent(new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_STORE_LOCATOR))));
            }
        };

        public int mResourceId;
        public int mTitle;
        /**
         * Set by removeCookies and cleared by prepareIntent once used.
         */
        public boolean mShouldRemoveCookies = false;

        Option(int titleResourceId, int resourceId) {
            mResourceId = resourceId;
            mTitle = titleResourceId;
        }

        public int getId() {
            // The id is the ordinal offset by 100, so ABOUT_JUST_WINK is 100 and LOCATE_A_STORE is
            // 104. Reordering the constants changes these ids.
            return this.ordinal() + 100;
        }

        public int getResourceId() {
            return mResourceId;
        }

        public int getTitle() {
            return mTitle;
        }

        @Override
        public abstract String[] getLocations();

        public abstract void onClick(Activity activity, OptionClickListener clickListener, OptionActionHandler actionHandler, AnalyticsTracker lifecycle);

        public static void trackNavigationValue(Activity activity, AnalyticsTracker lifecycle, Event.Screen screenEvent, Event.Value navigationValue){
            trackNavigationEvent(activity, lifecycle, screenEvent, navigationValue.key);
        }

        public static void trackNavigationEvent(Activity activity, AnalyticsTracker lifecycle, Event.Screen screenEvent, String navigationValue){
            // The screen is tracked only when given, and the Navigational/Open click event only
            // when a value is given. So a null screen with a value records just the click, as
            // MY_ACCOUNT does.
            if(screenEvent != null){
                lifecycle.trackScreen(activity, screenEvent);
            }
            if(navigationValue != null){
                Event navigationEvent = new Event();
                navigationEvent.setCategory(Event.Category.Navigational);
                navigationEvent.setAction(Event.Action.Open);
                navigationEvent.putAttributeText(Event.Attribute.CLICK, navigationValue);
                lifecycle.trackEvent(navigationEvent);
            }
        }

        public Intent prepareIntent(Intent i) {
            // The flag is one-shot: only the first intent after removeCookies gets the extra. The
            // new-task flag is always added, because several options start activities from the
            // application context rather than an activity.
            if (mShouldRemoveCookies) {
                mShouldRemoveCookies = false;
                i.putExtra("agi.app.extras.remove_cookies", true);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return i;
        }

        public void removeCookies() {
            mShouldRemoveCookies = true;
        }
    }

    public interface OptionClickListener {
        void onOptionSelected(Option option);
    }

    /**
     * Extends OptionClickListener so that a single object can both check whether sign-in is needed
     * and start it for the option.
     */
    public interface OptionActionHandler extends OptionClickListener {
        boolean needsAccount();
    }

    /**
     * Lets the host activity act on the inflated More view.
     */
    public interface Delegate {
        public void onContentViewCreated(ViewGroup content);
    }
}
