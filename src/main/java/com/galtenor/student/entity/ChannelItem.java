/*
 * One channel item: just its id and item name.
 */
package com.galtenor.student.entity;

public class ChannelItem {
	public String channelItemId;
	public String itemName;
}
