/*
 * Handles an X NoOperation request, which holds only a variable number of 32-bit filler words, as
 * raw bytes, a compressed stream and a playback copy. Its length, counted in 4-byte units
 * including the leading word, drives both the raw read and the compressed decode. encode derives
 * that length from getSize, so both directions agree on the word count. Instance and factory
 * methods delegate to the static helpers.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawNoOperationRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class NoOperationRequestEnvelope extends XRequestEnvelope<RawNoOperationRequest> {
    /**
     * Four leading bytes plus four per filler word. For example, 2 words give 12 bytes.
     */
    public static int getSize(RawNoOperationRequest request) {
        int n;
        n = 4;
        n += 4 * request.padWords.length;
        return n;
    }

    public static NoOperationRequestEnvelope create(int clientIndex,long sequenceNumber,int[] padWords) {
        RawNoOperationRequest r;

        r = new RawNoOperationRequest(clientIndex,sequenceNumber,padWords);
        return new NoOperationRequestEnvelope(r);
    }

    public static NoOperationRequestEnvelope readBody(int clientIndex,long sequenceNumber,int length,XByteBuffer b) throws ErrorException {
        int[] padWords;
        RawNoOperationRequest r;

        // length counts 4-byte units including the leading word, so the body holds length - 1
        // words; for example, length 3 gives 2 words. Math.max turns a length of 0 or 1 into an
        // empty array instead of a negative array size.
        padWords = new int[Math.max(0, length-1)];
        b.getLISTofCARD32asInt(padWords);
        r = new RawNoOperationRequest(clientIndex,sequenceNumber,padWords);
        return new NoOperationRequestEnvelope(r);
    }

    public static void writeBody(RawNoOperationRequest r,XByteBuffer b) {
        b.putLISTofCARD32asInt(r.padWords);
    }

    public static NoOperationRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer xdecoder) {
        int[] padWords;
        RawNoOperationRequest r;
        int length;

        // The length comes first in the compressed stream and becomes a word count the same way as
        // in readBody.
        length = xdecoder.decodeLength();
        padWords = xdecoder.decodeLISTofCARD32asInt(Math.max(0, length-1));
        r = new RawNoOperationRequest(clientCache.index, sequenceNumber, padWords);
        return new NoOperationRequestEnvelope(r);

    }

    public static void encode(RawNoOperationRequest r, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer xencoder) {
        int length;

        // Converts the byte size into 4-byte units so decode can subtract the leading word. For
        // example, 2 filler words give 12 >> 2 = 3, and decode recovers 3 - 1 = 2.
        length = NoOperationRequestEnvelope.getSize(r) >> 2;
        xencoder.encodeLength(length);
        xencoder.encodeLISTofCARD32asInt(r.padWords);
    }

    /**
     * Factory entry for NO_OPERATION with no minor opcode. It passes the length through to
     * readBody because the body size depends on it.
     */
    public static final IRequestFactory<RawNoOperationRequest> factory = new IRequestFactory<RawNoOperationRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.NO_OPERATION;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        public NoOperationRequestEnvelope create(RawNoOperationRequest r) {
            return new NoOperationRequestEnvelope(r);
        }

        public NoOperationRequestEnvelope readBody(int clientIndex,long sequenceNumber,byte detail,int length,XByteBuffer b) throws ErrorException {
            return NoOperationRequestEnvelope.readBody(clientIndex, sequenceNumber, length, b);
        }

        public NoOperationRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer xdecoder) {
            return NoOperationRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, xdecoder);
        }

        // There are no ids to remap. The new request takes the client index and sequence number
        // from the translator and hands on the same padWords array.
        public RawNoOperationRequest translate(RawNoOperationRequest from, ITranslator translator) {
            return new RawNoOperationRequest(translator.getClientIndex(), translator.getSequenceNumber(), from.padWords);
        }
    };

    public NoOperationRequestEnvelope(RawNoOperationRequest request) {
        super(request);
    }

    public int getSize() {
        return NoOperationRequestEnvelope.getSize(request);
    }

    public void writeBody(OutputBuffer<XByteBuffer> b) {
        int length;
        XByteBuffer bb;

        // Reserves room for the filler words only, since the first 4 bytes counted by getSize are
        // not written here.
        length = NoOperationRequestEnvelope.getSize(request) - 4;
        bb = b.need(length);
        NoOperationRequestEnvelope.writeBody(request, bb);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer xencoder) {
        NoOperationRequestEnvelope.encode(request, clientCache, requestCache, xencoder);
    }


}
