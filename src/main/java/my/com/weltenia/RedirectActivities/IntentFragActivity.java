/*
 * Hosts exactly one fragment, picked by a type string that the launching intent passes in its
 * extras. onCreate runs in two passes over the same extras: it first copies the values the chosen
 * type needs into fields, then sets the status bar colour, and only on a fresh start builds the
 * matching fragment with an arguments bundle and adds it to the layout_fragment container under a
 * type-specific tag. When the extras or the type are missing or blank, the lucky campaign list is
 * shown instead; a type that matches no case adds nothing. onSetIntentResult ends the activity
 * with the CRM failed-token result code.
 */
package my.com.weltenia.RedirectActivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import my.com.weltenia.FragmentActivity.FragmentLocate;
import my.com.weltenia.FragmentActivity.TimelineFrag;
import my.com.weltenia.MainActivity;
import my.com.weltenia.PublicClassCall.ActivityRequestCode;
import my.com.weltenia.PublicClassCall.StatusBarCustom;
import my.com.weltenia.PublicClassCall.Utils;
import my.com.weltenia.R;
import my.com.weltenia.RedirectActivities.CRMManage.CRMDashboard;
import my.com.weltenia.RedirectActivities.CRMManage.NativeNews2;
import my.com.weltenia.RedirectActivities.LuckyCampaign.FragShakeList;
import my.com.weltenia.RedirectActivities.LuckyCampaign.LuckyCampaignList;

/**
 * The TYPE_ constants are the accepted values of the INTENT_DATA_TYPE extra, and each TAG_
 * constant is the fragment tag that type's fragment is added under.
 */
public class IntentFragActivity extends FragmentActivity {

    /**
     * The switch compares the value exactly and case-sensitively; trim is used only for the blank
     * test, so " timeline_intent" passes that test but matches no case and no fragment is added.
     */
    public static final String INTENT_DATA_TYPE = "data_type";
    public static final String TYPE_LOCATION = "location_intent";
    public static final String TAG_FRAG_LOCATION = "frag_location";
    /**
     * Read only for TYPE_LOCATION, and forwarded only when contact_us_intent_mode is 1.
     */
    public static final String INTENT_LOCATE_US_TITLE = "locate_us_title_intent";

    public static final String TYPE_NOTIFICATION = "notification_intent";
    public static final String TAG_FRAG_NOTIFICATION = "frag_notification";

    public static final String TYPE_LATEST_NEWS = "latest_news_intent";
    public static final String TAG_FRAG_NEWS_LIST = "frag_latest_news_list";
    public static final String INTENT_NEWS_TITLE = "news_title_intent";

    public static final String TYPE_LATEST_NEWS_2 = "latest_news_intent_2";
    public static final String TAG_FRAG_NEWS_LIST_2 = "frag_latest_news_list_2";
    public static final String INTENT_NEWS_TITLE_2 = "news_title_intent_2";
    /**
     * Only the presence of this key is checked, never its value; NativeNews2 then receives the
     * fixed string "1" under the same key.
     */
    public static final String INTENT_NEWS_FROM_CRM = "crm_news";

    public static final String TYPE_CRM_PAGE = "crm_page";
    public static final String TAG_FRAG_CRM_PAGE = "frag_crm_page";

    public static final String TYPE_USER_CONTACT_US = "contact_us";
    public static final String TAG_FRAG_CONTACT_US = "frag_contact_us";
    /**
     * Stays 0 unless set; TYPE_LOCATION copies any "intent_mode" int (0 when the key is absent),
     * while TYPE_USER_CONTACT_US copies it only when it equals 1.
     */
    int contact_us_intent_mode = 0;
    /**
     * Remains "" unless a contact-us intent carries intent_mode 1, and an empty value means the
     * contact fragment gets no arguments.
     */
    String branch_id_value = "";

    public static final String TYPE_GALLERY_PAGE = "gallery_page";
    public static final String TAG_FRAG_GALLERY_LIST = "frag_gallery_list";
    public static final String INTENT_GALLERY_TITLE = "gallery_title_intent";
    String gallery_title = "";

    /**
     * Used both for TYPE_FRAG_CAM_LIST and for the fallback when no type is given, so both cases
     * put the list under the same tag.
     */
    public static final String TAG_FRAG_LUCKY_CAM_LIST = "lucky_frag";
    public static final String TYPE_SEARCH_PRO = "search_pro_intent";
    public static final String TAG_FRAG_SEARCH_PRO = "frag_search_product";


    // for search record list and shake record list, shake list [using Lucky Campaign List]
    public static final String TYPE_RECORD_LIST = "record_list_intent";
    public static final String TAG_FRAG_RECORD = "frag_record";

    public static final String TYPE_USER_SHAKE_RECORD_LIST = "user_shake_record";
    public static final String TAG_FRAG_USER_RECORDS_LIST = "shake_list_frag";
    /**
     * Carries the campaign id for TYPE_USER_SHAKE_RECORD_LIST; the fragment receives it under
     * "intent_shake".
     */
    public static final String INTENT_CAM_ID_FOR_SHAKE_RECORD = "intent_shake_record";
    public static final String INTENT_CAM_TITLE_FOR_SHAKE_RECORD = "intent_cam_title_for_record_list";

    public static final String TYPE_FRAG_CAM_LIST = "shake_cam_list";
    public static final String TAG_FRAG_LUCKY_CAM_RECORDS_LIST = "shake_frag";
    /**
     * Reuses LuckyCampaignList in its "shake_record" mode, under TAG_FRAG_LUCKY_CAM_RECORDS_LIST
     * instead of the plain list tag.
     */
    public static final String TYPE_FRAG_SHAKE_RECORD = "shake_record";

    // for timeline fragment only
    public static final String TYPE_TIMELINE = "timeline_intent";
    public static final String TAG_FRAG_TIMELINE = "frag_timeline";
    public static final String INTENT_TIMELINE_MODE = "timeline_mode";
    /**
     * Bundle.getInt gives 0 when the extra is absent, and the value is always forwarded to
     * TimelineFrag, even when it is 0.
     */
    int timeline_mode = 0;

    /**
     * data_type stays null when the intent has no extras, which sends onCreate to the fallback
     * fragment.
     */
    String data_type, query_from_intent, news_title = "", locate_us_alt_title = "";

    // intent for list records
    int list_mode;
    String record_mode_title, cam_id, cam_title;

    //------------intent for colour ---------------//
    public static final String INTENT_CAM_COLOR_CODE = "color_intent";
    /**
     * Read for every type, but only used for the status bar when MainActivity.theme_color is null
     * and for the shake record list arguments.
     */
    String color_string;

    /**
     * The launching intent's extras, or null when it has none; the local bundles in the location
     * and search cases hide this field inside their blocks.
     */
    Bundle bundle;

    StatusBarCustom sbCustom;

    FragmentManager fragmentManager;
    /**
     * Begun once per onCreate and committed at most once by the switch; when the activity is
     * recreated it is begun but never committed.
     */
    FragmentTransaction fragmentTransaction;

    /**
     * Only TYPE_FRAG_CAM_LIST assigns this field; the fallback branch uses a local of the same
     * name, so there the field stays null.
     */
    LuckyCampaignList lcl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any fragment is added, because it supplies the
        // R.id.layout_fragment container.
        setContentView(R.layout.layout_load_frag);
        bundle = getIntent().getExtras();

        if(bundle != null){
            data_type = bundle.getString(INTENT_DATA_TYPE);
            // This first pass only copies extras into fields; fragments are built after the status
            // bar is set up.
            if(bundle.containsKey(INTENT_DATA_TYPE) && data_type != null && !data_type.trim().isEmpty()){
                switch(data_type){
                    case TYPE_SEARCH_PRO:
                        query_from_intent = bundle.getString("intent_query");
                        break;

                    case TYPE_RECORD_LIST:
                        list_mode = bundle.getInt("record_list");
                        record_mode_title = bundle.getString("record_title");
                        break;

                    case TYPE_USER_SHAKE_RECORD_LIST:
                        cam_id = bundle.getString(INTENT_CAM_ID_FOR_SHAKE_RECORD);
                        cam_title = bundle.getString(INTENT_CAM_TITLE_FOR_SHAKE_RECORD);
                        break;

                    case TYPE_LOCATION:
                        contact_us_intent_mode = bundle.getInt("intent_mode");
                        if(bundle.containsKey(INTENT_LOCATE_US_TITLE)) locate_us_alt_title = bundle.getString(INTENT_LOCATE_US_TITLE);
                        break;

                    case TYPE_USER_CONTACT_US:
                        // Any other mode leaves contact_us_intent_mode at 0 and branch_id_value at
                        // "", so the contact fragment starts without arguments.
                        if(bundle.getInt("intent_mode") == 1){
                            contact_us_intent_mode = bundle.getInt("intent_mode");
                            branch_id_value = bundle.getString("branch_id_intent");
                        }
                        break;

                    case TYPE_LATEST_NEWS:
                        news_title = bundle.getString(INTENT_NEWS_TITLE);
                        break;

                    case TYPE_LATEST_NEWS_2:
                        news_title = bundle.getString(INTENT_NEWS_TITLE_2);
                        break;

                    case TYPE_GALLERY_PAGE:
                        gallery_title = bundle.getString(INTENT_GALLERY_TITLE);
                        break;

                    case TYPE_TIMELINE:
                        timeline_mode = bundle.getInt(INTENT_TIMELINE_MODE);
                        break;
                }
            }

            // The colour extra is read even when no data type is present.
            if(bundle.containsKey(INTENT_CAM_COLOR_CODE))
            {
                color_string = bundle.getString(INTENT_CAM_COLOR_CODE);
            }
        }

        //---------------- for activity colour -----------------//
        if(MainActivity.theme_color != null)
        {
            // A non-null MainActivity.theme_color takes precedence, so the intent colour is
            // ignored for the status bar.
            sbCustom = new StatusBarCustom(this);
        }
        else{
            // A blank or missing colour leaves sbCustom null and the status bar unstyled.
            if(color_string != null && !color_string.trim().isEmpty()){
                sbCustom = new StatusBarCustom(this, color_string);
            }
        }

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // A recreated activity gets its fragment back from the fragment manager, so none is added
        // again. The CRM page still darkens the new window's status bar.
        if(savedInstanceState != null){
            if(TYPE_CRM_PAGE.equals(data_type)) Utils.darkStatusBar(this, R.color.olive_3D4958);
            return;
        }

        // Same test as the first pass, so every field this switch reads was already filled from
        // the extras.
        if(bundle != null && bundle.containsKey(INTENT_DATA_TYPE) && data_type != null && !data_type.trim().isEmpty()){
            switch(data_type){

                case TYPE_LOCATION:
                    FragmentLocate fl = new FragmentLocate();
                    // Only mode 1 gets arguments; with any other mode FragmentLocate is added
                    // bare.
                    if(contact_us_intent_mode == 1){
                        Bundle bundle = new Bundle();
                        bundle.putInt("intent_mode", 1);

                        // A blank alternate title is left out, so the fragment sees no
                        // "intent_locate_alt_name" key at all.
                        if(!locate_us_alt_title.trim().isEmpty()) bundle.putString("intent_locate_alt_name", locate_us_alt_title);

                        fl.setArguments(bundle);
                    }
                    fragmentTransaction.add(R.id.layout_fragment, fl, TAG_FRAG_LOCATION).commit();
                    // commit only schedules the transaction, so this hint is set on the fragment
                    // object before the fragment manager has attached it.
                    fl.setUserVisibleHint(true);
                    break;

                case TYPE_SEARCH_PRO:

                    SearchProducts sp = new SearchProducts();
                    // Without an "intent_query" extra the search fragment starts with no
                    // arguments.
                    if(query_from_intent != null)
                    {

                        Bundle bundle = new Bundle();
                        bundle.putString("intent_query", query_from_intent);
                        sp.setArguments(bundle);
                    }

                    fragmentTransaction.add(R.id.layout_fragment, sp, TAG_FRAG_SEARCH_PRO).commit();
                    sp.setUserVisibleHint(true);

                    break;

                case TYPE_RECORD_LIST:

                    Bundle record_bundle = new Bundle();
                    // list_mode is 0 and the title is null when the launching intent omitted those
                    // keys; both are forwarded as they are.
                    record_bundle.putInt("record_list", list_mode);
                    record_bundle.putString("record_title", record_mode_title);

                    RecordGetListPage rlp = new RecordGetListPage();
                    rlp.setArguments(record_bundle);

                    fragmentTransaction.add(R.id.layout_fragment, rlp, TAG_FRAG_RECORD).commit();
                    rlp.setUserVisibleHint(true);

                    break;

                case TYPE_LATEST_NEWS:

                    NativeNewsList nnl = new NativeNewsList();
                    Bundle main_news_bundle = new Bundle();

                    main_news_bundle.putString("intent_frag_news_tab_title", news_title);
                    // Fixed flag 1 is sent on every launch through this activity.
                    main_news_bundle.putInt("intent_frag_news", 1);
                    nnl.setArguments(main_news_bundle);

                    fragmentTransaction.add(R.id.layout_fragment, nnl, TAG_FRAG_NEWS_LIST).commit();
                    nnl.setUserVisibleHint(true);

                    break;

                case TYPE_LATEST_NEWS_2:

                    NativeNews2 nn2 = new NativeNews2();
                    Bundle main_news_bundle_2 = new Bundle();

                    main_news_bundle_2.putString("intent_frag_news_tab_title", news_title);
                    main_news_bundle_2.putInt("intent_frag_news", 1);

                    // declare for CRM news only
                    if(bundle.containsKey(INTENT_NEWS_FROM_CRM)) main_news_bundle_2.putString(INTENT_NEWS_FROM_CRM, "1");

                    // The CRM key is present only when the launching intent carried it, so plain
                    // news launches send just the title and flag.
                    nn2.setArguments(main_news_bundle_2);

                    fragmentTransaction.add(R.id.layout_fragment, nn2, TAG_FRAG_NEWS_LIST_2).commit();
                    nn2.setUserVisibleHint(true);

                    break;

                case TYPE_USER_CONTACT_US:
                    ContactUsNative cun = new ContactUsNative();
                    // branch_id_value is non-blank only after the mode-1 check in the first pass,
                    // so mode 1 is always sent with a branch id.
                    if(! branch_id_value.trim().isEmpty()) {
                        Bundle contact_main_bundle = new Bundle();

                        contact_main_bundle.putString("branch_id_intent", branch_id_value);
                        contact_main_bundle.putInt("intent_mode", 1);

                        cun.setArguments(contact_main_bundle);
                    }

                    fragmentTransaction.add(R.id.layout_fragment, cun, TAG_FRAG_CONTACT_US).commit();
                    cun.setUserVisibleHint(true);
                    break;

                case TYPE_GALLERY_PAGE:

                    NativeGalleryList ngl = new NativeGalleryList();
                    Bundle main_gallery_bundle = new Bundle();

                    main_gallery_bundle.putInt("intent_frag_gallery", 1);
                    main_gallery_bundle.putString("intent_gallery_title", gallery_title);
                    ngl.setArguments(main_gallery_bundle);

                    fragmentTransaction.add(R.id.layout_fragment, ngl, TAG_FRAG_GALLERY_LIST).commit();
                    ngl.setUserVisibleHint(true);

                    break;

                case TYPE_NOTIFICATION:

                    NotificationList nl = new NotificationList();
                    fragmentTransaction.add(R.id.layout_fragment, nl, TAG_FRAG_NOTIFICATION).commit();
                    nl.setUserVisibleHint(true);
                    break;

                case TYPE_CRM_PAGE:

                    CRMDashboard cd = new CRMDashboard();
                    fragmentTransaction.add(R.id.layout_fragment, cd, TAG_FRAG_CRM_PAGE).commit();
                    cd.setUserVisibleHint(true);

                    // Applied after the commit on a fresh start; a recreated activity applies the
                    // same colour in the early-return branch above.
                    Utils.darkStatusBar(this, R.color.olive_3D4958);
                    break;

                case TYPE_USER_SHAKE_RECORD_LIST:

                    FragShakeList fsl = new FragShakeList();

                    Bundle b = new Bundle();
                    b.putString("intent_shake", cam_id);
                    b.putString("intent_record_cam_title", cam_title);
                    // color_string is null when the intent had no colour extra, and the null is
                    // still stored under "theme_color".
                    b.putString("theme_color", color_string);     // prepare for intent colour

                    fsl.setArguments(b);

                    fragmentTransaction.add(R.id.layout_fragment, fsl, TAG_FRAG_USER_RECORDS_LIST).commit();
                    fsl.setUserVisibleHint(true);

                    break;

                case TYPE_FRAG_CAM_LIST:

                    // Kept in the field, unlike the fallback instance below.
                    lcl = new LuckyCampaignList();
                    fragmentTransaction.add(R.id.layout_fragment, lcl, TAG_FRAG_LUCKY_CAM_LIST).commit();
                    lcl.setUserVisibleHint(true);
                    break;

                case TYPE_FRAG_SHAKE_RECORD:

                    LuckyCampaignList lcl2 = new LuckyCampaignList();

                    Bundle shake_record_bundle = new Bundle();
                    // The "intent_shake_mode" argument is the only difference from the
                    // TYPE_FRAG_CAM_LIST case.
                    shake_record_bundle.putString("intent_shake_mode", "shake_record");
                    lcl2.setArguments(shake_record_bundle);

                    fragmentTransaction.add(R.id.layout_fragment, lcl2, TAG_FRAG_LUCKY_CAM_RECORDS_LIST).commit();
                    lcl2.setUserVisibleHint(true);
                    break;

                case TYPE_TIMELINE:

                    TimelineFrag tf = new TimelineFrag();
                    Bundle tl_bundle = new Bundle();
                    // The mode is forwarded under the same key the activity read it from.
                    tl_bundle.putInt(INTENT_TIMELINE_MODE, timeline_mode);
                    tf.setArguments(tl_bundle);
                    fragmentTransaction.add(R.id.layout_fragment, tf, TAG_FRAG_TIMELINE).commit();
                    tf.setUserVisibleHint(true);
                    break;

                // An unrecognised type leaves the container empty.
                default:
                    break;
            }
        }
        else{

            // Reached when there are no extras or the type is missing or blank; the container then
            // shows the campaign list with no arguments.
            LuckyCampaignList lcl = new LuckyCampaignList();
            fragmentTransaction.add(R.id.layout_fragment, lcl, TAG_FRAG_LUCKY_CAM_LIST).commit();
            lcl.setUserVisibleHint(true);
        }
    }

    // returns a failed-token result to the caller and closes this activity
    public void onSetIntentResult(){

        // The intent carries no extras; the caller learns the outcome from the result code alone.
        Intent intent = new Intent();
        setResult(ActivityRequestCode.CRM_RETURN_TOKEN_FAILED, intent);
        // finish delivers the result code to the activity that started this one for a result.
        finish();

    }
}
