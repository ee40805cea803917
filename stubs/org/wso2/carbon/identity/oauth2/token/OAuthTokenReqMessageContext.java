// Stand-in for the OAuth2 server's OAuthTokenReqMessageContext.
package org.wso2.carbon.identity.oauth2.token;

import org.wso2.carbon.identity.oauth2.dto.OAuth2AccessTokenReqDTO;

public class OAuthTokenReqMessageContext {

    private OAuth2AccessTokenReqDTO oauth2AccessTokenReqDTO;
    private String userId;

    public OAuthTokenReqMessageContext(OAuth2AccessTokenReqDTO oauth2AccessTokenReqDTO, String userId) {
        this.oauth2AccessTokenReqDTO = oauth2AccessTokenReqDTO;
        this.userId = userId;
    }

    public OAuth2AccessTokenReqDTO getOauth2AccessTokenReqDTO() {
        return oauth2AccessTokenReqDTO;
    }

    public String getUserId() {
        return userId;
    }
}
