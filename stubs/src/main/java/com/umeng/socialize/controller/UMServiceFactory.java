/*
 * Stand-in for the Umeng share SDK (UMServiceFactory), written for this project: one service per
 * descriptor, kept for the process.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
    private static final Map<String, UMSocialService> SERVICES = new HashMap<>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        return SERVICES.computeIfAbsent(descriptor, UMSocialService::new);
    }
}
