/*
 * Wraps the XInput2 passive-grab-device reply so it can be read from and written to the raw X byte
 * stream, and compressed or expanded for the forwarder link. The anonymous factory ties the XINPUT
 * major opcode and the XInput2PassiveGrabDevice minor opcode to the static readBody and decode
 * methods, which build the raw reply and wrap it in an envelope. The instance methods go the other
 * way, handing the stored reply to the static writeBody and encode methods. Each static pair must
 * keep the same field order, or the other side will misread everything after the first mismatch.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_GRAB_MODIFIER_INFO;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2PassiveGrabDeviceReply;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class XInput2PassiveGrabDeviceReplyEnvelope extends XReplyEnvelope<RawXInput2PassiveGrabDeviceReply>
{
   /**
    * Registered per opcode pair; readBody drops the detail byte because this reply carries nothing
    * in it, and decode takes the client index and sequence number from the caches rather than the
    * stream.
    */
   public static final IReplyFactory<RawXInput2PassiveGrabDeviceReply> factory =
         new IReplyFactory<RawXInput2PassiveGrabDeviceReply>()
   {
      @Override
      public OpCode getMajorOpCode()
      {
         return OpCode.XINPUT;
      }

      @Override
      public Enum getMinorOpCode()
      {
         return XInputOpCode.XInput2PassiveGrabDevice;
      }

      @Override
      public XInput2PassiveGrabDeviceReplyEnvelope create(
            final int serverIndex,
            final RawXInput2PassiveGrabDeviceReply reply)
      {
         return new XInput2PassiveGrabDeviceReplyEnvelope(reply, serverIndex);
      }

      @Override
      public XInput2PassiveGrabDeviceReplyEnvelope readBody(
            final int serverIndex,
            final int clientIndex,
            final byte detail,
            final long sequenceNumber,
            final int length,
            final XByteBuffer buffer)
      {
         return XInput2PassiveGrabDeviceReplyEnvelope.readBody(
               serverIndex,
               clientIndex,
               sequenceNumber,
               length,
               buffer);
      }

      @Override
      public XInput2PassiveGrabDeviceReplyEnvelope decode(
            final int serverIndex,
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer)
      {
         return XInput2PassiveGrabDeviceReplyEnvelope.decode(
               serverIndex,
               requestCache,
               clientCache,
               buffer);
      }
   };

   /**
    * Counts 32 fixed bytes plus 8 bytes for each modifier record, taken from the array length and
    * not from nModifiers; with 3 modifiers the size is 32 + 24 = 56.
    */
   public static int getSize(final RawXInput2PassiveGrabDeviceReply reply)
   {
      int size = 0;
      size += 32;
      size += (8 * reply.modifiers.length);
      return size;
   }

   /**
    * Builds an envelope from loose field values without touching any buffer; nModifiers is stored
    * as given, so callers keep it equal to modifiers.length.
    */
   public static XInput2PassiveGrabDeviceReplyEnvelope create(
         final int serverIndex,
         final int clientIndex,
         final long sequenceNumber,
         final int nModifiers,
         final RawXI_GRAB_MODIFIER_INFO[] modifiers)
   {
      RawXInput2PassiveGrabDeviceReply reply =
            new RawXInput2PassiveGrabDeviceReply(
               clientIndex,
               sequenceNumber,
               nModifiers,
               modifiers);
      return new XInput2PassiveGrabDeviceReplyEnvelope(reply, serverIndex);
   }

   /**
    * Reads the part after the common reply header: a CARD16 count, 22 bytes of padding, then one
    * 8-byte record per modifier (CARD32 modifiers, CARD8 status, 3 padding bytes); the length
    * argument is not used.
    */
   public static XInput2PassiveGrabDeviceReplyEnvelope readBody(
         final int serverIndex,
         final int clientIndex,
         final long sequenceNumber,
         final int length,
         final XByteBuffer buffer)
   {
      final int nModifiers = buffer.getCARD16();
      buffer.skipPAD8(2);
      buffer.skipPAD8(20);
      final RawXI_GRAB_MODIFIER_INFO[] modifiers = new RawXI_GRAB_MODIFIER_INFO[nModifiers];
      // From 11 records up, the whole list is pulled with one bulk get and unpacked by hand; 11
      // records means a single 88-byte read instead of 33 separate calls.
      if (modifiers.length >= 11)
      {
         int index = 0;
         int v0, v1, v2, v3;
         int n0;
         final byte[] bytes = new byte[8*modifiers.length];
         buffer.get(bytes);
         // The bytes are assembled by hand, so the buffer's byte order has to be checked
         // explicitly to put each byte in the right position.
         if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
         {
            for (int i = 0; i < modifiers.length; i++)
            {
               // Masking with 0xFF stops a negative byte from sign-extending into the higher bits
               // before the OR.
               v0 = (bytes[index++] & 0xFF);
               v1 = ((bytes[index++] & 0xFF) << 8);
               v2 = ((bytes[index++] & 0xFF) << 16);
               v3 = ((bytes[index++] & 0xFF) << 24);
               final int modifiers0 = v0 | v1 | v2 | v3;
               n0 = (bytes[index++] & 0xFF);
               final int status = n0;
               // Skips the 3 padding bytes, so each record advances index by exactly 8.
               index += 3;
               modifiers[i] = new RawXI_GRAB_MODIFIER_INFO(modifiers0, status);
            }
         }
         else
         {
            for (int i = 0; i < modifiers.length; i++)
            {
               v0 = ((bytes[index++] & 0xFF) << 24);
               v1 = ((bytes[index++] & 0xFF) << 16);
               v2 = ((bytes[index++] & 0xFF) << 8);
               v3 = (bytes[index++] & 0xFF);
               final int modifiers0 = v0 | v1 | v2 | v3;
               n0 = (bytes[index++] & 0xFF);
               final int status = n0;
               index += 3;
               modifiers[i] = new RawXI_GRAB_MODIFIER_INFO(modifiers0, status);
            }
         }
      }
      else
      {
         // Below 11 records, the typed getters read each field and honour the buffer's byte order
         // themselves.
         for (int i = 0; i < modifiers.length; i++)
         {
            final int modifiers0 = buffer.getCARD32asInt();
            final int status = buffer.getCARD8asInt();
            buffer.skipPAD8(3);
            modifiers[i] = new RawXI_GRAB_MODIFIER_INFO(modifiers0, status);
         }
      }
      final RawXInput2PassiveGrabDeviceReply reply =
            new RawXInput2PassiveGrabDeviceReply(
               clientIndex,
               sequenceNumber,
               nModifiers,
               modifiers);
      return new XInput2PassiveGrabDeviceReplyEnvelope(reply, serverIndex);
   }

   /**
    * Writes the same layout readBody reads; the count field comes from nModifiers but the loops
    * use the array length, so the two must agree or the output will not match getSize.
    */
   public static void writeBody(
         final RawXInput2PassiveGrabDeviceReply response,
         final XByteBuffer buffer)
   {
      buffer.putCARD16(response.nModifiers);
      buffer.putPAD8(2);
      buffer.putPAD8(20);
      if (response.modifiers.length >= 11)
      {
         int index = 0;
         // The array starts as zeros, so the padding bytes skipped by index += 3 are written as
         // zero.
         final byte[] bytes = new byte[8*response.modifiers.length];
         if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
         {
            for (int i = 0; i < response.modifiers.length; i++)
            {
               bytes[index++] = (byte)(response.modifiers[i].modifiers);
               bytes[index++] = (byte)(response.modifiers[i].modifiers >> 8);
               bytes[index++] = (byte)(response.modifiers[i].modifiers >> 16);
               bytes[index++] = (byte)(response.modifiers[i].modifiers >> 24);
               bytes[index++] = (byte)(response.modifiers[i].status);
               index += 3;
            }
         }
         else
         {
            for (int i = 0; i < response.modifiers.length; i++)
            {
               bytes[index++] = (byte)(response.modifiers[i].modifiers >> 24);
               bytes[index++] = (byte)(response.modifiers[i].modifiers >> 16);
               bytes[index++] = (byte)(response.modifiers[i].modifiers >> 8);
               bytes[index++] = (byte)(response.modifiers[i].modifiers);
               bytes[index++] = (byte)(response.modifiers[i].status);
               index += 3;
            }
         }
         // One bulk put replaces three calls per record once there are 11 or more records.
         buffer.put(bytes);
      }
      else
      {
         for (int i = 0; i < response.modifiers.length; i++)
         {
            buffer.putCARD32asInt(response.modifiers[i].modifiers);
            buffer.putCARD8asInt(response.modifiers[i].status);
            buffer.putPAD8(3);
         }
      }
   }

   /**
    * The compressed form has no padding: a count, then for each record a CARD32 and a status coded
    * as an ErrorCode enum value.
    */
   public static XInput2PassiveGrabDeviceReplyEnvelope decode(
         final int serverIndex,
         final SequenceNumberQueueEntry requestCache,
         final ForwarderClientState clientCache,
         final XDecodeBuffer buffer)
   {
      final int nModifiers = buffer.decodeCARD16();
      final RawXI_GRAB_MODIFIER_INFO[] modifiers = new RawXI_GRAB_MODIFIER_INFO[nModifiers];
      for (int i = 0; i < modifiers.length; i++)
      {
         final int modifiers0 = buffer.decodeCARD32asInt();
         final int status = buffer.decodeENUMasInt(ErrorCode.class);
         modifiers[i] = new RawXI_GRAB_MODIFIER_INFO(modifiers0, status);
      }
      final RawXInput2PassiveGrabDeviceReply reply =
            new RawXInput2PassiveGrabDeviceReply(
               clientCache.index,
               requestCache.sequenceNumber,
               nModifiers,
               modifiers);
      return new XInput2PassiveGrabDeviceReplyEnvelope(reply, serverIndex);
   }

   /**
    * Must emit fields in exactly the order decode reads them: count, then modifiers and status for
    * each record.
    */
   public static void encode(
         final RawXInput2PassiveGrabDeviceReply response,
         final SequenceNumberQueueEntry requestCache,
         final ForwarderClientState clientCache,
         final XEncodeBuffer buffer)
   {
      buffer.encodeCARD16(response.nModifiers);
      for (int i = 0; i < response.modifiers.length; i++)
      {
         buffer.encodeCARD32asInt(response.modifiers[i].modifiers);
         buffer.encodeENUMasInt(response.modifiers[i].status, ErrorCode.class);
      }
   }

   public XInput2PassiveGrabDeviceReplyEnvelope(
         final RawXInput2PassiveGrabDeviceReply reply,
         final int serverIndex)
   {
      super(reply, serverIndex);
   }

   @Override
   public int getSize()
   {
      return XInput2PassiveGrabDeviceReplyEnvelope.getSize(response);
   }

   @Override
   public void writeBody(final OutputBuffer<XByteBuffer> output)
   {
      // Requests only the bytes writeBody produces (24 plus 8 per record), which is the total size
      // less the 8 header bytes it does not write.
      final XByteBuffer buffer =
            output.need(this.getSize() - 8);
      writeBody(response, buffer);
   }

   @Override
   public void encode(
         final SequenceNumberQueueEntry request,
         final ForwarderClientState clientState,
         final XEncodeBuffer buffer)
   {
      encode(response, request, clientState, buffer);
   }
}
