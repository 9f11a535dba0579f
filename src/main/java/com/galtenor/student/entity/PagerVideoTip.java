/*
 * Pager of VideoTip entries, held in an ArrayList, on top of PagerInfo's counts.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class PagerVideoTip extends PagerInfo {
	public ArrayList<VideoTip> datas;
}
