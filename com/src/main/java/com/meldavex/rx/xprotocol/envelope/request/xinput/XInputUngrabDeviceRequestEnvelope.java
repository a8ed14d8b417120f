/*
 * Wraps an XInput UngrabDevice request and moves it between three forms. readBody parses raw wire
 * bytes into it and writeBody writes them back. encode and decode compress and expand it against
 * per-client caches held in ForwarderClientState. The static factory ties the XINPUT major opcode
 * and the UngrabDevice minor opcode to these static methods, and its translate rebuilds a request
 * under the playback translator's client index and sequence number. The body is 8 bytes: a 32-bit
 * timestamp, an 8-bit id and three pad bytes. The compressed form carries only the timestamp and
 * the id, so encode and decode must list them in the same order.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputUngrabDeviceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * XInputUngrabDeviceRequestEnvelope represents a XInputUngrabDeviceRequest.  
 * 
 */

public final class XInputUngrabDeviceRequestEnvelope extends XRequestEnvelope<RawXInputUngrabDeviceRequest> {
   
    /**
     * Full request length in bytes: a 4-byte header plus the 8-byte body, so writeBody reserves
     * SIZE-4 = 8 bytes for the body alone.
     */
    private static final int SIZE = 12; 
       
    /**
     * Single shared factory through which the generic request machinery reaches the static
     * readBody, decode and create methods below without knowing this concrete type.
     */
    public static final IRequestFactory<RawXInputUngrabDeviceRequest> factory = 
      new IRequestFactory<RawXInputUngrabDeviceRequest> () {
      
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInputUngrabDevice;
        }
      
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }
      
        @Override
        public boolean isSynchronous() {
            // Reported as not synchronous, unlike the XkbGetCompatMap factory, which returns true.
            return false;
        }
      
        @Override
        public XInputUngrabDeviceRequestEnvelope create(final RawXInputUngrabDeviceRequest request) {
          return new XInputUngrabDeviceRequestEnvelope(request);
        }
                          
        @Override
        public XInputUngrabDeviceRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte extra, int length, XByteBuffer body)
          throws ErrorException {
          // extra and length are ignored because the body layout is fixed at 8 bytes.
          return XInputUngrabDeviceRequestEnvelope.readBody(clientIndex, sequenceNumber, body);
        }
      
        @Override
        public XInputUngrabDeviceRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry rce, 
                                       final ForwarderClientState cce, XDecodeBuffer decodeBuffer) {
          return XInputUngrabDeviceRequestEnvelope.decode(sequenceNumber, rce, cce, decodeBuffer);
        }

        @Override
        public RawXInputUngrabDeviceRequest translate(RawXInputUngrabDeviceRequest rawRequest, ITranslator translator) {
          // Only the client index and sequence number come from the translator; timestamp and id
          // are copied unchanged, with no mapping of the id.
          return new RawXInputUngrabDeviceRequest(translator.getClientIndex(), 
                                               translator.getSequenceNumber(), 
                                               rawRequest.timeStamp, 
                                               rawRequest.id);
        }
    };
    
    /* -------------------------------------------------------------------------------------------------- */
    
    public XInputUngrabDeviceRequestEnvelope (RawXInputUngrabDeviceRequest request) {
        super(request);
    }
    
    public static XInputUngrabDeviceRequestEnvelope create (
                                  final int clientIndex, 
                                  final long sequenceNumber, 
                                  final RawTIMESTAMP timeStamp, 
                                  final byte id) {
        return new XInputUngrabDeviceRequestEnvelope (new RawXInputUngrabDeviceRequest (
                                                          clientIndex, 
                                                          sequenceNumber, 
                                                          timeStamp, 
                                                          id));
    }
    
    /**
     * Reads the body in wire order: CARD32 timestamp, then CARD8 id, then padding; the caller
     * supplies the client index and sequence number rather than the buffer.
     */
    public static XInputUngrabDeviceRequestEnvelope readBody (
            final int clientIndex, 
            final long sequenceNumber, 
            final XByteBuffer body) throws ErrorException {   
        // Request Body
        final RawTIMESTAMP timeStamp = new RawTIMESTAMP(body.getCARD32asInt());
        final byte id = body.getCARD8asByte(); 
        // Consumes the three pad bytes so exactly 8 bytes are read, matching what writeBody emits;
        // without this the buffer position would be off for whatever follows.
        body.skipPAD8(3);

        return new XInputUngrabDeviceRequestEnvelope (new RawXInputUngrabDeviceRequest (
                                                          clientIndex, 
                                                          sequenceNumber, 
                                                          timeStamp, 
                                                          id));
    }  
    
    /**
     * Mirror of readBody: same field order and the same three pad bytes, 4+1+3 = 8 bytes, which
     * equals the SIZE-4 space reserved by the instance writeBody.
     */
    public static void writeBody (final RawXInputUngrabDeviceRequest request, XByteBuffer body) {        
        body.putCARD32asInt(request.timeStamp.value);
        body.putCARD8asByte(request.id);
        body.putPAD8(3);
    }
    
    /**
     * Reads back exactly what encode wrote: the timestamp through the shared
     * commonCache.timestampCache at 32 bits, then the id with no cache. No padding is present in
     * the compressed stream, and the client index comes from cce.index rather than from the
     * stream.
     */
    public static XInputUngrabDeviceRequestEnvelope decode (
                    final long sequenceNumber, 
                    final SequenceNumberQueueEntry rce,
                    final ForwarderClientState cce, 
                    final XDecodeBuffer decodeBuffer) {
        // Request Body
        final RawTIMESTAMP timeStamp = new RawTIMESTAMP(decodeBuffer.decodeCARD32asInt(
                                                 cce.requestCache.commonCache.timestampCache, 32)); 
        final byte id = decodeBuffer.decodeCARD8asByte();
        
        return new XInputUngrabDeviceRequestEnvelope (new RawXInputUngrabDeviceRequest (
                                                          cce.index,
                                                          sequenceNumber,
                                                          timeStamp, 
                                                          id));
    }
    
    /**
     * Compressed form of the body: the pad bytes are dropped, and the timestamp cache must be the
     * same instance decode uses on the other side for values to round-trip.
     */
    public static void encode (
                    final RawXInputUngrabDeviceRequest request, 
                    final ForwarderClientState cce,
                    final SequenceNumberQueueEntry rce, 
                    final XEncodeBuffer encodeBuffer) {
        encodeBuffer.encodeCARD32asInt(
                        request.timeStamp.value,
                        cce.requestCache.commonCache.timestampCache,
                        32);      
        encodeBuffer.encodeCARD8asByte(request.id); 
    }
    
    /* -------------------------------------------------------------------------------------------------- */

    @Override
    public int getSize() {
        return SIZE;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> xoutputBuffer) {
        // need(SIZE-4) requests the 8 body bytes that the static writeBody fills.
        writeBody(request, xoutputBuffer.need(SIZE-4));
    } 

    @Override
    public void encode(ForwarderClientState cce, final SequenceNumberQueueEntry rce, XEncodeBuffer encodeBuffer) {
        encode(request, cce, rce, encodeBuffer);
    }
}
