/*
 * Converts the XKB GetKbdByName request between its raw object and two byte forms. The body holds
 * device spec, need, want and load fields, six names each preceded by its own one-byte length, and
 * trailing padding. readBody and writeBody use the plain XByteBuffer form, which has one extra pad
 * byte after load. decode and encode use the compressed XDecodeBuffer/XEncodeBuffer form, in which
 * need and want pass through per-client short caches and load is coded as an XBoolean enum. Both
 * forms keep the padding bytes in the request, so writers reproduce them. The static factory
 * exposes all of this behind IRequestFactory for the X_KEYBOARD major and XkbGetKbdByName minor
 * opcodes.
 */
package com.meldavex.rx.xprotocol.envelope.request.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGBNDetail;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetKbdByNameRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XkbGetKbdByNameRequestEnvelope extends XRequestEnvelope<RawXkbGetKbdByNameRequest> {
	/**
	 * Counts 18 fixed bytes: 14 body bytes (deviceSpec, need and want 2 each, load 1, pad 1, six
	 * length bytes) plus 4 bytes that writeBody does not write. It then adds each name's length()
	 * and the padding array length. Example: keymapName "abc", every other name empty and 1
	 * padding byte give 18 + 3 + 1 = 22. The strings are counted, not the *NameLength fields, so
	 * the two must agree for this size to match what writeBody puts.
	 */
	public static int getSize(RawXkbGetKbdByNameRequest request) {
		int size = 18;
			size += request.keymapName.length();

			size += request.keycodesName.length();

			size += request.typesName.length();

			size += request.compatName.length();

			size += request.symbolName.length();

			size += request.geometryName.length();

			size += request.padding.length;

		return size;
	}
	/// static factory.
	public final static IRequestFactory<RawXkbGetKbdByNameRequest> factory = new IRequestFactory<RawXkbGetKbdByNameRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.X_KEYBOARD;
		}

		@Override
		public Enum getMinorOpCode() {
			return XKeyboardOpCode.XkbGetKbdByName;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public boolean isSynchronous() {
			return true;
		}

		@Override
		public XkbGetKbdByNameRequestEnvelope create(RawXkbGetKbdByNameRequest header) {
			return new XkbGetKbdByNameRequestEnvelope(header);
		}

		@Override
		public XkbGetKbdByNameRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detailValue,
				int length, XByteBuffer buffer) throws ErrorException {
			// Unlike the fixed-size requests, the request length is forwarded to readBody.
			return XkbGetKbdByNameRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}

		@Override
		public XkbGetKbdByNameRequestEnvelope decode(long sequenceNumber,
				SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XkbGetKbdByNameRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawXkbGetKbdByNameRequest translate(RawXkbGetKbdByNameRequest request, ITranslator translator) {
			// Copies every field except client index and sequence number, which come from the
			// translator. The padding array is passed by reference, not copied.
			return new RawXkbGetKbdByNameRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.deviceSpec, request.need, request.want, request.load, request.keymapNameLength, request.keymapName, request.keycodesNameLength, request.keycodesName, request.typesNameLength, request.typesName, request.compatNameLength, request.compatName, request.symbolNameLength, request.symbolName, request.geometryNameLength, request.geometryName, request.padding);
		}
	};

	/**
	 * Public factory taking native types
	 */
	public static XkbGetKbdByNameRequestEnvelope create(
		int clientIndex,
		long sequenceNumber,
		RawDEVICE_SPEC deviceSpec, RawSETofGBNDetail need, RawSETofGBNDetail want, int load, int keymapNameLength, String keymapName, int keycodesNameLength, String keycodesName, int typesNameLength, String typesName, int compatNameLength, String compatName, int symbolNameLength, String symbolName, int geometryNameLength, String geometryName, byte[] padding) {

		RawXkbGetKbdByNameRequest header = new RawXkbGetKbdByNameRequest(
			clientIndex,
			sequenceNumber,
			deviceSpec, need, want, load, keymapNameLength, keymapName, keycodesNameLength, keycodesName, typesNameLength, typesName, compatNameLength, compatName, symbolNameLength, symbolName, geometryNameLength, geometryName, padding);

		return new XkbGetKbdByNameRequestEnvelope(header);
	}

	//// CHREADER
	public static XkbGetKbdByNameRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
		RawDEVICE_SPEC deviceSpec =
			new RawDEVICE_SPEC(
				buffer.getCARD16());
		RawSETofGBNDetail need =
			new RawSETofGBNDetail(
				buffer.getCARD16());
		RawSETofGBNDetail want =
			new RawSETofGBNDetail(
				buffer.getCARD16());
		int load = buffer.getCARD8asInt();
		// The single pad byte after load exists only in this plain form; writeBody writes it back,
		// while decode and encode have no such byte.
		buffer.skipPAD8(1);
		// Each name's length byte sits directly before its string, so lengths and names must be
		// read alternately in this fixed order.
		int keymapNameLength = buffer.getCARD8asInt();
		String keymapName = buffer.getSTRING8(keymapNameLength, false);
		int keycodesNameLength = buffer.getCARD8asInt();
		String keycodesName = buffer.getSTRING8(keycodesNameLength, false);
		int typesNameLength = buffer.getCARD8asInt();
		String typesName = buffer.getSTRING8(typesNameLength, false);
		int compatNameLength = buffer.getCARD8asInt();
		String compatName = buffer.getSTRING8(compatNameLength, false);
		int symbolNameLength = buffer.getCARD8asInt();
		String symbolName = buffer.getSTRING8(symbolNameLength, false);
		int geometryNameLength = buffer.getCARD8asInt();
		String geometryName = buffer.getSTRING8(geometryNameLength, false);
		// Padding size is XByteBuffer.pad of the six name lengths plus 6 for the six length bytes.
		// Example: lengths 3,0,0,0,0,0 give pad(9).
		byte[] padding = new byte[XByteBuffer.pad(keymapNameLength + keycodesNameLength + typesNameLength + compatNameLength + symbolNameLength + geometryNameLength + 6)];
		// The padding bytes are kept in the request, not skipped, and writeBody puts the same
		// array back at the end.
		buffer.getLISTofINT8(padding);
		RawXkbGetKbdByNameRequest body =
		new RawXkbGetKbdByNameRequest(
			clientIndex,
			sequenceNumber,
			deviceSpec, need, want, load, keymapNameLength, keymapName, keycodesNameLength, keycodesName, typesNameLength, typesName, compatNameLength, compatName, symbolNameLength, symbolName, geometryNameLength, geometryName, padding);

		return new XkbGetKbdByNameRequestEnvelope(body);
	}

	//// CHWRITER
	public static void writeBody(RawXkbGetKbdByNameRequest body, XByteBuffer buffer) {
		// The write order must mirror readBody field for field, including each length byte written
		// before its own name.
		buffer.putCARD16(body.deviceSpec.value);
		buffer.putCARD16(body.need.value);
		buffer.putCARD16(body.want.value);
		buffer.putCARD8asInt(body.load);
		buffer.putPAD8(1);
		buffer.putCARD8asInt(body.keymapNameLength);
		buffer.putSTRING8(body.keymapName, false);
		buffer.putCARD8asInt(body.keycodesNameLength);
		buffer.putSTRING8(body.keycodesName, false);
		buffer.putCARD8asInt(body.typesNameLength);
		buffer.putSTRING8(body.typesName, false);
		buffer.putCARD8asInt(body.compatNameLength);
		buffer.putSTRING8(body.compatName, false);
		buffer.putCARD8asInt(body.symbolNameLength);
		buffer.putSTRING8(body.symbolName, false);
		buffer.putCARD8asInt(body.geometryNameLength);
		buffer.putSTRING8(body.geometryName, false);
		buffer.putLISTofINT8(body.padding);
	}

	//// READER
	public static XkbGetKbdByNameRequestEnvelope decode(
		long sequenceNumber,
		SequenceNumberQueueEntry requestCache,
		ForwarderClientState clientCache,
		XDecodeBuffer buffer) {

		RawDEVICE_SPEC deviceSpec =
			new RawDEVICE_SPEC(

				buffer.decodeCARD16()
			);

		// need and want are decoded through per-client short caches found by these string keys
		// with arguments 8 and 16. encode uses the same keys and arguments in the same order, and
		// the two must stay identical for the value streams to line up.
		RawSETofGBNDetail need =
			new RawSETofGBNDetail(

				buffer.decodeCARD16(
					clientCache.requestCache.getShortCache("RawXkbGetKbdByNameRequest.need.value", 8), 16) );

		RawSETofGBNDetail want =
			new RawSETofGBNDetail(

				buffer.decodeCARD16(
					clientCache.requestCache.getShortCache("RawXkbGetKbdByNameRequest.want.value", 8), 16) );

		// load is a CARD8 in the plain form but is coded here as an XBoolean enum.
		int load = buffer.decodeENUMasInt(XBoolean.class);

		// No pad byte follows load in the compressed form, so the first name length comes next.
		int keymapNameLength =

				buffer.decodeCARD8asInt();

		String keymapName =

				buffer.decodeString(keymapNameLength);

		int keycodesNameLength =

				buffer.decodeCARD8asInt();

		String keycodesName =

				buffer.decodeString(keycodesNameLength);

		int typesNameLength =

				buffer.decodeCARD8asInt();

		String typesName =

				buffer.decodeString(typesNameLength);

		int compatNameLength =

				buffer.decodeCARD8asInt();

		String compatName =

				buffer.decodeString(compatNameLength);

		int symbolNameLength =

				buffer.decodeCARD8asInt();

		String symbolName =

				buffer.decodeString(symbolNameLength);

		int geometryNameLength =

				buffer.decodeCARD8asInt();

		String geometryName =

				buffer.decodeString(geometryNameLength);

		// The padding length is recomputed from the decoded name lengths with the same formula as
		// readBody, so the array that encode wrote must have exactly that length.
		byte[] padding =

				buffer.decodeLISTofINT8(XByteBuffer.pad(keymapNameLength + keycodesNameLength + typesNameLength + compatNameLength + symbolNameLength + geometryNameLength + 6));


		// The client index comes from clientCache.index rather than from a parameter.
		RawXkbGetKbdByNameRequest body =
			new RawXkbGetKbdByNameRequest(
			clientCache.index,
			sequenceNumber,
			deviceSpec, need, want, load, keymapNameLength, keymapName, keycodesNameLength, keycodesName, typesNameLength, typesName, compatNameLength, compatName, symbolNameLength, symbolName, geometryNameLength, geometryName, padding);

		return new XkbGetKbdByNameRequestEnvelope(body);
	}

	//// WRITER
	public static void encode(RawXkbGetKbdByNameRequest body,
				ForwarderClientState clientCache,
				SequenceNumberQueueEntry requestCache,
				XEncodeBuffer buffer) {

		buffer.encodeCARD16(

			body.deviceSpec.value
		);

		// The keys and arguments must match decode's for need, so the same cache entry is used on
		// both sides.
		buffer.encodeCARD16(

			body.need.value, clientCache.requestCache.getShortCache("RawXkbGetKbdByNameRequest.need.value", 8), 16

		);

		buffer.encodeCARD16(

			body.want.value, clientCache.requestCache.getShortCache("RawXkbGetKbdByNameRequest.want.value", 8), 16

		);

		// Counterpart of decodeENUMasInt. load is written as an XBoolean enum, not as a raw byte.
		buffer.encodeENUMasInt(

			body.load, XBoolean.class
		);

		buffer.encodeCARD8asInt(

			body.keymapNameLength
		);

		buffer.encodeString(

			body.keymapName
		);

		buffer.encodeCARD8asInt(

			body.keycodesNameLength
		);

		buffer.encodeString(

			body.keycodesName
		);

		buffer.encodeCARD8asInt(

			body.typesNameLength
		);

		buffer.encodeString(

			body.typesName
		);

		buffer.encodeCARD8asInt(

			body.compatNameLength
		);

		buffer.encodeString(

			body.compatName
		);

		buffer.encodeCARD8asInt(

			body.symbolNameLength
		);

		buffer.encodeString(

			body.symbolName
		);

		buffer.encodeCARD8asInt(

			body.geometryNameLength
		);

		buffer.encodeString(

			body.geometryName
		);

		// The whole padding array is written. decode reads back only as many bytes as pad() yields
		// from the name lengths, so this array's length must equal that.
		buffer.encodeLISTofINT8(

			body.padding
		);

	}

	public XkbGetKbdByNameRequestEnvelope(RawXkbGetKbdByNameRequest header) {
		super(header);
	}

	@Override
	public boolean isSynchronous() {
		return true;
	}

	@Override
	public int getSize() {
		// Delegates to the static getSize, so the size follows the current name strings and
		// padding array.
		return getSize(request);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Subtracts the 4 bytes counted in getSize that writeBody does not write, leaving only the
		// body bytes: 18 for the 22-byte example.
		int size = getSize(request) - 4;
		XByteBuffer buffer = output.need(size);

		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

}
