/*
 * Converts a SYNC ChangeCounter request, made of a counter XID and a 64-bit value, between its raw
 * record, a fixed 12-byte wire body and a compact bit-level encoding, and remaps the counter for
 * replay. The factory routes wire bytes to readBody, compressed input to decode and replay
 * rewriting to translate; instances write themselves out through writeBody or encode. The body has
 * no optional parts, so its size is constant and the compact form carries no length.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncChangeCounterRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncChangeCounterRequestEnvelope extends XRequestEnvelope<RawSyncChangeCounterRequest> {

	/**
	 * Registered as sequenced and not synchronous; because the body size is fixed, its readBody
	 * drops both the detail byte and the byte length.
	 */
	public static final IRequestFactory<RawSyncChangeCounterRequest> factory = new IRequestFactory<RawSyncChangeCounterRequest>() {

		public OpCode getMajorOpCode() {
			return OpCode.SYNC;
		}

		public Enum getMinorOpCode() {
			return SyncOpCode.SyncChangeCounter;
		}

		public boolean hasSequenceNumber() {
			return true;
		}

		public boolean isSynchronous() {
			return false;
		}

		public SyncChangeCounterRequestEnvelope create(RawSyncChangeCounterRequest request) {
			return new SyncChangeCounterRequestEnvelope(request);
		}

		public SyncChangeCounterRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int dataLengthInBytes, XByteBuffer buffer) throws ErrorException {
			return SyncChangeCounterRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		public SyncChangeCounterRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return SyncChangeCounterRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Only the counter XID is remapped; the value is carried over, and the client index and
		// sequence number come from the translator.
		public RawSyncChangeCounterRequest translate(RawSyncChangeCounterRequest request, ITranslator translator) {
			final int counter = translator.translateXID(request.counter.xid);
			final RawCOUNTER rawcounter = new RawCOUNTER(counter);
			return new RawSyncChangeCounterRequest(translator.getClientIndex(), translator.getSequenceNumber(), rawcounter, request.value);
		}

	};

	public static SyncChangeCounterRequestEnvelope create(int clientIndex, long sequenceNumber, RawCOUNTER counter, RawINT64 value) {
		RawSyncChangeCounterRequest request = new RawSyncChangeCounterRequest(clientIndex, sequenceNumber, counter, value);
		return new SyncChangeCounterRequestEnvelope(request);
	}

	/**
	 * Reads the counter XID, then the value as a signed high word and an unsigned low word, the
	 * order writeBody must also use.
	 */
	public static SyncChangeCounterRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		final int counterID = buffer.getCARD32asInt();
		final RawCOUNTER counter = new RawCOUNTER(counterID);
		final int hiWord = buffer.getINT32();
		final int loWord = buffer.getCARD32asInt();
		final RawINT64 value = new RawINT64(hiWord, loWord);
		RawSyncChangeCounterRequest request = new RawSyncChangeCounterRequest(clientIndex, sequenceNumber, counter, value);
		return new SyncChangeCounterRequestEnvelope(request);
	}

	public static void writeBody(RawSyncChangeCounterRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.counter.xid);
		buffer.putINT32(request.value.hiWord);
		buffer.putCARD32asInt(request.value.loWord);
	}

	/**
	 * Mirrors encode field by field and takes the client index from clientCache instead of the
	 * stream.
	 */
	public static SyncChangeCounterRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int counterID = 0;
		// A 1 flag means the counter XID was sent in full 32 bits; a 0 flag means it fit in 29.
		if (buffer.readLowOrderNBits(1) == 1) {
			counterID = buffer.decodeCARD32asInt(32);
		} else {
			counterID = buffer.decodeCARD32asInt(29);
		}
		final RawCOUNTER counter = new RawCOUNTER(counterID);
		final int hiWord = buffer.decodeINT32();
		final int loWord = buffer.decodeCARD32asInt();
		final RawINT64 value = new RawINT64(hiWord, loWord);
		RawSyncChangeCounterRequest request = new RawSyncChangeCounterRequest(clientCache.index, sequenceNumber, counter, value);
		return new SyncChangeCounterRequestEnvelope(request);
	}

	/**
	 * Example: counter XID 0x00200003 leaves the top three bits clear, so it is sent as a 0 flag
	 * plus 29 bits; 0xE0000001 is sent as a 1 flag plus 32 bits.
	 */
	public static void encode(RawSyncChangeCounterRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		if ((request.counter.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.counter.xid, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.counter.xid, 29);
		}
		// The value follows as high word, then low word, the order decode reads them in.
		buffer.encodeINT32(request.value.hiWord);
		buffer.encodeCARD32asInt(request.value.loWord);
	}

	public SyncChangeCounterRequestEnvelope(RawSyncChangeCounterRequest request) {
		super(request);
	}

	/**
	 * Constant: the 12-byte body of counter XID and 8-byte value, plus 4 bytes that writeBody does
	 * not write.
	 */
	public int getSize() {
		return 16;
	}

	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Counter XID (4 bytes) plus the 64-bit value (8 bytes); the other 4 of getSize's 16 are
		// not written here.
		final int size = 12;
		XByteBuffer buffer = output.need(size);
		writeBody(request, buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

}
