/*
 * Returns the Sync extension reply factory selected by the ordinal of the minor opcode and ignores
 * the major opcode. Every case returns a static field, so a lookup allocates nothing, and any
 * unlisted ordinal returns null.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.sync.SyncGetPriorityReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.sync.SyncInitializeReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.sync.SyncListSystemCountersReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.sync.SyncQueryAlarmReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.sync.SyncQueryCounterReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.sync.SyncQueryFenceReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Demultiplexer for Sync reply envelopes.
 */
public final class SyncReplyVector implements IReplyVector
{
    public static final SyncReplyVector instance = new SyncReplyVector();


    @Override
    public IReplyFactory getFactory(final OpCode    majorOpCode,
                                   final Enum      minorOpCode)
    {
        // A null minor opcode becomes -1 and so reaches the default.
        switch (minorOpCode != null  ?  minorOpCode.ordinal()  :  -1)
        {
            // Six ordinals are handled: 0, 1, 5, 10, 13 and 18. A lookup for 2 through 4 returns
            // null.
            case 0 :
                return SyncInitializeReplyEnvelope.factory;

            case 1 :
                return SyncListSystemCountersReplyEnvelope.factory;

            case 5 :
                return SyncQueryCounterReplyEnvelope.factory;

            case 10 :
                return SyncQueryAlarmReplyEnvelope.factory;

            case 13 :
                return SyncGetPriorityReplyEnvelope.factory;

            case 18 :
                return SyncQueryFenceReplyEnvelope.factory;

            // Any ordinal above 18 also returns null.
            default :
                return null;
        }
    }
}
