/*
 * Converts an XInput2 query-pointer request, made up of a window and a device id, between raw wire
 * bytes, a compressed stream form and in-memory objects, and rebuilds it for playback. On the wire
 * the body is a 4-byte window, a 2-byte device id kept as a short, and 2 pad bytes. In the
 * compressed form the window goes through the per-client window cache behind a one-bit width flag.
 * The factory maps the XINPUT major opcode and the XInput2QueryPointer minor opcode to the statics
 * and marks the request synchronous, and the envelope's instance methods delegate to the statics.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2QueryPointerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2QueryPointerRequestEnvelope extends XRequestEnvelope<RawXInput2QueryPointerRequest> {
 static public final IRequestFactory<RawXInput2QueryPointerRequest> factory = new IRequestFactory<RawXInput2QueryPointerRequest>() {

   @Override
   public OpCode getMajorOpCode() {
     return OpCode.XINPUT;
   }

   @Override
   public Enum getMinorOpCode() {
     return XInputOpCode.XInput2QueryPointer;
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
   public XInput2QueryPointerRequestEnvelope create(RawXInput2QueryPointerRequest request) {
     return new XInput2QueryPointerRequestEnvelope(request);
   }

   @Override
   public XInput2QueryPointerRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int dataLength, XByteBuffer bb) throws ErrorException {
     // The data byte and dataLength are ignored because the body has a fixed size.
     return XInput2QueryPointerRequestEnvelope.readBody(clientIndex, sequenceNumber, bb);
   }

   @Override
   public XInput2QueryPointerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
     return XInput2QueryPointerRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
   }

   @Override
   public RawXInput2QueryPointerRequest translate(RawXInput2QueryPointerRequest raw, ITranslator translator) {
     // Only the window XID is mapped through the translator. The device id is copied, and the
     // client index and sequence number come from the translator.
     RawWINDOW wid = new RawWINDOW(translator.translateXID(raw.wid.xid));
     return new RawXInput2QueryPointerRequest(translator.getClientIndex(), translator.getSequenceNumber(), wid, raw.deviceId);
   }
 };

 // ------------------------------------------------------------------------
 // some basic method
 // ------------------------------------------------------------------------

 static public XInput2QueryPointerRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW wid, short deviceId) {
   RawXInput2QueryPointerRequest request = new RawXInput2QueryPointerRequest(clientIndex, sequenceNumber, wid, deviceId);
   return new XInput2QueryPointerRequestEnvelope(request);
 }

 static public XInput2QueryPointerRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer bb) throws ErrorException {
   RawWINDOW wid = new RawWINDOW(bb.getCARD32asInt());
   // The device id is read as a signed short, and writeBody and encode keep that same short form.
   short deviceId = bb.getCARD16asShort();
   bb.skipPAD8(2);
   RawXInput2QueryPointerRequest request = new RawXInput2QueryPointerRequest(clientIndex, sequenceNumber, wid, deviceId);
   return new XInput2QueryPointerRequestEnvelope(request);
 }

 static public void writeBody(RawXInput2QueryPointerRequest request, XByteBuffer bb) {
   bb.putCARD32asInt(request.wid.xid);
   bb.putCARD16asShort(request.deviceId);
   bb.putPAD8(2);
 }

 static public XInput2QueryPointerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
   // The flag chooses between the 32-bit and 29-bit window cache decoding and must be read before
   // any other field, in the same order encode writes them.
   int mask1 = buffer.readLowOrderNBits(1);
   int xid;
   if (mask1 == 1) {
     xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
   }
   else {
     xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
   }
   RawWINDOW wid = new RawWINDOW(xid);
   // The device id follows the window, with no padding in the compressed form.
   short deviceId = buffer.decodeCARD16asShort();
   RawXInput2QueryPointerRequest request = new RawXInput2QueryPointerRequest(clientCache.index, sequenceNumber, wid, deviceId);
   return new XInput2QueryPointerRequestEnvelope(request);
 }

 static public void encode(RawXInput2QueryPointerRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
   // The flag is set when the XID uses any of its top three bits, which the 29-bit form cannot
   // carry. For example, 0x40000010 is sent with 32 bits and 0x00200010 with 29 bits.
   if ((request.wid.xid & 0xe0000000) != 0) {
     buffer.writeLowOrderNBits(1, 1);
     buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
   }
   else {
     buffer.writeLowOrderNBits(0, 1);
     buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
   }
   buffer.encodeCARD16asShort(request.deviceId);
 }

 // ------------------------------------------------------------------------
 // extended XRequestEnvelope methods
 // ------------------------------------------------------------------------

 public XInput2QueryPointerRequestEnvelope(RawXInput2QueryPointerRequest request) {
   super(request);
 }

 @Override
 public boolean isSynchronous() {
   return true;
 }

 @Override
 public int getSize() {
   // The size is fixed at 12 bytes: the 4-byte header plus 4 window, 2 device and 2 pad bytes.
   return 12;
 }

 @Override
 public void writeBody(OutputBuffer<XByteBuffer> ob) {
   // Reserves the 8 body bytes, leaving out the 4-byte header counted by getSize.
   XByteBuffer bb = ob.need(8);
   writeBody(request, bb);
 }

 @Override
 public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
   encode(request, clientCache, requestCache, buffer);
 }
}
