/*
 * Hosts CRMMessagesList in layout_fragment. onSetIntentResult ends the activity with a
 * token-failure result for its caller.
 */
package my.com.weltenia.RedirectActivities.CRMManage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import my.com.weltenia.PublicClassCall.ActivityRequestCode;
import my.com.weltenia.R;

public class CRMMessagePageLoader extends AppCompatActivity {

    String token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_load_frag);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A recreated activity gets its list back from the fragment manager, so only a first start
        // adds one.
        if (savedInstanceState == null) ft.add(R.id.layout_fragment, new CRMMessagesList(), "fragment_msg_list");
        ft.commit();

        FragmentUtil obj = new FragmentUtil();
        obj.printActivityFragmentList(fragmentManager);
    }

    /**
     * Returns CRM_RETURN_TOKEN_FAILED with an empty intent and closes, so the starting activity
     * sees this code in its result.
     */
    public void onSetIntentResult() {
        Intent intent = new Intent();
        setResult(ActivityRequestCode.CRM_RETURN_TOKEN_FAILED, intent);
        finish();
    }
}
