/*
 * Wraps a single list of AreaInfo entries under the name areaList.
 */
package com.galtenor.student.entity;

import java.util.List;

public class AreaList {

	public List<AreaInfo> areaList;
	
}
