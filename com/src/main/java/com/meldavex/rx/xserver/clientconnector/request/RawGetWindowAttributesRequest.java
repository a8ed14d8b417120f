/*
 * Holds a decoded get-window-attributes request, whose one argument is the target window, and
 * converts it into a dix GetWindowAttributesRequest once the Client is known. RawRequest keeps the
 * client index, the sequence number and OpCode.GET_WINDOW_ATTRIBUTES, and this class adds wid to
 * tracing, equality and hashing.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GetWindowAttributesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGetWindowAttributesRequest extends RawRequest
{
	@NotNull 
	public final RawWINDOW wid;

	public RawGetWindowAttributesRequest(int sourceClientIndex,
	                                     long sourceClientSequenceNumber,
	                                     @NotNull final RawWINDOW wid)
	{
		super(sourceClientIndex, sourceClientSequenceNumber, OpCode.GET_WINDOW_ATTRIBUTES);
		this.wid = wid;
	}

	@Override
	@NotNull 
	public GetWindowAttributesRequest createRealRequest(Client client)
	{
		return new GetWindowAttributesRequest(client, this);
	}

	@Override
	public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		// The window is logged under the label "window", not under the field name wid.
		wid.debugString(protocolDebugBuilder, "window");
	}

	@Override
	public boolean isQuery()
	{
		// True for every instance; GetWindowAttributes is an X11 request that returns a reply.
		return true;
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if(this == o)
		{
			return true;
		}
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}
		// Whatever RawRequest compares must match before wid is checked, so the same window alone
		// does not make two requests equal.
		if(!super.equals(o))
		{
			return false;
		}

		RawGetWindowAttributesRequest that = (RawGetWindowAttributesRequest) o;

		return wid.equals(that.wid);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Example: a superclass hash of 10 and a window hash of 3 give 31*10+3 = 313.
		result = 31 * result + wid.hashCode();
		return result;
	}
}
