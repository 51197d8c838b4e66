/*
 * Shows a progress dialog with no title bar that the user can't dismiss by touch. Its caption is a
 * random entry from a string-array resource, and its animated background starts once the layout is
 * set. showSpinner picks the theme, builds the dialog and shows it; onCreate then inflates the
 * layout, sets the caption and starts the frame animation. The Back key still cancels the dialog
 * through onKeyDown, while the search key and search requests are swallowed.
 */
package app.dialog;

import agi.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Random;

/**
 * The progress loading spinner.
 */
@Deprecated
public class SpinnerDialog extends Dialog {

    public SpinnerDialog(Context context) {
        super(context);
    }

    public SpinnerDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public static boolean isMotorola() {
    	// Below Gingerbread this returns false without reading the manufacturer; the name is
    	// lowercased before the comparison, so any casing of "motorola" matches.
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Build.MANUFACTURER.toLowerCase().equals("motorola") : false;
    }
    
    public static boolean useAltTheme() {
    	boolean alt = false;
    	if (isMotorola()) 
    		alt = true;
    	return alt;
    }
    
    /**
     * Creates and shows a spinner dialog on the given activity.
     *  
     * @param activity The activity to load the dialog on.
     * @return The spinner dialog, shown unless the activity is null or finishing.
     */
    public static SpinnerDialog showSpinner(Activity activity) {
    	SpinnerDialog dialog = null;
    	if (useAltTheme()) {
    		dialog = new SpinnerDialog(activity, R.style.AltInProgressDialog);
    	}
    	else {
    		dialog = new SpinnerDialog(activity);
    	}
        // Both flags are cleared, so neither a touch outside nor the default Back handling closes
        // the dialog; only the explicit cancel in onKeyDown does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The dialog is still returned when the activity is finishing, just not shown, so callers
        // must not assume it is visible.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Picks a random text, seeded with the current time, and returns it.
     * @param context the context
     * @return the text
     */
    public String pickMessage(Context context) {

        String[] messages = context.getResources().getStringArray(R.array.dialog_spinner);
        Random random = new Random(System.currentTimeMillis());
        // Random.nextInt throws for a bound of 0, so the string-array resource needs at least one
        // entry.
        int i = random.nextInt(messages.length);

        return messages[i];

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_spinner);

        ((TextView) findViewById(R.id.dialog_spinner_title)).setText(pickMessage(getContext()));

        // The animated view is looked up by tag inside the dialog root. If the layout has no view
        // with that tag, the dialog shows without animation.
        View background = findViewById(R.id.dialog).findViewWithTag("animation_view");
        if (background != null) {
            background.setBackgroundResource(R.drawable.anim_spinner);
            AnimationDrawable animation = (AnimationDrawable)background.getBackground();
            animation.start();
        }
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        return true;
    }
}
