/*
 * Carries the GLX reply to a GenTextures request, which is only an array of texture names. It has
 * no separate count field: the array length expression is "that.length", and six padding slots
 * stand where the other replies hold counts and pads. getMinorOpCode matches the annotation's
 * X_GLsop_GenTextures. debugReplyData prints the array, and equals and hashCode compare it by
 * contents along with the superclass state.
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
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GenTextures")
public class RawGLGenTexturesReply extends RawGLXReply {
    public RawGLGenTexturesReply(int clientIndex, long sequence, int[] textures) {
        super(clientIndex, sequence);
        this.textures = textures;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GenTextures;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.array("textures", textures);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawGLGenTexturesReply that = (RawGLGenTexturesReply) o;
        return Arrays.equals(textures, that.textures);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: a superclass hash of 7 and an empty array give 31*7+1 = 218, because
        // Arrays.hashCode of an empty int array is 1.
        result = 31 * result + Arrays.hashCode(textures);
        return result;
    }

    /**
     * No field comes before textures, so all six slots of the fixed part are padding.
     */
    @PAD32(6)
    private final static int pad = 0;

    @OBJECT_ARRAY(value = "that.length", rawType = WireTypeEnum.CARD32)
    public final int[] textures;
}
