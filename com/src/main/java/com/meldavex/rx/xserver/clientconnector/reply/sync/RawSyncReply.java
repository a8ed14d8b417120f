/*
 * Base for SYNC extension replies: it fixes the major opcode as SYNC for every subclass and leaves
 * each subclass to name its SyncOpCode minor opcode.
 */
package com.meldavex.rx.xserver.clientconnector.reply.sync;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public abstract class RawSyncReply
extends RawReply
{

    public RawSyncReply(int clientIndex, long sequence) {
        super(clientIndex, sequence);
    }

    @Override
    public final OpCode getMajorOpCode() {
        return OpCode.SYNC;
    }

    @Nullable
    @Override
    public abstract SyncOpCode getMinorOpCode();
}
