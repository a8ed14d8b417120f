/*
 * Wraps a RawGL_RenderbufferStorage parameter block as one glRenderbufferStorage render command,
 * with the opcode and length kept by RawGLRenderCmd. createRealCmd hands this object to
 * GLRenderBufferStorageRenderCmd. trace delegates field printing to the block's own debugString,
 * and equals and hashCode rely on the block's own equals and hashCode.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_RenderbufferStorage;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderBufferStorageRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_RenderbufferStorage extends RawGLRenderCmd
{

	/**
	 * This field must not be null: trace, equals and hashCode all dereference it without a check,
	 * and a null value would throw NullPointerException.
	 */
	@NotNull public final RawGL_RenderbufferStorage storage;

	public RawGLrop_RenderbufferStorage(final GLXRenderOpcode code,final int length,@NotNull final RawGL_RenderbufferStorage storage)
	{
		super(code,length);

		this.storage = storage;
	}

	@Override public GLRenderCmd createRealCmd()
	{
		return new GLRenderBufferStorageRenderCmd(this);
	}
	@Override public void trace(@NotNull final ProtocolDebugBuilder t)
	{
		t.label("glRenderbufferStorage");
		// The command name is written first, then the storage block adds its own fields to the
		// same builder.
		storage.debugString(t);
	}

	@Override public boolean equals(@Nullable final Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;

		final RawGLrop_RenderbufferStorage that=(RawGLrop_RenderbufferStorage)o;

		// Whether two commands match depends entirely on how RawGL_RenderbufferStorage defines
		// equals.
		if(!storage.equals(that.storage)) return false;

		return true;
	}
	@Override public int hashCode()
	{
		int result=super.hashCode();
		result=31 * result + storage.hashCode();
		return result;
	}
}
