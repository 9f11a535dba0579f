/*
 * Sends task-completion reports to the server and opens app screens named by a class-name suffix.
 * completeTask posts a JSON body and, on success, broadcasts a refresh event on the default
 * EventBus; doTask resolves the full class name through setIntentAndData, which adds per-screen
 * extras, and then starts the Activity.
 */
package com.galtenor.student.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskUtil {

	public static void completeTask(String type, int task) {
		try {
		JSONObject json = new JSONObject();
		// The body holds the task id, the type string under the key umid, and utype fixed at 1.
		json.put("task", task);
		json.put("umid", type);
		json.put("utype", 1);	
			HttpUtil.postTaskJson(1, "http://www.service.example/api/tasks/finish", json,
					new TypeToken<TaskResult<Map<String, Object>>>() {
					}.getType(),
					new TaskHttpCallBack<Map<String, Object>>() {
						@Override
						public void success(int tag,
								TaskResult<Map<String, Object>> json) {
							// Subscribers to REFRESH_TASK are told only on success; a failed
							// request posts nothing.
							super.success(tag, json);
							EventBus.getDefault().post(new PushEvent("REFRESH_TASK"));
						};
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * url is a suffix appended to the package name, so it must start with a dot: ".MainActivity"
	 * gives "com.galtenor.student.MainActivity". A null or empty url does nothing.
	 */
	public static void doTask(Context context,String url){
		if(url != null && !url.equals("")){
			url = "com.galtenor.student"+url;
			Intent intent = setIntentAndData(context,url);
			// Null when the class cannot be loaded or the screen is NewCreateCourseActivity, so
			// nothing starts.
			if (intent!=null) {
				context.startActivity(intent);
				// Checked against the prefixed name, so the event fires only for the suffix
				// ".MainActivity".
				if(url.equals("com.galtenor.student.MainActivity")){
					EventBus.getDefault().post(new PushEvent("find"));
				}
			}
		}
		
		
	}
	
	private static Intent setIntentAndData(Context context,String url){
		Intent intent = null;
		try {
			// Resolves the name by reflection; a miss is printed and null is returned.
			Class<?> toClass = Class.forName(url);
			 intent = new Intent(context, toClass);
			if (url!=null) {
				if (url.equals("com.galtenor.student.me.MyInfoActivity")) {
					intent.putExtra("memberId", UserInfo.getUserInfo().getMemberId());
				}
				if (url.equals("com.galtenor.student.home.PeopleInfoActivity")) {
					intent.putExtra("memberId", UserInfo.getUserInfo().getMemberId());
					intent.putExtra("edit", 1);
				}
				if (url.equals("com.galtenor.student.find.CoachRecActivity")) {
					Bundle bundleCoach=new Bundle();
					intent.putExtra("extraType", 1);
					bundleCoach.putInt("extraParams1", 2);
					intent.putExtra("extraParams", bundleCoach);
				}
				if (url.equals("com.galtenor.student.dongtai.CircleDongTaiActivity")) {
					intent.putExtra("type", 16);
				}
				// This screen resolves to a class, but its Intent is discarded, so it is never
				// launched from here.
				if(url.equals("com.galtenor.student.home.NewCreateCourseActivity")){
					intent = null;
				} else if(url.equals("com.galtenor.student.me.CollectionActivity")){
					intent.putExtra("memberId", UserInfo.getUserInfo().getMemberId());
					intent.putExtra("type", "0");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return intent;
	}
	

}
