/*
 * Wraps a single list of ChannelItem entries named itemList.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class ChannelItemRoot {
	public ArrayList<ChannelItem> itemList;
}
