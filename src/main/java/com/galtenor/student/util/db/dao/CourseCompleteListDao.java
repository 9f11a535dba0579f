/*
 * Data access for CourseCompleteList, adding lookup and removal by memberId and courseCompleteId.
 */
package com.galtenor.student.util.db.dao;

import com.galtenor.student.entity.CourseCompleteList;

public interface CourseCompleteListDao extends BaseDao<CourseCompleteList> {
	CourseCompleteList query(String memberId, String courseCompleteId);

	void delete(String memberId, String courseCompleteId);
}
