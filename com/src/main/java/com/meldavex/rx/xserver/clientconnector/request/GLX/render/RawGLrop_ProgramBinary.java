/*
 * Holds a decoded glProgramBinary render command: a program name, a binary format code, a byte
 * count len and a blob of len bytes. createRealCmd hands this object to GLProgramBinaryRenderCmd,
 * and trace prints the program in decimal, the format in hex and the blob. equals and hashCode
 * take in all four fields, so len is compared and hashed alongside the blob.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLProgramBinaryRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Request type object for glProgramBinary render command over GLX protocol
 */
public class RawGLrop_ProgramBinary extends RawGLRenderCmd {
    public final @CARD32 int program;
    public final @CARD32 int format;
    public final @INT32 int len;
    /**
     * Sized by len, so len = 5 gives five CARD8 values; pad = true marks the byte run as padded on
     * the wire.
     */
    public final @OBJECT_ARRAY(value = "that.len", rawType = WireTypeEnum.CARD8, pad = true) byte[] binary;

    public RawGLrop_ProgramBinary(GLXRenderOpcode opcode, int length, int program, int format, int len, byte[] binary) {
        super(opcode, length);
        this.program = program;
        this.format = format;
        this.len = len;
        this.binary = binary;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLProgramBinaryRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.decimal("program", program);
        t.hexInt("format", format);
        t.array("binary", binary);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_ProgramBinary that = (RawGLrop_ProgramBinary) o;

        // The three int checks come first, and && stops at the first mismatch, so the byte-by-byte
        // scan of binary runs only when program, format and len already match.
        return format == that.format
               && len == that.len
               && program == that.program
               && Arrays.equals(binary, that.binary);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + program;
        result = 31 * result + format;
        result = 31 * result + len;
        result = 31 * result + Arrays.hashCode(binary);
        return result;
    }
}
