/*
 * Carries one GLX request tagged with a context tag and the X_GLsop_GetBufferPointerv opcode, with
 * all of its arguments held in a single payload object. createRealRequest pairs it with a client
 * in a GLGetBufferPointervSingleCmd. traceExtensionRequestData writes the base fields and then the
 * payload to a debug builder. equals and hashCode combine the base class result with the payload,
 * so two requests match only when both parts match.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetBufferPointerv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetBufferPointervSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetBufferPointerv extends RawGLXTaggedRequest
{
	/**
	 * The payload with the request arguments. The constructor rejects null, so equals, hashCode
	 * and tracing dereference it without checks.
	 */
	@NotNull
	public final RawGL_GetBufferPointerv data;

	public RawGLsop_GetBufferPointerv(int clientIndex,
			long sequenceNumber,
			int tag,
			@NotNull RawGL_GetBufferPointerv data)
	{
		super(clientIndex, GLXOpCode.X_GLsop_GetBufferPointerv, sequenceNumber, tag);
		// Index 0 makes the helper throw IllegalArgumentException naming 'data' of '<init>' before
		// the field is assigned, so construction fails instead of producing an instance with a
		// null payload.
		if (data == null) {
			$$$reportNull$$$0(0);
		}
		this.data = data;
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		return new GLGetBufferPointervSingleCmd(client, this);
	}

	@Override
	public void traceExtensionRequestData(@NotNull
			ProtocolDebugBuilder protocolDebugBuilder)
	{
		if (protocolDebugBuilder == null) {
			$$$reportNull$$$0(1);
		}
		// The base fields are traced first, so the payload's own output always follows them in the
		// debug text.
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

		RawGLsop_GetBufferPointerv that = (RawGLsop_GetBufferPointerv) o;

		return data.equals(that.data);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + data.hashCode();
		return result;
	}

	/**
	 * Picks the message parts from the index: 0 gives 'data' of <init>, 1 gives
	 * 'protocolDebugBuilder' of traceExtensionRequestData, and any other index falls back to
	 * 'data' of <init>. It always ends by throwing IllegalArgumentException.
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
		args[1] = "com/meldavex/rx/xserver/clientconnector/request/GLX/renderSingle/RawGLsop_GetBufferPointerv";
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
