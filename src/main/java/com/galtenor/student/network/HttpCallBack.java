/*
 * Leaves only success to implement; start, end and error do nothing.
 */
package com.galtenor.student.network;

public abstract class HttpCallBack<T> implements IHttpCallBack<T> {
    public void start(int tag) {};
    public void end(int tag) {};
    public void error(int tag, String desc) {};
}
