/*
 * Converts one keyboard-extension event between its raw form, a RawXkbEvent, and two wire forms: a
 * fixed-size body of plain bytes and a compressed stream. A RawXkbEvent holds a minor type, a
 * time, a device id and one slot for each minor kind. When readBody or decode builds the event, at
 * most the slot that matches the minor type is filled and every other slot is null. readBody and
 * writeBody mirror each other byte for byte, padding included. decode and encode mirror each other
 * value for value, leave out all padding, and pass some fields through caches kept in
 * ForwarderClientState. A change to any field's position, width or coding must be made in its
 * partner method at the same point.
 */
package com.meldavex.rx.xprotocol.envelope.event.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofMapPart;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofStatePart;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbAccessXNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbActionMessageEvent;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbBellNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbCompatMapNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbControlsNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbEvent;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbExtensionDeviceNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbIndicatorNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbMapNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbNamesNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbNewKeyboardNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbStateNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.XkbMinorEventCode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * The Class XkbEventEnvelope.
 */
public final class XkbEventEnvelope extends XEventEnvelope<RawXkbEvent> {


	/**
	 * The Constant factory.
	 */
	public static final IEventFactory<RawXkbEvent> factory = new IEventFactory<RawXkbEvent>() {

		// Every minor kind of this event shares this one event code. readBody tells the kinds
		// apart by the detail byte, and decode tells them apart by an enum value at the start of
		// the stream.
		@Override
		public EventCode getEventCode() {
			return EventCode.XKB_Event;
		}

		// Events of this kind carry a sequence number. readBody and decode receive it as an
		// argument and do not read it from the buffer themselves.
		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		// Agrees with the instance getFixedSize: each event of this kind takes 32 bytes, which is
		// also the total that getSize gives for every minor type it recognises.
		@Override
		public int getFixedSize() {
		    return 32;
		}

		// Wraps an event that has already been built and reads no buffer, for callers that hold a
		// RawXkbEvent instead of bytes.
		@Override
		public XkbEventEnvelope create(int serverIndex, RawXkbEvent event) {
			return new XkbEventEnvelope(event, serverIndex);

		}

		// Passes straight to the static readBody, which takes the minor type from the detail byte
		// and reads the rest from the buffer.
		@Override
		public XkbEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail,
				long sequenceNumber, XByteBuffer buffer) {
			return XkbEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, detail, sequenceNumber, buffer);
		}

		// Passes straight to the static decode, which takes the client index from clientCache
		// rather than from an argument.
		@Override
		public XkbEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber,
		        ForwarderClientState clientCache, XDecodeBuffer buffer) {
		    return XkbEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}

	};

	/**
	 * Gets the size.
	 * @param event the event
	 * @return the size
	 */
	public static int getSize(RawXkbEvent event) {
		// The base of 9 covers the 4 bytes that writeBody(OutputBuffer) leaves out, plus the
		// 4-byte time and 1-byte device id that the static writeBody always writes. Each
		// recognised minor type then adds its 23-byte type-specific block. The ordinals are
		// distinct, so at most one of the twelve tests matches. For XkbBellNotify the result is 9
		// + 23 = 32, and for a type outside the twelve it stays at 9.
		int size = 9;
		// xkbType is compared with enum ordinals, so the declaration order of the
		// XkbMinorEventCode constants must equal the numeric minor codes on the wire. Reordering
		// the enum would silently change which block is read or written.
		if (event.xkbType == XkbMinorEventCode.XkbNewKeyboardNotify.ordinal()) {
			size += 23;
		}
		if (event.xkbType == XkbMinorEventCode.XkbMapNotify.ordinal()) {
			size += 23;
		}
		if (event.xkbType == XkbMinorEventCode.XkbStateNotify.ordinal()) {
			size += 23;
		}
		if (event.xkbType == XkbMinorEventCode.XkbControlsNotify.ordinal()) {
			size += 23;
		}
		if (event.xkbType == XkbMinorEventCode.XkbIndicatorStateNotify.ordinal()) {
			size += 23;
		}
		if (event.xkbType == XkbMinorEventCode.XkbIndicatorMapNotify.ordinal()) {
			size += 23;
		}
		if (event.xkbType == XkbMinorEventCode.XkbNamesNotify.ordinal()) {
			size += 23;
		}
		if (event.xkbType == XkbMinorEventCode.XkbCompatMapNotify.ordinal()) {
			size += 23;
		}
		if (event.xkbType == XkbMinorEventCode.XkbBellNotify.ordinal()) {
			size += 23;
		}
		if (event.xkbType == XkbMinorEventCode.XkbActionMessage.ordinal()) {
			size += 23;
		}
		if (event.xkbType == XkbMinorEventCode.XkbAccessXNotify.ordinal()) {
			size += 23;
		}
		if (event.xkbType == XkbMinorEventCode.XkbExtensionDeviceNotify.ordinal()) {
			size += 23;
		}
		return size;
	}

	 /**
	  * Creates an envelope from the given event fields.
	  *
	  * @param serverIndex the server index
	  * @param clientIndex the client index
	  * @param sendEvent the send event
	  * @param sequenceNumber the sequence number
	  * @param xkbType the xkb type
	  * @param time the time
	  * @param deviceID the device id
	  * @param newKeyboardNotifyEvent the new keyboard notify event
	  * @param xkbMapNotifyEvent the xkb map notify event
	  * @param xkbStateNotifyEvent the xkb state notify event
	  * @param xkbControlsNotifyEvent the xkb controls notify event
	  * @param xkbIndicatorStateNotifyEvent the xkb indicator state notify event
	  * @param xkbIndicatorMapNotifyEvent the xkb indicator map notify event
	  * @param xkbNamesNotifyEvent the xkb names notify event
	  * @param xkbCompatMapNotifyEvent the xkb compat map notify event
	  * @param xkbBellNotifyEvent the xkb bell notify event
	  * @param xkbActionMessageEvent the xkb action message event
	  * @param xkbAccessXNotifyEvent the xkb access x notify event
	  * @param xkbExtensionDeviceNotifyEvent the xkb extension device notify event
	  * @return the xkb event envelope
	  */
	 public static XkbEventEnvelope create(int serverIndex, int clientIndex,
			boolean sendEvent, long sequenceNumber,
			int xkbType, RawTIMESTAMP time, int deviceID,
			RawXkbNewKeyboardNotifyEvent newKeyboardNotifyEvent,
			RawXkbMapNotifyEvent xkbMapNotifyEvent,
			RawXkbStateNotifyEvent xkbStateNotifyEvent,
			RawXkbControlsNotifyEvent xkbControlsNotifyEvent,
			RawXkbIndicatorNotifyEvent xkbIndicatorStateNotifyEvent,
			RawXkbIndicatorNotifyEvent xkbIndicatorMapNotifyEvent,
			RawXkbNamesNotifyEvent xkbNamesNotifyEvent,
			RawXkbCompatMapNotifyEvent xkbCompatMapNotifyEvent,
			RawXkbBellNotifyEvent xkbBellNotifyEvent,
			RawXkbActionMessageEvent xkbActionMessageEvent,
			RawXkbAccessXNotifyEvent xkbAccessXNotifyEvent,
			RawXkbExtensionDeviceNotifyEvent xkbExtensionDeviceNotifyEvent
			) {
		// Any sub-event argument may be null. However, writeBody and encode dereference the
		// sub-event whose kind equals xkbType, so that one must be supplied, while the others are
		// never read.
		RawXkbEvent event = new RawXkbEvent(
				clientIndex, sendEvent, sequenceNumber,
				xkbType, time , deviceID,
				newKeyboardNotifyEvent,
				xkbMapNotifyEvent,
				xkbStateNotifyEvent,
				xkbControlsNotifyEvent,
				xkbIndicatorStateNotifyEvent,
				xkbIndicatorMapNotifyEvent,
				xkbNamesNotifyEvent,
				xkbCompatMapNotifyEvent,
				xkbBellNotifyEvent,
				xkbActionMessageEvent,
				xkbAccessXNotifyEvent,
				xkbExtensionDeviceNotifyEvent

				);
		return new XkbEventEnvelope(event, serverIndex);
	}

	/**
	 * Read body.
	 * @param serverIndex the server index
	 * @param clientIndex the client index
	 * @param sendEvent the send event
	 * @param detail the detail
	 * @param sequenceNumber the sequence number
	 * @param buffer the buffer
	 * @return the xkb event envelope
	 */
	static public XkbEventEnvelope readBody(int serverIndex, int clientIndex,
			boolean sendEvent, byte detail, long sequenceNumber,
			XByteBuffer buffer) {
		// detail arrives as a signed Java byte. Masking with 0xFF gives the unsigned minor code,
		// so a detail byte of -128 becomes type 128 instead of a negative number that no ordinal
		// could match.
		int xkbType = detail & 0x00FF;
		// The 4-byte time and the 1-byte device id are shared by every minor type and always come
		// first. They leave 23 bytes for the block that follows.
		int time_value = buffer.getCARD32asInt();
		RawTIMESTAMP time = new RawTIMESTAMP(time_value);
		int deviceID = buffer.getCARD8asInt();

		// Each block below reads only when xkbType selects it. Each one consumes exactly 23 bytes
		// counting skipped padding, so the read position ends in the same place whichever block
		// runs. An unrecognised type reads nothing past the device id.
		RawXkbNewKeyboardNotifyEvent newKeyboardNotifyEvent;
		if (xkbType == XkbMinorEventCode.XkbNewKeyboardNotify.ordinal()) {
			// The new-keyboard block reads 10 bytes of fields: an old device id, four key codes,
			// two request bytes, a 16-bit change mask and a detail byte. The 13 padding bytes
			// skipped at the end bring it to 23.
			int oldDeviceID = buffer.getCARD8asInt();

			byte minKeyCode_value = buffer.getCARD8asByte();
			RawKEYCODE minKeyCode = new RawKEYCODE(minKeyCode_value);

			byte maxKeyCode_value = buffer.getCARD8asByte();
			RawKEYCODE maxKeyCode = new RawKEYCODE(maxKeyCode_value);

			byte oldMinKeyCode_value = buffer.getCARD8asByte();
			RawKEYCODE oldMinKeyCode = new RawKEYCODE(oldMinKeyCode_value);

			byte oldMaxKeyCode_value = buffer.getCARD8asByte();
			RawKEYCODE oldMaxKeyCode = new RawKEYCODE(oldMaxKeyCode_value);

			int requestMajor = buffer.getCARD8asInt();
			int requestMinor = buffer.getCARD8asInt();
			int changed = buffer.getCARD16();
			// This value goes into the sub-event's own detail field, which writeBody and encode
			// later emit. It is a different value from the event's detail byte, which supplied
			// xkbType.
			int notifyDetail = buffer.getCARD8asInt();
			buffer.skipPAD8(1);
			buffer.skipPAD8(4);
			buffer.skipPAD8(4);
			buffer.skipPAD8(4);
			newKeyboardNotifyEvent = new RawXkbNewKeyboardNotifyEvent(
					oldDeviceID, minKeyCode, maxKeyCode, oldMinKeyCode,
					oldMaxKeyCode, requestMajor, requestMinor, changed, notifyDetail
					);
		} else {
			newKeyboardNotifyEvent = null;
		}
		RawXkbMapNotifyEvent xkbMapNotifyEvent;
		if (xkbType == XkbMinorEventCode.XkbMapNotify.ordinal()) {
			// The map block holds 21 bytes of fields: one byte for button actions, a 16-bit part
			// set, sixteen single-byte key-code and count fields, and a 16-bit virtual-modifier
			// mask. Two padding bytes follow.
			int ptrBtnActions = buffer.getCARD8asInt();
			// changed is read as a short here, whereas other blocks read 16-bit values as ints.
			// writeBody restores it with putCARD16asShort, so the same 16 bits make the round
			// trip.
			short changed_value = buffer.getCARD16asShort();
			RawSETofMapPart changed = new
				RawSETofMapPart(changed_value);

			byte minKeyCode_value = buffer.getCARD8asByte();
			RawKEYCODE minKeyCode = new RawKEYCODE(minKeyCode_value);

			byte maxKeyCode_value = buffer.getCARD8asByte();
			RawKEYCODE maxKeyCode = new RawKEYCODE(maxKeyCode_value);

			int firstType = buffer.getCARD8asInt();
			int nTypes = buffer.getCARD8asInt();

			// Each first field in this block is wrapped as a key code and is followed by its count
			// as a plain int. writeBody must emit the pairs in this same order.
			byte firstKeySym_value = buffer.getCARD8asByte();
			RawKEYCODE firstKeySym = new RawKEYCODE(firstKeySym_value);

			int nKeySyms = buffer.getCARD8asInt();

			byte firstKeyAct_value = buffer.getCARD8asByte();
			RawKEYCODE firstKeyAct = new RawKEYCODE(firstKeyAct_value);

			int nKeyActs = buffer.getCARD8asInt();

			byte firstKeyBehavior_value = buffer.getCARD8asByte();
			RawKEYCODE firstKeyBehavior = new RawKEYCODE(firstKeyBehavior_value);

			int nKeyBehaviors = buffer.getCARD8asInt();

			byte firstKeyExplicit_value = buffer.getCARD8asByte();
			RawKEYCODE firstKeyExplicit = new RawKEYCODE(firstKeyExplicit_value);

			int nKeyExplicit = buffer.getCARD8asInt();

			byte firstModMapKey_value = buffer.getCARD8asByte();
			RawKEYCODE firstModMapKey = new RawKEYCODE(firstModMapKey_value);

			int nModMapKeys = buffer.getCARD8asInt();

			byte firstVModMapKey_value = buffer.getCARD8asByte();
			RawKEYCODE firstVModMapKey = new RawKEYCODE(firstVModMapKey_value);

			int nVModMapKeys =  buffer.getCARD8asInt();
			int virtualMods = buffer.getCARD16();
			// These 2 padding bytes complete the 23-byte block. writeBody writes the same 2 with
			// putPAD8.
			buffer.skipPAD8(2);
			xkbMapNotifyEvent = new RawXkbMapNotifyEvent(ptrBtnActions, changed,
					minKeyCode, maxKeyCode, firstType, nTypes, firstKeySym, nKeySyms,
					firstKeyAct, nKeyActs, firstKeyBehavior, nKeyBehaviors, firstKeyExplicit,
					nKeyExplicit, firstModMapKey, nModMapKeys, firstVModMapKey,
					nVModMapKeys, virtualMods
					);
		} else {
			xkbMapNotifyEvent = null;
		}

		RawXkbStateNotifyEvent xkbStateNotifyEvent;
		if (xkbType == XkbMinorEventCode.XkbStateNotify.ordinal()) {
			// The state block has no padding. Its 23 bytes are filled by nine modifier masks, four
			// group values, two 16-bit sets, a key code and three single-byte codes.
			byte mods_value = buffer.getCARD8asByte();
			RawKEY_MASK mods = new RawKEY_MASK(mods_value);

			byte baseMods_value = buffer.getCARD8asByte();
			RawKEY_MASK baseMods = new RawKEY_MASK(baseMods_value);

			byte latchedMods_value = buffer.getCARD8asByte();
			RawKEY_MASK latchedMods = new RawKEY_MASK(latchedMods_value);

			byte lockedMods_value = buffer.getCARD8asByte();
			RawKEY_MASK lockedMods = new RawKEY_MASK(lockedMods_value);

			int group = buffer.getCARD8asInt();
			// baseGroup and latchedGroup are the only signed fields in this block, at 2 bytes
			// each, so they can come back negative. writeBody writes them with putINT16asInt so
			// the sign survives.
			int baseGroup = buffer.getINT16asInt();
			int latchedGroup = buffer.getINT16asInt();
			int lockedGroup = buffer.getCARD8asInt();

			byte compatState_value = buffer.getCARD8asByte();
			RawKEY_MASK compatState = new RawKEY_MASK(compatState_value);

			byte grabMods_value = buffer.getCARD8asByte();
			RawKEY_MASK grabMods = new RawKEY_MASK(grabMods_value);

			byte compatGrabMods_value = buffer.getCARD8asByte();
			RawKEY_MASK compatGrabMods = new RawKEY_MASK(compatGrabMods_value);

			byte lookupMods_value = buffer.getCARD8asByte();
			RawKEY_MASK lookupMods = new RawKEY_MASK(lookupMods_value);

			byte compatLookupMods_value = buffer.getCARD8asByte();
			RawKEY_MASK compatLookupMods = new RawKEY_MASK(compatLookupMods_value);

			// ptrBtnState is wrapped as a set of key masks and changed as a set of state parts.
			// Both keep their 16 bits in the wrappers' value fields, which writeBody and encode
			// read back.
			int ptrBtnState_value =	buffer.getCARD16();
			RawSETofKEY_MASK ptrBtnState = new RawSETofKEY_MASK(ptrBtnState_value);
			int changed_value = buffer.getCARD16();
			RawSETofStatePart changed = new RawSETofStatePart(changed_value);

			byte keycode_value = buffer.getCARD8asByte();
			RawKEYCODE keycode = new RawKEYCODE(keycode_value);

			// eventType is read as a plain byte here, while decode and encode treat it as an
			// EventCode enum value. Both forms must carry the same number.
			int eventType = buffer.getCARD8asInt();
			int requestMajor = buffer.getCARD8asInt();
			int requestMinor = buffer.getCARD8asInt();

			xkbStateNotifyEvent = new RawXkbStateNotifyEvent(mods, baseMods, latchedMods,
					lockedMods, group, baseGroup, latchedGroup, lockedGroup, compatState,
					grabMods, compatGrabMods, lookupMods, compatLookupMods, ptrBtnState,
					changed, keycode, eventType, requestMajor, requestMinor
					);
		} else {
			xkbStateNotifyEvent = null;
		}

		RawXkbControlsNotifyEvent xkbControlsNotifyEvent;
		if(xkbType == XkbMinorEventCode.XkbControlsNotify.ordinal()) {
			// The controls block reads a 1-byte group count, skips 2 padding bytes, then reads
			// three 32-bit control masks and four single-byte fields, and skips a final 4 padding
			// bytes: 1 + 2 + 12 + 4 + 4 = 23.
			int numGroups = buffer.getCARD8asInt();
			buffer.skipPAD8(2);
			int changedControls = buffer.getCARD32asInt();
			int enabledControls = buffer.getCARD32asInt();
			int enabledControlChanges = buffer.getCARD32asInt();
			byte keycode_value = buffer.getCARD8asByte();
			RawKEYCODE keycode= new RawKEYCODE(keycode_value);
			int eventType = buffer.getCARD8asInt();
			int requestMajor = buffer.getCARD8asInt();
			int requestMinor = buffer.getCARD8asInt();
			buffer.skipPAD8(4);

			xkbControlsNotifyEvent = new RawXkbControlsNotifyEvent(numGroups, changedControls,
					enabledControls, enabledControlChanges, keycode, eventType, requestMajor,
					requestMinor
					);
		}
		else {
			xkbControlsNotifyEvent = null;
		}

		RawXkbIndicatorNotifyEvent xkbIndicatorStateNotifyEvent;
		// Indicator-state and indicator-map events share one layout and one record type: 3 leading
		// padding bytes, 32-bit state and changed masks, then 12 trailing padding bytes. Each kind
		// has its own slot, so only the slot for the kind that arrived is set.
		if(xkbType == XkbMinorEventCode.XkbIndicatorStateNotify.ordinal()) {
			buffer.skipPAD8(1);
			buffer.skipPAD8(2);
			int state = buffer.getCARD32asInt();
			int changed = buffer.getCARD32asInt();
			buffer.skipPAD8(4);
			buffer.skipPAD8(4);
			buffer.skipPAD8(4);
			xkbIndicatorStateNotifyEvent = new RawXkbIndicatorNotifyEvent(state,changed);

		} else {
			xkbIndicatorStateNotifyEvent = null;
		}
		RawXkbIndicatorNotifyEvent xkbIndicatorMapNotifyEvent;
		// This block uses the same 23-byte layout as the indicator-state block above. A change to
		// either block must be matched in the other and in both branches of writeBody.
		if(xkbType == XkbMinorEventCode.XkbIndicatorMapNotify.ordinal()) {
			buffer.skipPAD8(1);
			buffer.skipPAD8(2);
			int state = buffer.getCARD32asInt();
			int changed = buffer.getCARD32asInt();
			buffer.skipPAD8(4);
			buffer.skipPAD8(4);
			buffer.skipPAD8(4);
			xkbIndicatorMapNotifyEvent = new RawXkbIndicatorNotifyEvent(state,changed);

		} else {
			xkbIndicatorMapNotifyEvent = null;
		}

		RawXkbNamesNotifyEvent xkbNamesNotifyEvent;
		// The names block starts with a padding byte and has another after nLevelNames. The rest
		// is made up of the 16-bit changed and changedVirtualMods masks, nine single-byte counts
		// and indices, the 32-bit changedIndicators and 4 trailing padding bytes: 1 + 2 + 9 + 1 +
		// 2 + 4 + 4 = 23.
		if(xkbType == XkbMinorEventCode.XkbNamesNotify.ordinal()) {
			buffer.skipPAD8(1);
			int changed = buffer.getCARD16();
			int firstType = buffer.getCARD8asInt();
			int nTypes = buffer.getCARD8asInt();
			int firstLevelName = buffer.getCARD8asInt();
			int nLevelNames = buffer.getCARD8asInt();
			// This padding byte sits between nLevelNames and nRadioGroups. Dropping it here, or in
			// writeBody, would shift every later field of the block by one byte.
			buffer.skipPAD8(1);
			int nRadioGroups = buffer.getCARD8asInt();
			int nAliases = buffer.getCARD8asInt();
			int changedGroupNames = buffer.getCARD8asInt();
			int changedVirtualMods = buffer.getCARD16();
			int firstKey = buffer.getCARD8asInt();
			int nKeys = buffer.getCARD8asInt();
			int changedIndicators = buffer.getCARD32asInt();
			buffer.skipPAD8(4);

			xkbNamesNotifyEvent = new RawXkbNamesNotifyEvent(changed, firstType, nTypes, firstLevelName,
					nLevelNames, nRadioGroups, nAliases, changedGroupNames, changedVirtualMods, firstKey,
					nKeys, changedIndicators);
		} else {
			xkbNamesNotifyEvent = null;
		}


		RawXkbCompatMapNotifyEvent xkbCompatMapNotifyEvent;
		if(xkbType == XkbMinorEventCode.XkbCompatMapNotify.ordinal()) {
			// In the compat-map block, one byte of changed groups and three 16-bit SI values take
			// 7 bytes, and 16 padding bytes follow.
			int changedGroups = buffer.getCARD8asInt();
			int firstSI = buffer.getCARD16();
			int nSI = buffer.getCARD16();
			int nTotalSI = buffer.getCARD16();
			buffer.skipPAD8(4);
			buffer.skipPAD8(4);
			buffer.skipPAD8(4);
			buffer.skipPAD8(4);
			xkbCompatMapNotifyEvent = new RawXkbCompatMapNotifyEvent(
					changedGroups, firstSI, nSI , nTotalSI
					);
		} else {
			xkbCompatMapNotifyEvent = null;
		}

		RawXkbBellNotifyEvent xkbBellNotifyEvent;
		if(xkbType == XkbMinorEventCode.XkbBellNotify.ordinal()) {
			// The bell block holds three single-byte fields, 16-bit pitch and duration, a 32-bit
			// atom, a 32-bit window id and the event_only byte, followed by 7 padding bytes: 3 + 4
			// + 8 + 1 + 7 = 23.
			int bellClass = buffer.getCARD8asInt();
			int bellID = buffer.getCARD8asInt();
			int percent = buffer.getCARD8asInt();
			int pitch = buffer.getCARD16();
			int duration = buffer.getCARD16();
			int name_value = buffer.getCARD32asInt();
			RawATOM name = new RawATOM(name_value);
			int xid = buffer.getCARD32asInt();
			RawWINDOW window = new RawWINDOW(xid);
			// event_only is passed to the record's eventOnly field, which writeBody and encode
			// read back.
			int event_only = buffer.getCARD8asInt();
			buffer.skipPAD8(1);
			buffer.skipPAD8(2);
			buffer.skipPAD8(4);
			xkbBellNotifyEvent = new RawXkbBellNotifyEvent(bellClass, bellID, percent, pitch,
					duration, name, window, event_only);
		} else {
			xkbBellNotifyEvent = null;
		}
		RawXkbActionMessageEvent xkbActionMessageEvent;
		if(xkbType == XkbMinorEventCode.XkbActionMessage.ordinal()) {
			// The action-message block holds a key code, four single-byte fields and an 8-byte
			// message, followed by 10 padding bytes: 5 + 8 + 10 = 23.
			byte keycode_value = buffer.getCARD8asByte();
			RawKEYCODE keycode = new RawKEYCODE(keycode_value);
			int press = buffer.getCARD8asInt();
			int keyEventFollows = buffer.getCARD8asInt();
			int mods = buffer.getCARD8asInt();
			int group = buffer.getCARD8asInt();
			// A new 8-byte array is allocated here and filled from the buffer, so the record keeps
			// its own message bytes. writeBody puts the whole array back, and the body stays 23
			// bytes only while the array still holds 8.
			byte[] message = new byte[8];
			buffer.getLISTofINT8(message);
			buffer.skipPAD8(2);
			buffer.skipPAD8(4);
			buffer.skipPAD8(4);
			xkbActionMessageEvent = new RawXkbActionMessageEvent(
					keycode, press, keyEventFollows, mods, group, message
					);
		} else {
			xkbActionMessageEvent = null;
		}
		RawXkbAccessXNotifyEvent xkbAccessXNotifyEvent;
		if(xkbType == XkbMinorEventCode.XkbAccessXNotify.ordinal()) {
			// The AccessX block holds a key code and three 16-bit values, followed by 16 padding
			// bytes: 1 + 6 + 16 = 23.
			byte keycode_value = buffer.getCARD8asByte();
			RawKEYCODE keycode = new RawKEYCODE(keycode_value);
			// This 16-bit value goes into the record's detail field. writeBody emits it as 2
			// bytes, unlike the event's 1-byte detail that carried xkbType.
			int accessXDetail = buffer.getCARD16();
			int slowKeysDelay = buffer.getCARD16();
			int debounceDelay = buffer.getCARD16();
			buffer.skipPAD8(4);
			buffer.skipPAD8(4);
			buffer.skipPAD8(4);
			buffer.skipPAD8(4);
			xkbAccessXNotifyEvent = new RawXkbAccessXNotifyEvent(
					keycode, accessXDetail, slowKeysDelay, debounceDelay
					);
		} else {
			xkbAccessXNotifyEvent = null;
		}
		RawXkbExtensionDeviceNotifyEvent xkbExtensionDeviceNotifyEvent;
		if(xkbType == XkbMinorEventCode.XkbExtensionDeviceNotify.ordinal()) {
			// The extension-device block starts with 1 padding byte. It then holds three 16-bit
			// values, two 32-bit values, two single-byte button fields and two more 16-bit values,
			// and ends with 2 padding bytes: 1 + 6 + 8 + 2 + 4 + 2 = 23.
			buffer.skipPAD8(1);
			int reason = buffer.getCARD16();
			int ledClass = buffer.getCARD16();
			int ledID = buffer.getCARD16();
			int ledsDefined = buffer.getCARD32asInt();
			int ledState = buffer.getCARD32asInt();
			int firstBtn = buffer.getCARD8asInt();
			int nBtns = buffer.getCARD8asInt();
			int supported = buffer.getCARD16();
			int unsupported = buffer.getCARD16();
			buffer.skipPAD8(2);
			xkbExtensionDeviceNotifyEvent = new RawXkbExtensionDeviceNotifyEvent(
					reason, ledClass, ledID, ledsDefined, ledState,
					firstBtn, nBtns, supported,unsupported
					);
		} else {
			xkbExtensionDeviceNotifyEvent = null;
		}

		// All twelve slots are passed whether they were filled or not. At most one is non-null,
		// and xkbType decides which.
		RawXkbEvent event = new RawXkbEvent(
				clientIndex, sendEvent, sequenceNumber,
				xkbType, time , deviceID,
				newKeyboardNotifyEvent,
				xkbMapNotifyEvent,
				xkbStateNotifyEvent,
				xkbControlsNotifyEvent,
				xkbIndicatorStateNotifyEvent,
				xkbIndicatorMapNotifyEvent,
				xkbNamesNotifyEvent,
				xkbCompatMapNotifyEvent,
				xkbBellNotifyEvent,
				xkbActionMessageEvent,
				xkbAccessXNotifyEvent,
				xkbExtensionDeviceNotifyEvent

				);
		return new XkbEventEnvelope(event, serverIndex);
	}



	/**
	 * Write body.
	 * @param event the event
	 * @param buffer the buffer
	 */
	public static void writeBody(RawXkbEvent event, XByteBuffer buffer) {
		// Writes in the exact order readBody reads: 28 bytes for a recognised type, or only the 5
		// common bytes otherwise. xkbType itself is not written, because readBody takes it from
		// the detail byte outside this body.
		buffer.putCARD32asInt(event.time.value);
		buffer.putCARD8asInt(event.deviceID);

		// Only the sub-event that matches xkbType is dereferenced. It must be non-null, otherwise
		// a NullPointerException is thrown, while the other slots may be null.
		if (event.xkbType == XkbMinorEventCode.XkbNewKeyboardNotify.ordinal()) {
			buffer.putCARD8asInt(event.newKeyboardNotifyEvent.oldDeviceID);

			// Key codes are written from their byte value fields. This matches the getCARD8asByte
			// reads in readBody, so values above 127 keep their bit pattern.
			buffer.putCARD8asByte(event.newKeyboardNotifyEvent.minKeyCode.value);
			buffer.putCARD8asByte(event.newKeyboardNotifyEvent.maxKeyCode.value);
			buffer.putCARD8asByte(event.newKeyboardNotifyEvent.oldMinKeyCode.value);
			buffer.putCARD8asByte(event.newKeyboardNotifyEvent.oldMaxKeyCode.value);

			buffer.putCARD8asInt(event.newKeyboardNotifyEvent.requestMajor);
			buffer.putCARD8asInt(event.newKeyboardNotifyEvent.requestMinor);
			buffer.putCARD16(event.newKeyboardNotifyEvent.changed);
			buffer.putCARD8asInt(event.newKeyboardNotifyEvent.detail);
			// These 13 padding bytes mirror the four skipPAD8 calls in readBody. Keeping the same
			// total keeps the block at 23 bytes.
			buffer.putPAD8(1);
			buffer.putPAD8(4);
			buffer.putPAD8(4);
			buffer.putPAD8(4);
		}
		if (event.xkbType == XkbMinorEventCode.XkbMapNotify.ordinal()) {
			buffer.putCARD8asInt(event.xkbMapNotifyEvent.ptrBtnActions);
			// The part set is written as a short, the counterpart of getCARD16asShort in readBody.
			buffer.putCARD16asShort(event.xkbMapNotifyEvent.changed.value);

			buffer.putCARD8asByte(event.xkbMapNotifyEvent.minKeyCode.value);
			buffer.putCARD8asByte(event.xkbMapNotifyEvent.maxKeyCode.value);
			buffer.putCARD8asInt(event.xkbMapNotifyEvent.firstType);
			buffer.putCARD8asInt(event.xkbMapNotifyEvent.nTypes);
			buffer.putCARD8asByte(event.xkbMapNotifyEvent.firstKeySym.value);
			buffer.putCARD8asInt(event.xkbMapNotifyEvent.nKeySyms);
			buffer.putCARD8asByte(event.xkbMapNotifyEvent.firstKeyAct.value);
			buffer.putCARD8asInt(event.xkbMapNotifyEvent.nKeyActs);
			buffer.putCARD8asByte(event.xkbMapNotifyEvent.firstKeyBehavior.value);
			buffer.putCARD8asInt(event.xkbMapNotifyEvent.nKeyBehaviors);
			buffer.putCARD8asByte(event.xkbMapNotifyEvent.firstKeyExplicit.value);
			buffer.putCARD8asInt(event.xkbMapNotifyEvent.nKeyExplicit);
			buffer.putCARD8asByte(event.xkbMapNotifyEvent.firstModMapKey.value);
			buffer.putCARD8asInt(event.xkbMapNotifyEvent.nModMapKeys);
			buffer.putCARD8asByte(event.xkbMapNotifyEvent.firstVModMapKey.value);
			buffer.putCARD8asInt(event.xkbMapNotifyEvent.nVModMapKeys);
			buffer.putCARD16(event.xkbMapNotifyEvent.virtualMods);
			buffer.putPAD8(2);
		}

		if (event.xkbType == XkbMinorEventCode.XkbStateNotify.ordinal()) {
			// No padding is written for the state block, because its fields alone fill the 23
			// bytes.
			buffer.putCARD8asByte(event.xkbStateNotifyEvent.mods.value);
			buffer.putCARD8asByte(event.xkbStateNotifyEvent.baseMods.value);
			buffer.putCARD8asByte(event.xkbStateNotifyEvent.latchedMods.value);
			buffer.putCARD8asByte(event.xkbStateNotifyEvent.lockedMods.value);
			buffer.putCARD8asInt(event.xkbStateNotifyEvent.group);
			// The two group values are written signed, matching the getINT16asInt reads in
			// readBody.
			buffer.putINT16asInt(event.xkbStateNotifyEvent.baseGroup);
			buffer.putINT16asInt(event.xkbStateNotifyEvent.latchedGroup);
			buffer.putCARD8asInt(event.xkbStateNotifyEvent.lockedGroup);
			buffer.putCARD8asByte(event.xkbStateNotifyEvent.compatState.value);
			buffer.putCARD8asByte(event.xkbStateNotifyEvent.grabMods.value);
			buffer.putCARD8asByte(event.xkbStateNotifyEvent.compatGrabMods.value);
			buffer.putCARD8asByte(event.xkbStateNotifyEvent.lookupMods.value);
			buffer.putCARD8asByte(event.xkbStateNotifyEvent.compatLookupMods.value);
			buffer.putCARD16(event.xkbStateNotifyEvent.ptrBtnState.value);
			buffer.putCARD16(event.xkbStateNotifyEvent.changed.value);

			buffer.putCARD8asByte(event.xkbStateNotifyEvent.keycode.value);

			buffer.putCARD8asInt(event.xkbStateNotifyEvent.eventType);
			buffer.putCARD8asInt(event.xkbStateNotifyEvent.requestMajor);
			buffer.putCARD8asInt(event.xkbStateNotifyEvent.requestMinor);

		}

		if (event.xkbType == XkbMinorEventCode.XkbControlsNotify.ordinal()) {
			buffer.putCARD8asInt(event.xkbControlsNotifyEvent.numGroups);
			// With these 2 padding bytes, the first 32-bit mask begins 8 bytes into the body: time
			// at 0, device at 4, group count at 5, padding at 6 and 7.
			buffer.putPAD8(2);
			buffer.putCARD32asInt(event.xkbControlsNotifyEvent.changedControls);
			buffer.putCARD32asInt(event.xkbControlsNotifyEvent.enabledControls);
			buffer.putCARD32asInt(event.xkbControlsNotifyEvent.enabledControlChanges);
			buffer.putCARD8asByte(event.xkbControlsNotifyEvent.keycode.value);
			buffer.putCARD8asInt(event.xkbControlsNotifyEvent.eventType);
			buffer.putCARD8asInt(event.xkbControlsNotifyEvent.requestMajor);

			buffer.putCARD8asInt(event.xkbControlsNotifyEvent.requestMinor);
			// These trailing 4 bytes bring the controls block to 23. readBody skips the same 4
			// after requestMinor.
			buffer.putPAD8(4);

		}

		// The leading padding is written as 1 byte and then 2 bytes, mirroring readBody, so state
		// lands 8 bytes into the body and changed lands at 12.
		if (event.xkbType == XkbMinorEventCode.XkbIndicatorStateNotify.ordinal()) {
			buffer.putPAD8(1);
			buffer.putPAD8(2);
			buffer.putCARD32asInt(event.xkbIndicatorStateNotifyEvent.state);
			buffer.putCARD32asInt(event.xkbIndicatorStateNotifyEvent.changed);
			buffer.putPAD8(4);
			buffer.putPAD8(4);
			buffer.putPAD8(4);

		}

		if (event.xkbType == XkbMinorEventCode.XkbIndicatorMapNotify.ordinal()) {

			// This branch is identical to the indicator-state branch except that it reads the map
			// slot. Both must stay in step with the shared layout in readBody.
			buffer.putPAD8(1);
			buffer.putPAD8(2);
			buffer.putCARD32asInt(event.xkbIndicatorMapNotifyEvent.state);
			buffer.putCARD32asInt(event.xkbIndicatorMapNotifyEvent.changed);
			buffer.putPAD8(4);
			buffer.putPAD8(4);
			buffer.putPAD8(4);

		}

		if (event.xkbType == XkbMinorEventCode.XkbNamesNotify.ordinal()) {

			// The first padding byte puts the 16-bit changed mask 6 bytes into the body, right
			// after the device id at 4 and the pad at 5.
			buffer.putPAD8(1);
			buffer.putCARD16(event.xkbNamesNotifyEvent.changed);
			buffer.putCARD8asInt(event.xkbNamesNotifyEvent.firstType);
			buffer.putCARD8asInt(event.xkbNamesNotifyEvent.nTypes);
			buffer.putCARD8asInt(event.xkbNamesNotifyEvent.firstLevelName);
			buffer.putCARD8asInt(event.xkbNamesNotifyEvent.nLevelNames);

			buffer.putPAD8(1);
			buffer.putCARD8asInt(event.xkbNamesNotifyEvent.nRadioGroups);
			buffer.putCARD8asInt(event.xkbNamesNotifyEvent.nAliases);
			buffer.putCARD8asInt(event.xkbNamesNotifyEvent.changedGroupNames);
			buffer.putCARD16(event.xkbNamesNotifyEvent.changedVirtualMods);
			buffer.putCARD8asInt(event.xkbNamesNotifyEvent.firstKey);
			buffer.putCARD8asInt(event.xkbNamesNotifyEvent.nKeys);
			buffer.putCARD32asInt(event.xkbNamesNotifyEvent.changedIndicators);
			buffer.putPAD8(4);

		}

		if (event.xkbType == XkbMinorEventCode.XkbCompatMapNotify.ordinal()) {

			// Only 7 bytes of compat-map fields are written. The 16 padding bytes after them keep
			// the block at 23.
			buffer.putCARD8asInt(event.xkbCompatMapNotifyEvent.changedGroups);
			buffer.putCARD16(event.xkbCompatMapNotifyEvent.firstSI);
			buffer.putCARD16(event.xkbCompatMapNotifyEvent.nSI);
			buffer.putCARD16(event.xkbCompatMapNotifyEvent.nTotalSI);
			buffer.putPAD8(4);
			buffer.putPAD8(4);
			buffer.putPAD8(4);
			buffer.putPAD8(4);
		}

		if (event.xkbType == XkbMinorEventCode.XkbBellNotify.ordinal()) {

			// Fields go out in readBody order. The atom lands 12 bytes into the body and the
			// window id lands at 16, and both begin on 4-byte boundaries.
			buffer.putCARD8asInt(event.xkbBellNotifyEvent.bellClass);
			buffer.putCARD8asInt(event.xkbBellNotifyEvent.bellID);
			buffer.putCARD8asInt(event.xkbBellNotifyEvent.percent);
			buffer.putCARD16(event.xkbBellNotifyEvent.pitch);
			buffer.putCARD16(event.xkbBellNotifyEvent.duration);
			buffer.putCARD32asInt(event.xkbBellNotifyEvent.name.value);
			buffer.putCARD32asInt(event.xkbBellNotifyEvent.window.xid);
			buffer.putCARD8asInt(event.xkbBellNotifyEvent.eventOnly);
			buffer.putPAD8(1);
			buffer.putPAD8(2);
			buffer.putPAD8(4);
		}

		if (event.xkbType == XkbMinorEventCode.XkbActionMessage.ordinal()) {
			buffer.putCARD8asByte(event.xkbActionMessageEvent.keycode.value);
			buffer.putCARD8asInt(event.xkbActionMessageEvent.press);
			buffer.putCARD8asInt(event.xkbActionMessageEvent.keyEventFollows);
			buffer.putCARD8asInt(event.xkbActionMessageEvent.mods);
			buffer.putCARD8asInt(event.xkbActionMessageEvent.group);

			// The message is written at whatever length it has. The 10 padding bytes after it
			// assume it holds 8 bytes, so that the body comes to 28.
			buffer.putLISTofINT8(event.xkbActionMessageEvent.message);
			buffer.putPAD8(2);
			buffer.putPAD8(4);
			buffer.putPAD8(4);
		}
		if (event.xkbType == XkbMinorEventCode.XkbAccessXNotify.ordinal()) {
			// The AccessX detail is written as 16 bits, and the 16 padding bytes after the three
			// 16-bit values match the four skips in readBody.
			buffer.putCARD8asByte(event.xkbAccessXNotifyEvent.keycode.value);
			buffer.putCARD16(event.xkbAccessXNotifyEvent.detail);
			buffer.putCARD16(event.xkbAccessXNotifyEvent.slowKeysDelay);
			buffer.putCARD16(event.xkbAccessXNotifyEvent.debounceDelay);
			buffer.putPAD8(4);
			buffer.putPAD8(4);
			buffer.putPAD8(4);
			buffer.putPAD8(4);
		}
		if (event.xkbType == XkbMinorEventCode.XkbExtensionDeviceNotify.ordinal()) {

			buffer.putPAD8(1);
			// The single padding byte before reason places the three 16-bit values at body offsets
			// 6, 8 and 10, ahead of the two 32-bit values at 12 and 16.
			buffer.putCARD16(event.xkbExtensionDeviceNotifyEvent.reason);
			buffer.putCARD16(event.xkbExtensionDeviceNotifyEvent.ledClass);
			buffer.putCARD16(event.xkbExtensionDeviceNotifyEvent.ledID);
			buffer.putCARD32asInt(event.xkbExtensionDeviceNotifyEvent.ledsDefined);
			buffer.putCARD32asInt(event.xkbExtensionDeviceNotifyEvent.ledState);
			buffer.putCARD8asInt(event.xkbExtensionDeviceNotifyEvent.firstBtn);
			buffer.putCARD8asInt(event.xkbExtensionDeviceNotifyEvent.nBtns);
			buffer.putCARD16(event.xkbExtensionDeviceNotifyEvent.supported);
			buffer.putCARD16(event.xkbExtensionDeviceNotifyEvent.unsupported);
			buffer.putPAD8(2);

		}
	}

    /**
     * Decode.
     *
     * @param serverIndex the server index
     * @param sendEvent the send event
     * @param sequenceNumber the sequence number
     * @param clientCache the client cache
     * @param buffer the buffer
     * @return the xkb event envelope
     */
    public static XkbEventEnvelope decode(int serverIndex, boolean sendEvent,
            long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Reads values in the order encode writes them, from a compressed stream that carries no
        // padding at all. The minor type is read as an XkbMinorEventCode enum value rather than
        // taken from a detail byte, and it selects the block that follows.
        int xkbType = buffer.decodeENUMasInt(XkbMinorEventCode.class);
        // The time passes through the timestamp cache that is shared in commonCache, so it must be
        // decoded at the same point in the sequence where encode coded it.
        int time_value = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        RawTIMESTAMP time = new RawTIMESTAMP(time_value);
        // The device id is a plain 8-bit value with no cache, the counterpart of encodeCARD8asInt.
        int deviceID = buffer.decodeCARD8asInt();

        RawXkbNewKeyboardNotifyEvent newKeyboardNotifyEvent;
        if (xkbType == XkbMinorEventCode.XkbNewKeyboardNotify.ordinal()) {
            // The key codes in this block go through caches looked up by a field-path string.
            // encode must use the identical string and arguments, or the two sides would consult
            // different caches and disagree.
            int oldDeviceID = buffer.decodeCARD8asInt();

            byte minKeyCode_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.newKeyboardNotifyEvent.minKeyCode.value", 8),
                    8);
            RawKEYCODE minKeyCode = new RawKEYCODE(minKeyCode_value);

            byte maxKeyCode_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.newKeyboardNotifyEvent.maxKeyCode.value", 8),
                    8);
            RawKEYCODE maxKeyCode = new RawKEYCODE(maxKeyCode_value);

            byte oldMinKeyCode_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.newKeyboardNotifyEvent.oldMinKeyCode.value", 8),
                    8);
            RawKEYCODE oldMinKeyCode = new RawKEYCODE(oldMinKeyCode_value);

            byte oldMaxKeyCode_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.newKeyboardNotifyEvent.oldMaxKeyCode.value", 8),
                    8);
            RawKEYCODE oldMaxKeyCode = new RawKEYCODE(oldMaxKeyCode_value);

            int requestMajor = buffer.decodeCARD8asInt();
            int requestMinor = buffer.decodeCARD8asInt();
            // changed is a plain 16-bit value in this block and uses no cache, unlike the state
            // block's 16-bit sets.
            int changed = buffer.decodeCARD16();
            int notifyDetail = buffer.decodeCARD8asInt();
            newKeyboardNotifyEvent = new RawXkbNewKeyboardNotifyEvent(oldDeviceID, minKeyCode, maxKeyCode,
                    oldMinKeyCode, oldMaxKeyCode, requestMajor, requestMinor, changed, notifyDetail);
        } else {
            newKeyboardNotifyEvent = null;
        }

        RawXkbMapNotifyEvent xkbMapNotifyEvent;
        if (xkbType == XkbMinorEventCode.XkbMapNotify.ordinal()) {
            int ptrBtnActions = buffer.decodeCARD8asInt();
            // changed is decoded as a short, the counterpart of encodeCARD16asShort in encode.
            short changed_value = buffer.decodeCARD16asShort();
            RawSETofMapPart changed = new RawSETofMapPart(changed_value);

            byte minKeyCode_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.minKeyCode.value", 8),
                    8);
            RawKEYCODE minKeyCode = new RawKEYCODE(minKeyCode_value);

            byte maxKeyCode_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.maxKeyCode.value", 8),
                    8);
            RawKEYCODE maxKeyCode = new RawKEYCODE(maxKeyCode_value);

            int firstType = buffer.decodeCARD8asInt();
            int nTypes = buffer.decodeCARD8asInt();

            // firstKeySym uses its own named byte cache, like every other first field of this
            // block, so each key-code field keeps separate cached values.
            byte firstKeySym_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.firstKeySym.value", 8),
                    8);
            RawKEYCODE firstKeySym = new RawKEYCODE(firstKeySym_value);

            int nKeySyms = buffer.decodeCARD8asInt();

            byte firstKeyAct_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.firstKeyAct.value", 8),
                    8);
            RawKEYCODE firstKeyAct = new RawKEYCODE(firstKeyAct_value);

            int nKeyActs = buffer.decodeCARD8asInt();

            byte firstKeyBehavior_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.firstKeyBehavior.value", 8),
                    8);
            RawKEYCODE firstKeyBehavior = new RawKEYCODE(firstKeyBehavior_value);

            int nKeyBehaviors = buffer.decodeCARD8asInt();

            byte firstKeyExplicit_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.firstKeyExplicit.value", 8),
                    8);
            RawKEYCODE firstKeyExplicit = new RawKEYCODE(firstKeyExplicit_value);

            int nKeyExplicit = buffer.decodeCARD8asInt();

            byte firstModMapKey_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.firstModMapKey.value", 8),
                    8);
            RawKEYCODE firstModMapKey = new RawKEYCODE(firstModMapKey_value);

            int nModMapKeys = buffer.decodeCARD8asInt();

            byte firstVModMapKey_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.firstVModMapKey.value", 8),
                    8);
            RawKEYCODE firstVModMapKey = new RawKEYCODE(firstVModMapKey_value);

            // The counts between the key codes use no cache. Only the key-code fields draw on the
            // named caches.
            int nVModMapKeys =  buffer.decodeCARD8asInt();
            int virtualMods = buffer.decodeCARD16();
            xkbMapNotifyEvent = new RawXkbMapNotifyEvent(ptrBtnActions, changed,
                    minKeyCode, maxKeyCode, firstType, nTypes, firstKeySym, nKeySyms,
                    firstKeyAct, nKeyActs, firstKeyBehavior, nKeyBehaviors, firstKeyExplicit,
                    nKeyExplicit, firstModMapKey, nModMapKeys, firstVModMapKey,
                    nVModMapKeys, virtualMods
                    );
        } else {
            xkbMapNotifyEvent = null;
        }

        RawXkbStateNotifyEvent xkbStateNotifyEvent;
        if (xkbType == XkbMinorEventCode.XkbStateNotify.ordinal()) {
            // The nine modifier masks in this block are coded as plain bytes without caches, while
            // ptrBtnState, changed and keycode below use named caches.
            byte mods_value = buffer.decodeCARD8asByte();
            RawKEY_MASK mods = new RawKEY_MASK(mods_value);

            byte baseMods_value = buffer.decodeCARD8asByte();
            RawKEY_MASK baseMods = new RawKEY_MASK(baseMods_value);

            byte latchedMods_value = buffer.decodeCARD8asByte();
            RawKEY_MASK latchedMods = new RawKEY_MASK(latchedMods_value);

            byte lockedMods_value = buffer.decodeCARD8asByte();
            RawKEY_MASK lockedMods = new RawKEY_MASK(lockedMods_value);

            int group = buffer.decodeCARD8asInt();
            // The two group values are decoded as signed 16-bit values, matching encodeINT16asInt
            // in encode.
            int baseGroup = buffer.decodeINT16asInt();
            int latchedGroup = buffer.decodeINT16asInt();
            int lockedGroup = buffer.decodeCARD8asInt();

            byte compatState_value = buffer.decodeCARD8asByte();
            RawKEY_MASK compatState = new RawKEY_MASK(compatState_value);

            byte grabMods_value = buffer.decodeCARD8asByte();
            RawKEY_MASK grabMods = new RawKEY_MASK(grabMods_value);

            byte compatGrabMods_value = buffer.decodeCARD8asByte();
            RawKEY_MASK compatGrabMods = new RawKEY_MASK(compatGrabMods_value);

            byte lookupMods_value = buffer.decodeCARD8asByte();
            RawKEY_MASK lookupMods = new RawKEY_MASK(lookupMods_value);

            byte compatLookupMods_value = buffer.decodeCARD8asByte();
            RawKEY_MASK compatLookupMods = new RawKEY_MASK(compatLookupMods_value);

            // The two 16-bit sets use short caches keyed by their field path, and encode passes
            // identical keys and arguments. Renaming a key on only one side breaks decoding from
            // this point on.
            int ptrBtnState_value =	buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawXkbEvent.xkbStateNotifyEvent.ptrBtnState.value", 8),
                    16);
            RawSETofKEY_MASK ptrBtnState = new RawSETofKEY_MASK(ptrBtnState_value);
            int changed_value = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawXkbEvent.xkbStateNotifyEvent.changed.value", 8),
                    16);
            RawSETofStatePart changed = new RawSETofStatePart(changed_value);

            byte keycode_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.xkbStateNotifyEvent.keycode.value", 8),
                    8);
            RawKEYCODE keycode = new RawKEYCODE(keycode_value);

            // eventType is coded here as an EventCode enum value, while readBody and writeBody
            // carry the same number as a plain byte.
            int eventType = buffer.decodeENUMasInt(EventCode.class);
            int requestMajor = buffer.decodeCARD8asInt();
            int requestMinor = buffer.decodeCARD8asInt();

            xkbStateNotifyEvent = new RawXkbStateNotifyEvent(mods, baseMods, latchedMods,
                    lockedMods, group, baseGroup, latchedGroup, lockedGroup, compatState,
                    grabMods, compatGrabMods, lookupMods, compatLookupMods, ptrBtnState,
                    changed, keycode, eventType, requestMajor, requestMinor
                    );
        } else {
            xkbStateNotifyEvent = null;
        }

        RawXkbControlsNotifyEvent xkbControlsNotifyEvent;
        if(xkbType == XkbMinorEventCode.XkbControlsNotify.ordinal()) {
            // The controls fields are decoded in encode order. The padding that readBody skips
            // after numGroups and at the end has no counterpart in the stream.
            int numGroups = buffer.decodeCARD8asInt();
            int changedControls = buffer.decodeCARD32asInt();
            int enabledControls = buffer.decodeCARD32asInt();
            int enabledControlChanges = buffer.decodeCARD32asInt();
            byte keycode_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.xkbControlsNotifyEvent.keycode.value", 8),
                    8);
            RawKEYCODE keycode= new RawKEYCODE(keycode_value);
            // Unlike in the state block, eventType here is a plain 8-bit value, matching
            // encodeCARD8asInt in encode.
            int eventType = buffer.decodeCARD8asInt();
            int requestMajor = buffer.decodeCARD8asInt();
            int requestMinor = buffer.decodeCARD8asInt();

            xkbControlsNotifyEvent = new RawXkbControlsNotifyEvent(numGroups, changedControls,
                    enabledControls, enabledControlChanges, keycode, eventType, requestMajor,
                    requestMinor
                    );
        }
        else {
            xkbControlsNotifyEvent = null;
        }

        RawXkbIndicatorNotifyEvent xkbIndicatorStateNotifyEvent;
        if(xkbType == XkbMinorEventCode.XkbIndicatorStateNotify.ordinal()) {
            // Only the two masks are coded. All 15 padding bytes of the plain layout, 3 before the
            // masks and 12 after, are left out.
            int state = buffer.decodeCARD32asInt();
            int changed = buffer.decodeCARD32asInt();
            xkbIndicatorStateNotifyEvent = new RawXkbIndicatorNotifyEvent(state,changed);

        } else {
            xkbIndicatorStateNotifyEvent = null;
        }
        RawXkbIndicatorNotifyEvent xkbIndicatorMapNotifyEvent;
        if(xkbType == XkbMinorEventCode.XkbIndicatorMapNotify.ordinal()) {
            int state = buffer.decodeCARD32asInt();
            int changed = buffer.decodeCARD32asInt();
            xkbIndicatorMapNotifyEvent = new RawXkbIndicatorNotifyEvent(state,changed);

        } else {
            xkbIndicatorMapNotifyEvent = null;
        }

        RawXkbNamesNotifyEvent xkbNamesNotifyEvent;
        if(xkbType == XkbMinorEventCode.XkbNamesNotify.ordinal()) {
            // Both padding bytes of the plain names layout are absent, so the fields follow one
            // another directly from changed to changedIndicators.
            int changed = buffer.decodeCARD16();
            int firstType = buffer.decodeCARD8asInt();
            int nTypes = buffer.decodeCARD8asInt();
            int firstLevelName = buffer.decodeCARD8asInt();
            int nLevelNames = buffer.decodeCARD8asInt();
            int nRadioGroups = buffer.decodeCARD8asInt();
            int nAliases = buffer.decodeCARD8asInt();
            int changedGroupNames = buffer.decodeCARD8asInt();
            int changedVirtualMods = buffer.decodeCARD16();
            int firstKey = buffer.decodeCARD8asInt();
            int nKeys = buffer.decodeCARD8asInt();
            int changedIndicators = buffer.decodeCARD32asInt();

            xkbNamesNotifyEvent = new RawXkbNamesNotifyEvent(changed, firstType, nTypes, firstLevelName,
                    nLevelNames, nRadioGroups, nAliases, changedGroupNames, changedVirtualMods, firstKey,
                    nKeys, changedIndicators);
        } else {
            xkbNamesNotifyEvent = null;
        }


        RawXkbCompatMapNotifyEvent xkbCompatMapNotifyEvent;
        if (xkbType == XkbMinorEventCode.XkbCompatMapNotify.ordinal()) {
            // Only the changed groups and the three SI values are coded. The 16 trailing padding
            // bytes of the plain layout are left out.
            int changedGroups = buffer.decodeCARD8asInt();
            int firstSI = buffer.decodeCARD16();
            int nSI = buffer.decodeCARD16();
            int nTotalSI = buffer.decodeCARD16();
            xkbCompatMapNotifyEvent = new RawXkbCompatMapNotifyEvent(changedGroups, firstSI, nSI , nTotalSI);
        } else {
            xkbCompatMapNotifyEvent = null;
        }

        RawXkbBellNotifyEvent xkbBellNotifyEvent;
        if (xkbType == XkbMinorEventCode.XkbBellNotify.ordinal()) {
            int bellClass = buffer.decodeCARD8asInt();
            int bellID = buffer.decodeCARD8asInt();
            int percent = buffer.decodeCARD8asInt();
            int pitch = buffer.decodeCARD16();
            int duration = buffer.decodeCARD16();
            // The atom goes through an int cache named for this field. encode obtains it with the
            // same name and arguments 0 and 7 and codes it with 32 and 7, so both sides must
            // change together.
            int name_value = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbEvent.xkbBellNotifyEvent.name.value", 0, 7),
                    32, 7);
            RawATOM name = new RawATOM(name_value);
            // A leading flag bit tells whether the window id needs all 32 bits or fits in 29.
            int xid;
            // The flag is read before the window cache is touched, so the decoder uses the same
            // width the encoder chose. Both widths draw on the same windowCache.
            if (buffer.readLowOrderNBits(1) == 1){
                xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
            } else {
                xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
            }
            RawWINDOW window = new RawWINDOW(xid);
            // event_only is a plain 8-bit value and is the last field of the bell block in the
            // stream.
            int event_only = buffer.decodeCARD8asInt();
            xkbBellNotifyEvent = new RawXkbBellNotifyEvent(bellClass, bellID, percent, pitch,
                    duration, name, window, event_only);
        } else {
            xkbBellNotifyEvent = null;
        }
        RawXkbActionMessageEvent xkbActionMessageEvent;
        if (xkbType == XkbMinorEventCode.XkbActionMessage.ordinal()) {
            // The key code uses a cache named for the action-message block, and encode looks it up
            // under the identical string.
            byte keycode_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.xkbActionMessageEvent.keycode.value", 8),
                    8);
            RawKEYCODE keycode = new RawKEYCODE(keycode_value);
            // press and keyEventFollows are coded as XBoolean enum values, whereas readBody and
            // writeBody treat them as plain bytes.
            int press = buffer.decodeENUMasInt(XBoolean.class);
            int keyEventFollows = buffer.decodeENUMasInt(XBoolean.class);
            int mods = buffer.decodeCARD8asInt();
            int group = buffer.decodeCARD8asInt();
            // Exactly 8 message bytes are read, the same length that readBody uses, so encode must
            // supply an 8-byte array to stay in step.
            byte[] message = buffer.decodeLISTofINT8(8);
            xkbActionMessageEvent = new RawXkbActionMessageEvent(
                    keycode, press, keyEventFollows, mods, group, message
                    );
        } else {
            xkbActionMessageEvent = null;
        }
        RawXkbAccessXNotifyEvent xkbAccessXNotifyEvent;
        if (xkbType == XkbMinorEventCode.XkbAccessXNotify.ordinal()) {
            byte keycode_value = buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbEvent.xkbAccessXNotifyEvent.keycode.value", 8),
                    8);
            RawKEYCODE keycode = new RawKEYCODE(keycode_value);
            // In the stream, detail follows the cached key code as a plain 16-bit value, as do the
            // two delays.
            int detail = buffer.decodeCARD16();
            int slowKeysDelay = buffer.decodeCARD16();
            int debounceDelay = buffer.decodeCARD16();
            xkbAccessXNotifyEvent = new RawXkbAccessXNotifyEvent(
                    keycode, detail, slowKeysDelay, debounceDelay
                    );
        } else {
            xkbAccessXNotifyEvent = null;
        }
        RawXkbExtensionDeviceNotifyEvent xkbExtensionDeviceNotifyEvent;
        if (xkbType == XkbMinorEventCode.XkbExtensionDeviceNotify.ordinal()) {
            // The padding bytes of the plain layout, 1 before reason and 2 at the end, are absent
            // here.
            int reason = buffer.decodeCARD16();
            int ledClass = buffer.decodeCARD16();
            int ledID = buffer.decodeCARD16();
            int ledsDefined = buffer.decodeCARD32asInt();
            int ledState = buffer.decodeCARD32asInt();
            int firstBtn = buffer.decodeCARD8asInt();
            int nBtns = buffer.decodeCARD8asInt();
            int supported = buffer.decodeCARD16();
            int unsupported = buffer.decodeCARD16();
            xkbExtensionDeviceNotifyEvent = new RawXkbExtensionDeviceNotifyEvent(
                    reason, ledClass, ledID, ledsDefined, ledState,
                    firstBtn, nBtns, supported,unsupported);
        } else {
            xkbExtensionDeviceNotifyEvent = null;
        }

        // The client index comes from clientCache, whereas readBody receives it as an argument.
        // Every slot is passed, and at most one is non-null.
        RawXkbEvent event = new RawXkbEvent(
                clientCache.index, sendEvent, sequenceNumber,
                xkbType, time , deviceID,
                newKeyboardNotifyEvent,
                xkbMapNotifyEvent,
                xkbStateNotifyEvent,
                xkbControlsNotifyEvent,
                xkbIndicatorStateNotifyEvent,
                xkbIndicatorMapNotifyEvent,
                xkbNamesNotifyEvent,
                xkbCompatMapNotifyEvent,
                xkbBellNotifyEvent,
                xkbActionMessageEvent,
                xkbAccessXNotifyEvent,
                xkbExtensionDeviceNotifyEvent

                );
        return new XkbEventEnvelope(event, serverIndex);
    }

    /**
     * Encode.
     *
     * @param event the event
     * @param clientCache the client cache
     * @param buffer the buffer
     */
    public static void encode(RawXkbEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Emits values in the order decode reads them and skips all padding. No length is written,
        // so the decoder relies entirely on this enum-coded minor type to know which block
        // follows.
        buffer.encodeENUMasInt(event.xkbType, XkbMinorEventCode.class);
        // The time is coded through the shared timestamp cache at 32 bits, the counterpart of the
        // first cached read in decode.
        buffer.encodeCARD32asInt(event.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
        buffer.encodeCARD8asInt(event.deviceID);

        // As in writeBody, only the sub-event that matches xkbType is read, and it must be
        // non-null.
        if (event.xkbType == XkbMinorEventCode.XkbNewKeyboardNotify.ordinal()) {
            buffer.encodeCARD8asInt(event.newKeyboardNotifyEvent.oldDeviceID);

            // Each key code is coded with a byte cache named by its field path. The strings here
            // must match those in decode character for character.
            buffer.encodeCARD8asByte(event.newKeyboardNotifyEvent.minKeyCode.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.newKeyboardNotifyEvent.minKeyCode.value", 8), 8);
            buffer.encodeCARD8asByte(event.newKeyboardNotifyEvent.maxKeyCode.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.newKeyboardNotifyEvent.maxKeyCode.value", 8), 8);
            buffer.encodeCARD8asByte(event.newKeyboardNotifyEvent.oldMinKeyCode.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.newKeyboardNotifyEvent.oldMinKeyCode.value", 8), 8);
            buffer.encodeCARD8asByte(event.newKeyboardNotifyEvent.oldMaxKeyCode.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.newKeyboardNotifyEvent.oldMaxKeyCode.value", 8), 8);

            buffer.encodeCARD8asInt(event.newKeyboardNotifyEvent.requestMajor);
            buffer.encodeCARD8asInt(event.newKeyboardNotifyEvent.requestMinor);
            // changed and the surrounding request bytes use no cache, mirroring the plain reads in
            // decode.
            buffer.encodeCARD16(event.newKeyboardNotifyEvent.changed);
            buffer.encodeCARD8asInt(event.newKeyboardNotifyEvent.detail);
        }
        if (event.xkbType == XkbMinorEventCode.XkbMapNotify.ordinal()) {
            buffer.encodeCARD8asInt(event.xkbMapNotifyEvent.ptrBtnActions);
            // The part set is coded as a short, mirroring decodeCARD16asShort.
            buffer.encodeCARD16asShort(event.xkbMapNotifyEvent.changed.value);

            buffer.encodeCARD8asByte(event.xkbMapNotifyEvent.minKeyCode.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.minKeyCode.value", 8), 8);
            buffer.encodeCARD8asByte(event.xkbMapNotifyEvent.maxKeyCode.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.maxKeyCode.value", 8), 8);
            buffer.encodeCARD8asInt(event.xkbMapNotifyEvent.firstType);
            buffer.encodeCARD8asInt(event.xkbMapNotifyEvent.nTypes);
            buffer.encodeCARD8asByte(event.xkbMapNotifyEvent.firstKeySym.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.firstKeySym.value", 8), 8);
            buffer.encodeCARD8asInt(event.xkbMapNotifyEvent.nKeySyms);
            buffer.encodeCARD8asByte(event.xkbMapNotifyEvent.firstKeyAct.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.firstKeyAct.value", 8), 8);
            buffer.encodeCARD8asInt(event.xkbMapNotifyEvent.nKeyActs);
            buffer.encodeCARD8asByte(event.xkbMapNotifyEvent.firstKeyBehavior.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.firstKeyBehavior.value", 8), 8);
            buffer.encodeCARD8asInt(event.xkbMapNotifyEvent.nKeyBehaviors);
            buffer.encodeCARD8asByte(event.xkbMapNotifyEvent.firstKeyExplicit.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.firstKeyExplicit.value", 8), 8);
            buffer.encodeCARD8asInt(event.xkbMapNotifyEvent.nKeyExplicit);
            buffer.encodeCARD8asByte(event.xkbMapNotifyEvent.firstModMapKey.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.firstModMapKey.value", 8), 8);
            buffer.encodeCARD8asInt(event.xkbMapNotifyEvent.nModMapKeys);
            buffer.encodeCARD8asByte(event.xkbMapNotifyEvent.firstVModMapKey.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.xkbMapNotifyEvent.firstVModMapKey.value", 8), 8);
            buffer.encodeCARD8asInt(event.xkbMapNotifyEvent.nVModMapKeys);
            buffer.encodeCARD16(event.xkbMapNotifyEvent.virtualMods);
        }

        if (event.xkbType == XkbMinorEventCode.XkbStateNotify.ordinal()) {
            // The modifier masks are coded as plain bytes, while the two 16-bit sets and the key
            // code below use named caches.
            buffer.encodeCARD8asByte(event.xkbStateNotifyEvent.mods.value);
            buffer.encodeCARD8asByte(event.xkbStateNotifyEvent.baseMods.value);
            buffer.encodeCARD8asByte(event.xkbStateNotifyEvent.latchedMods.value);
            buffer.encodeCARD8asByte(event.xkbStateNotifyEvent.lockedMods.value);
            buffer.encodeCARD8asInt(event.xkbStateNotifyEvent.group);
            buffer.encodeINT16asInt(event.xkbStateNotifyEvent.baseGroup);
            buffer.encodeINT16asInt(event.xkbStateNotifyEvent.latchedGroup);
            buffer.encodeCARD8asInt(event.xkbStateNotifyEvent.lockedGroup);
            buffer.encodeCARD8asByte(event.xkbStateNotifyEvent.compatState.value);
            buffer.encodeCARD8asByte(event.xkbStateNotifyEvent.grabMods.value);
            buffer.encodeCARD8asByte(event.xkbStateNotifyEvent.compatGrabMods.value);
            buffer.encodeCARD8asByte(event.xkbStateNotifyEvent.lookupMods.value);
            buffer.encodeCARD8asByte(event.xkbStateNotifyEvent.compatLookupMods.value);
            // ptrBtnState and changed use short caches keyed by field path, with the same
            // arguments that decode passes.
            buffer.encodeCARD16(event.xkbStateNotifyEvent.ptrBtnState.value,
                    clientCache.responseCache.getShortCache("RawXkbEvent.xkbStateNotifyEvent.ptrBtnState.value", 8), 16);
            buffer.encodeCARD16(event.xkbStateNotifyEvent.changed.value,
                    clientCache.responseCache.getShortCache("RawXkbEvent.xkbStateNotifyEvent.changed.value", 8), 16);

            buffer.encodeCARD8asByte(event.xkbStateNotifyEvent.keycode.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.xkbStateNotifyEvent.keycode.value", 8), 8);

            // The state block's eventType is coded as an EventCode enum value, and decode reads it
            // the same way.
            buffer.encodeENUMasInt(event.xkbStateNotifyEvent.eventType, EventCode.class);
            buffer.encodeCARD8asInt(event.xkbStateNotifyEvent.requestMajor);
            buffer.encodeCARD8asInt(event.xkbStateNotifyEvent.requestMinor);

        }

        if (event.xkbType == XkbMinorEventCode.XkbControlsNotify.ordinal()) {
            // The controls block is coded without its 6 padding bytes, and only the key code goes
            // through a cache.
            buffer.encodeCARD8asInt(event.xkbControlsNotifyEvent.numGroups);
            buffer.encodeCARD32asInt(event.xkbControlsNotifyEvent.changedControls);
            buffer.encodeCARD32asInt(event.xkbControlsNotifyEvent.enabledControls);
            buffer.encodeCARD32asInt(event.xkbControlsNotifyEvent.enabledControlChanges);
            buffer.encodeCARD8asByte(event.xkbControlsNotifyEvent.keycode.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.xkbControlsNotifyEvent.keycode.value", 8), 8);
            buffer.encodeCARD8asInt(event.xkbControlsNotifyEvent.eventType);
            buffer.encodeCARD8asInt(event.xkbControlsNotifyEvent.requestMajor);
            buffer.encodeCARD8asInt(event.xkbControlsNotifyEvent.requestMinor);
        }

        if (event.xkbType == XkbMinorEventCode.XkbIndicatorStateNotify.ordinal()) {
            // Only the state and changed masks are coded for the indicator-state kind, and the
            // indicator-map branch below codes the same two fields from its own slot.
            buffer.encodeCARD32asInt(event.xkbIndicatorStateNotifyEvent.state);
            buffer.encodeCARD32asInt(event.xkbIndicatorStateNotifyEvent.changed);
        }

        if (event.xkbType == XkbMinorEventCode.XkbIndicatorMapNotify.ordinal()) {
            buffer.encodeCARD32asInt(event.xkbIndicatorMapNotifyEvent.state);
            buffer.encodeCARD32asInt(event.xkbIndicatorMapNotifyEvent.changed);
        }

        if (event.xkbType == XkbMinorEventCode.XkbNamesNotify.ordinal()) {
            // The names fields are coded in plain form with no caches, in the order decode reads
            // them.
            buffer.encodeCARD16(event.xkbNamesNotifyEvent.changed);
            buffer.encodeCARD8asInt(event.xkbNamesNotifyEvent.firstType);
            buffer.encodeCARD8asInt(event.xkbNamesNotifyEvent.nTypes);
            buffer.encodeCARD8asInt(event.xkbNamesNotifyEvent.firstLevelName);
            buffer.encodeCARD8asInt(event.xkbNamesNotifyEvent.nLevelNames);
            buffer.encodeCARD8asInt(event.xkbNamesNotifyEvent.nRadioGroups);
            buffer.encodeCARD8asInt(event.xkbNamesNotifyEvent.nAliases);
            buffer.encodeCARD8asInt(event.xkbNamesNotifyEvent.changedGroupNames);
            buffer.encodeCARD16(event.xkbNamesNotifyEvent.changedVirtualMods);
            buffer.encodeCARD8asInt(event.xkbNamesNotifyEvent.firstKey);
            buffer.encodeCARD8asInt(event.xkbNamesNotifyEvent.nKeys);
            buffer.encodeCARD32asInt(event.xkbNamesNotifyEvent.changedIndicators);
        }

        if (event.xkbType == XkbMinorEventCode.XkbCompatMapNotify.ordinal()) {
            // The compat-map fields are coded as one byte and three 16-bit values with no caches.
            buffer.encodeCARD8asInt(event.xkbCompatMapNotifyEvent.changedGroups);
            buffer.encodeCARD16(event.xkbCompatMapNotifyEvent.firstSI);
            buffer.encodeCARD16(event.xkbCompatMapNotifyEvent.nSI);
            buffer.encodeCARD16(event.xkbCompatMapNotifyEvent.nTotalSI);
        }

        if (event.xkbType == XkbMinorEventCode.XkbBellNotify.ordinal()) {
            // The bell fields up to the duration use no cache, while the atom and window id below
            // do.
            buffer.encodeCARD8asInt(event.xkbBellNotifyEvent.bellClass);
            buffer.encodeCARD8asInt(event.xkbBellNotifyEvent.bellID);
            buffer.encodeCARD8asInt(event.xkbBellNotifyEvent.percent);
            buffer.encodeCARD16(event.xkbBellNotifyEvent.pitch);
            buffer.encodeCARD16(event.xkbBellNotifyEvent.duration);
            buffer.encodeCARD32asInt(event.xkbBellNotifyEvent.name.value,
                    clientCache.responseCache.getIntCache("RawXkbEvent.xkbBellNotifyEvent.name.value", 0, 7), 32, 7);
            // For example, xid 0x00400001 has its top three bits clear, so a 0 flag and 29 bits
            // are written. xid 0x20000000 sets bit 29, so a 1 flag and all 32 bits follow.
            if ((event.xkbBellNotifyEvent.window.xid & 0xe0000000) != 0) {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(event.xkbBellNotifyEvent.window.xid, clientCache.responseCache.windowCache, 32);
            } else {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(event.xkbBellNotifyEvent.window.xid, clientCache.responseCache.windowCache, 29);
            }
            buffer.encodeCARD8asInt(event.xkbBellNotifyEvent.eventOnly);
        }

        if (event.xkbType == XkbMinorEventCode.XkbActionMessage.ordinal()) {
            // The key code uses the action-message cache under the same name that decode looks up.
            buffer.encodeCARD8asByte(event.xkbActionMessageEvent.keycode.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.xkbActionMessageEvent.keycode.value", 8), 8);
            buffer.encodeENUMasInt(event.xkbActionMessageEvent.press, XBoolean.class);
            buffer.encodeENUMasInt(event.xkbActionMessageEvent.keyEventFollows, XBoolean.class);
            buffer.encodeCARD8asInt(event.xkbActionMessageEvent.mods);
            buffer.encodeCARD8asInt(event.xkbActionMessageEvent.group);
            // The array is coded at whatever length it has, but decode always reads 8 bytes, so
            // the message must hold exactly 8 for the stream to stay in step.
            buffer.encodeLISTofINT8(event.xkbActionMessageEvent.message);
        }
        if (event.xkbType == XkbMinorEventCode.XkbAccessXNotify.ordinal()) {
            // The AccessX key code is cached by field path, and the three 16-bit values after it
            // are coded plainly.
            buffer.encodeCARD8asByte(event.xkbAccessXNotifyEvent.keycode.value,
                    clientCache.responseCache.getByteCache("RawXkbEvent.xkbAccessXNotifyEvent.keycode.value", 8), 8);
            buffer.encodeCARD16(event.xkbAccessXNotifyEvent.detail);
            buffer.encodeCARD16(event.xkbAccessXNotifyEvent.slowKeysDelay);
            buffer.encodeCARD16(event.xkbAccessXNotifyEvent.debounceDelay);
        }
        if (event.xkbType == XkbMinorEventCode.XkbExtensionDeviceNotify.ordinal()) {
            // The extension-device fields are all coded in plain form, with both padding runs of
            // the plain layout left out.
            buffer.encodeCARD16(event.xkbExtensionDeviceNotifyEvent.reason);
            buffer.encodeCARD16(event.xkbExtensionDeviceNotifyEvent.ledClass);
            buffer.encodeCARD16(event.xkbExtensionDeviceNotifyEvent.ledID);
            buffer.encodeCARD32asInt(event.xkbExtensionDeviceNotifyEvent.ledsDefined);
            buffer.encodeCARD32asInt(event.xkbExtensionDeviceNotifyEvent.ledState);
            buffer.encodeCARD8asInt(event.xkbExtensionDeviceNotifyEvent.firstBtn);
            buffer.encodeCARD8asInt(event.xkbExtensionDeviceNotifyEvent.nBtns);
            buffer.encodeCARD16(event.xkbExtensionDeviceNotifyEvent.supported);
            buffer.encodeCARD16(event.xkbExtensionDeviceNotifyEvent.unsupported);
        }
    }

    /**
     * Each event of this kind is 32 bytes, the same value the factory reports.
     */
    @Override
    public int getFixedSize() {
        return 32;
    }

    @Override
    public int getSize() {
        // Applies the static size rule to the wrapped event, so the result is 32 for a recognised
        // minor type and 9 otherwise.
        return getSize(response);
    }

    @Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Subtracting 4 leaves the 28 bytes that the static writeBody writes for a recognised
		// type, or 5 for an unrecognised one. The other 4 bytes of the event are not written here.
		int size = getSize(response) - 4;
		// The buffer returned by need is the one the body is written into, so the requested size
		// must cover everything the static writeBody emits.
		XByteBuffer buffer = output.need(size);
		writeBody(response, buffer);
	}

    /**
     * Instantiates a new xkb event envelope.
     *
     * @param event the event
     * @param serverIndex the server index
     */
    public XkbEventEnvelope(RawXkbEvent event, int serverIndex) {
        // Hands the event and server index to the base envelope. The overrides below work from its
        // response field.
        super(event, serverIndex);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Passes the wrapped event and the client's caches to the static encode. Of the inputs to
        // this method, only those two and the buffer are used.
        encode(response, clientCache, buffer);
    }
}
