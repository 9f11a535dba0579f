package com.galtenor.student.entity;

public class CustomizedHistory {
	public String lcrid; // 选择心情id
	public String lcrat; // 选择心情内容
	public int readCount; // 阅读
	public String nick; // 昵称
	public String coachId; // 教练id
	/**
	 * An int flag for video availability. CustomizedRoot carries a field of the same name.
	 */
	public int vstatus; // 是否有视频，是否可以视频
	public int vgrade; // 评分，大于0表示已评价
	public String memberId; // 用户id
	public String head;// 头像

}
