/*
 * Represents a decoded glPopName render command, which carries no fields of its own beyond the
 * opcode and length handed to the parent. createRealCmd wraps this object in GLPopNameRenderCmd,
 * and trace prints only the label.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPopNameRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_PopName extends RawGLRenderCmd {

    public RawGLrop_PopName(GLXRenderOpcode opcode, int length) {
        super(opcode, length);
    }

    @Override
    public @NotNull GLRenderCmd createRealCmd()
    {
        return new GLPopNameRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPopName");
    }
}
