/*
 * Names of the constraint options a request can carry, each written as a double-dash flag.
 */
package com.meldavex.pkid.protocol;

public interface Constraint {
    public static final String CONSTRAINT_DEBUG_LEVEL = "--debug";
    public static final String CONSTRAINT_USERID = "--userID";
    public static final String CONSTRAINT_HOST_NAME = "--hostName";
    public static final String CONSTRAINT_POLICY = "--policyOID";
    public static final String CONSTRAINT_TRUST_ANCHOR = "--hostCA";
    public static final String CONSTRAINT_SERVER_ALT = "--token";
    public static final String CONSTRAINT_SERVER = "--server";
    /**
     * When this is the only option in a request, the reply status is PROTOCOL_CERT_VALID_WHO_AM_I
     * (34).
     */
    public static final String CONSTRAINT_WHO_AM_I = "--whoAmI";
}
