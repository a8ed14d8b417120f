/*
 * Pins the major opcode of every BIG-REQUESTS reply, leaving subclasses to supply only the minor
 * opcode and payload.
 */
package com.meldavex.rx.xserver.clientconnector.reply.bigrequests;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.bigrequests.protocol.BigRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for the replies to BIG-REQUESTS extension requests.
 */
public abstract class RawBigRequestReply extends RawReply {
    protected RawBigRequestReply(int clientIndex, long seqNum) {
        super(clientIndex, seqNum);
    }

    @Override
    public final OpCode getMajorOpCode() {
        return OpCode.BIG_REQUESTS;
    }

    /**
     * Narrows the return type to BigRequestsOpCode so callers need no cast.
     */
    @Override
    @Nullable
    public abstract BigRequestsOpCode getMinorOpCode();

}
