/*
 * An int team type paired with its list of GroupDetailInfo entries.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class HomeGroupListJson {
	public int teamType;
	public ArrayList<GroupDetailInfo> teamList;
}
