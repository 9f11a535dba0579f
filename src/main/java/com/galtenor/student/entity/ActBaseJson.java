/*
 * Pairs the fields inherited from PagerInfo with a list of ActBase entries.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class ActBaseJson extends PagerInfo {

	public ArrayList<ActBase> datas;

}
