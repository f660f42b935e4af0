/*
 * Sets the status bar colour from a colour string, all inside the constructor. It does nothing for
 * a null activity, a null or blank colour, or Android versions below 5.0.
 */
package my.com.weltenia.PublicClassCall;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import my.com.weltenia.MainActivity;

/**
 * Colours the activity's status bar (API 21+; older versions keep the default).
 */
public class StatusBarCustom {

    // uses MainActivity.theme_color
    public StatusBarCustom(Activity activity) {
        // theme_color is null before MainActivity.onCreate has run, and the other constructor
        // treats that as no change.
        this(activity, MainActivity.theme_color);
    }

    public StatusBarCustom(Activity activity, String colour) {
        if(activity == null || colour == null || colour.trim().isEmpty()) return;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything else.
            window.setStatusBarColor(Color.parseColor(colour.trim()));
        }
    }
}
