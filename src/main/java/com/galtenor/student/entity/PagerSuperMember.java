/*
 * Pager of SuperMember entries on top of PagerInfo's counts.
 */
package com.galtenor.student.entity;

import java.util.List;

public class PagerSuperMember extends PagerInfo {

	public List<SuperMember> datas;
}
