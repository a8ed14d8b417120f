/*
 * Builds an internal pseudo-request rather than one read from a client. The constructor fixes
 * client index 0, sequence number 0, the PSEUDO_REQUEST major opcode and the
 * PSEUDOStartedClientConnector minor opcode. The outcome travels in two nullable fields, and
 * isSuccessful reads it from error alone.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.LinkedList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the session that a client connector has finished starting: on success it carries the
 * display addresses the connector listens on and no error, on failure the error and no addresses.
 */
public class RawClientConnectorStartedRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	@SERIALIZE(compress = true)
	@Nullable public final LinkedList<DisplayAddress> addresses;

	@SERIALIZE(compress = true)
	@Nullable public final RXError error;

	/**
	 * Accepts any combination of nulls; with both arguments null the request counts as successful
	 * and has no address list.
	 */
	public RawClientConnectorStartedRequest(@Nullable LinkedList<DisplayAddress> addresses, @Nullable RXError error)
	{
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOStartedClientConnector, 0L);

		this.addresses = addresses;
		this.error = error;
	}

	/**
	 * @return true when the connector started, that is when no error was reported
	 */
	public boolean isSuccessful()
	{
		return error == null;
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		// String.valueOf renders a null list or error as "null", so tracing works for both
		// outcomes.
		protocolDebugBuilder.description("addresses", String.valueOf(addresses));
		protocolDebugBuilder.description("error", String.valueOf(error));
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawClientConnectorStartedRequest that = (RawClientConnectorStartedRequest) o;

		// Objects.equals and Objects.hashCode accept nulls and hash a null field as 0. LinkedList
		// equality compares the addresses element by element, in order.
		return Objects.equals(addresses, that.addresses) && Objects.equals(error, that.error);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + Objects.hashCode(addresses);
		result = 31 * result + Objects.hashCode(error);
		return result;
	}
}
