/*
 * Data access contract for CourseInfo rows, adding nothing to BaseDao.
 */
package com.galtenor.student.util.db.dao;

import com.galtenor.student.entity.CourseInfo;

public interface CourseInfoDao extends BaseDao<CourseInfo> {

}
