/*
 * Base for font server reply envelopes: every subclass reports FONT_SERVER_REPLY as its response
 * type, which final keeps from being overridden, and getReply returns the wrapped raw reply
 * through getResponse.
 */
package com.meldavex.rx.fsprotocol.envelope.reply;

import com.meldavex.rx.fsprotocol.envelope.FSResponseEnvelope;
import com.meldavex.rx.fsprotocol.envelope.FSResponseType;
import com.meldavex.rx.fsprotocol.raw.reply.RawFontServerReply;

import org.jetbrains.annotations.NotNull;

public abstract class FSReplyEnvelope<ReplyType extends RawFontServerReply>
        extends FSResponseEnvelope<ReplyType> {

    @NotNull
    @Override
    public final FSResponseType getType() {
        return FSResponseType.FONT_SERVER_REPLY;
    }

    protected FSReplyEnvelope(long sequenceNumber, ReplyType response) {
        super(sequenceNumber, response);
    }

    public final ReplyType getReply() {
        return getResponse();
    }
}
