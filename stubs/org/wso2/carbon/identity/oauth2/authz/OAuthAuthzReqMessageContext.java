// Stand-in for the OAuth2 server's OAuthAuthzReqMessageContext.
package org.wso2.carbon.identity.oauth2.authz;

public class OAuthAuthzReqMessageContext {

    private String userId;

    public OAuthAuthzReqMessageContext(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
