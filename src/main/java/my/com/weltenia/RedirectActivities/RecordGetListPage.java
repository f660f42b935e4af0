/*
 * Record-list fragment on the shared plain layout, titled from the record title argument with
 * "Records" as the fallback. Its content lists the list-mode and title arguments.
 */
package my.com.weltenia.RedirectActivities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import my.com.weltenia.PublicClassCall.PlainPage;
import my.com.weltenia.R;

/**
 * Record list page opened by IntentFragActivity; shows the list mode and title it is handed.
 */
public class RecordGetListPage extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_plain_page, container, false);
        Bundle bundle = getArguments();
        // The record title is passed both as the heading key and as a content key, so it appears
        // twice.
        return PlainPage.bind(view, getActivity(), PlainPage.title(bundle, "record_title", "Records"),
                PlainPage.lines(bundle, "record_list", "record_title"));
    }
}
