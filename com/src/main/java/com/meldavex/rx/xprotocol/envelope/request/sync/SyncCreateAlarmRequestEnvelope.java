/*
 * Converts the sync extension's create-alarm request between its object form and two wire forms.
 * The plain byte layout is read by readBody and written by writeBody, and a bit-packed form is
 * read by decode and written by encode. The attribute valueMask drives every path: each of its low
 * six bits admits one optional field, always in the same rising order, and any higher bit adds a
 * trailing list of 32-bit pad words. getSize follows the same layout, so byte counts and the
 * encoded length agree with what is written. The factory dispatches to these methods under the
 * SYNC opcode and remaps resource IDs for replay.
 */
package com.meldavex.rx.xprotocol.envelope.request.sync;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM_ATTRIBUTES;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncCreateAlarmRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncTestType;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncValueType;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncCreateAlarmRequestEnvelope extends XRequestEnvelope<RawSyncCreateAlarmRequest>
{
	/**
	 * Byte size of the whole request. The base 12 covers a 4-byte header that writeBody does not
	 * write, the alarm ID and the mask, and each set bit adds the size of its field. For mask 0x05
	 * (counter plus 64-bit value) the result is 12+4+8 = 24.
	 */
	public static int getSize(RawSyncCreateAlarmRequest request)
	{
		int value = 12;
		if ((request.attributes.valueMask & 0x00000001) != 0)
			value += 4;
		if ((request.attributes.valueMask & 0x00000002) != 0)
			value += 4;
		if ((request.attributes.valueMask & 0x00000004) != 0)
			value += 8;
		if ((request.attributes.valueMask & 0x00000008) != 0)
			value += 4;
		if ((request.attributes.valueMask & 0x00000010) != 0)
			value += 8;
		if ((request.attributes.valueMask & 0x00000020) != 0)
			value += 4;
		// Any bit above the six defined ones means a pad list follows, so pad must then be
		// non-null. With mask 0x41 and a 2-word pad the size is 12+4+8 = 24.
		if ((request.attributes.valueMask & 0xFFFFFFC0) != 0)
			value += 4*request.pad.length;
		return value;
	}
	
	public static SyncCreateAlarmRequestEnvelope create(int clientIndex, long sequenceNumber, RawALARM alarm, RawALARM_ATTRIBUTES attributes, int[] pad)
	{
		RawSyncCreateAlarmRequest request = new RawSyncCreateAlarmRequest(clientIndex, sequenceNumber, alarm, attributes, pad);
		return new SyncCreateAlarmRequestEnvelope(request);
	}
	
	/**
	 * Fields are read in rising bit order, the same order writeBody uses, and fields whose bit is
	 * clear stay null or zero. The length parameter is used only to size the pad list.
	 */
	public static SyncCreateAlarmRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException
	{
		int alarm_xid = buffer.getCARD32asInt();
		RawALARM alarm = new RawALARM(alarm_xid);
		int attributes_valueMask = buffer.getCARD32asInt();
		RawCOUNTER attributes_counter = null;
		if ((attributes_valueMask & 0x00000001) != 0)
		{
			int attributes_counter_xid = buffer.getCARD32asInt();
			attributes_counter = new RawCOUNTER(attributes_counter_xid);
		}
		int attributes_valueType = 0;
		if ((attributes_valueMask & 0x00000002) != 0)
			attributes_valueType = buffer.getCARD32asInt();
		RawINT64 attributes_value = null;
		if ((attributes_valueMask & 0x00000004) != 0)
		{
			// A 64-bit value arrives as a signed high word followed by an unsigned low word.
			int attributes_value_hiWord = buffer.getINT32();
			int attributes_value_loWord = buffer.getCARD32asInt();
			attributes_value = new RawINT64(attributes_value_hiWord, attributes_value_loWord);
		}
		int attributes_testType = 0;
		if ((attributes_valueMask & 0x00000008) != 0)
			attributes_testType = buffer.getCARD32asInt();
		RawINT64 attributes_delta = null;
		if ((attributes_valueMask & 0x00000010) != 0)
		{
			int attributes_delta_hiWord = buffer.getINT32();
			int attributes_delta_loWord = buffer.getCARD32asInt();
			attributes_delta = new RawINT64(attributes_delta_hiWord, attributes_delta_loWord);
		}
		int attributes_events = 0;
		if ((attributes_valueMask & 0x00000020) != 0)
			attributes_events = buffer.getCARD32asInt();
		RawALARM_ATTRIBUTES attributes = new RawALARM_ATTRIBUTES(attributes_valueMask, attributes_counter, attributes_valueType, attributes_value, attributes_testType, attributes_delta, attributes_events);
		int[] pad = null;
		if ((attributes.valueMask & 0xFFFFFFC0) != 0)
		{
			// getPadLength takes the request length and the attributes already read, so the pad
			// list can only be sized after they are built.
			pad = new int[RawSyncCreateAlarmRequest.getPadLength(length, attributes)];
			buffer.getLISTofINT32(pad);
		}
		RawSyncCreateAlarmRequest request = new RawSyncCreateAlarmRequest(clientIndex, sequenceNumber, alarm, attributes, pad);
		return new SyncCreateAlarmRequestEnvelope(request);
	}
	
	/**
	 * Precondition: counter, value and delta must be non-null whenever their bit is set, or a
	 * NullPointerException is thrown. pad must be non-null when any bit above 0x20 is set.
	 */
	public static void writeBody(RawSyncCreateAlarmRequest request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.alarm.xid);
		buffer.putCARD32asInt(request.attributes.valueMask);
		if ((request.attributes.valueMask & 0x00000001) != 0)
			buffer.putCARD32asInt(request.attributes.counter.xid);
		if ((request.attributes.valueMask & 0x00000002) != 0)
			buffer.putCARD32asInt(request.attributes.valueType);
		if ((request.attributes.valueMask & 0x00000004) != 0)
		{
			buffer.putINT32(request.attributes.value.hiWord);
			buffer.putCARD32asInt(request.attributes.value.loWord);
		}
		if ((request.attributes.valueMask & 0x00000008) != 0)
			buffer.putCARD32asInt(request.attributes.testType);
		if ((request.attributes.valueMask & 0x00000010) != 0)
		{
			buffer.putINT32(request.attributes.delta.hiWord);
			buffer.putCARD32asInt(request.attributes.delta.loWord);
		}
		if ((request.attributes.valueMask & 0x00000020) != 0)
			buffer.putCARD32asInt(request.attributes.events);
		if ((request.attributes.valueMask & 0xFFFFFFC0) != 0)
			buffer.putLISTofINT32(request.pad);
	}
	
	/**
	 * Must read exactly what encode writes, in the same order, since each one-bit flag tells which
	 * width of value follows it. The client index comes from the forwarder's client state, not
	 * from the stream.
	 */
	public static SyncCreateAlarmRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int length = buffer.decodeLength();
		int alarm_xid;
		// A flag of 1 means a full 32-bit ID follows, and 0 means the ID was sent in 29 bits.
		if (buffer.readLowOrderNBits(1) == 1)
			alarm_xid = buffer.decodeCARD32asInt(32);
		else
			alarm_xid = buffer.decodeCARD32asInt(29);
		RawALARM alarm = new RawALARM(alarm_xid);
		int attributes_valueMask;
		if (buffer.readLowOrderNBits(1) == 1)
			attributes_valueMask = buffer.decodeCARD32asInt(32);
		else
			attributes_valueMask = buffer.decodeCARD32asInt(6);
		RawCOUNTER attributes_counter = null;
		if ((attributes_valueMask & 0x00000001) != 0)
		{
			int attributes_counter_xid;
			if (buffer.readLowOrderNBits(1) == 1)
				attributes_counter_xid = buffer.decodeCARD32asInt(32);
			else
				attributes_counter_xid = buffer.decodeCARD32asInt(29);
			attributes_counter = new RawCOUNTER(attributes_counter_xid);
		}
		int attributes_valueType = 0;
		if ((attributes_valueMask & 0x00000002) != 0)
			attributes_valueType = buffer.decodeENUMasInt(SyncValueType.class);
		RawINT64 attributes_value = null;
		if ((attributes_valueMask & 0x00000004) != 0)
		{
			int attributes_value_hiWord = buffer.decodeINT32();
			int attributes_value_loWord = buffer.decodeCARD32asInt();
			attributes_value = new RawINT64(attributes_value_hiWord, attributes_value_loWord);
		}
		int attributes_testType = 0;
		if ((attributes_valueMask & 0x00000008) != 0)
			attributes_testType = buffer.decodeENUMasInt(SyncTestType.class);
		RawINT64 attributes_delta = null;
		if ((attributes_valueMask & 0x00000010) != 0)
		{
			int attributes_delta_hiWord = buffer.decodeINT32();
			int attributes_delta_loWord = buffer.decodeCARD32asInt();
			attributes_delta = new RawINT64(attributes_delta_hiWord, attributes_delta_loWord);
		}
		int attributes_events = 0;
		if ((attributes_valueMask & 0x00000020) != 0)
			attributes_events = buffer.decodeENUMasInt(XBoolean.class);
		RawALARM_ATTRIBUTES attributes = new RawALARM_ATTRIBUTES(attributes_valueMask, attributes_counter, attributes_valueType, attributes_value, attributes_testType, attributes_delta, attributes_events);
		int[] pad = null;
		if ((attributes.valueMask & 0xFFFFFFC0) != 0)
		{
			pad = buffer.decodeLISTofINT32(RawSyncCreateAlarmRequest.getPadLength(length, attributes));
		}
		RawSyncCreateAlarmRequest request = new RawSyncCreateAlarmRequest(clientCache.index, sequenceNumber, alarm, attributes, pad);
		return new SyncCreateAlarmRequestEnvelope(request);
	}
	
	public static void encode(RawSyncCreateAlarmRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// Length in 4-byte units, so 24 bytes gives 6. decode reads it back to size the pad list.
		int length = getSize(request) >> 2;
		buffer.encodeLength(length);
		// An ID with any of its top three bits set does not fit in 29 bits, so it is sent in full
		// behind flag 1. For example, 0x20000001 takes the long form and 0x1FFFFFFF the short one.
		if ((request.alarm.xid & 0xE0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.alarm.xid, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.alarm.xid, 29);
		}
		// This is the same test as the pad check: only masks with bits beyond the six flags need
		// all 32 bits.
		if ((request.attributes.valueMask & 0xFFFFFFC0) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.attributes.valueMask, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.attributes.valueMask, 6);
		}
		if ((request.attributes.valueMask & 0x00000001) != 0)
		{
			if ((request.attributes.counter.xid & 0xE0000000) != 0)
			{
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.attributes.counter.xid, 32);
			}
			else
			{
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.attributes.counter.xid, 29);
			}
		}
		// Enum-typed fields go through encodeENUMasInt with their enum class, which must match the
		// class decode passes to decodeENUMasInt.
		if ((request.attributes.valueMask & 0x00000002) != 0)
			buffer.encodeENUMasInt(request.attributes.valueType, SyncValueType.class);
		if ((request.attributes.valueMask & 0x00000004) != 0)
		{
			buffer.encodeINT32(request.attributes.value.hiWord);
			buffer.encodeCARD32asInt(request.attributes.value.loWord);
		}
		if ((request.attributes.valueMask & 0x00000008) != 0)
			buffer.encodeENUMasInt(request.attributes.testType, SyncTestType.class);
		if ((request.attributes.valueMask & 0x00000010) != 0)
		{
			buffer.encodeINT32(request.attributes.delta.hiWord);
			buffer.encodeCARD32asInt(request.attributes.delta.loWord);
		}
		if ((request.attributes.valueMask & 0x00000020) != 0)
			buffer.encodeENUMasInt(request.attributes.events, XBoolean.class);
		if ((request.attributes.valueMask & 0xFFFFFFC0) != 0)
			buffer.encodeLISTofINT32(request.pad);
	}
	
	/**
	 * Dispatches to the static methods above, and its readBody ignores the detail byte.
	 */
	public static final IRequestFactory<RawSyncCreateAlarmRequest> factory = new IRequestFactory<RawSyncCreateAlarmRequest>() {
		public @Override OpCode getMajorOpCode()
		{
			return OpCode.SYNC;
		}
		public @Override Enum<?> getMinorOpCode()
		{
			return SyncOpCode.SyncCreateAlarm;
		}
		public @Override boolean hasSequenceNumber()
		{
			return true;
		}
		public @Override boolean isSynchronous()
		{
			return false;
		}
		
		public @Override SyncCreateAlarmRequestEnvelope create(RawSyncCreateAlarmRequest request)
		{
			return new SyncCreateAlarmRequestEnvelope(request);
		}
		
		public @Override SyncCreateAlarmRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			return SyncCreateAlarmRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}
		
		public @Override SyncCreateAlarmRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return SyncCreateAlarmRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		// Rewrites the alarm ID, and the counter ID when its bit is set, through the translator,
		// and takes the client index and sequence number from it. The value, delta and pad objects
		// are passed on from the source request rather than rebuilt.
		public @Override RawSyncCreateAlarmRequest translate(RawSyncCreateAlarmRequest request, ITranslator translator)
		{
			int alarm_xid;
			alarm_xid = translator.translateXID(request.alarm.xid);
			RawALARM alarm = new RawALARM(alarm_xid);
			RawCOUNTER counter_xid = null;
			if ((request.attributes.valueMask & 0x00000001) != 0)
			{
				int counter = translator.translateXID(request.attributes.counter.xid);
				counter_xid = new RawCOUNTER(counter);
			}
			RawALARM_ATTRIBUTES attributes = new RawALARM_ATTRIBUTES(request.attributes.valueMask, counter_xid, request.attributes.valueType, request.attributes.value, request.attributes.testType, request.attributes.delta, request.attributes.events);
			return new RawSyncCreateAlarmRequest(translator.getClientIndex(), translator.getSequenceNumber(), alarm, attributes, request.pad);
		}
	};
	
	public SyncCreateAlarmRequestEnvelope(RawSyncCreateAlarmRequest request)
	{
		super(request);
	}
	
	public @Override int getSize()
	{
		return getSize(request);
	}
	
	public @Override void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// getSize includes 4 header bytes that writeBody(request, buffer) does not write, so the
		// body needs exactly getSize minus 4.
		int size = (getSize(request) - 4);
		XByteBuffer buffer = output.need(size);
		writeBody(request, buffer);
	}
	
	public @Override void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
