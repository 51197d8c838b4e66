/*
 * Decides whether to ask the user for a rating and can open the Play in-app review flow.
 * maybePromptReview first checks a config flag. It then increments the stored sent total while
 * that total is below the threshold, and returns true only when the prompt is not dismissed and
 * the total is still below the threshold. requestReview is separate: it fetches a ReviewInfo and
 * launches the review flow only when the request succeeds.
 */
package app.rating;

import agi.app.R;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * The rating prompter.
 * This class also tracks the number of "sent" messages (or any other count for that matter).
 */
public class RatingPrompter {

    private final Activity activity;
    private final int threshold;
    private final RatingPreferences preferences;

    public RatingPrompter(Activity activity, RatingPreferences preferences, int threshold) {
        this.activity = activity;
        this.preferences = preferences;
        this.threshold = threshold;
    }

    public RatingPrompter(Activity activity, int threshold) {
        // The preferences are built on the application context, so the stored counts do not depend
        // on this activity.
        this(activity, new RatingPreferences(activity.getApplicationContext()), threshold);
    }

    /**
     * Only counts while the stored total is below the threshold.
     */
    public void incrementSentCount() {
        // Example with threshold 3: the totals 0, 1 and 2 become 1, 2 and 3. Once the total
        // reaches 3 it stops changing.
        if (isBelowThreshold()) {
            int sentCount = preferences.getTotalSent();
            preferences.setTotalSent(sentCount + 1);
        }
    }


    /**
     * Requests the in-app review flow and launches it when the request succeeds.
     */
    public void requestReview() {
        Context context = activity.getApplicationContext();
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // The listener runs asynchronously, and a failed request is dropped without any callback.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(activity, reviewInfo);
            }
        });
    }

    public boolean isBelowThreshold() {
        return preferences.getTotalSent() < threshold;
    }

    public boolean shouldPrompt() {
        return !preferences.isDismissed() && isBelowThreshold();
    }

    public boolean maybePromptReview() {
        boolean result = activity.getResources().getBoolean(R.bool.config_app_rater_enabled);
        if (result) {
            // Counting happens before the check. With threshold 3 and a starting total of 0, the
            // first two calls give totals 1 and 2 and return true. The third call gives 3 and
            // returns false, and later calls stay false. A threshold of 0 or less never counts and
            // always returns false.
            incrementSentCount();
            result = shouldPrompt();
        }

        return result;
    }


}
