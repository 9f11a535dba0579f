/*
 * Pairs PagerInfo's inherited fields with a list of ActBase entries, the same shape as
 * ActBaseJson.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

/**
 * @category 推荐活动列表json bean
 */
public class ActRecListJson extends PagerInfo {

	public ArrayList<ActBase> datas;

}
