/*
 * Contact page fragment on the shared plain layout with the title "Contact Us". Its content lists
 * the branch-id and mode arguments it is handed.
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
 * Contact page opened by IntentFragActivity; shows the branch and mode it is handed.
 */
public class ContactUsNative extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_plain_page, container, false);
        // This can be null if the fragment was made without arguments; it is passed on unchanged.
        Bundle bundle = getArguments();
        return PlainPage.bind(view, getActivity(), "Contact Us",
                PlainPage.lines(bundle, "branch_id_intent", "intent_mode"));
    }
}
