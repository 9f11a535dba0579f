/*
 * Machine option with name, id, in-use flag and ordering index.
 */
package com.galtenor.student.entity;

public class MachineList {

	public String machineName;
	public String courseMachineId;
	public int type;//是否使用,1为使用，0为未使用
	public int idx;
}
