package com.syratec.service.client.auth.freedom;

import lombok.Data;
import lombok.ToString;

/**
 * Answer of the Freedom login: the user's FAT.
 */
@Data
public class FreedomToken {
    /**
     * Keeps the token out of toString, so logging the object does not print it.
     */
    @ToString.Exclude
    private String token;
}
