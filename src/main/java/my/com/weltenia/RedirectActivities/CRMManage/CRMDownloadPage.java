/*
 * Shows a paged list of downloadable CRM files, either for the whole merchant or for one product
 * when a product id comes with the intent. onRunMainTask asks for page 1, and
 * onCRMFullProductScroll, a callback of the adapter's interface, asks for each later page. Each
 * request runs in CRMDownloadListTask, which posts a form with the device id and token and appends
 * the JSON rows to crm_download_list, the list the adapter shows. The fields loadPage, item_limit,
 * isPageRefresh and isPageContinueLoaded are shared by these methods and the task. They decide
 * whether a request clears the list or adds a loading row, and whether more pages are asked for.
 */
package my.com.weltenia.RedirectActivities.CRMManage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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
import my.com.weltenia.Helper.FontManager;
import my.com.weltenia.Helper.MCrypt;
import my.com.weltenia.PublicClassCall.ActivityRequestCode;
import my.com.weltenia.PublicClassCall.ContactDialog;
import my.com.weltenia.PublicClassCall.NoticeDialog;
import my.com.weltenia.PublicClassCall.SavedCRMData;
import my.com.weltenia.PublicClassCall.Utils;
import my.com.weltenia.R;
import my.com.weltenia.RedirectActivities.CRMManage.CRMAdapter.CRMDownloadAdapter;
import my.com.weltenia.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity receives the click, swipe-refresh, notice-cancel and adapter callbacks, so every
 * event of this screen ends in a method below.
 */
public class CRMDownloadPage extends AppCompatActivity implements
        View.OnClickListener,
        CRMDownloadAdapter.OnDownloadItemSetAction,
        SwipeRefreshLayout.OnRefreshListener,
        NoticeDialog.onSetCancelAction {

    RelativeLayout layout_content, layout_header_menu, layout_no_data, layout_disconnected;

    /**
     * Extra keys read in onCreate. Without a title, the sixth entry of crm_menu_array is shown.
     * Without a product id, the merchant-wide download URL is used.
     */
    public static final String INTENT_CRM_DOWNLOAD_PAGE_TITLE = "intent_crm_download_page_title";
    public static final String INTENT_CRM_PRO_ID = "intent_crm_pro_id";

    Bundle bundle;

    TextView textView_back_action, textView_bar_title,
            textView_font_sign, textView_data_plain;

    ImageView imageView_more_menu;

    Typeface typefaceFA;

    CRMDownloadAdapter crmdAdapter;

    /**
     * One map per file with the keys category, id, title, size and url. While a further page
     * loads, a null entry at the end stands for the loading row.
     */
    ArrayList<HashMap<String, String>> crm_download_list;

    ContactDialog contactDialog;

    LinearLayoutManager llManager;

    ActivityRequestCode arc;

    SavedCRMData scd;

    /**
     * Read from SavedCRMData in onCreate and sent as the token field with every page request.
     */
    String token_string = "";

    RecyclerView recyclerView_item_list;

    SwipeRefreshLayout layout_refresh;

    ProgressBar progressBar_loading;

    Button button_retry;

    NoticeDialog dialogNotice;

    String page_title = "";

    String pro_id = "";

    Handler handler;

    /**
     * Page of the last request. onRunMainTask sets it back to 1, each scroll load raises it, and
     * an empty page lowers it again, so the next scroll asks for that same page once more.
     */
    int loadPage = 1;

    /**
     * isPageContinueLoaded goes false after an empty body or a failed request, which stops scroll
     * loads until onRunMainTask sets it again. isPageRefresh makes onPreExecute clear the list and
     * show the full spinner instead of adding a loading row.
     */
    boolean isPageContinueLoaded = true, isPageRefresh = false;

    /**
     * Row count after the last non-empty page; onRunMainTask resets it to 0.
     */
    int item_limit = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_list);

        // Get CRM page title
        bundle = getIntent().getExtras();
        // With no extras, page_title and pro_id keep their empty defaults, so the fallback title
        // and the merchant URL are used.
        if (bundle != null) {
            if (bundle.containsKey(INTENT_CRM_DOWNLOAD_PAGE_TITLE)) {
                page_title = bundle.getString(INTENT_CRM_DOWNLOAD_PAGE_TITLE);
            }

            if (bundle.containsKey(INTENT_CRM_PRO_ID)) {
                pro_id = bundle.getString(INTENT_CRM_PRO_ID);
            }
        }

        contactDialog = new ContactDialog(this, this);

        scd = new SavedCRMData(this);

        token_string = scd.onFindCRMToken();

        dialogNotice = new NoticeDialog(this);
        dialogNotice.onGetCancelActionInterface(this);

        layout_content = (RelativeLayout) findViewById(R.id.layout_content);
        layout_header_menu = (RelativeLayout) findViewById(R.id.layout_header_menu);
        layout_no_data = (RelativeLayout) findViewById(R.id.layout_no_data);
        layout_disconnected = (RelativeLayout) findViewById(R.id.layout_disconnected);

        textView_back_action = (TextView) findViewById(R.id.textView_back_action);
        textView_bar_title = (TextView) findViewById(R.id.textView_bar_title);
        textView_font_sign = (TextView) findViewById(R.id.textView_font_sign);
        textView_data_plain = (TextView) findViewById(R.id.textView_data_plain);

        imageView_more_menu = (ImageView) findViewById(R.id.imageView_more_menu);

        layout_refresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        recyclerView_item_list = (RecyclerView) findViewById(R.id.recyclerView_item_list);
        button_retry = (Button) findViewById(R.id.button_retry);
        progressBar_loading = (ProgressBar) findViewById(R.id.progressBar_loading);

        layout_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);

        layout_refresh.setOnRefreshListener(this);

        Utils.darkStatusBar(this, R.color.olive_3D4958);
        layout_header_menu.setBackgroundColor(ContextCompat.getColor(this, R.color.olive_3D4958));

        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        textView_back_action.setTypeface(typefaceFA);

        if (!page_title.trim().isEmpty())
            textView_bar_title.setText(page_title);
        else
            textView_bar_title.setText(getResources().getStringArray(R.array.crm_menu_array)[5]);

        crm_download_list = new ArrayList<>();

        arc = new ActivityRequestCode();

        textView_font_sign.setText(getResources().getString(R.string.fa_download));
        textView_font_sign.setTypeface(typefaceFA);

        textView_data_plain.setText("No Download Available");

        llManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);

        // The first load runs with isPageRefresh false and no adapter yet, so onPreExecute only
        // shows the full-screen spinner.
        onRunMainTask();

        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        imageView_more_menu.setOnClickListener(this);

        layout_refresh.setOnRefreshListener(this);
    }

    /**
     * Reloads from page 1 when the network is up, resetting the paging state first. The task
     * parameters are the URL, the device id and the token, in the order doInBackground reads them.
     */
    void onRunMainTask() {
        if (CheckNetworkStatus.isNetworkAvailable(this)) {

            loadPage = 1;

            item_limit = 0;

            isPageContinueLoaded = true;

            // An empty product id selects the merchant-wide list; otherwise the list is scoped to
            // that product.
            if (pro_id.trim().isEmpty()) {
                new CRMDownloadListTask().execute("https://crm-service.example/customer/native_api/v2/" +
                                "merchant/"+
                                UniversalVariable.company_id + "/crm/download/"+ 1,
                        UniversalVariable.android_device_id, token_string);
            }
            else {
                new CRMDownloadListTask().execute("https://crm-service.example/customer/native_api/v2/" +
                                "merchant/"+
                                UniversalVariable.company_id +
                                "/crm/product/"+pro_id +
                                "/download/"+ 1,
                        UniversalVariable.android_device_id, token_string);
            }
        }
        else {
            // When offline, hides the content and shows the disconnected layout. If that layout is
            // already showing, for example after pressing retry while still offline, a notice
            // dialog is shown instead.
            if (layout_content.getVisibility() == View.VISIBLE)
                layout_content.setVisibility(View.GONE);

            if (layout_disconnected.getVisibility() == View.GONE)
                layout_disconnected.setVisibility(View.VISIBLE);
            else
                dialogNotice.onSetNoticeDialogTitle("Notice", getResources()
                        .getString(R.string.check_connection));
        }
    }

    @Override
    public void onClick(View view) {

        if (view == textView_back_action){
            finish();
        }
        else if (view == button_retry) {
            // Marks the reload as a refresh, so the task hides the disconnected and no-data
            // layouts and clears any old rows.
            isPageRefresh = true;
            onRunMainTask();
        }
        else if (view == imageView_more_menu) {
            contactDialog.onDialogShow();
        }
    }

    @Override
    public void onCRMFullProductScroll() {
        // Asks for a further page only while the adapter count is no higher than item_limit and
        // paging has not stopped. Example, if the adapter counts one item per list entry: after 10
        // rows, item_limit is 10 and the count is 10, so page 2 is requested. While it loads, the
        // null row makes the count 11, and a repeated call takes the else branch.
        if (item_limit >= crmdAdapter.getItemCount()) {
            if (isPageContinueLoaded) {

                loadPage += 1;

                // A scroll load appends a loading row rather than clearing the list.
                isPageRefresh = false;

                if (pro_id.trim().isEmpty()) {
                    new CRMDownloadListTask().execute("https://crm-service.example/customer/native_api/v2/" +
                                    "merchant/" +
                                    UniversalVariable.company_id + "/crm/download/" + loadPage,
                            UniversalVariable.android_device_id, token_string);
                }
                else {
                    new CRMDownloadListTask().execute("https://crm-service.example/customer/native_api/v2/" +
                                    "merchant/" +
                                    UniversalVariable.company_id +
                                    "/crm/product/" +
                                    pro_id + "/download/" + loadPage,
                            UniversalVariable.android_device_id, token_string);
                }
            }
        }
        else {
            // Only clears the adapter's loading_status flag; no request is made.
            crmdAdapter.loading_status = false;
        }
    }

    @Override
    public void onCRMProItemClick(View v, int p) {
        TextView textView_file_name = (TextView) v.findViewById(R.id.textView_file_name);
        // The link is read from the content description of the tapped row's file-name view. Links
        // ending in pdf go through a chooser with the application/pdf type, and NO_HISTORY keeps
        // the opened viewer out of the back stack.
        if (textView_file_name.getContentDescription().toString().endsWith("pdf")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(textView_file_name.getContentDescription().toString()),
                    "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            try {
                startActivity(Intent.createChooser(intent, "Choose file reader application"));
            }
            catch (ActivityNotFoundException e) {
                // If no activity takes the typed intent, the same link is sent again with setData,
                // which drops the explicit type.
                Toast.makeText(this, "PDF file is not found", Toast.LENGTH_SHORT).show();
                intent.setData(Uri.parse(textView_file_name.getContentDescription().toString()));
                startActivity(intent);
            }
        }
        else {
            // Any other link is handed to whatever app handles a plain ACTION_VIEW of that URI.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(textView_file_name.getContentDescription().toString()));
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Keeps the swipe spinner for two seconds, then hides it and reloads page 1 as a refresh,
        // which clears the list before the new rows arrive.
        layout_refresh.setRefreshing(true);

        new Handler().postDelayed(() -> {

            layout_refresh.setRefreshing(false);

            isPageRefresh = true;

            onRunMainTask();
        }, 2000);
    }

    /**
     * Nothing happens when the notice dialog is cancelled.
     */
    @Override
    public void onCancelHandleListener() {
    }

    /**
     * Registers this activity for the adapter's click and scroll callbacks; onPostExecute calls it
     * once, when the adapter is created.
     */
    void onSetDownloadAdapterAction(CRMDownloadAdapter cda) {
        cda.setOnDownloadItemSetAction(this);
    }

    /**
     * Handles one page request. onPreExecute prepares the screen on the UI thread, doInBackground
     * posts the form and returns the body or an "Exception: " text, and onPostExecute turns the
     * result into rows or into an empty, error or token-expired state.
     */
    private class CRMDownloadListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isPageRefresh) {

                progressBar_loading.setVisibility(View.VISIBLE);

                if (layout_disconnected.getVisibility() == View.VISIBLE)
                    layout_disconnected.setVisibility(View.GONE);

                if (layout_no_data.getVisibility() == View.VISIBLE)
                    layout_no_data.setVisibility(View.GONE);

                // Clears the old rows before new ones arrive; with no adapter yet, there is
                // nothing shown to clear.
                if (crmdAdapter != null && crm_download_list.size() > 0) {
                    crm_download_list.clear();
                    crmdAdapter.notifyDataSetChanged();
                }
            }
            else {
                if (crmdAdapter != null) {
                    if (crm_download_list.size() > 0) {
                        // The null entry is the loading row that onPostExecute removes again. The
                        // insert notice is posted through a Handler made on the UI thread, so it
                        // runs after this call returns.
                        crm_download_list.add(null);
                        handler = new Handler();
                        Runnable r = () -> crmdAdapter.notifyItemInserted(crm_download_list.size() - 1);
                        handler.post(r);
                    }
                    else
                        progressBar_loading.setVisibility(View.VISIBLE);
                }
                else
                    progressBar_loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCryptPayload = new MCrypt();
                // The form body has three URL-encoded fields: payload, a fixed string encrypted by
                // MCrypt and turned to hex; device_id from strings[1]; and token from strings[2].
                String payload = URLEncoder.encode("payload", "UTF-8")
                        + "=" + URLEncoder.encode(
                                MCrypt.bytesToHex(mCryptPayload.encrypt("PAYLOAD_SECRET_PLACEHOLDER")),
                        "UTF-8");

                payload += "&" + URLEncoder.encode("device_id", "UTF-8")
                        + "=" + URLEncoder.encode(strings[1], "UTF-8");

                payload += "&" + URLEncoder.encode("token", "UTF-8")
                        + "=" + URLEncoder.encode(strings[2], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection urlConnection = url.openConnection();
                // Both waits are 15 seconds; a timeout throws and ends in the catch below like any
                // other failure.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                // Enabling output makes an HTTP connection send the written body as a POST.
                urlConnection.setDoOutput(true);
                OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
                osw.write(payload);
                osw.flush();
                BufferedReader bufferedReader
                        = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder out = new StringBuilder();
                String line;

                // Lines are joined without separators, which JSON parsing does not need.
                while ((line = bufferedReader.readLine()) != null) {
                    out.append(line);
                }

                // A literal "null" body is turned into an empty string, which onPostExecute treats
                // as no data.
                return out.toString().equals("null") ? "" : out.toString();
            }
            catch (Exception e) {
                e.printStackTrace();
                // The "Exception" prefix is the marker that onPostExecute tests; a null message
                // gives "Exception: null".
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.i("crm_download", s);

            // Removes the last entry, the null loading row added when the list already had rows.
            // After a refresh the list is empty, so the full-screen spinner is hidden instead.
            if (crmdAdapter != null) {
                if (crm_download_list.size() > 0) {
                    crm_download_list.remove(crm_download_list.size() - 1);
                    // After the removal, the new size equals the index of the removed row. For
                    // example, 11 entries become 10, and row 10 is reported removed.
                    crmdAdapter.notifyItemRemoved(crm_download_list.size());
                    crmdAdapter.loading_status = false;
                }
                else
                    progressBar_loading.setVisibility(View.GONE);
            } else
                progressBar_loading.setVisibility(View.GONE);

            // An empty body stops further scroll loads; the rows already shown stay.
            if (s.trim().isEmpty()) {
                Toast.makeText(CRMDownloadPage.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            }
            else if (s.startsWith("Exception")) {
                Toast.makeText(CRMDownloadPage.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
                // The disconnected layout holds the retry button, which reloads from page 1 as a
                // refresh.
                layout_disconnected.setVisibility(View.VISIBLE);
            }
            else {
                try {
                    JSONObject jso = new JSONObject(s);
                    // A status other than "1" is read as an error whose data object says whether
                    // the token expired.
                    if (jso.getString("status").equals("1")) {

                        JSONArray jsonArray = jso.getJSONArray("data");

                        if (jsonArray.length() >= 1) {

                            isPageContinueLoaded = true;

                            if (layout_content.getVisibility() == View.GONE)
                                layout_content.setVisibility(View.VISIBLE);

                            if (layout_refresh.getVisibility() == View.GONE)
                                layout_refresh.setVisibility(View.VISIBLE);

                            // Each object must have all five keys. A missing key throws
                            // JSONException, the catch shows a toast, and rows added before it
                            // stay in the list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);

                                HashMap<String, String> item_list = new HashMap<>();

                                item_list.put("category", object.getString("category"));
                                item_list.put("id", object.getString("id"));
                                item_list.put("title", object.getString("title"));
                                item_list.put("size", object.getString("size"));
                                item_list.put("url", object.getString("url"));

                                crm_download_list.add(item_list);
                            }

                            // The first non-empty page creates the adapter and wires its
                            // callbacks; later pages only notify it.
                            if (crmdAdapter != null)
                                crmdAdapter.notifyDataSetChanged();
                            else {
                                crmdAdapter = new CRMDownloadAdapter(CRMDownloadPage.this, crm_download_list);
                                recyclerView_item_list.setAdapter(crmdAdapter);

                                // Set download interface for download page
                                onSetDownloadAdapterAction(crmdAdapter);
                            }

                            // item_limit is the number of rows loaded, so only the loading row of a
                            // running request puts the adapter count above it.
                            item_limit = crm_download_list.size();
                        }
                        else {
                            // An empty page shows the no-data layout only if nothing has been
                            // loaded yet. Example: if page 3 comes back empty, loadPage drops to
                            // 2, and the next scroll asks for page 3 again.
                            if (crm_download_list.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);

                                if (layout_refresh.getVisibility() == View.VISIBLE)
                                    layout_refresh.setVisibility(View.GONE);
                            }

                            loadPage -= 1;
                        }
                    }
                    else {
                        JSONObject dataObj = jso.getJSONObject("data");
                        // A token_expired value of "1" hands the response to
                        // ActivityRequestCode.onReturnJSONForTokenFailed; any other value changes
                        // nothing on screen.
                        if (dataObj.getString("token_expired").equals("1"))
                            arc.onReturnJSONForTokenFailed(CRMDownloadPage.this, jso);
                    }
                }
                catch (JSONException je) {
                    // A body that is not the expected JSON shows the data-exception toast instead
                    // of rows.
                    je.printStackTrace();
                    Toast.makeText(CRMDownloadPage.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
