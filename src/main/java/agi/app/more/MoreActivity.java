/*
 * Builds a list of buttons from MoreOption entries and opens the chosen one as a web page intent
 * or a local activity intent. Options that need auth are gated: with no login the account options
 * dialog is shown, and when SignInTimer reports an expired sign-in a timed sign-in screen is
 * started. In both cases the option waits in pendingOption until onActivityResult sees RESULT_OK
 * and opens it. The session id is checked on each resume and before a pending open, and a change
 * flags cookie removal for the next web page launched. A deep link intent can open an option
 * directly once the buttons are built.
 */
package agi.app.more;

import agi.analytics.Event;
import agi.app.AGIActivity;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.app.account.AccountOptionsFragmentDialog;
import agi.app.webview.WebViewConfiguration;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.AccountListener;
import app.analytics.AnalyticsTracker;
import app.fragment.FragmentUtils;
import app.fragment.IntentParser;
import app.util.SignInTimer;
import app.util2.NetworkUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * This activity shows the user a list of options. That list is loaded from
 * more_options.json, where each option defines the option title, button
 * label, option action, and option type. It also defines the auth status and
 * analytics values.
 *
 * Options either open a WebView page from WebViewConfiguration or launch a
 * local activity through the AgiAppIntent action named by the option.
 */
public class MoreActivity extends AGIActivity implements AccountListener {

  public ViewGroup optionsContainer;
  /**
   * Option waiting for login or sign-in; set by both listeners, cleared by openOption and opened
   * from onActivityResult.
   */
  public MoreOption pendingOption;
  /**
   * Loaded once and reused, so populateOptions can rebuild the buttons without re-reading the
   * config.
   */
  public List<MoreOption> options;
  /**
   * One-shot flag consumed by prepareIntent, so only the next web page launch carries the
   * remove-cookies extra.
   */
  public boolean removeCookiesNextLaunch = false;
  /**
   * Session id seen last; empty means unknown, which always counts as a change.
   */
  public String lastAccountId = "";
  public OptionListener accountListener = new OptionListener() {
    @Override
    public void onOptionSelected(MoreOption option) {
      pendingOption = option;
      new FragmentUtils().addFragment(getSupportFragmentManager(), AccountOptionsFragmentDialog.newInstance(), "AccountOptionsFragmentDialog");
    }
  };
  public AuthOptionListener authListener = new AuthOptionListener() {
    @Override
    public boolean isSignedIn() {
      // Returns SignInTimer.isSignInExpired, so a true result here sends the click to a timed
      // sign-in instead of opening the option.
      return SignInTimer.isSignInExpired(MoreActivity.this);
    }

    @Override
    public void onOptionSelected(MoreOption option) {
      pendingOption = option;
      startSignInWithTimeout();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.more);
    optionsContainer = (ViewGroup) findViewById(R.id.more_options);
    if (Build.VERSION.SDK_INT >= 11) {
      // With splitting off, a second finger cannot press another option button at the same time.
      optionsContainer.setMotionEventSplittingEnabled(false);
    }
    populateOptions();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, including the first, where the empty lastAccountId always marks
    // cookies for removal.
    refreshIfAccountChanged();
  }

  public void onOptionHandled() {
    // empty hook, called after an option has been opened
  }

  @Override
  public void onLifecycleAttached(AnalyticsTracker lifecycle) {
    lifecycle.trackScreen(this, Event.Screen.More);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // requestCode is not checked, since each startActivityForResult here uses 0; the account is
    // re-checked first so a new session flags cookie removal before this launch consumes it.
    if (resultCode == RESULT_OK && pendingOption != null) {
      refreshIfAccountChanged();
      openOption(pendingOption);
    }
  }

  public void populateOptions() {
    // Clearing first keeps the buttons from doubling when this runs again.
    optionsContainer.removeAllViews();
    if (options == null) {
      options = MoreOption.loadOptions(MoreActivity.this);
    }

    for (MoreOption option : options) {
      addOptionButton(option);
    }

    // Runs after the buttons exist, so a deep link can open an option during onCreate.
    openOptionForIntent();
  }

  public void openOptionForIntent() {
    IntentParser parser = new IntentParser(getApplicationContext(), getIntent());
    if (parser.isViewDeepLink()) {
      String location = parser.getLocationSlug();
      for (MoreOption option : options) {
        // Options without locations report a single empty string, so an empty slug picks the first
        // such option; only the first match is opened.
        if (Arrays.asList(option.getLocations()).contains(location)) {
          // The click listener is reused with a null view so deep links go through the same auth
          // gating as taps.
          createOptionClickListener(option).onClick(null);
          break;
        }
      }
    }
  }

  public void openOption(MoreOption option) {
    // Cleared up front so a later unrelated activity result cannot reopen this option.
    pendingOption = null;
    switch (option.getLinkType()) {
      case WEB:
        // Without a network a toast is shown and nothing is tracked or launched, though
        // onOptionHandled still runs after the switch.
        if (!NetworkUtils.isNetworkAvailable(this)) {
          showNoNetworkToast();
          break;
        }

        trackOptionOpen(option);
        // The action is upper-cased with Locale.US to name a WebViewPage constant, so action abc
        // becomes ABC; valueOf throws IllegalArgumentException when no constant matches.
        WebViewConfiguration.WebViewPage page = WebViewConfiguration.WebViewPage.valueOf(option.getAction().toUpperCase(Locale.US));
        Intent intent = webViewConfiguration.createTitledIntent(page, option.getTitle());
        prepareIntent(intent);
        startActivity(intent);
        break;
      case LOCAL:
        trackOptionOpen(option);
        // Same upper-case mapping into AgiAppIntent.Action; the option title travels as the title
        // extra.
        Intent localIntent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.valueOf(option.getAction().toUpperCase(Locale.US))));
        localIntent.putExtra("title", option.getTitle());
        startActivity(localIntent);
        break;
      // A null link type, which parseOption gives when the type key is missing, throws
      // NullPointerException at the switch instead of reaching this branch.
      default:
        throw new RuntimeException("Type not supported.");
    }
    onOptionHandled();
  }
  public Intent prepareIntent(Intent intent) {
    if (removeCookiesNextLaunch) {
      removeCookiesNextLaunch = false;
      intent.putExtra("agi.app.extras.remove_cookies", true);
    }
    // NEW_TASK is added to each web page intent.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  public void addOptionButton(MoreOption option) {
    if (option == null || TextUtils.isEmpty(option.getButtonLabel())) return;
    getLayoutInflater().inflate(R.layout.more_button, optionsContainer);
    // inflate with a root attaches the new view, so the button is the container's last child and
    // its first child is taken as the label.
    ViewGroup button = (ViewGroup)optionsContainer.getChildAt(optionsContainer.getChildCount() - 1);
    TextView label = (TextView)button.getChildAt(0);
    label.setText(option.getButtonLabel());

    View.OnClickListener listener = createOptionClickListener(option);

    button.setOnClickListener(listener);
    // The label gets the same listener so taps on the text still reach the option.
    label.setOnClickListener(listener);
  }

  public View.OnClickListener createOptionClickListener(final MoreOption option) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (option.requiresAuth()) {
          // Not logged in shows the account options dialog; logged in with an expired sign-in
          // starts a timed sign-in; otherwise the option opens at once.
          if (!client.isLoggedIn()) {
            accountListener.onOptionSelected(option);
            return;
          } else if (authListener.isSignedIn()) {
            authListener.onOptionSelected(option);
            return;
          }
        }

        openOption(option);
      }
    };
  }

  public void markCookiesForRemoval() {
    removeCookiesNextLaunch = true;
  }

  public final void refreshIfAccountChanged() {
    String updatedAccountId = client.getSessionId();
    if (lastAccountId == null) lastAccountId = "";
    // Example: last empty and session s1 marks and stores s1; s1 again does nothing; s2 marks
    // again. A null session id is stored, turned back into empty on the next call and so marks
    // again.
    if ("".equals(lastAccountId) || !lastAccountId.equals(updatedAccountId)) {
      lastAccountId = updatedAccountId;
      markCookiesForRemoval();
    }
  }

  public final void trackOptionOpen(MoreOption option) {
    // Options without an analytic value open without an event.
    if (!TextUtils.isEmpty(option.getAnalyticValue())) {
      Event event = new Event();
      event.setCategory(Event.Category.Navigational);
      event.setAction(Event.Action.Open);
      event.putAttributeText(Event.Attribute.CLICK, option.getAnalyticValue());
      lifecycle.trackEvent(event);
    }
  }

  public final void startSignInWithTimeout() {
    Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SIGNIN));
    intent.putExtra("agi.app.extras.timeout", true);
    // Request code 0 is shared with onSignedIn and onSignedOut, so all three results reach the
    // same onActivityResult path.
    startActivityForResult(intent, 0);
  }

  @Override
  public void onSignedIn() {
    startActivityForResult(new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SIGNIN)), 0);
  }
  @Override
  public void onSignedOut() {
    Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_REGISTER));
    startActivityForResult(intent, 0);
  }
  public interface OptionListener {
    void onOptionSelected(MoreOption option);
  }
  public interface AuthOptionListener extends OptionListener {
    boolean isSignedIn();
  }
}
