package com.meldavex.rx.xprotocol.envelope.reply.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBDoodadType;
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
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbNameDetail;

/**
 * Envelope for the XKB GetKbdByName reply. Its decode method rebuilds the raw reply from the
 * compressed stream and pairs it with the server index.
 */
public final class XkbGetKbdByNameReplyEnvelope extends XReplyEnvelope<RawXkbGetKbdByNameReply>
{
	// Reads each optional reply part in turn and assembles the reply envelope from them.
	public static XkbGetKbdByNameReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// Every decode call consumes the next field from the buffer, so the reads in this method
		// must follow the exact wire order. Moving, adding or dropping one read shifts every field
		// after it.
		byte deviceID = buffer.decodeCARD8asByte();
		
		// Fields decoded with a named cache look that cache up on this client's response cache, so
		// every reply for the client shares state under the name. The top-level, map and names key
		// codes each use a name of their own.
		byte minKeyCodeValue = buffer.decodeCARD8asByte(
				clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.minKeyCode.value", 8), 8);
		RawKEYCODE minKeyCode = new RawKEYCODE(minKeyCodeValue);
		
		byte maxKeyCodeValue = buffer.decodeCARD8asByte(
				clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.maxKeyCode.value", 8), 8);
		RawKEYCODE maxKeyCode = new RawKEYCODE(maxKeyCodeValue);
		
		// Booleans come back as ints. Of these, only preserve below is tested, and only for
		// nonzero.
		int loaded = buffer.decodeENUMasInt(XBoolean.class);
		
		int newKeyboard = buffer.decodeENUMasInt(XBoolean.class);
		
		int foundValue = buffer.decodeCARD16(
				clientCache.responseCache.getShortCache("RawXkbGetKbdByNameReply.found.value", 8), 16);
		// found is stored as it is and gates nothing; only reported decides which parts follow.
		RawSETofGBNDetail found = new RawSETofGBNDetail(foundValue);
		
		int reportedValue = buffer.decodeCARD16(
				clientCache.responseCache.getShortCache("RawXkbGetKbdByNameReply.reported.value", 8), 16);
		RawSETofGBNDetail reported = new RawSETofGBNDetail(reportedValue);
		
		
		// Each part is a sub-reply header followed by its body, in the fixed order map,
		// compatibility map, indicator map, names, geometry. The header and body blocks test the
		// same reported bit and must stay together, header first. A part whose bit is clear reads
		// no bytes and is left null.
		RawReplyHeader mapReplyHeader;
		if ((reported.value & RawXkbGetKbdByNameReply.MapMask) != 0)
		{
			byte eventCode = buffer.decodeCARD8asByte();
			
			byte headerDeviceID = buffer.decodeCARD8asByte();
			
			int sequence = buffer.decodeCARD16();
			
			int extraLength = buffer.decodeCARD32asInt();
			
			mapReplyHeader = new RawReplyHeader(
					eventCode, headerDeviceID, sequence, extraLength);
		}
		else
		{
			mapReplyHeader = null;
		}
		
		XKBMap map;
		if ((reported.value & RawXkbGetKbdByNameReply.MapMask) != 0)
		{
			byte mapMinKeyCodeValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.minKeyCode.value", 8), 8);
			RawKEYCODE mapMinKeyCode = new RawKEYCODE(mapMinKeyCodeValue);
			
			byte mapMaxKeyCodeValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.maxKeyCode.value", 8), 8);
			RawKEYCODE mapMaxKeyCode = new RawKEYCODE(mapMaxKeyCodeValue);
			
			// present is only stored; it gates none of the lists below, which are sized by the
			// counts instead.
			short presentValue = buffer.decodeCARD16asShort();
			RawSETofMapPart present = new RawSETofMapPart(presentValue);
			
			int firstType = buffer.decodeCARD8asInt();
			
			int nTypes = buffer.decodeCARD8asInt();
			
			int totalTypes = buffer.decodeCARD8asInt();
			
			byte firstKeySymValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeySym.value", 8), 8);
			RawKEYCODE firstKeySym = new RawKEYCODE(firstKeySymValue);
			
			int totalSyms = buffer.decodeCARD16();
			
			int nKeySyms = buffer.decodeCARD8asInt();
			
			byte firstKeyActValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeyAct.value", 8), 8);
			RawKEYCODE firstKeyAct = new RawKEYCODE(firstKeyActValue);
			
			int totalActs = buffer.decodeCARD16();
			
			int nKeyActs = buffer.decodeCARD8asInt();
			
			byte firstKeyBehaviorValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeyBehavior.value", 8), 8);
			RawKEYCODE firstKeyBehavior = new RawKEYCODE(firstKeyBehaviorValue);
			
			int nKeyBehaviors = buffer.decodeCARD8asInt();
			
			int totalKeyBehaviors = buffer.decodeCARD8asInt();
			
			byte firstKeyExplicitValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeyExplicit.value", 8), 8);
			RawKEYCODE firstKeyExplicit = new RawKEYCODE(firstKeyExplicitValue);
			
			int nKeyExplicit = buffer.decodeCARD8asInt();
			
			int totalKeyExplicit = buffer.decodeCARD8asInt();
			
			byte firstModMapKeyValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstModMapKey.value", 8), 8);
			RawKEYCODE firstModMapKey = new RawKEYCODE(firstModMapKeyValue);
			
			int nModMapKeys = buffer.decodeCARD8asInt();
			
			int totalModMapKeys = buffer.decodeCARD8asInt();
			
			byte firstVModMapKeyValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstVModMapKey.value", 8), 8);
			RawKEYCODE firstVModMapKey = new RawKEYCODE(firstVModMapKeyValue);
			
			int nVModMapKeys = buffer.decodeCARD8asInt();
			
			int totalVModMapKeys = buffer.decodeCARD8asInt();
			
			int virtualModsValue = buffer.decodeCARD16();
			RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(virtualModsValue);
			
			// Sized by nTypes, not totalTypes, and the key sym list below is likewise sized by
			// nKeySyms.
			XKBKeyType[] types = new XKBKeyType[nTypes];
			for (int typeIndex = 0; typeIndex < types.length; typeIndex++)
			{
				byte typeMaskValue = buffer.decodeCARD8asByte();
				RawKEY_MASK typeMask = new RawKEY_MASK(typeMaskValue);
				
				byte typeRealModsValue = buffer.decodeCARD8asByte();
				RawKEY_MASK typeRealMods = new RawKEY_MASK(typeRealModsValue);
				
				int typeVirtualModsValue = buffer.decodeCARD16();
				RawV_MOD_MASK typeVirtualMods = new RawV_MOD_MASK(typeVirtualModsValue);
				
				RawMOD_DEF mods = new RawMOD_DEF(
						typeMask, typeRealMods, typeVirtualMods);
				
				int numLevels = buffer.decodeCARD8asInt();
				
				int nMapEntries = buffer.decodeCARD8asInt();
				
				int preserve = buffer.decodeENUMasInt(XBoolean.class);
				
				// Zero map entries gives an empty array, not null.
				RawKTMapEntry[] mapEntries = new RawKTMapEntry[nMapEntries];
				for (int entryIndex = 0; entryIndex < mapEntries.length; entryIndex++)
				{
					int active = buffer.decodeENUMasInt(XBoolean.class);
					
					byte entryMaskValue = buffer.decodeCARD8asByte();
					RawKEY_MASK entryMask = new RawKEY_MASK(entryMaskValue);
					
					int level = buffer.decodeCARD8asInt();
					
					byte entryRealModsValue = buffer.decodeCARD8asByte();
					RawKEY_MASK entryRealMods = new RawKEY_MASK(entryRealModsValue);
					
					int entryVirtualModsValue = buffer.decodeCARD16();
					RawV_MOD_MASK entryVirtualMods = new RawV_MOD_MASK(entryVirtualModsValue);
					
					mapEntries[entryIndex] = new RawKTMapEntry(
							active, entryMask, level, entryRealMods, entryVirtualMods);
				}
				
				RawMOD_DEF[] preserveEntries;
				// Preserve definitions come after all map entries of this type, one per entry, and
				// only when preserve is nonzero. Otherwise the field is null rather than empty.
				if (preserve != 0)
				{
					preserveEntries = new RawMOD_DEF[nMapEntries];
					for (int preserveIndex = 0; preserveIndex < preserveEntries.length; preserveIndex++)
					{
						byte entryMaskValue = buffer.decodeCARD8asByte();
						RawKEY_MASK entryMask = new RawKEY_MASK(entryMaskValue);
						
						byte entryRealModsValue = buffer.decodeCARD8asByte();
						RawKEY_MASK entryRealMods = new RawKEY_MASK(entryRealModsValue);
						
						int entryVirtualModsValue = buffer.decodeCARD16();
						RawV_MOD_MASK entryVirtualMods = new RawV_MOD_MASK(entryVirtualModsValue);
						
						preserveEntries[preserveIndex] = new RawMOD_DEF(
								entryMask, entryRealMods, entryVirtualMods);
					}
				}
				else
				{
					preserveEntries = null;
				}
				
				types[typeIndex] = new XKBKeyType(
						mods, numLevels, nMapEntries, preserve, mapEntries, preserveEntries);
			}
			
			RawKEY_SYM_MAP[] keySyms = new RawKEY_SYM_MAP[nKeySyms];
			for (int keySymIndex = 0; keySymIndex < keySyms.length; keySymIndex++)
			{
				// Four type indices per key, read as raw bytes.
				byte[] ktIndex = buffer.decodeLISTofINT8(4);
				
				int groupInfo = buffer.decodeCARD8asInt();
				
				int width = buffer.decodeCARD8asInt();
				
				int nSyms = buffer.decodeCARD16();
				
				// nSyms keysyms of four bytes each follow, so 6 keysyms take 24 bytes.
				RawKEY_SYM[] keysyms = new RawKEY_SYM[nSyms];
				for (int keysymIndex = 0; keysymIndex < keysyms.length; keysymIndex++)
				{
					int keysym = buffer.decodeCARD32asInt();
					keysyms[keysymIndex] = new RawKEY_SYM(keysym);
				}
				
				keySyms[keySymIndex] = new RawKEY_SYM_MAP(
						ktIndex, groupInfo, width, nSyms, keysyms);
			}
			
			// Only a second name for the action key count; it sizes the count list below.
			int nKeyActions = nKeyActs;
			// One count byte per key comes before all the actions. For three keys with counts {1,
			// 0, 2}, 3 actions of six bytes each follow.
			int[] numDesc = buffer.decodeLISTofCARD8asInt(nKeyActions);
			
			// One action block per key; the total action count is the sum of numDesc
			XKBKeyAction[] keyActions = new XKBKeyAction[XKBKeyActionBlock.sum(numDesc)];
			for (int actionIndex = 0; actionIndex < keyActions.length; actionIndex++)
			{
				int type = buffer.decodeCARD8asInt();
				
				int flags = buffer.decodeCARD8asInt();
				
				int actionMask = buffer.decodeCARD8asInt();
				
				int actionRealMods = buffer.decodeCARD8asInt();
				
				int actionVirtualMods1 = buffer.decodeCARD8asInt();
				
				int actionVirtualMods2 = buffer.decodeCARD8asInt();
				
				keyActions[actionIndex] = new XKBKeyAction(
						type, flags, actionMask, actionRealMods, actionVirtualMods1, actionVirtualMods2);
			}
			
			XKBKeyActionBlock keyActionBlock 
					= new XKBKeyActionBlock(nKeyActions, numDesc, keyActions);
			
			// Sized by totalKeyBehaviors; nKeyBehaviors is only stored. Each behavior takes three
			// bytes.
			XKBKeyBehavior[] keyBehaviors = new XKBKeyBehavior[totalKeyBehaviors];
			for (int behaviorIndex = 0; behaviorIndex < keyBehaviors.length; behaviorIndex++)
			{
				int key = buffer.decodeCARD8asInt();
				
				int type = buffer.decodeCARD8asInt();
				
				int data = buffer.decodeCARD8asInt();
				
				keyBehaviors[behaviorIndex] = new XKBKeyBehavior(
						key, type, data);
			}
			
			// One byte per set bit of the virtual modifier mask: 0x0005 has two bits and gives two
			// entries, and a zero mask reads nothing.
			RawKEY_MASK[] virtualModBits = new RawKEY_MASK[Integer.bitCount(virtualMods.getValue())];
			for (int virtualModBitIndex = 0; virtualModBitIndex < virtualModBits.length; virtualModBitIndex++)
			{
				byte virtualModBitValue = buffer.decodeCARD8asByte();
				virtualModBits[virtualModBitIndex] = new RawKEY_MASK(virtualModBitValue);
			}
			
			// Two bytes per explicit entry kept as one flat array, so totalKeyExplicit 5 reads 10
			// values.
			int[] explicits = buffer.decodeLISTofCARD8asInt(2 * totalKeyExplicit);
			
			// Sized by the total count, as with behaviors. Each entry is a cached key code plus a
			// one-byte mask.
			RawXKBKeyModMap[] modifiers = new RawXKBKeyModMap[totalModMapKeys];
			for (int modifierIndex = 0; modifierIndex < modifiers.length; modifierIndex++)
			{
				byte keycodeValue = buffer.decodeCARD8asByte(
						clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.modifiers.keycode.value", 8), 8);
				RawKEYCODE keycode = new RawKEYCODE(keycodeValue);
				
				byte modsValue = buffer.decodeCARD8asByte();
				RawKEY_MASK mods = new RawKEY_MASK(modsValue);
				
				modifiers[modifierIndex] = new RawXKBKeyModMap(
						keycode, mods);
			}
			
			// Each entry is a cached key code plus a two-byte virtual modifier mask.
			RawXKBVirtualModMap[] virtualModifiers = new RawXKBVirtualModMap[totalVModMapKeys];
			for (int virtualModifierIndex = 0; virtualModifierIndex < virtualModifiers.length; virtualModifierIndex++)
			{
				byte keyValue = buffer.decodeCARD8asByte(
						clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.virtualModifiers.key.value", 8), 8);
				RawKEYCODE key = new RawKEYCODE(keyValue);
				
				int vmodsValue = buffer.decodeCARD16();
				RawV_MOD_MASK vmods = new RawV_MOD_MASK(vmodsValue);
				
				virtualModifiers[virtualModifierIndex] = new RawXKBVirtualModMap(
						key, vmods);
			}
			
			map = new XKBMap(
					mapMinKeyCode, mapMaxKeyCode, present, firstType, nTypes, totalTypes, firstKeySym, totalSyms, nKeySyms, firstKeyAct, totalActs, nKeyActs, firstKeyBehavior, nKeyBehaviors, totalKeyBehaviors, firstKeyExplicit, nKeyExplicit, totalKeyExplicit, firstModMapKey, nModMapKeys, totalModMapKeys, firstVModMapKey, nVModMapKeys, totalVModMapKeys, virtualMods, types, keySyms, keyActionBlock, keyBehaviors, virtualModBits, explicits, modifiers, virtualModifiers);
			
		}
		else
		{
			map = null;
		}
		
		
		RawReplyHeader compatibilityMapReplyHeader;
		if ((reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0)
		{
			byte eventCode = buffer.decodeCARD8asByte();
			
			byte headerDeviceID = buffer.decodeCARD8asByte();
			
			int sequence = buffer.decodeCARD16();
			
			int extraLength = buffer.decodeCARD32asInt();
			
			compatibilityMapReplyHeader = new RawReplyHeader(
					eventCode, headerDeviceID, sequence, extraLength);
		}
		else
		{
			compatibilityMapReplyHeader = null;
		}
		
		XKBCompatMap compatibilityMap;
		if ((reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0)
		{
			// The group mask is decoded into an int through a byte cache.
			int groupsValue = buffer.decodeCARD8asInt(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.compatibilityMap.groups.value", 8), 8);
			RawSETofGroup groups = new RawSETofGroup(groupsValue);
			
			int firstSI = buffer.decodeCARD16();
			
			int nSI = buffer.decodeCARD16();
			
			int totalSI = buffer.decodeCARD16();
			
			// Sized by nSI; totalSI is only stored.
			RawXKBSymInterpret[] symInterprets = new RawXKBSymInterpret[nSI];
			for (int interpretIndex = 0; interpretIndex < symInterprets.length; interpretIndex++)
			{
				int keysym = buffer.decodeCARD32asInt();
				RawKEY_SYM sym = new RawKEY_SYM(keysym);
				
				byte modsValue = buffer.decodeCARD8asByte();
				RawKEY_MASK mods = new RawKEY_MASK(modsValue);
				
				int matchValue = buffer.decodeCARD8asInt();
				RawSYM_INTERPRET_MATCH match = new RawSYM_INTERPRET_MATCH(matchValue);
				
				int virtualMod = buffer.decodeCARD8asInt();
				
				int flags = buffer.decodeCARD8asInt();
				
				int type = buffer.decodeCARD8asInt();
				
				int data1 = buffer.decodeCARD8asInt();
				
				int data2 = buffer.decodeCARD8asInt();
				
				int data3 = buffer.decodeCARD8asInt();
				
				int data4 = buffer.decodeCARD8asInt();
				
				int data5 = buffer.decodeCARD8asInt();
				
				int data6 = buffer.decodeCARD8asInt();
				
				int data7 = buffer.decodeCARD8asInt();
				
				// The action keeps the type and the seven data bytes; flags stays on the
				// interpretation, not the action.
				XKBAction action = new XKBAction(
						type, data1, data2, data3, data4, data5, data6, data7);
				
				symInterprets[interpretIndex] = new RawXKBSymInterpret(
						sym, mods, match, virtualMod, flags, action);
			}
			
			// One modifier definition per set bit of groups, so groups 0x03 gives two. The count
			// comes from the mask, not from nSI or totalSI.
			RawMOD_DEF[] kbMods = new RawMOD_DEF[Integer.bitCount(groups.value)];
			for (int kbModIndex = 0; kbModIndex < kbMods.length; kbModIndex++)
			{
				byte maskValue = buffer.decodeCARD8asByte();
				RawKEY_MASK mask = new RawKEY_MASK(maskValue);
				
				byte realModsValue = buffer.decodeCARD8asByte();
				RawKEY_MASK realMods = new RawKEY_MASK(realModsValue);
				
				int virtualModsValue = buffer.decodeCARD16();
				RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(virtualModsValue);
				
				kbMods[kbModIndex] = new RawMOD_DEF(
						mask, realMods, virtualMods);
			}
			
			compatibilityMap = new XKBCompatMap(
					groups, firstSI, nSI, totalSI, symInterprets, kbMods);
			
		}
		else
		{
			compatibilityMap = null;
		}
		
		
		RawReplyHeader indicatorMapReplyHeader;
		if ((reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0)
		{
			byte eventCode = buffer.decodeCARD8asByte();
			
			byte headerDeviceID = buffer.decodeCARD8asByte();
			
			int sequence = buffer.decodeCARD16();
			
			int extraLength = buffer.decodeCARD32asInt();
			
			indicatorMapReplyHeader = new RawReplyHeader(
					eventCode, headerDeviceID, sequence, extraLength);
		}
		else
		{
			indicatorMapReplyHeader = null;
		}
		
		XKBIndicatorMap indicatorMap;
		if ((reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0)
		{
			int which = buffer.decodeCARD32asInt();
			
			int realIndicators = buffer.decodeCARD32asInt();
			
			int nIndicators = buffer.decodeCARD8asInt();
			
			// Sized by the set bits of which, not by nIndicators. which 0x0000000B gives three
			// indicators of twelve bytes each.
			XKBIndicator[] indicators = new XKBIndicator[Integer.bitCount(which)];
			for (int indicatorIndex = 0; indicatorIndex < indicators.length; indicatorIndex++)
			{
				int flags = buffer.decodeCARD8asInt();
				
				int whichGroups = buffer.decodeCARD8asInt();
				
				int groups = buffer.decodeCARD8asInt();
				
				int whichMods = buffer.decodeCARD8asInt();
				
				int mods = buffer.decodeCARD8asInt();
				
				int realMods = buffer.decodeCARD8asInt();
				
				int virtualMods = buffer.decodeCARD16();
				
				int controls = buffer.decodeCARD32asInt();
				
				indicators[indicatorIndex] = new XKBIndicator(
						flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
			}
			
			indicatorMap = new XKBIndicatorMap(
					which, realIndicators, nIndicators, indicators);
			
		}
		else
		{
			indicatorMap = null;
		}
		
		
		RawReplyHeader namesReplyHeader;
		if ((reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0)
		{
			byte eventCode = buffer.decodeCARD8asByte();
			
			byte headerDeviceID = buffer.decodeCARD8asByte();
			
			int sequence = buffer.decodeCARD16();
			
			int extraLength = buffer.decodeCARD32asInt();
			
			namesReplyHeader = new RawReplyHeader(
					eventCode, headerDeviceID, sequence, extraLength);
		}
		else
		{
			namesReplyHeader = null;
		}
		
		XKBNames names;
		if ((reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0)
		{
			// This 32-bit mask decides which optional name fields below are present. Each one is
			// read only when its bit is set and is null otherwise.
			int whichValue = buffer.decodeCARD32asInt(
					clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.which.value", 8), 32);
			RawSETofNameDetail which = new RawSETofNameDetail(whichValue);
			
			byte namesMinKeyCodeValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.minKeyCode.value", 8), 8);
			RawKEYCODE namesMinKeyCode = new RawKEYCODE(namesMinKeyCodeValue);
			
			byte namesMaxKeyCodeValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.maxKeyCode.value", 8), 8);
			RawKEYCODE namesMaxKeyCode = new RawKEYCODE(namesMaxKeyCodeValue);
			
			int nTypes = buffer.decodeCARD8asInt();
			
			int groupsValue = buffer.decodeCARD8asInt(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.groups.value", 8), 8);
			RawSETofGroup groups = new RawSETofGroup(groupsValue);
			
			int virtualModsValue = buffer.decodeCARD16();
			RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(virtualModsValue);
			
			byte firstKeyValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.firstKey.value", 8), 8);
			RawKEYCODE firstKey = new RawKEYCODE(firstKeyValue);
			
			int nKeys = buffer.decodeCARD8asInt();
			
			int indicators = buffer.decodeCARD32asInt();
			
			int nRadioGroups = buffer.decodeCARD8asInt();
			
			int nKeyAliases = buffer.decodeCARD8asInt();
			
			int nKTLevels = buffer.decodeCARD16();
			
			RawATOM keycodes;
			// The single-atom names come first, in this order. One whose bit is clear reads no
			// bytes.
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeycodesName}))
			{
				int atomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.keycodes.value", 0, 7), 32, 7);
				keycodes = new RawATOM(atomValue);
			}
			else
			{
				keycodes = null;
			}
			
			RawATOM geometry;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.GeometryName}))
			{
				int atomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.geometry.value", 0, 7), 32, 7);
				geometry = new RawATOM(atomValue);
			}
			else
			{
				geometry = null;
			}
			
			RawATOM symbols;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.SymbolsName}))
			{
				int atomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.symbols.value", 0, 7), 32, 7);
				symbols = new RawATOM(atomValue);
			}
			else
			{
				symbols = null;
			}
			
			RawATOM physicalSymbols;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.PhysicalSymbolsName}))
			{
				int atomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.physicalSymbols.value", 0, 7), 32, 7);
				physicalSymbols = new RawATOM(atomValue);
			}
			else
			{
				physicalSymbols = null;
			}
			
			RawATOM types;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.TypesName}))
			{
				int atomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.types.value", 0, 7), 32, 7);
				types = new RawATOM(atomValue);
			}
			else
			{
				types = null;
			}
			
			RawATOM compat;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.CompatibilityName}))
			{
				int atomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.compat.value", 0, 7), 32, 7);
				compat = new RawATOM(atomValue);
			}
			else
			{
				compat = null;
			}
			
			RawATOM[] typeNames;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeNames}))
			{
				// One atom per type, using the nTypes of this part rather than the map part's.
				typeNames = new RawATOM[nTypes];
				for (int typeNameIndex = 0; typeNameIndex < typeNames.length; typeNameIndex++)
				{
					int atomValue = buffer.decodeCARD32asInt(
							clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.typeNames.value", 0, 7), 32, 7);
					typeNames[typeNameIndex] = new RawATOM(atomValue);
				}
			}
			else
			{
				typeNames = null;
			}
			
			// KeyTypeLevelNames gates two reads: one level count per type, then all the level
			// atoms. Both blocks must test the same bit and stay in this order.
			byte[] ktNumLevels;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeLevelNames}))
			{
				ktNumLevels = buffer.decodeLISTofINT8(nTypes);
			}
			else
			{
				ktNumLevels = null;
			}
			
			RawATOM[] ktLevelNames;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeLevelNames}))
			{
				// The atom count is the sum of the per-type counts, not nKTLevels. Counts {2, 1,
				// 4} read 7 atoms.
				ktLevelNames = new RawATOM[XKBNames.sum(ktNumLevels)];
				for (int ktLevelIndex = 0; ktLevelIndex < ktLevelNames.length; ktLevelIndex++)
				{
					int atomValue = buffer.decodeCARD32asInt(
							clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.ktLevelNames.value", 0, 7), 32, 7);
					ktLevelNames[ktLevelIndex] = new RawATOM(atomValue);
				}
			}
			else
			{
				ktLevelNames = null;
			}
			
			RawATOM[] indicatorNameAtoms;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.IndicatorNames}))
			{
				// One atom per set bit of the indicators mask decoded earlier in this part.
				indicatorNameAtoms = new RawATOM[Integer.bitCount(indicators)];
				for (int indicatorNameIndex = 0; indicatorNameIndex < indicatorNameAtoms.length; indicatorNameIndex++)
				{
					int atomValue = buffer.decodeCARD32asInt(
							clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.indicatorNameAtoms.value", 0, 7), 32, 7);
					indicatorNameAtoms[indicatorNameIndex] = new RawATOM(atomValue);
				}
			}
			else
			{
				indicatorNameAtoms = null;
			}
			
			RawATOM[] virtualModNameAtoms;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.VirtualModifierNames}))
			{
				// Uses the names part's own virtual modifier mask, not the one from the map part.
				virtualModNameAtoms = new RawATOM[Integer.bitCount(virtualMods.getValue())];
				for (int virtualModNameIndex = 0; virtualModNameIndex < virtualModNameAtoms.length; virtualModNameIndex++)
				{
					int atomValue = buffer.decodeCARD32asInt(
							clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.virtualModNameAtoms.value", 0, 7), 32, 7);
					virtualModNameAtoms[virtualModNameIndex] = new RawATOM(atomValue);
				}
			}
			else
			{
				virtualModNameAtoms = null;
			}
			
			RawATOM[] groupNameAtoms;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.GroupNames}))
			{
				// One atom per set bit of the names part's group mask.
				groupNameAtoms = new RawATOM[Integer.bitCount(groups.getValue())];
				for (int groupNameIndex = 0; groupNameIndex < groupNameAtoms.length; groupNameIndex++)
				{
					int atomValue = buffer.decodeCARD32asInt(
							clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.groupNameAtoms.value", 0, 7), 32, 7);
					groupNameAtoms[groupNameIndex] = new RawATOM(atomValue);
				}
			}
			else
			{
				groupNameAtoms = null;
			}
			
			XKBKeyName[] keyNames;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyNames}))
			{
				// Each key name is four raw bytes, and nKeys comes from this part.
				keyNames = new XKBKeyName[nKeys];
				for (int keyNameIndex = 0; keyNameIndex < keyNames.length; keyNameIndex++)
				{
					byte[] name = buffer.decodeLISTofINT8(4);
					keyNames[keyNameIndex] = new XKBKeyName(name);
				}
			}
			else
			{
				keyNames = null;
			}
			
			XKBKeyAlias[] keyAliases;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyAliases}))
			{
				// Uses the one-byte alias count of the names part; the geometry part reads a
				// two-byte count of its own.
				keyAliases = new XKBKeyAlias[nKeyAliases];
				for (int aliasIndex = 0; aliasIndex < keyAliases.length; aliasIndex++)
				{
					byte[] name = buffer.decodeLISTofINT8(4);
					byte[] alias = buffer.decodeLISTofINT8(4);
					keyAliases[aliasIndex] = new XKBKeyAlias(name, alias);
				}
			}
			else
			{
				keyAliases = null;
			}
			
			RawATOM[] radioGroups;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.RadioGroupNames}))
			{
				radioGroups = new RawATOM[nRadioGroups];
				for (int radioGroupIndex = 0; radioGroupIndex < radioGroups.length; radioGroupIndex++)
				{
					int atomValue = buffer.decodeCARD32asInt(
							clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.radioGroups.value", 0, 7), 32, 7);
					radioGroups[radioGroupIndex] = new RawATOM(atomValue);
				}
			}
			else
			{
				radioGroups = null;
			}
			
			names = new XKBNames(
					which, namesMinKeyCode, namesMaxKeyCode, nTypes, groups, virtualMods, firstKey, nKeys, indicators, nRadioGroups, nKeyAliases, nKTLevels, keycodes, geometry, symbols, physicalSymbols, types, compat, typeNames, ktNumLevels, ktLevelNames, indicatorNameAtoms, virtualModNameAtoms, groupNameAtoms, keyNames, keyAliases, radioGroups);
			
		}
		else
		{
			names = null;
		}
		
		
		RawReplyHeader geometryMapReplyHeader;
		if ((reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0)
		{
			byte eventCode = buffer.decodeCARD8asByte();
			
			byte headerDeviceID = buffer.decodeCARD8asByte();
			
			int sequence = buffer.decodeCARD16();
			
			int extraLength = buffer.decodeCARD32asInt();
			
			geometryMapReplyHeader = new RawReplyHeader(
					eventCode, headerDeviceID, sequence, extraLength);
		}
		else
		{
			geometryMapReplyHeader = null;
		}
		
		XKBGeometryMap geometryMap;
		if ((reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0)
		{
			int atomValue = buffer.decodeCARD32asInt(
					clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.geometryMap.atom.value", 0, 7), 32, 7);
			RawATOM atom = new RawATOM(atomValue);
			
			int foundFlag = buffer.decodeENUMasInt(XBoolean.class);
			
			int widthMM = buffer.decodeCARD16();
			
			int heightMM = buffer.decodeCARD16();
			
			int nProperties = buffer.decodeCARD16();
			
			int nColors = buffer.decodeCARD16();
			
			int nShapes = buffer.decodeCARD16();
			
			int nSections = buffer.decodeCARD16();
			
			int nDoodads = buffer.decodeCARD16();
			
			int nKeyAliases = buffer.decodeCARD16();
			
			int baseColorNdx = buffer.decodeCARD8asInt();
			
			int labelColorNdx = buffer.decodeCARD8asInt();
			
			int labelFontLength = buffer.decodeCARD16();
			// Strings in this part are a two-byte length followed by that many bytes. The length
			// is kept beside the text, and a zero length gives an empty string.
			String labelFont = buffer.decodeString(labelFontLength);
			
			// The lists follow in the order properties, colors, shapes, sections, doodads, key
			// aliases, each sized by its count in the fixed fields above.
			XKBGeometryProperty[] geometryProperties = new XKBGeometryProperty[nProperties];
			for (int propertyIndex = 0; propertyIndex < geometryProperties.length; propertyIndex++)
			{
				int nameLength = buffer.decodeCARD16();
				String name = buffer.decodeString(nameLength);
				
				int valueLength = buffer.decodeCARD16();
				String propertyValue = buffer.decodeString(valueLength);
				
				geometryProperties[propertyIndex] = new XKBGeometryProperty(
						nameLength, name, valueLength, propertyValue);
			}
			
			XKBColor[] colors = new XKBColor[nColors];
			for (int colorIndex = 0; colorIndex < colors.length; colorIndex++)
			{
				int colorLength = buffer.decodeCARD16();
				String color = buffer.decodeString(colorLength);
				
				colors[colorIndex] = new XKBColor(
						colorLength, color);
			}
			
			XKBShape[] shapes = new XKBShape[nShapes];
			for (int shapeIndex = 0; shapeIndex < shapes.length; shapeIndex++)
			{
				int nameAtomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.geometryMap.shapes.name.value", 0, 7), 32, 7);
				RawATOM name = new RawATOM(nameAtomValue);
				
				int nOutlines = buffer.decodeCARD8asInt();
				
				int primaryNdx = buffer.decodeCARD8asInt();
				
				int approxNdx = buffer.decodeCARD8asInt();
				
				// Shapes nest outlines, and outlines nest points; every count is one byte read
				// just before its list.
				XKBOutline[] outlines = new XKBOutline[nOutlines];
				for (int outlineIndex = 0; outlineIndex < outlines.length; outlineIndex++)
				{
					int nPoints = buffer.decodeCARD8asInt();
					
					int cornerRadius = buffer.decodeCARD8asInt();
					
					XKBPoint[] points = new XKBPoint[nPoints];
					for (int pointIndex = 0; pointIndex < points.length; pointIndex++)
					{
						// Point coordinates are signed 16-bit values.
						int x = buffer.decodeINT16asInt();
						
						int y = buffer.decodeINT16asInt();
						
						points[pointIndex] = new XKBPoint(
								x, y);
					}
					
					outlines[outlineIndex] = new XKBOutline(
							nPoints, cornerRadius, points);
				}
				
				shapes[shapeIndex] = new XKBShape(
						name, nOutlines, primaryNdx, approxNdx, outlines);
			}
			
			XKBSection[] sections = new XKBSection[nSections];
			for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++)
			{
				int nameAtomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.geometryMap.sections.name.value", 0, 7), 32, 7);
				RawATOM name = new RawATOM(nameAtomValue);
				
				// A section's position and angle are signed, while its width and height are
				// unsigned.
				int top = buffer.decodeINT16asInt();
				
				int left = buffer.decodeINT16asInt();
				
				int width = buffer.decodeCARD16();
				
				int height = buffer.decodeCARD16();
				
				int angle = buffer.decodeINT16asInt();
				
				int priority = buffer.decodeCARD8asInt();
				
				int nRows = buffer.decodeCARD8asInt();
				
				int sectionDoodadCount = buffer.decodeCARD8asInt();
				
				int nOverlays = buffer.decodeCARD8asInt();
				
				XKBRow[] rows = new XKBRow[nRows];
				for (int rowIndex = 0; rowIndex < rows.length; rowIndex++)
				{
					int rowTop = buffer.decodeINT16asInt();
					
					int rowLeft = buffer.decodeINT16asInt();
					
					int nKeys = buffer.decodeCARD8asInt();
					
					int vertical = buffer.decodeENUMasInt(XBoolean.class);
					
					// Each key is a four-byte name, a signed gap and two one-byte indices.
					XKBKey[] keys = new XKBKey[nKeys];
					for (int keyIndex = 0; keyIndex < keys.length; keyIndex++)
					{
						byte[] keyNameBytes = buffer.decodeLISTofINT8(4);
						XKBKeyName keyName = new XKBKeyName(keyNameBytes);
						
						int gap = buffer.decodeINT16asInt();
						
						int shapeNdx = buffer.decodeCARD8asInt();
						
						int colorNdx = buffer.decodeCARD8asInt();
						
						keys[keyIndex] = new XKBKey(
								keyName, gap, shapeNdx, colorNdx);
					}
					
					rows[rowIndex] = new XKBRow(
							rowTop, rowLeft, nKeys, vertical, keys);
				}
				
				// Section doodads use the same layout as the top-level doodads below, so a change
				// to one loop must be made to both.
				XKBDoodad[] doodads = new XKBDoodad[sectionDoodadCount];
				for (int doodadIndex = 0; doodadIndex < doodads.length; doodadIndex++)
				{
					int doodadName = buffer.decodeCARD32asInt();
					
					int type = buffer.decodeENUMasInt(XKBDoodadType.class);
					
					int doodadPriority = buffer.decodeCARD8asInt();
					
					int doodadTop = buffer.decodeINT16asInt();
					
					int doodadLeft = buffer.decodeINT16asInt();
					
					int doodadAngle = buffer.decodeINT16asInt();
					
					XKBShapeDoodad shapeDoodad;
					// The doodad type picks the payload: 1 or 2 a shape doodad, 3 text, 4
					// indicator, 5 logo. Any other value reads no payload and leaves all four
					// null; at most one is ever non-null.
					if (type == 1 || type == 2)
					{
						int colorNdx = buffer.decodeCARD8asInt();
						int shapeNdx = buffer.decodeCARD8asInt();
						
						shapeDoodad = new XKBShapeDoodad(
								colorNdx, shapeNdx);
					}
					else
						shapeDoodad = null;
					
					XKBTextDoodad textDoodad;
					if (type == 3)
					{
						int textWidth = buffer.decodeCARD16();
						int textHeight = buffer.decodeCARD16();
						int colorNdx = buffer.decodeCARD8asInt();
						
						int textLength = buffer.decodeCARD16();
						String text = buffer.decodeString(textLength);
						
						int fontLength = buffer.decodeCARD16();
						String font = buffer.decodeString(fontLength);
						
						textDoodad = new XKBTextDoodad(
								textWidth, textHeight, colorNdx, textLength, text, fontLength, font);
					}
					else
						textDoodad = null;
					
					XKBIndicatorDoodad indicatorDoodad;
					if (type == 4)
					{
						int shapeNdx = buffer.decodeCARD8asInt();
						
						int onColorNdx = buffer.decodeCARD8asInt();
						
						int offColorNdx = buffer.decodeCARD8asInt();
						
						indicatorDoodad = new XKBIndicatorDoodad(
								shapeNdx, onColorNdx, offColorNdx);
					}
					else
						indicatorDoodad = null;
					
					XKBLogoDoodad logoDoodad;
					if (type == 5)
					{
						int colorNdx = buffer.decodeCARD8asInt();
						
						int shapeNdx = buffer.decodeCARD8asInt();
						
						int logoNameLength = buffer.decodeCARD16();
						String logoName = buffer.decodeString(logoNameLength);
						
						logoDoodad = new XKBLogoDoodad(
								colorNdx, shapeNdx, logoNameLength, logoName);
					}
					else
						logoDoodad = null;
					
					doodads[doodadIndex] = new XKBDoodad(
							doodadName, type, doodadPriority, doodadTop, doodadLeft, doodadAngle, shapeDoodad, textDoodad, indicatorDoodad, logoDoodad);
				}
				
				// Overlays follow the rows and doodads of the same section.
				XKBOverlay[] overlays = new XKBOverlay[nOverlays];
				for (int overlayIndex = 0; overlayIndex < overlays.length; overlayIndex++)
				{
					int overlayName = buffer.decodeCARD32asInt();
					
					int overlayRowCount = buffer.decodeCARD8asInt();
					
					XKBOverlayRow[] overlayRows = new XKBOverlayRow[overlayRowCount];
					for (int overlayRowIndex = 0; overlayRowIndex < overlayRows.length; overlayRowIndex++)
					{
						int rowUnder = buffer.decodeCARD8asInt();
						
						int nKeys = buffer.decodeCARD8asInt();
						
						XKBOverlayKey[] overlayKeys = new XKBOverlayKey[nKeys];
						for (int overlayKeyIndex = 0; overlayKeyIndex < overlayKeys.length; overlayKeyIndex++)
						{
							// over and under are four bytes each, kept as ints.
							int[] over = buffer.decodeLISTofCARD8asInt(4);
							int[] under = buffer.decodeLISTofCARD8asInt(4);
							
							overlayKeys[overlayKeyIndex] = new XKBOverlayKey(
									over, under);
						}
						
						overlayRows[overlayRowIndex] = new XKBOverlayRow(
								rowUnder, nKeys, overlayKeys);
					}
					
					overlays[overlayIndex] = new XKBOverlay(
							overlayName, overlayRowCount, overlayRows);
				}
				
				sections[sectionIndex] = new XKBSection(
						name, top, left, width, height, angle, priority, nRows, sectionDoodadCount, nOverlays, rows, doodads, overlays);
			}
			
			XKBDoodad[] doodads = new XKBDoodad[nDoodads];
			for (int doodadIndex = 0; doodadIndex < doodads.length; doodadIndex++)
			{
				int name = buffer.decodeCARD32asInt();
				
				int type = buffer.decodeENUMasInt(XKBDoodadType.class);
				
				int priority = buffer.decodeCARD8asInt();
				
				int top = buffer.decodeINT16asInt();
				
				int left = buffer.decodeINT16asInt();
				
				int angle = buffer.decodeINT16asInt();
				
				XKBShapeDoodad shapeDoodad;
				// Same type-to-payload mapping as for section doodads: 1 or 2 shape, 3 text, 4
				// indicator, 5 logo, anything else no payload.
				if (type == 1 || type == 2)
				{
					int colorNdx = buffer.decodeCARD8asInt();
					int shapeNdx = buffer.decodeCARD8asInt();
					
					shapeDoodad = new XKBShapeDoodad(
							colorNdx, shapeNdx);
				}
				else
					shapeDoodad = null;
				
				XKBTextDoodad textDoodad;
				if (type == 3)
				{
					int width = buffer.decodeCARD16();
					int height = buffer.decodeCARD16();
					int colorNdx = buffer.decodeCARD8asInt();
					
					int textLength = buffer.decodeCARD16();
					String text = buffer.decodeString(textLength);
					
					int fontLength = buffer.decodeCARD16();
					String font = buffer.decodeString(fontLength);
					
					textDoodad = new XKBTextDoodad(
							width, height, colorNdx, textLength, text, fontLength, font);
				}
				else
					textDoodad = null;
				
				XKBIndicatorDoodad indicatorDoodad;
				if (type == 4)
				{
					int shapeNdx = buffer.decodeCARD8asInt();
					
					int onColorNdx = buffer.decodeCARD8asInt();
					
					int offColorNdx = buffer.decodeCARD8asInt();
					
					indicatorDoodad = new XKBIndicatorDoodad(
							shapeNdx, onColorNdx, offColorNdx);
				}
				else
					indicatorDoodad = null;
				
				XKBLogoDoodad logoDoodad;
				if (type == 5)
				{
					int colorNdx = buffer.decodeCARD8asInt();
					
					int shapeNdx = buffer.decodeCARD8asInt();
					
					int logoNameLength = buffer.decodeCARD16();
					String logoName = buffer.decodeString(logoNameLength);
					
					logoDoodad = new XKBLogoDoodad(
							colorNdx, shapeNdx, logoNameLength, logoName);
				}
				else
					logoDoodad = null;
				
				doodads[doodadIndex] = new XKBDoodad(
						name, type, priority, top, left, angle, shapeDoodad, textDoodad, indicatorDoodad, logoDoodad);
			}
			
			// Sized by the geometry part's own two-byte alias count.
			XKBKeyAlias[] keyAliases = new XKBKeyAlias[nKeyAliases];
			for (int aliasIndex = 0; aliasIndex < keyAliases.length; aliasIndex++)
			{
				byte[] name = buffer.decodeLISTofINT8(4);
				byte[] alias = buffer.decodeLISTofINT8(4);
				keyAliases[aliasIndex] = new XKBKeyAlias(name, alias);
			}
			
			geometryMap = new XKBGeometryMap(
					atom, foundFlag, widthMM, heightMM, nProperties, nColors, nShapes, nSections, nDoodads, nKeyAliases, baseColorNdx, labelColorNdx, labelFontLength, labelFont, geometryProperties, colors, shapes, sections, doodads, keyAliases);
			
		}
		else
		{
			geometryMap = null;
		}
		
		
		// The reply takes the client index and the sequence number of the queued request entry,
		// not the sequence numbers carried in the part headers.
		RawXkbGetKbdByNameReply reply = new RawXkbGetKbdByNameReply(clientCache.index, requestCache.sequenceNumber, deviceID, minKeyCode, maxKeyCode, loaded, newKeyboard, found, reported, mapReplyHeader, map, compatibilityMapReplyHeader, compatibilityMap, indicatorMapReplyHeader, indicatorMap, namesReplyHeader, names, geometryMapReplyHeader, geometryMap);
		
		return new XkbGetKbdByNameReplyEnvelope(reply, serverIndex);
	}
	
}
