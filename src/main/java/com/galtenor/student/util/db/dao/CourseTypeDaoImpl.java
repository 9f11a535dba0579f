/*
 * Plain BaseDaoImpl behaviour for CourseType rows, with no added methods.
 */
package com.galtenor.student.util.db.dao;

import com.galtenor.student.entity.CourseType;

public class CourseTypeDaoImpl extends BaseDaoImpl<CourseType> implements CourseTypeDao {

}
