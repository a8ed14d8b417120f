package com.meldavex.pkid.protocol.reply;

/**
 * A reply to a user verification request.
 */
public final class UserVerificationReply extends VerificationReply {

    /**
     * Construct a user verification reply.
     *
     * @param result
     *            An integer representing the result of the verification.
     * @param messages
     *            An array of messages related to the verification.
     * @param matches
     *            A string describing all identities the certificate is valid
     *            for.
     */
    public UserVerificationReply(int result, String[] messages, String matches) {
        // The base constructor copies messages; null messages and matches are kept as null.
        super(result, messages, matches);
    }

    @Override
    public int getType() {
        // Tag 1, which ReplyDecoderFactory maps to UserVerificationReplyDecoder.
        return ReplyType.UserVerification;
    }
}
