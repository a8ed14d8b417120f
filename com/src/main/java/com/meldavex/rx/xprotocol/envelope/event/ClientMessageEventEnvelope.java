/*
 * Wraps a ClientMessage event, whose 20-byte payload is held as 20 bytes, 10 shorts or 5 ints
 * depending on its format value. It converts the event between the plain 32-byte wire layout, a
 * compressed bit stream and a raw event object. The format value steers every path: readBody takes
 * it from the header byte that the factory hands in, while decode reads it first from the
 * compressed stream itself. The window id uses the per-client window cache and the atom uses a
 * named integer cache, so encode and decode must visit format, window, atom and payload in the
 * same order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class ClientMessageEventEnvelope extends XEventEnvelope<RawClientMessageEvent>
{
   /**
    * data is stored without checks. writeBody and encode later cast it to byte[], short[] or int[]
    * according to format, so a different array type gives a ClassCastException.
    */
   public static ClientMessageEventEnvelope create(int serverIndex, int index,
                                                   boolean isWMEvent,
                                                   long sequenceNumber,
                                                   int format,
                                                   RawWINDOW window,
                                                   RawATOM atom,
                                                   Object data)
   {
      RawClientMessageEvent re = new RawClientMessageEvent(index,
                                                           isWMEvent,
                                                           sequenceNumber,
                                                           format, window,
                                                           atom, data);
      return new ClientMessageEventEnvelope(re, serverIndex);
   }

   public static ClientMessageEventEnvelope readBody(int serverIndex,
                                                     int index, boolean isWMEvent,
                                                     byte format,
                                                     long sequenceNumber,
                                                     XByteBuffer buffer)
   {
      // Masking with 0xFF turns the signed header byte into a value from 0 to 255. A byte that
      // prints as -128 therefore becomes 128, which falls to the default case.
      int formatVal = format & 0xFF;
      RawWINDOW window = new RawWINDOW(buffer.getCARD32asInt());
      RawATOM atom = new RawATOM(buffer.getCARD32asInt());
      Object data;
      // Each supported format fills exactly 20 bytes (20x1, 10x2 or 5x4), giving a body of 4+4+20
      // = 28 bytes. Any other format leaves data null and reads no payload bytes from the buffer.
      switch (formatVal)
      {
        case 8:
         {
            byte dataTemp[] = new byte[20];
            buffer.getLISTofCARD8asByte(dataTemp);
            data = dataTemp;
            break;
         }
        case 16:
         {
            short dataTemp[] = new short[10];
            buffer.getLISTofCARD16asShort(dataTemp);
            data = dataTemp;
            break;
         }
        case 32:
         {
            int dataTemp[] = new int[5];
            buffer.getLISTofCARD32asInt(dataTemp);
            data = dataTemp;
            break;
         }
        default:
            data = null;
            break;
      }
      RawClientMessageEvent re = new RawClientMessageEvent(index, isWMEvent,
                                                           sequenceNumber,
                                                           formatVal, window,
                                                           atom, data);
      return new ClientMessageEventEnvelope(re, serverIndex);
   }

   public static void writeBody(RawClientMessageEvent re,
                                XByteBuffer buffer)
   {
      buffer.putCARD32asInt(re.window.xid);
      buffer.putCARD32asInt(re.atom.value);
      // The payload is written only when data is present and format is 8, 16 or 32; otherwise only
      // the window and atom are put.
      if (re.data != null)
      {
         switch (re.format)
         {
           case 8:
               // The list is written at the array's own length. Arrays produced by readBody or
               // decode hold 20, 10 or 5 elements.
               buffer.putLISTofCARD8asByte((byte[])re.data);
               break;
           case 16:
               buffer.putLISTofCARD16asShort((short[])re.data);
               break;
           case 32:
               buffer.putLISTofCARD32asInt((int[])re.data);
               break;
         }
      }
   }

   public static ClientMessageEventEnvelope decode(int serverIndex,
                                                   boolean isWMEvent,
                                                   long sequenceNumber,
                                                   ForwarderClientState clientCache,
                                                   XDecodeBuffer buffer)
   {
      // Format comes first because it decides how many payload elements are decoded at the end;
      // encode writes it first for the same reason.
      int format = buffer.decodeCARD8asInt();
      // a leading flag bit tells whether the id was sent with all 32 bits or only the low 29
      RawWINDOW window;
      if (1 == buffer.readLowOrderNBits(1))
      {
         window = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32));
      }
      else
      {
         window = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
      }
      // The atom is coded against an integer cache looked up by the key
      // RawClientMessageEvent.atom.value with arguments 0 and 7, and the value is coded with 32
      // and 7. encode uses the same key and numbers, so both sides use and update the same cache.
      RawATOM atom = new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache(
                                                                                "RawClientMessageEvent.atom.value",
                                                                                0, 7),
                                                          32, 7));
      Object data;
      switch (format)
      {
        case 8:
            // The counts 20, 10 and 5 match readBody's array sizes, so decoded payloads have the
            // same shape as payloads read from the wire.
            data = buffer.decodeLISTofCARD8asByte(20);
            break;
        case 16:
            data = buffer.decodeLISTofCARD16asShort(10);
            break;
        case 32:
            data = buffer.decodeLISTofCARD32asInt(5);
            break;
        // An unknown format decodes no payload, matching encode, which writes no payload for such
        // a format.
        default:
            data = null;
            break;
      }
      // The index is taken from clientCache.index, which ties the event to the client whose caches
      // decoded it.
      RawClientMessageEvent re = new RawClientMessageEvent(clientCache.index, isWMEvent,
                                                           sequenceNumber,
                                                           format, window,
                                                           atom, data);
      return new ClientMessageEventEnvelope(re, serverIndex);
   }

   public static void encode(RawClientMessageEvent re,
                             ForwarderClientState clientCache,
                             XEncodeBuffer buffer)
   {
      //format:CARD8
      buffer.encodeCARD8asInt(re.format);
      //window:WINDOW
      if (0 != (0xE0000000 & re.window.xid))
      {
         // The mask 0xE0000000 tests the top three bits. For 0x01000003 they are clear, so a 0
         // flag and 29 bits are sent. For 0x20000003 a bit is set, so a 1 flag and 32 bits are
         // sent.
         buffer.writeLowOrderNBits(1, 1);
         buffer.encodeCARD32asInt(re.window.xid, clientCache.responseCache.windowCache, 32);

      }
      else
      {
         buffer.writeLowOrderNBits(0, 1);
         buffer.encodeCARD32asInt(re.window.xid, clientCache.responseCache.windowCache, 29);
      }
      //atom:ATOM
      buffer.encodeCARD32asInt(re.atom.value, clientCache.responseCache.getIntCache(
                                                                          "RawClientMessageEvent.atom.value", 0, 7),
                               32, 7);
      // The same rule as writeBody applies: payload bits are emitted only when data is present
      // with format 8, 16 or 32, after format, window and atom.
      if (re.data != null)
      {
         switch (re.format)
         {
           case 8:
               buffer.encodeLISTofCARD8asByte((byte[])re.data);
               break;
           case 16:
               buffer.encodeLISTofCARD16asShort((short[])re.data);
               break;
           case 32:
               buffer.encodeLISTofCARD32asInt((int[])re.data);
               break;
         }
      }
   }

   public static final IEventFactory<RawClientMessageEvent> factory = new IEventFactory<RawClientMessageEvent>()
   {
      public EventCode getEventCode()
      {
         return EventCode.ClientMessage;
      }

      public boolean hasSequenceNumber()
      {
         return true;
      }

      public int getFixedSize()
      {
         return 32;
      }

      public ClientMessageEventEnvelope create(int serverIndex, RawClientMessageEvent data)
      {
         return new ClientMessageEventEnvelope(data, serverIndex);
      }

      public ClientMessageEventEnvelope readBody(int serverIndex, int index, boolean isWMEvent,
                                                 byte data,
                                                 long sequenceNumber,
                                                 XByteBuffer buffer)
      {
         // Unlike the circulate events, the header byte passed in as data matters here: it is
         // forwarded to readBody as the format.
         return ClientMessageEventEnvelope.readBody(serverIndex, index, isWMEvent,
                                                    data,
                                                    sequenceNumber,
                                                    buffer);
      }

      public ClientMessageEventEnvelope decode(int serverIndex,
                                               boolean isWMEvent,
                                               long sequenceNumber,
                                               ForwarderClientState clientCache,
                                               XDecodeBuffer buffer)
      {
         return ClientMessageEventEnvelope.decode(serverIndex, isWMEvent,
                                                  sequenceNumber,
                                                  clientCache,
                                                  buffer);
      }
   };

   public ClientMessageEventEnvelope(RawClientMessageEvent response, int serverIndex)
   {
      super(response, serverIndex);
   }

   public int getFixedSize()
   {
      return 32;
   }

   /**
    * Constant, because the payload always occupies 20 bytes whatever the format.
    */
   public int getSize()
   {
      return 32;
   }

   public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
   {
      // 28 covers window, atom and the 20-byte payload; the other 4 of the 32 bytes are not
      // written by this method.
      final int dataLength = 28;
      XByteBuffer buffer = outputBuffer.need(dataLength);
      writeBody(response, buffer);
   }

   /**
    * requestCache is not used; encoding draws only on the wrapped response and the client's
    * caches.
    */
   public void encode(SequenceNumberQueueEntry requestCache,
                      ForwarderClientState clientCache,
                      XEncodeBuffer buffer)
   {
      encode(response, clientCache, buffer);
   }
}
