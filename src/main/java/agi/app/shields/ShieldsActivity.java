/*
 * Blocking screen that keeps asking the client to load, and once a load succeeds it broadcasts the
 * lower-shields action and relaunches the app from its launch intent. onStart sets the started
 * flag and runs the first check. Each failed check reposts checkTask on the shared handler five
 * seconds later, but only while started is true. onStop clears the flag and removes the pending
 * task, so no retry fires after the screen stops.
 */
package agi.app.shields;

import agi.app.AGIActivity;
import agi.app.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.client.ApiClient;
import app.client.storage.BroadcastHelper;

public abstract class ShieldsActivity extends AGIActivity {

    /**
     * Holds the pending retry; checkTask is the runnable posted and removed here.
     */
    public final Handler handler = new Handler();
    private boolean started;
    public final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkShields();
        }
    };

    /**
     * Drops any queued retry first so no check runs after the relaunch. CLEAR_TOP and NEW_TASK
     * start the launch activity afresh, and then this screen finishes.
     */
    public final void restartApp() {
        handler.removeCallbacks(checkTask);

        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());

        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(mStartActivity);
        finish();
    }

    public void checkShields() {
        // Retries every 5 seconds until the request succeeds
        client.load(new ApiClient.Callback<Void>() {
            @Override
            public void onError(int statusCode, String message, String errorData) {
                handler.removeCallbacks(checkTask);
                if (started) {
                    handler.postDelayed(checkTask, 5000);
                }
            }

            @Override
            public void onSuccess(Void result) {
                //Success, so restart the app
                BroadcastHelper.broadcastAction(ShieldsActivity.this, "agi.content.actions.LOWER_SHIELDS");
                restartApp();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shields_view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checks on every start, not only on first creation. The retry loop then keeps running
        // until a check succeeds or the activity stops.
        started = true;
        checkShields();
    }

    @Override
    public void onStop() {
        started = false;
        handler.removeCallbacks(checkTask);
        super.onStop();
    }
}
