/*
 * Carries a buffer-data render command: size, target and usage words, a one-byte null-data flag,
 * and a trailing byte payload. createRealCmd wraps the record in GLBufferDataRenderCmd, and trace
 * prints the flag as a boolean and the payload as an array. equals and hashCode compare the
 * payload by content; the static pad fields hold no per-instance state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBufferDataRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_BufferData extends RawGLRenderCmd
{
	@INT32
	public final int size;
	/**
	 * The field is static and constant, so all instances share it and it takes no part in equals
	 * or hashCode.
	 */
	@PAD32
	private final static int pad0=0;

	@CARD32
	public final int target;

	@CARD32
	public final int usage;

	/**
	 * The flag is stored as a raw byte; trace treats any non-zero value as true.
	 */
	@ENUM(XBoolean.class)
	public final byte nulldata;
	@PAD8(3)
	@SuppressWarnings("unused")
	private static final byte pad1=0;

	/**
	 * The annotation sizes the payload with the expression "length - 24" over the command length.
	 * The constructor does not check data against either length or size.
	 */
	@BYTE_ARRAY(value="length - 24", pad = true)
	public final byte[] data;

	public RawGLrop_BufferData(GLXRenderOpcode opcode, int length, int size, int target, int usage, byte nulldata, byte[] data)
	{
		super(opcode, length);
		this.size = size;
		this.target = target;
		this.usage = usage;
		this.nulldata = nulldata;
		this.data = data;
	}

	@NotNull
	@Override
	public GLRenderCmd createRealCmd()
	{
		return new GLBufferDataRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glBufferData");
		t.decimal("size", size);
		t.hexInt("target", target);
		t.hexInt("usage", usage);
		t.tboolean("null_data", nulldata != 0);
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

		RawGLrop_BufferData that = (RawGLrop_BufferData) o;

		// Arrays.equals compares contents and treats two null arrays as equal. Records decoded
		// from the same bytes therefore match even when their arrays are distinct objects.
		return nulldata == that.nulldata && size == that.size && target == that.target && usage == that.usage && Arrays.equals(data, that.data);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + size;
		result = 31 * result + target;
		result = 31 * result + usage;
		// The cast sign-extends, so a flag byte of 0xFF adds -1, not 255.
		result = 31 * result + (int) nulldata;
		// Content hashing matches the Arrays.equals check above, and a null array hashes to 0.
		result = 31 * result + Arrays.hashCode(data);
		return result;
	}
}
