package my.com.weltenia.PublicClassCall;

import android.content.Context;

import my.com.weltenia.RedirectActivities.CRMManage.CRMDashboard;

/**
 * Reads what CRMDashboard stores in its preferences.
 */
public class SavedCRMData {

    Context context;

    public SavedCRMData(Context context) {
        this.context = context;
    }

    // the stored CRM token, "" when none
    public String onFindCRMToken() {
        return context.getSharedPreferences(CRMDashboard.CRM_PREF, Context.MODE_PRIVATE)
                .getString(CRMDashboard.TAG_CRM_TOKEN, "");
    }
}
