/*
 * Reacts to JPush broadcasts, acting only when the action is notification-opened. The extras JSON
 * is parsed for pushType, which arrives as a string and is converted to an int, and for pushValue,
 * a nested JSON object. If the extras fail to parse before pushType is read, type stays 0. That
 * matches no case, so nothing is launched. Each type decides which pushValue fields are copied,
 * under fixed keys, into the Bundle that SplashActivity receives alongside jpushType.
 */
package com.galtenor.student.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.galtenor.student.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes an opened push notification to SplashActivity, passing the push type and, for content
 * types, a "json_value" Bundle.
 */
public class JPushBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Values of pushType in the push extras; appointment and activity types launch with jpushType
	 * only and no json_value Bundle.
	 */
	public static final int TYPE_APPOINTMENT_REQUEST = 2;
	public static final int TYPE_APPOINTMENT_RESPOND = 3;
	public static final int TYPE_ACTIVITY = 7;
	public static final int TYPE_ARTICLE = 4;
	public static final int TYPE_SUBJECT = 5;
	public static final int TYPE_COURSE = 6;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Logs the raw extras for every action received, not only opened notifications.
		Log.i("TAG", "" + bundle.getString(JPushInterface.EXTRA_EXTRA));
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			int type = 0;
			// Remains null when pushValue cannot be parsed.
			JSONObject json_value = null;
			try {
				JSONObject json = new JSONObject(bundle
						.getString(JPushInterface.EXTRA_EXTRA));
				type = Integer.parseInt(json.getString("pushType"));
				json_value = new JSONObject(json.getString("pushValue"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// NEW_TASK is required because the receiver's Context is not an Activity; CLEAR_TOP
			// removes activities above an existing SplashActivity in the task.
			Intent i = new Intent(context, SplashActivity.class);
			i.putExtra("jpushType", type);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				Bundle bundle_article;
				Bundle bundle_topic;
				Bundle bundle_course;
				// Any type without a case, including the default 0, starts no activity.
				switch (type) {
				case TYPE_APPOINTMENT_REQUEST:
				case TYPE_APPOINTMENT_RESPOND:
				case TYPE_ACTIVITY:
					context.startActivity(i);
					break;
				case TYPE_ARTICLE:
					bundle_article = new Bundle();
					// The push's readId is stored under articleId.
					bundle_article.putString("articleId",
							json_value.getString("readId"));
					bundle_article.putString("coachId",
							json_value.getString("coachId"));
					bundle_article.putString("imgPath",
							json_value.getString("imgPath"));
					bundle_article.putString("title",
							json_value.getString("title"));
					i.putExtra("json_value", bundle_article);
					context.startActivity(i);
					break;
				case TYPE_SUBJECT:
					bundle_topic = new Bundle();
					// A constant "1" is added for topics; it does not come from the push.
					bundle_topic.putString("type", "1");
					// readId is reused here, renamed to topicId.
					bundle_topic.putString("topicId",
							json_value.getString("readId"));
					bundle_topic.putString("topicName",
							json_value.getString("topicName"));
					bundle_topic.putString("topicDesc",
							json_value.getString("topicDesc"));
					bundle_topic.putString("topicImage",
							json_value.getString("topicImage"));
					i.putExtra("json_value", bundle_topic);
					context.startActivity(i);
					break;
				case TYPE_COURSE:
					bundle_course = new Bundle();
					bundle_course.putString("courseId",
							json_value.getString("courseId"));
					i.putExtra("json_value", bundle_course);
					context.startActivity(i);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
