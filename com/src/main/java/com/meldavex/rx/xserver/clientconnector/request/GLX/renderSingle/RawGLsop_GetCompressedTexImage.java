/*
 * Carries a tagged GLX request with the X_GLsop_GetCompressedTexImage opcode, an unsigned 32-bit
 * target and a signed 32-bit level. createRealRequest gives it, with a client, to a new
 * GLGetCompressedTexImageSingleCmd. traceExtensionRequestData writes the base fields, a
 * "glGetCompressedTexImage" label, target in hex and level in decimal. equals and hashCode cover
 * the base class state plus both arguments.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetCompressedTexImageSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetCompressedTexImage extends RawGLXTaggedRequest
{
	@CARD32
	public final int target;
	/**
	 * Marked INT32, unlike target, so negative values are meaningful here and tracing prints them
	 * as signed decimals.
	 */
	@INT32
	public final int level;

	public RawGLsop_GetCompressedTexImage(int clientIndex, long sequenceNumber, int tag, int target, int level)
	{
		super(clientIndex, GLXOpCode.X_GLsop_GetCompressedTexImage, sequenceNumber, tag);
		this.target = target;
		this.level = level;
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		return new GLGetCompressedTexImageSingleCmd(client, this);
	}

	@Override
	public void traceExtensionRequestData(@NotNull
			ProtocolDebugBuilder protocolDebugBuilder)
	{
		if (protocolDebugBuilder == null) {
			$$$reportNull$$$0(0);
		}
		super.traceExtensionRequestData(protocolDebugBuilder);
		protocolDebugBuilder.label("glGetCompressedTexImage");
		protocolDebugBuilder.hexInt("target", target);
		// Uses decimal rather than hex, so a level of -1 appears as -1 instead of as a 32-bit hex
		// pattern.
		protocolDebugBuilder.decimal("level", level);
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

		RawGLsop_GetCompressedTexImage that = (RawGLsop_GetCompressedTexImage) o;

		// Both level and target must match once the base class equality has passed.
		return ((level == that.level) && (target == that.target));
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + target;
		// With a base hash of 2, target 3 and level 0, the result is 31 * (31 * 2 + 3) + 0 = 2015.
		result = 31 * result + level;
		return result;
	}

	/**
	 * The index is not used. Each call throws IllegalArgumentException that reports
	 * traceExtensionRequestData's builder parameter.
	 */
	private static void $$$reportNull$$$0(int i)
	{
		String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[] {"protocolDebugBuilder",
				"com/meldavex/rx/xserver/clientconnector/request/GLX/renderSingle/RawGLsop_GetCompressedTexImage",
				"traceExtensionRequestData"});
		throw new IllegalArgumentException(message);
	}
}
