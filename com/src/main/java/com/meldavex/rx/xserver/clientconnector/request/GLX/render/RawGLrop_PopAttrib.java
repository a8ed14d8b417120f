/*
 * Represents a decoded glPopAttrib render command, which carries no fields of its own beyond the
 * opcode and length handed to the parent. createRealCmd wraps this object in GLPopAttribRenderCmd,
 * and trace prints only the command label.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPopAttribRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_PopAttrib extends RawGLRenderCmd {

    public RawGLrop_PopAttrib(GLXRenderOpcode opcode, int length) {
        super(opcode, length);
    }

    @Override
    public @NotNull GLRenderCmd createRealCmd()
    {
        return new GLPopAttribRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPopAttrib");
    }
}
