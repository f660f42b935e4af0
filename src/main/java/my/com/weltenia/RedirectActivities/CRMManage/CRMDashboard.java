/*
 * Runs a customer CRM dashboard screen that needs a stored session token before it shows anything.
 * Once the view exists and the fragment has been reported visible, it either opens the login
 * bottom sheet or posts the saved token to the dashboard endpoint through CRMStatusTask. A good
 * status reply saves the profile into the CRM_PREF preferences, rebuilds the menu grid, fills the
 * cart badge and several UniversalVariable globals, then chains CRMProductPreviewTask for the
 * latest-product strip. Login, sign-up, password reset, logout and enquiry each post a form body
 * from their own AsyncTask. Each reply is read as JSON with "status" and "data" fields.
 */
package my.com.weltenia.RedirectActivities.CRMManage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import my.com.weltenia.Helper.CheckNetworkStatus;
import my.com.weltenia.Helper.CustomTypefaceSpan;
import my.com.weltenia.Helper.FontManager;
import my.com.weltenia.Helper.GridDividerItemDecoration;
import my.com.weltenia.Helper.MCrypt;
import my.com.weltenia.MainActivity;
import my.com.weltenia.PublicClassCall.EmailValidation;
import my.com.weltenia.PublicClassCall.NoticeDialog;
import my.com.weltenia.PublicClassCall.NoticeWithChoicesDialog;
import my.com.weltenia.R;
import my.com.weltenia.RedirectActivities.CRMManage.CRMAdapter.CRMMenuAdapter;
import my.com.weltenia.RedirectActivities.CRMManage.CRMAdapter.CRMProductPreviewAdapter;
import my.com.weltenia.RedirectActivities.IntentFragActivity;
import my.com.weltenia.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static my.com.weltenia.PublicClassCall.ActivityRequestCode.CRM_RETURN_CANCELLED;
import static my.com.weltenia.PublicClassCall.ActivityRequestCode.CRM_RETURN_CHANGE_PASS_SUCCESSFUL;
import static my.com.weltenia.PublicClassCall.ActivityRequestCode.CRM_RETURN_TOKEN_FAILED;
import static my.com.weltenia.PublicClassCall.ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST;
import static my.com.weltenia.PublicClassCall.ActivityRequestCode.REQUEST_CRM_NEXT_PAGE;
import static my.com.weltenia.PublicClassCall.ActivityRequestCode.RETURN_FROM_PAYPAL;

/**
 * One onClick handles every clickable view, and the fragment also serves as the listener for both
 * list adapters, the logout choice dialog and the notice dialog's cancel action. All of these
 * share the fragment's fields, so a new view re-binds every reference.
 */
public class CRMDashboard extends Fragment implements View.OnClickListener, CRMProductPreviewAdapter.OnItemClickListener,
        CRMMenuAdapter.OnItemClickListener, NoticeWithChoicesDialog.onSetButtonClickAction, NoticeDialog.onSetCancelAction{

    /**
     * These keys are read from the JSON "data" object and reused unchanged as SharedPreferences
     * keys, except TAG_TOKEN: its value is stored under TAG_CRM_TOKEN.
     */
    final String TAG_USERNAME = "username";
    final String TAG_PERSON_IN_CHARGE = "person_in_charge";
    final String TAG_TOKEN = "token";

    /**
     * Public so that other CRM screens can read the same stored profile entries. TAG_CRM_USER_ID
     * is never written to preferences here; its value goes only into
     * UniversalVariable.crm_user_id.
     */
    public static final String TAG_CRM_TOKEN = "crm_token";
    public static final String TAG_CRM_USER_ID = "user_id";
    public static final String TAG_ADDRESS = "address";
    public static final String TAG_EMAIL = "email";
    public static final String TAG_CONTACT = "contact";
    public static final String TAG_COMPANY_NAME = "company_name";
    /**
     * Key of the server's human-readable text inside "data", shown in toasts and notice dialogs
     * when "status" is not "1".
     */
    final String TAG_MSG = "message";
    //New Data List
    final String TAG_TOTAL_ITEMS_IN_CART = "total_item";
    /**
     * Read only from the dashboard status reply. They feed the payment globals, the renamed menu
     * titles and the PayPal link.
     */
    final String TAG_PAYMENT_METHOD = "payment_method";
    final String TAG_PRODUCT_NAME = "product_name";
    final String TAG_DOWNLOAD_NAME = "download_name";
    final String TAG_NEWS_NAME = "news_name";
    final String TAG_PAYMENT_DESC = "payment_desc";
    final String TAG_PAYPAL_LINK = "paypal_link";

    /**
     * Name of the private preferences file that holds the session token and profile. It is wiped
     * whole on logout and whenever a status check comes back with a status other than "1".
     */
    public static final String CRM_PREF = "CRM_LOG_PREF";
    /**
     * Argument key holding a boolean. When true, every way of leaving the screen calls
     * onBackPressed and resets UniversalVariable.crm_mode to 0; otherwise the host activity is
     * finished.
     */
    public static final String BUNDLE_LOAD_CRM_MODE = "intent_source_mode";

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so all
     * setup lives in the lifecycle methods.
     */
    public CRMDashboard(){}

    RelativeLayout layout_disconnected, layout_crm_account;
    Button button_retry, btn_crm_send_msg, btn_crm_message_list,
            btn_crm_cart_list;
    TextView textView_call_us, textView_email_us, textView_share_apps_url;
    TextView textView_com_title, textView_cart_quantity_now;
    EditText editText_crm_name, editText_crm_password, editText_com_name, editText_com_address,
            editText_com_email, editText_person_in_charge, editText_com_contact_num;
    TextView textView_sign_up_action, textView_sign_in_action, textView_forgot_password;
    TextView textView_back_to_previous, textView_back_action
            , textView_reminding_sign_up, textView_close_sign_up, textView_user_default_logo,
            textView_welcome_user, textView_com_full_title,textView_com_full_name, textView_com_full_email;
    TextView textView_logo_name, textView_logo_building,
            textView_logo_signboard, textView_logo_email, textView_logo_email_forgot_pass,
            textView_logo_phone, textView_logo_group, textView_logo_lock, textView_view_more, textView_bar_title;
    EditText editText_crm_email;
    AppCompatButton button_crm_sign_in, button_submit_request, button_signing_up;
    AppCompatButton button_cancel;
    Button button_cancel_in_menu;
    ImageView imageView_logo_preview, imageView_more_menu;
    TextView textView_company_name;
    /**
     * Four bottom sheets: login, sign-up, the account menu and, further down, messaging. Each is
     * built in onCreateView, and child views are looked up on the dialog after its content is set.
     */
    BottomSheetDialog dialog_crm_login, dialog_crm_signUp, dialog_crm_menu;

    View bottomViewCRMLogin, bottomViewCRMSignUp, bottomViewCRMMenu;
    BottomSheetBehavior bottomBehavior, bottomBehaviorSignUp, bottomBehaviorMenu;
    /**
     * Two flags that together make sure the dashboard loads once, when the view exists and the
     * fragment has been reported visible. The load waits for both, whichever arrives last.
     */
    private boolean mUserSeen = false, mViewCreated = false;

    ProgressBar progressBar_loading_post_sign_in;
    ProgressBar progressBar_loading_post_sign_up;
    ProgressBar progressBar_loading_post_forgot_pass;
    Dialog dialog_password_forgot;
    EmailValidation emailCheck;
    ImageView imageView_loader;

    /**
     * A single Drawable instance becomes the background of three buttons, so the theme color
     * filter set on it applies to all of them at once.
     */
    Drawable drawableRadius;
    /**
     * Last generated verification number. The enquiry check compares against the text of
     * number_hint, not this field.
     */
    int verified_code = 0;
    //Product Preview
    LinearLayoutManager llManager;
    GridLayoutManager llPMManager;
    GridDividerItemDecoration gdid;
    ProgressBar progressBar_pro_preview_load;
    /**
     * Backing list handed to CRMProductPreviewAdapter. It is cleared and refilled in place so the
     * adapter keeps pointing at the same list.
     */
    ArrayList<HashMap<String, String>> crm_product_preview_list;
    RecyclerView recyclerView_list_crm_hot_products, recyclerView_list_product_menu;
    CRMProductPreviewAdapter crmppAdapter;
    TextView no_preview_list_text;
    CRMMenuAdapter cmAdapter;
    /**
     * Server-provided section names, empty until the first good status reply. They rename menu
     * entries and are matched again in onCRMMenuItemClick, so a renamed entry still opens its
     * page.
     */
    String product_list_title = "", download_list_title = "", news_list_title = "";
    Bundle bundle;
    /**
     * Stays false when no arguments are given, which means leaving the screen finishes the host
     * activity.
     */
    boolean loadFromMainTab = false;

    /**
     * Assigned in onCreateView before that method returns. Every call that reads the token runs
     * later, from onViewCreated or from user actions.
     */
    SharedPreferences sp_crm_token;

    /**
     * Captured in onAttach because onCreateView builds every dialog, drawable and inflater from
     * it.
     */
    Context context;
    /**
     * noticeDialog is replaced with a new instance on each setMessageDialog call.
     * noticeDialogWithoutExit is built once per view and reused for connection and validation
     * notices, with this fragment as its cancel handler.
     */
    NoticeDialog noticeDialog, noticeDialogWithoutExit;
    NoticeWithChoicesDialog nwcDialog;
    //Message
    View bottomViewCrmMsg;
    BottomSheetDialog dialog_crm_msg;
    BottomSheetBehavior bsb_messaging;
    TextView textView_send_main_title, textView_subject_title;
    EditText editText_name, editText_company_name, editText_email,
            editText_contact_number, editText_enquiry, editText_verification_code, editText_subject;
    ImageView imageView_close;
    TextView number_hint;
    Button button_submit_enquiry, button_change_pass, button_logout;
    ProgressBar progressBar_loading_post_enquiry_form;
    /**
     * Used only to draw the four-digit enquiry verification code.
     */
    Random random;


    /**
     * Three icon fonts. Spans below apply them to a single glyph character at the start or end of
     * a label.
     */
    Typeface typefaceFA, typefaceNormalIco, typefaceNewIco;

    /**
     * Keeps the attaching Context so that onCreateView can use it before getActivity is needed.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The host reports visibility through this. Only the first switch to visible counts; later
     * switches do nothing until onDestroyView clears mUserSeen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();

        }
    }

    /**
     * Marks the view as ready. If the visibility report already came in, this call is the one that
     * starts the load.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        // Clearing both flags means a re-created view loads the dashboard again, once it is both
        // built and visible.
        super.onDestroyView();
        mViewCreated = false;
        mUserSeen = false;
    }

    /**
     * Example: the host reports the page visible before its view exists, so mUserSeen is true and
     * mViewCreated is false and nothing runs; onViewCreated then sets the second flag and this
     * call starts onRunMainTask.
     */
    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            onRunMainTask();
        }
    }

    /**
     * Entry point for loading the account, also called again after a successful sign-in. When
     * offline it swaps the account layout for the disconnected layout. When online it calls
     * getAccountStatus with an empty mode, which either posts the token or opens the login sheet.
     */
    public void onRunMainTask(){
        if(CheckNetworkStatus.isNetworkAvailable(context)){
            getAccountStatus(sp_crm_token, "");
        }else {
            layout_disconnected.setVisibility(View.VISIBLE);
            layout_crm_account.setVisibility(View.GONE);
        }
    }

    /**
     * Builds every view and dialog and loads fonts, colors and stored preferences, but sends no
     * request itself. The first load starts only from onViewCreated or setUserVisibleHint, which
     * both come after this returns.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View convertView = LayoutInflater.from(context).inflate(R.layout.layout_crm_dashboard,
                container, false);
        // The mode key is optional. Without it loadFromMainTab stays false and the screen closes
        // its activity when left.
        bundle = this.getArguments();
        if(bundle != null){
            if(bundle.containsKey(BUNDLE_LOAD_CRM_MODE)){
                loadFromMainTab = bundle.getBoolean(BUNDLE_LOAD_CRM_MODE);
            }
        }

        // The three icon fonts must be loaded before any span or setTypeface call below refers to
        // them.
        typefaceFA = FontManager.getTypeface(context,
                "fontawesome-webfont.ttf");
        typefaceNormalIco = FontManager.getTypeface(context,
                "icofont.ttf");
        typefaceNewIco = FontManager.getTypeface(context,
                "latest-icofont.ttf");

        layout_crm_account = (RelativeLayout) convertView.findViewById(R.id.layout_crm_account);
        imageView_loader = (ImageView) convertView.findViewById(R.id.imageView_loader);
        layout_disconnected = (RelativeLayout) convertView.findViewById(R.id.layout_disconnected);
        button_retry = (Button) convertView.findViewById(R.id.button_retry);
        // The dialogs exist before their content is set, and the content must be set before
        // dialog.findViewById can find any child view.
        dialog_crm_login = new BottomSheetDialog(context);
        dialog_crm_signUp = new BottomSheetDialog(context);
        dialog_crm_menu = new BottomSheetDialog(context);
        dialog_crm_msg = new BottomSheetDialog(context);
        // Fetched once and tinted later from the theme color; every button that gets this drawable
        // shares the tint.
        drawableRadius = ContextCompat.getDrawable(context, R.drawable.border_slight_radius_in_5dp);

        Glide.with(context).load(R.drawable.loader_white_blue).into(imageView_loader);
        //Forgot Password
        dialog_password_forgot = new Dialog(context);
        // requestWindowFeature must run before setContentView on a Dialog; the transparent window
        // background lets the layout's own shape show.
        dialog_password_forgot.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_password_forgot.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog_password_forgot.setContentView(R.layout.layout_forgot_password);
        //Login Page
        bottomViewCRMLogin = getLayoutInflater().inflate(R.layout.layout_crm_sign_in_page, null);
        // After setContentView the inflated view gets a parent container, and
        // BottomSheetBehavior.from needs that parent, not the view itself.
        dialog_crm_login.setContentView(bottomViewCRMLogin);
        bottomBehavior = BottomSheetBehavior.from((View) bottomViewCRMLogin.getParent());
        // Setting the peek height to the full screen height makes each sheet open at its full
        // height rather than half-way.
        bottomBehavior.setPeekHeight(context.getResources().getDisplayMetrics().heightPixels);
        //Sign Up Page
        bottomViewCRMSignUp = getLayoutInflater().inflate(R.layout.layout_crm_sign_up, null);
        dialog_crm_signUp.setContentView(bottomViewCRMSignUp);
        bottomBehaviorSignUp = BottomSheetBehavior.from((View) bottomViewCRMSignUp.getParent());
        bottomBehaviorSignUp.setPeekHeight(context.getResources().getDisplayMetrics().heightPixels);
        //Menu
        bottomViewCRMMenu = getLayoutInflater().inflate(R.layout.contact_bottom_dialog, null);
        dialog_crm_menu.setContentView(bottomViewCRMMenu);
        bottomBehaviorMenu = BottomSheetBehavior.from((View) bottomViewCRMMenu.getParent());
        bottomBehaviorMenu.setPeekHeight(context.getResources().getDisplayMetrics().heightPixels);
        //Messaging
        bottomViewCrmMsg = getLayoutInflater().inflate(R.layout.enquiry_form, null);
        dialog_crm_msg.setContentView(bottomViewCrmMsg);
        bsb_messaging = BottomSheetBehavior.from((View) bottomViewCrmMsg.getParent());
        bsb_messaging.setPeekHeight(context.getResources().getDisplayMetrics().heightPixels);
        //Login Page
        textView_back_to_previous = (TextView) dialog_crm_login.findViewById(R.id.textView_back_to_previous);
        // Looked up on the dialog rather than on convertView, because these views belong to the
        // sheet layouts.
        imageView_logo_preview = (ImageView) dialog_crm_login.findViewById(R.id.imageView_logo_preview);
        textView_company_name = (TextView) dialog_crm_login.findViewById(R.id.textView_company_name);
        textView_logo_name = (TextView) dialog_crm_login.findViewById(R.id.textView_logo_name);
        textView_logo_lock = (TextView) dialog_crm_login.findViewById(R.id.textView_logo_lock);
        editText_crm_name = (EditText) dialog_crm_login.findViewById(R.id.editText_crm_name);
        editText_crm_password = (EditText) dialog_crm_login.findViewById(R.id.editText_crm_password);
        textView_sign_up_action = (TextView) dialog_crm_login.findViewById(R.id.textView_sign_up_action);
        textView_sign_in_action = (TextView) dialog_crm_login.findViewById(R.id.textView_sign_in_action);
        textView_forgot_password = (TextView) dialog_crm_login.findViewById(R.id.textView_forgot_password);
        textView_reminding_sign_up = (TextView) dialog_crm_login.findViewById(R.id.textView_reminding_sign_up);
        button_crm_sign_in = (AppCompatButton) dialog_crm_login.findViewById(R.id.button_crm_sign_in);
        //Progress Bar
        progressBar_loading_post_sign_in = (ProgressBar) dialog_crm_login.findViewById(R.id.progressBar_loading_post_sign_in);
        //Sign Up
        textView_close_sign_up = (TextView) dialog_crm_signUp.findViewById(R.id.textView_close_sign_up);
        // Sign-up form fields. Only company name and email are checked before submitting; the
        // other three may be sent empty.
        textView_com_full_name = (TextView) dialog_crm_signUp.findViewById(R.id.textView_com_full_name);
        textView_logo_building = (TextView) dialog_crm_signUp.findViewById(R.id.textView_logo_building);
        textView_logo_signboard = (TextView) dialog_crm_signUp.findViewById(R.id.textView_logo_signboard);
        textView_logo_email = (TextView) dialog_crm_signUp.findViewById(R.id.textView_logo_email);
        textView_logo_group = (TextView) dialog_crm_signUp.findViewById(R.id.textView_logo_group);
        textView_logo_phone = (TextView) dialog_crm_signUp.findViewById(R.id.textView_logo_phone);
        editText_com_name = (EditText) dialog_crm_signUp.findViewById(R.id.editText_com_name);
        editText_com_address = (EditText) dialog_crm_signUp.findViewById(R.id.editText_com_address);
        editText_com_email = (EditText) dialog_crm_signUp.findViewById(R.id.editText_com_email);
        editText_person_in_charge = (EditText) dialog_crm_signUp.findViewById(R.id.editText_person_in_charge);
        editText_com_contact_num = (EditText) dialog_crm_signUp.findViewById(R.id.editText_com_contact_num);
        //Progress Bar
        progressBar_loading_post_sign_up = (ProgressBar) dialog_crm_signUp.findViewById(R.id.progressBar_loading_post_sign_up);
        button_signing_up = (AppCompatButton) dialog_crm_signUp.findViewById(R.id.button_signing_up);
        //Contact
        textView_com_title = (TextView) dialog_crm_menu.findViewById(R.id.textView_com_title);
        // The menu sheet reuses a contact layout. These three rows are given the account info,
        // change password and logout labels further down.
        textView_call_us = (TextView) dialog_crm_menu.findViewById(R.id.textView_call_us);
        textView_email_us = (TextView) dialog_crm_menu.findViewById(R.id.textView_email_us);
        textView_share_apps_url = (TextView) dialog_crm_menu.findViewById(R.id.textView_share_apps_url);
        button_cancel_in_menu = (Button) dialog_crm_menu.findViewById(R.id.button_cancel);
        //Messaging
        imageView_close = (ImageView) dialog_crm_msg.findViewById(R.id.imageView_close);
        // Enquiry form views. The name, company name and email inputs are bound to the ids
        // editText_bank_name, editText_bank_acc and editText_payment_ref_no of that layout.
        textView_send_main_title = (TextView) dialog_crm_msg.findViewById(R.id.textView_send_main_title);
        textView_subject_title = (TextView) dialog_crm_msg.findViewById(R.id.textView_subject_title);
        editText_name = (EditText) dialog_crm_msg.findViewById(R.id.editText_bank_name);
        editText_company_name = (EditText) dialog_crm_msg.findViewById(R.id.editText_bank_acc);
        editText_email = (EditText) dialog_crm_msg.findViewById(R.id.editText_payment_ref_no);
        editText_contact_number = (EditText) dialog_crm_msg.findViewById(R.id.editText_contact_number);
        editText_subject = (EditText) dialog_crm_msg.findViewById(R.id.editText_subject);
        editText_enquiry = (EditText) dialog_crm_msg.findViewById(R.id.editText_enquiry);
        editText_verification_code = (EditText) dialog_crm_msg.findViewById(R.id.editText_verification_code);
        number_hint = (TextView) dialog_crm_msg.findViewById(R.id.number_hint);
        button_submit_enquiry = (Button) dialog_crm_msg.findViewById(R.id.button_submit_enquiry);
        //Progress Bar
        progressBar_loading_post_enquiry_form = (ProgressBar) dialog_crm_msg.findViewById(R.id.progressBar_loading_post_enquiry_form);

        textView_back_action = (TextView) convertView.findViewById(R.id.textView_back_action);
        textView_bar_title = (TextView) convertView.findViewById(R.id.textView_bar_title);
        imageView_more_menu = (ImageView) convertView.findViewById(R.id.imageView_more_menu);
        textView_user_default_logo = (TextView) convertView.findViewById(R.id.textView_user_default_logo);
        textView_welcome_user = (TextView) convertView.findViewById(R.id.textView_welcome_user);
        textView_com_full_title = (TextView) convertView.findViewById(R.id.textView_com_full_title);
        textView_com_full_email = (TextView) convertView.findViewById(R.id.textView_com_full_email);
        button_change_pass = (Button) convertView.findViewById(R.id.button_change_pass);
        button_logout = (Button) convertView.findViewById(R.id.button_logout);
        textView_latest_pro_title = (TextView) convertView.findViewById(R.id.textView_latest_pro_title);
        textView_view_more = (TextView) convertView.findViewById(R.id.textView_view_more);
        progressBar_pro_preview_load = (ProgressBar) convertView.findViewById(R.id.progressBar_pro_preview_load);
        //Product Preview List
        recyclerView_list_crm_hot_products
                = (RecyclerView) convertView.findViewById(R.id.recyclerView_list_crm_hot_products);
        no_preview_list_text = (TextView) convertView.findViewById(R.id.no_preview_list_text);

        recyclerView_list_product_menu =
                (RecyclerView) convertView.findViewById(R.id.recyclerView_list_product_menu);
        //Message Button
        btn_crm_send_msg = (Button) convertView.findViewById(R.id.btn_crm_send_msg);
        btn_crm_message_list = (Button) convertView.findViewById(R.id.btn_crm_message_list);
        textView_cart_quantity_now = (TextView) convertView.findViewById(R.id.textView_cart_quantity_now);
        btn_crm_cart_list = (Button) convertView.findViewById(R.id.btn_crm_cart_list);
        //Array
        crm_product_preview_list = new ArrayList<HashMap<String, String>>();
        // Fresh lists for each new view, so rows from a previous view are not carried over.
        crm_news_list = new ArrayList<HashMap<String, String>>();
        crm_menu_list = new ArrayList<HashMap<String, String>>();
        // A new view gets new adapters on the next replies; the old ones belong to the old view.
        cmAdapter = null;
        crmppAdapter = null;

        // Seed for the enquiry verification code. It is regenerated each time the messaging sheet
        // opens and after each enquiry reply.
        random = new Random();
        // The subject row is forced visible because submitting an enquiry requires a non-empty
        // subject.
        textView_subject_title.setVisibility(View.VISIBLE);
        editText_subject.setVisibility(View.VISIBLE);
        // A blank switch leaves the layout as designed. "0" hides the sign-up link and stretches
        // the sign-in link to the freed width at 50 dp height; at density 3.0 that is 150 px.
        if(!UniversalVariable.crm_sign_up_switch.trim().isEmpty()){
            if(UniversalVariable.crm_sign_up_switch.equals("0")){
                textView_sign_up_action.setVisibility(View.GONE);

                LinearLayout.LayoutParams lllg = new LinearLayout.LayoutParams(0,
                        (int) (getResources().getDisplayMetrics().density * 50.0f));
                lllg.weight = 1.0f;
                textView_sign_in_action.setLayoutParams(lllg);
            }
        }

        // Bold black styling covers the first MainActivity.com_name.length() characters, so the
        // company_title_value format string must put the name first.
        SpannableString ss = new SpannableString(String.format(context.getResources().getString(R.string.company_title_value),
                MainActivity.com_name, "8.5.2"));
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, MainActivity.com_name.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, MainActivity.com_name.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_com_title.setText(ss);
        textView_call_us.setText(getResources().getString(R.string.acc_info_menu_string));
        textView_email_us.setText(getResources().getString(R.string.change_pass_menu_string));
        textView_share_apps_url.setText(getResources().getString(R.string.button_text_log_out));
        //Message Dialog
        SpannableString isst = new SpannableString(getResources().getString(R.string.send_us_a_message_title)
                + " " + getResources().getString(R.string.fa_enquiry_send_ico));
        // The title ends with a one-character icon glyph, so the range from length minus 1 to
        // length restyles only that glyph: icon font, 1.4x size, dark blue.
        isst.setSpan(new CustomTypefaceSpan("", typefaceNormalIco), isst.length() - 1, isst.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        isst.setSpan(new RelativeSizeSpan(1.4f), isst.length() - 1, isst.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        isst.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.deep_blue_424b55)),
                isst.length() - 1, isst.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView_send_main_title.setText(isst);

        SpannableString bmst = new SpannableString(getResources().getString(R.string.fa_plane_send_ico)
                + " " + getResources().getString(R.string.btn_send_message_text));
        // Here the glyph comes first, so range 0 to 1 styles the icon and leaves the button label
        // in the normal font.
        bmst.setSpan(new CustomTypefaceSpan("", typefaceNormalIco), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bmst.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        button_submit_enquiry
                .setText(bmst);
        //Create Horizontal list
        llManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Latest products scroll sideways in a single row.
        recyclerView_list_crm_hot_products.setLayoutManager(llManager);
        //Product Menu
        llPMManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false) {
            // Vertical scrolling is turned off so the two-column grid lays out every row and
            // leaves scrolling to the page around it.
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView_list_product_menu.setLayoutManager(llPMManager);
        // The divider decoration is told the same column count, 2, as the grid manager.
        gdid = new GridDividerItemDecoration(ContextCompat.getDrawable(context, R.drawable.line_divider), 2);
        recyclerView_list_product_menu.addItemDecoration(gdid);

        // Six icon glyphs paired by index with the six titles of crm_menu_array. onSetMenuGridList
        // reads both arrays with the same index, so their order and length must match.
        more_menu_array = new String[]{getResources().getString(R.string.fa_categories),
                getResources().getString(R.string.fa_order_file_ico),
                getResources().getString(R.string.fa_cube_ico),
                getResources().getString(R.string.fa_search_ico),
                getResources().getString(R.string.fa_gears),
                getResources().getString(R.string.fa_download)};
        more_menu_string = getResources().getStringArray(R.array.crm_menu_array);

        // Only the last character of the layout's "view more" text gets the FontAwesome face, so
        // that text must end with a single glyph.
        SpannableString fvm = new SpannableString(textView_view_more.getText().toString());
        fvm.setSpan(new CustomTypefaceSpan("", typefaceFA)
                , fvm.length() - 1, fvm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_view_more.setText(fvm);
        //Change Pass button
        SpannableString scp = new SpannableString(getResources().getString(R.string.fa_key_ico) +
                " " + getResources().getString(R.string.change_password_text));
        // The key glyph at position 0 takes the newer icon font; the label after the space keeps
        // the button font.
        scp.setSpan(new CustomTypefaceSpan("", typefaceNewIco)
                , 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_change_pass.setText(scp);
        //Logout button
        SpannableString lgo = new SpannableString(getResources().getString(R.string.fa_logout_ico) +
                " " + getResources().getString(R.string.button_text_log_out));
        lgo.setSpan(new CustomTypefaceSpan("", typefaceNewIco)
                , 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_logout.setText(lgo);
        //Send Message
        SpannableString smBtn = new SpannableString(getResources().getString(R.string.fa_message_ico) +
                "  " + getResources().getString(R.string.send_menu_title));
        // Two spaces separate the glyph from the label. Only the glyph at position 0 is colored
        // indigo and given the icon font.
        smBtn.setSpan(new ForegroundColorSpan(ContextCompat
                        .getColor(context, R.color.indigo_4A5CE3)),
                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        smBtn.setSpan(new CustomTypefaceSpan("", typefaceNewIco),
                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_send_msg.setText(smBtn);
        //Message List button
        SpannableString smsm = new SpannableString(getResources().getString(R.string.fa_inbox_ico) +
                "  " + getResources().getString(R.string.messages_title));
        // The inbox glyph is also enlarged 1.3x, because it is drawn from a different icon font
        // than the send button's glyph.
        smsm.setSpan(new ForegroundColorSpan(ContextCompat
                        .getColor(context, R.color.indigo_4A5CE3)),
                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        smsm.setSpan(new RelativeSizeSpan(1.3f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        smsm.setSpan(new CustomTypefaceSpan("", typefaceNormalIco),
                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_message_list.setText(smsm);

        emailCheck = new EmailValidation();
        // Reused for short notices; this fragment's onCancelHandleListener dismisses it when the
        // dialog reports a cancel.
        noticeDialogWithoutExit = new NoticeDialog(context);
        noticeDialogWithoutExit.onGetCancelActionInterface(this);

        // Logout confirmation: the left "No" button only closes it and the right "Yes" button
        // starts the logout request, through actionButtonLeft and actionButtonRight.
        nwcDialog = new NoticeWithChoicesDialog(context);
        nwcDialog.onSetNoticeDialogTitle("Logout", "Are you sure you want to logout", "No", "Yes");
        nwcDialog.onSetButtonColor(ContextCompat.getColor(context, R.color.grey_333333),
                ContextCompat.getColor(context, R.color.grey_333333));
        nwcDialog.onSetButtonAction(this);
        //Log Forget Password
        textView_logo_email_forgot_pass
                = (TextView) dialog_password_forgot.findViewById(R.id.textView_logo_email_forgot_pass);
        // The forgot-password dialog's email field and progress bar, looked up only after its
        // content view was set above.
        editText_crm_email
                = (EditText) dialog_password_forgot.findViewById(R.id.editText_crm_email);
        //Progress Bar
        progressBar_loading_post_forgot_pass
                = (ProgressBar) dialog_password_forgot.findViewById(R.id.progressBar_loading_post_forgot_pass);

        button_cancel = (AppCompatButton) dialog_password_forgot.findViewById(R.id.button_cancel);
        button_submit_request = (AppCompatButton) dialog_password_forgot.findViewById(R.id.button_submit_request);
        //Bottom sheet callbacks
        bottomBehavior.setBottomSheetCallback(bottomSheetCallback);
        // One shared callback for the login, sign-up and menu sheets. It works out which sheet was
        // dragged away by checking which dialog is showing.
        bottomBehaviorSignUp.setBottomSheetCallback(bottomSheetCallback);
        bottomBehaviorMenu.setBottomSheetCallback(bottomSheetCallback);
        //Set the font
        textView_back_to_previous.setTypeface(typefaceFA);
        // Icon-only text views. Their layout text is a glyph that renders only in the font given
        // here.
        textView_close_sign_up.setTypeface(typefaceFA);
        textView_logo_name.setTypeface(typefaceNewIco);
        textView_logo_lock.setTypeface(typefaceFA);
        textView_logo_building.setTypeface(typefaceFA);
        textView_logo_signboard.setTypeface(typefaceFA);
        textView_logo_email.setTypeface(typefaceNormalIco);
        textView_logo_group.setTypeface(typefaceNewIco);
        textView_logo_phone.setTypeface(typefaceNormalIco);
        textView_logo_email_forgot_pass.setTypeface(typefaceNormalIco);
        textView_back_action.setTypeface(typefaceFA);
        textView_user_default_logo.setTypeface(typefaceNewIco);

        textView_bar_title.setText(getResources().getString(R.string.dashboard_info_title));

        // The logo is loaded only when a path was provided, so the image keeps its layout default
        // otherwise.
        if(UniversalVariable.mobile_logo_path != null){
            Picasso.get().load(UniversalVariable.mobile_logo_path).into(imageView_logo_preview);
        }

        if(MainActivity.com_name != null){
            textView_company_name.setText(MainActivity.com_name);
            textView_com_full_name.setText(MainActivity.com_name);
        }

        // The theme color string goes through Color.parseColor, for example "#3366FF"; without a
        // theme color, colorPrimary tints both the shared button background and the sign-in link.
        if(MainActivity.theme_color != null){
            drawableRadius.setColorFilter(new PorterDuffColorFilter(Color.parseColor(MainActivity.theme_color),
                    PorterDuff.Mode.SRC_IN));
            textView_sign_in_action.setTextColor(Color.parseColor(MainActivity.theme_color));
        }else {
            drawableRadius.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN));
            textView_sign_in_action.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        button_crm_sign_in.setBackgroundDrawable(drawableRadius);
        button_submit_request.setBackgroundDrawable(drawableRadius);
        button_signing_up.setBackgroundDrawable(drawableRadius);
        //Stored account data
        sp_crm_token = context.getSharedPreferences(CRM_PREF, Context.MODE_PRIVATE);

        // The enquiry company field is filled with the app's company name and locked. This is why
        // a successful enquiry leaves it untouched while clearing the other fields.
        if(MainActivity.com_name != null && !MainActivity.com_name.trim().isEmpty()){
            editText_company_name.setText(MainActivity.com_name);
            editText_company_name.setEnabled(false);
        }
//Listener
        textView_back_to_previous.setOnClickListener(this);
        // Every control goes to the same onClick, which compares the clicked view by reference.
        textView_sign_up_action.setOnClickListener(this);
        textView_sign_in_action.setOnClickListener(this);
        textView_forgot_password.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        button_submit_request.setOnClickListener(this);
        textView_close_sign_up.setOnClickListener(this);
        textView_reminding_sign_up.setOnClickListener(this);
        button_crm_sign_in.setOnClickListener(this);
        button_signing_up.setOnClickListener(this);
        textView_back_action.setOnClickListener(this);
        imageView_more_menu.setOnClickListener(this);
        textView_view_more.setOnClickListener(this);
        textView_call_us.setOnClickListener(this);
        textView_email_us.setOnClickListener(this);
        textView_share_apps_url.setOnClickListener(this);
        button_cancel_in_menu.setOnClickListener(this);
        button_change_pass.setOnClickListener(this);
        button_logout.setOnClickListener(this);
        btn_crm_send_msg.setOnClickListener(this);
        btn_crm_message_list.setOnClickListener(this);
        btn_crm_cart_list.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        imageView_close.setOnClickListener(this);
        button_submit_enquiry.setOnClickListener(this);

        // Canceling the login sheet, by back press or by touching outside it, leaves the
        // dashboard, since nothing can be shown without a session. This is the same exit as the
        // back arrow and the swipe-down callback.
        dialog_crm_login.setOnCancelListener(dialogInterface -> {
            dialogInterface.dismiss();

            if(!loadFromMainTab){
                if(getActivity() != null){
                    getActivity().finish();
                }
            }else {
                if(getActivity() != null){
                    getActivity().onBackPressed();
                }
                UniversalVariable.crm_mode = 0;
            }
        });
        return convertView;
    }

    /**
     * The menu icon and title arrays, filled once per view in onCreateView, plus the grid's
     * backing list that onSetMenuGridList rebuilds on every status reply.
     */
    String[] more_menu_array, more_menu_string;
    ArrayList<HashMap<String, String>> crm_menu_list, crm_news_list;
    /**
     * Rebuilds the grid from the two arrays according to crm_order_menu_switch, and relabels the
     * bottom button as downloads or cart to match. When the switch is null the list stays empty
     * but the adapter is still created or notified.
     */
    void onSetMenuGridList(){
        // Emptying and notifying first keeps the adapter from showing old rows while the list is
        // rebuilt, and from doubling entries when a status reply arrives twice.
        if(cmAdapter != null){
            if(crm_menu_list.size() > 0){
                crm_menu_list.clear();
                cmAdapter.notifyDataSetChanged();
            }
        }

        if(UniversalVariable.crm_order_menu_switch != null){
            if(UniversalVariable.crm_order_menu_switch.equals("0")){
                // With ordering turned off only indices 0, 2, 3 and 4 are kept: order list (1) and
                // downloads (5) drop out. That gives exactly four entries, and CRMStatusTask
                // relies on that count when it renames entries.
                for(int i = 0; i < more_menu_array.length; i++){
                    if(i == 0 || (i >= 2 && i <= 4)){
                        HashMap<String, String> hmap = new HashMap<String, String>();
                        hmap.put("icon", more_menu_array[i]);
                        hmap.put("title", more_menu_string[i]);

                        crm_menu_list.add(hmap);
                    }
                }

                // Downloads take the bottom button's place because they were left out of the grid.
                SpannableString snc = new SpannableString(getResources()
                        .getString(R.string.fa_download) + "  " +
                        getResources().getString(R.string.file_menu_title));
                snc.setSpan(new ForegroundColorSpan(ContextCompat
                                .getColor(context, R.color.indigo_4A5CE3)),
                        0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                snc.setSpan(new CustomTypefaceSpan("", typefaceFA),
                        0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                btn_crm_cart_list.setText(snc);
            }else {
                // All six entries are added, and the bottom button becomes the cart button with an
                // enlarged cart glyph.
                for(int i = 0; i < more_menu_array.length; i++){
                    HashMap<String, String> hmap = new HashMap<String, String>();
                    hmap.put("icon", more_menu_array[i]);
                    hmap.put("title", more_menu_string[i]);

                    crm_menu_list.add(hmap);
                }

                SpannableString ssd = new SpannableString(getResources()
                        .getString(R.string.fa_shopping_cart_new_ico) + "  " +
                        getResources().getString(R.string.carts_title));
                ssd.setSpan(new ForegroundColorSpan(ContextCompat
                                .getColor(context, R.color.indigo_4A5CE3)),
                        0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssd.setSpan(new RelativeSizeSpan(1.4f),
                        0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssd.setSpan(new CustomTypefaceSpan("", typefaceNewIco),
                        0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                btn_crm_cart_list.setText(ssd);
            }
        }

        // The adapter is created only once per view, on the first call; later calls just notify
        // it, because the list is changed in place.
        if(cmAdapter != null){
            cmAdapter.notifyDataSetChanged();
        }else {
            cmAdapter = new CRMMenuAdapter(context, crm_menu_list);
            recyclerView_list_product_menu.setAdapter(cmAdapter);
            cmAdapter.setOnItemClickListener(this);
        }
    }

    /**
     * Builds a new NoticeDialog for each message, so the previous instance is simply replaced.
     */
    void setMessageDialog(String title, String message){
        noticeDialog = new NoticeDialog(context);
        noticeDialog.onSetNoticeDialogTitle(title, message);
    }

    /**
     * A blank or missing token opens the login sheet with no request sent. Otherwise the token is
     * posted, and cond is passed on as the task's optional fourth argument: "1" after a password
     * change turns a rejected token into a "login again with the new password" notice.
     */
    public void getAccountStatus(SharedPreferences scrmt, String cond){
        if(!scrmt.getString(TAG_CRM_TOKEN, "").trim().isEmpty()) {
            new CRMStatusTask().execute(
                    "https://crm-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/dashboard",
                    UniversalVariable.android_device_id, scrmt.getString(TAG_CRM_TOKEN, ""), cond);
        }else {
            dialog_crm_login.show();
        }
    }

    /**
     * Branches on the identity of the clicked view. Each branch either opens or closes a dialog,
     * starts a child screen with REQUEST_CRM_NEXT_PAGE, or starts one of the AsyncTasks after
     * checking the input.
     */
    @Override
    public void onClick(View v) {
        // The back arrow inside the login sheet leaves the screen just like canceling the sheet.
        if(v == textView_back_to_previous){
            dialog_crm_login.dismiss();
            if(!loadFromMainTab){
                if(getActivity() != null){
                    getActivity().finish();
                }
            }else {
                if(getActivity() != null){
                    getActivity().onBackPressed();
                }
                UniversalVariable.crm_mode = 0;
            }
        }else if(v == button_crm_sign_in){
            // When offline, the disconnected layout is shown behind the still-open login sheet.
            if(CheckNetworkStatus.isNetworkAvailable(context)){
                // Only the first empty field gets an error. A blank username is reported even when
                // the password is also blank.
                if(editText_crm_name.getText().toString().trim().isEmpty()){
                    editText_crm_name.setError(getResources().getString(R.string.username_no_fill_notice));
                }else if(editText_crm_password.getText().toString().trim().isEmpty()){
                    editText_crm_password.setError(getResources().getString(R.string.password_no_fill_notice));
                }else {
                    // Argument order is URL, device id, username, password, matching strings[0] to
                    // strings[3] in CRMSignInTask.
                    new CRMSignInTask().execute("https://crm-api.example/customer/native_api/v2/merchant/"
                                    + UniversalVariable.company_id + "/crm/login",
                            UniversalVariable.android_device_id, editText_crm_name.getText().toString().trim(),
                            editText_crm_password.getText().toString().trim());
                }
            }else {
                layout_disconnected.setVisibility(View.VISIBLE);
            }
        }else if(v == textView_sign_up_action || v == textView_reminding_sign_up){
            dialog_crm_signUp.show();
        }else if(v == textView_forgot_password){
            dialog_password_forgot.show();
        }else if(v == button_cancel){
            dialog_password_forgot.dismiss();
        }else if(v == textView_close_sign_up){
            dialog_crm_signUp.dismiss();
        }else if(v == button_signing_up){
            // Company name and a valid email are required; address, person in charge and contact
            // number are sent even when empty.
            if(!editText_com_name.getText().toString().trim().isEmpty() && !editText_com_email.getText().toString().trim().isEmpty()){
                if(emailCheck.onCheckEmailValid(editText_com_email.getText().toString().trim())){
                    if(CheckNetworkStatus.isNetworkAvailable(context)){
                        new CRMSignUpTask().execute("https://crm-api.example/customer/native_api/v2/merchant/"
                                        + UniversalVariable.company_id + "/crm/register",
                                UniversalVariable.android_device_id, editText_com_name.getText().toString().trim(),
                                editText_com_address.getText().toString().trim(), editText_com_email.getText().toString().trim(),
                                editText_person_in_charge.getText().toString().trim(),
                                editText_com_contact_num.getText().toString().trim());
                    }else {
                        noticeDialogWithoutExit.onSetNoticeDialogTitle("Notice", getResources()
                                .getString(R.string.check_connection));
                    }
                }else {
                    setMessageDialog(getResources().getString(R.string.notice_issue_title),
                            getResources().getString(R.string.email_in_no_valid_notice));
                }
            }else {
                setMessageDialog(getResources().getString(R.string.notice_issue_title),
                        "Please enter your company name and your email");
            }
        }else if(v == button_submit_request){
            // Checks run in this order: a blank email gets an inline error, an invalid one gets a
            // notice, and only a valid email with a connection is sent.
            if(!editText_crm_email.getText().toString().trim().isEmpty()){
                if(emailCheck.onCheckEmailValid(editText_crm_email.getText().toString().trim())){
                    if(CheckNetworkStatus.isNetworkAvailable(context)){
                        // The third entry of host_list is sent as company_url, so that list must
                        // hold at least three items. Surrounding spaces are trimmed.
                        new CRMRequestPassTask().execute("https://crm-api.example/customer/native_api/v2/merchant/"
                                        + UniversalVariable.company_id + "/crm/resetPassword",
                                UniversalVariable.android_device_id,
                                UniversalVariable.host_list.get(2).trim(),
                                editText_crm_email.getText().toString().trim());
                    }else {
                        noticeDialogWithoutExit.onSetNoticeDialogTitle("Notice", getResources()
                                .getString(R.string.check_connection));
                    }
                }else {
                    setMessageDialog(getResources().getString(R.string.notice_issue_title),
                            getResources().getString(R.string.email_in_no_valid_notice));
                }
            }else {
                editText_crm_email.setError(getResources().getString(R.string.fill_in_uncompleted_notice));
            }
        }else if(v == textView_back_action){
            // The toolbar back arrow uses the same exit rule as the login sheet: pop back inside a
            // tab, otherwise finish the activity.
            if(!loadFromMainTab){
                if(getActivity() != null){
                    getActivity().finish();
                }
            }else {
                if(getActivity() != null){
                    getActivity().onBackPressed();
                }
                UniversalVariable.crm_mode = 0;
            }
        }else if(v == imageView_more_menu){
            dialog_crm_menu.show();
        }else if(v == textView_view_more){
            // The product list screen gets the token as an extra, and its result comes back
            // through onActivityResult.
            Intent intent = new Intent(context, CRMAllProductList.class);
            intent.putExtra("intent_crm_token", sp_crm_token.getString(TAG_CRM_TOKEN, ""));
            startActivityForResult(intent, REQUEST_CRM_NEXT_PAGE);
        }else if(v == textView_call_us || v == textView_email_us || v == button_change_pass){
            //Account Info
            Intent intent = new Intent(context, CRMAccChangePass.class);
            // Three entry points open the account page with the profile as last saved by
            // setLatestDataInLocal; any missing entry is sent as an empty string.
            intent.putExtra("crm_name", sp_crm_token.getString(TAG_COMPANY_NAME, ""));
            intent.putExtra("crm_email", sp_crm_token.getString(TAG_EMAIL, ""));
            intent.putExtra("crm_person_in_charge", sp_crm_token.getString(TAG_PERSON_IN_CHARGE, ""));
            intent.putExtra("crm_mobile", sp_crm_token.getString(TAG_CONTACT, ""));
            intent.putExtra("crm_address", sp_crm_token.getString(TAG_ADDRESS, ""));
            startActivityForResult(intent, REQUEST_CRM_NEXT_PAGE);
            dialog_crm_menu.dismiss();
        }else if(v == textView_share_apps_url){
            // This menu row carries the logout label, and it logs out straight away without the
            // confirmation that button_logout shows.
            onSetLogOutAccount();
            dialog_crm_menu.dismiss();
        }else if(v == button_cancel_in_menu){
            dialog_crm_menu.dismiss();
        } else if(v == button_logout){
            nwcDialog.show();
        }else if(v == btn_crm_send_msg){
            // A new code is drawn each time the messaging sheet opens, so a code seen earlier no
            // longer matches.
            dialog_crm_msg.show();
            onSetRandomVerifiedCode();
        }else if(v == btn_crm_message_list){
            startActivityForResult(new Intent(context, CRMMessagePageLoader.class), REQUEST_CRM_NEXT_PAGE);
        }else if(v == btn_crm_cart_list){
            // The same switch that picked the bottom button's label in onSetMenuGridList picks its
            // target here. A blank download title leaves the page's own default title.
            if(UniversalVariable.crm_order_menu_switch.equals("0")){
                Intent intent = new Intent(context, CRMDownloadPage.class);
                if(!download_list_title.trim().isEmpty()){
                    intent.putExtra("intent_crm_download_page_title", download_list_title);
                }
                startActivityForResult(intent, REQUEST_CRM_NEXT_PAGE);
            }else {
                startActivityForResult(new Intent(context, CRMCartList.class), REQUEST_CRM_NEXT_PAGE);
            }
        }else if(v == button_retry){
            // Retry goes straight to getAccountStatus without a connection check; a failed request
            // brings the disconnected layout back.
            getAccountStatus(sp_crm_token, "");
        }else if(v == imageView_close){
            dialog_crm_msg.dismiss();
        }else if(v == button_submit_enquiry){
            if(CheckNetworkStatus.isNetworkAvailable(context)){
                // All six enquiry fields must be non-blank after trimming. The prefilled, locked
                // company name always passes.
                if(!editText_contact_number.getText().toString().trim().isEmpty() &&
                        !editText_email.getText().toString().trim().isEmpty() &&
                        !editText_enquiry.getText().toString().trim().isEmpty() &&
                        !editText_company_name.getText().toString().trim().isEmpty() &&
                        !editText_name.getText().toString().trim().isEmpty() &&
                        !editText_subject.getText().toString().trim().isEmpty()){
                    // Compares the trimmed input against the shown text exactly, so for a
                    // displayed "0042" the input "42" fails. A mismatch also draws a new code.
                    if(!editText_verification_code.getText().toString().trim().equals(number_hint.getText().toString())){
                        noticeDialogWithoutExit.onSetNoticeDialogTitle("Notice", "Verification Code is incorrect, please retry");
                        onSetRandomVerifiedCode();
                    }else {
                        // Arguments after the URL are device id, token, contact, email, enquiry
                        // text, company, name and subject, matching strings[1] to strings[8] in
                        // CRMEnquiryTask.
                        new CRMEnquiryTask().execute("https://crm-api.example/customer/native_api/v2/merchant/"
                                        + UniversalVariable.company_id + "/crm/enquiry",
                                UniversalVariable.android_device_id, sp_crm_token.getString(TAG_CRM_TOKEN, ""),
                                editText_contact_number.getText().toString().trim(),
                                editText_email.getText().toString().trim(),
                                editText_enquiry.getText().toString().trim(), editText_company_name.getText().toString().trim(),
                                editText_name.getText().toString().trim(), editText_subject.getText().toString().trim());
                    }
                }else {
                    noticeDialogWithoutExit.onSetNoticeDialogTitle("Notice", getResources()
                            .getString(R.string.fill_in_uncompleted_notice));
                }
            }else {
                noticeDialogWithoutExit.onSetNoticeDialogTitle("Notice", getResources()
                        .getString(R.string.check_connection));
            }
        }
    }
    //Logout dialog actions
    @Override
    public void actionButtonLeft() {
        // Choosing "No" only closes the confirmation; the session stays as it is.
        nwcDialog.dismiss();
    }
    /**
     * Choosing "Yes" closes the dialog and starts the logout request. Stored data is cleared only
     * once the server confirms.
     */
    @Override
    public void actionButtonRight() {
        nwcDialog.dismiss();
        onSetLogOutAccount();
    }
    // click for preview list
    @Override
    public void onCRMPreProItemClick(View v, int position) {
        // Every detail field comes from the tapped item's views: text, tag and content
        // description. Each of the seven values read below must be set on the item, because
        // toString is called on them directly.
        ImageView crmImage = (ImageView) v.findViewById(R.id.imageView_crm_product_preview);
        TextView crmTitle = (TextView) v.findViewById(R.id.textView_crm_product_title);
        TextView textView_crm_product_price = (TextView) v.findViewById(R.id.textView_crm_product_price);
        //Load the second page with product details
        Intent intent = new Intent(context, CRMProductDetails.class);
        // The mapping is: image description gives the URL, image tag the thumbnail, title tag the
        // id, title description the category, price description the details text.
        intent.putExtra("intent_crm_pro_url", crmImage.getContentDescription().toString());
        intent.putExtra("intent_crm_pro_title", crmTitle.getText().toString());
        intent.putExtra("intent_crm_pro_price", textView_crm_product_price.getText().toString());
        intent.putExtra("intent_crm_pro_desc", textView_crm_product_price.getContentDescription().toString());
        intent.putExtra("intent_crm_pro_cat", crmTitle.getContentDescription().toString());
        intent.putExtra("intent_crm_pro_id", crmTitle.getTag().toString());
        intent.putExtra("intent_crm_pro_thumbnail", crmImage.getTag().toString());
        startActivityForResult(intent, REQUEST_CRM_NEXT_PAGE);
    }
    //click for menu item
    @Override
    public void onCRMMenuItemClick(View v, int position) {
        // Matches the row's title text rather than its position, so the same entry is found in
        // both the four-item and the six-item layout.
        TextView textView_icon_menu = (TextView) v.findViewById(R.id.textView_icon_menu);

        // The default title at index 0 opens the album page, which gets the session token as an
        // extra.
        if(textView_icon_menu.getText().toString().equals(getResources()
                .getStringArray(R.array.crm_menu_array)[0])){
            Intent intent = new Intent(context, CRMProductAlbumLoader.class);
            intent.putExtra("intent_crm_token", sp_crm_token.getString(TAG_CRM_TOKEN, ""));
            startActivityForResult(intent, REQUEST_CRM_NEXT_PAGE);
        }else if(textView_icon_menu.getText().toString().equals(getResources()
                .getStringArray(R.array.crm_menu_array)[1])){
            startActivityForResult(new Intent(context, CRMOrderList.class),
                    REQUEST_CRM_NEXT_PAGE);
        }else if(textView_icon_menu.getText().toString().equals(getResources()
                .getStringArray(R.array.crm_menu_array)[2]) ||
                textView_icon_menu.getText().toString().equals("All " + product_list_title)){
            // Matches either the default title or the renamed one: with product_list_title
            // "Items", the row reads "All Items" after CRMStatusTask renames it and still lands
            // here. Branches are checked in order, so the first match wins.
            Intent intent = new Intent(context, CRMAllProductList.class);
            intent.putExtra("intent_crm_token", sp_crm_token.getString(TAG_CRM_TOKEN, ""));
            if(!product_list_title.trim().isEmpty()){
                intent.putExtra("intent_crm_based_album_title", "All " + product_list_title);
            }
            startActivityForResult(intent, REQUEST_CRM_NEXT_PAGE);
        }else if(textView_icon_menu.getText().toString().equals(getResources()
                .getStringArray(R.array.crm_menu_array)[3])){
            startActivityForResult(new Intent(context, CRMProSearchList.class),
                    REQUEST_CRM_NEXT_PAGE);
        }else if(textView_icon_menu.getText().toString().equals(getResources()
                .getStringArray(R.array.crm_menu_array)[4]) || textView_icon_menu.getText().toString()
                .equals(news_list_title)){
            // The news page is hosted in IntentFragActivity and chosen by the "data_type" extra;
            // the server's title is forwarded only when it is not blank.
            Intent intent = new Intent(context, IntentFragActivity.class);
            intent.putExtra("data_type", "latest_news_intent_2");
            intent.putExtra("crm_news", "1");
            if(!news_list_title.trim().isEmpty()){
                intent.putExtra("news_title_intent_2", news_list_title);
            }
            startActivityForResult(intent, REQUEST_CRM_NEXT_PAGE);
        }else if(textView_icon_menu.getText().toString().equals(getResources()
                .getStringArray(R.array.crm_menu_array)[5]) || textView_icon_menu.getText().toString()
                .equals(download_list_title)){
            // Downloads are matched by the default title or by the server's download title.
            Intent intent = new Intent(context, CRMDownloadPage.class);
            if(!download_list_title.trim().isEmpty()){
                intent.putExtra("intent_crm_download_page_title", download_list_title);
            }
            startActivityForResult(intent, REQUEST_CRM_NEXT_PAGE);
        }
    }

    /**
     * Callback from noticeDialogWithoutExit's cancel action; it dismisses the dialog only if it is
     * still showing.
     */
    @Override
    public void onCancelHandleListener() {
        if (noticeDialogWithoutExit.isShowing())
            noticeDialogWithoutExit.dismiss();
    }

    /**
     * Swiping a sheet down to STATE_HIDDEN dismisses the matching dialog. The sign-up sheet is
     * checked before login because it opens on top of the login sheet, so a hidden sign-up does
     * not close the screen.
     */
    BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if(i == BottomSheetBehavior.STATE_HIDDEN){
                if(dialog_crm_signUp.isShowing()){
                    dialog_crm_signUp.dismiss();
                }else if(dialog_crm_login.isShowing()){
                    // Hiding the login sheet leaves the dashboard through the same exit rule as
                    // canceling it.
                    dialog_crm_login.dismiss();
                    if(!loadFromMainTab){
                        if(getActivity() != null){
                            getActivity().finish();
                        }
                    }else {
                        if(getActivity() != null){
                            getActivity().onBackPressed();
                        }
                        UniversalVariable.crm_mode = 0;
                    }
                }else if(dialog_crm_menu.isShowing()){
                    dialog_crm_menu.dismiss();
                }else if(dialog_crm_msg.isShowing()){
                    dialog_crm_msg.dismiss();
                }
            }
        }

        // Slide progress is not used; only the final hidden state matters.
        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };

    /**
     * Hooks item taps to onCRMPreProItemClick; it is called only when the preview adapter is first
     * created.
     */
    void onSetAdapterClickAction(CRMProductPreviewAdapter crmppAdapter){
        crmppAdapter.setOnItemClickListener(this);
    }

    /**
     * Header above the preview strip, set to "Latest " plus the server's product title after each
     * good status reply.
     */
    TextView textView_latest_pro_title;
    /**
     * Copies the six profile fields into preferences, and the token only when the reply has one.
     * If any field is missing, getString throws before apply, so nothing from this call is saved
     * and the greeting texts keep their old values.
     */
    void setLatestDataInLocal(JSONObject jsonObject){
        SharedPreferences.Editor spme = sp_crm_token.edit();
        try {
            spme.putString(TAG_USERNAME, jsonObject.getString(TAG_USERNAME));
            spme.putString(TAG_ADDRESS, jsonObject.getString(TAG_ADDRESS));
            spme.putString(TAG_EMAIL, jsonObject.getString(TAG_EMAIL));
            spme.putString(TAG_PERSON_IN_CHARGE, jsonObject.getString(TAG_PERSON_IN_CHARGE));
            spme.putString(TAG_CONTACT, jsonObject.getString(TAG_CONTACT));
            spme.putString(TAG_COMPANY_NAME, jsonObject.getString(TAG_COMPANY_NAME));

            // The sign-in reply carries a token, but a status reply may not. Without this check an
            // existing token would be overwritten or lost.
            if(jsonObject.has(TAG_TOKEN)){
                spme.putString(TAG_CRM_TOKEN, jsonObject.getString(TAG_TOKEN));
            }
            spme.apply();

            // apply updates the in-memory preferences at once, so these reads already see the
            // values just put, even though the disk write happens later.
            textView_welcome_user.setText(String.format(getResources().getString(R.string.dashboard_greeting_text),
                    sp_crm_token.getString(TAG_USERNAME, "")));
            textView_com_full_title.setText(sp_crm_token.getString(TAG_COMPANY_NAME, ""));
            textView_com_full_email.setText(sp_crm_token.getString(TAG_EMAIL, ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onSetRandomVerifiedCode(){
        // Clears the old entry so that a code typed for an earlier number cannot be submitted by
        // mistake.
        editText_verification_code.setText("");
        // nextInt(9999) gives 0 to 9998, and %04d pads it to four digits: 42 becomes "0042", 9998
        // stays "9998".
        verified_code = random.nextInt(9999);
        String m_code = String.format("%04d", verified_code);
        number_hint.setText(m_code);
    }

    /**
     * Called only after a good status reply. Offline it shows the disconnected layout and a
     * notice, and hides the "no products" text.
     */
    void onSetPreviewProductList(){
        if(CheckNetworkStatus.isNetworkAvailable(context)){
            new CRMProductPreviewTask().execute("https://crm-api.example/customer/native_api/v2/merchant/"
                            + UniversalVariable.company_id + "/crm/getLatestProduct",
                    UniversalVariable.android_device_id, sp_crm_token.getString(TAG_CRM_TOKEN, ""));
        }else {
            layout_disconnected.setVisibility(View.VISIBLE);
            no_preview_list_text.setVisibility(View.GONE);
            noticeDialogWithoutExit.onSetNoticeDialogTitle("Notice", getResources()
                    .getString(R.string.check_connection));
        }
    }

    /**
     * Only sends the logout request. Preferences are cleared and the login sheet shown in
     * CRMLogOutTask, and only when the server answers with status "1".
     */
    void onSetLogOutAccount(){
        if(CheckNetworkStatus.isNetworkAvailable(context)){
            new CRMLogOutTask().execute("https://crm-api.example/customer/native_api/v2/merchant/"
                            + UniversalVariable.company_id + "/crm/logout", UniversalVariable.android_device_id,
                    sp_crm_token.getString(TAG_CRM_TOKEN, ""));
        }else {
            noticeDialogWithoutExit.onSetNoticeDialogTitle("Notice", getResources().
                    getString(R.string.check_connection));
        }
    }

    /**
     * Every returning child screen first empties the menu grid. The reload paths below rebuild it,
     * because each good status reply calls onSetMenuGridList.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(cmAdapter != null){
            if(crm_menu_list.size() > 0){
                crm_menu_list.clear();
                cmAdapter.notifyDataSetChanged();
            }
        }

        // A plain back press from a child page gives Activity.RESULT_CANCELED, so it also
        // refreshes the account.
        if(requestCode == REQUEST_CRM_NEXT_PAGE){
            // Token failure, cancel, plain back press and return from PayPal all reload the
            // account, so the cart count and profile stay current.
            if(resultCode == CRM_RETURN_TOKEN_FAILED || resultCode == Activity.RESULT_CANCELED ||
                    resultCode == CRM_RETURN_CANCELLED || resultCode == RETURN_FROM_PAYPAL){
                if(CheckNetworkStatus.isNetworkAvailable(context)){
                    getAccountStatus(sp_crm_token, "");
                }
            }else if(resultCode == CRM_RETURN_CHANGE_PASS_SUCCESSFUL){
                // After a password change the mode "1" is passed, so if the old token is rejected
                // the user is told to log in with the new password.
                if(CheckNetworkStatus.isNetworkAvailable(context)){
                    getAccountStatus(sp_crm_token, "1");
                }
            }else if(resultCode == REQUEST_CRM_GO_TO_ORDER_LIST){
                //Go to crm pro order list
                startActivityForResult(new Intent(context, CRMOrderList.class),
                        REQUEST_CRM_NEXT_PAGE);
            }
        }
    }

    /**
     * Loads the latest-product strip. It is started only from onSetPreviewProductList with URL,
     * device id and token as arguments.
     */
    private class CRMProductPreviewTask extends AsyncTask<String, Void, String>{

        /**
         * Clears the old rows before the request, so a reload replaces the strip instead of adding
         * to it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar_pro_preview_load.setVisibility(View.VISIBLE);
            if(layout_disconnected.getVisibility() == View.VISIBLE){
                layout_disconnected.setVisibility(View.GONE);
            }
            if(crmppAdapter != null){
                if(crm_product_preview_list.size() > 0){
                    crm_product_preview_list.clear();
                    crmppAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Builds an application/x-www-form-urlencoded body and posts it. The same steps, with
         * different fields, are repeated in every task of this class.
         */
        @Override
        protected String doInBackground(String... strings) {
            String line;
            try{
                MCrypt mCrypt = new MCrypt();
                // The first field is a fixed string encrypted by MCrypt and written as hex, and
                // every request carries it. URL-encoding keeps reserved characters in any value
                // from breaking the body.
                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[1], "UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "="
                        + URLEncoder.encode(strings[2], "UTF-8");

                // setDoOutput(true) makes an HTTP connection send a POST. Connecting and reading
                // each give up after 15 seconds.
                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                // readLine drops line breaks, so a reply spread over several lines is joined into
                // one string, which JSON parsing tolerates.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                // A literal "null" reply is turned into an empty string, so it takes the "data
                // empty" branch in onPostExecute.
                return sb.toString().equals("null") ? "" : sb.toString();
            }catch (Exception ex){
                ex.printStackTrace();
                // Any failure is returned as text starting with "Exception"; onPostExecute tells
                // it apart by that prefix. A server reply that happened to begin with that word
                // would be treated the same way.
                return "Exception: " + ex.getMessage();
            }
        }

        /**
         * Runs on the main thread: hides the loaders, then chooses among empty reply, transport
         * failure and JSON reply.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A reply that arrives after the page was left has no screen to fill, and getResources()
            // would throw.
            if(!isAdded()) return;
            Log.i("latest_pro", result);

            // The account layout is revealed whatever the outcome, so a failed preview still
            // leaves the rest of the dashboard visible.
            progressBar_pro_preview_load.setVisibility(View.GONE);
            imageView_loader.setVisibility(View.GONE);
            layout_crm_account.setVisibility(View.VISIBLE);

            if(result.trim().isEmpty()){
                Toast.makeText(context, getResources().getString(R.string.data_empty),
                        Toast.LENGTH_SHORT).show();
            }else if(result.startsWith("Exception")){
                Toast.makeText(context, getResources().getString(R.string.check_connection),
                        Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
            }else {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    // "data" is read as an array before "status" is checked, so a reply whose
                    // "data" is not an array ends in the data_exception toast even when status is
                    // not "1".
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    //if status response is 1
                    if(jsonObject.getString("status").equals("1")){
                        if(layout_crm_account.getVisibility() == View.GONE)
                            layout_crm_account.setVisibility(View.VISIBLE);
                        //Product preview list
                        if(jsonArray.length() > 0){
                            // When there are products, the empty-state text is hidden and the list
                            // made visible, in case an earlier reply had switched them round.
                            if(no_preview_list_text.getVisibility() == View.VISIBLE){
                                no_preview_list_text.setVisibility(View.GONE);
                            }
                            if(recyclerView_list_crm_hot_products.getVisibility() == View.GONE){
                                recyclerView_list_crm_hot_products.setVisibility(View.VISIBLE);
                            }

                            // Each product must carry all nine keys. A missing key throws and
                            // stops the loop, leaving only the items read so far.
                            for(int a = 0; a < jsonArray.length(); a++){
                                JSONObject jsD = jsonArray.getJSONObject(a);
                                //Data Representation
                                HashMap<String, String> hmap = new HashMap<String, String>();
                                hmap.put("title", jsD.getString("title"));
                                hmap.put("currency", jsD.getString("currency"));
                                hmap.put("price", jsD.getString("price"));
                                hmap.put("thumbnail", jsD.getString("thumbnail"));
                                hmap.put("id", jsD.getString("id"));
                                hmap.put("details", jsD.getString("details"));
                                hmap.put("image", jsD.getString("image"));
                                hmap.put("category", jsD.getString("category"));
                                hmap.put("subcategory", jsD.getString("subcategory"));

                                crm_product_preview_list.add(hmap);
                            }

                            // The first reply for this view creates the adapter and its click
                            // hook; later replies notify the one already in place.
                            if(crmppAdapter != null){
                                crmppAdapter.notifyDataSetChanged();
                            }else {
                                crmppAdapter = new CRMProductPreviewAdapter(context, crm_product_preview_list);
                                recyclerView_list_crm_hot_products.setAdapter(crmppAdapter);
                                onSetAdapterClickAction(crmppAdapter);
                            }
                        }else {
                            // An empty array switches to the "no preview" text.
                            no_preview_list_text.setVisibility(View.VISIBLE);
                            recyclerView_list_crm_hot_products.setVisibility(View.GONE);
                        }
                    }else {
                        // Status other than "1" only toasts; the strip stays as cleared in
                        // onPreExecute.
                        Toast.makeText(context, "No Products", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //Account status
    private class CRMStatusTask extends AsyncTask<String, Void, String>{
        /**
         * Checks the stored token and loads the dashboard. Arguments are URL, device id, token and
         * an optional mode, kept in this field so that onPostExecute can choose the failure
         * message.
         */
        String dialog_alter_mode = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The full-screen loader covers the page until the reply comes back.
            imageView_loader.setVisibility(View.VISIBLE);
            if(layout_disconnected.getVisibility() == View.VISIBLE){
                layout_disconnected.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String line;
            try{
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[1], "UTF-8");
                data += "&" + URLEncoder.encode(TAG_TOKEN, "UTF-8") + "="
                        + URLEncoder.encode(strings[2], "UTF-8");

                // The mode is read only when a fourth argument was given; getAccountStatus always
                // passes one, possibly empty.
                if(strings.length > 3){
                    dialog_alter_mode = strings[3];
                }

                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                return sb.toString().equals("null") ? "" : sb.toString();
            }catch (Exception ex){
                ex.printStackTrace();
                return "Exception: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Checked before any view or resource use, so a reply that arrives after the fragment
            // left does nothing.
            if(!isAdded()) return;
            // The response may carry the session token, so only its size is logged
            Log.i("crm_status", "response length: " + result.length());

            imageView_loader.setVisibility(View.GONE);

            // Empty replies only toast; transport failures also show the disconnected layout with
            // its retry button.
            if(result.trim().isEmpty()){
                Toast.makeText(context, getResources().getString(R.string.data_empty),
                        Toast.LENGTH_SHORT).show();
            }else if(result.startsWith("Exception")){
                Toast.makeText(context, getResources().getString(R.string.check_connection),
                        Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
            }else {
                // The menu is rebuilt before the JSON is parsed, so the grid is filled even when
                // the status is bad or the reply fails to parse.
                onSetMenuGridList();

                try{
                    // "data" must be an object here, and it is read before the status so that the
                    // failure branch can show its message.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsD = jsonObject.getJSONObject("data");
                    //if status response is 1
                    if(jsonObject.getString("status").equals("1")){
                        // Order matters: the profile and token are saved first, then the preview
                        // request reads the token from preferences.
                        setLatestDataInLocal(jsD);
                        layout_crm_account.setVisibility(View.VISIBLE);
                        onSetPreviewProductList();
                        //Set the cart quantity now
                        if(UniversalVariable.crm_order_menu_switch.equals("0")){
                            textView_cart_quantity_now.setVisibility(View.GONE);
                        }else {
                            // Cart badge: "999+" is mapped to 1000, anything else is parsed as an
                            // integer. Zero or below hides the badge, above 999 shows "999+". For
                            // example "12" shows 12, and "999+" turns into 1000 and shows "999+".
                            int total_item = 0;
                            if(jsD.getString(TAG_TOTAL_ITEMS_IN_CART).equals("999+")){
                                total_item = 1000;
                            }else {
                                total_item = Integer.parseInt(jsD.getString(TAG_TOTAL_ITEMS_IN_CART));
                            }

                            if(total_item <= 0){
                                textView_cart_quantity_now.setVisibility(View.GONE);
                            }else {
                                textView_cart_quantity_now.setVisibility(View.VISIBLE);

                                if(total_item > 999){
                                    textView_cart_quantity_now.setText("999+");
                                }else {
                                    textView_cart_quantity_now.setText(String.valueOf(total_item));
                                }
                            }
                        }

                        // The shared payment method list is emptied and refilled from this reply,
                        // each entry converted to a string.
                        JSONArray jsonArray = jsD.getJSONArray(TAG_PAYMENT_METHOD);
                        if(UniversalVariable.payment_method != null){
                            if(UniversalVariable.payment_method.size() > 0){
                                UniversalVariable.payment_method.clear();
                            }
                        }

                        for(int s = 0; s < jsonArray.length(); s++){
                            String add_str = jsonArray.get(s).toString();
                            UniversalVariable.payment_method.add(add_str);
                        }
                        //Menu Title
                        product_list_title = jsD.getString(TAG_PRODUCT_NAME);
                        // These titles both rename menu rows below and take part in click matching
                        // in onCRMMenuItemClick.
                        download_list_title = jsD.getString(TAG_DOWNLOAD_NAME);
                        news_list_title = jsD.getString(TAG_NEWS_NAME);
                        //Bank List
                        JSONArray jsonArray2 = jsD.getJSONArray(TAG_PAYMENT_DESC);
                        // Only the second entry, index 1, of payment_desc is used, turned from
                        // HTML into plain text, so the array needs at least two entries. Android N
                        // and above get the legacy-mode flag.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            UniversalVariable.online_banking_desc
                                    = Html.fromHtml(jsonArray2.getString(1), Html.FROM_HTML_MODE_LEGACY).toString();
                        }else {
                            UniversalVariable.online_banking_desc
                                    = Html.fromHtml(jsonArray2.getString(1)).toString();
                        }
                        //Paypal link
                        UniversalVariable.crm_paypayl_url = jsD.getString(TAG_PAYPAL_LINK);
                        //User_id
                        UniversalVariable.crm_user_id = jsD.getString(TAG_CRM_USER_ID);
                        //Update Menu
                        if(cmAdapter != null){
                            // Renaming uses positions from onSetMenuGridList. With four rows
                            // (ordering off) products sit at 1 and news at 3. With six rows
                            // products are at 2, news at 4 and downloads at 5.
                            if(crm_menu_list.size() <= 4){
                                cmAdapter.onUpdateMenuTitle(1, "All " + product_list_title);
                                cmAdapter.onUpdateMenuTitle(3, news_list_title);
                            }else {
                                cmAdapter.onUpdateMenuTitle(2, "All " + product_list_title);
                                cmAdapter.onUpdateMenuTitle(4, news_list_title);
                                cmAdapter.onUpdateMenuTitle(5, download_list_title);
                            }
                        }
                        //Update Product Title
                        textView_latest_pro_title.setText("Latest " + product_list_title);
                    }else {
                        // A rejected token shows the login sheet, wipes every stored preference
                        // and hides the account layout.
                        dialog_crm_login.show();
                        sp_crm_token.edit().clear().apply();
                        layout_crm_account.setVisibility(View.GONE);
                        // A non-blank mode means a password change just happened, so a fixed
                        // re-login message replaces the server text.
                        if(!dialog_alter_mode.trim().isEmpty()){
                            setMessageDialog(getResources().getString(R.string.other_result_type_notice_text),
                                    "Please login again with the newly changed password");
                        }else {
                            setMessageDialog(getResources().getString(R.string.other_result_type_notice_text),
                                    jsD.getString(TAG_MSG));
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //Forget Password
    private class CRMRequestPassTask extends AsyncTask<String, Void, String>{

        /**
         * Password reset request; its arguments are URL, device id, company URL and email. The
         * submit button stays disabled until the reply comes back, which blocks double submits.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post_forgot_pass.setVisibility(View.VISIBLE);
            button_submit_request.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            String line;
            try{
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[1], "UTF-8");
                // The field names sent here are company_url and email_address, unlike the email
                // field used for sign-up.
                data += "&" + URLEncoder.encode("company_url", "UTF-8") + "="
                        + URLEncoder.encode(strings[2], "UTF-8");
                data += "&" + URLEncoder.encode("email_address", "UTF-8") + "="
                        + URLEncoder.encode(strings[3], "UTF-8");


                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                return sb.toString().equals("null") ? "" : sb.toString();
            }catch (Exception ex){
                ex.printStackTrace();
                return "Exception: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!isAdded()) return;
            Log.i("forget_pass_request", result);
            progressBar_loading_post_forgot_pass.setVisibility(View.GONE);
            button_submit_request.setEnabled(true);

            // The same three-way check as the other tasks: empty, transport failure, then JSON.
            if(result.trim().isEmpty()){
                Toast.makeText(context, getResources().getString(R.string.data_empty),
                        Toast.LENGTH_SHORT).show();
            }else if(result.startsWith("Exception")){
                Toast.makeText(context, getResources().getString(R.string.check_connection),
                        Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
            }else {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsD = jsonObject.getJSONObject("data");
                    //if status response is 1
                    if(jsonObject.getString("status").equals("1")){
                        // On success a notice confirms that the reset email went out, and the
                        // reset dialog closes. On failure the dialog stays open for another try.
                        setMessageDialog(getResources().getString(R.string.logout_success_title),
                                getResources().getString(R.string.verify_email_ok));

                        dialog_password_forgot.dismiss();
                    }else {
                        Toast.makeText(context, jsD.getString(TAG_MSG), Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    //Sign Up
    private class CRMSignUpTask extends AsyncTask<String, Void, String>{

        /**
         * Registration request; its arguments are URL, device id, company name, address, email,
         * person in charge and contact. No token is stored, so the user still has to sign in
         * afterwards.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post_sign_up.setVisibility(View.VISIBLE);
            button_signing_up.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            String line;
            try{
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[1], "UTF-8");
                // Field order in the body follows strings[2] to strings[6], as passed from
                // onClick.
                data += "&" + URLEncoder.encode("company_name", "UTF-8") + "="
                        + URLEncoder.encode(strings[2], "UTF-8");
                data += "&" + URLEncoder.encode("address", "UTF-8") + "="
                        + URLEncoder.encode(strings[3], "UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "="
                        + URLEncoder.encode(strings[4], "UTF-8");
                data += "&" + URLEncoder.encode("person_in_charge", "UTF-8") + "="
                        + URLEncoder.encode(strings[5], "UTF-8");
                data += "&" + URLEncoder.encode("contact", "UTF-8") + "="
                        + URLEncoder.encode(strings[6], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                return sb.toString().equals("null") ? "" : sb.toString();
            }catch (Exception ex){
                ex.printStackTrace();
                return "Exception: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!isAdded()) return;
            Log.i("crm_sign_up", result);
            // Button and progress bar are restored before the reply is judged, so failures can be
            // retried at once.
            progressBar_loading_post_sign_up.setVisibility(View.GONE);
            button_signing_up.setEnabled(true);
            imageView_loader.setVisibility(View.GONE);
            layout_crm_account.setVisibility(View.VISIBLE);

            if(result.trim().isEmpty()){
                Toast.makeText(context, getResources().getString(R.string.data_empty),
                        Toast.LENGTH_SHORT).show();
            }else if(result.startsWith("Exception")){
                Toast.makeText(context, getResources().getString(R.string.check_connection),
                        Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
            }else {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsD = jsonObject.getJSONObject("data");
                    //if status response is 1
                    if(jsonObject.getString("status").equals("1")){
                        // The server's message may hold HTML markup; it is reduced to plain text
                        // for the notice, with the legacy-mode flag on Android N and above.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            setMessageDialog("Registration Successful", Html.fromHtml(jsD.getString(TAG_MSG)).toString());
                        } else {
                            setMessageDialog("Registration Successful", Html.fromHtml(jsD.getString(TAG_MSG), Html.FROM_HTML_MODE_LEGACY).toString());
                        }

                        // Only success closes the sign-up sheet; a failure leaves the form filled
                        // in and toasts the server text.
                        dialog_crm_signUp.dismiss();
                    }else {
                        Toast.makeText(context, jsD.getString(TAG_MSG), Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    //Sign In
    private class CRMSignInTask extends AsyncTask<String, Void, String>{

        /**
         * Sign-in request with URL, device id, username and password. The page loader and the
         * sheet's progress bar both show while it runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imageView_loader.setVisibility(View.VISIBLE);
            if(layout_disconnected.getVisibility() == View.VISIBLE){
                layout_disconnected.setVisibility(View.GONE);
            }
            progressBar_loading_post_sign_in.setVisibility(View.VISIBLE);
            button_crm_sign_in.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            String line;
            try{
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[1], "UTF-8");
                data += "&" + URLEncoder.encode("username", "UTF-8") + "="
                        + URLEncoder.encode(strings[2], "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                        + URLEncoder.encode(strings[3], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                return sb.toString().equals("null") ? "" : sb.toString();
            }catch (Exception ex){
                ex.printStackTrace();
                return "Exception: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!isAdded()) return;
            // The response carries the session token, so only its size is logged
            Log.i("crm_login", "response length: " + result.length());
            // The sign-in button is enabled again whatever the reply, so the user can retry after
            // any failure.
            progressBar_loading_post_sign_in.setVisibility(View.GONE);
            button_crm_sign_in.setEnabled(true);
            imageView_loader.setVisibility(View.GONE);
            layout_crm_account.setVisibility(View.VISIBLE);

            if(result.trim().isEmpty()){
                Toast.makeText(context, getResources().getString(R.string.data_empty),
                        Toast.LENGTH_SHORT).show();
            }else if(result.startsWith("Exception")){
                Toast.makeText(context, getResources().getString(R.string.check_connection),
                        Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
            }else {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsD = jsonObject.getJSONObject("data");
                    //if status response is 1
                    if(jsonObject.getString("status").equals("1")){
                        // Saves the profile and the new token before calling onRunMainTask, whose
                        // status request reads that token from preferences.
                        setLatestDataInLocal(jsD);
                        dialog_crm_login.dismiss();
                        if(layout_crm_account.getVisibility() == View.GONE){
                            layout_crm_account.setVisibility(View.VISIBLE);
                        }
                        // Runs the full dashboard load again through CRMStatusTask, which fills
                        // the menu, cart badge and product strip.
                        onRunMainTask();
                    }else {
                        // A rejected login keeps the sheet open and shows the server's message.
                        Toast.makeText(context, jsD.getString(TAG_MSG), Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Logout request with URL, device id and token. It has no pre-step, so no loader shows while
     * it is in flight.
     */
    private class CRMLogOutTask extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String line;
            try{
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[1], "UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "="
                        + URLEncoder.encode(strings[2], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                return sb.toString().equals("null") ? "" : sb.toString();
            }catch (Exception ex){
                ex.printStackTrace();
                return "Exception: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!isAdded()) return;
            Log.i("log_out_string", result);

            // On empty or failed replies the session is kept and the user stays on the dashboard.
            if(result.trim().isEmpty()){
                Toast.makeText(context, getResources().getString(R.string.data_empty),
                        Toast.LENGTH_SHORT).show();
            }else if(result.startsWith("Exception")){
                Toast.makeText(context, getResources().getString(R.string.check_connection),
                        Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
            }else {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsD = jsonObject.getJSONObject("data");
                    //if status response is 1
                    if(jsonObject.getString("status").equals("1")){
                        // Only a confirmed logout hides the account, shows the loader, clears
                        // every stored preference and opens the login sheet. The loader stays
                        // until a later status or sign-in reply hides it.
                        layout_crm_account.setVisibility(View.GONE);
                        imageView_loader.setVisibility(View.VISIBLE);

                        sp_crm_token.edit().clear().apply(); //remove all data here
                        dialog_crm_login.show();
                    }else {
                        Toast.makeText(context, jsD.getString(TAG_MSG), Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    //Enquiry
    private class CRMEnquiryTask extends AsyncTask<String, Void, String>{

        /**
         * Enquiry submission; arguments are URL, device id, token and the six form values. The
         * submit button is disabled while it runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post_enquiry_form.setVisibility(View.VISIBLE);
            button_submit_enquiry.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            String line;
            try{
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[1], "UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "="
                        + URLEncoder.encode(strings[2], "UTF-8");
                // Body field order matches onClick's arguments: contact_no, email, message,
                // company_name, name, subject.
                data += "&" + URLEncoder.encode("contact_no", "UTF-8") + "="
                        + URLEncoder.encode(strings[3], "UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "="
                        + URLEncoder.encode(strings[4], "UTF-8");
                data += "&" + URLEncoder.encode("message", "UTF-8") + "="
                        + URLEncoder.encode(strings[5], "UTF-8");
                data += "&" + URLEncoder.encode("company_name", "UTF-8") + "="
                        + URLEncoder.encode(strings[6], "UTF-8");
                data += "&" + URLEncoder.encode("name", "UTF-8") + "="
                        + URLEncoder.encode(strings[7], "UTF-8");
                data += "&" + URLEncoder.encode("subject", "UTF-8") + "="
                        + URLEncoder.encode(strings[8], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                return sb.toString().equals("null") ? "" : sb.toString();
            }catch (Exception ex){
                ex.printStackTrace();
                return "Exception: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!isAdded()) return;

            // The button and progress bar come back before the reply is judged, so failed sends
            // can be retried.
            progressBar_loading_post_enquiry_form.setVisibility(View.GONE);
            button_submit_enquiry.setEnabled(true);

            if(result.trim().isEmpty()){
                Toast.makeText(context, getResources().getString(R.string.data_empty),
                        Toast.LENGTH_SHORT).show();
            }else if(result.startsWith("Exception")){
                Toast.makeText(context, getResources().getString(R.string.check_connection),
                        Toast.LENGTH_SHORT).show();
            }else {
                Log.i("enquiry", result);
                try{
                    JSONObject jsonObject = new JSONObject(result);

                    // Unlike the other tasks, "data" is read only on failure, as a plain string
                    // for the toast.
                    if(jsonObject.getString("status").equals("1")){

                        // Clears the five editable fields. The locked company name is kept, and
                        // the verification code is redrawn below.
                        editText_contact_number.setText("");
                        editText_email.setText("");
                        editText_name.setText("");
                        editText_enquiry.setText("");
                        editText_subject.setText("");

                        Toast.makeText(context, "Sent Successfully", Toast.LENGTH_SHORT).show();

                        dialog_crm_msg.dismiss();
                    }else {
                        Toast.makeText(context, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception),
                            Toast.LENGTH_SHORT).show();
                }
            }

            // A new code is drawn after every reply, success or failure, so one code is never used
            // for two submissions.
            onSetRandomVerifiedCode();
        }
    }
}
