/*
 * Wraps the XInput2 query-pointer reply so it can be read from and written to the raw X byte
 * stream, and compressed or expanded for the forwarder link. The anonymous factory ties the XINPUT
 * major opcode and the XInput2QueryPointer minor opcode to the static readBody and decode methods,
 * which build a raw reply holding root and child windows, four fixed-point coordinates, modifier
 * and group state, and a button mask. The instance methods hand the stored reply back to writeBody
 * and encode. Window ids in the compressed form go through the client's shared window cache, so
 * encode and decode must run in the same order on both ends to keep the caches in step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2QueryPointerReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2QueryPointerReplyEnvelope extends XReplyEnvelope<RawXInput2QueryPointerReply>
{
   /**
    * Registered per opcode pair; readBody ignores the detail byte, and decode takes the client
    * index and sequence number from the caches rather than the stream.
    */
   public static final IReplyFactory<RawXInput2QueryPointerReply> factory =
         new IReplyFactory<RawXInput2QueryPointerReply>()
   {
      @Override
      public OpCode getMajorOpCode()
      {
         return OpCode.XINPUT;
      }

      @Override
      public Enum getMinorOpCode()
      {
         return XInputOpCode.XInput2QueryPointer;
      }

      @Override
      public XInput2QueryPointerReplyEnvelope create(
            final int serverIndex,
            final RawXInput2QueryPointerReply reply)
      {
         return new XInput2QueryPointerReplyEnvelope(reply, serverIndex);
      }

      @Override
      public XInput2QueryPointerReplyEnvelope readBody(
            final int serverIndex,
            final int clientIndex,
            final byte detail,
            final long sequenceNumber,
            final int length,
            final XByteBuffer buffer)
      {
         return XInput2QueryPointerReplyEnvelope.readBody(
               serverIndex,
               clientIndex,
               sequenceNumber,
               length,
               buffer);
      }

      @Override
      public XInput2QueryPointerReplyEnvelope decode(
            final int serverIndex,
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer)
      {
         return XInput2QueryPointerReplyEnvelope.decode(
               serverIndex,
               requestCache,
               clientCache,
               buffer);
      }
   };

   /**
    * Adds 56 fixed bytes, the mask length and whatever padding XByteBuffer.pad returns for that
    * length; a 2-unit mask adds its 8 bytes to the 56.
    */
   public static int getSize(final RawXInput2QueryPointerReply reply)
   {
      int size = 0;
      size += 56;
      size += (reply.buttons.mask.length);
      size += XByteBuffer.pad(reply.buttons.mask.length);
      return size;
   }

   /**
    * Builds an envelope from loose field values without any buffer I/O; buttonsLen is kept as
    * given, so callers make it match the mask.
    */
   public static XInput2QueryPointerReplyEnvelope create(
         final int serverIndex,
         final int clientIndex,
         final long sequenceNumber,
         final RawWINDOW rootWindowId,
         final RawWINDOW childWindowId,
         final RawFIXED rootX,
         final RawFIXED rootY,
         final RawFIXED winX,
         final RawFIXED winY,
         final int sameScreen,
         final int buttonsLen,
         final RawMODIFIER_INFO mods,
         final RawGROUP_INFO group,
         final RawSETofNUMBER_MASK buttons)
   {
      RawXInput2QueryPointerReply reply =
            new RawXInput2QueryPointerReply(
               clientIndex,
               sequenceNumber,
               rootWindowId,
               childWindowId,
               rootX,
               rootY,
               winX,
               winY,
               sameScreen,
               buttonsLen,
               mods,
               group,
               buttons);
      return new XInput2QueryPointerReplyEnvelope(reply, serverIndex);
   }

   /**
    * Reads the body after the common reply header: 48 fixed bytes, then the button mask; the
    * length argument is not used.
    */
   public static XInput2QueryPointerReplyEnvelope readBody(
         final int serverIndex,
         final int clientIndex,
         final long sequenceNumber,
         final int length,
         final XByteBuffer buffer)
   {
      final int rootWindowXid = buffer.getCARD32asInt();
      final RawWINDOW rootWindowId = new RawWINDOW(rootWindowXid);
      final int childWindowXid = buffer.getCARD32asInt();
      final RawWINDOW childWindowId = new RawWINDOW(childWindowXid);
      // The fixed-point coordinates are read as plain INT32 values and kept in their raw form.
      final int rootXValue = buffer.getINT32();
      final RawFIXED rootX = new RawFIXED(rootXValue);
      final int rootYValue = buffer.getINT32();
      final RawFIXED rootY = new RawFIXED(rootYValue);
      final int winXValue = buffer.getINT32();
      final RawFIXED winX = new RawFIXED(winXValue);
      final int winYValue = buffer.getINT32();
      final RawFIXED winY = new RawFIXED(winYValue);
      final int sameScreen = buffer.getCARD8asInt();
      // One padding byte follows sameScreen so that buttonsLen falls on a 2-byte boundary.
      buffer.skipPAD8(1);
      final int buttonsLen = buffer.getCARD16();
      final int baseMods = buffer.getCARD32asInt();
      final int latchedMods = buffer.getCARD32asInt();
      final int lockedMods = buffer.getCARD32asInt();
      final int effectiveMods = buffer.getCARD32asInt();
      final RawMODIFIER_INFO mods =
            new RawMODIFIER_INFO(baseMods, latchedMods, lockedMods, effectiveMods);
      final short baseGroup = buffer.getCARD8();
      final short latchedGroup = buffer.getCARD8();
      final short lockedGroup = buffer.getCARD8();
      final short effectiveGroup = buffer.getCARD8();
      final RawGROUP_INFO group =
            new RawGROUP_INFO(baseGroup, latchedGroup, lockedGroup, effectiveGroup);
      final int pMaskLen = buttonsLen;
      // buttonsLen counts 4-byte units, so buttonsLen 3 gives a 12-byte mask.
      final  byte[] mask = new byte[4 *pMaskLen];
      // The true flag is passed here and in writeBody alike, so reading and writing the mask stay
      // symmetric.
      buffer.getLISTofINT8(mask, true);
      final RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(pMaskLen, mask);
      final RawXInput2QueryPointerReply reply =
            new RawXInput2QueryPointerReply(
               clientIndex,
               sequenceNumber,
               rootWindowId,
               childWindowId,
               rootX,
               rootY,
               winX,
               winY,
               sameScreen,
               buttonsLen,
               mods,
               group,
               buttons);
      return new XInput2QueryPointerReplyEnvelope(reply, serverIndex);
   }

   /**
    * Writes fields in the same order and widths readBody reads them, including the single padding
    * byte after sameScreen.
    */
   public static void writeBody(
         final RawXInput2QueryPointerReply response,
         final XByteBuffer buffer)
   {
      buffer.putCARD32asInt(response.rootWindowId.xid);
      buffer.putCARD32asInt(response.childWindowId.xid);
      buffer.putINT32(response.rootX.value);
      buffer.putINT32(response.rootY.value);
      buffer.putINT32(response.winX.value);
      buffer.putINT32(response.winY.value);
      buffer.putCARD8asInt(response.sameScreen);
      buffer.putPAD8(1);
      buffer.putCARD16(response.buttonsLen);
      buffer.putCARD32asInt(response.mods.baseMods);
      buffer.putCARD32asInt(response.mods.latchedMods);
      buffer.putCARD32asInt(response.mods.lockedMods);
      buffer.putCARD32asInt(response.mods.effectiveMods);
      buffer.putCARD8(response.group.baseGroup);
      buffer.putCARD8(response.group.latchedGroup);
      buffer.putCARD8(response.group.lockedGroup);
      buffer.putCARD8(response.group.effectiveGroup);
      buffer.putLISTofINT8(response.buttons.mask, true);
   }

   /**
    * Reads fields in encode's order; the padding byte is not sent, sameScreen arrives as an
    * XBoolean enum value, and the mask length is derived from buttonsLen.
    */
   public static XInput2QueryPointerReplyEnvelope decode(
         final int serverIndex,
         final SequenceNumberQueueEntry requestCache,
         final ForwarderClientState clientCache,
         final XDecodeBuffer buffer)
   {
      // A single flag bit picks the width of the cached window code: 1 means a 32-bit value, 0
      // means 29 bits.
      final int rootWindowXid =
            (buffer.readLowOrderNBits(1) == 1)
            ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
            : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
      final RawWINDOW rootWindowId = new RawWINDOW(rootWindowXid);
      // The child window uses the same window cache as the root, so it has to be decoded after the
      // root, just as it was encoded.
      final int childWindowXid =
            (buffer.readLowOrderNBits(1) == 1)
            ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
            : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
      final RawWINDOW childWindowId = new RawWINDOW(childWindowXid);
      final int rootXValue = buffer.decodeINT32();
      final RawFIXED rootX = new RawFIXED(rootXValue);
      final int rootYValue = buffer.decodeINT32();
      final RawFIXED rootY = new RawFIXED(rootYValue);
      final int winXValue = buffer.decodeINT32();
      final RawFIXED winX = new RawFIXED(winXValue);
      final int winYValue = buffer.decodeINT32();
      final RawFIXED winY = new RawFIXED(winYValue);
      final int sameScreen = buffer.decodeENUMasInt(XBoolean.class);
      final int buttonsLen = buffer.decodeCARD16();
      final int baseMods = buffer.decodeCARD32asInt();
      final int latchedMods = buffer.decodeCARD32asInt();
      final int lockedMods = buffer.decodeCARD32asInt();
      final int effectiveMods = buffer.decodeCARD32asInt();
      final RawMODIFIER_INFO mods =
            new RawMODIFIER_INFO(baseMods, latchedMods, lockedMods, effectiveMods);
      final short baseGroup = buffer.decodeCARD8();
      final short latchedGroup = buffer.decodeCARD8();
      final short lockedGroup = buffer.decodeCARD8();
      final short effectiveGroup = buffer.decodeCARD8();
      final RawGROUP_INFO group =
            new RawGROUP_INFO(baseGroup, latchedGroup, lockedGroup, effectiveGroup);
      final int pMaskLen = buttonsLen;
      // No mask length is sent; it is taken as 4 times buttonsLen, so the sender's mask must be
      // exactly that long.
      final  byte[] mask = buffer.decodeLISTofINT8(4 *pMaskLen);
      final RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(pMaskLen, mask);
      final RawXInput2QueryPointerReply reply =
            new RawXInput2QueryPointerReply(
               clientCache.index,
               requestCache.sequenceNumber,
               rootWindowId,
               childWindowId,
               rootX,
               rootY,
               winX,
               winY,
               sameScreen,
               buttonsLen,
               mods,
               group,
               buttons);
      return new XInput2QueryPointerReplyEnvelope(reply, serverIndex);
   }

   /**
    * Must write fields in the exact order decode reads them, since the window cache and the stream
    * position depend on that order.
    */
   public static void encode(
         final RawXInput2QueryPointerReply response,
         final SequenceNumberQueueEntry requestCache,
         final ForwarderClientState clientCache,
         final XEncodeBuffer buffer)
   {
      // If any of the top three bits is set, the id needs all 32 bits; for example 0x20000001
      // takes the 32-bit path, while 0x00400001 fits in 29 bits and is sent shorter.
      if ((response.rootWindowId.xid & 0xE0000000) != 0)
      {
         buffer.writeLowOrderNBits(1, 1);
         buffer.encodeCARD32asInt(response.rootWindowId.xid, clientCache.responseCache.windowCache, 32);
      }
      else
      {
         buffer.writeLowOrderNBits(0, 1);
         buffer.encodeCARD32asInt(response.rootWindowId.xid, clientCache.responseCache.windowCache, 29);
      }
      // Handled the same way as the root, and after it, so the shared window cache changes in the
      // order decode expects.
      if ((response.childWindowId.xid & 0xE0000000) != 0)
      {
         buffer.writeLowOrderNBits(1, 1);
         buffer.encodeCARD32asInt(response.childWindowId.xid, clientCache.responseCache.windowCache, 32);
      }
      else
      {
         buffer.writeLowOrderNBits(0, 1);
         buffer.encodeCARD32asInt(response.childWindowId.xid, clientCache.responseCache.windowCache, 29);
      }
      buffer.encodeINT32(response.rootX.value);
      buffer.encodeINT32(response.rootY.value);
      buffer.encodeINT32(response.winX.value);
      buffer.encodeINT32(response.winY.value);
      // sameScreen goes out as an XBoolean enum value, and the padding byte that follows it in the
      // raw form is dropped.
      buffer.encodeENUMasInt(response.sameScreen, XBoolean.class);
      buffer.encodeCARD16(response.buttonsLen);
      buffer.encodeCARD32asInt(response.mods.baseMods);
      buffer.encodeCARD32asInt(response.mods.latchedMods);
      buffer.encodeCARD32asInt(response.mods.lockedMods);
      buffer.encodeCARD32asInt(response.mods.effectiveMods);
      buffer.encodeCARD8(response.group.baseGroup);
      buffer.encodeCARD8(response.group.latchedGroup);
      buffer.encodeCARD8(response.group.lockedGroup);
      buffer.encodeCARD8(response.group.effectiveGroup);
      // Only the mask bytes are written, with no length, because decode rebuilds the length from
      // buttonsLen.
      buffer.encodeLISTofINT8(response.buttons.mask);
   }

   public XInput2QueryPointerReplyEnvelope(
         final RawXInput2QueryPointerReply reply,
         final int serverIndex)
   {
      super(reply, serverIndex);
   }

   @Override
   public int getSize()
   {
      return XInput2QueryPointerReplyEnvelope.getSize(response);
   }

   @Override
   public void writeBody(final OutputBuffer<XByteBuffer> output)
   {
      // Requests only the bytes writeBody produces: the total size less the 8 header bytes it does
      // not write.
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
