package my.com.weltenia.PublicClassCall;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

public class Utils {

    // status bar in a darker shade of the colour resource
    public static void darkStatusBar(Activity activity, int colourRes) {
        if(activity == null) return;
        darkenStatusBar(activity, ContextCompat.getColor(activity, colourRes));
    }

    // status bar in a darker shade (HSV value * 0.8) of the colour
    public static void darkenStatusBar(Activity activity, int colour) {
        if(activity == null) return;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            float[] hsv = new float[3];
            Color.colorToHSV(colour, hsv);
            hsv[2] *= 0.8f;

            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.HSVToColor(Color.alpha(colour), hsv));
        }
    }
}
