/*
 * Hosts the outbox screen. It reports the Outbox screen to analytics once the lifecycle is
 * attached and inflates the placeholder layout. It also serves as the list fragment's delegate,
 * but every delegate callback and onViewReady has an empty body, so nothing here reacts to load
 * progress.
 */
package agi.app.outbox;

import agi.analytics.Event;
import agi.app.AGIActivity;
import agi.app.R;

import android.os.Bundle;

import app.analytics.AnalyticsTracker;

public class OutboxActivity extends AGIActivity implements OutboxListFragment.OutboxListDelegate {
    @Override
    public void onLifecycleAttached(AnalyticsTracker analytics) {
        analytics.trackScreen(this, Event.Screen.Outbox);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outbox_placeholder_layout);
    }

    // --------------------------------------------------------------------------------------------
    // OutboxListFragment.OutboxListDelegate
    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadingChanged(boolean loading) {
    }

    @Override
    public void onItemsLoaded() {
    }
    // --------------------------------------------------------------------------------------------

    @Override
    public void onViewReady() {
    }
}
