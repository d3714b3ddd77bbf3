/*
 * Each prefix keeps its trailing space, so prefix plus token is the whole header value.
 */
package com.syratec.service.client.auth;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Scheme of the Authorization header; the prefix goes before the token.
 */
@Getter
@RequiredArgsConstructor
public enum AuthType {
    BASIC("Basic "),
    BEARER("Bearer ");

    private final String prefix;
}
