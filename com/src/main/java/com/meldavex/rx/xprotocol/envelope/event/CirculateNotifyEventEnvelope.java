/*
 * Wraps a CirculateNotify event, which carries an event window, a window and a place value. It
 * converts the event between three forms: the plain 32-byte wire layout through readBody and
 * writeBody, a compressed bit stream through decode and encode, and a raw event object that create
 * builds directly from field values. The compressed form draws on the per-client window cache. The
 * factory field gives generic event handling access to these static routines, and the instance
 * methods forward to them using the wrapped response. The compressed form must be read in the
 * order it was written, because both sides update the same window cache.
 */
package com.meldavex.rx.xprotocol.envelope.event;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawCirculateNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.Place;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class CirculateNotifyEventEnvelope extends XEventEnvelope<RawCirculateNotifyEvent>
{
   /**
    * Builds the raw event from field values that are already known, with no buffer involved, and
    * wraps it with the server index. No field is checked.
    */
   public static CirculateNotifyEventEnvelope create(int serverIndex, int index,
                                                     boolean isWMEvent,
                                                     long sequenceNumber,
                                                     RawWINDOW event,
                                                     RawWINDOW window,
                                                     int place)
   {
      RawCirculateNotifyEvent re = new RawCirculateNotifyEvent(index,
                                                               isWMEvent,
                                                               sequenceNumber,
                                                               event,
                                                               window,
                                                               place);
      return new CirculateNotifyEventEnvelope(re, serverIndex);
   }

   public static CirculateNotifyEventEnvelope readBody(int serverIndex,
                                                       int index, boolean isWMEvent,
                                                       long sequenceNumber,
                                                       XByteBuffer buffer)
   {
      // Reads the 28 body bytes that follow the common header: two CARD32 window ids, 4 pad bytes,
      // the one-byte place and 15 pad bytes. That is 4+4+4+1+15 = 28, the same count that
      // writeBody requests from the output buffer.
      RawWINDOW event = new RawWINDOW(buffer.getCARD32asInt());
      RawWINDOW window = new RawWINDOW(buffer.getCARD32asInt());
      buffer.skipPAD8(4);
      // place is read as an unsigned byte, so here it ranges from 0 to 255 and is not compared
      // with the Place values.
      int place = buffer.getCARD8asInt();
      buffer.skipPAD8(15);
      RawCirculateNotifyEvent re = new RawCirculateNotifyEvent(index, isWMEvent,
                                                               sequenceNumber,
                                                               event, window,
                                                               place);
      return new CirculateNotifyEventEnvelope(re, serverIndex);
   }

   public static void writeBody(RawCirculateNotifyEvent re,
                                XByteBuffer buffer)
   {
      // Mirrors readBody field for field and pad for pad, so the written bytes read back into the
      // same values.
      buffer.putCARD32asInt(re.event.xid);
      buffer.putCARD32asInt(re.window.xid);
      buffer.putPAD8(4);
      buffer.putCARD8asInt(re.place);
      buffer.putPAD8(15);
   }

   public static CirculateNotifyEventEnvelope decode(int serverIndex,
                                                     boolean isWMEvent,
                                                     long sequenceNumber,
                                                     ForwarderClientState clientCache,
                                                     XDecodeBuffer buffer)
   {
      // a leading flag bit tells whether the id was sent with all 32 bits or only the low 29
      RawWINDOW event;
      if (1 == buffer.readLowOrderNBits(1))
      {
         event = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32));
      }
      else
      {
         event = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
      }
      // The second id is decoded against the same window cache that the first one just used, in
      // the order encode wrote them. Swapping the two would decode each id against the wrong cache
      // state.
      RawWINDOW window;
      if (1 == buffer.readLowOrderNBits(1))
      {
         window = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32));
      }
      else
      {
         window = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
      }
      // Counterpart of encodeENUMasInt in encode; both calls use the Place enum's coding.
      int place = buffer.decodeENUMasInt(Place.class);
      // The index comes from clientCache.index rather than from a parameter, which ties the
      // rebuilt event to the client whose cache decoded it.
      RawCirculateNotifyEvent re = new RawCirculateNotifyEvent(clientCache.index, isWMEvent,
                                                               sequenceNumber,
                                                               event, window,
                                                               place);
      return new CirculateNotifyEventEnvelope(re, serverIndex);
   }

   public static void encode(RawCirculateNotifyEvent re,
                             ForwarderClientState clientCache,
                             XEncodeBuffer buffer)
   {
      //event:WINDOW
      if (0 != (0xE0000000 & re.event.xid))
      {
         // The mask 0xE0000000 tests the top three bits. An id such as 0x00400001 has them clear
         // and costs a 0 flag plus 29 bits. An id such as 0xE0000001 has them set and needs a 1
         // flag plus all 32 bits.
         buffer.writeLowOrderNBits(1, 1);
         buffer.encodeCARD32asInt(re.event.xid, clientCache.responseCache.windowCache, 32);

      }
      else
      {
         buffer.writeLowOrderNBits(0, 1);
         buffer.encodeCARD32asInt(re.event.xid, clientCache.responseCache.windowCache, 29);
      }
      //window:WINDOW
      if (0 != (0xE0000000 & re.window.xid))
      {
         buffer.writeLowOrderNBits(1, 1);
         buffer.encodeCARD32asInt(re.window.xid, clientCache.responseCache.windowCache, 32);

      }
      else
      {
         buffer.writeLowOrderNBits(0, 1);
         buffer.encodeCARD32asInt(re.window.xid, clientCache.responseCache.windowCache, 29);
      }
      //place:Place
      buffer.encodeENUMasInt(re.place, Place.class);
   }

   /**
    * Lets generic dispatch find this event by its code and reach the static routines. A fixed size
    * of 32 together with hasSequenceNumber describes the whole wire event.
    */
   public static final IEventFactory<RawCirculateNotifyEvent> factory = new IEventFactory<RawCirculateNotifyEvent>()
   {
      public EventCode getEventCode()
      {
         return EventCode.CirculateNotify;
      }

      public boolean hasSequenceNumber()
      {
         return true;
      }

      public int getFixedSize()
      {
         return 32;
      }

      public CirculateNotifyEventEnvelope create(int serverIndex, RawCirculateNotifyEvent data)
      {
         return new CirculateNotifyEventEnvelope(data, serverIndex);
      }

      // The header byte data is not used by this event; only the body is read.
      public CirculateNotifyEventEnvelope readBody(int serverIndex, int index, boolean isWMEvent,
                                                   byte data,
                                                   long sequenceNumber,
                                                   XByteBuffer buffer)
      {
         return CirculateNotifyEventEnvelope.readBody(serverIndex, index, isWMEvent,
                                                      sequenceNumber,
                                                      buffer);
      }

      public CirculateNotifyEventEnvelope decode(int serverIndex,
                                                 boolean isWMEvent,
                                                 long sequenceNumber,
                                                 ForwarderClientState clientCache,
                                                 XDecodeBuffer buffer)
      {
         return CirculateNotifyEventEnvelope.decode(serverIndex, isWMEvent,
                                                    sequenceNumber,
                                                    clientCache,
                                                    buffer);
      }
   };

   public CirculateNotifyEventEnvelope(RawCirculateNotifyEvent response, int serverIndex)
   {
      super(response, serverIndex);
   }

   public int getFixedSize()
   {
      return 32;
   }

   /**
    * The size is constant because the event has no variable-length part.
    */
   public int getSize()
   {
      return 32;
   }

   public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
   {
      // 28 covers the body only; the other 4 of the 32 bytes are not written by this method.
      final int dataLength = 28;
      XByteBuffer buffer = outputBuffer.need(dataLength);
      writeBody(response, buffer);
   }

   /**
    * This event does not need requestCache; the body is encoded from the wrapped response alone.
    */
   public void encode(SequenceNumberQueueEntry requestCache,
                      ForwarderClientState clientCache,
                      XEncodeBuffer buffer)
   {
      encode(response, clientCache, buffer);
   }
}
