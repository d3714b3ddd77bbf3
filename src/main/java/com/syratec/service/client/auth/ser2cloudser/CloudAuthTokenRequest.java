/*
 * Request body for the service-to-service token call. grant_type is initialized here, so the
 * generated constructor takes only owner_id.
 */
package com.syratec.service.client.auth.ser2cloudser;

import lombok.Value;

@Value
public class CloudAuthTokenRequest {
    String grant_type = "client_credentials";
    String owner_id;
}
