/*
 * Wraps an X ConvertSelection request so it can be read from and written to the plain wire format,
 * compressed and decompressed against per-client caches, and rebuilt during playback. The static
 * factory links the opcode to these paths. readBody and writeBody move five 32-bit fields in a
 * fixed order. decode and encode must stay exact mirrors, because both sides read and update the
 * same window, atom and timestamp caches in the same sequence. The instance methods only delegate
 * to the static helpers, passing the wrapped request.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawConvertSelectionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Request envelope for the ConvertSelection request.
 *
 *
 */
final public class ConvertSelectionRequestEnvelope extends XRequestEnvelope<RawConvertSelectionRequest>{

	/**
	 * Shared factory that reports ConvertSelection as the major opcode, with no minor opcode, a
	 * sequence number and asynchronous handling, and routes creation, reading, decoding and
	 * translation to this class.
	 */
	public final static IRequestFactory<RawConvertSelectionRequest> factory = new IRequestFactory<RawConvertSelectionRequest>(){

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.CONVERT_SELECTION;
		}

		@Override
		public Enum getMinorOpCode() {
			//  There is no minor opcode.
			return null;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public boolean isSynchronous() {
			return false;
		}

		@Override
		public ConvertSelectionRequestEnvelope create(RawConvertSelectionRequest body) {
			return new ConvertSelectionRequestEnvelope(body);
		}

		@Override
		public ConvertSelectionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException {
			// The detail byte and the length are ignored, because this body always has the same
			// fixed size.
			return ConvertSelectionRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
		}

		@Override
		public ConvertSelectionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer in) {
			return ConvertSelectionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, in);
		}

		@Override
		public RawConvertSelectionRequest translate(RawConvertSelectionRequest request, ITranslator translator) {
			// The window id goes through translateXID, while selection, target and property go
			// through translateAtom. The rebuilt request takes its client index and sequence
			// number from the translator, not from the original request.
			RawWINDOW window = new RawWINDOW(translator.translateXID(request.window.xid));
			RawATOM selection = new RawATOM(translator.translateAtom(request.selection.value));
			RawATOM target = new RawATOM(translator.translateAtom(request.target.value));
			RawATOM property = new RawATOM(translator.translateAtom(request.property.value));
			// The timestamp is not translated; the original timestamp object is reused as is.
			return new RawConvertSelectionRequest(translator.getClientIndex(), translator.getSequenceNumber(), window, selection, target, property, request.timestamp);
		}
		
	};

	/**
	 * Factory method
	 *
	 * @param clientIndex
	 * @param sequenceNumber
	 * @param window
	 * @param selection
	 * @param target
	 * @param property
	 * @param timestamp
	 * @return
	 */
	public static ConvertSelectionRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW window, RawATOM selection, RawATOM target, RawATOM property, RawTIMESTAMP timestamp) {
		return new ConvertSelectionRequestEnvelope(new RawConvertSelectionRequest(clientIndex, sequenceNumber, window, selection, target, property, timestamp));
	}

	/**
	 * Read the body of the request.
	 *
	 * @param clientIndex
	 * @param sequenceNumber
	 * @param buffer
	 * @return
	 */
	public static ConvertSelectionRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		// Fields are read as window, selection, target, property and timestamp, one CARD32 each,
		// for 20 bytes in total. writeBody must keep exactly this order.
		RawWINDOW window = new RawWINDOW(buffer.getCARD32asInt());
		RawATOM selection = new RawATOM(buffer.getCARD32asInt());
		RawATOM target = new RawATOM(buffer.getCARD32asInt());
		RawATOM property = new RawATOM(buffer.getCARD32asInt());
		RawTIMESTAMP timestamp = new RawTIMESTAMP(buffer.getCARD32asInt());
		return new ConvertSelectionRequestEnvelope(new RawConvertSelectionRequest(clientIndex,sequenceNumber, window, selection, target, property, timestamp));
	}

	/**
	 * Write the body of the request.
	 *
	 * @param request
	 * @param buffer
	 */
	public static void writeBody(RawConvertSelectionRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.window.xid);
		buffer.putCARD32asInt(request.selection.value);
		buffer.putCARD32asInt(request.target.value);
		buffer.putCARD32asInt(request.property.value);
		buffer.putCARD32asInt(request.timestamp.value);
	}

	/**
	 * Decode the body of an ConvertSelection request.
	 *
	 * @param sequenceNumber
	 * @param requestCache
	 * @param clientCache
	 * @param buffer
	 * @return
	 */
	public static ConvertSelectionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// A single flag bit chooses the width: 1 means the window id was encoded in 32 bits, 0
		// means 29 bits. Both branches use windowCache, so the cache state stays in step with
		// encode.
		int xid = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		RawWINDOW window = new RawWINDOW(xid);
		// Each atom has its own named int cache of size 8. encode uses the same names and
		// arguments in the same order, so changing one side alone would put the two ends out of
		// step.
		RawATOM selection = new RawATOM(buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("convertSelectionSelectionAtomCache", 8), 32, 7));
		RawATOM target = new RawATOM(buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("convertSelectionTargetAtomCache", 8), 32, 7));
		RawATOM property = new RawATOM(buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("convertSelectionPropertyAtomCache", 8), 32, 7));
		RawTIMESTAMP timestamp = new RawTIMESTAMP(buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32));
		// The client index comes from clientCache.index because it is not carried in the
		// compressed stream.
		RawConvertSelectionRequest raw = new RawConvertSelectionRequest(clientCache.index, sequenceNumber, window, selection, target, property, timestamp);
		return new ConvertSelectionRequestEnvelope(raw);
	}

	/**
	 * Encode an ConvertSelection request.
	 * 
	 * @param request
	 * @param clientCache
	 * @param requestCache
	 * @param buffer
	 */
	public static void encode(RawConvertSelectionRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// The mask 0xE0000000 tests the top three bits. For example, 0x00400001 has them clear, so
		// the flag is 0 and 29 bits are written. 0x20000000 sets one of them, so the flag is 1 and
		// 32 bits are written.
		if ((request.window.xid & 0xE0000000) !=0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
		}
		// The atom caches are used in the order selection, target, property, matching decode.
		buffer.encodeCARD32asInt(request.selection.value, clientCache.requestCache.getIntCache("convertSelectionSelectionAtomCache", 8), 32, 7);
		buffer.encodeCARD32asInt(request.target.value, clientCache.requestCache.getIntCache("convertSelectionTargetAtomCache", 8), 32, 7);
		buffer.encodeCARD32asInt(request.property.value, clientCache.requestCache.getIntCache("convertSelectionPropertyAtomCache", 8), 32, 7);
		// The timestamp uses the shared commonCache.timestampCache, not a cache specific to this
		// request.
		buffer.encodeCARD32asInt(request.timestamp.value, clientCache.requestCache.commonCache.timestampCache, 32);
	}

	public ConvertSelectionRequestEnvelope(RawConvertSelectionRequest request) {
		super(request);
	}

	/**
	 *  24 bytes
	 */
	@Override
	public int getSize() {
		// 24 bytes is the 20-byte body that writeBody reserves plus 4 bytes that this class does
		// not write.
		return 24;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves 20 bytes, one CARD32 for each of the five fields, before the static writer
		// fills them.
		XByteBuffer out = buffer.need(20);
		ConvertSelectionRequestEnvelope.writeBody(request, out);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// Delegates to the static encoder with the wrapped request, so the instance and static
		// paths produce identical bits.
		ConvertSelectionRequestEnvelope.encode(request, clientCache, requestCache, buffer);
	}
}
