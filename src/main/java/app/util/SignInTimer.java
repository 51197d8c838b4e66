package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A simple class that keeps the time of the last sign-in in the shared preferences.<br/>
 * <br/>
 * Client activities may use the static {@link #isSignInExpired(Context)} method to
 * determine whether the last recorded sign-in took place at least 10 minutes ago.<br/>
 * <br/>
 * Updates can be made by calling the static {@link #recordSignIn(Context)} method.
 */
public class SignInTimer {

    /**
     * Ten minutes in milliseconds: 1000 * 60 * 10 = 600000.
     */
    public static final long SIGN_IN_PERIOD = 1000 * 60 * 10;
    public static final String PREF_LAST_SIGN_IN = "ag_last_sign_in_time";

    public static SharedPreferences getPrefs(Context context) {
        // Mode 0 is MODE_PRIVATE.
        return context.getSharedPreferences(SignInTimer.class.getSimpleName(), 0);
    }

    public static void recordSignIn(Context context) {
    	// commit writes synchronously before returning.
    	getPrefs(context).edit().putLong(PREF_LAST_SIGN_IN, System.currentTimeMillis()).commit();
    }

    public static long getLastSignInTime(Context context) {
        // Returns 0 when nothing has been recorded, so isSignInExpired reports true until the
        // first sign-in.
        return getPrefs(context).getLong(PREF_LAST_SIGN_IN, 0);
    }

    public static boolean isSignInExpired(Context context) {
        long currentTime = System.currentTimeMillis();
        long signInTime = getLastSignInTime(context);
        
        // Exactly ten minutes after the sign-in already counts as expired.
        if( currentTime - signInTime  >= SIGN_IN_PERIOD){
        	return true;
        }else{
        	return false;
        }
    }
}
