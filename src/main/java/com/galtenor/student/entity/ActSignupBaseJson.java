/*
 * Pairs PagerInfo's inherited fields with a list of ActSignupBase entries.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

/**
 * @category 已报名用户信息列表json bean
 */
public class ActSignupBaseJson extends PagerInfo {

	public ArrayList<ActSignupBase> datas;

}
