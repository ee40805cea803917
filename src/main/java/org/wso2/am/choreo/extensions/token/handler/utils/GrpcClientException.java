/*
 * Checked exception that GrpcClient raises when a user service RPC fails, keeping the gRPC error
 * as its cause.
 */
package org.wso2.am.choreo.extensions.token.handler.utils;

public class GrpcClientException extends Exception {

    public GrpcClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
