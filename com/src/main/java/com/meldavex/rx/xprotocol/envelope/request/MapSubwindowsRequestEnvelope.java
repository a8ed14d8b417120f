/*
 * Moves an X MapSubwindows request, whose only field is a window id, between raw wire bytes, a
 * compressed bit stream and a translated playback copy. readBody and writeBody handle a 4-byte
 * body. decode and encode pack the id through the windowCache in the per-client
 * ForwarderClientState. The factory and instance methods delegate to the static ones, and the
 * factory marks the request as sequence-numbered and not synchronous.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawMapSubwindowsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class MapSubwindowsRequestEnvelope extends XRequestEnvelope<RawMapSubwindowsRequest> {
    public static MapSubwindowsRequestEnvelope create(int clientIndex,long sequenceNumber,RawWINDOW wid) {
        RawMapSubwindowsRequest r;

        r = new RawMapSubwindowsRequest(clientIndex,sequenceNumber,wid);
        return new MapSubwindowsRequestEnvelope(r);
    }

    /**
     * The body holds nothing but the CARD32 window id.
     */
    public static MapSubwindowsRequestEnvelope readBody(int clientIndex,long sequenceNumber,XByteBuffer b) throws ErrorException {
        RawWINDOW wid;
        int widValue;
        RawMapSubwindowsRequest r;

        widValue = b.getCARD32asInt();
        wid = new RawWINDOW(widValue);
        r = new RawMapSubwindowsRequest(clientIndex,sequenceNumber,wid);
        return new MapSubwindowsRequestEnvelope(r);
    }

    public static void writeBody(RawMapSubwindowsRequest r,XByteBuffer b) {
        b.putCARD32asInt(r.wid.xid);
    }

    public static MapSubwindowsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer xdecoder) {
        RawWINDOW wid;
        int widValue;
        RawMapSubwindowsRequest r;

        // Mirrors encode: a 1 flag means the id was sent in 32 bits and a 0 flag means 29 bits.
        // Both branches go through windowCache, so both ends must see the same cache state.
        if (xdecoder.readLowOrderNBits(1) == 1) {
            widValue = xdecoder.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        } else {
            widValue = xdecoder.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        wid = new RawWINDOW(widValue);
        r = new RawMapSubwindowsRequest(clientCache.index, sequenceNumber, wid);
        return new MapSubwindowsRequestEnvelope(r);

    }

    public static void encode(RawMapSubwindowsRequest r, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer xencoder) {
        // An id with any of bits 29 to 31 set needs the wide form. For example, 0x01C00005 passes
        // with a 0 flag and 29 bits, while 0x20000000 gets a 1 flag and 32 bits.
        if ((r.wid.xid & 0xe0000000) != 0) {
            xencoder.writeLowOrderNBits(1, 1);
            xencoder.encodeCARD32asInt(r.wid.xid, clientCache.requestCache.windowCache, 32);
        } else {
            xencoder.writeLowOrderNBits(0, 1);
            xencoder.encodeCARD32asInt(r.wid.xid, clientCache.requestCache.windowCache, 29);
        }
    }

    public static final IRequestFactory<RawMapSubwindowsRequest> factory = new IRequestFactory<RawMapSubwindowsRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.MAP_SUBWINDOWS;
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

        public MapSubwindowsRequestEnvelope create(RawMapSubwindowsRequest r) {
            return new MapSubwindowsRequestEnvelope(r);
        }

        public MapSubwindowsRequestEnvelope readBody(int clientIndex,long sequenceNumber,byte detail,int length,XByteBuffer b) throws ErrorException {
            return MapSubwindowsRequestEnvelope.readBody(clientIndex, sequenceNumber, b);
        }

        public MapSubwindowsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer xdecoder) {
            return MapSubwindowsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, xdecoder);
        }

        // Only the window id is remapped through translateXID. The client index and sequence
        // number come from the translator, not from the original request.
        public RawMapSubwindowsRequest translate(RawMapSubwindowsRequest from, ITranslator translator) {
            int xidValue;
            RawWINDOW wid;
            xidValue = translator.translateXID(from.wid.xid);
            wid = new RawWINDOW(xidValue);
            return new RawMapSubwindowsRequest(translator.getClientIndex(), translator.getSequenceNumber(), wid);
        }
    };

    public MapSubwindowsRequestEnvelope(RawMapSubwindowsRequest request) {
        super(request);
    }

    /**
     * The size is fixed: 4 leading bytes plus the 4-byte window id. writeBody therefore reserves 8
     * - 4 = 4 bytes, just for the id.
     */
    public int getSize() {
        return 8;
    }

    public void writeBody(OutputBuffer<XByteBuffer> b) {
        XByteBuffer bb;

        bb = b.need(getSize()-4);
        MapSubwindowsRequestEnvelope.writeBody(request, bb);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer xencoder) {
        MapSubwindowsRequestEnvelope.encode(request, clientCache, requestCache, xencoder);
    }


}
