/*
 * Wraps a tagged GLX request with the X_GLsop_GetBufferSubData opcode and one payload object that
 * holds its arguments. The base class keeps the client index, sequence number and tag. This class
 * adds the payload, turns the request into a GLGetBufferSubDataSingleCmd for a given client, and
 * traces the request as base fields followed by the payload. Value equality and hashing cover the
 * base class state plus the payload.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetBufferSubData;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetBufferSubDataSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetBufferSubData extends RawGLXTaggedRequest
{
	/**
	 * The payload is never null after construction, which lets the other methods call its
	 * debugString, equals and hashCode directly.
	 */
	@NotNull
	public final RawGL_GetBufferSubData data;

	public RawGLsop_GetBufferSubData(int clientIndex,
			long sequenceNumber,
			int tag,
			@NotNull RawGL_GetBufferSubData data)
	{
		super(clientIndex, GLXOpCode.X_GLsop_GetBufferSubData, sequenceNumber, tag);
		if (data == null) {
			$$$reportNull$$$0(0);
		}
		this.data = data;
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		// Each call builds a new command object that receives both the client and this raw
		// request, so the command reads the arguments from the payload here.
		return new GLGetBufferSubDataSingleCmd(client, this);
	}

	@Override
	public void traceExtensionRequestData(@NotNull
			ProtocolDebugBuilder protocolDebugBuilder)
	{
		if (protocolDebugBuilder == null) {
			$$$reportNull$$$0(1);
		}
		super.traceExtensionRequestData(protocolDebugBuilder);
		data.debugString(protocolDebugBuilder);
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

		RawGLsop_GetBufferSubData that = (RawGLsop_GetBufferSubData) o;

		// This is reached only when the classes match and the base class fields are equal, so the
		// payload comparison decides the result.
		return data.equals(that.data);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// For example, a base hash of 5 and a payload hash of 10 give 31 * 5 + 10 = 165.
		result = 31 * result + data.hashCode();
		return result;
	}

	/**
	 * Index 1 reports the null debug builder in traceExtensionRequestData. Index 0 and every other
	 * index report a null 'data' in the constructor, and each case throws
	 * IllegalArgumentException.
	 */
	private static void $$$reportNull$$$0(int i)
	{
		Object[] args = new Object[3];
		switch (i) {
			case 0:
				args[0] = "data";
				break;
			case 1:
				args[0] = "protocolDebugBuilder";
				break;
			default:
				args[0] = "data";
				break;
		}
		args[1] = "com/meldavex/rx/xserver/clientconnector/request/GLX/renderSingle/RawGLsop_GetBufferSubData";
		switch (i) {
			case 1:
				args[2] = "traceExtensionRequestData";
				break;
			default:
				args[2] = "<init>";
				break;
		}
		String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
		throw new IllegalArgumentException(message);
	}
}
