/*
 * Converts an input-method text-changed event between its raw object, the plain byte layout read
 * and written through XByteBuffer, and the compressed form carried by XDecodeBuffer and
 * XEncodeBuffer. The factory hands incoming data to the static readBody or decode, and the
 * instance methods writeBody and encode call the matching static writers. Both text strings travel
 * as CompressionUtility-serialized byte arrays. Envelopes built from input keep the bytes they
 * read, while envelopes built from a raw event serialize each string once on first use and reuse
 * that array for size, write and encode. Readers size the attribute list by uncommittedTextLength,
 * so the raw event's array must have exactly that many entries or written and read data drift
 * apart.
 */
package com.meldavex.rx.xprotocol.envelope.event.rxaim;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.rxaim.RawXimInputMethodTextChangedEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class XimInputMethodTextChangedEventEnvelope extends XEventEnvelope<RawXimInputMethodTextChangedEvent> {
	public static final IEventFactory<RawXimInputMethodTextChangedEvent> factory = new IEventFactory<RawXimInputMethodTextChangedEvent>() {
		@Override
		public EventCode getEventCode() {
			return EventCode.XIM_InputMethodTextChanged;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public int getFixedSize() {
			// Fixed size is 0 because size varies on response.
			return 0;
		}

		@Override
		public XimInputMethodTextChangedEventEnvelope create(int serverIndex, RawXimInputMethodTextChangedEvent response) {
			return new XimInputMethodTextChangedEventEnvelope(response, serverIndex);
		}

		// sendEvent and detail are not passed on, since the raw event constructor takes no such
		// fields.
		@Override
		public XimInputMethodTextChangedEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer input) {
			return XimInputMethodTextChangedEventEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, input);
		}

		@Override
		public XimInputMethodTextChangedEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer input) {
			return XimInputMethodTextChangedEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, input);
		}
	};

	/**
	 * Counts the whole event. The 24 covers the 8 leading bytes that the instance writeBody
	 * subtracts before reserving space, plus 16 bytes for the four fixed CARD32 words. Each
	 * attribute then adds 4 bytes, and each text adds a 4-byte length, its serialized bytes and
	 * their padding. With 2 attributes, 5 committed bytes and 0 uncommitted bytes, the total is
	 * 24+8+4+5+pad(5)+4+0+pad(0).
	 */
	public static int getSize(RawXimInputMethodTextChangedEvent response, byte[] serializedCommittedText, byte[] serializedUncommittedText) {
		int size = 24;
		// uncommittedTextAttrs
		size += 4*response.uncommittedTextAttrs.length;
		// committedText
		size += 4 + serializedCommittedText.length;
		// pad
		size += XByteBuffer.pad(serializedCommittedText.length);
		// uncommittedText
		size += 4 + serializedUncommittedText.length;
		// pad
		size += XByteBuffer.pad(serializedUncommittedText.length);
		return size;
	}

	public static XimInputMethodTextChangedEventEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int nullText, int committedTextLength, int uncommittedTextLength, int caretInsertionIndex, int[] uncommittedTextAttrs, String committedText, String uncommittedText) {
		RawXimInputMethodTextChangedEvent response = new RawXimInputMethodTextChangedEvent(clientIndex, sequenceNumber, nullText, committedTextLength, uncommittedTextLength, caretInsertionIndex, uncommittedTextAttrs, committedText, uncommittedText);
		// Passing null arrays leaves serialization of both strings to the lazy getters.
		return new XimInputMethodTextChangedEventEnvelope(response, null, null, serverIndex);
	}

	/**
	 * Reads the fields in exactly the order writeBody emits them. The serialized text arrays are
	 * kept on the envelope, so a later write or encode sends the same bytes without serializing
	 * again.
	 */
	public static XimInputMethodTextChangedEventEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
		int nullText = buffer.getCARD32asInt();
		int committedTextLength = buffer.getCARD32asInt();
		int uncommittedTextLength = buffer.getCARD32asInt();
		int caretInsertionIndex = buffer.getCARD32asInt();
		// The attribute count is taken from uncommittedTextLength; no separate count is read for
		// the list.
		int[] uncommittedTextAttrs = new int[uncommittedTextLength];
		buffer.getLISTofCARD32asInt(uncommittedTextAttrs);
		int serializedCommittedLength = (int) buffer.getCARD32();
		byte[] serializedCommittedText = new byte[serializedCommittedLength];
		buffer.get(serializedCommittedText);
		String committedText = (String) CompressionUtility.deserialize(serializedCommittedText, false);
		// Steps over the padding after the text bytes with a boundary of 4, so the next length
		// word is read from where the writer's putPad left off.
		buffer.skipPad(serializedCommittedLength, 4);
		int serializedUncommittedLength = (int) buffer.getCARD32();
		byte[] serializedUncommittedText = new byte[serializedUncommittedLength];
		buffer.get(serializedUncommittedText);
		String uncommittedText = (String) CompressionUtility.deserialize(serializedUncommittedText, false);
		buffer.skipPad(serializedUncommittedLength, 4);
		RawXimInputMethodTextChangedEvent response = new RawXimInputMethodTextChangedEvent(clientIndex, sequenceNumber, nullText, committedTextLength, uncommittedTextLength, caretInsertionIndex, uncommittedTextAttrs, committedText, uncommittedText);
		return new XimInputMethodTextChangedEventEnvelope(response, serializedCommittedText, serializedUncommittedText, serverIndex);
	}

	/**
	 * The arrays passed in must be the ones getSize measured, because the instance writeBody
	 * reserves exactly that size before calling here.
	 */
	public static void writeBody(RawXimInputMethodTextChangedEvent response, XByteBuffer buffer, byte[] serializedCommittedText, byte[] serializedUncommittedText) {
		buffer.putCARD32asInt(response.nullText);
		buffer.putCARD32asInt(response.committedTextLength);
		buffer.putCARD32asInt(response.uncommittedTextLength);
		buffer.putCARD32asInt(response.caretInsertionIndex);
		buffer.putLISTofCARD32asInt(response.uncommittedTextAttrs);
		buffer.putCARD32(serializedCommittedText.length);
		buffer.put(serializedCommittedText);
		buffer.putPad(serializedCommittedText.length, 4);
		buffer.putCARD32(serializedUncommittedText.length);
		buffer.put(serializedUncommittedText);
		buffer.putPad(serializedUncommittedText.length, 4);
	}

	/**
	 * Compressed counterpart of readBody. No padding is read, nullText arrives as an XBoolean enum
	 * instead of a full word, and the client index comes from the forwarder state. Each decode
	 * step must mirror the encode step at the same position, because the stream carries no field
	 * markers.
	 */
	public static XimInputMethodTextChangedEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState cache, XDecodeBuffer buffer) {
		int nullText = buffer.decodeENUMasInt(XBoolean.class);
		int committedTextLength = buffer.decodeCARD32asInt();
		int uncommittedTextLength = buffer.decodeCARD32asInt();
		int caretInsertionIndex = buffer.decodeCARD32asInt();
		int[] uncommittedTextAttrs = buffer.decodeLISTofCARD32asInt(uncommittedTextLength);
		// The extra arguments 32 and 8 must match the ones encode passes for the same length, or
		// the rest of the stream is misread.
		int serializedCommittedLength = buffer.decodeCARD32asInt(32, 8);
		byte[] serializedCommittedText = buffer.decodeLISTofINT8(serializedCommittedLength);
		String committedText = (String) CompressionUtility.deserialize(serializedCommittedText, false);
		int serializedUncommittedLength = buffer.decodeCARD32asInt(32, 8);
		byte[] serializedUncommittedText = buffer.decodeLISTofINT8(serializedUncommittedLength);
		String uncommittedText = (String) CompressionUtility.deserialize(serializedUncommittedText, false);
		RawXimInputMethodTextChangedEvent response = new RawXimInputMethodTextChangedEvent(cache.index, sequenceNumber, nullText, committedTextLength, uncommittedTextLength, caretInsertionIndex, uncommittedTextAttrs, committedText, uncommittedText);
		return new XimInputMethodTextChangedEventEnvelope(response, serializedCommittedText, serializedUncommittedText, serverIndex);
	}

	public static void encode(RawXimInputMethodTextChangedEvent response, ForwarderClientState cache, XEncodeBuffer buffer, byte[] serializedCommittedText, byte[] serializedUncommittedText) {
		buffer.encodeENUMasInt(response.nullText, XBoolean.class);
		buffer.encodeCARD32asInt(response.committedTextLength);
		buffer.encodeCARD32asInt(response.uncommittedTextLength);
		buffer.encodeCARD32asInt(response.caretInsertionIndex);
		buffer.encodeLISTofCARD32asInt(response.uncommittedTextAttrs);
		buffer.encodeCARD32asInt(serializedCommittedText.length, 32, 8);
		buffer.encodeLISTofINT8(serializedCommittedText);
		buffer.encodeCARD32asInt(serializedUncommittedText.length, 32, 8);
		buffer.encodeLISTofINT8(serializedUncommittedText);
	}

	/**
	 * These stay null until they are read from input or first requested through the lazy getters
	 * below.
	 */
	private byte[] serializedCommittedText;
	private byte[] serializedUncommittedText;

	public XimInputMethodTextChangedEventEnvelope(RawXimInputMethodTextChangedEvent response, int serverIndex) {
		super(response, serverIndex);
		this.serializedCommittedText = null;
		this.serializedUncommittedText = null;
	}

	public XimInputMethodTextChangedEventEnvelope(RawXimInputMethodTextChangedEvent response, byte[] serializedCommittedText, byte[] serializedUncommittedText, int serverIndex) {
		super(response, serverIndex);
		this.serializedCommittedText = serializedCommittedText;
		this.serializedUncommittedText = serializedUncommittedText;
	}

	@Override
	public int getFixedSize() {
		return 0;
	}

	@Override
	public int getSize() {
		return getSize(response, getSerializedCommittedText(), getSerializedUncommittedText());
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		byte[] serializedCommittedText = getSerializedCommittedText();
		byte[] serializedUncommittedText = getSerializedUncommittedText();
		// The 8 leading bytes counted by getSize are not produced here, so only the remainder is
		// reserved.
		final int size = getSize(response, serializedCommittedText, serializedUncommittedText) - 8;
		final XByteBuffer buffer = output.need(size);
		writeBody(response, buffer, serializedCommittedText, serializedUncommittedText);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState cache, XEncodeBuffer buffer) {
		// Fetching both arrays through the getters ensures they exist, even for envelopes built
		// from a raw event.
		byte[] serializedCommittedText = getSerializedCommittedText();
		byte[] serializedUncommittedText = getSerializedUncommittedText();
		encode(response, cache, buffer, serializedCommittedText, serializedUncommittedText);
	}

	/**
	 * Synchronized so that getSize, writeBody and encode running at once store a single array.
	 * Otherwise each could serialize separately, and the reserved size would depend on which array
	 * was measured.
	 */
	private synchronized byte[] getSerializedCommittedText() {
		if (serializedCommittedText == null) {
			serializedCommittedText = CompressionUtility.serialize(response.committedText, false).getBuf();
		}
		return serializedCommittedText;
	}

	private synchronized byte[] getSerializedUncommittedText() {
		if (serializedUncommittedText == null) {
			serializedUncommittedText = CompressionUtility.serialize(response.uncommittedText, false).getBuf();
		}
		return serializedUncommittedText;
	}
}
