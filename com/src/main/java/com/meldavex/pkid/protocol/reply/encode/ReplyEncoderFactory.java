package com.meldavex.pkid.protocol.reply.encode;

import com.meldavex.pkid.protocol.Encoder;
import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.pkid.protocol.crypto.ServerCrypto;

/**
 * The factory of reply encoders. Creates the appropriate reply encoder for the reply type.
 */
final class ReplyEncoderFactory {
    private final ServerCrypto crypto;

    ReplyEncoderFactory(final ServerCrypto crypto) {
        this.crypto = crypto;
    }

    /**
     * A new encoder is built on every call. Types 0 and 1 share the verification encoder. Type 2
     * and any other unlisted value throw EncodingException.
     */
    public Encoder getEncoder(final int type) throws EncodingException {
        switch (type) {
            // host and user verification
            case 0:
            case 1:
                return new VerificationReplyEncoder(crypto);
            // service
            case 3:
                return new ServiceReplyEncoder();
            // trust anchors
            case 6:
                return new TrustAnchorsReplyEncoder();
            default:
                throw new EncodingException("Unknown reply type: " + type);
        }
    }
}
