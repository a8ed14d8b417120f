/*
 * Maps the minor opcode ordinal of an MIT shared-memory request to its reply factory and ignores
 * the major opcode. Any ordinal other than 0 or 4 gives null.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.MIT_SHM.MIT_SHMGetImageReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.MIT_SHM.MIT_SHMQueryVersionReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Demultiplexer for MIT SharedMemory reply envelopes.
 */
public final class MITSharedMemoryReplyVector implements IReplyVector
{
    public static final MITSharedMemoryReplyVector instance = new MITSharedMemoryReplyVector();


    @Override
    public IReplyFactory getFactory(final OpCode    majorOpCode,
                                   final Enum      minorOpCode)
    {
        // Null is replaced by -1 before the switch, so a missing minor opcode returns null rather
        // than throwing. Ordinals 1 to 3 also return null.
        switch (minorOpCode != null  ?  minorOpCode.ordinal()  :  -1)
        {
            case 0 :
                return MIT_SHMQueryVersionReplyEnvelope.factory;

            case 4 :
                return MIT_SHMGetImageReplyEnvelope.factory;

            default :
                return null;
        }
    }
}
