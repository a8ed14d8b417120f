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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesChangeSaveSetRequest;
import com.meldavex.rx.xserver.dix.client.SaveSetMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetMapType;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetTargetType;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps an XFIXES ChangeSaveSet request and converts it between three forms: the X wire form, the
 * compressed forwarder form and a replay translation.
 */
public final class XFixesChangeSaveSetRequestEnvelope extends XRequestEnvelope<RawXFixesChangeSaveSetRequest> {

	/**
	 * Registry hook for ChangeSaveSet, pairing the XFIXES major opcode with the ChangeSaveSet
	 * minor opcode. The body has a fixed size, so readBody ignores detail and length.
	 */
	public static final IRequestFactory<RawXFixesChangeSaveSetRequest> factory =
			new IRequestFactory<RawXFixesChangeSaveSetRequest>() {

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
					return XFixesOpCode.XFixesChangeSaveSet;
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
				public XFixesChangeSaveSetRequestEnvelope create(RawXFixesChangeSaveSetRequest request) {
					return new XFixesChangeSaveSetRequestEnvelope(request);
				}

				/**
				 * {@inheritDoc}
				 */
				@SuppressWarnings("synthetic-access")
				@Override
				public XFixesChangeSaveSetRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
						int length, XByteBuffer buffer) throws ErrorException {
					return XFixesChangeSaveSetRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
				}

				/**
				 * {@inheritDoc}
				 */
				@SuppressWarnings("synthetic-access")
				@Override
				public XFixesChangeSaveSetRequestEnvelope decode(long sequenceNumber,
						SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
					return XFixesChangeSaveSetRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public RawXFixesChangeSaveSetRequest translate(RawXFixesChangeSaveSetRequest request,
						ITranslator translator) {
					// Only the window XID is remapped for playback. Mode, target and map are
					// copied over as plain integers.
					int tempXID = translator.translateXID(request.window.xid);
					RawWINDOW window = new RawWINDOW(tempXID);
					return new RawXFixesChangeSaveSetRequest(translator.getClientIndex(),
							translator.getSequenceNumber(), request.mode, request.target, request.map, window);
				}
	};

	/**
	 * Create an envelope for a XFIXES ChangeSaveSet request
	 * 
	 * @param clientIndex
	 *            the index of the client
	 * @param sequenceNumber
	 *            the request sequence number
	 * @param mode
	 *            the set mode
	 * @param target
	 *            the target type
	 * @param map
	 *            the map type
	 * @param window
	 *            the window
	 * @return the created envelope
	 */
	static public XFixesChangeSaveSetRequestEnvelope create(int clientIndex, long sequenceNumber, int mode, int target,
			int map, RawWINDOW window) {
		RawXFixesChangeSaveSetRequest request =
				new RawXFixesChangeSaveSetRequest(clientIndex, sequenceNumber, mode, target, map, window);
		return new XFixesChangeSaveSetRequestEnvelope(request);
	}

	/**
	 * Deserialize XFIXES ChangeSaveSet request
	 * 
	 * @param clientIndex
	 *            the client index
	 * @param sequenceNumber
	 *            the request sequence number
	 * @param buffer
	 *            the buffer from which the message should be read
	 * @return the request envelope
	 */
	static public XFixesChangeSaveSetRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
			throws ErrorException {
		// Three single-byte fields come first, then one pad byte, so the window XID that follows
		// starts on a 4-byte boundary. The order must match writeBody.
		int mode = buffer.getCARD8asInt();
		int target = buffer.getCARD8asInt();
		int map = buffer.getCARD8asInt();
		buffer.skipPAD8(1); // PAD
		int tempXID = buffer.getCARD32asInt();
		RawWINDOW window = new RawWINDOW(tempXID);
		RawXFixesChangeSaveSetRequest request =
				new RawXFixesChangeSaveSetRequest(clientIndex, sequenceNumber, mode, target, map, window);
		return new XFixesChangeSaveSetRequestEnvelope(request);
	}

	/**
	 * Serialize the request body
	 * 
	 * @param request
	 *            the request to generate
	 * @param buffer
	 *            the buffer into which the message should be written
	 */
	static public void writeBody(RawXFixesChangeSaveSetRequest request, XByteBuffer buffer) {
		buffer.putCARD8asInt(request.mode);
		buffer.putCARD8asInt(request.target);
		buffer.putCARD8asInt(request.map);
		// Pads the three CARD8 fields out to four bytes before the window.
		buffer.putPAD8(1); // PAD
		buffer.putCARD32asInt(request.window.xid);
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
	static public XFixesChangeSaveSetRequestEnvelope decode(long sequenceNumber,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// In compressed form, mode, target and map are each coded against their own enum class,
		// and no pad byte is sent. Decode must use the same classes in the same order as encode.
		int mode = buffer.decodeENUMasInt(SaveSetMode.class);
		int target = buffer.decodeENUMasInt(SaveSetTargetType.class);
		int map = buffer.decodeENUMasInt(SaveSetMapType.class);
		int tempXID;
		// One flag bit selects 32-bit or 29-bit coding of the window XID. The value is coded
		// through the window cache, not the cursor cache used by the cursor requests.
		if (buffer.readLowOrderNBits(1) == 1) {
			tempXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
		}
		else {
			tempXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		}
		RawWINDOW window = new RawWINDOW(tempXID);
		RawXFixesChangeSaveSetRequest request =
				new RawXFixesChangeSaveSetRequest(clientCache.index, sequenceNumber, mode, target, map, window);
		return new XFixesChangeSaveSetRequestEnvelope(request);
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
	static public void encode(RawXFixesChangeSaveSetRequest request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// Each field must use the same enum class here as in decode, or the value is read back
		// against the wrong coding.
		buffer.encodeENUMasInt(request.mode, SaveSetMode.class);
		buffer.encodeENUMasInt(request.target, SaveSetTargetType.class);
		buffer.encodeENUMasInt(request.map, SaveSetMapType.class);
		// XIDs with any of the top three bits set need the full 32 bits. Example: 0x00400001 fits
		// in 29 bits, while 0x40000000 does not.
		if ((request.window.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param request
	 *            the enclosed request
	 */
	public XFixesChangeSaveSetRequestEnvelope(RawXFixesChangeSaveSetRequest request) {
		super(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSize() {
		// 4 header bytes, 4 bytes for mode, target, map and pad, and 4 for the window XID.
		return 12;
	}

	/**
	 * Generate the wire message for the request
	 * 
	 * @see XRequestEnvelope#writeBody(OutputBuffer)
	 */
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Body only: 12 minus the 4 header bytes, leaving the three fields, the pad byte and the
		// window XID.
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
