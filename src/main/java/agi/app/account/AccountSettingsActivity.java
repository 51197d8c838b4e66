/*
 * Shows account settings in one of two states, chosen on every onResume by client.isSignedIn. When
 * signed out, the email and password rows are cleared and the access button opens
 * AccountOptionsFragmentDialog. When signed in, the rows show the user's email and open update
 * screens, and the access button signs out. As the dialog's AccountListener, the activity starts
 * sign-in or registration. All navigation goes through ActivityDelegate with actions built by
 * AgiAppIntent.
 */
package agi.app.account;

import agi.analytics.Event;
import agi.app.AGIActivity;
import agi.app.ActivityDelegate;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.app.dialog.MessageDialogFragment;
import agi.client.types.User;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.analytics.AnalyticsTracker;
import app.account.AccountListener;
import app.fragment.FragmentUtils;

public class AccountSettingsActivity extends AGIActivity implements AccountListener
{

	/**
	 * Created in onCreate; every screen launch and key event is routed through it.
	 */
	public ActivityDelegate delegate;

	/**
	 * Assigned only in showSignOutState. startEmailUpdate and startPasswordUpdate read it, and
	 * they are reachable only through listeners set in that same method.
	 */
	public User user;

	public TextView headerTitle;

	public TextView emailView;
	public TextView passwordView;

	public Button accessButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_settings);

		View view = findViewById(R.id.account_settings_layout);
		// Views are found by tag. The email and password views may be absent and are null-checked
		// later, but accessButton is used unchecked, so the layout must tag it.
		this.headerTitle = (TextView) view.findViewWithTag("header_title");

		this.emailView = (TextView) view.findViewWithTag("account_email");
		this.passwordView = (TextView) view.findViewWithTag("account_password");

		this.accessButton = (Button) view.findViewWithTag("account_access_btn");

		delegate = new ActivityDelegate.DefaultActivityDelegate();
	}
	
	@Override
	public void onLifecycleAttached(AnalyticsTracker lifecycle) {
		lifecycle.trackScreen(this, Event.Screen.AccountInfo);
	}

	public final void signOut()
	{
		// The session is cleared before the event is tracked. showSignInState then redraws at once
		// instead of waiting for the next onResume.
		client.clearSession();

		Event event = new Event();
		event.setCategory(Event.Category.Navigational);
		event.setAction(Event.Action.SignOut);
		event.putAttribute(Event.Attribute.CLICK, Event.Value.SIGN_OUT);

		getAnalyticsTracker().trackEvent(event);

		showSignInState();
	}

	@Override
	public void onSignedIn()
	{
		startSignIn();
	}

	@Override
	public void onSignedOut()
	{
		startRegistration();
	}

	public void showAccountOptions()
	{
			// No target fragment is set, so the dialog's onAttach falls back to this activity as
			// its AccountListener.
			new FragmentUtils().addFragment(getSupportFragmentManager(),
					AccountOptionsFragmentDialog.newInstance(), "AccountOptionsFragmentDialog");
	}

	public void showSignInState()
	{
		if (this.emailView != null)
		{
			this.emailView.setText("");
			this.emailView.setOnClickListener(null);
		}

		if (this.passwordView != null)
		{
			this.passwordView.setText("");
			this.passwordView.setOnClickListener(null);
		}

		// Html.fromHtml lets the string resource carry markup, which is rendered on the button.
		this.accessButton.setText(Html.fromHtml(this.getResources().getString(
				R.string.access_login_msg)));

		this.accessButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showAccountOptions();
			}
		});
	}

	public void showSignOutState()
	{
		this.accessButton.setText(Html.fromHtml(this.getResources().getString(
				R.string.access_logout_msg)));

		// The user is re-read each time this state is shown, so the email reflects the client's
		// current user.
		user = client.getCurrentUser();

		if (this.emailView != null)
		{
			this.emailView.setText(this.user.getEmail());
			this.emailView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					startEmailUpdate();
				}
			});
		}

		if (this.passwordView != null)
		{
			this.passwordView.setText(getString(R.string.password));
			this.passwordView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					startPasswordUpdate();
				}
			});
		}

		// Any MessageDialogFragment still on screen is dismissed when the signed-in state is
		// shown.
		MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
		this.accessButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				signOutFromActivity(AccountSettingsActivity.this);
			}
		});
	}

	public void startRegistration()
	{
		Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_REGISTER));

		delegate.startActivity(this, intent);
	}

	public void startSignIn()
	{
		Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SIGNIN));
		// The sign-in screen is launched with the boolean extra "agi.app.extras.timeout" set to
		// true.
		intent.putExtra("agi.app.extras.timeout", true);

		delegate.startActivity(this, intent);
	}

	public void startEmailUpdate()
	{

		Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_UPDATE_USEREMAIL));
		// The id and email come from the user cached by showSignOutState, not from a fresh client
		// lookup.
		intent.putExtra("agi.app.extras.id", this.user.getId());
		intent.putExtra("agi.app.extras.email", this.user.getEmail());

		delegate.startActivity(this, intent);

	}

	public void startPasswordUpdate()
	{

		Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_UPDATE_USERPASSWORD));
		intent.putExtra("agi.app.extras.id", this.user.getId());
		intent.putExtra("agi.app.extras.email", this.user.getEmail());

		delegate.startActivity(this, intent);

	}

	public static void signOutFromActivity(AccountSettingsActivity activity)
	{
		activity.signOut();

	}

	public final void refreshState()
	{
		if (this.headerTitle != null)
		{
			this.headerTitle.setText(getString(R.string.my_account));
		}

		// Runs from onResume, so coming back from the sign-in, registration or update screens
		// redraws the matching state.
		if (this.client.isSignedIn())
		{
			showSignOutState();
		}
		else
		{
			showSignInState();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		refreshState();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The delegate sees key events first; when it returns true, the activity's default
		// handling is skipped.
		if (delegate.onKeyDown(this, keyCode, event))
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
