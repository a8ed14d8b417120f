/*
 * Carries a buffer-sub-data render command: an offset and size, a target word, and a byte payload.
 * The static pad fields lie between the operands but hold no instance state. createRealCmd wraps
 * the record in GLBufferSubDataRenderCmd, and trace prints offset and size in decimal and target
 * in hex. equals and hashCode include payload contents.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBufferSubDataRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_BufferSubData extends RawGLRenderCmd
{
	@INT32
	public final int offset;

	@PAD32
	private final static int pad0=0;

	@INT32
	public final int size;

	@PAD32
	private final static int pad1=0;

	@CARD32
	public final int target;

	/**
	 * The payload size is given as "that.size", tying the array to the size field rather than to
	 * the command length, with padding enabled.
	 */
	@BYTE_ARRAY(value="that.size", pad = true)
	public final byte[] data;

	/**
	 * The constructor takes offset, size, target and data and skips the pad fields. Nothing here
	 * checks that data.length equals size.
	 */
	public RawGLrop_BufferSubData(GLXRenderOpcode opcode, int length, int offset, int size, int target, byte[] data)
	{
		super(opcode, length);
		this.offset = offset;
		this.size = size;
		this.target = target;
		this.data = data;
	}

	@NotNull
	@Override
	public GLRenderCmd createRealCmd()
	{
		return new GLBufferSubDataRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glBufferSubData");
		t.decimal("offset", offset);
		t.decimal("size", size);
		t.hexInt("target", target);
		t.array("data", data);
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

		RawGLrop_BufferSubData that = (RawGLrop_BufferSubData) o;

		// The payload is compared by content, so distinct arrays with equal bytes match.
		return offset == that.offset && size == that.size && target == that.target && Arrays.equals(data, that.data);
	}

	@Override
	public int hashCode()
	{
		// Example: with base hash 0, offset 4, size 2, target 1 and an empty array
		// (Arrays.hashCode gives 1), the steps yield 4, 126, 3907, then 121118.
		int result = super.hashCode();
		result = 31 * result + offset;
		result = 31 * result + size;
		result = 31 * result + target;
		result = 31 * result + Arrays.hashCode(data);
		return result;
	}
}
