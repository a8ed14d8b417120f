/*
 * Converts a StoreNamedColor request between its raw form, the plain X wire body and a compressed
 * bit stream. The wire body holds the colormap id, the pixel, the name's byte count, two pad bytes
 * and the name text. The do-flags travel in the header's data byte and reach readBody as dataType.
 * In the compressed stream, the colormap id, pixel, name length and text each go through a
 * per-client cache or compressor held in the forwarder state. For that reason encode and decode
 * must visit the fields in the same order, with the same cache keys and widths. The factory remaps
 * the colormap id for playback.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBOOLDoColors;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLOR_NAME;
import com.meldavex.rx.xserver.clientconnector.request.RawStoreNamedColorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * X Protocol StoreNamedColor request messages
 * 
 * Major opcode:
 * - StoreNamedColor
 * 
 * Minor opcode:
 * - 
 * 
 * Assemble / disassemble StoreNamedColor request related wire protocol.
 * This class wraps around RawStoreNamedColorRequest data type
 * 
 */
public final class StoreNamedColorRequestEnvelope 
				    extends XRequestEnvelope<RawStoreNamedColorRequest> {
	
  /**
   * Factory for the StoreNamedColor opcode. Its readBody passes dataType on, because the do-flags
   * live in that header byte.
   */
  public static final IRequestFactory<RawStoreNamedColorRequest> factory = new IRequestFactory<RawStoreNamedColorRequest>() {

		public OpCode getMajorOpCode() {  return OpCode.STORE_NAMED_COLOR; }
		public Enum getMinorOpCode() { return null; }
		
		public boolean hasSequenceNumber() { return true; }
		public boolean isSynchronous() { return false; }
    
		public StoreNamedColorRequestEnvelope create(RawStoreNamedColorRequest request) { return new StoreNamedColorRequestEnvelope(request); }
		public StoreNamedColorRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte dataType, int lengthInReads, XByteBuffer buffer) throws ErrorException {
      return StoreNamedColorRequestEnvelope.readBody(clientIndex, sequenceNumber, dataType, lengthInReads, buffer); 
    }
    
    @Override
    public StoreNamedColorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientState, XDecodeBuffer buffer) {
      return StoreNamedColorRequestEnvelope.decode(sequenceNumber, requestCache, clientState, buffer);
    }

    @Override
    public RawStoreNamedColorRequest translate(RawStoreNamedColorRequest request, ITranslator translator) {
      // Only the colormap id is remapped; the flags, pixel and name are carried over, and the new
      // request takes the translator's client index and sequence number.
      int cmap_xid = translator.translateXID(request.cmap.xid);
      RawCOLORMAP cmap = new RawCOLORMAP(cmap_xid);
      return new RawStoreNamedColorRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.doColors, cmap, request.pixel, request.colorname);
    }
  };
	
  /**
   * The base 16 bytes cover the header, colormap id, pixel, the 2-byte name length and 2 pad
   * bytes. The name's characters follow, plus the padding that pad computes for that length.
   */
  public static int getSize(RawStoreNamedColorRequest request) {
		int size = 16;
		{
			size += request.colorname.name.length(); 
			size += XByteBuffer.pad(request.colorname.name.length());
		}
    return size;
  }
  
  public static StoreNamedColorRequestEnvelope create(int clientIndex, long sequenceNumber, RawBOOLDoColors doColors, RawCOLORMAP cmap, int pixel, RawCOLOR_NAME colorname) {
    RawStoreNamedColorRequest request = new RawStoreNamedColorRequest(clientIndex, sequenceNumber, doColors, cmap, pixel, colorname);
    return new StoreNamedColorRequestEnvelope(request);
  }
  
  public static StoreNamedColorRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte dataType, int lengthInReads, XByteBuffer buffer) throws ErrorException {
		
		// The do-flags are not in the body; they come from the header's data byte, passed in as
		// dataType.
		RawBOOLDoColors doColors =  new RawBOOLDoColors(dataType);	
		
    int cmap_xid = buffer.getCARD32asInt();
    RawCOLORMAP cmap = new RawCOLORMAP(cmap_xid);
    
    int pixel = buffer.getCARD32asInt();
    
    // nameBytes sets how many bytes of text are read after the two pad bytes.
    int nameBytes = buffer.getCARD16();
	  buffer.skipPAD8(2);
	  String name = buffer.getSTRING8(nameBytes,true);
	  RawCOLOR_NAME colorname = new RawCOLOR_NAME(nameBytes,name);
    
    RawStoreNamedColorRequest request = new RawStoreNamedColorRequest(clientIndex, sequenceNumber, doColors, cmap, pixel, colorname);
		return new StoreNamedColorRequestEnvelope(request);		
  }
  
  /**
   * Writes the fields in the order readBody reads them; the do-flags are left out because they
   * belong to the header.
   */
  public static void writeBody(RawStoreNamedColorRequest request, XByteBuffer buffer) {
    buffer.putCARD32asInt(request.cmap.xid);
    buffer.putCARD32asInt(request.pixel);
    buffer.putCARD16(request.colorname.nameBytes);
    buffer.putPAD8(2);
    buffer.putSTRING8(request.colorname.name, true);
  }
  
  /**
   * Reads the fields in encode's order: flagged doBits, flagged colormap id, pixel, name length,
   * then the name text.
   */
  public static StoreNamedColorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientState, XDecodeBuffer buffer) {
    
	  byte doBits;
    // Flag 1 means doBits had a bit above the low three and was sent in 8 bits; otherwise 3 bits
    // are read.
    if(buffer.readLowOrderNBits(1) == 1)
	    doBits = buffer.decodeCARD8asByte(8);
	  else
		  doBits = buffer.decodeCARD8asByte(3);
    RawBOOLDoColors doColors = new RawBOOLDoColors(doBits);

    int cmap_xid;
    // Flag 1 means the id uses its top three bits and takes 32 bits; flag 0 means 29 bits.
    if(buffer.readLowOrderNBits(1) == 1)
  	  cmap_xid = buffer.decodeCARD32asInt(clientState.requestCache.colormapCache, 32);
  	else
  	  cmap_xid = buffer.decodeCARD32asInt(clientState.requestCache.colormapCache, 29);
    RawCOLORMAP cmap = new RawCOLORMAP(cmap_xid);
    
    // The pixel goes through an int cache looked up by this string key. encode must use the same
    // key, the same arguments (0, 8) and the same widths, or its cache and this one diverge.
    int pixel = buffer.decodeCARD32asInt(clientState.requestCache.getIntCache("RawStoreNamedColorRequest.pixel", 0, 8), 32, 8);
    
    // The name length uses a short cache under the key that encode also uses, and it then fixes
    // how much text decodeString reads.
    int nameBytes = buffer.decodeCARD16(clientState.requestCache.getShortCache("RawStoreNamedColorRequest.colorname.nameBytes", 0, 6), 16, 6);
    // The name text goes through the polyText8TextCompressor held in the client's request cache.
    String name = buffer.decodeString(nameBytes, clientState.requestCache.polyText8TextCompressor); 
	  RawCOLOR_NAME colorname = new RawCOLOR_NAME(nameBytes,name);
    
    // The client index comes from the forwarder state, not from the stream.
    RawStoreNamedColorRequest request = new RawStoreNamedColorRequest(clientState.index, sequenceNumber, doColors, cmap, pixel, colorname);
    return new StoreNamedColorRequestEnvelope(request);
  }
  
  public static void encode(RawStoreNamedColorRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    // Any bit above the low three, including the sign bits of a negative byte, forces the 8-bit
    // form. Otherwise 3 bits are written, and flag 0 tells decode which width to read.
    if((request.doColors.doBits & 0xFFFFFFF8) != 0) {
      buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD8asByte(request.doColors.doBits, 8);
		}
		else {
      buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD8asByte(request.doColors.doBits, 3);
		}
    
    // If any of the top three bits is set, the 32-bit form is needed; otherwise 29 bits carry the
    // id.
    if((request.cmap.xid & 0xE0000000) != 0) {
		  buffer.writeLowOrderNBits(1, 1);
		  buffer.encodeCARD32asInt(request.cmap.xid, clientState.requestCache.colormapCache, 32);
	  }
	  else {
		  buffer.writeLowOrderNBits(0, 1);
		  buffer.encodeCARD32asInt(request.cmap.xid, clientState.requestCache.colormapCache, 29);
	  }
    
    // The key and the arguments must match those in decode so that both sides update their int
    // caches alike.
    buffer.encodeCARD32asInt(request.pixel, clientState.requestCache.getIntCache("RawStoreNamedColorRequest.pixel", 0, 8),32, 8);
    
    buffer.encodeCARD16(request.colorname.nameBytes, clientState.requestCache.getShortCache("RawStoreNamedColorRequest.colorname.nameBytes", 0, 6), 16, 6);
    // The name length is encoded before the text, because decode needs it to know how much text to
    // read.
    buffer.encodeString(request.colorname.name, clientState.requestCache.polyText8TextCompressor);
  }
  
  public StoreNamedColorRequestEnvelope(RawStoreNamedColorRequest request) {
		super(request); 
	}
  
	@Override
	public int getSize() {
		return getSize(this.request);
	}
	
	/**
	 * assemble message body.
	 */
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
    // getSize includes the 4-byte header that the static writeBody does not write, so only the
    // remaining bytes are reserved.
    int bodysize = getSize(this.request) - 4;
                   
    XByteBuffer buf = buffer.need(bodysize);
    
    writeBody(this.request, buf);
	}
	
  @Override
  public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(this.request, clientState, requestCache, buffer);
  }
  
}
