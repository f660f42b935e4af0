/*
 * Builds a product page from intent extras, joining the category, price, description, id, image
 * and thumbnail lines in that order, and binds them under the product title. It then shows a
 * downloads button whose click opens CRMDownloadPage for the product id kept in pro_id.
 */
package my.com.weltenia.RedirectActivities.CRMManage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import my.com.weltenia.PublicClassCall.PlainPage;
import my.com.weltenia.R;

/**
 * One product as the dashboard hands it over, with a button to that product's downloads.
 */
public class CRMProductDetails extends AppCompatActivity {

    /**
     * Set only when extras exist; the click handler reads it later, so an intent without extras
     * leaves it null.
     */
    String pro_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plain_page);

        Bundle bundle = getIntent().getExtras();
        // Without extras the page still binds, with empty content.
        String content = "";
        if (bundle != null) {
            pro_id = bundle.getString("intent_crm_pro_id");
            // The description is passed with a null label, so it is given as plain text.
            content = PlainPage.line("Category", bundle.getString("intent_crm_pro_cat"))
                    + PlainPage.line("Price", bundle.getString("intent_crm_pro_price"))
                    + PlainPage.line(null, bundle.getString("intent_crm_pro_desc"))
                    + PlainPage.line("Product ID", pro_id)
                    + PlainPage.line("Image", bundle.getString("intent_crm_pro_url"))
                    + PlainPage.line("Thumbnail", bundle.getString("intent_crm_pro_thumbnail"));
        }
        PlainPage.bind(findViewById(android.R.id.content), this,
                PlainPage.title(bundle, "intent_crm_pro_title", "Product"), content);

        // Opens the downloads of this product only
        Button button_downloads = (Button) findViewById(R.id.button_downloads);
        // Shown even when there were no extras; the click then opens the downloads with no id.
        button_downloads.setVisibility(View.VISIBLE);
        button_downloads.setOnClickListener(v -> {
            Intent intent = new Intent(this, CRMDownloadPage.class);
            // CRMDownloadPage trims the id, so a missing one is left out (it then lists all).
            if (pro_id != null) intent.putExtra(CRMDownloadPage.INTENT_CRM_PRO_ID, pro_id);
            startActivity(intent);
        });
    }
}
