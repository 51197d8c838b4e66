package app.settings;

import agi.app.R;
import agi.util.UnlockSettings;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * This class provides an entry point for Devs to unlock or enter a Dev Mode.
 *
 */
public class UnlockGesture {
    public final SettingsReader presenter;
    public final Context context;

    public UnlockGesture(Context context, SettingsReader presenter) {
        this.presenter = presenter;
        this.context = context;
    }

    public static SettingsReader getPresenter(UnlockGesture gesture) {
        return gesture.presenter;
    }

    /**
     * Attaches an unlock gesture to the given view, to enable a dev entry point.
     *
     * @param view     the view to attach the unlock gesture to
     * @param listener the listener for unlock events
     */
    public void attachUnlock(View view, UnlockSettings.UnlockListener listener) {
        // The number of repeated touches comes from resources, so it can differ per build
        // configuration.
        int repetitions = context.getResources().getInteger(R.integer.config_dev_unlock_repetitions);

        view.setOnTouchListener(new UnlockSettings(new UnlockSettings.UnlockListener() {
            @Override
            public void onUnlock() {
                // The presenter's unlock() runs before the caller's listener, so it has already
                // happened when the caller's onUnlock runs.
                getPresenter(UnlockGesture.this).unlock();
                listener.onUnlock();
            }
        }, getUnlockMode(), buildUnlockBounds(), repetitions));
    }

    /**
     * The bounds are a strip along the top of the display, spanning its full width. For example,
     * width 1080 and a height resource of 200 give RectF(0, 0, 1080, 200).
     */
    public final RectF buildUnlockBounds() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        // Older releases fall back to the deprecated getWidth and getHeight.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            display.getSize(point);
        } else {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        int xLength = point.x;
        int heightSize = context.getResources().getInteger(R.integer.config_dev_unlock_height);
        return new RectF(0, 0, xLength, heightSize);
    }

    public final UnlockSettings.UnlockMode getUnlockMode() {
        return context.getResources().getBoolean(R.bool.config_dev_unlock_multi_touch) ?
                UnlockSettings.UnlockMode.MULTITOUCH : UnlockSettings.UnlockMode.TOUCH;
    }

}
