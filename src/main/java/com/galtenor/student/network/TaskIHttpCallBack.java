/*
 * Four task-request stages, each given the request's tag; success carries a TaskResult and error a
 * description string.
 */
package com.galtenor.student.network;

import com.galtenor.student.entity.TaskResult;

public interface TaskIHttpCallBack<T> {
    void start(int tag);
    void success(int tag, TaskResult<T> json);
    void end(int tag);
    void error(int tag, String desc);
}
