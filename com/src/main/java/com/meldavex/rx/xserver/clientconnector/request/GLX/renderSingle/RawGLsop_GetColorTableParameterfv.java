/*
 * Represents a tagged GLX request with the X_GLsop_GetColorTableParameterfv opcode and two 32-bit
 * arguments, target and pname. createRealRequest passes this object and a client to a new
 * GLGetColorTableParameterfvSingleCmd. traceExtensionRequestData adds a
 * "glGetColorTableParameterfv" label and both arguments in hex after the base fields. equals and
 * hashCode extend the base class results with target and pname.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetColorTableParameterfvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetColorTableParameterfv extends RawGLXTaggedRequest
{
	/**
	 * Both fields are marked CARD32 and stored as signed ints, so they are compared and hashed by
	 * their raw 32-bit patterns.
	 */
	@CARD32
	public final int target;
	@CARD32
	public final int pname;

	public RawGLsop_GetColorTableParameterfv(int clientIndex, long sequenceNumber, int tag, int target, int pname)
	{
		super(clientIndex, GLXOpCode.X_GLsop_GetColorTableParameterfv, sequenceNumber, tag);
		this.target = target;
		this.pname = pname;
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		return new GLGetColorTableParameterfvSingleCmd(client, this);
	}

	@Override
	public void traceExtensionRequestData(@NotNull
			ProtocolDebugBuilder protocolDebugBuilder)
	{
		// Throws IllegalArgumentException naming protocolDebugBuilder when the builder is null, so
		// nothing is traced.
		if (protocolDebugBuilder == null) {
			$$$reportNull$$$0(0);
		}
		super.traceExtensionRequestData(protocolDebugBuilder);
		protocolDebugBuilder.label("glGetColorTableParameterfv");
		protocolDebugBuilder.hexInt("target", target);
		protocolDebugBuilder.hexInt("pname", pname);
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

		RawGLsop_GetColorTableParameterfv that = (RawGLsop_GetColorTableParameterfv) o;

		return ((pname == that.pname) && (target == that.target));
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Target is mixed in before pname. With a base hash of 1, target 2 and pname 3, this gives
		// 31 * (31 * 1 + 2) + 3 = 1026.
		result = 31 * result + target;
		result = 31 * result + pname;
		return result;
	}

	/**
	 * Ignores its index and always throws IllegalArgumentException for traceExtensionRequestData's
	 * builder parameter.
	 */
	private static void $$$reportNull$$$0(int i)
	{
		String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[] {"protocolDebugBuilder",
				"com/meldavex/rx/xserver/clientconnector/request/GLX/renderSingle/RawGLsop_GetColorTableParameterfv",
				"traceExtensionRequestData"});
		throw new IllegalArgumentException(message);
	}
}
