/*
 * Serializable full detail of one activity, adding description, cost, state, coordinates, the
 * current user's interest and sign-up flags, and location as both a nested AddressInfo and
 * separate strings.
 */
package com.galtenor.student.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @category 活动详情
 */
public class ActDetail implements Serializable{

	public int cost;
	public String uuid;
	public String teamId;
	public ArrayList<String> imgUrls;
	public String head;
	public String nick;
	public String name;
	public String closingTime;
	public String startTime;
	public String endTime;
	/**
	 * interestNum and joinNum are strings here but ints in ActBase, so copying between the two
	 * needs conversion.
	 */
	public String interestNum;
	public String joinNum;
	public int limitNum;
	public String detail;
	public int state;
	public String latitude;
	public String longitude;
	public String landmark;
	public String addr;
	public int userInterest;
	public int userSign;
	public String headmanid;
	public String teamName;
	public String reason;
	public AddressInfo addressInfo ;
    public String province ;
	public String city ;
	public String district ;

	
}
