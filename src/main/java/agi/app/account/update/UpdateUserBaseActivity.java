/*
 * Shared base for the screens that edit one user field. Subclasses name their analytics screen
 * through getScreen, call setupSubmit so a button click or a field's search action reaches their
 * onSearch, and call navigateNext to move on. onCreate builds the error presenter and the activity
 * delegate, so dialogs, key handling and navigation all rely on super.onCreate running first in
 * each subclass.
 */
package agi.app.account.update;

import agi.analytics.Event;
import agi.app.AGIActivity;
import agi.app.ActivityDelegate;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.client.validator.ValidationError;
import app.analytics.AnalyticsTracker;
import app.ui.SearchActionBinder;
import app.account.update.dialog.UpdateUserErrorPresenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Common base class for the user update screens.
 */
public abstract class UpdateUserBaseActivity extends AGIActivity
        implements SearchActionBinder.SearchListener {

    public UpdateUserErrorPresenter dialogHelper;
    public ActivityDelegate delegate;

    public abstract Event.Screen getScreen();

    @Override
    public void onLifecycleAttached(AnalyticsTracker tracker) {
        tracker.trackScreen(this, getScreen());
    }

    public void navigateNext() {
        // A boolean resource decides whether the confirmation screen is opened or this screen
        // simply finishes back to its caller; the analytics event below is sent in both cases.
        if (getResources().getBoolean(R.bool.config_update_confirmation_screen)) {
            Intent next = new Intent(AgiAppIntent.toIntentAction(
                    AgiAppIntent.Action.VIEW_UPDATE_CONFIRMATION));
            delegate.startActivity(this, next);
        } else {
            delegate.finish(this);
        }
        Event event = new Event();
        event.setCategory(Event.Category.Navigational);
        event.setAction(Event.Action.Update);
        // Only the first "UpdateUser" and "Activity" text in the fully qualified name are taken
        // out, so the package stays: agi.app.account.update.UpdateUserEmailActivity becomes
        // "agi.app.account.update.Email".
        String value = getClass().getName().replace("UpdateUser", "").replace("Activity", "");
        event.putAttributeText(Event.Attribute.UPDATE_MY_ACCOUNT, value);
        lifecycle.trackEvent(event);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new UpdateUserErrorPresenter(this);
        delegate = new ActivityDelegate.DefaultActivityDelegate();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Dialog ids are ValidationError ordinals, so an id outside that enum's range throws
        // ArrayIndexOutOfBoundsException here.
        return dialogHelper.showErrorDialog(ValidationError.values()[id]);
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        // The presenter fills in the dialog before the framework's default preparation runs.
        dialogHelper.configureDialog(id, dialog);
        super.onPrepareDialog(id, dialog);
    }

    public void setupSubmit(View button, TextView autoFinish) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearch();
            }
        });
        if (autoFinish != null) {
            // With a non-null field, SearchActionBinder is also given this activity as its
            // SearchListener, so the field gets a second route to onSearch besides the button.
            new SearchActionBinder().bindSearchAction(autoFinish, this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The delegate gets the first chance at every key press; only keys it does not consume
        // fall through to the default handling.
        if (delegate.onKeyDown(this, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
