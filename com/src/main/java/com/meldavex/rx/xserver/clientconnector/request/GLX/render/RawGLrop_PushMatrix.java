/*
 * Represents a glPushMatrix render command, which has no parameters beyond the opcode and length
 * kept by RawGLRenderCmd. createRealCmd wraps it in GLPushMatrixRenderCmd, and trace prints only
 * the command name.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPushMatrixRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * The class declares no fields of its own, so it inherits equals and hashCode from RawGLRenderCmd
 * without change.
 */
public class RawGLrop_PushMatrix extends RawGLRenderCmd
{
	public RawGLrop_PushMatrix(final GLXRenderOpcode code,final int length)
	{
		super(code,length);
	}

	@NotNull @Override public GLRenderCmd createRealCmd()
	{
		return new GLPushMatrixRenderCmd(this);
	}
	@Override public void trace(@NotNull final ProtocolDebugBuilder t)
	{
		t.label("glPushMatrix");
	}
}
