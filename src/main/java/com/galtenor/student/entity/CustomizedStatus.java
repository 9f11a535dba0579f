package com.galtenor.student.entity;

public class CustomizedStatus {
	public String lsid; // 描述id
	public String lcrid; // 用户描述id
	public String lsat; // 审核时间
	public String lsubject;
	/**
	 * Compare against 1 for success, since 0 and 2 both mean the entry is not usable.
	 */
	public int lsstatus; // 描述是否可用(0-失效,1-成功,2-为失败)
	public String lsdesc; // 备注
}
