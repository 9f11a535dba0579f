/*
 * Page of NewArticleInfo entries with its own index, size, page count, data count and row range
 * fields.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

/**
 * 
 * @category 文章分页实体
 * 
 */
public class ArticlePager {
	public ArrayList<NewArticleInfo> datas;
	public int pageIndex;
	public int pageSize;
	public int pageCount;
	public int dataCount;
	public int startRow;
	public int endRow;
}
