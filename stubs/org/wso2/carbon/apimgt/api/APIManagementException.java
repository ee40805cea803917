// Stand-in for the API management server's APIManagementException.
package org.wso2.carbon.apimgt.api;

public class APIManagementException extends Exception {
}
