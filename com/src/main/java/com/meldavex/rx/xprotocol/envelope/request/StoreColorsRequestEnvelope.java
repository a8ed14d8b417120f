/*
 * Converts a StoreColors request between its raw form and two encodings: the plain X wire body
 * (readBody/writeBody) and a compressed bit stream (decode/encode) that uses the client's colormap
 * cache. Each color item takes 12 bytes on the wire: a 4-byte pixel, three 2-byte channel values,
 * one byte of do-flags and one pad byte. Both getSize and the item count derived from the request
 * length rest on that layout. The static factory ties the opcode to these readers and writers and
 * remaps the colormap id for playback. encode and decode must handle the fields in exactly the
 * same order and with the same flag bits, or the compressed stream goes out of step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORITEM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawStoreColorsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * X Protocol StoreColors request messages
 * 
 * Major opcode:
 * - StoreColors
 * 
 * Minor opcode:
 * - 
 * 
 * Assemble / disassemble StoreColors request related wire protocol.
 * This class wraps around RawStoreColorsRequest data type
 * 
 */
public final class StoreColorsRequestEnvelope 
				    extends XRequestEnvelope<RawStoreColorsRequest> {
	
  /**
   * Factory binding the StoreColors opcode, which has no minor opcode, to this class's readers and
   * writers; the request carries a sequence number and is not treated as synchronous.
   */
  public static final IRequestFactory<RawStoreColorsRequest> factory = new IRequestFactory<RawStoreColorsRequest>() {

		public OpCode getMajorOpCode() {  return OpCode.STORE_COLORS; }
		public Enum getMinorOpCode() { return null; }
		
		public boolean hasSequenceNumber() { return true; }
		public boolean isSynchronous() { return false; }
    
		public StoreColorsRequestEnvelope create(RawStoreColorsRequest request) { return new StoreColorsRequestEnvelope(request); }
		// The dataType argument is not passed on, because the body reader needs only the length
		// and the buffer.
		public StoreColorsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte dataType, int lengthInReads, XByteBuffer buffer) throws ErrorException {
      return StoreColorsRequestEnvelope.readBody(clientIndex, sequenceNumber, lengthInReads, buffer); 
    }
    
    @Override
    public StoreColorsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientState, XDecodeBuffer buffer) {
      return StoreColorsRequestEnvelope.decode(sequenceNumber, requestCache, clientState, buffer);
    }

    @Override
    public RawStoreColorsRequest translate(RawStoreColorsRequest request, ITranslator translator) {
      // Only the colormap id is remapped; the item array is reused as is, and the new request
      // takes the translator's client index and sequence number.
      int cmap_xid = translator.translateXID(request.cmap.xid);
      RawCOLORMAP cmap = new RawCOLORMAP(cmap_xid);
      return new RawStoreColorsRequest(translator.getClientIndex(), translator.getSequenceNumber(), cmap, request.items);
    }
  };
	
  /**
   * Size in bytes of the whole request: 8 for the header word plus the colormap id, then 12 per
   * item, so 2 items give 8 + 24 = 32 bytes.
   */
  public static int getSize(RawStoreColorsRequest request) {
		int size = 8;
		{
			size += 12 * request.items.length;
		}
    return size;
  }
  
  public static StoreColorsRequestEnvelope create(int clientIndex, long sequenceNumber, RawCOLORMAP cmap, RawCOLORITEM[] items) {
    RawStoreColorsRequest request = new RawStoreColorsRequest(clientIndex, sequenceNumber, cmap, items);
    return new StoreColorsRequestEnvelope(request);
  }
  
  /**
   * lengthInReads counts 4-byte units of the whole request: two units go to the header and
   * colormap id, and each item takes three. A length of 8 gives (8 - 2) / 3 = 2 items, and a
   * length below 2 gives an empty array rather than a negative size.
   */
  public static StoreColorsRequestEnvelope readBody(int clientIndex, long sequenceNumber, int lengthInReads, XByteBuffer buffer) throws ErrorException {
    int cmap_xid = buffer.getCARD32asInt();
    RawCOLORMAP cmap = new RawCOLORMAP(cmap_xid);
    RawCOLORITEM[] items = new RawCOLORITEM[Math.max((lengthInReads - 2) / 3,0)];
    // From five items up, the whole item region is pulled in one bulk read and unpacked by hand in
    // the buffer's byte order, instead of making six typed reads per item.
    if(items.length >= 5) {
      int index = 0;
      byte[] block = new byte[12 * items.length];
      buffer.get(block);
      if(buffer.order() == ByteOrder.LITTLE_ENDIAN) {
        for(int i = 0 ; i < items.length ; i++) {
          // Bytes are assembled least significant first, and the mask keeps the pixel an unsigned
          // 32-bit value in the long.
          long pixel = (block[index++] & 0xFF) | ((block[index++] & 0xFF) << 8) | ((block[index++] & 0xFF) << 16) | ((block[index++] & 0xFF) << 24) & 0xFFFFFFFFL;
          int red = (block[index++] & 0xFF) | ((block[index++] & 0xFF) << 8);
          int green = (block[index++] & 0xFF) | ((block[index++] & 0xFF) << 8);
          int blue = (block[index++] & 0xFF) | ((block[index++] & 0xFF) << 8);
          byte doBits = block[index++];
          RawBOOLDoColors doColors = new RawBOOLDoColors(doBits);
          // Skips the pad byte that ends each 12-byte item.
          index++;
          items[i] = new RawCOLORITEM(pixel,red,green,blue,doColors);
        }  
      }
      else {
        for(int i = 0 ; i < items.length ; i++) {
          // In big-endian order the most significant byte comes first, for the pixel and for each
          // channel.
          long pixel = (((block[index++] & 0xFF) << 24) | ((block[index++] & 0xFF) << 16) | ((block[index++] & 0xFF) << 8) | (block[index++] & 0xFF)) & 0xFFFFFFFFL;
          int red = ((block[index++] & 0xFF) << 8) | (block[index++] & 0xFF);
          int green = ((block[index++] & 0xFF) << 8) | (block[index++] & 0xFF);
          int blue = ((block[index++] & 0xFF) << 8) | (block[index++] & 0xFF);
          byte doBits = block[index++];
          RawBOOLDoColors doColors = new RawBOOLDoColors(doBits);
          index++;
          items[i] = new RawCOLORITEM(pixel,red,green,blue,doColors);
        }
      }
    }
    else {
      // Fewer than five items are read field by field, and this path must consume exactly the same
      // 12 bytes per item as the bulk path above.
      for(int i = 0 ; i < items.length ; i++) {
        long pixel = buffer.getCARD32();
        int red = buffer.getCARD16();
        int green = buffer.getCARD16();
        int blue = buffer.getCARD16();
        byte doBits = buffer.getCARD8asByte();
        RawBOOLDoColors doColors = new RawBOOLDoColors(doBits);
        buffer.skipPAD8(1);
        items[i] = new RawCOLORITEM(pixel,red,green,blue,doColors);
      }
    }
    RawStoreColorsRequest request = new RawStoreColorsRequest(clientIndex, sequenceNumber, cmap, items);
		return new StoreColorsRequestEnvelope(request);		
  }
  
  /**
   * Mirrors readBody: the colormap id comes first, then the same five-item threshold chooses
   * between a bulk write of a filled byte array and per-field puts. The header is not written
   * here.
   */
  public static void writeBody(RawStoreColorsRequest request, XByteBuffer buffer) {
    
    buffer.putCARD32asInt(request.cmap.xid);

    if(request.items.length >= 5) {
      int index = 0;
      // The new array starts zeroed, so each item's pad byte, skipped by index++, goes out as
      // zero.
      byte[] block = new byte[12 * request.items.length];
      if(buffer.order() == ByteOrder.LITTLE_ENDIAN) {
        for(int i = 0 ; i < request.items.length ; i++) {
          // Low byte first; each cast keeps only the bits shifted into the bottom eight.
          block[index++] = (byte)request.items[i].pixel;
          block[index++] = (byte)(request.items[i].pixel >> 8);
          block[index++] = (byte)(request.items[i].pixel >> 16);
          block[index++] = (byte)(request.items[i].pixel >> 24);
          block[index++] = (byte)request.items[i].red;
          block[index++] = (byte)(request.items[i].red >> 8);
          block[index++] = (byte)request.items[i].green;
          block[index++] = (byte)(request.items[i].green >> 8);
          block[index++] = (byte)request.items[i].blue;
          block[index++] = (byte)(request.items[i].blue >> 8);
          block[index++] = request.items[i].doColors.doBits;
          index++;
        }
      }
      else {
        for(int i = 0 ; i < request.items.length ; i++) {
          // High byte first for the big-endian buffer.
          block[index++] = (byte)(request.items[i].pixel >> 24);
          block[index++] = (byte)(request.items[i].pixel >> 16);
          block[index++] = (byte)(request.items[i].pixel >> 8);
          block[index++] = (byte)request.items[i].pixel;
          block[index++] = (byte)(request.items[i].red >> 8);
          block[index++] = (byte)request.items[i].red;
          block[index++] = (byte)(request.items[i].green >> 8);
          block[index++] = (byte)request.items[i].green;
          block[index++] = (byte)(request.items[i].blue >> 8);
          block[index++] = (byte)request.items[i].blue;
          block[index++] = request.items[i].doColors.doBits;
          index++;
        }
      }
      buffer.put(block);
    }
    else {
      for(int i = 0 ; i < request.items.length ; i++) {
        buffer.putCARD32(request.items[i].pixel);
        buffer.putCARD16(request.items[i].red);
        buffer.putCARD16(request.items[i].green);
        buffer.putCARD16(request.items[i].blue);
        buffer.putCARD8asByte(request.items[i].doColors.doBits);
        buffer.putPAD8(1);
      }
    }
  }
  
  /**
   * Reads what encode writes, in the same order. The item count uses the same formula as readBody,
   * so the length that encode derives from getSize round-trips to the item count: 2 items give 32
   * bytes, then 8 units, then (8 - 2) / 3 = 2.
   */
  public static StoreColorsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientState, XDecodeBuffer buffer) {
    int lengthInReads = buffer.decodeLength();
  	int cmap_xid;
    // Flag 1 means the id had one of its top three bits set and was sent in 32 bits. Flag 0 means
    // 29 bits were enough.
    if(buffer.readLowOrderNBits(1) == 1)
  	  cmap_xid = buffer.decodeCARD32asInt(clientState.requestCache.colormapCache, 32);
  	else
  	  cmap_xid = buffer.decodeCARD32asInt(clientState.requestCache.colormapCache, 29);
    RawCOLORMAP cmap = new RawCOLORMAP(cmap_xid);
    RawCOLORITEM[] items = new RawCOLORITEM[Math.max((lengthInReads - 2) / 3,0)];
    for(int i = 0 ; i < items.length ; i++) {
      long pixel = buffer.decodeCARD32();
      int red = buffer.decodeCARD16();
      int green = buffer.decodeCARD16();
      int blue = buffer.decodeCARD16();
      byte doBits;
      // doBits comes in 3 bits unless the flag says a higher bit was set, in which case all 8 bits
      // are read.
      if(buffer.readLowOrderNBits(1) == 1)
        doBits = buffer.decodeCARD8asByte(8);
      else
	      doBits = buffer.decodeCARD8asByte(3);
      RawBOOLDoColors doColors = new RawBOOLDoColors(doBits);
      items[i] = new RawCOLORITEM(pixel,red,green,blue,doColors);
    }
    // The client index comes from the forwarder state, not from the stream.
    RawStoreColorsRequest request = new RawStoreColorsRequest(clientState.index, sequenceNumber, cmap, items);
    return new StoreColorsRequestEnvelope(request);
  }
  
  public static void encode(RawStoreColorsRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

    // getSize is always 8 + 12n, a multiple of four, so the shift is exact: for example 32 bytes
    // give 8.
    int lengthInReads = getSize(request) >> 2;
    buffer.encodeLength(lengthInReads);
    
    // If any of the top three bits (0xE0000000) is set, the 32-bit form is used. Otherwise the id
    // fits in 29 bits, and flag 0 tells decode to read that width.
    if((request.cmap.xid & 0xE0000000) != 0) {
		  buffer.writeLowOrderNBits(1, 1);
		  buffer.encodeCARD32asInt(request.cmap.xid, clientState.requestCache.colormapCache, 32);
	  }
	  else {
		  buffer.writeLowOrderNBits(0, 1);
		  buffer.encodeCARD32asInt(request.cmap.xid, clientState.requestCache.colormapCache, 29);
	  }
    
    for(int i = 0 ; i < request.items.length ; i++) {
      buffer.encodeCARD32(request.items[i].pixel);
      buffer.encodeCARD16(request.items[i].red);
      buffer.encodeCARD16(request.items[i].green);
      buffer.encodeCARD16(request.items[i].blue);
      // The mask 0xFFFFFFF8 tests for any bit above the low three, and such values need the full
      // 8-bit form. A negative byte is sign-extended, so it also takes the 8-bit form.
      if((request.items[i].doColors.doBits & 0xFFFFFFF8) != 0) {
        buffer.writeLowOrderNBits(1, 1);
        buffer.encodeCARD8asByte(request.items[i].doColors.doBits,8);
      }
      else {
        buffer.writeLowOrderNBits(0, 1);
        buffer.encodeCARD8asByte(request.items[i].doColors.doBits, 3);
      }
    }
  }
  
  public StoreColorsRequestEnvelope(RawStoreColorsRequest request) {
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
    // getSize counts the 4-byte header, which writeBody(request, buf) does not write, so the
    // reserved space leaves out those four bytes.
    int bodysize = getSize(this.request) - 4;
    XByteBuffer buf = buffer.need(bodysize);
    writeBody(this.request, buf);
	}
	
  @Override
  public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(this.request, clientState, requestCache, buffer);
  }
  
}
