package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.xserver.extensions.xinput.XInputConstants;

/**
 * The atoms this server predefines: those of the core protocol, numbered as the protocol numbers
 * them, followed by the names the server itself looks up before any client could have interned
 * them. Sessions and servers build their atom factories on this same table, so the numbers agree.
 */
public class PredefinedAtomsRXA extends PredefinedAtomsX {
    /**
     * Names after the core atoms, in the order they are numbered.
     */
    private static final String[] SERVER_NAMES = {
            // The selection the clipboard can be bound to besides PRIMARY, SECONDARY and the cut buffers
            "CLIPBOARD",
            // XInput device types, devices, valuators and buttons
            XInputConstants.ATOM_KEYBOARD, XInputConstants.ATOM_MOUSE, XInputConstants.ATOM_Java_Pointer, XInputConstants.ATOM_Java_Keyboard, "Rel X", "Rel Y", "Button Left",
            "Button Middle", "Button Right", "Button Wheel Up", "Button Wheel Down",
            // XKEYBOARD rules, component, group and virtual modifier names
            "_XKB_RULES_NAMES", "virtual", "complete", "Latin1", "synthetic 105-key", "English (US)", "AltGr",
            "NumLock", "Alt", "LevelThree", "LAlt", "RAlt", "RControl", "LControl", "ScrollLock", "LevelFive", "Meta",
            "Super", "Hyper",
            // XKEYBOARD key type names and their level names
            "ONE_LEVEL", "TWO_LEVEL", "ALPHABETIC", "KEYPAD", "THREE_LEVEL", "FOUR_LEVEL", "FOUR_LEVEL_ALPHABETIC",
            "Any", "Base", "Shift", "Caps", "Number", "Level3", "Alt Base", "Shift Alt",
            // XKEYBOARD pc105 geometry shapes, sections and indicators
            "NORM", "BKSP", "TABK", "BKSL", "RTRN", "LFSH", "RTSH", "MODK", "SMOD", "SPCE", "KP0", "KPAD", "LEDS",
            "LED", "CAPS", "Alpha", "Editing", "Function", "Keypad"
    };

    public static final IAtomTable TABLE = new PredefinedAtomsRXA();

    private PredefinedAtomsRXA() {
        super(concat(CORE_NAMES, SERVER_NAMES));
    }

    private static String[] concat(final String[] first, final String[] second) {
        final String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
