/*
 * Small holder of a video's type, count and time, built either empty or with all three values.
 */
package com.galtenor.student.entity;

/**
 * 
 * @category 动作视频信息
 * 
 */
public class ActionVideoInfo
{
	public int videoType; // 视频类型 0:播放
							// 1:续播(再次之后点击全屏后续播)
	public int count;
	public int videoTime;

	public ActionVideoInfo(int videoType, int count, int videoTime)
	{
		this.videoType = videoType;
		this.count = count;
		this.videoTime = videoTime;
	}
	
	/**
	 * Leaves all three ints at zero, which for videoType means play.
	 */
	public ActionVideoInfo()
	{
		super();
	}
}
