/*
 * Gives each thread its own ExecutionContext through a ThreadLocal, so a token set on one thread
 * never shows on another. Values persist on the thread until overwritten, because nothing here
 * clears them.
 */
package com.syratec.service.commons.context;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ExecutionContextHolder {

    /**
     * One context per thread, created on its first get.
     */
    private static final ThreadLocal<ExecutionContext> CONTEXT = ThreadLocal.withInitial(ExecutionContext::new);

    public static ExecutionContext get() {
        return CONTEXT.get();
    }
}
