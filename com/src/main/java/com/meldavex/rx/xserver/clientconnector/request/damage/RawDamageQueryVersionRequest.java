/*
 * Holds the version numbers a client sends in a Damage query-version request, under the DAMAGE
 * opcode and the DamageQueryVersion minor opcode. Both numbers take part in equals and hashCode
 * alongside the superclass state. The trace prints them as decimals labelled major-version and
 * minor-version, and createRealRequest builds a DamageQueryVersionRequest from the record.
 */
package com.meldavex.rx.xserver.clientconnector.request.damage;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode;
import com.meldavex.rx.xserver.extensions.damage.request.DamageQueryVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Definition of DamageQueryVersion Request from Damage extension.
 */
public class RawDamageQueryVersionRequest extends RawExtensionRequest<DamageOpCode>
{
	/**
	 * Marked CARD32 but held in a signed Java int, so values above 2147483647 are stored as
	 * negative numbers.
	 */
	@CARD32
	@AUTO_CACHE
	public final int majorVersion;
	@CARD32
	@AUTO_CACHE
	public final int minorVersion;

	public RawDamageQueryVersionRequest(int clientIndex, long sequenceNumber, int majorVersion, int minorVersion)
	{
		super(clientIndex, OpCode.DAMAGE, DamageOpCode.DamageQueryVersion, sequenceNumber);
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawDamageQueryVersionRequest that = (RawDamageQueryVersionRequest) o;

		// The major version is compared first, and a mismatch returns false without looking at the
		// minor version.
		if (majorVersion != that.majorVersion) return false;
		return minorVersion == that.minorVersion;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + majorVersion;
		// For major 1 and minor 1 with super hash 0, this yields 31*1+1 = 32.
		result = 31 * result + minorVersion;
		return result;
	}

	@Override
	@NotNull
	public DamageQueryVersionRequest createRealRequest(Client client)
	{
		return new DamageQueryVersionRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		protocolDebugBuilder.decimal("major-version", majorVersion);
		protocolDebugBuilder.decimal("minor-version", minorVersion);
	}
}
