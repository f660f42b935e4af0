/*
 * Robolectric tests that launch IntentFragActivity with a data_type extra and check which fragment
 * it puts in its container, under which tag and with which arguments, along with its status bar
 * colour and the result it sets on finishing. host turns alternating key/value arguments into
 * intent extras and runs the whole start-up lifecycle. open keeps only the activity, and routed
 * checks the tag, the type and the single fragment, then returns its arguments. The last test
 * launches standalone pages with string extras and checks their bar title and page text through
 * page and shows. Each test calls TestSupport.startApp before opening anything.
 */
package my.com.weltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import my.com.weltenia.FragmentActivity.FragmentLocate;
import my.com.weltenia.FragmentActivity.TimelineFrag;
import my.com.weltenia.PublicClassCall.ActivityRequestCode;
import my.com.weltenia.RedirectActivities.CRMManage.CRMAccChangePass;
import my.com.weltenia.RedirectActivities.CRMManage.CRMAllProductList;
import my.com.weltenia.RedirectActivities.CRMManage.CRMCartList;
import my.com.weltenia.RedirectActivities.CRMManage.CRMDashboard;
import my.com.weltenia.RedirectActivities.CRMManage.CRMDownloadPage;
import my.com.weltenia.RedirectActivities.CRMManage.CRMOrderList;
import my.com.weltenia.RedirectActivities.CRMManage.CRMProSearchList;
import my.com.weltenia.RedirectActivities.CRMManage.CRMProductDetails;
import my.com.weltenia.RedirectActivities.CRMManage.NativeNews2;
import my.com.weltenia.RedirectActivities.ContactUsNative;
import my.com.weltenia.RedirectActivities.IntentFragActivity;
import my.com.weltenia.RedirectActivities.LuckyCampaign.FragShakeList;
import my.com.weltenia.RedirectActivities.LuckyCampaign.LuckyCampaignList;
import my.com.weltenia.RedirectActivities.NativeGalleryList;
import my.com.weltenia.RedirectActivities.NativeNewsList;
import my.com.weltenia.RedirectActivities.NewsFullDetail;
import my.com.weltenia.RedirectActivities.NotificationList;
import my.com.weltenia.RedirectActivities.RecordGetListPage;
import my.com.weltenia.RedirectActivities.SearchProducts;

@RunWith(RobolectricTestRunner.class)
public class IntentFragActivityTest {

    /**
     * Drops the controller, so callers that need to recreate the activity use host instead.
     */
    private static IntentFragActivity open(Object... extras) {
        return host(extras).get();
    }

    private static ActivityController<IntentFragActivity> host(Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class);
        // Extras are read in pairs, so an odd count throws at extras[i + 1]. Integer values become
        // int extras, and every other value is cast to String.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        // With no extras the activity gets a null intent rather than the one built above, so the
        // missing data_type case is tested without any intent of ours. setup() takes the activity
        // through create, start, resume and visible.
        return Robolectric.buildActivity(IntentFragActivity.class, extras.length == 0 ? null : intent).setup();
    }

    /**
     * Fails unless the fragment found under tag is of the given type and is the only fragment in
     * the container. It returns that fragment's arguments.
     */
    private static Bundle routed(IntentFragActivity a, String tag, Class<?> type) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // The message names what was found under the tag, or null, so a failure shows the wrong
        // routing.
        assertTrue(tag + " holds " + f, type.isInstance(f));
        // Exactly one fragment must be in the container, so a second add of the same page fails
        // here.
        assertEquals(1, TestSupport.inContainer(a));
        // An empty bundle stands in for no arguments, so callers can call isEmpty or getString
        // without a null check.
        return f.getArguments() == null ? new Bundle() : f.getArguments();
    }

    // each data_type adds its fragment under its tag with the arguments built from the extras
    @Test
    public void routesEachTypeWithItsArguments() {
        // Brings up the server, the Picasso provider and MainActivity before any host is opened.
        TestSupport.startApp();
        String type = IntentFragActivity.INTENT_DATA_TYPE;

        // No data_type and a blank one both fall back to the lucky campaign list, while an unknown
        // type adds nothing to the container.
        routed(open(), "lucky_frag", LuckyCampaignList.class);
        routed(open(type, " "), "lucky_frag", LuckyCampaignList.class);
        assertEquals(0, TestSupport.inContainer(open(type, "no_such_type")));

        // intent_mode keeps its key, but the title extra is passed on as intent_locate_alt_name.
        // Without those extras the arguments are empty.
        Bundle b = routed(open(type, "location_intent", "intent_mode", 1, "locate_us_title_intent", "Branch A"),
                "frag_location", FragmentLocate.class);
        assertEquals(1, b.getInt("intent_mode"));
        assertEquals("Branch A", b.getString("intent_locate_alt_name"));
        assertTrue(routed(open(type, "location_intent"), "frag_location", FragmentLocate.class).isEmpty());

        IntentFragActivity search = open(type, "search_pro_intent", "intent_query", "rack");
        assertEquals("rack", routed(search, "frag_search_product", SearchProducts.class).getString("intent_query"));
        // The query reaches both the fragment's arguments and the page text.
        assertTrue(((TextView) search.findViewById(R.id.textView_page_content)).getText().toString().contains("rack"));

        b = routed(open(type, "record_list_intent", "record_list", 2, "record_title", "My Records"),
                "frag_record", RecordGetListPage.class);
        assertEquals(2, b.getInt("record_list"));
        assertEquals("My Records", b.getString("record_title"));

        // The title is renamed intent_frag_news_tab_title, and intent_frag_news is set to 1 even
        // though no extra carried it.
        b = routed(open(type, "latest_news_intent", "news_title_intent", "Headlines"),
                "frag_latest_news_list", NativeNewsList.class);
        assertEquals("Headlines", b.getString("intent_frag_news_tab_title"));
        assertEquals(1, b.getInt("intent_frag_news"));

        // The extra value yes arrives as the string 1, and without the extra the argument is
        // absent.
        b = routed(open(type, "latest_news_intent_2", "crm_news", "yes"), "frag_latest_news_list_2", NativeNews2.class);
        assertEquals("1", b.getString("crm_news"));
        assertNull(routed(open(type, "latest_news_intent_2"), "frag_latest_news_list_2", NativeNews2.class)
                .getString("crm_news"));

        // In mode 1 the branch id is passed on, while mode 2 with the same branch gives no
        // arguments at all.
        b = routed(open(type, "contact_us", "intent_mode", 1, "branch_id_intent", "B7"),
                "frag_contact_us", ContactUsNative.class);
        assertEquals("B7", b.getString("branch_id_intent"));
        assertTrue(routed(open(type, "contact_us", "intent_mode", 2, "branch_id_intent", "B7"),
                "frag_contact_us", ContactUsNative.class).isEmpty());

        assertEquals("Photos", routed(open(type, "gallery_page", "gallery_title_intent", "Photos"),
                "frag_gallery_list", NativeGalleryList.class).getString("intent_gallery_title"));
        // These two types are checked only for the fragment and tag they add.
        routed(open(type, "notification_intent"), "frag_notification", NotificationList.class);
        routed(open(type, "crm_page"), "frag_crm_page", CRMDashboard.class);
        // recreated (a rotation), the host keeps the one fragment it gets back and its status bar
        ActivityController<IntentFragActivity> crm = host(type, "crm_page");
        // The colour is read before recreate(), which destroys the activity and builds it again
        // from saved state. The count of one in routed shows the restored fragment is not joined
        // by a freshly added one.
        int bar = crm.get().getWindow().getStatusBarColor();
        IntentFragActivity again = crm.recreate().get();
        routed(again, "frag_crm_page", CRMDashboard.class);
        assertEquals(bar, again.getWindow().getStatusBarColor());

        // All three extras are renamed: intent_shake_record becomes intent_shake, the campaign
        // title becomes intent_record_cam_title, and color_intent becomes theme_color.
        b = routed(open(type, "user_shake_record", "intent_shake_record", "C9",
                "intent_cam_title_for_record_list", "Spring", "color_intent", "#112233"),
                "shake_list_frag", FragShakeList.class);
        assertEquals("C9", b.getString("intent_shake"));
        assertEquals("Spring", b.getString("intent_record_cam_title"));
        assertEquals("#112233", b.getString("theme_color"));

        // shake_cam_list reaches the same list and tag as the default case. shake_record uses the
        // same class under shake_frag, passes its own name as intent_shake_mode and sets the bar
        // title.
        routed(open(type, "shake_cam_list"), "lucky_frag", LuckyCampaignList.class);
        IntentFragActivity records = open(type, "shake_record");
        assertEquals("shake_record", routed(records, "shake_frag", LuckyCampaignList.class).getString("intent_shake_mode"));
        assertEquals("Shake Records", ((TextView) records.findViewById(R.id.textView_bar_title)).getText().toString());
        assertEquals(3, routed(open(type, "timeline_intent", "timeline_mode", 3), "frag_timeline", TimelineFrag.class)
                .getInt("timeline_mode"));

        IntentFragActivity host = open(type, "notification_intent");
        // The result code is read from the shadow, and isFinishing shows finish() was called.
        host.onSetIntentResult();
        assertEquals(ActivityRequestCode.CRM_RETURN_TOKEN_FAILED, shadowOf(host).getResultCode());
        assertTrue(host.isFinishing());
    }

    // the theme colour colours the status bar; without it, the colour extra does
    @Test
    public void colourExtraOrThemeColoursTheStatusBar() {
        TestSupport.startApp();
        String type = IntentFragActivity.INTENT_DATA_TYPE;
        // While MainActivity.theme_color is set, it wins over the color_intent extra.
        assertEquals(Color.parseColor(MainActivity.theme_color),
                open(type, "notification_intent", "color_intent", "#FF0000").getWindow().getStatusBarColor());
        // Clearing the static field lets the extra decide the colour. Because the field is shared
        // static state, this check has to come after the one above.
        MainActivity.theme_color = null;
        assertEquals(Color.RED, open(type, "notification_intent", "color_intent", "#FF0000").getWindow().getStatusBarColor());
    }

    /**
     * Unlike host, this always passes an intent, even one with no extras, and it accepts only
     * string values in key/value pairs.
     */
    private static Activity page(Class<? extends Activity> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The bar title must match exactly, while each text only has to appear somewhere in the page
     * content.
     */
    private static void shows(Activity a, String title, String... texts) {
        assertEquals(title, ((TextView) a.findViewById(R.id.textView_bar_title)).getText().toString());
        String content = ((TextView) a.findViewById(R.id.textView_page_content)).getText().toString();
        for (String t : texts) assertTrue(content + " lacks " + t, content.contains(t));
    }

    // the plain screens open with back and a title and show what they are handed
    @Test
    public void plainScreensShowWhatTheyAreHanded() {
        TestSupport.startApp();
        shows(page(NewsFullDetail.class, "intent_news_title", "Open Day", "intent_news_date", "2024-06-01",
                "intent_news_desc", "Visit us", "intent_news_authors", "Admin"), "Open Day", "2024-06-01", "Visit us", "Admin");
        Activity album = page(CRMAllProductList.class, "intent_crm_token", "secret-token",
                "intent_crm_based_album_id", "23", "intent_crm_based_album_title", "Trolleys");
        shows(album, "Trolleys", "23");
        // The album id and title show, but the token handed in does not appear in the page text.
        assertTrue(!((TextView) album.findViewById(R.id.textView_page_content)).getText().toString().contains("secret"));
        // With no extras, these pages still open with fixed titles.
        shows(page(CRMCartList.class), "Cart");
        shows(page(CRMOrderList.class), "Orders");
        shows(page(CRMProSearchList.class), "Search Products");
        shows(page(CRMAccChangePass.class, "crm_name", "Demo Trading", "crm_email", "demo@demo-merchant.example",
                "crm_mobile", "0123"), "Account Info", "Demo Trading", "demo@demo-merchant.example", "0123");

        Activity product = page(CRMProductDetails.class, "intent_crm_pro_title", "Service Trolley",
                "intent_crm_pro_price", "MYR 399.00", "intent_crm_pro_id", "304", "intent_crm_pro_cat", "Trolleys");
        shows(product, "Service Trolley", "MYR 399.00", "Trolleys");
        // The downloads button starts CRMDownloadPage and carries the product id under that page's
        // own key.
        product.findViewById(R.id.button_downloads).performClick();
        Intent next = TestSupport.nextStarted(product);
        assertEquals(CRMDownloadPage.class.getName(), next.getComponent().getClassName());
        assertEquals("304", next.getStringExtra(CRMDownloadPage.INTENT_CRM_PRO_ID));

        // The back text finishes the page.
        product.findViewById(R.id.textView_back_action).performClick();
        assertTrue(product.isFinishing());
    }
}
