/*
 * Carries one chunk of clipboard text, together with the UUID of the server it came from, as a
 * pseudo-request over two wire formats: the plain X byte layout (readBody/writeBody) and the
 * compressed forwarder layout (decode/encode). The clipboard String and the UUID travel as
 * serialized byte arrays with length prefixes. On read they are deserialized through single-class
 * filters. On write they are serialized lazily and cached, so getSize and writeBody measure and
 * emit the same bytes. Field order in readBody must mirror writeBody, and decode must mirror
 * encode, including its cache keys.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetXClipboardDataRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.ObjectInputFilter;
import java.util.UUID;

public final class SetXClipboardDataRequestEnvelope extends XRequestEnvelope<RawSetXClipboardDataRequest> {
	/**
	 * Registers the request under the pseudo-request major opcode and the clipboard minor opcode,
	 * with no sequence number and no synchronous reply; readBody and decode delegate to the static
	 * methods below.
	 */
	public static final IRequestFactory<RawSetXClipboardDataRequest> factory = new IRequestFactory<RawSetXClipboardDataRequest>() {
		@Override
		public final OpCode getMajorOpCode() {
			return OpCode.PSEUDO_REQUEST;
		}
		
		@Override
		public final Enum<?> getMinorOpCode() {
			return PseudoRequestsOpCode.PSEUDOSetXClipboardData;
		}
		
		@Override
		public final boolean hasSequenceNumber() {
			return false;
		}
		
		@Override
		public final boolean isSynchronous() {
			return false;
		}
		
		@Override
		public final SetXClipboardDataRequestEnvelope create(final RawSetXClipboardDataRequest request) {
			return new SetXClipboardDataRequestEnvelope(request);
		}
		
		@Override
		public final SetXClipboardDataRequestEnvelope readBody(final int clientIndex,
															   final long requestSequenceNumber, 
															   final byte data, 
															   final int requestLengthFromHeader, 
															   final XByteBuffer buffer) throws ErrorException {
			
			// The client index, sequence number and header data byte play no part in parsing this
			// body.
			return SetXClipboardDataRequestEnvelope.readBody(requestLengthFromHeader, buffer);
		}
		
		@Override
		public final SetXClipboardDataRequestEnvelope decode(final long requestSequenceNumber, 
															 final SequenceNumberQueueEntry requestCache, 
															 final ForwarderClientState clientCache, 
															 final XDecodeBuffer buffer) {
			return SetXClipboardDataRequestEnvelope.decode(clientCache, buffer);
		}
		
		@Override
		public final RawSetXClipboardDataRequest translate(final RawSetXClipboardDataRequest request, 
														   final ITranslator translator) {
			
			// Playback translation returns the request unchanged, so none of its fields are
			// remapped.
			return request;
		}
	};

	/**
	 * Admits only the String and the UUID that getSerializedClipboardString and getSerializedOriginatingServerID write.
	 */
	static final ObjectInputFilter CLIPBOARD_STRING_FILTER = ObjectInputFilter.allowFilter(String.class::equals, ObjectInputFilter.Status.REJECTED);
	/**
	 * Rejects any class other than UUID, so the originating-server bytes can only yield a UUID.
	 */
	private static final ObjectInputFilter ORIGINATING_SERVER_ID_FILTER = ObjectInputFilter.allowFilter(UUID.class::equals, ObjectInputFilter.Status.REJECTED);

	/**
	 * Null until first needed; after a read it holds the exact received bytes, so re-sending
	 * reproduces them without reserializing.
	 */
	private byte[] serializedClipboardString;
	private byte[] serializedOriginatingServerID;

	public static int getSize(final RawSetXClipboardDataRequest request,
							  final byte[] serializedClipboardString,
							  final byte[] serializedOriginatingServerID) {

		// For example, a 13-byte serialized string and a 50-byte serialized UUID give 16 + (4 +
		// 13) + (4 + 50) = 87 before the two pad amounts are added; the pads must match what
		// putPad writes in writeBody.
		int size = 16; // 4 byte header + 3 CARD32
		size += 4 + serializedClipboardString.length;
		size += XByteBuffer.pad(serializedClipboardString.length);
		size += 4 + serializedOriginatingServerID.length;
		size += XByteBuffer.pad(serializedOriginatingServerID.length);
		return size;
	}

	public static SetXClipboardDataRequestEnvelope create(final String clipboardString, 
														  final int clipboardStringLength, 
														  final int chunkN, 
														  final int chunkOfM, 
														  final UUID originatingServerID) {

		final RawSetXClipboardDataRequest request = new RawSetXClipboardDataRequest(clipboardString, 
																					clipboardStringLength, 
																					chunkN, 
																					chunkOfM, 
																					originatingServerID);
		// Passing nulls defers serialization to the lazy getters, so an envelope built here costs
		// nothing until it is sized or written.
		return new SetXClipboardDataRequestEnvelope(request, null, null);
	}
	
	public static SetXClipboardDataRequestEnvelope readBody(final int length, final XByteBuffer buffer) throws ErrorException {
		// The byte count comes first and sizes the array that the following get fills, so this
		// order must match writeBody.
		final int clipboardStringLength = (int)buffer.getCARD32();
		final byte[] serializedClipboardString = new byte[clipboardStringLength];
		buffer.get(serializedClipboardString);
		// The raw bytes are deserialized before the padding is skipped, and the array is kept in
		// the envelope as well as the String.
		final String clipboardString = (String)CompressionUtility.deserialize(serializedClipboardString, true, CLIPBOARD_STRING_FILTER);
        buffer.skipPad(clipboardStringLength, 4);
		
		// This is the request's own length field, read separately from the serialized byte count
		// at the start of the body; readBody does not compare the two.
		final int clipboardStringLength2 = buffer.getCARD32asInt();
		final int chunkN = buffer.getCARD32asInt();
		final int chunkOfM = buffer.getCARD32asInt();
		final int originatingServerIDLength = (int)buffer.getCARD32();
		final byte[] serializedOriginatingServerID = new byte[originatingServerIDLength];
		buffer.get(serializedOriginatingServerID);

		final UUID originatingServerID = (UUID)CompressionUtility.deserialize(serializedOriginatingServerID, false, ORIGINATING_SERVER_ID_FILTER);
        buffer.skipPad(originatingServerIDLength, 4);
		
		final RawSetXClipboardDataRequest request = new RawSetXClipboardDataRequest(clipboardString, clipboardStringLength2, chunkN, chunkOfM, originatingServerID);
		// Handing over both raw arrays lets getSize and writeBody reuse the received bytes.
		return new SetXClipboardDataRequestEnvelope(request, serializedClipboardString, serializedOriginatingServerID);
	}

	public static void writeBody(final RawSetXClipboardDataRequest request,
								 final XByteBuffer buffer,
								 final byte[] serializedClipboardString,
								 final byte[] serializedOriginatingServerID) {

		// Each serialized array is written as a CARD32 count, the bytes, then padding to a 4-byte
		// boundary, in the order readBody reads them.
		buffer.putCARD32(serializedClipboardString.length);
		buffer.put(serializedClipboardString);
		buffer.putPad(serializedClipboardString.length, 4);
		buffer.putCARD32asInt(request.clipboardStringLength);
		buffer.putCARD32asInt(request.chunkN);
		buffer.putCARD32asInt(request.chunkOfM);
		buffer.putCARD32(serializedOriginatingServerID.length);
		buffer.put(serializedOriginatingServerID);
		buffer.putPad(serializedOriginatingServerID.length, 4);
	}
	
	public static SetXClipboardDataRequestEnvelope decode(final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// Both byte counts are decoded without a cache, while the three request fields use
		// per-client int caches; each key and argument set must match encode exactly, or the two
		// ends' caches drift apart.
		final int clipboardStringLength = buffer.decodeCARD32asInt(32, 8);
		final byte[] serializedClipboardString = buffer.decodeLISTofINT8(clipboardStringLength);
		final String clipboardString = (String)CompressionUtility.deserialize(serializedClipboardString, true, CLIPBOARD_STRING_FILTER);
		// The key names a cache in clientCache.requestCache that encode updates under the same
		// name, so both ends keep a matching history of this field.
		final int clipboardStringLength2 = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawSetXClipboardDataRequest.clipboardStringLength", 0, 19), 32, 19);
		final int chunkN = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawSetXClipboardDataRequest.chunkN", 0, 8), 32, 8);
		final int chunkOfM = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawSetXClipboardDataRequest.chunkOfM", 0, 8), 32, 8);
		final int originatingServerIDLength = buffer.decodeCARD32asInt(32, 8);
		final byte[] serializedOriginatingServerID = buffer.decodeLISTofINT8(originatingServerIDLength);
		final UUID originatingServerID = (UUID)CompressionUtility.deserialize(serializedOriginatingServerID, false, ORIGINATING_SERVER_ID_FILTER);

		final RawSetXClipboardDataRequest request = new RawSetXClipboardDataRequest(clipboardString, clipboardStringLength2, chunkN, chunkOfM, originatingServerID);
		return new SetXClipboardDataRequestEnvelope(request, serializedClipboardString, serializedOriginatingServerID);
	}

	public static void encode(final RawSetXClipboardDataRequest request,
							  final ForwarderClientState clientCache, 
							  final SequenceNumberQueueEntry requestCache,
							  final XEncodeBuffer buffer,
							  final byte[] serializedClipboardString,
							  final byte[] serializedOriginatingServerID) {

		// Mirrors decode step by step; the requestCache parameter is not consulted, only
		// clientCache.requestCache.
		buffer.encodeCARD32asInt(serializedClipboardString.length, 32, 8);
		buffer.encodeLISTofINT8(serializedClipboardString);
		buffer.encodeCARD32asInt(request.clipboardStringLength, clientCache.requestCache.getIntCache("RawSetXClipboardDataRequest.clipboardStringLength", 0, 19), 32, 19);
		buffer.encodeCARD32asInt(request.chunkN, clientCache.requestCache.getIntCache("RawSetXClipboardDataRequest.chunkN", 0, 8), 32, 8);
		buffer.encodeCARD32asInt(request.chunkOfM, clientCache.requestCache.getIntCache("RawSetXClipboardDataRequest.chunkOfM", 0, 8), 32, 8);
		buffer.encodeCARD32asInt(serializedOriginatingServerID.length, 32, 8);
		buffer.encodeLISTofINT8(serializedOriginatingServerID);
	}

	/**
	 * Used by the factory's create; serialization waits until the first getSize, writeBody or
	 * encode.
	 */
	public SetXClipboardDataRequestEnvelope(final RawSetXClipboardDataRequest request) {
		super(request);
		serializedClipboardString = null;
		serializedOriginatingServerID = null;
	}

	public SetXClipboardDataRequestEnvelope(final RawSetXClipboardDataRequest request,
											final byte[] serializedClipboardString,
											final byte[] serializedOriginatingServerID) {
		super(request);
		this.serializedClipboardString = serializedClipboardString;
		this.serializedOriginatingServerID = serializedOriginatingServerID;
	}
	
    @Override
    public boolean hasSequenceNumber() {
        // Matches the factory's hasSequenceNumber, so this pseudo-request does not take a slot in
        // the sequence numbering.
        return false;
    }
	
    @Override
    public final int getSize() {
        // Calling the getters here serializes and caches both values, so a later writeBody writes
        // exactly the bytes this size counted.
        return getSize(request, getSerializedClipboardString(), getSerializedOriginatingServerID());
    }

	@Override
	public final void writeBody(OutputBuffer<XByteBuffer> writer) {
		final byte[] serializedClipboardString = getSerializedClipboardString();
        final byte[] serializedOriginatingServerID = getSerializedOriginatingServerID();
        // The 4 header bytes are not written here, so only the body is reserved; for example, a
        // total of 92 reserves 88.
        final int size = getSize(request, serializedClipboardString, serializedOriginatingServerID) - 4; //4 byte for opcode, data, and length
		final XByteBuffer buffer = writer.need(size);		
        SetXClipboardDataRequestEnvelope.writeBody(request, buffer, serializedClipboardString, serializedOriginatingServerID);	
	}
	
	@Override
	public void encode(final ForwarderClientState clientCache, 
					   final SequenceNumberQueueEntry requestCache, 
					   final XEncodeBuffer buffer) {
		
        // Fetches through the getters rather than the fields, so an envelope built by create is
        // serialized here if it has not been already.
        final byte[] serializedClipboardString = getSerializedClipboardString();
        final byte[] serializedOriginatingServerID = getSerializedOriginatingServerID();
		SetXClipboardDataRequestEnvelope.encode(request, clientCache, requestCache, buffer, serializedClipboardString, serializedOriginatingServerID);
	}
	
	/**
	 * Synchronized so that concurrent callers serialize at most once and all share one array,
	 * which keeps size and written bytes consistent.
	 */
	private synchronized byte[] getSerializedClipboardString() {
        if (serializedClipboardString == null) {
            serializedClipboardString = CompressionUtility.serialize(request.clipboardString, true).getBuf();
        }
        return serializedClipboardString;
    }
    
    /**
     * Same lazy pattern for the UUID, serialized with the other flag value that readBody and
     * decode also use for it.
     */
    private synchronized byte[] getSerializedOriginatingServerID() {
        if (serializedOriginatingServerID == null) {
            serializedOriginatingServerID = CompressionUtility.serialize(request.originatingServerID, false).getBuf();
        }
        return serializedOriginatingServerID;
    }
}
