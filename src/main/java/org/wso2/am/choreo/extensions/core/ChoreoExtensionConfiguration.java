/*
 * Root of the JSON extension settings, which Gson fills in; it carries only the token handler
 * settings.
 */
package org.wso2.am.choreo.extensions.core;

public class ChoreoExtensionConfiguration {

    private TokenHandlerConfiguration tokenHandlerConfiguration;

    public TokenHandlerConfiguration getTokenHandlerConfiguration() {
        return tokenHandlerConfiguration;
    }
}
