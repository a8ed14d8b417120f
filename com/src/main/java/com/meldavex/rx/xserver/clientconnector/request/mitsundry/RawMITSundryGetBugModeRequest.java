/*
 * Raw, decoded form of the MIT-SUNDRY request that asks for the current bug mode. It carries
 * nothing beyond the header fields passed to the superclass, so tracing adds nothing.
 * createRealRequest hands this object to the dix-side request that does the work, and isQuery
 * reports it as a query.
 */
package com.meldavex.rx.xserver.clientconnector.request.mitsundry;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.mitsundry.protocol.MITSundryOpCode;
import com.meldavex.rx.xserver.extensions.mitsundry.request.MITSundryGetBugModeRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawMITSundryGetBugModeRequest extends RawExtensionRequest<MITSundryOpCode>
{
	public RawMITSundryGetBugModeRequest(int clientIndex, long sequenceNumber)
	{
		// Routes through the MIT_SUNDRY_NONSTANDARD extension opcode, with the GetBugMode minor
		// opcode picking this request within it.
		super(clientIndex, OpCode.MIT_SUNDRY_NONSTANDARD, MITSundryOpCode.MITSundryGetBugMode, sequenceNumber);
	}

	@Override
	protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
	{
	}

	@Override
	@NotNull
	public MITSundryGetBugModeRequest createRealRequest(Client client)
	{
		return new MITSundryGetBugModeRequest(client, this);
	}

	@Override
	public boolean isQuery()
	{
		return true;
	}
}
