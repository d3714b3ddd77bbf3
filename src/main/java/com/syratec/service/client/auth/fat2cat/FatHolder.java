/*
 * Keeps one string per thread in a ThreadLocal: get returns what set last stored on the same
 * thread, or null if that thread never set one.
 */
package com.syratec.service.client.auth.fat2cat;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class FatHolder {

    private final static ThreadLocal<String> FAT = new ThreadLocal<>();

    public static String get() {
        return FAT.get();
    }

    public static void set(final String freedomToken) {
        FAT.set(freedomToken);
    }
}
