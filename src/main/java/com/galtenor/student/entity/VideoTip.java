/*
 * Serializable tip for an action video, holding numeric id, level and show time plus text fields.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

/**
 * 动作视频提示对象
 *
 */
public class VideoTip implements Serializable{
	private static final long serialVersionUID = 2278901282484847243L;
	public int vid;
	public String vico;
	public String ctype;
	public int vlevel;
	public int vshowtime;
	public String vtime;
	public String vstatus;
	public String vtips;
}
