package com.galtenor.student.entity;

import com.galtenor.student.util.db.core.DB;
import com.galtenor.student.util.db.enu.ColumnExclusive;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable without an explicit serialVersionUID. The nested CourseActionList, CourseComplete
 * and CourseRead are Serializable too, as they must be.
 */
public class CourseInfo extends DB implements Serializable {
	// 本地数据用到的;用来区分是从哪一个页面过来的
	@ColumnExclusive
	public static final String LOCAL_TYPE_COURSE_LIST = "1";// 底部导航栏跳转的页面

	public String courseId; // '课程ID',
	public String memberCoachId; // '用户教练ID',
	public String courseName; // '课程名称',
	public String courseImage; // '课程图片',
	public String courseMachine; // '器械',
	public String courseMachineId; // '器械id',
	public String solgan; // '个性签名',
	public String courseDesc; // '课程介绍',
	public String courseHickey; // '课程禁忌',
	public int courseTrain; // '锻炼部位(0-无 1-胸 2-腰腹 3-背 4-臀部 5-上肢 6-下肢)',
	/**
	 * Defaults to 1, beginner, so an instance that is never filled in still reads as a valid
	 * difficulty.
	 */
	public int courseDiff = 1; // '课程难度(1-初级 2-中级 3-高级)',
	public int courseDays; // '课程天数',
	public int coursePlan; // '推荐摄入热量',
	public int courseOpen; // '是否公开(0-公开 1-隐私)',
	public int courseSex; // '课程性别(0-女 1-男 2-不限)',
	public int courseRead; // '阅读数',
	public int courseLong; // '分钟数',
	public int actionCalorie; // 消耗卡路里,
	public int commontCount; // '评论数',
	public int favourCount; // '收藏数',
	public int isNew; // '是否最新(0-否 1-是)',
	public String createTime; // '创建日期',
	public String nick; // '姓名',
	public String head; // '头像',
	public String dbMemeberId; // 用来标识是我还是别人(从本地数据库查询出来的)
	public String dbType; // 用来区分本地。放在DB里面有就省略了
	public long dbCouserCompleteId; // course的id
	public int vtotal; // 视频集;
	public int actionNums; // 多少个动作
	public int status;

	@ColumnExclusive
	public ArrayList<CourseActionList> allActionList;// 所有的动作集合
	public CourseComplete courseComplete;// 打卡
	@ColumnExclusive
	public ArrayList<CourseRead> readList;// 访问
	public int isAttention; // '是否关注',
	public int isFavour; // '是否收藏',
	public int isJoin; // '是否加入',
	public int courseCompleteDays; // 打卡的天数

	/**
	 * Starts false, so every course is unselected until a screen sets it.
	 */
	public boolean flag;// 是否选中；用来标记是否选中课程的。

}
