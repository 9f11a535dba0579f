/*
 * Four request stages, each given the request's tag; success carries a Result.
 */
package com.galtenor.student.network;

import com.galtenor.student.entity.Result;

public interface IHttpCallBack<T> {
    void start(int tag);
    void success(int tag, Result<T> json);
    void end(int tag);
    void error(int tag, String desc);
}
