/*
 * Carries the window and property atom of a DeleteProperty request, with OpCode.DELETE_PROPERTY
 * passed to RawRequest. createRealRequest wraps this object in a DeletePropertyRequest for the
 * given client, and traceRequestData prints both IDs. isKDEShutdownRequest looks up the
 * "KDE_FULL_SESSION" atom through an atom table and checks whether this request deletes that
 * property.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.IAtomTable;
import com.meldavex.rx.xserver.dix.request.DeletePropertyRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawDeletePropertyRequest extends RawRequest
{
	@NotNull public final RawWINDOW windowID;
	@NotNull public final RawATOM propertyID;

	public RawDeletePropertyRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawWINDOW windowID, @NotNull final RawATOM propertyID) {
		super(clientIndex, sequenceNumber, OpCode.DELETE_PROPERTY);
		this.windowID   = windowID;
		this.propertyID = propertyID;
	}

	@NotNull
	@Override
	public DeletePropertyRequest createRealRequest(final Client client) {
		return new DeletePropertyRequest(client, this);
	}

	@Override
	public void traceRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
		windowID.debugString(protocolDebugBuilder, "window");
		propertyID.debugString(protocolDebugBuilder, "property");
	}

	@Override
	public boolean hasTime() {
		// Returns true for every instance of this request type.
		return true;
	}

	@Override
	@SuppressWarnings({"NonFinalFieldReferenceInEquals", "SimplifiableIfStatement"})
	public boolean equals(@Nullable final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawDeletePropertyRequest that = (RawDeletePropertyRequest) o;

		// Equal only when the same property is deleted on the same window and the RawRequest
		// fields also match.
		return propertyID.equals(that.propertyID) && windowID.equals(that.windowID);

	}

	@Override
	@SuppressWarnings("NonFinalFieldReferencedInHashCode")
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + windowID.hashCode();
		result = 31 * result + propertyID.hashCode();
		return result;
	}

	/**
	 * The atom key comes from RawChangePropertyRequest.atomKeyOf, so both classes resolve the name
	 * in the same way. The result is true only when propertyID.value equals that key exactly; any
	 * other atom gives false.
	 */
	@SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
	public boolean isKDEShutdownRequest(@NotNull final IAtomTable atomFactory)
	{
		if (propertyID.value == RawChangePropertyRequest.atomKeyOf(atomFactory, "KDE_FULL_SESSION"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
