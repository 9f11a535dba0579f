/*
 * Middle level of the address tree: a city's id and name plus its list of AddrArea entries.
 */
package com.galtenor.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @category 地址--市
 */
public class AddrCity implements Serializable {

	private static final long serialVersionUID = -1349983911236507483L;
	public String id;
	public String name;
	public List<AddrArea> area;

}
