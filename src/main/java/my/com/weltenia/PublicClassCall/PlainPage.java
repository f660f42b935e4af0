package my.com.weltenia.PublicClassCall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import my.com.weltenia.R;

/**
 * Fills layout_plain_page, the plain header page the simple screens share: a title, a back action
 * that closes the activity, and the text the screen was handed.
 */
public class PlainPage {

    public static View bind(View root, final Activity activity, String title, String content) {
        TextView textView_back_action = (TextView) root.findViewById(R.id.textView_back_action);
        TextView textView_bar_title = (TextView) root.findViewById(R.id.textView_bar_title);
        TextView textView_page_content = (TextView) root.findViewById(R.id.textView_page_content);

        textView_bar_title.setText(title);
        textView_page_content.setText(content);

        textView_back_action.setOnClickListener(v -> {
            if (activity != null) activity.finish();
        });
        return root;
    }

    // The handed title under key when it is not blank, otherwise the screen's own name
    public static String title(Bundle bundle, String key, String fallback) {
        String value = bundle != null ? bundle.getString(key) : null;
        return value != null && !value.trim().isEmpty() ? value : fallback;
    }

    // "label: value" and a line break, the value alone when label is null, "" when value is absent
    public static String line(String label, Object value) {
        if (value == null || value.toString().trim().isEmpty()) return "";
        return (label != null ? label + ": " : "") + value + "\n";
    }

    // One "key: value" line for each of the keys that the bundle holds, in the order given
    public static String lines(Bundle bundle, String... keys) {
        StringBuilder sb = new StringBuilder();
        if (bundle != null) {
            for (String key : keys) sb.append(line(key, bundle.get(key)));
        }
        return sb.toString();
    }
}
