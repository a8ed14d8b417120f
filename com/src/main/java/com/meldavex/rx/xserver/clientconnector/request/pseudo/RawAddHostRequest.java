/*
 * Pseudo request that carries one host entry, stored as a RawHOST. The header is fixed at client 0
 * and sequence 0, tracing passes to the host's own debugString, and equals and hashCode extend the
 * superclass versions with the host.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawAddHostRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	@NotNull
	public final RawHOST host;

	public RawAddHostRequest(@NotNull RawHOST host)
	{
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOAddHost, 0L);
		this.host = host;
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		host.debugString(protocolDebugBuilder);
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		if (!super.equals(obj))
		{
			return false;
		}

		RawAddHostRequest that = (RawAddHostRequest) obj;

		// Equality of the payload is decided by RawHOST.equals, so its definition of matching
		// hosts applies here.
		return host.equals(that.host);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Adds the host hash on top of the header hash, so requests that are equal under equals
		// also share a hash code.
		result = 31 * result + host.hashCode();
		return result;
	}
}
