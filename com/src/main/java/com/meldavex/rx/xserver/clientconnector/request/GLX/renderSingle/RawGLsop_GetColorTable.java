/*
 * Describes a tagged GLX request with the X_GLsop_GetColorTable opcode and four arguments: target,
 * format, type and a swapBytes flag. createRealRequest builds a GLGetColortableSingleCmd for the
 * client from this object. Tracing writes the base fields, a "glGetColorTable" label, the three
 * 32-bit values in hex and swapBytes as an XBoolean enumeration. equals and hashCode cover the
 * base class state plus all four arguments.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetColortableSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetColorTable extends RawGLXTaggedRequest
{
	@CARD32
	public final int target;
	@CARD32
	public final int format;
	@CARD32
	public final int type;
	/**
	 * A single byte read as an XBoolean enumeration when traced. Any byte value is stored as
	 * given, and the constructor does not check its range.
	 */
	@ENUM(XBoolean.class)
	public final byte swapBytes;
	/**
	 * Because this field is static and constant, it carries no per-request state, and equals and
	 * hashCode leave it out.
	 */
	@PAD8(3)
	@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"})
	private static final int pad = 0;

	public RawGLsop_GetColorTable(int clientIndex,
			long sequenceNumber,
			int tag,
			int target,
			int format,
			int type,
			byte swapBytes)
	{
		super(clientIndex, GLXOpCode.X_GLsop_GetColorTable, sequenceNumber, tag);
		this.target = target;
		this.format = format;
		this.type = type;
		this.swapBytes = swapBytes;
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		return new GLGetColortableSingleCmd(client, this);
	}

	@Override
	public void traceExtensionRequestData(@NotNull
			ProtocolDebugBuilder protocolDebugBuilder)
	{
		if (protocolDebugBuilder == null) {
			$$$reportNull$$$0(0);
		}
		// The base class tracing comes before the label, so the base fields appear ahead of
		// "glGetColorTable" in the output.
		super.traceExtensionRequestData(protocolDebugBuilder);
		protocolDebugBuilder.label("glGetColorTable");
		protocolDebugBuilder.hexInt("target", target);
		protocolDebugBuilder.hexInt("format", format);
		protocolDebugBuilder.hexInt("type", type);
		protocolDebugBuilder.enumeration("swapBytes", swapBytes, XBoolean.class);
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o) {
			return true;
		}
		if (o == null || (getClass() != o.getClass())) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		RawGLsop_GetColorTable that = (RawGLsop_GetColorTable) o;

		// All four arguments must match after the base class check. The order of the comparisons
		// does not change the result.
		return ((format == that.format) && (swapBytes == that.swapBytes) && (target == that.target) && (type == that.type));
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + target;
		result = 31 * result + format;
		result = 31 * result + type;
		// The cast sign-extends the byte, so a swapBytes of (byte) 0xFF adds -1 to 31 * result
		// instead of 255.
		result = 31 * result + ((int) swapBytes);
		return result;
	}

	private static void $$$reportNull$$$0(int i)
	{
		String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[] {"protocolDebugBuilder",
				"com/meldavex/rx/xserver/clientconnector/request/GLX/renderSingle/RawGLsop_GetColorTable",
				"traceExtensionRequestData"});
		throw new IllegalArgumentException(message);
	}
}
