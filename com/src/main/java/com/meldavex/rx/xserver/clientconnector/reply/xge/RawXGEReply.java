/*
 * Base for generic-event extension replies: it fixes the major opcode as GENERIC_EVENT and leaves
 * each subclass to name its own minor opcode.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xge;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xge.protocol.XGenericEventOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public abstract class RawXGEReply extends RawReply{

    protected RawXGEReply(int client, long sequenceNumber){
        super(client, sequenceNumber);
    }


    /**
     * @return {@link OpCode#GENERIC_EVENT}
     */
    @Override
    public final OpCode getMajorOpCode(){
        return OpCode.GENERIC_EVENT;
    }

    /**
     * @return the minor opcode for this specific subclass
     */
    @Override
    @Nullable
    public abstract XGenericEventOpCode getMinorOpCode();
}
