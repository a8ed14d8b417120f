/*
 * Wraps an XKB GetCompatMap request and moves it between wire bytes (readBody/writeBody) and a
 * compressed form (encode/decode) that uses per-client caches in ForwarderClientState. The factory
 * binds the X_KEYBOARD major opcode and the XkbGetCompatMap minor opcode to these static methods.
 * Both the factory and the envelope report the request as synchronous. The 8-byte body has no
 * padding: deviceSpec, a groups bitmask, the getAllSI flag, firstSI and nSI. translate copies all
 * of them and replaces only the client index and sequence number.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGroup;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetCompatMapRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * XkbGetCompatMapRequestEnvelope represents a XkbGetCompatMapRequest and all of it's components.
 * 
 */
public final class XkbGetCompatMapRequestEnvelope extends XRequestEnvelope<RawXkbGetCompatMapRequest> {
				     
	/**
	 * Shared factory dispatching the generic hooks to the static methods below; unlike the Bell
	 * and UngrabDevice factories, isSynchronous returns true.
	 */
	public static final IRequestFactory<RawXkbGetCompatMapRequest> factory = 
	  new IRequestFactory<RawXkbGetCompatMapRequest> () {
	  
	  @Override
	  public OpCode getMajorOpCode() {
		  return OpCode.X_KEYBOARD;
	  }
	  
	  @Override
	  public Enum getMinorOpCode() {
		  return XKeyboardOpCode.XkbGetCompatMap;
	  }
	  
	  @Override
	  public boolean hasSequenceNumber() {
		  return true;
	  }
	  
	  @Override
	  public boolean isSynchronous() {
		  return true;
	  }
	  
	  @Override
	  public XkbGetCompatMapRequestEnvelope create(final RawXkbGetCompatMapRequest request) {
		  return new XkbGetCompatMapRequestEnvelope(request);
	  }
	  					  
	  @Override
	  public XkbGetCompatMapRequestEnvelope readBody(int clientIndex, 
			  final long sequenceNumber, final byte extra, final int length, final XByteBuffer body) throws ErrorException {
		  // extra and length are not used; the body is always read as a fixed 8 bytes.
		  return XkbGetCompatMapRequestEnvelope.readBody(clientIndex, sequenceNumber, body);
	  }
	  
	  @Override
	  public XkbGetCompatMapRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry rce, 
			  final ForwarderClientState cce, final XDecodeBuffer decodeBuffer) {
	    return XkbGetCompatMapRequestEnvelope.decode(sequenceNumber, rce, cce, decodeBuffer);
	  }

      @Override
      public RawXkbGetCompatMapRequest translate(RawXkbGetCompatMapRequest rawRequest, ITranslator translator) {
        // No field is remapped: deviceSpec, groups and the SI range are copied from the recorded
        // request, and only the client index and sequence number come from the translator.
        return new RawXkbGetCompatMapRequest(translator.getClientIndex(), 
                                             translator.getSequenceNumber(), 
                                             rawRequest.deviceSpec,
                                             rawRequest.groups,
                                             rawRequest.getAllSI,
                                             rawRequest.firstSI,
                                             rawRequest.nSI);
      }
	};
    
    /* -------------------------------------------------------------------------------------------------- */
    
    public XkbGetCompatMapRequestEnvelope (RawXkbGetCompatMapRequest request) {
        super(request);
    }

    public static XkbGetCompatMapRequestEnvelope create (
    		                      final int clientIndex,
    		                      final long sequenceNumber,
    		                      final RawDEVICE_SPEC deviceSpec,
    		                      final RawSETofGroup groups,
    		                      final int getAllSI,
    		                      final int firstSI,
    		                      final int nSI) {
    	return new XkbGetCompatMapRequestEnvelope (new RawXkbGetCompatMapRequest (
    			                                       clientIndex, 
    			                                       sequenceNumber,
    			                                       deviceSpec,
    			                                       groups,
    			                                       getAllSI,
    			                                       firstSI,
    			                                       nSI));
    }
    
    /**
     * Reads the 8-byte body at these offsets: deviceSpec 0-1, groups 2, getAllSI 3, firstSI 4-5,
     * nSI 6-7. There is no padding, so nothing is skipped.
     */
    public static XkbGetCompatMapRequestEnvelope readBody (int clientIndex, 
    		final long sequenceNumber, final XByteBuffer body) throws ErrorException {
         // Request Body
        final RawDEVICE_SPEC deviceSpec = new RawDEVICE_SPEC(body.getCARD16());
        final RawSETofGroup groups = new RawSETofGroup(body.getCARD8asInt());
        final int getAllSI = body.getCARD8asInt();
        final int firstSI = (int)body.getCARD16();
        final int nSI = (int)body.getCARD16();
        
    	return new XkbGetCompatMapRequestEnvelope (new RawXkbGetCompatMapRequest (
                clientIndex, 
                sequenceNumber,
                deviceSpec,
                groups,
                getAllSI,
                firstSI,
                nSI));
    }
    
    /**
     * Writes the same five fields in readBody's order, 2+1+1+2+2 = 8 bytes, matching getSize()-4.
     */
    public static void writeBody (final RawXkbGetCompatMapRequest request, XByteBuffer body) {
    	body.putCARD16(request.deviceSpec.value);
    	body.putCARD8asInt(request.groups.value);
    	body.putCARD8asInt(request.getAllSI);
    	body.putCARD16(request.firstSI);
    	body.putCARD16(request.nSI);
    }
    
    public static XkbGetCompatMapRequestEnvelope decode (final long sequenceNumber, final SequenceNumberQueueEntry rce,
                  final ForwarderClientState cce, final XDecodeBuffer decodeBuffer) {
        // Request Body
    	final RawDEVICE_SPEC deviceSpec = new RawDEVICE_SPEC(decodeBuffer.decodeCARD16());
    	// groups is compressed through a byte cache looked up by the key
    	// "RawXkbGetCompatMapRequest.groups.value" with argument 8, and 8 bits are passed to the
    	// decoder. encode uses the same key and arguments, which keeps both sides on the same
    	// cache.
    	final RawSETofGroup groups = new RawSETofGroup(decodeBuffer.decodeCARD8asInt(
    		cce.requestCache.getByteCache("RawXkbGetCompatMapRequest.groups.value",8),
    		8));
    	// getAllSI is a CARD8 on the wire but travels compressed as an XBoolean enum value,
    	// mirroring encodeENUMasInt in encode.
    	final int getAllSI = (int) decodeBuffer.decodeENUMasInt(XBoolean.class);
    	final int firstSI = (int) decodeBuffer.decodeCARD16();
    	final int nSI = (int) decodeBuffer.decodeCARD16();
    	
    	return new XkbGetCompatMapRequestEnvelope (new RawXkbGetCompatMapRequest (
                cce.index, 
                sequenceNumber,
                deviceSpec,
                groups,
                getAllSI,
                firstSI,
                nSI));
    }
    
    /**
     * Field order and cache use must mirror decode exactly: deviceSpec and the SI range are sent
     * without caches, and only groups uses one.
     */
    public static void encode (final RawXkbGetCompatMapRequest request, final ForwarderClientState cce, 
    	             final SequenceNumberQueueEntry rce, final XEncodeBuffer encodeBuffer) {
    	encodeBuffer.encodeCARD16(request.deviceSpec.value);
    	encodeBuffer.encodeCARD8asInt(request.groups.value,
    		cce.requestCache.getByteCache("RawXkbGetCompatMapRequest.groups.value",8),
    		8);
    	encodeBuffer.encodeENUMasInt(request.getAllSI, XBoolean.class);
    	encodeBuffer.encodeCARD16(request.firstSI);
    	encodeBuffer.encodeCARD16(request.nSI);
    }
    
    /* -------------------------------------------------------------------------------------------------- */

    @Override
	public boolean isSynchronous() {
		// The instance also reports synchronous, agreeing with the factory's isSynchronous.
		return true;
	}

	@Override
    public int getSize() {
        // 4 header bytes plus the 8-byte body gives 12.
        return 
            4  // 16 bits of Session Mgr Header + 16 bits of Extension Request
            +8; // Request body
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> xoutputBuffer) {
    	// getSize()-4 = 8 bytes are reserved, the exact space the static writeBody fills.
    	writeBody(request, xoutputBuffer.need(getSize() - 4));
    }    

    @Override
    public void encode(final ForwarderClientState cce, final SequenceNumberQueueEntry rce, final XEncodeBuffer encodeBuffer) {
      encode(request, cce, rce, encodeBuffer);
    }
}
