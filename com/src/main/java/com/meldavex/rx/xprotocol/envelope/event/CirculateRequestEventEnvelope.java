/*
 * Wraps a CirculateRequest event, which carries a parent window, a window and a place value. It
 * converts the event between the plain 32-byte wire layout, a compressed bit stream and a raw
 * event object. readBody and writeBody handle the fixed wire bytes. decode and encode handle the
 * compressed form and share the per-client window cache for both window ids, so the two sides must
 * process parent, then window, then place in the same order. The factory field exposes the static
 * routines to generic event handling, and the instance methods call them with the wrapped
 * response.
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
import com.meldavex.rx.xserver.clientconnector.event.RawCirculateRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.Place;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class CirculateRequestEventEnvelope extends XEventEnvelope<RawCirculateRequestEvent>
{
   /**
    * Builds the raw event straight from the given values and wraps it with the server index;
    * nothing is read or checked.
    */
   public static CirculateRequestEventEnvelope create(int serverIndex, int index,
                                                      boolean isWMEvent,
                                                      long sequenceNumber,
                                                      RawWINDOW parent,
                                                      RawWINDOW window,
                                                      int place)
   {
      RawCirculateRequestEvent re = new RawCirculateRequestEvent(index,
                                                                 isWMEvent,
                                                                 sequenceNumber,
                                                                 parent, window,
                                                                 place);
      return new CirculateRequestEventEnvelope(re, serverIndex);
   }

   public static CirculateRequestEventEnvelope readBody(int serverIndex,
                                                        int index,
                                                        boolean isWMEvent,
                                                        long sequenceNumber,
                                                        XByteBuffer buffer)
   {
      // Consumes exactly 28 body bytes: parent and window as CARD32, 4 pad bytes, place as one
      // unsigned byte, then 15 pad bytes. 4+4+4+1+15 = 28, which matches the size writeBody asks
      // for.
      RawWINDOW parent = new RawWINDOW(buffer.getCARD32asInt());
      RawWINDOW window = new RawWINDOW(buffer.getCARD32asInt());
      buffer.skipPAD8(4);
      // Read as an unsigned byte, so place lies between 0 and 255; it is not compared with the
      // Place values here.
      int place = buffer.getCARD8asInt();
      buffer.skipPAD8(15);
      RawCirculateRequestEvent re = new RawCirculateRequestEvent(index,
                                                                 isWMEvent,
                                                                 sequenceNumber,
                                                                 parent, window,
                                                                 place);
      return new CirculateRequestEventEnvelope(re, serverIndex);
   }

   public static void writeBody(RawCirculateRequestEvent re,
                                XByteBuffer buffer)
   {
      // The same layout as readBody in the same order, so a body written here reads back into the
      // same parent, window and place.
      buffer.putCARD32asInt(re.parent.xid);
      buffer.putCARD32asInt(re.window.xid);
      buffer.putPAD8(4);
      buffer.putCARD8asInt(re.place);
      buffer.putPAD8(15);
   }

   public static CirculateRequestEventEnvelope decode(int serverIndex,
                                                      boolean isWMEvent,
                                                      long sequenceNumber,
                                                      ForwarderClientState clientCache,
                                                      XDecodeBuffer buffer)
   {
      // a leading flag bit tells whether the id was sent with all 32 bits or only the low 29
      RawWINDOW parent;
      if (1 == buffer.readLowOrderNBits(1))
      {
         parent = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32));
      }
      else
      {
         parent = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
      }
      // Decoded after parent with the same window cache, following encode's order. Each decode
      // updates the cache that the next one reads.
      RawWINDOW window;
      if (1 == buffer.readLowOrderNBits(1))
      {
         window = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32));
      }
      else
      {
         window = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
      }
      // Uses the Place enum's coding, the counterpart of encodeENUMasInt in encode.
      int place = buffer.decodeENUMasInt(Place.class);
      // clientCache.index supplies the index, so the event is attributed to the client whose cache
      // decoded it.
      RawCirculateRequestEvent re = new RawCirculateRequestEvent(clientCache.index, isWMEvent,
                                                                 sequenceNumber,
                                                                 parent,
                                                                 window, place);
      return new CirculateRequestEventEnvelope(re, serverIndex);
   }

   public static void encode(RawCirculateRequestEvent re,
                             ForwarderClientState clientCache,
                             XEncodeBuffer buffer)
   {
      //parent:WINDOW
      if (0 != (0xE0000000 & re.parent.xid))
      {
         // The mask 0xE0000000 checks the top three bits of the id. For 0x00200005 they are clear,
         // so the encoder sends a 0 flag and 29 bits. For 0xA0000005 one of them is set, so it
         // sends a 1 flag and the full 32 bits.
         buffer.writeLowOrderNBits(1, 1);
         buffer.encodeCARD32asInt(re.parent.xid, clientCache.responseCache.windowCache, 32);

      }
      else
      {
         buffer.writeLowOrderNBits(0, 1);
         buffer.encodeCARD32asInt(re.parent.xid, clientCache.responseCache.windowCache, 29);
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
    * The adapter through which generic dispatch reaches this event by code. It reports a sequence
    * number and a fixed 32-byte wire size.
    */
   public static final IEventFactory<RawCirculateRequestEvent> factory = new IEventFactory<RawCirculateRequestEvent>()
   {
      public EventCode getEventCode()
      {
         return EventCode.CirculateRequest;
      }

      public boolean hasSequenceNumber()
      {
         return true;
      }

      public int getFixedSize()
      {
         return 32;
      }

      public CirculateRequestEventEnvelope create(int serverIndex, RawCirculateRequestEvent data)
      {
         return new CirculateRequestEventEnvelope(data, serverIndex);
      }

      // The header byte data plays no part for this event, so only the body is read.
      public CirculateRequestEventEnvelope readBody(int serverIndex, int index, boolean isWMEvent,
                                                    byte data,
                                                    long sequenceNumber,
                                                    XByteBuffer buffer)
      {
         return CirculateRequestEventEnvelope.readBody(serverIndex, index, isWMEvent,
                                                       sequenceNumber,
                                                       buffer);
      }

      public CirculateRequestEventEnvelope decode(int serverIndex,
                                                  boolean isWMEvent,
                                                  long sequenceNumber,
                                                  ForwarderClientState clientCache,
                                                  XDecodeBuffer buffer)
      {
         return CirculateRequestEventEnvelope.decode(serverIndex, isWMEvent,
                                                     sequenceNumber,
                                                     clientCache,
                                                     buffer);
      }
   };

   public CirculateRequestEventEnvelope(RawCirculateRequestEvent response, int serverIndex)
   {
      super(response, serverIndex);
   }

   public int getFixedSize()
   {
      return 32;
   }

   /**
    * Always 32, since the event has no variable-length content.
    */
   public int getSize()
   {
      return 32;
   }

   public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
   {
      // Asks only for the 28 body bytes; the remaining 4 bytes of the 32 are not written here.
      final int dataLength = 28;
      XByteBuffer buffer = outputBuffer.need(dataLength);
      writeBody(response, buffer);
   }

   /**
    * requestCache is ignored; encoding needs only the wrapped response and the client's caches.
    */
   public void encode(SequenceNumberQueueEntry requestCache,
                      ForwarderClientState clientCache,
                      XEncodeBuffer buffer)
   {
      encode(response, clientCache, buffer);
   }
}
