/*
 * Sets the given analytics tracker as the fragment's lifecycle field, replacing whatever it held.
 */
package app.ui;

import agi.app.AGIFragment;

import app.analytics.AnalyticsTracker;

public final class FragmentInjector {

    public static void inject(final AGIFragment fragment, final AnalyticsTracker tracker) {
        fragment.lifecycle = tracker;
    }
}
