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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawUninstallColormapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This request uninstalls the specified colormap.
 */
public final class UninstallColormapRequestEnvelope extends XRequestEnvelope<RawUninstallColormapRequest> {

    /**
     * Factory for the UNINSTALL_COLORMAP opcode. It delegates to the static methods below, and
     * translate also maps the colormap id.
     */
    public static final IRequestFactory<RawUninstallColormapRequest> factory = new IRequestFactory<RawUninstallColormapRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.UNINSTALL_COLORMAP;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public UninstallColormapRequestEnvelope create(RawUninstallColormapRequest in) {
            return new UninstallColormapRequestEnvelope(in);
        }

        // The data byte and size are ignored, because the body is one CARD32 colormap id.
        @Override
        public UninstallColormapRequestEnvelope readBody(int client, long seqNum,
                                                         byte data, int size,
                                                         XByteBuffer buf) throws ErrorException {
            return UninstallColormapRequestEnvelope.readBody(client, seqNum, buf);
        }

        @Override
        public UninstallColormapRequestEnvelope decode(long sequenceNumber,
                                                       SequenceNumberQueueEntry seqNumEntry,
                                                       ForwarderClientState clientState,
                                                       XDecodeBuffer buf) {
            return UninstallColormapRequestEnvelope.decode(sequenceNumber, seqNumEntry, clientState, buf);
        }

        // The recorded colormap id is mapped through the translator, because ids in a playback
        // session can differ from the recorded ones. Client index and sequence number are replaced
        // as well.
        @Override
        public RawUninstallColormapRequest translate(RawUninstallColormapRequest request,
            ITranslator translator) {
            int translatedId = translator.translateXID(request.colormap.xid);
            RawCOLORMAP colormap = new RawCOLORMAP(translatedId);

            return new RawUninstallColormapRequest(translator.getClientIndex(),      
                translator.getSequenceNumber(), colormap);
        }
    };
    
    /**
     * Create a new UninstallColormapRequestEnvelope.
     */
    public static UninstallColormapRequestEnvelope create(int client, long sequenceNum, RawCOLORMAP colormap) {
        RawUninstallColormapRequest newjr = new RawUninstallColormapRequest(client, sequenceNum, colormap);
        return new UninstallColormapRequestEnvelope(newjr);
    }

    /**
     * Read the body of an UninstallColormap request and create a new UninstallColormapRequestEnvelope
     * from it.
     * 
     * @param clientIndex the index of the client session sending the body
     * @param sequenceNumber the sequence number of the request
     * @param buf buffer to read the body from.
     */
    public static UninstallColormapRequestEnvelope readBody(int clientIndex, long sequenceNumber,
        XByteBuffer buf) throws ErrorException {
        int tmp;

        // The id is read as a raw 32-bit value into an int, and it is not checked here.
        tmp = buf.getCARD32asInt();

        RawCOLORMAP colormap = new RawCOLORMAP(tmp);
        
        RawUninstallColormapRequest newLd = new 
            RawUninstallColormapRequest(clientIndex, sequenceNumber, colormap);
        return new UninstallColormapRequestEnvelope(newLd);

    }

    /**
     * Write the body of the given message to the given buffer.
     * 
     * @param out the request to write.  Cannot be null
     * @param buf the byte buffer to write the body to.  Cannot be null.
     */
    public static void writeBody(RawUninstallColormapRequest out, XByteBuffer buf) {
        buf.putCARD32asInt(out.colormap.xid);
    }

   
    /**
     * Decode a compressed request body and create a new UninstallColormapRequestEnvelope.
     * 
     * @param sequenceNumber the sequence number of the request
     * @param requestCache the sequence number queue entry (unused)
     * @param clientState the state object, never null
     * @param protocolBuf the buffer to decode the body from, never null
     * @return a new UninstallColormapRequestEnvelope, never null 
     */
    public static UninstallColormapRequestEnvelope decode(long sequenceNumber,
                                                       SequenceNumberQueueEntry requestCache,
                                                       ForwarderClientState clientState,
                                                       XDecodeBuffer protocolBuf) {
                                                    
        // The flag bit must be read before the id, in the same order encode writes it. Flag 1
        // means the id was written at 32 bits, and flag 0 means 29 bits.
        int colormap;
        int bit = (int) protocolBuf.readLowOrderNBits(1);
        if (bit == 1) {
            // The width must match the encoder's choice for this flag, or the bit stream and the
            // colormap cache both fall out of step.
            colormap = 
                protocolBuf.decodeCARD32asInt(clientState.requestCache.colormapCache, 32);
        } else {
            colormap = 
                protocolBuf.decodeCARD32asInt(clientState.requestCache.colormapCache, 29);
        }

        RawUninstallColormapRequest newRequest = new RawUninstallColormapRequest(clientState.index,
            sequenceNumber, new RawCOLORMAP(colormap));
        UninstallColormapRequestEnvelope envelope = new UninstallColormapRequestEnvelope(newRequest);

        return envelope;
    }
    
    /**
     * Compresses the colormap id through the client's colormap cache, with a 1-bit width flag
     * first. For example, 0x00400001 has the top 3 bits clear and goes as flag 0 plus 29 bits,
     * while 0x20000000 goes as flag 1 plus 32 bits. requestCache is unused.
     */
    public static void encode(RawUninstallColormapRequest request, ForwarderClientState clientState,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer protocolBuf) {
        // Flag bit: 1 if any of the top 3 bits of the xid are set (full 32-bit encoding),
        // otherwise 0 and the xid is encoded in 29 bits.
        if ((request.colormap.xid & 0xE0000000) != 0) {
            protocolBuf.writeLowOrderNBits(1, 1);
            protocolBuf.encodeCARD32asInt(request.colormap.xid, clientState.requestCache.colormapCache,
                32);
        } else {
            protocolBuf.writeLowOrderNBits(0, 1);
            protocolBuf.encodeCARD32asInt(request.colormap.xid, clientState.requestCache.colormapCache,
                29);
        }
    }

    /**
     * Construct a new UninstallColormapRequestEnvelope.
     * @param request the request to wrap.  Cannot be null
     */
    public UninstallColormapRequestEnvelope(RawUninstallColormapRequest request) {
        super(request);
    }

    /**
     * 4-byte request header plus the 4-byte colormap id gives 8. This must stay in step with
     * need(4).
     */
    @Override
    public int getSize() {
        return 8;
    }
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserve the 4 bytes for the single CARD32 that the static writeBody puts.
        XByteBuffer buf = output.need(4);
        UninstallColormapRequestEnvelope.writeBody(request, buf);
    }
    
    @Override
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuf) {
        UninstallColormapRequestEnvelope.encode(request, clientState, requestCache, encodeBuf);
    }
}
