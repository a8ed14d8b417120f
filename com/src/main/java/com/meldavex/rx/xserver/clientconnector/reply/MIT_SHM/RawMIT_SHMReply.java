/*
 * Common base for MIT_SHM extension replies: it fixes the major opcode to MIT_SHM for every
 * subclass, and narrows the declared minor opcode type to a nullable MITSharedMemoryOpCode,
 * leaving each subclass to name its own request.
 */
package com.meldavex.rx.xserver.clientconnector.reply.MIT_SHM;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public abstract class RawMIT_SHMReply extends RawReply {
    protected RawMIT_SHMReply(final int clientIndex, final long sequence) {
        super(clientIndex, sequence);
    }

    @Override
    public final OpCode getMajorOpCode() {
        return OpCode.MIT_SHM;
    }

    @Override
    public abstract @Nullable MITSharedMemoryOpCode getMinorOpCode();
}
