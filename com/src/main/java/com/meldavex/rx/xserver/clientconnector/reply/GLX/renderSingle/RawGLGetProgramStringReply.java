/*
 * Reply to the GLX X_GLsop_GetProgramStringARB request, holding the returned data as raw bytes.
 * The base classes keep the client index and sequence and build the debug header, while this class
 * supplies the minor opcode and prints the array. The annotation names the minor opcode by class
 * and constant as strings.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetProgramStringARB")
public class RawGLGetProgramStringReply extends RawGLXReply {
    /**
     * The annotation records 24 pad bytes in the reply layout; the field's value is not read by
     * this class.
     */
    @PAD8(24)
    private static final int pad = 0;

    /**
     * Stored as passed, not copied, so changing the caller's array later changes this reply.
     */
    public final byte[] bytes;

    public RawGLGetProgramStringReply(int clientIndex, long sequence, byte[] bytes) {
        super(clientIndex, sequence);
        this.bytes = bytes;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetProgramStringARB;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.array("bytes", bytes);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLGetProgramStringReply that = (RawGLGetProgramStringReply) o;

        // Compares contents, not identity; two null arrays also count as equal.
        return Arrays.equals(bytes, that.bytes);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(bytes);
        return result;
    }
}
