/*
 * Wraps a SHAPE SelectInput request, which names a window and an enable byte, and moves it between
 * the raw X wire body, the forwarder's compressed stream and a translated playback copy. The
 * static factory maps the SHAPE SelectInput opcodes to the static readBody and decode methods here
 * and marks the request as sequenced but not synchronous. The wire body is fixed at 8 bytes: the
 * window XID, the enable byte and three pad bytes, giving a 12-byte request with the header. The
 * compressed form drops the padding and carries only the window and the enable byte, in that
 * order.
 */
package com.meldavex.rx.xprotocol.envelope.request.shape;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeSelectInputRequest;

/**
 * A client sends a ShapeSelectInput request to request ShapeNotifyEvent events if any SHAPE state on
 * the specified window changes.
 */
public final class ShapeSelectInputRequestEnvelope extends XRequestEnvelope<RawShapeSelectInputRequest> {
    public static final IRequestFactory<RawShapeSelectInputRequest> factory =
            new IRequestFactory<RawShapeSelectInputRequest>()
    {
        public com.meldavex.rx.xserver.protocol.OpCode getMajorOpCode() {
            return com.meldavex.rx.xserver.protocol.OpCode.SHAPE;
        }
        public java.lang.Enum getMinorOpCode() {
            return com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode.SHAPESelectInput;
        }
        public boolean hasSequenceNumber() {
            return true;
        }
        public boolean isSynchronous() {
            return false;
        }
        public ShapeSelectInputRequestEnvelope create(RawShapeSelectInputRequest request) {
            return new ShapeSelectInputRequestEnvelope(request);
        }
        // The layout is fixed, so the detail byte and size are not needed and are dropped here.
        public ShapeSelectInputRequestEnvelope readBody(int client, long sequence, byte detail, int size, XByteBuffer buffer)
            throws com.meldavex.rx.xserver.dix.xerror.ErrorException
        {
            return ShapeSelectInputRequestEnvelope.readBody(client, sequence, buffer);
        }
        public ShapeSelectInputRequestEnvelope decode(long sequence, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache, com.meldavex.rx.session.forwarder.ForwarderClientState cache, com.meldavex.rx.compressor.jdxpc.XDecodeBuffer buffer) {
            return ShapeSelectInputRequestEnvelope.decode(sequence, requestCache, cache, buffer);
        }
        // Remaps only the window XID and takes the client index and sequence number from the
        // translator; the enable byte is copied unchanged.
        public RawShapeSelectInputRequest translate (RawShapeSelectInputRequest request, ITranslator translator) {
            RawWINDOW window = new RawWINDOW(translator.translateXID(request.windowId.xid));
            
            RawShapeSelectInputRequest obj = new RawShapeSelectInputRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    window,
                    request.enable);
            
            return obj;
        }
    	};
    
    public static ShapeSelectInputRequestEnvelope create(int client_index, long sequence_num, com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW windowId, byte enable) {
    	RawShapeSelectInputRequest request =
                new RawShapeSelectInputRequest(client_index, sequence_num, windowId, enable);
        return new ShapeSelectInputRequestEnvelope(request);
        }

    /**
     * Reads the 8-byte body in wire order, skipping the three pad bytes so the buffer position
     * moves over the whole body.
     */
    public static ShapeSelectInputRequestEnvelope readBody(int client_index, long sequence_num, XByteBuffer buffer)
            throws com.meldavex.rx.xserver.dix.xerror.ErrorException
    {
        com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW windowId = new com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW(buffer.getCARD32asInt()); // RawWINDOW
        byte enable = buffer.getINT8();
        buffer.skipPAD8(3);
        RawShapeSelectInputRequest request =
                new RawShapeSelectInputRequest(client_index, sequence_num, windowId, enable);
        return new ShapeSelectInputRequestEnvelope(request);
    }


    /**
     * Must keep the same field order and byte count as readBody, and must fill exactly the 8 bytes
     * that the instance writeBody requests.
     */
    public static void writeBody(RawShapeSelectInputRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.windowId.xid); // RawWINDOW
        buffer.putINT8(request.enable); // BOOLEAN
        buffer.putPAD8(3);
    }

    public static ShapeSelectInputRequestEnvelope decode(long sequence_num, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache,
            com.meldavex.rx.session.forwarder.ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // The flag bit read first says whether encode sent the XID with 32 bits (1) or 29 bits
        // (0); both widths use the shared window cache, which must be read in the same order
        // encode wrote it.
        int xid;
        if ( buffer.readLowOrderNBits(1) == 1 ) {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        }
        else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW windowId = new com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW(xid); // RawWINDOW
        // No padding is read here because encode writes none.
        byte enable = buffer.decodeINT8();
        // The client index is taken from the forwarder client state; the requestCache argument is
        // not consulted.
        RawShapeSelectInputRequest request =
                new RawShapeSelectInputRequest(clientCache.index, sequence_num, windowId, enable);
        return new ShapeSelectInputRequestEnvelope(request);
    }
    
    public static void encode(RawShapeSelectInputRequest request, com.meldavex.rx.session.forwarder.ForwarderClientState clientCache, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // XIDs with any of the top three bits set, such as 0x20000000, need the full 32 bits and a
        // 1 flag; smaller XIDs take the 29-bit path.
        if ( (request.windowId.xid & 0xE0000000) != 0 ) { // RawWINDOW
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.windowId.xid, clientCache.requestCache.windowCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.windowId.xid, clientCache.requestCache.windowCache, 29);
        }
        buffer.encodeINT8(request.enable); //  BOOLEAN
    }

    public ShapeSelectInputRequestEnvelope(RawShapeSelectInputRequest request) {
        super(request);
    }

    /**
     * 4-byte header plus 8-byte body; writeBody asks the output buffer for the 8 body bytes.
     */
    public int getSize() {
        return 12;
    }
    
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        XByteBuffer b = buffer.need(8);
        writeBody(request, b);
    }
    
    public void encode(com.meldavex.rx.session.forwarder.ForwarderClientState clientCache, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
