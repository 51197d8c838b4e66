/*
 * Decides when to show a rating dialog by counting calls to shouldPrompt() in the stored total and
 * comparing that total with a threshold. The first threshold applies until the dialog has been
 * shown, and the second applies after. The dialog's buttons either stop prompting for good or
 * restart the count.
 */
package app.send;

import agi.app.R;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.rating.RatingPreferences;
import app.ui.intent.StoreIntents;

public class RatingPrompt {
    public final Activity activity;
    public final RatingPreferences preferences;
    public int firstThreshold = 0;
    public int secondThreshold = 0;

    public RatingPrompt(Activity activity, int firstThreshold, int secondThreshold) {
        this(activity, new RatingPreferences(activity.getApplicationContext()), firstThreshold, secondThreshold);
    }

    public RatingPrompt(Activity activity, RatingPreferences preferences, int firstThreshold, int secondThreshold) {
        this.activity = activity;
        this.preferences = preferences;
        this.firstThreshold = firstThreshold;
        this.secondThreshold = secondThreshold;
    }

    public boolean shouldPrompt() {
        boolean shouldPrompt = activity.getResources().getBoolean(R.bool.config_app_rater_enabled);

        if (shouldPrompt) {
            // The count rises before the check. Example with thresholds 3 and 5, not shown, total
            // 2: the count rises to 3 and the check passes. The next call finds 3 reached, resets
            // the total to 0 with shown set, and 0 is below 5.
            countLaunch();
            shouldPrompt = isRatingPending();
        }

        return shouldPrompt;
    }

    public boolean isRatingPending() {
        return !preferences.isDismissed() && isThresholdReached();
    }

    public boolean isThresholdReached() {
        // Once shown is set, the second threshold applies, and a threshold of 0 is reached on
        // every call.
        int threshold = preferences.isShown() ? secondThreshold : firstThreshold;

        return preferences.getTotalSent() >= threshold;
    }

    public void countLaunch() {
        if (isThresholdReached()) {
            resetCounter();

        } else {
            int totalSent = preferences.getTotalSent();

            preferences.setTotalSent(totalSent + 1);
        }
    }

    public Dialog createDialog() {
        return new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.rating_dialog_title)
                .setMessage(R.string.rating_dialog_message)
                .setPositiveButton(R.string.rating_dialog_positive, (dialog, which) -> {
                    StoreIntents.openStore(activity);
                    // Rating and refusing both set dismissed, after which isRatingPending() stays
                    // false.
                    preferences.setDismissed();
                    dialog.dismiss();

                })
                .setNeutralButton(R.string.rating_dialog_neutral, (dialog, which) -> {
                    dialog.dismiss();
                    // Asking later restarts the count toward the second threshold.
                    resetCounter();
                })
                .setNegativeButton(R.string.rating_dialog_negative, (dialog, which) -> {
                    dialog.dismiss();
                    preferences.setDismissed();
                })
                .create();
    }

    public final void resetCounter() {
        preferences.setTotalSent(0);
        preferences.setShown(true);
    }
}
