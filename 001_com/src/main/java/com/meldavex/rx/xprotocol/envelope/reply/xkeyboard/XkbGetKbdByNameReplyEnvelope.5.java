package com.meldavex.rx.xprotocol.envelope.reply.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBDoodadType;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetKbdByNameReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbNameDetail;

// Reply for the X Keyboard extension
// X Name:        XkbGetKbdByName
public final class XkbGetKbdByNameReplyEnvelope extends XReplyEnvelope<RawXkbGetKbdByNameReply> {

    /**
     * Writes every field of the reply into the compression buffer in one fixed order. Nothing
     * written here tags a field, so moving, adding or dropping any call shifts the layout of every
     * later field in the stream. The five sections after the fixed fields are the map,
     * compatibility map, indicator map, names and geometry. Each one is gated by its own bit of
     * reported, and they are always tested in that order. For each set bit, the section's header
     * comes immediately before its body. When a bit is set, the matching header, the body object
     * and every array reached inside it are dereferenced without a null check. A null there throws
     * NullPointerException partway through, after the fields before it have already been handed to
     * buf. Many fields pass a cache taken from clientCache.responseCache by a string key. The key
     * alone picks the cache, so call sites that use the same key share one cache state, and
     * renaming a key gives that field a fresh cache.
     */
    public static void encode(RawXkbGetKbdByNameReply obj, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache , XEncodeBuffer buf) {
        buf.encodeCARD8asByte(obj.deviceID);
        // CARD8 forReplyTypes CARD8RepliesCache
        buf.encodeCARD8asByte(obj.minKeyCode.value, clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.minKeyCode.value", 8),8);
        // CARD8 forReplyTypes CARD8RepliesCache
        buf.encodeCARD8asByte(obj.maxKeyCode.value, clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.maxKeyCode.value", 8),8);
        // BOOL forReplyTypes ENUMasINTCache
        buf.encodeENUMasInt(obj.loaded, XBoolean.class);
        // BOOL forReplyTypes ENUMasINTCache
        buf.encodeENUMasInt(obj.newKeyboard, XBoolean.class);
        // CARD16 forReplyTypes CARD16RepliesCache
        buf.encodeCARD16(obj.found.value, clientCache.responseCache.getShortCache("RawXkbGetKbdByNameReply.found.value", 8),16);
        // CARD16 forReplyTypes CARD16RepliesCache
        buf.encodeCARD16(obj.reported.value, clientCache.responseCache.getShortCache("RawXkbGetKbdByNameReply.reported.value", 8),16);
        // REPLYEVENTHEADER (generated) start
        // The following reply event header is only present if the condition is met at runtime.
        if ((obj.reported.value & RawXkbGetKbdByNameReply.MapMask) != 0)  {
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.mapReplyHeader.eventCode);
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.mapReplyHeader.deviceID);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.mapReplyHeader.sequence);
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.mapReplyHeader.extraLength);
        }
        // REPLYEVENTHEADER (generated) end
        // KBMAP (generated) start
        // The following object is only present if the condition is met at runtime.
        if ( (obj.reported.value & RawXkbGetKbdByNameReply.MapMask) != 0)  {
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.minKeyCode.value, clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.minKeyCode.value", 8),8);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.maxKeyCode.value, clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.maxKeyCode.value", 8),8);
            // CARD16 forReplyTypes
            buf.encodeCARD16asShort(obj.map.present.value);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.firstType);
            // CARD8 forReplyTypes
            buf.encodeCARD8asInt(obj.map.nTypes);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.totalTypes);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.firstKeySym.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeySym.value", 8), 8);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.map.totalSyms);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.nKeySyms);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.firstKeyAct.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeyAct.value", 8), 8);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.map.totalActs);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.nKeyActs);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.firstKeyBehavior.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeyBehavior.value", 8), 8);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.nKeyBehaviors);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.totalKeyBehaviors);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.firstKeyExplicit.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeyExplicit.value", 8), 8);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.nKeyExplicit);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.totalKeyExplicit);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.firstModMapKey.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstModMapKey.value", 8), 8);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.nModMapKeys);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.totalModMapKeys);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.firstVModMapKey.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstVModMapKey.value", 8), 8);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.nVModMapKeys);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.totalVModMapKeys);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.map.virtualMods.value);
            // KEYMAP (generated) start
            for (int i = 0; i < obj.map.types.length; i++) {
                // CARD8 forReplyTypes
                buf.encodeCARD8asByte(obj.map.types[i].mods.mask.value);
                // CARD8 forReplyTypes
                buf.encodeCARD8asByte(obj.map.types[i].mods.realMods.value);
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.map.types[i].mods.virtualMods.value);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.types[i].numLevels);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.types[i].nMapEntries);
                // BOOL forReplyTypes
                buf.encodeENUMasInt(obj.map.types[i].preserve, XBoolean.class);
                // KEYMAPENTRIES (generated) start
                for (int j = 0; j < obj.map.types[i].mapEntries.length; j++) {
                    // BOOL forReplyTypes
                    buf.encodeENUMasInt(obj.map.types[i].mapEntries[j].active, XBoolean.class);
                    // CARD8 forReplyTypes
                    buf.encodeCARD8asByte(obj.map.types[i].mapEntries[j].mask.value);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.map.types[i].mapEntries[j].level);
                    // CARD8 forReplyTypes
                    buf.encodeCARD8asByte(obj.map.types[i].mapEntries[j].realMods.value);
                    // CARD16 forReplyTypes
                    buf.encodeCARD16(obj.map.types[i].mapEntries[j].virtualMods.value);
                }
                // KEYMAPENTRIES (generated) end
                // KEYMAPPRESERVES (generated) start
                // Preserve entries are only present when preserve is set.
                if (obj.map.types[i].preserve != 0) {
                    // This loop runs only when preserve is nonzero, and preserve has already been
                    // written above, so the flag sent and the presence of these entries agree. The
                    // number of entries is preserveEntries.length, not any count written earlier.
                    // With preserve set and an empty array, nothing is added.
                    for (int j = 0; j < obj.map.types[i].preserveEntries.length; j++) {
                        // CARD8 forReplyTypes
                        buf.encodeCARD8asByte(obj.map.types[i].preserveEntries[j].mask.value);
                        // CARD8 forReplyTypes
                        buf.encodeCARD8asByte(obj.map.types[i].preserveEntries[j].realMods.value);
                        // CARD16 forReplyTypes
                        buf.encodeCARD16(obj.map.types[i].preserveEntries[j].virtualMods.value);
                    }
                }
                // KEYMAPPRESERVES (generated) end
            }
            // KEYMAP (generated) end
            for (int k = 0; k < obj.map.keySyms.length; k++) {
                // KEYSYMSTEMPLATE (generated) start
                // INT8
                buf.encodeLISTofINT8(obj.map.keySyms[k].ktIndex);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keySyms[k].groupInfo);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keySyms[k].width);
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.map.keySyms[k].nSyms);
                // KEYSYMSTEMPLATE (generated) end
                for (int i = 0; i < obj.map.keySyms[k].keysyms.length; i++) {
                    // KEYSYM (generated) start
                    // CARD32 forReplyTypes
                    buf.encodeCARD32asInt(obj.map.keySyms[k].keysyms[i].keysym);
                    // KEYSYM (generated) end
                }
            }
            // LISTofKEYACTION (generated) start
            // LISTofCARD8asInt
            buf.encodeLISTofCARD8asInt(obj.map.keyActionBlock.numDesc);
            // LENGTHBLOCK (generated) start
            // KEYACTION (generated) start
            for (int i = 0; i < obj.map.keyActionBlock.keyActions.length; i++) {
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyActionBlock.keyActions[i].type);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyActionBlock.keyActions[i].flags);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyActionBlock.keyActions[i].mask);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyActionBlock.keyActions[i].realMods);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyActionBlock.keyActions[i].vmods1);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyActionBlock.keyActions[i].vmods2);
            }
            // KEYACTION (generated) end
            // LENGTHBLOCK (generated) end
            // LISTofKEYACTION (generated) end
            // LISTofKEYBEHAVIOR (generated) start
            for (int i = 0; i < obj.map.keyBehaviors.length; i++) {
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyBehaviors[i].key);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyBehaviors[i].type);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyBehaviors[i].data);
            }
            // LISTofKEYBEHAVIOR (generated) end
            // LISTofBYTE (generated) start
            for (int i = 0; i < obj.map.virtualModBits.length; i++) {
                // BYTE forReplyTypes
                buf.encodeCARD8asByte(obj.map.virtualModBits[i].value);
            }
            // LISTofBYTE (generated) end
            // LISTofCARD8 (generated) start
            // LISTofCARD8asInt
            buf.encodeLISTofCARD8asInt(obj.map.explicits);
            // LISTofCARD8 (generated) end
            for (int i = 0; i < obj.map.modifiers.length; i++) {
                // KEYMODIFIERMAP (generated) start
                // CARD8 forReplyTypes CARD8RepliesCache
                buf.encodeCARD8asByte(obj.map.modifiers[i].keycode.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.modifiers.keycode.value", 8), 8);
                // CARD8 forReplyTypes
                // KEYMODMAPS (generated) start
                buf.encodeCARD8asByte(obj.map.modifiers[i].mods.value);
                // KEYMODMAPS (generated) end
                // KEYMODIFIERMAP (generated) end
            }
            // Every entry looks up the same cache key, so all virtual modifier map entries go
            // through one shared cache in array order. The key is distinct from the one used by
            // the modifier map entries just above.
            for (int i = 0; i < obj.map.virtualModifiers.length; i++) {
                // KEYVMODIFIERMAP (generated) start
                // CARD8 forReplyTypes CARD8RepliesCache
                buf.encodeCARD8asByte(obj.map.virtualModifiers[i].key.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.virtualModifiers.key.value", 8), 8);
                // CARD16 forReplyTypes
                // KEYVMODMAPS (generated) start
                buf.encodeCARD16(obj.map.virtualModifiers[i].vmods.value);
                // KEYVMODMAPS (generated) end
                // KEYVMODIFIERMAP (generated) end
            }
        }
        // KBMAP (generated) end
        // REPLYEVENTHEADER (generated) start
        // The following reply event header is only present if the condition is met at runtime.
        if ((obj.reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0)  {
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.compatibilityMapReplyHeader.eventCode);
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.compatibilityMapReplyHeader.deviceID);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.compatibilityMapReplyHeader.sequence);
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.compatibilityMapReplyHeader.extraLength);
        }
        // REPLYEVENTHEADER (generated) end
        // COMPATMAP (generated) start
        // The following object is only present if the condition is met at runtime.
        if ( (obj.reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0)  {
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asInt(obj.compatibilityMap.groups.value, clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.compatibilityMap.groups.value", 8),8);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.compatibilityMap.firstSI);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.compatibilityMap.nSI);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.compatibilityMap.totalSI);
            // The number of interpretations written is symInterprets.length. The nSI and totalSI
            // values written just above are sent as held and not compared with it. An empty array
            // writes nothing between totalSI and the modifier definitions.
            for (int i = 0; i < obj.compatibilityMap.symInterprets.length; i++) {
                // SYMINFO (generated) start
                // CARD32 forReplyTypes
                buf.encodeCARD32asInt(obj.compatibilityMap.symInterprets[i].sym.keysym);
                // SYMINTERPRET (generated) start
                // CARD8 forReplyTypes
                buf.encodeCARD8asByte(obj.compatibilityMap.symInterprets[i].mods.value);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].match.value);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].virtualMod);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].flags);
                // SYMACTION (generated) start
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.type);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.data1);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.data2);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.data3);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.data4);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.data5);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.data6);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.data7);
                // SYMACTION (generated) end
                // SYMINTERPRET (generated) end
                // SYMINFO (generated) end
            }
            // Modifier definitions follow the interpretations directly, and this section writes no
            // count of its own for them. The array length alone decides how many four-field
            // entries appear.
            for (int i = 0; i < obj.compatibilityMap.kbMods.length; i++) {
                // MODDEF (generated) start
                // CARD8 forReplyTypes
                buf.encodeCARD8asByte(obj.compatibilityMap.kbMods[i].mask.value);
                // CARD8 forReplyTypes
                buf.encodeCARD8asByte(obj.compatibilityMap.kbMods[i].realMods.value);
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.compatibilityMap.kbMods[i].virtualMods.value);
                // MODDEF (generated) end
            }
        }
        // COMPATMAP (generated) end
        // REPLYEVENTHEADER (generated) start
        // The following reply event header is only present if the condition is met at runtime.
        if ((obj.reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0)  {
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.indicatorMapReplyHeader.eventCode);
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.indicatorMapReplyHeader.deviceID);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.indicatorMapReplyHeader.sequence);
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.indicatorMapReplyHeader.extraLength);
        }
        // REPLYEVENTHEADER (generated) end
        // INDICATORMAP (generated) start
        // The following object is only present if the condition is met at runtime.
        if ( (obj.reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0)  {
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.indicatorMap.which);
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.indicatorMap.realIndicators);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.indicatorMap.nIndicators);
            // One entry is written per element of indicators. The nIndicators value above is sent
            // as held, so the two are not tied together here. Each entry is eight fields, ending
            // with the 32-bit controls word.
            for (int i = 0; i < obj.indicatorMap.indicators.length; i++) {
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.indicatorMap.indicators[i].flags);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.indicatorMap.indicators[i].whichGroups);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.indicatorMap.indicators[i].groups);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.indicatorMap.indicators[i].whichMods);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.indicatorMap.indicators[i].mods);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.indicatorMap.indicators[i].realMods);
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.indicatorMap.indicators[i].virtualMods);
                // CARD32 forReplyTypes
                buf.encodeCARD32asInt(obj.indicatorMap.indicators[i].controls);
            }
        }
        // INDICATORMAP (generated) end
        // REPLYEVENTHEADER (generated) start
        // The following reply event header is only present if the condition is met at runtime.
        if ((obj.reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0)  {
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.namesReplyHeader.eventCode);
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.namesReplyHeader.deviceID);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.namesReplyHeader.sequence);
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.namesReplyHeader.extraLength);
        }
        // REPLYEVENTHEADER (generated) end
        // NAMES (generated) start
        // The following object is only present if the condition is met at runtime.
        if ( (obj.reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0)  {
            // CARD32 forReplyTypes CARD32RepliesCache
            buf.encodeCARD32asInt(obj.names.which.value, clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.which.value", 8),32);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.names.minKeyCode.value, clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.minKeyCode.value", 8),8);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.names.maxKeyCode.value, clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.maxKeyCode.value", 8),8);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.names.nTypes);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asInt(obj.names.groups.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.groups.value", 8), 8);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.names.virtualMods.value);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.names.firstKey.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.firstKey.value", 8), 8);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.names.nKeys);
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.names.indicators);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.names.nRadioGroups);
            // CARD8 forReplyTypes
            buf.encodeCARD8asInt(obj.names.nKeyAliases);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.names.nKTLevels);
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.KeycodesName)) {
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.names.keycodes.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.keycodes.value", 0,7), 32,7);
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.GeometryName)) {
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.names.geometry.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.geometry.value", 0,7), 32,7);
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.SymbolsName)) {
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.names.symbols.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.symbols.value", 0,7), 32,7);
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.PhysicalSymbolsName)) {
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.names.physicalSymbols.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.physicalSymbols.value", 0,7), 32,7);
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.TypesName)) {
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.names.types.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.types.value", 0,7), 32,7);
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.CompatibilityName)) {
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.names.compat.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.compat.value", 0,7), 32,7);
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.KeyTypeNames)) {
                // LISTofATOM (generated) start
                for (int i = 0; i < obj.names.typeNames.length; i++) {
                    // CARD32 forReplyTypes CARD32RepliesCache
                    buf.encodeCARD32asInt(obj.names.typeNames[i].value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.typeNames.value", 0,7), 32,7);
                }
                // LISTofATOM (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.KeyTypeLevelNames)) {
                // LISTofCARD8 (generated) start
                // LISTofINT8
                buf.encodeLISTofINT8(obj.names.ktNumLevels);
                // LISTofCARD8 (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.KeyTypeLevelNames)) {
                // LISTofATOM (generated) start
                for (int i = 0; i < obj.names.ktLevelNames.length; i++) {
                    // CARD32 forReplyTypes CARD32RepliesCache
                    buf.encodeCARD32asInt(obj.names.ktLevelNames[i].value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.ktLevelNames.value", 0,7), 32,7);
                }
                // LISTofATOM (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.IndicatorNames)) {
                // LISTofATOM (generated) start
                for (int i = 0; i < obj.names.indicatorNameAtoms.length; i++) {
                    // CARD32 forReplyTypes CARD32RepliesCache
                    buf.encodeCARD32asInt(obj.names.indicatorNameAtoms[i].value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.indicatorNameAtoms.value", 0,7), 32,7);
                }
                // LISTofATOM (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.VirtualModifierNames)) {
                // LISTofATOM (generated) start
                for (int i = 0; i < obj.names.virtualModNameAtoms.length; i++) {
                    // CARD32 forReplyTypes CARD32RepliesCache
                    buf.encodeCARD32asInt(obj.names.virtualModNameAtoms[i].value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.virtualModNameAtoms.value", 0,7), 32,7);
                }
                // LISTofATOM (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.GroupNames)) {
                // LISTofATOM (generated) start
                for (int i = 0; i < obj.names.groupNameAtoms.length; i++) {
                    // CARD32 forReplyTypes CARD32RepliesCache
                    buf.encodeCARD32asInt(obj.names.groupNameAtoms[i].value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.groupNameAtoms.value", 0,7), 32,7);
                }
                // LISTofATOM (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.KeyNames)) {
                // LISTofKEYNAME (generated) start
                for (int i = 0; i < obj.names.keyNames.length; i++) {
                    // LISTofINT8 (generated) start
                    buf.encodeLISTofINT8(obj.names.keyNames[i].name);
                    // LISTofINT8 (generated) end
                }
                // LISTofKEYNAME (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.KeyAliases)) {
                // LISTofKEYALIAS (generated) start
                for (int i = 0; i < obj.names.keyAliases.length; i++) {
                    // KEYALIAS (generated) start
                    // LISTofINT8 (generated) start
                    buf.encodeLISTofINT8(obj.names.keyAliases[i].name);
                    // LISTofINT8 (generated) end
                    // LISTofINT8 (generated) start
                    buf.encodeLISTofINT8(obj.names.keyAliases[i].alias);
                    // LISTofINT8 (generated) end
                    // KEYALIAS (generated) end
                }
                // LISTofKEYALIAS (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.RadioGroupNames)) {
                // LISTofATOM (generated) start
                for (int i = 0; i < obj.names.radioGroups.length; i++) {
                    // CARD32 forReplyTypes CARD32RepliesCache
                    buf.encodeCARD32asInt(obj.names.radioGroups[i].value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.radioGroups.value", 0,7), 32,7);
                }
                // LISTofATOM (generated) end
            }
        }
        // NAMES (generated) end
        // REPLYEVENTHEADER (generated) start
        // The following reply event header is only present if the condition is met at runtime.
        if ((obj.reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0)  {
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.geometryMapReplyHeader.eventCode);
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.geometryMapReplyHeader.deviceID);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMapReplyHeader.sequence);
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.geometryMapReplyHeader.extraLength);
        }
        // REPLYEVENTHEADER (generated) end
        // GEOMETRYMAP (generated) start
        // The following object is only present if the condition is met at runtime.
        if ( (obj.reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0)  {
            // CARD32 forReplyTypes CARD32RepliesCache
            buf.encodeCARD32asInt(obj.geometryMap.atom.value, clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.geometryMap.atom.value", 0,7), 32,7);
            // BOOL forReplyTypes ENUMasINTCache
            buf.encodeENUMasInt(obj.geometryMap.found, XBoolean.class);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.widthMM);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.heightMM);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.nProperties);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.nColors);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.nShapes);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.nSections);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.nDoodads);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.nKeyAliases);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.geometryMap.baseColorNxd);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.geometryMap.labelColorNdx);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.labelFontLength);
            // The label font's length goes out just before as its own field, taken from
            // labelFontLength rather than from this string. Nothing here checks one against the
            // other; each is written as the object holds it.
            buf.encodeString(obj.geometryMap.labelFont);
            // Each property is a length/string pair for the name followed by another for the
            // value, four fields in all. nProperties above is written separately from this array
            // length.
            for (int i = 0; i < obj.geometryMap.geometryProperties.length; i++) {
                // GEOMETRYMAPPROPERTYENTRY (generated) start
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.geometryMap.geometryProperties[i].nameLength);
                // STRING8
                buf.encodeString(obj.geometryMap.geometryProperties[i].name);
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.geometryMap.geometryProperties[i].valueLength);
                // STRING8
                buf.encodeString(obj.geometryMap.geometryProperties[i].value);
                // GEOMETRYMAPPROPERTYENTRY (generated) end
            }
            // Colors are length/string pairs. nColors written above is independent of
            // colors.length.
            for (int i = 0; i < obj.geometryMap.colors.length; i++) {
                // GEOMETRYMAPCOLORENTRY (generated) start
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.geometryMap.colors[i].colorLength);
                // STRING8
                buf.encodeString(obj.geometryMap.colors[i].color);
                // GEOMETRYMAPCOLORENTRY (generated) end
            }
            // The shape name cache key is the same for every shape, so shape names share one cache
            // in array order. nOutlines is written before the outlines, but the loop follows
            // outlines.length.
            for (int i = 0; i < obj.geometryMap.shapes.length; i++) {
                // GEOMETRYMAPSHAPENTRY (generated) start
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.geometryMap.shapes[i].name.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.geometryMap.shapes.name.value", 0,7), 32,7);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.shapes[i].nOutlines);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.shapes[i].primaryNdx);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.shapes[i].approxNdx);
                // nPoints and cornerRadius go out first. The number of points written is
                // points.length, not nPoints.
                for (int j = 0; j < obj.geometryMap.shapes[i].outlines.length; j++) {
                    // GEOMETRYMAPOUTLINEENTRY (generated) start
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.shapes[i].outlines[j].nPoints);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.shapes[i].outlines[j].cornerRadius);
                    // Coordinates are signed 16-bit values, written with encodeINT16asInt, unlike
                    // the unsigned fields around them.
                    for (int k = 0; k < obj.geometryMap.shapes[i].outlines[j].points.length; k++) {
                        // GEOMETRYMAPPOINTENTRY (generated) start
                        // INT16 forReplyTypes
                        // INT16 (represented as an int)
                        buf.encodeINT16asInt(obj.geometryMap.shapes[i].outlines[j].points[k].x);
                        // INT16 forReplyTypes
                        // INT16 (represented as an int)
                        buf.encodeINT16asInt(obj.geometryMap.shapes[i].outlines[j].points[k].y);
                        // GEOMETRYMAPPOINTENTRY (generated) end
                    }
                    // GEOMETRYMAPOUTLINEENTRY (generated) end
                }
                // GEOMETRYMAPSHAPENTRY (generated) end
            }
            // Like shapes, sections share one name cache across all entries. Within a section the
            // lists go in the order rows, doodads, overlays. Each list is sized by its array
            // rather than by the nRows, nDoodads or nOverlays values written above.
            for (int i = 0; i < obj.geometryMap.sections.length; i++) {
                // GEOMETRYMAPSECTIONENTRY (generated) start
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.geometryMap.sections[i].name.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.geometryMap.sections.name.value", 0,7), 32,7);
                // INT16 forReplyTypes
                // INT16 (represented as an int)
                buf.encodeINT16asInt(obj.geometryMap.sections[i].top);
                // INT16 forReplyTypes
                // INT16 (represented as an int)
                buf.encodeINT16asInt(obj.geometryMap.sections[i].left);
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.geometryMap.sections[i].width);
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.geometryMap.sections[i].height);
                // INT16 forReplyTypes
                // INT16 (represented as an int)
                buf.encodeINT16asInt(obj.geometryMap.sections[i].angle);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.sections[i].priority);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.sections[i].nRows);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.sections[i].nDoodads);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.sections[i].nOverlays);
                // Each row writes top, left, nKeys and vertical before its keys. The key loop
                // follows keys.length.
                for (int j = 0; j < obj.geometryMap.sections[i].rows.length; j++) {
                    // GEOMETRYMAPROWENTRY (generated) start
                    // INT16 forReplyTypes
                    // INT16 (represented as an int)
                    buf.encodeINT16asInt(obj.geometryMap.sections[i].rows[j].top);
                    // INT16 forReplyTypes
                    // INT16 (represented as an int)
                    buf.encodeINT16asInt(obj.geometryMap.sections[i].rows[j].left);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.sections[i].rows[j].nKeys);
                    // BOOL forReplyTypes ENUMasINTCache
                    buf.encodeENUMasInt(obj.geometryMap.sections[i].rows[j].vertical, XBoolean.class);
                    // A key is its name bytes, a signed gap, then the shape and color indexes.
                    for (int k = 0; k < obj.geometryMap.sections[i].rows[j].keys.length; k++) {
                        // GEOMETRYMAPKEYENTRY (generated) start
                        // LISTofINT8 (generated) start
                        buf.encodeLISTofINT8(obj.geometryMap.sections[i].rows[j].keys[k].name.name);
                        // LISTofINT8 (generated) end
                        // INT16 forReplyTypes
                        // INT16 (represented as an int)
                        buf.encodeINT16asInt(obj.geometryMap.sections[i].rows[j].keys[k].gap);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].rows[j].keys[k].shapeNdx);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].rows[j].keys[k].colorNdx);
                        // GEOMETRYMAPKEYENTRY (generated) end
                    }
                    // GEOMETRYMAPROWENTRY (generated) end
                }
                // Each doodad writes name, type, priority, top, left and angle, then a variant
                // chosen by type. Types 1 or 2 add the shape pair, 3 adds the text block, 4 adds
                // the indicator triple and 5 adds the logo block. Any other type adds nothing
                // after angle. For example, a type 3 doodad writes the six common fields, then
                // width, height, colorNdx, textLength, text, fontLength and font, which is
                // thirteen fields in all.
                for (int j = 0; j < obj.geometryMap.sections[i].doodads.length; j++) {
                    // GEOMETRYMAPDOODADENTRY (generated) start
                    // CARD32 forReplyTypes
                    buf.encodeCARD32asInt(obj.geometryMap.sections[i].doodads[j].name);
                    // ENUM forReplyTypes
                    buf.encodeENUMasInt(obj.geometryMap.sections[i].doodads[j].type, XKBDoodadType.class);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].priority);
                    // INT16 forReplyTypes
                    // INT16 (represented as an int)
                    buf.encodeINT16asInt(obj.geometryMap.sections[i].doodads[j].top);
                    // INT16 forReplyTypes
                    // INT16 (represented as an int)
                    buf.encodeINT16asInt(obj.geometryMap.sections[i].doodads[j].left);
                    // INT16 forReplyTypes
                    // INT16 (represented as an int)
                    buf.encodeINT16asInt(obj.geometryMap.sections[i].doodads[j].angle);
                    // Doodad types 1 and 2 carry shape data
                    if (obj.geometryMap.sections[i].doodads[j].type == 1 || obj.geometryMap.sections[i].doodads[j].type == 2) {
                        // SHAPEDOODADTEMPLATE (generated) start
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].shapeDoodad.colorNdx);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].shapeDoodad.shapeNdx);
                        // SHAPEDOODADTEMPLATE (generated) end
                    }
                    // Doodad type 3 carries text data
                    if (obj.geometryMap.sections[i].doodads[j].type == 3) {
                        // TEXTDOODADTEMPLATE (generated) start
                        // CARD16 forReplyTypes
                        buf.encodeCARD16(obj.geometryMap.sections[i].doodads[j].textDoodad.width);
                        // CARD16 forReplyTypes
                        buf.encodeCARD16(obj.geometryMap.sections[i].doodads[j].textDoodad.height);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].textDoodad.colorNdx);
                        // CARD16 forReplyTypes
                        buf.encodeCARD16(obj.geometryMap.sections[i].doodads[j].textDoodad.textLength);
                        // The text follows its own textLength field, which is written as held and
                        // not compared with the string.
                        buf.encodeString(obj.geometryMap.sections[i].doodads[j].textDoodad.text);
                        // CARD16 forReplyTypes
                        buf.encodeCARD16(obj.geometryMap.sections[i].doodads[j].textDoodad.fontLength);
                        // As with the text, fontLength is written just before from the object, not
                        // derived from this string.
                        buf.encodeString(obj.geometryMap.sections[i].doodads[j].textDoodad.font);
                        // TEXTDOODADTEMPLATE (generated) end
                    }
                    // Doodad type 4 carries indicator data
                    if (obj.geometryMap.sections[i].doodads[j].type == 4) {
                        // INDICATORDOODADTEMPLATE (generated) start
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].indicatorDoodad.shapeNdx);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].indicatorDoodad.onColorNdx);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].indicatorDoodad.offColorNdx);
                        // INDICATORDOODADTEMPLATE (generated) end
                    }
                    // Doodad type 5 carries logo data
                    if (obj.geometryMap.sections[i].doodads[j].type == 5) {
                        // LOGODOODADTEMPLATE (generated) start
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].logoDoodad.colorNdx);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].logoDoodad.shapeNdx);
                        // CARD16 forReplyTypes
                        buf.encodeCARD16(obj.geometryMap.sections[i].doodads[j].logoDoodad.logoNameLength);
                        // The logo name follows logoNameLength, which comes from the object rather
                        // than from this string.
                        buf.encodeString(obj.geometryMap.sections[i].doodads[j].logoDoodad.logoName);
                        // LOGODOODADTEMPLATE (generated) end
                    }
                    // GEOMETRYMAPDOODADENTRY (generated) end
                }
                // The overlay name is written without a cache, unlike section and shape names.
                // nRows is written as held, and the rows that follow are sized by
                // overlayRows.length.
                for (int j = 0; j < obj.geometryMap.sections[i].overlays.length; j++) {
                    // GEOMETRYMAPOVERLAYENTRY (generated) start
                    // CARD32 forReplyTypes
                    buf.encodeCARD32asInt(obj.geometryMap.sections[i].overlays[j].name);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.sections[i].overlays[j].nRows);
                    // rowUnder and nKeys precede the keys of each overlay row. nKeys is written as
                    // held.
                    for (int k = 0; k < obj.geometryMap.sections[i].overlays[j].overlayRows.length; k++) {
                        // GEOMETRYMAPOVERLAYROWENTRY (generated) start
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].overlays[j].overlayRows[k].rowUnder);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].overlays[j].overlayRows[k].nKeys);
                        // Each overlay key writes its over list and then its under list, in that
                        // order.
                        for (int l = 0; l < obj.geometryMap.sections[i].overlays[j].overlayRows[k].overlayKeys.length; l++) {
                            // GEOMETRYMAPOVERLAYKEYENTRY (generated) start
                            // LISTofCARD8 (generated) start
                            buf.encodeLISTofCARD8asInt(obj.geometryMap.sections[i].overlays[j].overlayRows[k].overlayKeys[l].over);
                            // LISTofCARD8 (generated) end
                            // LISTofCARD8 (generated) start
                            buf.encodeLISTofCARD8asInt(obj.geometryMap.sections[i].overlays[j].overlayRows[k].overlayKeys[l].under);
                            // LISTofCARD8 (generated) end
                            // GEOMETRYMAPOVERLAYKEYENTRY (generated) end
                        }
                        // GEOMETRYMAPOVERLAYROWENTRY (generated) end
                    }
                    // GEOMETRYMAPOVERLAYENTRY (generated) end
                }
                // GEOMETRYMAPSECTIONENTRY (generated) end
            }
            // Top-level doodads, outside any section, follow the same layout and type tests as the
            // section doodads above. An edit to one copy that is not made to the other makes the
            // two kinds of doodad differ on the wire.
            for (int i = 0; i < obj.geometryMap.doodads.length; i++) {
                // GEOMETRYMAPDOODADENTRY (generated) start
                // CARD32 forReplyTypes
                buf.encodeCARD32asInt(obj.geometryMap.doodads[i].name);
                // ENUM forReplyTypes
                buf.encodeENUMasInt(obj.geometryMap.doodads[i].type, XKBDoodadType.class);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.doodads[i].priority);
                // INT16 forReplyTypes
                // INT16 (represented as an int)
                buf.encodeINT16asInt(obj.geometryMap.doodads[i].top);
                // INT16 forReplyTypes
                // INT16 (represented as an int)
                buf.encodeINT16asInt(obj.geometryMap.doodads[i].left);
                // INT16 forReplyTypes
                // INT16 (represented as an int)
                buf.encodeINT16asInt(obj.geometryMap.doodads[i].angle);
                // Doodad types 1 and 2 carry shape data
                if (obj.geometryMap.doodads[i].type == 1 || obj.geometryMap.doodads[i].type == 2) {
                    // SHAPEDOODADTEMPLATE (generated) start
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].shapeDoodad.colorNdx);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].shapeDoodad.shapeNdx);
                    // SHAPEDOODADTEMPLATE (generated) end
                }
                // Doodad type 3 carries text data
                if (obj.geometryMap.doodads[i].type == 3) {
                    // TEXTDOODADTEMPLATE (generated) start
                    // CARD16 forReplyTypes
                    buf.encodeCARD16(obj.geometryMap.doodads[i].textDoodad.width);
                    // CARD16 forReplyTypes
                    buf.encodeCARD16(obj.geometryMap.doodads[i].textDoodad.height);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].textDoodad.colorNdx);
                    // CARD16 forReplyTypes
                    buf.encodeCARD16(obj.geometryMap.doodads[i].textDoodad.textLength);
                    // Same rule as the section doodads: textLength is written as held, separately
                    // from the string.
                    buf.encodeString(obj.geometryMap.doodads[i].textDoodad.text);
                    // CARD16 forReplyTypes
                    buf.encodeCARD16(obj.geometryMap.doodads[i].textDoodad.fontLength);
                    // fontLength comes from the object and is not checked against this string.
                    buf.encodeString(obj.geometryMap.doodads[i].textDoodad.font);
                    // TEXTDOODADTEMPLATE (generated) end
                }
                // Doodad type 4 carries indicator data
                if (obj.geometryMap.doodads[i].type == 4) {
                    // INDICATORDOODADTEMPLATE (generated) start
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].indicatorDoodad.shapeNdx);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].indicatorDoodad.onColorNdx);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].indicatorDoodad.offColorNdx);
                    // INDICATORDOODADTEMPLATE (generated) end
                }
                // Doodad type 5 carries logo data
                if (obj.geometryMap.doodads[i].type == 5) {
                    // LOGODOODADTEMPLATE (generated) start
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].logoDoodad.colorNdx);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].logoDoodad.shapeNdx);
                    // CARD16 forReplyTypes
                    buf.encodeCARD16(obj.geometryMap.doodads[i].logoDoodad.logoNameLength);
                    // logoNameLength is written as held, separately from the logo name itself.
                    buf.encodeString(obj.geometryMap.doodads[i].logoDoodad.logoName);
                    // LOGODOODADTEMPLATE (generated) end
                }
                // GEOMETRYMAPDOODADENTRY (generated) end
            }
            // Geometry key aliases come last, after the top-level doodads. Each is a name list
            // followed by an alias list.
            for (int i = 0; i < obj.geometryMap.keyAliases.length; i++) {
                // GEOMETRYMAPKEYALIASENTRY (generated) start
                // LISTofINT8 (generated) start
                buf.encodeLISTofINT8(obj.geometryMap.keyAliases[i].name);
                // LISTofINT8 (generated) end
                // LISTofINT8 (generated) start
                buf.encodeLISTofINT8(obj.geometryMap.keyAliases[i].alias);
                // LISTofINT8 (generated) end
                // GEOMETRYMAPKEYALIASENTRY (generated) end
            }
        }
        // GEOMETRYMAP (generated) end
    }

    /**
     * Everything is handed to the superclass constructor; this class adds no fields of its own.
     */
    public XkbGetKbdByNameReplyEnvelope(RawXkbGetKbdByNameReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        // writeBody sizes its region from this same call, so the reported size and the body region
        // come from one computation over the reply.
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buf) {
        // The region requested is 8 bytes smaller than getSize(): a reply whose getSize() is 40
        // gets a 32-byte region. getSize() therefore counts 8 bytes that are not placed in this
        // region.
        XByteBuffer xbuff = buf.need(getSize() - 8);
        writeBody(response, xbuff);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache , XEncodeBuffer buf) {
        // Delegates to the static encode with this envelope's reply, so the instance and static
        // paths write the same sequence of fields.
        encode(response, requestCache, clientCache, buf);
    }
}
