/*
 * Holds the decoded arguments of one glHistogram render command: target, width, internal format
 * and a one-byte sink flag. createRealCmd wraps this object in the executable histogram command.
 * trace logs target and format in hex, width in decimal and sink by its XBoolean name. equals and
 * hashCode cover the base state and these four instance fields, but not the static padding field.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLHistogramRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Histogram extends RawGLRenderCmd {
    @CARD32
    public final int target;
    @INT32
    public final int width;
    @CARD32
    public final int internalformat;
    /**
     * The flag is kept as a raw byte and only named through XBoolean when traced, so values
     * outside that enumeration are stored unchanged.
     */
    @ENUM(XBoolean.class)
    public final byte sink;
    /**
     * Static and fixed at zero, so it holds no per-command state and equals and hashCode ignore
     * it; its only role here is the PAD8(3) annotation.
     */
    @PAD8(3)
    private static final int pad = 0;

    public RawGLrop_Histogram(GLXRenderOpcode code, int length, int target, int width, int internalformat, byte sink) {
        super(code, length);
        this.target = target;
        this.width = width;
        this.internalformat = internalformat;
        this.sink = sink;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLHistogramRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glHistogram");
        t.hexInt("target", target);
        t.decimal("width", width);
        // The trace label spells this field internal_format, unlike the field name.
        t.hexInt("internal_format", internalformat);
        t.enumeration("sink", sink, XBoolean.class);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Base class state is compared before the four arguments.
        if (!super.equals(obj)) return false;
        RawGLrop_Histogram that = (RawGLrop_Histogram) obj;
        return internalformat == that.internalformat &&
                sink == that.sink &&
                target == that.target &&
                width == that.width;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + width;
        result = 31 * result + internalformat;
        // The byte sink is widened to int with sign extension, so a byte of -1 adds -1 rather than
        // 255.
        result = 31 * result + sink;
        return result;
    }

}
