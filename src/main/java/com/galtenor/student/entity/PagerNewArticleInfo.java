/*
 * Pager of NewArticleInfo entries on top of PagerInfo's counts.
 */
package com.galtenor.student.entity;

import java.util.List;

public class PagerNewArticleInfo extends PagerInfo {
	public List<NewArticleInfo> datas;
}
