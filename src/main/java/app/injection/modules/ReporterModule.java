package app.injection.modules;

import android.content.Context;

import app.analytics.AnalyticsTracker;
import app.analytics.BundleAnalyticsTracker;
import app.analytics.CompositeAnalyticsTracker;
import app.analytics.FirebaseBackend;
import app.analytics.LocalyticsTracker;
import app.analytics.LocalyticsTracker.LocalyticsSdkWrapper;

import java.util.HashSet;
import java.util.Set;

public final class ReporterModule {

    public AnalyticsTracker reporter = null;

    /**
     * Only the context from the first call is used. Later calls return the cached composite and
     * ignore their context argument.
     */
    public final AnalyticsTracker provideReporter(Context context) {
        // The reporter is created on first use and reused by this module afterwards.
        if (reporter == null) {
            // A HashSet has no defined iteration order, so the trackers are not kept in the order
            // they are added.
            final Set<AnalyticsTracker> reporters = new HashSet<>();

            // Add child analytics trackers to the set.
            reporters.add(new BundleAnalyticsTracker(context, new FirebaseBackend(context)));
            reporters.add(new LocalyticsTracker(context, new LocalyticsSdkWrapper(context)));

            // Create the reporter from the set of analytics trackers.
            reporter = new CompositeAnalyticsTracker(reporters);
        }
        return reporter;
    }

}
