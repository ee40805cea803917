// Stand-in for the API management server's ApplicationInfo.
package org.wso2.carbon.apimgt.api.model;

public class ApplicationInfo {

    private String organizationId;

    public ApplicationInfo(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getOrganizationId() {
        return organizationId;
    }
}
