/*
 * Static helpers for deciding token scopes and reading organization request data. getScopes
 * combines the user's groups, fetched over gRPC, with the scopes configured for the client to
 * build prefixed per-organization scopes. getScopesForOrg keeps the requested scopes granted by
 * the permissions of the user's roles in one organization. Service provider lookups read the token
 * handler configuration on each call and treat missing configuration as an empty list. The
 * orgHandle helpers scan token request parameters, and the feature flag comes from an environment
 * variable.
 */
package org.wso2.am.choreo.extensions.token.handler.utils;

import choreo.apis.Types;

import io.grpc.StatusRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wso2.am.choreo.extensions.core.ChoreoExtensionConfiguration;
import org.wso2.am.choreo.extensions.core.ChoreoServiceProvider;
import org.wso2.am.choreo.extensions.core.TokenHandlerConfiguration;
import org.wso2.am.choreo.extensions.token.handler.internal.ServiceReferenceHolder;
import org.wso2.carbon.identity.oauth2.IdentityOAuth2Exception;
import org.wso2.carbon.identity.oauth2.dto.OAuth2AccessTokenReqDTO;
import org.wso2.carbon.identity.oauth2.model.RequestParameter;

public class ChoreoScopeIssuerUtils {

    private static final Log log = LogFactory.getLog(ChoreoScopeIssuerUtils.class);
    private static final String SCOPE_PREFIX = "urn:choreo:";
    public static final String OPENID_SCOPE = "openid";
    public static final String REQUEST_PARAM_ORG_HANDLE = "orgHandle";
    public static final String ENV_ORG_BASED_TOKEN_FEATURE = "FEATURE_FLAG_ORG_BASED_TOKEN_ENABLED";

    /**
     * A scope is emitted only when it is both configured for the client and requested. For
     * example, group org uuid "o1", client scopes ["read","write"] and requested ["read"] give
     * ["urn:choreo:o1:read"]. Groups in the same organization yield the scope once, and first-seen
     * order is kept.
     */
    public static String[] getScopes(String idpId, String clientId, String[] requestedScopes)
            throws StatusRuntimeException, GrpcClientException {
        List<Types.Group> groups = GrpcClient.findUserGroupsByIdpId(idpId);
        List<String> scopeList = new ArrayList<String>();
        for (Types.Group group : groups) {
            // The configured scope list is looked up again for every group, so the configuration
            // is consulted once per group.
            for (String apimScope : getMatchingScopeList(clientId)) {
                String scope = SCOPE_PREFIX.concat(group.getOrgUuid()).concat(":").concat(apimScope);
                if (Arrays.asList(requestedScopes).contains(apimScope) && !scopeList.contains(scope)) {
                    scopeList.add(scope);
                }
            }
        }
        return scopeList.toArray(new String[scopeList.size()]);
    }

    /**
     * Returns bare permission handles, without a prefix, that are requested and granted by any
     * role. Because a HashSet removes duplicates, the returned order is unspecified.
     */
    public static List<String> getScopesForOrg(String idpId, String orgHandle, String[] requestedScopes)
            throws StatusRuntimeException, GrpcClientException, IdentityOAuth2Exception {
        Set<String> scopeList = new HashSet<>();
        List<Types.Role> roles = GrpcClient.findUserRolesByOrgAndIdpId(orgHandle, idpId);
        if (log.isDebugEnabled()) {
            log.debug(String.format("Roles count for idpId: %s, orgHandle: %s -> %s", idpId, orgHandle, roles.size()));
        }
        // A set makes each permission check constant-time; requestedScopes must not be null.
        Set<String> requestedScopesSet = new HashSet<>(Arrays.asList(requestedScopes));
        for (Types.Role role : roles) {
            for (Types.Permission permission : role.getPermissionsList()) {
                if (requestedScopesSet.contains(permission.getHandle())) {
                    scopeList.add(permission.getHandle());
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug(String.format("idpUserId: %s, orgHandle: %s, Accepted scopes: {%s}, requested scopes: {%s}",
                                    idpId, orgHandle, scopeList, Arrays.asList(requestedScopes)));
        }
        return new ArrayList<>(scopeList);
    }

    public static boolean isClientIdMatching(String clientId) {
        List<ChoreoServiceProvider> choreoServiceProviderList = getChoreoSpList();
        // Client ids match exactly. When configuration is missing the list is empty, so the result
        // is false.
        return choreoServiceProviderList.stream().anyMatch(app -> app.getClientId().equals(clientId));
    }

    public static List<ChoreoServiceProvider> getChoreoSpList() {
        ChoreoExtensionConfiguration choreoExtensionConfig = ServiceReferenceHolder.getInstance()
                .getChoreoExtensionConfigurationService().getChoreoExtensionConfiguration();
        // Each missing configuration level yields an empty list, so callers see no service
        // providers instead of a null.
        if (choreoExtensionConfig == null) {
            return new ArrayList<>();
        }
        TokenHandlerConfiguration tokenHandlerConfiguration = choreoExtensionConfig.getTokenHandlerConfiguration();
        if (tokenHandlerConfiguration == null) {
            return new ArrayList<>();
        }
        return tokenHandlerConfiguration.getChoreoSpList();
    }

    /**
     * The first service provider with an equal client id wins. An unknown client gives an empty
     * list, and the returned list is a fixed-size view over the provider's scope array.
     */
    public static List<String> getMatchingScopeList(String clientId) throws NullPointerException {
        List<ChoreoServiceProvider> choreoServiceProviderList = getChoreoSpList();
        for (ChoreoServiceProvider sp : choreoServiceProviderList) {
            if (sp.getClientId().equals(clientId)) {
                return Arrays.asList(sp.getScopes());
            }
        }
        return new ArrayList<>();
    }

    /**
     * This reads the configuration from the holder directly, whereas getChoreoSpList goes through
     * the configuration service.
     */
    public static boolean isConfigsSet() {
        return ServiceReferenceHolder.getInstance().getChoreoExtensionConfiguration() != null;
    }

    /**
     * Returns the first parameter whose key is exactly "orgHandle" without inspecting its value,
     * so an "undefined" value is still returned. Callers check isOrgHandleRequestParamPresent
     * first.
     */
    public static Optional<RequestParameter> getOrgHandleFromTokenRequest(OAuth2AccessTokenReqDTO request) {

        RequestParameter[] requestParameters = request.getRequestParameters();
        for (RequestParameter requestParameter : requestParameters) {
            if (REQUEST_PARAM_ORG_HANDLE.equals(requestParameter.getKey())) {
                return Optional.of(requestParameter);
            }
        }
        return Optional.empty();
    }

    public static boolean isOrgHandleRequestParamPresent(OAuth2AccessTokenReqDTO request) {

        RequestParameter[] requestParameters = request.getRequestParameters();
        for (RequestParameter requestParameter : requestParameters) {
            if (REQUEST_PARAM_ORG_HANDLE.equals(requestParameter.getKey())) {
                // A literal "undefined" value is treated as an absent org handle
                return !requestParameter.getValue()[0].equals("undefined");
            }
        }
        // Reaching the end means no parameter has the orgHandle key.
        return false;
    }

    public static boolean isOrgBasedTokenFeatureEnabled() {

        // Boolean.parseBoolean is true only for "true" in any letter case, so values such as "1"
        // or "yes" disable the feature, as an unset variable does.
        String featureEnabled = System.getenv(ENV_ORG_BASED_TOKEN_FEATURE);
        if (featureEnabled == null) {
            return false;
        }
        return Boolean.parseBoolean(featureEnabled);
    }

}
