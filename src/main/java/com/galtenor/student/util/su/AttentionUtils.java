/*
 * Follows and unfollows a member over HTTP from a clicked view, using the view's tag as a Boolean
 * busy flag so that repeat clicks are ignored while a request is pending. Both methods post the
 * given JSON to the same attention endpoint with a dialog-backed callback. On a successful result
 * they swap the view's icon, then forward success, end and error to the caller's optional
 * callback. unAttention first shows a confirmation and posts only when the right button is
 * pressed.
 */
package com.galtenor.student.util.su;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.view.DialogConfirm;

import java.util.Map;

import org.json.JSONObject;

public class AttentionUtils {
	
	public static void attention(final Context context,final View view,final JSONObject params,final TaskHttpCallBack<Map<String,Object>> callBack){
		// A null tag counts as idle; setting it to true before posting blocks a second request
		// until end or error resets it.
		Boolean isLoad=(Boolean) view.getTag();
		if(isLoad==null||!isLoad){
			view.setTag(true);
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/fitapp/restful/member/attention", params, new TypeToken<TaskResult<Map<String,Object>>>() {}.getType(),
					new DialogTaskHttpCallback.Build<Map<String,Object>>(context)
					.callback(new TaskHttpCallBack<Map<String,Object>>(){
			
						@Override
						public void success(int tag, TaskResult<Map<String, Object>> json) {
							// The icon changes only on a successful result, set as the image on an
							// ImageView and as the background otherwise; the caller's callback
							// still receives failed results.
							if(json!=null&&json.isSuccess()){
								if(view instanceof ImageView)
									((ImageView)view).setImageResource(R.drawable.ic_attention_un);
								else
									view.setBackgroundResource(R.drawable.ic_attention_un);
							}
							if(callBack!=null)
								callBack.success(tag, json);
						}

						@Override
						public void end(int tag) {
							// The base handler runs first, then the caller's end hook, and the
							// busy flag is cleared last.
							super.end(tag);
							if(callBack!=null)
								callBack.end(tag);
							view.setTag(false);
						}

						@Override
						public void error(int st, String desc) {
							super.error(st, desc);
							if(callBack!=null)
								callBack.error(st, desc);
							view.setTag(false);
						}
					}).build());
		}
	}
	
	public static void unAttention(final Context context,final View view,final JSONObject params,final TaskHttpCallBack<Map<String,Object>> callBack){
		Boolean isLoad=(Boolean) view.getTag();
		if(isLoad==null||!isLoad){
			view.setTag(true);
			// The busy flag stays set while the confirmation is open, so another click cannot open
			// a second dialog.
			final DialogConfirm dialog=DialogConfirm.create(context);
			dialog.showDialog().resetTvValue("取消确定","是否取消关注?", "取消", "确定")
									.setOnClickListener(new DialogConfirm.DialogOnClickListener() {
											@Override
											public void right() {
												// asyncTask is set to true for the duration of the
												// request and set back to false in end or error.
												dialog.asyncTask=true;
													HttpUtil.postTaskJson(0, "http://www.fitapp.example/fitapp/restful/member/attention", params, new TypeToken<TaskResult<Map<String,Object>>>() {}.getType(),
																new DialogTaskHttpCallback.Build<Map<String,Object>>(context)
																.callback(new TaskHttpCallBack<Map<String,Object>>(){
														
																	@Override
																	public void success(int tag, TaskResult<Map<String, Object>> json) {
																		// A successful unfollow restores the ic_attention
																		// drawable, the reverse of what attention sets.
																		if(json!=null&&json.isSuccess()){
																			if(view instanceof ImageView)
																				((ImageView)view).setImageResource(R.drawable.ic_attention);
																			else
																				view.setBackgroundResource(R.drawable.ic_attention);
																		}
																		if(callBack!=null)
																			callBack.success(tag, json);
																	}
										
																	@Override
																	public void end(int tag) {
																		super.end(tag);
																		if(callBack!=null)
																			callBack.end(tag);
																		view.setTag(false);
																		dialog.asyncTask=false;
																	}
										
																	@Override
																	public void error(int st, String desc) {
																		super.error(st, desc);
																		if(callBack!=null)
																			callBack.error(st, desc);
																		view.setTag(false);
																		dialog.asyncTask=false;
																	}
																}).build());
												}
											
											@Override
											public void left() {
												// Cancelling or dismissing clears the busy flag and
												// asyncTask without sending any request, so the view
												// can be clicked again.
												view.setTag(false);
												dialog.asyncTask=false;
												}
											@Override
											public void onDismiss() {
												view.setTag(false);
												dialog.asyncTask=false;
											}
										});
		}
	}
}
