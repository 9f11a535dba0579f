/*
 * Stand-in for the Umeng share SDK (UMSocialService), written for this project: a share service
 * known by its descriptor. It shares nothing; the app calls none of its members.
 */
package com.umeng.socialize.controller;

public class UMSocialService {
    private final String descriptor;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
