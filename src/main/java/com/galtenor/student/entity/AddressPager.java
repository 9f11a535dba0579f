/*
 * Adds to NewPager's fields a list of AddressInfo results and one separate AddressInfo named
 * adinfo.
 */
package com.galtenor.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @category 搜索地址pager对象，实现序列化接口，并可通过Bundle携带跳转
 */
public class AddressPager extends NewPager implements Serializable {

	private static final long serialVersionUID = 1337316149106865112L;

	public List<AddressInfo> lbs; // 列表数据
	public AddressInfo adinfo;
}
