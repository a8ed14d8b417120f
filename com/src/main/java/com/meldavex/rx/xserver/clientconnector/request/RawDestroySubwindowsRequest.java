/*
 * Carries the single window ID of a DestroySubwindows request, with OpCode.DESTROY_SUBWINDOWS
 * handed to RawRequest. createRealRequest wraps it in a DestroySubwindowsRequest for the given
 * client. traceRequestData prints the ID under "window", and equals and hashCode add that ID to
 * the RawRequest comparison.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.DestroySubwindowsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawDestroySubwindowsRequest extends RawRequest
{
	/**
	 * The window whose children are targeted; it is the only field of this class.
	 */
	@NotNull public final RawWINDOW wid;

	public RawDestroySubwindowsRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawWINDOW wid) {
		super(clientIndex, sequenceNumber, OpCode.DESTROY_SUBWINDOWS);
		this.wid = wid;
	}

	@NotNull
	@Override
	public DestroySubwindowsRequest createRealRequest(final Client client) {
		return new DestroySubwindowsRequest(client, this);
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

		final RawDestroySubwindowsRequest that = (RawDestroySubwindowsRequest) o;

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
