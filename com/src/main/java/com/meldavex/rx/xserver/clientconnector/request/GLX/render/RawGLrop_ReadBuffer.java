/*
 * Holds the buffer mode of one glReadBuffer render command decoded from a GLX Render request, with
 * the opcode and length kept by RawGLRenderCmd. createRealCmd turns it into a
 * GLReadBufferRenderCmd, trace prints the mode in hex, and equals and hashCode compare the mode
 * after the base fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLReadBufferRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ReadBuffer extends RawGLRenderCmd
{

	/**
	 * The mode is a CARD32 held in a signed int, so values with the top bit set are negative in
	 * Java but keep their bits.
	 */
	public final @CARD32 int mode;

	public RawGLrop_ReadBuffer(final GLXRenderOpcode code,final int length,final @CARD32 int mode)
	{
		super(code,length);

		this.mode = mode;
	}

	@Override public GLRenderCmd createRealCmd()
	{
		return new GLReadBufferRenderCmd(this);
	}
	@Override public void trace(@NotNull final ProtocolDebugBuilder t)
	{
		t.label("glReadBuffer");
		t.hexInt("mode",mode);
	}

	@Override public boolean equals(@Nullable final Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;

		final RawGLrop_ReadBuffer that=(RawGLrop_ReadBuffer)o;

		if(mode != that.mode) return false;

		return true;
	}
	@Override public int hashCode()
	{
		int result=super.hashCode();
		// For example, a base hash of 7 and a mode of 0x405 (1029) give 31*7+1029 = 1246.
		result=31 * result + mode;
		return result;
	}
}
