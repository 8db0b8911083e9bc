/*
 * A lazily created shared instance, synchronized so concurrent first calls get the same object;
 * getSdkVersion reads SdkConfig.apiVersion on each call.
 */
package com.pridelio.agentchat.app;

/**
 * 服务SDK客户端（单例），版本取自SdkConfig
 */
public class SdkClient {
    private static SdkClient instance;

    public static synchronized SdkClient getInstance() {
        if (instance == null) {
            instance = new SdkClient();
        }
        return instance;
    }

    public String getSdkVersion() {
        return SdkConfig.apiVersion;
    }
}
