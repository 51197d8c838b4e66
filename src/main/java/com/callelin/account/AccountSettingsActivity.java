/*
 * Shows and edits the signed-in user's profile, or offers sign-in and registration when nobody is
 * signed in. refreshScreen runs on every resume and picks between the two paths. showProfile fills
 * the five form fields, wires their taps to update screens and sets up the push toggle, while
 * clearFields and showAccountOptions reset the form and open the options dialog. Child screens are
 * started for a result under the request codes at the bottom: an OK result refreshes the screen,
 * and a cancelled sign-in or register reopens the options. bindViews must run in onCreate before
 * any of this, because every other method reads the bound fields.
 */
package com.callelin.account;

import agi.analytics.Event;
import agi.app.AgiAppIntent;
import agi.app.account.AuthModel;
import agi.app.ui.FormEditTextElement;
import agi.app.webview.WebViewConfiguration;
import agi.client.types.User;
import agi.push.PushClient;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import androidx.fragment.app.Fragment;

import app.account2.AccountSettingsActivityBase;
import app.account2.AgAuthHelper;

import com.callelin.CalleLinApplication;
import com.callelin.R;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.push.PushClientFactory;
import app.push.PushPreferences;

public class AccountSettingsActivity extends AccountSettingsActivityBase implements AccountOptionsFragment.OnClickListener {
    @Override
    public String getActivityName() { return "AccountSettingsActivity"; }
    /**
     * Set only by showProfile. The update methods read its id, name and email, which works because
     * their click listeners are attached only in showProfile, after this is set.
     */
    public User currentUser;
    public AuthModel authModel;

    // Fields
    public FormEditTextElement fullNameField;
    public FormEditTextElement emailField;
    public FormEditTextElement passwordField;
    public FormEditTextElement birthdayField;
    public FormEditTextElement zipCodeField;
    public FormEditTextElement[] formFields;
    public TextView statusText;

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_accountsettings);
        bindViews();

        // Comes from the activity-scoped provider, so the same AuthModel instance lasts across
        // configuration changes and is the one signOut uses.
        authModel = new ViewModelProvider(this).get(AuthModel.class);

        lifecycle.trackScreen(this, Event.Screen.AccountInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityResult when returning from a child screen, so the form is rebuilt
        // from the client's current state on every return.
        refreshScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes any child activity still running under this request code before the result is
        // handled.
        finishActivity(requestCode);

        // Result codes other than OK and CANCELED fall through with no action.
        if (resultCode == RESULT_OK) {
            handleOkResult(requestCode, data);
        } else if (resultCode == RESULT_CANCELED) {
            handleCanceledResult(requestCode, data);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Update Screen State
    ///////////////////////////////////////////////////////////////////////////

    public final void clearFields() {
        // Returns the form to its signed-out state: empty text, all five fields enabled, edit
        // arrows hidden and click listeners removed, so tapping a field no longer opens an update
        // screen.
        fullNameField.setText("");
        emailField.setText("");
        passwordField.setText("");
        birthdayField.setText("");
        zipCodeField.setText("");
        fullNameField.setEnabled(true);
        emailField.setEnabled(true);
        passwordField.setEnabled(true);
        birthdayField.setEnabled(true);
        zipCodeField.setEnabled(true);
        fullNameField.findViewById(R.id.imgAccountFormArrow).setVisibility(View.GONE);
        emailField.findViewById(R.id.imgAccountFormArrow).setVisibility(View.GONE);
        passwordField.findViewById(R.id.imgAccountFormArrow).setVisibility(View.GONE);
        birthdayField.findViewById(R.id.imgAccountFormArrow).setVisibility(View.GONE);
        zipCodeField.findViewById(R.id.imgAccountFormArrow).setVisibility(View.GONE);
        fullNameField.getField().setOnClickListener(null);
        emailField.getField().setOnClickListener(null);
        passwordField.getField().setOnClickListener(null);
        birthdayField.getField().setOnClickListener(null);
        zipCodeField.getField().setOnClickListener(null);
    }

    public final void refreshScreen() {
        // The client's login state alone decides the branch; a signed-in user also has any
        // leftover options dialog removed.
        boolean isSignedIn = client.isLoggedIn();
        if(isSignedIn) {
            removeAccountOptions();
            showProfile();
        } else {
            clearFields();
            showAccountOptions();
        }
    }

    public final void showProfile() {
        currentUser = client.getCurrentUser();

        fullNameField.setText(currentUser.getFullName());
        emailField.setText(currentUser.getEmail());
        // The password itself is never read from the user; the field shows the password_dots
        // string resource.
        passwordField.setText(getString(R.string.password_dots));
        // Only day and month are stored; the birthday screen shows them the same way.
        birthdayField.setText(currentUser.getBirthMonth() > 0 && currentUser.getBirthDay() > 0
                ? new SimpleDateFormat("MMMM dd").format(new GregorianCalendar(1976, currentUser.getBirthMonth() - 1, currentUser.getBirthDay()).getTime())
                : "");
        zipCodeField.setText(currentUser.getBillingAddress().getZip());

        // Dismiss spinner if showing.
        removeDialog(10000);

        // For AG-auth users the profile is read-only: fields are disabled, arrows are hidden, no
        // update listeners are attached, and the status text switches to the wrong-app message.
        final Boolean isAgUser = AgAuthHelper.isAgAuthUser(getApplicationContext(), client);
        int visibility;
        if (isAgUser) {
            visibility = View.GONE;
            statusText.setText(R.string.edit_account_detail_wrong_app);
        } else {
            visibility = View.VISIBLE;
            statusText.setText(R.string.edit_account_sign_out_prompt);
            fullNameField.getField().setOnClickListener(v -> updateName());
            emailField.getField().setOnClickListener(v -> updateEmail());
            passwordField.getField().setOnClickListener(v -> updatePassword());
            birthdayField.getField().setOnClickListener(v -> updateBirthday());
            zipCodeField.getField().setOnClickListener(v -> updateZipCode());
        }

        fullNameField.setEnabled(!isAgUser);
        emailField.setEnabled(!isAgUser);
        passwordField.setEnabled(!isAgUser);
        birthdayField.setEnabled(!isAgUser);
        zipCodeField.setEnabled(!isAgUser);

        fullNameField.findViewById(R.id.imgAccountFormArrow).setVisibility(visibility);
        emailField.findViewById(R.id.imgAccountFormArrow).setVisibility(visibility);
        passwordField.findViewById(R.id.imgAccountFormArrow).setVisibility(visibility);
        birthdayField.findViewById(R.id.imgAccountFormArrow).setVisibility(visibility);
        zipCodeField.findViewById(R.id.imgAccountFormArrow).setVisibility(visibility);

        // Set for both kinds of user, so tapping the status line signs out even when the fields
        // are read-only.
        statusText.setOnClickListener(v -> signOut());

        setupPushToggle();
    }

    /**
     * The push row is changed only when the build switches push on and the system allows it. Otherwise
     * the layout is left as it is.
     */
    public final void setupPushToggle() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        PushPreferences pushPreferences = new PushPreferences(this, sp);
        Boolean pushAllowed = NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();

        if (pushPreferences.isNotificationsEnabled() && pushAllowed) {
            findViewById(R.id.layoutPushNotifications).setVisibility(View.VISIBLE);

            final PushClient client = PushClientFactory.getPushClient((Application) getApplicationContext());
            final CheckBox checkBox = findViewById(R.id.chvPushOptIn);
            client.setStateListener(new PushClient.StateListener() {
                @Override
                public void onRegistered() {
                    checkBox.setChecked(false);
                }

                @Override
                public void onError() {
                    checkBox.setChecked(true);
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        client.start();
                    } else {
                        client.stop();
                    }
                }
            });
        }
    }

    public final void removeAccountOptions() {
        // Uses the same tag as showAccountOptions. commitAllowingStateLoss lets the removal commit
        // even after state has been saved, and if the activity is later restored that removal may
        // be lost.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("AccountOptionsFragment");
        if (fragment != null) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.remove(fragment);
            trans.commitAllowingStateLoss();
        }
    }

    public final void showAccountOptions() {
        // Removes any dialog already added under the tag before showing a new one.
        removeAccountOptions();

        AccountOptionsFragment fragment = new AccountOptionsFragment();
        fragment.show(getSupportFragmentManager(), "AccountOptionsFragment");
    }

    public final void resetToSignedOut() {
        // Unlike refreshScreen's signed-out path, this does not open the options dialog. The
        // status line becomes a sign-in prompt that opens the dialog on tap, replacing the
        // sign-out listener.
        clearFields();
        statusText.setText(R.string.account_settings_sign_in);
        statusText.setOnClickListener(v -> showAccountOptions());
    }

    public final void signOut() {
        // The application's shared session manager is cleared straight after sign-out, so none is
        // held once the user is signed out.
        authModel.signOut();
        ((CalleLinApplication) getApplication()).setSessionManager(null);
        resetToSignedOut();

        // Log event.
        Event event = new Event();
        event.setCategory(Event.Category.Navigational);
        event.setAction(Event.Action.SignOut);
        event.putAttribute(Event.Attribute.CLICK, Event.Value.SIGN_OUT);
        lifecycle.trackEvent(event);
    }

    public final void updateName() {
        Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_UPDATE_USERNAME));
        // The update screen gets the user id and current name; an OK result leads to refreshScreen
        // through handleOkResult.
        intent.putExtra("agi.app.extras.id", currentUser.getId());
        intent.putExtra("agi.app.extras.fullname", currentUser.getFullName());
        startActivityForResult(intent, UPDATE_USERNAME);
    }

    public final void updateEmail() {
        Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_UPDATE_USEREMAIL));
        intent.putExtra("agi.app.extras.id", currentUser.getId());
        intent.putExtra("agi.app.extras.email", currentUser.getEmail());
        startActivityForResult(intent, UPDATE_EMAIL);
    }

    public final void updatePassword() {
        Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_UPDATE_USERPASSWORD));
        // The password screen is given the id and email, never a password value.
        intent.putExtra("agi.app.extras.id", currentUser.getId());
        intent.putExtra("agi.app.extras.email", currentUser.getEmail());
        startActivityForResult(intent, UPDATE_PASSWORD);
    }

    public final void updateBirthday() {
        // The birthday and zip code screens are started with no extras.
        startActivityForResult(new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_UPDATE_USERBIRTHDAY)), UPDATE_BIRTHDAY);
    }

    public final void updateZipCode() {
        startActivityForResult(new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_UPDATE_USERZIPCODE)), UPDATE_ZIPCODE);
    }

    @Override
    public void onSignInAg() {
        Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SIGN_IN));
        // AG sign-in passes the server-side client id as the id extra. CalleLin sign-in sends no
        // extra.
        intent.putExtra("agi.app.extras.id", getString(R.string.AGServerSideClientId));
        startActivityForResult(intent, SIGN_IN);
    }

    @Override
    public void onSignInCalleLin() {
        // Uses the same action and request code as onSignInAg, so both sign-in paths are handled
        // alike when they return.
        startActivityForResult(new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SIGN_IN)), SIGN_IN);
    }

    @Override
    public void onCreateAccount() {
        startActivityForResult(new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_REGISTER)), REGISTER);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Update Screen State
    ///////////////////////////////////////////////////////////////////////////

    public final void bindViews() {
        // Must follow setContentView, because findViewById searches the layout set there.
        fullNameField = findViewById(R.id.fullNameEdtAct);
        emailField = findViewById(R.id.emailEdtAct);
        passwordField = findViewById(R.id.passwordEdtAct);
        birthdayField = findViewById(R.id.birthdayEdtAct);
        zipCodeField = findViewById(R.id.zipCodeEdtAct);

        formFields = new FormEditTextElement[] { fullNameField, emailField, passwordField, birthdayField, zipCodeField };

        statusText = findViewById(R.id.accountStatus);
        // The privacy button opens the privacy-policy web page and records that screen. It is
        // wired once here, whatever the sign-in state.
        findViewById(R.id.btnPrivacyEdtAct).setOnClickListener((v) -> {
            this.startActivity(webViewConfiguration.createIntent(WebViewConfiguration.WebViewPage.PRIVACY_POLICY));
            lifecycle.trackScreen(this, Event.Screen.WebViewPrivacy);
        });
    }


    public final void handleOkResult(int requestCode, Intent data) {
        // Every request code this screen issues leads to a refresh on OK; unknown codes are
        // ignored.
        switch (requestCode) {
            case UPDATE_USERNAME:
            case UPDATE_EMAIL:
            case UPDATE_PASSWORD:
            case UPDATE_BIRTHDAY:
            case UPDATE_ZIPCODE:
            case REGISTER:
            case SIGN_IN:
                refreshScreen();
                break;
        }
    }

    public void handleCanceledResult(int requestCode, Intent data) {
        // Backing out of sign-in or registration reopens the options dialog; cancelling an update
        // screen does nothing here beyond the refresh that onResume makes.
        if (requestCode == REGISTER || requestCode == SIGN_IN) {
            showAccountOptions();
        }
    }

    // Activity request codes.
    // Sign In/Register
    private static final int REGISTER = 1;
    private static final int SIGN_IN = 2;
    // Account Update Actions
    private static final int UPDATE_USERNAME = 10;
    /**
     * The update codes run from 10 to 14, apart from the sign-in codes 1 and 2, and handleOkResult
     * switches on all seven.
     */
    private static final int UPDATE_EMAIL = 11;
    private static final int UPDATE_PASSWORD = 12;
    private static final int UPDATE_BIRTHDAY = 13;
    private static final int UPDATE_ZIPCODE = 14;


}
