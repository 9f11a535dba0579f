/*
 * Two-button confirm dialog with a title and a message, built through create and driven by chained
 * calls. Its text views exist only after onCreate, so text can be changed only while the dialog is
 * showing. Either button calls the listener's left or right and then dismisses, after which the
 * dismiss listener also calls onDismiss unless asyncTask is set.
 */
package com.galtenor.student.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galtenor.student.R;

public class DialogConfirm extends Dialog implements View.OnClickListener {

	private DialogOnClickListener onClickListener;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_cancel;
	private TextView tv_ok;

	/**
	 * When true, dismissing the dialog skips the listener's onDismiss.
	 */
	public boolean asyncTask = false;

	public static DialogConfirm create(Context context) {
		return new DialogConfirm(context, R.style.dialog_view);
	}
	
	private DialogConfirm(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_view);

		tv_title = (TextView) findViewById(R.id.dialog_title);
		tv_content = (TextView) findViewById(R.id.dialog_content);
		tv_cancel = (TextView) findViewById(R.id.btn_cancle);
		tv_ok = (TextView) findViewById(R.id.btn_ok);
		tv_cancel.setOnClickListener(this);
		tv_ok.setOnClickListener(this);

		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(!asyncTask) {
					if(onClickListener != null) {
						onClickListener.onDismiss();
					}
				}
			}
		});
	}

	/**
	 * Does nothing unless the dialog is showing; a null or empty argument keeps that view's
	 * current text.
	 */
	public DialogConfirm resetTvValue(String title, String context, String left, String right) {
		if (this.isShowing()) {
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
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

	public DialogConfirm showDialog() {
		if (!this.isShowing()) {
			this.show();
		}
		return this;
	}

	public DialogConfirm dismissDailog() {
		if (this.isShowing()) {
			dismiss();
		}
		return this;
	}

	/**
	 * The listener runs before the dialog is dismissed, so with asyncTask false one tap yields
	 * left or right followed by onDismiss.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			if (onClickListener != null) {
				onClickListener.left();
			}
			break;
		case R.id.btn_ok:
			if (onClickListener != null) {
				onClickListener.right();
			}
			break;
		default:
			break;
		}
		dismissDailog();
	}

	public DialogConfirm setOnClickListener(DialogOnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		return this;
	}

	public static abstract class DialogOnClickListener {
		public void left() {
		}

		public void right() {
		}
		
		public void onDismiss() {
		}
	}
}
