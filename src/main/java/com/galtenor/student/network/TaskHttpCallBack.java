/*
 * No-op base for TaskIHttpCallBack, so callers override only the stages they need, as
 * ShequActivity does with success and error.
 */
package com.galtenor.student.network;

import com.galtenor.student.entity.TaskResult;

public abstract class TaskHttpCallBack<T> implements TaskIHttpCallBack<T> {
    public void start(int tag) {}
    public void success(int tag, TaskResult<T> json) {};
    public void end(int tag) {};
    public void error(int tag, String desc) {};
}
