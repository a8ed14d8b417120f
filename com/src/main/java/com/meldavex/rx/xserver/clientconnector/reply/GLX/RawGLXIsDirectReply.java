/*
 * Holds the GLX IsDirect reply, whose only data is one 8-bit value kept in an int, followed by the
 * padding that @PAD8(23) declares.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.GLX,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "GLX_IsDirect")
public class RawGLXIsDirectReply extends RawGLXReply{
    /**
     * The value is kept as an int but written as one CARD8, so only values 0 to 255 fit on the
     * wire.
     */
    @CARD8
    public final int direct;

    @PAD8(23)
    private static final int pad = 0;
    public RawGLXIsDirectReply(final int clientIndex, final long sequence, final int direct) {
        super(clientIndex, sequence);
        this.direct = direct;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.GLX_IsDirect;
    }

    @Override
    public void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        t.decimal("direct", direct);
    }
}
