/*
 * Two-button dialog whose texts, text colours and click actions the caller sets separately before
 * calling show(). Both buttons route to onClick, which forwards to actionButtonLeft or
 * actionButtonRight. The dialog never dismisses itself, so each action has to call dismiss() when
 * it should close.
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
 * Notice with a left and a right button. The caller shows it and dismisses it from the actions.
 */
public class NoticeWithChoicesDialog extends Dialog implements View.OnClickListener {

    /**
     * Callbacks for the two buttons, run from onClick on the UI thread.
     */
    public interface onSetButtonClickAction {
        void actionButtonLeft();
        void actionButtonRight();
    }

    TextView textView_notice_title, textView_notice_message;
    Button button_left, button_right;

    onSetButtonClickAction buttonAction;

    public NoticeWithChoicesDialog(Context context) {
        super(context);
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_notice_choices_dialog);

        textView_notice_title = (TextView) findViewById(R.id.textView_notice_title);
        textView_notice_message = (TextView) findViewById(R.id.textView_notice_message);
        button_left = (Button) findViewById(R.id.button_left);
        button_right = (Button) findViewById(R.id.button_right);

        button_left.setOnClickListener(this);
        button_right.setOnClickListener(this);
    }

    // sets the texts only; show() is left to the caller
    public void onSetNoticeDialogTitle(String title, String message, String leftText, String rightText) {
        textView_notice_title.setText(title);
        textView_notice_message.setText(message);
        button_left.setText(leftText);
        button_right.setText(rightText);
    }

    /**
     * Takes colour ints, such as ContextCompat.getColor results, not resource ids.
     */
    public void onSetButtonColor(int leftColour, int rightColour) {
        button_left.setTextColor(leftColour);
        button_right.setTextColor(rightColour);
    }

    public void onSetButtonAction(onSetButtonClickAction buttonAction) {
        this.buttonAction = buttonAction;
    }

    @Override
    public void onClick(View v) {
        // Until onSetButtonAction is called, taps do nothing and the dialog stays open.
        if(buttonAction == null) return;

        if(v == button_left){
            buttonAction.actionButtonLeft();
        }else if(v == button_right){
            buttonAction.actionButtonRight();
        }
    }
}
