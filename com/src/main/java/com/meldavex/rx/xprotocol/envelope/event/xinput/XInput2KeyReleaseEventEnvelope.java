/*
 * Converts one XInput2 key-release generic event between three forms: a raw field object, the
 * plain X wire layout, and a compressed stream. readBody and writeBody handle the wire layout and
 * must follow the same field order. decode and encode handle the compressed form, and they must
 * also match each other step for step. Both share the window and timestamp caches held in the
 * ForwarderClientState. The static factory lets generic event handling reach create, readBody and
 * decode without naming this class, and getSize gives the wire length for a given event.
 */
package com.meldavex.rx.xprotocol.envelope.event.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2KeyReleaseEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.nio.ByteOrder;

/**
 * Envelope for xcb_ge_generic_event_t
 */
public final class XInput2KeyReleaseEventEnvelope extends XEventEnvelope<RawXInput2KeyReleaseEvent> {

   // Factory
   //--------------------------------------------------------------------------

   /**
    * Creates envelopes for this event.
    */
   public static final IEventFactory<RawXInput2KeyReleaseEvent> factory =
      new IEventFactory<RawXInput2KeyReleaseEvent>() {
         // Tags envelopes from this factory with the Generic event code rather than a core event
         // code.
         public EventCode getEventCode() {
            return EventCode.Generic;
         }

         // True because the event carries a sequence number, which readBody and decode receive as
         // a parameter rather than reading themselves.
         public boolean hasSequenceNumber() {
            return true;
         }

         // Zero because the event has no single fixed length; the byte count depends on the mask
         // lengths and the number of axis values, as getSize computes.
         public int getFixedSize() {
            return 0;
         }

         // Passes the raw event and server index straight to the constructor, with no checks on
         // the raw fields.
         public XInput2KeyReleaseEventEnvelope create(int serverIndex, RawXInput2KeyReleaseEvent raw) {
            return new XInput2KeyReleaseEventEnvelope(raw, serverIndex);
         }

         // The major_opcode argument becomes the extension parameter of the static readBody.
         public XInput2KeyReleaseEventEnvelope readBody(int serverIndex, int clientIndex,
                                                         boolean sendEvent, byte major_opcode,
                                                         long sequenceNumber, XByteBuffer buffer) {
            return XInput2KeyReleaseEventEnvelope.readBody(serverIndex, clientIndex,
                                                            sendEvent, major_opcode,
                                                            sequenceNumber, buffer);
         }

         // Unlike readBody, the static decode reads the extension byte from the compressed stream
         // itself.
         public XInput2KeyReleaseEventEnvelope decode(int serverIndex, boolean sendEvent,
                                                       long sequenceNumber,
                                                       ForwarderClientState clientCache,
                                                       XDecodeBuffer buffer) {
            return XInput2KeyReleaseEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber,
                                                          clientCache, buffer);
         }
      };

   // Size
   //--------------------------------------------------------------------------
   public static int getSize(RawXInput2KeyReleaseEvent src) {
      // 80 is the fixed part: the 76 body bytes that writeBody emits before the masks, plus the 4
      // leading bytes that it does not write.
      int size = 80;
      // Mask lengths are in bytes; readBody and decode allocate them as 4 times the length field,
      // so they are multiples of four when they come from those methods.
      size += src.buttons.mask.length;
      size += XByteBuffer.pad(src.buttons.mask.length);
      size += src.valuators.mask.length;
      size += XByteBuffer.pad(src.valuators.mask.length);
      // Eight bytes per axis value, a 32-bit integral part and a 32-bit fraction; with 4-byte
      // masks and two axis values the size is 80 + 4 + 4 + 16 = 104, plus the two pad terms.
      size += (8 * src.axisValues.length);
      return size;
   }

   // Create
   //--------------------------------------------------------------------------
   public static XInput2KeyReleaseEventEnvelope create(int serverIndex,
                                                        int clientIndex,
                                                        boolean sendEvent,
                                                        long sequenceNumber,
                                                        byte extension,
                                                        int length,
                                                        int evType,
                                                        RawDEVICE_ID deviceID,
                                                        RawTIMESTAMP time,
                                                        int detail,
                                                        RawWINDOW root,
                                                        RawWINDOW event,
                                                        RawWINDOW child,
                                                        RawFP1616 rootX,
                                                        RawFP1616 rootY,
                                                        RawFP1616 eventX,
                                                        RawFP1616 eventY,
                                                        int buttonsLen,
                                                        int valuatorsLen,
                                                        RawDEVICE_ID sourceID,
                                                        int flags,
                                                        RawMODIFIER_INFO mods,
                                                        RawGROUP_INFO group,
                                                        RawSETofNUMBER_MASK buttons,
                                                        RawSETofNUMBER_MASK valuators,
                                                        RawFP3232[] axisValues) {
      // Callers must keep buttonsLen equal to buttons.mask.length / 4, valuatorsLen equal to
      // valuators.mask.length / 4, and axisValues.length equal to the number of set valuator bits.
      // readBody and decode derive mask sizes and the axis count from those fields, not from the
      // arrays.
      RawXInput2KeyReleaseEvent raw =
         new RawXInput2KeyReleaseEvent(clientIndex,
                                       sendEvent,
                                       sequenceNumber,
                                       extension,
                                       length,
                                       evType,
                                       deviceID,
                                       time,
                                       detail,
                                       root,
                                       event,
                                       child,
                                       rootX,
                                       rootY,
                                       eventX,
                                       eventY,
                                       buttonsLen,
                                       valuatorsLen,
                                       sourceID,
                                       flags,
                                       mods,
                                       group,
                                       buttons,
                                       valuators,
                                       axisValues);
      // clientIndex is stored inside the raw event, while serverIndex goes to the envelope.
      return new XInput2KeyReleaseEventEnvelope(raw, serverIndex);
   }

   // read/write
   //--------------------------------------------------------------------------
   public static XInput2KeyReleaseEventEnvelope readBody(int serverIndex,
                                                          int clientIndex,
                                                          boolean sendEvent,
                                                          byte extension,
                                                          long sequenceNumber,
                                                          XByteBuffer buffer) {
       // Reading starts at the length field; the caller has already consumed the four leading
       // bytes, and their extension and sequence values arrive as parameters.
       int length = buffer.getCARD32asInt();
       int evType = buffer.getCARD16();
       int deviceIDValue = buffer.getCARD16();
       // Each plain number read from the wire is wrapped in its typed holder before it goes into
       // the raw event.
       RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceIDValue);
       int timeValue = buffer.getCARD32asInt();
       RawTIMESTAMP time = new RawTIMESTAMP(timeValue);
       // detail is kept as a plain int with no wrapper type.
       int detail = buffer.getCARD32asInt();
       int rootXid = buffer.getCARD32asInt();
       RawWINDOW root = new RawWINDOW(rootXid);
       int eventXid = buffer.getCARD32asInt();
       RawWINDOW event = new RawWINDOW(eventXid);
       int childXid = buffer.getCARD32asInt();
       RawWINDOW child = new RawWINDOW(childXid);
       // Coordinates are read as signed 32-bit values holding 16.16 fixed point, so 0x00018000
       // stands for 1.5.
       int rootXValue = buffer.getINT32();
       RawFP1616 rootX = new RawFP1616(rootXValue);
       int rootYValue = buffer.getINT32();
       RawFP1616 rootY = new RawFP1616(rootYValue);
       int eventXValue = buffer.getINT32();
       RawFP1616 eventX = new RawFP1616(eventXValue);
       int eventYValue = buffer.getINT32();
       RawFP1616 eventY = new RawFP1616(eventYValue);
       // Both lengths count 4-byte units, as the mask arrays below are sized 4 times these values.
       int buttonsLen = buffer.getCARD16();
       int valuatorsLen = buffer.getCARD16();
       int sourceIDValue = buffer.getCARD16();
       RawDEVICE_ID sourceID = new RawDEVICE_ID(sourceIDValue);
       // Skips the two pad bytes that writeBody puts after sourceID, so flags begins at offset 56
       // of the event, a multiple of four.
       buffer.skipPAD8(2);
       int flags = buffer.getCARD32asInt();
       // The four modifier words must be read in the order base, latched, locked, effective, which
       // is the order writeBody uses.
       int baseMods = buffer.getCARD32asInt();
       int latchedMods = buffer.getCARD32asInt();
       int lockedMods = buffer.getCARD32asInt();
       int effectiveMods = buffer.getCARD32asInt();
       RawMODIFIER_INFO mods = new RawMODIFIER_INFO(baseMods, latchedMods, lockedMods, effectiveMods);
       // The four one-byte group fields bring the fixed part to its full 80 bytes.
       short baseGroup = buffer.getCARD8();
       short latchedGroup = buffer.getCARD8();
       short lockedGroup = buffer.getCARD8();
       short effectiveGroup = buffer.getCARD8();
       RawGROUP_INFO group = new RawGROUP_INFO(baseGroup, latchedGroup, lockedGroup, effectiveGroup);
       int pMaskLen = buttonsLen;
       // With buttonsLen 2 the mask is 8 bytes; getLISTofINT8 fills the whole array.
       byte[] mask = new byte[4 * pMaskLen];
       buffer.getLISTofINT8(mask, true);
       RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(pMaskLen, mask);
       int valuatorsMaskLen = valuatorsLen;
       // The valuator mask is sized the same way, and its set bits decide how many axis values
       // follow.
       byte[] valuatorsMask = new byte[4 * valuatorsMaskLen];
       buffer.getLISTofINT8(valuatorsMask, true);
       RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(valuatorsMaskLen, valuatorsMask);
       // One axis value follows for each set bit in the valuator mask: if bits 0 and 3 are set,
       // two values are read. An empty mask gives an empty array and reads nothing more.
       RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];
       // Fewer than 11 values are read one call at a time, and the buffer applies its own byte
       // order.
       if (axisValues.length < 11) {
          for (int i = 0; i < axisValues.length; i++) {
             int integral = buffer.getINT32();
             int decimal = buffer.getCARD32asInt();
             axisValues[i] = new RawFP3232(integral, decimal);
          }
       }
       else {
          // Longer lists are read in one block and converted by byte order
          int index = 0;
          // Eight bytes per value; buffer.get moves the position past the whole block.
          byte[] bytes = new byte[8 * axisValues.length];
          buffer.get(bytes);
          // The block is copied as raw bytes, so each 32-bit field has to be assembled by hand in
          // the stream's byte order.
          if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
             for (int i = 0; i < axisValues.length; ++i) {
                // In little-endian order the least significant byte comes first, so 01 00 00 00
                // gives 1; the & 0xff stops a negative byte from sign-extending into the upper
                // bits.
                int integral = (bytes[index++] & 0xff) | ((bytes[index++] & 0xff) << 8) | ((bytes[index++] & 0xff) << 16) | ((bytes[index++] & 0xff) << 24);
                int decimal = (bytes[index++] & 0xff) | ((bytes[index++] & 0xff) << 8) | ((bytes[index++] & 0xff) << 16) | ((bytes[index++] & 0xff) << 24);
                axisValues[i] = new RawFP3232(integral, decimal);
             }
          }
          else {
             for (int i = 0; i < axisValues.length; ++i) {
                // In big-endian order the first byte is the most significant, so 00 00 00 01 gives
                // 1.
                int integral = ((bytes[index++] & 0xff) << 24) | ((bytes[index++] & 0xff) << 16) | ((bytes[index++] & 0xff) << 8) | ((bytes[index++] & 0xff));
                int decimal = ((bytes[index++] & 0xff) << 24) | ((bytes[index++] & 0xff) << 16) | ((bytes[index++] & 0xff) << 8) | ((bytes[index++] & 0xff));
                axisValues[i] = new RawFP3232(integral, decimal);
             }
          }
       }
      // The raw event takes the clientIndex parameter here, while decode takes it from the client
      // cache.
      RawXInput2KeyReleaseEvent raw =
         new RawXInput2KeyReleaseEvent(clientIndex,
                                       sendEvent,
                                       sequenceNumber,
                                       extension,
                                       length,
                                       evType,
                                       deviceID,
                                       time,
                                       detail,
                                       root,
                                       event,
                                       child,
                                       rootX,
                                       rootY,
                                       eventX,
                                       eventY,
                                       buttonsLen,
                                       valuatorsLen,
                                       sourceID,
                                       flags,
                                       mods,
                                       group,
                                       buttons,
                                       valuators,
                                       axisValues);
      return new XInput2KeyReleaseEventEnvelope(raw, serverIndex);
   }

   /**
    * Mirrors readBody field for field. Any change in order or width here must be made there as
    * well, or the reader will mis-parse everything after that point.
    */
   public static void writeBody(RawXInput2KeyReleaseEvent src, XByteBuffer buffer) {
      buffer.putCARD32asInt(src.length);
      buffer.putCARD16(src.evType);
      buffer.putCARD16(src.deviceID.deviceID);
      buffer.putCARD32asInt(src.time.value);
      buffer.putCARD32asInt(src.detail);
      buffer.putCARD32asInt(src.root.xid);
      buffer.putCARD32asInt(src.event.xid);
      buffer.putCARD32asInt(src.child.xid);
      buffer.putINT32(src.rootX.value);
      buffer.putINT32(src.rootY.value);
      buffer.putINT32(src.eventX.value);
      buffer.putINT32(src.eventY.value);
      // The length fields are written as stored and are not recomputed from the masks, so they
      // must already equal mask length / 4.
      buffer.putCARD16(src.buttonsLen);
      buffer.putCARD16(src.valuatorsLen);
      buffer.putCARD16(src.sourceID.deviceID);
      // The two pad bytes after sourceID keep flags 4-byte aligned, matching readBody's
      // skipPAD8(2).
      buffer.putPAD8(2);
      buffer.putCARD32asInt(src.flags);
      buffer.putCARD32asInt(src.mods.baseMods);
      buffer.putCARD32asInt(src.mods.latchedMods);
      buffer.putCARD32asInt(src.mods.lockedMods);
      buffer.putCARD32asInt(src.mods.effectiveMods);
      buffer.putCARD8(src.group.baseGroup);
      buffer.putCARD8(src.group.latchedGroup);
      buffer.putCARD8(src.group.lockedGroup);
      buffer.putCARD8(src.group.effectiveGroup);
      // The masks are written as they are, with no length prefix; the reader sizes them from
      // buttonsLen and valuatorsLen.
      buffer.putLISTofINT8(src.buttons.mask, true);
      buffer.putLISTofINT8(src.valuators.mask, true);
      // No axis count is written; the reader recomputes it from the valuator bits, so
      // axisValues.length must match that bit count.
      if (src.axisValues.length < 11) {
         for (int i = 0; i < src.axisValues.length; i++) {
            buffer.putINT32(src.axisValues[i].integral);
            buffer.putCARD32asInt(src.axisValues[i].decimal);
         }
      }
      else {
         // Longer lists are converted by byte order and written in one block
         int index = 0;
         // Two 32-bit fields per value, integral first, then fraction.
         byte[] bytes = new byte[8 * src.axisValues.length];
         if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
            for (int i = 0; i < src.axisValues.length; ++i) {
               // Casting to byte keeps the low 8 bits, and each right shift brings the next byte
               // down, so integral 1 becomes 01 00 00 00.
               bytes[index++] = (byte)src.axisValues[i].integral;
               bytes[index++] = (byte)(src.axisValues[i].integral >> 8);
               bytes[index++] = (byte)(src.axisValues[i].integral >> 16);
               bytes[index++] = (byte)(src.axisValues[i].integral >> 24);
               bytes[index++] = (byte)src.axisValues[i].decimal;
               bytes[index++] = (byte)(src.axisValues[i].decimal >> 8);
               bytes[index++] = (byte)(src.axisValues[i].decimal >> 16);
               bytes[index++] = (byte)(src.axisValues[i].decimal >> 24);
            }
         }
         else {
            for (int i = 0; i < src.axisValues.length; ++i) {
               // Big-endian writes the high byte first, so integral 1 becomes 00 00 00 01.
               bytes[index++] = (byte)(src.axisValues[i].integral >> 24);
               bytes[index++] = (byte)(src.axisValues[i].integral >> 16);
               bytes[index++] = (byte)(src.axisValues[i].integral >> 8);
               bytes[index++] = (byte)src.axisValues[i].integral;
               bytes[index++] = (byte)(src.axisValues[i].decimal >> 24);
               bytes[index++] = (byte)(src.axisValues[i].decimal >> 16);
               bytes[index++] = (byte)(src.axisValues[i].decimal >> 8);
               bytes[index++] = (byte)src.axisValues[i].decimal;
            }
         }
         // The whole converted block is written in one call once the loop has filled it.
         buffer.put(bytes);
      }
   }

   // decode/encode
   //--------------------------------------------------------------------------
   public static XInput2KeyReleaseEventEnvelope decode(int serverIndex,
                                                        boolean sendEvent,
                                                        long sequenceNumber,
                                                        ForwarderClientState clientCache,
                                                        XDecodeBuffer buffer) {
       // Fields are decoded in exactly the order encode writes them; each decode call must pair
       // with the encode call at the same position.
       byte extension = buffer.decodeCARD8asByte();
       int length = buffer.decodeCARD32asInt();
       int evType = buffer.decodeCARD16();
       int deviceIDValue = buffer.decodeCARD16();
       RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceIDValue);
       // The timestamp is decoded against the shared timestamp cache with the same 32-bit width
       // that encode uses.
       int timeValue = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
       RawTIMESTAMP time = new RawTIMESTAMP(timeValue);
       int detail = buffer.decodeCARD32asInt();
       int rootXid = 0;
       // One flag bit picks the width for each window id: 1 means the id was encoded in 32 bits, 0
       // means 29 bits.
       if (buffer.readLowOrderNBits(1) == 1)
          rootXid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
       else
          rootXid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
       RawWINDOW root = new RawWINDOW(rootXid);
       int eventXid = 0;
       if (buffer.readLowOrderNBits(1) == 1)
          eventXid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
       else
          eventXid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
       RawWINDOW event = new RawWINDOW(eventXid);
       int childXid = 0;
       if (buffer.readLowOrderNBits(1) == 1)
          childXid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
       else
          childXid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
       RawWINDOW child = new RawWINDOW(childXid);
       // Coordinates travel as plain signed 32-bit values, with no cache.
       int rootXValue = buffer.decodeINT32();
       RawFP1616 rootX = new RawFP1616(rootXValue);
       int rootYValue = buffer.decodeINT32();
       RawFP1616 rootY = new RawFP1616(rootYValue);
       int eventXValue = buffer.decodeINT32();
       RawFP1616 eventX = new RawFP1616(eventXValue);
       int eventYValue = buffer.decodeINT32();
       RawFP1616 eventY = new RawFP1616(eventYValue);
       // No pad is skipped after sourceID, because encode writes none.
       int buttonsLen = buffer.decodeCARD16();
       int valuatorsLen = buffer.decodeCARD16();
       int sourceIDValue = buffer.decodeCARD16();
       RawDEVICE_ID sourceID = new RawDEVICE_ID(sourceIDValue);
       int flags = buffer.decodeCARD32asInt();
       int baseMods = buffer.decodeCARD32asInt();
       int latchedMods = buffer.decodeCARD32asInt();
       int lockedMods = buffer.decodeCARD32asInt();
       int effectiveMods = buffer.decodeCARD32asInt();
       RawMODIFIER_INFO mods = new RawMODIFIER_INFO(baseMods, latchedMods, lockedMods, effectiveMods);
       short baseGroup = buffer.decodeCARD8();
       short latchedGroup = buffer.decodeCARD8();
       short lockedGroup = buffer.decodeCARD8();
       short effectiveGroup = buffer.decodeCARD8();
       RawGROUP_INFO group = new RawGROUP_INFO(baseGroup, latchedGroup, lockedGroup, effectiveGroup);
       int pMaskLen = buttonsLen;
       // decodeLISTofINT8 returns an array of 4 times the length field, so the earlier length
       // field governs how many mask bytes are taken.
       byte[] mask = buffer.decodeLISTofINT8(4 * pMaskLen);
       RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(pMaskLen, mask);
       int valuatorsMaskLen = valuatorsLen;
       byte[] valuatorsMask = buffer.decodeLISTofINT8(4 * valuatorsMaskLen);
       RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(valuatorsMaskLen, valuatorsMask);
       // The axis count again comes from the valuator bits. There is no size threshold here; every
       // value is decoded one at a time.
       RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];
       for (int i = 0; i < axisValues.length; i++) {
          int integral = buffer.decodeINT32();
          int decimal = buffer.decodeCARD32asInt();
          axisValues[i] = new RawFP3232(integral, decimal);
       }
      // The client index comes from clientCache.index rather than from a parameter.
      RawXInput2KeyReleaseEvent raw =
         new RawXInput2KeyReleaseEvent(clientCache.index,
                                       sendEvent,
                                       sequenceNumber,
                                       extension,
                                       length,
                                       evType,
                                       deviceID,
                                       time,
                                       detail,
                                       root,
                                       event,
                                       child,
                                       rootX,
                                       rootY,
                                       eventX,
                                       eventY,
                                       buttonsLen,
                                       valuatorsLen,
                                       sourceID,
                                       flags,
                                       mods,
                                       group,
                                       buttons,
                                       valuators,
                                       axisValues);
      return new XInput2KeyReleaseEventEnvelope(raw, serverIndex);
   }

   public static void encode(RawXInput2KeyReleaseEvent src,
                             ForwarderClientState clientCache,
                             XEncodeBuffer buffer) {
       // The extension byte goes into the stream here, whereas writeBody leaves it to the leading
       // bytes.
       buffer.encodeCARD8asByte(src.extension);
       buffer.encodeCARD32asInt(src.length);
       buffer.encodeCARD16(src.evType);
       buffer.encodeCARD16(src.deviceID.deviceID);
       // The timestamp is encoded through the timestamp cache in 32 bits, the same cache and width
       // decode uses.
       buffer.encodeCARD32asInt(src.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
       buffer.encodeCARD32asInt(src.detail);
       // A one-bit flag marks window ids that need all 32 bits instead of 29
       if ((src.root.xid & 0xE0000000) != 0) {
          buffer.writeLowOrderNBits(1, 1);
          buffer.encodeCARD32asInt(src.root.xid, clientCache.responseCache.windowCache, 32);
       }
       else {
          buffer.writeLowOrderNBits(0, 1);
          buffer.encodeCARD32asInt(src.root.xid, clientCache.responseCache.windowCache, 29);
       }
       // The event window gets its own flag bit, which decode reads right after the root id.
       if ((src.event.xid & 0xE0000000) != 0) {
          buffer.writeLowOrderNBits(1, 1);
          buffer.encodeCARD32asInt(src.event.xid, clientCache.responseCache.windowCache, 32);
       }
       else {
          buffer.writeLowOrderNBits(0, 1);
          buffer.encodeCARD32asInt(src.event.xid, clientCache.responseCache.windowCache, 29);
       }
       // The child window is handled the same way, as the last of the three flagged ids.
       if ((src.child.xid & 0xE0000000) != 0) {
          buffer.writeLowOrderNBits(1, 1);
          buffer.encodeCARD32asInt(src.child.xid, clientCache.responseCache.windowCache, 32);
       }
       else {
          buffer.writeLowOrderNBits(0, 1);
          buffer.encodeCARD32asInt(src.child.xid, clientCache.responseCache.windowCache, 29);
       }
       // Coordinates are sent as plain signed values, matching decodeINT32 on the other side.
       buffer.encodeINT32(src.rootX.value);
       buffer.encodeINT32(src.rootY.value);
       buffer.encodeINT32(src.eventX.value);
       buffer.encodeINT32(src.eventY.value);
       buffer.encodeCARD16(src.buttonsLen);
       buffer.encodeCARD16(src.valuatorsLen);
       // No pad follows sourceID in the compressed form.
       buffer.encodeCARD16(src.sourceID.deviceID);
       buffer.encodeCARD32asInt(src.flags);
       buffer.encodeCARD32asInt(src.mods.baseMods);
       buffer.encodeCARD32asInt(src.mods.latchedMods);
       buffer.encodeCARD32asInt(src.mods.lockedMods);
       buffer.encodeCARD32asInt(src.mods.effectiveMods);
       buffer.encodeCARD8(src.group.baseGroup);
       buffer.encodeCARD8(src.group.latchedGroup);
       buffer.encodeCARD8(src.group.lockedGroup);
       buffer.encodeCARD8(src.group.effectiveGroup);
       // No mask length is encoded here; decode sizes the masks from the buttonsLen and
       // valuatorsLen already sent.
       buffer.encodeLISTofINT8(src.buttons.mask);
       buffer.encodeLISTofINT8(src.valuators.mask);
       // Axis values carry no count prefix; decode uses the valuator bit count, so the two must
       // agree.
       for (int i = 0; i < src.axisValues.length; i++) {
          buffer.encodeINT32(src.axisValues[i].integral);
          buffer.encodeCARD32asInt(src.axisValues[i].decimal);
       }
   }

   // Constructor
   //--------------------------------------------------------------------------
   public XInput2KeyReleaseEventEnvelope(RawXInput2KeyReleaseEvent src, int serverIndex) {
      // The methods below reach the raw event through the inherited response field.
      super(src, serverIndex);
   }

   // XEventEnvelope<RawXInput2KeyReleaseEvent> implementation
   //--------------------------------------------------------------------------
   public int getFixedSize() {
      // Zero, as in the factory, because the size varies per event.
      return 0;
   }

   public int getSize() {
      // Returns the full size, including the four leading bytes.
      return getSize(response);
   }

   public void writeBody(OutputBuffer<XByteBuffer> buffer) {
      // The four leading bytes are not part of the body, so a 104-byte event asks the output for
      // 100 bytes.
      int size = getSize(response) - 4;
      XByteBuffer outputBuffer = buffer.need(size);
      // need returns the XByteBuffer that the static writeBody fills.
      writeBody(response, outputBuffer);
   }

   public void encode(SequenceNumberQueueEntry queueEntry,
                      ForwarderClientState clientCache,
                      XEncodeBuffer buffer) {

      // queueEntry is not used; the encoding depends only on the raw event and the client caches.
      encode(response, clientCache, buffer);
   }
}
