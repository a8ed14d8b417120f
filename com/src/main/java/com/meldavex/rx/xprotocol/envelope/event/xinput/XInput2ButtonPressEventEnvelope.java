/*
 * Converts XInput2 button press events between three forms: the raw wire layout (readBody and
 * writeBody), a compressed stream that uses the window and timestamp caches held in
 * ForwarderClientState (decode and encode), and the RawXInput2ButtonPressEvent record that the
 * envelope wraps. The static factory gives these paths to code that holds only an IEventFactory.
 * After a fixed block of fields, the body has a variable tail: a button mask and a valuator mask,
 * each 4 bytes per unit of its count, then one 8-byte fixed-point axis value for each set valuator
 * bit. Each reader must consume fields in exactly the order its matching writer produced them,
 * because neither format carries field markers.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2ButtonPressEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.nio.ByteOrder;

public final class XInput2ButtonPressEventEnvelope extends XEventEnvelope<RawXInput2ButtonPressEvent>
{
  /**
   * Reports the Generic event code, a sequence number, and a fixed size of 0 because the body
   * length varies. It forwards creation, reading and decoding to the static methods below.
   */
  public static final IEventFactory<RawXInput2ButtonPressEvent> factory = new IEventFactory<RawXInput2ButtonPressEvent>()
  {

    @Override
    public EventCode getEventCode()
    {

      return EventCode.Generic;
    }

    @Override
    public boolean hasSequenceNumber()
    {

      return true;
    }

    @Override
    public int getFixedSize()
    {

      return 0;
    }

    @Override
    public XInput2ButtonPressEventEnvelope create(final int xserverId, final RawXInput2ButtonPressEvent response)
    {

      return new XInput2ButtonPressEventEnvelope(response, xserverId);
    }

    @Override
    public XInput2ButtonPressEventEnvelope readBody(final int xserverId, final int clientId, final boolean sendEvent,
        final byte extension, final long sequenceNumber, final XByteBuffer buffer)
    {

      return XInput2ButtonPressEventEnvelope.readBody(xserverId, clientId, sendEvent, extension, sequenceNumber, buffer);
    }

    @Override
    public XInput2ButtonPressEventEnvelope decode(final int xserverId, final boolean sendEvent, final long sequenceNumber,
        final ForwarderClientState clientCache, final XDecodeBuffer buffer)
    {

      return XInput2ButtonPressEventEnvelope.decode(xserverId, sendEvent, sequenceNumber, clientCache, buffer);
    }

  };

  public static int getSize(final RawXInput2ButtonPressEvent response)
  {

    // There are 80 bytes of fixed fields, but the static writeBody emits only 76 of them
    // (4+2+2+4+4+12+16+2+2+2+2+4+16+4). The other 4 are why the instance writeBody subtracts 4.
    int result = 4 * 4 + 8 * 8;
    // Masks hold 4 bytes per unit of their count. For buttonsLen 1 and valuatorsLen 2 with three
    // valuator bits set, the size is 80 + 4 + 8 + 3*8 = 116, plus whatever XByteBuffer.pad adds
    // for each mask.
    result += response.buttons.mask.length;
    result += XByteBuffer.pad(response.buttons.mask.length);
    result += response.valuators.mask.length;
    result += XByteBuffer.pad(response.valuators.mask.length);
    // One 8-byte FP3232 (4-byte integral, 4-byte decimal) per axis value.
    result += 8 * response.axisValues.length;
    return result;
  }

  /**
   * Builds the raw event from individual field values and wraps it. buttonsLen and valuatorsLen
   * are stored as given, so they must match the mask lengths for getSize and the readers to agree.
   */
  public static XInput2ButtonPressEventEnvelope create(final int xserverId, final int clientId, final boolean sendEvent, final long sequenceNumber, final byte extension,
      final int length, final int evType, final RawDEVICE_ID deviceID, final RawTIMESTAMP time, final int detail, final RawWINDOW root, final RawWINDOW event, final RawWINDOW child,
      final RawFP1616 rootX, final RawFP1616 rootY, final RawFP1616 eventX, final RawFP1616 eventY, final int buttonsLen, final int valuatorsLen, final RawDEVICE_ID sourceID, final int flags,
      final RawMODIFIER_INFO mods, final RawGROUP_INFO group, final RawSETofNUMBER_MASK buttons, final RawSETofNUMBER_MASK valuators, final RawFP3232[] axisValues)
  {

    final RawXInput2ButtonPressEvent response = new RawXInput2ButtonPressEvent(clientId, sendEvent, sequenceNumber, extension, length, evType, deviceID, time, detail, root, event, child,
        rootX, rootY, eventX, eventY, buttonsLen, valuatorsLen, sourceID, flags, mods, group, buttons, valuators, axisValues);
    return new XInput2ButtonPressEventEnvelope(response, xserverId);
  }

  /**
   * Parses the body after the header: the header's detail byte arrives as detail and is kept as
   * the extension, while the event's own 32-bit detail is read into detail__. Fields are read in
   * exactly the order writeBody writes them.
   */
  public static XInput2ButtonPressEventEnvelope readBody(final int xserverId, final int clientId, final boolean sendEvent, final byte detail, final long sequenceNumber,
      final XByteBuffer buffer)
  {

    final byte extension = detail;
    final int length = buffer.getCARD32asInt();
    final int evType = buffer.getCARD16();
    final RawDEVICE_ID deviceID = new RawDEVICE_ID(buffer.getCARD16());
    final RawTIMESTAMP time = new RawTIMESTAMP(buffer.getCARD32asInt());
    final int detail__ = buffer.getCARD32asInt();
    final RawWINDOW root = new RawWINDOW(buffer.getCARD32asInt());
    final RawWINDOW event = new RawWINDOW(buffer.getCARD32asInt());
    final RawWINDOW child = new RawWINDOW(buffer.getCARD32asInt());
    final RawFP1616 rootX = new RawFP1616(buffer.getINT32());
    final RawFP1616 rootY = new RawFP1616(buffer.getINT32());
    final RawFP1616 eventX = new RawFP1616(buffer.getINT32());
    final RawFP1616 eventY = new RawFP1616(buffer.getINT32());
    final int buttonsLen = buffer.getCARD16();
    final int valuatorsLen = buffer.getCARD16();
    final RawDEVICE_ID sourceID = new RawDEVICE_ID(buffer.getCARD16());
    // Skips the two pad bytes that writeBody puts after sourceID; without this every later field
    // would be read two bytes off.
    buffer.skipPAD8(2);
    final int flags = buffer.getCARD32asInt();
    final RawMODIFIER_INFO mods = new RawMODIFIER_INFO(buffer.getCARD32asInt(), buffer.getCARD32asInt(), buffer.getCARD32asInt(),
        buffer.getCARD32asInt());
    final RawGROUP_INFO group = new RawGROUP_INFO(buffer.getCARD8(), buffer.getCARD8(), buffer.getCARD8(), buffer.getCARD8());
    // buttonsLen counts 4-byte units, so buttonsLen 2 gives an 8-byte mask.
    final byte[] buttonsMask = new byte[4 * buttonsLen];
    buffer.getLISTofINT8(buttonsMask, true);
    final RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(buttonsLen, buttonsMask);
    final byte[] valuatorsMask = new byte[4 * valuatorsLen];
    buffer.getLISTofINT8(valuatorsMask, true);
    final RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(valuatorsLen, valuatorsMask);
    // One axis value follows per set bit of the valuator mask, so a mask with bits 0, 1 and 5 set
    // yields three values. An empty mask gives an empty array and no reads.
    final RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];
    int i = 0;
    // Larger axis lists are read in one block and converted by hand in the buffer's byte order
    if (axisValues.length >= 11)
    {
      int index = 0;
      // Each value takes 8 bytes: the 4-byte integral, then the 4-byte decimal, each in the
      // buffer's byte order.
      final byte[] buf = new byte[8 * axisValues.length];
      buffer.get(buf);
      if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
      {
        for (i = 0; i < axisValues.length; ++i)
        {
          int integral = 0;
          int decimal = 0;
          // Masking with 0xff stops sign extension; byte 0x80 would otherwise widen to -128 and
          // set every higher bit. In little-endian order, bytes 01 00 00 00 give integral 1.
          integral |= (buf[index++] & 0xff);
          integral |= (buf[index++] & 0xff) << 8;
          integral |= (buf[index++] & 0xff) << 16;
          integral |= (buf[index++] & 0xff) << 24;
          decimal |= (buf[index++] & 0xff);
          decimal |= (buf[index++] & 0xff) << 8;
          decimal |= (buf[index++] & 0xff) << 16;
          decimal |= (buf[index++] & 0xff) << 24;
          axisValues[i] = new RawFP3232(integral, decimal);
        }
      }
      else
      {
        for (i = 0; i < axisValues.length; ++i)
        {
          int integral = 0;
          int decimal = 0;
          // Big-endian order takes the most significant byte first, so bytes 00 00 00 01 give 1.
          integral |= (buf[index++] & 0xff) << 24;
          integral |= (buf[index++] & 0xff) << 16;
          integral |= (buf[index++] & 0xff) << 8;
          integral |= (buf[index++] & 0xff);
          decimal |= (buf[index++] & 0xff) << 24;
          decimal |= (buf[index++] & 0xff) << 16;
          decimal |= (buf[index++] & 0xff) << 8;
          decimal |= (buf[index++] & 0xff);
          axisValues[i] = new RawFP3232(integral, decimal);
        }
      }
    }
    else
    {
      // Short lists use the buffer's own readers, which consume the same 8 bytes per value in the
      // same order.
      for (i = 0; i < axisValues.length; ++i)
      {
        final int integral = buffer.getINT32();
        final int decimal = buffer.getCARD32asInt();
        axisValues[i] = new RawFP3232(integral, decimal);
      }
    }
    final RawXInput2ButtonPressEvent response = new RawXInput2ButtonPressEvent(clientId, sendEvent, sequenceNumber, extension, length, evType, deviceID, time, detail__, root, event,
        child, rootX, rootY, eventX, eventY, buttonsLen, valuatorsLen, sourceID, flags, mods, group, buttons, valuators, axisValues);
    return new XInput2ButtonPressEventEnvelope(response, xserverId);
  }

  /**
   * Writes the body in the exact field order readBody reads, starting with the length word. The
   * buffer needs room for getSize(response) - 4 bytes, which the instance writeBody arranges.
   */
  public static void writeBody(final RawXInput2ButtonPressEvent response, final XByteBuffer buffer)
  {

    buffer.putCARD32asInt(response.length);
    buffer.putCARD16(response.evType);
    buffer.putCARD16(response.deviceID.deviceID);
    buffer.putCARD32asInt(response.time.value);
    buffer.putCARD32asInt(response.detail);
    buffer.putCARD32asInt(response.root.xid);
    buffer.putCARD32asInt(response.event.xid);
    buffer.putCARD32asInt(response.child.xid);
    buffer.putINT32(response.rootX.value);
    buffer.putINT32(response.rootY.value);
    buffer.putINT32(response.eventX.value);
    buffer.putINT32(response.eventY.value);
    buffer.putCARD16(response.buttonsLen);
    buffer.putCARD16(response.valuatorsLen);
    buffer.putCARD16(response.sourceID.deviceID);
    // These are the two pad bytes that readBody skips.
    buffer.putPAD8(2);
    buffer.putCARD32asInt(response.flags);
    buffer.putCARD32asInt(response.mods.baseMods);
    buffer.putCARD32asInt(response.mods.latchedMods);
    buffer.putCARD32asInt(response.mods.lockedMods);
    buffer.putCARD32asInt(response.mods.effectiveMods);
    buffer.putCARD8(response.group.baseGroup);
    buffer.putCARD8(response.group.latchedGroup);
    buffer.putCARD8(response.group.lockedGroup);
    buffer.putCARD8(response.group.effectiveGroup);
    // Masks are written without their own counts; readers size them from buttonsLen and
    // valuatorsLen written above, so those must agree with the mask lengths.
    buffer.putLISTofINT8(response.buttons.mask, true);
    buffer.putLISTofINT8(response.valuators.mask, true);
    // Larger axis lists are converted by hand in the buffer's byte order and written in one block
    if (response.axisValues.length >= 11)
    {
      int index = 0;
      final byte[] buf = new byte[8 * response.axisValues.length];
      if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
      {
        for (int i = 0; i < response.axisValues.length; ++i)
        {
          // Casting to byte keeps the low 8 bits, so shifts of 8, 16 and 24 pick out each byte,
          // lowest first in little-endian order. Integral 1 becomes 01 00 00 00.
          buf[index++] = (byte) response.axisValues[i].integral;
          buf[index++] = (byte) (response.axisValues[i].integral >> 8);
          buf[index++] = (byte) (response.axisValues[i].integral >> 16);
          buf[index++] = (byte) (response.axisValues[i].integral >> 24);
          buf[index++] = (byte) response.axisValues[i].decimal;
          buf[index++] = (byte) (response.axisValues[i].decimal >> 8);
          buf[index++] = (byte) (response.axisValues[i].decimal >> 16);
          buf[index++] = (byte) (response.axisValues[i].decimal >> 24);
        }
      }
      else
      {
        for (int i = 0; i < response.axisValues.length; ++i)
        {
          // Big-endian puts the highest byte first, so integral 1 becomes 00 00 00 01.
          buf[index++] = (byte) (response.axisValues[i].integral >> 24);
          buf[index++] = (byte) (response.axisValues[i].integral >> 16);
          buf[index++] = (byte) (response.axisValues[i].integral >> 8);
          buf[index++] = (byte) response.axisValues[i].integral;
          buf[index++] = (byte) (response.axisValues[i].decimal >> 24);
          buf[index++] = (byte) (response.axisValues[i].decimal >> 16);
          buf[index++] = (byte) (response.axisValues[i].decimal >> 8);
          buf[index++] = (byte) response.axisValues[i].decimal;
        }
      }
      // The whole block goes out in one put, only after every value has been converted.
      buffer.put(buf);
    }
    else
    {
      // Fewer than 11 values go through the buffer's writers one field at a time, giving the same
      // bytes.
      for (int i = 0; i < response.axisValues.length; ++i)
      {
        buffer.putINT32(response.axisValues[i].integral);
        buffer.putCARD32asInt(response.axisValues[i].decimal);
      }
    }
  }

  /**
   * Reads an event from the compressed stream written by encode. Unlike readBody, the extension
   * byte comes from the stream, no pad bytes are read, and the client id is clientCache.index.
   * Each decode call must mirror an encode call one for one.
   */
  public static XInput2ButtonPressEventEnvelope decode(final int xserverId, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache,
      final XDecodeBuffer buffer)
  {

    final byte extension = buffer.decodeCARD8asByte();
    final int length = buffer.decodeCARD32asInt();
    final int evType = buffer.decodeCARD16();
    final RawDEVICE_ID deviceID = new RawDEVICE_ID(buffer.decodeCARD16());
    // The timestamp is decoded against the timestamp cache in ForwarderClientState, the same cache
    // encode uses.
    final RawTIMESTAMP time = new RawTIMESTAMP(buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32));
    final int detail = buffer.decodeCARD32asInt();
    // A leading flag bit picks the width: 1 means a full 32-bit id, 0 means a 29-bit id. Root,
    // event and child are read in that order from the shared window cache.
    final RawWINDOW root = new RawWINDOW(buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(
        clientCache.responseCache.windowCache, 32 - 3));
    final RawWINDOW event = new RawWINDOW(buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(
        clientCache.responseCache.windowCache, 32 - 3));
    final RawWINDOW child = new RawWINDOW(buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(
        clientCache.responseCache.windowCache, 32 - 3));
    final RawFP1616 rootX = new RawFP1616(buffer.decodeINT32());
    final RawFP1616 rootY = new RawFP1616(buffer.decodeINT32());
    final RawFP1616 eventX = new RawFP1616(buffer.decodeINT32());
    final RawFP1616 eventY = new RawFP1616(buffer.decodeINT32());
    final int buttonsLen = buffer.decodeCARD16();
    final int valuatorsLen = buffer.decodeCARD16();
    final RawDEVICE_ID sourceID = new RawDEVICE_ID(buffer.decodeCARD16());
    final int flags = buffer.decodeCARD32asInt();
    final RawMODIFIER_INFO mods = new RawMODIFIER_INFO(buffer.decodeCARD32asInt(), buffer.decodeCARD32asInt(), buffer.decodeCARD32asInt(), buffer.decodeCARD32asInt());
    final RawGROUP_INFO group = new RawGROUP_INFO(buffer.decodeCARD8(), buffer.decodeCARD8(), buffer.decodeCARD8(), buffer.decodeCARD8());
    // Mask sizes come from the counts decoded just above, 4 bytes per unit, because encode writes
    // the masks with no length.
    final byte[] buttonsMask = buffer.decodeLISTofINT8(4 * buttonsLen);
    final RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(buttonsLen, buttonsMask);
    final byte[] valuatorsMask = buffer.decodeLISTofINT8(4 * valuatorsLen);
    final RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(valuatorsLen, valuatorsMask);
    // Here axis values are always decoded one by one, with no 11-value block path; their count is
    // recomputed from the valuator mask bits.
    final RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];
    for (int i = 0; i < axisValues.length; ++i)
    {
      final int integral = buffer.decodeINT32();
      final int decimal = buffer.decodeCARD32asInt();
      axisValues[i] = new RawFP3232(integral, decimal);
    }
    final RawXInput2ButtonPressEvent response = new RawXInput2ButtonPressEvent(clientCache.index, sendEvent, sequenceNumber, extension, length, evType, deviceID, time, detail, root, event,
        child, rootX, rootY, eventX, eventY, buttonsLen, valuatorsLen, sourceID, flags, mods, group, buttons, valuators, axisValues);
    return new XInput2ButtonPressEventEnvelope(response, xserverId);
  }

  /**
   * Writes the event in the order decode reads it and leaves out the pad bytes. The extension byte
   * goes first because decode takes it from the stream rather than from a header.
   */
  public static void encode(final RawXInput2ButtonPressEvent response, final ForwarderClientState clientCache, final XEncodeBuffer buffer)
  {

    buffer.encodeCARD8asByte(response.extension);
    buffer.encodeCARD32asInt(response.length);
    buffer.encodeCARD16(response.evType);
    buffer.encodeCARD16(response.deviceID.deviceID);
    // The timestamp goes through the shared timestamp cache with all 32 bits.
    buffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
    buffer.encodeCARD32asInt(response.detail);
    // Window ids with the top three bits clear are sent in 29 bits, flagged by a leading 0 bit
    if ((response.root.xid & 0xe0000000) != 0)
    {
      // For example, 0x20000001 has bit 29 set, so it is flagged 1 and sent in full, while
      // 0x00400001 has the top three bits clear and takes the 29-bit branch.
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 32);
    }
    else
    {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 32 - 3);
    }
    // Event and child follow the same rule and the same window cache, in the order root, event,
    // child that decode reads them.
    if ((response.event.xid & 0xe0000000) != 0)
    {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(response.event.xid, clientCache.responseCache.windowCache, 32);
    }
    else
    {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(response.event.xid, clientCache.responseCache.windowCache, 32 - 3);
    }
    if ((response.child.xid & 0xe0000000) != 0)
    {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(response.child.xid, clientCache.responseCache.windowCache, 32);
    }
    else
    {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(response.child.xid, clientCache.responseCache.windowCache, 32 - 3);
    }
    buffer.encodeINT32(response.rootX.value);
    buffer.encodeINT32(response.rootY.value);
    buffer.encodeINT32(response.eventX.value);
    buffer.encodeINT32(response.eventY.value);
    // The counts must come before the masks, because decode sizes the masks from them.
    buffer.encodeCARD16(response.buttonsLen);
    buffer.encodeCARD16(response.valuatorsLen);
    buffer.encodeCARD16(response.sourceID.deviceID);
    buffer.encodeCARD32asInt(response.flags);
    buffer.encodeCARD32asInt(response.mods.baseMods);
    buffer.encodeCARD32asInt(response.mods.latchedMods);
    buffer.encodeCARD32asInt(response.mods.lockedMods);
    buffer.encodeCARD32asInt(response.mods.effectiveMods);
    buffer.encodeCARD8(response.group.baseGroup);
    buffer.encodeCARD8(response.group.latchedGroup);
    buffer.encodeCARD8(response.group.lockedGroup);
    buffer.encodeCARD8(response.group.effectiveGroup);
    buffer.encodeLISTofINT8(response.buttons.mask);
    buffer.encodeLISTofINT8(response.valuators.mask);
    // Axis values go one by one, matching decode. Their count is not sent; decode recomputes it
    // from the valuator mask.
    for (int i = 0; i < response.axisValues.length; ++i)
    {
      buffer.encodeINT32(response.axisValues[i].integral);
      buffer.encodeCARD32asInt(response.axisValues[i].decimal);
    }
  }

  /**
   * Wraps an already built event for the given X server id; all sizing, writing and encoding work
   * from this event.
   */
  public XInput2ButtonPressEventEnvelope(final RawXInput2ButtonPressEvent response, final int xserverId)
  {

    super(response, xserverId);
  }

  /**
   * This is zero because the body length varies with the masks and axis values; getSize gives the
   * real size.
   */
  @Override
  public int getFixedSize()
  {

    return 0;
  }

  /**
   * Delegates to the static getSize for the wrapped event.
   */
  @Override
  public int getSize()
  {

    return getSize(response);
  }

  /**
   * Requests room for the body minus the 4 bytes that getSize counts but the static writeBody does
   * not write, then fills that space.
   */
  @Override
  public void writeBody(final OutputBuffer<XByteBuffer> buffer)
  {

    final int length = getSize(response) - 4;
    final XByteBuffer output = buffer.need(length);
    writeBody(response, output);
  }

  /**
   * The queue entry is not used; encoding depends only on the event and the client caches.
   */
  @Override
  public void encode(final SequenceNumberQueueEntry entry, final ForwarderClientState clientCache, final XEncodeBuffer buffer)
  {

    encode(response, clientCache, buffer);
  }
}
