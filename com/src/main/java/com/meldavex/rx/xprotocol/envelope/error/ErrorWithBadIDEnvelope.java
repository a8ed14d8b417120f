package com.meldavex.rx.xprotocol.envelope.error;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XErrorEnvelope;
import com.meldavex.rx.xprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.xserver.clientconnector.error.RawErrorWithBadID;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

/**
 * Envelope for X error message with a field body and a bad ID field.
 * <p>
 * The bad ID field holds the resource ID that caused the error condition.
 * @see ErrorNoBadIDEnvelope
 */
public final class ErrorWithBadIDEnvelope extends XErrorEnvelope<RawErrorWithBadID>
{
	/**
	 * Shared, stateless factory; ErrorVector hands out this instance for error codes that carry a
	 * bad resource ID.
	 */
	public static final IErrorFactory<RawErrorWithBadID> factory = new IErrorFactory<RawErrorWithBadID>()
	{
		@Override
		public ErrorWithBadIDEnvelope create(int serverIndex, RawErrorWithBadID error)
		{
			return new ErrorWithBadIDEnvelope(error, serverIndex);
		}// create


		@Override
		public ErrorWithBadIDEnvelope readBody(IExtensionMap extensionMap, int serverIndex, int clientIndex, int errorCode, long sequenceNumber, XByteBuffer buffer)
		{
			return ErrorWithBadIDEnvelope.readBody(extensionMap, serverIndex, clientIndex, errorCode, sequenceNumber, buffer);
		}


		@Override
		public ErrorWithBadIDEnvelope decode(int serverIndex, int errorCode, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return ErrorWithBadIDEnvelope.decode(serverIndex, errorCode, sequenceNumber, clientCache, buffer);
		}
	};


	/**
	 * Factory method to create instance of envelope.
	 * @param serverIndex Index of server that generated error
	 * @param clientIndex Index of client for whom the error applies
	 * @param errorCode Error code
	 * @param sequenceNumber Sequence number of request that generated the error
	 * @param badResourceID Resource ID that caused the error condition
	 * @param minorOpCode Minor opcode of request that generated the error
	 * @param majorOpCode Major opcode of request that generated the error
	 * @return Created envelope.
	 */
	public static ErrorWithBadIDEnvelope create(int serverIndex, int clientIndex, int errorCode, long sequenceNumber, int badResourceID, int minorOpCode, int majorOpCode)
	{
		RawErrorWithBadID error = new RawErrorWithBadID(clientIndex, errorCode, sequenceNumber, badResourceID, minorOpCode, majorOpCode);
		return new ErrorWithBadIDEnvelope(error, serverIndex);
	}


	/**
	 * Raw decoding logic.
	 * @param extensionMap Map to be used to convert protocol opcode to SDK opcode
	 * @param serverIndex Server index
	 * @param clientIndex Client index
	 * @param errorCode Error code
	 * @param sequenceNumber Sequence number of request that generated the error
	 * @param buffer Buffer holding the raw, undecoded message
	 * @return Error message containing the decoded values.
	 */
	public static ErrorWithBadIDEnvelope readBody(IExtensionMap extensionMap, int serverIndex, int clientIndex, int errorCode, long sequenceNumber, XByteBuffer buffer)
	{
		// The body comes to 4 + 2 + 1 + 21 = 28 bytes: bad ID, minor opcode, major opcode and pad,
		// the 32-byte error minus the 4 header bytes.
		int badResourceID = buffer.getCARD32asInt();
		int minorOpCode = buffer.getCARD16();
		int majorOpCode = buffer.getCARD8asInt();
		buffer.skipPAD8(21);
		// The wire major opcode is mapped to its SDK value only after all bytes are consumed, so
		// the buffer position is already past the body.
		majorOpCode = extensionMap.getOpCodeForProtocol(majorOpCode);
		RawErrorWithBadID error = new RawErrorWithBadID(clientIndex, errorCode, sequenceNumber, badResourceID, minorOpCode, majorOpCode);
		return new ErrorWithBadIDEnvelope(error, serverIndex);
	}


	/**
	 * Logic to write the message to the output buffer.
	 * @param error Message to be written
	 * @param buffer Output buffer
	 */
	public static void writeBody(RawErrorWithBadID error, XByteBuffer buffer)
	{
		// The layout must match readBody byte for byte: CARD32 bad ID, CARD16 minor, CARD8 major,
		// 21 pad.
		buffer.putCARD32asInt(error.badResourceID);
		buffer.putCARD16(error.minorOpCode);
		buffer.putCARD8asInt(error.majorOpCode);
		buffer.putPAD8(21);
	}


	/**
	 * Decode stream of X opcodes into an X error message.
	 * @param serverIndex Server index
	 * @param errorCode Error code for this error message.
	 * @param sequenceNumber Sequence number obtained from sequence queue.
	 * @param clientCache State of client that requested the error
	 * @param buffer Stream of X opcodes from the compressed stream
	 * @return Decoded error envelope
	 */
	public static ErrorWithBadIDEnvelope decode(int serverIndex, int errorCode, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// Read order must match encode: bad ID, then minor opcode, then major opcode.
		int badResourceID = buffer.decodeCARD32asInt();
		int minorOpCode = buffer.decodeCARD16();
		int majorOpCode = buffer.decodeCARD8asInt();    // Note: Decoding does not convert opcode from protocol
		// The client index comes from the client cache, not the stream.
		RawErrorWithBadID error = new RawErrorWithBadID(clientCache.index, errorCode, sequenceNumber, badResourceID, minorOpCode, majorOpCode);
		return new ErrorWithBadIDEnvelope(error, serverIndex);
	}// decode


	/**
	 * Logic to encode the values in the error message as a stream of X opcodes.
	 * @param error Message to be encoded
	 * @param clientCache State of client to which message applies
	 * @param buffer Output stream of opcodes
	 */
	public static void encode(RawErrorWithBadID error, ForwarderClientState clientCache, XEncodeBuffer buffer)
	{
		// Only the three fields are encoded; padding is rebuilt by writeBody.
		buffer.encodeCARD32asInt(error.badResourceID);
		buffer.encodeCARD16(error.minorOpCode);
		buffer.encodeCARD8asInt(error.majorOpCode);
	}// encode


	/**
	 * Constructor
	 * @param error Message to be wrapped by the envelope
	 * @param serverIndex Index of server from which the message was received
	 */
	public ErrorWithBadIDEnvelope(RawErrorWithBadID error, int serverIndex)
	{
		super(error, serverIndex);
	}


	/**
	 * Write the body of the message onto the stream.
	 * <p>This should not write the length field.
	 * <p>This method does not reset the buffer pointer.
	 * @param output Output byte buffer.
	 */
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves 28 bytes, the 32-byte error minus the 4 header bytes not written here.
		XByteBuffer buffer = output.need(32 - 4);
		ErrorWithBadIDEnvelope.writeBody(response, buffer);
	}


	/**
	 * Encode the message as a sequence of opcodes written to the provided compression buffer.
	 * @param clientCache State of client to which message applies
	 * @param buffer The compression buffer to be written to.
	 */
	@Override
	public void encode(SequenceNumberQueueEntry entry, ForwarderClientState clientCache, XEncodeBuffer buffer)
	{
		ErrorWithBadIDEnvelope.encode(response, clientCache, buffer);
	}// encode
}
