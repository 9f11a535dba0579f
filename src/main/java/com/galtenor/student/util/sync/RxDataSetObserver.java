/*
 * Observer base for the data services: subclasses override onChanged or onInvalidated, both no-ops
 * by default, and read the result's code, which takes one of the five RESULT_CODE values.
 */
package com.galtenor.student.util.sync;

public abstract class RxDataSetObserver {

    public static final int RESULT_CODE_CACHE_NULL = 1;
    public static final int RESULT_CODE_CACHE_DATA = 2;
    public static final int RESULT_CODE_SERVER_NULL = 3;
    public static final int RESULT_CODE_SERVER_DATA = 4;
    public static final int RESULT_CODE_SERVER_ERROR = 5;

    public void onChanged(Result result) {
        // Do nothing
    }

    public void onInvalidated(Result result) {
        // Do nothing
    }

    public static abstract class Result {
        /**
         * 结果码，取值见 RESULT_CODE_* 常量
         */
        public int code;
    }
}
