/*
 * Wraps a single list of ChannleFunc entries named functionList.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class ChannelFuncRoot {
	public ArrayList<ChannleFunc> functionList;
}
