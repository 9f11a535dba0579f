/*
 * Root object holding one MemberSpecialPager.
 */
package com.galtenor.student.entity;

public class MemberSpecialPagerRoot {
	public MemberSpecialPager memberSpecialPager;
}
