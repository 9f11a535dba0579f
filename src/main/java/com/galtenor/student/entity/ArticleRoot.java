/*
 * Wraps a single list of NewArticleInfo entries named topicArticle.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class ArticleRoot {
	public ArrayList<NewArticleInfo> topicArticle;
}
