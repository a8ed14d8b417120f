package com.meldavex.rx.xprotocol.envelope.error;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XErrorEnvelope;
import com.meldavex.rx.xprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.xserver.clientconnector.error.RawErrorNoBadID;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

/**
 * Envelope for X error message with a field body and no bad ID field.
 * <p>
 * Some X error messages have no useful field value that describes what
 * caused the error.
 * <p>
 * A good example of this occurs when the client requests a reserved (unused)
 * opcode.
 * @see ErrorWithBadIDEnvelope
 */
public final class ErrorNoBadIDEnvelope extends XErrorEnvelope<RawErrorNoBadID>
{
	/**
	 * Shared, stateless factory; ErrorVector hands out this instance for error codes without a bad
	 * value.
	 */
	public static final IErrorFactory<RawErrorNoBadID> factory = new IErrorFactory<RawErrorNoBadID>()
	{
		@Override
		public ErrorNoBadIDEnvelope create(int serverIndex, RawErrorNoBadID error)
		{
			return new ErrorNoBadIDEnvelope(error, serverIndex);
		}


		@Override
		public ErrorNoBadIDEnvelope readBody(IExtensionMap extensionMap, int serverIndex, int clientIndex, int errorCode, long sequenceNumber, XByteBuffer buffer)
		{
			return ErrorNoBadIDEnvelope.readBody(extensionMap, serverIndex, clientIndex, errorCode, sequenceNumber, buffer);
		}


		@Override
		public ErrorNoBadIDEnvelope decode(int serverIndex, int errorCode, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return ErrorNoBadIDEnvelope.decode(serverIndex, errorCode, sequenceNumber, clientCache, buffer);
		}
	};


	/**
	 * Factory method to create instance of envelope.
	 * @param serverIndex Index of server that generated error
	 * @param clientIndex Index of client for whom the error applies
	 * @param errorCode Error code
	 * @param sequenceNumber Sequence number of request that generated the error
	 * @param minorOpCode Minor opcode of request that generated the error
	 * @param majorOpCode Major opcode of request that generated the error
	 * @return Created envelope.
	 */
	public static ErrorNoBadIDEnvelope create(int serverIndex, int clientIndex, int errorCode, long sequenceNumber, int minorOpCode, int majorOpCode)
	{
		RawErrorNoBadID error = new RawErrorNoBadID(clientIndex, errorCode, sequenceNumber, minorOpCode, majorOpCode);
		return new ErrorNoBadIDEnvelope(error, serverIndex);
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
	public static ErrorNoBadIDEnvelope readBody(IExtensionMap extensionMap, int serverIndex, int clientIndex, int errorCode, long sequenceNumber, XByteBuffer buffer)
	{
		// These 4 bytes hold the bad resource ID in other errors. Skipping them keeps the minor
		// and major opcodes at the same offsets.
		buffer.skipPAD8(4);
		int minorOpCode = buffer.getCARD16();
		int majorOpCode = buffer.getCARD8asInt();
		// The body comes to 4 + 2 + 1 + 21 = 28 bytes, the 32-byte error minus the 4 header bytes
		// read elsewhere.
		buffer.skipPAD8(21);
		// The wire major opcode is mapped to its SDK value only after all bytes are consumed, so
		// the buffer position is already past the body.
		majorOpCode = extensionMap.getOpCodeForProtocol(majorOpCode);
		RawErrorNoBadID error = new RawErrorNoBadID(clientIndex, errorCode, sequenceNumber, minorOpCode, majorOpCode);
		return new ErrorNoBadIDEnvelope(error, serverIndex);
	}


	/**
	 * Logic to write the message to the output buffer.
	 * @param error Message to be written
	 * @param buffer Output buffer
	 */
	public static void writeBody(RawErrorNoBadID error, XByteBuffer buffer)
	{
		// The layout must match readBody byte for byte: 4 pad, CARD16 minor, CARD8 major, 21 pad.
		buffer.putPAD8(4);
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
	public static ErrorNoBadIDEnvelope decode(int serverIndex, int errorCode, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// Read order must match encode: minor opcode as CARD16, then major opcode as CARD8. No
		// extension mapping is applied on this path.
		int minorOpCode = buffer.decodeCARD16();
		int majorOpCode = buffer.decodeCARD8asInt();
		// The client index comes from the client cache, not the stream.
		RawErrorNoBadID error = new RawErrorNoBadID(clientCache.index, errorCode, sequenceNumber, minorOpCode, majorOpCode);
		return new ErrorNoBadIDEnvelope(error, serverIndex);
	}// decode


	/**
	 * Logic to encode the values in the error message as a stream of X opcodes.
	 * @param error Message to be encoded
	 * @param clientCache State of client to which message applies
	 * @param buffer Output stream of opcodes
	 */
	public static void encode(RawErrorNoBadID error, ForwarderClientState clientCache, XEncodeBuffer buffer)
	{
		// Only the two opcodes are encoded; padding is rebuilt by writeBody.
		buffer.encodeCARD16(error.minorOpCode);
		buffer.encodeCARD8asInt(error.majorOpCode);
	}// encode


	/**
	 * Constructor
	 * @param error Message to be wrapped by the envelope
	 * @param serverIndex Index of server from which the message was received
	 */
	public ErrorNoBadIDEnvelope(RawErrorNoBadID error, int serverIndex)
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
		ErrorNoBadIDEnvelope.writeBody(response, buffer);
	}// writeBody


	/**
	 * Encode the message as a sequence of opcodes written to the provided compression buffer.
	 * @param clientCache State of client to which message applies
	 * @param buffer The compression buffer to be written to.
	 */
	@Override
	public void encode(SequenceNumberQueueEntry entry, ForwarderClientState clientCache, XEncodeBuffer buffer)
	{
		ErrorNoBadIDEnvelope.encode(response, clientCache, buffer);
	}// encode
}
