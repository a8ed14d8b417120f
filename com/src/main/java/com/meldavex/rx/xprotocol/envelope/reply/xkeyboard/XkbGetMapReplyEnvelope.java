/*
 * Converts the XKB GetMap reply between its wire bytes, a compressed stream and a
 * RawXkbGetMapReply holding an XKBMap. readBody and writeBody handle the uncompressed layout with
 * its pad bytes, while decode and encode handle the compressed form without them, sharing named
 * byte caches in ForwarderClientState.responseCache. getSize gives the byte length the writer
 * fills, and the instance writeBody reserves that length minus 8 before delegating. In both
 * readers the counts taken from the fixed fields size the later lists, so each field must be
 * consumed in exactly the order it was produced. The factory exposes these entry points under the
 * X_KEYBOARD major and XkbGetMap minor codes.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_SYM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_SYM_MAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKTMapEntry;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawMOD_DEF;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofMapPart;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawV_MOD_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawXKBKeyModMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawXKBVirtualModMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyAction;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyActionBlock;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyBehavior;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyType;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBMap;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetMapReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Envelope for the XkbGetMap reply.
 */
public final class XkbGetMapReplyEnvelope extends XReplyEnvelope<RawXkbGetMapReply> {


	/**
	 * Adds a fixed 40 bytes to a per-list byte count that follows writeBody field by field, so any
	 * change to the written layout must be repeated here or the reserved buffer will not match
	 * what is written. Example: one key type with 2 map entries and preserve set adds 8 + 16 + 8 =
	 * 32, and one keysym map with a 4-byte ktIndex and 3 keysyms adds 4 + 4 + 12 = 20.
	 */
	public static int getSize(RawXkbGetMapReply response) {
		// The 40 is the 8 bytes of the reply that the static writeBody does not produce plus the
		// 32 fixed bytes it writes, from the two leading pad bytes through the 16-bit virtualMods
		// mask.
		int size = 40;
		// Each key type starts with 8 fixed bytes: mods mask, real mods, 16-bit virtual mods,
		// numLevels, nMapEntries, preserve and one pad byte.
		size += 8 * response.map.types.length;
		for (XKBKeyType element : response.map.types) {
			size += 8 * element.mapEntries.length;
			// Preserve entries are counted only when preserve is nonzero, the same test readBody
			// and writeBody apply, so preserveEntries is never touched when it is null.
			if (element.preserve != 0) {
				size += 4 * element.preserveEntries.length;
			}
		}
		// The 4 per keysym map covers groupInfo, width and the 16-bit nSyms; the ktIndex bytes are
		// added on the next line by their actual length, which readBody always reads as 4.
		size += 4 * response.map.keySyms.length;
		for (RawKEY_SYM_MAP element : response.map.keySyms) {
			size += element.ktIndex.length;
			size += 4 * element.keysyms.length;
		}
		// numDesc takes one byte per entry, followed by the padding XByteBuffer.pad gives for that
		// byte length.
		size += response.map.keyActionBlock.numDesc.length;
		size += XByteBuffer.pad(response.map.keyActionBlock.numDesc.length);
		// Each key action occupies 8 bytes: six one-byte fields and two pad bytes.
		size += 8 * response.map.keyActionBlock.keyActions.length;
		// Each key behavior occupies 4 bytes: key, type, data and one pad byte.
		size += 4 * response.map.keyBehaviors.length;
		// One byte per virtual modifier mask, plus the padding that writeBody emits with putPad
		// right after the list.
		size += response.map.virtualModBits.length;
		size += XByteBuffer.pad(response.map.virtualModBits.length);
		// explicits holds one int per wire byte, so its length is already a byte count; readBody
		// sizes it at twice totalKeyExplicit.
		size += response.map.explicits.length;
		size += XByteBuffer.pad(response.map.explicits.length);
		// Each key modifier map entry is a keycode byte and a mask byte, so the padding is
		// computed over twice the entry count.
		size += 2 * response.map.modifiers.length;
		size += XByteBuffer.pad(2 * response.map.modifiers.length);
		// Each virtual modifier map entry is 4 bytes: keycode, a pad byte and a 16-bit mask; this
		// is the last list, so no padding is added after it.
		size += 4 * response.map.virtualModifiers.length;
		return size;
	}

	/**
	 * Wraps a reply that is already built; serverIndex is handed to the base envelope unchanged.
	 */
	public XkbGetMapReplyEnvelope(RawXkbGetMapReply reply, int serverIndex) {
		super(reply, serverIndex);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSize() {
		// Recomputes from the current map on every call, so the result follows any change made to
		// the reply's arrays after construction.
		return getSize(response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Requests a buffer region for the body only: the 8 subtracted bytes are the part of
		// getSize that the static writeBody does not write, so the region fits exactly as long as
		// getSize mirrors that writer.
		XByteBuffer from = out.need(getSize() - 8);
		writeBody(response, from);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientState, XEncodeBuffer buffer) {
		// Compression goes through the static encode, which must emit fields in the same order the
		// static decode reads them.
		encode(response, requestCache, clientState, buffer);
	}

	/**
	 * Builds an envelope from a map made elsewhere by passing clientIndex, sequenceNumber and
	 * deviceID into a new reply; writeBody and encode emit the map's count fields as stored, so
	 * they must agree with its array lengths.
	 */
	public static XkbGetMapReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, byte deviceID, XKBMap map) {
		RawXkbGetMapReply response = new RawXkbGetMapReply(clientIndex, sequenceNumber, deviceID, map);
		return new XkbGetMapReplyEnvelope(response, serverIndex);
	}

	/**
	 * Parses the body after the reply header, reading the fixed fields first because their counts
	 * size each list that follows. Lists with many elements are read with one get into a byte
	 * array and split by hand according to the buffer's byte order; shorter lists use per-field
	 * reads. Both paths consume the same bytes, so each threshold only chooses the reading method
	 * and never changes the format.
	 */
	public static XkbGetMapReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer in) {
		// The device id arrives in the header's detail byte rather than in the body.
		byte deviceID = detail;
		// Two pad bytes open the body, matching the two that writeBody puts first.
		in.skipPAD8(2);
		byte minKeyCodeValue = in.getCARD8asByte();
		final RawKEYCODE minKeyCode  = new RawKEYCODE(minKeyCodeValue);
		byte maxKeyCodeValue = in.getCARD8asByte();
		final RawKEYCODE maxKeyCode  = new RawKEYCODE(maxKeyCodeValue);
		short presentValue = in.getCARD16asShort();
		final RawSETofMapPart present  = new RawSETofMapPart(presentValue);
		int firstType = in.getCARD8asInt();
		int nTypes = in.getCARD8asInt();
		int totalTypes = in.getCARD8asInt();
		byte firstKeySymValue = in.getCARD8asByte();
		final RawKEYCODE firstKeySym  = new RawKEYCODE(firstKeySymValue);
		// totalSyms and totalActs are 16-bit counts; they are kept in the map but size no list
		// read here.
		int totalSyms = in.getCARD16();
		int nKeySyms = in.getCARD8asInt();
		byte firstKeyActValue = in.getCARD8asByte();
		final RawKEYCODE firstKeyAct  = new RawKEYCODE(firstKeyActValue);
		int totalActs = in.getCARD16();
		int nKeyActs = in.getCARD8asInt();
		byte firstKeyBehaviorValue = in.getCARD8asByte();
		final RawKEYCODE firstKeyBehavior  = new RawKEYCODE(firstKeyBehaviorValue);
		int nKeyBehaviors = in.getCARD8asInt();
		int totalKeyBehaviors = in.getCARD8asInt();
		byte firstKeyExplicitValue = in.getCARD8asByte();
		final RawKEYCODE firstKeyExplicit  = new RawKEYCODE(firstKeyExplicitValue);
		int nKeyExplicit = in.getCARD8asInt();
		int totalKeyExplicit = in.getCARD8asInt();
		byte firstModMapKeyValue = in.getCARD8asByte();
		final RawKEYCODE firstModMapKey  = new RawKEYCODE(firstModMapKeyValue);
		int nModMapKeys = in.getCARD8asInt();
		int totalModMapKeys = in.getCARD8asInt();
		byte firstVModMapKeyValue = in.getCARD8asByte();
		final RawKEYCODE firstVModMapKey  = new RawKEYCODE(firstVModMapKeyValue);
		int nVModMapKeys = in.getCARD8asInt();
		int totalVModMapKeys = in.getCARD8asInt();
		// One pad byte separates the virtual modifier map counts from the 16-bit virtualMods mask,
		// whose set bits later size virtualModBits.
		in.skipPAD8(1);
		int virtualModsValue = in.getCARD16();
		final RawV_MOD_MASK virtualMods  = new RawV_MOD_MASK(virtualModsValue);
		// The type list length comes from nTypes; totalTypes is only stored.
		XKBKeyType[] types = new XKBKeyType[nTypes];
		for (int typesIndex=0; typesIndex < types.length; typesIndex++) {
			byte maskValue = in.getCARD8asByte();
			final RawKEY_MASK mask  = new RawKEY_MASK(maskValue);
			byte realModsValue = in.getCARD8asByte();
			final RawKEY_MASK realMods  = new RawKEY_MASK(realModsValue);
			int virtualModsValue2 = in.getCARD16();
			final RawV_MOD_MASK virtualMods2  = new RawV_MOD_MASK(virtualModsValue2);
			RawMOD_DEF mods = new RawMOD_DEF(mask,realMods,virtualMods2);
			int numLevels = in.getCARD8asInt();
			int nMapEntries = in.getCARD8asInt();
			// preserve is read as a plain byte; any nonzero value means a preserve list follows
			// this type's map entries.
			int preserve = in.getCARD8asInt();
			in.skipPAD8(1);
			RawKTMapEntry[] mapEntries = new RawKTMapEntry[nMapEntries];
			
			// Longer lists are read in one bulk transfer through a byte array.
			
			if (mapEntries.length >= 5){
				// Position inside the bulk array; with the threshold of 5 the array is at least 40
				// bytes, 8 per entry.
				int index = 0;
				byte[] mapEntriesBytes = new byte[8*mapEntries.length];
				// One get pulls every entry's bytes at once, including the two pad bytes of each
				// entry.
				in.get(mapEntriesBytes);			
				
				// Byte order matters only for the 16-bit virtual mods field; the single-byte
				// fields sit at the same offsets either way.
				if(in.order() == ByteOrder.LITTLE_ENDIAN) {
					for(int mapEntriesIndex=0; mapEntriesIndex < mapEntries.length; mapEntriesIndex++) {
						int active = mapEntriesBytes[index++] & 0xFF;
						byte maskValue2 = mapEntriesBytes[index++];
						final RawKEY_MASK mask2  = new RawKEY_MASK(maskValue2);
						int level = mapEntriesBytes[index++] & 0xFF;
						byte realModsValue2 = mapEntriesBytes[index++];
						final RawKEY_MASK realMods2  = new RawKEY_MASK(realModsValue2);
						// Little-endian puts the low byte first: bytes 0x34 then 0x12 give 0x1234.
						int virtualModsValue3 = (mapEntriesBytes[index++] & 0xFF) | ((mapEntriesBytes[index++] & 0xFF) << 8);
						final RawV_MOD_MASK virtualMods3  = new RawV_MOD_MASK(virtualModsValue3);
						// Skips the two pad bytes that end each 8-byte entry, keeping index
						// aligned on the next entry.
						index += 2;
						mapEntries[mapEntriesIndex] = new RawKTMapEntry(active, mask2, level, realMods2, virtualMods3);
					}
				} else {
					for(int mapEntriesIndex=0; mapEntriesIndex < mapEntries.length; mapEntriesIndex++) {
						int active = mapEntriesBytes[index++] & 0xFF;
						byte maskValue2 = mapEntriesBytes[index++];
						final RawKEY_MASK mask2  = new RawKEY_MASK(maskValue2);
						int level = mapEntriesBytes[index++] & 0xFF;
						byte realModsValue2 = mapEntriesBytes[index++];
						final RawKEY_MASK realMods2  = new RawKEY_MASK(realModsValue2);
						// Big-endian puts the high byte first: the same bytes 0x34 then 0x12 give
						// 0x3412.
						int virtualModsValue3 = ((mapEntriesBytes[index++] & 0xFF) << 8) | (mapEntriesBytes[index++] & 0xFF);
						final RawV_MOD_MASK virtualMods3  = new RawV_MOD_MASK(virtualModsValue3);
						index += 2;
						mapEntries[mapEntriesIndex] = new RawKTMapEntry(active, mask2, level, realMods2, virtualMods3);
					}
				}
			} else {
				// Short lists read each field straight from the buffer and skip the same two pad
				// bytes per entry, so they consume exactly what the bulk path would.
				for (int mapEntriesIndex=0; mapEntriesIndex < mapEntries.length; mapEntriesIndex++) {
					int active = in.getCARD8asInt();
					byte maskValue2 = in.getCARD8asByte();
					final RawKEY_MASK mask2  = new RawKEY_MASK(maskValue2);
					int level = in.getCARD8asInt();
					byte realModsValue2 = in.getCARD8asByte();
					final RawKEY_MASK realMods2  = new RawKEY_MASK(realModsValue2);
					int virtualModsValue3 = in.getCARD16();
					final RawV_MOD_MASK virtualMods3  = new RawV_MOD_MASK(virtualModsValue3);
					in.skipPAD8(2);
					mapEntries[mapEntriesIndex] = new RawKTMapEntry(active,mask2,level,realMods2,virtualMods3);
				}
			}
			// Stays null when preserve is zero; getSize, writeBody and encode each test preserve
			// before touching it.
			RawMOD_DEF[] preserveEntries = null;
			if (preserve != 0) {
				// There is one preserve entry per map entry, each 4 bytes with no pad.
				preserveEntries = new RawMOD_DEF[nMapEntries];
				
				// Longer lists are read in one bulk transfer through a byte array.
				
				if (preserveEntries.length >= 7){
					int index = 0;
					// From 7 entries on the whole list is taken at once, 4 bytes per entry, so at
					// least 28 bytes.
					byte[] preserveEntriesBytes = new byte[4*preserveEntries.length];
					in.get(preserveEntriesBytes);			
				
					if(in.order() == ByteOrder.LITTLE_ENDIAN) {
						for(int preserveEntriesIndex=0; preserveEntriesIndex < preserveEntries.length; preserveEntriesIndex++) {
							byte maskValue2 = preserveEntriesBytes[index++];
							final RawKEY_MASK mask2  = new RawKEY_MASK(maskValue2);
							byte realModsValue2 = preserveEntriesBytes[index++];
							final RawKEY_MASK realMods2  = new RawKEY_MASK(realModsValue2);
							// Same low-byte-first assembly as for map entries; preserve entries
							// have no trailing pad, so index advances only by the bytes consumed.
							int virtualModsValue3 = (preserveEntriesBytes[index++] & 0xFF) | ((preserveEntriesBytes[index++] & 0xFF) << 8);
							final RawV_MOD_MASK virtualMods3  = new RawV_MOD_MASK(virtualModsValue3);
							preserveEntries[preserveEntriesIndex] = new RawMOD_DEF(mask2,realMods2,virtualMods3);
						}
					} else {
						for(int preserveEntriesIndex=0; preserveEntriesIndex < preserveEntries.length; preserveEntriesIndex++) {
							byte maskValue2 = preserveEntriesBytes[index++];
							final RawKEY_MASK mask2  = new RawKEY_MASK(maskValue2);
							byte realModsValue2 = preserveEntriesBytes[index++];
							final RawKEY_MASK realMods2  = new RawKEY_MASK(realModsValue2);
							int virtualModsValue3 = ((preserveEntriesBytes[index++] & 0xFF) << 8) | (preserveEntriesBytes[index++] & 0xFF);
							final RawV_MOD_MASK virtualMods3  = new RawV_MOD_MASK(virtualModsValue3);
							preserveEntries[preserveEntriesIndex] = new RawMOD_DEF(mask2,realMods2,virtualMods3);
						}
					}
				} else { 
					for (int preserveEntriesIndex=0; preserveEntriesIndex < preserveEntries.length; preserveEntriesIndex++) {
						byte maskValue2 = in.getCARD8asByte();
						final RawKEY_MASK mask2  = new RawKEY_MASK(maskValue2);
						byte realModsValue2 = in.getCARD8asByte();
						final RawKEY_MASK realMods2  = new RawKEY_MASK(realModsValue2);
						int virtualModsValue3 = in.getCARD16();
						final RawV_MOD_MASK virtualMods3  = new RawV_MOD_MASK(virtualModsValue3);
						preserveEntries[preserveEntriesIndex] = new RawMOD_DEF(mask2,realMods2,virtualMods3);
					}
				}
			}
			// nMapEntries is stored beside the array so writeBody and encode can emit the count as
			// it was read.
			types[typesIndex] = new XKBKeyType(mods,numLevels,nMapEntries,preserve,mapEntries,preserveEntries);
		}
		// The keysym map list is sized by nKeySyms; totalSyms plays no part here.
		RawKEY_SYM_MAP[] keySyms = new RawKEY_SYM_MAP[nKeySyms];
		for (int keySymsIndex=0; keySymsIndex < keySyms.length; keySymsIndex++) {
			// ktIndex is always 4 bytes in this reader, which the fixed 8-byte keysym map header
			// counted in getSize relies on.
			byte[] ktIndex = new byte[4];
			in.getLISTofINT8(ktIndex);
			int groupInfo = in.getCARD8asInt();
			int width = in.getCARD8asInt();
			// nSyms sizes this map's own keysym list; each keysym is 32 bits.
			int nSyms = in.getCARD16();
			RawKEY_SYM[] keysyms = new RawKEY_SYM[nSyms];
			
			// Longer lists are read in one bulk transfer through a byte array.
			
			if (keysyms.length >= 21){
				// Only lists of 21 keysyms or more, 84 bytes or more, take the bulk path.
				int index = 0;
				byte[] keysymsBytes = new byte[4*keysyms.length];
				in.get(keysymsBytes);			
				
				if(in.order() == ByteOrder.LITTLE_ENDIAN) {
					for(int keysymsIndex=0; keysymsIndex < keysyms.length; keysymsIndex++) {
						// Assembles 32 bits low byte first: bytes 0x78 0x56 0x34 0x12 give
						// 0x12345678.
						int keysym = (keysymsBytes[index++] & 0xFF) | ((keysymsBytes[index++] & 0xFF) << 8) | ((keysymsBytes[index++] & 0xFF) << 16) | ((keysymsBytes[index++] & 0xFF) << 24);
						keysyms[keysymsIndex] = new RawKEY_SYM(keysym);
					}
				} else {
					for(int keysymsIndex=0; keysymsIndex < keysyms.length; keysymsIndex++) {
						// High byte first: the same bytes 0x78 0x56 0x34 0x12 give 0x78563412.
						int keysym = ((keysymsBytes[index++] & 0xFF) << 24) | ((keysymsBytes[index++] & 0xFF) << 16) | ((keysymsBytes[index++] & 0xFF) << 8) | (keysymsBytes[index++] & 0xFF);
						keysyms[keysymsIndex] = new RawKEY_SYM(keysym);
					}
				}
			} else {
				for (int keysymsIndex=0; keysymsIndex < keysyms.length; keysymsIndex++) {
					int keysym = in.getCARD32asInt();
					keysyms[keysymsIndex] = new RawKEY_SYM(keysym);
				}
			}
			keySyms[keySymsIndex] = new RawKEY_SYM_MAP(ktIndex,groupInfo,width,nSyms,keysyms);
		}
		int nKeyActions = nKeyActs;
		// numDesc has nKeyActs entries, one byte each on the wire.
		int[] numDesc = new int[nKeyActions];
		
		// Read with the same true flag that writeBody passes when writing this list, so both sides
		// treat the bytes around it alike.
		in.getLISTofCARD8asInt(numDesc,true);
		// The action list length is derived from numDesc through XKBKeyActionBlock.sum, so numDesc
		// must be fully read before this line.
		XKBKeyAction[] keyActions = new XKBKeyAction[XKBKeyActionBlock.sum(numDesc)];
		
		// Longer lists are read in one bulk transfer through a byte array.
		
		if (keyActions.length >= 4){
			int index = 0;
			byte[] keyActionsBytes = new byte[8*keyActions.length];
			in.get(keyActionsBytes);			
			
			// Every action field is one byte, so both branches decode identically and byte order
			// has no effect on actions.
			if(in.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int keyActionsIndex=0; keyActionsIndex < keyActions.length; keyActionsIndex++) {
					int type = keyActionsBytes[index++] & 0xFF;
					int flags = keyActionsBytes[index++] & 0xFF;
					int mask = keyActionsBytes[index++] & 0xFF;
					int realMods = keyActionsBytes[index++] & 0xFF;
					int vmods1 = keyActionsBytes[index++] & 0xFF;
					int vmods2 = keyActionsBytes[index++] & 0xFF;
					// Two pad bytes end each 8-byte action.
					index += 2;
					keyActions[keyActionsIndex] = new XKBKeyAction(type,flags,mask,realMods,vmods1,vmods2);
				}
			} else {
				for(int keyActionsIndex=0; keyActionsIndex < keyActions.length; keyActionsIndex++) {
					int type = keyActionsBytes[index++] & 0xFF;
					int flags = keyActionsBytes[index++] & 0xFF;
					int mask = keyActionsBytes[index++] & 0xFF;
					int realMods = keyActionsBytes[index++] & 0xFF;
					int vmods1 = keyActionsBytes[index++] & 0xFF;
					int vmods2 = keyActionsBytes[index++] & 0xFF;
					index += 2;
					keyActions[keyActionsIndex] = new XKBKeyAction(type,flags,mask,realMods,vmods1,vmods2);
				}
			}
		} else {
			for (int keyActionsIndex=0; keyActionsIndex < keyActions.length; keyActionsIndex++) {
				int type = in.getCARD8asInt();
				int flags = in.getCARD8asInt();
				int mask = in.getCARD8asInt();
				int realMods = in.getCARD8asInt();
				int vmods1 = in.getCARD8asInt();
				int vmods2 = in.getCARD8asInt();
				in.skipPAD8(2);
				keyActions[keyActionsIndex] = new XKBKeyAction(type,flags,mask,realMods,vmods1,vmods2);
			}
		}
		XKBKeyActionBlock keyActionBlock = new XKBKeyActionBlock(nKeyActions,numDesc,keyActions);
		// The behavior list is sized by totalKeyBehaviors while nKeyBehaviors is only stored;
		// likewise totalKeyExplicit, totalModMapKeys and totalVModMapKeys size the lists below.
		XKBKeyBehavior[] keyBehaviors = new XKBKeyBehavior[totalKeyBehaviors];
		
		// Longer lists are read in one bulk transfer through a byte array.
		
		if (keyBehaviors.length >= 7){
			int index = 0;
			byte[] keyBehaviorsBytes = new byte[4*keyBehaviors.length];
			in.get(keyBehaviorsBytes);			
			
			if(in.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int keyBehaviorsIndex=0; keyBehaviorsIndex < keyBehaviors.length; keyBehaviorsIndex++) {
					int key = keyBehaviorsBytes[index++] & 0xFF;
					int type = keyBehaviorsBytes[index++] & 0xFF;
					int data = keyBehaviorsBytes[index++] & 0xFF;
					// Skips the pad byte that completes each 4-byte behavior.
					index += 1;
					keyBehaviors[keyBehaviorsIndex] = new XKBKeyBehavior(key,type,data);
				}
			} else {
				for(int keyBehaviorsIndex=0; keyBehaviorsIndex < keyBehaviors.length; keyBehaviorsIndex++) {
					int key = keyBehaviorsBytes[index++] & 0xFF;
					int type = keyBehaviorsBytes[index++] & 0xFF;
					int data = keyBehaviorsBytes[index++] & 0xFF;
					index += 1;
					keyBehaviors[keyBehaviorsIndex] = new XKBKeyBehavior(key,type,data);
				}
			}
		} else {
			for (int keyBehaviorsIndex=0; keyBehaviorsIndex < keyBehaviors.length; keyBehaviorsIndex++) {
				int key = in.getCARD8asInt();
				int type = in.getCARD8asInt();
				int data = in.getCARD8asInt();
				in.skipPAD8(1);
				keyBehaviors[keyBehaviorsIndex] = new XKBKeyBehavior(key,type,data);
			}
		}
		
		// One mask byte per set bit of virtualMods: a mask of 0x0005 has two bits set and yields
		// two entries, and a zero mask yields an empty list.
		RawKEY_MASK[] virtualModBits = new RawKEY_MASK[Integer.bitCount(virtualMods.getValue())];
		
		// Longer lists are read in one bulk transfer through a byte array.
		
		if (virtualModBits.length >= 21){
			int index = 0;
			byte[] virtualModBitsBytes = new byte[1*virtualModBits.length];
			in.get(virtualModBitsBytes);			
			
			// Each mask is a single byte, so the two byte-order branches give the same result.
			if(in.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int virtualModBitsIndex=0; virtualModBitsIndex < virtualModBits.length; virtualModBitsIndex++) {
					byte value = virtualModBitsBytes[index++];
					virtualModBits[virtualModBitsIndex] = new RawKEY_MASK(value);
				}
			} else {
				for(int virtualModBitsIndex=0; virtualModBitsIndex < virtualModBits.length; virtualModBitsIndex++) {
					byte value = virtualModBitsBytes[index++];
					virtualModBits[virtualModBitsIndex] = new RawKEY_MASK(value);
				}
			}
		} else {
			for (int virtualModBitsIndex=0; virtualModBitsIndex < virtualModBits.length; virtualModBitsIndex++) {
				byte value = in.getCARD8asByte();
				virtualModBits[virtualModBitsIndex] = new RawKEY_MASK(value);
			}
		}
		// Skips the padding after the one-byte masks, mirroring putPad in writeBody, so explicits
		// starts where the writer put it.
		in.skipPad(1 * virtualModBits.length,4);
		// Two bytes per explicit key, each kept as an int.
		int[] explicits = new int[2*totalKeyExplicit];
		in.getLISTofCARD8asInt(explicits,true);
		// Modifier map entries are two bytes each, keycode then mask.
		RawXKBKeyModMap[] modifiers = new RawXKBKeyModMap[totalModMapKeys];
		
		// Longer lists are read in one bulk transfer through a byte array.
		
		if (modifiers.length >= 11){
			int index = 0;
			byte[] modifiersBytes = new byte[2*modifiers.length];
			in.get(modifiersBytes);			
			
			// Both fields are single bytes, so the two byte-order branches produce the same
			// entries.
			if(in.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int modifiersIndex=0; modifiersIndex < modifiers.length; modifiersIndex++) {
					byte keycodeValue2 = modifiersBytes[index++];
					final RawKEYCODE keycode2  = new RawKEYCODE(keycodeValue2);
					byte modsValue2 = modifiersBytes[index++];
					final RawKEY_MASK mods2  = new RawKEY_MASK(modsValue2);
					modifiers[modifiersIndex] = new RawXKBKeyModMap(keycode2,mods2);
				}
			} else {
				for(int modifiersIndex=0; modifiersIndex < modifiers.length; modifiersIndex++) {
					byte keycodeValue2 = modifiersBytes[index++];
					final RawKEYCODE keycode2  = new RawKEYCODE(keycodeValue2);
					byte modsValue2 = modifiersBytes[index++];
					final RawKEY_MASK mods2  = new RawKEY_MASK(modsValue2);
					modifiers[modifiersIndex] = new RawXKBKeyModMap(keycode2,mods2);
				}
			}
		} else {
			for (int modifiersIndex=0; modifiersIndex < modifiers.length; modifiersIndex++) {
				byte keycodeValue2 = in.getCARD8asByte();
				final RawKEYCODE keycode2  = new RawKEYCODE(keycodeValue2);
				byte modsValue2 = in.getCARD8asByte();
				final RawKEY_MASK mods2  = new RawKEY_MASK(modsValue2);
				modifiers[modifiersIndex] = new RawXKBKeyModMap(keycode2,mods2);
			}
		}
		// Padding after the modifier entries is skipped over their total byte length, twice the
		// entry count.
		in.skipPad(2 * modifiers.length,4);
		// Virtual modifier map entries are 4 bytes each and form the last list of the body, so no
		// padding is skipped after them.
		RawXKBVirtualModMap[] virtualModifiers = new RawXKBVirtualModMap[totalVModMapKeys];
		
		// Longer lists are read in one bulk transfer through a byte array.
		
		if (virtualModifiers.length >= 11){
			int index = 0;
			byte[] virtualModifiersBytes = new byte[4*virtualModifiers.length];
			in.get(virtualModifiersBytes);			
			
			if(in.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int virtualModifiersIndex=0; virtualModifiersIndex < virtualModifiers.length; virtualModifiersIndex++) {
					byte keyValue = virtualModifiersBytes[index++];
					final RawKEYCODE key  = new RawKEYCODE(keyValue);
					// Skips the pad byte between the keycode and the 16-bit mask.
					index += 1;
					// Little-endian mask: bytes 0x01 then 0x02 give 0x0201.
					int vmodsValue = (virtualModifiersBytes[index++] & 0xFF) | ((virtualModifiersBytes[index++] & 0xFF) << 8);
					final RawV_MOD_MASK vmods  = new RawV_MOD_MASK(vmodsValue);
					virtualModifiers[virtualModifiersIndex] = new RawXKBVirtualModMap(key,vmods);
				}
			} else {
				for(int virtualModifiersIndex=0; virtualModifiersIndex < virtualModifiers.length; virtualModifiersIndex++) {
					byte keyValue = virtualModifiersBytes[index++];
					final RawKEYCODE key  = new RawKEYCODE(keyValue);
					index += 1;
					int vmodsValue = ((virtualModifiersBytes[index++] & 0xFF) << 8) | (virtualModifiersBytes[index++] & 0xFF);
					final RawV_MOD_MASK vmods  = new RawV_MOD_MASK(vmodsValue);
					virtualModifiers[virtualModifiersIndex] = new RawXKBVirtualModMap(key,vmods);
				}
			}
		} else {
			for (int virtualModifiersIndex=0; virtualModifiersIndex < virtualModifiers.length; virtualModifiersIndex++) {
				byte keyValue = in.getCARD8asByte();
				final RawKEYCODE key  = new RawKEYCODE(keyValue);
				in.skipPAD8(1);
				int vmodsValue = in.getCARD16();
				final RawV_MOD_MASK vmods  = new RawV_MOD_MASK(vmodsValue);
				virtualModifiers[virtualModifiersIndex] = new RawXKBVirtualModMap(key,vmods);
			}
		}
		// The map keeps every count exactly as read beside the arrays those counts sized, so
		// writeBody and encode can emit them unchanged.
		XKBMap map = new XKBMap(minKeyCode, maxKeyCode, present, firstType, nTypes, totalTypes, firstKeySym, totalSyms, nKeySyms, firstKeyAct, totalActs, nKeyActs, firstKeyBehavior, nKeyBehaviors, totalKeyBehaviors, firstKeyExplicit, nKeyExplicit, totalKeyExplicit, firstModMapKey, nModMapKeys, totalModMapKeys, firstVModMapKey, nVModMapKeys, totalVModMapKeys, virtualMods, types, keySyms, keyActionBlock, keyBehaviors, virtualModBits, explicits, modifiers, virtualModifiers);
		// clientIndex and sequenceNumber come from the caller's header handling, not from the
		// body.
		RawXkbGetMapReply response = new RawXkbGetMapReply(clientIndex, sequenceNumber, deviceID, map);
		return new XkbGetMapReplyEnvelope(response, serverIndex);
	}

	/**
	 * Writes the body in exactly the order readBody consumes it, taking counts from the map's
	 * stored fields and loop lengths from its arrays. Lists at or above the same thresholds
	 * readBody uses are built in a byte array and sent with one put; shorter lists go field by
	 * field. The target must hold getSize minus 8 bytes, which the instance writeBody arranges.
	 */
	public static void writeBody(RawXkbGetMapReply response, XByteBuffer out) {
		// The two leading pad bytes that readBody skips.
		out.putPAD8(2);
		out.putCARD8asByte(response.map.minKeyCode.value);
		out.putCARD8asByte(response.map.maxKeyCode.value);
		out.putCARD16asShort(response.map.present.value);
		out.putCARD8asInt(response.map.firstType);
		out.putCARD8asInt(response.map.nTypes);
		out.putCARD8asInt(response.map.totalTypes);
		out.putCARD8asByte(response.map.firstKeySym.value);
		out.putCARD16(response.map.totalSyms);
		out.putCARD8asInt(response.map.nKeySyms);
		out.putCARD8asByte(response.map.firstKeyAct.value);
		out.putCARD16(response.map.totalActs);
		out.putCARD8asInt(response.map.nKeyActs);
		out.putCARD8asByte(response.map.firstKeyBehavior.value);
		out.putCARD8asInt(response.map.nKeyBehaviors);
		out.putCARD8asInt(response.map.totalKeyBehaviors);
		out.putCARD8asByte(response.map.firstKeyExplicit.value);
		out.putCARD8asInt(response.map.nKeyExplicit);
		out.putCARD8asInt(response.map.totalKeyExplicit);
		out.putCARD8asByte(response.map.firstModMapKey.value);
		out.putCARD8asInt(response.map.nModMapKeys);
		out.putCARD8asInt(response.map.totalModMapKeys);
		out.putCARD8asByte(response.map.firstVModMapKey.value);
		out.putCARD8asInt(response.map.nVModMapKeys);
		out.putCARD8asInt(response.map.totalVModMapKeys);
		out.putPAD8(1);
		// virtualMods is written as stored; a reader derives the virtualModBits count from its set
		// bits, so the mask and that array's length must agree.
		out.putCARD16(response.map.virtualMods.value);
		// Loops run over the array lengths while the counts above come from stored fields; both
		// must match, since a reader sizes every list from the counts.
		for (int typesIndex=0; typesIndex < response.map.types.length; typesIndex++) {
			out.putCARD8asByte(response.map.types[typesIndex].mods.mask.value);
			out.putCARD8asByte(response.map.types[typesIndex].mods.realMods.value);
			out.putCARD16(response.map.types[typesIndex].mods.virtualMods.value);
			out.putCARD8asInt(response.map.types[typesIndex].numLevels);
			out.putCARD8asInt(response.map.types[typesIndex].nMapEntries);
			out.putCARD8asInt(response.map.types[typesIndex].preserve);
			out.putPAD8(1);
			
			// Longer lists are written in one bulk transfer through a byte array.
			
			if (response.map.types[typesIndex].mapEntries.length >= 5){
				int index = 0;
				// A new Java byte array is zero-filled, so the pad positions skipped with index +=
				// 2 go out as zero bytes.
				byte[] mapEntriesBytes = new byte[8*response.map.types[typesIndex].mapEntries.length]; 			
				
				if(out.order() == ByteOrder.LITTLE_ENDIAN) {
					for(int mapEntriesIndex=0; mapEntriesIndex < response.map.types[typesIndex].mapEntries.length; mapEntriesIndex++) {
						mapEntriesBytes[index++] = (byte)response.map.types[typesIndex].mapEntries[mapEntriesIndex].active;
						mapEntriesBytes[index++] = (byte)response.map.types[typesIndex].mapEntries[mapEntriesIndex].mask.value;
						mapEntriesBytes[index++] = (byte)response.map.types[typesIndex].mapEntries[mapEntriesIndex].level;
						mapEntriesBytes[index++] = (byte)response.map.types[typesIndex].mapEntries[mapEntriesIndex].realMods.value;
						mapEntriesBytes[index++] = (byte)response.map.types[typesIndex].mapEntries[mapEntriesIndex].virtualMods.value;
						// Low byte first for little-endian: 0x1234 is written as 0x34 then 0x12;
						// each cast keeps only the lowest 8 bits of its shifted value.
						mapEntriesBytes[index++] = (byte)(response.map.types[typesIndex].mapEntries[mapEntriesIndex].virtualMods.value >> 8);
						index += 2;
					}
				} else {
					for(int mapEntriesIndex=0; mapEntriesIndex < response.map.types[typesIndex].mapEntries.length; mapEntriesIndex++) {
						mapEntriesBytes[index++] = (byte)response.map.types[typesIndex].mapEntries[mapEntriesIndex].active;
						mapEntriesBytes[index++] = (byte)response.map.types[typesIndex].mapEntries[mapEntriesIndex].mask.value;
						mapEntriesBytes[index++] = (byte)response.map.types[typesIndex].mapEntries[mapEntriesIndex].level;
						mapEntriesBytes[index++] = (byte)response.map.types[typesIndex].mapEntries[mapEntriesIndex].realMods.value;
						// Big-endian writes the high byte first: 0x1234 becomes 0x12 then 0x34.
						mapEntriesBytes[index++] = (byte)(response.map.types[typesIndex].mapEntries[mapEntriesIndex].virtualMods.value >> 8);
						mapEntriesBytes[index++] = (byte)response.map.types[typesIndex].mapEntries[mapEntriesIndex].virtualMods.value;
						index += 2;
					}
				}
				out.put(mapEntriesBytes);	
			} else {
				for (int mapEntriesIndex=0; mapEntriesIndex < response.map.types[typesIndex].mapEntries.length; mapEntriesIndex++) {
					out.putCARD8asInt(response.map.types[typesIndex].mapEntries[mapEntriesIndex].active);
					out.putCARD8asByte(response.map.types[typesIndex].mapEntries[mapEntriesIndex].mask.value);
					out.putCARD8asInt(response.map.types[typesIndex].mapEntries[mapEntriesIndex].level);
					out.putCARD8asByte(response.map.types[typesIndex].mapEntries[mapEntriesIndex].realMods.value);
					out.putCARD16(response.map.types[typesIndex].mapEntries[mapEntriesIndex].virtualMods.value);
					// Two pad bytes close each short-path entry, giving the same 8-byte layout as
					// the bulk path.
					out.putPAD8(2);
				}
			}
			// The preserve list is written only when preserve is nonzero, which is when readBody
			// expects it.
			if (response.map.types[typesIndex].preserve != 0) {
				
				// Longer lists are written in one bulk transfer through a byte array.
				
				if (response.map.types[typesIndex].preserveEntries.length >= 7){
					int index = 0;
					byte[] preserveEntriesBytes = new byte[4*response.map.types[typesIndex].preserveEntries.length]; 			
					
					if(out.order() == ByteOrder.LITTLE_ENDIAN) {
						for(int preserveEntriesIndex=0; preserveEntriesIndex < response.map.types[typesIndex].preserveEntries.length; preserveEntriesIndex++) {
							preserveEntriesBytes[index++] = (byte)response.map.types[typesIndex].preserveEntries[preserveEntriesIndex].mask.value;
							preserveEntriesBytes[index++] = (byte)response.map.types[typesIndex].preserveEntries[preserveEntriesIndex].realMods.value;
							preserveEntriesBytes[index++] = (byte)response.map.types[typesIndex].preserveEntries[preserveEntriesIndex].virtualMods.value;
							preserveEntriesBytes[index++] = (byte)(response.map.types[typesIndex].preserveEntries[preserveEntriesIndex].virtualMods.value >> 8);
						}
					} else {
						for(int preserveEntriesIndex=0; preserveEntriesIndex < response.map.types[typesIndex].preserveEntries.length; preserveEntriesIndex++) {
							preserveEntriesBytes[index++] = (byte)response.map.types[typesIndex].preserveEntries[preserveEntriesIndex].mask.value;
							preserveEntriesBytes[index++] = (byte)response.map.types[typesIndex].preserveEntries[preserveEntriesIndex].realMods.value;
							preserveEntriesBytes[index++] = (byte)(response.map.types[typesIndex].preserveEntries[preserveEntriesIndex].virtualMods.value >> 8);
							preserveEntriesBytes[index++] = (byte)response.map.types[typesIndex].preserveEntries[preserveEntriesIndex].virtualMods.value;
						}
					}
					out.put(preserveEntriesBytes);	
				} else {
					for (int preserveEntriesIndex=0; preserveEntriesIndex < response.map.types[typesIndex].preserveEntries.length; preserveEntriesIndex++) {
						out.putCARD8asByte(response.map.types[typesIndex].preserveEntries[preserveEntriesIndex].mask.value);
						out.putCARD8asByte(response.map.types[typesIndex].preserveEntries[preserveEntriesIndex].realMods.value);
						out.putCARD16(response.map.types[typesIndex].preserveEntries[preserveEntriesIndex].virtualMods.value);
					}
				}
			}
		}
		for (int keySymsIndex=0; keySymsIndex < response.map.keySyms.length; keySymsIndex++) {
			// ktIndex is written as stored; readBody reads back exactly 4 bytes, so its length
			// must be 4.
			out.putLISTofINT8(response.map.keySyms[keySymsIndex].ktIndex);
			out.putCARD8asInt(response.map.keySyms[keySymsIndex].groupInfo);
			out.putCARD8asInt(response.map.keySyms[keySymsIndex].width);
			out.putCARD16(response.map.keySyms[keySymsIndex].nSyms);
			
			// Longer lists are written in one bulk transfer through a byte array.
			
			if (response.map.keySyms[keySymsIndex].keysyms.length >= 21){
				int index = 0;
				byte[] keysymsBytes = new byte[4*response.map.keySyms[keySymsIndex].keysyms.length]; 			
				
				if(out.order() == ByteOrder.LITTLE_ENDIAN) {
					for(int keysymsIndex=0; keysymsIndex < response.map.keySyms[keySymsIndex].keysyms.length; keysymsIndex++) {
						// Low byte first: 0x12345678 becomes 0x78, 0x56, 0x34, 0x12.
						keysymsBytes[index++] = (byte)response.map.keySyms[keySymsIndex].keysyms[keysymsIndex].keysym;
						keysymsBytes[index++] = (byte)(response.map.keySyms[keySymsIndex].keysyms[keysymsIndex].keysym >> 8);
						keysymsBytes[index++] = (byte)(response.map.keySyms[keySymsIndex].keysyms[keysymsIndex].keysym >> 16);
						keysymsBytes[index++] = (byte)(response.map.keySyms[keySymsIndex].keysyms[keysymsIndex].keysym >> 24);
					}
				} else {
					for(int keysymsIndex=0; keysymsIndex < response.map.keySyms[keySymsIndex].keysyms.length; keysymsIndex++) {
						keysymsBytes[index++] = (byte)(response.map.keySyms[keySymsIndex].keysyms[keysymsIndex].keysym >> 24);
						keysymsBytes[index++] = (byte)(response.map.keySyms[keySymsIndex].keysyms[keysymsIndex].keysym >> 16);
						keysymsBytes[index++] = (byte)(response.map.keySyms[keySymsIndex].keysyms[keysymsIndex].keysym >> 8);
						keysymsBytes[index++] = (byte)response.map.keySyms[keySymsIndex].keysyms[keysymsIndex].keysym;
					}
				}
				out.put(keysymsBytes);	
			} else {
				for (int keysymsIndex=0; keysymsIndex < response.map.keySyms[keySymsIndex].keysyms.length; keysymsIndex++) {
					out.putCARD32asInt(response.map.keySyms[keySymsIndex].keysyms[keysymsIndex].keysym);
				}
			}
		}
		// numDesc goes out before the actions it counts, with the same true flag readBody uses
		// when reading it.
		out.putLISTofCARD8asInt(response.map.keyActionBlock.numDesc,true);
		
		// Longer lists are written in one bulk transfer through a byte array.
		
		if (response.map.keyActionBlock.keyActions.length >= 4){
			int index = 0;
			byte[] keyActionsBytes = new byte[8*response.map.keyActionBlock.keyActions.length]; 			
			
			if(out.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int keyActionsIndex=0; keyActionsIndex < response.map.keyActionBlock.keyActions.length; keyActionsIndex++) {
					keyActionsBytes[index++] = (byte)response.map.keyActionBlock.keyActions[keyActionsIndex].type;
					keyActionsBytes[index++] = (byte)response.map.keyActionBlock.keyActions[keyActionsIndex].flags;
					keyActionsBytes[index++] = (byte)response.map.keyActionBlock.keyActions[keyActionsIndex].mask;
					keyActionsBytes[index++] = (byte)response.map.keyActionBlock.keyActions[keyActionsIndex].realMods;
					keyActionsBytes[index++] = (byte)response.map.keyActionBlock.keyActions[keyActionsIndex].vmods1;
					keyActionsBytes[index++] = (byte)response.map.keyActionBlock.keyActions[keyActionsIndex].vmods2;
					// The two skipped positions stay zero and serve as the action's pad bytes.
					index += 2;
				}
			} else {
				for(int keyActionsIndex=0; keyActionsIndex < response.map.keyActionBlock.keyActions.length; keyActionsIndex++) {
					keyActionsBytes[index++] = (byte)response.map.keyActionBlock.keyActions[keyActionsIndex].type;
					keyActionsBytes[index++] = (byte)response.map.keyActionBlock.keyActions[keyActionsIndex].flags;
					keyActionsBytes[index++] = (byte)response.map.keyActionBlock.keyActions[keyActionsIndex].mask;
					keyActionsBytes[index++] = (byte)response.map.keyActionBlock.keyActions[keyActionsIndex].realMods;
					keyActionsBytes[index++] = (byte)response.map.keyActionBlock.keyActions[keyActionsIndex].vmods1;
					keyActionsBytes[index++] = (byte)response.map.keyActionBlock.keyActions[keyActionsIndex].vmods2;
					index += 2;
				}
			}
			out.put(keyActionsBytes);	
		} else {
			for (int keyActionsIndex=0; keyActionsIndex < response.map.keyActionBlock.keyActions.length; keyActionsIndex++) {
				out.putCARD8asInt(response.map.keyActionBlock.keyActions[keyActionsIndex].type);
				out.putCARD8asInt(response.map.keyActionBlock.keyActions[keyActionsIndex].flags);
				out.putCARD8asInt(response.map.keyActionBlock.keyActions[keyActionsIndex].mask);
				out.putCARD8asInt(response.map.keyActionBlock.keyActions[keyActionsIndex].realMods);
				out.putCARD8asInt(response.map.keyActionBlock.keyActions[keyActionsIndex].vmods1);
				out.putCARD8asInt(response.map.keyActionBlock.keyActions[keyActionsIndex].vmods2);
				out.putPAD8(2);
			}
		}
		
		// Longer lists are written in one bulk transfer through a byte array.
		
		if (response.map.keyBehaviors.length >= 7){
			int index = 0;
			byte[] keyBehaviorsBytes = new byte[4*response.map.keyBehaviors.length]; 			
			
			if(out.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int keyBehaviorsIndex=0; keyBehaviorsIndex < response.map.keyBehaviors.length; keyBehaviorsIndex++) {
					keyBehaviorsBytes[index++] = (byte)response.map.keyBehaviors[keyBehaviorsIndex].key;
					keyBehaviorsBytes[index++] = (byte)response.map.keyBehaviors[keyBehaviorsIndex].type;
					keyBehaviorsBytes[index++] = (byte)response.map.keyBehaviors[keyBehaviorsIndex].data;
					// The fourth byte of each behavior stays zero as its pad.
					index += 1;
				}
			} else {
				for(int keyBehaviorsIndex=0; keyBehaviorsIndex < response.map.keyBehaviors.length; keyBehaviorsIndex++) {
					keyBehaviorsBytes[index++] = (byte)response.map.keyBehaviors[keyBehaviorsIndex].key;
					keyBehaviorsBytes[index++] = (byte)response.map.keyBehaviors[keyBehaviorsIndex].type;
					keyBehaviorsBytes[index++] = (byte)response.map.keyBehaviors[keyBehaviorsIndex].data;
					index += 1;
				}
			}
			out.put(keyBehaviorsBytes);	
		} else {
			for (int keyBehaviorsIndex=0; keyBehaviorsIndex < response.map.keyBehaviors.length; keyBehaviorsIndex++) {
				out.putCARD8asInt(response.map.keyBehaviors[keyBehaviorsIndex].key);
				out.putCARD8asInt(response.map.keyBehaviors[keyBehaviorsIndex].type);
				out.putCARD8asInt(response.map.keyBehaviors[keyBehaviorsIndex].data);
				out.putPAD8(1);
			}
		}
		
		// Longer lists are written in one bulk transfer through a byte array.
		
		if (response.map.virtualModBits.length >= 21){
			int index = 0;
			byte[] virtualModBitsBytes = new byte[1*response.map.virtualModBits.length]; 			
			
			if(out.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int virtualModBitsIndex=0; virtualModBitsIndex < response.map.virtualModBits.length; virtualModBitsIndex++) {
					virtualModBitsBytes[index++] = (byte)response.map.virtualModBits[virtualModBitsIndex].value;
				}
			} else {
				for(int virtualModBitsIndex=0; virtualModBitsIndex < response.map.virtualModBits.length; virtualModBitsIndex++) {
					virtualModBitsBytes[index++] = (byte)response.map.virtualModBits[virtualModBitsIndex].value;
				}
			}
			out.put(virtualModBitsBytes);	
		} else {
			for (int virtualModBitsIndex=0; virtualModBitsIndex < response.map.virtualModBits.length; virtualModBitsIndex++) {
				out.putCARD8asByte(response.map.virtualModBits[virtualModBitsIndex].value);
			}
		}
		// Pads after the one-byte masks so the reader's skipPad lands exactly on explicits.
		out.putPad(1 * response.map.virtualModBits.length,4);
		// explicits follows directly, written with the same true flag as numDesc and as readBody's
		// matching read.
		out.putLISTofCARD8asInt(response.map.explicits,true);
		
		// Longer lists are written in one bulk transfer through a byte array.
		
		if (response.map.modifiers.length >= 11){
			int index = 0;
			byte[] modifiersBytes = new byte[2*response.map.modifiers.length]; 			
			
			if(out.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int modifiersIndex=0; modifiersIndex < response.map.modifiers.length; modifiersIndex++) {
					modifiersBytes[index++] = (byte)response.map.modifiers[modifiersIndex].keycode.value;
					modifiersBytes[index++] = (byte)response.map.modifiers[modifiersIndex].mods.value;
				}
			} else {
				for(int modifiersIndex=0; modifiersIndex < response.map.modifiers.length; modifiersIndex++) {
					modifiersBytes[index++] = (byte)response.map.modifiers[modifiersIndex].keycode.value;
					modifiersBytes[index++] = (byte)response.map.modifiers[modifiersIndex].mods.value;
				}
			}
			out.put(modifiersBytes);	
		} else {
			for (int modifiersIndex=0; modifiersIndex < response.map.modifiers.length; modifiersIndex++) {
				out.putCARD8asByte(response.map.modifiers[modifiersIndex].keycode.value);
				out.putCARD8asByte(response.map.modifiers[modifiersIndex].mods.value);
			}
		}
		// Pads after the modifier entries over their total byte length, twice the entry count.
		out.putPad(2 * response.map.modifiers.length,4);
		
		// Longer lists are written in one bulk transfer through a byte array.
		
		if (response.map.virtualModifiers.length >= 11){
			int index = 0;
			byte[] virtualModifiersBytes = new byte[4*response.map.virtualModifiers.length]; 			
			
			if(out.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int virtualModifiersIndex=0; virtualModifiersIndex < response.map.virtualModifiers.length; virtualModifiersIndex++) {
					virtualModifiersBytes[index++] = (byte)response.map.virtualModifiers[virtualModifiersIndex].key.value;
					// Leaves the pad byte between keycode and mask at zero.
					index += 1;
					virtualModifiersBytes[index++] = (byte)response.map.virtualModifiers[virtualModifiersIndex].vmods.value;
					virtualModifiersBytes[index++] = (byte)(response.map.virtualModifiers[virtualModifiersIndex].vmods.value >> 8);
				}
			} else {
				for(int virtualModifiersIndex=0; virtualModifiersIndex < response.map.virtualModifiers.length; virtualModifiersIndex++) {
					virtualModifiersBytes[index++] = (byte)response.map.virtualModifiers[virtualModifiersIndex].key.value;
					index += 1;
					virtualModifiersBytes[index++] = (byte)(response.map.virtualModifiers[virtualModifiersIndex].vmods.value >> 8);
					virtualModifiersBytes[index++] = (byte)response.map.virtualModifiers[virtualModifiersIndex].vmods.value;
				}
			}
			out.put(virtualModifiersBytes);	
		} else {
			for (int virtualModifiersIndex=0; virtualModifiersIndex < response.map.virtualModifiers.length; virtualModifiersIndex++) {
				out.putCARD8asByte(response.map.virtualModifiers[virtualModifiersIndex].key.value);
				out.putPAD8(1);
				out.putCARD16(response.map.virtualModifiers[virtualModifiersIndex].vmods.value);
			}
		}
	}
	
	/**
	 * Rebuilds the reply from the compressed stream in the exact order encode writes it, reading
	 * no pad bytes. Several keycode fields go through byte caches taken from state.responseCache
	 * by name, so this must run on a state whose caches saw the same history as the encoder's. The
	 * client index and sequence number come from state and entry rather than the stream.
	 */
	public static XkbGetMapReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry entry, ForwarderClientState state, XDecodeBuffer in) {
		// The device id is the first value in the stream, as encode writes it.
		byte deviceID = in.decodeCARD8asByte();
		// Keycodes go through a cache looked up by a field name string; encode must use the same
		// string and arguments for the same field so both sides work on matching caches.
		byte minKeyCodeValue = in.decodeCARD8asByte(state.responseCache.getByteCache("RawXkbGetMapReply.map.minKeyCode.value",8),8);
		final RawKEYCODE minKeyCode  = new RawKEYCODE(minKeyCodeValue);
		byte maxKeyCodeValue = in.decodeCARD8asByte(state.responseCache.getByteCache("RawXkbGetMapReply.map.maxKeyCode.value",8),8);
		final RawKEYCODE maxKeyCode  = new RawKEYCODE(maxKeyCodeValue);
		short presentValue = in.decodeCARD16asShort();
		final RawSETofMapPart present  = new RawSETofMapPart(presentValue);
		int firstType = in.decodeCARD8asInt();
		int nTypes = in.decodeCARD8asInt();
		int totalTypes = in.decodeCARD8asInt();
		byte firstKeySymValue = in.decodeCARD8asByte(state.responseCache.getByteCache("RawXkbGetMapReply.map.firstKeySym.value",8),8);
		final RawKEYCODE firstKeySym  = new RawKEYCODE(firstKeySymValue);
		int totalSyms = in.decodeCARD16();
		int nKeySyms = in.decodeCARD8asInt();
		byte firstKeyActValue = in.decodeCARD8asByte(state.responseCache.getByteCache("RawXkbGetMapReply.map.firstKeyAct.value",8),8);
		final RawKEYCODE firstKeyAct  = new RawKEYCODE(firstKeyActValue);
		int totalActs = in.decodeCARD16();
		int nKeyActs = in.decodeCARD8asInt();
		byte firstKeyBehaviorValue = in.decodeCARD8asByte(state.responseCache.getByteCache("RawXkbGetMapReply.map.firstKeyBehavior.value",8),8);
		final RawKEYCODE firstKeyBehavior  = new RawKEYCODE(firstKeyBehaviorValue);
		int nKeyBehaviors = in.decodeCARD8asInt();
		int totalKeyBehaviors = in.decodeCARD8asInt();
		byte firstKeyExplicitValue = in.decodeCARD8asByte(state.responseCache.getByteCache("RawXkbGetMapReply.map.firstKeyExplicit.value",8),8);
		final RawKEYCODE firstKeyExplicit  = new RawKEYCODE(firstKeyExplicitValue);
		int nKeyExplicit = in.decodeCARD8asInt();
		int totalKeyExplicit = in.decodeCARD8asInt();
		byte firstModMapKeyValue = in.decodeCARD8asByte(state.responseCache.getByteCache("RawXkbGetMapReply.map.firstModMapKey.value",8),8);
		final RawKEYCODE firstModMapKey  = new RawKEYCODE(firstModMapKeyValue);
		int nModMapKeys = in.decodeCARD8asInt();
		int totalModMapKeys = in.decodeCARD8asInt();
		byte firstVModMapKeyValue = in.decodeCARD8asByte(state.responseCache.getByteCache("RawXkbGetMapReply.map.firstVModMapKey.value",8),8);
		final RawKEYCODE firstVModMapKey  = new RawKEYCODE(firstVModMapKeyValue);
		int nVModMapKeys = in.decodeCARD8asInt();
		int totalVModMapKeys = in.decodeCARD8asInt();
		// No pad byte precedes virtualMods here, unlike readBody; the compressed form carries only
		// data fields.
		int virtualModsValue = in.decodeCARD16();
		final RawV_MOD_MASK virtualMods  = new RawV_MOD_MASK(virtualModsValue);
		XKBKeyType[] types = new XKBKeyType[nTypes];
		for (int typesIndex=0; typesIndex < types.length; typesIndex++) {
			byte maskValue = in.decodeCARD8asByte();
			final RawKEY_MASK mask  = new RawKEY_MASK(maskValue);
			byte realModsValue = in.decodeCARD8asByte();
			final RawKEY_MASK realMods  = new RawKEY_MASK(realModsValue);
			int virtualModsValue2 = in.decodeCARD16();
			final RawV_MOD_MASK virtualMods2  = new RawV_MOD_MASK(virtualModsValue2);
			RawMOD_DEF mods = new RawMOD_DEF(mask,realMods,virtualMods2);
			int numLevels = in.decodeCARD8asInt();
			int nMapEntries = in.decodeCARD8asInt();
			// preserve travels as an XBoolean enum value in the compressed stream and is then
			// tested for nonzero as in readBody.
			int preserve = in.decodeENUMasInt(XBoolean.class);
			RawKTMapEntry[] mapEntries = new RawKTMapEntry[nMapEntries];
			// Map entries are decoded field by field, with no pad bytes and no bulk path.
			for (int mapEntriesIndex=0; mapEntriesIndex < mapEntries.length; mapEntriesIndex++) {
				int active = in.decodeENUMasInt(XBoolean.class);
				byte maskValue2 = in.decodeCARD8asByte();
				final RawKEY_MASK mask2  = new RawKEY_MASK(maskValue2);
				int level = in.decodeCARD8asInt();
				byte realModsValue2 = in.decodeCARD8asByte();
				final RawKEY_MASK realMods2  = new RawKEY_MASK(realModsValue2);
				int virtualModsValue3 = in.decodeCARD16();
				final RawV_MOD_MASK virtualMods3  = new RawV_MOD_MASK(virtualModsValue3);
				mapEntries[mapEntriesIndex] = new RawKTMapEntry(active,mask2,level,realMods2,virtualMods3);
			}
			RawMOD_DEF[] preserveEntries = null;
			if (preserve != 0) {
				preserveEntries = new RawMOD_DEF[nMapEntries];
				for (int preserveEntriesIndex=0; preserveEntriesIndex < preserveEntries.length; preserveEntriesIndex++) {
					byte maskValue2 = in.decodeCARD8asByte();
					final RawKEY_MASK mask2  = new RawKEY_MASK(maskValue2);
					byte realModsValue2 = in.decodeCARD8asByte();
					final RawKEY_MASK realMods2  = new RawKEY_MASK(realModsValue2);
					int virtualModsValue3 = in.decodeCARD16();
					final RawV_MOD_MASK virtualMods3  = new RawV_MOD_MASK(virtualModsValue3);
					preserveEntries[preserveEntriesIndex] = new RawMOD_DEF(mask2,realMods2,virtualMods3);
				}
			}
			types[typesIndex] = new XKBKeyType(mods,numLevels,nMapEntries,preserve,mapEntries,preserveEntries);
		}
		RawKEY_SYM_MAP[] keySyms = new RawKEY_SYM_MAP[nKeySyms];
		for (int keySymsIndex=0; keySymsIndex < keySyms.length; keySymsIndex++) {
			// ktIndex is decoded as a fixed 4-byte list, the same length readBody uses.
			byte[] ktIndex = in.decodeLISTofINT8(4);
			int groupInfo = in.decodeCARD8asInt();
			int width = in.decodeCARD8asInt();
			int nSyms = in.decodeCARD16();
			RawKEY_SYM[] keysyms = new RawKEY_SYM[nSyms];
			for (int keysymsIndex=0; keysymsIndex < keysyms.length; keysymsIndex++) {
				int keysym = in.decodeCARD32asInt();
				keysyms[keysymsIndex] = new RawKEY_SYM(keysym);
			}
			keySyms[keySymsIndex] = new RawKEY_SYM_MAP(ktIndex,groupInfo,width,nSyms,keysyms);
		}
		int nKeyActions = nKeyActs;
		// numDesc has nKeyActs entries and must be decoded before the action count is derived from
		// it.
		int[] numDesc = in.decodeLISTofCARD8asInt(nKeyActions);
		XKBKeyAction[] keyActions = new XKBKeyAction[XKBKeyActionBlock.sum(numDesc)];
		for (int keyActionsIndex=0; keyActionsIndex < keyActions.length; keyActionsIndex++) {
			int type = in.decodeCARD8asInt();
			int flags = in.decodeCARD8asInt();
			int mask = in.decodeCARD8asInt();
			int realMods = in.decodeCARD8asInt();
			int vmods1 = in.decodeCARD8asInt();
			int vmods2 = in.decodeCARD8asInt();
			keyActions[keyActionsIndex] = new XKBKeyAction(type,flags,mask,realMods,vmods1,vmods2);
		}
		XKBKeyActionBlock keyActionBlock = new XKBKeyActionBlock(nKeyActions,numDesc,keyActions);
		XKBKeyBehavior[] keyBehaviors = new XKBKeyBehavior[totalKeyBehaviors];
		for (int keyBehaviorsIndex=0; keyBehaviorsIndex < keyBehaviors.length; keyBehaviorsIndex++) {
			int key = in.decodeCARD8asInt();
			int type = in.decodeCARD8asInt();
			int data = in.decodeCARD8asInt();
			keyBehaviors[keyBehaviorsIndex] = new XKBKeyBehavior(key,type,data);
		}
		// As in readBody, the number of mask bytes equals the number of set bits in virtualMods.
		RawKEY_MASK[] virtualModBits = new RawKEY_MASK[Integer.bitCount(virtualMods.getValue())];
		for (int virtualModBitsIndex=0; virtualModBitsIndex < virtualModBits.length; virtualModBitsIndex++) {
			byte value = in.decodeCARD8asByte();
			virtualModBits[virtualModBitsIndex] = new RawKEY_MASK(value);
		}
		int[] explicits = in.decodeLISTofCARD8asInt(2*totalKeyExplicit);
		RawXKBKeyModMap[] modifiers = new RawXKBKeyModMap[totalModMapKeys];
		for (int modifiersIndex=0; modifiersIndex < modifiers.length; modifiersIndex++) {
			// Modifier keycodes use their own named cache, separate from the header keycode
			// caches, and encode uses the same name.
			byte keycodeValue2 = in.decodeCARD8asByte(state.responseCache.getByteCache("RawXkbGetMapReply.map.modifiers.keycode.value",8),8);
			final RawKEYCODE keycode2  = new RawKEYCODE(keycodeValue2);
			byte modsValue2 = in.decodeCARD8asByte();
			final RawKEY_MASK mods2  = new RawKEY_MASK(modsValue2);
			modifiers[modifiersIndex] = new RawXKBKeyModMap(keycode2,mods2);
		}
		RawXKBVirtualModMap[] virtualModifiers = new RawXKBVirtualModMap[totalVModMapKeys];
		for (int virtualModifiersIndex=0; virtualModifiersIndex < virtualModifiers.length; virtualModifiersIndex++) {
			// Virtual modifier map keycodes likewise have a dedicated named cache matched in
			// encode.
			byte keyValue = in.decodeCARD8asByte(state.responseCache.getByteCache("RawXkbGetMapReply.map.virtualModifiers.key.value",8),8);
			final RawKEYCODE key  = new RawKEYCODE(keyValue);
			int vmodsValue = in.decodeCARD16();
			final RawV_MOD_MASK vmods  = new RawV_MOD_MASK(vmodsValue);
			virtualModifiers[virtualModifiersIndex] = new RawXKBVirtualModMap(key,vmods);
		}
		XKBMap map = new XKBMap(minKeyCode, maxKeyCode, present, firstType, nTypes, totalTypes, firstKeySym, totalSyms, nKeySyms, firstKeyAct, totalActs, nKeyActs, firstKeyBehavior, nKeyBehaviors, totalKeyBehaviors, firstKeyExplicit, nKeyExplicit, totalKeyExplicit, firstModMapKey, nModMapKeys, totalModMapKeys, firstVModMapKey, nVModMapKeys, totalVModMapKeys, virtualMods, types, keySyms, keyActionBlock, keyBehaviors, virtualModBits, explicits, modifiers, virtualModifiers);
		// state.index serves as the client index and the sequence number comes from the queued
		// entry, so neither travels in the stream.
		RawXkbGetMapReply response = new RawXkbGetMapReply(state.index, entry.sequenceNumber, deviceID, map);
		return new XkbGetMapReplyEnvelope(response, serverIndex);
	}

	/**
	 * Writes the reply into the compressed stream in decode's read order, field for field, without
	 * padding or bulk arrays. The sequence number and client index are not written, since decode
	 * takes them from its own entry and state; each cached keycode field must use the same cache
	 * name as decode.
	 */
	public static void encode(RawXkbGetMapReply response, SequenceNumberQueueEntry entry, ForwarderClientState state, XEncodeBuffer out) {
		// The device id goes first, where decode reads it.
		out.encodeCARD8asByte(response.deviceID);
		out.encodeCARD8asByte(response.map.minKeyCode.value,state.responseCache.getByteCache("RawXkbGetMapReply.map.minKeyCode.value",8),8);
		out.encodeCARD8asByte(response.map.maxKeyCode.value,state.responseCache.getByteCache("RawXkbGetMapReply.map.maxKeyCode.value",8),8);
		out.encodeCARD16asShort(response.map.present.value);
		out.encodeCARD8asInt(response.map.firstType);
		out.encodeCARD8asInt(response.map.nTypes);
		out.encodeCARD8asInt(response.map.totalTypes);
		out.encodeCARD8asByte(response.map.firstKeySym.value,state.responseCache.getByteCache("RawXkbGetMapReply.map.firstKeySym.value",8),8);
		out.encodeCARD16(response.map.totalSyms);
		out.encodeCARD8asInt(response.map.nKeySyms);
		out.encodeCARD8asByte(response.map.firstKeyAct.value,state.responseCache.getByteCache("RawXkbGetMapReply.map.firstKeyAct.value",8),8);
		out.encodeCARD16(response.map.totalActs);
		out.encodeCARD8asInt(response.map.nKeyActs);
		out.encodeCARD8asByte(response.map.firstKeyBehavior.value,state.responseCache.getByteCache("RawXkbGetMapReply.map.firstKeyBehavior.value",8),8);
		out.encodeCARD8asInt(response.map.nKeyBehaviors);
		out.encodeCARD8asInt(response.map.totalKeyBehaviors);
		out.encodeCARD8asByte(response.map.firstKeyExplicit.value,state.responseCache.getByteCache("RawXkbGetMapReply.map.firstKeyExplicit.value",8),8);
		out.encodeCARD8asInt(response.map.nKeyExplicit);
		out.encodeCARD8asInt(response.map.totalKeyExplicit);
		out.encodeCARD8asByte(response.map.firstModMapKey.value,state.responseCache.getByteCache("RawXkbGetMapReply.map.firstModMapKey.value",8),8);
		out.encodeCARD8asInt(response.map.nModMapKeys);
		out.encodeCARD8asInt(response.map.totalModMapKeys);
		out.encodeCARD8asByte(response.map.firstVModMapKey.value,state.responseCache.getByteCache("RawXkbGetMapReply.map.firstVModMapKey.value",8),8);
		out.encodeCARD8asInt(response.map.nVModMapKeys);
		out.encodeCARD8asInt(response.map.totalVModMapKeys);
		// virtualMods is sent as stored; decode counts its set bits to know how many mask bytes
		// follow.
		out.encodeCARD16(response.map.virtualMods.value);
		for (int typesIndex=0; typesIndex < response.map.types.length; typesIndex++) {
			out.encodeCARD8asByte(response.map.types[typesIndex].mods.mask.value);
			out.encodeCARD8asByte(response.map.types[typesIndex].mods.realMods.value);
			out.encodeCARD16(response.map.types[typesIndex].mods.virtualMods.value);
			out.encodeCARD8asInt(response.map.types[typesIndex].numLevels);
			out.encodeCARD8asInt(response.map.types[typesIndex].nMapEntries);
			// preserve, and below each map entry's active flag, use XBoolean enum encoding, the
			// form decode expects.
			out.encodeENUMasInt(response.map.types[typesIndex].preserve,XBoolean.class);
			for (int mapEntriesIndex=0; mapEntriesIndex < response.map.types[typesIndex].mapEntries.length; mapEntriesIndex++) {
				out.encodeENUMasInt(response.map.types[typesIndex].mapEntries[mapEntriesIndex].active,XBoolean.class);
				out.encodeCARD8asByte(response.map.types[typesIndex].mapEntries[mapEntriesIndex].mask.value);
				out.encodeCARD8asInt(response.map.types[typesIndex].mapEntries[mapEntriesIndex].level);
				out.encodeCARD8asByte(response.map.types[typesIndex].mapEntries[mapEntriesIndex].realMods.value);
				out.encodeCARD16(response.map.types[typesIndex].mapEntries[mapEntriesIndex].virtualMods.value);
			}
			// Preserve entries are sent only for nonzero preserve, matching decode's test.
			if (response.map.types[typesIndex].preserve != 0) {
				for (int preserveEntriesIndex=0; preserveEntriesIndex < response.map.types[typesIndex].preserveEntries.length; preserveEntriesIndex++) {
					out.encodeCARD8asByte(response.map.types[typesIndex].preserveEntries[preserveEntriesIndex].mask.value);
					out.encodeCARD8asByte(response.map.types[typesIndex].preserveEntries[preserveEntriesIndex].realMods.value);
					out.encodeCARD16(response.map.types[typesIndex].preserveEntries[preserveEntriesIndex].virtualMods.value);
				}
			}
		}
		for (int keySymsIndex=0; keySymsIndex < response.map.keySyms.length; keySymsIndex++) {
			out.encodeLISTofINT8(response.map.keySyms[keySymsIndex].ktIndex);
			out.encodeCARD8asInt(response.map.keySyms[keySymsIndex].groupInfo);
			out.encodeCARD8asInt(response.map.keySyms[keySymsIndex].width);
			out.encodeCARD16(response.map.keySyms[keySymsIndex].nSyms);
			for (int keysymsIndex=0; keysymsIndex < response.map.keySyms[keySymsIndex].keysyms.length; keysymsIndex++) {
				out.encodeCARD32asInt(response.map.keySyms[keySymsIndex].keysyms[keysymsIndex].keysym);
			}
		}
		// numDesc carries no count of its own; decode knows its length from nKeyActs sent earlier.
		out.encodeLISTofCARD8asInt(response.map.keyActionBlock.numDesc);
		for (int keyActionsIndex=0; keyActionsIndex < response.map.keyActionBlock.keyActions.length; keyActionsIndex++) {
			out.encodeCARD8asInt(response.map.keyActionBlock.keyActions[keyActionsIndex].type);
			out.encodeCARD8asInt(response.map.keyActionBlock.keyActions[keyActionsIndex].flags);
			out.encodeCARD8asInt(response.map.keyActionBlock.keyActions[keyActionsIndex].mask);
			out.encodeCARD8asInt(response.map.keyActionBlock.keyActions[keyActionsIndex].realMods);
			out.encodeCARD8asInt(response.map.keyActionBlock.keyActions[keyActionsIndex].vmods1);
			out.encodeCARD8asInt(response.map.keyActionBlock.keyActions[keyActionsIndex].vmods2);
		}
		for (int keyBehaviorsIndex=0; keyBehaviorsIndex < response.map.keyBehaviors.length; keyBehaviorsIndex++) {
			out.encodeCARD8asInt(response.map.keyBehaviors[keyBehaviorsIndex].key);
			out.encodeCARD8asInt(response.map.keyBehaviors[keyBehaviorsIndex].type);
			out.encodeCARD8asInt(response.map.keyBehaviors[keyBehaviorsIndex].data);
		}
		for (int virtualModBitsIndex=0; virtualModBitsIndex < response.map.virtualModBits.length; virtualModBitsIndex++) {
			out.encodeCARD8asByte(response.map.virtualModBits[virtualModBitsIndex].value);
		}
		// explicits carries no count either; decode sizes it at twice totalKeyExplicit.
		out.encodeLISTofCARD8asInt(response.map.explicits);
		for (int modifiersIndex=0; modifiersIndex < response.map.modifiers.length; modifiersIndex++) {
			// Uses the same named cache as decode for modifier keycodes.
			out.encodeCARD8asByte(response.map.modifiers[modifiersIndex].keycode.value,state.responseCache.getByteCache("RawXkbGetMapReply.map.modifiers.keycode.value",8),8);
			out.encodeCARD8asByte(response.map.modifiers[modifiersIndex].mods.value);
		}
		for (int virtualModifiersIndex=0; virtualModifiersIndex < response.map.virtualModifiers.length; virtualModifiersIndex++) {
			// Uses the same named cache as decode for virtual modifier map keycodes.
			out.encodeCARD8asByte(response.map.virtualModifiers[virtualModifiersIndex].key.value,state.responseCache.getByteCache("RawXkbGetMapReply.map.virtualModifiers.key.value",8),8);
			out.encodeCARD16(response.map.virtualModifiers[virtualModifiersIndex].vmods.value);
		}
	}

	/**
	 * Lets reply dispatch create, read and decode this envelope; the opcode pair returned below
	 * identifies which replies it handles.
	 */
	public static final IReplyFactory<RawXkbGetMapReply> factory = new IReplyFactory<RawXkbGetMapReply>() {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.X_KEYBOARD;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Enum getMinorOpCode() {
			// The minor code selects GetMap within the X keyboard extension's replies.
			return XKeyboardOpCode.XkbGetMap;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public XkbGetMapReplyEnvelope create(int serverIndex, RawXkbGetMapReply response) {
			// Wraps a reply that is already built, without reading anything.
			return new XkbGetMapReplyEnvelope(response, serverIndex);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public XkbGetMapReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer in) {
			// Delegates to the static reader, where detail supplies the device id.
			return XkbGetMapReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, length, in);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public XkbGetMapReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry entry, ForwarderClientState state, XDecodeBuffer in) {
			// Delegates to the static decoder, which takes the client index from state and the
			// sequence number from entry.
			return XkbGetMapReplyEnvelope.decode(serverIndex, entry, state, in);
		}
	};

}
