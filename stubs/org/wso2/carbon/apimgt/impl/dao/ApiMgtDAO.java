// Stand-in for the API management server's ApiMgtDAO: applications in memory, by consumer key.
package org.wso2.carbon.apimgt.impl.dao;

import java.util.HashMap;
import java.util.Map;

import org.wso2.carbon.apimgt.api.APIManagementException;
import org.wso2.carbon.apimgt.api.model.ApplicationInfo;

public class ApiMgtDAO {

    private static final ApiMgtDAO instance = new ApiMgtDAO();
    private final Map<String, ApplicationInfo> applications = new HashMap<>();

    public static ApiMgtDAO getInstance() {
        return instance;
    }

    public void addApplication(String consumerKey, ApplicationInfo applicationInfo) {
        applications.put(consumerKey, applicationInfo);
    }

    /**
     * Reads only the in-memory map, so this stub never throws APIManagementException.
     */
    public ApplicationInfo getLightweightApplicationByConsumerKey(String consumerKey) throws APIManagementException {
        return applications.get(consumerKey);
    }
}
