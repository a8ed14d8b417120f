/*
 * Supplies the host variant of the shared verification decoding: the base class parses and checks
 * the signed body, and createReply here wraps the fields as a HostVerificationReply.
 */
package com.meldavex.pkid.protocol.reply.decode;

import com.meldavex.pkid.protocol.crypto.ClientCrypto;
import com.meldavex.pkid.protocol.reply.HostVerificationReply;
import com.meldavex.pkid.protocol.reply.VerificationReply;

/**
 * Decodes host verification replies.
 */
final class HostVerificationReplyDecoder extends VerificationReplyDecoder {

    HostVerificationReplyDecoder(ClientCrypto crypto) {
        super(crypto);
    }

    @Override
    protected VerificationReply createReply(int result, String[] messages, String matches) {
        return new HostVerificationReply(result, messages, matches);
    }
}
