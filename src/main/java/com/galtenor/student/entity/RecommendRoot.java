/*
 * Root object wrapping the recommendation lists under the single field IndexRecommendVO.
 */
package com.galtenor.student.entity;

/**
 * 推荐根对象
 */
public class RecommendRoot {

	public Recommend IndexRecommendVO;
}
