/*
 * Result type for the course data service, holding course entries and completion entries next to
 * the inherited result code.
 */
package com.galtenor.student.util.sync;

import com.galtenor.student.entity.CourseCompleteList;
import com.galtenor.student.entity.CourseInfo;

import java.util.ArrayList;

public class CourseDataResult extends RxDataSetObserver.Result {
    public ArrayList<CourseInfo> dataCourse;
    public ArrayList<CourseCompleteList> dataComplete;
}
