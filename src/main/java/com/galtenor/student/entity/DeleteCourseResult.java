/*
 * Single boolean result for deleting a course completion record.
 */
package com.galtenor.student.entity;

public class DeleteCourseResult {
	public boolean deleteCourseComplete;
}
