/*
 * Gson turns it into the login body, with the credentials nested and the policy sent as the enum's
 * name, as in "ForceIn"; Lombok's toString leaves out the password.
 */
package com.syratec.service.client.auth.freedom;

import lombok.Data;
import lombok.ToString;

/**
 * Body of the Freedom login.
 */
@Data
public class FreedomAuth {
    private PasswordCredentials passwordCredentials;
    private Policy policy;

    @Data
    public static class PasswordCredentials {
        private String username;
        @ToString.Exclude
        private String password;
    }

    public enum Policy {
        ForceIn
    }
}
