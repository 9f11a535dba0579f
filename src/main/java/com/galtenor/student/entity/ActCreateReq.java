/*
 * Serializable set of public fields describing a new activity: team, schedule, place, cost,
 * capacity and state, each set directly by the caller.
 */
package com.galtenor.student.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @see 创建新活动请求参数json bean
 */
public class ActCreateReq implements Serializable {

	private static final long serialVersionUID = 1L;
	public String teamId;
	public String teamName;
	public String headmanid;
	public String name;
	public ArrayList<String> imgUrls;
	public String startDate;
	public String endDate;
	public String closingDate;
	public String detail;
	public int limitNum;
	public String landmark;
	public String addr;
	public int cost;
	/**
	 * Coordinates are strings here, unlike the double lat and lng in AddressInfo.
	 */
	public String latitude;
	public String longitude;
	public int state;
	
}
