/*
 * Lazily creates one process-wide DefaultHttpClient and returns it on every call; WebTask2 locks
 * on this client so requests through it run one at a time.
 */
package com.ralnorix.jz.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * {@link org.apache.http.client.HttpClient HttpClient}的一个共享单例。
 */
public final class SharedHttpClient {

    private static HttpClient client;
    
    /**
     * 获取共享的HttpClient实例，如果当前的实例为null，则新建一个<br>
     */
    public static HttpClient getClient () {
        if (null == client) {
            client = new DefaultHttpClient();
        }
        return client;
    }
    
}
