package com.galtenor.student.entity;

public class ActGroupBase {
	
	/**
	 * 具体活动专属实体数据 例：卡路里排行榜
	 */
	/*活动id*/ 
	public String teamId;
	public String teamName;		
	public String teamSn;
	
	public int isExercise; //1正在活动room中    0 在活动外
	public String coachId;			
	public String nick;	
	public String head;
	public String teamDesc;
	public String createTime;
	/*活动室内人数*/ 
	public int leaguerCount;
	/*活动室圈子*/ 
	public int circleCount;
	
	public String position;	
	public String latitude;		
	public String longitude;	
	public String ip;
	
	public int isRe;//是否是收藏活动  1是  0否
	/*活动状态 和课程一样 2--准备上课  4--上课结束   1--进入room*/ 
	public int state;
	public String leaguerList;
	
	
	
	
	
}
