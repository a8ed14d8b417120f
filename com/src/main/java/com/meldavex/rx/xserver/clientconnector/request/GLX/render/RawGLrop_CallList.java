/*
 * Holds a decoded glCallList render command carrying one 32-bit list id. createRealCmd wraps this
 * object in a new command, and trace prints the id in hex after the label. equals and hashCode add
 * the id to the base class's state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCallListRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glCallList render command: id.
 */
public class RawGLrop_CallList extends RawGLRenderCmd {

    /**
     * Kept exactly as read; nothing here checks that a list exists under this id.
     */
    @CARD32
    public final int id;

    /**
     * The opcode and length go to the base class.
     */
    public RawGLrop_CallList(GLXRenderOpcode code, int length, int id) {
        super(code, length);
        this.id = id;
    }

    /**
     * Each call returns a new GLCallListRenderCmd built around this object.
     */
    @Override
    public GLRenderCmd createRealCmd() {
        return new GLCallListRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        // The id is printed with hexInt, not as a decimal number.
        t.label("glCallList");
        t.hexInt("id", id);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_CallList that = (RawGLrop_CallList) o;

        // Reached only when the base comparison passes, so the id is the last and only field
        // checked here.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // With one field the hash is 31 times the base hash plus the id, so a base hash of 7 and
        // an id of 2 give 219.
        int result = super.hashCode();
        result = 31 * result + id;
        return result;
    }
}
