package com.meldavex.pkid.protocol.request;

/**
 * The collection of supported request types.
 */
public interface RequestType {
    /**
     * The reply encoder factory uses the same numbers for the matching replies. Values 4 and 5 are
     * unassigned.
     */
    int HostVerification = 0;
    int UserVerification = 1;
    int Command = 2;
    int Service = 3;
    int TrustAnchors = 6;
}
