/*
 * Data access contract for CourseComplete rows, adding nothing to BaseDao.
 */
package com.galtenor.student.util.db.dao;

import com.galtenor.student.entity.CourseComplete;

public interface CourseCompleteDao extends BaseDao<CourseComplete> {

}
