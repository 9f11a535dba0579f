/*
 * Serializable advert record with two ids, two image strings, a title and an int adType.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

/**
 * @category 广告
 */
public class Advert implements Serializable {

	private static final long serialVersionUID = -4028551327130076502L;
	public String id;
	public String id2;
	public String advertImage;
	public String imgPath;
	public String title;
	public int adType; // 广告类型,即连接的界面

}
