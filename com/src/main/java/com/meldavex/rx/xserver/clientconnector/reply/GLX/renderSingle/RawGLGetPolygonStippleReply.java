/*
 * Models the GLX GetPolygonStipple reply as a byte array of stipple data behind six padding words.
 * Annotations on the fields describe the wire layout. getMinorOpCode names the request,
 * debugReplyData prints the array, and equals and hashCode compare the array by content on top of
 * the base reply.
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

/**
 * Reply to GLX GetPolygonStipple: six padding words followed by the
 * stipple bytes, padded.
 */
@ReplyProtocol(value = OpCode.GLX,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetPolygonStipple")
public class RawGLGetPolygonStippleReply extends RawGLXReply {

    /**
     * Being static, this field carries no per-instance data and stays out of equals and hashCode;
     * only its annotation matters, marking six 32-bit padding words.
     */
    @PAD32(6)
    private static final int pad = 0;

    /**
     * The element count is the expression length<<2, four times the value named length, so a
     * length of 32 gives 128 CARD8 entries; the bytes are padded on the wire.
     */
    @OBJECT_ARRAY(value = "that.length<<2", rawType = WireTypeEnum.CARD8, pad=true)
    public final byte[] stipple;

    public RawGLGetPolygonStippleReply(int clientIndex, long sequence, byte[] stipple) {
        super(clientIndex, sequence);
        this.stipple = stipple;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetPolygonStipple;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.array("stipple", stipple);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLGetPolygonStippleReply that = (RawGLGetPolygonStippleReply) o;

        // Arrays.equals compares contents element by element, not references, and treats two null
        // arrays as equal.
        return Arrays.equals(stipple, that.stipple);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Arrays.hashCode hashes by content to match the Arrays.equals check, and yields 0 for a
        // null array.
        result = 31 * result + Arrays.hashCode(stipple);
        return result;
    }
}
