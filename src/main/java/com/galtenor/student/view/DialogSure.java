/*
 * Message-only confirm dialog whose window fills the screen and whose card is sized from the
 * screen width. onCreate inflates the card, stretches the window to full size and centres it, then
 * scales the card and binds the buttons. showWithContent shows the dialog and then sets any
 * non-empty texts, and each button dismisses the dialog before calling the listener.
 */
package com.galtenor.student.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.util.ComUtils;

public class DialogSure extends Dialog implements View.OnClickListener {
    private DialogOnClickListener onClickListener;
    private TextView tv_content;
    private TextView tv_cancel;
    private TextView tv_ok;

    private Context ctx;

    public static DialogSure create(Context context) {
        return new DialogSure(context, R.style.dialog_view);
    }

    private DialogSure(Context ctx, int theme) {
        super(ctx, theme);
        this.ctx = ctx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_view_confirm, null);

        // Match parent in both directions plus centred gravity, so the card sits in the middle of
        // a full-screen window.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setAttributes(params);
        this.getWindow().setContentView(view);
        // Element 0 of the returned array is used as the width base for the card.
        int[] screen = ComUtils.getScree(ctx);

        // Width is 280/360 of that value and height keeps a 280:116 ratio, both with integer
        // division; for 1080 the card is 1080*280/360 = 840 wide and 840*116/280 = 348 high.
        view.getLayoutParams().width = screen[0] * 280 / 360;
        view.getLayoutParams().height = view.getLayoutParams().width * 116 / 280;
        // requestLayout makes the changed layout params take effect.
        view.requestLayout();

        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_cancel = (TextView) findViewById(R.id.btn_cancle);
        tv_ok = (TextView) findViewById(R.id.btn_ok);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    /**
     * Shows first, so the views bound in onCreate exist and isShowing is true; a null or empty
     * argument keeps the layout's own text.
     */
    public DialogSure showWithContent(String context,String left,String right){
        showDialog();
        if (this.isShowing()) {
            if (!TextUtils.isEmpty(context)) {
                tv_content.setText(context);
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

    public DialogSure showDialog() {
        if (!this.isShowing()) {
            this.show();
        }
        return this;
    }

    public DialogSure dismissDailog() {
        if (this.isShowing()) {
            dismiss();
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // A click from any other view id neither dismisses the dialog nor calls the listener.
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

    public interface DialogOnClickListener {
        void left();
        void right();
    }
}
