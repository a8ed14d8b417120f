/*
 * Models the GLX GetProgramInfoLogNV reply: an INT32 size between padding words, then a byte log
 * whose wire count is derived from that size. debugReplyData renders the log as text, while equals
 * and hashCode cover size and the log contents on top of the base reply. The constructor stores
 * size and log as given without checking that they agree.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Reply to GLX GetProgramInfoLogNV: one padding word, the size, four
 * padding words and the log bytes, padded.
 */
@ReplyProtocol(value = OpCode.GLX,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetProgramInfoLogNV")
public class RawGLGetProgramInfoLogNVReply extends RawGLXReply {

    @PAD32
    private static final int pad0 = 0;

    @INT32
    public final int size;

    /**
     * Static, so it holds no per-instance data; the annotation marks four 32-bit padding words
     * between size and the log bytes.
     */
    @PAD32(4)
    private static final int pad1 = 0;

    /**
     * The byte count is four times size, so size 5 means 20 CARD8 entries are expected on the
     * wire.
     */
    @OBJECT_ARRAY(value = "that.size<<2", rawType = WireTypeEnum.CARD8, pad = true)
    public final byte[] log;

    public RawGLGetProgramInfoLogNVReply(int clientIndex, long sequence, int size, byte[] log) {
        super(clientIndex, sequence);
        this.size = size;
        this.log = log;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetProgramInfoLogNV;
    }

    @Override
    public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // ISO-8859-1 maps every byte to exactly one character, so any byte sequence decodes
        // without replacement characters.
        t.string("log", new String(log, StandardCharsets.ISO_8859_1));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLGetProgramInfoLogNVReply that = (RawGLGetProgramInfoLogNVReply) o;

        // size and log are compared independently; log is compared by content through
        // Arrays.equals.
        return size == that.size && Arrays.equals(log, that.log);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + size;
        result = 31 * result + Arrays.hashCode(log);
        return result;
    }
}
