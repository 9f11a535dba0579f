/*
 * Serializable post record with content, type, counts, favour flag, location strings and nested
 * record, member, article and course objects.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

/**
 * @category 圈子信息
 */
public class CircleInfo implements Serializable {

	private static final long serialVersionUID = -2126540942903223385L;
	public String circleId;
	public String createTime;
	public String memberId;
	public String content;
	public int circleType; // 0,文字,1,照片,2,视频
	public String recordeId;
	public String shareId;
	public int commentCount;
	public int isFavour;
	public int favourCount;
	public RecordInfo record;
	public Member member;
	public NewArticleInfo article;
	public CourseInfo course;

	/**
	 * Location is held as strings, like ActCreateReq and unlike AddressInfo's double coordinates.
	 */
	public String address;
	public String latitude;
	public String longitude;

}
