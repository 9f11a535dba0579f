/*
 * Root object wrapping the list of target entries.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class TargetRoot {
	public ArrayList<TargetEntity> targetList;
}
