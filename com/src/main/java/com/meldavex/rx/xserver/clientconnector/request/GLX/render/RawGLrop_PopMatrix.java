/*
 * Represents a decoded glPopMatrix render command, which carries no fields of its own beyond the
 * opcode and length handed to the parent. createRealCmd wraps this object in GLPopMatrixRenderCmd,
 * and trace prints only the command label.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPopMatrixRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_PopMatrix extends RawGLRenderCmd {

    public RawGLrop_PopMatrix(GLXRenderOpcode opcode, int length) {
        super(opcode, length);
    }

    @Override
    public @NotNull GLRenderCmd createRealCmd()
    {
        return new GLPopMatrixRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPopMatrix");
    }
}
