/*
 * Answers an XKB GetMap request. It reads the server's core keyboard key class and keysyms, checks
 * the 'full' and 'partial' component masks together with their first/count fields, and packs the
 * chosen components into one XKBMap reply. runRequest checks the version, then calls
 * constructReply. constructReply first validates every component through validateRange and stores
 * a RangeData per component in fields, so validation must finish before any component is built
 * from those fields. Key types and keysym maps come from XKeyboardExtension. Modifier-map and
 * virtual-mod-map entries are built here from the key class. Actions and behaviors carry no
 * entries. constructXKBMap then derives the present mask from what was built.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_SYM_MAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofMapPart;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawV_MOD_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawXKBKeyModMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawXKBVirtualModMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBConstants;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyActionBlock;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyBehavior;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyType;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBMap;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetMapReply;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetMapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeySyms;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.XKeyboardExtension;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbMapPart;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbVirtualModifier;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Handler for one GetMap request; the inherited raw field supplies the client's masks and
 * first/count pairs, which every validation step reads.
 */
public class XkbGetMapRequest extends XkbExtensionRequest<RawXkbGetMapRequest> {
    /**
     * Set by validateRange inside constructReply and read later in the same call; the fields are
     * null until constructReply has run.
     */
    private RangeData typesRange;
    private RangeData symbolsRange;
    private RangeData actionsRange;
    private RangeData behaviorsRange;
    private RangeData explicitsRange;
    private RangeData modMapRange;
    private RangeData vModMapRange;

    public XkbGetMapRequest(Client client, @NotNull RawXkbGetMapRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The version check comes first, before any keyboard state is read or any range is
        // checked.
        validateNegotiatedVersion(1, 0);
        IRawReply reply = constructReply();
        sendReply(reply);
    }

    @NotNull public RawXkbGetMapReply constructReply() throws ErrorException {
        // Always uses the server's core keyboard; deviceSpec from the request is only passed to
        // getDeviceID for the reply.
        KeyClass aDeviceWithKeys = client.getXserver().getGlobals().getInputInfo().getKeyboard().getKey();
        KeySyms syms = aDeviceWithKeys.getKeysyms();

        raw.full.validate("full");
        raw.partial.validate("partial");
        // A component bit set in both masks is a BadMatch, e.g. KeyTypes present in full and in
        // partial gives a nonzero AND.
        if ((raw.full.getValue() & raw.partial.getValue()) != 0) {
            throw new ErrorException("A keyboard map component may not be specified in both 'full' and 'partial'", ErrorCode.BadMatch);
        }
        //
        // validate 'full', 'partial', and related fields.  Figure out the ranges we should send back
        //
        typesRange = validateRange("First key type index",
                                   "Key type count",
                                   raw.firstType,
                                   raw.nTypes,
                                   0,
                                   XKBConstants.getKeyTypesCount()-1,
                                   new XkbMapPart[]{ XkbMapPart.KeyTypes });

        // Keycode-based components are bounded by the device's min and max keycodes, so a 'full'
        // request with min 8 and max 255 yields first 8, count 248.
        symbolsRange = validateRange("First key code index",
                                     "Key code count",
                                     raw.firstKeySym.getValue(),
                                     raw.nKeySyms,
                                     syms.getMinKeyCode().getValue(),
                                     syms.getMaxKeyCode().getValue(),
                                     new XkbMapPart[]{ XkbMapPart.KeySyms });
        actionsRange = validateRange("First action key code",
                                     "Action key count",
                                     raw.firstKeyAct.getValue(),
                                     raw.nKeyActs,
                                     syms.getMinKeyCode().getValue(),
                                     syms.getMaxKeyCode().getValue(),
                                     new XkbMapPart[]{ XkbMapPart.KeyActions });

        behaviorsRange = validateRange("First behavior key code",
                                       "Behavior key count",
                                       raw.firstKeyBehavior.getValue(),
                                       raw.nKeyBehaviors,
                                       syms.getMinKeyCode().getValue(),
                                       syms.getMaxKeyCode().getValue(),
                                       new XkbMapPart[]{ XkbMapPart.KeyBehaviors });

        explicitsRange = validateRange("First explicit key code",
                                      "Explicit key count",
                                      raw.firstKeyExplicit.getValue(),
                                      raw.nKeyExplicit,
                                      syms.getMinKeyCode().getValue(),
                                      syms.getMaxKeyCode().getValue(),
                                      new XkbMapPart[]{ XkbMapPart.ExplicitComponents });

        modMapRange = validateRange("First modifier map key code",
                                    "Modifier map key count",
                                    raw.firstModMapKey.getValue(),
                                    raw.nModMapKeys,
                                    syms.getMinKeyCode().getValue(),
                                    syms.getMaxKeyCode().getValue(),
                                    new XkbMapPart[]{ XkbMapPart.ModifierMap });

        // Virtual mods have no first/count fields, so the range is taken from the first and last
        // elements the set's iterator yields; an empty mask gives first 0, last -1, count 0.
        int firstOrdinal, lastOrdinal;
        if (raw.virtualMods.getValue() == 0) {
            firstOrdinal = 0;
            lastOrdinal = -1;
        } else {
            Iterator<XkbVirtualModifier> iterator = raw.virtualMods.getSet().iterator();
            assert iterator.hasNext();
            firstOrdinal = iterator.next().ordinal();
            lastOrdinal = getLastOrdinalInSet(firstOrdinal, iterator);
        }
        // The returned range is not kept; this call only enforces the rules. If VirtualMods is not
        // in 'partial', any nonempty set gives a count of at least 1 and fails with BadValue. The
        // reply takes its virtual-mod set from vModMask below.
        validateRange("First virtual modifier ordinal",
                      "Virtual modifier count (based on ordinal range)",
                      firstOrdinal,
                      lastOrdinal - firstOrdinal + 1,
                      0,
                      XKBConstants.LAST_V_MOD,
                      new XkbMapPart[]{ XkbMapPart.VirtualMods });

        vModMapRange = validateRange("First virtual mod map key code",
                                     "Virtual mod map key count",
                                     raw.firstVModMapKey.getValue(),
                                     raw.nVModMapKeys,
                                     syms.getMinKeyCode().getValue(),
                                     syms.getMaxKeyCode().getValue(),
                                     new XkbMapPart[]{ XkbMapPart.VirtualModMap });

        //
        // Almost ready to construct a response.  Extract and create the actual parts.
        //
        int[] totalTypes = { 0 };  // hack to recover mutiple return values
        // getKeyTypes reports the total number of types through the one-element totalTypes array,
        // next to the returned slice.
        XKBKeyType[] ktTypes = typesRange.isRequested ? XKeyboardExtension.getKeyTypes(
                                                                typesRange.firstIndex,
                                                                typesRange.count,
                                                                totalTypes)
                                                      : XKBConstants.emptyTypes;
        // A requested types range must yield a nonzero total, and an unrequested one leaves the
        // total at 0.
        assert typesRange.isRequested == (totalTypes[0] > 0);

        int[] totalSyms = { 0 };
        // totalSyms is filled the same way. The present mask later tests symMaps.length rather
        // than this total.
        RawKEY_SYM_MAP[] symMaps = symbolsRange.isRequested ? XKeyboardExtension.getKeySymMaps(getClient(),
                                                                                               symbolsRange.firstIndex,
                                                                                               symbolsRange.count,
                                                                                               totalSyms)
                                                            : XKBConstants.emptySyms;

        // Only keys in the range whose modifier set is nonempty appear, so this array can be
        // shorter than modMapRange.count.
        RawXKBKeyModMap[] modifierMap = modMapRange.isRequested ? constructModifierArray(aDeviceWithKeys,
                                                                                         modMapRange.firstIndex,
                                                                                         modMapRange.lastIndex)
                                                                : XKBConstants.emptyMods;

        int[] totalActions = { 0 };
        // The block has one zero per key in the range, and totalActions is reset to 0.
        XKBKeyActionBlock actions = actionsRange.isRequested ? constructKeyActions(aDeviceWithKeys,
                                                                                   actionsRange.firstIndex,
                                                                                   actionsRange.lastIndex,
                                                                                   totalActions)
                                                             : XKBConstants.emptyBlock;

        RawXKBVirtualModMap[] vModMaps = vModMapRange.isRequested ? constructVModMapKeys(aDeviceWithKeys,
                                                                                         vModMapRange.firstIndex,
                                                                                         vModMapRange.lastIndex)
                                                                  : XKBConstants.emptyVMods;
        //
        // vModBits should contain bits corresponding to the virtual mods we reported.
        // We set this to every single v-mod *if* they've asked for the *whole* range.
        //
        RawV_MOD_MASK vModMask = raw.full.hasAny(new XkbMapPart[]{XkbMapPart.VirtualMods}) ? XKBConstants.ALL_V_MODS
                                                                                           : raw.virtualMods;
        // One key mask per modifier in vModMask. When VirtualMods is in 'full' this covers the
        // whole ALL_V_MODS set; otherwise it covers exactly the client's set.
        RawKEY_MASK[] vModBits = constructVModBits(vModMask);
        // Each first keycode is cast to byte, so keycodes above 127 keep their low 8 bits as a
        // negative byte, e.g. 255 becomes -1. Behaviors and explicits are passed a total of 0, and
        // behaviors use the empty array.
        XKBMap map = constructXKBMap(typesRange.firstIndex,
                                     ktTypes,
                                     totalTypes[0],
                                     new RawKEYCODE((byte)symbolsRange.firstIndex),
                                     symMaps,
                                     totalSyms[0],
                                     new RawKEYCODE((byte)actionsRange.firstIndex),
                                     actionsRange.count,
                                     totalActions[0],
                                     actions,
                                     new RawKEYCODE((byte)behaviorsRange.firstIndex),
                                     behaviorsRange.count,
                                     0,
                                     XKBConstants.emptyBehaves,
                                     new RawKEYCODE((byte)explicitsRange.firstIndex),
                                     explicitsRange.count,
                                     0,
                                     new RawKEYCODE((byte)modMapRange.firstIndex),
                                     modMapRange.count,
                                     modifierMap,
                                     vModMask,
                                     vModBits,
                                     new RawKEYCODE((byte)vModMapRange.firstIndex),
                                     vModMapRange.count,
                                     vModMaps);

        // The reply carries the client index and sequence number of this request plus the device
        // ID derived from deviceSpec.
        return new RawXkbGetMapReply(getClientIndex(),
                                     getSequenceNumber(),
                                     getDeviceID(raw.deviceSpec),
                                     map);
    }

    /**
     * keyCount spans the whole inclusive range so the per-key array lines up with
     * actionsRange.count; e.g. keycodes 8 to 255 give 248 entries.
     */
    private XKBKeyActionBlock constructKeyActions(KeyClass aDeviceWithKeys, int firstIndex, int lastIndex, int[] totalActions) {
        int keyCount = lastIndex-firstIndex+1;
        int[] actionsPerKey = new int[keyCount];
        totalActions[0] = 0;
        //
        // No key actions are reported: actionsPerKey is all zeros and the action array is empty.
        //

        return new XKBKeyActionBlock(keyCount,
                                     actionsPerKey,
                                     XKBConstants.emptyActions);
    }

    /**
     * Drains the iterator and returns the ordinal of its last element. If nothing remains after
     * the first element, it returns firstOrdinal, so a one-element set gives count 1.
     */
    protected int getLastOrdinalInSet(int firstOrdinal, Iterator<XkbVirtualModifier> iterator) {
        int temp = firstOrdinal;
        while(iterator.hasNext()) {
            temp = iterator.next().ordinal();
        }
        return temp;
    }

    //
    // Returns one key mask per virtual modifier in the given set.
    //
    protected static RawKEY_MASK[] constructVModBits(RawV_MOD_MASK returnedVMods) {
        // Each mask is looked up in ALL_V_MODS_BITS by the modifier's ordinal. An empty set gives
        // an empty array, which leaves VirtualMods out of the present mask.
        List<RawKEY_MASK> vModBitsList = new ArrayList<RawKEY_MASK>();
        for (XkbVirtualModifier vMod : returnedVMods.getSet()) {
            vModBitsList.add(XKBConstants.ALL_V_MODS_BITS[vMod.ordinal()]);
        }
        return vModBitsList.toArray(new RawKEY_MASK[vModBitsList.size()]);
    }

    /**
     * There are three outcomes. If 'partial' names none of mapParts, first and count must both be
     * 0 (else BadValue). The range is then the whole valid span if 'full' names the part, or not
     * requested otherwise. If 'partial' names it, the client's first must lie in [validFirst,
     * validLast] and first+count-1 must not exceed validLast. E.g. with keycodes 8..255, first 250
     * with count 10 gives last 259 and fails on the count field, while first 10 with count 5 gives
     * 10..14.
     */
    protected RangeData validateRange(String firstFieldName, String countFieldName, int rawFirstValue, int rawCountValue, int validFirstIndex, int validLastIndex, XkbMapPart[] mapParts) throws ErrorException {
        RangeData result;
        if (!raw.partial.hasAny(mapParts)) {
            //
            // 'partial' doesn't mention this field; 'first' and 'count' must be 0
            //
            if (rawFirstValue != 0) {
                throw new ErrorException(firstFieldName + " may not be specified when not a partial request", ErrorCode.BadValue, rawFirstValue);
            }
            if (rawCountValue != 0) {
                throw new ErrorException(countFieldName + " may not be specified when not a partial request", ErrorCode.BadValue, rawCountValue);
            }
            if (raw.full.hasAny(mapParts)) {
                // A full request covers validFirstIndex through validLastIndex inclusive.
                result = new RangeData(true, validFirstIndex, validLastIndex - validFirstIndex + 1);
            } else {
                // Not requested: lastIndex becomes -1, so inclusive loops over this range do
                // nothing.
                result = new RangeData(false, 0, 0);
            }
        } else {
            //
            // 'partial' mentions this field
            //
            result = new RangeData(true, rawFirstValue, rawCountValue);
            // The RangeData above is built before these checks; a thrown error discards it.
            if (rawFirstValue < validFirstIndex || rawFirstValue > validLastIndex) {
                throw new ErrorException(firstFieldName + " is not valid", ErrorCode.BadValue, rawFirstValue);
            }
            if ((rawFirstValue + rawCountValue - 1) > validLastIndex) {
                throw new ErrorException(countFieldName + " gives a last index that is not valid", ErrorCode.BadValue, rawCountValue);
            }
        }
        return result;
    }

    /**
     * Inclusive index range for one map component plus whether the client asked for it at all.
     */
    private static class RangeData {
        public final boolean isRequested;
        public final int firstIndex;
        public final int count;
        public final int lastIndex;

        private RangeData(boolean isRequested, int firstIndex, int count) {
            this.isRequested = isRequested;
            this.firstIndex = firstIndex;
            this.count = count;
            // Derived as first + count - 1, so count 0 gives lastIndex = firstIndex - 1 and an
            // empty inclusive loop; e.g. first 8, count 248 gives 255.
            lastIndex = firstIndex + count - 1;
        }
    }

    //
    // TODO: This should definitely not be static.  What we really want is to make it something like
    // getter methods on KeyClass.
    //
    public static RawXKBKeyModMap[] constructModifierArray(@NotNull KeyClass kc, int firstModMapKey, int lastModMapKey) throws ErrorException {
        BitSet[] modifiers = kc.getModifierMap();  // array is indexed by real KEYCODE number
        ArrayList<RawXKBKeyModMap> arrayModifiers = new ArrayList<RawXKBKeyModMap>();

        // Every keycode in the range indexes the modifier array directly, so the range must lie
        // within that array's bounds.
        for (int keycode = firstModMapKey; keycode <= lastModMapKey; ++keycode) {
            // Keys with no modifiers are skipped; the caller relies on this because toModifierMask
            // expects at least one set bit.
            if (!modifiers[keycode].isEmpty())  {
                byte modifierMask = toModifierMask(modifiers[keycode]);
                arrayModifiers.add(new RawXKBKeyModMap(new RawKEYCODE((byte)keycode), new RawKEY_MASK(modifierMask)));
            }
        }

        return arrayModifiers.toArray(new RawXKBKeyModMap[arrayModifiers.size()]);
    }

    /**
     * BitSet.toByteArray puts bit 0 in the low bit of the first byte, so modifiers {0, 2} give
     * 0x05. The assert requires that only bits 0 to 7 are set; an empty set would give a
     * zero-length array.
     */
    private static byte toModifierMask(BitSet modifiers) {
        byte[] modBytes = modifiers.toByteArray();
        assert (1 == modBytes.length);
        return modBytes[0];
    }

    private RawXKBVirtualModMap[] constructVModMapKeys(KeyClass aDeviceWithKeys, int firstIndex, int lastIndex) {
        // find the keycode for Mode_switch (if any)
        // create XKBVirtualModMap for each keycode present in the range
        byte modeSwitchKeyCode = findKeycodeForSymbol(aDeviceWithKeys, XKeySym.XK_Mode_switch);

        // if keycode is present in the range, then put it in the array of RawXKBVirtualModMap with RawV_MOD_MASK set to VMod0
        ArrayList<RawXKBVirtualModMap> arrayModifiers = new ArrayList<RawXKBVirtualModMap>();
        for (int keycode = firstIndex; keycode <= lastIndex; ++keycode) {
            // Masking with 0xFF compares the byte as unsigned, so a Mode_switch at keycode 200
            // (byte -56) still matches; a missing symbol gives 0, which matches only if keycode 0
            // is in the range. The range can therefore produce at most one entry, mapped to VMod0.
            if (keycode == (modeSwitchKeyCode & 0xFF)) {
                arrayModifiers.add(new RawXKBVirtualModMap(new RawKEYCODE(modeSwitchKeyCode), new RawV_MOD_MASK(Enumerations.mask(new XkbVirtualModifier[]{XkbVirtualModifier.VMod0}))));
            }
        }
        return arrayModifiers.toArray(new RawXKBVirtualModMap[arrayModifiers.size()]);
    }

    /**
     * Looks the symbol up in the key class's keysyms and returns its keycode cast to byte, or 0
     * when no keycode carries it.
     */
    public static byte findKeycodeForSymbol(@NotNull KeyClass kc, XKeySym symbol) {
        KeySyms syms = kc.getKeysyms();
        Integer keycode = syms.getKeyCodeForKeySym(new KeySym(symbol));
        return keycode == null ? 0 : keycode.byteValue();
    }

    /**
     * Types are marked present by their total, keysyms by the array length, and virtual mods by
     * the bits array. Actions, behaviors, explicits, modifier map and virtual-mod map are marked
     * by the requested count. So a modifier-map range of 248 keys with no modifier keys is still
     * flagged present with zero entries.
     */
    private static XKBMap constructXKBMap(int firstType,
                                          @NotNull XKBKeyType[] types,
                                          int totalTypes,
                                          @NotNull RawKEYCODE firstKeySym,
                                          @NotNull RawKEY_SYM_MAP[] syms,
                                          int totalSyms,
                                          @NotNull RawKEYCODE firstKeyAction,
                                          int nKeyActs,
                                          int totalActions,
                                          @NotNull XKBKeyActionBlock actions,
                                          @NotNull RawKEYCODE firstKeyBehavior,
                                          int nKeyBehaviors,
                                          int totalBehaviors,
                                          @NotNull XKBKeyBehavior[] behaviors,
                                          @NotNull RawKEYCODE firstKeyExplicit,
                                          int nKeyExplicits,
                                          int totalExplicits,
                                          @NotNull RawKEYCODE firstModMapKey,
                                          int nModMapKeys,
                                          @NotNull RawXKBKeyModMap[] modifierKeys,
                                          @NotNull RawV_MOD_MASK virtualMods,
                                          @NotNull RawKEY_MASK[] virtualModBits,
                                          @NotNull RawKEYCODE firstVModMapKey,
                                          int nVModMapKeys,
                                          @NotNull RawXKBVirtualModMap[] vModMapKeys) {

        EnumSet<XkbMapPart> presentMask = EnumSet.noneOf(XkbMapPart.class);
        if (totalTypes != 0)
            presentMask.add(XkbMapPart.KeyTypes);
        if (syms.length > 0)
            presentMask.add(XkbMapPart.KeySyms);
        if (nKeyActs > 0)
            presentMask.add(XkbMapPart.KeyActions);
        if (nKeyBehaviors > 0)
            presentMask.add(XkbMapPart.KeyBehaviors);
        if (nKeyExplicits > 0)
            presentMask.add(XkbMapPart.ExplicitComponents);
        if (nModMapKeys > 0)
            presentMask.add(XkbMapPart.ModifierMap);
        if (virtualModBits.length > 0)
            presentMask.add(XkbMapPart.VirtualMods);
        if (nVModMapKeys > 0)
            presentMask.add(XkbMapPart.VirtualModMap);

        // The min and max keycodes in the header come from XKBConstants, not from the device.
        // Arguments follow the XKBMap constructor order: for keysyms and actions the total
        // precedes the count sent, while types, behaviors and explicits put the count first.
        return new XKBMap(XKBConstants.minKeyCode,
                          XKBConstants.maxKeyCode,
                          new RawSETofMapPart((short) Enumerations.mask(presentMask)),
                          firstType,
                          types.length,
                          totalTypes,
                          firstKeySym,
                          totalSyms,
                          syms.length,
                          firstKeyAction,
                          totalActions,
                          nKeyActs,
                          firstKeyBehavior,
                          nKeyBehaviors,
                          totalBehaviors,
                          firstKeyExplicit,
                          nKeyExplicits,
                          totalExplicits,
                          firstModMapKey,
                          nModMapKeys,
                          modifierKeys.length,
                          firstVModMapKey,
                          nVModMapKeys,
                          vModMapKeys.length,
                          virtualMods,
                          types,
                          syms,
                          actions,
                          behaviors,
                          virtualModBits,
                          XKBConstants.emptyInts,
                          modifierKeys,
                          vModMapKeys);
    }

}
