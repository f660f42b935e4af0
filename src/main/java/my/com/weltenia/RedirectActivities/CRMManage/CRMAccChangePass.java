/*
 * Shows the account details passed in the intent extras on the plain page layout. Each field
 * becomes one "label: value" line in a fixed order, and fields that are missing or blank are left
 * out.
 */
package my.com.weltenia.RedirectActivities.CRMManage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import my.com.weltenia.PublicClassCall.PlainPage;
import my.com.weltenia.R;

/**
 * Account info as the dashboard hands it over from the stored profile.
 */
public class CRMAccChangePass extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plain_page);

        Bundle bundle = getIntent().getExtras();
        String content = "";
        if (bundle != null) {
            content = PlainPage.line("Company", bundle.getString("crm_name"))
                    + PlainPage.line("Email", bundle.getString("crm_email"))
                    + PlainPage.line("Person in charge", bundle.getString("crm_person_in_charge"))
                    + PlainPage.line("Mobile", bundle.getString("crm_mobile"))
                    + PlainPage.line("Address", bundle.getString("crm_address"));
        }
        // The content root contains the inflated layout, so PlainPage finds its views there; its
        // back action finishes this activity.
        PlainPage.bind(findViewById(android.R.id.content), this, "Account Info", content);
    }
}
