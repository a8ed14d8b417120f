/*
 * Contract for a decoded GLX render command: it exposes its opcode and length, writes itself to a
 * protocol trace, and builds the GLRenderCmd that runs it.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

public interface IRawGLRenderCmd extends Serializable {
    GLXRenderOpcode getOpcode();

    int getLength();

    void trace(ProtocolDebugBuilder t);

    GLRenderCmd createRealCmd();
}
