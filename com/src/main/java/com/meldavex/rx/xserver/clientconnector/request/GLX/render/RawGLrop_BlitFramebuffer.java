/*
 * Carries a framebuffer blit render command: eight corner coordinates plus a mask and filter word.
 * createRealCmd wraps the record in GLBlitFramebufferRenderCmd, and trace prints the coordinates
 * in decimal and mask and filter in hex. equals and hashCode fold in all ten operands after the
 * base class.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBlitFramebufferRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_BlitFramebuffer extends RawGLRenderCmd
{
	/**
	 * The first corner pair is (sx0, sy0) and the second is (sx1, sy1). The code imposes no
	 * ordering, so sx1 may be below sx0.
	 */
	@INT32 public final int sx0;
	@INT32 public final int sy0;
	@INT32 public final int sx1;
	@INT32 public final int sy1;
	/**
	 * The destination corners take the same form as the source corners and are equally unchecked.
	 */
	@INT32 public final int dx0;
	@INT32 public final int dy0;
	@INT32 public final int dx1;
	@INT32 public final int dy1;
	@CARD32 public final int mask;
	@CARD32 public final int filter;

	public RawGLrop_BlitFramebuffer(GLXRenderOpcode opcode, int length, int sx0, int sy0, int sx1, int sy1, int dx0, int dy0, int dx1, int dy1, int mask, int filter)
	{
		super(opcode, length);
		this.sx0 = sx0;
		this.sy0 = sy0;
		this.sx1 = sx1;
		this.sy1 = sy1;
		this.dx0 = dx0;
		this.dy0 = dy0;
		this.dx1 = dx1;
		this.dy1 = dy1;
		this.mask = mask;
		this.filter = filter;
	}

	@Override
	public GLRenderCmd createRealCmd()
	{
		// Passes the whole record to the real command, which reaches every operand through it.
		return new GLBlitFramebufferRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glBlitFramebuffer");
		// Coordinates are printed in decimal so that negative values show a sign.
		t.decimal("sx0", sx0);
		t.decimal("sy0", sy0);
		t.decimal("sx1", sx1);
		t.decimal("sy1", sy1);
		t.decimal("dx0", dx0);
		t.decimal("dy0", dy0);
		t.decimal("dx1", dx1);
		t.decimal("dy1", dy1);
		t.hexInt("mask", mask);
		t.hexInt("filter", filter);
	}


	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		RawGLrop_BlitFramebuffer that = (RawGLrop_BlitFramebuffer) o;

		// All ten operands must match. The comparison order differs from the declarations, but
		// that does not change the result.
		return sx0 == that.sx0 && sx1 == that.sx1 && sy0 == that.sy0 && sy1 == that.sy1 && dx0 == that.dx0 && dx1 == that.dx1 && dy0 == that.dy0 && dy1 == that.dy1 && filter == that.filter && mask == that.mask;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// The fold runs in declaration order. With base hash 0 and only filter set to 1, the hash
		// is 1; with only dy1 set to 1, the two later folds make it 31*31 = 961.
		result = 31 * result + sx0;
		result = 31 * result + sy0;
		result = 31 * result + sx1;
		result = 31 * result + sy1;
		result = 31 * result + dx0;
		result = 31 * result + dy0;
		result = 31 * result + dx1;
		result = 31 * result + dy1;
		result = 31 * result + mask;
		result = 31 * result + filter;
		return result;
	}
}
