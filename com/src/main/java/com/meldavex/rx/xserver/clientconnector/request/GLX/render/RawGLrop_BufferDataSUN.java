/*
 * Carries a buffer-data render command with a target, size, offset and byte payload. It builds
 * GLBufferDataSUNRenderCmd from itself, traces its fields and payload, and compares by value,
 * including payload contents.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBufferDataSUNRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_BufferDataSUN extends RawGLRenderCmd
{
	@CARD32
	public final int target;

	@INT32
	public final int size;

	@INT32
	public final int offset;

	/**
	 * The annotation gives the payload size as the command length minus 16. Unlike the other
	 * buffer commands here, it sets no padding flag.
	 */
	@BYTE_ARRAY("that.length - 16")
	public final byte[] data;

	/**
	 * Parameters follow field order: target, size, offset, data. The constructor stores data as
	 * given and does not check its length against size.
	 */
	public RawGLrop_BufferDataSUN(GLXRenderOpcode code, int length,
	                              int target, int size, int offset, byte[] data)
	{
		super(code, length);
		this.target = target;
		this.size = size;
		this.offset = offset;
		this.data = data;
	}

	@NotNull
	@Override
	public GLRenderCmd createRealCmd()
	{
		return new GLBufferDataSUNRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glBufferSubDataSUN");
		t.hexInt("target", target);
		t.decimal("size", size);
		t.decimal("offset", offset);
		t.array("data", data != null ? data : null);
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

		RawGLrop_BufferDataSUN that = (RawGLrop_BufferDataSUN) o;

		// Arrays.equals compares the payload by content, so two null payloads also compare equal.
		return offset == that.offset && size == that.size && target == that.target && Arrays.equals(data, that.data);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// The fold order here is offset, size, target, which differs from field order. Hashes stay
		// consistent with equals, but the order must stay fixed between runs that share stored
		// hashes.
		result = 31 * result + offset;
		result = 31 * result + size;
		result = 31 * result + target;
		// A null payload contributes 0, keeping equal records with null payloads at equal hashes.
		result = 31 * result + (data != null ? Arrays.hashCode(data) : 0);
		return result;
	}
}
