/*
 * Serializable holder for two lists of team details, one for joined and one for created teams.
 */
package com.galtenor.student.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TeamEntity implements Serializable{
	private static final long serialVersionUID = 5121274347171255889L;
	public ArrayList<GroupDetailInfo> joinList;
	public ArrayList<GroupDetailInfo> createList;
	
}
