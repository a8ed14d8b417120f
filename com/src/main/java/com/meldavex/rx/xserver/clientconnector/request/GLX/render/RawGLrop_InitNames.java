/*
 * Represents a decoded glInitNames render command, which has no arguments beyond the opcode and
 * length kept by RawGLRenderCmd. createRealCmd wraps it in GLInitNamesRenderCmd, and trace logs
 * only the name. equals and hashCode are inherited, so equality rests on the superclass fields
 * alone.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLInitNamesRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * glInitNames
 */
public class RawGLrop_InitNames extends RawGLRenderCmd {

	public RawGLrop_InitNames(final GLXRenderOpcode code, final int length) {
        super(code, length);
    }

    @Override
	@NotNull
	public GLRenderCmd createRealCmd() {
		return new GLInitNamesRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t){
		t.label("glInitNames");
	}
}
