/*
 * Converts an XInput2 query-device request between raw wire bytes, a compressed stream form and
 * in-memory objects, and rebuilds it for playback. Its body is a 2-byte device id followed by 2
 * pad bytes, and only the device id is carried in the compressed stream. The factory ties the
 * XINPUT major opcode and the XInput2QueryDevice minor opcode to the static methods. The instance
 * methods forward the wrapped request to those same statics, and both the factory and the envelope
 * report the request as synchronous.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2QueryDeviceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2QueryDeviceRequestEnvelope extends XRequestEnvelope<RawXInput2QueryDeviceRequest> {
 /**
  * The factory and the envelope's own isSynchronous override both return true.
  */
 static public final IRequestFactory<RawXInput2QueryDeviceRequest> factory = new IRequestFactory<RawXInput2QueryDeviceRequest> () {

   @Override
   public OpCode getMajorOpCode() {
     return OpCode.XINPUT;
   }

   @Override
   public Enum getMinorOpCode() {
     return XInputOpCode.XInput2QueryDevice;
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
   public XInput2QueryDeviceRequestEnvelope create(RawXInput2QueryDeviceRequest request) {
     return new XInput2QueryDeviceRequestEnvelope(request);
   }

   @Override
   public XInput2QueryDeviceRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int dataLength, XByteBuffer bb) throws ErrorException {
     // The data byte and dataLength are unused because the body has a fixed size.
     return XInput2QueryDeviceRequestEnvelope.readBody(clientIndex, sequenceNumber, bb);
   }

   @Override
   public XInput2QueryDeviceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
     return XInput2QueryDeviceRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
   }

   @Override
   public RawXInput2QueryDeviceRequest translate(RawXInput2QueryDeviceRequest raw, ITranslator translator) {
     // No XID is present, so translation only swaps in the translator's client index and sequence
     // number and keeps the device id.
     return new RawXInput2QueryDeviceRequest(translator.getClientIndex(), translator.getSequenceNumber(), raw.deviceId);
   }
 };

 // ------------------------------------------------------------------------
 // some basic method
 // ------------------------------------------------------------------------

 static public XInput2QueryDeviceRequestEnvelope create(int clientIndex, long sequenceNumber, RawDEVICE_ID deviceId) {
   RawXInput2QueryDeviceRequest request = new RawXInput2QueryDeviceRequest(clientIndex, sequenceNumber, deviceId);
   return new XInput2QueryDeviceRequestEnvelope(request);
 }

 static public XInput2QueryDeviceRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer bb) throws ErrorException {
   // The device id takes 2 bytes and is followed by 2 pad bytes that are skipped, for a 4-byte
   // body.
   RawDEVICE_ID deviceId = new RawDEVICE_ID(bb.getCARD16());
   bb.skipPAD8(2);
   RawXInput2QueryDeviceRequest request = new RawXInput2QueryDeviceRequest(clientIndex, sequenceNumber, deviceId);
   return new XInput2QueryDeviceRequestEnvelope(request);
 }

 static public void writeBody(RawXInput2QueryDeviceRequest request, XByteBuffer bb) {
   bb.putCARD16(request.deviceId.deviceID);
   bb.putPAD8(2);
 }

 /**
  * Only the device id is decoded, since the compressed form omits the padding. The client index is
  * taken from clientCache.
  */
 static public XInput2QueryDeviceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
   RawDEVICE_ID deviceId = new RawDEVICE_ID(buffer.decodeCARD16());
   RawXInput2QueryDeviceRequest request = new RawXInput2QueryDeviceRequest(clientCache.index, sequenceNumber, deviceId);
   return new XInput2QueryDeviceRequestEnvelope(request);
 }

 static public void encode(RawXInput2QueryDeviceRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
   // Sends only the 16-bit device id, matching what decode reads.
   buffer.encodeCARD16(request.deviceId.deviceID);
 }

 // ------------------------------------------------------------------------
 // extended XRequestEnvelope methods
 // ------------------------------------------------------------------------

 public XInput2QueryDeviceRequestEnvelope(RawXInput2QueryDeviceRequest request) {
   super(request);
 }

 @Override
 public boolean isSynchronous() {
   return true;
 }

 @Override
 public int getSize() {
   // The size is fixed at 8 bytes: the 4-byte header plus the 4-byte body.
   return 8;
 }

 @Override
 public void writeBody(OutputBuffer<XByteBuffer> ob) {
   // Requests exactly the 4 body bytes that the static writeBody fills.
   XByteBuffer bb = ob.need(4);
   writeBody(request, bb);
 }

 @Override
 public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
   encode(request, clientCache, requestCache, buffer);
 }
}
