/*
 * Notifications fragment on the shared plain layout with a fixed title and empty content. It never
 * reads its arguments.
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
 * Notifications page opened by IntentFragActivity, which hands it nothing.
 */
public class NotificationList extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds into the inflated view and returns it, so the fragment's view is whatever
        // PlainPage.bind hands back.
        View view = inflater.inflate(R.layout.layout_plain_page, container, false);
        return PlainPage.bind(view, getActivity(), "Notifications", "");
    }
}
