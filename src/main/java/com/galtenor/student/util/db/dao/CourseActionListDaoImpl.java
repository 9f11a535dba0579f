/*
 * Plain BaseDaoImpl behaviour for CourseActionList rows, with no added methods.
 */
package com.galtenor.student.util.db.dao;

import com.galtenor.student.entity.CourseActionList;

public class CourseActionListDaoImpl extends BaseDaoImpl<CourseActionList> implements CourseActionListDao {

}
