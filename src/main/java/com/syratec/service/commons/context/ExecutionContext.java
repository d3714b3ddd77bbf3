/*
 * Mutable pair that ExecutionContextHolder keeps per thread and the context token providers read.
 */
package com.syratec.service.commons.context;

import lombok.Getter;
import lombok.Setter;

/**
 * Tokens of the call that the current thread serves.
 */
@Getter
@Setter
public class ExecutionContext {
    private String cloudAccessToken;
    private String freedomAccessToken;
}
