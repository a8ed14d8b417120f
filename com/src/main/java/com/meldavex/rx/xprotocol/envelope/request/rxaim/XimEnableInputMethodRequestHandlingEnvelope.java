/*
 * Carries a request that turns input-method handling on or off for a client window, with input
 * style, spot location, colours and a font set name, in plain, compressed and raw forms. The font
 * set string travels as a serialized byte array cached on the envelope. Envelopes built from
 * received data keep the bytes they read, and ones built from a raw request serialize the string
 * on first use. getSize, writeBody and encode all draw on that one array, so the space reserved
 * and the bytes written agree. readBody and writeBody mirror each other field by field, as do
 * encode and decode.
 */
package com.meldavex.rx.xprotocol.envelope.request.rxaim;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.rxaim.RawXimEnableInputMethodRequestHandling;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.rxaim.protocol.ReflectionInputMethodOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XimEnableInputMethodRequestHandlingEnvelope extends XRequestEnvelope<RawXimEnableInputMethodRequestHandling> {
	/**
	 * The fixed part is 28 bytes: 4 header, 1 enable flag, 3 pad, 4 window, 4 input style, two
	 * 2-byte spot coordinates, then 4 bytes each for foreground and background. The font set adds
	 * a 4-byte length, its bytes and padding, so a 10-byte font set gives 28 + 4 + 10 plus its
	 * padding.
	 */
	public static int getSize(RawXimEnableInputMethodRequestHandling request, byte[] serializedFontSet) {
		int bytes = 28;
		bytes += 4 + serializedFontSet.length;
		bytes += XByteBuffer.pad(serializedFontSet.length);	//	pad
		return bytes;
	}

	public static XimEnableInputMethodRequestHandlingEnvelope create(int clientIndex, long sequenceNumber, int enableHandling, RawWINDOW clientWindow, int inputStyle, RawPOINT spotLocation, int foreground, int background, String fontSet) {
		RawXimEnableInputMethodRequestHandling request = new RawXimEnableInputMethodRequestHandling(clientIndex, sequenceNumber, enableHandling, clientWindow, inputStyle, spotLocation, foreground, background, fontSet);
		// No serialized bytes yet; getSerializedFontSet produces them when size, body or encoding
		// first needs them.
		return new XimEnableInputMethodRequestHandlingEnvelope(request, null);
	}

	public static XimEnableInputMethodRequestHandlingEnvelope readBody(int clientIndex, long sequenceNumber, int bodyLength, XByteBuffer buffer) throws ErrorException {
		int enableHandling = buffer.getCARD8asInt();
		buffer.skipPAD8(3);
		RawWINDOW clientWindow = new RawWINDOW(buffer.getCARD32asInt());
		int inputStyle = buffer.getCARD32asInt();
		RawPOINT spotLocation = new RawPOINT(buffer.getINT16(), buffer.getINT16());
		int foreground = buffer.getCARD32asInt();
		int background = buffer.getCARD32asInt();
		// The length prefix gives how many serialized bytes follow and sizes the array directly.
		int serializedFontSetLength = (int) buffer.getCARD32();
		byte[] serializedFontSet = new byte[serializedFontSetLength];
		buffer.get(serializedFontSet);
		// The false flag matches the serialize call in getSerializedFontSet, so both sides use the
		// same setting.
		String fontSet = (String) CompressionUtility.deserialize(serializedFontSet, false);
		// Steps over the padding that writeBody adds with putPad, so the next read starts after
		// the whole body.
		buffer.skipPad(serializedFontSetLength, 4);
		RawXimEnableInputMethodRequestHandling request = new RawXimEnableInputMethodRequestHandling(clientIndex, sequenceNumber, enableHandling, clientWindow, inputStyle, spotLocation, foreground, background, fontSet);
		// Keeping the received bytes lets a later writeBody or encode reuse them without
		// serializing the string again.
		return new XimEnableInputMethodRequestHandlingEnvelope(request, serializedFontSet);
	}

	public static void writeBody(RawXimEnableInputMethodRequestHandling request, XByteBuffer buffer, byte[] serializedFontSet) {
		//	Request header writing handled separately, with separate header reading.
		buffer.putCARD8asInt(request.enableHandling);
		buffer.putPAD8(3);
		buffer.putCARD32asInt(request.clientWindow.xid);
		buffer.putCARD32asInt(request.inputStyle);
		buffer.putINT16(request.spotLocation.x);
		buffer.putINT16(request.spotLocation.y);
		buffer.putCARD32asInt(request.foreground);
		buffer.putCARD32asInt(request.background);
		// Length, bytes and padding must add up to what getSize counted, since the caller reserved
		// exactly that much.
		buffer.putCARD32(serializedFontSet.length);
		buffer.put(serializedFontSet);
		buffer.putPad(serializedFontSet.length, 4);
	}

	public final static IRequestFactory<RawXimEnableInputMethodRequestHandling> factory = new IRequestFactory<RawXimEnableInputMethodRequestHandling>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.REFLECTION_INPUT_METHOD;
		}

		@Override
		public Enum getMinorOpCode() {
			return ReflectionInputMethodOpCode.XimEnableInputMethodRequestHandling;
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
		public XimEnableInputMethodRequestHandlingEnvelope create(RawXimEnableInputMethodRequestHandling request) {
			// With no bytes supplied, this envelope serializes the font set on first use.
			return new XimEnableInputMethodRequestHandlingEnvelope(request);
		}

		@Override
		public XimEnableInputMethodRequestHandlingEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLengthBytes, XByteBuffer buffer) throws ErrorException {
			return XimEnableInputMethodRequestHandlingEnvelope.readBody(clientIndex, sequenceNumber, bodyLengthBytes, buffer);
		}

		@Override
		public XimEnableInputMethodRequestHandlingEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XimEnableInputMethodRequestHandlingEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawXimEnableInputMethodRequestHandling translate(RawXimEnableInputMethodRequestHandling request, ITranslator translator) {
			// Only the client window ID is mapped; style, colours and font set pass through, and
			// the spot location is passed on as the same object.
			RawWINDOW clientWindow = new RawWINDOW(translator.translateXID(request.clientWindow.xid));
			return new RawXimEnableInputMethodRequestHandling(
				translator.getClientIndex(),
				translator.getSequenceNumber(),
				request.enableHandling,
				clientWindow,
				request.inputStyle,
				request.spotLocation,
				request.foreground,
				request.background,
				request.fontSet);
		}
	};

	public static void encode(RawXimEnableInputMethodRequestHandling request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer, byte[] serializedFontSet) {
		//	Request header writing handled separately, with separate header reading.
		buffer.encodeENUMasInt(request.enableHandling, XBoolean.class);
		
		// Same width split as for other window IDs: any of the top three bits set means flag 1 and
		// 32 bits, otherwise flag 0 and 29 bits.
		if ((request.clientWindow.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.clientWindow.xid, clientCache.requestCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.clientWindow.xid, clientCache.requestCache.windowCache, 29);
		}
	
		buffer.encodeCARD32asInt(request.inputStyle);
		buffer.encodeINT16(request.spotLocation.x);
		buffer.encodeINT16(request.spotLocation.y);
		buffer.encodeCARD32asInt(request.foreground);
		buffer.encodeCARD32asInt(request.background);

		// The compressed form writes no padding; decode reads the length and then exactly that
		// many bytes.
		buffer.encodeCARD32asInt(serializedFontSet.length, 32, 8);
		buffer.encodeLISTofINT8(serializedFontSet);

	}

	public static XimEnableInputMethodRequestHandlingEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int enableHandling = buffer.decodeENUMasInt(XBoolean.class);
		RawWINDOW clientWindow;
		if (buffer.readLowOrderNBits(1) == 1) {
			clientWindow = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32));
		} else {
			clientWindow = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29));
		}
		int inputStyle = buffer.decodeCARD32asInt();
		RawPOINT spotLocation = new RawPOINT(buffer.decodeINT16(),buffer.decodeINT16());
		int foreground = buffer.decodeCARD32asInt();
		int background = buffer.decodeCARD32asInt();
		int serializedFontSetLength = buffer.decodeCARD32asInt(32, 8);
		byte[] serializedFontSet = buffer.decodeLISTofINT8(serializedFontSetLength);
		String fontSet = (String) CompressionUtility.deserialize(serializedFontSet, false);
		// The client index comes from the client cache, not from the stream.
		RawXimEnableInputMethodRequestHandling request = new RawXimEnableInputMethodRequestHandling(clientCache.index, sequenceNumber, enableHandling, clientWindow, inputStyle, spotLocation, foreground, background, fontSet);
		return new XimEnableInputMethodRequestHandlingEnvelope(request, serializedFontSet);
	}


	/**
	 * Null until bytes are read from input or first produced by getSerializedFontSet; after that
	 * the same array is reused.
	 */
	private byte[] serializedFontSet = null;

	public XimEnableInputMethodRequestHandlingEnvelope(RawXimEnableInputMethodRequestHandling request) {
		super(request);
	}

	public XimEnableInputMethodRequestHandlingEnvelope(RawXimEnableInputMethodRequestHandling request, byte[] serializedFontSet) {
		super(request);
		this.serializedFontSet = serializedFontSet;
	}

	@Override
	public int getSize() {
		return getSize(request, getSerializedFontSet());
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		byte[] serializedFontSet = getSerializedFontSet();
		// getSize includes the 4 header bytes, which are written separately, so only the rest is
		// reserved.
		int bodySize = getSize(request, serializedFontSet) - 4;
		XByteBuffer buffer = output.need(bodySize);
		writeBody(request, buffer, serializedFontSet);
	}

	@Override
	public void encode(ForwarderClientState forwarderClientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer buffer) {
		byte[] serializedFontSet = getSerializedFontSet();
		encode(request, forwarderClientState, queueEntry, buffer, serializedFontSet);
	}

	/**
	 * Synchronized so that two threads asking at once serialize the string only once and both get
	 * the same array.
	 */
	private synchronized byte[] getSerializedFontSet() {
		if (this.serializedFontSet == null) {
			this.serializedFontSet = CompressionUtility.serialize(request.fontSet, false).getBuf();
		}

		return this.serializedFontSet;
	}
}
