/*
 * Describes a Damage create request that names a new damage object, the drawable it watches and a
 * report level, sent under the DAMAGE opcode with the DamageCreate minor opcode. hashCode and the
 * debug trace take the three fields in declaration order, while equals checks level first.
 * createRealRequest converts the record into a DamageCreateRequest. getCreatingResourceID exposes
 * the XID inside the damage field as the resource this request creates.
 */
package com.meldavex.rx.xserver.clientconnector.request.damage;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.damage.RawDAMAGE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.damage.request.DamageCreateRequest;
import com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode;
import com.meldavex.rx.xserver.extensions.damage.structures.DamageReportLevel;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Definition of DamageCreate Request from Damage extension.
 */
public class RawDamageCreateRequest extends RawExtensionRequest<DamageOpCode>
{
	@NotNull
	public final RawDAMAGE damage;
	@NotNull
	public final RawDRAWABLE drawable;
	/**
	 * level stays a raw int, and the trace renders it through DamageReportLevel.
	 */
	@ENUM(DamageReportLevel.class)
	public final int level;
	/**
	 * As a static constant, pad carries no request data and is absent from equals and hashCode.
	 */
	@PAD8(3)
	private static final int pad = 0;

	public RawDamageCreateRequest(int clientIndex, long sequenceNumber, @NotNull RawDAMAGE damage, @NotNull RawDRAWABLE drawable, int level)
	{
		super(clientIndex, OpCode.DAMAGE, DamageOpCode.DamageCreate, sequenceNumber);
		this.damage = damage;
		this.drawable = drawable;
		this.level = level;
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawDamageCreateRequest that = (RawDamageCreateRequest) o;

		if (level != that.level) return false;
		if (!damage.equals(that.damage)) return false;
		return drawable.equals(that.drawable);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + damage.hashCode();
		result = 31 * result + drawable.hashCode();
		// With super hash 0, damage hash 1, drawable hash 1 and level 2, the steps give 1, then
		// 32, then 994.
		result = 31 * result + level;
		return result;
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		damage.debugString(protocolDebugBuilder);
		drawable.debugString(protocolDebugBuilder);
		protocolDebugBuilder.enumeration("level", level, DamageReportLevel.class);
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		return new DamageCreateRequest(client, this);
	}

	@Override
	public int getCreatingResourceID()
	{
		// Returns the raw XID carried by the damage field.
		return damage.xid;
	}
}
