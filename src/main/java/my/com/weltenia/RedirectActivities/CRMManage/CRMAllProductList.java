package my.com.weltenia.RedirectActivities.CRMManage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import my.com.weltenia.PublicClassCall.PlainPage;
import my.com.weltenia.R;

/**
 * Products of one album, or all products; shows the album it is handed. The token extra is never
 * shown.
 */
public class CRMAllProductList extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plain_page);

        Bundle bundle = getIntent().getExtras();
        String content = bundle != null ? PlainPage.line("Album", bundle.getString("intent_crm_based_album_id")) : "";
        PlainPage.bind(findViewById(android.R.id.content), this,
                PlainPage.title(bundle, "intent_crm_based_album_title", "All Products"), content);
    }
}
