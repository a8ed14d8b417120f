/*
 * Carries the mask of one glPushClientAttrib render command decoded from a GLX Render request. The
 * opcode and length are handled by RawGLRenderCmd. createRealCmd wraps this raw form in
 * GLPushClientAttribRenderCmd, trace prints the mask in hex, and equals and hashCode add the mask
 * to the base comparison.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPushClientAttribRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_PushClientAttrib extends RawGLRenderCmd
{

	/**
	 * The field is annotated CARD32 but stored in a signed int, so masks above 0x7FFFFFFF read as
	 * negative here. The hex trace still shows the bits unchanged.
	 */
	public final @CARD32 int mask;

	public RawGLrop_PushClientAttrib(final GLXRenderOpcode code,final int length,final @CARD32 int mask)
	{
		super(code,length);

		this.mask = mask;
	}

	@Override public GLRenderCmd createRealCmd()
	{
		return new GLPushClientAttribRenderCmd(this);
	}
	@Override public void trace(@NotNull final ProtocolDebugBuilder t)
	{
		t.label("glPushClientAttrib");
		t.hexInt("mask",mask);
	}

	@Override public boolean equals(@Nullable final Object o)
	{
		if(this == o) return true;
		// Using getClass instead of instanceof means no subclass instance can ever equal an
		// instance of this class.
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;

		final RawGLrop_PushClientAttrib that=(RawGLrop_PushClientAttrib)o;

		if(mask != that.mask) return false;

		return true;
	}
	@Override public int hashCode()
	{
		int result=super.hashCode();
		result=31 * result + mask;
		return result;
	}
}
