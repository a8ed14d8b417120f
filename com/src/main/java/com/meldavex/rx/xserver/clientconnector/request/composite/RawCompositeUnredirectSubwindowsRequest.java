/*
 * Carries the decoded arguments of a Composite unredirect-subwindows request, a window and an
 * update value, tagged with the COMPOSITE major opcode and the CompositeUnredirectSubwindows minor
 * opcode. Equality and hashing extend the superclass result with both fields. createRealRequest
 * turns the raw record into the server-side request for a given client, and
 * traceExtensionRequestData writes the same fields to a protocol debug builder.
 */
package com.meldavex.rx.xserver.clientconnector.request.composite;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeUnredirectSubwindowsRequest;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeUpdateType;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Definition of CompositeUnredirectSubwindows Request from Composite extension.
 */
public class RawCompositeUnredirectSubwindowsRequest extends RawExtensionRequest<CompositeOpCode>
{
	@NotNull
	public final RawWINDOW window;
	@ENUM(CompositeUpdateType.class)
	public final int update;
	/**
	 * Being static, pad holds no per-request data, so it is left out of equals, hashCode and the
	 * trace.
	 */
	@PAD8(3)
	private static final int pad = 0;

	public RawCompositeUnredirectSubwindowsRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW window, int update)
	{
		super(clientIndex, OpCode.COMPOSITE, CompositeOpCode.CompositeUnredirectSubwindows, sequenceNumber);
		this.window = window;
		this.update = update;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if ((o == null) || (getClass() != o.getClass()))
		{
			return false;
		}
		// Superclass state is compared first, and only when it matches are the update and window
		// checked.
		if (!super.equals(o))
		{
			return false;
		}

		RawCompositeUnredirectSubwindowsRequest that = (RawCompositeUnredirectSubwindowsRequest) o;

		return (update == that.update) && window.equals(that.window);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// With super hash 1, window hash 2 and update 3 the result is 31*(31*1+2)+3 = 1026.
		result = 31 * result + window.hashCode();
		result = 31 * result + update;
		return result;
	}

	@Override
	@NotNull
	public CompositeUnredirectSubwindowsRequest createRealRequest(Client client)
	{
		// Passes the client together with this raw record to the server-side request constructor.
		return new CompositeUnredirectSubwindowsRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		window.debugString(protocolDebugBuilder);
		protocolDebugBuilder.enumeration("update", update, CompositeUpdateType.class);
	}
}
