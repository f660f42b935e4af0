/*
 * Robolectric tests for the CRM list screens (messages, product albums, downloads and news), which
 * page through server replies. TestSupport.hold queues requests in TestSupport.held until
 * release() answers them. Each test can therefore assert what is on screen while a page is still
 * loading, then let it arrive; launch() releases once to deliver the first page.
 * TestSupport.unreachable makes released requests fail and online() swaps the shadow network
 * state, so the error, retry and offline paths run without a real network.
 */
package my.com.weltenia;

import static android.os.Looper.getMainLooper;
import static my.com.weltenia.TestSupport.held;
import static my.com.weltenia.TestSupport.release;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.com.weltenia.PublicClassCall.ActivityRequestCode;
import my.com.weltenia.RedirectActivities.CRMManage.CRMAdapter.CRMMessagesAdapter;
import my.com.weltenia.RedirectActivities.CRMManage.CRMAdapter.CRMProAlbumAdapter;
import my.com.weltenia.RedirectActivities.CRMManage.CRMAllProductList;
import my.com.weltenia.RedirectActivities.CRMManage.CRMCartList;
import my.com.weltenia.RedirectActivities.CRMManage.CRMDownloadPage;
import my.com.weltenia.RedirectActivities.CRMManage.CRMMessagePageLoader;
import my.com.weltenia.RedirectActivities.CRMManage.CRMProSearchList;
import my.com.weltenia.RedirectActivities.CRMManage.CRMProductAlbumLoader;
import my.com.weltenia.RedirectActivities.CRMManage.NativeNews2;
import my.com.weltenia.RedirectActivities.IntentFragActivity;
import my.com.weltenia.RedirectActivities.NewsFullDetail;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CRMListScreensTest {

    /**
     * Requests are held from here on, so each launch below starts with its first page pending.
     */
    private void open() {
        TestSupport.startApp();
        TestSupport.hold();
    }

    /**
     * extras alternates keys and values, and an odd count fails on the missing value. Releasing
     * after setup answers the first page the screen asked for while starting.
     */
    private <T extends Activity> T launch(Class<T> c, String... extras) throws InterruptedException {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        T a = Robolectric.buildActivity(c, i).setup().get();
        release();
        return a;
    }

    private static View frag(FragmentActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static RecyclerView list(View v) {
        return v.findViewById(R.id.recyclerView_item_list);
    }

    private static RecyclerView laid(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 10000);
        return rv;
    }

    private static View row(RecyclerView rv, int i) {
        return laid(rv).findViewHolderForAdapterPosition(i).itemView;
    }

    private static int type(RecyclerView rv, int i) {
        return laid(rv).findViewHolderForAdapterPosition(i).getItemViewType();
    }

    /**
     * Counts only view type 0. The loading row that trails a page being fetched has type 1 and is
     * left out.
     */
    private static int rows(RecyclerView rv) {
        int n = 0;
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            if (rv.getAdapter().getItemViewType(i) == 0) n++;
        }
        return n;
    }

    /**
     * Laying the list out brings its end into view, which asks for the next page. Idling lets that
     * request be queued before release answers it.
     */
    private void nextPage(RecyclerView rv) throws InterruptedException {
        laid(rv);
        shadowOf(getMainLooper()).idle();
        release();
    }

    // While the next page loads, scrolling to the end again starts no second request.
    private void onePageAtATime(RecyclerView rv, Runnable scrolledToEnd) throws InterruptedException {
        laid(rv);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, held.size());
        scrolledToEnd.run();
        assertEquals(1, held.size());
        release();
    }

    // A page that fails to load is asked for again by the next scroll to the end, not skipped.
    private void failedPageAgain(RecyclerView rv) throws Exception {
        // The finally turns the network back on even if the failing fetch throws.
        // notifyDataSetChanged then rebinds the rows, so the list end is reached again and the
        // same page is asked for once more.
        TestSupport.unreachable(true);
        try {
            nextPage(rv);
        } finally {
            TestSupport.unreachable(false);
        }
        rv.getAdapter().notifyDataSetChanged();
        nextPage(rv);
    }

    // The page is left before its requests fail: their replies find it gone.
    private void leftBeforeFailedReply(ActivityController<?> c) throws Exception {
        // The page is destroyed first, then release runs with the server unreachable, so the
        // failures go to a page that is gone. The test passes when that throws nothing.
        c.pause().stop().destroy();
        TestSupport.unreachable(true);
        try {
            release();
        } finally {
            TestSupport.unreachable(false);
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int shown(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    private static List<String> extras(Intent i, String... keys) {
        List<String> out = new ArrayList<>();
        for (String k : keys) out.add(i.getStringExtra(k));
        return out;
    }

    private static void online(boolean on) {
        // A connected Wi-Fi network makes the device online, and a null active network makes it
        // offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * The token stays stored while its server session is ended, so the next screen's first request
     * is rejected.
     */
    private static String expiredToken() throws Exception {
        String t = TestSupport.storeLogin("demo", "demo123");
        TestSupport.post("crm/logout", "token=" + t);
        return t;
    }

    private static void assertFinished(Activity a, int result) {
        // getResultCode reads what the activity passed to setResult before finishing.
        assertTrue(a.isFinishing());
        assertEquals(result, shadowOf(a).getResultCode());
    }

    // Messages: a failed page asked for again, pages one request at a time with the loading row at its own index, empty page,
    // refresh, details and dismiss, rotation, left before the reply, no data, offline and Retry, expired token.
    @Test
    public void messagesListAndDetails() throws Exception {
        open();
        TestSupport.storeLogin("demo", "demo123");
        CRMMessagePageLoader loader = launch(CRMMessagePageLoader.class);
        FragmentManager fm = loader.getSupportFragmentManager();
        Fragment listFragment = fm.findFragmentByTag("fragment_msg_list");
        View v = listFragment.getView();
        RecyclerView rv = list(v);
        // The first page holds five messages, and the count reaches ten once the failed second
        // page has been asked for again.
        assertEquals(5, rows(rv));
        failedPageAgain(rv);
        assertEquals(10, rows(rv));
        // The observer records where rows are inserted, showing that the loading row goes in at
        // the current end.
        List<Integer> inserted = new ArrayList<>();
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int n) {
                inserted.add(start);
            }
        });
        // Each pair is the count before loading and the count after. On the third page, the
        // loading row is inserted at index 10, making 11 items, and the reply brings the total to
        // 12 content rows. On the fourth page, the loading row goes in at 12 and an empty reply
        // removes it, leaving 12 items with a content row last.
        for (int[] page : new int[][] {{10, 12}, {12, 12}}) {
            inserted.clear();
            laid(rv);
            shadowOf(getMainLooper()).idle();
            assertEquals(Arrays.asList(page[0]), inserted);
            assertEquals(page[0] + 1, rv.getAdapter().getItemCount());
            assertEquals(1, type(rv, page[0]));
            ((CRMMessagesAdapter.onCRMMessageList) listFragment).onCRMMSGLoadMore();
            assertEquals(1, held.size());
            release();
            assertEquals(page[1], rv.getAdapter().getItemCount());
            assertEquals(0, type(rv, page[1] - 1));
        }
        assertEquals("Welcome to the Demo Trading dealer portal.", text(row(rv, 11), R.id.textView_message_title));
        assertEquals(View.GONE, shown(v, R.id.layout_no_data));

        // Pull to refresh empties the list and stops the spinner within two seconds, even though
        // the reply is still held. Releasing it brings back the first five messages.
        SwipeRefreshLayout refresh = v.findViewById(R.id.layout_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) listFragment).onRefresh();
        assertTrue(refresh.isRefreshing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(refresh.isRefreshing());
        assertEquals(0, rows(rv));
        release();
        assertEquals(5, rows(rv));

        View first = row(rv, 0);
        assertEquals("Your order #1012 has been shipped.", text(first, R.id.textView_message_title));
        // Opening a message adds the details fragment to the back stack and hides the list. The
        // bar title is "Message On " plus the date part of the posting time, with a trailing
        // space.
        first.performClick();
        shadowOf(getMainLooper()).idle();
        View d = frag(loader, "fragment_crm_msg_details");
        assertTrue(listFragment.isHidden());
        assertEquals("Your order #1012 has been shipped.", text(d, R.id.textView_message_full_details));
        assertEquals("2024-06-12 09:30:00", text(d, R.id.textView_message_posting_date));
        assertEquals("Message On 2024-06-12 ", text(d, R.id.textView_bar_title));
        assertEquals(View.VISIBLE, shown(d, R.id.imageView_message_full_preview));
        assertEquals(View.GONE, shown(d, R.id.view_no_images));
        // Dismissing pops the back stack, removes the details fragment and shows the list again.
        d.findViewById(R.id.textView_dismiss_details).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, fm.getBackStackEntryCount());
        assertNull(fm.findFragmentByTag("fragment_crm_msg_details"));
        assertFalse(listFragment.isHidden());

        // Built with no extras and then recreated as after rotation, the new activity must report
        // 1 from TestSupport.inContainer.
        ActivityController<CRMMessagePageLoader> rotated = Robolectric.buildActivity(CRMMessagePageLoader.class).setup();
        assertEquals(1, TestSupport.inContainer(rotated.recreate().get()));
        leftBeforeFailedReply(rotated);

        // Offline, the screen shows the disconnected layout instead of the content. Retry after
        // going online fetches the first page again.
        online(false);
        View off = frag(launch(CRMMessagePageLoader.class), "fragment_msg_list");
        assertEquals(View.VISIBLE, shown(off, R.id.layout_disconnected));
        assertEquals(View.GONE, shown(off, R.id.layout_content));
        online(true);
        off.findViewById(R.id.button_retry).performClick();
        release();
        assertEquals(View.GONE, shown(off, R.id.layout_disconnected));
        assertEquals(View.VISIBLE, shown(off, R.id.layout_content));
        assertEquals(5, rows(list(off)));

        // An account with no messages shows the no-data layout and hides the refresh layout.
        TestSupport.storeLogin("bulk", "bulk123");
        View none = frag(launch(CRMMessagePageLoader.class), "fragment_msg_list");
        assertEquals(View.VISIBLE, shown(none, R.id.layout_no_data));
        assertEquals(View.GONE, shown(none, R.id.layout_refresh));

        expiredToken();
        // A rejected token finishes the screen with result CRM_RETURN_TOKEN_FAILED.
        assertFinished(launch(CRMMessagePageLoader.class), ActivityRequestCode.CRM_RETURN_TOKEN_FAILED);
    }

    // Albums: grid pages (a failed one asked for again, one request at a time), rotation, sub-albums and back, product list, search, cart switch, dashboard, no extras, expired token, child results.
    @Test
    public void productAlbums() throws Exception {
        open();
        String token = TestSupport.storeLogin("demo", "demo123");
        CRMProductAlbumLoader a = launch(CRMProductAlbumLoader.class, "intent_crm_token", token);
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment top = fm.findFragmentByTag("fragment_1st_album");
        RecyclerView rv = list(top.getView());
        // There are five albums on the first page; the second page, which fails once and is asked
        // for again, adds two.
        assertEquals(5, rows(rv));
        failedPageAgain(rv);
        assertEquals(7, rows(rv));
        onePageAtATime(rv, ((CRMProAlbumAdapter.OnLoadMoreListener) top)::onCRM1stLVLAlbumScroll);
        assertEquals("Clearance", text(row(rv, 6), R.id.textView_gallery_title));

        View kitchen = row(rv, 1);
        assertEquals("Kitchen Equipment", text(kitchen, R.id.textView_gallery_title));
        // Opening an album that has sub-albums needs a release for its own request. The sub-album
        // fragment hides the top list and takes the album's name as its title.
        kitchen.performClick();
        shadowOf(getMainLooper()).idle();
        release();
        View sub = frag(a, "fragment_2nd_album");
        assertTrue(top.isHidden());
        assertEquals("Kitchen Equipment", text(sub, R.id.textView_bar_title));
        RecyclerView subList = list(sub);
        assertEquals(3, rows(subList));
        for (int i = 0; i < 3; i++) {
            assertEquals(Arrays.asList("Ovens", "Fryers", "Burners").get(i), text(row(subList, i), R.id.textView_gallery_title));
        }
        sub.findViewById(R.id.textView_back_action).performClick();
        shadowOf(getMainLooper()).idle();
        // Any request still held is dropped, so the next release answers only the screens launched
        // after this point.
        held.clear();
        assertEquals(0, fm.getBackStackEntryCount());
        assertNull(fm.findFragmentByTag("fragment_2nd_album"));
        assertFalse(top.isHidden());

        ShadowActivity sa = shadowOf(a);
        // The first album opens the product list, passing its album id, its title and the token as
        // extras.
        row(rv, 0).performClick();
        Intent products = sa.getNextStartedActivityForResult().intent;
        assertEquals(CRMAllProductList.class.getName(), products.getComponent().getClassName());
        assertEquals(Arrays.asList("21", "Racks", token), extras(products,
                "intent_crm_based_album_id", "intent_crm_based_album_title", "intent_crm_token"));
        View v = top.getView();
        v.findViewById(R.id.btn_crm_search).performClick();
        assertEquals(CRMProSearchList.class.getName(), sa.getNextStartedActivityForResult().intent.getComponent().getClassName());
        // With the order switch at "1", the cart link is shown and opens CRMCartList; the
        // dashboard button finishes the screen.
        assertEquals(View.VISIBLE, shown(v, R.id.textView_login));
        v.findViewById(R.id.textView_login).performClick();
        assertEquals(CRMCartList.class.getName(), sa.getNextStartedActivityForResult().intent.getComponent().getClassName());
        v.findViewById(R.id.btn_crm_back_to_dashboard).performClick();
        assertTrue(a.isFinishing());

        // Each pair is the result a child returns and the result the album screen must finish
        // with. A cancel becomes RESULT_CANCELED, and the other three are passed through
        // unchanged.
        for (int[] result : new int[][] {{ActivityRequestCode.CRM_RETURN_CANCELLED, Activity.RESULT_CANCELED},
                {ActivityRequestCode.CRM_RETURN_TOKEN_FAILED, ActivityRequestCode.CRM_RETURN_TOKEN_FAILED},
                {ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST, ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST},
                {ActivityRequestCode.RETURN_FROM_PAYPAL, ActivityRequestCode.RETURN_FROM_PAYPAL}}) {
            CRMProductAlbumLoader b = launch(CRMProductAlbumLoader.class, "intent_crm_token", token);
            row(list(frag(b, "fragment_1st_album")), 0).performClick();
            // Requests queued by laying out the grid are dropped, because only the child result
            // matters here.
            held.clear();
            shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivityForResult().intent, result[0], new Intent());
            assertFinished(b, result[1]);
        }

        Intent albums = new Intent(RuntimeEnvironment.getApplication(), CRMProductAlbumLoader.class).putExtra("intent_crm_token", token);
        // The album screen, recreated as after rotation, must also report 1 from
        // TestSupport.inContainer.
        assertEquals(1, TestSupport.inContainer(Robolectric.buildActivity(CRMProductAlbumLoader.class, albums).setup().recreate().get()));
        held.clear();
        UniversalVariable.crm_order_menu_switch = "0";
        // With the switch at "0", the cart link is hidden.
        assertEquals(View.GONE, shown(frag(launch(CRMProductAlbumLoader.class, "intent_crm_token", token),
                "fragment_1st_album"), R.id.textView_login));
        // Without a token extra, the screen shows "Loading Error" and finishes at once.
        assertTrue(launch(CRMProductAlbumLoader.class).isFinishing());
        assertEquals("Loading Error", ShadowToast.getTextOfLatestToast());
        assertFinished(launch(CRMProductAlbumLoader.class, "intent_crm_token", expiredToken()),
                ActivityRequestCode.CRM_RETURN_TOKEN_FAILED);
    }

    // Downloads: all pages, one request at a time, under the default title, one product's files, pdf chooser, other files by URL, no PDF viewer.
    @Test
    public void downloads() throws Exception {
        open();
        TestSupport.storeLogin("demo", "demo123");
        CRMDownloadPage all = launch(CRMDownloadPage.class);
        // With no title extra, the bar shows the default title "Downloads".
        assertEquals("Downloads", text(all.getWindow().getDecorView(), R.id.textView_bar_title));
        RecyclerView rv = all.findViewById(R.id.recyclerView_item_list);
        assertEquals(5, rows(rv));
        // A second page adds two files, and the third page is fetched one request at a time.
        nextPage(rv);
        assertEquals(7, rows(rv));
        onePageAtATime(rv, all::onCRMFullProductScroll);
        assertEquals("Brand Media Kit", text(row(rv, 6), R.id.textView_file_name));

        // A PDF file is offered through a chooser wrapping a typed ACTION_VIEW intent. Another
        // file type opens with a plain ACTION_VIEW on its URL.
        row(rv, 0).performClick();
        Intent chooser = shadowOf(all).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pdf = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals("https://api.vendor.example/files/catalogue-2024.pdf", pdf.getDataString());
        row(rv, 3).performClick();
        Intent zip = shadowOf(all).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, zip.getAction());
        assertEquals("https://api.vendor.example/files/301-cad.zip", zip.getDataString());

        // The product id extra narrows the list to that product's two files.
        CRMDownloadPage one = launch(CRMDownloadPage.class, CRMDownloadPage.INTENT_CRM_PRO_ID, "301");
        RecyclerView rv2 = one.findViewById(R.id.recyclerView_item_list);
        assertEquals(2, rows(rv2));
        assertEquals("Wire Rack Assembly Guide", text(row(rv2, 0), R.id.textView_file_name));
        assertEquals("Wire Rack CAD Drawings", text(row(rv2, 1), R.id.textView_file_name));

        // Only a browser for https links is registered, and checkActivities(true) makes
        // startActivity fail when no activity resolves the intent, as with a typed PDF intent
        // here. The screen then shows "PDF file is not found" and opens the same URL without a
        // type, which the browser can take.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, https);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(rv2, 0).performClick();
        assertEquals("PDF file is not found", ShadowToast.getTextOfLatestToast());
        Intent bare = shadowOf(one).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bare.getAction());
        assertEquals("https://api.vendor.example/files/301-assembly.pdf", bare.getDataString());
        assertNull(bare.getType());
    }

    // News: public feed, its pages one request at a time, its view made anew, left before the reply, CRM feed with the handed title, item extras for each, expired token.
    @Test
    public void newsLists() throws Exception {
        open();
        // These extras are read from each item intent in this order, and a key the screen does not
        // set reads as null.
        String[] keys = {"intent_news_id", "intent_news_title", "intent_news_date", "intent_news_big_pic",
                "intent_news_desc", "intent_news_url", "intent_news_authors", "intent_news_mode"};
        IntentFragActivity pub = launch(IntentFragActivity.class, "data_type", "latest_news_intent_2");
        RecyclerView rv = list(frag(pub, "frag_latest_news_list_2"));
        assertEquals(5, rows(rv));
        // A public item passes no authors or mode, so both read as null.
        row(rv, 0).performClick();
        Intent item = shadowOf(pub).getNextStartedActivity();
        assertEquals(NewsFullDetail.class.getName(), item.getComponent().getClassName());
        assertEquals(Arrays.asList("601", "New showroom in Penang", "2024-06-10 10:00:00",
                "https://api.vendor.example/img/news/601.jpg", "Visit our new showroom at Bayan Lepas.",
                "https://api.vendor.example/news/601", null, null), extras(item, keys));
        // row() laid the list out, which asked for the next page; releasing it adds one item,
        // making six.
        release();
        assertEquals(6, rows(rv));
        NativeNews2 news = (NativeNews2) pub.getSupportFragmentManager().findFragmentByTag("frag_latest_news_list_2");
        onePageAtATime(rv, news::onCRMFullNewsScroll);
        FragmentManager fm = pub.getSupportFragmentManager();
        // Detaching and attaching rebuilds the fragment's view. With the visible hint set, it
        // fetches its first page again and shows five items after release.
        fm.beginTransaction().detach(news).commitNow();
        fm.beginTransaction().attach(news).commitNow();
        news.setUserVisibleHint(true);
        release();
        assertEquals(5, rows(list(news.getView())));
        Intent again = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class).putExtra("data_type", "latest_news_intent_2");
        // This is the same leave-before-reply check as for messages, run on the public feed.
        leftBeforeFailedReply(Robolectric.buildActivity(IntentFragActivity.class, again).setup());

        TestSupport.storeLogin("demo", "demo123");
        // With crm_news "1" and a stored login, the feed lists CRM news under the handed title.
        // Its items pass an empty URL, an author and mode "1".
        IntentFragActivity crm = launch(IntentFragActivity.class, "data_type", "latest_news_intent_2",
                "crm_news", "1", "news_title_intent_2", "Updates");
        View v = frag(crm, "frag_latest_news_list_2");
        assertEquals("Updates", text(v, R.id.textView_bar_title));
        row(list(v), 0).performClick();
        assertEquals(Arrays.asList("701", "Dealer price update", "2024-06-11 09:00:00",
                "https://api.vendor.example/img/news/701.jpg", "Dealer prices change on 1 July.", "", "Sales", "1"),
                extras(shadowOf(crm).getNextStartedActivity(), keys));

        expiredToken();
        // The CRM feed also finishes with CRM_RETURN_TOKEN_FAILED when its token is rejected.
        assertFinished(launch(IntentFragActivity.class, "data_type", "latest_news_intent_2", "crm_news", "1"),
                ActivityRequestCode.CRM_RETURN_TOKEN_FAILED);
    }
}
