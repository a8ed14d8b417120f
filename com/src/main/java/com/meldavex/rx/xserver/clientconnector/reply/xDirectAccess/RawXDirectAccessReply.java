/*
 * Abstract base for XDirectAccess replies: the major opcode is fixed and final here, each subclass
 * supplies its minor opcode, and the client id and sequence number pass up to RawReply.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xDirectAccess;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xDirectAccess.protocol.XDirectAccessOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public abstract class RawXDirectAccessReply extends RawReply {

    protected RawXDirectAccessReply(final int clientId, final long sequenceNumber) {
        super(clientId, sequenceNumber);
    }

    @Override
    public final OpCode getMajorOpCode() {
        return OpCode.XDIRECTACCESS;
    }

    @Override
    @Nullable
    abstract public XDirectAccessOpCode getMinorOpCode();
}
