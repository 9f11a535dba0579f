/*
 * One channel function: its id and function name.
 */
package com.galtenor.student.entity;

public class ChannleFunc {
	public String channelFunctionId;
	public String functionName;

}
