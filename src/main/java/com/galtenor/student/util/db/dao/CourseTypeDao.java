/*
 * Data access contract for CourseType rows, adding nothing to BaseDao.
 */
package com.galtenor.student.util.db.dao;

import com.galtenor.student.entity.CourseType;

public interface CourseTypeDao extends BaseDao<CourseType> {

}
