/*
 * Builds a contact bottom sheet once in the constructor; each onDialogShow call shows that same
 * sheet. Every tap goes to onClick, which always dismisses the sheet. For the call, e-mail and
 * share rows it then starts a dialer, mail or share-chooser intent built from the contact settings
 * in string resources, while the cancel button only dismisses.
 */
package my.com.weltenia.PublicClassCall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import my.com.weltenia.MainActivity;
import my.com.weltenia.R;

/**
 * Contact bottom sheet: call, e-mail, share the app link, cancel. Built once, shown by
 * onDialogShow().
 */
public class ContactDialog implements View.OnClickListener {

    /**
     * activity builds the sheet and starts the intents; context only supplies the string
     * resources.
     */
    Activity activity;
    Context context;

    BottomSheetDialog dialog_contact;
    TextView textView_com_title, textView_call_us, textView_email_us, textView_share_apps_url;
    Button button_cancel;

    public ContactDialog(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;

        dialog_contact = new BottomSheetDialog(activity);
        // Inflated with no parent, because the sheet itself becomes the container.
        View view = activity.getLayoutInflater().inflate(R.layout.contact_bottom_dialog, null);
        dialog_contact.setContentView(view);

        textView_com_title = (TextView) view.findViewById(R.id.textView_com_title);
        textView_call_us = (TextView) view.findViewById(R.id.textView_call_us);
        textView_email_us = (TextView) view.findViewById(R.id.textView_email_us);
        textView_share_apps_url = (TextView) view.findViewById(R.id.textView_share_apps_url);
        button_cancel = (Button) view.findViewById(R.id.button_cancel);

        // com_name is null until MainActivity.onCreate has run, and in that case the layout's own
        // title text stays.
        if(MainActivity.com_name != null) textView_com_title.setText(MainActivity.com_name);
        textView_call_us.setText("Call Us");
        textView_email_us.setText("Email Us");
        textView_share_apps_url.setText("Share App");

        textView_call_us.setOnClickListener(this);
        textView_email_us.setOnClickListener(this);
        textView_share_apps_url.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
    }

    public void onDialogShow() {
        dialog_contact.show();
    }

    @Override
    public void onClick(View v) {
        // Stays null for the cancel button, so that tap only dismisses the sheet.
        Intent intent = null;

        if(v == textView_call_us){
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + context.getResources().getString(R.string.setting_contact_phone)));
        }else if(v == textView_email_us){
            intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:" + context.getResources().getString(R.string.setting_contact_email)));
        }else if(v == textView_share_apps_url){
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.setting_app_link));
            // Wrapping in a chooser makes the system ask which app to use every time.
            intent = Intent.createChooser(share, "Share App");
        }

        // Dismissed before the activity starts, so the sheet is already closed when the user comes
        // back.
        dialog_contact.dismiss();

        if(intent != null) activity.startActivity(intent);
    }
}
