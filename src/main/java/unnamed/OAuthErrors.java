/*
 * Holds fixed AuthorizationException values for OAuth error strings, built once when the class
 * loads.
 */
package unnamed;

import java.util.Map;

import net.openid.appauth.AuthorizationException;

public abstract class OAuthErrors {
    public static final AuthorizationException UNKNOWN_ERROR;
    public static final Map ERRORS_BY_CODE;

    static {
        // Codes 2000 to 2005 are paired with error strings such as invalid_request; 2006 and 2007
        // get a null string, and the 2007 value is also kept on its own as UNKNOWN_ERROR.
        AuthorizationException invalidRequest = AuthorizationException.d(2000, "invalid_request");
        AuthorizationException invalidClient = AuthorizationException.d(2001, "invalid_client");
        AuthorizationException invalidGrant = AuthorizationException.d(2002, "invalid_grant");
        AuthorizationException unauthorizedClient = AuthorizationException.d(2003, "unauthorized_client");
        AuthorizationException unsupportedGrantType = AuthorizationException.d(2004, "unsupported_grant_type");
        AuthorizationException invalidScope = AuthorizationException.d(2005, "invalid_scope");
        AuthorizationException errorWithoutCode = AuthorizationException.d(2006, null);
        UNKNOWN_ERROR = AuthorizationException.d(2007, null);
        // All eight values, UNKNOWN_ERROR included, are passed together to build ERRORS_BY_CODE.
        ERRORS_BY_CODE = AuthorizationException.c(new AuthorizationException[]{invalidRequest, invalidClient, invalidGrant, unauthorizedClient, unsupportedGrantType, invalidScope, errorWithoutCode, UNKNOWN_ERROR});
    }
}
