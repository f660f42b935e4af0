/*
 * Holds the result codes CRM screens send back through setResult, plus helpers that set one code
 * with an empty Intent and finish the activity. The calling screen receives that code in
 * onActivityResult.
 */
package my.com.weltenia.PublicClassCall;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Result codes passed between the CRM screens (none is 0 or -1, which Activity already uses), and
 * helpers that finish an activity with one of them.
 */
public class ActivityRequestCode {

    public static final int CRM_RETURN_TOKEN_FAILED = 101;
    public static final int CRM_RETURN_CANCELLED = 102;
    public static final int CRM_RETURN_CHANGE_PASS_SUCCESSFUL = 103;
    public static final int REQUEST_CRM_GO_TO_ORDER_LIST = 104;
    public static final int REQUEST_CRM_NEXT_PAGE = 105;
    public static final int RETURN_FROM_PAYPAL = 106;

    /**
     * The JSON reply is not read; any token failure ends the same way.
     */
    public void onReturnJSONForTokenFailed(Activity activity, JSONObject jsonObject) {
        onReturnActivityForTokenFailed(activity);
    }

    public void onReturnActivityForTokenFailed(Activity activity) {
        // The empty Intent gives the caller a non-null data Intent with no extras.
        activity.setResult(CRM_RETURN_TOKEN_FAILED, new Intent());
        activity.finish();
    }

    public void onReturnActivityForViewOrderList(Activity activity) {
        activity.setResult(REQUEST_CRM_GO_TO_ORDER_LIST, new Intent());
        activity.finish();
    }

    public void onReturnBackFromPayPal(Activity activity) {
        activity.setResult(RETURN_FROM_PAYPAL, new Intent());
        activity.finish();
    }
}
