/*
 * Pseudo request that carries an authorization entry as two byte arrays, a name and its data. Both
 * arrays are copied at construction and serialized uncompressed. Tracing prints each array under
 * its own label.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawAddAuthorizationRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	/**
	 * Stored uncompressed, as the SERIALIZE annotation says; the same applies to authorizationData
	 * below.
	 */
	@SERIALIZE(compress = false)
	public final byte[] authorizationName;
	@SERIALIZE(compress = false)
	public final byte[] authorizationData;

	public RawAddAuthorizationRequest(@NotNull byte[] authName, @NotNull byte[] authData)
	{
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOAddAuthorization, 0L);

		// Cloning both arrays means later changes the caller makes to authName or authData cannot
		// alter this request after it is built.
		authorizationName = authName.clone();
		authorizationData = authData.clone();
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		protocolDebugBuilder.array("auth-name", authorizationName);
		protocolDebugBuilder.array("auth-data", authorizationData);
	}
}
