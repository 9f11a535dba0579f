/*
 * Wraps one ChannelPager, stored under the name collectPager.
 */
package com.galtenor.student.entity;

public class ChannelPagerRoot {
	public ChannelPager collectPager;
}
