/*
 * Converts between date strings, Date objects, Unix timestamps and second counts, and builds
 * display text such as weekday names, relative "ago" labels, clock strings and ages. Nearly every
 * method makes its own SimpleDateFormat or Calendar with the default locale and time zone, parses,
 * computes and formats in one call, and keeps no state between calls. Parse failures are mostly
 * caught and printed, and the method returns "", 0, false or null instead. The shared static
 * formatters and the static calendar are the state that is reused across calls. The betweenX
 * methods form a chain on top of getSeconds, and transition picks one unit from that chain.
 */
package com.galtenor.student.util;

import android.content.res.Resources;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTool {

	private static Date dateNow = new Date(); // 当前时间实例
	/**
	 * getSeconds sets the time on this single instance on every call, so all callers of getSeconds
	 * share it.
	 */
	private static Calendar calendar = Calendar.getInstance(); // 用于时间计算的实例

	/**
	 * These formatters are shared by every caller of the format_N and parse_0N methods below, so a
	 * change to one of them affects all of those callers.
	 */
	public static SimpleDateFormat FORAMAT_03 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat FORAMAT_04 = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss");
	public static SimpleDateFormat FORAMAT_05 = new SimpleDateFormat(
			"yyyy-MM-dd");
	public static SimpleDateFormat FORAMAT_06 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	
	public static SimpleDateFormat FORAMAT_07 = new SimpleDateFormat(
			"yyyy年MM月dd日");

	/**
	 * Index 0 is an empty placeholder so that Calendar.DAY_OF_WEEK, which runs from 1 for Sunday
	 * to 7 for Saturday, can index the array directly.
	 */
	private  static  String[] sWeeks={"", "周日","周一","周二","周三","周四","周五","周六"};
	/**
	 * 获取当前时间
	 */
	public static String getToday() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String currentday = df.format(new Date());
		return currentday;
	}

	/**
	 * 获取当前时间
	 * 
	 * @type 0 年，1 月 ，2 日
	 */
	public static int getValueFromDate(int type) {
		// type must be 0, 1 or 2; any other value leaves value as "" and Integer.valueOf then
		// throws NumberFormatException. Parsing the formatted text drops leading zeros, so a month
		// of "03" returns 3.
		SimpleDateFormat df;
		String value = "";
		Date dateNow = new Date();
		if (type == 0) {
			df = new SimpleDateFormat("yyyy");
			value = df.format(dateNow);
		} else if (type == 1) {
			df = new SimpleDateFormat("MM");
			value = df.format(dateNow);
		} else if (type == 2) {
			df = new SimpleDateFormat("dd");
			value = df.format(dateNow);
		}
		return Integer.valueOf(value);
	}

	/**
	 * 返回半小时后的时间 HH:mm
	 */
	public static String halfHourAfterTime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date date = null;
		try {
			// Parsing "HH:mm" alone leaves the date part at the epoch day, so only the clock part
			// is meaningful; adding 30 minutes wraps past midnight, for example "23:45" gives
			// "00:15".
			date = format.parse(time);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (date == null)
			return "";

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MINUTE, 30);
		date = cal.getTime();
		return format.format(date);
	}

	/**
	 * 将时间 转为int
	 * */
	public static int StringTime2Int(String time) {
		// Encodes a time as hour times 10, plus 5 for any minutes other than "00": "14:00" gives
		// 140 and "14:30" gives 145. Input needs a colon, or array[1] throws.
		String[] array = time.split(":");
		int hour = Integer.valueOf(array[0]) * 10;
		int min = array[1].equals("00") ? 0 : 5;
		return hour + min;
	}

	/**
	 * 获取Item的日期 MM.dd
	 */
	public static String formatBookDate(String completeDate) {
		String simpleDate = "";
		try {
			// Returns "" when completeDate does not parse as yyyy-MM-dd.
			SimpleDateFormat S2Dformat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = S2Dformat.parse(completeDate);
			SimpleDateFormat sFormat = new SimpleDateFormat("MM.dd");
			simpleDate = sFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return simpleDate;
	}

	/**
	 * 获取活动的日期 MM-dd HH:mm-HH:mm
	 */
	public static String getActivityDate(String startTime, String endTime) {
		String time = "";
		try {
			SimpleDateFormat S2Dformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date sDate = S2Dformat.parse(startTime);
			Date eDate = S2Dformat.parse(endTime);
			SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd");
			SimpleDateFormat tFormat = new SimpleDateFormat("HH:mm");
			// Only the start's month and day are shown; the end contributes only its time, so a
			// range that crosses midnight shows the start day alone.
			time = mFormat.format(sDate) + " " + tFormat.format(sDate) + "-"
					+ tFormat.format(eDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 获取教练预约的日期 MM月dd日
	 */
	public static String getScheduleString(String completeDate) {
		String StringDate = "";
		try {
			SimpleDateFormat S2Dformat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = S2Dformat.parse(completeDate);
			SimpleDateFormat sFormat = new SimpleDateFormat("MM月dd日");
			StringDate = sFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return StringDate;
	}
	
	/**
	 * 根据日期 yyyy-MM-dd 返回周几
	 */
	public static String getBookWeek(String completeDate) {
		String week = "";
		try {
			SimpleDateFormat S2Dformat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = S2Dformat.parse(completeDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday; the default branch keeps week as
			// "".
			int weekNum = calendar.get(Calendar.DAY_OF_WEEK);
			switch (weekNum) {
			case 1:
				week = "周日";
				break;
			case 2:
				week = "周一";
				break;
			case 3:
				week = "周二";
				break;
			case 4:
				week = "周三";
				break;
			case 5:
				week = "周四";
				break;
			case 6:
				week = "周五";
				break;
			case 7:
				week = "周六";
				break;
			default:
				break;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return week;
	}

	/**
	 * 秒转换成 时分秒
	 */
	public static String second2Hms(int second) {
		// Hours are not capped at 24, so 90000 seconds gives "25:00:00"; 3725 gives 1, 2 and 5,
		// i.e. "01:02:05".
		int hour = second / 3600;
		int min = (second % 3600) / 60;
		int seconds = second % 60;
		return formatTime(hour) + ":" + formatTime(min) + ":"
				+ formatTime(seconds);
	}

	/**
	 * 判断当前日期是星期几
	 * 
	 * @param pTime
	 *            修要判断的时间
	 * @return dayForWeek 判断结果
	 */
	public static int dayForWeek(String pTime) {
		int dayForWeek = 0;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(pTime));
			// Remaps Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7; an
			// unparseable input returns 0.
			if (c.get(Calendar.DAY_OF_WEEK) == 1) {
				dayForWeek = 7;
			} else {
				dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dayForWeek;
	}

	/**
	 * 将日期转换成字符串
	 */
	public static String dateToString(Date date, String formatStr) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String currentday = df.format(date);
		Calendar calendar = Calendar.getInstance();
		// today and yesterday are compared at day precision in yyyy-MM-dd form, so any time on
		// those days matches; the labels keep their padding spaces.
		String today = df.format(calendar.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		String yesterday = df.format(calendar.getTime());
		if (currentday.equals(today)) {
			return "  今天  ";
		} else if (currentday.equals(yesterday)) {
			return "  昨天  ";
		} else {
			SimpleDateFormat formatDate = new SimpleDateFormat(formatStr);
			String result = formatDate.format(date);
			return result;
		}
	}

	/**
	 * 将时间字符串转换成 指定格式的 时间字符串
	 */
	public static String StringToString(String dateStr, String formatStr) {
		SimpleDateFormat formatDate = new SimpleDateFormat(formatStr);
		// Parses and formats with the same pattern, which normalises the text, e.g. pattern
		// "yyyy-M-d" turns a zero-padded month into an unpadded one.
		return formatDate.format(StringToDate(dateStr, formatStr));
	}

	/**
	 * 将字符串转换成日期时间对象
	 */
	public static Date StringToDate(String dateStr, String formatStr) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		// Returns null when dateStr does not match formatStr.
		Date date = null;
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 将时间换算成近似的秒数（每月按30天计）
	 */
	public static int getSeconds(Date date) {
		// Builds an approximate count from 30-day months and 360-day years, so it is only useful
		// for differences; MONTH is zero-based, which cancels out when two values are subtracted.
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR) * 12 * 30 * 24 * 60 * 60
				+ calendar.get(Calendar.MONTH) * 30 * 24 * 60 * 60
				+ calendar.get(Calendar.DATE) * 24 * 60 * 60
				+ calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60
				+ calendar.get(Calendar.MINUTE) * 60
				+ calendar.get(Calendar.SECOND);
	}

	/**
	 * 秒转换成分秒 00"
	 */
	public static String second2Time(int second) {
		int mMin = second / 60;
		int mSecond = second % 60;
		// 125 gives "2分5" and 45 gives "45"; the seconds are not zero-padded.
		return mMin == 0 ? mSecond + "" : mMin + "分" + mSecond;
	}

	/**
	 * 根据出生日期 获得 年龄
	 * 
	 */
	public static int getAgeFromDate(String date) {
		int i = 0;
		if (date != null && !date.equals("")) {
			try {
				Date today = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date myDate = sdf.parse(date);
				// Counts whole elapsed days, adds 1 and divides by 365 with leap days ignored, so
				// 3650 elapsed days give (3650 + 1) / 365 = 10. A null or empty string returns 0.
				i = (int) (((today.getTime() - myDate.getTime()) / (1000 * 3600 * 24)) + 1) / 365;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	/**
	 * 根据出生日期 获得 年龄
	 * 
	 */
	public static int getAgeFromYear(String date) {
		int i = 0;
		if (date != null && !date.equals("")) {
			try {
				Date today = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date myDate = sdf.parse(date);
				// Same calculation as getAgeFromDate, but the birth date is parsed as yyyy-MM-dd.
				i = (int) (((today.getTime() - myDate.getTime()) / (1000 * 3600 * 24)) + 1) / 365;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	/**
	 * 根据出生日期 获得 年龄
	 * 
	 */
	public static int getAgeFromYMD(String date) {
		int i = 0;
		if (date != null && !date.equals("")) {
			try {
				Date today = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date myDate = sdf.parse(date);
				// Same as getAgeFromYear.
				i = (int) (((today.getTime() - myDate.getTime()) / (1000 * 3600 * 24)) + 1) / 365;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	/**
	 * 相比较 多少 年
	 * 
	 * @param date
	 *            时间
	 */
	public static int betweenYear(Date date) {
		// Each step divides the next finer unit and truncates: years = months / 12, months = days
		// / 30, days = hours / 24, and so on down to betweenSecond.
		return DateTool.betweenMonth(date) / 12;
	}

	/**
	 * 相比较 多少 月
	 * 
	 * @param date
	 *            时间
	 */
	public static int betweenMonth(Date date) {
		return DateTool.betweenDay(date) / 30;
	}

	/**
	 * 相比较 多少 天
	 * 
	 * @param date
	 *            时间
	 */
	public static int betweenDay(Date date) {
		return DateTool.betweenHour(date) / 24;
	}

	/**
	 * 相比较 多少 小时
	 * 
	 * @param date
	 *            时间
	 */
	public static int betweenHour(Date date) {
		return DateTool.betweenMinute(date) / 60;
	}

	/**
	 * 相比较 多少 分钟
	 * 
	 * @param date
	 *            时间
	 */
	public static int betweenMinute(Date date) {
		return DateTool.betweenSecond(date) / 60;
	}

	/**
	 * 相比较 多少 秒
	 * 
	 * @param date
	 *            时间
	 */
	public static int betweenSecond(Date date) {
		// Positive when date lies in the past, with both values read through getSeconds'
		// 30-day-month scale.
		return DateTool.getSeconds(new Date()) - DateTool.getSeconds(date);
	}

	/**
	 * 试比较过去时间
	 * 
	 * @param date
	 *            时间
	 */
	public static String transition(Date date) {
		// Picks the largest unit still below its limit: 7200 seconds is not under 60 seconds or 60
		// minutes, but is 2 hours, so "2小时之前". A difference of 0 or less skips the seconds branch
		// and ends up as "0分之前" or a negative minute count.
		return DateTool.betweenSecond(date) < 60
				&& DateTool.betweenSecond(date) > 0 ? DateTool
				.betweenSecond(date) + "秒之前" : DateTool.betweenMinute(date) < 60 ? DateTool
				.betweenMinute(date) + "分之前" : DateTool.betweenHour(date) < 24 ? DateTool
				.betweenHour(date) + "小时之前" : DateTool.betweenDay(date) < 30 ? DateTool
				.betweenDay(date) + "天之前" : DateTool.betweenMonth(date) < 12 ? DateTool
				.betweenMonth(date) + "月之前" : DateTool.betweenYear(date) + "年之前";

	}

	/**
	 * 试比较过去时间
	 * 
	 * @param dateStr
	 *            时间，yyyy/MM/dd HH:mm:ss
	 */
	public static String transition(String dateStr) {

		// Input uses slashes, unlike the dash patterns elsewhere; if it fails to parse,
		// StringToDate returns null and that null is passed to transition.
		return transition(StringToDate(dateStr, "yyyy/MM/dd HH:mm:ss"));
	}

	/*
	 * 比较时间大小
	 */
	public static boolean disDate(String bef, String aft) {
		boolean z = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {

			long t1 = df.parse(bef).getTime();
			long t2 = df.parse(aft).getTime();
			// True only when aft is strictly later than bef; equal times or either string failing
			// to parse give false.
			if ((t2 - t1) > 0) {
				z = true;
			}
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return z;
	}

	/**
	 * 报告 运动时长 秒 ====> 约 0时 0分 0秒
	 */
	public static String second2StandardTime(int second) {
		// Below one hour the remaining seconds are dropped, and with hours they are dropped as
		// well: 125 gives "约 2 分钟", 3725 gives "约 1 时 2 分钟".
		if (second == 0)
			return "0 秒";
		int mHour = second / 3600;
		int mMin = (second % 3600) / 60;
		int mSecond = (second % 3600) % 60;

		if (mHour == 0 && mMin == 0)
			return "约 " + mSecond + " 秒";
		else if (mHour == 0 && mMin != 0) {
			return "约 " + mMin + " 分钟";
		} else
			return "约 " + mHour + " 时 " + mMin + " 分钟";

	}

	/**
	 * 完整时间转简短时间 yyyy-MM-dd HH:mm:ss ======> MM-dd HH:mm
	 */
	public static String CompleteDate2simpleDate(String completeDate) {
		String simpleDate = "";
		try {
			SimpleDateFormat cFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date cDate = cFormat.parse(completeDate);
			SimpleDateFormat sFormat = new SimpleDateFormat("MM-dd HH:mm");
			simpleDate = sFormat.format(cDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return simpleDate;
	}

	public static String milli2Second(int millisecond) {
		// Whole seconds only, with any remainder of milliseconds truncated; minutes are not
		// capped, so 125000 gives "02:05".
		int min = millisecond / 1000 / 60;
		int second = millisecond / 1000 % 60;

		return formatTime(min) + ":" + formatTime(second);
	}

	/**
	 * 百分之一秒 ------> 时间 (100 ---> 00:01:00)
	 */
	public static String MTime2Time(int msecond) {
		// Splits hundredths into whole seconds and a two-digit remainder: 6150 gives
		// actionTime2Time(61) = "01:01" plus ":50".
		String bTime = actionTime2Time(msecond / 100);
		int ms = msecond % 100;
		return bTime + ":" + formatTime(ms);
	}

	/**
	 * 活动录播时长 秒 ------> 时间 (秒数 100 ---> 01:40)
	 */
	public static String actionTime2Time(int times) {
		if (times == 0)
			return "00:00";
		// The hour field appears only when non-zero, so 100 gives "01:40" and 3725 gives
		// "01:02:05".
		int mHour = times / 3600;
		int mMin = (times % 3600) / 60;
		int mSecond = (times % 3600) % 60;

		if (mHour == 0 && mMin == 0)
			return "00:" + formatTime(mSecond);
		else if (mHour == 0 && mMin != 0)
			return formatTime(mMin) + ":" + formatTime(mSecond);
		else
			return formatTime(mHour) + ":" + formatTime(mMin) + ":"
					+ formatTime(mSecond);

	}

	/**
	 * 时间戳 ---> 时间
	 * */
	public static String stamp2Time(String stamp) {
		String date = "";
		// stamp is in seconds, hence the * 1000L; a non-numeric string throws
		// NumberFormatException.
		long stampL = Long.valueOf(stamp);
		String date_ymd = new SimpleDateFormat("yyyy-MM-dd").format(new Date(
				stampL * 1000L));
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		String today = df.format(calendar.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		String yesterday = df.format(calendar.getTime());
		int hours = getHoursByStamp(stampL);
		if (date_ymd.equals(today)) { // 今天 04:20
			date = new SimpleDateFormat("HH:mm")
					.format(new Date(stampL * 1000L));
		} else if (date_ymd.equals(yesterday)) { // 昨天
			// A stamp on yesterday's date can still be 24 or more hours old only if the device
			// clock is set back, which yields the day count instead.
			if (hours < 24) {
				date = "昨天 "
						+ new SimpleDateFormat("HH:mm").format(new Date(
								stampL * 1000L));
			} else
				date = hours / 24 + " 天前";
		} else {
			// Whole days are truncated from whole hours: 50 hours gives "2 天前".
			date = hours / 24 + " 天前";
		}
		return date;
	}

	public static int getHoursByStamp(long dateStamp) {
		long cStampL = System.currentTimeMillis() / 1000L;
		// Both values are in seconds; a future stamp gives a negative hour count.
		int second = (int) (cStampL - dateStamp);
		int hours = second / 3600;
		return hours;
	}

	public static String second2MS(int second) {

		// The hour part is discarded, so 3725 seconds gives "02:05".
		int min = (second % 3600) / 60;
		int seconds = second % 60;
		return formatTime(min) + ":" + formatTime(seconds);
	}

	public static String formatTime(int value) {
		// Negative values become "00", and values of three digits or more are returned unpadded,
		// e.g. 123 gives "123".
		if (value >= 10)
			return "" + value;
		else if (value < 10 && value >= 0)
			return "0" + value;

		return "00";
	}

	/**
	 * 从 10分 获得 10，没有"分"的都算0
	 * */
	public static int getMin(String time) {
		if (time.equals(""))
			return 0;
		// "10分" and "1分20" both give the number before 分; a non-numeric prefix throws
		// NumberFormatException, and null throws NullPointerException.
		int index = time.indexOf("分");
		if (index != -1) {
			return Integer.valueOf(time.substring(0, index));
		}
		return 0;
	}

	/**
	 * @return 00:00 --> 00
	 * */
	public static int getBookHour(String time) {
		if (time.equals(""))
			return 0;
		// "09:30" gives 9; text without a colon gives 0.
		int index = time.indexOf(":");
		if (index != -1) {
			return Integer.valueOf(time.substring(0, index));
		}
		return 0;

	}

	/**
	 * @return yyyy-MM-dd HH:mm --> yyyy-MM-dd
	 * */
	public static String getBookDateByStr(String str) {
		if (str.equals(""))
			return "";
		// Splits at the first space, so text without a space gives "".
		int index = str.indexOf(" ");
		if (index != -1) {
			return str.substring(0, index);
		}
		return "";

	}

	/**
	 * @return yyyy-MM-dd HH:mm --> HH:mm
	 * */
	public static String getBookTimeByStr(String str) {
		if (str.equals(""))
			return "";
		int index = str.indexOf(" ");
		if (index != -1) {
			// Returns everything after the first space.
			return str.substring(index + 1);
		}
		return "";

	}

	/**
	 * @return 00:00 --> 00
	 * */
	public static int getBookMin(String time) {
		if (time.equals(""))
			return 0;
		int index = time.indexOf(":");
		if (index != -1) {
			// "09:30" gives 30; without a colon the whole string is parsed as the minute.
			return Integer.valueOf(time.substring(index + 1));
		}
		return Integer.valueOf(time);
	}

	/**
	 * 从 1分20 获得 20，没有"分"时整体按秒数解析
	 * */
	public static int getSecond(String time) {
		if (time.equals(""))
			return 0;
		int index = time.indexOf("分");
		if (index != -1) {
			// "1分20" gives 20; without 分 the whole string is parsed as seconds.
			return Integer.valueOf(time.substring(index + 1));
		}
		return Integer.valueOf(time);
	}

	/**
	 * 分秒 ---> 秒
	 * */
	public static int time2Second(int min, int second) {
		return (min * 60) + second;
	}

	public static float dp2px(Resources resources, float dp) {
		final float scale = resources.getDisplayMetrics().density;
		// The added 0.5 rounds to the nearest pixel when the caller truncates to int: 10 dp at
		// density 2 gives 20.5.
		return dp * scale + 0.5f;
	}

	public static float sp2px(Resources resources, float sp) {
		final float scale = resources.getDisplayMetrics().scaledDensity;
		// No rounding offset is added here, unlike dp2px.
		return sp * scale;
	}

	public static String format_3(Date date) {
		// A null date gives "", not an exception, in each format_N method.
		return date == null ? "" : FORAMAT_03.format(date);
	}

	public static String format_4(Date date) {
		return date == null ? "" : FORAMAT_04.format(date);
	}

	public static String format_5(Date date) {
		return date == null ? "" : FORAMAT_05.format(date);
	}

	public static Date parse_03(String dateStr) {
		Date date = null;
		try {
			// Returns null on failure; this and the other parse_0N methods all go through the
			// shared static formatters.
			date = FORAMAT_03.parse(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String format_6(Date date) {
		return date == null ? "" : FORAMAT_06.format(date);
	}

	public static Date parse_06(String dateStr) {
		Date date = null;
		try {
			date = FORAMAT_06.parse(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static String format_7(Date date) {
		return date == null ? "" : FORAMAT_07.format(date);
	}
	
	public static Date parse_07(String dateStr) {
		Date date = null;
		try {
			date = FORAMAT_07.parse(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 根据日期返回周几
	 * 
	 */
	public static String getWeekStr(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Indexes sWeeks directly with DAY_OF_WEEK, so Sunday gives "周日".
		return sWeeks[calendar.get(Calendar.DAY_OF_WEEK)];
	}

	/**
	 * 根据时间戳，返回返回字符串形时间
	 */
	public static String covTimestampToTimeStr(String timestamp) {
		if (!TextUtils.isEmpty(timestamp)) {
			try {
				// Unlike stamp2Time and formatStamp, this timestamp is in milliseconds and is
				// passed to Date unchanged; a non-numeric string is caught and gives "".
				return format_6(new Date(Long.parseLong(timestamp)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 返回距离当前时间 XX
	 *
	 * @param createTime 时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String getCommentTime(String createTime) {
		Date d1 = parse_03(createTime);
		Date d2 =  new Date(System.currentTimeMillis());
		// Splits the difference in milliseconds into whole days, then leftover hours, then
		// leftover minutes: 26 h 10 min gives "1天前", 2 h 5 min gives "2小时", 30 s gives "刚刚".
		long diff = d2.getTime() - d1.getTime();
		long days = diff / (1000 * 60 * 60 * 24);
		long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
		long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
		if (days != 0) {
			return days + "天前";
		} else if (days == 0 && hours != 0) {
			return hours + "小时";
		} else {
			// A time in the future within a day also gives zero or negative minutes and lands on
			// "刚刚".
			if (minutes <= 0) {
				return "刚刚";
			} else {
				return minutes + "分钟";
			}
		}
	}

	/**
	 * 判断当前是否处于今晚11点 ~ 明天早上9点钟
	 */
	public  static boolean betweenTime(){
		boolean result = false;

		try {
			long currentTime = System.currentTimeMillis();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			String today = df.format(calendar.getTime());
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			String Tomorrow = df.format(calendar.getTime());
			SimpleDateFormat completeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The window runs from 23:00 today to 09:00 tomorrow, with both ends exclusive.
			// Between midnight and 09:00 the time is still in the window that began at 23:00
			// yesterday.
			long today_11pm = completeFormat.parse(today + " 23:00:00").getTime();
			// This is tomorrow's 09:00, which closes the window that opens at 23:00 today.
			long yesterday_9am = completeFormat.parse(Tomorrow + " 09:00:00").getTime();
			long today_9am = completeFormat.parse(today + " 09:00:00").getTime();

			if((currentTime > today_11pm && currentTime < yesterday_9am) || currentTime < today_9am) {
				result = true;
			} else {
				result = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String formatStamp(String stamp){
		long stampL = Long.valueOf(stamp);
		// stamp is in seconds; any day other than today, including other years, shows only month
		// and day.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(stampL*1000));
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		String today = df.format(calendar.getTime());
		String date_md = "";

		if (date.equals(today)) {
			date_md = new SimpleDateFormat("HH:mm").format(new Date(stampL*1000));
		} else {
			date_md = new SimpleDateFormat("MM-dd").format(new Date(stampL*1000));
		}

		return date_md;
	}
}
