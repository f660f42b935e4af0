/*
 * Shows product albums in a two-column grid, pages them in from a server endpoint and lets the
 * user drill into sub-albums. With no album id in its arguments it lists the top-level categories;
 * with one it lists that album's subcategories. Tapping an album with a nonzero quantity opens
 * another instance of this fragment on the back stack; any other album opens a product list
 * activity. CRMAllProductTask posts the device id and token, then fills the shared
 * crm_pro_cat_list that the adapter displays, so every change to that list is followed by an
 * adapter notification. Paging state lives in loadPage, item_limit and isPageRefresh: the first
 * load, retry and pull-to-refresh restart at page 1, while the adapter's load-more callback asks
 * for the next page.
 */
package my.com.weltenia.RedirectActivities.CRMManage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import my.com.weltenia.Helper.CheckNetworkStatus;
import my.com.weltenia.Helper.CustomTypefaceSpan;
import my.com.weltenia.Helper.FontManager;
import my.com.weltenia.Helper.MCrypt;
import my.com.weltenia.PublicClassCall.ActivityRequestCode;
import my.com.weltenia.PublicClassCall.NoticeDialog;
import my.com.weltenia.PublicClassCall.Utils;
import my.com.weltenia.R;
import my.com.weltenia.RedirectActivities.CRMManage.CRMAdapter.CRMProAlbumAdapter;
import my.com.weltenia.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click, load-more, refresh and dialog-cancel listener, so every user
 * event comes back to a method in this class.
 */
public class CRMProductAlbumList extends Fragment implements View.OnClickListener, CRMProAlbumAdapter.OnItemClickListener, CRMProAlbumAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction {
    Context context;
    RelativeLayout layout_content, layout_header_menu, layout_no_data, layout_disconnected;
    TextView textView_back_action, textView_bar_title, textView_font_sign, textView_data_plain, textView_login;
    ImageView imageView_more_menu;
    /**
     * The empty defaults matter: an empty album_id selects the top-level endpoint and the has_sub
     * field, and an empty page_title selects the default title string.
     */
    String token_string = "", album_id = "", page_title = "";
    /**
     * These argument keys are shared by sender and receiver: onCRM1stLVLAlbumClick writes them for
     * the nested instance, and onCreateView reads them back.
     */
    final String INTENT_SUB_ALBUM_ID = "intent_sub_album_id", INTENT_SUB_ALBUM_NAME = "intent_sub_album_title";
    Button button_retry, btn_crm_back, btn_crm_back_to_dashboard, btn_crm_search;
    Bundle bundle;
    NoticeDialog noticeDialog;
    SwipeRefreshLayout layout_refresh;
    RecyclerView recyclerView_item_list;
    ProgressBar progressBar_loading;
    /**
     * This backing list is handed to the adapter. While a page is in flight, a null entry at its
     * end stands for the load-more footer.
     */
    ArrayList<HashMap<String, String>> crm_pro_cat_list;
    CRMProAlbumAdapter crmp1lvlAdapter;
    FragmentManager fragmentManager;
    ActivityRequestCode arc;

    /**
     * Holds the page number last requested. It is stepped back when a page comes back empty or
     * fails, so the next request repeats the same page.
     */
    int loadPage = 1;
    /**
     * isPageRefresh chooses the onPreExecute branch: true clears the list before a reload, and
     * false appends a footer for paging.
     */
    boolean isPageContinueLoaded = true, isPageRefresh = false;

    Handler handler;
    GridLayoutManager glManager;

    /**
     * The product list and the cart screen both use this request code, so their results share one
     * branch in onActivityResult.
     */
    final int REQUEST_INTENT_TO_PRODUCT_LIST = 88;
    final int REQUEST_INTENT_TO_SEARCH_LIST = 89;

    Typeface typefaceFA, typefaceIF;
    /**
     * Holds the list size after the last page that returned rows. Paging continues only while this
     * value is at least the adapter's item count.
     */
    int item_limit = 0;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for onCreateView and the task; the fragment lifecycle calls onAttach
        // before onCreateView, so it is set in time.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.plain_list_w_sorting, container, false);

        // Arguments may be absent. In that case the fields keep their empty defaults and the
        // top-level list loads.
        bundle = getArguments();

        if (bundle != null) {
            token_string = bundle.getString("intent_crm_token");

            if (bundle.containsKey(INTENT_SUB_ALBUM_ID))
                album_id = bundle.getString(INTENT_SUB_ALBUM_ID);
            if (bundle.containsKey(INTENT_SUB_ALBUM_NAME))
                page_title = bundle.getString(INTENT_SUB_ALBUM_NAME);
        }

        fragmentManager = getFragmentManager();

        layout_content = (RelativeLayout) view.findViewById(R.id.layout_content);
        layout_header_menu = (RelativeLayout) view.findViewById(R.id.layout_header_menu);
        layout_no_data = (RelativeLayout) view.findViewById(R.id.layout_no_data);
        layout_disconnected = (RelativeLayout) view.findViewById(R.id.layout_disconnected);
        textView_back_action = (TextView) view.findViewById(R.id.textView_back_action);
        textView_bar_title = (TextView) view.findViewById(R.id.textView_bar_title);
        textView_font_sign = (TextView) view.findViewById(R.id.textView_font_sign);
        textView_data_plain = (TextView) view.findViewById(R.id.textView_data_plain);
        imageView_more_menu = (ImageView) view.findViewById(R.id.imageView_more_menu);
        textView_login = (TextView) view.findViewById(R.id.textView_login);
        layout_refresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = (RecyclerView) view.findViewById(R.id.recyclerView_item_list);
        btn_crm_back = (Button) view.findViewById(R.id.btn_crm_back);
        btn_crm_back_to_dashboard = (Button) view.findViewById(R.id.btn_crm_back_to_dashboard);
        btn_crm_search = (Button) view.findViewById(R.id.btn_crm_search);
        button_retry = (Button) view.findViewById(R.id.button_retry);
        progressBar_loading = (ProgressBar) view.findViewById(R.id.progressBar_loading);

        layout_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);

        if (getActivity() != null) {
            // Both colour calls need the host activity, so they are skipped when the fragment is
            // detached.
            Utils.darkStatusBar(getActivity(), R.color.olive_3D4958);

            layout_header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.olive_3D4958));
        }

        typefaceFA = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        typefaceIF = FontManager.getTypeface(context, "latest-icofont.ttf");

        textView_back_action.setTypeface(typefaceFA);

        // A blank or whitespace-only title falls back to the default categories title.
        if (page_title.trim().isEmpty())
            textView_bar_title.setText(getResources().getString(R.string.pro_categories_title));
        else
            textView_bar_title.setText(page_title);

        crm_pro_cat_list = new ArrayList<>();
        textView_font_sign.setText(getResources().getString(R.string.fa_message_ico));
        textView_font_sign.setTypeface(typefaceIF);
        textView_data_plain.setText("No Albums");
        // Sets up a two-column vertical grid.
        glManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(glManager);


        // Each button label starts with one icon glyph from a string resource. The three spans
        // cover only index 0 to 1, so only that glyph gets the icon font, the indigo colour and
        // 1.2 times the size, while the words keep the button's font.
        String str2 = getResources().getString(R.string.fa_left_back) + "  Back";
        SpannableString ss2 = new SpannableString(str2);
        ss2.setSpan(new CustomTypefaceSpan("", typefaceFA), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.indigo_4A5CE3)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_back.setText(ss2);

        String str3 = getResources().getString(R.string.fa_home_ico) + "  Dashboard";
        SpannableString ss3 = new SpannableString(str3);
        ss3.setSpan(new CustomTypefaceSpan("", typefaceIF), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.indigo_4A5CE3)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss3.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_back_to_dashboard.setText(ss3);

        String str = getResources().getString(R.string.fa_search_new_ico) + "  Search";
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new CustomTypefaceSpan("", typefaceIF), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.indigo_4A5CE3)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_search.setText(ss);

        arc = new ActivityRequestCode();
        noticeDialog = new NoticeDialog(context);
        // Registers this fragment with the dialog, so a cancel reaches onCancelHandleListener.
        noticeDialog.onGetCancelActionInterface(this);

        // Starts the first load here. The task finishes later on the main thread, by which time
        // the listeners below are attached.
        onRunMainTask();

        imageView_more_menu.setVisibility(View.GONE);
        // The cart icon appears only when the switch is the string "1"; otherwise the view is
        // removed from the layout.
        if (UniversalVariable.crm_order_menu_switch.equals("1")) {
            textView_login.setVisibility(View.VISIBLE);
            textView_login.setText(getResources().getString(R.string.fa_shopping_cart_new_ico));
            textView_login.setTypeface(typefaceIF);
        } else
            textView_login.setVisibility(View.GONE);

        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        btn_crm_back.setOnClickListener(this);
        btn_crm_back_to_dashboard.setOnClickListener(this);
        btn_crm_search.setOnClickListener(this);
        textView_login.setOnClickListener(this);
        layout_refresh.setOnRefreshListener(this);

        return view;
    }

    /**
     * Fetches one page of albums off the main thread and merges it into crm_pro_cat_list. The URL,
     * device id and token arrive as params 0, 1 and 2.
     */
    private class CRMAllProductTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // On a refresh the progress bar, not a footer, shows the load, and the error and empty
            // views are hidden first.
            if (isPageRefresh) {
                progressBar_loading.setVisibility(View.VISIBLE);

                if (layout_disconnected.getVisibility() == View.VISIBLE)
                    layout_disconnected.setVisibility(View.GONE);

                if (layout_no_data.getVisibility() == View.VISIBLE)
                    layout_no_data.setVisibility(View.GONE);

                // Clearing here, before the new page arrives, makes the reload replace the rows
                // instead of appending to them.
                if (crmp1lvlAdapter != null && crm_pro_cat_list.size() > 0) {
                    crm_pro_cat_list.clear();
                    crmp1lvlAdapter.notifyDataSetChanged();
                }
            } else {
                // When paging with rows already shown, a null placeholder is appended as the
                // footer. The insert notification is posted to the main looper so that it runs
                // after the current callback, not inside it.
                if (crmp1lvlAdapter != null) {
                    if (crm_pro_cat_list.size() > 0) {
                        crm_pro_cat_list.add(null);
                        handler = new Handler();
                        Runnable r = () -> crmp1lvlAdapter.notifyItemInserted(crm_pro_cat_list.size() - 1);
                        handler.post(r);
                    } else
                        progressBar_loading.setVisibility(View.VISIBLE);
                } else
                    progressBar_loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MCrypt mcrypt = new MCrypt();

                // The body is made of form-encoded key=value pairs joined by '&', with each part
                // URL-encoded in UTF-8. The payload value is encrypted by MCrypt and sent as hex.
                String data_str = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                data_str += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                data_str += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");

                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                // The connect and the read each give up after 15 seconds, and a timeout lands in
                // the catch below.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // setDoOutput makes the connection send the body, which for HTTP means a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(data_str);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                // A body that is the literal text null becomes empty, so onPostExecute treats it
                // like no data.
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure becomes a string with this prefix, which onPostExecute detects with
                // startsWith.
                return "Exception: " + e.getMessage();
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A reply that arrives after the page was left has no screen to fill, and getResources()
            // would throw.
            if(!isAdded()) return;

            Log.i("all_albums", s);

            // Undoes the indicator from onPreExecute by removing the last entry, the footer, and
            // notifying at its old index. With 10 rows plus the footer the list holds 11, so index
            // 10 is removed and the size drops back to 10. Clearing loading_status lets the
            // adapter ask for more again.
            if (crmp1lvlAdapter != null) {
                if (crm_pro_cat_list.size() > 0) {
                    crm_pro_cat_list.remove(crm_pro_cat_list.size() - 1);
                    crmp1lvlAdapter.notifyItemRemoved(crm_pro_cat_list.size());

                    crmp1lvlAdapter.loading_status = false;
                } else
                    progressBar_loading.setVisibility(View.GONE);
            } else
                progressBar_loading.setVisibility(View.GONE);

            // An empty response shows a toast but leaves the current views as they are. It and a
            // failure step loadPage back, so the next scroll asks for the same page again.
            if (s.trim().isEmpty()) {
                Toast.makeText(context, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                loadPage--;
            } else if (s.startsWith("Exception")) {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                loadPage--;

                layout_disconnected.setVisibility(View.VISIBLE);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // A status of "1" means success with a data array. Any other status carries a
                    // data object that is checked for token expiry.
                    if (jsonObject.getString("status").equals("1")) {
                        if (layout_content.getVisibility() == View.GONE)
                            layout_content.setVisibility(View.VISIBLE);

                        if (layout_refresh.getVisibility() == View.GONE)
                            layout_refresh.setVisibility(View.VISIBLE);

                        JSONArray jsonarr = jsonObject.getJSONArray("data");

                        if (jsonarr.length() > 0) {
                            for (int i = 0; i < jsonarr.length(); i++) {
                                JSONObject jsonobj = jsonarr.getJSONObject(i);
                                HashMap<String, String> item = new HashMap<>();

                                // has_sub is read only for the top-level list, so sub-album
                                // entries have no such key in their map.
                                if (album_id.trim().isEmpty())
                                    item.put("has_sub", jsonobj.getString("has_sub"));

                                item.put("id", jsonobj.getString("id"));
                                item.put("title", jsonobj.getString("title"));
                                item.put("total_item", jsonobj.getString("total_item"));
                                item.put("image", jsonobj.getString("image"));

                                crm_pro_cat_list.add(item);
                            }

                            // The adapter is built once, on the first non-empty page, and wired to
                            // this fragment's listeners; later pages only notify it.
                            if (crmp1lvlAdapter != null) {
                                crmp1lvlAdapter.notifyDataSetChanged();
                            } else {
                                crmp1lvlAdapter = new CRMProAlbumAdapter(context, crm_pro_cat_list);
                                recyclerView_item_list.setAdapter(crmp1lvlAdapter);

                                onSetAdapterFunction(crmp1lvlAdapter);
                            }
                            // The whole list size: two pages of 10 give 10 after page 1, then 20
                            // after page 2.
                            item_limit = crm_pro_cat_list.size();
                        } else {
                            // An empty array ends paging. The empty view appears only when nothing
                            // is listed at all, and loadPage steps back so that a later scroll
                            // asks for the same page.
                            if (crm_pro_cat_list.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);

                                if (layout_refresh.getVisibility() == View.VISIBLE)
                                    layout_refresh.setVisibility(View.GONE);
                            }
                            loadPage--;
                        }
                    } else {
                        // A non-success reply whose token_expired is not "1" shows nothing. On
                        // expiry the whole reply is handed to ActivityRequestCode.
                        JSONObject data_obj = jsonObject.getJSONObject("data");

                        if (data_obj.getString("token_expired").equals("1")) {
                            if (getActivity() != null) {
                                arc.onReturnJSONForTokenFailed(getActivity(), jsonObject);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or any missing key in the reply, lands here and shows a
                    // toast.
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Loads from the start by resetting the paging state and always requesting page 1. The caller
     * sets isPageRefresh beforehand, which decides whether the old rows are cleared.
     */
    void onRunMainTask() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            loadPage = 1;
            item_limit = 0;

            // A non-empty album_id selects the subcategory endpoint for that album; otherwise the
            // main category endpoint is used.
            if (!album_id.trim().isEmpty())
                new CRMAllProductTask().execute("https://www.shop-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/" + album_id + "/subCategory/" + 1, UniversalVariable.android_device_id, token_string);
            else
                new CRMAllProductTask().execute("https://www.shop-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/mainCategory/" + 1, UniversalVariable.android_device_id, token_string);
        } else {
            onNoWifiLayoutVisible();
        }
    }

    /**
     * The first call swaps the content for the disconnected view. If that view is already showing,
     * a notice dialog appears instead, so repeated attempts still get feedback.
     */
    void onNoWifiLayoutVisible() {
        if (layout_content.getVisibility() == View.VISIBLE)
            layout_content.setVisibility(View.GONE);

        if (layout_disconnected.getVisibility() == View.GONE)
            layout_disconnected.setVisibility(View.VISIBLE);
        else
            noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
    }

    @Override
    public void onClick(View v) {
        // Back pops the back stack when it has entries, revealing the hidden parent list. At the
        // root it finishes the host activity.
        if (v == textView_back_action || v == btn_crm_back) {

            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else if (v == button_retry) {
            // Retry marks the load as a refresh so that onPreExecute clears stale rows and shows
            // the progress bar.
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                isPageRefresh = true;
                onRunMainTask();
            } else {
                onNoWifiLayoutVisible();
            }
        } else if (v == btn_crm_back_to_dashboard) {
            if (getActivity() != null)
                getActivity().finish();
        } else if (v == textView_login) {
            // Opens the cart for a result; its return codes are handled like those from the
            // product list.
            Intent intent = new Intent(context, CRMCartList.class);
            startActivityForResult(intent, REQUEST_INTENT_TO_PRODUCT_LIST);
        } else if (v == btn_crm_search) {
            startActivityForResult(new Intent(context, CRMProSearchList.class), REQUEST_INTENT_TO_SEARCH_LIST);
        }
    }

    /**
     * The tapped tile's views are the data source: the title view's text is the album name, and
     * its content description is the album id.
     */
    @Override
    public void onCRM1stLVLAlbumClick(View view, int position) {
        TextView textView = (TextView) view.findViewById(R.id.textView_quantity);
        TextView textView_gallery_title = (TextView) view.findViewById(R.id.textView_gallery_title);

        // A quantity description that is present and not "0" opens a nested album list; otherwise
        // the album's products open in CRMAllProductList.
        if (textView.getContentDescription() != null && !textView.getContentDescription().equals("0")) {
            FragmentUtil fragmentUtil = new FragmentUtil();
            // Looks up an existing fragment by tag through FragmentUtil, and creates a new
            // instance when none is found.
            Fragment fragment = fragmentUtil.getFragmentByTagName(fragmentManager, "fragment_2nd_album");

            if (fragment == null)
                fragment = new CRMProductAlbumList();

            FragmentTransaction fts = fragmentManager.beginTransaction();
            fts.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            Bundle args = new Bundle();

            args.putString("intent_crm_token", token_string);
            args.putString(INTENT_SUB_ALBUM_NAME, textView_gallery_title.getText().toString());
            args.putString(INTENT_SUB_ALBUM_ID, textView_gallery_title.getContentDescription().toString());

            fragment.setArguments(args);

            // The new fragment is added on top with a back-stack entry while this one is only
            // hidden, so pressing back shows it again with its views and list intact.
            fts.add(R.id.layout_fragment, fragment, "fragment_2nd_album");
            fts.addToBackStack(null);
            fts.hide(this);

            fts.commit();

            fragmentUtil.printActivityFragmentList(fragmentManager);
        } else {
            Intent intent = new Intent(context, CRMAllProductList.class);
            intent.putExtra("intent_crm_token", token_string);
            intent.putExtra("intent_crm_based_album_id", textView_gallery_title.getContentDescription().toString());
            intent.putExtra("intent_crm_based_album_title", textView_gallery_title.getText().toString());

            startActivityForResult(intent, REQUEST_INTENT_TO_PRODUCT_LIST);
        }
    }

    /**
     * The adapter calls this for load-more. For example, when page 1 returns 10 rows, item_limit
     * becomes 10; if the adapter reports 10 items, page 2 is requested. Otherwise the adapter's
     * loading flag is cleared and nothing loads.
     */
    @Override
    public void onCRM1stLVLAlbumScroll() {
        if (item_limit >= crmp1lvlAdapter.getItemCount()) {
            if (isPageContinueLoaded) {
                loadPage++;

                // Marks this as paging, so onPreExecute appends a footer instead of clearing the
                // list.
                isPageRefresh = false;

                if (!album_id.trim().isEmpty())
                    new CRMAllProductTask().execute("https://www.shop-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/" + album_id + "/subCategory/" + loadPage, UniversalVariable.android_device_id, token_string);
                else
                    new CRMAllProductTask().execute("https://www.shop-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/mainCategory/" + loadPage, UniversalVariable.android_device_id, token_string);
            }
        } else {
            crmp1lvlAdapter.loading_status = false;
        }
    }

    @Override
    public void onRefresh() {
        // The spinner runs for a fixed 2 seconds before the reload starts. The reload then clears
        // the old rows and shows its own progress bar.
        layout_refresh.setRefreshing(true);

        new Handler().postDelayed(() -> {
            layout_refresh.setRefreshing(false);

            isPageRefresh = true;
            onRunMainTask();
        }, 2000);
    }


    /**
     * Hooks the adapter's item taps and load-more requests back to this fragment.
     */
    void onSetAdapterFunction(CRMProAlbumAdapter adapterFunc) {
        adapterFunc.setOnItemClickListener(this);
        adapterFunc.setOnLoadMoreListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes route token failure, order-list and the return code to
        // ActivityRequestCode helpers on the host activity. Only the product-list code also
        // finishes the host activity on CRM_RETURN_CANCELLED, and every branch is skipped once the
        // fragment is detached.
        if (requestCode == REQUEST_INTENT_TO_PRODUCT_LIST) {
            if (resultCode == ActivityRequestCode.CRM_RETURN_CANCELLED) {
                if (getActivity() != null)
                    getActivity().finish();
            } else if (resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED) {
                if (getActivity() != null) {
                    arc.onReturnActivityForTokenFailed(getActivity());
                }
            } else if (resultCode == ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST) {
                if (getActivity() != null)
                    arc.onReturnActivityForViewOrderList(getActivity());
            } else if (resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL) {
                if (getActivity() != null)
                    arc.onReturnBackFromPayPal(getActivity());
            }
        } else if (requestCode == REQUEST_INTENT_TO_SEARCH_LIST) {
            if (resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED) {
                if (getActivity() != null) {
                    arc.onReturnActivityForTokenFailed(getActivity());
                }
            } else if (resultCode == ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST) {
                if (getActivity() != null)
                    arc.onReturnActivityForViewOrderList(getActivity());
            } else if (resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL) {
                if (getActivity() != null)
                    arc.onReturnBackFromPayPal(getActivity());
            }
        }
    }

    /**
     * Nothing runs when the notice dialog is cancelled.
     */
    @Override
    public void onCancelHandleListener() {

    }
}
