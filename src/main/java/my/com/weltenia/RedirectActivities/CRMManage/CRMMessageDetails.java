/*
 * Shows one CRM message in full: its text, posting date and optional image, taken from the
 * fragment arguments under the three key constants. onCreateView looks up and fills the views. The
 * dismiss text then pops the back stack, or finishes the host activity when there is nothing to
 * pop.
 */
package my.com.weltenia.RedirectActivities.CRMManage;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import my.com.weltenia.Helper.FontManager;
import my.com.weltenia.R;

public class CRMMessageDetails extends Fragment implements
        View.OnClickListener{

    /**
     * Saved in onAttach and used in onCreateView for inflating, fonts and colours. The fragment
     * lifecycle runs onAttach first.
     */
    Context context;

    Bundle bundle;

    public static final String INTENT_MESSAGE_FULL_DESC =
            "crm_msg_full_desc";

    public static final String INTENT_MESSAGE_DATE =
            "crm_msg_date";

    public static final String INTENT_MESSAGE_FULL_IMG =
            "crm_msg_full_img";

    RelativeLayout layout_header_menu_in_dialog;

    TextView textView_back_action_in_dialog, textView_bar_title,
            textView_message_icon, textView_message_full_details,
            textView_message_posting_date, textView_dismiss_details;

    ImageView imageView_more_menu_in_dialog, imageView_message_full_preview;

    View view_no_images;

    Typeface typefaceIF;

    /**
     * Empty defaults, kept only when the fragment has no arguments.
     */
    String full_msg = "", date_string = "", img_string = "";

    FragmentManager fragmentManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // calling the inflate() method and saving it in a view object
        View view = LayoutInflater.from(context).inflate(R.layout.layout_full_crm_message, container, false);

        layout_header_menu_in_dialog = (RelativeLayout) view.findViewById(R.id.layout_header_menu);

        textView_back_action_in_dialog = (TextView) view.findViewById(R.id.textView_back_action);
        textView_bar_title = (TextView) view.findViewById(R.id.textView_bar_title);
        imageView_more_menu_in_dialog = (ImageView) view.findViewById(R.id.imageView_more_menu);
        imageView_message_full_preview = (ImageView) view.findViewById(R.id.imageView_message_full_preview);
        view_no_images = view.findViewById(R.id.view_no_images);
        textView_message_icon = (TextView) view.findViewById(R.id.textView_message_icon);
        textView_message_full_details = (TextView) view.findViewById(R.id.textView_message_full_details);
        textView_message_posting_date = (TextView) view.findViewById(R.id.textView_message_posting_date);
        textView_dismiss_details = (TextView) view.findViewById(R.id.textView_dismiss_details);

        // Obtain message details from the fragment arguments
        bundle = getArguments();
        if (bundle != null) {
            full_msg = bundle.getString(INTENT_MESSAGE_FULL_DESC);
            date_string = bundle.getString(INTENT_MESSAGE_DATE);
            img_string = bundle.getString(INTENT_MESSAGE_FULL_IMG);
        }

        typefaceIF = FontManager.getTypeface(context, "latest-icofont.ttf");

        // The header's back arrow and menu are hidden, so only the dismiss text closes this view.
        textView_back_action_in_dialog.setVisibility(View.GONE);
        imageView_more_menu_in_dialog.setVisibility(View.GONE);
        textView_message_icon.setTypeface(typefaceIF);

        layout_header_menu_in_dialog.setBackgroundColor(
                ContextCompat.getColor(context, R.color.olive_3D4958));

        textView_dismiss_details.setOnClickListener(this);

        // The title takes the first eleven characters of the date, so the date argument must have
        // at least eleven characters; a shorter one makes substring throw.
        textView_bar_title.setText(
                "Message On " +
                        date_string.substring(0, 11));

        textView_message_full_details.setText(full_msg);
        textView_message_posting_date.setText(date_string);

        // A non-blank image URL is loaded by Picasso into the preview. Otherwise the no-image view
        // is shown, and the hidden preview gets the default logo.
        if (!img_string.trim().isEmpty()) {
            view_no_images.setVisibility(View.GONE);
            imageView_message_full_preview.setVisibility(View.VISIBLE);
            Picasso.get().load(img_string).into(imageView_message_full_preview);
        }
        else {
            view_no_images.setVisibility(View.VISIBLE);
            imageView_message_full_preview.setVisibility(View.GONE);
            Picasso.get().load(R.drawable.default_company_logo).into(imageView_message_full_preview);
        }

        // Kept for onClick, which pops this fragment's back stack.
        fragmentManager = getFragmentManager();

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == textView_dismiss_details) {
            if (fragmentManager.getBackStackEntryCount() > 0)
                fragmentManager.popBackStack();
            else {
                if (getActivity() != null)
                    getActivity().finish();
            }
        }
    }
}
