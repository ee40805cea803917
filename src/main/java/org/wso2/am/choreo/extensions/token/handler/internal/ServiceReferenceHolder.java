/*
 * Singleton that owns one ChoreoExtensionConfigurationService, so the settings file is read once
 * and every caller, such as GrpcClient, shares the same parsed configuration.
 */
package org.wso2.am.choreo.extensions.token.handler.internal;

import org.wso2.am.choreo.extensions.core.ChoreoExtensionConfiguration;
import org.wso2.am.choreo.extensions.core.ChoreoExtensionConfigurationService;

public class ServiceReferenceHolder {

    private static final ServiceReferenceHolder instance = new ServiceReferenceHolder();
    /**
     * Built while the class initialises, because the static instance creates it; a read failure
     * there becomes an ExceptionInInitializerError.
     */
    private final ChoreoExtensionConfigurationService configurationService = new ChoreoExtensionConfigurationService();

    public static ServiceReferenceHolder getInstance() {
        return instance;
    }

    public ChoreoExtensionConfigurationService getChoreoExtensionConfigurationService() {
        return configurationService;
    }

    public ChoreoExtensionConfiguration getChoreoExtensionConfiguration() {
        return configurationService.getChoreoExtensionConfiguration();
    }
}
