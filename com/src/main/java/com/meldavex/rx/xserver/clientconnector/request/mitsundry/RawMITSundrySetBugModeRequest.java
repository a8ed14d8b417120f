/*
 * Raw, decoded form of the MIT-SUNDRY request that turns bug mode on or off. The single mode value
 * is stored at construction and later passed with this object to the dix-side request built in
 * createRealRequest. equals and hashCode extend the superclass versions with mode, so two requests
 * match only when their headers and modes both match.
 */
package com.meldavex.rx.xserver.clientconnector.request.mitsundry;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.mitsundry.protocol.MITSundryOpCode;
import com.meldavex.rx.xserver.extensions.mitsundry.request.MITSundrySetBugModeRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawMITSundrySetBugModeRequest extends RawExtensionRequest<MITSundryOpCode>
{
	/**
	 * Holds the on/off value, declared as an XBoolean enumeration for serialization and tracing;
	 * the constructor stores whatever int it is given without range checking.
	 */
	@ENUM(XBoolean.class)
	public final int mode;
	/**
	 * Static, so it is not per-instance state; the PAD8(3) annotation describes three padding
	 * bytes that follow mode in the layout.
	 */
	@PAD8(3)
	private static final int pad = 0;

	public RawMITSundrySetBugModeRequest(int clientIndex, long sequenceNumber, int mode)
	{
		super(clientIndex, OpCode.MIT_SUNDRY_NONSTANDARD, MITSundryOpCode.MITSundrySetBugMode, sequenceNumber);
		this.mode = mode;
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		// Header fields from the superclass must match before mode is compared, so requests from
		// different clients or sequence numbers stay unequal.
		if (!super.equals(obj))
		{
			return false;
		}

		RawMITSundrySetBugModeRequest that = (RawMITSundrySetBugModeRequest) obj;

		return mode == that.mode;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Folds mode into the superclass hash with the usual multiply-by-31 step, keeping hashCode
		// consistent with equals.
		result = 31 * result + mode;
		return result;
	}

	@Override
	@NotNull
	public MITSundrySetBugModeRequest createRealRequest(Client client)
	{
		return new MITSundrySetBugModeRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		// Shown under the label "OnOff" and decoded through XBoolean, so trace output gives the
		// symbolic value rather than a bare number.
		protocolDebugBuilder.enumeration("OnOff", mode, XBoolean.class);
	}
}
