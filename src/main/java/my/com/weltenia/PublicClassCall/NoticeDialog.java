/*
 * Sets up its untitled window and finds its views once, in the constructor. Each
 * onSetNoticeDialogTitle call replaces the texts and shows the same dialog again. The listener is
 * called only from the OK button, after dismiss, so closing with back or a touch outside does not
 * reach it.
 */
package my.com.weltenia.PublicClassCall;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import my.com.weltenia.R;

/**
 * One-button notice. onSetNoticeDialogTitle sets the text and shows it; OK dismisses it and then
 * tells the listener, if any.
 */
public class NoticeDialog extends Dialog implements View.OnClickListener {

    public interface onSetCancelAction {
        void onCancelHandleListener();
    }

    TextView textView_notice_title, textView_notice_message;
    Button button_notice_ok;

    onSetCancelAction cancelAction;

    public NoticeDialog(Context context) {
        super(context);
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_notice_dialog);

        textView_notice_title = (TextView) findViewById(R.id.textView_notice_title);
        textView_notice_message = (TextView) findViewById(R.id.textView_notice_message);
        button_notice_ok = (Button) findViewById(R.id.button_notice_ok);

        button_notice_ok.setOnClickListener(this);
    }

    /**
     * A later call replaces the listener, and null removes it.
     */
    public void onGetCancelActionInterface(onSetCancelAction cancelAction) {
        this.cancelAction = cancelAction;
    }

    public void onSetNoticeDialogTitle(String title, String message) {
        textView_notice_title.setText(title);
        textView_notice_message.setText(message);
        show();
    }

    @Override
    public void onClick(View v) {
        if(v == button_notice_ok){
            dismiss();
            // Called after dismiss, so the listener can safely open another dialog.
            if(cancelAction != null) cancelAction.onCancelHandleListener();
        }
    }
}
