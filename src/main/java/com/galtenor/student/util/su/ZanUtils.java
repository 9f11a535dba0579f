/*
 * Sends a favour or cancel-favour request for an item and keeps the item's icon in step with the
 * result. Both methods use the handle view's tag as an in-flight flag: it is set to true before
 * posting and put back to false when the request ends or fails, so taps made while a request is
 * pending are ignored. On a successful response the icon view gets the matching background, and
 * each outcome is then passed on to the caller's optional callback.
 */
package com.galtenor.student.util.su;

import android.content.Context;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;

import java.util.Map;

import org.json.JSONObject;

public class ZanUtils {
	/**
	 * Posts the favour request with request tag 0. The handle's tag must be null or a Boolean,
	 * because any other tag type fails the cast.
	 */
	public static void zan(Context ctx, final View handle, final View view,
			JSONObject json, final TaskHttpCallBack<Map<String, Object>> callBack) {
		Boolean isLoad = (Boolean) handle.getTag();
		if (isLoad == null || !isLoad) {
			handle.setTag(true);
			HttpUtil.postTaskJson(
					0,
					"http://www.api.example/app/restful/member/memberFavour",
					json,
					new TypeToken<TaskResult<Map<String, Object>>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<Map<String, Object>>(ctx)
							.callback(
									new TaskHttpCallBack<Map<String, Object>>() {

										@Override
										public void success(int tag,
												TaskResult<Map<String, Object>> json) {
											// The icon changes only when the server reports
											// success; a null or failed result leaves it unchanged
											// but is still forwarded.
											if (json != null && json.isSuccess()) {
												view.setBackgroundResource(R.drawable.img_favor_red);
											}
											if (callBack != null) {
												callBack.success(tag, json);
											}
										}

										@Override
										public void end(int tag) {
											super.end(tag);
											if (callBack != null) {
												callBack.end(tag);
											}
											// The flag is cleared here and in error, not in
											// success, so the next tap is let through only once
											// the request has fully finished.
											handle.setTag(false);
										}

										@Override
										public void error(int tag, String desc) {
											super.error(tag, desc);
											if (callBack != null) {
												callBack.error(tag, desc);
											}
											handle.setTag(false);
										}

									}).build());
		}
	}

	/**
	 * Same flow as zan, but posts to the cancel endpoint and restores the plain favour background
	 * on success.
	 */
	public static void unZan(Context ctx, final View handle, final View view,
			JSONObject json, final TaskHttpCallBack<Map<String, Object>> callBack) {
		Boolean isLoad = (Boolean) handle.getTag();
		if (isLoad == null || !isLoad) {
			handle.setTag(true);
			HttpUtil.postTaskJson(
					0,
					"http://www.api.example/app/restful/member/cancelFavour",
					json,
					new TypeToken<TaskResult<Map<String, Object>>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<Map<String, Object>>(ctx)
							.callback(
									new TaskHttpCallBack<Map<String, Object>>() {

										@Override
										public void success(int tag,
												TaskResult<Map<String, Object>> json) {
											if (json != null && json.isSuccess()) {
												view.setBackgroundResource(R.drawable.img_favor);
											}
											if (callBack != null) {
												callBack.success(tag, json);
											}
										}

										@Override
										public void end(int tag) {
											super.end(tag);
											if (callBack != null) {
												callBack.end(tag);
											}
											handle.setTag(false);
										}

										@Override
										public void error(int tag, String desc) {
											super.error(tag, desc);
											if (callBack != null) {
												callBack.error(tag, desc);
											}
											handle.setTag(false);
										}

									}).build());
		}
	}
}
