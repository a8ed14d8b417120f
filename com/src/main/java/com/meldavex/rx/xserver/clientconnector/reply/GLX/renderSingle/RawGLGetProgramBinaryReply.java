/*
 * Models the GLX GetProgramBinary reply: a signed length, a format word and the program binary
 * bytes, laid out by field annotations in declaration order. The constructor stores the three
 * values as given without checking them against one another. debugReplyData prints length in
 * decimal, format in hex and the bytes as an array. equals and hashCode cover len, format and the
 * binary contents on top of the base reply.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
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

/**
 * Reply to GLX GetProgramBinary: one padding word, the binary length,
 * its format, three padding words and the binary bytes, padded.
 */
@ReplyProtocol(value = OpCode.GLX,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetProgramBinary")
public class RawGLGetProgramBinaryReply extends RawGLXReply {
    /**
     * Declaration order follows the layout given above: one padding word, len, format, three
     * padding words, then the bytes.
     */
    @PAD32
    private static final int pad0 = 0;
    /**
     * Stored as given; nothing here ties it to binary.length, whose wire count comes from the
     * separate length<<2 expression.
     */
    @INT32
    public final int len;
    @CARD32
    public final int format;
    @PAD32(3)
    private static final int pad1 = 0;

    /**
     * The element count is four times the value named length, so a length of 10 gives 40 CARD8
     * entries, independent of the len field above.
     */
    @OBJECT_ARRAY(value="that.length<<2",rawType=WireTypeEnum.CARD8,pad=true)
    public final byte[] binary;

    public RawGLGetProgramBinaryReply(int clientIndex, long sequence, int len, int format, byte[] binary) {
        super(clientIndex, sequence);
        this.len = len;
        this.format = format;
        this.binary = binary;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("length", len);
        // Hex output suits format, which is a CARD32 code, while len stays decimal as a count.
        t.hexInt("format", format);
        t.array("binary", binary);
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetProgramBinary;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLGetProgramBinaryReply that = (RawGLGetProgramBinaryReply) o;

        // All three fields must match; binary is compared by content through Arrays.equals.
        return format == that.format && len == that.len && Arrays.equals(binary, that.binary);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + len;
        result = 31 * result + format;
        result = 31 * result + Arrays.hashCode(binary);
        return result;
    }
}
