/*
 * Implementors inherit isDependent returning true; the FAT-to-CAT provider is tested for this.
 */
package com.syratec.service.client.auth;

/**
 * Marks a provider whose token depends on the calling thread's context.
 */
public interface ThreadContextDependent {

    default boolean isDependent() {
        return true;
    }
}
