/*
 * Shake-record fragment on the shared plain layout, titled from the campaign title argument with
 * "Shake Records" as the fallback. It lists the shake, campaign title and theme colour arguments.
 */
package my.com.weltenia.RedirectActivities.LuckyCampaign;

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
 * A campaign's shake records, opened by IntentFragActivity; shows the campaign it is handed.
 */
public class FragShakeList extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_plain_page, container, false);
        Bundle bundle = getArguments();
        // The title key is also in the content keys, so the campaign title appears both as the
        // heading and in the list.
        return PlainPage.bind(view, getActivity(), PlainPage.title(bundle, "intent_record_cam_title", "Shake Records"),
                PlainPage.lines(bundle, "intent_shake", "intent_record_cam_title", "theme_color"));
    }
}
