package com.meldavex.pkid.protocol.reply.decode;

import com.meldavex.pkid.protocol.Decoder;
import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.crypto.ClientCrypto;

/**
 * <p>A factory class that builds a new decoder each time getDecoder(int type) is called.</p>
 */
final class ReplyDecoderFactory {

    private final ClientCrypto crypto;

    /**
     * Construct a new factory. The provided ClientCrypto as well as any data it contains is passed by reference to all subdecoders.
     */
    ReplyDecoderFactory(ClientCrypto crypto) {
        this.crypto = crypto;
    }

    /**
     * Return a decoder that will decode replies of the specified type.
     * @param type The reply type.
     * @return A decoder that can decode the specified reply type.
     */
    public Decoder getDecoder(int type) throws DecodingException {
        // Cases mirror the ReplyType constants. Only the two verification decoders receive crypto;
        // the service and trust anchor decoders take none.
        switch (type) {
            case 0:
                return new HostVerificationReplyDecoder(crypto);
            case 1:
                return new UserVerificationReplyDecoder(crypto);
            case 3:
                return new ServiceReplyDecoder();
            case 6:
                return new TrustAnchorsReplyDecoder();
            // Any other tag, for example 2 or 5, is refused rather than skipped.
            default:
                throw new DecodingException("Unknown reply type: " + type);
        }
    }
}
