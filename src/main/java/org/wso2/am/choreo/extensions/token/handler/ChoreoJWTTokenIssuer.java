/*
 * Adds organization claims to issued JWTs, but only when the consumer key's application belongs to
 * the configured control-plane organization. The base issuer builds the claim set first. The
 * application is then looked up by consumer key. On a match, the user's organizations are fetched
 * over gRPC using the token subject and written as an "organizations" array of UUIDs. If the token
 * request also carries a usable orgHandle parameter, an "organization" object with the handle,
 * plus its uuid when found, is added. Other keys get the base claims unchanged, and lookup
 * failures surface as IdentityOAuth2Exception.
 */
package org.wso2.am.choreo.extensions.token.handler;

import choreo.apis.Types;

import com.nimbusds.jwt.JWTClaimsSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wso2.am.choreo.extensions.core.TokenHandlerConfiguration;
import org.wso2.am.choreo.extensions.token.handler.internal.ServiceReferenceHolder;
import org.wso2.am.choreo.extensions.token.handler.utils.ChoreoScopeIssuerUtils;
import org.wso2.am.choreo.extensions.token.handler.utils.GrpcClient;
import org.wso2.am.choreo.extensions.token.handler.utils.GrpcClientException;
import org.wso2.carbon.apimgt.api.APIManagementException;
import org.wso2.carbon.apimgt.api.model.ApplicationInfo;
import org.wso2.carbon.apimgt.impl.dao.ApiMgtDAO;
import org.wso2.carbon.identity.oauth2.IdentityOAuth2Exception;
import org.wso2.carbon.identity.oauth2.authz.OAuthAuthzReqMessageContext;
import org.wso2.carbon.identity.oauth2.model.RequestParameter;
import org.wso2.carbon.identity.oauth2.token.JWTTokenIssuer;
import org.wso2.carbon.identity.oauth2.token.OAuthTokenReqMessageContext;

public class ChoreoJWTTokenIssuer extends JWTTokenIssuer {

    private static final Log log = LogFactory.getLog(ChoreoJWTTokenIssuer.class);
    /**
     * Read once, when the class is initialized, from the token handler configuration in the
     * service reference holder, so later configuration changes are not seen. A null value makes
     * every consumer key take the unchanged-claims path.
     */
    private static final String choreoControlPlaneOrgUuid = getChoreoControlPlaneOrgUuid();

    public ChoreoJWTTokenIssuer() throws IdentityOAuth2Exception {
    }


    @Override
    protected JWTClaimsSet createJWTClaimSet(OAuthAuthzReqMessageContext authAuthzReqMessageContext,
                                             OAuthTokenReqMessageContext tokenReqMessageContext, String consumerKey)
            throws IdentityOAuth2Exception {
        JWTClaimsSet jwtClaimsSet = super.createJWTClaimSet(authAuthzReqMessageContext, tokenReqMessageContext,
                consumerKey);
        // The base subject is used as the identity provider user id for the gRPC organization
        // lookup.
        String sub = jwtClaimsSet.getSubject(); // idp id of the user
        try {
            // Checking whether the consumer key belongs to the control plane org
            ApplicationInfo appInfo = ApiMgtDAO.getInstance().getLightweightApplicationByConsumerKey(consumerKey);
            // An unknown consumer key (null app info) or a different organization id skips the
            // block and returns the base claims at the end.
            if (choreoControlPlaneOrgUuid != null && appInfo != null && choreoControlPlaneOrgUuid.
                    equals(appInfo.getOrganizationId())) {
                log.debug("Consumer key belongs to control plane organization :" + consumerKey);
                // The builder starts from a copy of the base claims, so the added claims sit
                // alongside them rather than replacing them.
                JWTClaimsSet.Builder jwtClaimSetBuilder = new JWTClaimsSet.Builder(jwtClaimsSet);
                List<Types.Organization> organizations = GrpcClient.findUserOrganizationsByIdpId(sub);
                jwtClaimSetBuilder.claim("organizations",
                        getOrganizationsOfUser(organizations));

                // A null token request context, or an absent or "undefined" orgHandle, returns a
                // token carrying only the organizations claim.
                if (tokenReqMessageContext == null || !ChoreoScopeIssuerUtils.isOrgHandleRequestParamPresent(
                        tokenReqMessageContext.getOauth2AccessTokenReqDTO())) {
                    // If the org handle is not present in request params, don't add organization claim to the JWT
                    return jwtClaimSetBuilder.build();
                }
                if (log.isDebugEnabled()) {
                    log.debug("orgHandle request param is present. Hence adding org to jwt claims");
                }
                Optional<RequestParameter> orgHandleParam = ChoreoScopeIssuerUtils.getOrgHandleFromTokenRequest(
                        tokenReqMessageContext.getOauth2AccessTokenReqDTO());
                // Only the first value of the parameter is used: orgHandle=["acme","beta"] gives
                // handle "acme". An empty value array adds no organization claim.
                if (orgHandleParam.isPresent() &&
                        orgHandleParam.get().getValue().length > 0) {
                    String orgHandle = orgHandleParam.get().getValue()[0];
                    Map<String, String> orgClaim = new HashMap<>();
                    orgClaim.put("handle", orgHandle);
                    // The uuid is resolved from the already-fetched organizations, so it is set
                    // only when the handle matches an organization the user belongs to. Otherwise
                    // the claim holds just the handle and a warning is logged.
                    Optional<String> orgUuid = getOrganizationUuid(orgHandle, organizations);
                    if (orgUuid.isPresent()) {
                        orgClaim.put("uuid", orgUuid.get());
                    } else {
                        log.warn(String.format("Org UUID couldn't be found for orgHandle: %s, idpId: %s", orgHandle,
                                sub));
                    }
                    if (log.isDebugEnabled()) {
                        log.debug(String.format("Adding organization claims to the JWT: %s", orgClaim));
                    }

                    jwtClaimSetBuilder.claim("organization", orgClaim);
                }
                return jwtClaimSetBuilder.build();
            }

        } catch (GrpcClientException e) {
            // Both failure kinds are rethrown, so token issuance fails instead of producing a
            // token without organization claims.
            throw new IdentityOAuth2Exception("Error while fetching org details via grpc service for user :" + sub, e);
        } catch (APIManagementException e) {
            throw new IdentityOAuth2Exception("Error while fetching org details of consumer key :" + consumerKey, e);
        }
        log.debug("Consumer key does not belong to control plane organization :" + consumerKey);
        return jwtClaimsSet;
    }

    private String[] getOrganizationsOfUser(List<Types.Organization> organizations) throws GrpcClientException {

        // Maps each organization to its uuid in list order; an empty list yields an empty array.
        return organizations.stream().map(Types.Organization::getUuid).toArray(String[]::new);
    }

    private Optional<String> getOrganizationUuid(String orgHandle, List<Types.Organization> organizations)
            throws GrpcClientException {

        // The handle comparison is exact and case-sensitive. If several organizations share a
        // handle, findAny may return any one of them.
        return organizations.stream().filter(org -> orgHandle.equals(org.getHandle()))
                .findAny().map(Types.Organization::getUuid);
    }

    private static String getChoreoControlPlaneOrgUuid() {

        TokenHandlerConfiguration tokenHandlerConfiguration = ServiceReferenceHolder.getInstance()
                .getChoreoExtensionConfiguration().getTokenHandlerConfiguration();
        return tokenHandlerConfiguration.getChoreoControlPlaneOrgUuid();
    }
}
