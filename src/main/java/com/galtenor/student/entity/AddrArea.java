/*
 * Leaf of the province, city and area address tree: just an id and a name.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

/**
 * @category 地址--地区
 */
public class AddrArea implements Serializable {

	private static final long serialVersionUID = 5828136086489138199L;
	public String id;
	public String name;

}
