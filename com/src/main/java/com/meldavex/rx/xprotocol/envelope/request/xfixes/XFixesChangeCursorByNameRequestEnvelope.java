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
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesChangeCursorByNameRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps an XFIXES ChangeCursorByName request and converts it between three forms: the X wire form,
 * the compressed forwarder form and a replay translation.
 */
public final class XFixesChangeCursorByNameRequestEnvelope extends
		XRequestEnvelope<RawXFixesChangeCursorByNameRequest> {

	/**
	 * Registry hook for this request, pairing the XFIXES major opcode with the ChangeCursorByName
	 * minor opcode. Each method hands off to the static helpers below.
	 */
	public static final IRequestFactory<RawXFixesChangeCursorByNameRequest> factory =
			new IRequestFactory<RawXFixesChangeCursorByNameRequest>() {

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
					return XFixesOpCode.XFixesChangeCursorByName;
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
				public XFixesChangeCursorByNameRequestEnvelope create(RawXFixesChangeCursorByNameRequest request) {
					return new XFixesChangeCursorByNameRequestEnvelope(request);
				}

				/**
				 * {@inheritDoc}
				 */
				@SuppressWarnings("synthetic-access")
				@Override
				public XFixesChangeCursorByNameRequestEnvelope readBody(int clientIndex, long sequenceNumber,
						byte detail, int length, XByteBuffer buffer) throws ErrorException {
					return XFixesChangeCursorByNameRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
				}

				/**
				 * {@inheritDoc}
				 */
				@SuppressWarnings("synthetic-access")
				@Override
				public XFixesChangeCursorByNameRequestEnvelope decode(long sequenceNumber,
						SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
					return XFixesChangeCursorByNameRequestEnvelope.decode(sequenceNumber, requestCache, clientCache,
							buffer);
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public RawXFixesChangeCursorByNameRequest translate(RawXFixesChangeCursorByNameRequest request,
						ITranslator translator) {
					// Only the source cursor XID is remapped for playback. The name and its byte
					// count are carried over unchanged, while client index and sequence number
					// come from the translator.
					int tempXID = translator.translateXID(request.source.xid);
					RawCURSOR source = new RawCURSOR(tempXID);
					return new RawXFixesChangeCursorByNameRequest(translator.getClientIndex(),
							translator.getSequenceNumber(), source, request.nbytes, request.name);
				}
	};

	/**
	 * Compute the size of the request
	 * 
	 * @param request
	 *            the request
	 * @return the size of the request in bytes
	 */
	static public int getSize(RawXFixesChangeCursorByNameRequest request) {
		// The fixed part is 4 header bytes, 4 for the source cursor, 2 for nbytes and 2 pad bytes.
		// The name is then padded so the request stays a multiple of four bytes. Example: a
		// 5-character name adds 5 bytes plus 3 pad, giving 20.
		int bytes = 12; // length of the fixed part
		bytes += request.name.length();
		bytes += XByteBuffer.pad(request.name.length()); // PAD
		return bytes;
	}

	/**
	 * Create a envelope for a XFIXES ChangeCursorByName request
	 * 
	 * @param clientIndex
	 *            the client index
	 * @param sequenceNumber
	 *            the request sequence number
	 * @param source
	 *            the source cursor
	 * @param nbytes
	 *            the number of bytes of the name
	 * @param name
	 *            the name of the cursor
	 * @return the created envelope
	 */
	static public XFixesChangeCursorByNameRequestEnvelope create(int clientIndex, long sequenceNumber,
			RawCURSOR source, int nbytes, String name) {
		RawXFixesChangeCursorByNameRequest request =
				new RawXFixesChangeCursorByNameRequest(clientIndex, sequenceNumber, source, nbytes, name);
		return new XFixesChangeCursorByNameRequestEnvelope(request);
	}

	/**
	 * Deserialize the request body
	 * 
	 * @param clientIndex
	 *            the client index
	 * @param sequenceNumber
	 *            the request sequence number
	 * @param buffer
	 *            the buffer from which the message should be read
	 * @param length
	 *            the request length
	 * 
	 * @return the request envelope
	 */
	static public XFixesChangeCursorByNameRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length,
			XByteBuffer buffer) throws ErrorException {
		// Field order must match writeBody: cursor, nbytes, two pad bytes, then the name. The
		// 4-byte request header has already been consumed at this point.
		int tempXID = buffer.getCARD32asInt();
		RawCURSOR source = new RawCURSOR(tempXID);
		int nbytes = buffer.getCARD16();
		buffer.skipPAD8(2); // PAD
		// The count read from the wire, not the request length, decides how many name bytes are
		// taken.
		String name = buffer.getSTRING8(nbytes, true);
		RawXFixesChangeCursorByNameRequest request =
				new RawXFixesChangeCursorByNameRequest(clientIndex, sequenceNumber, source, nbytes, name);
		return new XFixesChangeCursorByNameRequestEnvelope(request);
	}

	/**
	 * Serialize the request body
	 * 
	 * @param request
	 *            the request to generate
	 * @param buffer
	 *            the buffer into which the message should be written
	 */
	static public void writeBody(RawXFixesChangeCursorByNameRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.source.xid);
		buffer.putCARD16(request.nbytes);
		// Two pad bytes follow the 6 bytes of cursor and count, so the name starts on a 4-byte
		// boundary.
		buffer.putPAD8(2); // PAD
		buffer.putSTRING8(request.name, true);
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
	static public XFixesChangeCursorByNameRequestEnvelope decode(long sequenceNumber,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int tempXID;
		// One flag bit says whether the cursor was sent in the full 32 bits or the shorter 29-bit
		// form. It must be read before the value, mirroring encode.
		if (buffer.readLowOrderNBits(1) == 1) {
			tempXID = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32);
		}
		else {
			tempXID = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);
		}
		RawCURSOR source = new RawCURSOR(tempXID);
		// The compressed stream carries no pad bytes, only the count and the name.
		int nbytes = buffer.decodeCARD16();
		String name = buffer.decodeString(nbytes);
		RawXFixesChangeCursorByNameRequest request =
				new RawXFixesChangeCursorByNameRequest(clientCache.index, sequenceNumber, source, nbytes, name);
		return new XFixesChangeCursorByNameRequestEnvelope(request);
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
	static public void encode(RawXFixesChangeCursorByNameRequest request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// An XID with any of its top three bits set does not fit in 29 bits, so it is sent in
		// full. Example: 0x1FFFFFFF takes the 29-bit path and 0x20000000 the 32-bit one.
		if ((request.source.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.source.xid, clientCache.requestCache.cursorCache, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.source.xid, clientCache.requestCache.cursorCache, 29);
		}
		// The count goes before the name, the order decode reads them in.
		buffer.encodeCARD16(request.nbytes);
		buffer.encodeString(request.name);
	}

	/**
	 * Constructor
	 * 
	 * @param request
	 *            the enclosed request
	 */
	public XFixesChangeCursorByNameRequestEnvelope(RawXFixesChangeCursorByNameRequest request) {
		super(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSize() {
		return getSize(this.request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// The 4 header bytes are not part of the body, so only the rest is reserved. Example: a
		// 5-character name gives 20 - 4 = 16 bytes.
		int size = getSize(this.request) - 4;
		XByteBuffer buffer = output.need(size);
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
