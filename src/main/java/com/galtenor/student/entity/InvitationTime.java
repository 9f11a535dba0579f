/*
 * Ties a BookWorkTime slot to the TextView showing it, deriving its range and times from
 * time.workTime.
 */
package com.galtenor.student.entity;

import android.widget.TextView;

import com.galtenor.student.util.DateTool;

public class InvitationTime {
	public int position;//位置
	public int minValue;//最小值
	public int maxValue;//最大值
	public String beginTime;//开始时间
	public String endTime;//结束时间
	public TextView view;
	public BookWorkTime time;
	public InvitationTime(BookWorkTime time, TextView view, 
			int position) {
		this.position = position;
		this.view = view;
		this.time = time;
		// A null time throws NullPointerException here.
		minValue = DateTool.StringTime2Int(time.workTime);
		// Always five above minValue, so a minValue of 10 gives a maxValue of 15.
		maxValue = minValue + 5;
		beginTime = time.workTime;
		endTime = DateTool.halfHourAfterTime(beginTime);
	}
	
}
