/*
 * Shows the confirmation layout after an account change and routes its two tagged buttons through
 * this activity's onClick, which opens either the home screen or the account settings screen and
 * then closes this one. onCreate must set the content view before initViews runs, because
 * initViews looks the buttons up in that layout and stores them in the fields that onClick
 * compares against.
 */
package agi.app.account.update;

import agi.analytics.Event;
import agi.app.AGIActivity;
import agi.app.AgiAppIntent;
import agi.app.R;
import app.analytics.AnalyticsTracker;
import app.account.update.UpdateConfirmationBaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The confirmation screen, displayed after the user has successfully updated
 * an account field.
 */
public class UpdateConfirmationActivity extends UpdateConfirmationBaseActivity implements View.OnClickListener {

    public View moreChangesButton;
    public View doneButton;

    @Override
    public void onLifecycleAttached(AnalyticsTracker tracker) {
        tracker.trackScreen(this, Event.Screen.UpdateConfirmation);
    }
    
    public void initViews() {
        View root = findViewById(R.id.update_confirmation_layout);
        // Buttons are found by tag, not by id; if the layout loses a tag, findViewWithTag returns
        // null and the setOnClickListener call that follows throws a NullPointerException.
        doneButton = root.findViewWithTag("done");
        doneButton.setOnClickListener(this);
        moreChangesButton = root.findViewWithTag("more_changes");
        moreChangesButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent next = null;
        // The clicked view is matched by id against the stored buttons; a click from any other
        // view leaves next null, so nothing happens.
        if (doneButton.getId() == id) {
            next = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_HOME));
        } else if (moreChangesButton.getId() == id) {
            next = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_ACCOUNT_SETTINGS));
        }
        if (next != null) {
            // CLEAR_TOP brings the target forward if it is already in the task and drops the
            // activities above it; finish() then removes this screen as well.
            next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(next);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_update_confirmation);
        initViews();
    }
}
