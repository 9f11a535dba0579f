/*
 * Loads one invitation whose id comes from the "uuid" intent extra and fills in its date, weekday,
 * time range, comment and the coach's name in the header. Accept and refuse buttons are made
 * visible only when the server returns flag 1. Either button posts the same uuid back with flag 2
 * for accept or 0 for refuse, and the screen closes only when the server reports success.
 */
package com.galtenor.student.home;

import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.entity.AppointDesc;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.DateTool;

import java.util.Date;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/** 页面描述 日期/时间/介绍 */
public class AppointMsgDescActivity extends BaseActivity implements View.OnClickListener {

	private AQuery aq;
	/**
	 * Set in initLoadData and read again by commit, so both requests refer to the same invitation.
	 */
	private String uuid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_msg_desc);
		aq = AQuery.get(act);
		
		init();
	}
	
	private void init() {
		aq.id(R.id.headMiddle).text("上课邀请");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		aq.id(R.id.tv_accept).clicked(this);
		aq.id(R.id.tv_refuse).clicked(this);
		
		initLoadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left1:
				finish();
				break;
			case R.id.tv_accept:
				commit(true);
				break;
			case R.id.tv_refuse:
				commit(false);
				break;
		}
		
	}

	/**
	 * tv_date_val tv_weekday_val tv_time_val tv_desc
	 */
	private void initLoadData(){
		uuid = getIntent().getStringExtra("uuid");
		// If the extra is missing this throws an assertion error inside onCreate, before any
		// request is made.
		Assert.assertNotNull("uuid can't be null !!", uuid);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uuid", uuid);
			HttpUtil.postTaskJson(4, "http://booking.example/reservationmgr/invitation/findInvitationByUuid", jsonObject,
					new TypeToken<TaskResult<AppointDesc>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<AppointMsgDescActivity>(this)
							.showDialog()
							.callback(new TaskHttpCallBack<AppointDesc>() {
								@Override
								public void success(int tag, TaskResult<AppointDesc> json) {
									if (json.isSuccess() && json.body != null) {
										AppointDesc data = json.body;
										Date beginTime = DateTool.parse_06(data.beginTime);
										Date endTime = DateTool.parse_06(data.endTime);
										// Both times are formatted and split on dashes; elements 3
										// and 4 of each split are joined with a colon, begin pair
										// before end pair, to build the time range shown.
										String[] times = DateTool.format_4(beginTime).split("-");
										String[] times2 = DateTool.format_4(endTime).split("-");
										aq.id(R.id.tv_date_val).text(DateTool.format_7(beginTime));
										aq.id(R.id.tv_weekday_val).text(DateTool.getWeekStr(beginTime));
										aq.id(R.id.tv_time_val).text(times[3]+":"+times[4]+"-"+times2[3]+":"+times2[4]);
										aq.id(R.id.tv_desc).text(data.comment);
										aq.id(R.id.headMiddle).text(data.coachName + "的上课邀请");
										// Buttons are made visible only for flag 1; any other flag
										// leaves their visibility as the layout sets it.
										if (data.flag == 1) {
											aq.id(R.id.tv_accept).visible();
											aq.id(R.id.tv_refuse).visible();
										}
									}
								}
							}).build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void commit(boolean accept){
		try {
			JSONObject jsonObject = new JSONObject();
			// Accept sends flag 2 and refuse sends 0, both with the uuid loaded earlier.
			jsonObject.put("flag", accept ? 2 : 0);
			jsonObject.put("uuid", uuid);
			HttpUtil.postTaskJson(4, "http://booking.example/reservationmgr/invitation/acceptInvitationByMember", jsonObject,
					new TypeToken<TaskResult<Object>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<AppointMsgDescActivity>(this)
							.showDialog()
							.callback(new TaskHttpCallBack<Object>() {
								@Override
								public void success(int tag, TaskResult<Object> json) {
									// On a failed result the screen stays open and shows no
									// message.
									if (json.isSuccess()) {
										finish();										
									}
								}
						}).build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
