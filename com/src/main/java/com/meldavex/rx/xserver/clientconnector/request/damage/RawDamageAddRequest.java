/*
 * Represents a Damage add request, pairing a drawable with a region under the DAMAGE opcode and
 * the DamageAdd minor opcode. equals and hashCode cover the superclass state plus both fields. The
 * trace writes the drawable, then the region, and createRealRequest wraps this record in a
 * DamageAddRequest for the given client.
 */
package com.meldavex.rx.xserver.clientconnector.request.damage;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.damage.request.DamageAddRequest;
import com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Definition of DamageAdd Request from Damage extension.
 */
public class RawDamageAddRequest extends RawExtensionRequest<DamageOpCode>
{
	@NotNull
	public final RawDRAWABLE drawable;
	@NotNull
	public final RawREGION region;

	public RawDamageAddRequest(int clientIndex, long sequenceNumber, @NotNull RawDRAWABLE drawable, @NotNull RawREGION region)
	{
		super(clientIndex, OpCode.DAMAGE, DamageOpCode.DamageAdd, sequenceNumber);
		this.drawable = drawable;
		this.region = region;
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawDamageAddRequest that = (RawDamageAddRequest) o;

		// The region is checked before the drawable; the order only decides which mismatch is
		// found first, not the result.
		if (!region.equals(that.region)) return false;
		return drawable.equals(that.drawable);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + drawable.hashCode();
		// Uses the same fields as equals, so equal requests hash alike.
		result = 31 * result + region.hashCode();
		return result;
	}

	@Override
	protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
	{
		drawable.debugString(protocolDebugBuilder);
		region.debugString(protocolDebugBuilder);
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		// Declared to return the general Request type, while the instance built is a
		// DamageAddRequest.
		return new DamageAddRequest(client, this);
	}
}
