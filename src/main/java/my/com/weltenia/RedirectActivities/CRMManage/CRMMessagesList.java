/*
 * Shows a paged list of CRM messages fetched from a remote service, with swipe-to-refresh, a retry
 * button, load-more paging and a tap-through to a detail fragment. onCreateView wires the views
 * and starts the first fetch through onRunMainTask. onRunMainTask resets paging and runs
 * CRMMsgTask for page 1, and the adapter calls back into onCRMMSGLoadMore for later pages.
 * CRMMsgTask posts the device id and stored token, then parses the JSON reply into crm_msg_list,
 * the same list object the adapter displays. The fields loadPage, item_limit, isPageContinueLoaded
 * and isPageRefresh carry paging state between these calls, and isPageRefresh decides whether a
 * fetch clears the list or appends a loading row.
 */
package my.com.weltenia.RedirectActivities.CRMManage;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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

import de.hdodenhof.circleimageview.CircleImageView;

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
import my.com.weltenia.PublicClassCall.ContactDialog;
import my.com.weltenia.PublicClassCall.NoticeDialog;
import my.com.weltenia.PublicClassCall.SavedCRMData;
import my.com.weltenia.PublicClassCall.Utils;
import my.com.weltenia.R;
import my.com.weltenia.RedirectActivities.CRMManage.CRMAdapter.CRMMessagesAdapter;
import my.com.weltenia.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the adapter's load-more and click listener, the swipe refresh listener
 * and the notice dialog's cancel callback.
 */
public class CRMMessagesList extends Fragment implements View.OnClickListener, CRMMessagesAdapter.onCRMMessageList,
        SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction {
    /**
     * Set in onAttach, which runs before onCreateView, and used there for inflating, fonts,
     * dialogs and toasts.
     */
    Context context;
    FragmentManager fragmentManager;

    /**
     * Read from SavedCRMData in onCreateView and sent as the token field of every page request.
     */
    String token_string = "";
    Handler handler;

    RelativeLayout layout_content, layout_header_menu, layout_no_data, layout_disconnected;
    TextView textView_back_action, textView_bar_title, textView_font_sign, textView_data_plain;
    ImageView imageView_more_menu;
    Button button_retry;
    ProgressBar progressBar_loading;
    Typeface typefaceFA, typefaceIF;

    RecyclerView recyclerView_item_list;
    SwipeRefreshLayout layout_refresh;
    LinearLayoutManager llManager;
    CRMMessagesAdapter crmmAdapter;
    /**
     * The adapter is built over this same list, so every add, remove or clear here must be
     * followed by an adapter notify. A null entry at the end stands for the loading row while a
     * further page is fetched.
     */
    ArrayList<HashMap<String, String>> crm_msg_list;
    SavedCRMData scd;

    /**
     * Number of the page most recently requested. It is stepped back by one when a reply is empty,
     * fails or has no items, so it stays on the last page that returned data.
     */
    int loadPage = 1;
    /**
     * List size after the last page that returned items; onCRMMSGLoadMore compares it with the
     * adapter's count to tell whether a request is already pending.
     */
    int item_limit = 0;
    /**
     * isPageContinueLoaded gates load-more requests; isPageRefresh set to true makes the next
     * fetch clear the list and show the full progress bar instead of appending a loading row.
     */
    boolean isPageContinueLoaded = true,
            isPageRefresh = false;

    NoticeDialog noticeDialog;
    ContactDialog contactDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates through the context saved in onAttach rather than the inflater passed in.
        View v = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);

        layout_content = (RelativeLayout) v.findViewById(R.id.layout_content);
        layout_header_menu = (RelativeLayout) v.findViewById(R.id.layout_header_menu);
        layout_no_data = (RelativeLayout) v.findViewById(R.id.layout_no_data);
        layout_disconnected = (RelativeLayout) v.findViewById(R.id.layout_disconnected);

        textView_back_action = (TextView) v.findViewById(R.id.textView_back_action);
        textView_bar_title = (TextView) v.findViewById(R.id.textView_bar_title);
        textView_font_sign = (TextView) v.findViewById(R.id.textView_font_sign);
        textView_data_plain = (TextView) v.findViewById(R.id.textView_data_plain);

        imageView_more_menu = (ImageView) v.findViewById(R.id.imageView_more_menu);
        layout_refresh = (SwipeRefreshLayout) v.findViewById(R.id.layout_refresh);
        recyclerView_item_list = (RecyclerView) v.findViewById(R.id.recyclerView_item_list);
        button_retry = (Button) v.findViewById(R.id.button_retry);
        progressBar_loading = (ProgressBar) v.findViewById(R.id.progressBar_loading);

        // The status bar colour and contactDialog are only set up when the fragment has an
        // activity; the more-menu click later uses contactDialog.
        if(getActivity() != null) {
            Utils.darkStatusBar(getActivity(), R.color.olive_3D4958);

            contactDialog = new ContactDialog(getActivity(), context);
        }

        // Assign view
        layout_header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.olive_3D4958));

        typefaceFA = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        typefaceIF = FontManager.getTypeface(context, "latest-icofont.ttf");

        textView_back_action.setTypeface(typefaceFA);
        textView_bar_title.setText(getResources().getString(R.string.messages_title));

        crm_msg_list = new ArrayList<HashMap<String, String>>();

        textView_font_sign.setText(getResources().getString(R.string.fa_message_ico));
        textView_font_sign.setTypeface(typefaceIF);
        textView_data_plain.setText("No messages");

        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);

        fragmentManager = getFragmentManager();
        scd = new SavedCRMData(context);
        // The token must be read before onRunMainTask below, since the first request sends it.
        token_string = scd.onFindCRMToken();

        noticeDialog = new NoticeDialog(context);
        // Registers this fragment for the dialog's cancel callback, which onCancelHandleListener
        // leaves empty.
        noticeDialog.onGetCancelActionInterface(this);

        // The first fetch runs with isPageRefresh still false and no adapter, so onPreExecute
        // takes the append branch and shows the full progress bar.
        onRunMainTask();

        // Assign event
        textView_back_action.setOnClickListener(this);
        imageView_more_menu.setOnClickListener(this);
        button_retry.setOnClickListener(this);

        layout_refresh.setOnRefreshListener(this);

        return v;
    }

    /**
     * Starts a fetch only when the network is available, always for page 1 with paging state
     * reset. It leaves isPageRefresh alone, so callers set it first to choose between clearing and
     * appending.
     */
    void onRunMainTask(){
        if(CheckNetworkStatus.isNetworkAvailable(context)) {
            loadPage = 1;
            item_limit = 0;
            isPageContinueLoaded = true;

            new CRMMsgTask().execute(
                    "https://api.merchant-portal.example/customer/native_api/v2/merchant/"
                            + UniversalVariable.company_id + "/crm/message/1",
                    UniversalVariable.android_device_id,
                    token_string
            );
        } else {
            onNoWifiLayoutVisible();
        }
    }

    /**
     * Offline the first time: the content is hidden and the disconnected layout shown. If that
     * layout is already showing, as when retry is pressed while still offline, a notice dialog is
     * shown instead.
     */
    void onNoWifiLayoutVisible(){
        if(layout_content.getVisibility() == View.VISIBLE){
            layout_content.setVisibility(View.GONE);
        }
        if(layout_disconnected.getVisibility() == View.GONE){
            layout_disconnected.setVisibility(View.VISIBLE);
        } else {
            noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
        }
    }

    @Override
    public void onClick(View v) {
        // Back pops this fragment's back stack when it has entries, otherwise it closes the
        // activity.
        if (v == textView_back_action) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else if(v == imageView_more_menu) {
            contactDialog.onDialogShow();
        } else if(v == button_retry) {
            // Retry clears the list and hides the disconnected and no-data layouts through the
            // refresh branch of onPreExecute.
            isPageRefresh = true;
            onRunMainTask();
        }
    }

    @Override
    public void onCRMMSGLoadMore() {
        // Worked example: page 1 returns 10 items, so item_limit becomes 10. The adapter holds 10,
        // so page 2 is requested. While it loads, the loading row makes the count 11, so no second
        // request starts. If page 2 adds 10 more, the list holds 20 and item_limit becomes 20.
        if(item_limit >= crmmAdapter.getItemCount()){
            if(isPageContinueLoaded) {
                // Incremented before the request; onPostExecute steps it back if the page brings
                // nothing, so the same page is asked for next time.
                loadPage++;
                isPageRefresh = false;

                new CRMMsgTask().execute(
                        "https://api.merchant-portal.example/customer/native_api/v2/merchant/"
                                + UniversalVariable.company_id + "/crm/message/" + loadPage,
                        UniversalVariable.android_device_id,
                        token_string
                );
            }
        } else {
            // Clears the adapter's loading_status without starting a request.
            crmmAdapter.loading_status = false;
        }
    }

    /**
     * Passes the row's data to the detail fragment by reading it back from the tapped row's views:
     * the picture and the date come from content descriptions, the message text from the title.
     * Each content description must be non-null, or toString throws.
     */
    @Override
    public void onCRMMSGClick(View view, int position) {
        CircleImageView circleImageView_message_preview = (CircleImageView) view.findViewById(R.id.circle_image_message_preview);
        TextView textView_message_title = (TextView) view.findViewById(R.id.textView_message_title);
        TextView textView_message_date = (TextView) view.findViewById(R.id.textView_message_date);

        // onNavigate to CRMMessageDetails class
        FragmentUtil fUtil = new FragmentUtil();
        // An existing fragment under this tag is reused; otherwise a new CRMMessageDetails is
        // made.
        Fragment crmMSGD = fUtil.getFragmentByTagName(fragmentManager, "fragment_crm_msg_details");

        if(crmMSGD == null){
            crmMSGD = new CRMMessageDetails();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        Bundle bundle = new Bundle();
        bundle.putString("crm_msg_full_img", circleImageView_message_preview.getContentDescription().toString());
        bundle.putString("crm_msg_date", textView_message_date.getContentDescription().toString());
        bundle.putString("crm_msg_full_desc", textView_message_title.getText().toString());
        crmMSGD.setArguments(bundle);

        // The detail fragment is added on top and this list only hidden, not replaced, so its
        // view, rows and scroll position survive; the back stack entry lets back return to it.
        transaction.add(R.id.layout_fragment, crmMSGD, "fragment_crm_msg_details");
        transaction.addToBackStack(null);
        transaction.hide(this);
        transaction.commit();

        fUtil.printActivityFragmentList(fragmentManager);
    }

    /**
     * Keeps the swipe spinner for 2000 ms, then stops it and refetches page 1 with isPageRefresh
     * set, so the list is cleared and the full progress bar shows while the request runs.
     */
    @Override
    public void onRefresh() {
        layout_refresh.setRefreshing(true);

        new Handler().postDelayed(() -> {
            layout_refresh.setRefreshing(false);
            isPageRefresh = true;

            onRunMainTask();
        }, 2000);
    }

    @Override
    public void onCancelHandleListener() {
        // Not used
    }

    /**
     * Called once, when the adapter is first created, to route its clicks and load-more calls to
     * this fragment.
     */
    void onSetAdapterAction(CRMMessagesAdapter crmmAdapter) {
        crmmAdapter.onSetMessageClickAction(CRMMessagesList.this);
    }

    /**
     * Takes three parameters in order: the page URL, the device id and the token. The task runs on
     * the main thread before and after the request and on a worker thread for the request itself.
     */
    private class CRMMsgTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Refresh path: shows the full progress bar, hides the error layouts and empties the
            // list so the new page 1 replaces it.
            if(isPageRefresh) {
                progressBar_loading.setVisibility(View.VISIBLE);

                if(layout_disconnected.getVisibility() == View.VISIBLE) {
                    layout_disconnected.setVisibility(View.GONE);
                }
                if(layout_no_data.getVisibility() == View.VISIBLE){
                    layout_no_data.setVisibility(View.GONE);
                }
                if(crmmAdapter != null) {
                    if(crm_msg_list.size() > 0){
                        crm_msg_list.clear();
                        crmmAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Append path: with rows already present a null loading row goes on the end; with
                // no rows or no adapter this is a first load, so the full progress bar shows
                // instead.
                if(crmmAdapter != null) {
                    if (crm_msg_list.size() > 0) {
                        crm_msg_list.add(null);

                        handler = new Handler();
                        // Posted rather than called directly, so the notify runs after the current
                        // call returns. The new row is the last one, at index size - 1.
                        Runnable runnable = () -> crmmAdapter.notifyItemInserted(crm_msg_list.size() - 1);
                        handler.post(runnable);
                    } else {
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends a form-encoded body with three fields: payload, MCrypt-encrypted and
            // hex-encoded, then device_id and token. Any exception, including a timeout, returns a
            // string starting with "Exception: ", which onPostExecute checks for. A body reading
            // exactly null is returned as empty.
            try {
                MCrypt mCrypt = new MCrypt();
                String payload = "YOUR_PAYLOAD_SECRET";

                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt(payload)), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");

                // Defined URL where to send data
                URL url = new URL(params[0]);

                // Send POST data request
                URLConnection conn = url.openConnection();
                // Connecting and reading are each limited to 15000 ms; going past either throws
                // into the catch below.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // Enabling output and writing a body makes the HTTP connection send a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                // readLine drops line breaks, so a reply spread over several lines is joined into
                // one string before parsing.
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A reply that arrives after the page was left has no screen to fill, and getResources()
            // would throw.
            if(!isAdded()) return;

            Log.i("msg_list", s);

            // Removes the last element as the loading row when the list is non-empty. After a
            // refresh the list was cleared, so the progress bar is hidden instead. Example: 10
            // rows plus the loading row make 11, index 10 is removed, and notifyItemRemoved gets
            // the new size 10, which is that same index.
            if(crmmAdapter != null){
                if (crm_msg_list.size() > 0) {
                    crm_msg_list.remove(crm_msg_list.size() - 1);
                    crmmAdapter.notifyItemRemoved(crm_msg_list.size());

                    crmmAdapter.loading_status = false;
                } else {
                    progressBar_loading.setVisibility(View.GONE);
                }
            } else {
                progressBar_loading.setVisibility(View.GONE);
            }

            // An empty response shows a toast and leaves the layouts as they are. It and a failure
            // step loadPage back, so the next load-more asks for the same page again.
            if(s.trim().isEmpty()){
                Toast.makeText(context, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                loadPage -= 1;
            } else {
                if(s.startsWith("Exception")){
                    Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    // Shows the disconnected layout over the current content without hiding it.
                    layout_disconnected.setVisibility(View.VISIBLE);
                    loadPage -= 1;
                } else {
                    JSONObject jo = null;

                    try {
                        jo = new JSONObject(s);
                        String status = jo.getString("status");

                        // Status "1" means the reply carries a data array of messages; any other
                        // status is read as a data object holding token_expired.
                        if(status.equals("1")) {
                            JSONArray msg_data = jo.getJSONArray("data");

                            if(msg_data.length() > 0){
                                if(layout_content.getVisibility() == View.GONE) {
                                    layout_content.setVisibility(View.VISIBLE);
                                }
                                if(layout_refresh.getVisibility() == View.GONE) {
                                    layout_refresh.setVisibility(View.VISIBLE);
                                }

                                for (int y = 0; y < msg_data.length(); y++) {
                                    JSONObject msg_obj = msg_data.getJSONObject(y);

                                    HashMap<String, String> crm_msg_data = new HashMap<>();
                                    crm_msg_data.put(
                                            "id",
                                            msg_obj.getString("id")
                                    );
                                    // The two-argument fromHtml needs API 24; the test is strictly
                                    // greater than N, so API 24 and below use the one-argument
                                    // form. Either way the HTML markup is turned into plain text.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                                        crm_msg_data.put(
                                                "message",
                                                Html.fromHtml(msg_obj.getString("message"), Html.FROM_HTML_MODE_LEGACY).toString()
                                        );
                                    } else {
                                        crm_msg_data.put(
                                                "message",
                                                Html.fromHtml(msg_obj.getString("message")).toString()
                                        );
                                    }
                                    crm_msg_data.put(
                                            "date",
                                            msg_obj.getString("date")
                                    );
                                    crm_msg_data.put(
                                            "picture",
                                            msg_obj.getString("picture")
                                    );
                                    crm_msg_data.put(
                                            "thumbnail",
                                            msg_obj.getString("thumbnail")
                                    );

                                    crm_msg_list.add(crm_msg_data);
                                }

                                // The first page that brings items creates the adapter over
                                // crm_msg_list and registers this fragment; later pages only
                                // notify.
                                if (crmmAdapter != null) {
                                    crmmAdapter.notifyDataSetChanged();
                                } else {
                                    crmmAdapter = new CRMMessagesAdapter(context, crm_msg_list);
                                    recyclerView_item_list.setAdapter(crmmAdapter);

                                    onSetAdapterAction(crmmAdapter);
                                }

                                // Example: a second page of 10 on top of 10 sets item_limit to 20.
                                item_limit = crm_msg_list.size();
                            } else {
                                // The no-data layout appears only when nothing has loaded at all;
                                // an empty later page keeps the current rows.
                                if(crm_msg_list.size() == 0) {
                                    layout_no_data.setVisibility(View.VISIBLE);

                                    if(layout_refresh.getVisibility() == View.VISIBLE) {
                                        layout_refresh.setVisibility(View.GONE);
                                    }
                                }

                                loadPage -= 1;
                            }
                        } else {
                            // A missing data object or token_expired field throws JSONException,
                            // which ends in the data_exception toast.
                            JSONObject jo_data = jo.getJSONObject("data");

                            // An expired token hands control to the host activity, which must be a
                            // CRMMessagePageLoader or the cast throws.
                            if(jo_data.getString("token_expired").equals("1")) {
                                if(getActivity() != null) {
                                    ((CRMMessagePageLoader) getActivity()).onSetIntentResult();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }
}
