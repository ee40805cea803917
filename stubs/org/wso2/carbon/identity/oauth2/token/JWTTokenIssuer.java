// Stand-in for the OAuth2 server's JWTTokenIssuer: base claims, serialised as an unsigned JWT.
package org.wso2.carbon.identity.oauth2.token;

import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;

import java.util.Date;

import org.wso2.carbon.identity.oauth2.IdentityOAuth2Exception;
import org.wso2.carbon.identity.oauth2.authz.OAuthAuthzReqMessageContext;

public class JWTTokenIssuer {

    public JWTTokenIssuer() throws IdentityOAuth2Exception {
    }

    protected JWTClaimsSet createJWTClaimSet(OAuthAuthzReqMessageContext authzContext,
                                             OAuthTokenReqMessageContext tokenContext, String consumerKey)
            throws IdentityOAuth2Exception {
        Date now = new Date();
        String userId = tokenContext != null ? tokenContext.getUserId() : authzContext.getUserId();
        // Sets only sub, aud, iat and a fixed one-hour exp; the server's issuer also sets iss and
        // jti and takes the lifetime from configuration.
        return new JWTClaimsSet.Builder().subject(userId).audience(consumerKey)
                .issueTime(now).expirationTime(new Date(now.getTime() + 3600 * 1000L)).build();
    }

    public String accessToken(OAuthTokenReqMessageContext tokenContext) throws IdentityOAuth2Exception {
        return new PlainJWT(createJWTClaimSet(null, tokenContext,
                tokenContext.getOauth2AccessTokenReqDTO().getClientId())).serialize();
    }
}
