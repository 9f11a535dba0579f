package com.galtenor.student.entity;

/**
 * 获取积分任务所有信息的数据模型
 */
public class TaskEntity {
	
	/**主题id*/
	public String tcid;
	/**描述*/
	public String icodesc;
	/**主题*/
	public String toscore;
	public String toico;
	/**1.用户，2.私教*/
	public int flag;
	public int tuid;
	/**1.签到 2评分 3等级提升 4完成动作*/
	public int taskev;
	/**0.表示不用设置 */
	public int pid;
	/**次级目录 任务id*/
	public int toid;
	/**的等级数*/
	public int leaf;
	/**任务描述*/
	public String taskdesc;
	/**
	 * Also present in SendLog, along with toscore and taskResult.
	 */
	public String tosubject;
	/**是否开启这个任务了*/
	public String isopen;
	/**任务面板的描述*/
	public String desc;
	/**获取的积分*/
	public String fscore;
	/**未被领取前的积分*/
	public String getscore;
	/**用户积分等级标志*/
	public String ios;
	/**用户名字*/
	public String android;
	public String teamId;
	public boolean taskResult;
	/**
	 * A separate flag; success is not derived from taskResult.
	 */
	public boolean success;
}
