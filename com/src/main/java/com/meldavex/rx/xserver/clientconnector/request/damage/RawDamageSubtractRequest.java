/*
 * Represents a Damage subtract request: a damage object plus two regions, repair and parts, under
 * the DAMAGE opcode and the DamageSubtract minor opcode. Because repair and parts share the
 * RawREGION type, the trace labels each one explicitly. equals, hashCode and createRealRequest
 * treat all three fields alike on top of the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.damage;

import com.meldavex.rx.xserver.clientconnector.datatypes.damage.RawDAMAGE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode;
import com.meldavex.rx.xserver.extensions.damage.request.DamageSubtractRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Definition of DamageSubtract Request from Damage extension.
 */
public class RawDamageSubtractRequest extends RawExtensionRequest<DamageOpCode>
{
	@NotNull
	public final RawDAMAGE damage;
	@NotNull
	public final RawREGION repair;
	@NotNull
	public final RawREGION parts;

	public RawDamageSubtractRequest(int clientIndex, long sequenceNumber, @NotNull RawDAMAGE damage, @NotNull RawREGION repair, @NotNull RawREGION parts)
	{
		super(clientIndex, OpCode.DAMAGE, DamageOpCode.DamageSubtract, sequenceNumber);
		this.damage = damage;
		this.repair = repair;
		this.parts = parts;
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawDamageSubtractRequest that = (RawDamageSubtractRequest) o;

		// Fields are compared in the order damage, parts, repair, while hashCode takes damage,
		// repair, parts; both cover the same three fields, so their results agree.
		if (!damage.equals(that.damage)) return false;
		if (!parts.equals(that.parts)) return false;
		return repair.equals(that.repair);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + damage.hashCode();
		result = 31 * result + repair.hashCode();
		result = 31 * result + parts.hashCode();
		return result;
	}

	@Override
	@NotNull
	public DamageSubtractRequest createRealRequest(Client client)
	{
		// Hands the client and this record to the DamageSubtractRequest constructor.
		return new DamageSubtractRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		damage.debugString(protocolDebugBuilder);
		// The labels keep the two regions apart in the trace output, since the same RawREGION
		// method writes both.
		repair.debugString(protocolDebugBuilder, "repair");
		parts.debugString(protocolDebugBuilder, "parts");
	}
}
