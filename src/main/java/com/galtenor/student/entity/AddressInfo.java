/*
 * Serializable place record holding a title, address, double latitude and longitude, and region
 * codes for province, city and district.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 3635640000556135809L;
	public String id;
	public String title;
	public double lat;
	public double lng;
	public String address;
	public String adcode;//370703
	public String province; //370000

	public String city;  //370700
	public String district; //370703

}
