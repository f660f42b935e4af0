/*
 * Detail activity that builds its content from four news extras, in the order date, author, text
 * and link. It binds them under the news title, with "News" as the fallback.
 */
package my.com.weltenia.RedirectActivities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import my.com.weltenia.PublicClassCall.PlainPage;
import my.com.weltenia.R;

/**
 * One news item as the news list hands it over: title, date, author (CRM news only), text and
 * link.
 */
public class NewsFullDetail extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plain_page);

        Bundle bundle = getIntent().getExtras();
        // Without extras, only the title fallback is passed, with empty content.
        String content = "";
        if (bundle != null) {
            content = PlainPage.line("Date", bundle.getString("intent_news_date"))
                    + PlainPage.line("Author", bundle.getString("intent_news_authors"))
                    + PlainPage.line(null, bundle.getString("intent_news_desc"))
                    + PlainPage.line("Link", bundle.getString("intent_news_url"));
        }
        PlainPage.bind(findViewById(android.R.id.content), this,
                PlainPage.title(bundle, "intent_news_title", "News"), content);
    }
}
