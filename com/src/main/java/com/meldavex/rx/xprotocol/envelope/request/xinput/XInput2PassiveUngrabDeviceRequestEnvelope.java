/*
 * Converts an XInput2 passive-ungrab-device request between its raw wire bytes (readBody and
 * writeBody), a compressed stream form (decode and encode) and in-memory objects built by create
 * or by translate for playback. The shared factory links the XINPUT major opcode and the
 * XInput2PassiveUngrabDevice minor opcode to these static methods, and the instance methods pass
 * the wrapped request to the same statics. After the 4-byte request header, the body holds window,
 * detail, device id, modifier count, grab type and three pad bytes, then 4 bytes per modifier. The
 * factory marks the request as carrying a sequence number but not as synchronous.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.PassiveGrabType;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIERS;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2PassiveUngrabDeviceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class XInput2PassiveUngrabDeviceRequestEnvelope extends XRequestEnvelope<RawXInput2PassiveUngrabDeviceRequest> {
 /**
  * The factory's readBody drops the data byte and keeps dataLength, which the static readBody
  * needs to bound the modifier array.
  */
 static public final IRequestFactory<RawXInput2PassiveUngrabDeviceRequest> factory = new IRequestFactory<RawXInput2PassiveUngrabDeviceRequest> () {

   @Override
   public OpCode getMajorOpCode() {
     return OpCode.XINPUT;
   }

   @Override
   public Enum getMinorOpCode() {
     return XInputOpCode.XInput2PassiveUngrabDevice;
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
   public XInput2PassiveUngrabDeviceRequestEnvelope create(RawXInput2PassiveUngrabDeviceRequest request) {
     return new XInput2PassiveUngrabDeviceRequestEnvelope(request);
   }

   @Override
   public XInput2PassiveUngrabDeviceRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int dataLength, XByteBuffer bb) throws ErrorException {
     return XInput2PassiveUngrabDeviceRequestEnvelope.readBody(clientIndex, sequenceNumber, dataLength, bb);
   }

   @Override
   public XInput2PassiveUngrabDeviceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
     return XInput2PassiveUngrabDeviceRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
   }

   @Override
   public RawXInput2PassiveUngrabDeviceRequest translate(RawXInput2PassiveUngrabDeviceRequest raw, ITranslator translator) {
     // Only the grab window XID goes through the translator. Detail, device id, count, grab type
     // and the modifier array are reused as they are, while the client index and sequence number
     // come from the translator.
     RawWINDOW grabWindow = new RawWINDOW(translator.translateXID(raw.grabWindow.xid));
     return new RawXInput2PassiveUngrabDeviceRequest(translator.getClientIndex(), translator.getSequenceNumber(), grabWindow, raw.detail, raw.deviceID, raw.numModifiers, raw.grabType, raw.modifiers);
   }
 };

 // ------------------------------------------------------------------------
 // some basic method
 // ------------------------------------------------------------------------

 static public int getSize(RawXInput2PassiveUngrabDeviceRequest raw) {
   // 20 is the 4-byte header plus 16 fixed body bytes (4 window + 4 detail + 2 device + 2 count +
   // 1 grab type + 3 pad). With 3 modifiers the size is 20 + 12 = 32.
   int size = 20;
   // The size follows the array length, not the numModifiers field, so the length written by
   // writeBody matches the entries it actually emits.
   size += 4 * raw.modifiers.length;
   return size;
 }

 static public XInput2PassiveUngrabDeviceRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW grabWindow, int detail, RawDEVICE_ID deviceID, int numModifiers, int grabType, RawMODIFIERS[] modifiers) {
   RawXInput2PassiveUngrabDeviceRequest request = new RawXInput2PassiveUngrabDeviceRequest(clientIndex, sequenceNumber, grabWindow, detail, deviceID, numModifiers, grabType, modifiers);
   return new XInput2PassiveUngrabDeviceRequestEnvelope(request);
 }

 static public XInput2PassiveUngrabDeviceRequestEnvelope readBody(int clientIndex, long sequenceNumber, int dataLength, XByteBuffer bb) throws ErrorException {
   RawWINDOW grabWindow = new RawWINDOW(bb.getCARD32asInt());
   int detail = bb.getCARD32asInt();
   RawDEVICE_ID deviceID = new RawDEVICE_ID(bb.getCARD16());
   int numModifiers = bb.getCARD16();
   int grabType = bb.getCARD8asInt();
   bb.skipPAD8(3);
   // The array length is the count clamped to dataLength + 1. For example, count 5 with dataLength
   // 100 gives 5, and count 500 with dataLength 10 gives 11. The request still stores the
   // unclamped numModifiers.
   RawMODIFIERS[] modifiers = new RawMODIFIERS[(int)Math.min(0xffffffffl & numModifiers, 1 + (long)dataLength)];
   // With 21 or more modifiers, all entries are read in one bulk get and assembled by hand.
   // Smaller arrays are read one CARD32 at a time.
   if (modifiers.length >= 21) {
     // use byte[] to reduce calls
     int position = 0;
     byte[] bytes = new byte[4 * modifiers.length];
     bb.get(bytes);
     // The bytes are assembled in the buffer's own byte order. Bytes 01 02 03 04 become 0x04030201
     // when little-endian and 0x01020304 when big-endian.
     if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
       for (int index = 0; index < modifiers.length; ++index) {
         int modifierMask = bytes[position++] & 0xff;
         modifierMask |= (bytes[position++] & 0xff) << 8;
         modifierMask |= (bytes[position++] & 0xff) << 16;
         modifierMask |= (bytes[position++] & 0xff) << 24;
         modifiers[index] = new RawMODIFIERS(modifierMask);
       }
     }
     else {
       for (int index = 0; index < modifiers.length; ++index) {
         int modifierMask = (bytes[position++] & 0xff) << 24;
         modifierMask |= (bytes[position++] & 0xff) << 16;
         modifierMask |= (bytes[position++] & 0xff) << 8;
         modifierMask |= bytes[position++] & 0xff;
         modifiers[index] = new RawMODIFIERS(modifierMask);
       }
     }
   }
   else {
     for (int index = 0; index < modifiers.length; ++index) {
       int modifierMask = bb.getCARD32asInt();
       modifiers[index] = new RawMODIFIERS(modifierMask);
     }
   }
   RawXInput2PassiveUngrabDeviceRequest request = new RawXInput2PassiveUngrabDeviceRequest(clientIndex, sequenceNumber, grabWindow, detail, deviceID, numModifiers, grabType, modifiers);
   return new XInput2PassiveUngrabDeviceRequestEnvelope(request);
 }

 /**
  * Writes fields in the order readBody reads them. The count field comes from numModifiers, but
  * the entries follow modifiers.length, so both must agree for a receiver to parse the body.
  */
 static public void writeBody(RawXInput2PassiveUngrabDeviceRequest request, XByteBuffer bb) {
   bb.putCARD32asInt(request.grabWindow.xid);
   bb.putCARD32asInt(request.detail);
   bb.putCARD16(request.deviceID.deviceID);
   bb.putCARD16(request.numModifiers);
   bb.putCARD8asInt(request.grabType);
   bb.putPAD8(3);
   // Uses the same 21-entry threshold as readBody, collecting every modifier into one array and
   // writing it with a single put.
   if (request.modifiers.length >= 21) {
     // use byte[] to reduce calls
     int position = 0;
     byte[] bytes = new byte[4 * request.modifiers.length];
     if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
       for (int index = 0; index < request.modifiers.length; ++index) {
         // The byte casts keep the low 8 bits of each shifted value, so the four statements emit
         // the mask lowest byte first to match little-endian order.
         bytes[position++] = (byte)request.modifiers[index].modifiers;
         bytes[position++] = (byte)(request.modifiers[index].modifiers >> 8);
         bytes[position++] = (byte)(request.modifiers[index].modifiers >> 16);
         bytes[position++] = (byte)(request.modifiers[index].modifiers >> 24);
       }
     }
     else {
       for (int index = 0; index < request.modifiers.length; ++index) {
         // The big-endian case emits the same four bytes, highest first.
         bytes[position++] = (byte)(request.modifiers[index].modifiers >> 24);
         bytes[position++] = (byte)(request.modifiers[index].modifiers >> 16);
         bytes[position++] = (byte)(request.modifiers[index].modifiers >> 8);
         bytes[position++] = (byte)request.modifiers[index].modifiers;
       }
     }
     bb.put(bytes);
   }
   else {
     for (int index = 0; index < request.modifiers.length; ++index) {
       bb.putCARD32asInt(request.modifiers[index].modifiers);
     }
   }
 }

 static public XInput2PassiveUngrabDeviceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
   // The one-bit flag tells whether encode sent the window id with the full 32-bit or the 29-bit
   // window cache form. Fields must be read in exactly encode's order.
   int mask1 = buffer.readLowOrderNBits(1);
   int grabWindowId;
   if (mask1 == 1) {
     grabWindowId = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
   }
   else {
     grabWindowId = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
   }
   RawWINDOW grabWindow = new RawWINDOW(grabWindowId);
   int detail = buffer.decodeCARD32asInt();
   RawDEVICE_ID deviceID = new RawDEVICE_ID(buffer.decodeCARD16());
   int numModifiers = buffer.decodeCARD16();
   int grabType = buffer.decodeENUMasInt(PassiveGrabType.class);
   // The array size comes straight from the decoded count, and one CARD32 is decoded per entry.
   // Padding is not part of the compressed form.
   RawMODIFIERS[] modifiers = new RawMODIFIERS[numModifiers];
   for (int index = 0; index < modifiers.length; ++index) {
     int modifier = buffer.decodeCARD32asInt();
     modifiers[index] = new RawMODIFIERS(modifier);
   }
   // The client index comes from the forwarder's per-client state, not from the stream.
   RawXInput2PassiveUngrabDeviceRequest request = new RawXInput2PassiveUngrabDeviceRequest(clientCache.index, sequenceNumber, grabWindow, detail, deviceID, numModifiers, grabType, modifiers);
   return new XInput2PassiveUngrabDeviceRequestEnvelope(request);
 }

 static public void encode(RawXInput2PassiveUngrabDeviceRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
   // The flag is set when any of the top three bits are set, since 29 bits cannot hold them. For
   // example, 0x20000001 takes the 32-bit path and 0x00400001 takes the 29-bit path.
   if ((request.grabWindow.xid & 0xe0000000) != 0) {
     buffer.writeLowOrderNBits(1, 1);
     buffer.encodeCARD32asInt(request.grabWindow.xid, clientCache.requestCache.windowCache, 32);
   }
   else {
     buffer.writeLowOrderNBits(0, 1);
     buffer.encodeCARD32asInt(request.grabWindow.xid, clientCache.requestCache.windowCache, 29);
   }
   // Detail, device, count, grab type and each modifier follow in the order decode reads them.
   buffer.encodeCARD32asInt(request.detail);
   buffer.encodeCARD16(request.deviceID.deviceID);
   buffer.encodeCARD16(request.numModifiers);
   buffer.encodeENUMasInt(request.grabType, PassiveGrabType.class);
   for (int index = 0; index < request.modifiers.length; ++index) {
     buffer.encodeCARD32asInt(request.modifiers[index].modifiers);
   }
 }

 // ------------------------------------------------------------------------
 // extended XRequestEnvelope methods
 // ------------------------------------------------------------------------

 public XInput2PassiveUngrabDeviceRequestEnvelope(RawXInput2PassiveUngrabDeviceRequest request) {
   super(request);
 }

 @Override
 public int getSize() {
   return getSize(request);
 }

 @Override
 public void writeBody(OutputBuffer<XByteBuffer> ob) {
   // Reserves only the body, because getSize includes 4 header bytes that writeBody does not
   // write.
   int size = getSize(request) - 4;
   XByteBuffer bb = ob.need(size);
   writeBody(request, bb);
 }

 @Override
 public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
   encode(request, clientCache, requestCache, buffer);
 }
}
