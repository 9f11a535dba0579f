/*
 * Plain, mutable summary of one activity, used as the list entry in ActBaseJson and
 * ActRecListJson.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class ActBase {
	
	public String uuid;
	public String teamId;
	public String head;
	public String nick;
	public String name;
	public String url;
	public ArrayList<String> imgUrls;
	public String closingDate;
	public String startDate;
	public String endDate;
	public String landmark;
	public String addr;
	/**
	 * Held as a String here, though ActCreateReq and ActDetail hold limitNum as an int.
	 */
	public String limitNum;
	public int joinNum;
	public int interestNum;
	
}
