/*
 * Serializable image URL plus an int type, with a fixed serialVersionUID.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

public class ImageURL implements Serializable {
	private static final long serialVersionUID = -1769775816981966697L;
	public String imageUrl;
	public int imageType;//1,主图；2，细节图
}
