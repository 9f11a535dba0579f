/*
 * One project with its id, name, image and default image name, all strings.
 */
package com.galtenor.student.entity;

public class CoachProjectEntity {
	
	public String projectId;
	public String projectName;
	public String projectImage;
	public String projectImageName;
	
	/*ProjectId:项目id
			ProjectName:项目名称
			ProjectImage:项目图片
			ProjectImageName:图片默认名称*/
}
