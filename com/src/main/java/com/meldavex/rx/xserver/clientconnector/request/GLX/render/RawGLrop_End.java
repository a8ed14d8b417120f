/*
 * Holds one decoded glEnd render command, which has no operands beyond its opcode and length. It
 * converts to a GLEndRenderCmd and traces only its label. Because equals and hashCode are not
 * overridden, the inherited versions apply.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLEndRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_End extends RawGLRenderCmd {
    public RawGLrop_End(GLXRenderOpcode code, int length) {
        super(code, length);
    }

    @NotNull
    @Override
    public GLRenderCmd createRealCmd() {
        return new GLEndRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glEnd");
    }
}
