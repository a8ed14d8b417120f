package com.meldavex.rx.xprotocol.envelope.request.xfixes;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesChangeCursorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This class represents the wrapper around the XFIXES ChangeCursor request
 * 
 */
public final class XFixesChangeCursorRequestEnvelope extends XRequestEnvelope<RawXFixesChangeCursorRequest> {

	/**
	 * Registry hook for ChangeCursor, pairing the XFIXES major opcode with the ChangeCursor minor
	 * opcode. The body has a fixed size, so readBody ignores detail and length.
	 */
	public static final IRequestFactory<RawXFixesChangeCursorRequest> factory =
			new IRequestFactory<RawXFixesChangeCursorRequest>() {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public OpCode getMajorOpCode() {
					return OpCode.XFIXES;
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public Enum getMinorOpCode() {
					return XFixesOpCode.XFixesChangeCursor;
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public boolean hasSequenceNumber() {
					return true;
				}
				
				/**
				 * {@inheritDoc}
				 */
				@SuppressWarnings("synthetic-access")
				@Override
				public boolean isSynchronous(){
					return false;
				}

				/**
				 * {@inheritDoc}
				 */
				@SuppressWarnings("synthetic-access")
				@Override
				public XFixesChangeCursorRequestEnvelope create(RawXFixesChangeCursorRequest request) {
					return new XFixesChangeCursorRequestEnvelope(request);
				}

				/**
				 * {@inheritDoc}
				 */
				@SuppressWarnings("synthetic-access")
				@Override
				public XFixesChangeCursorRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
						int length, XByteBuffer buffer) throws ErrorException {
					return XFixesChangeCursorRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
				}

				/**
				 * {@inheritDoc}
				 */
				@SuppressWarnings("synthetic-access")
				@Override
				public XFixesChangeCursorRequestEnvelope decode(long sequenceNumber,
						SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
					return XFixesChangeCursorRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public RawXFixesChangeCursorRequest translate(RawXFixesChangeCursorRequest request,
						ITranslator translator) {
					// Both cursor XIDs are remapped separately for playback. Client index and
					// sequence number are taken from the translator, not from the recorded
					// request.
					int tempXID = translator.translateXID(request.source.xid);
					RawCURSOR source = new RawCURSOR(tempXID);
					tempXID = translator.translateXID(request.destination.xid);
					RawCURSOR destination = new RawCURSOR(tempXID);
					return new RawXFixesChangeCursorRequest(translator.getClientIndex(),
							translator.getSequenceNumber(), source, destination);
				}
			};

	/**
	 * Create a XFIXES ChangeCursor request envelope
	 * 
	 * @param clientIndex
	 *            the client index
	 * @param sequenceNumber
	 *            the request sequence number
	 * @param source
	 *            the source cursor
	 * @param destination
	 *            the destination cursor
	 * @return the created envelope
	 */
	static public XFixesChangeCursorRequestEnvelope create(int clientIndex, long sequenceNumber, RawCURSOR source,
			RawCURSOR destination) {
		RawXFixesChangeCursorRequest request =
				new RawXFixesChangeCursorRequest(clientIndex, sequenceNumber, source, destination);
		return new XFixesChangeCursorRequestEnvelope(request);
	}

	/**
	 * Deserialize XFIXES ChangeCursor request
	 * 
	 * @param clientIndex
	 *            the client index
	 * @param sequenceNumber
	 *            the request sequence number
	 * @param buffer
	 *            the buffer from which the message should be read
	 * @return the request envelope
	 */
	static public XFixesChangeCursorRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
			throws ErrorException {
		// Source is read before destination, the same order writeBody puts them on the wire.
		int tempXID = buffer.getCARD32asInt();
		RawCURSOR source = new RawCURSOR(tempXID);
		tempXID = buffer.getCARD32asInt();
		RawCURSOR destination = new RawCURSOR(tempXID);
		RawXFixesChangeCursorRequest request =
				new RawXFixesChangeCursorRequest(clientIndex, sequenceNumber, source, destination);
		return new XFixesChangeCursorRequestEnvelope(request);
	}

	/**
	 * Serialize the request body
	 * 
	 * @param request
	 *            the request to generate
	 * @param buffer
	 *            the buffer into which the message should be written
	 */
	static public void writeBody(RawXFixesChangeCursorRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.source.xid);
		buffer.putCARD32asInt(request.destination.xid);
	}

	/**
	 * Deserialize the request body from a compressed buffer
	 * 
	 * @param sequenceNumber
	 *            the request sequence number
	 * @param requestCache
	 *            the request cache
	 * @param clientCache
	 *            client cache
	 * @param buffer
	 *            the buffer from which the message should be read
	 * @return the request envelope
	 */
	static public XFixesChangeCursorRequestEnvelope decode(long sequenceNumber,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tempXID;
		// Each cursor is preceded by one flag bit: 1 means the full 32-bit value follows, 0 means
		// the 29-bit form. Both cursors go through the same cursor cache, so they must be decoded
		// in the order encode wrote them.
		if (buffer.readLowOrderNBits(1) == 1) {
			tempXID = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32);
		}
		else {
			tempXID = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);
		}
		RawCURSOR source = new RawCURSOR(tempXID);
		if (buffer.readLowOrderNBits(1) == 1) {
			tempXID = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32);
		}
		else {
			tempXID = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);
		}
		RawCURSOR destination = new RawCURSOR(tempXID);
		RawXFixesChangeCursorRequest request =
				new RawXFixesChangeCursorRequest(clientCache.index, sequenceNumber, source, destination);
		return new XFixesChangeCursorRequestEnvelope(request);
	}

	/**
	 * Serialize the request body into a compressed buffer
	 * 
	 * @param request
	 *            the request to generate
	 * @param clientCache
	 *            client cache
	 * @param buffer
	 *            the buffer into which the message should be written
	 */
	static public void encode(RawXFixesChangeCursorRequest request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// Any of the top three bits set means the XID does not fit in 29 bits, so it is sent in
		// full. Example: 0x1FFFFFFF uses 29 bits and 0xE0000000 uses 32.
		if ((request.source.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.source.xid, clientCache.requestCache.cursorCache, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.source.xid, clientCache.requestCache.cursorCache, 29);
		}
		// Destination follows source with its own flag bit, matching the order decode reads them
		// in.
		if ((request.destination.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.destination.xid, clientCache.requestCache.cursorCache, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.destination.xid, clientCache.requestCache.cursorCache, 29);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param request
	 *            the enclosed request
	 */
	public XFixesChangeCursorRequestEnvelope(RawXFixesChangeCursorRequest request) {
		super(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSize() {
		// 4 header bytes plus two 4-byte cursor XIDs.
		return 12;
	}

	/**
	 * Generate the wire message for the request
	 * 
	 * @see XRequestEnvelope#writeBody(OutputBuffer)
	 */
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Body only: 12 minus the 4 header bytes, leaving the two cursor XIDs.
		XByteBuffer buffer = output.need(8);
		writeBody(this.request, buffer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(this.request, clientCache, requestCache, buffer);
	}
}
