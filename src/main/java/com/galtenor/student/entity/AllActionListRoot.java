/*
 * Wraps a single list of CourseActionList entries under the name allActionList.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class AllActionListRoot {
	
	public ArrayList<CourseActionList> allActionList;

}
