/*
 * Pins the major opcode of every Composite reply to COMPOSITE; the constructor just forwards
 * client index and sequence number to RawReply.
 */
package com.meldavex.rx.xserver.clientconnector.reply.composite;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for the replies to Composite extension requests.
 */
public abstract class RawCompositeReply extends RawReply {
    protected RawCompositeReply(int clientIndex, long seqNum) {
        super(clientIndex, seqNum);
    }


    @Override
    public final OpCode getMajorOpCode() {
        return OpCode.COMPOSITE;
    }

    /**
     * Redeclared to return CompositeOpCode, so subclasses must name a Composite minor opcode.
     */
    @Override
    @Nullable
    public abstract CompositeOpCode getMinorOpCode();

}
