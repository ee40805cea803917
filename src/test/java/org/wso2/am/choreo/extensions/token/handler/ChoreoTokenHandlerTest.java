/*
 * JUnit tests that issue tokens through ChoreoJWTTokenIssuer by way of TokenRequestExample. They
 * run against UserServiceStandIn on port 50151, fed from memberships.txt, and two in-memory
 * applications, and check which organisation claims and scopes come out.
 */
package org.wso2.am.choreo.extensions.token.handler;

import static example.TokenRequestExample.issueToken;
import static org.junit.Assert.*;
import static org.wso2.am.choreo.extensions.token.handler.utils.ChoreoScopeIssuerUtils.*;

import com.nimbusds.jwt.JWTClaimsSet;

import io.grpc.Server;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.wso2.carbon.apimgt.api.model.ApplicationInfo;
import org.wso2.carbon.apimgt.impl.dao.ApiMgtDAO;
import org.wso2.carbon.identity.oauth2.IdentityOAuth2Exception;
import org.wso2.carbon.identity.oauth2.authz.OAuthAuthzReqMessageContext;
import userservice.UserServiceStandIn;

/**
 * userServiceUnreachableFailsTheToken sorts last by name; a test renamed to sort after it would
 * run against a stopped server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the last test stops the user service
public class ChoreoTokenHandlerTest {

    private static final String CLIENT = "console-client";
    private static Server userService;

    @BeforeClass
    public static void startUserService() throws Exception {
        userService = UserServiceStandIn.start(50151, "stubs/userservice/memberships.txt");
        // CLIENT belongs to uuid-control-plane and other-app to uuid-acme; only CLIENT is expected
        // to get organisation claims, so these IDs decide which branch the issuer takes.
        ApiMgtDAO.getInstance().addApplication(CLIENT, new ApplicationInfo("uuid-control-plane"));
        ApiMgtDAO.getInstance().addApplication("other-app", new ApplicationInfo("uuid-acme"));
    }

    private static String organization(String orgHandle) throws Exception {
        // getClaim gives the parsed JSON object as a Map, so the expected strings take Map's
        // toString form, and an absent claim becomes "null".
        return String.valueOf(issueToken(CLIENT, "user-1", orgHandle).getClaim("organization"));
    }

    @Test
    public void controlPlaneTokenGetsOrganizationsOfUser() throws Exception {
        JWTClaimsSet claims = issueToken(CLIENT, "user-1");
        assertEquals(Arrays.asList("uuid-acme", "uuid-globex"), claims.getStringListClaim("organizations"));
        assertNull(claims.getClaim("organization"));
        // This covers the authorisation path: with no token context, the base issuer takes the
        // user from the authorisation context, and the organisations claim must still appear.
        assertNotNull(new ChoreoJWTTokenIssuer().createJWTClaimSet(new OAuthAuthzReqMessageContext("user-1"), null,
                CLIENT).getClaim("organizations"));
    }

    @Test
    public void orgHandleAddsOrganization() throws Exception {
        assertEquals("{handle=globex, uuid=uuid-globex}", organization("globex"));
    }

    @Test
    public void otherOrganizationGetsBaseClaims() throws Exception {
        // Four is exactly the base issuer's sub, aud, iat and exp, so an application outside the
        // control plane gets nothing added, even when it names an organisation handle.
        assertEquals(4, issueToken("other-app", "user-1", "acme").getClaims().size());
    }

    @Test
    public void orgHandleUndefinedOrNotOfUser() throws Exception {
        assertNull(issueToken(CLIENT, "user-1", "undefined").getClaim("organization"));
        // "undefined" leaves the claim out, while "initech" yields an object carrying the handle
        // alone, with no uuid.
        assertEquals("{handle=initech}", organization("initech"));
    }

    @Test
    public void getScopesGivesOrgScopesThatSpListsAndRequestAsks() throws Exception {
        // Each of the user's organisation UUIDs is paired with each requested scope that the
        // provider lists. The list is read and write, and the request asks for read and admin, so
        // only read survives, once per organisation.
        assertArrayEquals(new String[] {"urn:choreo:uuid-acme:read", "urn:choreo:uuid-globex:read"},
                getScopes("user-1", CLIENT, new String[] {"read", "admin"}));
    }

    @Test
    public void getScopesForOrgGivesRequestedPermissionsInThatOrg() throws Exception {
        // The result is the requested scopes that are permissions of the user's roles in acme:
        // write passes, admin does not.
        assertEquals(Arrays.asList("write"), getScopesForOrg("user-1", "acme", new String[] {"write", "admin"}));
    }

    @Test
    public void serviceProvidersFromConfiguration() {
        assertTrue(isConfigsSet());
        assertTrue(isClientIdMatching(CLIENT));
        assertFalse(isClientIdMatching("unknown"));
        assertEquals(Arrays.asList("read", "write"), getMatchingScopeList(CLIENT));
        // An unknown client gives an empty list, not null.
        assertTrue(getMatchingScopeList("unknown").isEmpty());
    }

    @Test
    public void orgBasedTokenFeatureFlag() {
        assertTrue(isOrgBasedTokenFeatureEnabled());
    }

    @Test
    public void userServiceUnreachableFailsTheToken() throws Exception {
        // Awaiting termination makes sure the server is down before the call, so the RPC fails and
        // the issuer must surface that failure as IdentityOAuth2Exception.
        userService.shutdownNow().awaitTermination();
        assertThrows(IdentityOAuth2Exception.class, () -> issueToken(CLIENT, "user-1"));
    }
}
