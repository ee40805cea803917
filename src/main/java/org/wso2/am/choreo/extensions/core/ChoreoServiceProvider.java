/*
 * One service provider entry from the JSON settings: a client ID and the scopes configured for
 * that client.
 */
package org.wso2.am.choreo.extensions.core;

public class ChoreoServiceProvider {

    private String clientId;
    private String[] scopes;

    public String getClientId() {
        return clientId;
    }

    public String[] getScopes() {
        return scopes;
    }
}
