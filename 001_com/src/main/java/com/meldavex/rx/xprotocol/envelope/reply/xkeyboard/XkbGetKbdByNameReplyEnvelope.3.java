package com.meldavex.rx.xprotocol.envelope.reply.xkeyboard;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetKbdByNameReply;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbNameDetail;

import java.nio.ByteOrder;

// Envelope that writes the reply body of a keyboard-by-name request.
public final class XkbGetKbdByNameReplyEnvelope extends XReplyEnvelope<RawXkbGetKbdByNameReply> {
   /**
    * Writes every field in a fixed wire order straight into bb, after whatever the caller has
    * already put there. Each optional section is gated by a bit in msg.reported. For every set
    * bit, the matching object (map, compatibilityMap, indicatorMap, names, geometryMap) must be
    * non-null. Every array read below must also be non-null, even when empty. Otherwise the method
    * throws NullPointerException partway through and leaves a partial body in bb. Empty arrays are
    * fine and write nothing.
    */
   public static void writeBody(RawXkbGetKbdByNameReply msg, XByteBuffer bb) {
      
      // The fixed part is always written, whatever bits are set: two keycodes, two flag bytes,
      // found and reported as 16-bit values, then 16 pad bytes.
      bb.putCARD8asByte(msg.minKeyCode.value);
      bb.putCARD8asByte(msg.maxKeyCode.value);
      bb.putCARD8asInt(msg.loaded);
      bb.putCARD8asInt(msg.newKeyboard);
      bb.putCARD16(msg.found.value);
      bb.putCARD16(msg.reported.value);
      bb.putPAD8(16); // PAD
      // Each section puts an 8-byte sub-reply header (event code, device, 16-bit sequence, 32-bit
      // extra length) directly ahead of its body. The header test and the body test use the same
      // mask bit, so the two are always written together. extraLength is copied as given, not
      // computed here.
      if ((msg.reported.value & RawXkbGetKbdByNameReply.MapMask) != 0) {
         bb.putCARD8asByte(msg.mapReplyHeader.eventCode);
         bb.putCARD8asByte(msg.mapReplyHeader.deviceID);
         bb.putCARD16(msg.mapReplyHeader.sequence);
         bb.putCARD32asInt(msg.mapReplyHeader.extraLength);
      }
      // The counts in this block (nTypes, totalSyms, nKeyActs and so on) are written as stored.
      // The lists below are sized by their array lengths instead, so the caller has to keep the
      // two in step; nothing here compares them.
      if ((msg.reported.value & RawXkbGetKbdByNameReply.MapMask) != 0) {
         bb.putPAD8(2); // PAD
         bb.putCARD8asByte(msg.map.minKeyCode.value);
         bb.putCARD8asByte(msg.map.maxKeyCode.value);
         bb.putCARD16asShort(msg.map.present.value);
         bb.putCARD8asInt(msg.map.firstType);
         bb.putCARD8asInt(msg.map.nTypes);
         bb.putCARD8asInt(msg.map.totalTypes);
         bb.putCARD8asByte(msg.map.firstKeySym.value);
         bb.putCARD16(msg.map.totalSyms);
         bb.putCARD8asInt(msg.map.nKeySyms);
         bb.putCARD8asByte(msg.map.firstKeyAct.value);
         bb.putCARD16(msg.map.totalActs);
         bb.putCARD8asInt(msg.map.nKeyActs);
         bb.putCARD8asByte(msg.map.firstKeyBehavior.value);
         bb.putCARD8asInt(msg.map.nKeyBehaviors);
         bb.putCARD8asInt(msg.map.totalKeyBehaviors);
         bb.putCARD8asByte(msg.map.firstKeyExplicit.value);
         bb.putCARD8asInt(msg.map.nKeyExplicit);
         bb.putCARD8asInt(msg.map.totalKeyExplicit);
         bb.putCARD8asByte(msg.map.firstModMapKey.value);
         bb.putCARD8asInt(msg.map.nModMapKeys);
         bb.putCARD8asInt(msg.map.totalModMapKeys);
         bb.putCARD8asByte(msg.map.firstVModMapKey.value);
         bb.putCARD8asInt(msg.map.nVModMapKeys);
         bb.putCARD8asInt(msg.map.totalVModMapKeys);
         bb.putPAD8(1); // PAD
         bb.putCARD16(msg.map.virtualMods.value);
         // Each key type writes an 8-byte fixed part, then its map entries. Its preserve entries
         // follow only if preserve is non-zero.
         for (int i = 0; i < msg.map.types.length; i++) {
            bb.putCARD8asByte(msg.map.types[i].mods.mask.value);
            bb.putCARD8asByte(msg.map.types[i].mods.realMods.value);
            bb.putCARD16(msg.map.types[i].mods.virtualMods.value);
            bb.putCARD8asInt(msg.map.types[i].numLevels);
            bb.putCARD8asInt(msg.map.types[i].nMapEntries);
            bb.putCARD8asInt(msg.map.types[i].preserve);
            bb.putPAD8(1); // PAD
            // From this many entries up, the list is packed into one byte array and written with a
            // single put, instead of several calls per entry. Both paths must produce the same
            // bytes, so a layout change has to be made in all three loops.
            if (msg.map.types[i].mapEntries.length >= 5) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               // Each entry takes 8 bytes: active, mask, level, realMods, a 16-bit virtualMods and
               // 2 pad bytes. For example, 5 entries give 40 bytes.
               byte[] pb = new byte[msg.map.types[i].mapEntries.length * 8];
               // The packed array skips the buffer's own byte-order handling, so multi-byte fields
               // are split by hand to match bb.order(). For virtualMods 0x1234, the little-endian
               // branch stores 0x34 then 0x12, and the other branch stores 0x12 then 0x34.
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int ii = 0; ii < msg.map.types[i].mapEntries.length; ii++) {
                           // A (byte) cast keeps only the low 8 bits, so a field above 255 is cut
                           // silently rather than rejected.
                           pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].active;
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].mask.value;
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].level;
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].realMods.value;
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].virtualMods.value;
                        pb[bbIdx++] = (byte)(msg.map.types[i].mapEntries[ii].virtualMods.value >> 8);
                        // Pad bytes are skipped, not written. They stay zero because a new Java
                        // byte array is zero-filled.
                        bbIdx += 2; // PAD
                  }
                  
               } else {
                  for (int ii = 0; ii < msg.map.types[i].mapEntries.length; ii++) {
                           pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].active;
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].mask.value;
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].level;
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].realMods.value;
                        pb[bbIdx++] = (byte)(msg.map.types[i].mapEntries[ii].virtualMods.value >> 8);
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].virtualMods.value;
                        bbIdx += 2; // PAD
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int ii = 0; ii < msg.map.types[i].mapEntries.length; ii++) {
                        bb.putCARD8asInt(msg.map.types[i].mapEntries[ii].active);
                     bb.putCARD8asByte(msg.map.types[i].mapEntries[ii].mask.value);
                     bb.putCARD8asInt(msg.map.types[i].mapEntries[ii].level);
                     bb.putCARD8asByte(msg.map.types[i].mapEntries[ii].realMods.value);
                     bb.putCARD16(msg.map.types[i].mapEntries[ii].virtualMods.value);
                     bb.putPAD8(2); // PAD
               }
            }
            // preserve acts as a flag here. When it is zero, no preserve entries are written, even
            // if the array holds some.
            if (msg.map.types[i].preserve != 0) {
               if (msg.map.types[i].preserveEntries.length >= 7) {
                  // perform a leaf-node-thunking block
                  int bbIdx = 0;
                  // Each preserve entry takes 4 bytes: mask, realMods and a 16-bit virtualMods.
                  // For example, 7 entries give 28 bytes.
                  byte[] pb = new byte[msg.map.types[i].preserveEntries.length * 4];
                  if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                     for (int ii = 0; ii < msg.map.types[i].preserveEntries.length; ii++) {
                              pb[bbIdx++] = msg.map.types[i].preserveEntries[ii].mask.value;
                           pb[bbIdx++] = msg.map.types[i].preserveEntries[ii].realMods.value;
                           pb[bbIdx++] = (byte)msg.map.types[i].preserveEntries[ii].virtualMods.value;
                           pb[bbIdx++] = (byte)(msg.map.types[i].preserveEntries[ii].virtualMods.value >> 8);
                     }
                     
                  } else {
                     for (int ii = 0; ii < msg.map.types[i].preserveEntries.length; ii++) {
                              pb[bbIdx++] = msg.map.types[i].preserveEntries[ii].mask.value;
                           pb[bbIdx++] = msg.map.types[i].preserveEntries[ii].realMods.value;
                           pb[bbIdx++] = (byte)(msg.map.types[i].preserveEntries[ii].virtualMods.value >> 8);
                           pb[bbIdx++] = (byte)msg.map.types[i].preserveEntries[ii].virtualMods.value;
                     }
                     
                  }
                  bb.put(pb);
               } else {
                  for (int ii = 0; ii < msg.map.types[i].preserveEntries.length; ii++) {
                        bb.putCARD8asByte(msg.map.types[i].preserveEntries[ii].mask.value);
                        bb.putCARD8asByte(msg.map.types[i].preserveEntries[ii].realMods.value);
                        bb.putCARD16(msg.map.types[i].preserveEntries[ii].virtualMods.value);
                  }
               }
            }
         }
         // Each key writes its ktIndex list, groupInfo, width and nSyms, then its keysyms as
         // 32-bit values.
         for (int i = 0; i < msg.map.keySyms.length; i++) {
            bb.putLISTofINT8(msg.map.keySyms[i].ktIndex);
            bb.putCARD8asInt(msg.map.keySyms[i].groupInfo);
            bb.putCARD8asInt(msg.map.keySyms[i].width);
            bb.putCARD16(msg.map.keySyms[i].nSyms);
            if (msg.map.keySyms[i].keysyms.length >= 21) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               // Each keysym takes 4 bytes. For 0x11223344, the little-endian branch stores 44 33
               // 22 11 and the other branch 11 22 33 44.
               byte[] pb = new byte[msg.map.keySyms[i].keysyms.length * 4];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int ii = 0; ii < msg.map.keySyms[i].keysyms.length; ii++) {
                           pb[bbIdx++] = (byte)msg.map.keySyms[i].keysyms[ii].keysym;
                        pb[bbIdx++] = (byte)(msg.map.keySyms[i].keysyms[ii].keysym >> 8);
                        pb[bbIdx++] = (byte)(msg.map.keySyms[i].keysyms[ii].keysym >> 16);
                        pb[bbIdx++] = (byte)(msg.map.keySyms[i].keysyms[ii].keysym >> 24);
                  }
                  
               } else {
                  for (int ii = 0; ii < msg.map.keySyms[i].keysyms.length; ii++) {
                           pb[bbIdx++] = (byte)(msg.map.keySyms[i].keysyms[ii].keysym >> 24);
                        pb[bbIdx++] = (byte)(msg.map.keySyms[i].keysyms[ii].keysym >> 16);
                        pb[bbIdx++] = (byte)(msg.map.keySyms[i].keysyms[ii].keysym >> 8);
                        pb[bbIdx++] = (byte)msg.map.keySyms[i].keysyms[ii].keysym;
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int ii = 0; ii < msg.map.keySyms[i].keysyms.length; ii++) {
                     bb.putCARD32asInt(msg.map.keySyms[i].keysyms[ii].keysym);
               }
            }
         }
         // The per-key action counts go ahead of the actions themselves.
         bb.putLISTofCARD8asInt(msg.map.keyActionBlock.numDesc);
         if (msg.map.keyActionBlock.keyActions.length >= 4) {
            // perform a leaf-node-thunking block
            int bbIdx = 0;
            // Each action takes 8 bytes: six single-byte fields and 2 pad bytes, so 4 actions give
            // 32 bytes. Every field is a single byte, so the two byte-order branches are
            // identical.
            byte[] pb = new byte[msg.map.keyActionBlock.keyActions.length * 8];
            if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
               for (int ii = 0; ii < msg.map.keyActionBlock.keyActions.length; ii++) {
                        pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].type;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].flags;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].mask;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].realMods;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].vmods1;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].vmods2;
                     bbIdx += 2; // PAD
               }
               
            } else {
               for (int ii = 0; ii < msg.map.keyActionBlock.keyActions.length; ii++) {
                        pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].type;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].flags;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].mask;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].realMods;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].vmods1;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].vmods2;
                     bbIdx += 2; // PAD
               }
               
            }
            bb.put(pb);
         } else {
            for (int ii = 0; ii < msg.map.keyActionBlock.keyActions.length; ii++) {
                     bb.putCARD8asInt(msg.map.keyActionBlock.keyActions[ii].type);
                  bb.putCARD8asInt(msg.map.keyActionBlock.keyActions[ii].flags);
                  bb.putCARD8asInt(msg.map.keyActionBlock.keyActions[ii].mask);
                  bb.putCARD8asInt(msg.map.keyActionBlock.keyActions[ii].realMods);
                  bb.putCARD8asInt(msg.map.keyActionBlock.keyActions[ii].vmods1);
                  bb.putCARD8asInt(msg.map.keyActionBlock.keyActions[ii].vmods2);
                  bb.putPAD8(2); // PAD
            }
         }
         if (msg.map.keyBehaviors.length >= 7) {
            // perform a leaf-node-thunking block
            int bbIdx = 0;
            // Each behavior takes 4 bytes: key, type, data and 1 pad byte. There is no multi-byte
            // field, so the two branches match.
            byte[] pb = new byte[msg.map.keyBehaviors.length * 4];
            if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
               for (int ii = 0; ii < msg.map.keyBehaviors.length; ii++) {
                        pb[bbIdx++] = (byte)msg.map.keyBehaviors[ii].key;
                     pb[bbIdx++] = (byte)msg.map.keyBehaviors[ii].type;
                     pb[bbIdx++] = (byte)msg.map.keyBehaviors[ii].data;
                     bbIdx += 1; // PAD
               }
               
            } else {
               for (int ii = 0; ii < msg.map.keyBehaviors.length; ii++) {
                        pb[bbIdx++] = (byte)msg.map.keyBehaviors[ii].key;
                     pb[bbIdx++] = (byte)msg.map.keyBehaviors[ii].type;
                     pb[bbIdx++] = (byte)msg.map.keyBehaviors[ii].data;
                     bbIdx += 1; // PAD
               }
               
            }
            bb.put(pb);
         } else {
            for (int ii = 0; ii < msg.map.keyBehaviors.length; ii++) {
                     bb.putCARD8asInt(msg.map.keyBehaviors[ii].key);
                  bb.putCARD8asInt(msg.map.keyBehaviors[ii].type);
                  bb.putCARD8asInt(msg.map.keyBehaviors[ii].data);
                  bb.putPAD8(1); // PAD
            }
         }
         if (msg.map.virtualModBits.length >= 21) {
            // perform a leaf-node-thunking block
            int bbIdx = 0;
            // Each entry is one byte, so byte order plays no part.
            byte[] pb = new byte[msg.map.virtualModBits.length * 1];
            if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
               for (int ii = 0; ii < msg.map.virtualModBits.length; ii++) {
                        pb[bbIdx++] = msg.map.virtualModBits[ii].value;
                  
               }
               
            } else {
               for (int ii = 0; ii < msg.map.virtualModBits.length; ii++) {
                        pb[bbIdx++] = msg.map.virtualModBits[ii].value;
                  
               }
               
            }
            bb.put(pb);
         } else {
            for (int ii = 0; ii < msg.map.virtualModBits.length; ii++) {
                  bb.putCARD8asByte(msg.map.virtualModBits[ii].value);
            }
         }
         // The first argument is the byte length of the list just written, 1 per entry. It must
         // change if the entry size changes.
         bb.putPad(1 * msg.map.virtualModBits.length, 4);
         bb.putLISTofCARD8asInt(msg.map.explicits, true);
         if (msg.map.modifiers.length >= 11) {
            // perform a leaf-node-thunking block
            int bbIdx = 0;
            // Each entry takes 2 bytes, keycode then mods.
            byte[] pb = new byte[msg.map.modifiers.length * 2];
            if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
               for (int ii = 0; ii < msg.map.modifiers.length; ii++) {
                        pb[bbIdx++] = msg.map.modifiers[ii].keycode.value;
                     pb[bbIdx++] = msg.map.modifiers[ii].mods.value;
                  
               }
               
            } else {
               for (int ii = 0; ii < msg.map.modifiers.length; ii++) {
                        pb[bbIdx++] = msg.map.modifiers[ii].keycode.value;
                     pb[bbIdx++] = msg.map.modifiers[ii].mods.value;
                  
               }
               
            }
            bb.put(pb);
         } else {
            for (int ii = 0; ii < msg.map.modifiers.length; ii++) {
                  bb.putCARD8asByte(msg.map.modifiers[ii].keycode.value);
                  bb.putCARD8asByte(msg.map.modifiers[ii].mods.value);
            }
         }
         // Again the first argument is the byte length just written, 2 per modifier entry, so 3
         // entries give 6.
         bb.putPad(2 * msg.map.modifiers.length, 4);
         if (msg.map.virtualModifiers.length >= 11) {
            // perform a leaf-node-thunking block
            int bbIdx = 0;
            // Each entry takes 4 bytes: key, 1 pad byte left zero, then a 16-bit vmods in bb's
            // byte order.
            byte[] pb = new byte[msg.map.virtualModifiers.length * 4];
            if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
               for (int ii = 0; ii < msg.map.virtualModifiers.length; ii++) {
                        pb[bbIdx++] = msg.map.virtualModifiers[ii].key.value;
                     bbIdx += 1; // PAD
                     pb[bbIdx++] = (byte)msg.map.virtualModifiers[ii].vmods.value;
                     pb[bbIdx++] = (byte)(msg.map.virtualModifiers[ii].vmods.value >> 8);
               }
               
            } else {
               for (int ii = 0; ii < msg.map.virtualModifiers.length; ii++) {
                        pb[bbIdx++] = msg.map.virtualModifiers[ii].key.value;
                     bbIdx += 1; // PAD
                     pb[bbIdx++] = (byte)(msg.map.virtualModifiers[ii].vmods.value >> 8);
                     pb[bbIdx++] = (byte)msg.map.virtualModifiers[ii].vmods.value;
               }
               
            }
            bb.put(pb);
         } else {
            for (int ii = 0; ii < msg.map.virtualModifiers.length; ii++) {
                  bb.putCARD8asByte(msg.map.virtualModifiers[ii].key.value);
                  bb.putPAD8(1); // PAD
                  bb.putCARD16(msg.map.virtualModifiers[ii].vmods.value);
            }
         }
      }
      if ((msg.reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0) {
         bb.putCARD8asByte(msg.compatibilityMapReplyHeader.eventCode);
         bb.putCARD8asByte(msg.compatibilityMapReplyHeader.deviceID);
         bb.putCARD16(msg.compatibilityMapReplyHeader.sequence);
         bb.putCARD32asInt(msg.compatibilityMapReplyHeader.extraLength);
      }
      // The compat body is groups, 1 pad byte, the first, count and total of the sym interprets,
      // and 16 pad bytes. The interprets follow.
      if ((msg.reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0) {
         bb.putCARD8asInt(msg.compatibilityMap.groups.value);
         bb.putPAD8(1); // PAD
         bb.putCARD16(msg.compatibilityMap.firstSI);
         bb.putCARD16(msg.compatibilityMap.nSI);
         bb.putCARD16(msg.compatibilityMap.totalSI);
         bb.putPAD8(16); // PAD
         // Each interpret takes 16 bytes: a 32-bit keysym, then mods, match, virtualMod and flags,
         // then an 8-byte action (type plus seven data bytes).
         for (int i = 0; i < msg.compatibilityMap.symInterprets.length; i++) {
            bb.putCARD32asInt(msg.compatibilityMap.symInterprets[i].sym.keysym);
            bb.putCARD8asByte(msg.compatibilityMap.symInterprets[i].mods.value);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].match.value);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].virtualMod);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].flags);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.type);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.data1);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.data2);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.data3);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.data4);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.data5);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.data6);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.data7);
         }
         if (msg.compatibilityMap.kbMods.length >= 7) {
            // perform a leaf-node-thunking block
            int bbIdx = 0;
            // Each group entry takes 4 bytes: mask, realMods and a 16-bit virtualMods.
            byte[] pb = new byte[msg.compatibilityMap.kbMods.length * 4];
            if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
               for (int ii = 0; ii < msg.compatibilityMap.kbMods.length; ii++) {
                        pb[bbIdx++] = msg.compatibilityMap.kbMods[ii].mask.value;
                     pb[bbIdx++] = msg.compatibilityMap.kbMods[ii].realMods.value;
                     pb[bbIdx++] = (byte)msg.compatibilityMap.kbMods[ii].virtualMods.value;
                     pb[bbIdx++] = (byte)(msg.compatibilityMap.kbMods[ii].virtualMods.value >> 8);
               }
               
            } else {
               for (int ii = 0; ii < msg.compatibilityMap.kbMods.length; ii++) {
                        pb[bbIdx++] = msg.compatibilityMap.kbMods[ii].mask.value;
                     pb[bbIdx++] = msg.compatibilityMap.kbMods[ii].realMods.value;
                     pb[bbIdx++] = (byte)(msg.compatibilityMap.kbMods[ii].virtualMods.value >> 8);
                     pb[bbIdx++] = (byte)msg.compatibilityMap.kbMods[ii].virtualMods.value;
               }
               
            }
            bb.put(pb);
         } else {
            for (int ii = 0; ii < msg.compatibilityMap.kbMods.length; ii++) {
                  bb.putCARD8asByte(msg.compatibilityMap.kbMods[ii].mask.value);
                  bb.putCARD8asByte(msg.compatibilityMap.kbMods[ii].realMods.value);
                  bb.putCARD16(msg.compatibilityMap.kbMods[ii].virtualMods.value);
            }
         }
      }
      if ((msg.reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0) {
         bb.putCARD8asByte(msg.indicatorMapReplyHeader.eventCode);
         bb.putCARD8asByte(msg.indicatorMapReplyHeader.deviceID);
         bb.putCARD16(msg.indicatorMapReplyHeader.sequence);
         bb.putCARD32asInt(msg.indicatorMapReplyHeader.extraLength);
      }
      if ((msg.reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0) {
         bb.putCARD32asInt(msg.indicatorMap.which);
         bb.putCARD32asInt(msg.indicatorMap.realIndicators);
         bb.putCARD8asInt(msg.indicatorMap.nIndicators);
         // The two pad runs back to back give 15 pad bytes after nIndicators.
         bb.putPAD8(3); // PAD
         bb.putPAD8(12); // PAD
         if (msg.indicatorMap.indicators.length >= 3) {
            // perform a leaf-node-thunking block
            int bbIdx = 0;
            // Each indicator takes 12 bytes: six single bytes, a 16-bit virtualMods and a 32-bit
            // controls. For example, 3 indicators give 36 bytes.
            byte[] pb = new byte[msg.indicatorMap.indicators.length * 12];
            if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
               for (int ii = 0; ii < msg.indicatorMap.indicators.length; ii++) {
                        pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].flags;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].whichGroups;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].groups;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].whichMods;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].mods;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].realMods;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].virtualMods;
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].virtualMods >> 8);
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].controls;
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].controls >> 8);
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].controls >> 16);
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].controls >> 24);
               }
               
            } else {
               for (int ii = 0; ii < msg.indicatorMap.indicators.length; ii++) {
                        pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].flags;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].whichGroups;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].groups;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].whichMods;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].mods;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].realMods;
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].virtualMods >> 8);
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].virtualMods;
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].controls >> 24);
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].controls >> 16);
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].controls >> 8);
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].controls;
               }
               
            }
            bb.put(pb);
         } else {
            for (int ii = 0; ii < msg.indicatorMap.indicators.length; ii++) {
                     bb.putCARD8asInt(msg.indicatorMap.indicators[ii].flags);
                  bb.putCARD8asInt(msg.indicatorMap.indicators[ii].whichGroups);
                  bb.putCARD8asInt(msg.indicatorMap.indicators[ii].groups);
                  bb.putCARD8asInt(msg.indicatorMap.indicators[ii].whichMods);
                  bb.putCARD8asInt(msg.indicatorMap.indicators[ii].mods);
                  bb.putCARD8asInt(msg.indicatorMap.indicators[ii].realMods);
                  bb.putCARD16(msg.indicatorMap.indicators[ii].virtualMods);
                  bb.putCARD32asInt(msg.indicatorMap.indicators[ii].controls);
            }
         }
      }
      if ((msg.reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0) {
         bb.putCARD8asByte(msg.namesReplyHeader.eventCode);
         bb.putCARD8asByte(msg.namesReplyHeader.deviceID);
         bb.putCARD16(msg.namesReplyHeader.sequence);
         bb.putCARD32asInt(msg.namesReplyHeader.extraLength);
      }
      if ((msg.reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0) {
         // which decides which optional fields follow below. Nothing in the stream labels a field,
         // so its position is all that identifies it. The tests below must stay in this order.
         bb.putCARD32asInt(msg.names.which.value);
         bb.putCARD8asByte(msg.names.minKeyCode.value);
         bb.putCARD8asByte(msg.names.maxKeyCode.value);
         bb.putCARD8asInt(msg.names.nTypes);
         bb.putCARD8asInt(msg.names.groups.value);
         bb.putCARD16(msg.names.virtualMods.value);
         bb.putCARD8asByte(msg.names.firstKey.value);
         bb.putCARD8asInt(msg.names.nKeys);
         bb.putCARD32asInt(msg.names.indicators);
         bb.putCARD8asInt(msg.names.nRadioGroups);
         bb.putCARD8asInt(msg.names.nKeyAliases);
         bb.putCARD16(msg.names.nKTLevels);
         bb.putPAD8(4); // PAD
         if (msg.names.which.hasAny(XkbNameDetail.KeycodesName)) {
            bb.putCARD32asInt(msg.names.keycodes.value);
         }
         if (msg.names.which.hasAny(XkbNameDetail.GeometryName)) {
            bb.putCARD32asInt(msg.names.geometry.value);
         }
         if (msg.names.which.hasAny(XkbNameDetail.SymbolsName)) {
            bb.putCARD32asInt(msg.names.symbols.value);
         }
         if (msg.names.which.hasAny(XkbNameDetail.PhysicalSymbolsName)) {
            bb.putCARD32asInt(msg.names.physicalSymbols.value);
         }
         if (msg.names.which.hasAny(XkbNameDetail.TypesName)) {
            bb.putCARD32asInt(msg.names.types.value);
         }
         if (msg.names.which.hasAny(XkbNameDetail.CompatibilityName)) {
            bb.putCARD32asInt(msg.names.compat.value);
         }
         if (msg.names.which.hasAny(XkbNameDetail.KeyTypeNames)) {
            if (msg.names.typeNames.length >= 21) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               byte[] pb = new byte[msg.names.typeNames.length * 4];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int i = 0; i < msg.names.typeNames.length; i++) {
                           pb[bbIdx++] = (byte)msg.names.typeNames[i].value;
                        pb[bbIdx++] = (byte)(msg.names.typeNames[i].value >> 8);
                        pb[bbIdx++] = (byte)(msg.names.typeNames[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.typeNames[i].value >> 24);
                  }
                  
               } else {
                  for (int i = 0; i < msg.names.typeNames.length; i++) {
                           pb[bbIdx++] = (byte)(msg.names.typeNames[i].value >> 24);
                        pb[bbIdx++] = (byte)(msg.names.typeNames[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.typeNames[i].value >> 8);
                        pb[bbIdx++] = (byte)msg.names.typeNames[i].value;
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int i = 0; i < msg.names.typeNames.length; i++) {
                     bb.putCARD32asInt(msg.names.typeNames[i].value);
               }
            }
         }
         // ktNumLevels goes ahead of ktLevelNames. Both use the same bit, so they appear together
         // or not at all.
         if (msg.names.which.hasAny(XkbNameDetail.KeyTypeLevelNames)) {
            bb.putLISTofINT8(msg.names.ktNumLevels, true);
         }
         // This tests the same bit as the block above. Keep the two blocks adjacent so the level
         // names directly follow their counts.
         if (msg.names.which.hasAny(XkbNameDetail.KeyTypeLevelNames)) {
            if (msg.names.ktLevelNames.length >= 21) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               byte[] pb = new byte[msg.names.ktLevelNames.length * 4];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int i = 0; i < msg.names.ktLevelNames.length; i++) {
                           pb[bbIdx++] = (byte)msg.names.ktLevelNames[i].value;
                        pb[bbIdx++] = (byte)(msg.names.ktLevelNames[i].value >> 8);
                        pb[bbIdx++] = (byte)(msg.names.ktLevelNames[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.ktLevelNames[i].value >> 24);
                  }
                  
               } else {
                  for (int i = 0; i < msg.names.ktLevelNames.length; i++) {
                           pb[bbIdx++] = (byte)(msg.names.ktLevelNames[i].value >> 24);
                        pb[bbIdx++] = (byte)(msg.names.ktLevelNames[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.ktLevelNames[i].value >> 8);
                        pb[bbIdx++] = (byte)msg.names.ktLevelNames[i].value;
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int i = 0; i < msg.names.ktLevelNames.length; i++) {
                     bb.putCARD32asInt(msg.names.ktLevelNames[i].value);
               }
            }
         }
         if (msg.names.which.hasAny(XkbNameDetail.IndicatorNames)) {
            if (msg.names.indicatorNameAtoms.length >= 21) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               byte[] pb = new byte[msg.names.indicatorNameAtoms.length * 4];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int i = 0; i < msg.names.indicatorNameAtoms.length; i++) {
                           pb[bbIdx++] = (byte)msg.names.indicatorNameAtoms[i].value;
                        pb[bbIdx++] = (byte)(msg.names.indicatorNameAtoms[i].value >> 8);
                        pb[bbIdx++] = (byte)(msg.names.indicatorNameAtoms[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.indicatorNameAtoms[i].value >> 24);
                  }
                  
               } else {
                  for (int i = 0; i < msg.names.indicatorNameAtoms.length; i++) {
                           pb[bbIdx++] = (byte)(msg.names.indicatorNameAtoms[i].value >> 24);
                        pb[bbIdx++] = (byte)(msg.names.indicatorNameAtoms[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.indicatorNameAtoms[i].value >> 8);
                        pb[bbIdx++] = (byte)msg.names.indicatorNameAtoms[i].value;
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int i = 0; i < msg.names.indicatorNameAtoms.length; i++) {
                     bb.putCARD32asInt(msg.names.indicatorNameAtoms[i].value);
               }
            }
         }
         if (msg.names.which.hasAny(XkbNameDetail.VirtualModifierNames)) {
            if (msg.names.virtualModNameAtoms.length >= 21) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               byte[] pb = new byte[msg.names.virtualModNameAtoms.length * 4];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int i = 0; i < msg.names.virtualModNameAtoms.length; i++) {
                           pb[bbIdx++] = (byte)msg.names.virtualModNameAtoms[i].value;
                        pb[bbIdx++] = (byte)(msg.names.virtualModNameAtoms[i].value >> 8);
                        pb[bbIdx++] = (byte)(msg.names.virtualModNameAtoms[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.virtualModNameAtoms[i].value >> 24);
                  }
                  
               } else {
                  for (int i = 0; i < msg.names.virtualModNameAtoms.length; i++) {
                           pb[bbIdx++] = (byte)(msg.names.virtualModNameAtoms[i].value >> 24);
                        pb[bbIdx++] = (byte)(msg.names.virtualModNameAtoms[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.virtualModNameAtoms[i].value >> 8);
                        pb[bbIdx++] = (byte)msg.names.virtualModNameAtoms[i].value;
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int i = 0; i < msg.names.virtualModNameAtoms.length; i++) {
                     bb.putCARD32asInt(msg.names.virtualModNameAtoms[i].value);
               }
            }
         }
         if (msg.names.which.hasAny(XkbNameDetail.GroupNames)) {
            if (msg.names.groupNameAtoms.length >= 21) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               byte[] pb = new byte[msg.names.groupNameAtoms.length * 4];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int i = 0; i < msg.names.groupNameAtoms.length; i++) {
                           pb[bbIdx++] = (byte)msg.names.groupNameAtoms[i].value;
                        pb[bbIdx++] = (byte)(msg.names.groupNameAtoms[i].value >> 8);
                        pb[bbIdx++] = (byte)(msg.names.groupNameAtoms[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.groupNameAtoms[i].value >> 24);
                  }
                  
               } else {
                  for (int i = 0; i < msg.names.groupNameAtoms.length; i++) {
                           pb[bbIdx++] = (byte)(msg.names.groupNameAtoms[i].value >> 24);
                        pb[bbIdx++] = (byte)(msg.names.groupNameAtoms[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.groupNameAtoms[i].value >> 8);
                        pb[bbIdx++] = (byte)msg.names.groupNameAtoms[i].value;
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int i = 0; i < msg.names.groupNameAtoms.length; i++) {
                     bb.putCARD32asInt(msg.names.groupNameAtoms[i].value);
               }
            }
         }
         // Key names and aliases have no packed path; each entry goes through putLISTofINT8.
         if (msg.names.which.hasAny(XkbNameDetail.KeyNames)) {
            for (int i = 0; i < msg.names.keyNames.length; i++) {
                  bb.putLISTofINT8(msg.names.keyNames[i].name, true);
            }
         }
         // Each alias pair writes the name first, then the alias.
         if (msg.names.which.hasAny(XkbNameDetail.KeyAliases)) {
            for (int i = 0; i < msg.names.keyAliases.length; i++) {
                  bb.putLISTofINT8(msg.names.keyAliases[i].name, true);
                  bb.putLISTofINT8(msg.names.keyAliases[i].alias, true);
            }
         }
         if (msg.names.which.hasAny(XkbNameDetail.RadioGroupNames)) {
            if (msg.names.radioGroups.length >= 21) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               byte[] pb = new byte[msg.names.radioGroups.length * 4];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int i = 0; i < msg.names.radioGroups.length; i++) {
                           pb[bbIdx++] = (byte)msg.names.radioGroups[i].value;
                        pb[bbIdx++] = (byte)(msg.names.radioGroups[i].value >> 8);
                        pb[bbIdx++] = (byte)(msg.names.radioGroups[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.radioGroups[i].value >> 24);
                  }
                  
               } else {
                  for (int i = 0; i < msg.names.radioGroups.length; i++) {
                           pb[bbIdx++] = (byte)(msg.names.radioGroups[i].value >> 24);
                        pb[bbIdx++] = (byte)(msg.names.radioGroups[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.radioGroups[i].value >> 8);
                        pb[bbIdx++] = (byte)msg.names.radioGroups[i].value;
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int i = 0; i < msg.names.radioGroups.length; i++) {
                     bb.putCARD32asInt(msg.names.radioGroups[i].value);
               }
            }
         }
      }
      if ((msg.reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0) {
         bb.putCARD8asByte(msg.geometryMapReplyHeader.eventCode);
         bb.putCARD8asByte(msg.geometryMapReplyHeader.deviceID);
         bb.putCARD16(msg.geometryMapReplyHeader.sequence);
         bb.putCARD32asInt(msg.geometryMapReplyHeader.extraLength);
      }
      if ((msg.reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0) {
         bb.putCARD32asInt(msg.geometryMap.atom.value);
         bb.putCARD8asInt(msg.geometryMap.found);
         bb.putPAD8(1); // PAD
         bb.putCARD16(msg.geometryMap.widthMM);
         bb.putCARD16(msg.geometryMap.heightMM);
         bb.putCARD16(msg.geometryMap.nProperties);
         bb.putCARD16(msg.geometryMap.nColors);
         bb.putCARD16(msg.geometryMap.nShapes);
         bb.putCARD16(msg.geometryMap.nSections);
         bb.putCARD16(msg.geometryMap.nDoodads);
         bb.putCARD16(msg.geometryMap.nKeyAliases);
         bb.putCARD8asInt(msg.geometryMap.baseColorNxd);
         bb.putCARD8asInt(msg.geometryMap.labelColorNdx);
         bb.putCARD16(msg.geometryMap.labelFontLength);
         // Each string in this section follows its own 16-bit length field. That length is written
         // as stored, not taken from the string.
         bb.putSTRING8(msg.geometryMap.labelFont, true, 2);
         for (int i = 0; i < msg.geometryMap.geometryProperties.length; i++) {
            bb.putCARD16(msg.geometryMap.geometryProperties[i].nameLength);
            bb.putSTRING8(msg.geometryMap.geometryProperties[i].name, true, 2);
            bb.putCARD16(msg.geometryMap.geometryProperties[i].valueLength);
            bb.putSTRING8(msg.geometryMap.geometryProperties[i].value, true, 2);
         }
         for (int i = 0; i < msg.geometryMap.colors.length; i++) {
            bb.putCARD16(msg.geometryMap.colors[i].colorLength);
            bb.putSTRING8(msg.geometryMap.colors[i].color, true, 2);
         }
         for (int i = 0; i < msg.geometryMap.shapes.length; i++) {
            bb.putCARD32asInt(msg.geometryMap.shapes[i].name.value);
            bb.putCARD8asInt(msg.geometryMap.shapes[i].nOutlines);
            bb.putCARD8asInt(msg.geometryMap.shapes[i].primaryNdx);
            bb.putCARD8asInt(msg.geometryMap.shapes[i].approxNdx);
            bb.putPAD8(1); // PAD
            // Each outline writes nPoints, cornerRadius and 2 pad bytes, then its points.
            for (int ii = 0; ii < msg.geometryMap.shapes[i].outlines.length; ii++) {
               bb.putCARD8asInt(msg.geometryMap.shapes[i].outlines[ii].nPoints);
               bb.putCARD8asInt(msg.geometryMap.shapes[i].outlines[ii].cornerRadius);
               bb.putPAD8(2); // PAD
               if (msg.geometryMap.shapes[i].outlines[ii].points.length >= 11) {
                  // perform a leaf-node-thunking block
                  int bbIdx = 0;
                  // Each point takes 4 bytes, x then y, each a signed 16-bit value. For x = -2
                  // (0xFFFE), the little-endian branch stores FE FF. The shift is arithmetic, but
                  // only the low 16 bits survive the casts.
                  byte[] pb = new byte[msg.geometryMap.shapes[i].outlines[ii].points.length * 4];
                  if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                     for (int iii = 0; iii < msg.geometryMap.shapes[i].outlines[ii].points.length; iii++) {
                              pb[bbIdx++] = (byte)msg.geometryMap.shapes[i].outlines[ii].points[iii].x;
                           pb[bbIdx++] = (byte)(msg.geometryMap.shapes[i].outlines[ii].points[iii].x >> 8);
                           pb[bbIdx++] = (byte)msg.geometryMap.shapes[i].outlines[ii].points[iii].y;
                           pb[bbIdx++] = (byte)(msg.geometryMap.shapes[i].outlines[ii].points[iii].y >> 8);
                     }
                     
                  } else {
                     for (int iii = 0; iii < msg.geometryMap.shapes[i].outlines[ii].points.length; iii++) {
                              pb[bbIdx++] = (byte)(msg.geometryMap.shapes[i].outlines[ii].points[iii].x >> 8);
                           pb[bbIdx++] = (byte)msg.geometryMap.shapes[i].outlines[ii].points[iii].x;
                           pb[bbIdx++] = (byte)(msg.geometryMap.shapes[i].outlines[ii].points[iii].y >> 8);
                           pb[bbIdx++] = (byte)msg.geometryMap.shapes[i].outlines[ii].points[iii].y;
                     }
                     
                  }
                  bb.put(pb);
               } else {
                  for (int iii = 0; iii < msg.geometryMap.shapes[i].outlines[ii].points.length; iii++) {
                        bb.putINT16asInt(msg.geometryMap.shapes[i].outlines[ii].points[iii].x);
                        bb.putINT16asInt(msg.geometryMap.shapes[i].outlines[ii].points[iii].y);
                  }
               }
            }
         }
         // Each section writes name, position, size, angle, priority, four counts and 2 pad bytes.
         // Its rows, doodads and overlays follow, in that order.
         for (int i = 0; i < msg.geometryMap.sections.length; i++) {
            bb.putCARD32asInt(msg.geometryMap.sections[i].name.value);
            bb.putINT16asInt(msg.geometryMap.sections[i].top);
            bb.putINT16asInt(msg.geometryMap.sections[i].left);
            bb.putCARD16(msg.geometryMap.sections[i].width);
            bb.putCARD16(msg.geometryMap.sections[i].height);
            bb.putINT16asInt(msg.geometryMap.sections[i].angle);
            bb.putCARD8asInt(msg.geometryMap.sections[i].priority);
            bb.putCARD8asInt(msg.geometryMap.sections[i].nRows);
            bb.putCARD8asInt(msg.geometryMap.sections[i].nDoodads);
            bb.putCARD8asInt(msg.geometryMap.sections[i].nOverlays);
            bb.putPAD8(2); // PAD
            for (int ii = 0; ii < msg.geometryMap.sections[i].rows.length; ii++) {
               bb.putINT16asInt(msg.geometryMap.sections[i].rows[ii].top);
               bb.putINT16asInt(msg.geometryMap.sections[i].rows[ii].left);
               bb.putCARD8asInt(msg.geometryMap.sections[i].rows[ii].nKeys);
               bb.putCARD8asInt(msg.geometryMap.sections[i].rows[ii].vertical);
               bb.putPAD8(2); // PAD
               // Each row key writes its name list, a signed gap, then shape and colour indices.
               for (int iii = 0; iii < msg.geometryMap.sections[i].rows[ii].keys.length; iii++) {
                  bb.putLISTofINT8(msg.geometryMap.sections[i].rows[ii].keys[iii].name.name, true);
                  bb.putINT16asInt(msg.geometryMap.sections[i].rows[ii].keys[iii].gap);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].rows[ii].keys[iii].shapeNdx);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].rows[ii].keys[iii].colorNdx);
               }
            }
            // Every doodad starts with 12 bytes: name, type, priority, top, left and angle. The
            // type then picks which variant follows.
            for (int ii = 0; ii < msg.geometryMap.sections[i].doodads.length; ii++) {
               bb.putCARD32asInt(msg.geometryMap.sections[i].doodads[ii].name);
               bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].type);
               bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].priority);
               bb.putINT16asInt(msg.geometryMap.sections[i].doodads[ii].top);
               bb.putINT16asInt(msg.geometryMap.sections[i].doodads[ii].left);
               bb.putINT16asInt(msg.geometryMap.sections[i].doodads[ii].angle);
               // Types 1 and 2 share the shape layout. Each variant below fills 8 bytes before any
               // strings; here that is 2 indices and 6 pad bytes. A type outside 1 to 5 writes
               // only the 12-byte common part. Only the variant object for the matching type is
               // read.
               if (msg.geometryMap.sections[i].doodads[ii].type == 1 || msg.geometryMap.sections[i].doodads[ii].type == 2) {
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].shapeDoodad.colorNdx);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].shapeDoodad.shapeNdx);
                  bb.putPAD8(2); // PAD
                  bb.putPAD8(4); // PAD
               }
               // The text variant writes width, height, colour and 3 pad bytes, then the text and
               // the font, each after its 16-bit length.
               if (msg.geometryMap.sections[i].doodads[ii].type == 3) {
                  bb.putCARD16(msg.geometryMap.sections[i].doodads[ii].textDoodad.width);
                  bb.putCARD16(msg.geometryMap.sections[i].doodads[ii].textDoodad.height);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].textDoodad.colorNdx);
                  bb.putPAD8(1); // PAD
                  bb.putPAD8(2); // PAD
                  bb.putCARD16(msg.geometryMap.sections[i].doodads[ii].textDoodad.textLength);
                  bb.putSTRING8(msg.geometryMap.sections[i].doodads[ii].textDoodad.text, true, 2);
                  bb.putCARD16(msg.geometryMap.sections[i].doodads[ii].textDoodad.fontLength);
                  bb.putSTRING8(msg.geometryMap.sections[i].doodads[ii].textDoodad.font, true, 2);
               }
               // The indicator variant writes three indices, then 5 pad bytes.
               if (msg.geometryMap.sections[i].doodads[ii].type == 4) {
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].indicatorDoodad.shapeNdx);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].indicatorDoodad.onColorNdx);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].indicatorDoodad.offColorNdx);
                  bb.putPAD8(1); // PAD
                  bb.putPAD8(4); // PAD
               }
               // The logo variant writes colour, shape and 6 pad bytes, then the logo name after
               // its length.
               if (msg.geometryMap.sections[i].doodads[ii].type == 5) {
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].logoDoodad.colorNdx);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].logoDoodad.shapeNdx);
                  bb.putPAD8(2); // PAD
                  bb.putPAD8(4); // PAD
                  bb.putCARD16(msg.geometryMap.sections[i].doodads[ii].logoDoodad.logoNameLength);
                  bb.putSTRING8(msg.geometryMap.sections[i].doodads[ii].logoDoodad.logoName, true, 2);
               }
            }
            // Each overlay writes name, nRows and 3 pad bytes. Its rows follow, each being
            // rowUnder, nKeys, 2 pad bytes and the over/under key pairs.
            for (int ii = 0; ii < msg.geometryMap.sections[i].overlays.length; ii++) {
               bb.putCARD32asInt(msg.geometryMap.sections[i].overlays[ii].name);
               bb.putCARD8asInt(msg.geometryMap.sections[i].overlays[ii].nRows);
               bb.putPAD8(1); // PAD
               bb.putPAD8(2); // PAD
               for (int iii = 0; iii < msg.geometryMap.sections[i].overlays[ii].overlayRows.length; iii++) {
                  bb.putCARD8asInt(msg.geometryMap.sections[i].overlays[ii].overlayRows[iii].rowUnder);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].overlays[ii].overlayRows[iii].nKeys);
                  bb.putPAD8(2); // PAD
                  for (int iiii = 0; iiii < msg.geometryMap.sections[i].overlays[ii].overlayRows[iii].overlayKeys.length; iiii++) {
                     bb.putLISTofCARD8asInt(msg.geometryMap.sections[i].overlays[ii].overlayRows[iii].overlayKeys[iiii].over);
                     bb.putLISTofCARD8asInt(msg.geometryMap.sections[i].overlays[ii].overlayRows[iii].overlayKeys[iiii].under);
                  }
               }
            }
         }
         // Top-level doodads use the same layout as the section doodads above. A change to one
         // loop must be copied to the other.
         for (int i = 0; i < msg.geometryMap.doodads.length; i++) {
            bb.putCARD32asInt(msg.geometryMap.doodads[i].name);
            bb.putCARD8asInt(msg.geometryMap.doodads[i].type);
            bb.putCARD8asInt(msg.geometryMap.doodads[i].priority);
            bb.putINT16asInt(msg.geometryMap.doodads[i].top);
            bb.putINT16asInt(msg.geometryMap.doodads[i].left);
            bb.putINT16asInt(msg.geometryMap.doodads[i].angle);
            if (msg.geometryMap.doodads[i].type == 1 || msg.geometryMap.doodads[i].type == 2) {
               bb.putCARD8asInt(msg.geometryMap.doodads[i].shapeDoodad.colorNdx);
               bb.putCARD8asInt(msg.geometryMap.doodads[i].shapeDoodad.shapeNdx);
               bb.putPAD8(2); // PAD
               bb.putPAD8(4); // PAD
            }
            if (msg.geometryMap.doodads[i].type == 3) {
               bb.putCARD16(msg.geometryMap.doodads[i].textDoodad.width);
               bb.putCARD16(msg.geometryMap.doodads[i].textDoodad.height);
               bb.putCARD8asInt(msg.geometryMap.doodads[i].textDoodad.colorNdx);
               bb.putPAD8(1); // PAD
               bb.putPAD8(2); // PAD
               bb.putCARD16(msg.geometryMap.doodads[i].textDoodad.textLength);
               bb.putSTRING8(msg.geometryMap.doodads[i].textDoodad.text, true, 2);
               bb.putCARD16(msg.geometryMap.doodads[i].textDoodad.fontLength);
               bb.putSTRING8(msg.geometryMap.doodads[i].textDoodad.font, true, 2);
            }
            if (msg.geometryMap.doodads[i].type == 4) {
               bb.putCARD8asInt(msg.geometryMap.doodads[i].indicatorDoodad.shapeNdx);
               bb.putCARD8asInt(msg.geometryMap.doodads[i].indicatorDoodad.onColorNdx);
               bb.putCARD8asInt(msg.geometryMap.doodads[i].indicatorDoodad.offColorNdx);
               bb.putPAD8(1); // PAD
               bb.putPAD8(4); // PAD
            }
            if (msg.geometryMap.doodads[i].type == 5) {
               bb.putCARD8asInt(msg.geometryMap.doodads[i].logoDoodad.colorNdx);
               bb.putCARD8asInt(msg.geometryMap.doodads[i].logoDoodad.shapeNdx);
               bb.putPAD8(2); // PAD
               bb.putPAD8(4); // PAD
               bb.putCARD16(msg.geometryMap.doodads[i].logoDoodad.logoNameLength);
               bb.putSTRING8(msg.geometryMap.doodads[i].logoDoodad.logoName, true, 2);
            }
         }
         // Geometry key aliases come last, name then alias, the same as in the names section.
         for (int i = 0; i < msg.geometryMap.keyAliases.length; i++) {
            bb.putLISTofINT8(msg.geometryMap.keyAliases[i].name, true);
            bb.putLISTofINT8(msg.geometryMap.keyAliases[i].alias, true);
         }
      }
   }
}
