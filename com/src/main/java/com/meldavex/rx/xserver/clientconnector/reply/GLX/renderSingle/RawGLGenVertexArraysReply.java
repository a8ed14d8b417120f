/*
 * Carries the GLX reply to a GenVertexArraysNV request, holding only the array of generated names.
 * It is built like the texture reply: six padding slots, then the array with length expression
 * "that.length" and CARD32 elements. getMinorOpCode returns X_GLsop_GenVertexArraysNV, as the
 * annotation declares, and equals and hashCode compare the array by contents on top of the
 * superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GenVertexArraysNV")
public class RawGLGenVertexArraysReply extends RawGLXReply {
    /**
     * arrays is stored by reference, so later changes the caller makes to it show in this reply.
     */
    public RawGLGenVertexArraysReply(int clientIndex, long sequence, int[] arrays) {
        super(clientIndex, sequence);
        this.arrays = arrays;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GenVertexArraysNV;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.array("array", arrays);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawGLGenVertexArraysReply that = (RawGLGenVertexArraysReply) o;
        return Arrays.equals(arrays, that.arrays);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null arrays hashes as 0 and compares equal only to another null, following
        // Arrays.hashCode and Arrays.equals.
        result = 31 * result + Arrays.hashCode(arrays);
        return result;
    }

    @PAD32(6)
    private final static int pad = 0;

    @OBJECT_ARRAY(value = "that.length", rawType = WireTypeEnum.CARD32)
    public final int[] arrays;
}
