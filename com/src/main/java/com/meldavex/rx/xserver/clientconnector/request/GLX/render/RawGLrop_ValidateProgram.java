/*
 * Holds the single program argument of one glValidateProgram render command, alongside the opcode
 * and length kept by RawGLRenderCmd. createRealCmd hands the record to a new
 * GLValidateProgramRenderCmd, trace writes the program through hexInt, and equals and hashCode
 * compare records by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLValidateProgramRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glValidateProgram render command: program.
 */
public class RawGLrop_ValidateProgram extends RawGLRenderCmd {

    /**
     * A CARD32 is held in a signed int, so values above 0x7FFFFFFF appear negative; for example,
     * 0xFFFFFFFF is stored as -1.
     */
    @CARD32
    public final int program;

    public RawGLrop_ValidateProgram(GLXRenderOpcode code, int length, int program) {
        super(code, length);
        this.program = program;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLValidateProgramRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glValidateProgram");
        t.hexInt("program", program);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_ValidateProgram that = (RawGLrop_ValidateProgram) o;

        // Comparing with == matches all 32 bits, so the sign that Java gives to large CARD32
        // values does not affect equality.
        return program == that.program;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The raw int is added directly; with a base hash of h and a program of 5, the result is
        // 31*h + 5.
        result = 31 * result + program;
        return result;
    }
}
