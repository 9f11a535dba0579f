/*
 * Data access contract for CourseActionList rows, adding nothing to BaseDao.
 */
package com.galtenor.student.util.db.dao;

import com.galtenor.student.entity.CourseActionList;

public interface CourseActionListDao extends BaseDao<CourseActionList> {

}
