package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This pseudo-request tells the server to create a corresponding vanilla client object.
 */
public class RawCreateClientRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	@NotNull public static final String REQUEST_NAME = "PseudoCreateClient";

	/**
	 * Host information.
	 */
	@NotNull public final RawHOST host;

	/**
	 * Unlike most pseudo-requests here, the client index is passed in rather than fixed at 0.
	 */
	public RawCreateClientRequest(int clientIndex, @NotNull RawHOST host)
	{
		super(clientIndex, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOCreateClient, 0);
		this.host = host;
	}

	/**
	 * The getClass() comparison means a subclass instance is never equal to this class.
	 * super.equals covers the inherited request fields before host is compared.
	 */
	@Override
	public boolean equals(@Nullable Object obj)
	{
		if(this == obj) return true;
		if(obj == null || getClass() != obj.getClass()) return false;
		if(!super.equals(obj)) return false;

		RawCreateClientRequest that = (RawCreateClientRequest)obj;

		return host.equals(that.host);

	}

	/**
	 * Must combine the same fields equals compares, which are the inherited ones and host.
	 */
	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31*result + host.hashCode();
		return result;
	}

	/**
	 *
	 * @param client the client generating the request.
	 * @return a request. Typically the one bound with this raw request, except for pseudo requests
	 * which have nothing in common with their raw representation.
	 */
	@Override
	@Nullable
	public Request createRealRequest(Client client)
	{
		// Always null, so callers must handle a null result for this pseudo-request.
		return null;
	}

	@NotNull
	@Override
	protected String getRequestName()
	{
		return REQUEST_NAME;
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		protocolDebugBuilder.decimal("client index", clientIndex);
		// host writes its own fields into the trace.
		host.debugString(protocolDebugBuilder);
	}
}
