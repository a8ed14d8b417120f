/*
 * Translates an X MapWindow request, which names a single window, between its 8-byte wire layout,
 * a compressed bit stream and a remapped playback copy. The raw path reads or writes one CARD32.
 * The compressed path sends a 1-bit width flag and then the id through the per-client windowCache
 * in ForwarderClientState. Instance methods and the factory only forward to the static helpers,
 * and the factory reports MAP_WINDOW as sequence-numbered and not synchronous.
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
import com.meldavex.rx.xserver.clientconnector.request.RawMapWindowRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class MapWindowRequestEnvelope extends XRequestEnvelope<RawMapWindowRequest> {
    public static MapWindowRequestEnvelope create(int clientIndex,long sequenceNumber,RawWINDOW wid) {
        RawMapWindowRequest r;

        r = new RawMapWindowRequest(clientIndex,sequenceNumber,wid);
        return new MapWindowRequestEnvelope(r);
    }

    /**
     * Reads the one CARD32 that makes up the body and wraps it as the target window.
     */
    public static MapWindowRequestEnvelope readBody(int clientIndex,long sequenceNumber,XByteBuffer b) throws ErrorException {
        RawWINDOW wid;
        int widValue;
        RawMapWindowRequest r;

        widValue = b.getCARD32asInt();
        wid = new RawWINDOW(widValue);
        r = new RawMapWindowRequest(clientIndex,sequenceNumber,wid);
        return new MapWindowRequestEnvelope(r);
    }

    public static void writeBody(RawMapWindowRequest r,XByteBuffer b) {
        b.putCARD32asInt(r.wid.xid);
    }

    public static MapWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer xdecoder) {
        RawWINDOW wid;
        int widValue;
        RawMapWindowRequest r;

        // The flag bit chooses between the 32-bit and 29-bit forms, in step with encode. The id is
        // always decoded against windowCache, the same cache encode updates.
        if (xdecoder.readLowOrderNBits(1) == 1) {
            widValue = xdecoder.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        } else {
            widValue = xdecoder.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        wid = new RawWINDOW(widValue);
        r = new RawMapWindowRequest(clientCache.index, sequenceNumber, wid);
        return new MapWindowRequestEnvelope(r);

    }

    public static void encode(RawMapWindowRequest r, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer xencoder) {
        // Bits 29 to 31 decide the width. For example, 0x00A00010 leaves them clear and is sent in
        // 29 bits after a 0 flag, while 0x40000000 sets bit 30 and needs 32 bits after a 1 flag.
        if ((r.wid.xid & 0xe0000000) != 0) {
            xencoder.writeLowOrderNBits(1, 1);
            xencoder.encodeCARD32asInt(r.wid.xid, clientCache.requestCache.windowCache, 32);
        } else {
            xencoder.writeLowOrderNBits(0, 1);
            xencoder.encodeCARD32asInt(r.wid.xid, clientCache.requestCache.windowCache, 29);
        }
    }

    /**
     * Factory entry with no minor opcode. readBody ignores the detail byte and the length because
     * the body size is fixed.
     */
    public static final IRequestFactory<RawMapWindowRequest> factory = new IRequestFactory<RawMapWindowRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.MAP_WINDOW;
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

        public MapWindowRequestEnvelope create(RawMapWindowRequest r) {
            return new MapWindowRequestEnvelope(r);
        }

        public MapWindowRequestEnvelope readBody(int clientIndex,long sequenceNumber,byte detail,int length,XByteBuffer b) throws ErrorException {
            return MapWindowRequestEnvelope.readBody(clientIndex, sequenceNumber, b);
        }

        public MapWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer xdecoder) {
            return MapWindowRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, xdecoder);
        }

        // Produces the playback request: the window id is mapped by translateXID, and the client
        // index and sequence number are replaced by the translator's.
        public RawMapWindowRequest translate(RawMapWindowRequest from, ITranslator translator) {
            int xidValue;
            RawWINDOW wid;
            xidValue = translator.translateXID(from.wid.xid);
            wid = new RawWINDOW(xidValue);
            return new RawMapWindowRequest(translator.getClientIndex(), translator.getSequenceNumber(), wid);
        }
    };

    public MapWindowRequestEnvelope(RawMapWindowRequest request) {
        super(request);
    }

    /**
     * The 8 bytes are 4 leading bytes plus the window id, and writeBody asks the buffer for the
     * last 4 of them.
     */
    public int getSize() {
        return 8;
    }

    public void writeBody(OutputBuffer<XByteBuffer> b) {
        XByteBuffer bb;

        bb = b.need(getSize()-4);
        MapWindowRequestEnvelope.writeBody(request, bb);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer xencoder) {
        MapWindowRequestEnvelope.encode(request, clientCache, requestCache, xencoder);
    }


}
