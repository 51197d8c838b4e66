package app.homepage;

import com.callelin.homepage.HomePageActivity;

/**
 * Implemented by the generated component; HomePageBaseActivity.inject casts the component to this
 * type.
 */
public interface HomePageInjector {
  /**
   * Inject the dependencies for an activity class here.
   *
   * Call this function in Activity::onCreate before super::onCreate.
   *
   * @param activity : the activity
   */
  void injectActivity(HomePageActivity activity);
}
