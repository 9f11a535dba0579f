/*
 * Pairs PagerInfo's inherited fields with a list of AppointMy entries.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class AppointMyRoot extends PagerInfo {

	public ArrayList<AppointMy> datas;

}
