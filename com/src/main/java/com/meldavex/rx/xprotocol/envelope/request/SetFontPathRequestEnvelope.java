/*
 * Carries a SetFontPath request between three forms: raw X wire bytes, read by readBody and
 * written by writeBody; the forwarder's compressed stream, handled by decode and encode; and a
 * replay copy built by translate. The static factory puts the opcode details and these paths
 * behind IRequestFactory, and both read paths end in a new envelope wrapping a
 * RawSetFontPathRequest. The wire body is a string count, two pad bytes and the string list. The
 * compressed form drops the padding and sends the count through a per-client short cache, followed
 * by the strings.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.request.RawSetFontPathRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * An X protocol envelope representing a request message.
 */
public final class SetFontPathRequestEnvelope extends XRequestEnvelope<RawSetFontPathRequest> {

    /**
     * Factory for this opcode. It reports no minor opcode, a sequence number and no synchronous
     * handling. Its readBody passes on the length but not the header's detail byte, because this
     * request keeps nothing in that byte.
     */
    public static final IRequestFactory<RawSetFontPathRequest> factory = new IRequestFactory<RawSetFontPathRequest> () {

        public OpCode getMajorOpCode() {
            return OpCode.SET_FONT_PATH;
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
        
        public SetFontPathRequestEnvelope create(RawSetFontPathRequest request) {
            return new SetFontPathRequestEnvelope(request);
        }

        public SetFontPathRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int length, XByteBuffer buffer) throws ErrorException {
            return SetFontPathRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        public SetFontPathRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer xcompressor) {
            return SetFontPathRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, xcompressor);
        }

        // For replay, the request is rebuilt under the translator's client index and sequence
        // number. Nothing in the font path is translated, so the count and the strings pass
        // through as they are.
        public RawSetFontPathRequest translate(RawSetFontPathRequest request, ITranslator translator) {
            return new RawSetFontPathRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.nStrs, request.strs);
        }
    };

    /**
     * Total request size in bytes, including the 4-byte header. For example, a string list whose
     * getSize is 12 gives 8 + 12 = 20.
     */
    public static int getSize(RawSetFontPathRequest request) {
        // header, nStrs and two bytes of padding
        int size = 8;

        size += request.strs.getSize();        

        return size;
    }

    public static SetFontPathRequestEnvelope create(
        int clientIndex,
        long sequenceNumber,
        int nStrs,
        RawLISTofSTR strs)
    {
        RawSetFontPathRequest request = new RawSetFontPathRequest(
            clientIndex,
            sequenceNumber,
            nStrs,
            strs);

        return new SetFontPathRequestEnvelope(request);
    }

    public static SetFontPathRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
        // The read order must match writeBody: count, two pad bytes, then exactly nStrs strings.
        // The count has to be known before the list can be parsed.
        int nStrs  = buffer.getCARD16();
        
        buffer.skipPAD8(2);

        RawLISTofSTR strs = buffer.getLISTofSTR(nStrs);
    

        RawSetFontPathRequest request = new RawSetFontPathRequest(
            clientIndex,
            sequenceNumber,
            nStrs ,
            strs);

        return new SetFontPathRequestEnvelope(request);
    }

    public static void writeBody(RawSetFontPathRequest request, XByteBuffer buffer) {
        // Writes the same three parts in the same order that readBody consumes them.
        buffer.putCARD16(request.nStrs);
        
        buffer.putPAD8(2);

        buffer.putLISTofSTR(request.strs);
    

    }

    public static SetFontPathRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestMetadataCache, ForwarderClientState clientState, XDecodeBuffer buffer) {
        // The count is coded against the per-client short cache named
        // "RawSetFontPathRequest.nStrs". encode must use the same name and the same arguments, or
        // decoding reads values against a different cache than encoding wrote them with.
        int nStrs = buffer.decodeCARD16(clientState.requestCache.getShortCache("RawSetFontPathRequest.nStrs", 0, 4), 16, 4);
        
        // Padding is not part of the compressed stream, so the strings follow the count directly.
        RawLISTofSTR strs = buffer.decodeLISTofSTR(nStrs);

        RawSetFontPathRequest request = new RawSetFontPathRequest(
            clientState.index,
            sequenceNumber,
            nStrs,
            strs);
        
        return new SetFontPathRequestEnvelope(request);
    }

    public static void encode(RawSetFontPathRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry requestMetadataCache, XEncodeBuffer buffer) {
        // Mirrors decode step for step. Any change to the order or to the cache arguments here
        // needs the same change in decode.
        buffer.encodeCARD16(request.nStrs, clientState.requestCache.getShortCache("RawSetFontPathRequest.nStrs", 0, 4), 16, 4);
          
        buffer.encodeLISTofSTR(request.strs);
        
    }
    public SetFontPathRequestEnvelope(RawSetFontPathRequest request) {
        super(request);
    }
    
    public int getSize() {
        return SetFontPathRequestEnvelope.getSize(request);
    }
    
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The requested buffer excludes the 4 header bytes that getSize counts, because only the
        // body is written here.
        int size = getSize() - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }
    
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry requestMetadataCache, XEncodeBuffer buffer) {
        SetFontPathRequestEnvelope.encode(request, clientState, requestMetadataCache, buffer);
    }
}
