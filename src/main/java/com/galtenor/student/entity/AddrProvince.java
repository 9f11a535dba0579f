/*
 * Top level of the address tree: a province's id and name plus its list of AddrCity entries.
 */
package com.galtenor.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @category 地址--省
 */
public class AddrProvince implements Serializable {

	private static final long serialVersionUID = 4911609378347087915L;
	public String id;
	public String name;
	public List<AddrCity> city;

}
