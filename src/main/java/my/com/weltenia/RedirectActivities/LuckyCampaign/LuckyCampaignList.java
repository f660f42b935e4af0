/*
 * Campaign fragment on the shared plain layout whose title depends on the shake-mode argument. Its
 * content lists that argument.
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
 * Campaign list, or the shake records when intent_shake_mode is "shake_record"; opened by
 * IntentFragActivity.
 */
public class LuckyCampaignList extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_plain_page, container, false);
        Bundle bundle = getArguments();
        // Only the exact value "shake_record" gives "Shake Records"; a null bundle, a missing key
        // or any other value, such as "list", gives "Lucky Campaign".
        String title = bundle != null && "shake_record".equals(bundle.getString("intent_shake_mode"))
                ? "Shake Records" : "Lucky Campaign";
        return PlainPage.bind(view, getActivity(), title, PlainPage.lines(bundle, "intent_shake_mode"));
    }
}
