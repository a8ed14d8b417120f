/*
 * Holds the decoded mask of one glPushAttrib render command taken from a GLX Render request. The
 * opcode and length go to RawGLRenderCmd, and the mask is kept as a signed INT32. createRealCmd
 * passes this raw object to GLPushAttribRenderCmd, trace prints it for protocol debugging, and
 * equals and hashCode extend the base-class comparison with the mask.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPushAttribRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_PushAttrib extends RawGLRenderCmd
{

	public final  @INT32 int  mask;

	public RawGLrop_PushAttrib(final GLXRenderOpcode code,final int length,final @INT32 int mask)
	{
		super(code,length);

		this.mask = mask;
	}

	@Override public GLRenderCmd createRealCmd()
	{
		return new GLPushAttribRenderCmd(this);
	}
	@Override public void trace(@NotNull final ProtocolDebugBuilder t)
	{
		t.label("glPushAttrib");
		t.hexInt("mask",mask);
	}

	@Override public boolean equals(final Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;

		final RawGLrop_PushAttrib that=(RawGLrop_PushAttrib)o;

		if(mask != that.mask) return false;

		return true;
	}
	@Override public int hashCode()
	{
		int result=super.hashCode();
		// Int arithmetic wraps silently on overflow; for example, a base hash of 10 and a mask of
		// 4 give 31*10+4 = 314.
		result=31 * result + mask;
		return result;
	}
}
