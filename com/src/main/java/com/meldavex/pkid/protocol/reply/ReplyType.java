package com.meldavex.pkid.protocol.reply;

/**
 * Static helper class used to label the type of reply message.
 */
public interface ReplyType {
    /**
     * These values match the body tag numbers switched on in ReplyDecoderFactory.
     */
    public static final int HostVerification = 0;
    public static final int UserVerification = 1;
    public static final int Service = 3;
    public static final int TrustAnchors = 6;
}
