// Stand-in for the OAuth2 server's RequestParameter.
package org.wso2.carbon.identity.oauth2.model;

public class RequestParameter {

    private String key;
    private String[] value;

    public RequestParameter(String key, String... value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String[] getValue() {
        return value;
    }
}
