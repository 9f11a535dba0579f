/*
 * Shows a system offline message in a window attached straight to the WindowManager as a system
 * alert, not in the dialog's own content area. onCreate inflates and adds that view, onStart adds
 * it again if it was detached, and onStop removes it, so the overlay follows the dialog's show and
 * dismiss cycle. The TextViews are bound in onCreate, which runs on the first show(), so text can
 * only be set while showing; showWithText shows first and then fills the text. Either button
 * dismisses the dialog and then reports left or right to the registered DialogOnClickListener.
 */
package com.galtenor.student.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtenor.student.R;

/**
 * @类名: DialogSysOffline
 * @包名: com.galtenor.student.view
 * @描述: 系统消息，下线弹框
 */
public class DialogSysOffline extends AlertDialog implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_cancel;
    private TextView tv_ok;

    /**
     * Optional; onClick checks for null and calls it only after the dialog has been dismissed.
     */
    private DialogOnClickListener onClickListener;

    private WindowManager wm;
    private View mView;


    public DialogSysOffline(Context context, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DialogSysOffline(Context context, int theme) {
        super(context, theme);
    }

    public DialogSysOffline(Context context) {
        super(context);
    }

    public static DialogSysOffline create(Context context) {
        return new DialogSysOffline(context, R.style.dialog_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams para = new WindowManager.LayoutParams();
        // 设置需要的参数
        para.height = WindowManager.LayoutParams.WRAP_CONTENT;
        para.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The system alert type places the view above other app windows rather than inside the
        // activity's window, which on Android needs the overlay permission.
        para.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        mView = LayoutInflater.from(getContext()).inflate(R.layout.view_offline, null);
        // The first show adds the view here, and the onStart that follows in the same show finds a
        // parent and skips its own add, so the view is never added twice.
        wm.addView(mView, para);

        tv_title = (TextView) mView.findViewById(R.id.dialog_title);
        tv_content = (TextView) mView.findViewById(R.id.dialog_content);
        tv_cancel = (TextView) mView.findViewById(R.id.btn_cancle);
        tv_ok = (TextView) mView.findViewById(R.id.btn_ok);

        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mView != null && mView.getParent() == null) {
            // Reuses the params that addView stored on the view, so a dialog shown again keeps the
            // same size and window type.
            wm.addView(mView, mView.getLayoutParams());
        }
    }

    @Override
    protected void onStop() {
        if (mView != null && mView.getParent() != null) {
            // Synchronous removal clears the overlay together with the dialog and leaves the view
            // without a parent, so onStart can add it again.
            wm.removeViewImmediate(mView);
        }
        super.onStop();
    }

    /**
     * A null or empty argument keeps that field's current text. Content is parsed as HTML and its
     * links are made clickable. Nothing happens when the dialog is not showing, because the views
     * may not be bound yet.
     */
    public DialogSysOffline resetTvValue(String title, String context, String left, String right) {
        if (isShowing()) {
            if (!TextUtils.isEmpty(title)) {
                tv_title.setText(title);
            }
            if (!TextUtils.isEmpty(context)) {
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


    public DialogSysOffline showWithText(String title, String context, String left, String right) {
        // Must come first: show() runs onCreate and makes isShowing() true, otherwise resetTvValue
        // would ignore the text.
        showDialog();
        resetTvValue(title, context, left, right);
        return this;
    }

    public DialogSysOffline showDialog() {
        if (!isShowing()) {
            show();
        }
        return this;
    }

    public DialogSysOffline dismissDailog() {
        if (isShowing()) {
            dismiss();
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                // Dismissing before the callback means the listener already sees the dialog
                // closed.
                dismiss();
                if (onClickListener != null)
                    onClickListener.left();
                break;
            case R.id.btn_ok:
                dismiss();
                if (onClickListener != null)
                    onClickListener.right();
                break;
            default:
                break;
        }
    }

    public interface DialogOnClickListener {
        void left();

        void right();
    }

    public void setOnClickListener(DialogOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
