package com.meldavex.pkid.protocol.reply;

/**
 * A reply to a host verification request.
 */
public final class HostVerificationReply extends VerificationReply {

    /**
     * Construct a host verification reply.
     *
     * @param result
     *            An integer representing the result of the verification.
     * @param messages
     *            An array of messages related to the verification.
     * @param matches
     *            A string describing all hosts the certificate is valid for.
     */
    public HostVerificationReply(int result, String[] messages, String matches) {
        // The base constructor copies messages; null messages and matches are kept as null.
        super(result, messages, matches);
    }

    @Override
    public int getType() {
        // Same value as ReplyType.HostVerification, the tag ReplyDecoderFactory maps to the host
        // decoder.
        return 0;
    }
}
