/*
 * One search hit; the no-arg constructor leaves every field null, the other fills all five.
 */
package com.galtenor.student.entity;

/**
 * 搜索结果
 */
public class SearchResult {

	public String sId;
	public String coachId;
	public String imagePath;
	public String title;
	public String desc;
	public SearchResult(){
		super();
	}
	/**
	 * Assigns each argument to the field of the same name, with no checks.
	 */
	public SearchResult(String sId, String coachId, String imagePath,
			String title, String desc) {
		super();
		this.sId = sId;
		this.coachId = coachId;
		this.imagePath = imagePath;
		this.title = title;
		this.desc = desc;
	}
	
}
