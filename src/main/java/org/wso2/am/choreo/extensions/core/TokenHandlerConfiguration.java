/*
 * Token handler settings read from the JSON file. They name the control plane organisation, the
 * service providers it knows and where the gRPC user service listens; GrpcClient dials that
 * address as given.
 */
package org.wso2.am.choreo.extensions.core;

import java.util.List;

public class TokenHandlerConfiguration {

    private String choreoControlPlaneOrgUuid;
    private List<ChoreoServiceProvider> choreoSpList;
    private String userServiceAddress; // host:port

    public String getChoreoControlPlaneOrgUuid() {
        return choreoControlPlaneOrgUuid;
    }

    public List<ChoreoServiceProvider> getChoreoSpList() {
        return choreoSpList;
    }

    public String getUserServiceAddress() {
        return userServiceAddress;
    }
}
