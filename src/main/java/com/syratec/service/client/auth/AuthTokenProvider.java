/*
 * Implemented by static, per-thread and fetched providers; the builder's interceptor calls it on
 * every request.
 */
package com.syratec.service.client.auth;

/**
 * Hands out the token that a call to another service carries.
 */
public interface AuthTokenProvider {

    String getToken();
}
