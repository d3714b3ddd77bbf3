/*
 * Lists the HTTP clients a builder can name; OKHTTP is the only value and the default.
 */
package com.syratec.service.client;

/**
 * HTTP clients a service client can run on.
 */
public enum HttpClientType {
    OKHTTP;

    public static HttpClientType getDefault() {
        return OKHTTP;
    }
}
