/*
 * Fixed base addresses. API_HOST ends in a slash, so request paths are appended to it directly.
 */
package com.evtaza.sdk.tool.util;

/**
 * The SDK's own hosts: its API, and the web home pages shown when a page has no address.
 */
public final class UrlConstants {
    public static final String API_HOST = "https://sdk.service.example/";
    public static final String DEFAULT_URL = "https://nbweb.service.example/home/";
    public static final String ALT_URL = "https://nbweb.service.example/reward/";

    private UrlConstants() {
    }
}
