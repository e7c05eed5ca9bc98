package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest: its request methods.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
