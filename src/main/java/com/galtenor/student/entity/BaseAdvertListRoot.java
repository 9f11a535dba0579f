/*
 * Wraps a single list of BaseAdvertVOList entries named datas.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class BaseAdvertListRoot {
	public ArrayList<BaseAdvertVOList> datas;
}
