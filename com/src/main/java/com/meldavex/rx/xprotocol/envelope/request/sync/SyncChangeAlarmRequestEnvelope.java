/*
 * Converts a SYNC ChangeAlarm request between its raw record, the X wire body and a compact
 * bit-level encoding, and rewrites its XIDs for replay. The factory routes wire bytes to readBody,
 * compressed input to decode and replay rewriting to translate, while instances write themselves
 * out through writeBody or encode. Every path walks the six valueMask bits in one fixed order:
 * counter, value type, value, test type, delta, events. Each optional field is present only when
 * its bit is set, and any bit above the sixth adds a trailing list of int pad words. getSize,
 * readBody, writeBody, decode and encode must all keep this order, or reading and writing fall out
 * of step.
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
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncChangeAlarmRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncTestType;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncValueType;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Holds one RawSyncChangeAlarmRequest in the inherited request field; the instance methods pass it
 * to the static versions below.
 */
public final class SyncChangeAlarmRequestEnvelope extends XRequestEnvelope<RawSyncChangeAlarmRequest> {

	/**
	 * Registers the request under major opcode SYNC and minor SyncChangeAlarm as sequenced and not
	 * synchronous; its readBody drops the detail byte but forwards the byte length, which readBody
	 * needs to size the pad.
	 */
	public static final IRequestFactory<RawSyncChangeAlarmRequest> factory = new IRequestFactory<RawSyncChangeAlarmRequest>() {

		public OpCode getMajorOpCode() {
			return OpCode.SYNC;
		}

		public Enum getMinorOpCode() {
			return SyncOpCode.SyncChangeAlarm;
		}

		public boolean hasSequenceNumber() {
			return true;
		}

		public boolean isSynchronous() {
			return false;
		}

		public SyncChangeAlarmRequestEnvelope create(RawSyncChangeAlarmRequest request) {
			return new SyncChangeAlarmRequestEnvelope(request);
		}

		public SyncChangeAlarmRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int dataLengthInBytes, XByteBuffer buffer) throws ErrorException {
			return SyncChangeAlarmRequestEnvelope.readBody(clientIndex, sequenceNumber, dataLengthInBytes, buffer);
		}

		public SyncChangeAlarmRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return SyncChangeAlarmRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Builds a new request for replay: the alarm XID is always mapped through the translator,
		// client index and sequence number come from the translator, and the other attribute
		// fields and the pad are carried over as they are.
		public RawSyncChangeAlarmRequest translate(RawSyncChangeAlarmRequest request, ITranslator translator) {
			final int alarm = translator.translateXID(request.alarm.xid);
			final RawALARM rawalarm = new RawALARM(alarm);
			RawCOUNTER counter = null;
			// counter is null unless mask bit 1 is set, as readBody and decode leave it, so
			// reading its xid without this check would fail.
			if ((request.attributes.valueMask & 1) != 0) {
				counter = new RawCOUNTER(translator.translateXID(request.attributes.counter.xid));
			}
			final RawALARM_ATTRIBUTES attr = new RawALARM_ATTRIBUTES(request.attributes.valueMask, counter, request.attributes.valueType, request.attributes.value, request.attributes.testType, request.attributes.delta, request.attributes.events);
			return new RawSyncChangeAlarmRequest(translator.getClientIndex(), translator.getSequenceNumber(), rawalarm, attr, request.pad);
		}

	};

	/**
	 * Returns the whole request size in bytes: 12 fixed bytes, plus 4 for each 32-bit field and 8
	 * for each 64-bit field whose mask bit is set. Example: mask 0x05 (counter and value) gives 12
	 * + 4 + 8 = 24 bytes, which encode sends as 6 words.
	 */
	public static int getSize(RawSyncChangeAlarmRequest request) {
		int size = 12;
		if ((request.attributes.valueMask & 1) != 0) {
			size += 4;
		}
		if ((request.attributes.valueMask & 2) != 0) {
			size += 4;
		}
		if ((request.attributes.valueMask & 4) != 0) {
			size += 8;
		}
		if ((request.attributes.valueMask & 8) != 0) {
			size += 4;
		}
		if ((request.attributes.valueMask & 16) != 0) {
			size += 8;
		}
		if ((request.attributes.valueMask & 32) != 0) {
			size += 4;
		}
		// Mask bits above the six known ones mean pad words follow, so pad must be non-null
		// whenever such a bit is set.
		if ((request.attributes.valueMask & ~63) != 0) {
			size += 4 * request.pad.length;
		}
		return size;
	}

	public static SyncChangeAlarmRequestEnvelope create(int clientIndex, long sequenceNumber, RawALARM alarm, RawALARM_ATTRIBUTES attributes, int[] pad) {
		RawSyncChangeAlarmRequest request = new RawSyncChangeAlarmRequest(clientIndex, sequenceNumber, alarm, attributes, pad);
		return new SyncChangeAlarmRequestEnvelope(request);
	}

	/**
	 * Reads the alarm XID and the value mask, then each field whose bit is set, in the fixed
	 * order; dataLengthInBytes is used only to work out the pad count, and pad stays null when no
	 * bit above the sixth is set.
	 */
	public static SyncChangeAlarmRequestEnvelope readBody(int clientIndex, long sequenceNumber, int dataLengthInBytes, XByteBuffer buffer) throws ErrorException {
		final int alarmID = buffer.getCARD32asInt();
		final RawALARM alarm = new RawALARM(alarmID);
		final int valueMask = buffer.getCARD32asInt();
		RawCOUNTER counter = null;
		if ((valueMask & 1) != 0) {
			counter = new RawCOUNTER(buffer.getCARD32asInt());
		}
		int valueType = 0;
		if ((valueMask & 2) != 0) {
			valueType = buffer.getCARD32asInt();
		}
		RawINT64 value = null;
		if ((valueMask & 4) != 0) {
			// A 64-bit value is read as a signed high word followed by an unsigned low word, the
			// same order writeBody, decode and encode use.
			final int hiWord = buffer.getINT32();
			final int loWord = buffer.getCARD32asInt();
			value = new RawINT64(hiWord, loWord);
		}
		int testType = 0;
		if ((valueMask & 8) != 0) {
			testType = buffer.getCARD32asInt();
		}
		RawINT64 delta = null;
		if ((valueMask & 16) != 0) {
			final int hiWord = buffer.getINT32();
			final int loWord = buffer.getCARD32asInt();
			delta = new RawINT64(hiWord, loWord);
		}
		int events = 0;
		if ((valueMask & 32) != 0) {
			events = buffer.getCARD32asInt();
		}
		final RawALARM_ATTRIBUTES attributes = new RawALARM_ATTRIBUTES(valueMask, counter, valueType, value, testType, delta, events);
		int[] pad = null;
		if ((attributes.valueMask & ~63) != 0) {
			pad = new int[RawSyncChangeAlarmRequest.getPadLength(dataLengthInBytes, attributes)];
			buffer.getLISTofINT32(pad);
		}
		RawSyncChangeAlarmRequest request = new RawSyncChangeAlarmRequest(clientIndex, sequenceNumber, alarm, attributes, pad);
		return new SyncChangeAlarmRequestEnvelope(request);
	}

	public static void writeBody(RawSyncChangeAlarmRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.alarm.xid);
		buffer.putCARD32asInt(request.attributes.valueMask);
		if ((request.attributes.valueMask & 1) != 0) {
			buffer.putCARD32asInt(request.attributes.counter.xid);
		}
		if ((request.attributes.valueMask & 2) != 0) {
			buffer.putCARD32asInt(request.attributes.valueType);
		}
		if ((request.attributes.valueMask & 4) != 0) {
			buffer.putINT32(request.attributes.value.hiWord);
			buffer.putCARD32asInt(request.attributes.value.loWord);
		}
		if ((request.attributes.valueMask & 8) != 0) {
			buffer.putCARD32asInt(request.attributes.testType);
		}
		if ((request.attributes.valueMask & 16) != 0) {
			buffer.putINT32(request.attributes.delta.hiWord);
			buffer.putCARD32asInt(request.attributes.delta.loWord);
		}
		if ((request.attributes.valueMask & 32) != 0) {
			buffer.putCARD32asInt(request.attributes.events);
		}
		if ((request.attributes.valueMask & ~63) != 0) {
			buffer.putLISTofINT32(request.pad);
		}
	}

	/**
	 * Reverses encode: each value is read with the same flag bits and widths that encode chose, so
	 * the read order here must match encode exactly; the client index comes from clientCache, not
	 * the stream.
	 */
	public static SyncChangeAlarmRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// The length comes first because encode writes it first; here it only sizes the pad list.
		final int length = buffer.decodeLength();
		int alarmID = 0;
		// A 1 flag means the XID had one of its top three bits set and was sent in full 32 bits; a
		// 0 flag means it fit in 29 bits.
		if (buffer.readLowOrderNBits(1) == 1) {
			alarmID = buffer.decodeCARD32asInt(32);
		} else {
			alarmID = buffer.decodeCARD32asInt(29);
		}
		final RawALARM alarm = new RawALARM(alarmID);
		int valueMask = 0;
		// A 1 flag means mask bits beyond the low six are set and the full 32-bit mask follows;
		// otherwise only 6 bits were sent.
		if (buffer.readLowOrderNBits(1) == 1) {
			valueMask = buffer.decodeCARD32asInt(32);
		} else {
			valueMask = buffer.decodeCARD32asInt(6);
		}
		RawCOUNTER counter = null;
		if ((valueMask & 1) != 0) {
			int counterID = 0;
			if (buffer.readLowOrderNBits(1) == 1) {
				counterID = buffer.decodeCARD32asInt(32);
			} else {
				counterID = buffer.decodeCARD32asInt(29);
			}
			counter = new RawCOUNTER(counterID);
		}
		int valueType = 0;
		if ((valueMask & 2) != 0) {
			valueType = buffer.decodeENUMasInt(SyncValueType.class);
		}
		RawINT64 value = null;
		if ((valueMask & 4) != 0) {
			final int hiWord = buffer.decodeINT32();
			final int loWord = buffer.decodeCARD32asInt();
			value = new RawINT64(hiWord, loWord);
		}
		int testType = 0;
		if ((valueMask & 8) != 0) {
			testType = buffer.decodeENUMasInt(SyncTestType.class);
		}
		RawINT64 delta = null;
		if ((valueMask & 16) != 0) {
			final int hiWord = buffer.decodeINT32();
			final int loWord = buffer.decodeCARD32asInt();
			delta = new RawINT64(hiWord, loWord);
		}
		int events = 0;
		if ((valueMask & 32) != 0) {
			events = buffer.decodeENUMasInt(XBoolean.class);
		}
		final RawALARM_ATTRIBUTES attributes = new RawALARM_ATTRIBUTES(valueMask, counter, valueType, value, testType, delta, events);
		int[] pad = null;
		if ((attributes.valueMask & ~63) != 0) {
			pad = buffer.decodeLISTofINT32(RawSyncChangeAlarmRequest.getPadLength(length, attributes));
		}
		RawSyncChangeAlarmRequest request = new RawSyncChangeAlarmRequest(clientCache.index, sequenceNumber, alarm, attributes, pad);
		return new SyncChangeAlarmRequestEnvelope(request);
	}

	/**
	 * Writes the request to the compact stream: the length in 4-byte words first, then the alarm
	 * XID and the mask, each behind a one-bit width flag, then the masked fields in the same order
	 * as writeBody.
	 */
	public static void encode(RawSyncChangeAlarmRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		final int dataLengthInBytes = getSize(request);
		// Shifting right by 2 divides exactly by 4, since every term getSize adds is a multiple of
		// 4.
		final int dataLengthIn4ByteWords = dataLengthInBytes >> 2;
		buffer.encodeLength(dataLengthIn4ByteWords);
		// Example: XID 0x00400001 has none of the top three bits set, so it costs 1 + 29 bits;
		// 0x20000001 sets bit 29 and is sent as 1 + 32 bits.
		if ((request.alarm.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.alarm.xid, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.alarm.xid, 29);
		}
		// Example: mask 0x2F fits in 6 bits and is sent as 1 + 6 bits; mask 0x45 has bit 6 set, so
		// it goes out as 1 + 32 bits and the pad list follows at the end.
		if ((request.attributes.valueMask & ~63) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.attributes.valueMask, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.attributes.valueMask, 6);
		}
		if ((request.attributes.valueMask & 1) != 0) {
			if ((request.attributes.counter.xid & 0xE0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.attributes.counter.xid, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.attributes.counter.xid, 29);
			}
		}
		if ((request.attributes.valueMask & 2) != 0) {
			buffer.encodeENUMasInt(request.attributes.valueType, SyncValueType.class);
		}
		if ((request.attributes.valueMask & 4) != 0) {
			buffer.encodeINT32(request.attributes.value.hiWord);
			buffer.encodeCARD32asInt(request.attributes.value.loWord);
		}
		if ((request.attributes.valueMask & 8) != 0) {
			buffer.encodeENUMasInt(request.attributes.testType, SyncTestType.class);
		}
		if ((request.attributes.valueMask & 16) != 0) {
			buffer.encodeINT32(request.attributes.delta.hiWord);
			buffer.encodeCARD32asInt(request.attributes.delta.loWord);
		}
		if ((request.attributes.valueMask & 32) != 0) {
			buffer.encodeENUMasInt(request.attributes.events, XBoolean.class);
		}
		if ((request.attributes.valueMask & ~63) != 0) {
			buffer.encodeLISTofINT32(request.pad);
		}
	}

	public SyncChangeAlarmRequestEnvelope(RawSyncChangeAlarmRequest request) {
		super(request);
	}

	public int getSize() {
		return getSize(request);
	}

	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// getSize counts 4 bytes that the static writeBody does not write, because its base of 12
		// covers only 8 bytes of alarm and mask, so only the rest is reserved.
		final int size = getSize(request) - 4;
		XByteBuffer buffer = output.need(size);
		writeBody(request, buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

}
