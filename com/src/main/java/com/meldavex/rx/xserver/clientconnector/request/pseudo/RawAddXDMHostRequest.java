/*
 * Pseudo request that adds an XDMCP host entry. The XDMHost is stored as given and serialized
 * compressed. createRealRequest passes this object to the dix AddXDMHostRequest. Tracing prints
 * the host's name, address and status, while equals and hashCode also allow for a null host.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.pseudo.AddXDMHostRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.xdmcp.XDMHost;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawAddXDMHostRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	@SERIALIZE(compress = true)
	public final XDMHost host;
	
	public RawAddXDMHostRequest(XDMHost host)
	{
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOAddXDMHost, 0L);
		this.host = host;
	}
	
	@NotNull
	@Override
	public AddXDMHostRequest createRealRequest(Client client)
	{
		return new AddXDMHostRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		// Calls host and host.getAddress() with no null checks, so host and its address must be
		// non-null whenever this request is traced.
		protocolDebugBuilder.string("host-name", host.getName());
		protocolDebugBuilder.string("host-address", host.getAddress().toString());
		protocolDebugBuilder.string("status",host.getStatus());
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

		RawAddXDMHostRequest that = (RawAddXDMHostRequest) obj;

		// Two requests that both have a null host count as equal here, and a null host never
		// equals a non-null one.
		return host != null ? host.equals(that.host) : that.host == null;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// A null host adds 0 to the hash, matching how equals treats two null hosts as equal.
		result = 31 * result + (host != null ? host.hashCode() : 0);
		return result;
	}
}
