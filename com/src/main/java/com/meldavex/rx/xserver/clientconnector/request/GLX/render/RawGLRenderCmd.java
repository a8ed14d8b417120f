/*
 * Base for raw render commands. It holds the opcode and length that every command carries, writes
 * both to the trace, and defines equality and hashing on them. Subclasses add their own decoded
 * fields and combine their checks with these.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public abstract class RawGLRenderCmd implements IRawGLRenderCmd {

    @NotNull
    private final GLXRenderOpcode code;
    private final int length;

    public RawGLRenderCmd(@NotNull GLXRenderOpcode code, int length) {
        this.code = code;
        this.length = length;
    }

    @Override
    @NotNull
    public GLXRenderOpcode getOpcode() {
        return code;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.decimal("opcode", code.getRawcode());
        t.decimal("length", length);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass makes two different command subclasses with the same opcode and
        // length unequal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final RawGLRenderCmd that = (RawGLRenderCmd)obj;

        // The opcodes are compared by reference, not with equals.
        return (this.length == that.length) && (this.code == that.code);

    }

    @Override
    public int hashCode() {
        int result = code.hashCode();
        result = 31 * result + length;
        return result;
    }
}
