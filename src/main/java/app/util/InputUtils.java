package app.util;

import android.text.TextUtils;
import android.util.Patterns;

public class InputUtils {

    public static boolean isValidEmail(String value) {
        return !TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }
}
