/*
 * Carries the pseudo RemoveFont request, whose single field is an int font index. The raw form
 * reads and writes that index as a signed 32-bit value. The compressed form passes it through
 * decodeINT32 and encodeINT32 with no cache, so the client state given to the compressed path is
 * not used. The factory reports no sequence number, and replay translation hands back the request
 * object unchanged.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawRemoveFontRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RemoveFontRequestEnvelope extends XRequestEnvelope<RawRemoveFontRequest> {

    public static final IRequestFactory<RawRemoveFontRequest> factory = new IRequestFactory<RawRemoveFontRequest>() {
        @Override public OpCode getMajorOpCode() { return OpCode.PSEUDO_REQUEST; }
        @Override public Enum getMinorOpCode() { return PseudoRequestsOpCode.PSEUDORemoveFont; }
        @Override public boolean hasSequenceNumber() { return false; }
        @Override public boolean isSynchronous() { return false; }


        @Override public RemoveFontRequestEnvelope create(RawRemoveFontRequest request) {
            return new RemoveFontRequestEnvelope(request);
        }

        @Override public RemoveFontRequestEnvelope readBody(int zClientIndex, long sequenceNumber, byte clientByteOrder, int bytesAvailable, XByteBuffer buffer) throws ErrorException {
            return RemoveFontRequestEnvelope.readBody(buffer);
        }

        public RemoveFontRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return RemoveFontRequestEnvelope.decode(clientCache, buffer);
        }

        @Override public RawRemoveFontRequest translate(RawRemoveFontRequest request, ITranslator translator) {
            // The font index is not passed through translateXID, unlike the window and font IDs in
            // the other pseudo requests, and the same instance is returned rather than a copy.
            return request;
        }
    };

    public static RemoveFontRequestEnvelope create(int fontIndex) {
        RawRemoveFontRequest request = new RawRemoveFontRequest(fontIndex);
        return new RemoveFontRequestEnvelope(request);
    }

    public static RemoveFontRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException {
    	// Reads four bytes as a signed INT32, the same width that writeBody puts and that the
    	// instance writeBody reserves.
    	int fontIndex = buffer.getINT32();
    	RawRemoveFontRequest request = new RawRemoveFontRequest(fontIndex);
        return new RemoveFontRequestEnvelope(request);
    }

    public static void writeBody(RawRemoveFontRequest request, XByteBuffer buffer) {
    	buffer.putINT32(request.fontIndex);
    }

	public static RemoveFontRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// No cache is passed for the index and clientCache goes unused. Encode must likewise call
		// encodeINT32 without a cache so the encoded and decoded streams line up.
		int fontIndex = buffer.decodeINT32();
    	RawRemoveFontRequest request = new RawRemoveFontRequest(fontIndex);
        return new RemoveFontRequestEnvelope(request);
	}

	public static void encode(RawRemoveFontRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeINT32(request.fontIndex);
	}

    public RemoveFontRequestEnvelope(RawRemoveFontRequest request) {
        super(request);

    }

	// never a sequence number
	public boolean hasSequenceNumber() {
		return false;
	}

	public int getSize() {
		// 8 is the 4-byte font index plus 4 more outside the body.
		return 8;
	}

	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves the 4 bytes that the static writeBody fills with the index.
		XByteBuffer b = buffer.need(4);
		RemoveFontRequestEnvelope.writeBody(request, b);

	}
	
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		RemoveFontRequestEnvelope.encode(request, clientCache, requestCache, buffer);
	}
}
