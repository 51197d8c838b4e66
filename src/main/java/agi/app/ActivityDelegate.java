/*
 * Lets screens route finishing, back presses and activity launches through one object, so
 * transition effects can be applied in one place. DefaultActivityDelegate performs each action
 * directly on the activity or fragment, then calls the back or forward transition hook. The hooks
 * do nothing here; a subclass can override them.
 */
package agi.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public interface ActivityDelegate {

    void finish(Activity activity);

    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);

    void startActivity(Activity activity, Intent intent);

    void startActivityForResult(Activity activity, Intent intent, int requestCode);

    void startActivityForResult(Fragment fragment, Intent intent, int requestCode);

    class DefaultActivityDelegate implements ActivityDelegate {

        @Override
        public void finish(Activity activity) {
            activity.finish();
            overridePendingTransitionBack(activity);
        }

        /**
         * Only runs the forward transition hook.
         */
        public void onNewIntent(Activity activity, Intent intent) {
            overridePendingTransitionForward(activity);
        }

        /**
         * Called after every finish path, including the back key.
         */
        public void overridePendingTransitionBack(Activity activity) {
        }

        public void overridePendingTransitionForward(Activity activity) {
        }

        /**
         * Consumes the back key only when the activity is not already finishing: it finishes the
         * activity and runs the back hook. Any other key, or back on a finishing activity, returns
         * false so the caller can handle it.
         */
        @Override
        public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!activity.isFinishing()) {
                    activity.finish();
                    overridePendingTransitionBack(activity);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void startActivity(Activity activity, Intent intent) {
            activity.startActivity(intent);
            overridePendingTransitionForward(activity);
        }

        @Override
        public void startActivityForResult(Activity activity, Intent intent, int requestCode) {
            activity.startActivityForResult(intent, requestCode);
            overridePendingTransitionForward(activity);
        }

        public void startActivity(Activity activity, Intent intent, Bundle options) {
            activity.startActivity(intent, options);
            overridePendingTransitionForward(activity);
        }

        public void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
            activity.startActivityForResult(intent, requestCode, options);
            overridePendingTransitionForward(activity);
        }

        /**
         * Starts from the fragment so the result returns to it; the hook receives the fragment's
         * host activity, which is null if the fragment is not attached.
         */
        @Override
        public void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
            fragment.startActivityForResult(intent, requestCode);
            overridePendingTransitionForward(fragment.getActivity());
        }
    }
}
