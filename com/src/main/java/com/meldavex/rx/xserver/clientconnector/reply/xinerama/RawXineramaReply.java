/*
 * Base for Xinerama extension replies: it fixes the major opcode as XINERAMA and leaves each
 * subclass to name its own minor opcode.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinerama;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public abstract class RawXineramaReply extends RawReply{

    protected RawXineramaReply(int client, long sequenceNumber){
        super(client, sequenceNumber);
    }


    /**
     * @return {@link OpCode#XINERAMA}
     */
    @Override
    public final OpCode getMajorOpCode(){
        return OpCode.XINERAMA;
    }

    /**
     * @return the minor opcode for this specific subclass
     */
    @Override
    @Nullable
    public abstract XineramaOpCode getMinorOpCode();
}
