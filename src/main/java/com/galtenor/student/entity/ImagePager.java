/*
 * One record image with its ids, URL, creation time and int image type.
 */
package com.galtenor.student.entity;

public class ImagePager {
	public String recordImageId;
	public String recordId;
	public String memberId;
	public String imageUrl;
	public String createTime;
	public int imageType;
}
