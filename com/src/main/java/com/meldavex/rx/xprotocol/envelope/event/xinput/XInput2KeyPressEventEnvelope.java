/*
 * Converts an XInput2 key press generic event between its raw field object and two byte forms: the
 * plain wire layout and a cache-assisted compressed stream. readBody and writeBody parse and emit
 * the wire layout, starting at the length field, after a 4-byte lead-in that the caller handles.
 * decode and encode carry the same fields through XDecodeBuffer and XEncodeBuffer, sharing the
 * forwarding client's timestamp and window caches. The factory routes each path to the matching
 * static method, and the instance overrides delegate to the static forms with the wrapped event.
 * getSize supplies the wire length that the instance writeBody reserves before writing.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2KeyPressEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.nio.ByteOrder;

/**
 * Wraps one RawXInput2KeyPressEvent, reached through the inherited response field, together with
 * the index of the server it came from.
 */
public final class XInput2KeyPressEventEnvelope extends XEventEnvelope<RawXInput2KeyPressEvent>
{
    /**
     * Reports the Generic event code, a sequence number and a fixed size of 0, and sends creation,
     * wire reads and compressed decodes to the static methods of this class.
     */
    public static final IEventFactory<RawXInput2KeyPressEvent> factory = new IEventFactory<RawXInput2KeyPressEvent>()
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
            // The real length depends on the masks and the axis values, so getSize computes it per
            // event instead.
            return 0;
        }

        @Override
        public XInput2KeyPressEventEnvelope create(int serverIndex, RawXInput2KeyPressEvent event)
        {
            return new XInput2KeyPressEventEnvelope(event, serverIndex);
        }

        @Override
        public XInput2KeyPressEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent,
                byte extensionOpcode, long sequenceNumber, XByteBuffer buffer)
        {
            return XInput2KeyPressEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, extensionOpcode,
                    sequenceNumber, buffer);
        }

        @Override
        public XInput2KeyPressEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber,
                ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XInput2KeyPressEventEnvelope
                    .decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    /**
     * Wire length in bytes. The base of 80 covers the 76 bytes of fixed fields that readBody
     * consumes plus the 4 bytes ahead of them. Each mask adds its byte length plus XByteBuffer.pad
     * of that length, and each axis value adds 8 (two 32-bit halves). Example: a 4-byte button
     * mask and a 4-byte valuator mask with 3 values gives 80 + 4 + pad(4) + 4 + pad(4) + 24.
     */
    public static int getSize(RawXInput2KeyPressEvent event)
    {
        int size = 80;

        size += event.buttons.mask.length;
        size += XByteBuffer.pad(event.buttons.mask.length);

        size += event.valuators.mask.length;
        size += XByteBuffer.pad(event.valuators.mask.length);

        size += 8 * event.axisValues.length;

        return size;
    }

    /**
     * Builds an envelope straight from field values without touching any buffer. Nothing here ties
     * buttonsLen or valuatorsLen to the mask arrays, or axisValues to the valuator mask, so
     * callers must keep them matching for getSize and the writers to yield an event a reader can
     * parse back.
     */
    public static XInput2KeyPressEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent,
            long sequenceNumber, byte extension, int length, int evType, RawDEVICE_ID deviceID, RawTIMESTAMP time,
            int detail, RawWINDOW root, RawWINDOW event, RawWINDOW child, RawFP1616 rootX, RawFP1616 rootY,
            RawFP1616 eventX, RawFP1616 eventY, int buttonsLen, int valuatorsLen, RawDEVICE_ID sourceID, int flags,
            RawMODIFIER_INFO mods, RawGROUP_INFO group, RawSETofNUMBER_MASK buttons, RawSETofNUMBER_MASK valuators,
            RawFP3232[] axisValues)
    {
        RawXInput2KeyPressEvent rawEvent = new RawXInput2KeyPressEvent(clientIndex, sendEvent, sequenceNumber,
                extension, length, evType, deviceID, time, detail, root, event, child, rootX, rootY, eventX, eventY,
                buttonsLen, valuatorsLen, sourceID, flags, mods, group, buttons, valuators, axisValues);

        return new XInput2KeyPressEventEnvelope(rawEvent, serverIndex);
    }

    /**
     * Parses the body from the wire, starting at the length field. The bytes before it have
     * already been consumed, which is why the opcode and sequence number arrive as parameters.
     * Fields are read in strict protocol order, so moving any read shifts every later field.
     */
    public static XInput2KeyPressEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent,
            byte extensionOpcode, long sequenceNumber, XByteBuffer buffer)
    {
        byte extension = extensionOpcode;
        int length = buffer.getCARD32asInt();
        int evType = buffer.getCARD16();
        int _deviceID = buffer.getCARD16();
        RawDEVICE_ID deviceID = new RawDEVICE_ID(_deviceID);
        int _time = buffer.getCARD32asInt();
        RawTIMESTAMP time = new RawTIMESTAMP(_time);
        int detail = buffer.getCARD32asInt();
        int _root = buffer.getCARD32asInt();
        RawWINDOW root = new RawWINDOW(_root);
        int _event = buffer.getCARD32asInt();
        RawWINDOW event = new RawWINDOW(_event);
        int _child = buffer.getCARD32asInt();
        RawWINDOW child = new RawWINDOW(_child);
        int _rootX = buffer.getINT32();
        RawFP1616 rootX = new RawFP1616(_rootX);
        int _rootY = buffer.getINT32();
        RawFP1616 rootY = new RawFP1616(_rootY);
        int _eventX = buffer.getINT32();
        RawFP1616 eventX = new RawFP1616(_eventX);
        int _eventY = buffer.getINT32();
        RawFP1616 eventY = new RawFP1616(_eventY);
        int buttonsLen = buffer.getCARD16();
        int valuatorsLen = buffer.getCARD16();
        int _sourceID = buffer.getCARD16();
        RawDEVICE_ID sourceID = new RawDEVICE_ID(_sourceID);
        // Two pad bytes follow sourceID; skipping them keeps flags on the next 32-bit field.
        buffer.skipPAD8(2);
        int flags = buffer.getCARD32asInt();
        int _baseMods = buffer.getCARD32asInt();
        int _latchedMods = buffer.getCARD32asInt();
        int _lockedMods = buffer.getCARD32asInt();
        int _effectiveMods = buffer.getCARD32asInt();
        RawMODIFIER_INFO mods = new RawMODIFIER_INFO(_baseMods, _latchedMods, _lockedMods, _effectiveMods);
        short _baseGroup = buffer.getCARD8();
        short _latchedGroup = buffer.getCARD8();
        short _lockedGroup = buffer.getCARD8();
        short _effectiveGroup = buffer.getCARD8();
        RawGROUP_INFO group = new RawGROUP_INFO(_baseGroup, _latchedGroup, _lockedGroup, _effectiveGroup);

        int i = 0;
        int n = 0;

        n = buttonsLen;
        // Each mask length counts 32-bit units, so a buttonsLen of 2 reads 8 bytes.
        byte[] _buttons = new byte[4 * n];
        buffer.getLISTofINT8(_buttons, true);
        RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(n, _buttons);

        n = valuatorsLen;
        byte[] _valuators = new byte[4 * n];
        buffer.getLISTofINT8(_valuators, true);
        RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(n, _valuators);

        // The number of axis values comes from valuators.bitCount(), not from any length field;
        // the loop then consumes 8 bytes per value, so a count of 3 takes 24 bytes.
        RawFP3232[] _axisValues = new RawFP3232[valuators.bitCount()];
        // At 11 or more values the bytes are fetched with one get and split here; below that each
        // value is read with two typed calls. Either way each value takes 8 bytes, integral half
        // first.
        if(_axisValues.length >= 11)
        {
            // Many values: read them in one block and assemble them by hand
            int index = 0;
            byte[] bytes = new byte[8 * _axisValues.length];
            buffer.get(bytes);
            // The manual assembly must follow the buffer's byte order; in little-endian the lowest
            // byte comes first, so bytes 01 00 00 00 give integral 1.
            if(buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for(i=0; i<_axisValues.length; i++)
                {
                    // The &0xFF masks stop sign extension of each byte; without them a byte such
                    // as 0x80 would widen to 0xFFFFFF80 and set all the higher bits.
                    int integral = (bytes[index++]&0xFF) | (bytes[index++]&0xFF)<<8 | (bytes[index++]&0xFF)<<16 | (bytes[index++]&0xFF)<<24;
                    int decimal = (bytes[index++]&0xFF) | (bytes[index++]&0xFF)<<8 | (bytes[index++]&0xFF)<<16 | (bytes[index++]&0xFF)<<24;
                    _axisValues[i] = new RawFP3232(integral, decimal);
                }
            }
            else
            {
                //Big-Endian
                for(i=0; i<_axisValues.length; i++)
                {
                    // High byte first: bytes 00 00 00 01 give 1, and 80 00 00 00 gives
                    // Integer.MIN_VALUE because the result is a signed int.
                    int integral = (bytes[index++]&0xFF)<<24 | (bytes[index++]&0xFF)<<16 | (bytes[index++]&0xFF)<<8 | (bytes[index++]&0xFF);
                    int decimal = (bytes[index++]&0xFF)<<24 | (bytes[index++]&0xFF)<<16 | (bytes[index++]&0xFF)<<8 | (bytes[index++]&0xFF);
                    _axisValues[i] = new RawFP3232(integral, decimal);
                }
            }
        }
        else
        {
            for(i=0; i<_axisValues.length; i++)
            {
                // The integral half is read signed, and the decimal half is read as an unsigned
                // 32-bit value held in an int.
                int integral = buffer.getINT32();
                int decimal = buffer.getCARD32asInt();
                _axisValues[i] = new RawFP3232(integral, decimal);
            }
        }

        // The lengths are stored as read, alongside the masks built from them.
        RawXInput2KeyPressEvent rawEvent = new RawXInput2KeyPressEvent(clientIndex, sendEvent, sequenceNumber,
                extension, length, evType, deviceID, time, detail, root, event, child, rootX, rootY, eventX, eventY,
                buttonsLen, valuatorsLen, sourceID, flags, mods, group, buttons, valuators, _axisValues);

        return new XInput2KeyPressEventEnvelope(rawEvent, serverIndex);
    }

    /**
     * Writes the body in the same field order readBody reads, starting at the length field; the 4
     * bytes before it are not written here. The buffer must already have room for getSize minus 4
     * bytes, which the instance writeBody arranges.
     */
    public static void writeBody(RawXInput2KeyPressEvent event, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(event.length);
        buffer.putCARD16(event.evType);
        buffer.putCARD16(event.deviceID.deviceID);
        buffer.putCARD32asInt(event.time.value);
        buffer.putCARD32asInt(event.detail);
        buffer.putCARD32asInt(event.root.xid);
        buffer.putCARD32asInt(event.event.xid);
        buffer.putCARD32asInt(event.child.xid);
        buffer.putINT32(event.rootX.value);
        buffer.putINT32(event.rootY.value);
        buffer.putINT32(event.eventX.value);
        buffer.putINT32(event.eventY.value);
        buffer.putCARD16(event.buttonsLen);
        buffer.putCARD16(event.valuatorsLen);
        buffer.putCARD16(event.sourceID.deviceID);
        // Two pad bytes after sourceID match the skip in readBody.
        buffer.putPAD8(2);
        buffer.putCARD32asInt(event.flags);
        buffer.putCARD32asInt(event.mods.baseMods);
        buffer.putCARD32asInt(event.mods.latchedMods);
        buffer.putCARD32asInt(event.mods.lockedMods);
        buffer.putCARD32asInt(event.mods.effectiveMods);
        buffer.putCARD8(event.group.baseGroup);
        buffer.putCARD8(event.group.latchedGroup);
        buffer.putCARD8(event.group.lockedGroup);
        buffer.putCARD8(event.group.effectiveGroup);
        // buttonsLen and valuatorsLen were written earlier from their own fields, so a reader
        // parses this correctly only if each mask holds exactly 4 times its length in bytes.
        buffer.putLISTofINT8(event.buttons.mask, true);
        buffer.putLISTofINT8(event.valuators.mask, true);
        
        int i;
        // Same threshold of 11 as readBody; below it each value goes out as two typed puts.
        if(event.axisValues.length >= 11)
        {
            // Many values: assemble them by hand and write them in one block
            int index = 0;
            byte[] bytes = new byte[8 * event.axisValues.length];
            if(buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for(i=0; i<event.axisValues.length; i++)
                {
                    // Casting to byte keeps only the low 8 bits, so each shift selects the next
                    // byte: integral 0x01020304 becomes 04 03 02 01 here.
                    bytes[index++] = (byte)event.axisValues[i].integral;
                    bytes[index++] = (byte)(event.axisValues[i].integral >> 8);
                    bytes[index++] = (byte)(event.axisValues[i].integral >> 16);
                    bytes[index++] = (byte)(event.axisValues[i].integral >> 24);
                    bytes[index++] = (byte)(event.axisValues[i].decimal);
                    bytes[index++] = (byte)(event.axisValues[i].decimal >> 8);
                    bytes[index++] = (byte)(event.axisValues[i].decimal >> 16);
                    bytes[index++] = (byte)(event.axisValues[i].decimal >> 24);
                }
            }
            else
            {
                //Big-Endian
                for(i=0; i<event.axisValues.length; i++)
                {
                    // High byte first: integral 0x01020304 becomes 01 02 03 04.
                    bytes[index++] = (byte)(event.axisValues[i].integral >> 24);
                    bytes[index++] = (byte)(event.axisValues[i].integral >> 16);
                    bytes[index++] = (byte)(event.axisValues[i].integral >> 8);
                    bytes[index++] = (byte)(event.axisValues[i].integral);
                    bytes[index++] = (byte)(event.axisValues[i].decimal >> 24);
                    bytes[index++] = (byte)(event.axisValues[i].decimal >> 16);
                    bytes[index++] = (byte)(event.axisValues[i].decimal >> 8);
                    bytes[index++] = (byte)(event.axisValues[i].decimal);
                }
            }
            // One put writes all of the bytes collected above, 8 per value.
            buffer.put(bytes);
        }
        else
        {
            for(i=0; i<event.axisValues.length; i++)
            {
                buffer.putINT32(event.axisValues[i].integral);
                buffer.putCARD32asInt(event.axisValues[i].decimal);
            }
        }
    }

    /**
     * Mirror of encode: fields come out of the compressed stream in exactly the order encode put
     * them in, so a change to one side must be made to the other. Unlike readBody, the extension
     * byte is read from the stream here, and no pad bytes are present.
     */
    public static XInput2KeyPressEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber,
            ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        byte extension = buffer.decodeCARD8asByte();
        int length = buffer.decodeCARD32asInt();
        int evType = buffer.decodeCARD16();
        int _deviceID = buffer.decodeCARD16();
        RawDEVICE_ID deviceID = new RawDEVICE_ID(_deviceID);
        // The timestamp goes through the shared timestampCache at 32 bits, so encoder and decoder
        // must use that cache in the same sequence to stay in step.
        int _time = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        RawTIMESTAMP time = new RawTIMESTAMP(_time);
        int detail = buffer.decodeCARD32asInt();
        int _root;
        // One flag bit chooses the width: 1 means the id was encoded with all 32 bits, 0 means 29
        // bits, both through the same windowCache.
        if(buffer.readLowOrderNBits(1) == 1)
            _root = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
        else
            _root = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        RawWINDOW root = new RawWINDOW(_root);
        int _event;
        if(buffer.readLowOrderNBits(1) == 1)
            _event = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
        else
            _event = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        RawWINDOW event = new RawWINDOW(_event);
        int _child;
        if(buffer.readLowOrderNBits(1) == 1)
            _child = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
        else
            _child = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        RawWINDOW child = new RawWINDOW(_child);
        int _rootX = buffer.decodeINT32();
        RawFP1616 rootX = new RawFP1616(_rootX);
        int _rootY = buffer.decodeINT32();
        RawFP1616 rootY = new RawFP1616(_rootY);
        int _eventX = buffer.decodeINT32();
        RawFP1616 eventX = new RawFP1616(_eventX);
        int _eventY = buffer.decodeINT32();
        RawFP1616 eventY = new RawFP1616(_eventY);
        int buttonsLen = buffer.decodeCARD16();
        int valuatorsLen = buffer.decodeCARD16();
        int _sourceID = buffer.decodeCARD16();
        RawDEVICE_ID sourceID = new RawDEVICE_ID(_sourceID);
        // No pad is skipped here, since encode writes none after sourceID.
        int flags = buffer.decodeCARD32asInt();
        int _baseMods = buffer.decodeCARD32asInt();
        int _latchedMods = buffer.decodeCARD32asInt();
        int _lockedMods = buffer.decodeCARD32asInt();
        int _effectiveMods = buffer.decodeCARD32asInt();
        RawMODIFIER_INFO mods = new RawMODIFIER_INFO(_baseMods, _latchedMods, _lockedMods, _effectiveMods);
        short _baseGroup = buffer.decodeCARD8();
        short _latchedGroup = buffer.decodeCARD8();
        short _lockedGroup = buffer.decodeCARD8();
        short _effectiveGroup = buffer.decodeCARD8();
        RawGROUP_INFO group = new RawGROUP_INFO(_baseGroup, _latchedGroup, _lockedGroup, _effectiveGroup);

        int i = 0;
        int n = 0;

        n = buttonsLen;
        // Mask bytes are decoded as 4 times the length, matching the wire layout.
        byte[] _buttons = buffer.decodeLISTofINT8(4 * n);
        RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(n, _buttons);

        n = valuatorsLen;
        byte[] _valuators =  buffer.decodeLISTofINT8(4 * n);
        RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(n, _valuators);

        // Axis values are always decoded one at a time; the bulk path of readBody has no
        // counterpart in the compressed stream.
        RawFP3232[] _axisValues = new RawFP3232[valuators.bitCount()];
        for(i=0; i<_axisValues.length; i++)
        {
            int integral = buffer.decodeINT32();
            int decimal = buffer.decodeCARD32asInt();
            _axisValues[i] = new RawFP3232(integral, decimal);
        }

        // The client index comes from clientCache.index rather than from a parameter.
        RawXInput2KeyPressEvent rawEvent = new RawXInput2KeyPressEvent(clientCache.index, sendEvent, sequenceNumber,
                extension, length, evType, deviceID, time, detail, root, event, child, rootX, rootY, eventX, eventY,
                buttonsLen, valuatorsLen, sourceID, flags, mods, group, buttons, valuators, _axisValues);

        return new XInput2KeyPressEventEnvelope(rawEvent, serverIndex);
    }

    /**
     * Writes the fields to the compressed stream in the order decode reads them, passing the
     * timestamp and the three window ids through the client's caches.
     */
    public static void encode(RawXInput2KeyPressEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD8asByte(event.extension);
        buffer.encodeCARD32asInt(event.length);
        buffer.encodeCARD16(event.evType);
        buffer.encodeCARD16(event.deviceID.deviceID);
        buffer.encodeCARD32asInt(event.time.value, clientCache.responseCache.commonCache.timestampCache,
                32);
        buffer.encodeCARD32asInt(event.detail);
        // A leading flag bit tells whether the window id needs all 32 bits or fits in 29
        if((event.root.xid & 0xE0000000) != 0)
        {
            // Example: xid 0x20000001 has bit 29 set, so the flag is 1 and all 32 bits go out; xid
            // 0x00400001 has its top three bits clear, so the flag is 0 and 29 bits suffice.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(event.root.xid, clientCache.responseCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(event.root.xid, clientCache.responseCache.windowCache, 29);
        }
        // root, event and child all share windowCache, so their order here must stay the same as
        // in decode.
        if((event.event.xid & 0xE0000000) != 0)
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(event.event.xid, clientCache.responseCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(event.event.xid, clientCache.responseCache.windowCache, 29);
        }
        if((event.child.xid & 0xE0000000) != 0)
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(event.child.xid, clientCache.responseCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(event.child.xid, clientCache.responseCache.windowCache, 29);
        }
        buffer.encodeINT32(event.rootX.value);
        buffer.encodeINT32(event.rootY.value);
        buffer.encodeINT32(event.eventX.value);
        buffer.encodeINT32(event.eventY.value);
        buffer.encodeCARD16(event.buttonsLen);
        buffer.encodeCARD16(event.valuatorsLen);
        buffer.encodeCARD16(event.sourceID.deviceID);
        buffer.encodeCARD32asInt(event.flags);
        buffer.encodeCARD32asInt(event.mods.baseMods);
        buffer.encodeCARD32asInt(event.mods.latchedMods);
        buffer.encodeCARD32asInt(event.mods .lockedMods);
        buffer.encodeCARD32asInt(event.mods .effectiveMods);
        buffer.encodeCARD8(event.group.baseGroup);
        buffer.encodeCARD8(event.group.latchedGroup);
        buffer.encodeCARD8(event.group.lockedGroup);
        buffer.encodeCARD8(event.group.effectiveGroup);
        // The mask lengths were encoded just above, and decode uses them to know how many mask
        // bytes to read, so each mask must hold 4 times its length.
        buffer.encodeLISTofINT8(event.buttons.mask);
        buffer.encodeLISTofINT8(event.valuators.mask);

        // The count of pairs is not sent; decode derives it from the valuator mask, so axisValues
        // must have one entry for each value that mask implies.
        for(int i=0; i<event.axisValues.length; i++)
        {
            buffer.encodeINT32(event.axisValues[i].integral);
            buffer.encodeCARD32asInt(event.axisValues[i].decimal);
        }
    }

    /**
     * Wraps the raw event for the given server; the superclass exposes it as response.
     */
    public XInput2KeyPressEventEnvelope(RawXInput2KeyPressEvent event, int serverIndex)
    {
        super(event, serverIndex);
    }

    @Override
    public int getFixedSize()
    {
        return 0;
    }

    /**
     * Delegates to the static getSize on the wrapped event.
     */
    @Override
    public int getSize()
    {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Subtracting 4 leaves room for the body only, because the 80-byte base in getSize
        // includes the 4 bytes ahead of the length field.
        int size = getSize(response) - 4;
        XByteBuffer buffer = output.need(size);
        
        XInput2KeyPressEventEnvelope.writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        // Delegates to the static encode with the wrapped event and the client's caches.
        encode(response, clientCache, buffer);
    }
}
