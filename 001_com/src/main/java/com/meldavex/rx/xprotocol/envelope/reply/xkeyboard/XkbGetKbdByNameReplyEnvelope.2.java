package com.meldavex.rx.xprotocol.envelope.reply.xkeyboard;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_SYM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_SYM_MAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKTMapEntry;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawMOD_DEF;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawReplyHeader;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGBNDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGroup;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofMapPart;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofNameDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSYM_INTERPRET_MATCH;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawV_MOD_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawXKBKeyModMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawXKBSymInterpret;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawXKBVirtualModMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBAction;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBColor;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBCompatMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBDoodad;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBGeometryMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBGeometryProperty;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicator;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicatorDoodad;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicatorMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKey;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyAction;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyActionBlock;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyAlias;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyBehavior;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyName;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyType;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBLogoDoodad;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBNames;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBOutline;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBOverlay;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBOverlayKey;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBOverlayRow;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBPoint;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBRow;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBSection;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBShape;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBShapeDoodad;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBTextDoodad;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetKbdByNameReply;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbNameDetail;

import java.nio.ByteOrder;

/**
 * Envelope for the keyboard-by-name reply. All decoding happens in readBody, which reads the
 * buffer strictly front to back, so every skip and every count must match the wire layout exactly.
 */
public final class XkbGetKbdByNameReplyEnvelope extends XReplyEnvelope<RawXkbGetKbdByNameReply> {
	
	/**
	 * Decodes the body of a keyboard-by-name reply: the reply header, then the optional map,
	 * compatibility map, indicator map, names and geometry sections, each read from the buffer in turn.
	 */
	public static XkbGetKbdByNameReplyEnvelope readBody(
			final int serverIndex,
			final int clientIndex,
			final byte detail,
			final long sequenceNumber,
			final int length,
			final XByteBuffer buffer) {
		// The detail byte of the reply header carries the device identifier.
		final byte deviceID = detail;
        final byte minKeyCodeByte = buffer.getCARD8asByte();
        final RawKEYCODE minKeyCode = new RawKEYCODE(minKeyCodeByte);
        final byte maxKeyCodeByte = buffer.getCARD8asByte();
        final RawKEYCODE maxKeyCode = new RawKEYCODE(maxKeyCodeByte);
        // Loaded and newKeyboard are kept as raw byte values.
        final int loaded = buffer.getCARD8asInt();
        final int newKeyboard = buffer.getCARD8asInt();
        final int foundValue = buffer.getCARD16();
        // Found is only stored. Parsing below is driven by reported alone.
        final RawSETofGBNDetail found = new RawSETofGBNDetail(foundValue);
        final int reportedValue = buffer.getCARD16();
        final RawSETofGBNDetail reported = new RawSETofGBNDetail(reportedValue);
        // 16 pad bytes complete the fixed reply fields before any section data.
        buffer.skipPAD8(16);
        final RawReplyHeader mapReplyHeader;
        // The reported mask, not found, decides which sections follow. Each section present in the
        // body is preceded by its own 8-byte reply header. Headers and bodies are read strictly in
        // this order: map, compatibility map, indicator map, names, geometry. Reordering these
        // blocks would misread every following byte.
        if ((reported.value & RawXkbGetKbdByNameReply.MapMask) != 0) {
            final byte eventCode = buffer.getCARD8asByte();
            final byte replyDeviceId = buffer.getCARD8asByte();
            final int sequence = buffer.getCARD16();
            final int extraLength = buffer.getCARD32asInt();
            mapReplyHeader = new RawReplyHeader(eventCode, replyDeviceId, sequence, extraLength);
        } else {
            mapReplyHeader = null;
        }
        final XKBMap map;
        // The same reported bit gates this body and the header just read. If the bit is clear,
        // neither is read and both stay null.
        if ((reported.value & RawXkbGetKbdByNameReply.MapMask) != 0) {
            // Skips the 2 unused bytes that follow the embedded header before the map's own key
            // code range.
            buffer.skipPAD8(2);
            final byte mapMinKeyCodeByte = buffer.getCARD8asByte();
            final RawKEYCODE mapMinKeyCode = new RawKEYCODE(mapMinKeyCodeByte);
            final byte mapMaxKeyCodeByte = buffer.getCARD8asByte();
            final RawKEYCODE mapMaxKeyCode = new RawKEYCODE(mapMaxKeyCodeByte);
            final short presentValue = buffer.getCARD16asShort();
            final RawSETofMapPart present = new RawSETofMapPart(presentValue);
            final int firstType = buffer.getCARD8asInt();
            final int nTypes = buffer.getCARD8asInt();
            final int totalTypes = buffer.getCARD8asInt();
            final byte firstKeySymByte = buffer.getCARD8asByte();
            final RawKEYCODE firstKeySym = new RawKEYCODE(firstKeySymByte);
            final int totalSyms = buffer.getCARD16();
            final int nKeySyms = buffer.getCARD8asInt();
            final byte firstKeyActByte = buffer.getCARD8asByte();
            final RawKEYCODE firstKeyAct = new RawKEYCODE(firstKeyActByte);
            final int totalActs = buffer.getCARD16();
            final int nKeyActs = buffer.getCARD8asInt();
            final byte firstKeyBehaviorByte = buffer.getCARD8asByte();
            final RawKEYCODE firstKeyBehavior = new RawKEYCODE(firstKeyBehaviorByte);
            final int nKeyBehaviors = buffer.getCARD8asInt();
            final int totalKeyBehaviors = buffer.getCARD8asInt();
            final byte firstKeyExplicitByte = buffer.getCARD8asByte();
            final RawKEYCODE firstKeyExplicit = new RawKEYCODE(firstKeyExplicitByte);
            final int nKeyExplicit = buffer.getCARD8asInt();
            final int totalKeyExplicit = buffer.getCARD8asInt();
            final byte firstModMapKeyByte = buffer.getCARD8asByte();
            final RawKEYCODE firstModMapKey = new RawKEYCODE(firstModMapKeyByte);
            final int nModMapKeys = buffer.getCARD8asInt();
            final int totalModMapKeys = buffer.getCARD8asInt();
            final byte firstVModMapKeyByte = buffer.getCARD8asByte();
            final RawKEYCODE firstVModMapKey = new RawKEYCODE(firstVModMapKeyByte);
            final int nVModMapKeys = buffer.getCARD8asInt();
            final int totalVModMapKeys = buffer.getCARD8asInt();
            buffer.skipPAD8(1);
            final int virtualModsValue = buffer.getCARD16();
            final RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(virtualModsValue);
            final XKBKeyType[] types = new XKBKeyType[nTypes];
            // Each key type has a 4-byte modifier definition, level count, map entry count,
            // preserve flag and pad byte. Its map entries and optional preserve entries follow
            // directly.
            for (int typeIndex = 0; typeIndex < types.length; typeIndex++) {
                final byte typeMaskByte = buffer.getCARD8asByte();
                final RawKEY_MASK typeMask = new RawKEY_MASK(typeMaskByte);
                final byte typeRealModsByte = buffer.getCARD8asByte();
                final RawKEY_MASK typeRealMods = new RawKEY_MASK(typeRealModsByte);
                final int typeVirtualModsValue = buffer.getCARD16();
                final RawV_MOD_MASK typeVirtualMods = new RawV_MOD_MASK(typeVirtualModsValue);
                final RawMOD_DEF mods = new RawMOD_DEF(typeMask, typeRealMods, typeVirtualMods);
                final int numLevels = buffer.getCARD8asInt();
                final int nMapEntries = buffer.getCARD8asInt();
                final int preserve = buffer.getCARD8asInt();
                buffer.skipPAD8(1);
                final RawKTMapEntry[] mapEntries = new RawKTMapEntry[nMapEntries];
                // Both paths consume 8 bytes per map entry in the same layout, so the buffer
                // position afterwards is the same either way. When there are at least 5 entries
                // the whole block is read with one get and split by hand. Below that each field is
                // read separately. A change to the entry layout must be made in all three loops.
                if (mapEntries.length >= 5) {
                    int index = 0;
                    final byte[] bytes = new byte[8 * mapEntries.length];
                    buffer.get(bytes);
                    // Only the multi-byte virtual-modifier field depends on the buffer's byte
                    // order. The single-byte fields come out the same in both branches.
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int mapEntryIndex = 0; mapEntryIndex < mapEntries.length; mapEntryIndex++) {
                            final int active = (bytes[index++] & 0xff);
                            final byte entryMaskByte = bytes[index++];
                            final RawKEY_MASK entryMask = new RawKEY_MASK(entryMaskByte);
                            final int level = (bytes[index++] & 0xff);
                            final byte entryRealModsByte = bytes[index++];
                            final RawKEY_MASK entryRealMods = new RawKEY_MASK(entryRealModsByte);
                            // Little-endian: the low byte comes first. For example, the bytes 0x34
                            // 0x12 give the mask 0x1234.
                            final int entryVirtualModsValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8;
                            final RawV_MOD_MASK entryVirtualMods = new RawV_MOD_MASK(entryVirtualModsValue);
                            // Skips the 2 trailing pad bytes that round each entry up to 8 bytes:
                            // active, mask, level, real mods, a 2-byte virtual mask, then 2 pad
                            // bytes.
                            index += 2;
                            mapEntries[mapEntryIndex] = new RawKTMapEntry(active, entryMask, level, entryRealMods, entryVirtualMods);
                        }
                    } else {
                        for (int mapEntryIndex = 0; mapEntryIndex < mapEntries.length; mapEntryIndex++) {
                            final int active = (bytes[index++] & 0xff);
                            final byte entryMaskByte = bytes[index++];
                            final RawKEY_MASK entryMask = new RawKEY_MASK(entryMaskByte);
                            final int level = (bytes[index++] & 0xff);
                            final byte entryRealModsByte = bytes[index++];
                            final RawKEY_MASK entryRealMods = new RawKEY_MASK(entryRealModsByte);
                            // Big-endian: the high byte comes first. For example, the bytes 0x12
                            // 0x34 give the mask 0x1234.
                            final int entryVirtualModsValue = (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            final RawV_MOD_MASK entryVirtualMods = new RawV_MOD_MASK(entryVirtualModsValue);
                            index += 2;
                            mapEntries[mapEntryIndex] = new RawKTMapEntry(active, entryMask, level, entryRealMods, entryVirtualMods);
                        }
                    }
                } else {
                    for (int mapEntryIndex = 0; mapEntryIndex < mapEntries.length; mapEntryIndex++) {
                        final int active = buffer.getCARD8asInt();
                        final byte entryMaskByte = buffer.getCARD8asByte();
                        final RawKEY_MASK entryMask = new RawKEY_MASK(entryMaskByte);
                        final int level = buffer.getCARD8asInt();
                        final byte entryRealModsByte = buffer.getCARD8asByte();
                        final RawKEY_MASK entryRealMods = new RawKEY_MASK(entryRealModsByte);
                        final int entryVirtualModsValue = buffer.getCARD16();
                        final RawV_MOD_MASK entryVirtualMods = new RawV_MOD_MASK(entryVirtualModsValue);
                        buffer.skipPAD8(2);
                        mapEntries[mapEntryIndex] = new RawKTMapEntry(active, entryMask, level, entryRealMods, entryVirtualMods);
                    }
                }
                final RawMOD_DEF[] preserveEntries;
                // Preserve entries exist only when the type's preserve flag is non-zero. There is
                // then one per map entry, 4 bytes each. When the flag is zero, nothing is read and
                // the field stays null, not an empty array.
                if (preserve != 0) {
                    preserveEntries = new RawMOD_DEF[nMapEntries];
                    // The 4-byte preserve entries switch to a single bulk read from 7 entries
                    // upward. Both paths consume 4 bytes per entry.
                    if (preserveEntries.length >= 7) {
                        int index = 0;
                        final byte[] bytes = new byte[4 * preserveEntries.length];
                        buffer.get(bytes);
                        if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                            for (int preserveIndex = 0; preserveIndex < preserveEntries.length; preserveIndex++) {
                                final byte preserveMaskByte = bytes[index++];
                                final RawKEY_MASK preserveMask = new RawKEY_MASK(preserveMaskByte);
                                final byte preserveRealModsByte = bytes[index++];
                                final RawKEY_MASK preserveRealMods = new RawKEY_MASK(preserveRealModsByte);
                                // Mask and real mods are single bytes. Only the 2-byte virtual
                                // mask is assembled by byte order, low byte first here.
                                final int preserveVirtualModsValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8;
                                final RawV_MOD_MASK preserveVirtualMods = new RawV_MOD_MASK(preserveVirtualModsValue);
                                preserveEntries[preserveIndex] = new RawMOD_DEF(preserveMask, preserveRealMods, preserveVirtualMods);
                            }
                        } else {
                            for (int preserveIndex = 0; preserveIndex < preserveEntries.length; preserveIndex++) {
                                final byte preserveMaskByte = bytes[index++];
                                final RawKEY_MASK preserveMask = new RawKEY_MASK(preserveMaskByte);
                                final byte preserveRealModsByte = bytes[index++];
                                final RawKEY_MASK preserveRealMods = new RawKEY_MASK(preserveRealModsByte);
                                final int preserveVirtualModsValue = (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                                final RawV_MOD_MASK preserveVirtualMods = new RawV_MOD_MASK(preserveVirtualModsValue);
                                preserveEntries[preserveIndex] = new RawMOD_DEF(preserveMask, preserveRealMods, preserveVirtualMods);
                            }
                        }
                    } else {
                        for (int preserveIndex = 0; preserveIndex < preserveEntries.length; preserveIndex++) {
                            final byte preserveMaskByte = buffer.getCARD8asByte();
                            final RawKEY_MASK preserveMask = new RawKEY_MASK(preserveMaskByte);
                            final byte preserveRealModsByte = buffer.getCARD8asByte();
                            final RawKEY_MASK preserveRealMods = new RawKEY_MASK(preserveRealModsByte);
                            final int preserveVirtualModsValue = buffer.getCARD16();
                            final RawV_MOD_MASK preserveVirtualMods = new RawV_MOD_MASK(preserveVirtualModsValue);
                            preserveEntries[preserveIndex] = new RawMOD_DEF(preserveMask, preserveRealMods, preserveVirtualMods);
                        }
                    }
                } else {
                    preserveEntries = null;
                }
                types[typeIndex] = new XKBKeyType(mods, numLevels, nMapEntries, preserve, mapEntries, preserveEntries);
            }
            // One key symbol map is read per key in nKeySyms, each with its own variable-length
            // symbol list.
            final RawKEY_SYM_MAP[] keySyms = new RawKEY_SYM_MAP[nKeySyms];
            for (int keySymMapIndex = 0; keySymMapIndex < keySyms.length; keySymMapIndex++) {
                // Each key symbol map starts with 4 key-type index bytes, followed by group info,
                // width and a 16-bit symbol count.
                final byte[] ktIndex = new byte[4];
                buffer.getLISTofINT8(ktIndex);
                final int groupInfo = buffer.getCARD8asInt();
                final int width = buffer.getCARD8asInt();
                final int nSyms = buffer.getCARD16();
                // nSyms is 16-bit, so a single key can carry up to 65535 symbols of 4 bytes each.
                final RawKEY_SYM[] keySymEntries = new RawKEY_SYM[nSyms];
                // From 21 symbols upward, the 4-byte symbols are read in one block and assembled
                // by byte order. Smaller lists use one 32-bit read per symbol.
                if (keySymEntries.length >= 21) {
                    int index = 0;
                    final byte[] bytes = new byte[4 * keySymEntries.length];
                    buffer.get(bytes);
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int keySymIndex = 0; keySymIndex < keySymEntries.length; keySymIndex++) {
                            // Example: the little-endian bytes 0x61 0x00 0x00 0x00 give
                            // 0x00000061. A value of 0x80 or more in the last byte gives a
                            // negative int, because the full 32 bits are kept in an int.
                            final int keySymValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                            keySymEntries[keySymIndex] = new RawKEY_SYM(keySymValue);
                        }
                    } else {
                        for (int keySymIndex = 0; keySymIndex < keySymEntries.length; keySymIndex++) {
                            final int keySymValue = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            keySymEntries[keySymIndex] = new RawKEY_SYM(keySymValue);
                        }
                    }
                } else {
                    for (int keySymIndex = 0; keySymIndex < keySymEntries.length; keySymIndex++) {
                        final int keySymValue = buffer.getCARD32asInt();
                        keySymEntries[keySymIndex] = new RawKEY_SYM(keySymValue);
                    }
                }
                keySyms[keySymMapIndex] = new RawKEY_SYM_MAP(ktIndex, groupInfo, width, nSyms, keySymEntries);
            }
            // The action count list holds one byte per key, giving that key's number of actions.
            // The total action array is their sum. For example, counts {1, 0, 2} give 3 actions,
            // so 24 bytes of actions follow.
            final int nKeyActions = nKeyActs;
            final int[] numDesc = new int[nKeyActions];
            buffer.getLISTofCARD8asInt(numDesc);
            final XKBKeyAction[] keyActions = new XKBKeyAction[XKBKeyActionBlock.sum(numDesc)];
            // Actions are 8 bytes each and switch to a bulk read from 4 actions upward.
            if (keyActions.length >= 4) {
                int index = 0;
                final byte[] bytes = new byte[8 * keyActions.length];
                buffer.get(bytes);
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int actionIndex = 0; actionIndex < keyActions.length; actionIndex++) {
                        final int type = (bytes[index++] & 0xff);
                        final int flags = (bytes[index++] & 0xff);
                        final int mask = (bytes[index++] & 0xff);
                        final int realMods = (bytes[index++] & 0xff);
                        final int vmods1 = (bytes[index++] & 0xff);
                        final int vmods2 = (bytes[index++] & 0xff);
                        // Each action is type, flags, mask, real mods and two virtual-modifier
                        // bytes, padded with 2 bytes to 8. All fields are single bytes, which is
                        // why both byte-order branches decode the same way.
                        index += 2;
                        keyActions[actionIndex] = new XKBKeyAction(type, flags, mask, realMods, vmods1, vmods2);
                    }
                } else {
                    for (int actionIndex = 0; actionIndex < keyActions.length; actionIndex++) {
                        final int type = (bytes[index++] & 0xff);
                        final int flags = (bytes[index++] & 0xff);
                        final int mask = (bytes[index++] & 0xff);
                        final int realMods = (bytes[index++] & 0xff);
                        final int vmods1 = (bytes[index++] & 0xff);
                        final int vmods2 = (bytes[index++] & 0xff);
                        index += 2;
                        keyActions[actionIndex] = new XKBKeyAction(type, flags, mask, realMods, vmods1, vmods2);
                    }
                }
            } else {
                for (int actionIndex = 0; actionIndex < keyActions.length; actionIndex++) {
                    final int type = buffer.getCARD8asInt();
                    final int flags = buffer.getCARD8asInt();
                    final int mask = buffer.getCARD8asInt();
                    final int realMods = buffer.getCARD8asInt();
                    final int vmods1 = buffer.getCARD8asInt();
                    final int vmods2 = buffer.getCARD8asInt();
                    buffer.skipPAD8(2);
                    keyActions[actionIndex] = new XKBKeyAction(type, flags, mask, realMods, vmods1, vmods2);
                }
            }
            final XKBKeyActionBlock keyActionBlock = new XKBKeyActionBlock(nKeyActions, numDesc, keyActions);
            // The array is sized by totalKeyBehaviors, not nKeyBehaviors. Each behavior takes 4
            // bytes.
            final XKBKeyBehavior[] keyBehaviors = new XKBKeyBehavior[totalKeyBehaviors];
            if (keyBehaviors.length >= 7) {
                int index = 0;
                final byte[] bytes = new byte[4 * keyBehaviors.length];
                buffer.get(bytes);
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int behaviorIndex = 0; behaviorIndex < keyBehaviors.length; behaviorIndex++) {
                        final int key = (bytes[index++] & 0xff);
                        final int type = (bytes[index++] & 0xff);
                        final int data = (bytes[index++] & 0xff);
                        // Skips the pad byte that ends each 4-byte behavior entry: key, type,
                        // data, pad.
                        index++;
                        keyBehaviors[behaviorIndex] = new XKBKeyBehavior(key, type, data);
                    }
                } else {
                    for (int behaviorIndex = 0; behaviorIndex < keyBehaviors.length; behaviorIndex++) {
                        final int key = (bytes[index++] & 0xff);
                        final int type = (bytes[index++] & 0xff);
                        final int data = (bytes[index++] & 0xff);
                        index++;
                        keyBehaviors[behaviorIndex] = new XKBKeyBehavior(key, type, data);
                    }
                }
            } else {
                for (int behaviorIndex = 0; behaviorIndex < keyBehaviors.length; behaviorIndex++) {
                    final int key = buffer.getCARD8asInt();
                    final int type = buffer.getCARD8asInt();
                    final int data = buffer.getCARD8asInt();
                    buffer.skipPAD8(1);
                    keyBehaviors[behaviorIndex] = new XKBKeyBehavior(key, type, data);
                }
            }
            // One byte follows for each bit set in the map's virtual modifier mask. For example, a
            // mask of 0x0005 has 2 bits set, so 2 bytes follow. A zero mask reads nothing.
            final RawKEY_MASK[] virtualModBits = new RawKEY_MASK[Integer.bitCount(virtualMods.getValue())];
            // The entries are single bytes, so the byte-order branches below are identical. The
            // threshold only selects bulk versus per-byte reading.
            if (virtualModBits.length >= 21) {
                int index = 0;
                final byte[] bytes = new byte[virtualModBits.length];
                buffer.get(bytes);
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int virtualModBitIndex = 0; virtualModBitIndex < virtualModBits.length; virtualModBitIndex++) {
                        final byte virtualModBitByte = bytes[index++];
                        virtualModBits[virtualModBitIndex] = new RawKEY_MASK(virtualModBitByte);
                    }
                } else {
                    for (int virtualModBitIndex = 0; virtualModBitIndex < virtualModBits.length; virtualModBitIndex++) {
                        final byte virtualModBitByte = bytes[index++];
                        virtualModBits[virtualModBitIndex] = new RawKEY_MASK(virtualModBitByte);
                    }
                }
            } else {
                for (int virtualModBitIndex = 0; virtualModBitIndex < virtualModBits.length; virtualModBitIndex++) {
                    final byte virtualModBitByte = buffer.getCARD8asByte();
                    virtualModBits[virtualModBitIndex] = new RawKEY_MASK(virtualModBitByte);
                }
            }
            // The virtual modifier byte list is padded out to a 4-byte boundary before the
            // explicit components start. The list's byte length and the alignment of 4 are passed
            // for this.
            buffer.skipPad(1 * virtualModBits.length, 4);
            // Each explicit entry is two bytes, so the list length is twice totalKeyExplicit. The
            // padding flag keeps the following modifier map aligned.
            final int[] explicits = new int[2 * totalKeyExplicit];
            buffer.getLISTofCARD8asInt(explicits, true);
            final RawXKBKeyModMap[] modifiers = new RawXKBKeyModMap[totalModMapKeys];
            // Modifier map entries are 2 bytes: a key code and a real-modifier mask. Bulk reading
            // starts at 11 entries. As with other single-byte fields, both byte-order branches are
            // the same.
            if (modifiers.length >= 11) {
                int index = 0;
                final byte[] bytes = new byte[2 * modifiers.length];
                buffer.get(bytes);
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int modifierIndex = 0; modifierIndex < modifiers.length; modifierIndex++) {
                        final byte keycodeByte = bytes[index++];
                        final RawKEYCODE keycode = new RawKEYCODE(keycodeByte);
                        final byte modsByte = bytes[index++];
                        final RawKEY_MASK mods = new RawKEY_MASK(modsByte);
                        modifiers[modifierIndex] = new RawXKBKeyModMap(keycode, mods);
                    }
                } else {
                    for (int modifierIndex = 0; modifierIndex < modifiers.length; modifierIndex++) {
                        final byte keycodeByte = bytes[index++];
                        final RawKEYCODE keycode = new RawKEYCODE(keycodeByte);
                        final byte modsByte = bytes[index++];
                        final RawKEY_MASK mods = new RawKEY_MASK(modsByte);
                        modifiers[modifierIndex] = new RawXKBKeyModMap(keycode, mods);
                    }
                }
            } else {
                for (int modifierIndex = 0; modifierIndex < modifiers.length; modifierIndex++) {
                    final byte keycodeByte = buffer.getCARD8asByte();
                    final RawKEYCODE keycode = new RawKEYCODE(keycodeByte);
                    final byte modsByte = buffer.getCARD8asByte();
                    final RawKEY_MASK mods = new RawKEY_MASK(modsByte);
                    modifiers[modifierIndex] = new RawXKBKeyModMap(keycode, mods);
                }
            }
            // Two bytes per modifier entry, then padding to a 4-byte boundary. For example, 3
            // entries take 6 bytes and the next list starts on the following 4-byte boundary.
            buffer.skipPad(2 * modifiers.length, 4);
            final RawXKBVirtualModMap[] virtualModifiers = new RawXKBVirtualModMap[totalVModMapKeys];
            if (virtualModifiers.length >= 11) {
                int index = 0;
                // Virtual modifier map entries are 4 bytes: key code, a pad byte, and a 2-byte
                // virtual mask.
                final byte[] bytes = new byte[4 * virtualModifiers.length];
                buffer.get(bytes);
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int virtualModifierIndex = 0; virtualModifierIndex < virtualModifiers.length; virtualModifierIndex++) {
                        final byte keyByte = bytes[index++];
                        final RawKEYCODE key = new RawKEYCODE(keyByte);
                        // Skips the pad byte between the key code and the virtual mask.
                        index++;
                        final int vmodsValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8;
                        final RawV_MOD_MASK vmods = new RawV_MOD_MASK(vmodsValue);
                        virtualModifiers[virtualModifierIndex] = new RawXKBVirtualModMap(key, vmods);
                    }
                } else {
                    for (int virtualModifierIndex = 0; virtualModifierIndex < virtualModifiers.length; virtualModifierIndex++) {
                        final byte keyByte = bytes[index++];
                        final RawKEYCODE key = new RawKEYCODE(keyByte);
                        index++;
                        // Big-endian: the high byte of the virtual mask comes first.
                        final int vmodsValue = (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                        final RawV_MOD_MASK vmods = new RawV_MOD_MASK(vmodsValue);
                        virtualModifiers[virtualModifierIndex] = new RawXKBVirtualModMap(key, vmods);
                    }
                }
            } else {
                for (int virtualModifierIndex = 0; virtualModifierIndex < virtualModifiers.length; virtualModifierIndex++) {
                    final byte keyByte = buffer.getCARD8asByte();
                    final RawKEYCODE key = new RawKEYCODE(keyByte);
                    buffer.skipPAD8(1);
                    final int vmodsValue = buffer.getCARD16();
                    final RawV_MOD_MASK vmods = new RawV_MOD_MASK(vmodsValue);
                    virtualModifiers[virtualModifierIndex] = new RawXKBVirtualModMap(key, vmods);
                }
            }
            // The XKBMap receives every header count as read, together with the decoded lists. The
            // list lengths above come from nTypes, nKeySyms, the per-key action counts,
            // totalKeyBehaviors, totalKeyExplicit, totalModMapKeys and totalVModMapKeys.
            map = new XKBMap(mapMinKeyCode, mapMaxKeyCode, present, firstType, nTypes, totalTypes, firstKeySym, totalSyms, nKeySyms, firstKeyAct, totalActs, nKeyActs, firstKeyBehavior, nKeyBehaviors, totalKeyBehaviors, firstKeyExplicit, nKeyExplicit, totalKeyExplicit, firstModMapKey, nModMapKeys, totalModMapKeys, firstVModMapKey, nVModMapKeys, totalVModMapKeys, virtualMods, types, keySyms, keyActionBlock, keyBehaviors, virtualModBits, explicits, modifiers, virtualModifiers);
        } else {
            map = null;
        }
        final RawReplyHeader compatibilityMapReplyHeader;
        if ((reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0) {
            final byte eventCode = buffer.getCARD8asByte();
            final byte replyDeviceId = buffer.getCARD8asByte();
            final int sequence = buffer.getCARD16();
            final int extraLength = buffer.getCARD32asInt();
            compatibilityMapReplyHeader = new RawReplyHeader(eventCode, replyDeviceId, sequence, extraLength);
        } else {
            compatibilityMapReplyHeader = null;
        }
        final XKBCompatMap compatibilityMap;
        if ((reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0) {
            final int groupsValue = buffer.getCARD8asInt();
            final RawSETofGroup groups = new RawSETofGroup(groupsValue);
            buffer.skipPAD8(1);
            final int firstSI = buffer.getCARD16();
            final int nSI = buffer.getCARD16();
            final int totalSI = buffer.getCARD16();
            // Skips 16 bytes of padding after the symbol-interpretation range fields.
            buffer.skipPAD8(16);
            // One symbol interpretation is read for each of nSI. Each is 16 bytes: a 4-byte
            // keysym, mods, match, virtual modifier, flags, then an 8-byte action (type plus seven
            // data bytes).
            final RawXKBSymInterpret[] symInterprets = new RawXKBSymInterpret[nSI];
            for (int symInterpretIndex = 0; symInterpretIndex < symInterprets.length; symInterpretIndex++) {
                final int keysym = buffer.getCARD32asInt();
                final RawKEY_SYM sym = new RawKEY_SYM(keysym);
                final byte symModsByte = buffer.getCARD8asByte();
                final RawKEY_MASK mods = new RawKEY_MASK(symModsByte);
                final int symMatchValue = buffer.getCARD8asInt();
                final RawSYM_INTERPRET_MATCH match = new RawSYM_INTERPRET_MATCH(symMatchValue);
                final int virtualMod = buffer.getCARD8asInt();
                final int flags = buffer.getCARD8asInt();
                final int type = buffer.getCARD8asInt();
                final int data1 = buffer.getCARD8asInt();
                final int data2 = buffer.getCARD8asInt();
                final int data3 = buffer.getCARD8asInt();
                final int data4 = buffer.getCARD8asInt();
                final int data5 = buffer.getCARD8asInt();
                final int data6 = buffer.getCARD8asInt();
                final int data7 = buffer.getCARD8asInt();
                final XKBAction action = new XKBAction(type, data1, data2, data3, data4, data5, data6, data7);
                symInterprets[symInterpretIndex] = new RawXKBSymInterpret(sym, mods, match, virtualMod, flags, action);
            }
            // One modifier definition follows for each bit set in the group mask. For example,
            // groups 0x03 gives 2 definitions of 4 bytes each.
            final RawMOD_DEF[] kbMods = new RawMOD_DEF[Integer.bitCount(groups.value)];
            // Bulk reading of the 4-byte group definitions starts at 7 entries.
            if (kbMods.length >= 7) {
                int index = 0;
                final byte[] bytes = new byte[4 * kbMods.length];
                buffer.get(bytes);
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int kbModIndex = 0; kbModIndex < kbMods.length; kbModIndex++) {
                        final byte kbMaskByte = bytes[index++];
                        final RawKEY_MASK mask = new RawKEY_MASK(kbMaskByte);
                        final byte kbRealModsByte = bytes[index++];
                        final RawKEY_MASK realMods = new RawKEY_MASK(kbRealModsByte);
                        final int kbVirtualModsValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8;
                        final RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(kbVirtualModsValue);
                        kbMods[kbModIndex] = new RawMOD_DEF(mask, realMods, virtualMods);
                    }
                } else {
                    for (int kbModIndex = 0; kbModIndex < kbMods.length; kbModIndex++) {
                        final byte kbMaskByte = bytes[index++];
                        final RawKEY_MASK mask = new RawKEY_MASK(kbMaskByte);
                        final byte kbRealModsByte = bytes[index++];
                        final RawKEY_MASK realMods = new RawKEY_MASK(kbRealModsByte);
                        final int kbVirtualModsValue = (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                        final RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(kbVirtualModsValue);
                        kbMods[kbModIndex] = new RawMOD_DEF(mask, realMods, virtualMods);
                    }
                }
            } else {
                for (int kbModIndex = 0; kbModIndex < kbMods.length; kbModIndex++) {
                    final byte kbMaskByte = buffer.getCARD8asByte();
                    final RawKEY_MASK mask = new RawKEY_MASK(kbMaskByte);
                    final byte kbRealModsByte = buffer.getCARD8asByte();
                    final RawKEY_MASK realMods = new RawKEY_MASK(kbRealModsByte);
                    final int kbVirtualModsValue = buffer.getCARD16();
                    final RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(kbVirtualModsValue);
                    kbMods[kbModIndex] = new RawMOD_DEF(mask, realMods, virtualMods);
                }
            }
            compatibilityMap = new XKBCompatMap(groups, firstSI, nSI, totalSI, symInterprets, kbMods);
        } else {
            compatibilityMap = null;
        }
        final RawReplyHeader indicatorMapReplyHeader;
        if ((reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0) {
            final byte eventCode = buffer.getCARD8asByte();
            final byte replyDeviceId = buffer.getCARD8asByte();
            final int sequence = buffer.getCARD16();
            final int extraLength = buffer.getCARD32asInt();
            indicatorMapReplyHeader = new RawReplyHeader(eventCode, replyDeviceId, sequence, extraLength);
        } else {
            indicatorMapReplyHeader = null;
        }
        final XKBIndicatorMap indicatorMap;
        if ((reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0) {
            // The number of indicator entries comes from the bits set in which, not from
            // nIndicators. For example, which = 0x00000007 gives 3 entries of 12 bytes each.
            final int which = buffer.getCARD32asInt();
            final int realIndicators = buffer.getCARD32asInt();
            final int nIndicators = buffer.getCARD8asInt();
            // 3 pad bytes complete the 12-byte field block. The next 12 skipped bytes are further
            // padding before the indicator list.
            buffer.skipPAD8(3);
            buffer.skipPAD8(12);
            final XKBIndicator[] indicators = new XKBIndicator[Integer.bitCount(which)];
            // Indicator entries are 12 bytes and switch to a bulk read from 3 entries upward.
            if (indicators.length >= 3) {
                int index = 0;
                final byte[] bytes = new byte[12 * indicators.length];
                buffer.get(bytes);
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int indicatorIndex = 0; indicatorIndex < indicators.length; indicatorIndex++) {
                        final int flags = (bytes[index++] & 0xff);
                        final int whichGroups = (bytes[index++] & 0xff);
                        final int groups = (bytes[index++] & 0xff);
                        final int whichMods = (bytes[index++] & 0xff);
                        final int mods = (bytes[index++] & 0xff);
                        final int realMods = (bytes[index++] & 0xff);
                        // The virtual mask is 2 bytes and the controls are 4 bytes. These are the
                        // only fields in an indicator entry that depend on byte order.
                        final int virtualMods = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8;
                        // Controls are assembled low byte first into a full 32-bit int. A top bit
                        // set gives a negative value.
                        final int controls = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                        indicators[indicatorIndex] = new XKBIndicator(flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
                    }
                } else {
                    for (int indicatorIndex = 0; indicatorIndex < indicators.length; indicatorIndex++) {
                        final int flags = (bytes[index++] & 0xff);
                        final int whichGroups = (bytes[index++] & 0xff);
                        final int groups = (bytes[index++] & 0xff);
                        final int whichMods = (bytes[index++] & 0xff);
                        final int mods = (bytes[index++] & 0xff);
                        final int realMods = (bytes[index++] & 0xff);
                        final int virtualMods = (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                        // Big-endian: the first byte of controls lands in bits 24 to 31.
                        final int controls = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                        indicators[indicatorIndex] = new XKBIndicator(flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
                    }
                }
            } else {
                for (int indicatorIndex = 0; indicatorIndex < indicators.length; indicatorIndex++) {
                    final int flags = buffer.getCARD8asInt();
                    final int whichGroups = buffer.getCARD8asInt();
                    final int groups = buffer.getCARD8asInt();
                    final int whichMods = buffer.getCARD8asInt();
                    final int mods = buffer.getCARD8asInt();
                    final int realMods = buffer.getCARD8asInt();
                    final int virtualMods = buffer.getCARD16();
                    final int controls = buffer.getCARD32asInt();
                    indicators[indicatorIndex] = new XKBIndicator(flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
                }
            }
            indicatorMap = new XKBIndicatorMap(which, realIndicators, nIndicators, indicators);
        } else {
            indicatorMap = null;
        }
        final RawReplyHeader namesReplyHeader;
        if ((reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0) {
            final byte eventCode = buffer.getCARD8asByte();
            final byte replyDeviceId = buffer.getCARD8asByte();
            final int sequence = buffer.getCARD16();
            final int extraLength = buffer.getCARD32asInt();
            namesReplyHeader = new RawReplyHeader(eventCode, replyDeviceId, sequence, extraLength);
        } else {
            namesReplyHeader = null;
        }
        final XKBNames names;
        if ((reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0) {
            // The which mask selects the optional name lists below. Present lists appear in the
            // fixed order they are read here. A list whose bit is clear takes no bytes and its
            // field stays null.
            final int whichValue = buffer.getCARD32asInt();
            final RawSETofNameDetail which = new RawSETofNameDetail(whichValue);
            final byte namesMinKeyCodeByte = buffer.getCARD8asByte();
            final RawKEYCODE namesMinKeyCode = new RawKEYCODE(namesMinKeyCodeByte);
            final byte namesMaxKeyCodeByte = buffer.getCARD8asByte();
            final RawKEYCODE namesMaxKeyCode = new RawKEYCODE(namesMaxKeyCodeByte);
            final int nTypes = buffer.getCARD8asInt();
            final int groupsValue = buffer.getCARD8asInt();
            final RawSETofGroup groups = new RawSETofGroup(groupsValue);
            final int virtualModsValue = buffer.getCARD16();
            final RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(virtualModsValue);
            final byte firstKeyByte = buffer.getCARD8asByte();
            final RawKEYCODE firstKey = new RawKEYCODE(firstKeyByte);
            final int nKeys = buffer.getCARD8asInt();
            final int indicators = buffer.getCARD32asInt();
            final int nRadioGroups = buffer.getCARD8asInt();
            final int nKeyAliases = buffer.getCARD8asInt();
            final int nKTLevels = buffer.getCARD16();
            // Skips 4 pad bytes after the fixed name fields.
            buffer.skipPAD8(4);
            final RawATOM keycodes;
            // Each single atom is present only when its bit is set in which. Checking the bits in
            // a different order would shift all following atoms.
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeycodesName})) {
                final int atomValue = buffer.getCARD32asInt();
                keycodes = new RawATOM(atomValue);
            } else {
                keycodes = null;
            }
            final RawATOM geometry;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.GeometryName})) {
                final int atomValue = buffer.getCARD32asInt();
                geometry = new RawATOM(atomValue);
            } else {
                geometry = null;
            }
            final RawATOM symbols;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.SymbolsName})) {
                final int atomValue = buffer.getCARD32asInt();
                symbols = new RawATOM(atomValue);
            } else {
                symbols = null;
            }
            final RawATOM physicalSymbols;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.PhysicalSymbolsName})) {
                final int atomValue = buffer.getCARD32asInt();
                physicalSymbols = new RawATOM(atomValue);
            } else {
                physicalSymbols = null;
            }
            final RawATOM types;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.TypesName})) {
                final int atomValue = buffer.getCARD32asInt();
                types = new RawATOM(atomValue);
            } else {
                types = null;
            }
            final RawATOM compat;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.CompatibilityName})) {
                final int atomValue = buffer.getCARD32asInt();
                compat = new RawATOM(atomValue);
            } else {
                compat = null;
            }
            final RawATOM[] typeNames;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeNames})) {
                // One type name atom per key type, using the names section's own nTypes rather
                // than the map section's.
                typeNames = new RawATOM[nTypes];
                if (typeNames.length >= 21) {
                    int index = 0;
                    final byte[] bytes = new byte[4 * typeNames.length];
                    buffer.get(bytes);
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int i = 0; i < typeNames.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                            typeNames[i] = new RawATOM(atomValue);
                        }
                    } else {
                        for (int i = 0; i < typeNames.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            typeNames[i] = new RawATOM(atomValue);
                        }
                    }
                } else {
                    for (int i = 0; i < typeNames.length; i++) {
                        final int atomValue = buffer.getCARD32asInt();
                        typeNames[i] = new RawATOM(atomValue);
                    }
                }
            } else {
                typeNames = null;
            }
            final byte[] ktNumLevels;
            // The level counts hold one byte per key type and are read with padding. They are read
            // under the same bit as the level names that follow. This keeps ktNumLevels non-null
            // whenever their sum is taken.
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeLevelNames})) {
                ktNumLevels = new byte[nTypes];
                buffer.getLISTofINT8(ktNumLevels, true);
            } else {
                ktNumLevels = null;
            }
            final RawATOM[] ktLevelNames;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeLevelNames})) {
                // The number of level names is the sum of the per-type level counts. For example,
                // counts {1, 2, 4} give 7 atoms, 28 bytes.
                ktLevelNames = new RawATOM[XKBNames.sum(ktNumLevels)];
                if (ktLevelNames.length >= 21) {
                    int index = 0;
                    final byte[] bytes = new byte[4 * ktLevelNames.length];
                    buffer.get(bytes);
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int i = 0; i < ktLevelNames.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                            ktLevelNames[i] = new RawATOM(atomValue);
                        }
                    } else {
                        for (int i = 0; i < ktLevelNames.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            ktLevelNames[i] = new RawATOM(atomValue);
                        }
                    }
                } else {
                    for (int i = 0; i < ktLevelNames.length; i++) {
                        final int atomValue = buffer.getCARD32asInt();
                        ktLevelNames[i] = new RawATOM(atomValue);
                    }
                }
            } else {
                ktLevelNames = null;
            }
            final RawATOM[] indicatorNameAtoms;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.IndicatorNames})) {
                // One indicator name atom per bit set in the indicators mask. For example,
                // 0x0000000B gives 3 atoms.
                indicatorNameAtoms = new RawATOM[Integer.bitCount(indicators)];
                if (indicatorNameAtoms.length >= 21) {
                    int index = 0;
                    final byte[] bytes = new byte[4 * indicatorNameAtoms.length];
                    buffer.get(bytes);
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int i = 0; i < indicatorNameAtoms.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                            indicatorNameAtoms[i] = new RawATOM(atomValue);
                        }
                    } else {
                        for (int i = 0; i < indicatorNameAtoms.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            indicatorNameAtoms[i] = new RawATOM(atomValue);
                        }
                    }
                } else {
                    for (int i = 0; i < indicatorNameAtoms.length; i++) {
                        final int atomValue = buffer.getCARD32asInt();
                        indicatorNameAtoms[i] = new RawATOM(atomValue);
                    }
                }
            } else {
                indicatorNameAtoms = null;
            }
            final RawATOM[] virtualModNameAtoms;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.VirtualModifierNames})) {
                // One virtual modifier name atom per bit set in this section's virtual mask.
                virtualModNameAtoms = new RawATOM[Integer.bitCount(virtualMods.getValue())];
                if (virtualModNameAtoms.length >= 21) {
                    int index = 0;
                    final byte[] bytes = new byte[4 * virtualModNameAtoms.length];
                    buffer.get(bytes);
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int i = 0; i < virtualModNameAtoms.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                            virtualModNameAtoms[i] = new RawATOM(atomValue);
                        }
                    } else {
                        for (int i = 0; i < virtualModNameAtoms.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            virtualModNameAtoms[i] = new RawATOM(atomValue);
                        }
                    }
                } else {
                    for (int i = 0; i < virtualModNameAtoms.length; i++) {
                        final int atomValue = buffer.getCARD32asInt();
                        virtualModNameAtoms[i] = new RawATOM(atomValue);
                    }
                }
            } else {
                virtualModNameAtoms = null;
            }
            final RawATOM[] groupNameAtoms;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.GroupNames})) {
                // One group name atom per bit set in this section's group mask.
                groupNameAtoms = new RawATOM[Integer.bitCount(groups.getValue())];
                if (groupNameAtoms.length >= 21) {
                    int index = 0;
                    final byte[] bytes = new byte[4 * groupNameAtoms.length];
                    buffer.get(bytes);
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int i = 0; i < groupNameAtoms.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                            groupNameAtoms[i] = new RawATOM(atomValue);
                        }
                    } else {
                        for (int i = 0; i < groupNameAtoms.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            groupNameAtoms[i] = new RawATOM(atomValue);
                        }
                    }
                } else {
                    for (int i = 0; i < groupNameAtoms.length; i++) {
                        final int atomValue = buffer.getCARD32asInt();
                        groupNameAtoms[i] = new RawATOM(atomValue);
                    }
                }
            } else {
                groupNameAtoms = null;
            }
            final XKBKeyName[] keyNames;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyNames})) {
                // Key names are fixed 4-byte fields, one per key from firstKey on.
                keyNames = new XKBKeyName[nKeys];
                for (int i = 0; i < keyNames.length; i++) {
                    final byte[] name = new byte[4];
                    buffer.getLISTofINT8(name, true);
                    keyNames[i] = new XKBKeyName(name);
                }
            } else {
                keyNames = null;
            }
            final XKBKeyAlias[] keyAliases;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyAliases})) {
                // Each alias is two 4-byte names, the real key name and then the alias, 8 bytes in
                // all.
                keyAliases = new XKBKeyAlias[nKeyAliases];
                for (int i = 0; i < keyAliases.length; i++) {
                    final byte[] name = new byte[4];
                    buffer.getLISTofINT8(name, true);
                    final byte[] alias = new byte[4];
                    buffer.getLISTofINT8(alias, true);
                    keyAliases[i] = new XKBKeyAlias(name, alias);
                }
            } else {
                keyAliases = null;
            }
            final RawATOM[] radioGroups;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.RadioGroupNames})) {
                // Radio group names are one atom each and use the same bulk threshold of 21 as the
                // other atom lists.
                radioGroups = new RawATOM[nRadioGroups];
                if (radioGroups.length >= 21) {
                    int index = 0;
                    final byte[] bytes = new byte[4 * radioGroups.length];
                    buffer.get(bytes);
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int i = 0; i < radioGroups.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                            radioGroups[i] = new RawATOM(atomValue);
                        }
                    } else {
                        for (int i = 0; i < radioGroups.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            radioGroups[i] = new RawATOM(atomValue);
                        }
                    }
                } else {
                    for (int i = 0; i < radioGroups.length; i++) {
                        final int atomValue = buffer.getCARD32asInt();
                        radioGroups[i] = new RawATOM(atomValue);
                    }
                }
            } else {
                radioGroups = null;
            }
            names = new XKBNames(which, namesMinKeyCode, namesMaxKeyCode, nTypes, groups, virtualMods, firstKey, nKeys, indicators, nRadioGroups, nKeyAliases, nKTLevels, keycodes, geometry, symbols, physicalSymbols, types, compat, typeNames, ktNumLevels, ktLevelNames, indicatorNameAtoms, virtualModNameAtoms, groupNameAtoms, keyNames, keyAliases, radioGroups);
        } else {
            names = null;
        }
        final RawReplyHeader geometryMapReplyHeader;
        if ((reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0) {
            final byte eventCode = buffer.getCARD8asByte();
            final byte replyDeviceId = buffer.getCARD8asByte();
            final int sequence = buffer.getCARD16();
            final int extraLength = buffer.getCARD32asInt();
            geometryMapReplyHeader = new RawReplyHeader(eventCode, replyDeviceId, sequence, extraLength);
        } else {
            geometryMapReplyHeader = null;
        }
        final XKBGeometryMap geometryMap;
        if ((reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0) {
            // The geometry body begins with its name atom, the found flag, a pad byte, the
            // dimensions, then seven 16-bit counts that size all the lists below.
            final int atomValue = buffer.getCARD32asInt();
            final RawATOM atom = new RawATOM(atomValue);
            final int geometryFound = buffer.getCARD8asInt();
            buffer.skipPAD8(1);
            final int widthMM = buffer.getCARD16();
            final int heightMM = buffer.getCARD16();
            final int nProperties = buffer.getCARD16();
            final int nColors = buffer.getCARD16();
            final int nShapes = buffer.getCARD16();
            final int nSections = buffer.getCARD16();
            final int nDoodads = buffer.getCARD16();
            final int nKeyAliases = buffer.getCARD16();
            // baseColorNxd and labelColorNdx are single-byte indexes, read before the label font
            // length.
            final int baseColorNxd = buffer.getCARD8asInt();
            final int labelColorNdx = buffer.getCARD8asInt();
            final int labelFontLength = buffer.getCARD16();
            // Every counted string in the geometry section uses the same padding arguments. The
            // buffer stays aligned only if all of them consume their padding the same way.
            final String labelFont = buffer.getSTRING8(labelFontLength, true, 2);
            final XKBGeometryProperty[] geometryProperties = new XKBGeometryProperty[nProperties];
            for (int propertyIndex = 0; propertyIndex < geometryProperties.length; propertyIndex++) {
                // Each property is a name string and a value string, each with its own 16-bit
                // length and padding.
                final int nameLength = buffer.getCARD16();
                final String name = buffer.getSTRING8(nameLength, true, 2);
                final int valueLength = buffer.getCARD16();
                final String propertyValue = buffer.getSTRING8(valueLength, true, 2);
                geometryProperties[propertyIndex] = new XKBGeometryProperty(nameLength, name, valueLength, propertyValue);
            }
            final XKBColor[] colors = new XKBColor[nColors];
            for (int colorIndex = 0; colorIndex < colors.length; colorIndex++) {
                final int colorLength = buffer.getCARD16();
                final String color = buffer.getSTRING8(colorLength, true, 2);
                colors[colorIndex] = new XKBColor(colorLength, color);
            }
            final XKBShape[] shapes = new XKBShape[nShapes];
            for (int shapeIndex = 0; shapeIndex < shapes.length; shapeIndex++) {
                final int nameAtomValue = buffer.getCARD32asInt();
                final RawATOM name = new RawATOM(nameAtomValue);
                // Each shape has an outline count, two index bytes and a pad byte. Its outlines
                // follow immediately.
                final int nOutlines = buffer.getCARD8asInt();
                final int primaryNdx = buffer.getCARD8asInt();
                final int approxNdx = buffer.getCARD8asInt();
                buffer.skipPAD8(1);
                final XKBOutline[] outlines = new XKBOutline[nOutlines];
                for (int outlineIndex = 0; outlineIndex < outlines.length; outlineIndex++) {
                    final int nPoints = buffer.getCARD8asInt();
                    final int cornerRadius = buffer.getCARD8asInt();
                    buffer.skipPAD8(2);
                    final XKBPoint[] points = new XKBPoint[nPoints];
                    // Points are 4 bytes, a signed x and y, and switch to a bulk read from 11
                    // points upward.
                    if (points.length >= 11) {
                        int index = 0;
                        final byte[] bytes = new byte[4 * points.length];
                        buffer.get(bytes);
                        if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                            for (int pointIndex = 0; pointIndex < points.length; pointIndex++) {
                                // The short cast sign-extends the 16-bit coordinate. For example,
                                // the little-endian bytes 0xFE 0xFF give -2, not 65534. Without
                                // the cast, negative coordinates would come out as large positive
                                // values.
                                final int x = (short) ((bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8);
                                final int y = (short) ((bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8);
                                points[pointIndex] = new XKBPoint(x, y);
                            }
                        } else {
                            for (int pointIndex = 0; pointIndex < points.length; pointIndex++) {
                                // Big-endian: high byte first, with the same sign extension. For
                                // example, 0xFF 0xFE gives -2.
                                final int x = (short) ((bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff));
                                final int y = (short) ((bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff));
                                points[pointIndex] = new XKBPoint(x, y);
                            }
                        }
                    } else {
                        for (int pointIndex = 0; pointIndex < points.length; pointIndex++) {
                            // Signed 16-bit reads match the sign extension done by the bulk path.
                            final int x = buffer.getINT16asInt();
                            final int y = buffer.getINT16asInt();
                            points[pointIndex] = new XKBPoint(x, y);
                        }
                    }
                    outlines[outlineIndex] = new XKBOutline(nPoints, cornerRadius, points);
                }
                shapes[shapeIndex] = new XKBShape(name, nOutlines, primaryNdx, approxNdx, outlines);
            }
            final XKBSection[] sections = new XKBSection[nSections];
            for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
                final int nameAtomValue = buffer.getCARD32asInt();
                final RawATOM name = new RawATOM(nameAtomValue);
                // Top, left and angle are signed 16-bit values. Width and height are unsigned.
                final int top = buffer.getINT16asInt();
                final int left = buffer.getINT16asInt();
                final int width = buffer.getCARD16();
                final int height = buffer.getCARD16();
                final int angle = buffer.getINT16asInt();
                final int priority = buffer.getCARD8asInt();
                final int nRows = buffer.getCARD8asInt();
                final int nSectionDoodads = buffer.getCARD8asInt();
                final int nOverlays = buffer.getCARD8asInt();
                // Skips the 2 pad bytes that end the fixed section fields.
                buffer.skipPAD8(2);
                final XKBRow[] rows = new XKBRow[nRows];
                for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
                    final int rowTop = buffer.getINT16asInt();
                    final int rowLeft = buffer.getINT16asInt();
                    // Each row holds its own key count. Every key is a 4-byte name, a signed
                    // 16-bit gap, a shape index and a color index, 8 bytes in all.
                    final int nKeys = buffer.getCARD8asInt();
                    final int vertical = buffer.getCARD8asInt();
                    buffer.skipPAD8(2);
                    final XKBKey[] keys = new XKBKey[nKeys];
                    for (int keyIndex = 0; keyIndex < keys.length; keyIndex++) {
                        final byte[] keyNameBytes = new byte[4];
                        buffer.getLISTofINT8(keyNameBytes, true);
                        final XKBKeyName keyName = new XKBKeyName(keyNameBytes);
                        final int gap = buffer.getINT16asInt();
                        final int shapeNdx = buffer.getCARD8asInt();
                        final int colorNdx = buffer.getCARD8asInt();
                        keys[keyIndex] = new XKBKey(keyName, gap, shapeNdx, colorNdx);
                    }
                    rows[rowIndex] = new XKBRow(rowTop, rowLeft, nKeys, vertical, keys);
                }
                final XKBDoodad[] doodads = new XKBDoodad[nSectionDoodads];
                for (int doodadIndex = 0; doodadIndex < doodads.length; doodadIndex++) {
                    // Every doodad starts with the same 12-byte common part. The type read here
                    // decides which body follows.
                    final int doodadName = buffer.getCARD32asInt();
                    final int type = buffer.getCARD8asInt();
                    final int doodadPriority = buffer.getCARD8asInt();
                    final int doodadTop = buffer.getINT16asInt();
                    final int doodadLeft = buffer.getINT16asInt();
                    final int doodadAngle = buffer.getINT16asInt();
                    final XKBShapeDoodad shapeDoodad;
                    // Types 1 and 2 share the shape body layout. For a type outside 1 to 5, no
                    // body is read and all four variant fields stay null. The next doodad is then
                    // read straight after the common part.
                    if (type == 1 || type == 2) {
                        final int colorNdx = buffer.getCARD8asInt();
                        final int shapeNdx = buffer.getCARD8asInt();
                        // Together these skips pad the 2-byte shape body to 8 bytes.
                        buffer.skipPAD8(2);
                        buffer.skipPAD8(4);
                        shapeDoodad = new XKBShapeDoodad(colorNdx, shapeNdx);
                    } else {
                        shapeDoodad = null;
                    }
                    final XKBTextDoodad textDoodad;
                    // The text body has fixed fields and padding, then two counted strings: the
                    // text and then the font.
                    if (type == 3) {
                        final int textWidth = buffer.getCARD16();
                        final int textHeight = buffer.getCARD16();
                        final int colorNdx = buffer.getCARD8asInt();
                        // The two skips total 3 pad bytes, placing the text length after the color
                        // index.
                        buffer.skipPAD8(1);
                        buffer.skipPAD8(2);
                        final int textLength = buffer.getCARD16();
                        final String text = buffer.getSTRING8(textLength, true, 2);
                        final int fontLength = buffer.getCARD16();
                        final String font = buffer.getSTRING8(fontLength, true, 2);
                        textDoodad = new XKBTextDoodad(textWidth, textHeight, colorNdx, textLength, text, fontLength, font);
                    } else {
                        textDoodad = null;
                    }
                    final XKBIndicatorDoodad indicatorDoodad;
                    // The indicator body is three index bytes plus 5 pad bytes, 8 bytes in all.
                    if (type == 4) {
                        final int shapeNdx = buffer.getCARD8asInt();
                        final int onColorNdx = buffer.getCARD8asInt();
                        final int offColorNdx = buffer.getCARD8asInt();
                        buffer.skipPAD8(1);
                        buffer.skipPAD8(4);
                        indicatorDoodad = new XKBIndicatorDoodad(shapeNdx, onColorNdx, offColorNdx);
                    } else {
                        indicatorDoodad = null;
                    }
                    final XKBLogoDoodad logoDoodad;
                    // The logo body uses the same 8-byte fixed part as a shape doodad, followed by
                    // a counted logo name string.
                    if (type == 5) {
                        final int colorNdx = buffer.getCARD8asInt();
                        final int shapeNdx = buffer.getCARD8asInt();
                        buffer.skipPAD8(2);
                        buffer.skipPAD8(4);
                        final int logoNameLength = buffer.getCARD16();
                        final String logoName = buffer.getSTRING8(logoNameLength, true, 2);
                        logoDoodad = new XKBLogoDoodad(colorNdx, shapeNdx, logoNameLength, logoName);
                    } else {
                        logoDoodad = null;
                    }
                    doodads[doodadIndex] = new XKBDoodad(doodadName, type, doodadPriority, doodadTop, doodadLeft, doodadAngle, shapeDoodad, textDoodad, indicatorDoodad, logoDoodad);
                }
                final XKBOverlay[] overlays = new XKBOverlay[nOverlays];
                for (int overlayIndex = 0; overlayIndex < overlays.length; overlayIndex++) {
                    // Each overlay has a name, a row count and 3 pad bytes. Its rows follow.
                    final int overlayName = buffer.getCARD32asInt();
                    final int nOverlayRows = buffer.getCARD8asInt();
                    buffer.skipPAD8(1);
                    buffer.skipPAD8(2);
                    final XKBOverlayRow[] overlayRows = new XKBOverlayRow[nOverlayRows];
                    for (int overlayRowIndex = 0; overlayRowIndex < overlayRows.length; overlayRowIndex++) {
                        final int rowUnder = buffer.getCARD8asInt();
                        final int nKeys = buffer.getCARD8asInt();
                        buffer.skipPAD8(2);
                        final XKBOverlayKey[] overlayKeys = new XKBOverlayKey[nKeys];
                        for (int overlayKeyIndex = 0; overlayKeyIndex < overlayKeys.length; overlayKeyIndex++) {
                            // An overlay key is two 4-byte key names, the overlay key and the key
                            // beneath it, read as unsigned bytes.
                            final int[] over = new int[4];
                            buffer.getLISTofCARD8asInt(over);
                            final int[] under = new int[4];
                            buffer.getLISTofCARD8asInt(under);
                            overlayKeys[overlayKeyIndex] = new XKBOverlayKey(over, under);
                        }
                        overlayRows[overlayRowIndex] = new XKBOverlayRow(rowUnder, nKeys, overlayKeys);
                    }
                    overlays[overlayIndex] = new XKBOverlay(overlayName, nOverlayRows, overlayRows);
                }
                sections[sectionIndex] = new XKBSection(name, top, left, width, height, angle, priority, nRows, nSectionDoodads, nOverlays, rows, doodads, overlays);
            }
            // Top-level doodads use the same layout as section doodads. A change to one decoding
            // must be mirrored in the other, or the buffer position drifts.
            final XKBDoodad[] doodads = new XKBDoodad[nDoodads];
            for (int doodadIndex = 0; doodadIndex < doodads.length; doodadIndex++) {
                final int name = buffer.getCARD32asInt();
                final int type = buffer.getCARD8asInt();
                final int priority = buffer.getCARD8asInt();
                final int top = buffer.getINT16asInt();
                final int left = buffer.getINT16asInt();
                final int angle = buffer.getINT16asInt();
                final XKBShapeDoodad shapeDoodad;
                // Type dispatch is the same as for section doodads. Unknown types read no body.
                if (type == 1 || type == 2) {
                    final int colorNdx = buffer.getCARD8asInt();
                    final int shapeNdx = buffer.getCARD8asInt();
                    buffer.skipPAD8(2);
                    buffer.skipPAD8(4);
                    shapeDoodad = new XKBShapeDoodad(colorNdx, shapeNdx);
                } else {
                    shapeDoodad = null;
                }
                final XKBTextDoodad textDoodad;
                if (type == 3) {
                    final int width = buffer.getCARD16();
                    final int height = buffer.getCARD16();
                    final int colorNdx = buffer.getCARD8asInt();
                    buffer.skipPAD8(1);
                    buffer.skipPAD8(2);
                    final int textLength = buffer.getCARD16();
                    final String text = buffer.getSTRING8(textLength, true, 2);
                    final int fontLength = buffer.getCARD16();
                    final String font = buffer.getSTRING8(fontLength, true, 2);
                    textDoodad = new XKBTextDoodad(width, height, colorNdx, textLength, text, fontLength, font);
                } else {
                    textDoodad = null;
                }
                final XKBIndicatorDoodad indicatorDoodad;
                if (type == 4) {
                    final int shapeNdx = buffer.getCARD8asInt();
                    final int onColorNdx = buffer.getCARD8asInt();
                    final int offColorNdx = buffer.getCARD8asInt();
                    buffer.skipPAD8(1);
                    buffer.skipPAD8(4);
                    indicatorDoodad = new XKBIndicatorDoodad(shapeNdx, onColorNdx, offColorNdx);
                } else {
                    indicatorDoodad = null;
                }
                final XKBLogoDoodad logoDoodad;
                if (type == 5) {
                    final int colorNdx = buffer.getCARD8asInt();
                    final int shapeNdx = buffer.getCARD8asInt();
                    buffer.skipPAD8(2);
                    buffer.skipPAD8(4);
                    final int logoNameLength = buffer.getCARD16();
                    final String logoName = buffer.getSTRING8(logoNameLength, true, 2);
                    logoDoodad = new XKBLogoDoodad(colorNdx, shapeNdx, logoNameLength, logoName);
                } else {
                    logoDoodad = null;
                }
                doodads[doodadIndex] = new XKBDoodad(name, type, priority, top, left, angle, shapeDoodad, textDoodad, indicatorDoodad, logoDoodad);
            }
            // These key aliases belong to the geometry section. The count is nKeyAliases from the
            // geometry header, independent of the names section's aliases.
            final XKBKeyAlias[] keyAliases = new XKBKeyAlias[nKeyAliases];
            for (int aliasIndex = 0; aliasIndex < keyAliases.length; aliasIndex++) {
                final byte[] name = new byte[4];
                buffer.getLISTofINT8(name, true);
                final byte[] alias = new byte[4];
                buffer.getLISTofINT8(alias, true);
                keyAliases[aliasIndex] = new XKBKeyAlias(name, alias);
            }
            geometryMap = new XKBGeometryMap(atom, geometryFound, widthMM, heightMM, nProperties, nColors, nShapes, nSections, nDoodads, nKeyAliases, baseColorNxd, labelColorNdx, labelFontLength, labelFont, geometryProperties, colors, shapes, sections, doodads, keyAliases);
        } else {
            geometryMap = null;
        }
        // Any section whose reported bit was clear is passed as null, together with its header.
        final RawXkbGetKbdByNameReply reply = new RawXkbGetKbdByNameReply(clientIndex, sequenceNumber, deviceID, minKeyCode, maxKeyCode, loaded, newKeyboard, found, reported, mapReplyHeader, map, compatibilityMapReplyHeader, compatibilityMap, indicatorMapReplyHeader, indicatorMap, namesReplyHeader, names, geometryMapReplyHeader, geometryMap);
		return new XkbGetKbdByNameReplyEnvelope(reply, serverIndex);
	}

}
