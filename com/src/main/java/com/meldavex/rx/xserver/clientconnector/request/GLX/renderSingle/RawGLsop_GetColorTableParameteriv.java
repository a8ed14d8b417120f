/*
 * Models a tagged GLX request with the X_GLsop_GetColorTableParameteriv opcode, carrying a target
 * and a pname as 32-bit values. createRealRequest wraps it with a client in a
 * GLGetColorTableParameterivSingleCmd. Tracing appends a "glGetColorTableParameteriv" label and
 * the two values in hex to the base class output. Equality needs equal base class state plus equal
 * target and pname, and hashCode mixes the same values.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetColorTableParameterivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetColorTableParameteriv extends RawGLXTaggedRequest
{
	/**
	 * Neither field is checked against a set of allowed values. Whatever 32 bits arrive are stored
	 * and later traced in hex.
	 */
	@CARD32
	public final int target;
	@CARD32
	public final int pname;

	public RawGLsop_GetColorTableParameteriv(int clientIndex, long sequenceNumber, int tag, int target, int pname)
	{
		super(clientIndex, GLXOpCode.X_GLsop_GetColorTableParameteriv, sequenceNumber, tag);
		this.target = target;
		this.pname = pname;
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		// Each call builds a fresh command that receives both the client and this raw request.
		return new GLGetColorTableParameterivSingleCmd(client, this);
	}

	@Override
	public void traceExtensionRequestData(@NotNull
			ProtocolDebugBuilder protocolDebugBuilder)
	{
		if (protocolDebugBuilder == null) {
			$$$reportNull$$$0(0);
		}
		super.traceExtensionRequestData(protocolDebugBuilder);
		protocolDebugBuilder.label("glGetColorTableParameteriv");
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

		RawGLsop_GetColorTableParameteriv that = (RawGLsop_GetColorTableParameteriv) o;

		// Reached only after the class and base class checks pass, so just the two arguments
		// decide the result here.
		return ((pname == that.pname) && (target == that.target));
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + target;
		// Swapping target and pname changes the hash. Target 1 and pname 2 on a base of 0 give 31
		// * 1 + 2 = 33, while the reverse gives 64.
		result = 31 * result + pname;
		return result;
	}

	/**
	 * Every call throws IllegalArgumentException that reports a null builder passed to
	 * traceExtensionRequestData.
	 */
	private static void $$$reportNull$$$0(int i)
	{
		String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[] {"protocolDebugBuilder",
				"com/meldavex/rx/xserver/clientconnector/request/GLX/renderSingle/RawGLsop_GetColorTableParameteriv",
				"traceExtensionRequestData"});
		throw new IllegalArgumentException(message);
	}
}
