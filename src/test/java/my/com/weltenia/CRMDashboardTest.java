/*
 * Robolectric tests that drive the CRM dashboard in two places: on the main app's login sheet and
 * as the "crm_page" content of IntentFragActivity. They check its views, the intents it starts and
 * what the server records. Helpers find views inside an Activity, a Dialog or a View, idle the
 * main looper after each click, and poll through TestSupport.waitFor until asynchronous replies
 * land. State is shared through the CRM SharedPreferences file, the static UniversalVariable
 * fields that several tests change, and each token's server session, which status() and
 * TestSupport.post read or end.
 */
package my.com.weltenia;

import static my.com.weltenia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import my.com.weltenia.RedirectActivities.CRMManage.*;
import my.com.weltenia.RedirectActivities.IntentFragActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CRMDashboardTest {

    /**
     * This is the preference file the app stores its token and company name in; after a logout the
     * tests expect it to be completely empty.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(CRMDashboard.CRM_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when no token is stored. The sign-in test reads with a null default instead, so
     * it can tell a missing key from an empty value.
     */
    static String token() {
        return prefs().getString(CRMDashboard.TAG_CRM_TOKEN, "");
    }

    /**
     * setup() runs create, start and resume, so the page begins loading at once; the fragment is
     * later found under the tag "frag_crm_page".
     */
    static Activity standalone() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class).putExtra("data_type", "crm_page");
        return Robolectric.buildActivity(IntentFragActivity.class, i).setup().get();
    }

    /**
     * The login is stored before the activity is built, so the page starts with a token. The wait
     * ends only when the menu holds menuItems rows, six latest products are listed and the preview
     * progress bar is gone. The demo account gives 6 menu rows with the order switch at "1" and 4
     * with it at "0".
     */
    static Activity open(String user, String pass, int menuItems) throws Exception {
        TestSupport.storeLogin(user, pass);
        Activity a = standalone();
        waitFor(() -> count(a.findViewById(R.id.recyclerView_list_product_menu)) == menuItems
                && count(a.findViewById(R.id.recyclerView_list_crm_hot_products)) == 6
                && vis(a, R.id.progressBar_pro_preview_load) == View.GONE);
        return a;
    }

    static Activity demo() throws Exception {
        return open("demo", "demo123", 6);
    }

    /**
     * -1 marks a list that has no adapter yet, so a waitFor condition stays false instead of
     * throwing before the first reply arrives.
     */
    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /**
     * A RecyclerView creates view holders only after measure and layout. A 1080 by 10000 pixel
     * area is tall enough to bind every row these tests read, so findViewHolderForAdapterPosition
     * does not return null.
     */
    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 10000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static List<String> menuTitles(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView_list_product_menu);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(rv); i++) out.add(text(row(rv, i), R.id.textView_icon_menu));
        return out;
    }

    static View find(Object v, int id) {
        return v instanceof Dialog ? ((Dialog) v).findViewById(id) : v instanceof Activity
                ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id);
    }

    static String text(Object v, int id) {
        return ((TextView) find(v, id)).getText().toString();
    }

    static void click(Object v, int id) {
        find(v, id).performClick();
        // Idling runs the work the click posts, such as showing or dismissing dialogs, before the
        // caller asserts.
        idle();
    }

    static void type(Dialog d, int id, String s) {
        ((EditText) find(d, id)).setText(s);
    }

    static String error(Dialog d, int id) {
        // String.valueOf turns a missing error into the text "null", so assertEquals still has a
        // string to compare.
        return String.valueOf(((EditText) find(d, id)).getError());
    }

    static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A dialog's context can be a themed wrapper, so the loop unwraps ContextWrappers until it
     * reaches the Activity. Dialogs are told apart by a view id that only their layout contains.
     * When several match, the last one shown wins; null means none is showing for that activity.
     */
    static Dialog shown(Activity a, int id) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (c == a && d.isShowing() && d.findViewById(id) != null) found = d;
        }
        return found;
    }

    /**
     * Formats the notice as "Title: message" and taps OK, so the next call sees the next notice
     * rather than this one. Returns null when no notice is up.
     */
    static String notice(Activity a) {
        Dialog d = shown(a, R.id.button_notice_ok);
        if (d == null) return null;
        String s = text(d, R.id.textView_notice_title) + ": " + text(d, R.id.textView_notice_message);
        click(d, R.id.button_notice_ok);
        return s;
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent next(Activity a, Class<?> target) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The support library keeps a fragment's request code in the low 16 bits and puts the
        // fragment index in the high bits, so only the low half is compared with 105.
        assertEquals(105, r.requestCode & 0xffff);
        assertEquals(target.getName(), r.intent.getComponent().getClassName());
        return r.intent;
    }

    static void extras(Intent i, String... kv) {
        // kv alternates keys and expected values. The key doubles as the assertion message, so a
        // failure names the extra that differs.
        for (int k = 0; k < kv.length; k += 2) assertEquals(kv[k], kv[k + 1], i.getStringExtra(kv[k]));
    }

    static String status(String token) throws Exception {
        // Asks the server about the token; these tests read "1" as a live session and "0" as one
        // that has ended.
        return TestSupport.post("crm/dashboard", "token=" + token).getString("status");
    }

    // Job 1: blank fields, wrong password, then a sign-in that stores the token and loads.
    @Test
    public void signInOnLoginSheet() throws Exception {
        // With nothing stored, starting the app shows the login sheet on the main activity.
        Activity main = TestSupport.startApp().get();
        Dialog login = shown(main, R.id.editText_crm_name);
        click(login, R.id.button_crm_sign_in);
        // Blank fields are checked in order: the name first, and the password only once a name is
        // present.
        assertEquals("Please enter your username.", error(login, R.id.editText_crm_name));
        type(login, R.id.editText_crm_name, "demo");
        click(login, R.id.button_crm_sign_in);
        assertEquals("Please enter your password.", error(login, R.id.editText_crm_password));
        type(login, R.id.editText_crm_password, "wrong");
        click(login, R.id.button_crm_sign_in);
        waitToast("Invalid username or password");
        // A rejected password must leave no token behind, not even an empty one.
        assertNull(prefs().getString(CRMDashboard.TAG_CRM_TOKEN, null));
        type(login, R.id.editText_crm_password, "demo123");
        click(login, R.id.button_crm_sign_in);
        waitFor(() -> !login.isShowing() && count(main.findViewById(R.id.recyclerView_list_crm_hot_products)) == 6);
        assertEquals("Demo Trading", prefs().getString(CRMDashboard.TAG_COMPANY_NAME, ""));
        assertEquals("1", status(token()));
        assertEquals("Hello, demo", text(main, R.id.textView_welcome_user));
    }

    // Job 2: a stored token loads the account (switch "1"/"0", "999+", view made anew); a rejected one ends it; the page
    // left before the reply.
    @Test
    public void storedTokenLoadsAccount() throws Exception {
        TestSupport.startApp();
        // payment_method is static, so it is emptied first; that way the check below sees only the
        // list this load fills.
        UniversalVariable.payment_method.clear();
        Activity a = demo();
        assertEquals("Hello, demo", text(a, R.id.textView_welcome_user));
        assertEquals("Demo Trading", text(a, R.id.textView_com_full_title));
        assertEquals("demo@demo-merchant.example", text(a, R.id.textView_com_full_email));
        assertEquals(Arrays.asList("Categories", "Orders", "All Products", "Search", "Updates", "Files"), menuTitles(a));
        assertEquals("3", text(a, R.id.textView_cart_quantity_now));
        assertEquals(View.VISIBLE, vis(a, R.id.textView_cart_quantity_now));
        assertEquals(Arrays.asList("paypal", "online_banking"), UniversalVariable.payment_method);
        assertEquals("Latest Products", text(a, R.id.textView_latest_pro_title));
        // its view made anew (as in a pager), the menu and the latest products show again
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        Fragment page = fm.findFragmentByTag("frag_crm_page");
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        page.setUserVisibleHint(true);
        waitFor(() -> count(a.findViewById(R.id.recyclerView_list_product_menu)) == 6
                && count(a.findViewById(R.id.recyclerView_list_crm_hot_products)) == 6);

        Activity bulk = open("bulk", "bulk123", 6);
        // The bulk account's cart count is shown as "999+" rather than as its number.
        assertEquals("999+", text(bulk, R.id.textView_cart_quantity_now));

        // With the order switch at "0", the menu drops Orders and Files, the cart count is hidden
        // and the cart button's text ends in Downloads.
        UniversalVariable.crm_order_menu_switch = "0";
        Activity reduced = open("demo", "demo123", 4);
        assertEquals(Arrays.asList("Categories", "All Products", "Search", "Updates"), menuTitles(reduced));
        assertEquals(View.GONE, vis(reduced, R.id.textView_cart_quantity_now));
        assertTrue(text(reduced, R.id.btn_crm_cart_list).endsWith("Downloads"));

        String token = TestSupport.storeLogin("demo", "demo123");
        // The session is ended on the server while the token stays stored, so the next page load
        // is rejected.
        TestSupport.post("crm/logout", "token=" + token);
        Activity rejected = standalone();
        waitFor(() -> shown(rejected, R.id.button_notice_ok) != null);
        // The notice and the login sheet are both up at once. The notice is read and closed, the
        // stored preferences are wiped and the account layout is hidden.
        assertTrue(shown(rejected, R.id.editText_crm_name) != null);
        assertEquals("Session Ended: Your session has expired, please log in again", notice(rejected));
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(View.GONE, vis(rejected, R.id.layout_crm_account));

        // the page is left before the status reply arrives
        TestSupport.hold();
        TestSupport.storeLogin("demo", "demo123");
        Robolectric.buildActivity(IntentFragActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                IntentFragActivity.class).putExtra("data_type", "crm_page")).setup().pause().stop().destroy();
        TestSupport.release();
    }

    // Job 3: sign-up checks name and e-mail, shows the duplicates, then registers.
    @Test
    public void signUp() throws Exception {
        Activity main = TestSupport.startApp().get();
        click(shown(main, R.id.editText_crm_name), R.id.textView_sign_up_action);
        Dialog up = shown(main, R.id.editText_com_name);
        // Empty name and e-mail give the same notice as a name alone. Only a filled but malformed
        // e-mail gets the validity notice.
        click(up, R.id.button_signing_up);
        assertEquals("Notice: Please enter your company name and your email", notice(main));
        String name = "Co " + UUID.randomUUID().toString().substring(0, 8);
        String email = name.substring(3) + "@signup.example";
        type(up, R.id.editText_com_name, name);
        click(up, R.id.button_signing_up);
        assertEquals("Notice: Please enter your company name and your email", notice(main));
        type(up, R.id.editText_com_email, "not-an-email");
        click(up, R.id.button_signing_up);
        assertEquals("Notice: Please enter a valid email address.", notice(main));
        type(up, R.id.editText_com_email, "demo@demo-merchant.example");
        // Duplicates are reported by toast and leave the dialog open: first an e-mail already in
        // use, then a company name already in use paired with a fresh e-mail.
        click(up, R.id.button_signing_up);
        waitToast("The email demo@demo-merchant.example is already registered");
        type(up, R.id.editText_com_name, "Demo Trading");
        type(up, R.id.editText_com_email, email);
        click(up, R.id.button_signing_up);
        waitToast("The company name Demo Trading is already registered");
        type(up, R.id.editText_com_name, name);
        click(up, R.id.button_signing_up);
        // Only the fully new pair closes the dialog, followed by the notice naming the address the
        // password goes to.
        waitFor(() -> !up.isShowing());
        assertEquals("Registration Successful: Registration received; your password will be e-mailed to " + email,
                notice(main));
    }

    // Job 4: forgot password: blank, invalid, unknown e-mail, then success.
    @Test
    public void forgotPassword() throws Exception {
        Activity main = TestSupport.startApp().get();
        click(shown(main, R.id.editText_crm_name), R.id.textView_forgot_password);
        Dialog forgot = shown(main, R.id.editText_crm_email);
        click(forgot, R.id.button_submit_request);
        // A blank address is marked on the field itself, while a malformed one gets a notice
        // dialog.
        assertEquals("Please fill in all the required fields.", error(forgot, R.id.editText_crm_email));
        type(forgot, R.id.editText_crm_email, "abc");
        click(forgot, R.id.button_submit_request);
        assertEquals("Notice: Please enter a valid email address.", notice(main));
        type(forgot, R.id.editText_crm_email, "nobody@unknown.example");
        click(forgot, R.id.button_submit_request);
        waitToast("No account is registered with nobody@unknown.example");
        // An unknown address only shows a toast, and the dialog stays open for another try.
        assertTrue(forgot.isShowing());
        type(forgot, R.id.editText_crm_email, "demo@demo-merchant.example");
        click(forgot, R.id.button_submit_request);
        waitFor(() -> !forgot.isShowing());
        assertEquals("Request Sent: Please check your email for the instructions to reset your password.", notice(main));
    }

    // Job 5: logout confirm (No keeps, Yes ends) and the account menu's logout.
    @Test
    public void logOut() throws Exception {
        TestSupport.startApp();
        Activity a = demo();
        String token = token();
        click(a, R.id.button_logout);
        Dialog confirm = shown(a, R.id.button_left);
        assertEquals("No", text(confirm, R.id.button_left));
        assertEquals("Yes", text(confirm, R.id.button_right));
        // No closes the dialog and changes nothing: the stored token and its server session both
        // stay.
        click(confirm, R.id.button_left);
        assertFalse(confirm.isShowing());
        assertEquals(token, token());
        assertEquals("1", status(token));
        click(a, R.id.button_logout);
        // Yes ends the session on the server, empties the preferences, hides the account layout
        // and brings back the login sheet.
        click(confirm, R.id.button_right);
        waitFor(() -> shown(a, R.id.editText_crm_name) != null);
        assertTrue(prefs().getAll().isEmpty());
        assertEquals("0", status(token));
        assertEquals(View.GONE, vis(a, R.id.layout_crm_account));

        Activity b = demo();
        String token2 = token();
        // In the account menu, the textView_share_apps_url entry is labelled "Log Out" and signs
        // out without a confirm dialog.
        click(b, R.id.imageView_more_menu);
        Dialog menu = shown(b, R.id.textView_share_apps_url);
        assertEquals("Log Out", text(menu, R.id.textView_share_apps_url));
        click(menu, R.id.textView_share_apps_url);
        waitFor(() -> shown(b, R.id.editText_crm_name) != null);
        assertFalse(menu.isShowing());
        assertTrue(prefs().getAll().isEmpty());
        assertEquals("0", status(token2));
    }

    // Job 6: enquiry: six fields, code mismatch draws a new code, success clears.
    @Test
    public void sendEnquiry() throws Exception {
        TestSupport.startApp();
        Activity a = demo();
        click(a, R.id.btn_crm_send_msg);
        Dialog form = shown(a, R.id.editText_enquiry);
        TextView hint = (TextView) form.findViewById(R.id.number_hint);
        // The code shown is four digits, and editText_bank_acc opens already filled and keeps that
        // value after a send.
        assertTrue(hint.getText().toString().matches("\\d{4}"));
        assertEquals("Demo Merchant Sdn Bhd", text(form, R.id.editText_bank_acc));
        type(form, R.id.editText_bank_name, "Alice");
        type(form, R.id.editText_payment_ref_no, "alice@demo.example");
        type(form, R.id.editText_contact_number, "0123456789");
        type(form, R.id.editText_enquiry, "Price list please");
        type(form, R.id.editText_verification_code, hint.getText().toString());
        click(form, R.id.button_submit_enquiry);
        // Everything except the subject is filled, with the right code, and the send is still
        // refused.
        assertEquals("Notice: Please fill in all the required fields.", notice(a));
        type(form, R.id.editText_subject, "Prices");
        Set<String> codes = new HashSet<>(Arrays.asList(hint.getText().toString()));
        // Each wrong code shows a notice and empties the code field. After two misses, the three
        // codes seen must not all be equal.
        for (int i = 0; i < 2; i++) {
            type(form, R.id.editText_verification_code, "x" + hint.getText());
            click(form, R.id.button_submit_enquiry);
            assertEquals("Notice: Verification Code is incorrect, please retry", notice(a));
            assertEquals("", text(form, R.id.editText_verification_code));
            codes.add(hint.getText().toString());
        }
        assertTrue(codes.size() > 1);
        type(form, R.id.editText_verification_code, hint.getText().toString());
        click(form, R.id.button_submit_enquiry);
        // A correct code sends the enquiry, closes the form and empties all six typed fields.
        waitToast("Sent Successfully");
        assertFalse(form.isShowing());
        for (int id : new int[]{R.id.editText_bank_name, R.id.editText_payment_ref_no, R.id.editText_contact_number,
                R.id.editText_enquiry, R.id.editText_subject, R.id.editText_verification_code}) {
            assertEquals("", text(form, id));
        }
        assertEquals("Demo Merchant Sdn Bhd", text(form, R.id.editText_bank_acc));
    }

    // Job 7: a latest product opens CRMProductDetails with its data.
    @Test
    public void latestProductOpensDetails() throws Exception {
        TestSupport.startApp();
        Activity a = demo();
        // Tapping the first latest product starts CRMProductDetails for result, passing each
        // product field as a string extra.
        row(a.findViewById(R.id.recyclerView_list_crm_hot_products), 0).performClick();
        extras(next(a, CRMProductDetails.class), "intent_crm_pro_id", "301", "intent_crm_pro_title", "4-Tier Wire Rack",
                "intent_crm_pro_price", "MYR 289.00", "intent_crm_pro_desc", "Chrome wire rack, 4 tiers, 150 kg per tier.",
                "intent_crm_pro_cat", "Racks", "intent_crm_pro_url", "https://api.vendor.example/img/pro/301.jpg",
                "intent_crm_pro_thumbnail", "https://api.vendor.example/img/pro/301_t.jpg");
    }

    // Job 8: each entry opens its screen with its extras; cancel and back leave.
    @Test
    public void navigationOpensScreensAndLeaves() throws Exception {
        Activity main = TestSupport.startApp().get();
        Activity alone = standalone();
        // Cancelling the login sheet finishes whichever activity owns it. crm_mode is 1 after the
        // standalone page and 0 after the main activity.
        shown(alone, R.id.editText_crm_name).cancel();
        idle();
        assertTrue(alone.isFinishing());
        assertEquals(1, UniversalVariable.crm_mode);
        shown(main, R.id.editText_crm_name).cancel();
        idle();
        assertTrue(main.isFinishing());
        assertEquals(0, UniversalVariable.crm_mode);

        Activity a = demo();
        String token = token();
        RecyclerView menu = a.findViewById(R.id.recyclerView_list_product_menu);
        // Menu rows are tapped in order, and each must start its screen with request code 105. The
        // Updates row reopens IntentFragActivity as a CRM news feed titled "Updates".
        row(menu, 0).performClick();
        extras(next(a, CRMProductAlbumLoader.class), "intent_crm_token", token);
        row(menu, 1).performClick();
        next(a, CRMOrderList.class);
        row(menu, 2).performClick();
        extras(next(a, CRMAllProductList.class), "intent_crm_token", token, "intent_crm_based_album_title", "All Products");
        row(menu, 3).performClick();
        next(a, CRMProSearchList.class);
        row(menu, 4).performClick();
        extras(next(a, IntentFragActivity.class), "data_type", "latest_news_intent_2", "crm_news", "1",
                "news_title_intent_2", "Updates");
        row(menu, 5).performClick();
        extras(next(a, CRMDownloadPage.class), "intent_crm_download_page_title", "Files");
        click(a, R.id.textView_view_more);
        extras(next(a, CRMAllProductList.class), "intent_crm_token", token);
        click(a, R.id.btn_crm_message_list);
        next(a, CRMMessagePageLoader.class);
        click(a, R.id.btn_crm_cart_list);
        next(a, CRMCartList.class);
        // The cart button reads the switch at click time, so flipping it to "0" on an open page
        // sends the same button to Downloads.
        UniversalVariable.crm_order_menu_switch = "0";
        click(a, R.id.btn_crm_cart_list);
        extras(next(a, CRMDownloadPage.class), "intent_crm_download_page_title", "Files");

        click(a, R.id.imageView_more_menu);
        Dialog sheet = shown(a, R.id.textView_call_us);
        // The call and e-mail entries of the account sheet both close it and open CRMAccChangePass
        // with the account's details, as does the change-password button.
        click(sheet, R.id.textView_call_us);
        assertFalse(sheet.isShowing());
        extras(next(a, CRMAccChangePass.class), "crm_name", "Demo Trading", "crm_email", "demo@demo-merchant.example",
                "crm_person_in_charge", "Alice Tan", "crm_mobile", "+60312345678",
                "crm_address", "12 Jalan Demo, 50450 Kuala Lumpur");
        click(a, R.id.imageView_more_menu);
        click(sheet, R.id.textView_email_us);
        extras(next(a, CRMAccChangePass.class), "crm_name", "Demo Trading");
        click(a, R.id.button_change_pass);
        extras(next(a, CRMAccChangePass.class), "crm_person_in_charge", "Alice Tan");

        click(a, R.id.textView_back_action);
        assertTrue(a.isFinishing());
    }

    // Job 9: child results reload the status, open the order list, or ask to log in again.
    @Test
    public void resultsFromChildPages() throws Exception {
        TestSupport.startApp();
        Activity a = demo();
        RecyclerView menu = a.findViewById(R.id.recyclerView_list_product_menu);
        View loader = a.findViewById(R.id.imageView_loader);
        // Result codes 101, RESULT_CANCELED, 102 and 106 each make the page reload its status. The
        // menu empties and the loader shows at once, then six rows return with Updates fifth.
        for (int code : new int[]{101, Activity.RESULT_CANCELED, 102, 106}) {
            click(a, R.id.btn_crm_message_list);
            shadowOf(a).receiveResult(next(a, CRMMessagePageLoader.class), code, null);
            assertEquals(0, count(menu));
            assertEquals(View.VISIBLE, loader.getVisibility());
            waitFor(() -> count(menu) == 6 && loader.getVisibility() == View.GONE);
            assertEquals("Updates", menuTitles(a).get(4));
        }
        click(a, R.id.btn_crm_message_list);
        // Result 104 goes straight on to the order list.
        shadowOf(a).receiveResult(next(a, CRMMessagePageLoader.class), 104, null);
        next(a, CRMOrderList.class);

        click(a, R.id.button_change_pass);
        Intent change = next(a, CRMAccChangePass.class);
        // The session is ended on the server first. The reload after result 103 is therefore
        // rejected and ends with the changed-password notice, the login sheet and empty
        // preferences.
        TestSupport.post("crm/logout", "token=" + token());
        shadowOf(a).receiveResult(change, 103, null);
        waitFor(() -> shown(a, R.id.button_notice_ok) != null);
        assertTrue(shown(a, R.id.editText_crm_name) != null);
        assertEquals("Session Ended: Please login again with the newly changed password", notice(a));
        assertTrue(prefs().getAll().isEmpty());
    }
}
