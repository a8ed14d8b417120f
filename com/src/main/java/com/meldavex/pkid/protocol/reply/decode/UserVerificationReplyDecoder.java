package com.meldavex.pkid.protocol.reply.decode;

import com.meldavex.pkid.protocol.crypto.ClientCrypto;
import com.meldavex.pkid.protocol.reply.UserVerificationReply;
import com.meldavex.pkid.protocol.reply.VerificationReply;

/**
 * Decodes user verification replies.
 */
final class UserVerificationReplyDecoder extends VerificationReplyDecoder {

    UserVerificationReplyDecoder(ClientCrypto crypto) {
        super(crypto);
    }

    @Override
    protected VerificationReply createReply(int result, String[] messages, String matches) {
        // Only the reply class differs from the host decoder; parsing and signature checks happen
        // in the base decoder.
        return new UserVerificationReply(result, messages, matches);
    }
}
