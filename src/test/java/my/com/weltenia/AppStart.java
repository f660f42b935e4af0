/*
 * Robolectric run that starts the app through TestSupport.startApp and waits until one of two
 * things is true: the account layout is visible, or the dialog that was latest when the wait began
 * is showing. If the crm.user property is set and that login dialog is up, it types the
 * credentials into the dialog and then waits for loading to settle before printing. The screenshot
 * is built by drawing the activity's decor view and then each dialog that is still showing onto
 * one canvas.
 */
package my.com.weltenia;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not part of the test run): launches MainActivity under Robolectric
 * against the stand-in server, idles until the first screen has loaded, prints its visible texts
 * and saves target/screenshots/start.png. With -Dcrm.user and -Dcrm.pass it signs in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = TestSupport.startApp().get();
        View account = activity.findViewById(R.id.layout_crm_account);
        Dialog login = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> account.getVisibility() == View.VISIBLE || (login != null && login.isShowing()));

        String user = System.getProperty("crm.user");
        if (user != null && login != null && login.isShowing()) {
            ((EditText) login.findViewById(R.id.editText_crm_name)).setText(user);
            ((EditText) login.findViewById(R.id.editText_crm_password)).setText(System.getProperty("crm.pass", ""));
            ((Button) login.findViewById(R.id.button_crm_sign_in)).performClick();
            View products = activity.findViewById(R.id.progressBar_pro_preview_load);
            TestSupport.waitFor(() -> !login.isShowing() && account.getVisibility() == View.VISIBLE
                    && products.getVisibility() != View.VISIBLE);
        }

        for (String text : TestSupport.visibleTexts(activity)) System.out.println("[screen] " + text);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            View sheet = d.getWindow().getDecorView();
            canvas.save();
            // Dialogs are pinned to the bottom of the screen. With a 1920-pixel root and a
            // 600-pixel sheet the offset is 1320, and a sheet taller than the root is clamped to
            // 0. save/restore keeps one dialog's offset from adding to the next.
            canvas.translate(0, Math.max(0, root.getHeight() - sheet.getHeight()));
            sheet.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/screenshots/start.png");
        // mkdirs creates target/screenshots relative to the working directory, and a folder that
        // already exists is left as it is.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("[screen] screenshot: " + out.getAbsolutePath());
    }
}
