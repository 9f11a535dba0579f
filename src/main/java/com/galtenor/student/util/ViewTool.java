/*
 * Small view helpers: they pick a course-type badge drawable from a label, set the visibility of
 * many views at once, and show or hide the soft keyboard through InputMethodManager.
 */
package com.galtenor.student.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.galtenor.student.R;

public class ViewTool {

	/**
	 * 
	 * 设置课程类型
	 * 
	 * @param type
	 * @param view
	 */
	public static void setCourseType(String type, ImageView view) {
		// Null becomes empty so the equals calls cannot throw; a label matching none of the ten
		// cases, empty included, leaves the current image untouched.
		if (type == null) {
			type = "";
		}
		if (type.equals("基础")) {
			view.setImageResource(R.drawable.type_base);
		} else if (type.equals("减压")) {
			view.setImageResource(R.drawable.type_decompression);
		} else if (type.equals("减脂")) {
			view.setImageResource(R.drawable.type_defat);
		} else if (type.equals("增肌")) {
			view.setImageResource(R.drawable.type_muscle);
		} else if (type.equals("办公室")) {
			view.setImageResource(R.drawable.type_office);
		} else if (type.equals("力量")) {
			view.setImageResource(R.drawable.type_power);
		} else if (type.equals("塑形")) {
			view.setImageResource(R.drawable.type_shape);
		} else if (type.equals("体态")) {
			view.setImageResource(R.drawable.type_posture);
		} else if (type.equals("拉伸")) {
			view.setImageResource(R.drawable.type_stretch);
		} else if (type.equals("放松")) {
			view.setImageResource(R.drawable.type_relax);
		}

	}
	public static void setViewsGone(View... views){
		// Every view passed must be non-null; a call with no arguments does nothing.
		int len = views.length;
		for(int i = 0 ; i < len;i ++){
			views[i].setVisibility(View.GONE);
		}
	}
	public static void setViewsVisible(View... views){
		int len = views.length;
		for(int i = 0 ; i < len;i ++){
			views[i].setVisibility(View.VISIBLE);
		}
	}
	public static void setViewsInvisible(View... views){
		int len = views.length;
		for(int i = 0 ; i < len;i ++){
			views[i].setVisibility(View.INVISIBLE);
		}
	}
	public static void showSoftInput(Context context,View view) {
		InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 requests no special show mode.
		mInputMethodManager.showSoftInput(view, 0);
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so a view not attached to a window has no token to hide
		// by.
		mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		
	}
	
}
