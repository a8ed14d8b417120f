/*
 * Converts an XInput2 button-release event between three forms: the raw event object, its
 * uncompressed byte layout (readBody and writeBody over XByteBuffer), and a compressed stream
 * (decode and encode over XDecodeBuffer and XEncodeBuffer, using per-client caches). The static
 * factory is how generic event handling reaches these statics, and the instance overrides apply
 * them to the event held as response. Each reader must visit fields in exactly the order its
 * writer emits them. The compressed form drops the two pad bytes, sends the extension byte itself,
 * and puts a one-bit flag before each window id. In both forms the number of axis values is never
 * sent: it comes from the bits set in the valuators mask.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2ButtonReleaseEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.nio.ByteOrder;

public final class XInput2ButtonReleaseEventEnvelope extends XEventEnvelope<RawXInput2ButtonReleaseEvent>
{
	/**
	 * Factory registered under the Generic event code and marked as carrying a sequence number.
	 * Its fixed size of 0 matches the instance getFixedSize, since the real length depends on the
	 * masks and the axis values. create, readBody and decode only forward to the statics of the
	 * same name.
	 */
	public static final IEventFactory<RawXInput2ButtonReleaseEvent> factory = new IEventFactory<RawXInput2ButtonReleaseEvent>()
	{
		public EventCode getEventCode()	{ return EventCode.Generic; }
		public boolean hasSequenceNumber()	{ return true; }
		public int getFixedSize()			{ return 0; }
		public XInput2ButtonReleaseEventEnvelope create(int serverIndex, RawXInput2ButtonReleaseEvent event)
		{
			return new XInput2ButtonReleaseEventEnvelope(event, serverIndex);
		}
		public XInput2ButtonReleaseEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte extension, long sequenceNumber, XByteBuffer buffer)
		{
			return XInput2ButtonReleaseEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, extension, sequenceNumber, buffer);
		}
		public XInput2ButtonReleaseEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return XInput2ButtonReleaseEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}
	};
	
	/**
	 * Adds the 80 fixed bytes to each mask's length and the padding XByteBuffer.pad reports for
	 * it, plus 8 bytes for each FP3232 axis value. Example: a 4-byte buttons mask, and a 4-byte
	 * valuators mask with 3 bits set, give 80 + 4 + 4 + 24 = 112 bytes, plus any pad terms.
	 */
	public static int getSize(RawXInput2ButtonReleaseEvent response)
	{
		// Of these 80 bytes, writeBody writes 76: 4+2+2+4+4 for length, evType, deviceID, time and
		// detail; 12 for the three windows; 16 for the coordinates; 8 for the three CARD16 fields
		// and the pad; 4 for flags; 16 for mods; 4 for group. The other 4 bytes precede the body.
		int size = 80
			+ response.buttons.mask.length
			+ XByteBuffer.pad(response.buttons.mask.length)
			+ response.valuators.mask.length
			+ XByteBuffer.pad(response.valuators.mask.length)
			+ 8 * response.axisValues.length;
		return size;
	}

	/**
	 * Builds the raw event from separate fields exactly as given. The caller must keep buttonsLen
	 * and valuatorsLen consistent with the mask arrays, and axisValues consistent with the number
	 * of set valuator bits. writeBody and getSize use the array lengths, while the length fields
	 * are written unchanged.
	 */
	public static XInput2ButtonReleaseEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, byte extension, int length, int evType, com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID deviceID, com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP time, int detail, com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW root, com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW event, com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW child, com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616 rootX, com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616 rootY, com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616 eventX, com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616 eventY, int buttonsLen, int valuatorsLen, com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID sourceID, int flags, com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO mods, com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO group, com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK buttons, com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK valuators, RawFP3232[] axisValues)
	{
		RawXInput2ButtonReleaseEvent evt = new RawXInput2ButtonReleaseEvent(clientIndex, sendEvent, sequenceNumber, extension, length, evType, deviceID, time, detail, root, event, child, rootX, rootY, eventX, eventY, buttonsLen, valuatorsLen, sourceID, flags, mods, group, buttons, valuators, axisValues);
		return new XInput2ButtonReleaseEventEnvelope(evt, serverIndex);
	}
	
	/**
	 * Reads the body that follows the event header; clientIndex, sendEvent, extension and
	 * sequenceNumber come from the caller. Fields are read in the order writeBody writes them, so
	 * any change to one must be mirrored in the other.
	 */
	public static XInput2ButtonReleaseEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte extension, long sequenceNumber, XByteBuffer buffer)
	{
		// read the body
		int length = buffer.getCARD32asInt();
		int evType = buffer.getCARD16();
		int _deviceID = buffer.getCARD16();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID deviceID = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID(_deviceID);
		int _time = buffer.getCARD32asInt();
		com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP time = new com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP(_time);
		int detail = buffer.getCARD32asInt();
		int _root = buffer.getCARD32asInt();
		com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW root = new com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW(_root);
		int _event = buffer.getCARD32asInt();
		com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW event = new com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW(_event);
		int _child = buffer.getCARD32asInt();
		com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW child = new com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW(_child);
		// The four FP1616 coordinates are read as signed INT32 and kept as their raw 32-bit value,
		// with no conversion.
		int _rootX = buffer.getINT32();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616 rootX = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616(_rootX);
		int _rootY = buffer.getINT32();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616 rootY = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616(_rootY);
		int _eventX = buffer.getINT32();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616 eventX = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616(_eventX);
		int _eventY = buffer.getINT32();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616 eventY = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616(_eventY);
		int buttonsLen = buffer.getCARD16();
		int valuatorsLen = buffer.getCARD16();
		int _sourceID = buffer.getCARD16();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID sourceID = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID(_sourceID);
		// Two pad bytes follow sourceID on the wire; writeBody emits them with putPAD8(2), but
		// decode and encode carry no pad.
		buffer.skipPAD8(2);
		int flags = buffer.getCARD32asInt();
		int baseModifiers = buffer.getCARD32asInt();
		int latchedModifiers = buffer.getCARD32asInt();
		int lockedModifiers = buffer.getCARD32asInt();
		int effectiveModifiers = buffer.getCARD32asInt();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO mods = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO(baseModifiers, latchedModifiers, lockedModifiers, effectiveModifiers);
		// Each group value takes one byte, read as a CARD8 into a short so that it stays in the
		// unsigned range 0 to 255.
		short baseGroup = buffer.getCARD8();
		short latchedGroup = buffer.getCARD8();
		short lockedGroup = buffer.getCARD8();
		short effectiveGroup = buffer.getCARD8();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO group = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO(baseGroup, latchedGroup, lockedGroup, effectiveGroup);
		int len1 = buttonsLen;
		// Mask lengths are counted in 4-byte units, so buttonsLen 2 gives an 8-byte mask.
		byte[] mask1 = new byte[4 * len1];
		buffer.getLISTofINT8(mask1, true);
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK buttons = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK(len1, mask1);
		int len2 = valuatorsLen;
		byte[] mask2 = new byte[4 * len2];
		buffer.getLISTofINT8(mask2, true);
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK valuators = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK(len2, mask2);
		// One FP3232 follows for each set bit of the valuators mask. Example: bits 0, 1 and 5 set
		// give 3 values, which means 24 bytes to read.
		RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];
			// From 11 values upward, all 8*n bytes are fetched with one get and the ints are
			// assembled by hand in the buffer's byte order. Below that, each value takes two
			// buffer calls. Both paths must produce the same values.
			if (axisValues.length >= 11) { // use byte buffer if over 10 values
				int pos = 0;
				byte[] bytes = new byte[8*axisValues.length];
				buffer.get(bytes);
				if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
					for (int i=0; i<axisValues.length; i++) {
						// Little-endian: the first byte is the least significant. Bytes 01 00 00
						// 00 give integral 1; the next four bytes make the decimal part in the
						// same way.
						int integral = (bytes[pos++]&0xFF) |((bytes[pos++]&0xFF)<<8) |((bytes[pos++]&0xFF)<<16) |((bytes[pos++]&0xFF)<<24);
						int decimal = bytes[pos++]&0xFF |((bytes[pos++]&0xFF)<<8) |((bytes[pos++]&0xFF)<<16) |((bytes[pos++]&0xFF)<<24);
						axisValues[i] = new RawFP3232(integral, decimal);
					}
				} else {
					for (int i=0; i<axisValues.length; i++) {
						// Big-endian: the first byte is the most significant, so bytes 00 00 00 01
						// give 1.
						int integral = (bytes[pos++]&0xFF)<<24 | (bytes[pos++]&0xFF)<<16 | (bytes[pos++]&0xFF)<<8 | bytes[pos++]&0xFF;
						int decimal = (bytes[pos++]&0xFF)<<24 | (bytes[pos++]&0xFF)<<16 | (bytes[pos++]&0xFF)<<8 | bytes[pos++]&0xFF;
						axisValues[i] = new RawFP3232(integral, decimal);
					}
				}
			} else {
				for (int i=0; i<axisValues.length; i++) {
					// The integral part is signed and the decimal part is an unsigned CARD32 held
					// in an int, matching the putINT32 and putCARD32asInt pair in writeBody.
					int integral = buffer.getINT32();
					int decimal = buffer.getCARD32asInt();
					axisValues[i] = new RawFP3232(integral, decimal);
				}
			}

    	// length, buttonsLen and valuatorsLen are stored as read; they are not checked against the
    	// masks or the axis count.
    	RawXInput2ButtonReleaseEvent evt = new RawXInput2ButtonReleaseEvent(clientIndex, sendEvent, sequenceNumber, extension, length, evType, deviceID, time, detail, root, event, child, rootX, rootY, eventX, eventY, buttonsLen, valuatorsLen, sourceID, flags, mods, group, buttons, valuators, axisValues);
    	return new XInput2ButtonReleaseEventEnvelope(evt, serverIndex);
    }
	
	/**
	 * Writes fields in the order readBody reads them. event.length is written as stored, not
	 * recomputed from getSize.
	 */
	public static void writeBody(RawXInput2ButtonReleaseEvent event, XByteBuffer buffer)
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
		// The masks are written from their arrays, while buttonsLen and valuatorsLen were written
		// above from separate fields. A reader sizes the masks from those fields, so the two must
		// agree.
		buffer.putLISTofINT8(event.buttons.mask, true);
		buffer.putLISTofINT8(event.valuators.mask, true);
		// write the axis values
		if (event.axisValues.length >= 11) { // use byte buffer if over 10 values
			int pos = 0;
			// Each axis value takes 8 bytes, integral then decimal, with each half laid out in the
			// buffer's byte order. This mirrors the bulk read in readBody.
			byte[] bytes = new byte[8*event.axisValues.length];
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i=0; i<event.axisValues.length; i++) {
					bytes[pos++] = (byte)event.axisValues[i].integral;
					bytes[pos++] = (byte)(event.axisValues[i].integral >> 8);
					bytes[pos++] = (byte)(event.axisValues[i].integral >> 16);
					bytes[pos++] = (byte)(event.axisValues[i].integral >> 24);
					bytes[pos++] = (byte)event.axisValues[i].decimal;
					bytes[pos++] = (byte)(event.axisValues[i].decimal >> 8);
					bytes[pos++] = (byte)(event.axisValues[i].decimal >> 16);
					bytes[pos++] = (byte)(event.axisValues[i].decimal >> 24);
				}
			} else {
				for (int i=0; i<event.axisValues.length; i++) {
					bytes[pos++] = (byte)(event.axisValues[i].integral >> 24);
					bytes[pos++] = (byte)(event.axisValues[i].integral >> 16);
					bytes[pos++] = (byte)(event.axisValues[i].integral >> 8);
					bytes[pos++] = (byte)event.axisValues[i].integral;
					bytes[pos++] = (byte)(event.axisValues[i].decimal >> 24);
					bytes[pos++] = (byte)(event.axisValues[i].decimal >> 16);
					bytes[pos++] = (byte)(event.axisValues[i].decimal >> 8);
					bytes[pos++] = (byte)event.axisValues[i].decimal;
				}
			}
			// The whole array goes out with a single put, in place of 2*n separate int writes.
			buffer.put(bytes);
		} else {
			for (int i=0; i<event.axisValues.length; i++) {
				buffer.putINT32(event.axisValues[i].integral);
				buffer.putCARD32asInt(event.axisValues[i].decimal);
			}
		}
	}
	
	/**
	 * Reverses encode call for call. Unlike readBody, it decodes the extension byte from the
	 * stream, and it takes the client index from clientCache.index.
	 */
	public static XInput2ButtonReleaseEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		byte extension = buffer.decodeCARD8asByte();
		int length = buffer.decodeCARD32asInt();
		int evType = buffer.decodeCARD16();
		int _deviceID = buffer.decodeCARD16();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID deviceID = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID(_deviceID);
		// The timestamp is coded against the shared timestampCache at 32 bits, the same cache and
		// width encode uses. The cache state on both ends must advance in step, so reordering
		// these calls desynchronises every later cached value.
		int _time = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP time = new com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP(_time);
		int detail = buffer.decodeCARD32asInt();
		int _root;
		// A 1-bit flag picks the width: 1 means the id was encoded with 32 bits, 0 means 29 bits.
		// All three windows share windowCache, so root, event and child must stay in this order.
		if (buffer.readLowOrderNBits(1) == 1) {
			_root = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32); // full value
		} else {
			_root = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29); // 29bit value
		}
		com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW root = new com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW(_root);
		int _event;
		if (buffer.readLowOrderNBits(1) == 1) {
			_event = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32); // full value
		} else {
			_event = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29); // 29bit value
		}
		com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW event = new com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW(_event);
		int _child;
		if (buffer.readLowOrderNBits(1) == 1) {
			_child = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32); // full value
		} else {
			_child = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29); // 29bit value
		}
		com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW child = new com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW(_child);
		int _rootX = buffer.decodeINT32();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616 rootX = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616(_rootX);
		int _rootY = buffer.decodeINT32();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616 rootY = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616(_rootY);
		int _eventX = buffer.decodeINT32();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616 eventX = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616(_eventX);
		int _eventY = buffer.decodeINT32();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616 eventY = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616(_eventY);
		int buttonsLen = buffer.decodeCARD16();
		int valuatorsLen = buffer.decodeCARD16();
		int _sourceID = buffer.decodeCARD16();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID sourceID = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID(_sourceID);
		// No pad is skipped here, because encode sends none between sourceID and flags.
		int flags = buffer.decodeCARD32asInt();
		int baseModifiers = buffer.decodeCARD32asInt();
		int latchedModifiers = buffer.decodeCARD32asInt();
		int lockedModifiers = buffer.decodeCARD32asInt();
		int effectiveModifiers = buffer.decodeCARD32asInt();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO mods = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO(baseModifiers, latchedModifiers, lockedModifiers, effectiveModifiers);
		short baseGroup = buffer.decodeCARD8();
		short latchedGroup = buffer.decodeCARD8();
		short lockedGroup = buffer.decodeCARD8();
		short effectiveGroup = buffer.decodeCARD8();
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO group = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO(baseGroup, latchedGroup, lockedGroup, effectiveGroup);
		int len1 = buttonsLen;
		// decodeLISTofINT8 returns 4*buttonsLen bytes; buttonsLen must already be decoded, since
		// encode sends the mask with no length of its own.
		byte[] mask1 = buffer.decodeLISTofINT8(4 * len1);
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK buttons = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK(len1, mask1);
		int len2 = valuatorsLen;
		byte[] mask2 = buffer.decodeLISTofINT8(4 * len2);
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK valuators = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK(len2, mask2);
		// The count again comes from the valuators mask bits. There is no bulk path here: each
		// value is decoded as a signed integral and an unsigned decimal.
		com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232[] axisValues = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232[valuators.bitCount()];
		for (int i=0; i<axisValues.length; i++) {
			int integral = buffer.decodeINT32();
			int decimal = buffer.decodeCARD32asInt();
			axisValues[i] = new com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232(integral, decimal);
		}

		RawXInput2ButtonReleaseEvent evt = new RawXInput2ButtonReleaseEvent(clientCache.index, sendEvent, sequenceNumber, extension, length, evType, deviceID, time, detail, root, event, child, rootX, rootY, eventX, eventY, buttonsLen, valuatorsLen, sourceID, flags, mods, group, buttons, valuators, axisValues);
		return new XInput2ButtonReleaseEventEnvelope(evt, serverIndex);
	}
	
	/**
	 * Emits the event to the compressed stream in the order decode expects. Window ids and the
	 * timestamp go through the client's caches; every other field is encoded directly.
	 */
	public static void encode(RawXInput2ButtonReleaseEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD8asByte(event.extension);
		buffer.encodeCARD32asInt(event.length);
		buffer.encodeCARD16(event.evType);
		buffer.encodeCARD16(event.deviceID.deviceID);
		buffer.encodeCARD32asInt(event.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
		buffer.encodeCARD32asInt(event.detail);
		// 0xE0000000 selects the top three bits. If any is set, the id does not fit in 29 bits and
		// takes the 32-bit path behind flag 1. Example: 0x00400001 gives 0, so flag 0 and 29-bit
		// coding; 0x20000000 gives flag 1.
		if (( (event.root.xid  & 0xE0000000) != 0)) { // needs more than 29 bits
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(event.root.xid, clientCache.responseCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(event.root.xid, clientCache.responseCache.windowCache, 29);
		}
		if (( (event.event.xid  & 0xE0000000) != 0)) { // needs more than 29 bits
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(event.event.xid, clientCache.responseCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(event.event.xid, clientCache.responseCache.windowCache, 29);
		}
		if (( (event.child.xid  & 0xE0000000) != 0)) { // needs more than 29 bits
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(event.child.xid, clientCache.responseCache.windowCache, 32);
		} else {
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
		buffer.encodeCARD32asInt(event.mods.lockedMods);
		buffer.encodeCARD32asInt(event.mods.effectiveMods);
		buffer.encodeCARD8(event.group.baseGroup);
		buffer.encodeCARD8(event.group.latchedGroup);
		buffer.encodeCARD8(event.group.lockedGroup);
		buffer.encodeCARD8(event.group.effectiveGroup);
		// Masks go out without a length; the decoder sizes them from buttonsLen and valuatorsLen,
		// which were encoded earlier.
		buffer.encodeLISTofINT8(event.buttons.mask);
		buffer.encodeLISTofINT8(event.valuators.mask);
		// The axis count is not sent. The decoder recomputes it from valuators.bitCount(), so this
		// array's length must equal that bit count or the stream falls out of alignment.
		for (int i=0; i<event.axisValues.length; i++) {
			buffer.encodeINT32(event.axisValues[i].integral);
			buffer.encodeCARD32asInt(event.axisValues[i].decimal);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public XInput2ButtonReleaseEventEnvelope(RawXInput2ButtonReleaseEvent event, int serverIndex)
	{
		super(event, serverIndex);
	}

	@Override public int getFixedSize() { return 0; }
	@Override public int getSize() { return getSize(response); }
	
	@Override public void writeBody(OutputBuffer<XByteBuffer> buffer)
	{
		// Subtracts the 4 bytes of getSize that are not part of the body, and reserves that much
		// through need before writing. Example: 112 total gives a 108-byte body.
		int bodySize = getSize(response)-4;
		XByteBuffer target = buffer.need(bodySize);
		writeBody(response, target);
	}

	@Override public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState cti, XEncodeBuffer buffer)
	{
		// Delegates to the static encode, using the client state's caches; requestCache plays no
		// part in the encoding.
		encode(response, cti, buffer);
	}
}
