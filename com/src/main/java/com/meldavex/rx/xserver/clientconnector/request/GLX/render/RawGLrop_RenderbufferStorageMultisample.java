/*
 * Holds the five parameters of a glRenderbufferStorageMultisample render command decoded from a
 * GLX Render request: target, samples, internalformat, w and h. The opcode and length go to
 * RawGLRenderCmd. createRealCmd wraps this object in GLRenderbufferStorageMultisampleRenderCmd,
 * trace prints the enum-like fields in hex and the counts and sizes in decimal, and equals and
 * hashCode cover all five fields after the base comparison.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderbufferStorageMultisampleRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_RenderbufferStorageMultisample extends RawGLRenderCmd
{

	/**
	 * target and internalformat are CARD32 values in signed ints, while samples, w and h are
	 * signed INT32. None of them is range-checked here, so negative sizes pass through unchanged.
	 */
	public final @CARD32 int target;
	public final @INT32  int samples;
	public final @CARD32 int internalformat;
	public final @INT32  int w;
	public final @INT32  int h;

	public RawGLrop_RenderbufferStorageMultisample(final GLXRenderOpcode code,final int length,final @CARD32 int target,final @INT32 int samples,final @CARD32 int internalformat,final @INT32 int w,final @INT32 int h)
	{
		super(code,length);

		this.target = target;
		this.samples = samples;
		this.internalformat = internalformat;
		this.w = w;
		this.h = h;
	}

	@Override public GLRenderCmd createRealCmd()
	{
		return new GLRenderbufferStorageMultisampleRenderCmd(this);
	}
	@Override public void trace(@NotNull final ProtocolDebugBuilder t)
	{
		t.label("glRenderbufferStorageMultisample");
		t.hexInt("target",target);
		t.decimal("samples",samples);
		t.hexInt("internalformat",internalformat);
		// The fields are printed under the labels width and height, not under their field names w
		// and h.
		t.decimal("width",w);
		t.decimal("height",h);
	}

	@Override public boolean equals(@Nullable final Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;

		final RawGLrop_RenderbufferStorageMultisample that=(RawGLrop_RenderbufferStorageMultisample)o;

		// The fields are compared in a different order than in hashCode, but every field must
		// match, so the order does not change the result.
		if(h != that.h) return false;
		if(internalformat != that.internalformat) return false;
		if(samples != that.samples) return false;
		if(target != that.target) return false;
		if(w != that.w) return false;

		return true;
	}
	@Override public int hashCode()
	{
		int result=super.hashCode();
		// The fields are folded in declaration order. With a base hash of 0 and all five fields
		// equal to 1, the result is 31*(31*(31*(31*1+1)+1)+1)+1 = 954305.
		result=31 * result + target;
		result=31 * result + samples;
		result=31 * result + internalformat;
		result=31 * result + w;
		result=31 * result + h;
		return result;
	}
}
