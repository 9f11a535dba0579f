/*
 * Pairs a list of SeriesLabelList attributes with a list of Actionlist actions.
 */
package com.galtenor.student.entity;

import java.util.List;

public class ChoiceCourseActionList {
	public List<SeriesLabelList> attrList;
	public List<Actionlist> actionlist;
}
