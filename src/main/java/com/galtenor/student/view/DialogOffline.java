/*
 * Two-button dialog whose message is rendered as HTML with tappable links. showWithText shows the
 * dialog first, which creates and binds the views, and then fills in any non-empty texts. A button
 * tap dismisses the dialog before calling the listener's left or right, and unlike the confirm
 * dialog there is no dismiss callback.
 */
package com.galtenor.student.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.galtenor.student.R;

public class DialogOffline extends Dialog implements View.OnClickListener {

    private DialogOnClickListener onClickListener;
    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_cancel;
    private TextView tv_ok;
    public static DialogOffline create(Context context) {
        return new DialogOffline(context, R.style.dialog_view);
    }

    private DialogOffline(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_offline);

        tv_title = (TextView) findViewById(R.id.dialog_title);
        tv_content = (TextView) findViewById(R.id.dialog_content);
        tv_cancel = (TextView) findViewById(R.id.btn_cancle);
        tv_ok = (TextView) findViewById(R.id.btn_ok);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    /**
     * Has no effect before the dialog is showing, since the views are bound in onCreate; null or
     * empty arguments leave the matching view unchanged.
     */
    public DialogOffline resetTvValue(String title,String context,String left,String right){
        if (this.isShowing()) {
            if (!TextUtils.isEmpty(title)) {
                tv_title.setText(title);
            }
            if (!TextUtils.isEmpty(context)) {
                // The link movement method is needed for links in the HTML to respond to taps;
                // without it they are displayed but cannot be clicked.
                tv_content.setText(Html.fromHtml(context));
                tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            }
            if (!TextUtils.isEmpty(left)) {
                tv_cancel.setText(left);
            }
            if (!TextUtils.isEmpty(right)) {
                tv_ok.setText(right);
            }
        }
        return this;
    }


    /**
     * Showing must come first, otherwise isShowing is false and resetTvValue skips every update.
     */
    public DialogOffline showWithText(String title,String context,String left,String right){
        showDialog();
        resetTvValue(title, context, left, right);
        return this;
    }

    public DialogOffline showDialog() {
        if (!this.isShowing()) {
            this.show();
        }
        return this;
    }

    public DialogOffline dismissDailog() {
        if (this.isShowing()) {
            dismiss();
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                dismiss();
                if (onClickListener != null) {
                    onClickListener.left();
                }
                break;
            case R.id.btn_ok:
                dismiss();
                if (onClickListener != null) {
                    onClickListener.right();
                }
                break;
            default:
                break;
        }
    }

    public void setOnClickListener(DialogOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Listeners must implement both buttons; there is no default implementation.
     */
    public interface DialogOnClickListener {
        void left() ;
        void right();
    }
}
