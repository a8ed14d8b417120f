/*
 * Holds a decoded glBindProgramNV render command made of a raw 32-bit target and a program number.
 * createRealCmd passes this object to a new GLBindProgramRenderCmd, and trace labels it and prints
 * both operands in hex. equals and hashCode cover the base class's state plus the two operands.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBindProgramRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glBindProgramNV render command: target, program.
 */
public class RawGLrop_BindProgramNV extends RawGLRenderCmd {

    /**
     * A raw value with no named-constant wrapper, so it is compared and traced as a plain int.
     */
    @CARD32
    public final int target;

    @CARD32
    public final int program;

    /**
     * Both operands arrive already decoded and are kept exactly as read; no range or value check
     * is made here.
     */
    public RawGLrop_BindProgramNV(GLXRenderOpcode code, int length, int target, int program) {
        super(code, length);
        this.target = target;
        this.program = program;
    }

    /**
     * Each call creates a new command around this object.
     */
    @Override
    public GLRenderCmd createRealCmd() {
        return new GLBindProgramRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        // The label comes first so the trace shows which command the two hex values belong to.
        t.label("glBindProgramNV");
        t.hexInt("target", target);
        t.hexInt("program", program);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // If the base class judges the objects different, the operand comparison is skipped and
        // false is returned.
        if (!super.equals(o)) return false;

        RawGLrop_BindProgramNV that = (RawGLrop_BindProgramNV) o;

        return target == that.target
                && program == that.program;
    }

    @Override
    public int hashCode() {
        // The base hash seeds the chain, and target and program are added with the multiplier 31.
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + program;
        return result;
    }
}
