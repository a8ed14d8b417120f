/*
 * Wraps a decoded get-selection-owner request, holding only the selection atom, until
 * createRealRequest turns it into a dix GetSelectionOwnerRequest for a given Client. The client
 * index, the sequence number and OpCode.GET_SELECTION_OWNER go to RawRequest. traceRequestData,
 * equals and hashCode add the atom on top of whatever the superclass covers.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GetSelectionOwnerRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGetSelectionOwnerRequest extends RawRequest
{
	@NotNull 
	public final RawATOM selectionValue;
	
	public RawGetSelectionOwnerRequest(	int sourceClientIndex,
	                                   long sourceClientSequenceNumber,
	                                   @NotNull final RawATOM selectionValue)
	{
		super(sourceClientIndex, sourceClientSequenceNumber, OpCode.GET_SELECTION_OWNER);
		this.selectionValue = selectionValue;
	}

	@Override
	@NotNull 
	public GetSelectionOwnerRequest createRealRequest(Client client)
	{
		return new GetSelectionOwnerRequest(client, this);
	}

	@Override
	public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder)
	{
		selectionValue.debugString(protocolDebugBuilder, "selection");
	}

	@Override
	public boolean isQuery()
	{
		// Constant true for every instance, whatever selectionValue holds; GetSelectionOwner is an
		// X11 request that gets a reply.
		return true;
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if(this == o)
		{
			return true;
		}
		// The exact-class test means an instance of a subclass never equals this one, even with
		// the same atom.
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}
		if(!super.equals(o))
		{
			return false;
		}

		RawGetSelectionOwnerRequest that = (RawGetSelectionOwnerRequest) o;

		return selectionValue.equals(that.selectionValue);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// With 31 as multiplier, a superclass hash of 2 and an atom hash of 5 give 31*2+5 = 67.
		// Equal requests hash alike because equals and hashCode both rest on the superclass result
		// plus selectionValue.
		result = 31 * result + selectionValue.hashCode();
		return result;
	}
}
