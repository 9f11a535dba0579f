/*
 * One coach schedule slot with a day, an hour:minute workTime, an int state and a sort key.
 * getWorkTimeEndStr calls getWorkTimeEnd, which calls getWorkTime, so all three combine the
 * workTime field with the day passed in rather than the workDay field.
 */
package com.galtenor.student.entity;

import com.galtenor.student.util.DateTool;

import java.util.Calendar;
import java.util.Date;

/**
 * WorkTime:00：00
 *WorkDay:2016-01-15
 * */
public class AppointSchedu {

	public String schedulId;
	public String coachid;
	public String coachName;
	public String workDay;
	public String workTime;
	public int state;
	public int sort;

	public enum State {
		IDLE(0), UNDERWAY(1), OCCUPIED(2), DISABLE(3);

		static State getDefault() {
			return DISABLE;
		}

		private int value = 0;

		private State(int value) {
			this.value = value;
		}

		/**
		 * Scans all four constants; any number outside 0 to 3, such as 7, yields DISABLE.
		 */
		public static State intToValue(int value) {
			for (State state : State.values()) {
				if (value == state.value()) {
					return state;
				}
			}
			return getDefault();
		}

		public int value() {
			return this.value;
		}
	}

	//默认选择状态
	public boolean selectState;

	//预约开始时间 workday: 时间格式：yyyy-MM-dd
	public Date getWorkTime(String workday){
		// A workTime of "09:30" gives the workday followed by " 09:30:00", the string handed to
		// DateTool.parse_03.
		String timeStr = workday+" "+workTime+":00";
		return DateTool.parse_03(timeStr);
	}

	//预约结束时间，目前默认30min
	public Date getWorkTimeEnd(String workday){
		Date startTime= getWorkTime(workday);
		Date endTime = null;
		if(startTime!=null){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startTime);
			// Slots last a fixed thirty minutes, so a 09:30 start ends at 10:00.
			calendar.add(Calendar.MINUTE, 30);
			endTime = calendar.getTime();
		}
		return endTime;
	}

	public String getWorkTimeEndStr(String workday){
		String endTime = "";
		Date endDt = getWorkTimeEnd(workday);
		if(endDt !=null){
			String[] dateStr = DateTool.format_4(endDt).split("-");
			// Pieces 3 and 4 of format_4's dash-split output are taken as hour and minute, so
			// fewer than five pieces would throw.
			endTime = dateStr[3]+":"+dateStr[4];
		}
		return endTime;
	}
}
