/*
 * Gallery fragment on the shared plain layout, titled from the gallery title argument with
 * "Gallery" as the fallback. Its content lists the title and gallery-mode arguments.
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
 * Gallery page opened by IntentFragActivity; shows the title and mode it is handed.
 */
public class NativeGalleryList extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_plain_page, container, false);
        Bundle bundle = getArguments();
        // The title key is in both calls, so it is shown as the heading and again in the content.
        return PlainPage.bind(view, getActivity(), PlainPage.title(bundle, "intent_gallery_title", "Gallery"),
                PlainPage.lines(bundle, "intent_gallery_title", "intent_frag_gallery"));
    }
}
