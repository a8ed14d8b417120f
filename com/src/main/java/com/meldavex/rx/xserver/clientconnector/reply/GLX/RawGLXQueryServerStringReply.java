/*
 * Holds the GLX QueryServerString reply, shaped like the extensions-string reply: a count n,
 * padding and then n bytes. Its debug output shows n and also the bytes decoded into a string.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.GLX,
               minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
               minorOpcode = "GLX_QueryServerString")
public class RawGLXQueryServerStringReply extends RawGLXReply{

    @PAD32
    private static final int pad0 = 0;

    @INT32
    public final int n;

    @PAD32(4)
    private static final int pad1 = 0;

    /**
     * The length is taken from n, so n 12 means a 12-byte array that the caller must supply.
     */
    @BYTE_ARRAY("that.n")
    public final byte[] queryServerData;

    public RawGLXQueryServerStringReply(final int clientIndex, final long sequence, final int n, final byte[] queryServerData) {
        super(clientIndex, sequence);
        this.n = n;
        this.queryServerData = queryServerData;
    }
    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.GLX_QueryServerString;
    }

    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        t.decimal("n", this.n);
        // new String(byte[]) decodes with the platform default charset and reads every byte in the
        // array, whatever n holds.
        t.string("data", new String(this.queryServerData));
    }
}
