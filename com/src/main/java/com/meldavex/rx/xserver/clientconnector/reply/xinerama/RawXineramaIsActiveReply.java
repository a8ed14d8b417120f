/*
 * Holds the reply to a Xinerama is-active query: one value annotated as 8 bits, with the client
 * and sequence number passed to the base class, which supplies the XINERAMA major opcode.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinerama;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * The minorOpcode string here matches the constant returned by getMinorOpCode; both must change
 * together.
 */
@ReplyProtocol(value = OpCode.XINERAMA, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode", minorOpcode = "XineramaIsActive")
public class RawXineramaIsActiveReply extends RawXineramaReply{
    public final @CARD8 int active;
    /**
     * Static and final, so it holds no per-instance data; it is annotated as 23 bytes of padding
     * after active.
     */
    private @PAD8(23) static final int pad = 0;
    public RawXineramaIsActiveReply(int client, long sequenceNumber, int active){
        super(client, sequenceNumber);
        this.active = active;
    }

    @Override
    public XineramaOpCode getMinorOpCode(){
        return XineramaOpCode.XineramaIsActive;
    }

    @Override
    public void debugReplyData(@NotNull final ProtocolDebugBuilder t){
    }
}
