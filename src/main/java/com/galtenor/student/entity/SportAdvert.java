/*
 * Serializable sports advert entry holding an id, an int type code and an image reference.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

/**
 * 运动广告
 */
public class SportAdvert implements Serializable{

	private static final long serialVersionUID = -6421511257487892960L;

	/**运动广告编号*/
	public String advertId;
	
	/**广告类型*/
	public int advertType;
	
	/**广告图片*/
	public String advertImage;
}
