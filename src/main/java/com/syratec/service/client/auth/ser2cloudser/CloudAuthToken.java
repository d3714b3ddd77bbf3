/*
 * Token response used by both CAT calls. access_token is excluded from the Lombok toString, so
 * logging the object leaves the token out.
 */
package com.syratec.service.client.auth.ser2cloudser;

import lombok.Data;
import lombok.ToString;

@Data
public class CloudAuthToken {
    @ToString.Exclude
    private String access_token;
    private Integer expires_in;
    private String token_type;

    private Long refreshOffset;
    private Long expirationTimestamp;
}
