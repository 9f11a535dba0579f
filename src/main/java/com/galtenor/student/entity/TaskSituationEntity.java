package com.galtenor.student.entity;

/**
 * 获取所有基本任务的基本状况
 */
public class TaskSituationEntity {
	/** 总的任务数量 **/
	public int tcount;
	/** 全部任务 **/
	public int ctask;
	/** 未领取任务 **/
	public int untask;
	/** 今日已全部完成的任务 **/
	public int cctask;
	/** 积分等级任务 **/
	public int taskev;
	/** 1为已经領取 2已经领取过 **/
	public int isget;
	/** 领取到的等级 **/
	public int level;
	/** 下一等级 **/
	public int nextlevel;
	/** 当前所达到的积分 **/
	public int score;
	/** 距离下一等级的积分 **/
	public int nextev;
}
