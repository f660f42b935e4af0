/*
 * Builds the timeline screen on the shared plain page layout, with the fixed title "Timeline" and
 * a back action that finishes the hosting activity.
 */
package my.com.weltenia.FragmentActivity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import my.com.weltenia.PublicClassCall.PlainPage;
import my.com.weltenia.R;
import my.com.weltenia.RedirectActivities.IntentFragActivity;

/**
 * Timeline page opened by IntentFragActivity; shows the timeline mode it is handed.
 */
public class TimelineFrag extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_plain_page, container, false);
        Bundle bundle = getArguments();
        // The body is one line naming the INTENT_TIMELINE_MODE key and its value. It is empty when
        // the arguments are null or the value is absent or blank.
        return PlainPage.bind(view, getActivity(), "Timeline",
                PlainPage.lines(bundle, IntentFragActivity.INTENT_TIMELINE_MODE));
    }
}
