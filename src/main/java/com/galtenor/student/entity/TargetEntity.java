package com.galtenor.student.entity;

/**
 * 每个目标对象
 */
public class TargetEntity {
	
	/**目标编号*/
	public String targetId;
	/**目标对象名称*/
	public String targetName;
	/**目标图片*/
	public String targetImage;

}
