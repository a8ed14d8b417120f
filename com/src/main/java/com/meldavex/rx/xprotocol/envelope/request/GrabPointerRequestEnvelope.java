/*
 * Carries a GrabPointer request between the raw X wire body, a compressed bit stream keyed to
 * per-client caches, and a translated replay copy. readBody and writeBody handle the fixed 20-byte
 * body. encode and decode must walk the fields in one shared order, using the same caches. The
 * static factory exposes the opcode and flags and hands each conversion to the static methods. The
 * request carries three XIDs (grab window, confine window and cursor), and each is remapped on
 * translation and sent with a 29-or-32-bit flag when compressed. As with other core requests,
 * ownerEvents travels in the header's detail byte instead of the body.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofPOINTER_EVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawGrabPointerRequest;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GrabPointerRequestEnvelope
     extends XRequestEnvelope<RawGrabPointerRequest> {

   /**
    * Stateless factory shared by every caller; it only reports fixed properties of GrabPointer and
    * delegates the conversions to the static methods below.
    */
   public static final IRequestFactory<RawGrabPointerRequest> factory = new IRequestFactory<RawGrabPointerRequest>() {

      @Override
      public GrabPointerRequestEnvelope create(final RawGrabPointerRequest r) {
         return new GrabPointerRequestEnvelope (r);
      }

      @Override
      public OpCode getMajorOpCode() {
         return OpCode.GRAB_POINTER;
      }

      @Override
      public Enum getMinorOpCode() {
         // GrabPointer is a core request, so there is no minor opcode.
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
      public GrabPointerRequestEnvelope readBody(final int clientIndex,
                                                 final long sequenceNumber,
                                                 final byte opCodeDetail,
                                                 final int requestSize,
                                                 final XByteBuffer xb) throws ErrorException {
         // requestSize is not passed on because the body has a fixed 20-byte layout; ownerEvents
         // arrives through opCodeDetail.
         return GrabPointerRequestEnvelope.readBody(clientIndex,
                                                    sequenceNumber,
                                                    opCodeDetail,
                                                    xb);
      }

      @Override
      public GrabPointerRequestEnvelope decode(final long sequenceNumber,
                                               final SequenceNumberQueueEntry requestCache,
                                               final ForwarderClientState clientState,
                                               final XDecodeBuffer xb) {

         return GrabPointerRequestEnvelope.decode(sequenceNumber,
                                                  requestCache,
                                                  clientState,
                                                  xb);

      }

      @Override
      public RawGrabPointerRequest translate(final RawGrabPointerRequest r, final ITranslator translator) {
         // Every XID field is remapped through the translator so it refers to the replay session's
         // resources.
         final int xid_grabWindow = translator.translateXID (r.grabWindow.xid);
         final RawWINDOW translated_grabWindow =  new RawWINDOW(xid_grabWindow);
         // The confine window goes through the same remapping as the grab window, even though it
         // is a separate field.
         final int xid_confineWindow = translator.translateXID(r.confineWindow.xid);
         final RawWINDOW translated_confineWindow = new RawWINDOW(xid_confineWindow);
         // The cursor XID is remapped like the windows; the event mask, modes, ownerEvents and
         // timestamp are not IDs and are copied unchanged.
         final int xid_cursor = translator.translateXID(r.cursor.xid);
         final RawCURSOR translated_cursor = new RawCURSOR(xid_cursor);

         // Client index and sequence number are taken from the translator, not from the recorded
         // request r.
         return new RawGrabPointerRequest(translator.getClientIndex(),
                                       translator.getSequenceNumber(),
                                       r.ownerEvents,
                                       translated_grabWindow,
                                       r.eventMask,
                                       r.pointerMode,
                                       r.keyboardMode,
                                       translated_confineWindow,
                                       translated_cursor,
                                       r.grabTime);
      }
   };

   /**
    * 4-byte header plus 20 body bytes: 4 grab window, 2 event mask, 1 pointer mode, 1 keyboard
    * mode, 4 confine window, 4 cursor, 4 timestamp. The fields fill the body exactly, so no
    * padding is needed.
    */
   public int getSize() {
      // Even for the header only there is the 4-byte common io.xserver header
      int fixedSize = 4 + 20; // the body of GrabPointerRequest contains
      // 20 bytes, no additional padding bytes
      return fixedSize;
   }

   public void writeBody(final OutputBuffer<XByteBuffer> os) {
      // Reserves exactly the 20 body bytes that getSize counts; the static writer must fill them
      // all.
      final XByteBuffer xb = os.need(20);
      GrabPointerRequestEnvelope.writeBody(this.request, xb);
   }

   public void encode(final ForwarderClientState clientState,
                      final SequenceNumberQueueEntry requestCache,
                      final XEncodeBuffer buffer) {
      GrabPointerRequestEnvelope.encode(this.request, clientState,requestCache,buffer);
   }

   public boolean isSynchronous () {
      return true;
   }


   public GrabPointerRequestEnvelope(final RawGrabPointerRequest _request) {
      super(_request);
   }


   public static GrabPointerRequestEnvelope create(final int clientIndex, final long sequenceNumber, final byte ownerEvents,
         final RawWINDOW grabWindow, final RawSETofPOINTER_EVENT eventMask, final RawGRAB_MODE pointerMode,
         final RawGRAB_MODE keyboardMode, final RawWINDOW confineWindow, final RawCURSOR cursor, final RawTIMESTAMP grabTime) {

      final RawGrabPointerRequest request = new RawGrabPointerRequest(clientIndex,
            sequenceNumber,
            ownerEvents,
            grabWindow,
            eventMask,
            pointerMode,
            keyboardMode,
            confineWindow,
            cursor,
            grabTime);
      return new GrabPointerRequestEnvelope (request);
   }

   /**
    * Reads the body in wire order just after the header, advancing the buffer by exactly 20 bytes.
    */
   public static GrabPointerRequestEnvelope readBody(final int clientIndex,
                                                     final long sequenceNumber,
                                                     final byte detail,
                                                     final XByteBuffer buffer) throws ErrorException {

      //1st value
      final byte value_ownerEvents = detail;
      //2nd value
      final int value_grabWindow_xid =  buffer.getCARD32asInt();
      // ownerEvents was taken from the detail byte above, so the grab window is the first body
      // field.
      final RawWINDOW value_grabWindow = new RawWINDOW (value_grabWindow_xid);

      //3rd value
      final int value_eventMask_value =  buffer.getCARD16 ();
      // The event mask is a 16-bit field, the only CARD16 in this body.
      final RawSETofPOINTER_EVENT value_eventMask =  new RawSETofPOINTER_EVENT (value_eventMask_value);

      //4th value
      final int value_pointerMode_value = buffer.getCARD8asInt ();
      final RawGRAB_MODE value_pointerMode = new RawGRAB_MODE (value_pointerMode_value);

      //5th value
      final int value_keyboardMode_value =  buffer.getCARD8asInt ();
      final RawGRAB_MODE value_keyboardMode =  new RawGRAB_MODE (value_keyboardMode_value);

      //6th value
      final int value_confineWindow_xid  =  buffer.getCARD32asInt();
      // After the two 1-byte modes the reader is back on a 4-byte boundary, so the remaining three
      // CARD32 fields follow without padding.
      final RawWINDOW  value_confineWindow = new RawWINDOW (value_confineWindow_xid);

      //7th value
      final int value_cursor_xid  =  buffer.getCARD32asInt();
      final RawCURSOR  value_cursor = new RawCURSOR (value_cursor_xid);

      //8th value
      final int value_grabTime_value =  buffer.getCARD32asInt ();
      final RawTIMESTAMP value_grabTime =  new RawTIMESTAMP (value_grabTime_value);

      final RawGrabPointerRequest request = new RawGrabPointerRequest(clientIndex,
            sequenceNumber,
            value_ownerEvents,
            value_grabWindow,
            value_eventMask,
            value_pointerMode,
            value_keyboardMode,
            value_confineWindow,
            value_cursor,
            value_grabTime);
      // The 20 bytes consumed here match what writeBody emits and what getSize reports.
      return new GrabPointerRequestEnvelope (request);
   }

   /**
    * Writes the fields in the same order readBody reads them; the header with the opcode and the
    * ownerEvents detail byte is written elsewhere.
    */
   public static void writeBody(final RawGrabPointerRequest request, final XByteBuffer sink) {

      /* No need to write ownerEvents because it is in DETAIL */

      // Write request.grabWindow (RawWINDOW);
      sink.putCARD32asInt(request.grabWindow.xid);

      // Write request.eventMask (RawSETofPOINTER_EVENT);
      sink.putCARD16(request.eventMask.value);

      // Write request.pointerMode (RawGRAB_MODE);
      sink.putCARD8asInt(request.pointerMode.value);

      // Write request.keyboardMode (RawGRAB_MODE);
      sink.putCARD8asInt(request.keyboardMode.value);

      // Write request.confineWindow (RawWINDOW);
      sink.putCARD32asInt(request.confineWindow.xid);

      // Write request.cursor (RawCURSOR);
      sink.putCARD32asInt(request.cursor.xid);

      // Write request.grabTime (RawTIMESTAMP);
      sink.putCARD32asInt(request.grabTime.value);

   }

   /**
    * Mirror of encode. Every read must match encode's write in order, width and cache, since the
    * compressed stream has no field tags and one mismatch shifts all later values.
    */
   public static GrabPointerRequestEnvelope decode(final long sequenceNumber,
                                                   final SequenceNumberQueueEntry requestCache,
                                                   final ForwarderClientState clientState,
                                                   final XDecodeBuffer buffer) {
      byte value_ownerEvents;
       // ownerEvents is decoded as an XBoolean enum value, stored as a byte.
       value_ownerEvents = buffer.decodeENUMasByte (XBoolean.class);

      // read request.grabWindow (RawWINDOW);
      int grabWindowId;
      // The 1-bit flag comes before the value. A 1 means all 32 bits of the XID were sent; a 0
      // means only the low 29 bits were sent, so the top three bits are zero.
      if (buffer.readLowOrderNBits(1) == 1) {
         grabWindowId = buffer.decodeCARD32asInt(clientState.requestCache.windowCache, 32);
      } else {
         grabWindowId = buffer.decodeCARD32asInt(clientState.requestCache.windowCache, 29);
      }
      final RawWINDOW value_grabWindow =  new RawWINDOW (grabWindowId);

      // read request.eventMask (RawSETofPOINTER_EVENT);
      final int value_eventMask_value;
      // The event-mask cache is looked up by a string key, and encode uses the same key and
      // arguments; changing either on one side only would make the two sides use different caches.
      value_eventMask_value = buffer.decodeCARD16 (clientState.requestCache.getShortCache("RawGrabPointerRequest.eventMask.value", 8), 16);
      final RawSETofPOINTER_EVENT value_eventMask =  new RawSETofPOINTER_EVENT (value_eventMask_value);

      // read request.pointerMode (RawGRAB_MODE);
      final int value_pointerMode_value;
      value_pointerMode_value = buffer.decodeENUMasInt (GrabMode.class);
      final RawGRAB_MODE value_pointerMode =  new RawGRAB_MODE (value_pointerMode_value);

      // read request.keyboardMode (RawGRAB_MODE);
      final int value_keyboardMode_value;
      value_keyboardMode_value = buffer.decodeENUMasInt (GrabMode.class);
      final RawGRAB_MODE value_keyboardMode =  new RawGRAB_MODE (value_keyboardMode_value);

      // read request.confineWindow (RawWINDOW);
      int confineWindowId;
      // The confine window uses the same flag scheme and the same windowCache as the grab window,
      // so its value is read after the grab window's.
      if (buffer.readLowOrderNBits(1) == 1) {
         confineWindowId = buffer.decodeCARD32asInt(clientState.requestCache.windowCache, 32);
      } else {
         confineWindowId = buffer.decodeCARD32asInt(clientState.requestCache.windowCache, 29);
      }
      final RawWINDOW value_confineWindow =  new RawWINDOW (confineWindowId);

      // read request.cursor (RawCURSOR);
      int cursorId;
      // Cursor IDs use their own cursorCache but the same 29-or-32-bit flag scheme as the windows.
      if (buffer.readLowOrderNBits(1) == 1) {
         cursorId = buffer.decodeCARD32asInt(clientState.requestCache.cursorCache, 32);
      } else {
         cursorId = buffer.decodeCARD32asInt(clientState.requestCache.cursorCache, 29);
      }

      final RawCURSOR value_cursor =  new RawCURSOR (cursorId);

      // read request.grabTime (RawTIMESTAMP);
      int timeStampId;
      // The timestamp is always sent at full 32 bits, using the timestamp cache in commonCache.
      timeStampId = buffer.decodeCARD32asInt(clientState.requestCache.commonCache.timestampCache, 32);
      final RawTIMESTAMP value_grabTime =  new RawTIMESTAMP (timeStampId);

      // The compressed stream carries no client index, so clientState.index supplies it.
      final RawGrabPointerRequest request =
            new RawGrabPointerRequest (clientState.index,
                                    sequenceNumber,
                                    value_ownerEvents,
                                    value_grabWindow,
                                    value_eventMask,
                                    value_pointerMode,
                                    value_keyboardMode,
                                    value_confineWindow,
                                    value_cursor,
                                    value_grabTime);
      return new GrabPointerRequestEnvelope (request);
   }

   /**
    * Compresses the request into the bit stream. Field order, bit widths and cache choices must
    * stay identical to decode.
    */
   public static void encode(final RawGrabPointerRequest request, final ForwarderClientState clientState,
                             final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {

      // ownerEvents is sent as an XBoolean enum value to match decodeENUMasByte.
      buffer.encodeENUMasByte(request.ownerEvents, com.meldavex.rx.xserver.dix.structures.XBoolean.class);

      // encode request.grabWindow (RawWINDOW);
      if ((request.grabWindow.xid & 0xE0000000) != 0) {
         // Reached when any of the top three bits is set, e.g. grab window 0x20000005. Flag 1 is
         // written and all 32 bits follow.
         buffer.writeLowOrderNBits(1, 1);
         buffer.encodeCARD32asInt(request.grabWindow.xid, clientState.requestCache.windowCache, 32);
      } else {
         // Top three bits are clear, e.g. 0x00400001. Flag 0 is written and only the low 29 bits
         // are sent.
         buffer.writeLowOrderNBits(0, 1);
         buffer.encodeCARD32asInt(request.grabWindow.xid, clientState.requestCache.windowCache, 29);
      }

      // encode request.eventMask (RawSETofPOINTER_EVENT);
      buffer.encodeCARD16(request.eventMask.value, clientState.requestCache.getShortCache("RawGrabPointerRequest.eventMask.value", 8), 16);

      // encode request.pointerMode (RawGRAB_MODE);
      buffer.encodeENUMasInt (request.pointerMode.value, GrabMode.class);

      // encode request.keyboardMode (RawGRAB_MODE);
      buffer.encodeENUMasInt (request.keyboardMode.value, GrabMode.class);

      // encode request.confineWindow (RawWINDOW);
      if ((request.confineWindow.xid & 0xE0000000) != 0) {
         // Same test as for the grab window: for example, 0xE0000000 masked with a confine window
         // of 0x40000002 is nonzero, so the full 32 bits are sent.
         buffer.writeLowOrderNBits(1, 1);
         buffer.encodeCARD32asInt(request.confineWindow.xid, clientState.requestCache.windowCache, 32);
      } else {
         // A confine window of zero lands here: flag 0, then 29 bits through windowCache.
         buffer.writeLowOrderNBits(0, 1);
         buffer.encodeCARD32asInt(request.confineWindow.xid, clientState.requestCache.windowCache, 29);
      }

      // encode request.cursor (RawCURSOR);
      if ((request.cursor.xid & 0xE0000000) != 0) {
         // Cursor XIDs with any top-three bit set are sent at full width through cursorCache.
         buffer.writeLowOrderNBits(1, 1);
         buffer.encodeCARD32asInt(request.cursor.xid, clientState.requestCache.cursorCache, 32);
      } else {
         // Cursor XIDs below 0x20000000 need only the low 29 bits.
         buffer.writeLowOrderNBits(0, 1);
         buffer.encodeCARD32asInt(request.cursor.xid, clientState.requestCache.cursorCache, 29);
      }

      // encode request.grabTime (RawTIMESTAMP);
      buffer.encodeCARD32asInt(request.grabTime.value, clientState.requestCache.commonCache.timestampCache, 32);

   }
}
