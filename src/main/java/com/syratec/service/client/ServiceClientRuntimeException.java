/*
 * Unchecked failure thrown for missing params and error answers from the auth services.
 */
package com.syratec.service.client;

public class ServiceClientRuntimeException extends RuntimeException {

    public ServiceClientRuntimeException(String message) {
        super(message);
    }

    public ServiceClientRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
