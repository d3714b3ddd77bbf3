/*
 * CLASSIC or CLOUD; the builder holds one, unset by default, and logs it.
 */
package com.syratec.service.client.config;

/**
 * Kind of service that a client's requests go to.
 */
public enum RequestDestination {
    CLASSIC,
    CLOUD
}
