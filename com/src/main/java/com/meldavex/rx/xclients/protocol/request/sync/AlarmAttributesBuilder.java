/*
 * Collects alarm attributes into a raw attribute record, together with a bit mask that marks which
 * ones were given. Each setter stores its value and ORs that attribute's bit into the mask through
 * setMask. build copies the mask and all fields into a new RawALARM_ATTRIBUTES, so any attribute
 * never set keeps its bit clear and its field at null or 0. build does not reset the builder, so
 * it can be built again.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM_ATTRIBUTES;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.sync.structures.AlarmAttributes;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncTestType;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncValueType;

import java.util.EnumSet;

public class AlarmAttributesBuilder
{
	/**
	 * The mask only grows: bits are ORed in and never cleared, so a setter called twice leaves one
	 * bit set and keeps the last value.
	 */
	private int valueMask = 0;
	//INT32, ALARM, COUNTER
	private RawCOUNTER counter;
	//INT32, VALUETYPE
	private int valueType;
	// INT64,
	private RawINT64 value;
	//INT32, TESTTYPE
	private int testType;
	/**
	 * Left null unless setDelta is called, in which case the Delta bit is also set.
	 */
	private RawINT64 delta;
	//INT32, [true,false,0,1]
	private int events;

	public RawALARM_ATTRIBUTES build() {
		return new RawALARM_ATTRIBUTES(valueMask, counter, valueType, value, testType, delta, events);
	}

	/**
	 * A one-element EnumSet yields the bit that Mask assigns to this single attribute.
	 */
	private void setMask(final AlarmAttributes attr) {
		final Mask m = new Mask(EnumSet.of(attr));
		valueMask |= m.get();
	}

	public AlarmAttributesBuilder setCounter(final int counterID) {
		setMask(AlarmAttributes.Counter);
		this.counter = new RawCOUNTER(counterID);
		return this;
	}

	public AlarmAttributesBuilder setValueType(final SyncValueType pValueType) {
		// The enum and raw setters write the same field and bit; the enum form sends the
		// constant's ordinal.
		setRawValueType(pValueType.ordinal());
		return this;
	}

	public AlarmAttributesBuilder setRawValueType(final int pValueType) {
		setMask(AlarmAttributes.ValueType);
		this.valueType = pValueType;
		return this;
	}

	public AlarmAttributesBuilder setValue(final long pValue) {
		setMask(AlarmAttributes.Value);
		this.value = new RawINT64(pValue);
		return this;
	}

	public AlarmAttributesBuilder setTestType(final SyncTestType pTestType) {
		setRawTestType(pTestType.ordinal());
		return this;
	}

	public AlarmAttributesBuilder setRawTestType(final int pTestType) {
		setMask(AlarmAttributes.TestType);
		this.testType = pTestType;
		return this;
	}

	public AlarmAttributesBuilder setDelta(final long pDelta) {
		setMask(AlarmAttributes.Delta);
		this.delta = new RawINT64(pDelta);
		return this;
	}

	public AlarmAttributesBuilder setEvents(final boolean pEvents) {
		setMask(AlarmAttributes.Events);
		// Stored as an XBoolean ordinal int rather than as a Java boolean.
		this.events = pEvents ? XBoolean.True.ordinal() : XBoolean.False.ordinal();
		return this;
	}

}
