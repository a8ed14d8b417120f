package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * equals and hashCode are not overridden in this class, so symbols compare by identity. Two
 * symbols with equal values, such as Prior and Page_Up, are unequal.
 */
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
public class XKeySym implements Serializable {
    /**
     * These registries must stay above every constant. Static fields initialise in textual order,
     * so a constant built before them would see them as null.
     */
    private static final Map<String, XKeySym> xKeySymMapByName = new HashMap<String, XKeySym>();
    /**
     * Values map to lists because several names share one value. Prior and Page_Up are both
     * 0xff55, and L1 through R14 repeat F11 through F34, so one value can yield several symbols.
     */
    private static final Map<Integer, List<XKeySym>> xKeySymMapByValue = new HashMap<Integer, List<XKeySym>>();
    /**
     * One entry per character. A character can map to only one symbol here.
     */
    private static final Map<Character, XKeySym> xKeySymMapByChar = new HashMap<Character, XKeySym>();
    /**
     * One element per constructed instance. Aliases like XK_script_switch add nothing, because no
     * constructor runs for them.
     */
    private static final List<XKeySym> allXKeySyms = new ArrayList<XKeySym>();
    /**
     * The key pairs a virtual key with a location, so left and right keys that share one virtual
     * key, like VK_SHIFT, stay distinct.
     */
    private static final Map<VirtualKeyAndLocation, XKeySym> xKeySymMapByVirtualKey = new HashMap<VirtualKeyAndLocation, XKeySym>();

    /**
     * <p>
     * Key symbol that stands for no symbol; its value is 0.
     * </p>
     */
    public static final XKeySym XK_NoSymbol = new XKeySym(0x000000, "NoSymbol", KeySymCategory.Special);

    /**
     * Values are not limited to 16 bits. VoidSymbol is 0xffffff and needs 24 bits, so a value must
     * not be narrowed to char or short.
     */
    public static final XKeySym XK_VoidSymbol = new XKeySym(0xffffff, "VoidSymbol", KeySymCategory.Special);

    /**
     * The left and right Shift keys differ only in KeyLocation. Dropping the location would merge
     * Shift_L and Shift_R.
     */
    public static final XKeySym XK_Shift_L = new XKeySym(0xffe1, "Shift_L", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_SHIFT, KeyLocation.KEY_LOCATION_LEFT));

    public static final XKeySym XK_Shift_R = new XKeySym(0xffe2, "Shift_R", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_SHIFT, KeyLocation.KEY_LOCATION_RIGHT));

    public static final XKeySym XK_Control_L = new XKeySym(0xffe3, "Control_L", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_CONTROL, KeyLocation.KEY_LOCATION_LEFT));

    public static final XKeySym XK_Control_R = new XKeySym(0xffe4, "Control_R", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_CONTROL, KeyLocation.KEY_LOCATION_RIGHT));

    public static final XKeySym XK_Caps_Lock = new XKeySym(0xffe5, "Caps_Lock", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_CAPS_LOCK, KeyLocation.KEY_LOCATION_STANDARD));

    /**
     * Shift_Lock is constructed without a VirtualKeyAndLocation, so it has no virtual-key pairing
     * here. Hyper_L, Hyper_R, Sys_Req and several function keys are built the same way.
     */
    public static final XKeySym XK_Shift_Lock = new XKeySym(0xffe6, "Shift_Lock", KeySymCategory.Modifiers);

    public static final XKeySym XK_Alt_L = new XKeySym(0xffe9, "Alt_L", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_ALT, KeyLocation.KEY_LOCATION_LEFT));

    public static final XKeySym XK_Alt_R = new XKeySym(0xffea, "Alt_R", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_ALT, KeyLocation.KEY_LOCATION_RIGHT));

    /**
     * Meta is declared after Alt, although its values 0xffe7 and 0xffe8 are lower. Declaration
     * order here does not follow value order.
     */
    public static final XKeySym XK_Meta_L = new XKeySym(0xffe7, "Meta_L", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_META, KeyLocation.KEY_LOCATION_LEFT));

    public static final XKeySym XK_Meta_R = new XKeySym(0xffe8, "Meta_R", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_META, KeyLocation.KEY_LOCATION_RIGHT));

    public static final XKeySym XK_Super_L = new XKeySym(0xffeb, "Super_L", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_WINDOWS, KeyLocation.KEY_LOCATION_LEFT));

    public static final XKeySym XK_Super_R = new XKeySym(0xffec, "Super_R", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_WINDOWS, KeyLocation.KEY_LOCATION_RIGHT));

    public static final XKeySym XK_Hyper_L = new XKeySym(0xffed, "Hyper_L", KeySymCategory.Modifiers);

    public static final XKeySym XK_Hyper_R = new XKeySym(0xffee, "Hyper_R", KeySymCategory.Modifiers);

    /**
     * This constructor takes a character and a bare VirtualKey, with no KeyLocation. Tab uses the
     * same form.
     */
    public static final XKeySym XK_BackSpace = new XKeySym(0xff08, "BackSpace", KeySymCategory.ControlCharacters, '\b', VirtualKey.VK_BACK_SPACE);

    public static final XKeySym XK_Clear = new XKeySym(0xff0b, "Clear", KeySymCategory.ControlCharacters, new VirtualKeyAndLocation(VirtualKey.VK_CLEAR, KeyLocation.KEY_LOCATION_STANDARD));

    /**
     * Delete is 0xffff, the top of the 0xff00 block. Narrowing it to a 16-bit signed type would
     * give -1.
     */
    public static final XKeySym XK_Delete = new XKeySym(0xffff, "Delete", KeySymCategory.ControlCharacters, new VirtualKeyAndLocation(VirtualKey.VK_DELETE, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Escape = new XKeySym(0xff1b, "Escape", KeySymCategory.ControlCharacters, new VirtualKeyAndLocation(VirtualKey.VK_ESCAPE, KeyLocation.KEY_LOCATION_STANDARD));

    /**
     * Linefeed and Return each carry a character but no virtual key.
     */
    public static final XKeySym XK_Linefeed = new XKeySym(0xff0a, "Linefeed", KeySymCategory.ControlCharacters, '\n');

    public static final XKeySym XK_Pause = new XKeySym(0xff13, "Pause", KeySymCategory.ControlCharacters, new VirtualKeyAndLocation(VirtualKey.VK_PAUSE, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Return = new XKeySym(0xff0d, "Return", KeySymCategory.ControlCharacters, '\r');

    public static final XKeySym XK_Scroll_Lock = new XKeySym(0xff14, "Scroll_Lock", KeySymCategory.ControlCharacters, new VirtualKeyAndLocation(VirtualKey.VK_SCROLL_LOCK, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Sys_Req = new XKeySym(0xff15, "Sys_Req", KeySymCategory.ControlCharacters);

    public static final XKeySym XK_Tab = new XKeySym(0xff09, "Tab", KeySymCategory.ControlCharacters, '\t', VirtualKey.VK_TAB);

    /**
     * <p>
     * Cursor control<br/>
     * Motion & Edit Keys
     * </p>
     */
    public static final XKeySym XK_Left = new XKeySym(0xff51, "Left", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_LEFT, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Up = new XKeySym(0xff52, "Up", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_UP, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Right = new XKeySym(0xff53, "Right", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_RIGHT, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Down = new XKeySym(0xff54, "Down", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_DOWN, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Home = new XKeySym(0xff50, "Home", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_HOME, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Prior = new XKeySym(0xff55, "Prior", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_PAGE_UP, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Next = new XKeySym(0xff56, "Next", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_PAGE_DOWN, KeyLocation.KEY_LOCATION_STANDARD));

    /**
     * Page_Up is a second instance with Prior's value 0xff55 and the same VK_PAGE_UP pairing.
     * Neither is an alias of the other. A lookup by value returns both, and a reference comparison
     * between the two is false.
     */
    public static final XKeySym XK_Page_Up = new XKeySym(0xff55, "Page_Up", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_PAGE_UP, KeyLocation.KEY_LOCATION_STANDARD));

    /**
     * Page_Down is likewise a separate instance with Next's value 0xff56 and VK_PAGE_DOWN.
     */
    public static final XKeySym XK_Page_Down = new XKeySym(0xff56, "Page_Down", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_PAGE_DOWN, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Begin = new XKeySym(0xff58, "Begin", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_BEGIN, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_End = new XKeySym(0xff57, "End", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_END, KeyLocation.KEY_LOCATION_STANDARD));

    /**
     * <p>
     * Misc Functions
     * </p>
     */
    public static final XKeySym XK_Break = new XKeySym(0xff6b, "Break", KeySymCategory.MiscellaneousFunctions);

    /**
     * Cancel pairs with VK_CANCEL at the standard location. Break, Execute, Menu, Redo and Select
     * carry no virtual key.
     */
    public static final XKeySym XK_Cancel = new XKeySym(0xff69, "Cancel", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_CANCEL, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Execute = new XKeySym(0xff62, "Execute", KeySymCategory.MiscellaneousFunctions);

    public static final XKeySym XK_Find = new XKeySym(0xff68, "Find", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_FIND, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Help = new XKeySym(0xff6a, "Help", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_HELP, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Insert = new XKeySym(0xff63, "Insert", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_INSERT, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Menu = new XKeySym(0xff67, "Menu", KeySymCategory.MiscellaneousFunctions);

    public static final XKeySym XK_Mode_switch = new XKeySym(0xff7e, "Mode_switch", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_MODECHANGE, KeyLocation.KEY_LOCATION_STANDARD));

    /**
     * This is the same object as XK_Mode_switch, not a new XKeySym. It adds no second entry, and a
     * reference comparison with XK_Mode_switch is true.
     */
    public static final XKeySym XK_script_switch = XK_Mode_switch;

    public static final XKeySym XK_Num_Lock = new XKeySym(0xff7f, "Num_Lock", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_NUM_LOCK, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Print = new XKeySym(0xff61, "Print", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_PRINTSCREEN, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Redo = new XKeySym(0xff66, "Redo", KeySymCategory.MiscellaneousFunctions);

    public static final XKeySym XK_Select = new XKeySym(0xff60, "Select", KeySymCategory.MiscellaneousFunctions);

    public static final XKeySym XK_Undo = new XKeySym(0xff65, "Undo", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_UNDO, KeyLocation.KEY_LOCATION_STANDARD));

    /**
     * <p>
     * Function keys
     * </p>
     */
    public static final XKeySym XK_F1 = new XKeySym(0xffbe, "F1", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F1, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F2 = new XKeySym(0xffbf, "F2", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F2, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F3 = new XKeySym(0xffc0, "F3", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F3, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F4 = new XKeySym(0xffc1, "F4", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F4, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F5 = new XKeySym(0xffc2, "F5", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F5, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F6 = new XKeySym(0xffc3, "F6", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F6, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F7 = new XKeySym(0xffc4, "F7", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F7, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F8 = new XKeySym(0xffc5, "F8", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F8, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F9 = new XKeySym(0xffc6, "F9", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F9, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F10 = new XKeySym(0xffc7, "F10", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F10, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F11 = new XKeySym(0xffc8, "F11", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F11, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F12 = new XKeySym(0xffc9, "F12", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F12, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F13 = new XKeySym(0xffca, "F13", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F13, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F14 = new XKeySym(0xffcb, "F14", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F14, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F15 = new XKeySym(0xffcc, "F15", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F15, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F16 = new XKeySym(0xffcd, "F16", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F16, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F17 = new XKeySym(0xffce, "F17", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F17, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F18 = new XKeySym(0xffcf, "F18", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F18, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F19 = new XKeySym(0xffd0, "F19", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F19, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F20 = new XKeySym(0xffd1, "F20", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F20, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F21 = new XKeySym(0xffd2, "F21", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F21, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F22 = new XKeySym(0xffd3, "F22", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F22, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F23 = new XKeySym(0xffd4, "F23", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F23, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_F24 = new XKeySym(0xffd5, "F24", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F24, KeyLocation.KEY_LOCATION_STANDARD));

    /**
     * F25 through F35 are built without a virtual key, unlike F1 through F24.
     */
    public static final XKeySym XK_F25 = new XKeySym(0xffd6, "F25", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_F26 = new XKeySym(0xffd7, "F26", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_F27 = new XKeySym(0xffd8, "F27", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_F28 = new XKeySym(0xffd9, "F28", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_F29 = new XKeySym(0xffda, "F29", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_F30 = new XKeySym(0xffdb, "F30", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_F31 = new XKeySym(0xffdc, "F31", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_F32 = new XKeySym(0xffdd, "F32", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_F33 = new XKeySym(0xffde, "F33", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_F34 = new XKeySym(0xffdf, "F34", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_F35 = new XKeySym(0xffe0, "F35", KeySymCategory.FunctionKeys);

    /**
     * <p>
     * Duplicate Function Keys
     * </p>
     */
    public static final XKeySym XK_L1 = new XKeySym(0xffc8, "L1", KeySymCategory.FunctionKeys);

    /**
     * Each L key repeats a function key's value: Ln equals F(n+10). For example, L1 is 0xffc8, and
     * 0xffc8 - 0xffbe (F1) = 10, giving F11. These carry no virtual key, so only the F names pair
     * with one.
     */
    public static final XKeySym XK_L2 = new XKeySym(0xffc9, "L2", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L3 = new XKeySym(0xffca, "L3", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L4 = new XKeySym(0xffcb, "L4", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L5 = new XKeySym(0xffcc, "L5", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L6 = new XKeySym(0xffcd, "L6", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L7 = new XKeySym(0xffce, "L7", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L8 = new XKeySym(0xffcf, "L8", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L9 = new XKeySym(0xffd0, "L9", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L10 = new XKeySym(0xffd1, "L10", KeySymCategory.FunctionKeys);

    /**
     * Each R key repeats F(n+20). For example, R1 is 0xffd2, which is F21. R14, at 0xffdf, is F34,
     * the last duplicate; F35 has none.
     */
    public static final XKeySym XK_R1 = new XKeySym(0xffd2, "R1", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_R2 = new XKeySym(0xffd3, "R2", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_R3 = new XKeySym(0xffd4, "R3", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_R4 = new XKeySym(0xffd5, "R4", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_R5 = new XKeySym(0xffd6, "R5", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_R6 = new XKeySym(0xffd7, "R6", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_R7 = new XKeySym(0xffd8, "R7", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_R8 = new XKeySym(0xffd9, "R8", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_R9 = new XKeySym(0xffda, "R9", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_R10 = new XKeySym(0xffdb, "R10", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_R11 = new XKeySym(0xffdc, "R11", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_R12 = new XKeySym(0xffdd, "R12", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_R13 = new XKeySym(0xffde, "R13", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_R14 = new XKeySym(0xffdf, "R14", KeySymCategory.FunctionKeys);

}
