/*
 * Root object that wraps a list of booking day-setting entries.
 */
package com.galtenor.student.entity;

import java.util.List;

/**
 * daySetting的数组链表根对象
 */
public class RootBookDaySetting {

	public List<BookDaySettingInfo> datas;
}
