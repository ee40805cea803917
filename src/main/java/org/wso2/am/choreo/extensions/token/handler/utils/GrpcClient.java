/*
 * Blocking client for the gRPC user service that looks up a user's organisations, groups and
 * per-organisation roles by identity-provider ID. Each public lookup builds a UserRequest, runs
 * its RPC on one shared stub through call, and turns a gRPC failure into GrpcClientException.
 */
package org.wso2.am.choreo.extensions.token.handler.utils;

import choreo.apis.Types;
import choreo.apis.UserServiceGrpc;

import io.grpc.ManagedChannelBuilder;
import io.grpc.StatusRuntimeException;

import java.util.List;
import java.util.function.Function;

import org.wso2.am.choreo.extensions.token.handler.internal.ServiceReferenceHolder;

public class GrpcClient {

    /**
     * The stub sits in a nested class, so the JVM builds the plaintext channel only when stub is
     * first read, and only once, from the configured user service address.
     */
    private static class UserService {
        private static final UserServiceGrpc.UserServiceBlockingStub stub = UserServiceGrpc.newBlockingStub(
                ManagedChannelBuilder.forTarget(ServiceReferenceHolder.getInstance().getChoreoExtensionConfiguration()
                        .getTokenHandlerConfiguration().getUserServiceAddress()).usePlaintext().build());
    }

    private static <T> T call(Function<UserServiceGrpc.UserServiceBlockingStub, T> call, String idpId)
            throws GrpcClientException {
        try {
            return call.apply(UserService.stub);
        } catch (StatusRuntimeException e) {
            // Only StatusRuntimeException is wrapped; other exceptions pass through unchanged.
            throw new GrpcClientException("User service call failed for user: " + idpId, e);
        }
    }

    private static Types.UserRequest request(String idpId, String orgHandle) {
        return Types.UserRequest.newBuilder().setIdpId(idpId).setOrgHandle(orgHandle).build();
    }

    public static List<Types.Organization> findUserOrganizationsByIdpId(String idpId) throws GrpcClientException {
        // The handle is the empty string because generated protobuf setters throw on null.
        return call(service -> service.findUserOrganizationsByIdpId(request(idpId, "")).getOrganizationsList(), idpId);
    }

    public static List<Types.Group> findUserGroupsByIdpId(String idpId) throws GrpcClientException {
        return call(service -> service.findUserGroupsByIdpId(request(idpId, "")).getGroupsList(), idpId);
    }

    public static List<Types.Role> findUserRolesByOrgAndIdpId(String orgHandle, String idpId)
            throws GrpcClientException {
        return call(service -> service.findUserRolesByOrgAndIdpId(request(idpId, orgHandle)).getRolesList(), idpId);
    }
}
