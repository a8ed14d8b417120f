/*
 * Holds one decoded SYNC ChangeAlarm request: the alarm to change, its attribute set and an
 * optional run of 32-bit pad words. Whether pad is read depends on the attribute mask, and its
 * length comes from getPadLength, which defers to the attributes object with FIXED_BYTES.
 * createRealRequest passes the object and the owning Client to SyncChangeAlarmRequest. equals,
 * hashCode and the debug trace cover only alarm and attributes.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM_ATTRIBUTES;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncChangeAlarmRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSyncChangeAlarmRequest extends RawExtensionRequest<SyncOpCode> {
	/**
	 * Passed as the fixed-size argument to RawALARM_ATTRIBUTES.getPadLength, so changing it can
	 * change how many pad words are decoded.
	 */
	public static final int FIXED_BYTES = 12;

	@NotNull public final RawALARM alarm;
	@NotNull public final RawALARM_ATTRIBUTES attributes;
	/**
	 * Read only when the value mask has a bit from INVALID_BITS_MASK set, as INT32 words whose
	 * count comes from getPadLength; left out of equals and hashCode.
	 */
	@IF("(that.attributes.valueMask & RawALARM_ATTRIBUTES.INVALID_BITS_MASK) != 0") @OBJECT_ARRAY(value = "RawSyncChangeAlarmRequest.getPadLength(that.length, that.attributes)", rawType = WireTypeEnum.INT32) @OmitFromEqualsAndHashCode public final int[] pad;

	/**
	 * Static, so the length expression on pad can call it by class name during decoding.
	 */
	public static int getPadLength(final int length, @NotNull final RawALARM_ATTRIBUTES values) {
		return values.getPadLength(length, FIXED_BYTES);
	}

	public RawSyncChangeAlarmRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawALARM alarm, @NotNull final RawALARM_ATTRIBUTES attributes, final int[] pad) {
		super(clientIndex, OpCode.SYNC, SyncOpCode.SyncChangeAlarm, sequenceNumber);
		this.alarm = alarm;
		this.attributes = attributes;
		this.pad = pad;
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawSyncChangeAlarmRequest that = (RawSyncChangeAlarmRequest) o;

		// alarm and attributes are declared NotNull, so they are compared directly with no null
		// checks; pad is ignored.
		if (!alarm.equals(that.alarm)) return false;
		//noinspection RedundantIfStatement
		if (!attributes.equals(that.attributes)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + alarm.hashCode();
		result = 31 * result + attributes.hashCode();
		return result;
	}


	@NotNull
	@Override
	public SyncChangeAlarmRequest createRealRequest(final Client client) {
		return new SyncChangeAlarmRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
		alarm.debugString(protocolDebugBuilder);
		attributes.debugString(protocolDebugBuilder);
	}
}
