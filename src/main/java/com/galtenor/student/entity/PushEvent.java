/*
 * Event carrying one message string, set only by the constructor and read through getMsg.
 */
package com.galtenor.student.entity;

public class PushEvent {
	private String msg;

    public PushEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
