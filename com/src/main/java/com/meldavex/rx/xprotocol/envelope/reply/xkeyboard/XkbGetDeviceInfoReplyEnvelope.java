/*
 * Converts the XKB GetDeviceInfo reply between three forms: the raw X wire layout (readBody and
 * writeBody), the compressed stream (decode and encode), and the RawXkbGetDeviceInfoReply record
 * that this envelope wraps. The static factory exposes the major and minor opcodes and forwards
 * creation, raw reading and decoding to the static methods. The fixed header fields are followed
 * by the device name, then an optional block of button actions when bit 0x2 of present is set,
 * then an optional list of LED feedbacks when any bit of 0x1c is set. Each LED entry carries a
 * names array and an indicators array, sized by the bit counts of its namesPresent and mapsPresent
 * masks. encode and decode share a per-client integer cache for atom values, so they must make the
 * same cache calls in the same order.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBDeviceLedInfo;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicator;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyAction;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetDeviceInfoReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Envelope for one reply; the static methods do the work on the raw record, and the instance
 * overrides apply them to the wrapped response.
 */
public final class XkbGetDeviceInfoReplyEnvelope extends XReplyEnvelope<RawXkbGetDeviceInfoReply> {
	/**
	 * Factory instance through which generic reply handling reaches this reply type without
	 * knowing its layout; it holds no state of its own.
	 */
	public static final IReplyFactory<RawXkbGetDeviceInfoReply> factory = new IReplyFactory <RawXkbGetDeviceInfoReply>() {
		@Override
		public final OpCode getMajorOpCode() {
			return OpCode.X_KEYBOARD;
		}
		@Override
		public final Enum getMinorOpCode() {
			return XKeyboardOpCode.XkbGetDeviceInfo;
		}
		// Wraps an already built raw reply; serverIndex is kept with the envelope and is not part
		// of the encoded bytes.
		@Override
		public final XkbGetDeviceInfoReplyEnvelope create(final int serverIndex, final RawXkbGetDeviceInfoReply response) {
			return new XkbGetDeviceInfoReplyEnvelope(response, serverIndex);
		}
		// Raw wire path: the caller has already consumed the reply header, so detail carries the
		// header's data byte.
		@Override
		public final XkbGetDeviceInfoReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte detail, final long sequenceNumber, final int length, final XByteBuffer buffer) {
			return XkbGetDeviceInfoReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, length, buffer);
		}
		// Compressed path: requestCache and clientCache supply the sequence number, client index
		// and shared caches that the stream does not carry.
		@Override
		public final XkbGetDeviceInfoReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
			return XkbGetDeviceInfoReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};

	/**
	 * Total wire size in bytes, header included. The fixed 34 is 8 header bytes plus the 26 body
	 * bytes that writeBody emits before the name: four CARD16s (8), six CARD8s (6), two CARD16s
	 * (4), two pad bytes, the CARD32 atom (4) and the CARD16 name length (2). Only the arrays'
	 * lengths are used, not the count fields, so the count fields must agree with the arrays for
	 * readers to parse what writeBody produced.
	 */
	public static int getSize(final RawXkbGetDeviceInfoReply response) {
		int size = 34;
		size += response.name.length();         	// String
		// The 2 matches the offset argument passed to getSTRING8 and putSTRING8, so the padding
		// counted here is the padding those calls read and write after the name.
		size += XByteBuffer.pad(2 + response.name.length());
		// Each button action takes 8 bytes: six single-byte fields and two pad bytes. Example: 3
		// actions add 24 bytes.
		if((response.present & 2) != 0) { // Conditional
			size += response.btnActions.length * 8;// XKBKeyAction
		}
		// Bits 0x04, 0x08 and 0x10 all select the LED block; any one of them is enough to include
		// it.
		if((response.present & 0x1c) != 0) { // Conditional
			size += response.leds.length * 20;	// XKBDeviceLedInfo
			// Each LED entry adds 20 fixed bytes, 4 per name atom and 12 per indicator. Example:
			// namesPresent 0x5 gives 2 names and mapsPresent 0x1 gives 1 indicator, so the entry
			// costs 20 + 8 + 12 = 40 bytes.
			for(XKBDeviceLedInfo element: response.leds) {
				size += element.names.length * 4;
				size += element.indicators.length * 12;
			}
		}
		return size;
	}
	/**
	 * Builds a reply from separate field values; no counts are checked against the arrays, and
	 * btnActions or leds may be null only when the matching present bits are clear.
	 */
	public static XkbGetDeviceInfoReplyEnvelope create(final int serverIndex, final int clientIndex, final long sequenceNumber, final byte deviceID, final int present, final int supported, final int unsupported, final int nDeviceLedFBs, final int firstBtnWanted, final int nBtnsWanted, final int firstBtnRtrn, final int nBtnsRtrn, final int totalBtns, final int hasOwnState, final int dfltKbdFB, final int dfltLedFB, final RawATOM devType, final int nameLen, final String name, final XKBKeyAction[] btnActions, final XKBDeviceLedInfo[] leds) {
		final RawXkbGetDeviceInfoReply response = new RawXkbGetDeviceInfoReply(clientIndex, sequenceNumber, deviceID, present, supported, unsupported, nDeviceLedFBs, firstBtnWanted, nBtnsWanted, firstBtnRtrn, nBtnsRtrn, totalBtns, hasOwnState, dfltKbdFB, dfltLedFB, devType, nameLen, name, btnActions, leds);
		return new XkbGetDeviceInfoReplyEnvelope(response, serverIndex);
	}
	/**
	 * Reads the body from the raw X byte stream in wire order, stepping over pad bytes so that
	 * each later field lines up.
	 */
	public static XkbGetDeviceInfoReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte detail, final long sequenceNumber, final int length, final XByteBuffer buffer) {
		// The device id travels in the header's detail byte, not in the body.
		final byte deviceID = detail;
		final int present                          /* Short / Enum */ = (int)buffer.getCARD16();
		final int supported                        /* Short         */ = (int)buffer.getCARD16();
		final int unsupported                      /* Short         */ = (int)buffer.getCARD16();
		final int nDeviceLedFBs                    /* Short         */ = (int)buffer.getCARD16();
		final int firstBtnWanted                   /* Byte / Enum   */ = (int)buffer.getCARD8asInt();
		final int nBtnsWanted                      /* Byte          */ = (int)buffer.getCARD8asInt();
		final int firstBtnRtrn                     /* Byte          */ = (int)buffer.getCARD8asInt();
		final int nBtnsRtrn                        /* Byte          */ = (int)buffer.getCARD8asInt();
		final int totalBtns                        /* Byte          */ = (int)buffer.getCARD8asInt();
		final int hasOwnState                      /* Byte / Enum   */ = (int)buffer.getCARD8asInt();
		final int dfltKbdFB                        /* Short         */ = (int)buffer.getCARD16();
		final int dfltLedFB                        /* Short         */ = (int)buffer.getCARD16();
		// Two pad bytes sit between dfltLedFB and devType on the wire.
		buffer.skipPAD8(2);
		final int valueFor_devType                 /* Integer       */ = buffer.getCARD32asInt();
		final RawATOM devType                      /* ATOM          */ = new RawATOM(valueFor_devType);
		final int nameLen                          /* Short         */ = (int)buffer.getCARD16();
		// The name length is read first and then used to read the string, followed by its padding.
		final String name                          /* String        */ = buffer.getSTRING8(nameLen, true, 2);
		final XKBKeyAction[] btnActions              /* Conditional   */;
		// Button actions are present only when bit 0x2 of present is set, and their count comes
		// from nBtnsRtrn, not from any other field.
		if((present & 2) != 0) { // Conditional
			btnActions = new XKBKeyAction[nBtnsRtrn];
			// With 4 or more actions the whole block is pulled in one bulk get of 8 bytes per
			// action and unpacked from the array; smaller counts are read field by field. Both
			// paths consume the same bytes.
			if(btnActions.length >= 4) {
				int index = 0;
				final byte[] array = new byte[8 * btnActions.length];
				buffer.get(array);
				// Every action field is a single byte, so the little-endian and big-endian loops
				// unpack identically.
				if(buffer.order() == ByteOrder.LITTLE_ENDIAN) {
					for(int i = 0; i < btnActions.length; i++) {
						final int type                    /* Byte          */ = ((int)array[index++]) & 0x00FF;
						final int flags                   /* Byte          */ = ((int)array[index++]) & 0x00FF;
						final int mask                    /* Byte          */ = ((int)array[index++]) & 0x00FF;
						final int realMods                /* Byte          */ = ((int)array[index++]) & 0x00FF;
						final int vmods1                  /* Byte          */ = ((int)array[index++]) & 0x00FF;
						final int vmods2                  /* Byte          */ = ((int)array[index++]) & 0x00FF;
						// Skips the two pad bytes, so action i always starts at offset 8*i in the
						// array. With 5 actions the array is 40 bytes long and the last action
						// starts at 32.
						index += 2;                 /* PAD8(2)       */
						btnActions[i] = new XKBKeyAction(type, flags, mask, realMods, vmods1, vmods2);
					}
				}
				else {
					for(int i = 0; i < btnActions.length; i++) {
						final int type                    /* Byte          */ = ((int)array[index++]) & 0x00FF;
						final int flags                   /* Byte          */ = ((int)array[index++]) & 0x00FF;
						final int mask                    /* Byte          */ = ((int)array[index++]) & 0x00FF;
						final int realMods                /* Byte          */ = ((int)array[index++]) & 0x00FF;
						final int vmods1                  /* Byte          */ = ((int)array[index++]) & 0x00FF;
						final int vmods2                  /* Byte          */ = ((int)array[index++]) & 0x00FF;
						index += 2;                 /* PAD8(2)       */
						btnActions[i] = new XKBKeyAction(type, flags, mask, realMods, vmods1, vmods2);
					}
				}
			}
			else {
				// Per-field path for fewer than 4 actions; skipPAD8 consumes the same two pad
				// bytes that the bulk path skips by index.
				for(int i = 0; i < btnActions.length; i++) {
					final int type                    /* Byte          */ = (int)buffer.getCARD8asInt();
					final int flags                   /* Byte          */ = (int)buffer.getCARD8asInt();
					final int mask                    /* Byte          */ = (int)buffer.getCARD8asInt();
					final int realMods                /* Byte          */ = (int)buffer.getCARD8asInt();
					final int vmods1                  /* Byte          */ = (int)buffer.getCARD8asInt();
					final int vmods2                  /* Byte          */ = (int)buffer.getCARD8asInt();
					buffer.skipPAD8(2);
					btnActions[i] = new XKBKeyAction(type, flags, mask, realMods, vmods1, vmods2);
				}
			}
		}
		else { // Conditional
			// With the bit clear, no action bytes are read and the array stays null, which
			// getSize, writeBody and encode rely on by testing the same bit before touching it.
			btnActions = null;
		}
		final XKBDeviceLedInfo[] leds                /* Conditional   */;
		// Reads nDeviceLedFBs LED entries when any of bits 0x04, 0x08 or 0x10 of present is set.
		if((present & 0x1c) != 0) { // Conditional
			leds = new XKBDeviceLedInfo[nDeviceLedFBs];
			for(int i = 0; i < leds.length; i++) {
				final int ledClass                    /* Short         */ = (int)buffer.getCARD16();
				final int ledID                       /* Short         */ = (int)buffer.getCARD16();
				final int namesPresent                /* Integer / Enum*/ = (int)buffer.getCARD32asInt();
				final int mapsPresent                 /* Integer / Enum*/ = (int)buffer.getCARD32asInt();
				final int physIndicators              /* Integer       */ = (int)buffer.getCARD32asInt();
				final int state                       /* Integer       */ = (int)buffer.getCARD32asInt();
				// One atom is read per set bit in namesPresent. Example: namesPresent 0xB has
				// three bits set, so three atoms follow.
				final RawATOM[] names;
				// Bit count of arrays should match
				names = new RawATOM[Integer.bitCount(namesPresent)];
				// 21 or more atoms are read as one block of 4 bytes each and then assembled
				// according to the buffer's byte order; fewer are read one CARD32 at a time.
				if(names.length >= 21) {
					int index = 0;
					final byte[] array = new byte[4 * names.length];
					buffer.get(array);
					if(buffer.order() == ByteOrder.LITTLE_ENDIAN) {
						for(int j = 0; j < names.length; j++) {
							// Little-endian puts the low byte first: the bytes 01 00 00 00 give
							// the value 1.
							final int valueFor_names      /* ATOM          */ = (((int)array[index++]) & 0x00FF) | ((((int)array[index++]) & 0x00FF) << 8) | ((((int)array[index++]) & 0x00FF) << 16) | ((((int)array[index++]) & 0x00FF) << 24);
							names[j] = new RawATOM(valueFor_names);
						}
					}
					else {
						for(int j = 0; j < names.length; j++) {
							// Big-endian puts the high byte first: the same bytes 01 00 00 00 give
							// 0x01000000.
							final int valueFor_names      /* ATOM          */ = ((((int)array[index++]) & 0x00FF) << 24) | ((((int)array[index++]) & 0x00FF) << 16) | ((((int)array[index++]) & 0x00FF) << 8) | (((int)array[index++]) & 0x00FF);
							names[j] = new RawATOM(valueFor_names);
						}
					}
				}
				else {
					for(int j = 0; j < names.length; j++) {
						final int valueFor_names      /* ATOM          */ = buffer.getCARD32asInt();
						names[j] = new RawATOM(valueFor_names);
					}
				}
				// One 12-byte indicator is read per set bit in mapsPresent. Example: mapsPresent
				// 0x3 gives two indicators, or 24 bytes.
				final XKBIndicator[] indicators;
				// Bit count of arrays should match
				indicators = new XKBIndicator[Integer.bitCount(mapsPresent)];
				// 3 or more indicators are read as one block and unpacked by hand; fewer are read
				// field by field with the buffer's own CARD16 and CARD32 readers.
				if(indicators.length >= 3) {
					int index = 0;
					final byte[] array = new byte[12 * indicators.length];
					buffer.get(array);
					if(buffer.order() == ByteOrder.LITTLE_ENDIAN) {
						for(int j = 0; j < indicators.length; j++) {
							final int flags                   /* Byte / Enum   */ = ((int)array[index++]) & 0x00FF;
							final int whichGroups             /* Byte          */ = ((int)array[index++]) & 0x00FF;
							final int groups                  /* Byte          */ = ((int)array[index++]) & 0x00FF;
							final int whichMods               /* Byte          */ = ((int)array[index++]) & 0x00FF;
							final int mods                    /* Byte          */ = ((int)array[index++]) & 0x00FF;
							final int realMods                /* Byte          */ = ((int)array[index++]) & 0x00FF;
							// Offsets 6 and 7 hold the 16-bit virtualMods and offsets 8 to 11 the
							// 32-bit controls. These are the only multi-byte fields, so only they
							// depend on byte order.
							final int virtualMods             /* Short         */ = (((int)array[index++]) & 0x00FF) | ((((int)array[index++]) & 0x00FF) << 8);
							final int controls                /* Integer       */ = (((int)array[index++]) & 0x00FF) | ((((int)array[index++]) & 0x00FF) << 8) | ((((int)array[index++]) & 0x00FF) << 16) | ((((int)array[index++]) & 0x00FF) << 24);
							indicators[j] = new XKBIndicator(flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
						}
					}
					else {
						for(int j = 0; j < indicators.length; j++) {
							final int flags                   /* Byte / Enum   */ = ((int)array[index++]) & 0x00FF;
							final int whichGroups             /* Byte          */ = ((int)array[index++]) & 0x00FF;
							final int groups                  /* Byte          */ = ((int)array[index++]) & 0x00FF;
							final int whichMods               /* Byte          */ = ((int)array[index++]) & 0x00FF;
							final int mods                    /* Byte          */ = ((int)array[index++]) & 0x00FF;
							final int realMods                /* Byte          */ = ((int)array[index++]) & 0x00FF;
							// The same two fields are assembled high byte first. Example: bytes 12
							// 34 give virtualMods 0x1234.
							final int virtualMods             /* Short         */ = ((((int)array[index++]) & 0x00FF) << 8) | (((int)array[index++]) & 0x00FF);
							final int controls                /* Integer       */ = ((((int)array[index++]) & 0x00FF) << 24) | ((((int)array[index++]) & 0x00FF) << 16) | ((((int)array[index++]) & 0x00FF) << 8) | (((int)array[index++]) & 0x00FF);
							indicators[j] = new XKBIndicator(flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
						}
					}
				}
				else {
					for(int j = 0; j < indicators.length; j++) {
						final int flags                   /* Byte / Enum   */ = (int)buffer.getCARD8asInt();
						final int whichGroups             /* Byte          */ = (int)buffer.getCARD8asInt();
						final int groups                  /* Byte          */ = (int)buffer.getCARD8asInt();
						final int whichMods               /* Byte          */ = (int)buffer.getCARD8asInt();
						final int mods                    /* Byte          */ = (int)buffer.getCARD8asInt();
						final int realMods                /* Byte          */ = (int)buffer.getCARD8asInt();
						final int virtualMods             /* Short         */ = (int)buffer.getCARD16();
						final int controls                /* Integer       */ = (int)buffer.getCARD32asInt();
						indicators[j] = new XKBIndicator(flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
					}
				}
				// The masks are kept alongside the arrays built from them, so writeBody can emit
				// the masks and arrays exactly as they were read.
				leds[i] = new XKBDeviceLedInfo(ledClass, ledID, namesPresent, mapsPresent, physIndicators, state, names, indicators);
			}
		}
		else { // Conditional
			// Without any LED bit set the list is null and no LED bytes are consumed.
			leds = null;
		}
		// clientIndex and sequenceNumber come from the caller, since the raw body does not repeat
		// them.
		final RawXkbGetDeviceInfoReply response = new RawXkbGetDeviceInfoReply(clientIndex, sequenceNumber, deviceID, present, supported, unsupported, nDeviceLedFBs, firstBtnWanted, nBtnsWanted, firstBtnRtrn, nBtnsRtrn, totalBtns, hasOwnState, dfltKbdFB, dfltLedFB, devType, nameLen, name, btnActions, leds);
		return new XkbGetDeviceInfoReplyEnvelope(response, serverIndex);
	}
	/**
	 * Writes the body in the same order that readBody reads it. Array lengths, not the count
	 * fields, decide how many entries are written, so nBtnsRtrn, nDeviceLedFBs and nameLen must
	 * match the arrays and name for the output to read back correctly.
	 */
	public static void writeBody(final RawXkbGetDeviceInfoReply response, final XByteBuffer buffer) {
		buffer.putCARD16(response.present /* Short / Enum   */);
		buffer.putCARD16(response.supported /* Short         */);
		buffer.putCARD16(response.unsupported /* Short         */);
		buffer.putCARD16(response.nDeviceLedFBs /* Short         */);
		buffer.putCARD8asInt(response.firstBtnWanted /* Byte / Enum   */);
		buffer.putCARD8asInt(response.nBtnsWanted /* Byte          */);
		buffer.putCARD8asInt(response.firstBtnRtrn /* Byte          */);
		buffer.putCARD8asInt(response.nBtnsRtrn /* Byte          */);
		buffer.putCARD8asInt(response.totalBtns /* Byte          */);
		buffer.putCARD8asInt(response.hasOwnState /* Byte / Enum   */);
		buffer.putCARD16(response.dfltKbdFB /* Short         */);
		buffer.putCARD16(response.dfltLedFB /* Short         */);
	 /* PAD8(2)       */
		buffer.putPAD8(2);
		// The two pad bytes above keep devType at the offset readBody expects.
		buffer.putCARD32asInt(response.devType.value /* ATOM          */);
		buffer.putCARD16(response.nameLen /* Short         */);
		// Writes the name with its padding. The offset argument 2 matches the pad term in getSize,
		// so the bytes written here equal the bytes counted there.
		buffer.putSTRING8(response.name, true, 2 /* String        */);
		// btnActions must be non-null whenever bit 0x2 of present is set; its length, not
		// nBtnsRtrn, sets how many actions are written.
		if((response.present & 2) != 0) { // Conditional
			// Mirrors readBody's threshold of 4: larger blocks are packed into one array and
			// written with a single put.
			if(response.btnActions.length >= 4) {
				int index = 0;
				final byte[] array = new byte[8 * response.btnActions.length];
				if(buffer.order() == ByteOrder.LITTLE_ENDIAN) {
					for(int i = 0; i < response.btnActions.length; i++) {
						array[index++] = (byte)(response.btnActions[i].type);
						array[index++] = (byte)(response.btnActions[i].flags);
						array[index++] = (byte)(response.btnActions[i].mask);
						array[index++] = (byte)(response.btnActions[i].realMods);
						array[index++] = (byte)(response.btnActions[i].vmods1);
						array[index++] = (byte)(response.btnActions[i].vmods2);
						// The skipped positions stay zero, because Java zero-fills new byte
						// arrays, so the pad bytes go out as zeros.
						index += 2;          /* PAD8(2)       */
					}
				}
				else {
					for(int i = 0; i < response.btnActions.length; i++) {
						array[index++] = (byte)(response.btnActions[i].type);
						array[index++] = (byte)(response.btnActions[i].flags);
						array[index++] = (byte)(response.btnActions[i].mask);
						array[index++] = (byte)(response.btnActions[i].realMods);
						array[index++] = (byte)(response.btnActions[i].vmods1);
						array[index++] = (byte)(response.btnActions[i].vmods2);
						index += 2;          /* PAD8(2)       */
					}
				}
				// One put writes 8 bytes per action, matching the 8 per action counted in getSize.
				buffer.put(array);
			}
			else {
				for(int i = 0; i < response.btnActions.length; i++) {
					buffer.putCARD8asInt(response.btnActions[i].type /* Byte          */);
					buffer.putCARD8asInt(response.btnActions[i].flags /* Byte          */);
					buffer.putCARD8asInt(response.btnActions[i].mask /* Byte          */);
					buffer.putCARD8asInt(response.btnActions[i].realMods /* Byte          */);
					buffer.putCARD8asInt(response.btnActions[i].vmods1 /* Byte          */);
					buffer.putCARD8asInt(response.btnActions[i].vmods2 /* Byte          */);
	 /* PAD8(2)       */
					buffer.putPAD8(2);
				}
			}
		}
		// leds must be non-null when any LED bit is set, and each entry's names and indicators
		// arrays must be non-null as well.
		if((response.present & 0x1c) != 0) { // Conditional
			for(int i = 0; i < response.leds.length; i++) {
				buffer.putCARD16(response.leds[i].ledClass /* Short         */);
				buffer.putCARD16(response.leds[i].ledID /* Short         */);
				buffer.putCARD32asInt(response.leds[i].namesPresent /* Integer / Enum*/);
				buffer.putCARD32asInt(response.leds[i].mapsPresent /* Integer / Enum*/);
				buffer.putCARD32asInt(response.leds[i].physIndicators /* Integer       */);
				buffer.putCARD32asInt(response.leds[i].state /* Integer       */);
				// 21 or more atoms are packed by hand into one array in the buffer's byte order;
				// the threshold matches readBody's.
				if(response.leds[i].names.length >= 21) {
					int index = 0;
					final byte[] array = new byte[4 * response.leds[i].names.length];
					if(buffer.order() == ByteOrder.LITTLE_ENDIAN) {
						for(int j = 0; j < response.leds[i].names.length; j++) {
							array[index++] = (byte)(response.leds[i].names[j].value);
							array[index++] = (byte)(response.leds[i].names[j].value >> 8);
							array[index++] = (byte)(response.leds[i].names[j].value >> 16);
							array[index++] = (byte)(response.leds[i].names[j].value >> 24);
						}
					}
					else {
						for(int j = 0; j < response.leds[i].names.length; j++) {
							array[index++] = (byte)(response.leds[i].names[j].value >> 24);
							array[index++] = (byte)(response.leds[i].names[j].value >> 16);
							array[index++] = (byte)(response.leds[i].names[j].value >> 8);
							array[index++] = (byte)(response.leds[i].names[j].value);
						}
					}
					buffer.put(array);
				}
				else {
					for(int j = 0; j < response.leds[i].names.length; j++) {
						buffer.putCARD32asInt(response.leds[i].names[j].value /* ATOM          */);
					}
				}
				// Indicators use the same threshold of 3 as readBody. The single-byte fields come
				// first, followed by the 16-bit and 32-bit fields in the buffer's byte order.
				if(response.leds[i].indicators.length >= 3) {
					int index = 0;
					final byte[] array = new byte[12 * response.leds[i].indicators.length];
					if(buffer.order() == ByteOrder.LITTLE_ENDIAN) {
						for(int j = 0; j < response.leds[i].indicators.length; j++) {
							array[index++] = (byte)(response.leds[i].indicators[j].flags);
							array[index++] = (byte)(response.leds[i].indicators[j].whichGroups);
							array[index++] = (byte)(response.leds[i].indicators[j].groups);
							array[index++] = (byte)(response.leds[i].indicators[j].whichMods);
							array[index++] = (byte)(response.leds[i].indicators[j].mods);
							array[index++] = (byte)(response.leds[i].indicators[j].realMods);
							// The value is cast to byte, so only its low 8 bits are kept; the
							// shift by 8 takes the next byte. Example: virtualMods 0x1234 is
							// written as 34 12.
							array[index++] = (byte)(response.leds[i].indicators[j].virtualMods);
							array[index++] = (byte)(response.leds[i].indicators[j].virtualMods >> 8);
							array[index++] = (byte)(response.leds[i].indicators[j].controls);
							array[index++] = (byte)(response.leds[i].indicators[j].controls >> 8);
							array[index++] = (byte)(response.leds[i].indicators[j].controls >> 16);
							array[index++] = (byte)(response.leds[i].indicators[j].controls >> 24);
						}
					}
					else {
						for(int j = 0; j < response.leds[i].indicators.length; j++) {
							array[index++] = (byte)(response.leds[i].indicators[j].flags);
							array[index++] = (byte)(response.leds[i].indicators[j].whichGroups);
							array[index++] = (byte)(response.leds[i].indicators[j].groups);
							array[index++] = (byte)(response.leds[i].indicators[j].whichMods);
							array[index++] = (byte)(response.leds[i].indicators[j].mods);
							array[index++] = (byte)(response.leds[i].indicators[j].realMods);
							// Big-endian order writes the high byte first, so 0x1234 is written as
							// 12 34.
							array[index++] = (byte)(response.leds[i].indicators[j].virtualMods >> 8);
							array[index++] = (byte)(response.leds[i].indicators[j].virtualMods);
							array[index++] = (byte)(response.leds[i].indicators[j].controls >> 24);
							array[index++] = (byte)(response.leds[i].indicators[j].controls >> 16);
							array[index++] = (byte)(response.leds[i].indicators[j].controls >> 8);
							array[index++] = (byte)(response.leds[i].indicators[j].controls);
						}
					}
					buffer.put(array);
				}
				else {
					for(int j = 0; j < response.leds[i].indicators.length; j++) {
						buffer.putCARD8asInt(response.leds[i].indicators[j].flags /* Byte / Enum   */);
						buffer.putCARD8asInt(response.leds[i].indicators[j].whichGroups /* Byte          */);
						buffer.putCARD8asInt(response.leds[i].indicators[j].groups /* Byte          */);
						buffer.putCARD8asInt(response.leds[i].indicators[j].whichMods /* Byte          */);
						buffer.putCARD8asInt(response.leds[i].indicators[j].mods /* Byte          */);
						buffer.putCARD8asInt(response.leds[i].indicators[j].realMods /* Byte          */);
						buffer.putCARD16(response.leds[i].indicators[j].virtualMods /* Short         */);
						buffer.putCARD32asInt(response.leds[i].indicators[j].controls /* Integer       */);
					}
				}
			}
		}
	}
	/**
	 * Reads the compressed form in exactly the order encode writes it. Pad bytes are not part of
	 * this stream, so nothing is skipped between fields.
	 */
	public static XkbGetDeviceInfoReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// Unlike readBody, the device id is an ordinary field here, because no raw header byte
		// carries it.
		final byte deviceID                           /* Byte          */ = buffer.decodeCARD8asByte();
		final int present                             /* Short / Enum  */ = (int)buffer.decodeCARD16();
		final int supported                           /* Short         */ = (int)buffer.decodeCARD16();
		final int unsupported                         /* Short         */ = (int)buffer.decodeCARD16();
		final int nDeviceLedFBs                       /* Short         */ = (int)buffer.decodeCARD16();
		final int firstBtnWanted                      /* Byte / Enum   */ = (int)buffer.decodeCARD8asInt();
		final int nBtnsWanted                         /* Byte          */ = (int)buffer.decodeCARD8asInt();
		final int firstBtnRtrn                        /* Byte          */ = (int)buffer.decodeCARD8asInt();
		final int nBtnsRtrn                           /* Byte          */ = (int)buffer.decodeCARD8asInt();
		final int totalBtns                           /* Byte          */ = (int)buffer.decodeCARD8asInt();
		// hasOwnState goes through the enum decoder for XBoolean, matching encodeENUMasInt in
		// encode.
		final int hasOwnState                         /* Byte / Enum   */ = (int)buffer.decodeENUMasInt(XBoolean.class);
		final int dfltKbdFB                           /* Short         */ = (int)buffer.decodeCARD16();
		final int dfltLedFB                           /* Short         */ = (int)buffer.decodeCARD16();
	/* PAD8(2)       */                 // Pad
		final int valueFor_devType;
		// devType is decoded through an int cache taken from the client state's response cache
		// under this key. encode uses the same key and arguments, so both sides must reach this
		// call at the same point or their cache state diverges.
		valueFor_devType = /* Integer       */ (int)buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetDeviceInfoReply.devType.value", 0, 7), 32, 7);
		final RawATOM devType                         /* ATOM          */ = new RawATOM(valueFor_devType);
		final int nameLen                             /* Short         */ = (int)buffer.decodeCARD16();
		// The string is read using the nameLen decoded just before it, so encode must send a
		// nameLen that agrees with the name it encodes.
		final String name                             /* String        */ = (String)buffer.decodeString(nameLen);
		final XKBKeyAction[] btnActions              /* Conditional   */;
		// Same presence rule as readBody: bit 0x2 selects nBtnsRtrn actions, otherwise the array
		// is null.
		if((present & 2) != 0) { // Conditional
			btnActions = new XKBKeyAction[nBtnsRtrn];
			for(int i = 0; i < btnActions.length; i++) {
				final int type                        /* Byte          */ = (int)buffer.decodeCARD8asInt();
				final int flags                       /* Byte          */ = (int)buffer.decodeCARD8asInt();
				final int mask                        /* Byte          */ = (int)buffer.decodeCARD8asInt();
				final int realMods                    /* Byte          */ = (int)buffer.decodeCARD8asInt();
				final int vmods1                      /* Byte          */ = (int)buffer.decodeCARD8asInt();
				final int vmods2                      /* Byte          */ = (int)buffer.decodeCARD8asInt();
				// Only the six fields are decoded; the two pad bytes that the raw form carries are
				// not part of this stream.
				btnActions[i] = new XKBKeyAction(type, flags, mask, realMods, vmods1, vmods2);
			}
		}
		else { // Conditional
			btnActions = null;
		}
		final XKBDeviceLedInfo[] leds                /* Conditional   */;
		if((present & 0x1c) != 0) { // Conditional
			leds = new XKBDeviceLedInfo[nDeviceLedFBs];
			for(int i = 0; i < leds.length; i++) {
				final int ledClass                    /* Short         */ = (int)buffer.decodeCARD16();
				final int ledID                       /* Short         */ = (int)buffer.decodeCARD16();
				final int namesPresent                /* Integer / Enum*/ = (int)buffer.decodeCARD32asInt();
				final int mapsPresent                 /* Integer / Enum*/ = (int)buffer.decodeCARD32asInt();
				final int physIndicators              /* Integer       */ = (int)buffer.decodeCARD32asInt();
				final int state                       /* Integer       */ = (int)buffer.decodeCARD32asInt();
				// Every name atom in every LED entry shares one cache key, so their values go
				// through the cache in the order encode feeds them.
				final RawATOM[] names;
				// Bit count of arrays should match
				names = new RawATOM[Integer.bitCount(namesPresent)];
				for(int j = 0; j < names.length; j++) {
					final int valueFor_names;
					valueFor_names = /* ATOM          */ (int)buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetDeviceInfoReply.leds.names.value", 0, 7), 32, 7);
					names[j] = new RawATOM(valueFor_names);
				}
				final XKBIndicator[] indicators;
				// Bit count of arrays should match
				indicators = new XKBIndicator[Integer.bitCount(mapsPresent)];
				for(int k = 0; k < indicators.length; k++) {
					final int flags                   /* Byte / Enum   */ = (int)buffer.decodeCARD8asInt();
					final int whichGroups             /* Byte          */ = (int)buffer.decodeCARD8asInt();
					final int groups                  /* Byte          */ = (int)buffer.decodeCARD8asInt();
					final int whichMods               /* Byte          */ = (int)buffer.decodeCARD8asInt();
					final int mods                    /* Byte          */ = (int)buffer.decodeCARD8asInt();
					final int realMods                /* Byte          */ = (int)buffer.decodeCARD8asInt();
					final int virtualMods             /* Short         */ = (int)buffer.decodeCARD16();
					final int controls                /* Integer       */ = (int)buffer.decodeCARD32asInt();
					indicators[k] = new XKBIndicator(flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
				}
				leds[i] = new XKBDeviceLedInfo(ledClass, ledID, namesPresent, mapsPresent, physIndicators, state, names, indicators);
			}
		}
		else { // Conditional
			leds = null;
		}
		// The client index and sequence number come from the caller's client and request state,
		// since encode does not send them.
		final RawXkbGetDeviceInfoReply response = new RawXkbGetDeviceInfoReply(clientCache.index, requestCache.sequenceNumber, deviceID, present, supported, unsupported, nDeviceLedFBs, firstBtnWanted, nBtnsWanted, firstBtnRtrn, nBtnsRtrn, totalBtns, hasOwnState, dfltKbdFB, dfltLedFB, devType, nameLen, name, btnActions, leds);
		return new XkbGetDeviceInfoReplyEnvelope(response, serverIndex);
	}
	/**
	 * Writes the compressed form in the order decode reads it. It shares clientCache.responseCache
	 * with decode, so each cached field must be encoded with the same key and arguments that
	 * decode uses.
	 */
	public static void encode(final RawXkbGetDeviceInfoReply response, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		// The device id is sent as a field, because the compressed stream has no raw header to
		// carry it.
		buffer.encodeCARD8asByte(response.deviceID);
		buffer.encodeCARD16(response.present);
		buffer.encodeCARD16(response.supported);
		buffer.encodeCARD16(response.unsupported);
		buffer.encodeCARD16(response.nDeviceLedFBs);
		buffer.encodeCARD8asInt(response.firstBtnWanted);
		buffer.encodeCARD8asInt(response.nBtnsWanted);
		buffer.encodeCARD8asInt(response.firstBtnRtrn);
		buffer.encodeCARD8asInt(response.nBtnsRtrn);
		buffer.encodeCARD8asInt(response.totalBtns);
		buffer.encodeENUMasInt(response.hasOwnState, XBoolean.class);
		buffer.encodeCARD16(response.dfltKbdFB);
		buffer.encodeCARD16(response.dfltLedFB);
	 /* PAD8(2)       */                 // Pad
		buffer.encodeCARD32asInt(response.devType.value, clientCache.responseCache.getIntCache("RawXkbGetDeviceInfoReply.devType.value", 0, 7), 32, 7);
		// devType has just gone through the cache keyed RawXkbGetDeviceInfoReply.devType.value,
		// matching decode. nameLen follows and is what decode uses to size the name.
		buffer.encodeCARD16(response.nameLen);
		// No padding is encoded after the name; readBody and writeBody alone deal with name
		// padding.
		buffer.encodeString(response.name);
		// btnActions must be non-null whenever bit 0x2 is set, and its length should equal
		// nBtnsRtrn, since decode reads nBtnsRtrn entries.
		if((response.present & 2) != 0) { // Conditional
			for(int i = 0; i < response.btnActions.length; i++) {
				buffer.encodeCARD8asInt(response.btnActions[i].type);
				buffer.encodeCARD8asInt(response.btnActions[i].flags);
				buffer.encodeCARD8asInt(response.btnActions[i].mask);
				buffer.encodeCARD8asInt(response.btnActions[i].realMods);
				buffer.encodeCARD8asInt(response.btnActions[i].vmods1);
				buffer.encodeCARD8asInt(response.btnActions[i].vmods2);
			}
		}
		if((response.present & 0x1c) != 0) { // Conditional
			for(int i = 0; i < response.leds.length; i++) {
				buffer.encodeCARD16(response.leds[i].ledClass);
				buffer.encodeCARD16(response.leds[i].ledID);
				buffer.encodeCARD32asInt(response.leds[i].namesPresent);
				buffer.encodeCARD32asInt(response.leds[i].mapsPresent);
				buffer.encodeCARD32asInt(response.leds[i].physIndicators);
				buffer.encodeCARD32asInt(response.leds[i].state);
				for(int j = 0; j < response.leds[i].names.length; j++) {
					// Each atom goes through the shared names cache in LED order, then name order,
					// which is the order decode walks them.
					buffer.encodeCARD32asInt(response.leds[i].names[j].value, clientCache.responseCache.getIntCache("RawXkbGetDeviceInfoReply.leds.names.value", 0, 7), 32, 7);
				}
				for(int k = 0; k < response.leds[i].indicators.length; k++) {
					buffer.encodeCARD8asInt(response.leds[i].indicators[k].flags);
					buffer.encodeCARD8asInt(response.leds[i].indicators[k].whichGroups);
					buffer.encodeCARD8asInt(response.leds[i].indicators[k].groups);
					buffer.encodeCARD8asInt(response.leds[i].indicators[k].whichMods);
					buffer.encodeCARD8asInt(response.leds[i].indicators[k].mods);
					buffer.encodeCARD8asInt(response.leds[i].indicators[k].realMods);
					buffer.encodeCARD16(response.leds[i].indicators[k].virtualMods);
					buffer.encodeCARD32asInt(response.leds[i].indicators[k].controls);
				}
			}
		}
	}
	/**
	 * Holds the response and serverIndex in the superclass; the fields of the reply are not
	 * checked here.
	 */
	public XkbGetDeviceInfoReplyEnvelope(final RawXkbGetDeviceInfoReply response, final int serverIndex) {
		super(response, serverIndex);
	}
	@Override
	public final int getSize() {
		// The size always comes from the wrapped response, so it stays in step with writeBody.
		return getSize(response);
	}
	@Override
	public final void writeBody(final OutputBuffer<XByteBuffer> output) {
		// Requests the body bytes only: total size minus the 8 that getSize's fixed 34 counts
		// beyond the 26 fixed body bytes written here.
		final XByteBuffer buffer = output.need(getSize() - 8);
		writeBody(response, buffer);
	}
	@Override
	public final void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		// Delegates to the static encoder with the wrapped response and the caller's request and
		// client state.
		encode(response, requestCache, clientCache, buffer);
	}
}
