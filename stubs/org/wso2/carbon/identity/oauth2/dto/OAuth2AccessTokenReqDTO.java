// Stand-in for the OAuth2 server's OAuth2AccessTokenReqDTO.
package org.wso2.carbon.identity.oauth2.dto;

import org.wso2.carbon.identity.oauth2.model.RequestParameter;

public class OAuth2AccessTokenReqDTO {

    private String clientId;
    private RequestParameter[] requestParameters;

    public OAuth2AccessTokenReqDTO(String clientId, RequestParameter... requestParameters) {
        this.clientId = clientId;
        this.requestParameters = requestParameters;
    }

    public String getClientId() {
        return clientId;
    }

    public RequestParameter[] getRequestParameters() {
        return requestParameters;
    }
}
