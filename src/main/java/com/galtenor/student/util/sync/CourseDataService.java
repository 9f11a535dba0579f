/*
 * Course data service that supplies an empty CourseDataResult whenever its cache is reset.
 */
package com.galtenor.student.util.sync;

public class CourseDataService extends RxBaseDataService<CourseDataResult> {

    @Override
    protected CourseDataResult initResult() {
        return new CourseDataResult();
    }
}
