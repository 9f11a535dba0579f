/*
 * Pairs PagerInfo's inherited fields with a list of Member entries.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

/**
 * 预约教练json
 *
 */
public class AppointCoachRec extends PagerInfo {

	
	public ArrayList<Member> datas;
	
}
