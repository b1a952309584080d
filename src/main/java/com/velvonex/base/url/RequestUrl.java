/*
 * Defines two public constant base addresses, each ending in a slash.
 */
package com.velvonex.base.url;

/**
 * Url 地址
 */
public class RequestUrl {
    public static final String BASE_URL = "https://sdk-server.example/";
    public static final String ANTI_INDULGENCE_URL = "https://mkt-anti-indulgence.example/";
}
