/*
 * Shows short, centered toasts built from custom layouts, and task popups anchored to a view.
 * Every text toast goes through show, which hides whichever of title and content is null;
 * showTaskDialog picks between the task popup and that toast depending on whether the context is
 * an Activity.
 */
package com.galtenor.student.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.student.R;
import com.galtenor.student.entity.TaskEntity;
import com.galtenor.student.view.PopwinSubTask;
import com.galtenor.student.view.PopwinToastTask;

import java.util.ArrayList;

public class ToastTool {

	public static void show(Context context, String title, String content) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_toast,
				null);
		TextView toast_title = (TextView) view.findViewById(R.id.toast_title);
		// A null title or content hides its TextView; with both null the toast shows only the
		// layout's frame.
		if (title != null) {
			toast_title.setText(title);
		} else {
			toast_title.setVisibility(View.GONE);
		}
		TextView toast_content = (TextView) view
				.findViewById(R.id.toast_content);
		if (content != null) {
			toast_content.setText(content);
		} else {
			toast_content.setVisibility(View.GONE);
		}
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Toast 黑框白字显示网络错误 默认短显示
	 * 
	 * @param context
	 */
	public static void showNetworkError(Context context) {
		// The same centered short toast, but the whole view comes from a fixed network-error
		// layout and no text is set here.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_network_error, null);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public static void showTaskPop(Context context, View parent ,String content_title, String content_desc ,String name ,String memberFace) {
		PopwinToastTask popTask = new PopwinToastTask(context); 
		popTask.setParent(parent);
		popTask.show(content_title,content_desc,name,memberFace);
	}
	

	/**
	 * Task-completed popup (subject and "+score") over an Activity; any other context gets a
	 * plain toast with the same text.
	 */
	public static void showTaskDialog(Context context, String subject, String score) {
		// The popup needs a view to anchor to, taken from the Activity window's decor view; other
		// contexts cannot supply one.
		if (context instanceof Activity) {
			showTaskPop(context, ((Activity) context).getWindow().getDecorView(), subject, score, null, null);
		} else {
			// Example: score "5" shows "+5"; a null score hides the content line.
			show(context, subject, score == null ? null : "+" + score);
		}
	}

	public static void showSubTaskPop(Context context ,View parent,ArrayList<TaskEntity> mlist) {
		PopwinSubTask popTask = new PopwinSubTask(context, mlist); 
		popTask.setParent(parent);
		popTask.show();
	}
	

	/**
	 * 默认短显示
	 * 
	 * @param context
	 * @param content
	 */
	public static void showLongMsg(Context context, String content) {
		// Despite the name, the duration is the same short one that show always sets.
		show(context, null, content);
	}

	/**
	 * 默认短显示
	 * 
	 * @param context
	 * @param content
	 */
	public static void showShortMsg(Context context, String content) {
		show(context, null, content);
	}

	/**
	 * 默认短显示
	 * 
	 * @param context
	 * @param resId
	 */
	public static void showShortMsg(Context context, int resId) {
		// Resolves the string from resources first; an unknown id throws
		// Resources.NotFoundException.
		show(context, null, context.getResources().getString(resId));
	}

}
