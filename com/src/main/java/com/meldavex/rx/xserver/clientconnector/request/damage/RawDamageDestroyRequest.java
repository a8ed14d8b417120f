/*
 * Carries the single damage identifier of a Damage destroy request, under the DAMAGE opcode and
 * the DamageDestroy minor opcode. Equality and hashing extend the superclass with that one field,
 * and the trace prints it. createRealRequest wraps the record in a DamageDestroyRequest for the
 * client.
 */
package com.meldavex.rx.xserver.clientconnector.request.damage;

import com.meldavex.rx.xserver.clientconnector.datatypes.damage.RawDAMAGE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.damage.request.DamageDestroyRequest;
import com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Definition of DamageDestroy Request from Damage extension.
 */
public class RawDamageDestroyRequest extends RawExtensionRequest<DamageOpCode>
{
	@NotNull
	public final RawDAMAGE damage;

	public RawDamageDestroyRequest(int clientIndex, long sequenceNumber, @NotNull RawDAMAGE damage)
	{
		super(clientIndex, OpCode.DAMAGE, DamageOpCode.DamageDestroy, sequenceNumber);
		this.damage = damage;
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawDamageDestroyRequest that = (RawDamageDestroyRequest) o;

		// After the class and superclass checks, the damage field alone decides equality.
		return damage.equals(that.damage);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Uses the same single field as equals, which keeps equal requests at equal hash codes.
		result = 31 * result + damage.hashCode();
		return result;
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		damage.debugString(protocolDebugBuilder);
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		// Builds a DamageDestroyRequest, though the declared return type is the general Request.
		return new DamageDestroyRequest(client, this);
	}
}
