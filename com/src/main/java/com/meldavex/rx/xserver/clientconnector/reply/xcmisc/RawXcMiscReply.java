/*
 * Abstract base for XC-MISC replies: the major opcode is fixed to XC_MISC and final, while each
 * subclass returns its own XcMiscOpCode and passes the client id and sequence number up to
 * RawReply.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xcmisc;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public abstract class RawXcMiscReply extends RawReply {

    protected RawXcMiscReply(final int clientId, final long sequenceNumber) { super(clientId, sequenceNumber); }

    @Override
    public final OpCode getMajorOpCode() { return OpCode.XC_MISC; }

    @Override
    @Nullable
    abstract public XcMiscOpCode getMinorOpCode();
}
