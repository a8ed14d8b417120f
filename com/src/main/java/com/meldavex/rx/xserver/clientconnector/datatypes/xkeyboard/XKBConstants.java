/*
 * Gathers static tables for a fixed keyboard layout used in XKEYBOARD replies. The private helpers
 * keyMask, entry and keyType build the seven key types when the class loads, each from one
 * modifier mask, its level count and the map entries that pick a level. typeNames and
 * keyTypeNumLevels run parallel to that array by key type index, and the empty arrays and block
 * are single shared instances.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import org.jetbrains.annotations.NotNull;

/**
 * The fixed parts of the keyboard description that the XKEYBOARD extension reports: the keycode
 * range, the key types with their names and level names, the virtual modifiers and the empty
 * values sent for parts a request does not ask for.
 * <p/>
 * The third and fourth symbol columns of a key are reached through Mode_switch, which sets Mod2
 * (see XKeyboardState), so the level-three modifier of the key types is Mod2.
 */
public final class XKBConstants {

    private XKBConstants() {
    }

    @NotNull public static final RawKEYCODE minKeyCode = new RawKEYCODE((byte) 8);
    /**
     * The cast keeps the low eight bits, so 255 is held as the byte 0xFF, which reads as -1 in
     * Java.
     */
    @NotNull public static final RawKEYCODE maxKeyCode = new RawKEYCODE((byte) 255);
    /**
     * Sent as both ends of the keycode range when no keycode data is reported.
     */
    @NotNull public static final RawKEYCODE emptyCode = new RawKEYCODE((byte) 0);

    /**
     * The virtual modifiers that have names: VMod0 to VMod12.
     */
    public static final int LAST_V_MOD = 12;
    /**
     * (1 << 13) - 1 is 0x1FFF, bits 0 to 12, one per named virtual modifier.
     */
    @NotNull public static final RawV_MOD_MASK ALL_V_MODS = new RawV_MOD_MASK((1 << (LAST_V_MOD + 1)) - 1);

    /**
     * Static fields initialize in textual order, so these must stay declared above ALL_V_MODS_BITS
     * and keyTypes, which use them.
     */
    private static final int SHIFT = ModifierKeyOrButton.Shift.getMask();
    private static final int LOCK = ModifierKeyOrButton.Lock.getMask();
    private static final int CONTROL = ModifierKeyOrButton.Control.getMask();
    private static final int MOD1 = ModifierKeyOrButton.Mod1.getMask();
    private static final int LEVEL3 = ModifierKeyOrButton.Mod2.getMask();
    private static final int MOD4 = ModifierKeyOrButton.Mod4.getMask();

    /**
     * The real modifiers of each virtual modifier, indexed by its ordinal, in the order of the
     * virtual modifier names GetKbdByName reports: AltGr, NumLock, Alt, LevelThree, LAlt, RAlt,
     * RControl, LControl, ScrollLock, LevelFive, Meta, Super, Hyper. NumLock, ScrollLock and
     * LevelFive are bound to no real modifier.
     */
    @NotNull public static final RawKEY_MASK[] ALL_V_MODS_BITS = {
            keyMask(LEVEL3), keyMask(0), keyMask(MOD1), keyMask(LEVEL3), keyMask(MOD1), keyMask(MOD1),
            keyMask(CONTROL), keyMask(CONTROL), keyMask(0), keyMask(0), keyMask(MOD1), keyMask(MOD4),
            keyMask(MOD4)
    };

    /**
     * The names of the key types, by key type index.
     */
    @NotNull public static final String[] typeNames = {
            "ONE_LEVEL", "TWO_LEVEL", "ALPHABETIC", "KEYPAD", "THREE_LEVEL", "FOUR_LEVEL", "FOUR_LEVEL_ALPHABETIC"
    };

    /**
     * The number of levels of each key type, by key type index.
     */
    @NotNull public static final byte[] keyTypeNumLevels = { 1, 2, 2, 2, 3, 4, 4 };

    /**
     * The level names of all key types, each type's names in turn; keyTypeNumLevels gives how
     * many belong to each type.
     */
    @NotNull public static final String[] keyTypeLevelNames = {
            "Any",
            "Base", "Shift",
            "Base", "Caps",
            "Base", "Number",
            "Base", "Shift", "Level3",
            "Base", "Shift", "Alt Base", "Shift Alt",
            "Base", "Shift", "Alt Base", "Shift Alt"
    };

    /**
     * Indexed like typeNames. Each entry maps one combination of the type's modifiers to a level
     * counted from 0; a combination with no entry, such as none held, gets level 0. Example:
     * FOUR_LEVEL with Shift and Mod2 gives level 3, "Shift Alt"; in FOUR_LEVEL_ALPHABETIC, Shift
     * with Lock and Mod2 gives level 2, the same as Mod2 alone.
     */
    @NotNull private static final XKBKeyType[] keyTypes = {
            keyType(0, 1),
            keyType(SHIFT, 2, entry(SHIFT, 1)),
            keyType(SHIFT | LOCK, 2, entry(SHIFT, 1), entry(LOCK, 1)),
            keyType(SHIFT, 2, entry(SHIFT, 1)),
            keyType(SHIFT | LEVEL3, 3, entry(SHIFT, 1), entry(LEVEL3, 2), entry(SHIFT | LEVEL3, 2)),
            keyType(SHIFT | LEVEL3, 4, entry(SHIFT, 1), entry(LEVEL3, 2), entry(SHIFT | LEVEL3, 3)),
            keyType(SHIFT | LOCK | LEVEL3, 4, entry(SHIFT, 1), entry(LOCK, 1), entry(LEVEL3, 2), entry(SHIFT | LEVEL3, 3),
                    entry(LOCK | LEVEL3, 3), entry(SHIFT | LOCK | LEVEL3, 2))
    };

    /**
     * A zero-length array has no elements to alter, so each of these single instances is handed to
     * every caller.
     */
    @NotNull public static final RawKEY_SYM[] rawEmpty = new RawKEY_SYM[0];
    @NotNull public static final XKBKeyType[] emptyTypes = new XKBKeyType[0];
    @NotNull public static final RawKEY_SYM_MAP[] emptySyms = new RawKEY_SYM_MAP[0];
    @NotNull public static final RawXKBKeyModMap[] emptyMods = new RawXKBKeyModMap[0];
    @NotNull public static final RawXKBVirtualModMap[] emptyVMods = new RawXKBVirtualModMap[0];
    @NotNull public static final XKBKeyBehavior[] emptyBehaves = new XKBKeyBehavior[0];
    @NotNull public static final XKBKeyAction[] emptyActions = new XKBKeyAction[0];
    @NotNull public static final int[] emptyInts = new int[0];
    /**
     * Built from emptyInts and emptyActions, so it must stay declared after them.
     */
    @NotNull public static final XKBKeyActionBlock emptyBlock = new XKBKeyActionBlock(0, emptyInts, emptyActions);

    /**
     * @return the key types, indexed as the key type indexes of the key symbol maps; the array is
     * shared, so callers copy what they hand on
     */
    @NotNull
    public static XKBKeyType[] getKeyTypes() {
        // Returns the array itself, so a write by any caller changes the key types that every
        // later reply sees.
        return keyTypes;
    }

    /**
     * Always 7, the length of the table.
     */
    public static int getKeyTypesCount() {
        return keyTypes.length;
    }

    @NotNull
    private static RawKEY_MASK keyMask(int mask) {
        // The cast keeps the low eight bits of the int, the CARD8 width of a key mask.
        return new RawKEY_MASK((byte) mask);
    }

    @NotNull
    private static RawKTMapEntry entry(int mods, int level) {
        // Uses the same mods for the entry mask and its real modifiers, with active 1 and no
        // virtual modifiers.
        return new RawKTMapEntry(1, keyMask(mods), level, keyMask(mods), new RawV_MOD_MASK(0));
    }

    @NotNull
    private static XKBKeyType keyType(int mods, int numLevels, @NotNull RawKTMapEntry... entries) {
        // The entry count passed is entries.length, so count and array cannot disagree; mods serve
        // as both the type's mask and its real modifiers.
        return new XKBKeyType(new RawMOD_DEF(keyMask(mods), keyMask(mods), new RawV_MOD_MASK(0)), numLevels, entries.length, 0, entries, new RawMOD_DEF[0]);
    }
}
