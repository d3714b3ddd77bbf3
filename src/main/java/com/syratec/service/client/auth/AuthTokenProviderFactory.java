/*
 * The tested factories check required keys in create and throw ServiceClientRuntimeException when
 * one is absent.
 */
package com.syratec.service.client.auth;

import java.util.Map;

/**
 * Creates an AuthTokenProvider from the params of its entry under authTokenProviderConfig.
 */
public interface AuthTokenProviderFactory {

    AuthTokenProvider create(Map<String, String> params);
}
