package com.galtenor.student.home;

/**
 * 课程详情 (the name every caller starts). Same screen as CourseDetailActivity: "courseId" extra;
 * isJoin is read from the course detail reply, so the optional "isJoin"/"fromtrain" extras are not
 * needed.
 */
public class CourseDetailNewActivity extends CourseDetailActivity {

	/** Money of the last WeChat course payment, set by PayActivity. */
	public static String payCost;
}
