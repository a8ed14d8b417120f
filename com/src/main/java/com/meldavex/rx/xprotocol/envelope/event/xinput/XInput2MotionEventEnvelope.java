/*
 * Converts XInput2 motion events between three forms: the raw event object, the plain wire bytes
 * read and written through XByteBuffer, and a compressed form written to XEncodeBuffer and read
 * back from XDecodeBuffer. readBody and writeBody mirror each other field for field. decode must
 * pull values in exactly the order encode pushes them, and both use the timestamp and window
 * caches held in ForwarderClientState. Mask lengths travel as counts of 4-byte units, and the
 * number of trailing axis values is never sent: it is rebuilt from the valuator mask on every
 * read. The static factory exposes readBody and decode to callers that hold only the factory, and
 * the instance overrides pass the wrapped event to the static writers.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2MotionEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.nio.ByteOrder;

/**
 * Wraps one RawXInput2MotionEvent together with the index of its server; the static methods do all
 * the wire work, and the instance overrides call them with the held event.
 */
public final class XInput2MotionEventEnvelope extends XEventEnvelope<RawXInput2MotionEvent> {
		
		public static int getSize(RawXInput2MotionEvent response) {			
			// The 80 bytes are the 4-byte header plus the fixed fields: 4 length, 2 evType, 2
			// device, 4 time, 4 detail, 12 for three windows, 16 for four FP1616 coordinates,
			// 2+2+2 for the two mask counts and source, 2 pad, 4 flags, 16 modifiers and 4 group
			// bytes. With 4-byte masks and three axis values the total is 80 + 4 + 4 + 24 = 112,
			// plus whatever pad returns for each mask.
			return 80 // constant fields
				+ response.buttons.mask.length // buttons mask
				+ XByteBuffer.pad(response.buttons.mask.length) // pad buttons mask read
				+ response.valuators.mask.length // valuators mask
				+ XByteBuffer.pad(response.valuators.mask.length) // pad valuators mask read
				+ 8 * response.axisValues.length; // axisValues
		}
		
		/**
		 * Builds an envelope from values the caller supplies, with no checks. buttonsLen and
		 * valuatorsLen must equal the mask byte lengths divided by 4, because the writers emit the
		 * counts and the arrays separately. axisValues must match what valuators.bitCount() will
		 * report when the event is read back.
		 */
		public static XInput2MotionEventEnvelope create (
				int serverIndex,
				int clientIndex,
				boolean sendEvent,
				long sequenceNumber,
				byte extension,
				int length,
				int evType,
				RawDEVICE_ID deviceID, // CARD16
				RawTIMESTAMP time,
				int detail,
				RawWINDOW root,
				RawWINDOW event,
				RawWINDOW child,
				RawFP1616 rootX, // FP1616			
				RawFP1616 rootY, // FP1616			
				RawFP1616 eventX, // FP1616			
				RawFP1616 eventY, // FP1616			
				int buttonsLen, // CARD16
				int valuatorsLen, // CARD16
				RawDEVICE_ID sourceID, // CARD16	
				int flags,
				RawMODIFIER_INFO mods,
				RawGROUP_INFO group,
				RawSETofNUMBER_MASK buttons,
				RawSETofNUMBER_MASK valuators,
				RawFP3232[] axisValues // FP3232
				) {
			RawXInput2MotionEvent response = new RawXInput2MotionEvent(
					clientIndex,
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
			return new XInput2MotionEventEnvelope(response, serverIndex);
		}

		/**
		 * Reads everything after the 4-byte header in wire order. The header's detail byte holds
		 * the extension opcode of a generic event, so it is stored as extension. The event's own
		 * detail is the later 32-bit field.
		 */
		public static XInput2MotionEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
			// XIGenericDeviceEvent
			byte extension = detail;
			// length is stored as read and does not limit the later reads; mask and axis sizes
			// come from the counts and the valuator mask.
			int length = buffer.getCARD32asInt();
			int evType = buffer.getCARD16();
			int deviceIdValue = buffer.getCARD16();
			RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceIdValue);
			int timeValue = buffer.getCARD32asInt();
			RawTIMESTAMP time = new RawTIMESTAMP(timeValue);
			int detailValue = buffer.getCARD32asInt();

			// XIDeviceEvent
			int rootXid = buffer.getCARD32asInt();
			RawWINDOW root = new RawWINDOW(rootXid);
			int eventXid = buffer.getCARD32asInt();
			RawWINDOW event = new RawWINDOW(eventXid);
			int childXid = buffer.getCARD32asInt();
			RawWINDOW child = new RawWINDOW(childXid);
			int rootXValue = buffer.getINT32();
			RawFP1616 rootX = new RawFP1616(rootXValue);
			int rootYValue = buffer.getINT32();
			RawFP1616 rootY = new RawFP1616(rootYValue);
			int eventXValue = buffer.getINT32();
			RawFP1616 eventX = new RawFP1616(eventXValue);
			int eventYValue = buffer.getINT32();
			RawFP1616 eventY = new RawFP1616(eventYValue);
			int buttonsLen = buffer.getCARD16();
			int valuatorsLen = buffer.getCARD16();
			int sourceDeviceId = buffer.getCARD16();
			RawDEVICE_ID sourceID = new RawDEVICE_ID(sourceDeviceId);
			// Skipping the two pad bytes after sourceID keeps flags aligned; writeBody emits the
			// same two bytes.
			buffer.skipPAD8(2);
			int flags = buffer.getCARD32asInt();

			// XIModifierState
			int baseMods = buffer.getCARD32asInt();
			int latchedMods = buffer.getCARD32asInt();
			int lockedMods = buffer.getCARD32asInt();
			int effectiveMods = buffer.getCARD32asInt();
			RawMODIFIER_INFO mods = new RawMODIFIER_INFO(baseMods, latchedMods, lockedMods, effectiveMods);

			// XIGroupState
			short baseGroup = buffer.getCARD8();
			short latchedGroup = buffer.getCARD8();
			short lockedGroup = buffer.getCARD8();
			short effectiveGroup = buffer.getCARD8();
			RawGROUP_INFO group = new RawGROUP_INFO(baseGroup, latchedGroup, lockedGroup, effectiveGroup);

			// Counts are in 4-byte units, so buttonsLen 2 means an 8-byte mask.
			int buttonMaskLen = buttonsLen;
			byte[] buttonMask = new byte[buttonMaskLen*4];
			buffer.getLISTofINT8(buttonMask, true);
			RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(buttonMaskLen, buttonMask);
			int valuatorMaskLen = valuatorsLen;
			byte[] valuatorMask = new byte[valuatorMaskLen*4];
			buffer.getLISTofINT8(valuatorMask, true);
			RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(valuatorMaskLen, valuatorMask);
			// The wire carries no axis count. It is taken from valuators.bitCount(), so the
			// valuator mask must be fully read before this line.
			RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];
			// From 11 values upward, all 8-byte pairs are fetched with one get and assembled by
			// hand. Below that, each half is read through getINT32 and getCARD32asInt. Both paths
			// consume axisValues.length * 8 bytes.
			if (axisValues.length >= 11) {
				//Compute the value in one bulk
				int index = 0;
				byte[] bytes = new byte[axisValues.length*8];
				buffer.get(bytes);
				// Manual assembly must follow the buffer's own byte order, as the per-field
				// getters would.
				if (buffer.order() == ByteOrder.LITTLE_ENDIAN ) {
					for(int count = 0 ; count < axisValues.length; count++) {
						// Each value is the 32-bit integral part followed by the 32-bit fractional
						// part. Integral 1 arrives as 01 00 00 00 in little-endian order and as 00
						// 00 00 01 in big-endian order.
						int integral = (bytes[index++] & 0xFF) | ((bytes[index++] & 0xFF)<<8) | ((bytes[index++] & 0xFF)<<16) | ((bytes[index++] & 0xFF)<<24);
						int decimal = (bytes[index++] & 0xFF) | ((bytes[index++] & 0xFF)<<8) | ((bytes[index++] & 0xFF)<<16) | ((bytes[index++] & 0xFF)<<24);
						axisValues[count] = new RawFP3232(integral, decimal);
					}
				} else {
					for(int count = 0 ; count < axisValues.length; count++) {
						int integral = ((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF)<<16) | ((bytes[index++] & 0xFF)<<8) | (bytes[index++] & 0xFF);
						int decimal = ((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF)<<16) | ((bytes[index++] & 0xFF)<<8) | (bytes[index++] & 0xFF);
						axisValues[count] = new RawFP3232(integral, decimal);
					}
				}
			} else {
				for(int count = 0 ; count < axisValues.length; count++){
					int integral = buffer.getINT32();
					int decimal = buffer.getCARD32asInt();
					axisValues[count] = new RawFP3232(integral, decimal);
				}
			}

			// Same argument order as create, with detailValue rather than the header byte as
			// detail.
			RawXInput2MotionEvent response = new RawXInput2MotionEvent(
					clientIndex,
					sendEvent,
					sequenceNumber,
					extension,
					length,
					evType,
					deviceID,
					time,
					detailValue,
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
			return new XInput2MotionEventEnvelope(response, serverIndex);
		}

		/**
		 * Writes exactly the bytes readBody consumes, in the same order, starting at the length
		 * field; the header is written elsewhere.
		 */
		public static void writeBody(RawXInput2MotionEvent response, XByteBuffer buffer) {
			// XIGenericDeviceEvent
			buffer.putCARD32asInt(response.length);
			buffer.putCARD16(response.evType);
			buffer.putCARD16(response.deviceID.deviceID);
			buffer.putCARD32asInt(response.time.value);
			buffer.putCARD32asInt(response.detail);

			// XIDeviceEvent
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
			// The two pad bytes put flags at the offset readBody expects after its skipPAD8(2).
			buffer.putPAD8(2);
			buffer.putCARD32asInt(response.flags);

			// XIModifierState
			buffer.putCARD32asInt(response.mods.baseMods);
			buffer.putCARD32asInt(response.mods.latchedMods);
			buffer.putCARD32asInt(response.mods.lockedMods);
			buffer.putCARD32asInt(response.mods.effectiveMods);

			// XIGroupState
			buffer.putCARD8(response.group.baseGroup);
			buffer.putCARD8(response.group.latchedGroup);
			buffer.putCARD8(response.group.lockedGroup);
			buffer.putCARD8(response.group.effectiveGroup);

			// Masks are written whole from their arrays. The counts written above must equal
			// mask.length / 4, or readBody reads the wrong number of bytes.
			buffer.putLISTofINT8(response.buttons.mask,true);
			buffer.putLISTofINT8(response.valuators.mask,true);

			// Same 11-value threshold as readBody. Both paths produce axisValues.length * 8 bytes,
			// integral then decimal for each value.
			if (response.axisValues.length >= 11) {
				//Compute the value in one bulk
				int index = 0;
				byte[] bytes = new byte[response.axisValues.length*8];
				// Bytes are laid out in the buffer's order so that the single put matches what
				// putINT32 and putCARD32asInt would emit.
				if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
					for(int count = 0 ; count < response.axisValues.length; count++) {
						// Casting to byte keeps the low 8 bits of each shift, so integral 1
						// becomes 01 00 00 00 here.
						bytes[index++] = (byte)(response.axisValues[count].integral);
						bytes[index++] = (byte)(response.axisValues[count].integral>>8);
						bytes[index++] = (byte)(response.axisValues[count].integral>>16);
						bytes[index++] = (byte)(response.axisValues[count].integral>>24);

						bytes[index++] = (byte)(response.axisValues[count].decimal);
						bytes[index++] = (byte)(response.axisValues[count].decimal>>8);
						bytes[index++] = (byte)(response.axisValues[count].decimal>>16);
						bytes[index++] = (byte)(response.axisValues[count].decimal>>24);
					}
				} else {
					for(int count = 0 ; count < response.axisValues.length; count++) {
						bytes[index++] = (byte)(response.axisValues[count].integral>>24);
						bytes[index++] = (byte)(response.axisValues[count].integral>>16);
						bytes[index++] = (byte)(response.axisValues[count].integral>>8);
						bytes[index++] = (byte)(response.axisValues[count].integral);

						bytes[index++] = (byte)(response.axisValues[count].decimal>>24);
						bytes[index++] = (byte)(response.axisValues[count].decimal>>16);
						bytes[index++] = (byte)(response.axisValues[count].decimal>>8);
						bytes[index++] = (byte)(response.axisValues[count].decimal);
					}
				}
				buffer.put(bytes);
			} else {
				for(int count = 0 ; count < response.axisValues.length; count++){
					buffer.putINT32(response.axisValues[count].integral);
					buffer.putCARD32asInt(response.axisValues[count].decimal);
				}
			}
		}

		/**
		 * Reverses encode. Each decode call must match its encode counterpart in order, kind,
		 * cache and bit width, or every later field is read misaligned. Unlike readBody, there is
		 * no pad to skip, and the extension byte comes from the stream rather than the header.
		 */
		public static XInput2MotionEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			byte extension = buffer.decodeCARD8asByte();
			int length = buffer.decodeCARD32asInt();
			int evType = buffer.decodeCARD16();
			int deviceIdValue = buffer.decodeCARD16();
			RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceIdValue);
			// Timestamps go through timestampCache at 32 bits, matching encode.
			int timeValue = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache,32);
			RawTIMESTAMP time = new RawTIMESTAMP(timeValue);
			int detail = buffer.decodeCARD32asInt();
			int rootXid;
			// encode writes a one-bit flag that picks the width: 1 means the xid was encoded at 32
			// bits, 0 means 29 bits. All three windows use windowCache.
			if (buffer.readLowOrderNBits(1) == 1) {
				rootXid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache,32);
			} else {
				rootXid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache,29);
			}
			RawWINDOW root = new RawWINDOW(rootXid);
			int eventXid;
			if (buffer.readLowOrderNBits(1) == 1) {
				eventXid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache,32);
			} else {
				eventXid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache,29);
			}
			RawWINDOW event = new RawWINDOW(eventXid);
			int childXid;
			if (buffer.readLowOrderNBits(1) == 1) {
				childXid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache,32);
			} else {
				childXid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache,29);
			}
			RawWINDOW child = new RawWINDOW(childXid);
			int rootXValue = buffer.decodeINT32();
			RawFP1616 rootX = new RawFP1616(rootXValue);
			int rootYValue = buffer.decodeINT32();
			RawFP1616 rootY = new RawFP1616(rootYValue);
			int eventXValue = buffer.decodeINT32();
			RawFP1616 eventX = new RawFP1616(eventXValue);
			int eventYValue = buffer.decodeINT32();
			RawFP1616 eventY = new RawFP1616(eventYValue);
			int buttonsLen = buffer.decodeCARD16();
			int valuatorsLen = buffer.decodeCARD16();
			int sourceDeviceId = buffer.decodeCARD16();
			RawDEVICE_ID sourceID = new RawDEVICE_ID(sourceDeviceId);
			// No pad is decoded here because encode never writes the two pad bytes.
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
			int buttonMaskLen = buttonsLen;
			// Mask byte counts come from the counts decoded just above, so buttonsLen and
			// valuatorsLen must be decoded first.
			byte[] buttonMask = buffer.decodeLISTofINT8(buttonMaskLen*4);
			RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(buttonMaskLen, buttonMask);
			int valuatorMaskLen = valuatorsLen;
			byte[] valuatorMask = buffer.decodeLISTofINT8(valuatorMaskLen*4);
			RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(valuatorMaskLen, valuatorMask);
			// As in readBody, the axis count comes from the decoded valuator mask, not from the
			// stream.
			RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];

			for(int count = 0 ; count < axisValues.length; count++){
				int integral = buffer.decodeINT32();
				int decimal = buffer.decodeCARD32asInt();
				axisValues[count] = new RawFP3232(integral, decimal);
			}

			// The client index comes from clientCache.index rather than from a parameter.
			RawXInput2MotionEvent response = new RawXInput2MotionEvent(
					clientCache.index,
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
			return new XInput2MotionEventEnvelope(response, serverIndex);
		}

		/**
		 * Writes the event into the compressed stream in the order decode reads it. The pad bytes
		 * of the wire form are dropped.
		 */
		public static void encode(RawXInput2MotionEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer) {
			buffer.encodeCARD8asByte(response.extension);
			buffer.encodeCARD32asInt(response.length);
			buffer.encodeCARD16(response.evType);
			buffer.encodeCARD16(response.deviceID.deviceID);
			buffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
			buffer.encodeCARD32asInt(response.detail);
			// Example: 0x00400001 has its top three bits clear, so a 0 flag and 29 bits are
			// written. 0x20000001 has bit 29 set, so it takes a 1 flag and all 32 bits.
			if ((response.root.xid & 0xE0000000) != 0) { // if any of first three bits are set then encode significant bit
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 29);
			}
			if ((response.event.xid & 0xE0000000) != 0) { // if any of first three bits are set then encode significant bit
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(response.event.xid, clientCache.responseCache.windowCache, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(response.event.xid, clientCache.responseCache.windowCache, 29);
			}
			if ((response.child.xid & 0xE0000000) != 0) { // if any of first three bits are set then encode significant bit
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(response.child.xid, clientCache.responseCache.windowCache, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(response.child.xid, clientCache.responseCache.windowCache, 29);
			}
			buffer.encodeINT32(response.rootX.value);
			buffer.encodeINT32(response.rootY.value);
			buffer.encodeINT32(response.eventX.value);
			buffer.encodeINT32(response.eventY.value);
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
			// The list length is not sent. decode works it out as the count times 4, so each count
			// must match its array.
			buffer.encodeLISTofINT8(response.buttons.mask);
			buffer.encodeLISTofINT8(response.valuators.mask);
			// Axis values are always encoded one at a time; the wire form's bulk path has no
			// counterpart here.
			for(int count = 0 ; count < response.axisValues.length; count++){
				buffer.encodeINT32(response.axisValues[count].integral);
				buffer.encodeCARD32asInt(response.axisValues[count].decimal);
			}
		}

		/**
		 * Lets callers read and decode these events without an instance. It reports the generic
		 * event code and a sequence number in the header. Its fixed size is 0 because the length
		 * varies with the masks and axis values.
		 */
		public static final IEventFactory<RawXInput2MotionEvent> factory = new IEventFactory<RawXInput2MotionEvent>() {
			@Override
			public EventCode getEventCode() {
				return EventCode.Generic;
			}

			@Override
			public boolean hasSequenceNumber() {
				return true;
			}

			@Override
			public int getFixedSize() {
				return 0;
			}

			// Wraps an already built event without checking it.
			@Override
			public XInput2MotionEventEnvelope create(int serverIndex, RawXInput2MotionEvent event) {
				return new XInput2MotionEventEnvelope(event, serverIndex);
			}

			@Override
			public XInput2MotionEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
				return XInput2MotionEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, detail, sequenceNumber, buffer);
			}

			@Override
			public XInput2MotionEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
				return XInput2MotionEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
			}

		};

		public XInput2MotionEventEnvelope(RawXInput2MotionEvent response, int serverIndex) {
			super(response, serverIndex);
		}

		@Override
		public int getFixedSize() {
			return 0;
		}

		@Override
		public int getSize() {
			return getSize(response);
		}

		/**
		 * Reserves getSize minus the 4-byte header before writing. getSize and the static
		 * writeBody must stay in step so that the reserved room matches the bytes written.
		 */
		@Override
		public void writeBody(OutputBuffer<XByteBuffer> buffer) {
			// the body excludes the first 4 bytes of the event
			int size = getSize(response)-4;
			XByteBuffer byteBuffer = buffer.need(size);
			writeBody(response, byteBuffer);
		}
		
		/**
		 * requestCache is not consulted; only the client caches take part in encoding.
		 */
		@Override
		public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
			encode(response, clientCache, buffer);
		}

	}
