/*
 * Base for small popups. Subclasses inflate their content in getView, and the constructors wrap it
 * in a focusable, outside-touchable PopupWindow that does not take the input method and resizes
 * for it. Callers set a parent or anchor and a listener, then call a show method. Each show method
 * acts only while the window is hidden, and showAsDropDown passes its arguments to the afterShow
 * hook so subclasses can adjust layout once the window is up.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import junit.framework.Assert;

/**
 * 弹出窗口基类，处理输入法弹出时窗口自适应
 *
 */
public abstract class PopwinAbstrat {
	protected View mParent;
	protected PopupWindow mPop;
	protected View mContentView;
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected IPopSelect mSelecte;

	protected int mAnimStyle;

	public PopwinAbstrat(Context c) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		// getView runs inside this constructor, before the subclass's field initializers and
		// constructor body, so it may rely only on mInflater and mContext.
		mContentView = getView();
		initPopWindow(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public PopwinAbstrat(Context c, int width, int height) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		mContentView = getView();
		initPopWindow(width, height);
	}

	public PopwinAbstrat(Context c, int width, int height, int animStyle) {
		// Runs the two-size constructor first, then inflates again and builds a second window with
		// the animation. getView therefore runs twice, and mContentView and mPop come from the
		// second call.
		this(c, width, height);

		mContext = c;
		mInflater = LayoutInflater.from(c);
		mContentView = getView();

		mAnimStyle = animStyle;
		initPopWindow(width, height, animStyle);
	}
	
	public void setParent(View parent) {
		mParent = parent;
	}
	
	public void setSelectListener(IPopSelect select) {
		mSelecte = select;
	}

	protected void initPopWindow(int width, int height) {
		mPop = new PopupWindow(mContentView, width, height);
		// An empty BitmapDrawable background, together with focusable and outside-touchable, lets
		// taps outside the window and the back key close it.
		mPop.setBackgroundDrawable(new BitmapDrawable());

		mPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.update();
	}
	
	protected void initPopWindow(int width, int height, int animStyle) {
		mPop = new PopupWindow(mContentView, width, height);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setAnimationStyle(animStyle);
		mPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.update();
	}
	
	public abstract View getView();
	
	public interface IPopSelect {
		/**
		 * itemIndex is the constant the subclass defines for the tapped item.
		 */
		public void onItemSelect(PopwinAbstrat popwin,View v, int itemIndex);
	}
	
	public interface PopOnClickListener {
		public void onClick(PopwinAbstrat popwin, View v);
	}
	
	public void show() {
		if(mPop != null && !mPop.isShowing()) {
			// Throws AssertionFailedError if no parent was given through setParent.
			Assert.assertNotNull("Popwindow's parent view Can't be Null!", mParent);
			mPop.showAtLocation(mParent, Gravity.CENTER, 0, 0);
		}
	}

	public void show(int gravity) {
		if(mPop != null && !mPop.isShowing()) {
			Assert.assertNotNull("Popwindow's parent view Can't be Null!", mParent);
			mPop.showAtLocation(mParent, gravity, 0, 0);
		}
	}
	/**
	 * 
	* @param gravity 
	* @param x break from left 
	* @param y break from top
	 */
	public void showAtLocation(View parent,int gravity, int x, int y) {
		if(mPop != null && !mPop.isShowing()) {
			Assert.assertNotNull("Popwindow's parent view Can't be Null!", parent);
			mPop.showAtLocation(parent, gravity, x, y);
		}
	}
	
	public void showAsDropDown(View anchor, int xoff, int yoff,int gravity) {
		if(mPop != null && !mPop.isShowing()) {
			// The mParent check applies here even though the anchor places the window, so
			// setParent is needed first. gravity plays no part in placement and is only passed to
			// afterShow.
			Assert.assertNotNull("Popwindow's parent view Can't be Null!", mParent);
			mPop.showAsDropDown(anchor,xoff,yoff);
			afterShow(anchor,xoff,yoff,gravity);
		}
	}
	
	/**
	 * Hook that runs right after showAsDropDown; the base version does nothing.
	 */
	public void afterShow(View anchor, int xoff, int yoff,int gravity) {
		
	}
	
	public void dismiss() {
		if(mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
	}
	
	protected boolean isShowing() {
		return mPop != null && mPop.isShowing() ;
	}
	
	public PopupWindow getPop() {
		return mPop;
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		if(mPop!=null){
			mPop.setOnDismissListener(onDismissListener);
		}
	}
	
}
