/*
 * Same popup base as PopwinAbstrat, but it defaults to a full-screen window with a
 * half-transparent black background, and touches outside the content do not close it. Subclasses
 * inflate in getView, which the constructor calls. Callers set a parent and a listener, then show
 * the window. The show methods act only while the window is hidden, and showAsDropDown passes its
 * arguments to the afterShow hook.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.galtenor.student.R;

import junit.framework.Assert;

/**
 * 处理输入法弹出窗口自适应问题
 *
 */
public abstract class PopwinAbstrat2 {
	protected View mParent;
	protected PopupWindow mPop;
	protected View mContentView;
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected IPopSelect mSelecte;

	protected int mAnimStyle;

	public PopwinAbstrat2(Context c) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		// getView runs inside the constructor, before the subclass's field initializers, so it may
		// rely only on mInflater and mContext.
		mContentView = getView();
		initPopWindow(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT);
	}

	public PopwinAbstrat2(Context c, int width, int height) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		mContentView = getView();
		initPopWindow(width, height);
	}

	public PopwinAbstrat2(Context c, int width, int height, int animStyle) {
		// Builds the window once through the two-size constructor and again with the animation;
		// getView runs twice, and the second content and window are kept.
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
		// The dimmed ColorDrawable fills the window, so at MATCH_PARENT sizes everything behind
		// the content is shaded.
		mPop.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.half_transparent_black)));
        mPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mPop.setFocusable(true);
		// The window is not outside-touchable, so it closes through dismiss or, because it is
		// focusable, the back key.
		mPop.setOutsideTouchable(false);
		mPop.update();
	}
	
	protected void initPopWindow(int width, int height, int animStyle) {
		mPop = new PopupWindow(mContentView, width, height);
		mPop.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.half_transparent_black)));
		mPop.setAnimationStyle(animStyle);
		mPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mPop.setFocusable(true);
		mPop.setOutsideTouchable(false);
		mPop.update();
	}
	
	public abstract View getView();
	
	public interface IPopSelect {
		/**
		 * itemIndex carries the subclass's constant for the chosen item.
		 */
		public void onItemSelect(PopwinAbstrat2 popwin,View v, int itemIndex);
	}
	
	public interface PopOnClickListener {
		public void onClick(PopwinAbstrat2 popwin, View v);
	}
	
	public void show() {
		if(mPop != null && !mPop.isShowing()) {
			// Throws AssertionFailedError if no parent was set.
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
			// setParent is required here even though the anchor places the window; gravity only
			// reaches afterShow.
			Assert.assertNotNull("Popwindow's parent view Can't be Null!", mParent);
			mPop.showAsDropDown(anchor,xoff,yoff);
			afterShow(anchor,xoff,yoff,gravity);
		}
	}
	
	/**
	 * Empty hook that subclasses override to adjust the content's layout once it is shown.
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
