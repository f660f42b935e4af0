/*
 * Shows a paged list of news items in a RecyclerView. The items come from the merchant's public
 * news endpoint, or from its CRM news endpoint when a device id and token are sent. The first page
 * loads only once the fragment's view exists and the fragment has been made visible, and each
 * later page is requested when the adapter reports a scroll to the end. CRMNewsListTask posts the
 * request off the main thread, then appends parsed rows to crm_news_list or switches to the empty,
 * disconnected or error state. Pull-to-refresh and the retry button reload from page 1 after
 * clearing the list, and a reply saying the token expired is handed to the host activity.
 */
package my.com.weltenia.RedirectActivities.CRMManage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import my.com.weltenia.MainActivity;
import my.com.weltenia.PublicClassCall.ActivityRequestCode;
import my.com.weltenia.PublicClassCall.ContactDialog;
import my.com.weltenia.PublicClassCall.NoticeDialog;
import my.com.weltenia.PublicClassCall.SavedCRMData;
import my.com.weltenia.PublicClassCall.Utils;
import my.com.weltenia.R;
import my.com.weltenia.RedirectActivities.CRMManage.CRMAdapter.CRMNewsAdapter;
import my.com.weltenia.RedirectActivities.IntentFragActivity;
import my.com.weltenia.RedirectActivities.NewsFullDetail;
import my.com.weltenia.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeNews2 extends Fragment implements View.OnClickListener,CRMNewsAdapter.OnNewsListItemAction,SwipeRefreshLayout.OnRefreshListener,NoticeDialog.onSetCancelAction {
	Context context;
	CRMNewsAdapter crmNewsAdapter;
	ArrayList<HashMap<String,String>> crm_news_list;
	NoticeDialog noticeDialog;
	/**
	 * Both flags must be true before the first fetch, and they can turn true in either order,
	 * since the visibility hint may arrive before or after the view exists.
	 */
	private boolean mUserSeen = false , mViewCreated = false;
	Bundle bundle;
    
    Handler handler;
    LinearLayoutManager llManager;
	Typeface typefaceFA;
	/**
	 * frag_mode comes from INTENT_NEWS_MODE and only picks the title source. item_limit is the
	 * list length after the last page that returned rows, and it is compared with the adapter's
	 * count before paging on.
	 */
	int frag_mode = 0,item_limit = 0;
    ContactDialog contactDialog;
    ActivityRequestCode arc;

	public static final String INTENT_NEWS_MODE = "intent_crm_news_mode";
	public static final String INTENT_CRM_TOKEN = "intent_crm_token";
	/**
	 * news_mode "0" selects the public endpoint. Any other value selects the CRM endpoint with
	 * device id and token, and "1" also switches colors and adds author extras on item click.
	 */
	String tab_news_title = "",token_string = "",page_title = "",news_mode = "0";
	/**
	 * loadPage is the page number placed in the URL path, and isPageContinueLoaded stops paging
	 * after an empty or failed reply. isPageRefresh makes the next task clear the list and show
	 * the full-screen spinner instead of a footer row.
	 */
	int loadPage = 1;boolean isPageContinueLoaded = true,isPageRefresh = false;
	int shown_color = 0 ,shown_line_color = 0;
	SavedCRMData scd;
	//design UI
	RelativeLayout layout_content,layout_header_menu,layout_no_data,layout_disconnected;
	TextView textView_back_action,textView_bar_title,textView_font_sign,textView_data_plain;
	ImageView imageView_more_menu;
	ProgressBar progressBar_loading;
	SwipeRefreshLayout layout_refresh;
	RecyclerView recyclerView_item_list;
	Button button_retry;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first visible hint counts, and onDestroyView clears mUserSeen so that a rebuilt
		// view loads again when it is next shown.
		if (!mUserSeen && isVisibleToUser) {
			mUserSeen = true;
			tryViewCreatedFirstSight();
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		mViewCreated = true;
		tryViewCreatedFirstSight();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mViewCreated = false;
		mUserSeen = false;
	}

	private void tryViewCreatedFirstSight() {
		if (mUserSeen && mViewCreated) {onRunMainTask();}
	}
	
	void onRunMainTask(){
		// Starts again from page 1 with zero rows. The public endpoint gets only the URL, while
		// the CRM one also gets device id and token, which doInBackground posts as form fields.
		// Without a network, the disconnected layout is shown and nothing is fetched.
		if (CheckNetworkStatus.isNetworkAvailable(context)) {
			loadPage = 1;item_limit = 0;
			if (news_mode.equals("0")) {
				new CRMNewsListTask().execute("https://api.vendor.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/newses/" + 1);
			} else {
				new CRMNewsListTask().execute("https://api.vendor.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/newses/" + 1, UniversalVariable.android_device_id, token_string);
			}
		} else {onNoWifiLayoutVisible();}
	}
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);
        // Two argument shapes are read. With INTENT_NEWS_MODE there is a tab mode and an optional
        // tab title. Without it there is an optional page title and, under "crm_news", the news
        // mode, with the stored CRM token loaded alongside.
        bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(INTENT_NEWS_MODE)) {
                frag_mode = getArguments().getInt(INTENT_NEWS_MODE);
                if(bundle.containsKey("news_title_intent_2")){
                    tab_news_title = getArguments().getString("news_title_intent_2");
                }
            }else{
                if(bundle.containsKey("intent_frag_news_tab_title")){
                    page_title = bundle.getString("intent_frag_news_tab_title", "");
                }
                if(bundle.containsKey("crm_news")){
                    scd = new SavedCRMData(context);
                    token_string = scd.onFindCRMToken();
                    news_mode = bundle.getString("crm_news");
                }
            }
        }
		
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

		if(getActivity() != null) {
            contactDialog = new ContactDialog(getActivity(),context);
        }
        noticeDialog = new NoticeDialog(context);
        noticeDialog.onGetCancelActionInterface(NativeNews2.this);
        
        // Mode "1" uses the fixed olive header and indigo lines when an activity is attached.
        // Other modes use MainActivity.theme_color when it is set, else the primary color, and
        // Color.parseColor throws IllegalArgumentException on a color string it cannot parse.
        if (news_mode.equals("1")) {
            if(getActivity() != null) {
                Utils.darkStatusBar(getActivity(), R.color.olive_3D4958);
                layout_header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.olive_3D4958));
                shown_color = ContextCompat.getColor(context, R.color.olive_3D4958);
                shown_line_color = ContextCompat.getColor(context, R.color.indigo_4A5CE3);
            }else{
                Utils.darkStatusBar(getActivity(), R.color.colorPrimary);
                layout_header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                shown_color = ContextCompat.getColor(context, R.color.colorPrimary);
                shown_line_color = ContextCompat.getColor(context, R.color.grey_666666);
            }
        } else {
            if (MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()) {
                Utils.darkenStatusBar(getActivity(), Color.parseColor(MainActivity.theme_color));
                layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
                shown_color = Color.parseColor(MainActivity.theme_color);
                shown_line_color = ContextCompat.getColor(context, R.color.grey_666666);
            } else {
                Utils.darkStatusBar(getActivity(), R.color.colorPrimary);
                layout_header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                shown_color = ContextCompat.getColor(context, R.color.colorPrimary);
                shown_line_color = ContextCompat.getColor(context, R.color.grey_666666);
            }
        }
        
        typefaceFA = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        textView_back_action.setTypeface(typefaceFA);
		// A blank title falls back to the default news title, using page_title in page mode and
		// tab_news_title in tab mode.
		if(frag_mode == 0){
			if (!page_title.trim().isEmpty()){
				textView_bar_title.setText(page_title);
			}else{
				textView_bar_title.setText(getResources().getString(R.string.latest_news_title));
			}
		}else{
			if(!tab_news_title.trim().isEmpty()){
				textView_bar_title.setText(tab_news_title);
			}else {
				textView_bar_title.setText(getResources().getString(R.string.latest_news_title));
			}
			if (frag_mode == 0) {
				textView_back_action.setVisibility(View.GONE);
			} else {
				textView_back_action.setVisibility(View.VISIBLE);
			}
		}
		
		// A fresh empty list is made each time the view is built, and CRMNewsListTask fills it.
		crm_news_list = new ArrayList<>();
		// A new view gets a new adapter on the next reply; the old one belongs to the old view.
		crmNewsAdapter = null;
		layout_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED); // Loading animation color
		layout_refresh.setOnRefreshListener(this);
		
        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);
        arc = new ActivityRequestCode();
        
        // Action clicker
        textView_back_action.setOnClickListener(this);
        imageView_more_menu.setOnClickListener(this);
        button_retry.setOnClickListener(this);
		return v;
	}
	
	@Override
	public void onClick(View view) {
		if(view == textView_back_action){
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
        if(view == imageView_more_menu){
            contactDialog.onDialogShow();
        }
        // A retry is a full refresh, so the list is cleared and page 1 is fetched again.
        if(view == button_retry){
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
	            isPageRefresh = true;
	            onRunMainTask();
            } else {
                onNoWifiLayoutVisible();
            }
        }
	}
	
	@Override
	public void onCRMNewsItemClick(View v, int position) {
		// The row's views carry the news id, date, picture and url in their content descriptions,
		// and the title, description and author in their text. These are copied into extras for
		// NewsFullDetail, with author and mode added only for mode "1".
		TextView textView_date_card = (TextView) v.findViewById(R.id.textView_date_card);
		TextView textView_crm_product_desc = (TextView) v.findViewById(R.id.textView_crm_product_desc);
		TextView textView_crm_news_post_title = (TextView) v.findViewById(R.id.textView_crm_news_post_title);
		TextView textView_crm_news_post_author = (TextView) v.findViewById(R.id.textView_crm_news_post_author);
		ImageView imageView_crm_news_image = (ImageView) v.findViewById(R.id.imageView_crm_news_image);
		
		Intent intent = new Intent(context, NewsFullDetail.class);
		intent.putExtra("intent_news_id",textView_crm_product_desc.getContentDescription().toString());
		intent.putExtra("intent_news_title",textView_crm_news_post_title.getText().toString());
		intent.putExtra("intent_news_date",textView_date_card.getContentDescription().toString());
		intent.putExtra("intent_news_big_pic",imageView_crm_news_image.getContentDescription().toString());
		intent.putExtra("intent_news_desc",textView_crm_product_desc.getText().toString());
		intent.putExtra("intent_news_url",textView_crm_news_post_title.getContentDescription().toString());
		if (news_mode.equals("1")) {
			intent.putExtra("intent_news_authors",textView_crm_news_post_author.getText().toString());
			intent.putExtra("intent_news_mode", "1");
		}
		startActivity(intent);
	}
	
	@Override
	public void onCRMFullNewsScroll() {
		// The next page is requested only while the adapter's count is not above item_limit and
		// paging has not been stopped. Example: after page 1 brings 10 rows, item_limit is 10, so
		// with a count of 10 loadPage becomes 2 and page 2 is requested. Otherwise the adapter's
		// loading flag is cleared so that it can signal again.
		if (item_limit >= crmNewsAdapter.getItemCount()) {
			if (isPageContinueLoaded) {
				loadPage++;
				isPageRefresh = false;
				if (news_mode.equals("0")){
					new CRMNewsListTask().execute("https://api.vendor.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/newses/" + loadPage);
				}else{
					new CRMNewsListTask().execute("https://api.vendor.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/crm/newses/"+loadPage, UniversalVariable.android_device_id,token_string);
				}
			}
		} else {
			crmNewsAdapter.loading_status = false;
		}
	}
	
	private class CRMNewsListTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A refresh clears old rows and hides the empty and disconnected states before the
			// spinner shows.
			if (isPageRefresh) {
				progressBar_loading.setVisibility(View.VISIBLE);
				if(layout_disconnected.getVisibility() == View.VISIBLE){layout_disconnected.setVisibility(View.GONE);}
				if(layout_no_data.getVisibility() == View.VISIBLE){layout_no_data.setVisibility(View.GONE);}
				if(crmNewsAdapter != null && crm_news_list.size() > 0){crm_news_list.clear();crmNewsAdapter.notifyDataSetChanged();}
			} else {
				if (crmNewsAdapter != null) {
					if (crm_news_list.size() > 0) {
						// When appending, a null entry is added as a placeholder row at the end,
						// and onPostExecute removes the last entry when the reply comes. The
						// insert notice is posted to the main thread's queue rather than sent at
						// once, so it runs after the current call returns.
						crm_news_list.add(null);
						handler = new Handler();
						Runnable r = () -> crmNewsAdapter.notifyItemInserted(crm_news_list.size() - 1);
						handler.post(r);
					} else {
						progressBar_loading.setVisibility(View.VISIBLE);
					}
				} else {
					progressBar_loading.setVisibility(View.VISIBLE);
				}
			}
		}
		@Override
		protected String doInBackground(String... param) {
			String data = "";
			try {
				MCrypt mCrypt = new MCrypt();
				// The body is URL-encoded form data with a payload field every time, plus
				// device_id and token only when more than one value is passed. Callers pass either
				// one value or three, because with two, param[2] would throw and the catch would
				// turn that into an Exception result.
				data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
				if (param.length > 1) {
					data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(param[1], "UTF-8");
					data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(param[2], "UTF-8");
				}
				
				URL url = new URL(param[0]);
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				// setDoOutput(true) makes the HTTP request a POST carrying the form body, and both
				// connecting and reading give up after 15 seconds.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				// Response lines are joined with no separator, which does not affect JSON parsing.
				StringBuilder sb = new StringBuilder();
				String line;
				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line);
				}
				// A body of exactly "null" is treated as empty, so it takes the no-data path.
				return sb.toString().equals("null")?"":sb.toString(); // this return data will result in onPostExecute
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any failure, from encoding to reading, comes back as text starting with
				// "Exception", the prefix that onPostExecute checks.
				return "Exception: " + ex.getMessage();
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A reply that arrives after the page was left has no screen to fill, and getResources()
			// would throw.
			if(!isAdded()) return;
			Log.i("news_list", result);
			// Undoes the start-of-task UI. In append mode the last entry is the null placeholder
			// and is removed; after a refresh the list was emptied, so the spinner is hidden
			// instead.
			if (crmNewsAdapter != null) {
				if (crm_news_list.size() > 0) {
					crm_news_list.remove(crm_news_list.size() - 1);
					crmNewsAdapter.notifyItemRemoved(crm_news_list.size());
					crmNewsAdapter.loading_status = false;
				} else {
					progressBar_loading.setVisibility(View.GONE);
				}
			} else {
				progressBar_loading.setVisibility(View.GONE);
			}
			// Empty and failed replies both stop paging by clearing isPageContinueLoaded, and only
			// a successful reply with rows sets it again.
			if (result.trim().isEmpty()){
				Toast.makeText(context, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
				isPageContinueLoaded = false;
			}else if (result.startsWith("Exception")) {
				Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
				layout_disconnected.setVisibility(View.VISIBLE);
				isPageContinueLoaded = false;
			}else{
				try {
					if(layout_content.getVisibility() == View.GONE){layout_content.setVisibility(View.VISIBLE);}
					JSONObject jo = new JSONObject(result);
					String status = jo.getString("status");
					if (status.equals("1")) {
						JSONArray ja = jo.getJSONArray("data");
						if (ja.length() > 0) {
							isPageContinueLoaded = true;
							for (int k = 0; k < ja.length(); k++) {
								JSONObject json = ja.getJSONObject(k);
								HashMap<String, String> map = new HashMap<>();
								map.put("id", json.getString("id"));
								map.put("date", json.getString("date"));
								map.put("thumbnail", json.getString("thumbnail"));
								map.put("picture", json.getString("picture"));
								// Html.fromHtml with a flags argument exists from API 24, so newer
								// devices use legacy mode and older ones the one-argument form.
								// Both reduce title and description to plain text.
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
									map.put("desc", Html.fromHtml(json.getString("desc"), Html.FROM_HTML_MODE_LEGACY).toString());
									map.put("title", Html.fromHtml(json.getString("title"), Html.FROM_HTML_MODE_LEGACY).toString());
								} else {
									map.put("desc", Html.fromHtml(json.getString("desc")).toString());
									map.put("title", Html.fromHtml(json.getString("title")).toString());
								}
								// postby and url may be absent and default to empty strings, so
								// every row map has the same keys.
								if (json.has("postby")) {
									map.put("postby", json.getString("postby"));
								} else {
									map.put("postby", "");
								}
								if (json.has("url")) {
									map.put("url", json.getString("url"));
								} else {
									map.put("url", "");
								}
								crm_news_list.add(map);
							}
							// The adapter is built from the first rows that reach each view, then
							// given its colors and wired to this fragment for clicks and
							// scroll-end events. Later pages only notify it.
							if (crmNewsAdapter != null) {
								crmNewsAdapter.notifyDataSetChanged();
							} else {
								crmNewsAdapter = new CRMNewsAdapter(context, crm_news_list);
								recyclerView_item_list.setAdapter(crmNewsAdapter);
								crmNewsAdapter.onSetColorForDate(shown_color, shown_line_color);
								onSetAdapterAction(crmNewsAdapter);
							}
							// The full list length: 10 rows after page 1 give 10, and 10 more on
							// page 2 give 20.
							item_limit = crm_news_list.size();
						} else {
							// With no rows yet, the no-data layout replaces the list. In every
							// case the page increment is undone, so the next scroll to the end
							// asks for the same page again. Example: page 3 returns nothing,
							// loadPage goes back to 2, and the next scroll requests 3 again.
							if (crm_news_list.size() == 0) {
								layout_no_data.setVisibility(View.VISIBLE);
								if(layout_refresh.getVisibility() == View.VISIBLE){layout_refresh.setVisibility(View.GONE);}
							}
							loadPage--;
						}
					}else{
						// A status other than "1" is read as an error object. token_expired "1"
						// hands control to the host, which must be an IntentFragActivity or the
						// cast throws ClassCastException.
						JSONObject data_sub = jo.getJSONObject("data");
						String token_expired = data_sub.getString("token_expired");
						if(token_expired.equals("1")){
							if(getActivity() != null){
								IntentFragActivity intentFragActivity = (IntentFragActivity) getActivity();
								intentFragActivity.onSetIntentResult();
							}
						}
					}
				} catch (final JSONException e) {
					// Malformed JSON or a missing key ends parsing with a data-exception toast.
					e.printStackTrace();
					Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	// Onrefresh listener for SwipeRefreshLayout
	@Override
	public void onRefresh() {
		// The refresh indicator shows for two seconds before the reload begins, and the reload
		// then runs as a refresh that clears the list.
		layout_refresh.setRefreshing(true);
		new Handler().postDelayed(() -> {
			layout_refresh.setRefreshing(false);
			isPageRefresh = true;
			onRunMainTask();
		}, 2000); // refresh time delay
	}
	// Registers this fragment for the adapter's item and scroll actions
	void onSetAdapterAction(CRMNewsAdapter crmNewsAdapter) {
		crmNewsAdapter.setOnNewsListItemAction(NativeNews2.this);
	}
	void onNoWifiLayoutVisible() {
        // The first call swaps the content for the disconnected layout. While that layout is
        // already showing, later calls instead pass a notice title and the check-connection text
        // to noticeDialog.
        if(layout_content.getVisibility() == View.VISIBLE){layout_content.setVisibility(View.GONE);}
        if(layout_disconnected.getVisibility() == View.GONE){
            layout_disconnected.setVisibility(View.VISIBLE);
        }else{
            noticeDialog.onSetNoticeDialogTitle("Notice",getResources().getString(R.string.check_connection));
        }
    }
	@Override
	public void onCancelHandleListener() {

	}
}
