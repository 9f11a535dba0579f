/*
 * Plain BaseDaoImpl behaviour for CourseComplete rows, with no added methods.
 */
package com.galtenor.student.util.db.dao;

import com.galtenor.student.entity.CourseComplete;

public class CourseCompleteDaoImpl extends BaseDaoImpl<CourseComplete> implements CourseCompleteDao {

}
