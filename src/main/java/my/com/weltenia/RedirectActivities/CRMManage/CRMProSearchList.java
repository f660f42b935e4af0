/*
 * Opens the product search page on the shared plain layout with a fixed title and empty content;
 * no intent extras are read.
 */
package my.com.weltenia.RedirectActivities.CRMManage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import my.com.weltenia.PublicClassCall.PlainPage;
import my.com.weltenia.R;

/**
 * Product search page; it is handed nothing.
 */
public class CRMProSearchList extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plain_page);

        // No search input is wired up here, so the page stays static.
        PlainPage.bind(findViewById(android.R.id.content), this, "Search Products", "");
    }
}
