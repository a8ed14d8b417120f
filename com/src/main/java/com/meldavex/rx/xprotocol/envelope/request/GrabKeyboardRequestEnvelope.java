/*
 * Carries a GrabKeyboard request between three forms. The raw X wire body is read by readBody and
 * written by writeBody. A compressed bit stream is handled by the encode/decode pair, using
 * per-client caches held in ForwarderClientState. A replayed copy is built by the factory's
 * translate, with the window ID remapped. Generic request handling uses the shared factory to
 * build envelopes, report the opcode and flags, and reach the static readers. The ownerEvents flag
 * travels in the header's detail byte, so the 12-byte body holds only the grab window, timestamp
 * and two grab modes, followed by two padding bytes.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawGrabKeyboardRequest;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GrabKeyboardRequestEnvelope
     extends XRequestEnvelope<RawGrabKeyboardRequest> {

   /**
    * Stateless factory shared by every caller. Each method either reports a fixed property of
    * GrabKeyboard or hands off to the static methods below, so any change to the wire or
    * compressed format belongs in those static methods.
    */
   public static final IRequestFactory<RawGrabKeyboardRequest> factory = new IRequestFactory<RawGrabKeyboardRequest>() {

      @Override
      public GrabKeyboardRequestEnvelope create(final RawGrabKeyboardRequest r) {
         return new GrabKeyboardRequestEnvelope (r);
      }

      @Override
      public OpCode getMajorOpCode() {
         return OpCode.GRAB_KEYBOARD;
      }

      @Override
      public Enum getMinorOpCode() {
         // GrabKeyboard is a core request with no minor opcode, so null is reported.
         return null;
      }

      @Override
      public boolean hasSequenceNumber() {
         return true;
      }

      @Override
      public boolean isSynchronous () {
         return true;
      }

      @Override
      public GrabKeyboardRequestEnvelope readBody(final int clientIndex,
                                                  final long sequenceNumber,
                                                  final byte opCodeDetail,
                                                  final int requestSize,
                                                  final XByteBuffer xb) throws ErrorException {
         // requestSize is not passed on because the static reader consumes a fixed 12-byte layout;
         // ownerEvents arrives through opCodeDetail rather than from the body.
         return GrabKeyboardRequestEnvelope.readBody(clientIndex,
                                                     sequenceNumber,
                                                     opCodeDetail,
                                                     xb);
      }

      @Override
      public GrabKeyboardRequestEnvelope decode(final long sequenceNumber,
                                                final SequenceNumberQueueEntry requestCache,
                                                final ForwarderClientState clientState,
                                                final XDecodeBuffer xb) {
         return GrabKeyboardRequestEnvelope.decode(sequenceNumber,
                                                   requestCache,
                                                   clientState,
                                                   xb);
      }

      @Override
      public RawGrabKeyboardRequest translate(final RawGrabKeyboardRequest r, final ITranslator translator) {
         // The grab window is the only XID here that needs remapping into the replay session;
         // ownerEvents, the timestamp and both modes are copied unchanged.
         final int xid_grabWindow = translator.translateXID (r.grabWindow.xid);
         final RawWINDOW translated_grabWindow =  new RawWINDOW(xid_grabWindow);

         // Client index and sequence number come from the translator, not from the recorded
         // request r, so the copy fits the session it is replayed into.
         return new RawGrabKeyboardRequest(translator.getClientIndex(),
                                       translator.getSequenceNumber(),
                                       r.ownerEvents,
                                       translated_grabWindow,
                                       r.grabTime,
                                       r.pointerMode,
                                       r.keyboardMode);


      }
   };

   /**
    * 4-byte header plus a 12-byte body: 4 for the window, 4 for the timestamp, 1 each for the two
    * modes, and 2 padding.
    */
   public int getSize() {
      // Even for the header only there is the 4-byte common io.xserver header
      int fixedSize = 4 + 12; // the body of GrabKeyboard Request contains 12 bytes
      // including 2 bytes of padding
      return fixedSize;
   }

   public void writeBody(final OutputBuffer<XByteBuffer> os) {

      // Reserves exactly the body size counted in getSize; the static writer must emit exactly
      // these 12 bytes, no more and no fewer.
      final XByteBuffer xb = os.need(12);

      GrabKeyboardRequestEnvelope.writeBody(this.request, xb);
   }

   public void encode(final ForwarderClientState clientState,
                      final SequenceNumberQueueEntry requestCache,
                      final XEncodeBuffer buffer) {

      GrabKeyboardRequestEnvelope.encode(this.request, clientState, requestCache, buffer);
   }

   public boolean isSynchronous () {
      return true;
   }


   public GrabKeyboardRequestEnvelope(final RawGrabKeyboardRequest _request) {
      super(_request);
   }


   public static GrabKeyboardRequestEnvelope create(final int clientIndex, final long sequenceNumber, final byte ownerEvents,
         final RawWINDOW grabWindow, final RawTIMESTAMP grabTime, final RawGRAB_MODE pointerMode, final RawGRAB_MODE keyboardMode) {

      final RawGrabKeyboardRequest request = new RawGrabKeyboardRequest(clientIndex,
                                                                        sequenceNumber,
                                                                        ownerEvents,
                                                                        grabWindow,
                                                                        grabTime,
                                                                        pointerMode,
                                                                        keyboardMode);
      return new GrabKeyboardRequestEnvelope (request);
   }

   /**
    * Reads the body in wire order, starting just after the header. The buffer advances by 12 bytes
    * including the pad, so the next request starts where this one ends.
    */
   public static GrabKeyboardRequestEnvelope readBody(final int clientIndex,
                                                      final long sequenceNumber,
                                                      final byte detail,
                                                      final XByteBuffer buffer) throws ErrorException {

      //1st value
      final byte value_ownerEvents = detail;
      //2nd value
      final int value_grabWindow_xid =  buffer.getCARD32asInt ();
      // ownerEvents came from the detail byte above, which is why the body starts directly with
      // the window XID.
      final RawWINDOW value_grabWindow = new RawWINDOW (value_grabWindow_xid);

      //3rd value
      final int value_grabTime_value =  buffer.getCARD32asInt ();
      final RawTIMESTAMP value_grabTime =  new RawTIMESTAMP (value_grabTime_value);

      //4th value
      final int value_pointerMode_value = buffer.getCARD8asInt ();
      final RawGRAB_MODE value_pointerMode = new RawGRAB_MODE (value_pointerMode_value);

      //5th value
      final int value_keyboardMode_value =  buffer.getCARD8asInt ();
     final RawGRAB_MODE value_keyboardMode =  new RawGRAB_MODE (value_keyboardMode_value);

      // The two trailing pad bytes are consumed and dropped, so the bytes read match what
      // writeBody writes and what getSize counts.
      buffer.skipPAD8 (2); // skip 2 byte

      final RawGrabKeyboardRequest request = new RawGrabKeyboardRequest (clientIndex,
            sequenceNumber,
            value_ownerEvents,
            value_grabWindow,
            value_grabTime,
            value_pointerMode,
            value_keyboardMode);

      return new GrabKeyboardRequestEnvelope (request);
   }

   /**
    * Writes the fields in the same order readBody reads them; the header carrying the opcode and
    * detail byte is written elsewhere.
    */
   public static void writeBody(final RawGrabKeyboardRequest request, final XByteBuffer sink) {

      /* No need to write ownerEvents because it is in DETAIL */

      // Write request.grabWindow (RawWINDOW);
      sink.putCARD32asInt(request.grabWindow.xid);

      // Write request.grabTime (RawTIMESTAMP);
      sink.putCARD32asInt(request.grabTime.value);

      // Write request.pointerMode (RawGRAB_MODE);
      sink.putCARD8asInt(request.pointerMode.value);

      // Write request.keyboardMode (RawGRAB_MODE);
      sink.putCARD8asInt(request.keyboardMode.value);
      // write struct padding
      sink.putPAD8(2);

   }


   /**
    * Mirror of encode: reads the same fields in the same order from the same caches. The
    * compressed stream carries no field tags, so any mismatch would misalign every value decoded
    * after it.
    */
   public static GrabKeyboardRequestEnvelope decode(final long sequenceNumber,
                                                    final SequenceNumberQueueEntry requestCache,
                                                    final ForwarderClientState clientState,
                                                    final XDecodeBuffer buffer) {
      byte value_ownerEvents;
       // ownerEvents is decoded as an XBoolean enum value and stored back as a byte.
       value_ownerEvents = buffer.decodeENUMasByte (XBoolean.class);

      // read request.grabWindow (RawWINDOW);
      int grabWindowId;
      // A 1-bit flag, read before the value, tells whether encode sent all 32 bits of the window
      // XID or only the low 29. For example, flag 0 followed by 29 bits restores an ID whose top
      // three bits are zero.
      if (buffer.readLowOrderNBits(1) == 1) {
         grabWindowId = buffer.decodeCARD32asInt(clientState.requestCache.windowCache, 32);
      } else {
         grabWindowId = buffer.decodeCARD32asInt(clientState.requestCache.windowCache, 29);
      }
      final RawWINDOW value_grabWindow =  new RawWINDOW (grabWindowId);

      // read request.grabTime (RawTIMESTAMP);
      int timeStampId;
      // Timestamps always use the full 32 bits and the timestamp cache in commonCache rather than
      // a window-specific cache.
      timeStampId = buffer.decodeCARD32asInt(clientState.requestCache.commonCache.timestampCache, 32);
      final RawTIMESTAMP value_grabTime =  new RawTIMESTAMP (timeStampId);

      // read request.pointerMode (RawGRAB_MODE);
      final int value_pointerMode_value;
      value_pointerMode_value = buffer.decodeENUMasInt (GrabMode.class);
      final RawGRAB_MODE value_pointerMode =  new RawGRAB_MODE (value_pointerMode_value);

      // read request.keyboardMode (RawGRAB_MODE);
      final int value_keyboardMode_value;
      value_keyboardMode_value = buffer.decodeENUMasInt (GrabMode.class);
      final RawGRAB_MODE value_keyboardMode =  new RawGRAB_MODE (value_keyboardMode_value);

      /* No need to decode the padding because there is no cache */

      final RawGrabKeyboardRequest request =
            new RawGrabKeyboardRequest (clientState.index,
                                    sequenceNumber,
                                    value_ownerEvents,
                                    value_grabWindow,
                                    value_grabTime,
                                    value_pointerMode,
                                    value_keyboardMode);
      return new GrabKeyboardRequestEnvelope (request);
   }

   /**
    * Compresses the request into the bit stream. Field order, bit widths and cache choices here
    * must stay identical to decode.
    */
   public static void encode(final RawGrabKeyboardRequest request, final ForwarderClientState clientState,
                             final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {

      // ownerEvents is sent as an XBoolean enum value, matching decodeENUMasByte on the reading
      // side.
      buffer.encodeENUMasByte(request.ownerEvents, com.meldavex.rx.xserver.dix.structures.XBoolean.class);

      // encode request.grabWindow (RawWINDOW);
      if ((request.grabWindow.xid & 0xE0000000) != 0) {
         // Reached when any of the top three bits is set, e.g. xid 0x20000005. Flag 1 tells decode
         // to read all 32 bits.
         buffer.writeLowOrderNBits(1, 1);
         buffer.encodeCARD32asInt(request.grabWindow.xid, clientState.requestCache.windowCache, 32);
      } else {
         // Top three bits are all zero, e.g. xid 0x00400001. Flag 0 plus the low 29 bits is enough
         // to restore the value exactly.
         buffer.writeLowOrderNBits(0, 1);
         buffer.encodeCARD32asInt(request.grabWindow.xid, clientState.requestCache.windowCache, 29);
      }

      // encode request.grabTime (RawTIMESTAMP);
      buffer.encodeCARD32asInt(request.grabTime.value,
            clientState.requestCache.commonCache.timestampCache,
            32);
      // encode request.pointerMode (RawGRAB_MODE);
      buffer.encodeENUMasInt(request.pointerMode.value, GrabMode.class);

      // encode request.keyboardMode (RawGRAB_MODE);
      buffer.encodeENUMasInt(request.keyboardMode.value, GrabMode.class);

      /* No need to encode the padding because there is no cache */

   }
}
