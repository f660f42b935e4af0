package my.com.weltenia.Helper;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    // fileName is relative to the root of the assets folder
    public static Typeface getTypeface(Context context, String fileName) {
        return Typeface.createFromAsset(context.getAssets(), fileName);
    }
}
