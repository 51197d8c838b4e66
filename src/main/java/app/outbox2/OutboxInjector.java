package app.outbox2;

import com.callelin.outbox.OutboxActivity;

/**
 * Implemented by the generated component; OutboxBaseActivity.inject casts the component to this
 * type.
 */
public interface OutboxInjector {
  /**
   * Inject the dependencies for an activity class here.
   *
   * Call this function in Activity::onCreate before super::onCreate.
   *
   * @param activity : the activity
   */
  void injectActivity(OutboxActivity activity);
}
