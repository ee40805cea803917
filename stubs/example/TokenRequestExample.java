// Stand-in for the OAuth2 server's part: a token request through ChoreoJWTTokenIssuer; prints its claims.
package example;

import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;

import java.util.Arrays;

import org.wso2.am.choreo.extensions.token.handler.ChoreoJWTTokenIssuer;
import org.wso2.am.choreo.extensions.token.handler.utils.ChoreoScopeIssuerUtils;
import org.wso2.carbon.apimgt.api.model.ApplicationInfo;
import org.wso2.carbon.apimgt.impl.dao.ApiMgtDAO;
import org.wso2.carbon.identity.oauth2.dto.OAuth2AccessTokenReqDTO;
import org.wso2.carbon.identity.oauth2.model.RequestParameter;
import org.wso2.carbon.identity.oauth2.token.OAuthTokenReqMessageContext;

public class TokenRequestExample {

    public static JWTClaimsSet issueToken(String consumerKey, String idpId, String... orgHandle) throws Exception {
        RequestParameter[] parameters = Arrays.stream(orgHandle).map(handle -> new RequestParameter(
                ChoreoScopeIssuerUtils.REQUEST_PARAM_ORG_HANDLE, handle)).toArray(RequestParameter[]::new);
        return PlainJWT.parse(new ChoreoJWTTokenIssuer().accessToken(new OAuthTokenReqMessageContext(
                new OAuth2AccessTokenReqDTO(consumerKey, parameters), idpId))).getJWTClaimsSet();
    }

    public static void main(String[] args) throws Exception {
        ApiMgtDAO.getInstance().addApplication(args[0], new ApplicationInfo(args[1]));
        System.out.println(issueToken(args[0], args[2], Arrays.copyOfRange(args, 3, args.length)));
    }
}
