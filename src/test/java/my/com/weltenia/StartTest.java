/*
 * Starts the app through TestSupport.startApp with no stored CRM token and checks the first
 * screen. It checks that the dashboard sits in the main tab container, that the sign-in dialog
 * shows the company name, and that the account layout is hidden. The dialog comes up only after
 * background work, so the test waits for it before reading anything.
 */
package my.com.weltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import my.com.weltenia.RedirectActivities.CRMManage.CRMDashboard;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // MainActivity with no stored CRM token shows the dashboard as its tab, with the sign-in sheet
    @Test
    public void startWithoutTokenShowsSignInSheet() {
        Activity activity = TestSupport.startApp().get();
        // Work such as AsyncTasks runs on real threads, so this idles the main looper until a
        // dialog exists, or fails after fifteen seconds.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(((MainActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.layout_main_tab) instanceof CRMDashboard);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertEquals("Demo Merchant Sdn Bhd",
                ((TextView) login.findViewById(R.id.textView_company_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_crm_account).getVisibility());
    }
}
