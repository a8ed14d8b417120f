/*
 * Shared protocol constants used by client and daemon. They set the default TCP port, the version
 * string, the DER tag numbers that tell one request kind from another, and the largest packet
 * accepted. Both ends must agree on these values. A changed tag number or size limit breaks
 * exchanges with a peer built on the old values.
 */
package com.meldavex.pkid.protocol;

public interface Protocol {
    /**
     * Default port that the pkid daemon uses for communication is 18081.
     */
    public static final int DEFAULT_PORT = 18081;
    /**
     * Prefix of the protocol version string.
     */
    public static final String PROTOCOL_VERSION_STRING_BASE = "PKID-";
    /**
     * This is a compile-time constant that evaluates to "PKID-1.0.0". The prefix alone names the
     * protocol, and the rest is the version.
     */
    public static final String PROTOCOL_VERSION_STRING = PROTOCOL_VERSION_STRING_BASE + "1.0.0";
    /**
     * This DERTag identifies the request as a validate host request.
     */
    public static final int PROTOCOL_TAG_VALIDATE_HOST = 0;
    /**
     * This DERTag identifies the request as a validate user request.
     */
    public static final int PROTOCOL_TAG_VALIDATE_USER = 1;
    /**
     * This DERTag identifies the request as a handle command request
     */
    public static final int PROTOCOL_TAG_COMMAND = 2;
    /**
     * This DERTag identifies the request as an agent call.
     */
    public static final int PROTOCOL_TAG_SERVICE = 3;
    /**
     * This DERTag identifies the request as an immediate ping-reply
     */
    public static final int PROTOCOL_TAG_PING = 4;
    /**
     * This DERTag identifies the request as a validate host OR user request.
     */
    public static final int PROTOCOL_TAG_VALIDATE_ANY = 5;
    /**
     * This DERTag identifies the request as a list of trust anchors.
     */
    public static final int PROTOCOL_TAG_TRUST_ANCHORS = 6;
    /**
     * This is the maximum size of packet supported by pkid.
     */
    public static final int PROTOCOL_MAX_PACKET_LENGTH = 16000;
}
