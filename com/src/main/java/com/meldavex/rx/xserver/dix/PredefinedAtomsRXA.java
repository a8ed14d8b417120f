/*
 * Builds the server's predefined atom table by merging three name lists into one array indexed by
 * atom id minus one, which the PredefinedAtomsX constructor turns into atoms. The core names keep
 * ids 1 to 68, and each FIXED_IDS pair lands at its own id. SERVER_NAMES fill, in order, every id
 * from 69 up to the highest fixed id that no pair takes, and any left over are appended after it.
 * The merge runs once, when TABLE is initialised.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.xserver.extensions.xinput.XInputConstants;

/**
 * The atoms this server predefines: those of the core protocol, numbered as the protocol numbers
 * them, then the atoms the server and its own clients use by fixed id, each at that id, with the
 * names the server looks up by name in the ids between and after them. Sessions and servers build
 * their atom factories on this same table, so the numbers agree.
 */
public class PredefinedAtomsRXA extends PredefinedAtomsX {
    /**
     * The atoms used by fixed id, as id and name pairs.
     */
    private static final Object[][] FIXED_IDS = {
            // selection targets and text types of the clipboard
            {80, "COMPOUND_TEXT"}, {81, "TEXT"}, {83, "IBM_850"}, {84, "TARGETS"}, {85, "TIMESTAMP"},
            {100, "LIST_LENGTH"}, {101, "LENGTH"}, {102, "TEXT_LENGTH"}, {104, "ISO_LATIN1"},
            {105, "COMPOUND_TEXT_LENGTH"}, {106, "ISO8859-1"}, {107, "EUC"}, {108, "EUC-JP"}, {109, "IBM_EUC"},
            {110, "SJIS"}, {112, "HP_ROMAN8"}, {115, "ROMAN8"}, {138, "UTF8_STRING"}, {139, "C_STRING"},
            // the properties the clipboard asks a selection owner to fill, and incremental transfers
            {116, "SEL_TYPE"}, {117, "SEL_DATA"}, {118, "INCR"},
            // the selection the clipboard can be bound to besides PRIMARY, SECONDARY and the cut buffers
            {88, "CLIPBOARD"},
            // window manager protocols and hints
            {86, "WM_STATE"}, {89, "_MOTIF_WM_INFO"}, {90, "_MOTIF_WM_HINTS"}, {92, "_MOTIF_WM_MESSAGES"},
            {95, "WM_DELETE_WINDOW"}, {96, "WM_PROTOCOLS"}, {99, "WM_TAKE_FOCUS"}, {167, "_MOTIF_WM_OFFSET"},
            {137, "_RWM_MANAGED"}, {140, "_NET_WM_ICON"}, {159, "_NET_WM_NAME"}, {168, "_NET_WM_STATE"},
            {169, "_NET_WM_STATE_MAXIMIZED_VERT"}, {170, "_NET_WM_STATE_MAXIMIZED_HORZ"},
            {171, "_NET_WM_MOVERESIZE"},
            // colour correction of the root window
            {136, "XDCCC_LINEAR_RGB_CORRECTION"},
            // XInput device types
            {141, "KEYBOARD"}, {142, "MOUSE"},
            // input method transport
            {163, "_XIM_PROTOCOL"}, {164, "_XIM_XCONNECT"}
    };

    /**
     * The names the server looks up by name, in the order they fill the ids no fixed atom takes.
     */
    private static final String[] SERVER_NAMES = {
            // selections, window manager and input method names
            "MULTIPLE", "ATOM_PAIR", "WM_CHANGE_STATE", "_NET_SUPPORTED", "_NET_NUMBER_OF_DESKTOPS",
            "_NET_DESKTOP_GEOMETRY", "_NET_DESKTOP_VIEWPORT", "_NET_CURRENT_DESKTOP", "_NET_WORKAREA",
            "_NET_SUPPORTING_WM_CHECK", "_NET_WM_FRAME_EXTENTS", "XIM_SERVERS", "LOCALES", "TRANSPORT",
            "_XIM_MOREDATA", "_DT_SAVE_MODE",
            // XInput devices, valuators and buttons
            XInputConstants.ATOM_Java_Pointer, XInputConstants.ATOM_Java_Keyboard, "Rel X", "Rel Y", "Button Left",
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

    /**
     * Built on class initialisation; the constructor is private, so every user shares this one
     * instance and therefore the same ids.
     */
    public static final IAtomTable TABLE = new PredefinedAtomsRXA();

    private PredefinedAtomsRXA() {
        super(names());
    }

    /**
     * The core names, then the fixed ids in place and the server names in the ids left free and
     * after the last fixed one.
     */
    private static String[] names() {
        // Starts at the core count so the array covers the core ids even if no fixed id lay above
        // them; with these tables the largest fixed id, 171, wins.
        int last = CORE_NAMES.length;
        for (final Object[] fixed : FIXED_IDS) {
            last = Math.max(last, (Integer) fixed[0]);
        }
        // byId is indexed by the atom id itself, so slot 0 and slots 1 to 68 stay null; a fixed id
        // of 68 or below would be stored here but never read, because the gap loop starts at 69.
        final String[] byId = new String[last + 1];
        for (final Object[] fixed : FIXED_IDS) {
            byId[(Integer) fixed[0]] = (String) fixed[1];
        }
        // Room for every id up to the last fixed one plus every server name, the most the loops
        // below can write; the copy at the end trims the unused tail.
        final String[] result = new String[byId.length - 1 + SERVER_NAMES.length];
        System.arraycopy(CORE_NAMES, 0, result, 0, CORE_NAMES.length);
        int next = 0;
        int count = CORE_NAMES.length;
        // result[id - 1] holds the name of atom id, matching PredefinedAtomsX, where names[i]
        // becomes atom i + 1. Each gap takes the next server name, so there must be at least as
        // many server names as gaps or SERVER_NAMES[next++] throws ArrayIndexOutOfBoundsException.
        // Here the 103 ids from 69 to 171 hold 43 fixed atoms, leaving 60 gaps for the first 60
        // server names.
        for (int id = count + 1; id < byId.length; id++) {
            result[count++] = byId[id] != null ? byId[id] : SERVER_NAMES[next++];
        }
        // The 18 server names left over take ids 172 to 189, giving 189 names in all; inserting a
        // server name moves every later server name to a new id, while FIXED_IDS entries keep
        // theirs.
        while (next < SERVER_NAMES.length) {
            result[count++] = SERVER_NAMES[next++];
        }
        final String[] names = new String[count];
        System.arraycopy(result, 0, names, 0, count);
        return names;
    }
}
