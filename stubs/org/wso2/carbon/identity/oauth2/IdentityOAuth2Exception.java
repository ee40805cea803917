// Stand-in for the OAuth2 server's IdentityOAuth2Exception.
package org.wso2.carbon.identity.oauth2;

public class IdentityOAuth2Exception extends Exception {

    public IdentityOAuth2Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
