/*
 * Lists the authorization types by their protocol names, each kept as bytes so it can be compared
 * directly with names from clients, as Authorization.create does.
 */
package com.meldavex.rx.xdmcp.authorization;

public enum AuthorizationType {
    MIT_MAGIC_COOKIE_1 ("MIT-MAGIC-COOKIE-1"),
    XDM_AUTHORIZATION_1("XDM-AUTHORIZATION-1");

    private final byte[] authorizationName;
    
    private AuthorizationType(String authName) {
        authorizationName = authName.getBytes();
    }  
    
    public byte[] getName() {
        return authorizationName;
    }
    
    public String getNameString() {
        return new String(authorizationName);
    }
}
