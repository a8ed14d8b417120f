/*
 * Carries the single window ID of a DestroyWindow request, with OpCode.DESTROY_WINDOW handed to
 * RawRequest. createRealRequest wraps it in a DestroyWindowRequest for the given client.
 * traceRequestData prints the ID under "window", and equals and hashCode add it to the RawRequest
 * fields.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.DestroyWindowRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawDestroyWindowRequest extends RawRequest
{
	/**
	 * The window the request names; it is the only field of this class.
	 */
	@NotNull public final RawWINDOW wid;


	public RawDestroyWindowRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawWINDOW wid) {
		super(clientIndex, sequenceNumber, OpCode.DESTROY_WINDOW);
		this.wid = wid;
	}

	@NotNull
	@Override
	public DestroyWindowRequest createRealRequest(final Client client) {
		return new DestroyWindowRequest(client, this);
	}

	@Override
	public void traceRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		wid.debugString(protocolDebugBuilder, "window");
	}

	@Override
	@SuppressWarnings({"NonFinalFieldReferenceInEquals", "SimplifiableIfStatement"})
	public boolean equals(@Nullable final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawDestroyWindowRequest that = (RawDestroyWindowRequest) o;

		// The superclass check has already compared the shared request fields, so only the window
		// ID is left to compare.
		return wid.equals(that.wid);

	}

	@Override
	@SuppressWarnings("NonFinalFieldReferencedInHashCode")
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + wid.hashCode();
		return result;
	}
}
