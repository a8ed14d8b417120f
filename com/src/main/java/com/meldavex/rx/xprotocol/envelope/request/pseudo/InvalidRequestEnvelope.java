/*
 * Represents a pseudo-request that records a rejected request: its length, opcode, detail byte,
 * error code, big-request flag, error value and a text message. Static methods hold each format:
 * the raw wire body read and written field by field, the compressed stream coded against caches in
 * the client's request cache, and a replay copy. The factory and the instance overrides delegate
 * to these static methods. getSize derives the total length from the message, and writeBody uses
 * that total to reserve the body.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawInvalidRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class InvalidRequestEnvelope extends XRequestEnvelope<RawInvalidRequest> {
	public final static IRequestFactory<RawInvalidRequest> factory = new IRequestFactory<RawInvalidRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.PSEUDO_REQUEST;
		}

		@Override
		public Enum getMinorOpCode() {
			return PseudoRequestsOpCode.PSEUDOInvalidRequest;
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
		public InvalidRequestEnvelope create(RawInvalidRequest request) {
			return new InvalidRequestEnvelope(request);
		}

		@Override
		public InvalidRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return InvalidRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}

		@Override
		public InvalidRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return InvalidRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}


		@Override
		public RawInvalidRequest translate(RawInvalidRequest request, ITranslator translator) {
			// Copies every recorded field unchanged and takes only the client index and sequence
			// number from the translator.
			RawInvalidRequest newRequest = new RawInvalidRequest(translator.getClientIndex(), translator.getSequenceNumber(),
					request.requestLength, request.requestOpCodeNum, request.requestDetail, request.errorCodeNum,
					request.isBigRequestLength, request.errorValue, request.messageLength, request.message);
			return newRequest;
		}

	};
	
	/**
	 * 20 fixed bytes (16 body bytes before the message plus 4 not written by writeBody), followed
	 * by the message and its padding; for example, a 5-character message gives 25 plus pad(5).
	 * This counts message.length() while the wire carries messageLength, so the two are expected
	 * to match.
	 */
	public static int getSize(RawInvalidRequest request) {

		int size = 20;

		size += request.message.length(); // message

		size += XByteBuffer.pad(request.message.length());
		return size;
	}

	public static InvalidRequestEnvelope create(int clientIndex, long sequenceNumber, int requestLength, int requestOpCodeNum, byte requestDetail, int errorCodeNum, int isBigRequestLength, int errorValue, int messageLength, String message) {
		RawInvalidRequest request = new RawInvalidRequest(clientIndex, sequenceNumber, requestLength, requestOpCodeNum, requestDetail, errorCodeNum, isBigRequestLength, errorValue, messageLength, message);
		return new InvalidRequestEnvelope(request);
	}

	public static InvalidRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
		int requestLength = buffer.getCARD32asInt();
		int requestOpCodeNum = buffer.getCARD8asInt();
		byte requestDetail = buffer.getINT8();
		int errorCodeNum = buffer.getCARD8asInt();
		int isBigRequestLength = buffer.getCARD8asInt();
		int errorValue = buffer.getINT32();
		// messageLength taken from the body decides how many message bytes are read. The two pad
		// bytes after it bring the fixed part to 16 bytes.
		int messageLength = buffer.getCARD16();
		buffer.skipPAD8(2);

		String message = buffer.getSTRING8(messageLength, true);

		RawInvalidRequest request = new RawInvalidRequest(clientIndex, sequenceNumber, requestLength, requestOpCodeNum, requestDetail, errorCodeNum, isBigRequestLength, errorValue, messageLength, message);

		return new InvalidRequestEnvelope(request);
	}

	/**
	 * Writes fields in exactly the order readBody reads them. The message text comes from the
	 * string, while its length field comes from messageLength.
	 */
	public static void writeBody(RawInvalidRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.requestLength);
		buffer.putCARD8asInt(request.requestOpCodeNum);
		buffer.putINT8(request.requestDetail);
		buffer.putCARD8asInt(request.errorCodeNum);
		buffer.putCARD8asInt(request.isBigRequestLength);
		buffer.putINT32(request.errorValue);

		buffer.putCARD16(request.messageLength);
		buffer.putPAD8(2);
		buffer.putSTRING8(request.message, true);
	}

	public static InvalidRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// requestLength and messageLength are coded against caches named after each field. encode
		// uses the same names and arguments, so both ends look up matching caches. The client
		// index comes from clientCache, and requestCache is not read.
		int requestLength = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawInvalidRequest.requestLength", 0, 5), 32, 5);
		int requestOpCodeNum = buffer.decodeCARD8asInt();
		byte requestDetail = buffer.decodeINT8();
		int errorCodeNum = buffer.decodeENUMasInt(ErrorCode.class);
		int isBigRequestLength = buffer.decodeENUMasInt(XBoolean.class);
		int errorValue = buffer.decodeINT32();

		int messageLength = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawInvalidRequest.messageLength", 0, 8), 16, 8);
		// The message is decoded with the length just decoded, so messageLength must come first in
		// the stream.
		String message = buffer.decodeString(messageLength);

		RawInvalidRequest request = new RawInvalidRequest(clientCache.index, sequenceNumber, requestLength, requestOpCodeNum, requestDetail, errorCodeNum, isBigRequestLength, errorValue, messageLength, message);

		return new InvalidRequestEnvelope(request);
	}

	/**
	 * Must mirror decode field for field, in the same order and with the same cache names. Any
	 * change to one side needs the same change on the other.
	 */
	public static void encode(RawInvalidRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(request.requestLength, clientCache.requestCache.getIntCache("RawInvalidRequest.requestLength", 0, 5), 32, 5);
		buffer.encodeCARD8asInt(request.requestOpCodeNum);
		buffer.encodeINT8(request.requestDetail);
		buffer.encodeENUMasInt(request.errorCodeNum, ErrorCode.class);
		buffer.encodeENUMasInt(request.isBigRequestLength, XBoolean.class);
		buffer.encodeINT32(request.errorValue);

		buffer.encodeCARD16(request.messageLength, clientCache.requestCache.getShortCache("RawInvalidRequest.messageLength", 0, 8), 16, 8);
		buffer.encodeString(request.message);
	}

	public InvalidRequestEnvelope(RawInvalidRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		return getSize(request);
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Subtracts the 4 bytes this method does not write. For a 5-character message, 16 + 5 +
		// pad(5) bytes are reserved.
		int size = getSize(request);
		size -= 4;
		
		XByteBuffer buffer = output.need(size);
		
		writeBody(request,buffer);

	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

}
