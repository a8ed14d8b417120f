/*
 * Wraps an XKB Bell request and moves it between wire bytes (readBody/writeBody) and a compressed
 * form (encode/decode) that uses per-client caches in ForwarderClientState. The factory binds the
 * X_KEYBOARD major opcode and the XkbBell minor opcode to these static methods. Its translate
 * remaps the atom name and the window XID through the playback translator and copies the other
 * fields. The raw body is 24 bytes with padding after eventOnly and after duration; the compressed
 * form drops the padding and prefixes the window with a one-bit width flag. Encode and decode must
 * therefore consume fields in the same order with matching cache keys.
 */
package com.meldavex.rx.xprotocol.envelope.request.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbBellRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * XkbBellRequestEnvelope represents a XkbBellRequest and all of it's components.
 * 
 */

public final class XkbBellRequestEnvelope extends XRequestEnvelope<RawXkbBellRequest> {
   
    /**
     * Shared factory that dispatches the generic request hooks to this class's static methods; it
     * reports a sequence number and no synchronous handling.
     */
    public static final IRequestFactory<RawXkbBellRequest> factory = 
      new IRequestFactory<RawXkbBellRequest> () {
      
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.X_KEYBOARD;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return XKeyboardOpCode.XkbBell;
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
        public XkbBellRequestEnvelope create(final RawXkbBellRequest request) {
          return new XkbBellRequestEnvelope(request);
        }
                          
        @Override
        public XkbBellRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte extra, int length, XByteBuffer body)
          throws ErrorException {
          return XkbBellRequestEnvelope.readBody(clientIndex, sequenceNumber, body);
        }
      
        @Override
        public XkbBellRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry rce, 
                                       final ForwarderClientState cce, final XDecodeBuffer decodeBuffer) {
          return XkbBellRequestEnvelope.decode(sequenceNumber, rce, cce, decodeBuffer);
        }

        @Override
        public RawXkbBellRequest translate(RawXkbBellRequest rawRequest, ITranslator translator) {
          // Unlike simpler requests, two fields are remapped here: name goes through translateAtom
          // and window through translateXID, so a replayed bell refers to the playback session's
          // own atom and window IDs.
          return new RawXkbBellRequest(translator.getClientIndex(), 
                                       translator.getSequenceNumber(), 
                                       rawRequest.deviceSpec,
                                       rawRequest.bellClass,
                                       rawRequest.bellID,
                                       rawRequest.percent,
                                       rawRequest.forceSound,
                                       rawRequest.eventOnly,
                                       rawRequest.pitch,
                                       rawRequest.duration,
                                       new RawATOM(translator.translateAtom(rawRequest.name.value)),
                                       new RawWINDOW(translator.translateXID(rawRequest.window.xid)));
        }
    };
    
    /* -------------------------------------------------------------------------------------------------- */
    
    public XkbBellRequestEnvelope (RawXkbBellRequest request) {
        super(request);
    }
    
    public static XkbBellRequestEnvelope create (
                                  final int clientIndex, 
                                  final long sequenceNumber, 
                                  final RawDEVICE_SPEC deviceSpec,
                                  final int bellClass,
                                  final int bellID,
                                  final int percent,
                                  final int forceSound, 
                                  final int eventOnly, 
                                  final int pitch, 
                                  final int duration, 
                                  final RawATOM name, 
                                  final RawWINDOW window) {
        return new XkbBellRequestEnvelope (new RawXkbBellRequest (
                                               clientIndex, 
                                               sequenceNumber, 
                                               deviceSpec, 
                                               bellClass, 
                                               bellID, 
                                               percent, 
                                               forceSound, 
                                               eventOnly, 
                                               pitch, 
                                               duration, 
                                               name, 
                                               window));
    }
    
    /**
     * Body layout by byte offset: deviceSpec 0-1, bellClass 2-3, bellID 4-5, percent 6, forceSound
     * 7, eventOnly 8, pad 9, pitch 10-11, duration 12-13, pad 14-15, name 16-19, window 20-23,
     * giving 24 bytes in total.
     */
    public static XkbBellRequestEnvelope readBody (
            final int clientIndex, 
            final long sequenceNumber, 
            final XByteBuffer body) throws ErrorException {   
        // Request Body
        final RawDEVICE_SPEC deviceSpec = new RawDEVICE_SPEC(body.getCARD16());
        final int bellClass = (int)body.getCARD16();
        final int bellID = (int)body.getCARD16();
        final int percent = (int)body.getCARD8asInt();
        final int forceSound = (int)body.getCARD8asInt();
        final int eventOnly = (int)body.getCARD8asInt();
        // One pad byte moves the read position from offset 9 to 10, so pitch starts on an even
        // offset.
        body.skipPAD8(1);
        // pitch and duration are read as signed 16-bit values, unlike the unsigned CARD16 fields
        // above.
        final int pitch = (int)body.getINT16asInt();
        final int duration = (int)body.getINT16asInt();
        // Two pad bytes move the position from 14 to 16 before the 32-bit name and window fields.
        body.skipPAD8(2);
        final RawATOM name = new RawATOM(body.getCARD32asInt());
        final RawWINDOW window = new RawWINDOW(body.getCARD32asInt());

        return new XkbBellRequestEnvelope (new RawXkbBellRequest (
                                               clientIndex, 
                                               sequenceNumber, 
                                               deviceSpec, 
                                               bellClass, 
                                               bellID, 
                                               percent, 
                                               forceSound, 
                                               eventOnly, 
                                               pitch, 
                                               duration, 
                                               name, 
                                               window));
    }  
    
    /**
     * Mirror of readBody; any change to field order or padding here must be made there too, or the
     * 24 bytes reserved by the instance writeBody will be filled wrongly.
     */
    public static void writeBody (final RawXkbBellRequest request, XByteBuffer body) {
        body.putCARD16(request.deviceSpec.value);
        body.putCARD16(request.bellClass);
        body.putCARD16(request.bellID);
        body.putCARD8asInt(request.percent);
        body.putCARD8asInt(request.forceSound);
        body.putCARD8asInt(request.eventOnly);
        body.putPAD8(1);
        body.putINT16asInt(request.pitch);
        body.putINT16asInt(request.duration);
        body.putPAD8(2);
        body.putCARD32asInt(request.name.value);
        body.putCARD32asInt(request.window.xid);
    }
    
    /**
     * Reads fields in the order encode writes them, with no padding. forceSound and eventOnly come
     * back as XBoolean enum values, and the client index is taken from cce.index.
     */
    public static XkbBellRequestEnvelope decode (
                    final long sequenceNumber, 
                    final SequenceNumberQueueEntry rce,
                    final ForwarderClientState cce, 
                    final XDecodeBuffer decodeBuffer) {
        // Request Body
        final RawDEVICE_SPEC deviceSpec = new RawDEVICE_SPEC(decodeBuffer.decodeCARD16());
        final int bellClass = decodeBuffer.decodeCARD16();
        final int bellID = decodeBuffer.decodeCARD16();
        final int percent = decodeBuffer.decodeCARD8asInt();
        final int forceSound = decodeBuffer.decodeENUMasInt(XBoolean.class);
        final int eventOnly = decodeBuffer.decodeENUMasInt(XBoolean.class);
        final int pitch = decodeBuffer.decodeINT16asInt();
        final int duration = decodeBuffer.decodeINT16asInt();
        // The name atom uses an int cache looked up by the string key
        // "RawXkbBellRequest.name.value" with arguments 0 and 7. encode uses the same key and
        // arguments, which keeps both sides addressing the same cache.
        final RawATOM name = new RawATOM(decodeBuffer.decodeCARD32asInt(
                                cce.requestCache.getIntCache("RawXkbBellRequest.name.value",0, 7),
                                32, 7)); 
        // A leading one-bit flag picks the width: 1 means a full 32-bit window value follows, 0
        // means 29 bits. Both widths go through the same windowCache, matching the branch in
        // encode.
        final RawWINDOW window = new RawWINDOW(decodeBuffer.readLowOrderNBits(1) == 1 ?
                                               decodeBuffer.decodeCARD32asInt(cce.requestCache.windowCache, 32) :
                                               decodeBuffer.decodeCARD32asInt(cce.requestCache.windowCache, 29));

        return new XkbBellRequestEnvelope (new RawXkbBellRequest (
                                               cce.index,
                                               sequenceNumber,
                                               deviceSpec,
                                               bellClass,
                                               bellID,
                                               percent,
                                               forceSound,
                                               eventOnly,
                                               pitch,
                                               duration,
                                               name,
                                               window));
    }
    
    public static void encode (
                    final RawXkbBellRequest request, 
                    final ForwarderClientState cce,
                    final SequenceNumberQueueEntry rce, 
                    final XEncodeBuffer encodeBuffer) {
        encodeBuffer.encodeCARD16(request.deviceSpec.value);
        encodeBuffer.encodeCARD16(request.bellClass);
        encodeBuffer.encodeCARD16(request.bellID);
        encodeBuffer.encodeCARD8asInt(request.percent);
        // The boolean flags go through encodeENUMasInt with XBoolean rather than as plain CARD8s,
        // and decode must use the same enum class for each.
        encodeBuffer.encodeENUMasInt(request.forceSound, XBoolean.class);
        encodeBuffer.encodeENUMasInt(request.eventOnly, XBoolean.class);
        encodeBuffer.encodeINT16asInt(request.pitch);
        encodeBuffer.encodeINT16asInt(request.duration);
        encodeBuffer.encodeCARD32asInt(request.name.value, 
                   cce.requestCache.getIntCache("RawXkbBellRequest.name.value",0, 7),
                   32, 7);
        // The mask 0xe0000000 tests the top three bits. For xid 0x00400001 they are clear, so flag
        // 0 is written and 29 bits carry the value. For 0x20000001 one is set, so flag 1 is
        // written and all 32 bits are sent.
        if ((request.window.xid & 0xe0000000) != 0) {
          // high order 3 bits are non zero, so encode as 32 bits
          encodeBuffer.writeLowOrderNBits(1, 1);
          encodeBuffer.encodeCARD32asInt(request.window.xid, cce.requestCache.windowCache, 32);
        } else {
          // high order three bits are zero, so encode as 29 bits
          encodeBuffer.writeLowOrderNBits(0, 1);
          encodeBuffer.encodeCARD32asInt(request.window.xid, cce.requestCache.windowCache, 29);
        }
    }
    
    /* -------------------------------------------------------------------------------------------------- */

    @Override
    public int getSize() {
        // Totals 4+4+4+8+8 = 28 bytes: the 4-byte header plus the 24-byte body traced in readBody.
        return 0
            + 4  // 16 bits of Session Mgr Header + 16 bits of Extension Request
            + 4  // Request Body, part 1 
            + 4  // Request Body, part 2 
            + 8  // Request Body, part 3 
            + 8; // Request Body, part 4 
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> xoutputBuffer) {
        // getSize()-4 = 24, exactly the bytes the static writeBody emits.
        writeBody(request, xoutputBuffer.need(getSize() - 4));
    } 

    @Override
    public void encode(ForwarderClientState cce, final SequenceNumberQueueEntry rce, XEncodeBuffer encodeBuffer) {
        encode(request, cce, rce, encodeBuffer);
    }
}
