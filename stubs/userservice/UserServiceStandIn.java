// Stand-in for the user service; data file lines: idpId orgUuid orgHandle permission,...
package userservice;

import choreo.apis.Types.*;
import choreo.apis.UserServiceGrpc;

import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

public class UserServiceStandIn extends UserServiceGrpc.UserServiceImplBase {

    private final List<String> memberships;

    private UserServiceStandIn(String dataFile) throws IOException {
        memberships = Files.readAllLines(Paths.get(dataFile));
    }

    public static Server start(int port, String dataFile) throws IOException {
        return ServerBuilder.forPort(port).addService(new UserServiceStandIn(dataFile)).build().start();
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1]).awaitTermination();
    }

    private Stream<String[]> membershipsOf(String idpId) {
        return memberships.stream().map(line -> line.trim().split("\\s+")).filter(m -> m[0].equals(idpId));
    }

    private static <T> void reply(StreamObserver<T> observer, T response) {
        observer.onNext(response);
        observer.onCompleted();
    }

    @Override
    public void findUserOrganizationsByIdpId(UserRequest request, StreamObserver<OrganizationsResponse> observer) {
        OrganizationsResponse.Builder response = OrganizationsResponse.newBuilder();
        membershipsOf(request.getIdpId()).map(m -> Organization.newBuilder().setUuid(m[1]).setHandle(m[2]).build())
                .distinct().forEach(response::addOrganizations);
        reply(observer, response.build());
    }

    @Override
    public void findUserGroupsByIdpId(UserRequest request, StreamObserver<GroupsResponse> observer) {
        GroupsResponse.Builder response = GroupsResponse.newBuilder();
        membershipsOf(request.getIdpId()).forEach(m -> response.addGroupsBuilder().setOrgUuid(m[1]));
        reply(observer, response.build());
    }

    @Override
    public void findUserRolesByOrgAndIdpId(UserRequest request, StreamObserver<RolesResponse> observer) {
        RolesResponse.Builder response = RolesResponse.newBuilder();
        membershipsOf(request.getIdpId()).filter(m -> m[2].equals(request.getOrgHandle())).forEach(m -> {
            Role.Builder role = response.addRolesBuilder();
            for (String permission : m[3].split(",")) {
                role.addPermissionsBuilder().setHandle(permission);
            }
        });
        reply(observer, response.build());
    }
}
