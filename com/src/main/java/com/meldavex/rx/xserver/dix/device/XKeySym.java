/*
 * Builds a registry of keyboard symbols, each pairing a numeric value with a name, a category, an
 * optional character, an optional unshifted partner and an optional virtual key with location.
 * Every public constant goes through a chain of constructors that ends in the seven-argument one,
 * which files the new object into five static indexes and resolves its display name from a
 * resource bundle. The static get overloads, getByChar, values and iterator read those indexes,
 * and get(int) registers a placeholder when a value is unknown. Equality and hashing use only the
 * value, so constants that share a value compare equal.
 */
package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation.*;
import static com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey.*;

/**
 * Instances are Serializable, but reading one back does not run these constructors, so the copy is
 * absent from every static index. It still equals the registered constant with the same value,
 * because equals and hashCode look only at value. The suppressed inspections match what the file
 * does on purpose: it writes explicit type arguments in the map and list constructors, its members
 * are public although nothing here needs that, and it declares many constants that nothing in this
 * file reads.
 */
@SuppressWarnings({"Convert2Diamond", "WeakerAccess", "UnusedDeclaration"})
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
public class XKeySym implements Serializable {
    // Keyed by the name string passed to the constructor, so a later put with the same name would
    // replace the earlier entry. Java runs static initializers from top to bottom, so these five
    // index fields must stay above XK_NoSymbol. The first constant's constructor writes into all
    // of them, and if one were still null, class initialization would fail with a
    // NullPointerException. Aliases such as XK_script_switch never reach the constructor, so their
    // field names are not keys here: get("script_switch") returns null, while get("Mode_switch")
    // finds the same object.
    private static final Map<String, XKeySym> xKeySymMapByName = new HashMap<String, XKeySym>();
    // Maps each value to every keysym built with it, in construction order, because many constants
    // share a value. For 0xff55 the list ends up as XK_Prior, XK_Page_Up, XK_SunPageUp. get(int)
    // hands back element 0, so the earliest declaration acts as the canonical symbol for a shared
    // value. Reordering the declarations therefore changes what get(0xff55) returns, even though
    // equals is unaffected.
    private static final Map<Integer, List<XKeySym>> xKeySymMapByValue = new HashMap<Integer, List<XKeySym>>();
    // Only keysyms with a non-zero character are entered, so (char) 0 acts as "no character" and
    // getByChar((char) 0) finds nothing. A later constant with the same character replaces the
    // earlier one. XK_Korean_Won and XK_WonSign both carry (char) 0x20a9, and because XK_WonSign
    // is declared later, getByChar returns XK_WonSign.
    private static final Map<Character, XKeySym> xKeySymMapByChar = new HashMap<Character, XKeySym>();
    // Holds every keysym in the order its constructor ran. That includes constants that share a
    // value with an earlier one and placeholders that get(int) creates after class initialization.
    // values() returns this very list rather than a copy.
    private static final List<XKeySym> allXKeySyms = new ArrayList<XKeySym>();
    // Filled only when a virtual key and location is present. A later put replaces an earlier one
    // whenever the equality of VirtualKeyAndLocation treats the two keys as the same. XK_Prior and
    // XK_Page_Up are built with identical arguments (VK_PAGE_UP, KEY_LOCATION_STANDARD), so under
    // content equality the later XK_Page_Up is what get(VirtualKeyAndLocation) returns. Shifted
    // symbols such as XK_exclam carry no virtual key, so a lookup with VK_1 yields XK_1.
    private static final Map<VirtualKeyAndLocation, XKeySym> xKeySymMapByVirtualKey = new HashMap<VirtualKeyAndLocation, XKeySym>();

    /**
     * <p>
     * Key symbol that stands for no symbol; its value is 0.
     * </p>
     */
    public static final XKeySym XK_NoSymbol = new XKeySym(0x000000, "NoSymbol", KeySymCategory.Special);

    // Its value, 0xffffff, differs from XK_NoSymbol's 0, so isNoSymbol(XK_VoidSymbol) is false and
    // isSame treats it as an ordinary symbol. Like every three-argument constant it has character
    // 0 and no virtual key, so only the name index, the value index and values() can lead to it.
    public static final XKeySym XK_VoidSymbol = new XKeySym(0xffffff, "VoidSymbol", KeySymCategory.Special);

    // The left and right variants use the same VirtualKey and differ only in KeyLocation. A
    // virtual-key lookup must therefore supply the location to tell XK_Shift_L from XK_Shift_R.
    public static final XKeySym XK_Shift_L = new XKeySym(0xffe1, "Shift_L", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_SHIFT, KeyLocation.KEY_LOCATION_LEFT));

    public static final XKeySym XK_Shift_R = new XKeySym(0xffe2, "Shift_R", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_SHIFT, KeyLocation.KEY_LOCATION_RIGHT));

    // Same left/right split as the Shift pair. Both Control constants have character 0, so
    // getByChar never yields a modifier.
    public static final XKeySym XK_Control_L = new XKeySym(0xffe3, "Control_L", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_CONTROL, KeyLocation.KEY_LOCATION_LEFT));

    public static final XKeySym XK_Control_R = new XKeySym(0xffe4, "Control_R", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_CONTROL, KeyLocation.KEY_LOCATION_RIGHT));

    // Caps lock is registered at KEY_LOCATION_STANDARD rather than left or right, so a virtual-key
    // lookup for it has to pass the standard location to match this entry.
    public static final XKeySym XK_Caps_Lock = new XKeySym(0xffe5, "Caps_Lock", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_CAPS_LOCK, KeyLocation.KEY_LOCATION_STANDARD));

    // Built with the three-argument constructor. That constructor chains through the character
    // overload to the full constructor with character 0, no unshifted partner and no virtual key.
    // The constant is therefore reachable by name, by value 0xffe6 and through values(), but not
    // by character or virtual key.
    public static final XKeySym XK_Shift_Lock = new XKeySym(0xffe6, "Shift_Lock", KeySymCategory.Modifiers);

    public static final XKeySym XK_Alt_L = new XKeySym(0xffe9, "Alt_L", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_ALT, KeyLocation.KEY_LOCATION_LEFT));

    public static final XKeySym XK_Alt_R = new XKeySym(0xffea, "Alt_R", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_ALT, KeyLocation.KEY_LOCATION_RIGHT));

    // Declared after the Alt keys although its value 0xffe7 is lower. allXKeySyms and values()
    // follow declaration order, not numeric order, so code that needs sorted values has to sort
    // them itself.
    public static final XKeySym XK_Meta_L = new XKeySym(0xffe7, "Meta_L", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_META, KeyLocation.KEY_LOCATION_LEFT));

    public static final XKeySym XK_Meta_R = new XKeySym(0xffe8, "Meta_R", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_META, KeyLocation.KEY_LOCATION_RIGHT));

    // The Super keys are bound to VK_WINDOWS at the left and right locations, so a left VK_WINDOWS
    // lookup resolves to XK_Super_L through the virtual-key index.
    public static final XKeySym XK_Super_L = new XKeySym(0xffeb, "Super_L", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_WINDOWS, KeyLocation.KEY_LOCATION_LEFT));

    public static final XKeySym XK_Super_R = new XKeySym(0xffec, "Super_R", KeySymCategory.Modifiers, new VirtualKeyAndLocation(VirtualKey.VK_WINDOWS, KeyLocation.KEY_LOCATION_RIGHT));

    // The Hyper keys carry no virtual key, so nothing in the virtual-key index leads to them. They
    // are found by name or by value only.
    public static final XKeySym XK_Hyper_L = new XKeySym(0xffed, "Hyper_L", KeySymCategory.Modifiers);

    public static final XKeySym XK_Hyper_R = new XKeySym(0xffee, "Hyper_R", KeySymCategory.Modifiers);

    // This overload takes a bare VirtualKey and wraps it at KEY_LOCATION_STANDARD. It also sets
    // the character, so the constant is entered under '\b' in the character index as well as under
    // its virtual key.
    public static final XKeySym XK_BackSpace = new XKeySym(0xff08, "BackSpace", KeySymCategory.ControlCharacters, '\b', VirtualKey.VK_BACK_SPACE);

    // Uses the VirtualKeyAndLocation overload, which leaves the character at 0. getByChar cannot
    // reach XK_Clear even though a virtual-key lookup can.
    public static final XKeySym XK_Clear = new XKeySym(0xff0b, "Clear", KeySymCategory.ControlCharacters, new VirtualKeyAndLocation(VirtualKey.VK_CLEAR, KeyLocation.KEY_LOCATION_STANDARD));

    // Value 0xffff is distinct from XK_VoidSymbol's 0xffffff. No character is given, so the
    // character index has no entry pointing here. Only VK_DELETE at the standard location, the
    // name and the value lead to it, while XK_KP_Delete covers the numeric-pad position.
    public static final XKeySym XK_Delete = new XKeySym(0xffff, "Delete", KeySymCategory.ControlCharacters, new VirtualKeyAndLocation(VirtualKey.VK_DELETE, KeyLocation.KEY_LOCATION_STANDARD));

    // Same form as XK_Clear: a virtual key but character 0. Among the constants declared here, no
    // character-index entry points to Escape.
    public static final XKeySym XK_Escape = new XKeySym(0xff1b, "Escape", KeySymCategory.ControlCharacters, new VirtualKeyAndLocation(VirtualKey.VK_ESCAPE, KeyLocation.KEY_LOCATION_STANDARD));

    // Only a character is supplied, through the four-argument character overload. getByChar('\n')
    // returns XK_Linefeed, and the virtual-key index has no entry for it.
    public static final XKeySym XK_Linefeed = new XKeySym(0xff0a, "Linefeed", KeySymCategory.ControlCharacters, '\n');

    public static final XKeySym XK_Pause = new XKeySym(0xff13, "Pause", KeySymCategory.ControlCharacters, new VirtualKeyAndLocation(VirtualKey.VK_PAUSE, KeyLocation.KEY_LOCATION_STANDARD));

    // Like XK_Linefeed, this constant has a character and no virtual key. No constant in this
    // class pairs VK_ENTER with KEY_LOCATION_STANDARD; VK_ENTER appears only with
    // KEY_LOCATION_NUMPAD on XK_KP_Enter. XK_Return is therefore reachable through getByChar('\r')
    // but not through the virtual-key index.
    public static final XKeySym XK_Return = new XKeySym(0xff0d, "Return", KeySymCategory.ControlCharacters, '\r');

    public static final XKeySym XK_Scroll_Lock = new XKeySym(0xff14, "Scroll_Lock", KeySymCategory.ControlCharacters, new VirtualKeyAndLocation(VirtualKey.VK_SCROLL_LOCK, KeyLocation.KEY_LOCATION_STANDARD));

    // Neither a character nor a virtual key is supplied, so the three-argument constructor applies
    // and only name and value lookups reach this symbol.
    public static final XKeySym XK_Sys_Req = new XKeySym(0xff15, "Sys_Req", KeySymCategory.ControlCharacters);

    // XK_Tab and XK_KP_Tab both use VK_TAB. This one sits at KEY_LOCATION_STANDARD through the
    // VirtualKey overload and the other at KEY_LOCATION_NUMPAD, so the location keeps them apart
    // in the virtual-key index. Only this one has the character '\t', so getByChar('\t') returns
    // XK_Tab.
    public static final XKeySym XK_Tab = new XKeySym(0xff09, "Tab", KeySymCategory.ControlCharacters, '\t', VirtualKey.VK_TAB);

    /**
     * <p>
     * Cursor control<br/>
     * Motion & Edit Keys
     * </p>
     */
    public static final XKeySym XK_Left = new XKeySym(0xff51, "Left", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_LEFT, KeyLocation.KEY_LOCATION_STANDARD));

    // The four main arrow keys use the standard location. The numeric-pad arrows further down use
    // VK_KP_UP and its siblings, a different VirtualKey, so the two sets never compete for the
    // same virtual-key entry.
    public static final XKeySym XK_Up = new XKeySym(0xff52, "Up", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_UP, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Right = new XKeySym(0xff53, "Right", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_RIGHT, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Down = new XKeySym(0xff54, "Down", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_DOWN, KeyLocation.KEY_LOCATION_STANDARD));

    // XK_KP_Home reuses VK_HOME at the numeric-pad location, so here the location alone separates
    // the two virtual-key entries.
    public static final XKeySym XK_Home = new XKeySym(0xff50, "Home", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_HOME, KeyLocation.KEY_LOCATION_STANDARD));

    // Shares value 0xff55 with XK_Page_Up and XK_SunPageUp. Being declared first, it is element 0
    // of that value's list, so get(0xff55) returns XK_Prior. XK_Prior.equals(XK_Page_Up) is true
    // because equals compares only value.
    public static final XKeySym XK_Prior = new XKeySym(0xff55, "Prior", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_PAGE_UP, KeyLocation.KEY_LOCATION_STANDARD));

    // XK_Next and XK_Page_Down mirror the Prior pair. Both hold 0xff56, and get(0xff56) returns
    // XK_Next as the earlier declaration. XK_SunPageDown later joins the same value list.
    public static final XKeySym XK_Next = new XKeySym(0xff56, "Next", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_PAGE_DOWN, KeyLocation.KEY_LOCATION_STANDARD));

    // Same virtual key and location as XK_Prior. Because it is registered second, under content
    // equality of VirtualKeyAndLocation it replaces XK_Prior in the virtual-key index, while by
    // value XK_Prior stays first. The two indexes therefore name different constants for the same
    // key, and swapping the two declarations flips both answers.
    public static final XKeySym XK_Page_Up = new XKeySym(0xff55, "Page_Up", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_PAGE_UP, KeyLocation.KEY_LOCATION_STANDARD));

    // Same arrangement as XK_Page_Up, for VK_PAGE_DOWN. By value it stays behind XK_Next; by
    // virtual key it replaces XK_Next when the keys compare equal.
    public static final XKeySym XK_Page_Down = new XKeySym(0xff56, "Page_Down", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_PAGE_DOWN, KeyLocation.KEY_LOCATION_STANDARD));

    // XK_KP_Begin reuses VK_BEGIN at the numeric-pad location, so the two stay distinct only
    // through KeyLocation.
    public static final XKeySym XK_Begin = new XKeySym(0xff58, "Begin", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_BEGIN, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_End = new XKeySym(0xff57, "End", KeySymCategory.CursorControl, new VirtualKeyAndLocation(VirtualKey.VK_END, KeyLocation.KEY_LOCATION_STANDARD));

    /**
     * <p>
     * Misc Functions
     * </p>
     */
    public static final XKeySym XK_Break = new XKeySym(0xff6b, "Break", KeySymCategory.MiscellaneousFunctions);

    // Shares 0xff69 with XK_SunStop, which is declared much later. get(0xff69) returns XK_Cancel,
    // and the two compare equal.
    public static final XKeySym XK_Cancel = new XKeySym(0xff69, "Cancel", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_CANCEL, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Execute = new XKeySym(0xff62, "Execute", KeySymCategory.MiscellaneousFunctions);

    // Value 0xff68 is also used by XK_SunFind. Only this constant has a virtual key, so a VK_FIND
    // lookup reaches XK_Find, and so does get(0xff68), because XK_Find is declared first.
    public static final XKeySym XK_Find = new XKeySym(0xff68, "Find", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_FIND, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Help = new XKeySym(0xff6a, "Help", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_HELP, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Insert = new XKeySym(0xff63, "Insert", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_INSERT, KeyLocation.KEY_LOCATION_STANDARD));

    // No virtual key is attached, so the virtual-key index cannot produce XK_Menu. Use the name or
    // the value 0xff67.
    public static final XKeySym XK_Menu = new XKeySym(0xff67, "Menu", KeySymCategory.MiscellaneousFunctions);

	// Seven aliases below (XK_script_switch, XK_kana_switch, XK_Arabic_switch, XK_Greek_switch,
	// XK_Hebrew_switch, XK_Hangul_switch, XK_ISO_Group_Shift) are references to this one object.
	// XK_SunAltGraph is a separate object with the same value, 0xFF7E. Every one of them equals
	// XK_Mode_switch, get(0xFF7E) returns XK_Mode_switch, and only the names Mode_switch and
	// SunAltGraph are in the name index.
	public static final XKeySym XK_Mode_switch = new XKeySym( 0xFF7E, "Mode_switch", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_MODECHANGE, KeyLocation.KEY_LOCATION_STANDARD) ); // Character set switch

    // Assigns the existing object instead of constructing one, so nothing is registered a second
    // time. values() gains no entry, toString still gives the Mode_switch display name, and
    // XK_script_switch == XK_Mode_switch holds by identity.
    public static final XKeySym XK_script_switch = XK_Mode_switch;

    public static final XKeySym XK_Num_Lock = new XKeySym(0xff7f, "Num_Lock", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_NUM_LOCK, KeyLocation.KEY_LOCATION_STANDARD));

    // Value 0xff61 is shared with XK_SunPrint_Screen. This is the earlier declaration and the only
    // one of the two bound to VK_PRINTSCREEN.
    public static final XKeySym XK_Print = new XKeySym(0xff61, "Print", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_PRINTSCREEN, KeyLocation.KEY_LOCATION_STANDARD));

    // Has no virtual key. XK_SunAgain reuses its value 0xff66, so the two compare equal while
    // get(0xff66) returns XK_Redo.
    public static final XKeySym XK_Redo = new XKeySym(0xff66, "Redo", KeySymCategory.MiscellaneousFunctions);

    public static final XKeySym XK_Select = new XKeySym(0xff60, "Select", KeySymCategory.MiscellaneousFunctions);

    // XK_SunUndo later reuses 0xff65. VK_UNDO maps only to this constant.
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

    // From here to XK_F24, the function keys share values 0xffc8 to 0xffd5 with XK_L1 through
    // XK_R4, declared further down. Because the F names come first, get(0xffc8) returns XK_F11,
    // and XK_F11.equals(XK_L1) is true.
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

    // XK_F24 is the last function key bound to a virtual key. XK_F25 to XK_F35 use the
    // three-argument constructor and can be found only by name or value.
    public static final XKeySym XK_F24 = new XKeySym(0xffd5, "F24", KeySymCategory.FunctionKeys, new VirtualKeyAndLocation(VirtualKey.VK_F24, KeyLocation.KEY_LOCATION_STANDARD));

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

    // Value 0xffe0 is also XK_R15's, the last of the duplicate block, and sits just below
    // XK_Shift_L at 0xffe1.
    public static final XKeySym XK_F35 = new XKeySym(0xffe0, "F35", KeySymCategory.FunctionKeys);

    /**
     * <p>
     * Duplicate Function Keys
     * </p>
     */
    public static final XKeySym XK_L1 = new XKeySym(0xffc8, "L1", KeySymCategory.FunctionKeys);

    // The L and R constants register under their own names but only add second entries to value
    // lists that the F keys already started. Since they carry no virtual key or character, they
    // never displace the F keys in any index.
    public static final XKeySym XK_L2 = new XKeySym(0xffc9, "L2", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L3 = new XKeySym(0xffca, "L3", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L4 = new XKeySym(0xffcb, "L4", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L5 = new XKeySym(0xffcc, "L5", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L6 = new XKeySym(0xffcd, "L6", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L7 = new XKeySym(0xffce, "L7", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L8 = new XKeySym(0xffcf, "L8", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L9 = new XKeySym(0xffd0, "L9", KeySymCategory.FunctionKeys);

    public static final XKeySym XK_L10 = new XKeySym(0xffd1, "L10", KeySymCategory.FunctionKeys);

    // Value 0xffd2 equals XK_F21. The R series continues the numbering where XK_L10 (0xffd1, equal
    // to XK_F20) stops.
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


    public static final XKeySym XK_R15 = new XKeySym(0xFFE0, "R15",KeySymCategory.FunctionKeys);
    
    /* Keypad (MISCELLANY) */

    public static final XKeySym XK_KP_0 = new XKeySym(0xFFB0, "KP_0",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_0, KEY_LOCATION_NUMPAD));
    // The numeric-pad digits use the same VirtualKey as the main-row digits (VK_1 here, written
    // unqualified thanks to the static imports) and differ only by KEY_LOCATION_NUMPAD. None of
    // them sets a character, so getByChar('1') resolves to XK_1 and never to a keypad constant.
    public static final XKeySym XK_KP_1 = new XKeySym(0xFFB1, "KP_1",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_1, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_2 = new XKeySym(0xFFB2, "KP_2",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_2, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_3 = new XKeySym(0xFFB3, "KP_3",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_3, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_4 = new XKeySym(0xFFB4, "KP_4",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_4, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_5 = new XKeySym(0xFFB5, "KP_5",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_5, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_6 = new XKeySym(0xFFB6, "KP_6",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_6, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_7 = new XKeySym(0xFFB7, "KP_7",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_7, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_8 = new XKeySym(0xFFB8, "KP_8",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_8, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_9 = new XKeySym(0xFFB9, "KP_9",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_9, KEY_LOCATION_NUMPAD));
    // VK_SPACE at the numeric-pad location. XK_space holds the same VirtualKey at the standard
    // location and also the character ' ', so only XK_space is reachable by character.
    public static final XKeySym XK_KP_Space = new XKeySym(0xFF80, "KP_Space",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_SPACE, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Tab = new XKeySym(0xFF89, "KP_Tab",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_TAB, KEY_LOCATION_NUMPAD));
    // The only constant in this class bound to VK_ENTER; it has no character, so '\r' still
    // resolves to XK_Return.
    public static final XKeySym XK_KP_Enter = new XKeySym(0xFF8D, "KP_Enter",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_ENTER, KEY_LOCATION_NUMPAD));
    // VK_F1 at the numeric-pad location, distinct from XK_F1's standard location. The keypad
    // function keys have their own values, 0xFF91 to 0xFF94, rather than sharing XK_F1's 0xffbe.
    public static final XKeySym XK_KP_F1 = new XKeySym(0xFF91, "KP_F1",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_F1, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_F2 = new XKeySym(0xFF92, "KP_F2",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_F2, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_F3 = new XKeySym(0xFF93, "KP_F3",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_F3, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_F4 = new XKeySym(0xFF94, "KP_F4",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_F4, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Home = new XKeySym(0xFF95, "KP_Home",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_HOME, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_End = new XKeySym(0xFF9C, "KP_End",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_END, KEY_LOCATION_NUMPAD));
    // The keypad arrows use VK_KP_LEFT and its siblings, a different VirtualKey from VK_LEFT, and
    // they also sit at KEY_LOCATION_NUMPAD.
    public static final XKeySym XK_KP_Left = new XKeySym(0xFF96, "KP_Left",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_KP_LEFT, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Right = new XKeySym(0xFF98, "KP_Right",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_KP_RIGHT, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Up = new XKeySym(0xFF97, "KP_Up",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_KP_UP, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Down = new XKeySym(0xFF99, "KP_Down",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_KP_DOWN, KEY_LOCATION_NUMPAD));
    // Value 0xFF9A and virtual key VK_PAGE_UP at the numeric pad are both shared with
    // XK_KP_Page_Up, mirroring the main-block XK_Prior pair. By value the earlier XK_KP_Prior
    // wins; by virtual key the later XK_KP_Page_Up replaces it under content equality.
    public static final XKeySym XK_KP_Prior = new XKeySym(0xFF9A, "KP_Prior",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_PAGE_UP, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Page_Up = new XKeySym(0xFF9A, "KP_Page_Up",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_PAGE_UP, KEY_LOCATION_NUMPAD));
    // XK_KP_Next and XK_KP_Page_Down repeat the same pattern at 0xFF9B with VK_PAGE_DOWN.
    public static final XKeySym XK_KP_Next = new XKeySym(0xFF9B, "KP_Next",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_PAGE_DOWN, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Page_Down = new XKeySym(0xFF9B, "KP_Page_Down",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_PAGE_DOWN, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Begin = new XKeySym(0xFF9D, "KP_Begin",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_BEGIN, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Insert = new XKeySym(0xFF9E, "KP_Insert",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_INSERT, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Delete = new XKeySym(0xFF9F, "KP_Delete",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_DELETE, KEY_LOCATION_NUMPAD));
    // XK_equal holds VK_EQUALS at the standard location with character '='. This keypad variant
    // has only the virtual key, so '=' still resolves to XK_equal.
    public static final XKeySym XK_KP_Equal = new XKeySym(0xFFBD, "KP_Equal",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_EQUALS, KEY_LOCATION_NUMPAD));
    // The keypad operators use VirtualKey members of their own (VK_ADD, VK_SUBTRACT, VK_MULTIPLY,
    // VK_DIVIDE), and none sets a character, so getByChar('+') returns XK_plus and getByChar('-')
    // returns XK_minus.
    public static final XKeySym XK_KP_Add = new XKeySym(0xFFAB, "KP_Add",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_ADD, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Subtract = new XKeySym(0xFFAD, "KP_Subtract",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_SUBTRACT, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Multiply = new XKeySym(0xFFAA, "KP_Multiply",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_MULTIPLY, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Divide = new XKeySym(0xFFAF, "KP_Divide",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_DIVIDE, KEY_LOCATION_NUMPAD));
    // VK_SEPARATOR appears only here, so the virtual-key index has a single candidate for it.
    public static final XKeySym XK_KP_Separator = new XKeySym(0xFFAC, "KP_Separator",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_SEPARATOR, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Decimal = new XKeySym(0xFFAE, "KP_Decimal", KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_DECIMAL, KEY_LOCATION_NUMPAD));
    
    /*
     * International & multi-key character composition
     */

    public static final XKeySym XK_Multi_key = new XKeySym(0xFF20, "Multi_key",KeySymCategory.InternationalKeyboard);
    // Value 0xFF37 is shared with XK_Kanji_Bangou, and through the alias XK_Hangul_Codeinput with
    // that object too. get(0xFF37) returns XK_Codeinput because it is declared first, and it is
    // the only one of them with a virtual key, VK_CODE_INPUT.
    public static final XKeySym XK_Codeinput = new XKeySym(0xFF37, "Codeinput",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_CODE_INPUT, KEY_LOCATION_STANDARD));
    // 0xFF3C is also XK_Hangul_SingleCandidate's value. Neither carries a character or virtual
    // key, so only a value or name lookup distinguishes them, and get returns this earlier one.
    public static final XKeySym XK_SingleCandidate = new XKeySym(0xFF3C, "SingleCandidate",KeySymCategory.InternationalKeyboard);
    // Shares 0xFF3D with XK_Zen_Koho, which XK_Hangul_MultipleCandidate aliases, so all three
    // compare equal.
    public static final XKeySym XK_MultipleCandidate = new XKeySym(0xFF3D, "MultipleCandidate",KeySymCategory.InternationalKeyboard);
    // Shares 0xFF3E with XK_Mae_Koho and its alias XK_Hangul_PreviousCandidate. Only this constant
    // has VK_PREVIOUS_CANDIDATE, so the virtual-key index and get(0xFF3E) agree on it.
    public static final XKeySym XK_PreviousCandidate = new XKeySym(0xFF3E, "PreviousCandidate",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_PREVIOUS_CANDIDATE, KEY_LOCATION_STANDARD));

    /*
     * Japanese keyboard support
     */

    public static final XKeySym XK_Kanji = new XKeySym(0xFF21, "Kanji",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_KANJI, KEY_LOCATION_STANDARD));

    // Bound to VK_NONCONVERT at the standard location; together with VK_CONVERT below, these are
    // the only conversion virtual keys in the index.
    public static final XKeySym XK_Muhenkan = new XKeySym(0xFF22, "Muhenkan",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_NONCONVERT, KEY_LOCATION_STANDARD));
    // XK_Henkan_Mode and XK_Henkan both hold 0xFF23. Only the first has VK_CONVERT, so get(0xFF23)
    // and the virtual-key index both yield XK_Henkan_Mode, while XK_Henkan is reachable only by
    // its name.
    public static final XKeySym XK_Henkan_Mode = new XKeySym(0xFF23, "Henkan_Mode",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_CONVERT, KEY_LOCATION_STANDARD));
    public static final XKeySym XK_Henkan = new XKeySym(0xFF23, "Henkan", KeySymCategory.InternationalKeyboard);

    public static final XKeySym XK_Romaji = new XKeySym(0xFF24, "Romaji",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_ROMAN_CHARACTERS, KEY_LOCATION_STANDARD));
    public static final XKeySym XK_Hiragana = new XKeySym(0xFF25, "Hiragana",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_HIRAGANA, KEY_LOCATION_STANDARD));
    public static final XKeySym XK_Katakana = new XKeySym(0xFF26, "Katakana",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_KATAKANA, KEY_LOCATION_STANDARD));
    // No virtual key: XK_Hiragana_Katakana, XK_Zenkaku_Hankaku, XK_Touroku, XK_Massyo and the
    // shift keys below resolve only by name or value.
    public static final XKeySym XK_Hiragana_Katakana = new XKeySym(0xFF27, "Hiragana_Katakana",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Zenkaku = new XKeySym(0xFF28, "Zenkaku",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_FULL_WIDTH, KEY_LOCATION_STANDARD));
    public static final XKeySym XK_Hankaku = new XKeySym(0xFF29, "Hankaku",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_HALF_WIDTH, KEY_LOCATION_STANDARD));
    public static final XKeySym XK_Zenkaku_Hankaku = new XKeySym(0xFF2A, "Zenkaku_Hankaku",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Touroku = new XKeySym(0xFF2B, "Touroku",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Massyo = new XKeySym(0xFF2C, "Massyo",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Kana_Lock = new XKeySym(0xFF2D, "Kana_Lock",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_KANA_LOCK, KEY_LOCATION_STANDARD));
    public static final XKeySym XK_Kana_Shift = new XKeySym(0xFF2E, "Kana_Shift",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Eisu_Shift = new XKeySym(0xFF2F, "Eisu_Shift",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Eisu_toggle = new XKeySym(0xFF30, "Eisu_toggle",KeySymCategory.InternationalKeyboard);

    /*
     * Korean keyboard support
     */

    public static final XKeySym XK_Hangul = new XKeySym(0xFF31, "Hangul",KeySymCategory.InternationalKeyboard);
    // The Korean input keys from XK_Hangul to XK_Hangul_Special carry neither character nor
    // virtual key. They exist for name and value lookup, and several of their values repeat
    // earlier international keys.
    public static final XKeySym XK_Hangul_Start = new XKeySym(0xFF32, "Hangul_Start",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_End = new XKeySym(0xFF33, "Hangul_End",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_Hanja = new XKeySym(0xFF34, "Hangul_Hanja",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_Jamo = new XKeySym(0xFF35, "Hangul_Jamo",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_Romaja = new XKeySym(0xFF36, "Hangul_Romaja",KeySymCategory.InternationalKeyboard);
    // Reuses 0xFF37 from XK_Codeinput, so it lands second in that value list. Lists only grow by
    // appending, so get(0xFF37) never returns it.
    public static final XKeySym XK_Kanji_Bangou = new XKeySym(0xFF37, "Kanji_Bangou",KeySymCategory.InternationalKeyboard);
    // A reference to XK_Kanji_Bangou rather than a new registration. The name Hangul_Codeinput is
    // not in the name index, and toString shows Kanji_Bangou's display name.
    public static final XKeySym XK_Hangul_Codeinput = XK_Kanji_Bangou;
    public static final XKeySym XK_Hangul_Jeonja = new XKeySym(0xFF38, "Hangul_Jeonja",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_Banja = new XKeySym(0xFF39, "Hangul_Banja",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_PreHanja = new XKeySym(0xFF3A, "Hangul_PreHanja",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_PostHanja = new XKeySym(0xFF3B, "Hangul_PostHanja",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_SingleCandidate = new XKeySym(0xFF3C, "Hangul_SingleCandidate",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Zen_Koho = new XKeySym(0xFF3D, "Zen_Koho",KeySymCategory.InternationalKeyboard);
    // Alias of XK_Zen_Koho. By value it also equals XK_MultipleCandidate, which is what
    // get(0xFF3D) returns.
    public static final XKeySym XK_Hangul_MultipleCandidate = XK_Zen_Koho;
    public static final XKeySym XK_Mae_Koho = new XKeySym(0xFF3E, "Mae_Koho",KeySymCategory.InternationalKeyboard);
    // Alias of XK_Mae_Koho, which in turn equals XK_PreviousCandidate by value 0xFF3E.
    public static final XKeySym XK_Hangul_PreviousCandidate = XK_Mae_Koho;

    public static final XKeySym XK_Hangul_Special = new XKeySym(0xFF3F, "Hangul_Special",KeySymCategory.InternationalKeyboard);

    // Value 0x020 is 32, the code of ' '. For this and the ASCII constants that follow, value and
    // character coincide, so getByChar(' ') and get(32) reach the same object. The VirtualKey
    // overload places VK_SPACE at the standard location.
    public static final XKeySym XK_space = new XKeySym(0x020,"space",KeySymCategory.Latin1, ' ', VirtualKey.VK_SPACE);

	// The digits come before the shifted punctuation because XK_exclam, XK_at and the rest name
	// them as unshifted partners. Referring by simple name to a static field declared further down
	// is a compile-time error, so the partner must always be declared first.
	public static final XKeySym XK_0 = new XKeySym(0x0030, "0", KeySymCategory.Latin1, '0', VirtualKey.VK_0);
    public static final XKeySym XK_1 = new XKeySym(0x031,"1",KeySymCategory.Latin1, '1', VirtualKey.VK_1);
    public static final XKeySym XK_2 = new XKeySym(0x032,"2",KeySymCategory.Latin1, '2', VirtualKey.VK_2);
    public static final XKeySym XK_3 = new XKeySym(0x033,"3",KeySymCategory.Latin1, '3', VirtualKey.VK_3);
    public static final XKeySym XK_4 = new XKeySym(0x034,"4",KeySymCategory.Latin1, '4', VirtualKey.VK_4);
    public static final XKeySym XK_5 = new XKeySym(0x035,"5",KeySymCategory.Latin1, '5', VirtualKey.VK_5);
    public static final XKeySym XK_6 = new XKeySym(0x036,"6",KeySymCategory.Latin1, '6', VirtualKey.VK_6);
    public static final XKeySym XK_7 = new XKeySym(0x037,"7",KeySymCategory.Latin1, '7', VirtualKey.VK_7);
    public static final XKeySym XK_8 = new XKeySym(0x038,"8",KeySymCategory.Latin1, '8', VirtualKey.VK_8);
    public static final XKeySym XK_9 = new XKeySym(0x039,"9",KeySymCategory.Latin1, '9', VirtualKey.VK_9);

    // Lowercase letters are declared first and carry both the character and the virtual key. Each
    // uppercase constant below names its lowercase counterpart as partner instead of taking a
    // virtual key, so the virtual-key index maps VK_A only to XK_a.
    public static final XKeySym XK_a = new XKeySym(0x061,"a",KeySymCategory.Latin1, 'a', VirtualKey.VK_A);
    public static final XKeySym XK_b = new XKeySym(0x062,"b",KeySymCategory.Latin1, 'b', VirtualKey.VK_B);
    public static final XKeySym XK_c = new XKeySym(0x063,"c",KeySymCategory.Latin1, 'c', VirtualKey.VK_C);
    public static final XKeySym XK_d = new XKeySym(0x064,"d",KeySymCategory.Latin1, 'd', VirtualKey.VK_D);
    public static final XKeySym XK_e = new XKeySym(0x065,"e",KeySymCategory.Latin1, 'e', VirtualKey.VK_E);
    public static final XKeySym XK_f = new XKeySym(0x066,"f",KeySymCategory.Latin1, 'f', VirtualKey.VK_F);
    public static final XKeySym XK_g = new XKeySym(0x067,"g",KeySymCategory.Latin1, 'g', VirtualKey.VK_G);
    public static final XKeySym XK_h = new XKeySym(0x068,"h",KeySymCategory.Latin1, 'h', VirtualKey.VK_H);
    public static final XKeySym XK_i = new XKeySym(0x069,"i",KeySymCategory.Latin1, 'i', VirtualKey.VK_I);
    public static final XKeySym XK_j = new XKeySym(0x06A,"j",KeySymCategory.Latin1, 'j', VirtualKey.VK_J);
    public static final XKeySym XK_k = new XKeySym(0x06B,"k",KeySymCategory.Latin1, 'k', VirtualKey.VK_K);
    public static final XKeySym XK_l = new XKeySym(0x06C,"l",KeySymCategory.Latin1, 'l', VirtualKey.VK_L);
    public static final XKeySym XK_m = new XKeySym(0x06D,"m",KeySymCategory.Latin1, 'm', VirtualKey.VK_M);
    public static final XKeySym XK_n = new XKeySym(0x06E,"n",KeySymCategory.Latin1, 'n', VirtualKey.VK_N);
    public static final XKeySym XK_o = new XKeySym(0x06F,"o",KeySymCategory.Latin1, 'o', VirtualKey.VK_O);
    public static final XKeySym XK_p = new XKeySym(0x070,"p",KeySymCategory.Latin1, 'p', VirtualKey.VK_P);
    public static final XKeySym XK_q = new XKeySym(0x071,"q",KeySymCategory.Latin1, 'q', VirtualKey.VK_Q);
    public static final XKeySym XK_r = new XKeySym(0x072,"r",KeySymCategory.Latin1, 'r', VirtualKey.VK_R);
    public static final XKeySym XK_s = new XKeySym(0x073,"s",KeySymCategory.Latin1, 's', VirtualKey.VK_S);
    public static final XKeySym XK_t = new XKeySym(0x074,"t",KeySymCategory.Latin1, 't', VirtualKey.VK_T);
	public static final XKeySym XK_u = new XKeySym(0x0075, "u", KeySymCategory.Latin1, 'u', VirtualKey.VK_U);
	public static final XKeySym XK_v = new XKeySym(0x0076, "v", KeySymCategory.Latin1, 'v', VirtualKey.VK_V);
	public static final XKeySym XK_w = new XKeySym(0x0077, "w", KeySymCategory.Latin1, 'w', VirtualKey.VK_W);
	public static final XKeySym XK_x = new XKeySym(0x0078, "x", KeySymCategory.Latin1, 'x', VirtualKey.VK_X);
	public static final XKeySym XK_y = new XKeySym(0x0079, "y", KeySymCategory.Latin1, 'y', VirtualKey.VK_Y);
	public static final XKeySym XK_z = new XKeySym(0x007a, "z", KeySymCategory.Latin1, 'z', VirtualKey.VK_Z);
	// The five-argument XKeySym overload sets the partner and leaves the virtual key null, so
	// XK_A.unshiftedEquivalent is XK_a and XK_A.virtualKeyAndLocation is null. getByChar('A')
	// still finds XK_A through its own character.
	public static final XKeySym XK_A = new XKeySym(0x0041, "A", KeySymCategory.Latin1, 'A', XK_a);
	public static final XKeySym XK_B = new XKeySym(0x0042, "B", KeySymCategory.Latin1, 'B', XK_b);
	public static final XKeySym XK_C = new XKeySym(0x0043, "C", KeySymCategory.Latin1, 'C', XK_c);
	public static final XKeySym XK_D = new XKeySym(0x0044, "D", KeySymCategory.Latin1, 'D', XK_d);
	public static final XKeySym XK_E = new XKeySym(0x0045, "E", KeySymCategory.Latin1, 'E', XK_e);
	public static final XKeySym XK_F = new XKeySym(0x0046, "F", KeySymCategory.Latin1, 'F', XK_f);
	public static final XKeySym XK_G = new XKeySym(0x0047, "G", KeySymCategory.Latin1, 'G', XK_g);
	public static final XKeySym XK_H = new XKeySym(0x0048, "H", KeySymCategory.Latin1, 'H', XK_h);
	public static final XKeySym XK_I = new XKeySym(0x0049, "I", KeySymCategory.Latin1, 'I', XK_i);
	public static final XKeySym XK_J = new XKeySym(0x004a, "J", KeySymCategory.Latin1, 'J', XK_j);
	public static final XKeySym XK_K = new XKeySym(0x004b, "K", KeySymCategory.Latin1, 'K', XK_k);
	public static final XKeySym XK_L = new XKeySym(0x004c, "L", KeySymCategory.Latin1, 'L', XK_l);
	public static final XKeySym XK_M = new XKeySym(0x004d, "M", KeySymCategory.Latin1, 'M', XK_m);
	public static final XKeySym XK_N = new XKeySym(0x004e, "N", KeySymCategory.Latin1, 'N', XK_n);
	public static final XKeySym XK_O = new XKeySym(0x004f, "O", KeySymCategory.Latin1, 'O', XK_o);
	public static final XKeySym XK_P = new XKeySym(0x0050, "P", KeySymCategory.Latin1, 'P', XK_p);
	public static final XKeySym XK_Q = new XKeySym(0x0051, "Q", KeySymCategory.Latin1, 'Q', XK_q);
	public static final XKeySym XK_R = new XKeySym(0x0052, "R", KeySymCategory.Latin1, 'R', XK_r);
	public static final XKeySym XK_S = new XKeySym(0x0053, "S", KeySymCategory.Latin1, 'S', XK_s);
	public static final XKeySym XK_T = new XKeySym(0x0054, "T", KeySymCategory.Latin1, 'T', XK_t);
	public static final XKeySym XK_U = new XKeySym(0x0055, "U", KeySymCategory.Latin1, 'U', XK_u);
	public static final XKeySym XK_V = new XKeySym(0x0056, "V", KeySymCategory.Latin1, 'V', XK_v);
	public static final XKeySym XK_W = new XKeySym(0x0057, "W", KeySymCategory.Latin1, 'W', XK_w);
	public static final XKeySym XK_X = new XKeySym(0x0058, "X", KeySymCategory.Latin1, 'X', XK_x);
	public static final XKeySym XK_Y = new XKeySym(0x0059, "Y", KeySymCategory.Latin1, 'Y', XK_y);
	public static final XKeySym XK_Z = new XKeySym(0x005a, "Z", KeySymCategory.Latin1, 'Z', XK_z);
	// Shifted punctuation names the main-row key it shares with: XK_1 for '!', XK_3 for '#', and
	// so on, as on a US layout. The pairing is fixed in these static fields and does not change
	// with any keyboard layout in use at run time.
	public static final XKeySym XK_exclam = new XKeySym(0x0021, "exclam", KeySymCategory.Latin1, '!', XK_1);
	// Given only a character, so it has neither a partner nor a virtual key. It has to come before
	// XK_quotedbl, which names it as partner.
	public static final XKeySym XK_apostrophe = new XKeySym(0x0027, "apostrophe", KeySymCategory.Latin1, '\'');
	public static final XKeySym XK_quotedbl = new XKeySym(0x0022, "quotedbl", KeySymCategory.Latin1, '"', XK_apostrophe);
	public static final XKeySym XK_numbersign = new XKeySym(0x0023, "numbersign", KeySymCategory.Latin1, '#', XK_3);
	public static final XKeySym XK_dollar = new XKeySym(0x0024, "dollar", KeySymCategory.Latin1, '$', XK_4);
	public static final XKeySym XK_percent = new XKeySym(0x0025, "percent", KeySymCategory.Latin1, '%', XK_5);
	public static final XKeySym XK_ampersand = new XKeySym(0x0026, "ampersand", KeySymCategory.Latin1, '&', XK_7);
	public static final XKeySym XK_parenleft = new XKeySym(0x0028, "parenleft", KeySymCategory.Latin1, '(', XK_9);
	public static final XKeySym XK_parenright = new XKeySym(0x0029, "parenright", KeySymCategory.Latin1, ')', XK_0);
	public static final XKeySym XK_asterisk = new XKeySym(0x002a, "asterisk", KeySymCategory.Latin1, '*', XK_8);
	// Declared ahead of XK_plus so that XK_plus can name it. It takes VK_EQUALS at the standard
	// location, while XK_KP_Equal holds the same VirtualKey at the numeric pad.
	public static final XKeySym XK_equal = new XKeySym(0x003d, "equal", KeySymCategory.Latin1, '=', VirtualKey.VK_EQUALS);
	public static final XKeySym XK_plus = new XKeySym(0x002b, "plus", KeySymCategory.Latin1, '+', XK_equal);
	// XK_comma, XK_minus, XK_period, XK_slash and XK_semicolon carry virtual keys. They are
	// declared before the shifted forms (XK_less, XK_underscore, XK_greater, XK_question,
	// XK_colon) that point back to them.
	public static final XKeySym XK_comma = new XKeySym(0x002c, "comma", KeySymCategory.Latin1, ',', VirtualKey.VK_COMMA);
	public static final XKeySym XK_minus = new XKeySym(0x002d, "minus", KeySymCategory.Latin1, '-', VirtualKey.VK_MINUS);
	public static final XKeySym XK_period = new XKeySym(0x002e, "period", KeySymCategory.Latin1, '.', VirtualKey.VK_PERIOD);
	public static final XKeySym XK_slash = new XKeySym(0x002f, "slash", KeySymCategory.Latin1, '/', VirtualKey.VK_SLASH);
	public static final XKeySym XK_semicolon = new XKeySym(0x003b, "semicolon", KeySymCategory.Latin1, ';', VirtualKey.VK_SEMICOLON);
	public static final XKeySym XK_colon = new XKeySym(0x003a, "colon", KeySymCategory.Latin1, ':', XK_semicolon);
	public static final XKeySym XK_less = new XKeySym(0x003c, "less", KeySymCategory.Latin1, '<', XK_comma);
	public static final XKeySym XK_greater = new XKeySym(0x003e, "greater", KeySymCategory.Latin1, '>', XK_period);
	public static final XKeySym XK_question = new XKeySym(0x003f, "question", KeySymCategory.Latin1, '?', XK_slash);
	// '@' pairs with XK_2 and, further down, '^' pairs with XK_6, so the partner is the digit on
	// the same key, not a punctuation constant.
	public static final XKeySym XK_at = new XKeySym(0x0040, "at", KeySymCategory.Latin1, '@', XK_2);
	public static final XKeySym XK_bracketleft = new XKeySym(0x005b, "bracketleft", KeySymCategory.Latin1, '[', VirtualKey.VK_OPEN_BRACKET);
	// The escaped literal '\\' is a single backslash character. XK_bar names this constant as its
	// partner.
	public static final XKeySym XK_backslash = new XKeySym(0x005c, "backslash", KeySymCategory.Latin1, '\\', VirtualKey.VK_BACK_SLASH);
	public static final XKeySym XK_bracketright = new XKeySym(0x005d, "bracketright", KeySymCategory.Latin1, ']', VirtualKey.VK_CLOSE_BRACKET);
	public static final XKeySym XK_asciicircum = new XKeySym(0x005e, "asciicircum", KeySymCategory.Latin1, '^', XK_6);
	public static final XKeySym XK_underscore = new XKeySym(0x005f, "underscore", KeySymCategory.Latin1, '_', XK_minus);
	// Bound to VK_BACK_QUOTE. XK_asciitilde names it as partner, so the two share one virtual-key
	// entry through this constant only.
	public static final XKeySym XK_grave = new XKeySym(0x0060, "grave", KeySymCategory.Latin1, '`', VirtualKey.VK_BACK_QUOTE);
	public static final XKeySym XK_braceleft = new XKeySym(0x007b, "braceleft", KeySymCategory.Latin1, '{', XK_bracketleft);
	public static final XKeySym XK_bar = new XKeySym(0x007c, "bar", KeySymCategory.Latin1, '|', XK_backslash);
	public static final XKeySym XK_braceright = new XKeySym(0x007d, "braceright", KeySymCategory.Latin1, '}', XK_bracketright);
	public static final XKeySym XK_asciitilde = new XKeySym(0x007e, "asciitilde", KeySymCategory.Latin1, '~', XK_grave);
	// From here on, the Latin-1 constants pass a char cast from an int, and each cast operand
	// equals the keysym value, so get(0x00a0) and getByChar((char) 0x00a0) both return
	// XK_nobreakspace. These constants carry no virtual key and no partner.
	public static final XKeySym XK_nobreakspace = new XKeySym(0x00a0, "nobreakspace", KeySymCategory.Latin1, (char) 0x00a0);
	public static final XKeySym XK_exclamdown = new XKeySym(0x00a1, "exclamdown", KeySymCategory.Latin1, (char) 0x00a1);
	public static final XKeySym XK_cent = new XKeySym(0x00a2, "cent", KeySymCategory.Latin1, (char) 0x00a2);
	public static final XKeySym XK_sterling = new XKeySym(0x00a3, "sterling", KeySymCategory.Latin1, (char) 0x00a3);
	public static final XKeySym XK_currency = new XKeySym(0x00a4, "currency", KeySymCategory.Latin1, (char) 0x00a4);
	public static final XKeySym XK_yen = new XKeySym(0x00a5, "yen", KeySymCategory.Latin1, (char) 0x00a5);
	public static final XKeySym XK_brokenbar = new XKeySym(0x00a6, "brokenbar", KeySymCategory.Latin1, (char) 0x00a6);
	public static final XKeySym XK_section = new XKeySym(0x00a7, "section", KeySymCategory.Latin1, (char) 0x00a7);
	public static final XKeySym XK_diaeresis = new XKeySym(0x00a8, "diaeresis", KeySymCategory.Latin1, (char) 0x00a8);
	public static final XKeySym XK_copyright = new XKeySym(0x00a9, "copyright", KeySymCategory.Latin1, (char) 0x00a9);
	public static final XKeySym XK_ordfeminine = new XKeySym(0x00aa, "ordfeminine", KeySymCategory.Latin1, (char) 0x00aa);
	public static final XKeySym XK_guillemotleft = new XKeySym(0x00ab, "guillemotleft", KeySymCategory.Latin1, (char) 0x00ab);
	public static final XKeySym XK_notsign = new XKeySym(0x00ac, "notsign", KeySymCategory.Latin1, (char) 0x00ac);
	public static final XKeySym XK_hyphen = new XKeySym(0x00ad, "hyphen", KeySymCategory.Latin1, (char) 0x00ad);
	public static final XKeySym XK_registered = new XKeySym(0x00ae, "registered", KeySymCategory.Latin1, (char) 0x00ae);
	public static final XKeySym XK_macron = new XKeySym(0x00af, "macron", KeySymCategory.Latin1, (char) 0x00af);
	public static final XKeySym XK_degree = new XKeySym(0x00b0, "degree", KeySymCategory.Latin1, (char) 0x00b0);
	public static final XKeySym XK_plusminus = new XKeySym(0x00b1, "plusminus", KeySymCategory.Latin1, (char) 0x00b1);
	public static final XKeySym XK_twosuperior = new XKeySym(0x00b2, "twosuperior", KeySymCategory.Latin1, (char) 0x00b2);
	public static final XKeySym XK_threesuperior = new XKeySym(0x00b3, "threesuperior", KeySymCategory.Latin1, (char) 0x00b3);
	public static final XKeySym XK_acute = new XKeySym(0x00b4, "acute", KeySymCategory.Latin1, (char) 0x00b4);
	public static final XKeySym XK_mu = new XKeySym(0x00b5, "mu", KeySymCategory.Latin1, (char) 0x00b5);
	public static final XKeySym XK_paragraph = new XKeySym(0x00b6, "paragraph", KeySymCategory.Latin1, (char) 0x00b6);
	public static final XKeySym XK_periodcentered = new XKeySym(0x00b7, "periodcentered", KeySymCategory.Latin1, (char) 0x00b7);
	public static final XKeySym XK_cedilla = new XKeySym(0x00b8, "cedilla", KeySymCategory.Latin1, (char) 0x00b8);
	public static final XKeySym XK_onesuperior = new XKeySym(0x00b9, "onesuperior", KeySymCategory.Latin1, (char) 0x00b9);
	public static final XKeySym XK_masculine = new XKeySym(0x00ba, "masculine", KeySymCategory.Latin1, (char) 0x00ba);
	public static final XKeySym XK_guillemotright = new XKeySym(0x00bb, "guillemotright", KeySymCategory.Latin1, (char) 0x00bb);
	public static final XKeySym XK_onequarter = new XKeySym(0x00bc, "onequarter", KeySymCategory.Latin1, (char) 0x00bc);
	public static final XKeySym XK_onehalf = new XKeySym(0x00bd, "onehalf", KeySymCategory.Latin1, (char) 0x00bd);
	public static final XKeySym XK_threequarters = new XKeySym(0x00be, "threequarters", KeySymCategory.Latin1, (char) 0x00be);
	public static final XKeySym XK_questiondown = new XKeySym(0x00bf, "questiondown", KeySymCategory.Latin1, (char) 0x00bf);
	// The lowercase accented letters are declared before their uppercase forms, because those name
	// them as partners by simple name.
	public static final XKeySym XK_agrave = new XKeySym(0x00e0, "agrave", KeySymCategory.Latin1, (char) 0x00e0);
	public static final XKeySym XK_aacute = new XKeySym(0x00e1, "aacute", KeySymCategory.Latin1, (char) 0x00e1);
	public static final XKeySym XK_acircumflex = new XKeySym(0x00e2, "acircumflex", KeySymCategory.Latin1, (char) 0x00e2);
	public static final XKeySym XK_atilde = new XKeySym(0x00e3, "atilde", KeySymCategory.Latin1, (char) 0x00e3);
	public static final XKeySym XK_adiaeresis = new XKeySym(0x00e4, "adiaeresis", KeySymCategory.Latin1, (char) 0x00e4);
	public static final XKeySym XK_aring = new XKeySym(0x00e5, "aring", KeySymCategory.Latin1, (char) 0x00e5);
	public static final XKeySym XK_ae = new XKeySym(0x00e6, "ae", KeySymCategory.Latin1, (char) 0x00e6);
	public static final XKeySym XK_ccedilla = new XKeySym(0x00e7, "ccedilla", KeySymCategory.Latin1, (char) 0x00e7);
	public static final XKeySym XK_egrave = new XKeySym(0x00e8, "egrave", KeySymCategory.Latin1, (char) 0x00e8);
	public static final XKeySym XK_eacute = new XKeySym(0x00e9, "eacute", KeySymCategory.Latin1, (char) 0x00e9);
	public static final XKeySym XK_ecircumflex = new XKeySym(0x00ea, "ecircumflex", KeySymCategory.Latin1, (char) 0x00ea);
	public static final XKeySym XK_ediaeresis = new XKeySym(0x00eb, "ediaeresis", KeySymCategory.Latin1, (char) 0x00eb);
	public static final XKeySym XK_igrave = new XKeySym(0x00ec, "igrave", KeySymCategory.Latin1, (char) 0x00ec);
	public static final XKeySym XK_iacute = new XKeySym(0x00ed, "iacute", KeySymCategory.Latin1, (char) 0x00ed);
	public static final XKeySym XK_icircumflex = new XKeySym(0x00ee, "icircumflex", KeySymCategory.Latin1, (char) 0x00ee);
	public static final XKeySym XK_idiaeresis = new XKeySym(0x00ef, "idiaeresis", KeySymCategory.Latin1, (char) 0x00ef);
	public static final XKeySym XK_eth = new XKeySym(0x00f0, "eth", KeySymCategory.Latin1, (char) 0x00f0);
	public static final XKeySym XK_ntilde = new XKeySym(0x00f1, "ntilde", KeySymCategory.Latin1, (char) 0x00f1);
	public static final XKeySym XK_ograve = new XKeySym(0x00f2, "ograve", KeySymCategory.Latin1, (char) 0x00f2);
	public static final XKeySym XK_oacute = new XKeySym(0x00f3, "oacute", KeySymCategory.Latin1, (char) 0x00f3);
	public static final XKeySym XK_ocircumflex = new XKeySym(0x00f4, "ocircumflex", KeySymCategory.Latin1, (char) 0x00f4);
	public static final XKeySym XK_otilde = new XKeySym(0x00f5, "otilde", KeySymCategory.Latin1, (char) 0x00f5);
	public static final XKeySym XK_odiaeresis = new XKeySym(0x00f6, "odiaeresis", KeySymCategory.Latin1, (char) 0x00f6);
	// Named later as the partner of XK_multiply.
	public static final XKeySym XK_division = new XKeySym(0x00f7, "division", KeySymCategory.Latin1, (char) 0x00f7);
	public static final XKeySym XK_oslash = new XKeySym(0x00f8, "oslash", KeySymCategory.Latin1, (char) 0x00f8);
	public static final XKeySym XK_ugrave = new XKeySym(0x00f9, "ugrave", KeySymCategory.Latin1, (char) 0x00f9);
	public static final XKeySym XK_uacute = new XKeySym(0x00fa, "uacute", KeySymCategory.Latin1, (char) 0x00fa);
	public static final XKeySym XK_ucircumflex = new XKeySym(0x00fb, "ucircumflex", KeySymCategory.Latin1, (char) 0x00fb);
	public static final XKeySym XK_udiaeresis = new XKeySym(0x00fc, "udiaeresis", KeySymCategory.Latin1, (char) 0x00fc);
	public static final XKeySym XK_yacute = new XKeySym(0x00fd, "yacute", KeySymCategory.Latin1, (char) 0x00fd);
	public static final XKeySym XK_thorn = new XKeySym(0x00fe, "thorn", KeySymCategory.Latin1, (char) 0x00fe);
    /**
     * Declared ahead of the Latin 9 block because XK_Ydiaeresis in that block names it as its
     * lowercase partner through XKeySym.XK_ydiaeresis. Placed after it, it would still
     * compile but would hand that constructor null. Its category stays Latin1 even though its
     * uppercase form is Latin9.
     */
    public static final XKeySym XK_ydiaeresis   = new XKeySym(0x00ff, "ydiaeresis", KeySymCategory.Latin1, 'ÿ');
	public static final XKeySym XK_Agrave = new XKeySym(0x00c0, "Agrave", KeySymCategory.Latin1, (char) 0x00c0, XK_agrave);




    public static final XKeySym XK_Aacute = new XKeySym(0x00c1, "Aacute", KeySymCategory.Latin1, '\u00c1', XK_aacute);
    public static final XKeySym XK_Acircumflex = new XKeySym(0x00c2, "Acircumflex", KeySymCategory.Latin1, '\u00c2', XK_acircumflex);
    public static final XKeySym XK_Atilde = new XKeySym(0x00c3, "Atilde", KeySymCategory.Latin1, '\u00c3', XK_atilde);
    public static final XKeySym XK_Adiaeresis = new XKeySym(0x00c4, "Adiaeresis", KeySymCategory.Latin1, '\u00c4', XK_adiaeresis);
    public static final XKeySym XK_Aring = new XKeySym(0x00c5, "Aring", KeySymCategory.Latin1, '\u00c5', XK_aring);
    public static final XKeySym XK_AE = new XKeySym(0x00c6, "AE", KeySymCategory.Latin1, '\u00c6', XK_ae);
    public static final XKeySym XK_Ccedilla = new XKeySym(0x00c7, "Ccedilla", KeySymCategory.Latin1, '\u00c7', XK_ccedilla);
    public static final XKeySym XK_Egrave = new XKeySym(0x00c8, "Egrave", KeySymCategory.Latin1, '\u00c8', XK_egrave);
    public static final XKeySym XK_Eacute = new XKeySym(0x00c9, "Eacute", KeySymCategory.Latin1, '\u00c9', XK_eacute);
    public static final XKeySym XK_Ecircumflex = new XKeySym(0x00ca, "Ecircumflex", KeySymCategory.Latin1, '\u00ca', XK_ecircumflex);
    public static final XKeySym XK_Ediaeresis = new XKeySym(0x00cb, "Ediaeresis", KeySymCategory.Latin1, '\u00cb', XK_ediaeresis);
    public static final XKeySym XK_Igrave = new XKeySym(0x00cc, "Igrave", KeySymCategory.Latin1, '\u00cc', XK_igrave);
    public static final XKeySym XK_Iacute = new XKeySym(0x00cd, "Iacute", KeySymCategory.Latin1, '\u00cd', XK_iacute);
    public static final XKeySym XK_Icircumflex = new XKeySym(0x00ce, "Icircumflex", KeySymCategory.Latin1, '\u00ce', XK_icircumflex);
    // The partner reference works only because XK_idiaeresis is declared in the lowercase run
    // above; moving this line above it is a compile-time error.
    public static final XKeySym XK_Idiaeresis = new XKeySym(0x00cf, "Idiaeresis", KeySymCategory.Latin1, '\u00cf', XK_idiaeresis);
    public static final XKeySym XK_ETH = new XKeySym(0x00d0, "ETH", KeySymCategory.Latin1, '\u00d0', XK_eth);
    public static final XKeySym XK_Ntilde = new XKeySym(0x00d1, "Ntilde", KeySymCategory.Latin1, '\u00d1', XK_ntilde);
    public static final XKeySym XK_Ograve = new XKeySym(0x00d2, "Ograve", KeySymCategory.Latin1, '\u00d2', XK_ograve);
    public static final XKeySym XK_Oacute = new XKeySym(0x00d3, "Oacute", KeySymCategory.Latin1, '\u00d3', XK_oacute);
    public static final XKeySym XK_Ocircumflex = new XKeySym(0x00d4, "Ocircumflex", KeySymCategory.Latin1, '\u00d4', XK_ocircumflex);
    public static final XKeySym XK_Otilde = new XKeySym(0x00d5, "Otilde", KeySymCategory.Latin1, '\u00d5', XK_otilde);
    public static final XKeySym XK_Odiaeresis = new XKeySym(0x00d6, "Odiaeresis", KeySymCategory.Latin1, '\u00d6', XK_odiaeresis);
    // The partner here is XK_division. unshiftedEquivalent stores whatever XKeySym the declaration
    // passes, with no check that it is a letter.
    public static final XKeySym XK_multiply = new XKeySym(0x00d7, "multiply", KeySymCategory.Latin1, '\u00d7', XK_division);
    // The names differ (Ooblique, oslash), but the pairing is by object reference, so name lookups
    // for either are unaffected.
    public static final XKeySym XK_Ooblique = new XKeySym(0x00d8, "Ooblique", KeySymCategory.Latin1, '\u00d8', XK_oslash);
    public static final XKeySym XK_Ugrave = new XKeySym(0x00d9, "Ugrave", KeySymCategory.Latin1, '\u00d9', XK_ugrave);
    public static final XKeySym XK_Uacute = new XKeySym(0x00da, "Uacute", KeySymCategory.Latin1, '\u00da', XK_uacute);
    public static final XKeySym XK_Ucircumflex = new XKeySym(0x00db, "Ucircumflex", KeySymCategory.Latin1, '\u00db', XK_ucircumflex);
    public static final XKeySym XK_Udiaeresis = new XKeySym(0x00dc, "Udiaeresis", KeySymCategory.Latin1, '\u00dc', XK_udiaeresis);
    public static final XKeySym XK_Yacute = new XKeySym(0x00dd, "Yacute", KeySymCategory.Latin1, '\u00dd', XK_yacute);
    public static final XKeySym XK_THORN = new XKeySym(0x00de, "THORN", KeySymCategory.Latin1, '\u00de', XK_thorn);
    // Uses the character-only overload, so it has no partner of its own and no uppercase constant
    // points to it.
    public static final XKeySym XK_ssharp = new XKeySym(0x00df, "ssharp", KeySymCategory.Latin1, '\u00df');

    // Latin 2

    public static final XKeySym XK_aogonek = new XKeySym(0x01b1, "aogonek", KeySymCategory.Latin2, '\u0105');
    public static final XKeySym XK_Aogonek = new XKeySym(0x01a1, "Aogonek", KeySymCategory.Latin2, '\u0104', XK_aogonek);
    // Spacing accent characters such as breve, ogonek and caron have no partner and no virtual
    // key, so only name, value and character lead to them.
    public static final XKeySym XK_breve = new XKeySym(0x01a2, "breve", KeySymCategory.Latin2, '\u02d8');
    // In this first Latin-2 run each lowercase letter sits directly above the uppercase letter
    // that points to it, and the uppercase value is 0x10 lower (0x01a3 against 0x01b3 for the
    // stroke pair).
    public static final XKeySym XK_lstroke = new XKeySym(0x01b3, "lstroke", KeySymCategory.Latin2, '\u0142');
    public static final XKeySym XK_Lstroke = new XKeySym(0x01a3, "Lstroke", KeySymCategory.Latin2, '\u0141', XK_lstroke);
    public static final XKeySym XK_lcaron = new XKeySym(0x01b5, "lcaron", KeySymCategory.Latin2, '\u013e');
    public static final XKeySym XK_Lcaron = new XKeySym(0x01a5, "Lcaron", KeySymCategory.Latin2, '\u013d', XK_lcaron);
    public static final XKeySym XK_sacute = new XKeySym(0x01b6, "sacute", KeySymCategory.Latin2, '\u015b');
    public static final XKeySym XK_Sacute = new XKeySym(0x01a6, "Sacute", KeySymCategory.Latin2, '\u015a', XK_sacute);
    public static final XKeySym XK_scaron = new XKeySym(0x01b9, "scaron", KeySymCategory.Latin2, '\u0161');
    public static final XKeySym XK_Scaron = new XKeySym(0x01a9, "Scaron", KeySymCategory.Latin2, '\u0160', XK_scaron);
    public static final XKeySym XK_scedilla = new XKeySym(0x01ba, "scedilla", KeySymCategory.Latin2, '\u015f');
    public static final XKeySym XK_Scedilla = new XKeySym(0x01aa, "Scedilla", KeySymCategory.Latin2, '\u015e', XK_scedilla);
    public static final XKeySym XK_tcaron = new XKeySym(0x01bb, "tcaron", KeySymCategory.Latin2, '\u0165');
    public static final XKeySym XK_Tcaron = new XKeySym(0x01ab, "Tcaron", KeySymCategory.Latin2, '\u0164', XK_tcaron);
    public static final XKeySym XK_zacute = new XKeySym(0x01bc, "zacute", KeySymCategory.Latin2, '\u017a');
    public static final XKeySym XK_Zacute = new XKeySym(0x01ac, "Zacute", KeySymCategory.Latin2, '\u0179', XK_zacute);
    public static final XKeySym XK_zcaron = new XKeySym(0x01be, "zcaron", KeySymCategory.Latin2, '\u017e');
    public static final XKeySym XK_Zcaron = new XKeySym(0x01ae, "Zcaron", KeySymCategory.Latin2, '\u017d', XK_zcaron);
    public static final XKeySym XK_zabovedot = new XKeySym(0x01bf, "zabovedot", KeySymCategory.Latin2, '\u017c');
    public static final XKeySym XK_Zabovedot = new XKeySym(0x01af, "Zabovedot", KeySymCategory.Latin2, '\u017b', XK_zabovedot);

    public static final XKeySym XK_ogonek = new XKeySym(0x01b2, "ogonek", KeySymCategory.Latin2, '\u02db');
    public static final XKeySym XK_caron = new XKeySym(0x01b7, "caron", KeySymCategory.Latin2, '\u02c7');
    public static final XKeySym XK_doubleacute = new XKeySym(0x01bd, "doubleacute", KeySymCategory.Latin2, '\u02dd');

    // From here the lowercase letters of this block are declared as a group, and their uppercase
    // forms follow from XK_Racute on. Here each uppercase value is the lowercase value minus 0x20,
    // for example 0x01c0 against 0x01e0.
    public static final XKeySym XK_racute = new XKeySym(0x01e0, "racute", KeySymCategory.Latin2, '\u0155');

    public static final XKeySym XK_abreve = new XKeySym(0x01e3, "abreve", KeySymCategory.Latin2, '\u0103');

    public static final XKeySym XK_lacute = new XKeySym(0x01e5, "lacute", KeySymCategory.Latin2, '\u013a');

    public static final XKeySym XK_cacute = new XKeySym(0x01e6, "cacute", KeySymCategory.Latin2, '\u0107');

    public static final XKeySym XK_ccaron = new XKeySym(0x01e8, "ccaron", KeySymCategory.Latin2, '\u010d');

    public static final XKeySym XK_eogonek = new XKeySym(0x01ea, "eogonek", KeySymCategory.Latin2, '\u0119');

    public static final XKeySym XK_ecaron = new XKeySym(0x01ec, "ecaron", KeySymCategory.Latin2, '\u011b');

    public static final XKeySym XK_dcaron = new XKeySym(0x01ef, "dcaron", KeySymCategory.Latin2, '\u010f');
    public static final XKeySym XK_dstroke = new XKeySym(0x01f0, "dstroke", KeySymCategory.Latin2, '\u0111');

    public static final XKeySym XK_nacute = new XKeySym(0x01f1, "nacute", KeySymCategory.Latin2, '\u0144');

    public static final XKeySym XK_ncaron = new XKeySym(0x01f2, "ncaron", KeySymCategory.Latin2, '\u0148');

    public static final XKeySym XK_odoubleacute = new XKeySym(0x01f5, "odoubleacute", KeySymCategory.Latin2, '\u0151');

    public static final XKeySym XK_rcaron = new XKeySym(0x01f8, "rcaron", KeySymCategory.Latin2, '\u0159');
    public static final XKeySym XK_uring = new XKeySym(0x01f9, "uring", KeySymCategory.Latin2, '\u016f');
    public static final XKeySym XK_udoubleacute = new XKeySym(0x01fb, "udoubleacute", KeySymCategory.Latin2, '\u0171');

    public static final XKeySym XK_tcedilla = new XKeySym(0x01fe, "tcedilla", KeySymCategory.Latin2, '\u0163');
    public static final XKeySym XK_abovedot = new XKeySym(0x01ff, "abovedot", KeySymCategory.Latin2, '\u02d9');


    public static final XKeySym XK_Racute = new XKeySym(0x01c0, "Racute", KeySymCategory.Latin2, '\u0154', XK_racute);
    public static final XKeySym XK_Abreve = new XKeySym(0x01c3, "Abreve", KeySymCategory.Latin2, '\u0102', XK_abreve);
    public static final XKeySym XK_Lacute = new XKeySym(0x01c5, "Lacute", KeySymCategory.Latin2, '\u0139', XK_lacute);
    public static final XKeySym XK_Cacute = new XKeySym(0x01c6, "Cacute", KeySymCategory.Latin2, '\u0106', XK_cacute);
    public static final XKeySym XK_Ccaron = new XKeySym(0x01c8, "Ccaron", KeySymCategory.Latin2, '\u010c', XK_ccaron);
    public static final XKeySym XK_Eogonek = new XKeySym(0x01ca, "Eogonek", KeySymCategory.Latin2, '\u0118', XK_eogonek);
    public static final XKeySym XK_Ecaron = new XKeySym(0x01cc, "Ecaron", KeySymCategory.Latin2, '\u011a', XK_ecaron);
    public static final XKeySym XK_Dcaron = new XKeySym(0x01cf, "Dcaron", KeySymCategory.Latin2, '\u010e', XK_dcaron);
    public static final XKeySym XK_Dstroke = new XKeySym(0x01d0, "Dstroke", KeySymCategory.Latin2, '\u0110', XK_dstroke);
    public static final XKeySym XK_Nacute = new XKeySym(0x01d1, "Nacute", KeySymCategory.Latin2, '\u0143', XK_nacute);
    public static final XKeySym XK_Ncaron = new XKeySym(0x01d2, "Ncaron", KeySymCategory.Latin2, '\u0147', XK_ncaron);
    public static final XKeySym XK_Odoubleacute = new XKeySym(0x01d5, "Odoubleacute", KeySymCategory.Latin2, '\u0150', XK_odoubleacute);
    public static final XKeySym XK_Rcaron = new XKeySym(0x01d8, "Rcaron", KeySymCategory.Latin2, '\u0158', XK_rcaron);
    public static final XKeySym XK_Uring = new XKeySym(0x01d9, "Uring", KeySymCategory.Latin2, '\u016e', XK_uring);
    public static final XKeySym XK_Udoubleacute = new XKeySym(0x01db, "Udoubleacute", KeySymCategory.Latin2, '\u0170', XK_udoubleacute);
    public static final XKeySym XK_Tcedilla = new XKeySym(0x01de, "Tcedilla", KeySymCategory.Latin2, '\u0162', XK_tcedilla);


    // Latin 3

    public static final XKeySym XK_hstroke = new XKeySym(0x02b1, "hstroke", KeySymCategory.Latin3, '\u0127');

    public static final XKeySym XK_hcircumflex = new XKeySym(0x02b6, "hcircumflex", KeySymCategory.Latin3, '\u0125');

    // Serves as the partner of XK_Iabovedot below, so XK_Iabovedot.unshiftedEquivalent yields this
    // dotless letter rather than XK_i.
    public static final XKeySym XK_idotless = new XKeySym(0x02b9, "idotless", KeySymCategory.Latin3, '\u0131');

    public static final XKeySym XK_gbreve = new XKeySym(0x02bb, "gbreve", KeySymCategory.Latin3, '\u011f');

    public static final XKeySym XK_jcircumflex = new XKeySym(0x02bc, "jcircumflex", KeySymCategory.Latin3, '\u0135');

    public static final XKeySym XK_cabovedot = new XKeySym(0x02e5, "cabovedot", KeySymCategory.Latin3, '\u010b');
    public static final XKeySym XK_ccircumflex = new XKeySym(0x02e6, "ccircumflex", KeySymCategory.Latin3, '\u0109');

    public static final XKeySym XK_gabovedot = new XKeySym(0x02f5, "gabovedot", KeySymCategory.Latin3, '\u0121');

    public static final XKeySym XK_gcircumflex = new XKeySym(0x02f8, "gcircumflex", KeySymCategory.Latin3, '\u011d');
    public static final XKeySym XK_ubreve = new XKeySym(0x02fd, "ubreve", KeySymCategory.Latin3, '\u016d');
    public static final XKeySym XK_scircumflex = new XKeySym(0x02fe, "scircumflex", KeySymCategory.Latin3, '\u015d');


    // Uppercase Latin-3 values sit 0x10 below their lowercase partners in the upper row (0x02a1
    // against 0x02b1) and 0x20 below in the lower row (0x02c5 for XK_Cabovedot against 0x02e5).
    public static final XKeySym XK_Hstroke = new XKeySym(0x02a1, "Hstroke", KeySymCategory.Latin3, '\u0126', XK_hstroke);
    public static final XKeySym XK_Hcircumflex = new XKeySym(0x02a6, "Hcircumflex", KeySymCategory.Latin3, '\u0124', XK_hcircumflex);
    public static final XKeySym XK_Iabovedot = new XKeySym(0x02a9, "Iabovedot", KeySymCategory.Latin3, '\u0130', XK_idotless);
    public static final XKeySym XK_Gbreve = new XKeySym(0x02ab, "Gbreve", KeySymCategory.Latin3, '\u011e', XK_gbreve);
    public static final XKeySym XK_Jcircumflex = new XKeySym(0x02ac, "Jcircumflex", KeySymCategory.Latin3, '\u0134', XK_jcircumflex);
    public static final XKeySym XK_Cabovedot = new XKeySym(0x02c5, "Cabovedot", KeySymCategory.Latin3, '\u010a', XK_cabovedot);
    public static final XKeySym XK_Ccircumflex = new XKeySym(0x02c6, "Ccircumflex", KeySymCategory.Latin3, '\u0108', XK_ccircumflex);
    public static final XKeySym XK_Gabovedot = new XKeySym(0x02d5, "Gabovedot", KeySymCategory.Latin3, '\u0120', XK_gabovedot);
    public static final XKeySym XK_Gcircumflex = new XKeySym(0x02d8, "Gcircumflex", KeySymCategory.Latin3, '\u011c', XK_gcircumflex);
    public static final XKeySym XK_Ubreve = new XKeySym(0x02dd, "Ubreve", KeySymCategory.Latin3, '\u016c', XK_ubreve);
    public static final XKeySym XK_Scircumflex = new XKeySym(0x02de, "Scircumflex", KeySymCategory.Latin3, '\u015c', XK_scircumflex);

    // Latin 4

    public static final XKeySym XK_kra = new XKeySym(0x03a2, "kra", KeySymCategory.Latin4, '\u0138');

    // Latin-4 lowercase letters begin here and continue after the block comment below. XK_Rcedilla
    // and the other uppercase forms are declared after both parts, so every partner they name is
    // already initialized.
    public static final XKeySym XK_rcedilla = new XKeySym(0x03b3, "rcedilla", KeySymCategory.Latin4, '\u0157');
    public static final XKeySym XK_itilde = new XKeySym(0x03b5, "itilde", KeySymCategory.Latin4, '\u0129');
    public static final XKeySym XK_lcedilla = new XKeySym(0x03b6, "lcedilla", KeySymCategory.Latin4, '\u013c');

    public static final XKeySym XK_emacron = new XKeySym(0x03ba, "emacron", KeySymCategory.Latin4, '\u0113');

    public static final XKeySym XK_gcedilla = new XKeySym(0x03bb, "gcedilla", KeySymCategory.Latin4, '\u0123');



    /*
     * Latin 4
     * Byte 3 = 3
     */

    public static final XKeySym XK_tslash                     = new XKeySym(0x03bc,"tslash"                    , KeySymCategory.Latin4            , 'ŧ');
    // From this block on, several characters are written as literal non-ASCII letters rather than
    // escapes. The compiler must read the source in the encoding it was saved in; otherwise these
    // char literals change or fail to compile.
    public static final XKeySym XK_Rcedilla                   = new XKeySym(0x03a3,"Rcedilla"                  , KeySymCategory.Latin4            , 'Ŗ', XK_rcedilla);
    public static final XKeySym XK_Itilde                     = new XKeySym(0x03a5,"Itilde"                    , KeySymCategory.Latin4            , 'Ĩ', XK_itilde);
    public static final XKeySym XK_Lcedilla                   = new XKeySym(0x03a6,"Lcedilla"                  , KeySymCategory.Latin4            , 'Ļ', XK_lcedilla);
    public static final XKeySym XK_Emacron                    = new XKeySym(0x03aa,"Emacron"                   , KeySymCategory.Latin4            , 'Ē', XK_emacron);
    public static final XKeySym XK_Gcedilla                   = new XKeySym(0x03ab,"Gcedilla"                  , KeySymCategory.Latin4            , 'Ģ', XK_gcedilla);
    public static final XKeySym XK_Tslash                     = new XKeySym(0x03ac,"Tslash"                    , KeySymCategory.Latin4            , 'Ŧ', XK_tslash);
    // Declared immediately before XK_ENG, whose value 0x03bd is lower than this one's 0x03bf, so
    // here the uppercase form sits 2 below rather than 0x10 or 0x20.
    public static final XKeySym XK_eng                        = new XKeySym(0x03bf,"eng"                       , KeySymCategory.Latin4            , 'ŋ');
    public static final XKeySym XK_ENG                        = new XKeySym(0x03bd,"ENG"                       , KeySymCategory.Latin4            , 'Ŋ', XK_eng);
    public static final XKeySym XK_amacron                    = new XKeySym(0x03e0,"amacron"                   , KeySymCategory.Latin4            , 'ā');
    public static final XKeySym XK_iogonek                    = new XKeySym(0x03e7,"iogonek"                   , KeySymCategory.Latin4            , 'į');
    public static final XKeySym XK_eabovedot                  = new XKeySym(0x03ec,"eabovedot"                 , KeySymCategory.Latin4            , 'ė');
    public static final XKeySym XK_imacron                    = new XKeySym(0x03ef,"imacron"                   , KeySymCategory.Latin4            , 'ī');
    public static final XKeySym XK_ncedilla                   = new XKeySym(0x03f1,"ncedilla"                  , KeySymCategory.Latin4            , 'ņ');
    public static final XKeySym XK_omacron                    = new XKeySym(0x03f2,"omacron"                   , KeySymCategory.Latin4            , 'ō');
    public static final XKeySym XK_kcedilla                   = new XKeySym(0x03f3,"kcedilla"                  , KeySymCategory.Latin4            , 'ķ');
    public static final XKeySym XK_uogonek                    = new XKeySym(0x03f9,"uogonek"                   , KeySymCategory.Latin4            , 'ų');
    public static final XKeySym XK_utilde                     = new XKeySym(0x03fd,"utilde"                    , KeySymCategory.Latin4            , 'ũ');
    public static final XKeySym XK_umacron                    = new XKeySym(0x03fe,"umacron"                   , KeySymCategory.Latin4            , 'ū');
    // The second Latin-4 uppercase group follows all the lowercase letters it names (XK_amacron
    // through XK_umacron). Each is 0x20 lower in value, for example 0x03c0 against 0x03e0.
    public static final XKeySym XK_Amacron                    = new XKeySym(0x03c0,"Amacron"                   , KeySymCategory.Latin4            , 'Ā', XK_amacron);
    public static final XKeySym XK_Iogonek                    = new XKeySym(0x03c7,"Iogonek"                   , KeySymCategory.Latin4            , 'Į', XK_iogonek);
    public static final XKeySym XK_Eabovedot                  = new XKeySym(0x03cc,"Eabovedot"                 , KeySymCategory.Latin4            , 'Ė', XK_eabovedot);
    public static final XKeySym XK_Imacron                    = new XKeySym(0x03cf,"Imacron"                   , KeySymCategory.Latin4            , 'Ī', XK_imacron);
    public static final XKeySym XK_Ncedilla                   = new XKeySym(0x03d1,"Ncedilla"                  , KeySymCategory.Latin4            , 'Ņ', XK_ncedilla);
    public static final XKeySym XK_Omacron                    = new XKeySym(0x03d2,"Omacron"                   , KeySymCategory.Latin4            , 'Ō', XK_omacron);
    public static final XKeySym XK_Kcedilla                   = new XKeySym(0x03d3,"Kcedilla"                  , KeySymCategory.Latin4            , 'Ķ', XK_kcedilla);
    public static final XKeySym XK_Uogonek                    = new XKeySym(0x03d9,"Uogonek"                   , KeySymCategory.Latin4            , 'Ų', XK_uogonek);
    public static final XKeySym XK_Utilde                     = new XKeySym(0x03dd,"Utilde"                    , KeySymCategory.Latin4            , 'Ũ', XK_utilde);
    public static final XKeySym XK_Umacron                    = new XKeySym(0x03de,"Umacron"                   , KeySymCategory.Latin4            , 'Ū', XK_umacron);

    /*
     * Latin 8
     */

    public static final XKeySym XK_babovedot                                       = new XKeySym(0x12a2, "babovedot", KeySymCategory.Latin8, '\u1e03');

    public static final XKeySym XK_Babovedot                                       = new XKeySym(0x12a1, "Babovedot", KeySymCategory.Latin8, '\u1e02', XK_babovedot);
    public static final XKeySym XK_dabovedot                                       = new XKeySym(0x12ab, "dabovedot", KeySymCategory.Latin8, '\u1e0b');
    public static final XKeySym XK_Dabovedot                                       = new XKeySym(0x12a6, "Dabovedot", KeySymCategory.Latin8, '\u1e0a', XK_dabovedot);
    public static final XKeySym XK_wgrave                                          = new XKeySym(0x12b8, "wgrave", KeySymCategory.Latin8, '\u1e81');
    public static final XKeySym XK_Wgrave                                          = new XKeySym(0x12a8, "Wgrave", KeySymCategory.Latin8, '\u1e80', XK_wgrave);
    public static final XKeySym XK_wacute                                          = new XKeySym(0x12ba, "wacute", KeySymCategory.Latin8, '\u1e83');
    public static final XKeySym XK_Wacute                                          = new XKeySym(0x12aa, "Wacute", KeySymCategory.Latin8, '\u1e82', XK_wacute);
    public static final XKeySym XK_ygrave                                          = new XKeySym(0x12bc, "ygrave", KeySymCategory.Latin8, '\u1ef3');
    public static final XKeySym XK_Ygrave                                          = new XKeySym(0x12ac, "Ygrave", KeySymCategory.Latin8, '\u1ef2', XK_ygrave);
    public static final XKeySym XK_fabovedot                                       = new XKeySym(0x12b1, "fabovedot", KeySymCategory.Latin8, '\u1e1f');
    public static final XKeySym XK_Fabovedot                                       = new XKeySym(0x12b0, "Fabovedot", KeySymCategory.Latin8, '\u1e1e', XK_fabovedot);
    public static final XKeySym XK_mabovedot                                       = new XKeySym(0x12b5, "mabovedot", KeySymCategory.Latin8, '\u1e41');
    public static final XKeySym XK_Mabovedot                                       = new XKeySym(0x12b4, "Mabovedot", KeySymCategory.Latin8, '\u1e40', XK_mabovedot);
    public static final XKeySym XK_pabovedot                                       = new XKeySym(0x12b9, "pabovedot", KeySymCategory.Latin8, '\u1e57');
    public static final XKeySym XK_Pabovedot                                       = new XKeySym(0x12b7, "Pabovedot", KeySymCategory.Latin8, '\u1e56', XK_pabovedot);
    public static final XKeySym XK_sabovedot                                       = new XKeySym(0x12bf, "sabovedot", KeySymCategory.Latin8, '\u1e61');
    public static final XKeySym XK_Sabovedot                                       = new XKeySym(0x12bb, "Sabovedot", KeySymCategory.Latin8, '\u1e60', XK_sabovedot);
    public static final XKeySym XK_wdiaeresis                                      = new XKeySym(0x12be, "wdiaeresis", KeySymCategory.Latin8, '\u1e85');
    public static final XKeySym XK_Wdiaeresis                                      = new XKeySym(0x12bd, "Wdiaeresis", KeySymCategory.Latin8, '\u1e84', XK_wdiaeresis);
    public static final XKeySym XK_wcircumflex                                     = new XKeySym(0x12f0, "wcircumflex", KeySymCategory.Latin8, '\u0175');
    public static final XKeySym XK_Wcircumflex                                     = new XKeySym(0x12d0, "Wcircumflex", KeySymCategory.Latin8, '\u0174', XK_wcircumflex);
    public static final XKeySym XK_tabovedot                                       = new XKeySym(0x12f7, "tabovedot", KeySymCategory.Latin8, '\u1e6b');
    public static final XKeySym XK_Tabovedot                                       = new XKeySym(0x12d7, "Tabovedot", KeySymCategory.Latin8, '\u1e6a', XK_tabovedot);
    public static final XKeySym XK_ycircumflex                                     = new XKeySym(0x12fe, "ycircumflex", KeySymCategory.Latin8, '\u0177');
    public static final XKeySym XK_Ycircumflex                                     = new XKeySym(0x12de, "Ycircumflex", KeySymCategory.Latin8, '\u0176', XK_ycircumflex);

    /*
     * Latin 9
     * Byte 3 = 0x13
     */

    public static final XKeySym XK_oe                                            = new XKeySym(0x13bd,"oe"                           , KeySymCategory.Latin9            , '\u0153');
    // The qualified form XKeySym.XK_oe matches the style of XK_Ydiaeresis on the next line. Since
    // XK_oe is declared above, the simple name would work as well.
    public static final XKeySym XK_OE                                            = new XKeySym(0x13bc,"OE"                           , KeySymCategory.Latin9            , '\u0152', XKeySym.XK_oe);
    public static final XKeySym XK_Ydiaeresis                                    = new XKeySym(0x13be,"Ydiaeresis"                   , KeySymCategory.Latin9            , 'Ÿ', XKeySym.XK_ydiaeresis);

    /*
     * Katakana
     */

    public static final XKeySym XK_overline                    = new XKeySym(0x047e,"overline"                   , KeySymCategory.Katakana, '\u203e');

    // No character: this three-argument constant exists for name and value lookup only, and its
    // value 0x04fe differs from XK_overline's 0x047e.
    public static final XKeySym XK_overline_fake               = new XKeySym(0x04fe,"overline_fake"                   , KeySymCategory.Katakana);
    public static final XKeySym XK_kana_fullstop               = new XKeySym(0x04a1,"kana_fullstop"                   , KeySymCategory.Katakana, '\u3002');
    public static final XKeySym XK_kana_openingbracket         = new XKeySym(0x04a2,"kana_openingbracket"             , KeySymCategory.Katakana, '\u300c');
    public static final XKeySym XK_kana_closingbracket         = new XKeySym(0x04a3,"kana_closingbracket"             , KeySymCategory.Katakana, '\u300d');
    public static final XKeySym XK_kana_comma                  = new XKeySym(0x04a4,"kana_comma"                      , KeySymCategory.Katakana, '\u3001');
    public static final XKeySym XK_kana_conjunctive            = new XKeySym(0x04a5,"kana_conjunctive"                , KeySymCategory.Katakana, '\u30fb');
    public static final XKeySym XK_kana_WO                     = new XKeySym(0x04a6,"kana_WO"                         , KeySymCategory.Katakana, '\u30f2');
    // The small kana (kana_a to kana_tsu) and the full-size kana (kana_A onward) are separate
    // constants without partner links, unlike the Latin letters.
    public static final XKeySym XK_kana_a                      = new XKeySym(0x04a7,"kana_a"                          , KeySymCategory.Katakana, '\u30a1');
    public static final XKeySym XK_kana_i                      = new XKeySym(0x04a8,"kana_i"                          , KeySymCategory.Katakana, '\u30a3');
    public static final XKeySym XK_kana_u                      = new XKeySym(0x04a9,"kana_u"                          , KeySymCategory.Katakana, '\u30a5');
    public static final XKeySym XK_kana_e                      = new XKeySym(0x04aa,"kana_e"                          , KeySymCategory.Katakana, '\u30a7');
    public static final XKeySym XK_kana_o                      = new XKeySym(0x04ab,"kana_o"                          , KeySymCategory.Katakana, '\u30a9');
    public static final XKeySym XK_kana_ya                     = new XKeySym(0x04ac,"kana_ya"                         , KeySymCategory.Katakana, '\u30e3');
    public static final XKeySym XK_kana_yu                     = new XKeySym(0x04ad,"kana_yu"                         , KeySymCategory.Katakana, '\u30e5');
    public static final XKeySym XK_kana_yo                     = new XKeySym(0x04ae,"kana_yo"                         , KeySymCategory.Katakana, '\u30e7');
    public static final XKeySym XK_kana_tsu                    = new XKeySym(0x04af,"kana_tsu"                        , KeySymCategory.Katakana, '\u30c3');
    public static final XKeySym XK_prolongedsound              = new XKeySym(0x04b0,"prolongedsound"                  , KeySymCategory.Katakana, '\u30fc');
    public static final XKeySym XK_kana_A                      = new XKeySym(0x04b1,"kana_A"                          , KeySymCategory.Katakana, '\u30a2');
    public static final XKeySym XK_kana_I                      = new XKeySym(0x04b2,"kana_I"                          , KeySymCategory.Katakana, '\u30a4');
    public static final XKeySym XK_kana_U                      = new XKeySym(0x04b3,"kana_U"                          , KeySymCategory.Katakana, '\u30a6');
    public static final XKeySym XK_kana_E                      = new XKeySym(0x04b4,"kana_E"                          , KeySymCategory.Katakana, '\u30a8');
    public static final XKeySym XK_kana_O                      = new XKeySym(0x04b5,"kana_O"                          , KeySymCategory.Katakana, '\u30aa');
    public static final XKeySym XK_kana_KA                     = new XKeySym(0x04b6,"kana_KA"                         , KeySymCategory.Katakana, '\u30ab');
    public static final XKeySym XK_kana_KI                     = new XKeySym(0x04b7,"kana_KI"                         , KeySymCategory.Katakana, '\u30ad');
    public static final XKeySym XK_kana_KU                     = new XKeySym(0x04b8,"kana_KU"                         , KeySymCategory.Katakana, '\u30af');
    public static final XKeySym XK_kana_KE                     = new XKeySym(0x04b9,"kana_KE"                         , KeySymCategory.Katakana, '\u30b1');
    public static final XKeySym XK_kana_KO                     = new XKeySym(0x04ba,"kana_KO"                         , KeySymCategory.Katakana, '\u30b3');
    public static final XKeySym XK_kana_SA                     = new XKeySym(0x04bb,"kana_SA"                         , KeySymCategory.Katakana, '\u30b5');
    public static final XKeySym XK_kana_SHI                    = new XKeySym(0x04bc,"kana_SHI"                        , KeySymCategory.Katakana, '\u30b7');
    public static final XKeySym XK_kana_SU                     = new XKeySym(0x04bd,"kana_SU"                         , KeySymCategory.Katakana, '\u30b9');
    public static final XKeySym XK_kana_SE                     = new XKeySym(0x04be,"kana_SE"                         , KeySymCategory.Katakana, '\u30bb');
    public static final XKeySym XK_kana_SO                     = new XKeySym(0x04bf,"kana_SO"                         , KeySymCategory.Katakana, '\u30bd');
    public static final XKeySym XK_kana_TA                     = new XKeySym(0x04c0,"kana_TA"                         , KeySymCategory.Katakana, '\u30bf');
    public static final XKeySym XK_kana_CHI                    = new XKeySym(0x04c1,"kana_CHI"                        , KeySymCategory.Katakana, '\u30c1');
    // The name index is case-sensitive, so kana_TSU and kana_tsu are separate keys.
    // get("kana_TSU") and get("kana_tsu") return different constants with values 0x04c2 and
    // 0x04af.
    public static final XKeySym XK_kana_TSU                    = new XKeySym(0x04c2,"kana_TSU"                        , KeySymCategory.Katakana, '\u30c4');
    public static final XKeySym XK_kana_TE                     = new XKeySym(0x04c3,"kana_TE"                         , KeySymCategory.Katakana, '\u30c6');
    public static final XKeySym XK_kana_TO                     = new XKeySym(0x04c4,"kana_TO"                         , KeySymCategory.Katakana, '\u30c8');
    public static final XKeySym XK_kana_NA                     = new XKeySym(0x04c5,"kana_NA"                         , KeySymCategory.Katakana, '\u30ca');
    public static final XKeySym XK_kana_NI                     = new XKeySym(0x04c6,"kana_NI"                         , KeySymCategory.Katakana, '\u30cb');
    public static final XKeySym XK_kana_NU                     = new XKeySym(0x04c7,"kana_NU"                         , KeySymCategory.Katakana, '\u30cc');
    public static final XKeySym XK_kana_NE                     = new XKeySym(0x04c8,"kana_NE"                         , KeySymCategory.Katakana, '\u30cd');
    public static final XKeySym XK_kana_NO                     = new XKeySym(0x04c9,"kana_NO"                         , KeySymCategory.Katakana, '\u30ce');
    public static final XKeySym XK_kana_HA                     = new XKeySym(0x04ca,"kana_HA"                         , KeySymCategory.Katakana, '\u30cf');
    public static final XKeySym XK_kana_HI                     = new XKeySym(0x04cb,"kana_HI"                         , KeySymCategory.Katakana, '\u30d2');
    public static final XKeySym XK_kana_FU                     = new XKeySym(0x04cc,"kana_FU"                         , KeySymCategory.Katakana, '\u30d5');
    public static final XKeySym XK_kana_HE                     = new XKeySym(0x04cd,"kana_HE"                         , KeySymCategory.Katakana, '\u30d8');
    public static final XKeySym XK_kana_HO                     = new XKeySym(0x04ce,"kana_HO"                         , KeySymCategory.Katakana, '\u30db');
    public static final XKeySym XK_kana_MA                     = new XKeySym(0x04cf,"kana_MA"                         , KeySymCategory.Katakana, '\u30de');
    public static final XKeySym XK_kana_MI                     = new XKeySym(0x04d0,"kana_MI"                         , KeySymCategory.Katakana, '\u30df');
    public static final XKeySym XK_kana_MU                     = new XKeySym(0x04d1,"kana_MU"                         , KeySymCategory.Katakana, '\u30e0');
    public static final XKeySym XK_kana_ME                     = new XKeySym(0x04d2,"kana_ME"                         , KeySymCategory.Katakana, '\u30e1');
    public static final XKeySym XK_kana_MO                     = new XKeySym(0x04d3,"kana_MO"                         , KeySymCategory.Katakana, '\u30e2');
    public static final XKeySym XK_kana_YA                     = new XKeySym(0x04d4,"kana_YA"                         , KeySymCategory.Katakana, '\u30e4');
    public static final XKeySym XK_kana_YU                     = new XKeySym(0x04d5,"kana_YU"                         , KeySymCategory.Katakana, '\u30e6');
    public static final XKeySym XK_kana_YO                     = new XKeySym(0x04d6,"kana_YO"                         , KeySymCategory.Katakana, '\u30e8');
    public static final XKeySym XK_kana_RA                     = new XKeySym(0x04d7,"kana_RA"                         , KeySymCategory.Katakana, '\u30e9');
    public static final XKeySym XK_kana_RI                     = new XKeySym(0x04d8,"kana_RI"                         , KeySymCategory.Katakana, '\u30ea');
    public static final XKeySym XK_kana_RU                     = new XKeySym(0x04d9,"kana_RU"                         , KeySymCategory.Katakana, '\u30eb');
    public static final XKeySym XK_kana_RE                     = new XKeySym(0x04da,"kana_RE"                         , KeySymCategory.Katakana, '\u30ec');
    public static final XKeySym XK_kana_RO                     = new XKeySym(0x04db,"kana_RO"                         , KeySymCategory.Katakana, '\u30ed');
    public static final XKeySym XK_kana_WA                     = new XKeySym(0x04dc,"kana_WA"                         , KeySymCategory.Katakana, '\u30ef');
    public static final XKeySym XK_kana_N                      = new XKeySym(0x04dd,"kana_N"                          , KeySymCategory.Katakana, '\u30f3');
    public static final XKeySym XK_voicedsound                 = new XKeySym(0x04de,"voicedsound"                     , KeySymCategory.Katakana, '\u309b');
    public static final XKeySym XK_semivoicedsound             = new XKeySym(0x04df,"semivoicedsound"                 , KeySymCategory.Katakana, '\u309c');
    // Another alias of XK_Mode_switch. Qualifying it with the class name has the same effect as
    // the simple name here, because XK_Mode_switch is already initialized.
    public static final XKeySym XK_kana_switch                 = XKeySym.XK_Mode_switch;

    // Arabic values use the 0x05 prefix. Punctuation entries precede the letters, and all of them
    // carry a character but no virtual key.
    public static final XKeySym XK_Arabic_comma           = new XKeySym(0x05ac, "Arabic_comma"          , KeySymCategory.Arabic, '\u060c');
    public static final XKeySym XK_Arabic_semicolon       = new XKeySym(0x05bb, "Arabic_semicolon"      , KeySymCategory.Arabic, '\u061b');
    public static final XKeySym XK_Arabic_question_mark   = new XKeySym(0x05bf, "Arabic_question_mark"  , KeySymCategory.Arabic, '\u061f');
    public static final XKeySym XK_Arabic_hamza           = new XKeySym(0x05c1, "Arabic_hamza"          , KeySymCategory.Arabic, '\u0621');
    public static final XKeySym XK_Arabic_maddaonalef     = new XKeySym(0x05c2, "Arabic_maddaonalef"    , KeySymCategory.Arabic, '\u0622');
    public static final XKeySym XK_Arabic_hamzaonalef     = new XKeySym(0x05c3, "Arabic_hamzaonalef"    , KeySymCategory.Arabic, '\u0623');
    public static final XKeySym XK_Arabic_hamzaonwaw      = new XKeySym(0x05c4, "Arabic_hamzaonwaw"     , KeySymCategory.Arabic, '\u0624');
    public static final XKeySym XK_Arabic_hamzaunderalef  = new XKeySym(0x05c5, "Arabic_hamzaunderalef" , KeySymCategory.Arabic, '\u0625');
    public static final XKeySym XK_Arabic_hamzaonyeh      = new XKeySym(0x05c6, "Arabic_hamzaonyeh"     , KeySymCategory.Arabic, '\u0626');
    public static final XKeySym XK_Arabic_alef            = new XKeySym(0x05c7, "Arabic_alef"           , KeySymCategory.Arabic, '\u0627');
    public static final XKeySym XK_Arabic_beh             = new XKeySym(0x05c8, "Arabic_beh"            , KeySymCategory.Arabic, '\u0628');
    public static final XKeySym XK_Arabic_tehmarbuta      = new XKeySym(0x05c9, "Arabic_tehmarbuta"     , KeySymCategory.Arabic, '\u0629');
    public static final XKeySym XK_Arabic_teh             = new XKeySym(0x05ca, "Arabic_teh"            , KeySymCategory.Arabic, '\u062a');
    public static final XKeySym XK_Arabic_theh            = new XKeySym(0x05cb, "Arabic_theh"           , KeySymCategory.Arabic, '\u062b');
    public static final XKeySym XK_Arabic_jeem            = new XKeySym(0x05cc, "Arabic_jeem"           , KeySymCategory.Arabic, '\u062c');

	
	
	
	/*
	 * ISO 9995 Arabic
	 */

	public static final XKeySym XK_Arabic_hah = new XKeySym( 0x5cd, "Arabic_hah", KeySymCategory.Arabic, '\u062D' ); // U+062D ARABIC LETTER HAH
	// Written 0x5ce without a leading zero; that is the same int as 0x05ce, continuing directly
	// after XK_Arabic_hah.
	public static final XKeySym XK_Arabic_khah = new XKeySym( 0x5ce, "Arabic_khah", KeySymCategory.Arabic, '\u062E' ); // U+062E ARABIC LETTER KHAH
	public static final XKeySym XK_Arabic_dal = new XKeySym( 0x5cf, "Arabic_dal", KeySymCategory.Arabic, '\u062F' ); // U+062F ARABIC LETTER DAL
	public static final XKeySym XK_Arabic_thal = new XKeySym( 0x5d0, "Arabic_thal", KeySymCategory.Arabic, '\u0630' ); // U+0630 ARABIC LETTER THAL
	public static final XKeySym XK_Arabic_ra = new XKeySym( 0x5d1, "Arabic_ra", KeySymCategory.Arabic, '\u0631' ); // U+0631 ARABIC LETTER REH
	public static final XKeySym XK_Arabic_zain = new XKeySym( 0x5d2, "Arabic_zain", KeySymCategory.Arabic, '\u0632' ); // U+0632 ARABIC LETTER ZAIN
	public static final XKeySym XK_Arabic_seen = new XKeySym( 0x5d3, "Arabic_seen", KeySymCategory.Arabic, '\u0633' ); // U+0633 ARABIC LETTER SEEN
	public static final XKeySym XK_Arabic_sheen = new XKeySym( 0x5d4, "Arabic_sheen", KeySymCategory.Arabic, '\u0634' ); // U+0634 ARABIC LETTER SHEEN
	public static final XKeySym XK_Arabic_sad = new XKeySym( 0x5d5, "Arabic_sad", KeySymCategory.Arabic, '\u0635' ); // U+0635 ARABIC LETTER SAD
	public static final XKeySym XK_Arabic_dad = new XKeySym( 0x5d6, "Arabic_dad", KeySymCategory.Arabic, '\u0636' ); // U+0636 ARABIC LETTER DAD
	public static final XKeySym XK_Arabic_tah = new XKeySym( 0x5d7, "Arabic_tah", KeySymCategory.Arabic, '\u0637' ); // U+0637 ARABIC LETTER TAH
	public static final XKeySym XK_Arabic_zah = new XKeySym( 0x5d8, "Arabic_zah", KeySymCategory.Arabic, '\u0638' ); // U+0638 ARABIC LETTER ZAH
	public static final XKeySym XK_Arabic_ain = new XKeySym( 0x5d9, "Arabic_ain", KeySymCategory.Arabic, '\u0639' ); // U+0639 ARABIC LETTER AIN
	public static final XKeySym XK_Arabic_ghain = new XKeySym( 0x5da, "Arabic_ghain", KeySymCategory.Arabic, '\u063A' ); // U+063A ARABIC LETTER GHAIN
	// Values jump from 0x5da to 0x5e0 here. The maps are keyed by value, so gaps need no filler
	// entries; get(0x5db) would create a placeholder instead.
	public static final XKeySym XK_Arabic_tatweel = new XKeySym( 0x5e0, "Arabic_tatweel", KeySymCategory.Arabic, '\u0640' ); // U+0640 ARABIC TATWEEL
	public static final XKeySym XK_Arabic_feh = new XKeySym( 0x5e1, "Arabic_feh", KeySymCategory.Arabic, '\u0641' ); // U+0641 ARABIC LETTER FEH
	public static final XKeySym XK_Arabic_qaf = new XKeySym( 0x5e2, "Arabic_qaf", KeySymCategory.Arabic, '\u0642' ); // U+0642 ARABIC LETTER QAF
	public static final XKeySym XK_Arabic_kaf = new XKeySym( 0x5e3, "Arabic_kaf", KeySymCategory.Arabic, '\u0643' ); // U+0643 ARABIC LETTER KAF
	public static final XKeySym XK_Arabic_lam = new XKeySym( 0x5e4, "Arabic_lam", KeySymCategory.Arabic, '\u0644' ); // U+0644 ARABIC LETTER LAM
	public static final XKeySym XK_Arabic_meem = new XKeySym( 0x5e5, "Arabic_meem", KeySymCategory.Arabic, '\u0645' ); // U+0645 ARABIC LETTER MEEM
	public static final XKeySym XK_Arabic_noon = new XKeySym( 0x5e6, "Arabic_noon", KeySymCategory.Arabic, '\u0646' ); // U+0646 ARABIC LETTER NOON
	public static final XKeySym XK_Arabic_ha = new XKeySym( 0x5e7, "Arabic_ha", KeySymCategory.Arabic, '\u0647' ); // U+0647 ARABIC LETTER HEH
	public static final XKeySym XK_Arabic_waw = new XKeySym( 0x5e8, "Arabic_waw", KeySymCategory.Arabic, '\u0648' ); // U+0648 ARABIC LETTER WAW
	public static final XKeySym XK_Arabic_alefmaksura = new XKeySym( 0x5e9, "Arabic_alefmaksura", KeySymCategory.Arabic, '\u0649' ); // U+0649 ARABIC LETTER ALEF MAKSURA
	public static final XKeySym XK_Arabic_yeh = new XKeySym( 0x5ea, "Arabic_yeh", KeySymCategory.Arabic, '\u064A' ); // U+064A ARABIC LETTER YEH
	public static final XKeySym XK_Arabic_fathatan = new XKeySym( 0x5eb, "Arabic_fathatan", KeySymCategory.Arabic, '\u064B' ); // U+064B ARABIC FATHATAN
	public static final XKeySym XK_Arabic_dammatan = new XKeySym( 0x5ec, "Arabic_dammatan", KeySymCategory.Arabic, '\u064C' ); // U+064C ARABIC DAMMATAN
	public static final XKeySym XK_Arabic_kasratan = new XKeySym( 0x5ed, "Arabic_kasratan", KeySymCategory.Arabic, '\u064D' ); // U+064D ARABIC KASRATAN
	public static final XKeySym XK_Arabic_fatha = new XKeySym( 0x5ee, "Arabic_fatha", KeySymCategory.Arabic, '\u064E' ); // U+064E ARABIC FATHA
	public static final XKeySym XK_Arabic_damma = new XKeySym( 0x5ef, "Arabic_damma", KeySymCategory.Arabic, '\u064F' ); // U+064F ARABIC DAMMA
	public static final XKeySym XK_Arabic_kasra = new XKeySym( 0x5f0, "Arabic_kasra", KeySymCategory.Arabic, '\u0650' ); // U+0650 ARABIC KASRA
	public static final XKeySym XK_Arabic_shadda = new XKeySym( 0x5f1, "Arabic_shadda", KeySymCategory.Arabic, '\u0651' ); // U+0651 ARABIC SHADDA
	public static final XKeySym XK_Arabic_sukun = new XKeySym( 0x5f2, "Arabic_sukun", KeySymCategory.Arabic, '\u0652' ); // U+0652 ARABIC SUKUN
	// Alias only; it adds nothing to any index and equals every other Mode_switch alias.
	public static final XKeySym XK_Arabic_switch = XK_Mode_switch;


	/*
	 * Cyrillic
	 * Byte 3 = 6
	 */

	public static final XKeySym XK_Serbian_dje = new XKeySym( 0x6a1, "Serbian_dje", KeySymCategory.Cyrillic, '\u0452' ); // U+0452 CYRILLIC SMALL LETTER DJE
	public static final XKeySym XK_Macedonia_gje = new XKeySym( 0x6a2, "Macedonia_gje", KeySymCategory.Cyrillic, '\u0453' ); // U+0453 CYRILLIC SMALL LETTER GJE
	public static final XKeySym XK_Cyrillic_io = new XKeySym( 0x6a3, "Cyrillic_io", KeySymCategory.Cyrillic, '\u0451' ); // U+0451 CYRILLIC SMALL LETTER IO
	public static final XKeySym XK_Ukrainian_ie = new XKeySym( 0x6a4, "Ukrainian_ie", KeySymCategory.Cyrillic, '\u0454' ); // U+0454 CYRILLIC SMALL LETTER UKRAINIAN IE
	public static final XKeySym XK_Macedonia_dse = new XKeySym( 0x6a5, "Macedonia_dse", KeySymCategory.Cyrillic, '\u0455' ); // U+0455 CYRILLIC SMALL LETTER DZE
	public static final XKeySym XK_Ukrainian_i = new XKeySym( 0x6a6, "Ukrainian_i", KeySymCategory.Cyrillic, '\u0456' ); // U+0456 CYRILLIC SMALL LETTER BYELORUSSIAN-UKRAINIAN I
	public static final XKeySym XK_Ukrainian_yi = new XKeySym( 0x6a7, "Ukrainian_yi", KeySymCategory.Cyrillic, '\u0457' ); // U+0457 CYRILLIC SMALL LETTER YI
	public static final XKeySym XK_Cyrillic_je = new XKeySym( 0x6a8, "Cyrillic_je", KeySymCategory.Cyrillic, '\u0458' ); // U+0458 CYRILLIC SMALL LETTER JE
	public static final XKeySym XK_Cyrillic_lje = new XKeySym( 0x6a9, "Cyrillic_lje", KeySymCategory.Cyrillic, '\u0459' ); // U+0459 CYRILLIC SMALL LETTER LJE
	public static final XKeySym XK_Cyrillic_nje = new XKeySym( 0x6aa, "Cyrillic_nje", KeySymCategory.Cyrillic, '\u045A' ); // U+045A CYRILLIC SMALL LETTER NJE
	public static final XKeySym XK_Serbian_tshe = new XKeySym( 0x6ab, "Serbian_tshe", KeySymCategory.Cyrillic, '\u045B' ); // U+045B CYRILLIC SMALL LETTER TSHE
	public static final XKeySym XK_Macedonia_kje = new XKeySym( 0x6ac, "Macedonia_kje", KeySymCategory.Cyrillic, '\u045C' ); // U+045C CYRILLIC SMALL LETTER KJE
	public static final XKeySym XK_Cyrillic_ghe_upturn = new XKeySym( 0x6ad, "Cyrillic_ghe_upturn", KeySymCategory.Cyrillic, '\u0491' ); // U+0491 CYRILLIC SMALL LETTER GHE WITH UPTURN
	public static final XKeySym XK_Byelorussian_shortu = new XKeySym( 0x6ae, "Byelorussian_shortu", KeySymCategory.Cyrillic, '\u045E' ); // U+045E CYRILLIC SMALL LETTER SHORT U
	public static final XKeySym XK_Cyrillic_dzhe = new XKeySym( 0x6af, "Cyrillic_dzhe", KeySymCategory.Cyrillic, '\u045F' ); // U+045F CYRILLIC SMALL LETTER DZHE
	// A sign rather than a letter, placed at 0x6b0 between the small and capital letter runs, with
	// category Cyrillic.
	public static final XKeySym XK_numerosign = new XKeySym( 0x6b0, "numerosign", KeySymCategory.Cyrillic, '\u2116' ); // U+2116 NUMERO SIGN
	// Capital Cyrillic letters use the character overload without a partner, so
	// XK_Serbian_DJE.unshiftedEquivalent is null, unlike the Latin capitals, which point to their
	// lowercase forms.
	public static final XKeySym XK_Serbian_DJE = new XKeySym( 0x6b1, "Serbian_DJE", KeySymCategory.Cyrillic, '\u0402' ); // U+0402 CYRILLIC CAPITAL LETTER DJE
	public static final XKeySym XK_Macedonia_GJE = new XKeySym( 0x6b2, "Macedonia_GJE", KeySymCategory.Cyrillic, '\u0403' ); // U+0403 CYRILLIC CAPITAL LETTER GJE
	public static final XKeySym XK_Cyrillic_IO = new XKeySym( 0x6b3, "Cyrillic_IO", KeySymCategory.Cyrillic, '\u0401' ); // U+0401 CYRILLIC CAPITAL LETTER IO
	public static final XKeySym XK_Ukrainian_IE = new XKeySym( 0x6b4, "Ukrainian_IE", KeySymCategory.Cyrillic, '\u0404' ); // U+0404 CYRILLIC CAPITAL LETTER UKRAINIAN IE
	public static final XKeySym XK_Macedonia_DSE = new XKeySym( 0x6b5, "Macedonia_DSE", KeySymCategory.Cyrillic, '\u0405' ); // U+0405 CYRILLIC CAPITAL LETTER DZE
	public static final XKeySym XK_Ukrainian_I = new XKeySym( 0x6b6, "Ukrainian_I", KeySymCategory.Cyrillic, '\u0406' ); // U+0406 CYRILLIC CAPITAL LETTER BYELORUSSIAN-UKRAINIAN I
	public static final XKeySym XK_Ukrainian_YI = new XKeySym( 0x6b7, "Ukrainian_YI", KeySymCategory.Cyrillic, '\u0407' ); // U+0407 CYRILLIC CAPITAL LETTER YI
	public static final XKeySym XK_Cyrillic_JE = new XKeySym( 0x6b8, "Cyrillic_JE", KeySymCategory.Cyrillic, '\u0408' ); // U+0408 CYRILLIC CAPITAL LETTER JE
	public static final XKeySym XK_Cyrillic_LJE = new XKeySym( 0x6b9, "Cyrillic_LJE", KeySymCategory.Cyrillic, '\u0409' ); // U+0409 CYRILLIC CAPITAL LETTER LJE
	public static final XKeySym XK_Cyrillic_NJE = new XKeySym( 0x6ba, "Cyrillic_NJE", KeySymCategory.Cyrillic, '\u040A' ); // U+040A CYRILLIC CAPITAL LETTER NJE
	public static final XKeySym XK_Serbian_TSHE = new XKeySym( 0x6bb, "Serbian_TSHE", KeySymCategory.Cyrillic, '\u040B' ); // U+040B CYRILLIC CAPITAL LETTER TSHE
	public static final XKeySym XK_Macedonia_KJE = new XKeySym( 0x6bc, "Macedonia_KJE", KeySymCategory.Cyrillic, '\u040C' ); // U+040C CYRILLIC CAPITAL LETTER KJE
	public static final XKeySym XK_Cyrillic_GHE_upturn = new XKeySym( 0x6bd, "Cyrillic_GHE_upturn", KeySymCategory.Cyrillic, '\u0490' ); // U+0490 CYRILLIC CAPITAL LETTER GHE WITH UPTURN
	public static final XKeySym XK_Byelorussian_SHORTU = new XKeySym( 0x6be, "Byelorussian_SHORTU", KeySymCategory.Cyrillic, '\u040E' ); // U+040E CYRILLIC CAPITAL LETTER SHORT U
	public static final XKeySym XK_Cyrillic_DZHE = new XKeySym( 0x6bf, "Cyrillic_DZHE", KeySymCategory.Cyrillic, '\u040F' ); // U+040F CYRILLIC CAPITAL LETTER DZHE
	public static final XKeySym XK_Cyrillic_yu = new XKeySym( 0x6c0, "Cyrillic_yu", KeySymCategory.Cyrillic, '\u044E' ); // U+044E CYRILLIC SMALL LETTER YU
	public static final XKeySym XK_Cyrillic_a = new XKeySym( 0x6c1, "Cyrillic_a", KeySymCategory.Cyrillic, '\u0430' ); // U+0430 CYRILLIC SMALL LETTER A
	public static final XKeySym XK_Cyrillic_be = new XKeySym( 0x6c2, "Cyrillic_be", KeySymCategory.Cyrillic, '\u0431' ); // U+0431 CYRILLIC SMALL LETTER BE
	public static final XKeySym XK_Cyrillic_tse = new XKeySym( 0x6c3, "Cyrillic_tse", KeySymCategory.Cyrillic, '\u0446' ); // U+0446 CYRILLIC SMALL LETTER TSE
	public static final XKeySym XK_Cyrillic_de = new XKeySym( 0x6c4, "Cyrillic_de", KeySymCategory.Cyrillic, '\u0434' ); // U+0434 CYRILLIC SMALL LETTER DE
	public static final XKeySym XK_Cyrillic_ie = new XKeySym( 0x6c5, "Cyrillic_ie", KeySymCategory.Cyrillic, '\u0435' ); // U+0435 CYRILLIC SMALL LETTER IE
	public static final XKeySym XK_Cyrillic_ef = new XKeySym( 0x6c6, "Cyrillic_ef", KeySymCategory.Cyrillic, '\u0444' ); // U+0444 CYRILLIC SMALL LETTER EF
	public static final XKeySym XK_Cyrillic_ghe = new XKeySym( 0x6c7, "Cyrillic_ghe", KeySymCategory.Cyrillic, '\u0433' ); // U+0433 CYRILLIC SMALL LETTER GHE
	public static final XKeySym XK_Cyrillic_ha = new XKeySym( 0x6c8, "Cyrillic_ha", KeySymCategory.Cyrillic, '\u0445' ); // U+0445 CYRILLIC SMALL LETTER HA
	public static final XKeySym XK_Cyrillic_i = new XKeySym( 0x6c9, "Cyrillic_i", KeySymCategory.Cyrillic, '\u0438' ); // U+0438 CYRILLIC SMALL LETTER I
	public static final XKeySym XK_Cyrillic_shorti = new XKeySym( 0x6ca, "Cyrillic_shorti", KeySymCategory.Cyrillic, '\u0439' ); // U+0439 CYRILLIC SMALL LETTER SHORT I
	public static final XKeySym XK_Cyrillic_ka = new XKeySym( 0x6cb, "Cyrillic_ka", KeySymCategory.Cyrillic, '\u043A' ); // U+043A CYRILLIC SMALL LETTER KA
	public static final XKeySym XK_Cyrillic_el = new XKeySym( 0x6cc, "Cyrillic_el", KeySymCategory.Cyrillic, '\u043B' ); // U+043B CYRILLIC SMALL LETTER EL
	public static final XKeySym XK_Cyrillic_em = new XKeySym( 0x6cd, "Cyrillic_em", KeySymCategory.Cyrillic, '\u043C' ); // U+043C CYRILLIC SMALL LETTER EM
	public static final XKeySym XK_Cyrillic_en = new XKeySym( 0x6ce, "Cyrillic_en", KeySymCategory.Cyrillic, '\u043D' ); // U+043D CYRILLIC SMALL LETTER EN
	public static final XKeySym XK_Cyrillic_o = new XKeySym( 0x6cf, "Cyrillic_o", KeySymCategory.Cyrillic, '\u043E' ); // U+043E CYRILLIC SMALL LETTER O
	public static final XKeySym XK_Cyrillic_pe = new XKeySym( 0x6d0, "Cyrillic_pe", KeySymCategory.Cyrillic, '\u043F' ); // U+043F CYRILLIC SMALL LETTER PE
	public static final XKeySym XK_Cyrillic_ya = new XKeySym( 0x6d1, "Cyrillic_ya", KeySymCategory.Cyrillic, '\u044F' ); // U+044F CYRILLIC SMALL LETTER YA
	public static final XKeySym XK_Cyrillic_er = new XKeySym( 0x6d2, "Cyrillic_er", KeySymCategory.Cyrillic, '\u0440' ); // U+0440 CYRILLIC SMALL LETTER ER
	public static final XKeySym XK_Cyrillic_es = new XKeySym( 0x6d3, "Cyrillic_es", KeySymCategory.Cyrillic, '\u0441' ); // U+0441 CYRILLIC SMALL LETTER ES
	public static final XKeySym XK_Cyrillic_te = new XKeySym( 0x6d4, "Cyrillic_te", KeySymCategory.Cyrillic, '\u0442' ); // U+0442 CYRILLIC SMALL LETTER TE
	public static final XKeySym XK_Cyrillic_u = new XKeySym( 0x6d5, "Cyrillic_u", KeySymCategory.Cyrillic, '\u0443' ); // U+0443 CYRILLIC SMALL LETTER U
	public static final XKeySym XK_Cyrillic_zhe = new XKeySym( 0x6d6, "Cyrillic_zhe", KeySymCategory.Cyrillic, '\u0436' ); // U+0436 CYRILLIC SMALL LETTER ZHE
	public static final XKeySym XK_Cyrillic_ve = new XKeySym( 0x6d7, "Cyrillic_ve", KeySymCategory.Cyrillic, '\u0432' ); // U+0432 CYRILLIC SMALL LETTER VE
	public static final XKeySym XK_Cyrillic_softsign = new XKeySym( 0x6d8, "Cyrillic_softsign", KeySymCategory.Cyrillic, '\u044C' ); // U+044C CYRILLIC SMALL LETTER SOFT SIGN
	public static final XKeySym XK_Cyrillic_yeru = new XKeySym( 0x6d9, "Cyrillic_yeru", KeySymCategory.Cyrillic, '\u044B' ); // U+044B CYRILLIC SMALL LETTER YERU
	public static final XKeySym XK_Cyrillic_ze = new XKeySym( 0x6da, "Cyrillic_ze", KeySymCategory.Cyrillic, '\u0437' ); // U+0437 CYRILLIC SMALL LETTER ZE
	public static final XKeySym XK_Cyrillic_sha = new XKeySym( 0x6db, "Cyrillic_sha", KeySymCategory.Cyrillic, '\u0448' ); // U+0448 CYRILLIC SMALL LETTER SHA
	public static final XKeySym XK_Cyrillic_e = new XKeySym( 0x6dc, "Cyrillic_e", KeySymCategory.Cyrillic, '\u044D' ); // U+044D CYRILLIC SMALL LETTER E
	public static final XKeySym XK_Cyrillic_shcha = new XKeySym( 0x6dd, "Cyrillic_shcha", KeySymCategory.Cyrillic, '\u0449' ); // U+0449 CYRILLIC SMALL LETTER SHCHA
	public static final XKeySym XK_Cyrillic_che = new XKeySym( 0x6de, "Cyrillic_che", KeySymCategory.Cyrillic, '\u0447' ); // U+0447 CYRILLIC SMALL LETTER CHE
	public static final XKeySym XK_Cyrillic_hardsign = new XKeySym( 0x6df, "Cyrillic_hardsign", KeySymCategory.Cyrillic, '\u044A' ); // U+044A CYRILLIC SMALL LETTER HARD SIGN
	// Capital letters repeat the small-letter order at values 0x20 higher (0x6e0 against 0x6c0),
	// but there are no partner links between them.
	public static final XKeySym XK_Cyrillic_YU = new XKeySym( 0x6e0, "Cyrillic_YU", KeySymCategory.Cyrillic, '\u042E' ); // U+042E CYRILLIC CAPITAL LETTER YU
	public static final XKeySym XK_Cyrillic_A = new XKeySym( 0x6e1, "Cyrillic_A", KeySymCategory.Cyrillic, '\u0410' ); // U+0410 CYRILLIC CAPITAL LETTER A
	public static final XKeySym XK_Cyrillic_BE = new XKeySym( 0x6e2, "Cyrillic_BE", KeySymCategory.Cyrillic, '\u0411' ); // U+0411 CYRILLIC CAPITAL LETTER BE
	public static final XKeySym XK_Cyrillic_TSE = new XKeySym( 0x6e3, "Cyrillic_TSE", KeySymCategory.Cyrillic, '\u0426' ); // U+0426 CYRILLIC CAPITAL LETTER TSE
	public static final XKeySym XK_Cyrillic_DE = new XKeySym( 0x6e4, "Cyrillic_DE", KeySymCategory.Cyrillic, '\u0414' ); // U+0414 CYRILLIC CAPITAL LETTER DE
	public static final XKeySym XK_Cyrillic_IE = new XKeySym( 0x6e5, "Cyrillic_IE", KeySymCategory.Cyrillic, '\u0415' ); // U+0415 CYRILLIC CAPITAL LETTER IE
	public static final XKeySym XK_Cyrillic_EF = new XKeySym( 0x6e6, "Cyrillic_EF", KeySymCategory.Cyrillic, '\u0424' ); // U+0424 CYRILLIC CAPITAL LETTER EF
	public static final XKeySym XK_Cyrillic_GHE = new XKeySym( 0x6e7, "Cyrillic_GHE", KeySymCategory.Cyrillic, '\u0413' ); // U+0413 CYRILLIC CAPITAL LETTER GHE
	public static final XKeySym XK_Cyrillic_HA = new XKeySym( 0x6e8, "Cyrillic_HA", KeySymCategory.Cyrillic, '\u0425' ); // U+0425 CYRILLIC CAPITAL LETTER HA
	public static final XKeySym XK_Cyrillic_I = new XKeySym( 0x6e9, "Cyrillic_I", KeySymCategory.Cyrillic, '\u0418' ); // U+0418 CYRILLIC CAPITAL LETTER I
	public static final XKeySym XK_Cyrillic_SHORTI = new XKeySym( 0x6ea, "Cyrillic_SHORTI", KeySymCategory.Cyrillic, '\u0419' ); // U+0419 CYRILLIC CAPITAL LETTER SHORT I
	public static final XKeySym XK_Cyrillic_KA = new XKeySym( 0x6eb, "Cyrillic_KA", KeySymCategory.Cyrillic, '\u041A' ); // U+041A CYRILLIC CAPITAL LETTER KA
	public static final XKeySym XK_Cyrillic_EL = new XKeySym( 0x6ec, "Cyrillic_EL", KeySymCategory.Cyrillic, '\u041B' ); // U+041B CYRILLIC CAPITAL LETTER EL
	public static final XKeySym XK_Cyrillic_EM = new XKeySym( 0x6ed, "Cyrillic_EM", KeySymCategory.Cyrillic, '\u041C' ); // U+041C CYRILLIC CAPITAL LETTER EM
	public static final XKeySym XK_Cyrillic_EN = new XKeySym( 0x6ee, "Cyrillic_EN", KeySymCategory.Cyrillic, '\u041D' ); // U+041D CYRILLIC CAPITAL LETTER EN
	public static final XKeySym XK_Cyrillic_O = new XKeySym( 0x6ef, "Cyrillic_O", KeySymCategory.Cyrillic, '\u041E' ); // U+041E CYRILLIC CAPITAL LETTER O
	public static final XKeySym XK_Cyrillic_PE = new XKeySym( 0x6f0, "Cyrillic_PE", KeySymCategory.Cyrillic, '\u041F' ); // U+041F CYRILLIC CAPITAL LETTER PE
	public static final XKeySym XK_Cyrillic_YA = new XKeySym( 0x6f1, "Cyrillic_YA", KeySymCategory.Cyrillic, '\u042F' ); // U+042F CYRILLIC CAPITAL LETTER YA
	public static final XKeySym XK_Cyrillic_ER = new XKeySym( 0x6f2, "Cyrillic_ER", KeySymCategory.Cyrillic, '\u0420' ); // U+0420 CYRILLIC CAPITAL LETTER ER
	public static final XKeySym XK_Cyrillic_ES = new XKeySym( 0x6f3, "Cyrillic_ES", KeySymCategory.Cyrillic, '\u0421' ); // U+0421 CYRILLIC CAPITAL LETTER ES
	public static final XKeySym XK_Cyrillic_TE = new XKeySym( 0x6f4, "Cyrillic_TE", KeySymCategory.Cyrillic, '\u0422' ); // U+0422 CYRILLIC CAPITAL LETTER TE
	public static final XKeySym XK_Cyrillic_U = new XKeySym( 0x6f5, "Cyrillic_U", KeySymCategory.Cyrillic, '\u0423' ); // U+0423 CYRILLIC CAPITAL LETTER U
	public static final XKeySym XK_Cyrillic_ZHE = new XKeySym( 0x6f6, "Cyrillic_ZHE", KeySymCategory.Cyrillic, '\u0416' ); // U+0416 CYRILLIC CAPITAL LETTER ZHE
	public static final XKeySym XK_Cyrillic_VE = new XKeySym( 0x6f7, "Cyrillic_VE", KeySymCategory.Cyrillic, '\u0412' ); // U+0412 CYRILLIC CAPITAL LETTER VE
	public static final XKeySym XK_Cyrillic_SOFTSIGN = new XKeySym( 0x6f8, "Cyrillic_SOFTSIGN", KeySymCategory.Cyrillic, '\u042C' ); // U+042C CYRILLIC CAPITAL LETTER SOFT SIGN
	public static final XKeySym XK_Cyrillic_YERU = new XKeySym( 0x6f9, "Cyrillic_YERU", KeySymCategory.Cyrillic, '\u042B' ); // U+042B CYRILLIC CAPITAL LETTER YERU
	public static final XKeySym XK_Cyrillic_ZE = new XKeySym( 0x6fa, "Cyrillic_ZE", KeySymCategory.Cyrillic, '\u0417' ); // U+0417 CYRILLIC CAPITAL LETTER ZE
	public static final XKeySym XK_Cyrillic_SHA = new XKeySym( 0x6fb, "Cyrillic_SHA", KeySymCategory.Cyrillic, '\u0428' ); // U+0428 CYRILLIC CAPITAL LETTER SHA
	public static final XKeySym XK_Cyrillic_E = new XKeySym( 0x6fc, "Cyrillic_E", KeySymCategory.Cyrillic, '\u042D' ); // U+042D CYRILLIC CAPITAL LETTER E
	public static final XKeySym XK_Cyrillic_SHCHA = new XKeySym( 0x6fd, "Cyrillic_SHCHA", KeySymCategory.Cyrillic, '\u0429' ); // U+0429 CYRILLIC CAPITAL LETTER SHCHA
	public static final XKeySym XK_Cyrillic_CHE = new XKeySym( 0x6fe, "Cyrillic_CHE", KeySymCategory.Cyrillic, '\u0427' ); // U+0427 CYRILLIC CAPITAL LETTER CHE
	public static final XKeySym XK_Cyrillic_HARDSIGN = new XKeySym( 0x6ff, "Cyrillic_HARDSIGN", KeySymCategory.Cyrillic, '\u042A' ); // U+042A CYRILLIC CAPITAL LETTER HARD SIGN


	/*
	 * Greek
	 * Byte 3 = 7
	 */

	public static final XKeySym XK_Greek_ALPHAaccent = new XKeySym( 0x7a1, "Greek_ALPHAaccent", KeySymCategory.Greek, '\u0386' ); // U+0386 GREEK CAPITAL LETTER ALPHA WITH TONOS
	// Greek values use the 0x7 prefix. Accented capitals come first, then capitals from 0x7C1 and
	// small letters from 0x7E1.
	public static final XKeySym XK_Greek_EPSILONaccent = new XKeySym( 0x7a2, "Greek_EPSILONaccent", KeySymCategory.Greek, '\u0388' ); // U+0388 GREEK CAPITAL LETTER EPSILON WITH TONOS
	public static final XKeySym XK_Greek_ETAaccent = new XKeySym( 0x7a3, "Greek_ETAaccent", KeySymCategory.Greek, '\u0389' ); // U+0389 GREEK CAPITAL LETTER ETA WITH TONOS
	public static final XKeySym XK_Greek_IOTAaccent = new XKeySym( 0x7a4, "Greek_IOTAaccent", KeySymCategory.Greek, '\u038A' ); // U+038A GREEK CAPITAL LETTER IOTA WITH TONOS
	public static final XKeySym XK_Greek_IOTAdiaeresis = new XKeySym( 0x7a5, "Greek_IOTAdiaeresis", KeySymCategory.Greek, '\u03AA' ); // U+03AA GREEK CAPITAL LETTER IOTA WITH DIALYTIKA

/* Keyboard (miscellany)
    */

/*
 * Greek
 * Byte 3 = 7
 */
/*                                Keyname                 Unicode                             Category          COMMENT
            */
    public static final XKeySym XK_Greek_OMICRONaccent = new XKeySym(0x7A7, "Greek_OMICRONaccent", KeySymCategory.Greek, '\u038C');// Ό
    // Starting from XK_Greek_IOTAdiaeresis at 0x7A5, values 0x7A6 and 0x7AA have no constant.
    // get(0x7A6) therefore creates and registers a placeholder named "User defined - 1958".
    public static final XKeySym XK_Greek_UPSILONaccent = new XKeySym(0x7A8, "Greek_UPSILONaccent", KeySymCategory.Greek, '\u038E');// Ύ
    public static final XKeySym XK_Greek_UPSILONdieresis = new XKeySym(0x7A9, "Greek_UPSILONdieresis", KeySymCategory.Greek, '\u03AB');// Ϋ
    public static final XKeySym XK_Greek_OMEGAaccent = new XKeySym(0x7AB, "Greek_OMEGAaccent", KeySymCategory.Greek, '\u038F');// Ώ
    public static final XKeySym XK_Greek_accentdieresis = new XKeySym(0x7AE, "Greek_accentdieresis", KeySymCategory.Greek, '\u0385');// ΅
    public static final XKeySym XK_Greek_horizbar = new XKeySym(0x7AF, "Greek_horizbar", KeySymCategory.Greek, '\u0387');// ·
    public static final XKeySym XK_Greek_alphaaccent = new XKeySym(0x7B1, "Greek_alphaaccent", KeySymCategory.Greek, '\u03AC');// ά
    public static final XKeySym XK_Greek_epsilonaccent = new XKeySym(0x7B2, "Greek_epsilonaccent", KeySymCategory.Greek, '\u03AD');// έ
    public static final XKeySym XK_Greek_etaaccent = new XKeySym(0x7B3, "Greek_etaaccent", KeySymCategory.Greek, '\u03AE');// ή
    public static final XKeySym XK_Greek_iotaaccent = new XKeySym(0x7B4, "Greek_iotaaccent", KeySymCategory.Greek, '\u03AF');// ί
    public static final XKeySym XK_Greek_iotadieresis = new XKeySym(0x7B5, "Greek_iotadieresis", KeySymCategory.Greek, '\u03CA');// ϊ
    public static final XKeySym XK_Greek_iotaaccentdieresis = new XKeySym(0x7B6, "Greek_iotaaccentdieresis", KeySymCategory.Greek, '\u0390');// ΐ
    public static final XKeySym XK_Greek_omicronaccent = new XKeySym(0x7B7, "Greek_omicronaccent", KeySymCategory.Greek, '\u03CC');// ό
    public static final XKeySym XK_Greek_upsilonaccent = new XKeySym(0x7B8, "Greek_upsilonaccent", KeySymCategory.Greek, '\u03CD');// ύ
    public static final XKeySym XK_Greek_upsilondieresis = new XKeySym(0x7B9, "Greek_upsilondieresis", KeySymCategory.Greek, '\u03CB');// ϋ
    public static final XKeySym XK_Greek_upsilonaccentdieresis = new XKeySym(0x7BA, "Greek_upsilonaccentdieresis", KeySymCategory.Greek, '\u03B0');// ΰ
    public static final XKeySym XK_Greek_omegaaccent = new XKeySym(0x7BB, "Greek_omegaaccent", KeySymCategory.Greek, '\u03CE');// ώ
    // Greek capitals, like the Cyrillic ones, carry no partner. The matching small letters sit
    // 0x20 higher in value, for example 0x7E1 for XK_Greek_alpha.
    public static final XKeySym XK_Greek_ALPHA = new XKeySym(0x7C1, "Greek_ALPHA", KeySymCategory.Greek, '\u0391');// Α
    public static final XKeySym XK_Greek_BETA = new XKeySym(0x7C2, "Greek_BETA", KeySymCategory.Greek, '\u0392');// Β
    public static final XKeySym XK_Greek_GAMMA = new XKeySym(0x7C3, "Greek_GAMMA", KeySymCategory.Greek, '\u0393');// Γ
    public static final XKeySym XK_Greek_DELTA = new XKeySym(0x7C4, "Greek_DELTA", KeySymCategory.Greek, '\u0394');// Δ
    public static final XKeySym XK_Greek_EPSILON = new XKeySym(0x7C5, "Greek_EPSILON", KeySymCategory.Greek, '\u0395');// Ε
    public static final XKeySym XK_Greek_ZETA = new XKeySym(0x7C6, "Greek_ZETA", KeySymCategory.Greek, '\u0396');// Ζ
    public static final XKeySym XK_Greek_ETA = new XKeySym(0x7C7, "Greek_ETA", KeySymCategory.Greek, '\u0397');// Η
    public static final XKeySym XK_Greek_THETA = new XKeySym(0x7C8, "Greek_THETA", KeySymCategory.Greek, '\u0398');// Θ
    public static final XKeySym XK_Greek_IOTA = new XKeySym(0x7C9, "Greek_IOTA", KeySymCategory.Greek, '\u0399');// Ι
    public static final XKeySym XK_Greek_KAPPA = new XKeySym(0x7CA, "Greek_KAPPA", KeySymCategory.Greek, '\u039A');// Κ
    public static final XKeySym XK_Greek_LAMDA = new XKeySym(0x7CB, "Greek_LAMDA", KeySymCategory.Greek, '\u039B');// Λ
    public static final XKeySym XK_Greek_MU = new XKeySym(0x7CC, "Greek_MU", KeySymCategory.Greek, '\u039C');// Μ
    public static final XKeySym XK_Greek_NU = new XKeySym(0x7CD, "Greek_NU", KeySymCategory.Greek, '\u039D');// Ν
    public static final XKeySym XK_Greek_XI = new XKeySym(0x7CE, "Greek_XI", KeySymCategory.Greek, '\u039E');// Ξ
    public static final XKeySym XK_Greek_OMICRON = new XKeySym(0x7CF, "Greek_OMICRON", KeySymCategory.Greek, '\u039F');// Ο
    public static final XKeySym XK_Greek_PI = new XKeySym(0x7D0, "Greek_PI", KeySymCategory.Greek, '\u03A0');// Π
    public static final XKeySym XK_Greek_RHO = new XKeySym(0x7D1, "Greek_RHO", KeySymCategory.Greek, '\u03A1');// Ρ
    // 0x7D3 is not used, so XK_Greek_TAU follows at 0x7D4. On the small-letter side, 0x7F3 is
    // filled by XK_Greek_finalsmallsigma.
    public static final XKeySym XK_Greek_SIGMA = new XKeySym(0x7D2, "Greek_SIGMA", KeySymCategory.Greek, '\u03A3');// Σ
    public static final XKeySym XK_Greek_TAU = new XKeySym(0x7D4, "Greek_TAU", KeySymCategory.Greek, '\u03A4');// Τ
    public static final XKeySym XK_Greek_UPSILON = new XKeySym(0x7D5, "Greek_UPSILON", KeySymCategory.Greek, '\u03A5');// Υ
    public static final XKeySym XK_Greek_PHI = new XKeySym(0x7D6, "Greek_PHI", KeySymCategory.Greek, '\u03A6');// Φ
    public static final XKeySym XK_Greek_CHI = new XKeySym(0x7D7, "Greek_CHI", KeySymCategory.Greek, '\u03A7');// Χ
    public static final XKeySym XK_Greek_PSI = new XKeySym(0x7D8, "Greek_PSI", KeySymCategory.Greek, '\u03A8');// Ψ
    public static final XKeySym XK_Greek_OMEGA = new XKeySym(0x7D9, "Greek_OMEGA", KeySymCategory.Greek, '\u03A9');// Ω
    public static final XKeySym XK_Greek_alpha = new XKeySym(0x7E1, "Greek_alpha", KeySymCategory.Greek, '\u03B1');// α
    public static final XKeySym XK_Greek_beta = new XKeySym(0x7E2, "Greek_beta", KeySymCategory.Greek, '\u03B2');// β
    public static final XKeySym XK_Greek_gamma = new XKeySym(0x7E3, "Greek_gamma", KeySymCategory.Greek, '\u03B3');// γ
    public static final XKeySym XK_Greek_delta = new XKeySym(0x7E4, "Greek_delta", KeySymCategory.Greek, '\u03B4');// δ
    public static final XKeySym XK_Greek_epsilon = new XKeySym(0x7E5, "Greek_epsilon", KeySymCategory.Greek, '\u03B5');// ε
    public static final XKeySym XK_Greek_zeta = new XKeySym(0x7E6, "Greek_zeta", KeySymCategory.Greek, '\u03B6');// ζ
    public static final XKeySym XK_Greek_eta = new XKeySym(0x7E7, "Greek_eta", KeySymCategory.Greek, '\u03B7');// η
    public static final XKeySym XK_Greek_theta = new XKeySym(0x7E8, "Greek_theta", KeySymCategory.Greek, '\u03B8');// θ
    public static final XKeySym XK_Greek_iota = new XKeySym(0x7E9, "Greek_iota", KeySymCategory.Greek, '\u03B9');// ι
    public static final XKeySym XK_Greek_kappa = new XKeySym(0x7EA, "Greek_kappa", KeySymCategory.Greek, '\u03BA');// κ
    public static final XKeySym XK_Greek_lamda = new XKeySym(0x7EB, "Greek_lamda", KeySymCategory.Greek, '\u03BB');// λ
    public static final XKeySym XK_Greek_mu = new XKeySym(0x7EC, "Greek_mu", KeySymCategory.Greek, '\u03BC');// μ
    public static final XKeySym XK_Greek_nu = new XKeySym(0x7ED, "Greek_nu", KeySymCategory.Greek, '\u03BD');// ν
    public static final XKeySym XK_Greek_xi = new XKeySym(0x7EE, "Greek_xi", KeySymCategory.Greek, '\u03BE');// ξ
    public static final XKeySym XK_Greek_omicron = new XKeySym(0x7EF, "Greek_omicron", KeySymCategory.Greek, '\u03BF');// ο
    public static final XKeySym XK_Greek_pi = new XKeySym(0x7F0, "Greek_pi", KeySymCategory.Greek, '\u03C0');// π
    public static final XKeySym XK_Greek_rho = new XKeySym(0x7F1, "Greek_rho", KeySymCategory.Greek, '\u03C1');// ρ
    public static final XKeySym XK_Greek_sigma = new XKeySym(0x7F2, "Greek_sigma", KeySymCategory.Greek, '\u03C3');// σ
    // The only Greek letter without a capital counterpart at value minus 0x20, since 0x7D3 is
    // unused.
    public static final XKeySym XK_Greek_finalsmallsigma = new XKeySym(0x7F3, "Greek_finalsmallsigma", KeySymCategory.Greek, '\u03C2');// ς
    public static final XKeySym XK_Greek_tau = new XKeySym(0x7F4, "Greek_tau", KeySymCategory.Greek, '\u03C4');// τ
    public static final XKeySym XK_Greek_upsilon = new XKeySym(0x7F5, "Greek_upsilon", KeySymCategory.Greek, '\u03C5');// υ
    public static final XKeySym XK_Greek_phi = new XKeySym(0x7F6, "Greek_phi", KeySymCategory.Greek, '\u03C6');// φ
    public static final XKeySym XK_Greek_chi = new XKeySym(0x7F7, "Greek_chi", KeySymCategory.Greek, '\u03C7');// χ
    public static final XKeySym XK_Greek_psi = new XKeySym(0x7F8, "Greek_psi", KeySymCategory.Greek, '\u03C8');// ψ
    public static final XKeySym XK_Greek_omega = new XKeySym(0x7F9, "Greek_omega", KeySymCategory.Greek, '\u03C9');// ω
    public static final XKeySym XK_Greek_switch = XK_Mode_switch; /* Alias for mode_switch */

/*
 * Technical
 * Byte 3 = 8
 */
/*                                Keyname                 Unicode                             Category          COMMENT
            */
    public static final XKeySym XK_leftradical = new XKeySym(0x8A1, "leftradical", KeySymCategory.Technical, '\u23B7');// ⎷
    // Technical symbols without a character are built with the three-argument constructor and stay
    // out of the character index.
    public static final XKeySym XK_topleftradical = new XKeySym(0x8A2, "topleftradical", KeySymCategory.Technical);//                             (topleftradical)
    public static final XKeySym XK_horizconnector = new XKeySym(0x8A3, "horizconnector", KeySymCategory.Technical);//                             (horizconnector)
    public static final XKeySym XK_topintegral = new XKeySym(0x8A4, "topintegral", KeySymCategory.Technical, '\u2320');// ⌠
    public static final XKeySym XK_botintegral = new XKeySym(0x8A5, "botintegral", KeySymCategory.Technical, '\u2321');// ⌡
    public static final XKeySym XK_vertconnector = new XKeySym(0x8A6, "vertconnector", KeySymCategory.Technical);//                             (vertconnector)
    public static final XKeySym XK_topleftsqbracket = new XKeySym(0x8A7, "topleftsqbracket", KeySymCategory.Technical, '\u23A1');// ⎡
    public static final XKeySym XK_botleftsqbracket = new XKeySym(0x8A8, "botleftsqbracket", KeySymCategory.Technical, '\u23A3');// ⎣
    public static final XKeySym XK_toprightsqbracket = new XKeySym(0x8A9, "toprightsqbracket", KeySymCategory.Technical, '\u23A4');// ⎤
    public static final XKeySym XK_botrightsqbracket = new XKeySym(0x8AA, "botrightsqbracket", KeySymCategory.Technical, '\u23A6');// ⎦
    public static final XKeySym XK_topleftparens = new XKeySym(0x8AB, "topleftparens", KeySymCategory.Technical, '\u239B');// ⎛
    public static final XKeySym XK_botleftparens = new XKeySym(0x8AC, "botleftparens", KeySymCategory.Technical, '\u239D');// ⎝
    public static final XKeySym XK_toprightparens = new XKeySym(0x8AD, "toprightparens", KeySymCategory.Technical, '\u239E');// ⎞
    public static final XKeySym XK_botrightparens = new XKeySym(0x8AE, "botrightparens", KeySymCategory.Technical, '\u23A0');// ⎠
    public static final XKeySym XK_leftmiddlecurlybrace = new XKeySym(0x8AF, "leftmiddlecurlybrace", KeySymCategory.Technical, '\u23A8');// ⎨
    public static final XKeySym XK_rightmiddlecurlybrace = new XKeySym(0x8B0, "rightmiddlecurlybrace", KeySymCategory.Technical, '\u23AC');// ⎬
    // The summation pieces from here to XK_rightmiddlesummation have no character either, so
    // getByChar cannot reach any of them.
    public static final XKeySym XK_topleftsummation = new XKeySym(0x8B1, "topleftsummation", KeySymCategory.Technical);
    public static final XKeySym XK_botleftsummation = new XKeySym(0x8B2, "botleftsummation", KeySymCategory.Technical);
    public static final XKeySym XK_topvertsummationconnector = new XKeySym(0x8B3, "topvertsummationconnector", KeySymCategory.Technical);
    public static final XKeySym XK_botvertsummationconnector = new XKeySym(0x8B4, "botvertsummationconnector", KeySymCategory.Technical);
    public static final XKeySym XK_toprightsummation = new XKeySym(0x8B5, "toprightsummation", KeySymCategory.Technical);
    public static final XKeySym XK_botrightsummation = new XKeySym(0x8B6, "botrightsummation", KeySymCategory.Technical);
    public static final XKeySym XK_rightmiddlesummation = new XKeySym(0x8B7, "rightmiddlesummation", KeySymCategory.Technical);
    // Unlike XK_less, these relational symbols have neither a partner nor a virtual key, so they
    // are reachable by character, name or value.
    public static final XKeySym XK_lessthanequal = new XKeySym(0x8BC, "lessthanequal", KeySymCategory.Technical, '\u2264');// ≤
    public static final XKeySym XK_notequal = new XKeySym(0x8BD, "notequal", KeySymCategory.Technical, '\u2260');// ≠
    public static final XKeySym XK_greaterthanequal = new XKeySym(0x8BE, "greaterthanequal", KeySymCategory.Technical, '\u2265');// ≥
    public static final XKeySym XK_integral = new XKeySym(0x8BF, "integral", KeySymCategory.Technical, '\u222B');// ∫
    public static final XKeySym XK_therefore = new XKeySym(0x8C0, "therefore", KeySymCategory.Technical, '\u2234');// ∴
    public static final XKeySym XK_variation = new XKeySym(0x8C1, "variation", KeySymCategory.Technical, '\u221D');// ∝
    public static final XKeySym XK_infinity = new XKeySym(0x8C2, "infinity", KeySymCategory.Technical, '\u221E');// ∞
    public static final XKeySym XK_nabla = new XKeySym(0x8C5, "nabla", KeySymCategory.Technical, '\u2207');// ∇
    public static final XKeySym XK_approximate = new XKeySym(0x8C8, "approximate", KeySymCategory.Technical, '\u223C');// ∼
    public static final XKeySym XK_similarequal = new XKeySym(0x8C9, "similarequal", KeySymCategory.Technical, '\u2243');// ≃
    public static final XKeySym XK_ifonlyif = new XKeySym(0x8CD, "ifonlyif", KeySymCategory.Technical, '\u21D4');// ⇔
    public static final XKeySym XK_implies = new XKeySym(0x8CE, "implies", KeySymCategory.Technical, '\u21D2');// ⇒
    public static final XKeySym XK_identical = new XKeySym(0x8CF, "identical", KeySymCategory.Technical, '\u2261');// ≡
    public static final XKeySym XK_radical = new XKeySym(0x8D6, "radical", KeySymCategory.Technical, '\u221A');// √
    public static final XKeySym XK_includedin = new XKeySym(0x8DA, "includedin", KeySymCategory.Technical, '\u2282');// ⊂
    public static final XKeySym XK_includes = new XKeySym(0x8DB, "includes", KeySymCategory.Technical, '\u2283');// ⊃
    public static final XKeySym XK_intersection = new XKeySym(0x8DC, "intersection", KeySymCategory.Technical, '\u2229');// ∩
    public static final XKeySym XK_union = new XKeySym(0x8DD, "union", KeySymCategory.Technical, '\u222A');// ∪
    public static final XKeySym XK_logicaland = new XKeySym(0x8DE, "logicaland", KeySymCategory.Technical, '\u2227');// ∧
    public static final XKeySym XK_logicalor = new XKeySym(0x8DF, "logicalor", KeySymCategory.Technical, '\u2228');// ∨
    public static final XKeySym XK_partialderivative = new XKeySym(0x8EF, "partialderivative", KeySymCategory.Technical, '\u2202');// ∂
    public static final XKeySym XK_function = new XKeySym(0x8F6, "function", KeySymCategory.Technical, '\u0192');// ƒ
    public static final XKeySym XK_leftarrow = new XKeySym(0x8FB, "leftarrow", KeySymCategory.Technical, '\u2190');// ←
    public static final XKeySym XK_uparrow = new XKeySym(0x8FC, "uparrow", KeySymCategory.Technical, '\u2191');// ↑
    public static final XKeySym XK_rightarrow = new XKeySym(0x8FD, "rightarrow", KeySymCategory.Technical, '\u2192');// →
    public static final XKeySym XK_downarrow = new XKeySym(0x8FE, "downarrow", KeySymCategory.Technical, '\u2193');// ↓

    /*
     * Special
     * Byte 3 = 9
     */
/*                                Keyname                 Unicode                             Category          COMMENT
                    */
    public static final XKeySym XK_blank = new XKeySym(0x9DF, "blank", KeySymCategory.LineDrawing);
    // Declared with KeySymCategory.LineDrawing although the block header above reads Special. The
    // field's category is whatever the constructor receives.
    public static final XKeySym XK_soliddiamond = new XKeySym(0x9E0, "soliddiamond", KeySymCategory.LineDrawing, '\u25C6');// ◆
    public static final XKeySym XK_checkerboard = new XKeySym(0x9E1, "checkerboard", KeySymCategory.LineDrawing, '\u2592');// ▒
    public static final XKeySym XK_ht = new XKeySym(0x9E2, "ht", KeySymCategory.LineDrawing, '\u2409');// ␉
    public static final XKeySym XK_ff = new XKeySym(0x9E3, "ff", KeySymCategory.LineDrawing, '\u240C');// ␌
    public static final XKeySym XK_cr = new XKeySym(0x9E4, "cr", KeySymCategory.LineDrawing, '\u240D');// ␍
    public static final XKeySym XK_lf = new XKeySym(0x9E5, "lf", KeySymCategory.LineDrawing, '\u240A');// ␊
    public static final XKeySym XK_nl = new XKeySym(0x9E8, "nl", KeySymCategory.LineDrawing, '\u2424');// ␤
    public static final XKeySym XK_vt = new XKeySym(0x9E9, "vt", KeySymCategory.LineDrawing, '\u240B');// ␋
    // The box-drawing corners map one-to-one to distinct characters, so each is also reachable
    // through getByChar.
    public static final XKeySym XK_lowrightcorner = new XKeySym(0x9EA, "lowrightcorner", KeySymCategory.LineDrawing, '\u2518');// ┘
    public static final XKeySym XK_uprightcorner = new XKeySym(0x9EB, "uprightcorner", KeySymCategory.LineDrawing, '\u2510');// ┐
    public static final XKeySym XK_upleftcorner = new XKeySym(0x9EC, "upleftcorner", KeySymCategory.LineDrawing, '\u250C');// ┌
    public static final XKeySym XK_lowleftcorner = new XKeySym(0x9ED, "lowleftcorner", KeySymCategory.LineDrawing, '\u2514');// └
    public static final XKeySym XK_crossinglines = new XKeySym(0x9EE, "crossinglines", KeySymCategory.LineDrawing, '\u253C');// ┼
    public static final XKeySym XK_horizlinescan1 = new XKeySym(0x9EF, "horizlinescan1", KeySymCategory.LineDrawing, '\u23BA');// ⎺
    public static final XKeySym XK_horizlinescan3 = new XKeySym(0x9F0, "horizlinescan3", KeySymCategory.LineDrawing, '\u23BB');// ⎻
    public static final XKeySym XK_horizlinescan5 = new XKeySym(0x9F1, "horizlinescan5", KeySymCategory.LineDrawing, '\u2500');// ─
    public static final XKeySym XK_horizlinescan7 = new XKeySym(0x9F2, "horizlinescan7", KeySymCategory.LineDrawing, '\u23BC');// ⎼
    public static final XKeySym XK_horizlinescan9 = new XKeySym(0x9F3, "horizlinescan9", KeySymCategory.LineDrawing, '\u23BD');// ⎽
    public static final XKeySym XK_leftt = new XKeySym(0x9F4, "leftt", KeySymCategory.LineDrawing, '\u251C');// ├
    public static final XKeySym XK_rightt = new XKeySym(0x9F5, "rightt", KeySymCategory.LineDrawing, '\u2524');// ┤
    public static final XKeySym XK_bott = new XKeySym(0x9F6, "bott", KeySymCategory.LineDrawing, '\u2534');// ┴
    public static final XKeySym XK_topt = new XKeySym(0x9F7, "topt", KeySymCategory.LineDrawing, '\u252C');// ┬
    public static final XKeySym XK_vertbar = new XKeySym(0x9F8, "vertbar", KeySymCategory.LineDrawing, '\u2502');// │

/*
 * publishing
 * Byte 3 = a
 */
/*                                Keyname                 Unicode                             Category          COMMENT
            */
    public static final XKeySym XK_emspace = new XKeySym(0xAA1, "emspace", KeySymCategory.Publishing, '\u2003');
    // The publishing spaces carry distinct space characters, so getByChar(' ') is unaffected and
    // still returns XK_space.
    public static final XKeySym XK_enspace = new XKeySym(0xAA2, "enspace", KeySymCategory.Publishing, '\u2002');
    public static final XKeySym XK_em3space = new XKeySym(0xAA3, "em3space", KeySymCategory.Publishing, '\u2004');
    public static final XKeySym XK_em4space = new XKeySym(0xAA4, "em4space", KeySymCategory.Publishing, '\u2005');
    public static final XKeySym XK_digitspace = new XKeySym(0xAA5, "digitspace", KeySymCategory.Publishing, '\u2007');
    public static final XKeySym XK_punctspace = new XKeySym(0xAA6, "punctspace", KeySymCategory.Publishing, '\u2008');
    public static final XKeySym XK_thinspace = new XKeySym(0xAA7, "thinspace", KeySymCategory.Publishing, '\u2009');
    public static final XKeySym XK_hairspace = new XKeySym(0xAA8, "hairspace", KeySymCategory.Publishing, '\u200A');
    public static final XKeySym XK_emdash = new XKeySym(0xAA9, "emdash", KeySymCategory.Publishing, '\u2014');// —
    public static final XKeySym XK_endash = new XKeySym(0xAAA, "endash", KeySymCategory.Publishing, '\u2013');// –
    // No character, so the three-argument form applies, matching the decorative symbols further
    // down.
    public static final XKeySym XK_signifblank = new XKeySym(0xAAC, "signifblank", KeySymCategory.Publishing);//                             (signifblank)


    // publishing

    public static final XKeySym XK_ellipsis = new XKeySym(0x0aae, "ellipsis", KeySymCategory.Publishing, '\u2026'); // ellipsis (three dot leader)
    public static final XKeySym XK_doubbaselinedot = new XKeySym(0x0aaf, "doubbaselinedot", KeySymCategory.Publishing, '\u2025'); // double baseline dot (two dot leader)
    public static final XKeySym XK_onethird = new XKeySym(0x0ab0, "onethird", KeySymCategory.Publishing, '\u2153'); // 1/3
    public static final XKeySym XK_twothirds = new XKeySym(0x0ab1, "twothirds", KeySymCategory.Publishing, '\u2154'); // 2/3
    public static final XKeySym XK_onefifth = new XKeySym(0x0ab2, "onefifth", KeySymCategory.Publishing, '\u2155'); // 1/5
    public static final XKeySym XK_twofifths = new XKeySym(0x0ab3, "twofifths", KeySymCategory.Publishing, '\u2156'); // 2/5
    public static final XKeySym XK_threefifths = new XKeySym(0x0ab4, "threefifths", KeySymCategory.Publishing, '\u2157'); // 3/5
    public static final XKeySym XK_fourfifths = new XKeySym(0x0ab5, "fourfifths", KeySymCategory.Publishing, '\u2158'); // 4/5
    public static final XKeySym XK_onesixth = new XKeySym(0x0ab6, "onesixth", KeySymCategory.Publishing, '\u2159'); // 1/6
    public static final XKeySym XK_fivesixths = new XKeySym(0x0ab7, "fivesixths", KeySymCategory.Publishing, '\u215a'); // 5/6
    public static final XKeySym XK_careof = new XKeySym(0x0ab8, "careof", KeySymCategory.Publishing, '\u2105'); // care of
    public static final XKeySym XK_figdash = new XKeySym(0x0abb, "figdash", KeySymCategory.Publishing, '\u2012'); // figure dash
    // Several decorative publishing symbols from here on (brackets, marker, bullets, triangles)
    // have no character. The trailing comments describe them, but only name and value lookups
    // reach them.
    public static final XKeySym XK_leftanglebracket = new XKeySym(0x0abc, "leftanglebracket", KeySymCategory.Publishing); // left angle bracket (decorative)
    public static final XKeySym XK_decimalpoint = new XKeySym(0x0abd, "decimalpoint", KeySymCategory.Publishing); // decimal point (decorative)
    public static final XKeySym XK_rightanglebracket = new XKeySym(0x0abe, "rightanglebracket", KeySymCategory.Publishing); // right angle
    public static final XKeySym XK_marker = new XKeySym(0x0abf, "marker", KeySymCategory.Publishing);
    public static final XKeySym XK_oneeighth = new XKeySym(0x0ac3, "oneeighth", KeySymCategory.Publishing, '\u215b'); // 1/8

    public static final XKeySym XK_threeeighths = new XKeySym(0x0ac4, "threeeighths", KeySymCategory.Publishing, '\u215c'); // 3/8

    public static final XKeySym XK_fiveeighths = new XKeySym(0x0ac5, "fiveeighths", KeySymCategory.Publishing, '\u215d'); // 5/8

    public static final XKeySym XK_seveneighths = new XKeySym(0x0ac6, "seveneighths", KeySymCategory.Publishing, '\u215e'); // 7/8

    public static final XKeySym XK_trademark = new XKeySym(0x0ac9, "trademark", KeySymCategory.Publishing, '\u2122'); // trademark

    public static final XKeySym XK_signaturemark = new XKeySym(0x0aca, "signaturemark", KeySymCategory.Publishing); // signature mark

    public static final XKeySym XK_trademarkincircle = new XKeySym(0x0acb, "trademarkincircle", KeySymCategory.Publishing); // trademark in circle sign
    public static final XKeySym XK_leftopentriangle = new XKeySym(0x0acc, "leftopentriangle", KeySymCategory.Publishing); // left triangle (pointing left, open)
    public static final XKeySym XK_rightopentriangle = new XKeySym(0x0acd, "rightopentriangle", KeySymCategory.Publishing); // right triangle

    public static final XKeySym XK_emopencircle = new XKeySym(0x0ace, "emopencircle", KeySymCategory.Publishing); // em open circle

    public static final XKeySym XK_emopenrectangle = new XKeySym(0x0acf, "emopenrectangle", KeySymCategory.Publishing); // em open rectangle
    // The typographic quote marks carry their own characters, so getByChar('\'') still returns
    // XK_apostrophe rather than a quote-mark constant.
    public static final XKeySym XK_leftsinglequotemark = new XKeySym(0x0ad0, "leftsinglequotemark", KeySymCategory.Publishing, '\u2018'); // left single quote mark
    public static final XKeySym XK_rightsinglequotemark = new XKeySym(0x0ad1, "rightsinglequotemark", KeySymCategory.Publishing, '\u2019'); // right single quote mark
    public static final XKeySym XK_leftdoublequotemark = new XKeySym(0x0ad2, "leftdoublequotemark", KeySymCategory.Publishing, '\u201c'); // left double qoute mark

    public static final XKeySym XK_rightdoublequotemark = new XKeySym(0x0ad3, "rightdoublequotemark", KeySymCategory.Publishing, '\u201d'); // right double qoute mark

    public static final XKeySym XK_prescription = new XKeySym(0x0ad4, "prescription", KeySymCategory.Publishing, '\u211e'); // prescription
    public static final XKeySym XK_minutes = new XKeySym(0x0ad6, "minutes", KeySymCategory.Publishing, '\u2032'); // minutes
    public static final XKeySym XK_seconds = new XKeySym(0x0ad7, "seconds", KeySymCategory.Publishing, '\u2033'); // seconds

    public static final XKeySym XK_latincross = new XKeySym(0x0ad9, "latincross", KeySymCategory.Publishing, '\u271d'); // latin cross

    public static final XKeySym XK_hexagram = new XKeySym(0x0ada, "hexagram", KeySymCategory.Publishing); // hexagram
    public static final XKeySym XK_filledrectbullet = new XKeySym(0x0adb, "filledrectbullet", KeySymCategory.Publishing); // filled rectangular bullet

    public static final XKeySym XK_filledlefttribullet = new XKeySym(0x0adc, "filledlefttribullet", KeySymCategory.Publishing); // filled left triangular bullet

    public static final XKeySym XK_filledrighttribullet = new XKeySym(0x0add, "filledrighttribullet", KeySymCategory.Publishing); // filled right triangular bullet
    public static final XKeySym XK_emfilledcircle = new XKeySym(0x0ade, "emfilledcircle", KeySymCategory.Publishing); // filled circle

    public static final XKeySym XK_emfilledrect = new XKeySym(0x0adf, "emfilledrect", KeySymCategory.Publishing); // em filled rectangle
    public static final XKeySym XK_enopencircbullet = new XKeySym(0x0ae0, "enopencircbullet", KeySymCategory.Publishing); // en open circle bullet
    public static final XKeySym XK_enopensquarebullet = new XKeySym(0x0ae1, "enopensquarebullet", KeySymCategory.Publishing); // en open square bullet
    public static final XKeySym XK_openrectbullet = new XKeySym(0x0ae2, "openrectbullet", KeySymCategory.Publishing); // open rectangular bullet
    public static final XKeySym XK_opentribulletup = new XKeySym(0x0ae3, "opentribulletup", KeySymCategory.Publishing); // open triangular bullet up

    public static final XKeySym XK_opentribulletdown = new XKeySym(0x0ae4, "opentribulletdown", KeySymCategory.Publishing); // open triangular bullet down

    public static final XKeySym XK_openstar = new XKeySym(0x0ae5, "openstar", KeySymCategory.Publishing); // open star

    public static final XKeySym XK_enfilledcircbullet = new XKeySym(0x0ae6, "enfilledcircbullet", KeySymCategory.Publishing); // en filled circle bullet

    public static final XKeySym XK_enfilledsqbullet = new XKeySym(0x0ae7, "enfilledsqbullet", KeySymCategory.Publishing); // en filled square bullet

    public static final XKeySym XK_filledtribulletup = new XKeySym(0x0ae8, "filledtribulletup", KeySymCategory.Publishing); // filled triangular bullet up

    public static final XKeySym XK_filledtribulletdown = new XKeySym(0x0ae9, "filledtribulletdown", KeySymCategory.Publishing); // filled triangular bullet down

    public static final XKeySym XK_leftpointer = new XKeySym(0x0aea, "leftpointer", KeySymCategory.Publishing); // left pointer
    public static final XKeySym XK_rightpointer = new XKeySym(0x0aeb, "rightpointer", KeySymCategory.Publishing); // right pointer

    public static final XKeySym XK_club = new XKeySym(0x0aec, "club", KeySymCategory.Publishing, '\u2663'); // club

    public static final XKeySym XK_diamond = new XKeySym(0x0aed, "diamond", KeySymCategory.Publishing, '\u2666'); // diamond

    public static final XKeySym XK_heart = new XKeySym(0x0aee, "heart", KeySymCategory.Publishing, '\u2665'); // heart

    public static final XKeySym XK_maltesecross = new XKeySym(0x0af0, "maltesecross", KeySymCategory.Publishing, '\u2720'); // maltese cross

    public static final XKeySym XK_dagger = new XKeySym(0x0af1, "dagger", KeySymCategory.Publishing, '\u2020'); // dagger

    public static final XKeySym XK_doubledagger = new XKeySym(0x0af2, "doubledagger", KeySymCategory.Publishing, '\u2021'); // double dagger

    public static final XKeySym XK_checkmark = new XKeySym(0x0af3, "checkmark", KeySymCategory.Publishing, '\u2713'); // check mark

    public static final XKeySym XK_ballotcross = new XKeySym(0x0af4, "ballotcross", KeySymCategory.Publishing, '\u2717'); // ballot cross

    public static final XKeySym XK_musicalsharp = new XKeySym(0x0af5, "musicalsharp", KeySymCategory.Publishing, '\u266f'); // musical sharp

    public static final XKeySym XK_musicalflat = new XKeySym(0x0af6, "musicalflat", KeySymCategory.Publishing, '\u266d'); // musical flat

    public static final XKeySym XK_malesymbol = new XKeySym(0x0af7, "malesymbol", KeySymCategory.Publishing, '\u2642'); // male symbol

    public static final XKeySym XK_femalesymbol = new XKeySym(0x0af8, "femalesymbol", KeySymCategory.Publishing, '\u2640'); // female symbol

    public static final XKeySym XK_telephone = new XKeySym(0x0af9, "telephone", KeySymCategory.Publishing, '\u260e'); // telephone

    public static final XKeySym XK_telephonerecorder = new XKeySym(0x0afa, "telephonerecorder", KeySymCategory.Publishing, '\u2315'); // telephone recorder
    public static final XKeySym XK_phonographcopyright = new XKeySym(0x0afb, "phonographcopyright", KeySymCategory.Publishing, '\u2117'); // phonograph copyright
    public static final XKeySym XK_caret = new XKeySym(0x0afc, "caret", KeySymCategory.Publishing, '\u2038'); // caret

    public static final XKeySym XK_singlelowquotemark = new XKeySym(0x0afd, "singlelowquotemark", KeySymCategory.Publishing, '\u201a'); // single low qoute mark

    public static final XKeySym XK_doublelowquotemark = new XKeySym(0x0afe, "doublelowquotemark", KeySymCategory.Publishing, '\u201e'); // double low qoute mark
    // Value 0x0aff ends the publishing range.
    public static final XKeySym XK_cursor = new XKeySym(0x0aff, "cursor", KeySymCategory.Publishing); // cursor

    // APL

    public static final XKeySym XK_leftcaret = new XKeySym(0x0ba3, "leftcaret", KeySymCategory.APL); // <
    // The trailing comment shows a glyph, but no character is passed, so getByChar('>') still
    // returns XK_greater, not this APL constant.
    public static final XKeySym XK_rightcaret = new XKeySym(0x0ba6, "rightcaret", KeySymCategory.APL); // >

    public static final XKeySym XK_downcaret = new XKeySym(0x0ba8, "downcaret", KeySymCategory.APL, '\u234c');

    public static final XKeySym XK_upcaret = new XKeySym(0x0ba9, "upcaret", KeySymCategory.APL, '\u2353');

    // APL symbols that have a character are entered in the character index; those without one
    // (XK_upshoe, XK_underbar and the shoes below) are reachable only by name or value.
    public static final XKeySym XK_overbar = new XKeySym(0x0bc0, "overbar", KeySymCategory.APL, '\u2351');
    public static final XKeySym XK_downtack = new XKeySym(0x0bc2, "downtack", KeySymCategory.APL, '\u22a5');

    public static final XKeySym XK_upshoe = new XKeySym(0x0bc3, "upshoe", KeySymCategory.APL);
    public static final XKeySym XK_downstile = new XKeySym(0x0bc4, "downstile", KeySymCategory.APL, '\u230a');

    public static final XKeySym XK_underbar = new XKeySym(0x0bc6, "underbar", KeySymCategory.APL);

    public static final XKeySym XK_jot = new XKeySym(0x0bca, "jot", KeySymCategory.APL, '\u2218'); // jot

    public static final XKeySym XK_quad = new XKeySym(0x0bcc, "quad", KeySymCategory.APL, '\u2395');

    public static final XKeySym XK_uptack = new XKeySym(0x0bce, "uptack", KeySymCategory.APL, '\u22a4');

    public static final XKeySym XK_circle = new XKeySym(0x0bcf, "circle", KeySymCategory.APL, '\u25cb'); // o

    public static final XKeySym XK_upstile = new XKeySym(0x0bd3, "upstile", KeySymCategory.APL, '\u2308');
    public static final XKeySym XK_downshoe = new XKeySym(0x0bd6, "downshoe", KeySymCategory.APL);
    public static final XKeySym XK_rightshoe = new XKeySym(0x0bd8, "rightshoe", KeySymCategory.APL);
    public static final XKeySym XK_leftshoe = new XKeySym(0x0bda, "leftshoe", KeySymCategory.APL);
    public static final XKeySym XK_lefttack = new XKeySym(0x0bdc, "lefttack", KeySymCategory.APL, '\u22a2');
    public static final XKeySym XK_righttack = new XKeySym(0x0bfc, "righttack", KeySymCategory.APL, '\u22a3');

    // Hebrew
    public static final XKeySym XK_hebrew_doublelowline = new XKeySym(0x0cdf, "hebrew_doublelowline", KeySymCategory.Hebrew, '\u2017'); // double low line
    // Hebrew letter values run consecutively from 0x0ce0. For the letters, the value minus 0x0710
    // gives the character, for example 0x0ce0 minus 0x0710 equals 0x05d0.
    public static final XKeySym XK_hebrew_aleph = new XKeySym(0x0ce0, "hebrew_aleph", KeySymCategory.Hebrew, '\u05d0');

    public static final XKeySym XK_hebrew_bet = new XKeySym(0x0ce1, "hebrew_bet", KeySymCategory.Hebrew, '\u05d1');
    public static final XKeySym XK_hebrew_gimel = new XKeySym(0x0ce2, "hebrew_gimel", KeySymCategory.Hebrew, '\u05d2');
    public static final XKeySym XK_hebrew_dalet = new XKeySym(0x0ce3, "hebrew_dalet", KeySymCategory.Hebrew, '\u05d3');
    public static final XKeySym XK_hebrew_he = new XKeySym(0x0ce4, "hebrew_he", KeySymCategory.Hebrew, '\u05d4');
    public static final XKeySym XK_hebrew_waw = new XKeySym(0x0ce5, "hebrew_waw", KeySymCategory.Hebrew, '\u05d5');
    public static final XKeySym XK_hebrew_zain = new XKeySym(0x0ce6, "hebrew_zain", KeySymCategory.Hebrew, '\u05d6');
    public static final XKeySym XK_hebrew_chet = new XKeySym(0x0ce7, "hebrew_chet", KeySymCategory.Hebrew, '\u05d7');
    public static final XKeySym XK_hebrew_tet = new XKeySym(0x0ce8, "hebrew_tet", KeySymCategory.Hebrew, '\u05d8');
    public static final XKeySym XK_hebrew_yod = new XKeySym(0x0ce9, "hebrew_yod", KeySymCategory.Hebrew, '\u05d9');
    public static final XKeySym XK_hebrew_finalkaph = new XKeySym(0x0cea, "hebrew_finalkaph", KeySymCategory.Hebrew, '\u05da');
    public static final XKeySym XK_hebrew_kaph = new XKeySym(0x0ceb, "hebrew_kaph", KeySymCategory.Hebrew, '\u05db');
    public static final XKeySym XK_hebrew_lamed = new XKeySym(0x0cec, "hebrew_lamed", KeySymCategory.Hebrew, '\u05dc');
    public static final XKeySym XK_hebrew_finalmem = new XKeySym(0x0ced, "hebrew_finalmem", KeySymCategory.Hebrew, '\u05dd');
    public static final XKeySym XK_hebrew_mem = new XKeySym(0x0cee, "hebrew_mem", KeySymCategory.Hebrew, '\u05de');
    public static final XKeySym XK_hebrew_finalnun = new XKeySym(0x0cef, "hebrew_finalnun", KeySymCategory.Hebrew, '\u05df');
    public static final XKeySym XK_hebrew_nun = new XKeySym(0x0cf0, "hebrew_nun", KeySymCategory.Hebrew, '\u05e0');
    public static final XKeySym XK_hebrew_samech = new XKeySym(0x0cf1, "hebrew_samech", KeySymCategory.Hebrew, '\u05e1');
    public static final XKeySym XK_hebrew_ayin = new XKeySym(0x0cf2, "hebrew_ayin", KeySymCategory.Hebrew, '\u05e2');
    public static final XKeySym XK_hebrew_finalpe = new XKeySym(0x0cf3, "hebrew_finalpe", KeySymCategory.Hebrew, '\u05e3');
    public static final XKeySym XK_hebrew_pe = new XKeySym(0x0cf4, "hebrew_pe", KeySymCategory.Hebrew, '\u05e4');
    public static final XKeySym XK_hebrew_finalzade = new XKeySym(0x0cf5, "hebrew_finalzade", KeySymCategory.Hebrew, '\u05e5');
    public static final XKeySym XK_hebrew_zade = new XKeySym(0x0cf6, "hebrew_zade", KeySymCategory.Hebrew, '\u05e6');
    public static final XKeySym XK_hebrew_qoph = new XKeySym(0x0cf7, "hebrew_qoph", KeySymCategory.Hebrew, '\u05e7');
    public static final XKeySym XK_hebrew_resh = new XKeySym(0x0cf8, "hebrew_resh", KeySymCategory.Hebrew, '\u05e8');
    public static final XKeySym XK_hebrew_shin = new XKeySym(0x0cf9, "hebrew_shin", KeySymCategory.Hebrew, '\u05e9');
    public static final XKeySym XK_hebrew_taw = new XKeySym(0x0cfa, "hebrew_taw", KeySymCategory.Hebrew, '\u05ea');
    public static final XKeySym XK_Hebrew_switch = XK_Mode_switch;

    // Thai
    public static final XKeySym XK_Thai_kokai = new XKeySym(0x0da1, "Thai_kokai", KeySymCategory.Thai, '\u0e01');
    public static final XKeySym XK_Thai_khokhai = new XKeySym(0x0da2, "Thai_khokhai", KeySymCategory.Thai, '\u0e02');
    public static final XKeySym XK_Thai_khokhuat = new XKeySym(0x0da3, "Thai_khokhuat", KeySymCategory.Thai, '\u0e03');
    public static final XKeySym XK_Thai_khokhwai = new XKeySym(0x0da4, "Thai_khokhwai", KeySymCategory.Thai, '\u0e04');
    public static final XKeySym XK_Thai_khokhon = new XKeySym(0x0da5, "Thai_khokhon", KeySymCategory.Thai, '\u0e05');
    public static final XKeySym XK_Thai_khorakhang = new XKeySym(0x0da6, "Thai_khorakhang", KeySymCategory.Thai, '\u0e06');
    public static final XKeySym XK_Thai_ngongu = new XKeySym(0x0da7, "Thai_ngongu", KeySymCategory.Thai, '\u0e07');
    public static final XKeySym XK_Thai_chochan = new XKeySym(0x0da8, "Thai_chochan", KeySymCategory.Thai, '\u0e08');
    public static final XKeySym XK_Thai_choching = new XKeySym(0x0da9, "Thai_choching", KeySymCategory.Thai, '\u0e09');
    public static final XKeySym XK_Thai_chochang = new XKeySym(0x0daa, "Thai_chochang", KeySymCategory.Thai, '\u0e0a');
    public static final XKeySym XK_Thai_soso = new XKeySym(0x0dab, "Thai_soso", KeySymCategory.Thai, '\u0e0b');
    public static final XKeySym XK_Thai_chochoe = new XKeySym(0x0dac, "Thai_chochoe", KeySymCategory.Thai, '\u0e0c');
    public static final XKeySym XK_Thai_yoying = new XKeySym(0x0dad, "Thai_yoying", KeySymCategory.Thai, '\u0e0d');
    public static final XKeySym XK_Thai_dochada = new XKeySym(0x0dae, "Thai_dochada", KeySymCategory.Thai, '\u0e0e');
    public static final XKeySym XK_Thai_topatak = new XKeySym(0x0daf, "Thai_topatak", KeySymCategory.Thai, '\u0e0f');
    public static final XKeySym XK_Thai_thothan = new XKeySym(0x0db0, "Thai_thothan", KeySymCategory.Thai, '\u0e10');
    public static final XKeySym XK_Thai_thonangmontho = new XKeySym(0x0db1, "Thai_thonangmontho", KeySymCategory.Thai, '\u0e11');
    public static final XKeySym XK_Thai_thophuthao = new XKeySym(0x0db2, "Thai_thophuthao", KeySymCategory.Thai, '\u0e12');
    public static final XKeySym XK_Thai_nonen = new XKeySym(0x0db3, "Thai_nonen", KeySymCategory.Thai, '\u0e13');
    public static final XKeySym XK_Thai_dodek = new XKeySym(0x0db4, "Thai_dodek", KeySymCategory.Thai, '\u0e14');
    public static final XKeySym XK_Thai_totao = new XKeySym(0x0db5, "Thai_totao", KeySymCategory.Thai, '\u0e15');
    public static final XKeySym XK_Thai_thothung = new XKeySym(0x0db6, "Thai_thothung", KeySymCategory.Thai, '\u0e16');
    public static final XKeySym XK_Thai_thothahan = new XKeySym(0x0db7, "Thai_thothahan", KeySymCategory.Thai, '\u0e17');
    public static final XKeySym XK_Thai_thothong = new XKeySym(0x0db8, "Thai_thothong", KeySymCategory.Thai, '\u0e18');
    public static final XKeySym XK_Thai_nonu = new XKeySym(0x0db9, "Thai_nonu", KeySymCategory.Thai, '\u0e19');
    public static final XKeySym XK_Thai_bobaimai = new XKeySym(0x0dba, "Thai_bobaimai", KeySymCategory.Thai, '\u0e1a');
    public static final XKeySym XK_Thai_popla = new XKeySym(0x0dbb, "Thai_popla", KeySymCategory.Thai, '\u0e1b');
    public static final XKeySym XK_Thai_phophung = new XKeySym(0x0dbc, "Thai_phophung", KeySymCategory.Thai, '\u0e1c');
    public static final XKeySym XK_Thai_fofa = new XKeySym(0x0dbd, "Thai_fofa", KeySymCategory.Thai, '\u0e1d');
    public static final XKeySym XK_Thai_phophan = new XKeySym(0x0dbe, "Thai_phophan", KeySymCategory.Thai, '\u0e1e');
    public static final XKeySym XK_Thai_fofan = new XKeySym(0x0dbf, "Thai_fofan", KeySymCategory.Thai, '\u0e1f');
    public static final XKeySym XK_Thai_phosamphao = new XKeySym(0x0dc0, "Thai_phosamphao", KeySymCategory.Thai, '\u0e20');
    public static final XKeySym XK_Thai_moma = new XKeySym(0x0dc1, "Thai_moma", KeySymCategory.Thai, '\u0e21');
    public static final XKeySym XK_Thai_yoyak = new XKeySym(0x0dc2, "Thai_yoyak", KeySymCategory.Thai, '\u0e22');
    /*
     * XK_MISCELLANY
     * Miscellaneous functions.
     */

    /*
     * XK_THAI
     */
    public static final XKeySym XK_Thai_rorua = new
            XKeySym(0xDC3,"Thai_rorua", KeySymCategory.Thai, '\u0e23'); /* U+0E23 THAI CHARACTER RO RUA */
    // The declaration is split across two lines after new; the constructor call is the same as in
    // the single-line constants above.
    public static final XKeySym XK_Thai_ru = new
            XKeySym(0xDC4,"Thai_ru", KeySymCategory.Thai, '\u0e24');
    public static final XKeySym XK_Thai_loling = new
            XKeySym(0xDC5,"Thai_loling", KeySymCategory.Thai, '\u0e25'); /* U+0E25 THAI CHARACTER LO LING */
    public static final XKeySym XK_Thai_lu = new
            XKeySym(0xDC6,"Thai_lu", KeySymCategory.Thai, '\u0e26');
    public static final XKeySym XK_Thai_wowaen = new
            XKeySym(0xDC7,"Thai_wowaen", KeySymCategory.Thai, '\u0e27');
    public static final XKeySym XK_Thai_sosala = new
            XKeySym(0xDC8,"Thai_sosala", KeySymCategory.Thai, '\u0e28');
    public static final XKeySym XK_Thai_sorusi = new
            XKeySym(0xDC9,"Thai_sorusi", KeySymCategory.Thai, '\u0e29');
    public static final XKeySym XK_Thai_sosua = new
            XKeySym(0xDCA,"Thai_sosua", KeySymCategory.Thai, '\u0e2a');
    public static final XKeySym XK_Thai_hohip = new
            XKeySym(0xDCB,"Thai_hohip", KeySymCategory.Thai, '\u0e2b');
    public static final XKeySym XK_Thai_lochula = new
            XKeySym(0xDCC,"Thai_lochula", KeySymCategory.Thai, '\u0e2c');
    public static final XKeySym XK_Thai_oang = new
            XKeySym(0xDCD,"Thai_oang", KeySymCategory.Thai, '\u0e2d');
    public static final XKeySym XK_Thai_honokhuk = new
            XKeySym(0xDCE,"Thai_honokhuk", KeySymCategory.Thai, '\u0e2e');
    public static final XKeySym XK_Thai_paiyannoi = new
            XKeySym(0xDCF,"Thai_paiyannoi", KeySymCategory.Thai, '\u0e2f');
    public static final XKeySym XK_Thai_saraa = new
            XKeySym(0xDD0,"Thai_saraa", KeySymCategory.Thai, '\u0e30');
    public static final XKeySym XK_Thai_maihanakat = new
            XKeySym(0xDD1,"Thai_maihanakat", KeySymCategory.Thai, '\u0e31');
    public static final XKeySym XK_Thai_saraaa = new
            XKeySym(0xDD2,"Thai_saraaa", KeySymCategory.Thai, '\u0e32');
    public static final XKeySym XK_Thai_saraam = new
            XKeySym(0xDD3,"Thai_saraam", KeySymCategory.Thai, '\u0e33'); /* U+0E33 THAI CHARACTER SARA AM */
    public static final XKeySym XK_Thai_sarai = new
            XKeySym(0xDD4,"Thai_sarai", KeySymCategory.Thai, '\u0e34');
    public static final XKeySym XK_Thai_saraii = new
            XKeySym(0xDD5,"Thai_saraii", KeySymCategory.Thai, '\u0e35');
    public static final XKeySym XK_Thai_saraue = new
            XKeySym(0xDD6,"Thai_saraue", KeySymCategory.Thai, '\u0e36');
    public static final XKeySym XK_Thai_sarauee = new
            XKeySym(0xDD7,"Thai_sarauee", KeySymCategory.Thai, '\u0e37');
    public static final XKeySym XK_Thai_sarau = new
            XKeySym(0xDD8,"Thai_sarau", KeySymCategory.Thai, '\u0e38');
    public static final XKeySym XK_Thai_sarauu = new
            XKeySym(0xDD9,"Thai_sarauu", KeySymCategory.Thai, '\u0e39');
    public static final XKeySym XK_Thai_phinthu = new
            XKeySym(0xDDA,"Thai_phinthu", KeySymCategory.Thai, '\u0e3a');
    // The only Thai constant here without a character. It uses the three-argument constructor, so
    // the plus 0x60 relation does not apply to it and the character index gets no entry.
    public static final XKeySym XK_Thai_maihanakat_maitho = new
            XKeySym(0xDDE,"Thai_maihanakat_maitho", KeySymCategory.Thai);
    public static final XKeySym XK_Thai_baht = new
            XKeySym(0xDDF,"Thai_baht", KeySymCategory.Thai, '\u0e3f');
    public static final XKeySym XK_Thai_sarae = new
            XKeySym(0xDE0,"Thai_sarae", KeySymCategory.Thai, '\u0e40');
    public static final XKeySym XK_Thai_saraae = new
            XKeySym(0xDE1,"Thai_saraae", KeySymCategory.Thai, '\u0e41');
    public static final XKeySym XK_Thai_sarao = new
            XKeySym(0xDE2,"Thai_sarao", KeySymCategory.Thai, '\u0e42');
    public static final XKeySym XK_Thai_saraaimaimuan = new
            XKeySym(0xDE3,"Thai_saraaimaimuan", KeySymCategory.Thai, '\u0e43');
    public static final XKeySym XK_Thai_saraaimaimalai = new
            XKeySym(0xDE4,"Thai_saraaimaimalai", KeySymCategory.Thai, '\u0e44');
    public static final XKeySym XK_Thai_lakkhangyao = new
            XKeySym(0xDE5,"Thai_lakkhangyao", KeySymCategory.Thai, '\u0e45');
    public static final XKeySym XK_Thai_maiyamok = new
            XKeySym(0xDE6,"Thai_maiyamok", KeySymCategory.Thai, '\u0e46');
    public static final XKeySym XK_Thai_maitaikhu = new
            XKeySym(0xDE7,"Thai_maitaikhu", KeySymCategory.Thai, '\u0e47');
    public static final XKeySym XK_Thai_maiek = new
            XKeySym(0xDE8,"Thai_maiek", KeySymCategory.Thai, '\u0e48');
    public static final XKeySym XK_Thai_maitho = new
            XKeySym(0xDE9,"Thai_maitho", KeySymCategory.Thai, '\u0e49');
    public static final XKeySym XK_Thai_maitri = new
            XKeySym(0xDEA,"Thai_maitri", KeySymCategory.Thai, '\u0e4a');
    public static final XKeySym XK_Thai_maichattawa = new
            XKeySym(0xDEB,"Thai_maichattawa", KeySymCategory.Thai, '\u0e4b');
    public static final XKeySym XK_Thai_thanthakhat = new
            XKeySym(0xDEC,"Thai_thanthakhat", KeySymCategory.Thai, '\u0e4c');
    public static final XKeySym XK_Thai_nikhahit = new
            XKeySym(0xDED,"Thai_nikhahit", KeySymCategory.Thai, '\u0e4d'); /* U+0E4D THAI CHARACTER NIKHAHIT */
    public static final XKeySym XK_Thai_leksun = new
            XKeySym(0xDF0,"Thai_leksun", KeySymCategory.Thai, '\u0e50');
    public static final XKeySym XK_Thai_leknung = new
            XKeySym(0xDF1,"Thai_leknung", KeySymCategory.Thai, '\u0e51');
    public static final XKeySym XK_Thai_leksong = new
            XKeySym(0xDF2,"Thai_leksong", KeySymCategory.Thai, '\u0e52');
    public static final XKeySym XK_Thai_leksam = new
            XKeySym(0xDF3,"Thai_leksam", KeySymCategory.Thai, '\u0e53');
    public static final XKeySym XK_Thai_leksi = new
            XKeySym(0xDF4,"Thai_leksi", KeySymCategory.Thai, '\u0e54');
    public static final XKeySym XK_Thai_lekha = new
            XKeySym(0xDF5,"Thai_lekha", KeySymCategory.Thai, '\u0e55');
    public static final XKeySym XK_Thai_lekhok = new
            XKeySym(0xDF6,"Thai_lekhok", KeySymCategory.Thai, '\u0e56');
    public static final XKeySym XK_Thai_lekchet = new
            XKeySym(0xDF7,"Thai_lekchet", KeySymCategory.Thai, '\u0e57');
    public static final XKeySym XK_Thai_lekpaet = new
            XKeySym(0xDF8,"Thai_lekpaet", KeySymCategory.Thai, '\u0e58');
    public static final XKeySym XK_Thai_lekkao = new
            XKeySym(0xDF9,"Thai_lekkao", KeySymCategory.Thai, '\u0e59');

    /*
     * XK_Korean
     * Korean character sets
     */
    public static final XKeySym XK_Hangul_switch = XK_Mode_switch;   /* Alias for mode_switch */

    // These Korean letters use category Korean, whereas the Hangul input keys near the top use
    // InternationalKeyboard. KeySymCategory is set separately in each declaration.
    public static final XKeySym XK_Hangul_Kiyeog = new
            XKeySym(0xEA1,"Hangul_Kiyeog", KeySymCategory.Korean, '\u1100');
    public static final XKeySym XK_Hangul_SsangKiyeog = new
            XKeySym(0xEA2,"Hangul_SsangKiyeog", KeySymCategory.Korean, '\u1101');
    // Compound initial consonants without a character here (KiyeogSios, NieunJieuj, NieunHieuh and
    // the Rieul compounds up to RieulPhieuf) stay out of the character index.
    public static final XKeySym XK_Hangul_KiyeogSios = new
            XKeySym(0xEA3,"Hangul_KiyeogSios", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_Nieun = new
            XKeySym(0xEA4,"Hangul_Nieun", KeySymCategory.Korean, '\u1102');
    public static final XKeySym XK_Hangul_NieunJieuj = new
            XKeySym(0xEA5,"Hangul_NieunJieuj", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_NieunHieuh = new
            XKeySym(0xEA6,"Hangul_NieunHieuh", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_Dikeud = new
            XKeySym(0xEA7,"Hangul_Dikeud", KeySymCategory.Korean, '\u1103');
    public static final XKeySym XK_Hangul_SsangDikeud = new
            XKeySym(0xEA8,"Hangul_SsangDikeud", KeySymCategory.Korean, '\u1104');
    public static final XKeySym XK_Hangul_Rieul = new
            XKeySym(0xEA9,"Hangul_Rieul", KeySymCategory.Korean, '\u1105');
    public static final XKeySym XK_Hangul_RieulKiyeog = new
            XKeySym(0xEAA,"Hangul_RieulKiyeog", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_RieulMieum = new
            XKeySym(0xEAB,"Hangul_RieulMieum", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_RieulPieub = new
            XKeySym(0xEAC,"Hangul_RieulPieub", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_RieulSios = new
            XKeySym(0xEAD,"Hangul_RieulSios", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_RieulTieut = new
            XKeySym(0xEAE,"Hangul_RieulTieut", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_RieulPhieuf = new
            XKeySym(0xEAF,"Hangul_RieulPhieuf", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_RieulHieuh = new
            XKeySym(0xEB0,"Hangul_RieulHieuh", KeySymCategory.Korean, '\u111a');
    public static final XKeySym XK_Hangul_Mieum = new
            XKeySym(0xEB1,"Hangul_Mieum", KeySymCategory.Korean, '\u1106');
    public static final XKeySym XK_Hangul_Pieub = new
            XKeySym(0xEB2,"Hangul_Pieub", KeySymCategory.Korean, '\u1107');
    public static final XKeySym XK_Hangul_SsangPieub = new
            XKeySym(0xEB3,"Hangul_SsangPieub", KeySymCategory.Korean, '\u1108');
    public static final XKeySym XK_Hangul_PieubSios = new
            XKeySym(0xEB4,"Hangul_PieubSios", KeySymCategory.Korean, '\u1121');
    public static final XKeySym XK_Hangul_Sios = new
            XKeySym(0xEB5,"Hangul_Sios", KeySymCategory.Korean, '\u1109');
    public static final XKeySym XK_Hangul_SsangSios = new
            XKeySym(0xEB6,"Hangul_SsangSios", KeySymCategory.Korean, '\u110a');
    public static final XKeySym XK_Hangul_Ieung = new
            XKeySym(0xEB7,"Hangul_Ieung", KeySymCategory.Korean, '\u110b');
    public static final XKeySym XK_Hangul_Jieuj = new
            XKeySym(0xEB8,"Hangul_Jieuj", KeySymCategory.Korean, '\u110c');
    public static final XKeySym XK_Hangul_SsangJieuj = new
            XKeySym(0xEB9,"Hangul_SsangJieuj", KeySymCategory.Korean, '\u110d');
    public static final XKeySym XK_Hangul_Cieuc = new
            XKeySym(0xEBA,"Hangul_Cieuc", KeySymCategory.Korean, '\u110e');
    public static final XKeySym XK_Hangul_Khieuq = new
            XKeySym(0xEBB,"Hangul_Khieuq", KeySymCategory.Korean, '\u110f');
    public static final XKeySym XK_Hangul_Tieut = new
            XKeySym(0xEBC,"Hangul_Tieut", KeySymCategory.Korean, '\u1110');
    public static final XKeySym XK_Hangul_Phieuf = new
            XKeySym(0xEBD,"Hangul_Phieuf", KeySymCategory.Korean, '\u1111');
    public static final XKeySym XK_Hangul_Hieuh = new
            XKeySym(0xEBE,"Hangul_Hieuh", KeySymCategory.Korean, '\u1112');

    /* Hangul Vowel Symbols */
    public static final XKeySym XK_Hangul_A = new
            XKeySym(0xEBF,"Hangul_A", KeySymCategory.Korean, '\u1161');
    public static final XKeySym XK_Hangul_AE = new
            XKeySym(0xEC0,"Hangul_AE", KeySymCategory.Korean, '\u1162');
    public static final XKeySym XK_Hangul_YA = new
            XKeySym(0xEC1,"Hangul_YA", KeySymCategory.Korean, '\u1163');
    public static final XKeySym XK_Hangul_YAE = new
            XKeySym(0xEC2,"Hangul_YAE", KeySymCategory.Korean, '\u1164');
    public static final XKeySym XK_Hangul_EO = new
            XKeySym(0xEC3,"Hangul_EO", KeySymCategory.Korean, '\u1165');
    public static final XKeySym XK_Hangul_E = new
            XKeySym(0xEC4,"Hangul_E", KeySymCategory.Korean, '\u1166');
    public static final XKeySym XK_Hangul_YEO = new
            XKeySym(0xEC5,"Hangul_YEO", KeySymCategory.Korean, '\u1167');
    public static final XKeySym XK_Hangul_YE = new
            XKeySym(0xEC6,"Hangul_YE", KeySymCategory.Korean, '\u1168');
    public static final XKeySym XK_Hangul_O = new
            XKeySym(0xEC7,"Hangul_O", KeySymCategory.Korean, '\u1169');
    public static final XKeySym XK_Hangul_WA = new
            XKeySym(0xEC8,"Hangul_WA", KeySymCategory.Korean, '\u116a');
    public static final XKeySym XK_Hangul_WAE = new
            XKeySym(0xEC9,"Hangul_WAE", KeySymCategory.Korean, '\u116b');
    public static final XKeySym XK_Hangul_OE = new
            XKeySym(0xECA,"Hangul_OE", KeySymCategory.Korean, '\u116c');
    public static final XKeySym XK_Hangul_YO = new
            XKeySym(0xECB,"Hangul_YO", KeySymCategory.Korean, '\u116d');
    public static final XKeySym XK_Hangul_U = new
            XKeySym(0xECC,"Hangul_U", KeySymCategory.Korean, '\u116e');
    public static final XKeySym XK_Hangul_WEO = new
            XKeySym(0xECD,"Hangul_WEO", KeySymCategory.Korean, '\u116f');
    public static final XKeySym XK_Hangul_WE = new
            XKeySym(0xECE,"Hangul_WE", KeySymCategory.Korean, '\u1170');
    public static final XKeySym XK_Hangul_WI = new
            XKeySym(0xECF,"Hangul_WI", KeySymCategory.Korean, '\u1171');
    public static final XKeySym XK_Hangul_YU = new
            XKeySym(0xED0,"Hangul_YU", KeySymCategory.Korean, '\u1172');
    public static final XKeySym XK_Hangul_EU = new
            XKeySym(0xED1,"Hangul_EU", KeySymCategory.Korean, '\u1173');
    public static final XKeySym XK_Hangul_YI = new
            XKeySym(0xED2,"Hangul_YI", KeySymCategory.Korean, '\u1174');
    public static final XKeySym XK_Hangul_I = new
            XKeySym(0xED3,"Hangul_I", KeySymCategory.Korean, '\u1175');

    /* Hangul syllable-final (JongSeong) Characters */
    public static final XKeySym XK_Hangul_J_Kiyeog = new
            XKeySym(0xED4,"Hangul_J_Kiyeog", KeySymCategory.Korean, '\u11a8');
    public static final XKeySym XK_Hangul_J_SsangKiyeog = new
            XKeySym(0xED5,"Hangul_J_SsangKiyeog", KeySymCategory.Korean, '\u11a9');
    public static final XKeySym XK_Hangul_J_KiyeogSios = new
            XKeySym(0xED6,"Hangul_J_KiyeogSios", KeySymCategory.Korean, '\u11aa');
    public static final XKeySym XK_Hangul_J_Nieun = new
            XKeySym(0xED7,"Hangul_J_Nieun", KeySymCategory.Korean, '\u11ab');
    public static final XKeySym XK_Hangul_J_NieunJieuj = new
            XKeySym(0xED8,"Hangul_J_NieunJieuj", KeySymCategory.Korean,'\u11ac');
    public static final XKeySym XK_Hangul_J_NieunHieuh = new
            XKeySym(0xED9,"Hangul_J_NieunHieuh", KeySymCategory.Korean, '\u11ad');
    public static final XKeySym XK_Hangul_J_Dikeud = new
            XKeySym(0xEDA,"Hangul_J_Dikeud", KeySymCategory.Korean, '\u11ae');
    public static final XKeySym XK_Hangul_J_Rieul = new
            XKeySym(0xEDB,"Hangul_J_Rieul", KeySymCategory.Korean, '\u11af');
    public static final XKeySym XK_Hangul_J_RieulKiyeog = new
            XKeySym(0xEDC,"Hangul_J_RieulKiyeog", KeySymCategory.Korean,'\u11b0');
    public static final XKeySym XK_Hangul_J_RieulMieum = new
            XKeySym(0xEDD,"Hangul_J_RieulMieum", KeySymCategory.Korean, '\u11b1');
    public static final XKeySym XK_Hangul_J_RieulPieub = new
            XKeySym(0xEDE,"Hangul_J_RieulPieub", KeySymCategory.Korean, '\u11b2');
    public static final XKeySym XK_Hangul_J_RieulSios = new
            XKeySym(0xEDF,"Hangul_J_RieulSios", KeySymCategory.Korean, '\u11b3');
    public static final XKeySym XK_Hangul_J_RieulTieut = new
            XKeySym(0xEE0,"Hangul_J_RieulTieut", KeySymCategory.Korean,'\u11b4');
    public static final XKeySym XK_Hangul_J_RieulPhieuf = new
            XKeySym(0xEE1,"Hangul_J_RieulPhieuf", KeySymCategory.Korean, '\u11b5');
    public static final XKeySym XK_Hangul_J_RieulHieuh = new
            XKeySym(0xEE2,"Hangul_J_RieulHieuh", KeySymCategory.Korean,'\u11b6');
    public static final XKeySym XK_Hangul_J_Mieum = new
            XKeySym(0xEE3,"Hangul_J_Mieum", KeySymCategory.Korean, '\u11b7');
    public static final XKeySym XK_Hangul_J_Pieub = new
            XKeySym(0xEE4,"Hangul_J_Pieub", KeySymCategory.Korean, '\u11b8');
    public static final XKeySym XK_Hangul_J_PieubSios = new
            XKeySym(0xEE5,"Hangul_J_PieubSios", KeySymCategory.Korean,'\u11b9');
    public static final XKeySym XK_Hangul_J_Sios = new
            XKeySym(0xEE6,"Hangul_J_Sios", KeySymCategory.Korean, '\u11ba');
    public static final XKeySym XK_Hangul_J_SsangSios = new
            XKeySym(0xEE7,"Hangul_J_SsangSios", KeySymCategory.Korean, '\u11bb');
    public static final XKeySym XK_Hangul_J_Ieung = new
            XKeySym(0xEE8,"Hangul_J_Ieung", KeySymCategory.Korean, '\u11bc');
    public static final XKeySym XK_Hangul_J_Jieuj = new
            XKeySym(0xEE9,"Hangul_J_Jieuj", KeySymCategory.Korean, '\u11bd');
    public static final XKeySym XK_Hangul_J_Cieuc = new
            XKeySym(0xEEA,"Hangul_J_Cieuc", KeySymCategory.Korean, '\u11be');
    public static final XKeySym XK_Hangul_J_Khieuq = new
            XKeySym(0xEEB,"Hangul_J_Khieuq", KeySymCategory.Korean, '\u11bf');
    public static final XKeySym XK_Hangul_J_Tieut = new
            XKeySym(0xEEC,"Hangul_J_Tieut", KeySymCategory.Korean, '\u11c0');
    public static final XKeySym XK_Hangul_J_Phieuf = new
            XKeySym(0xEED,"Hangul_J_Phieuf", KeySymCategory.Korean, '\u11c1');
    public static final XKeySym XK_Hangul_J_Hieuh = new
            XKeySym(0xEEE,"Hangul_J_Hieuh", KeySymCategory.Korean, '\u11c2');

    /* Ancient Hangul Consonant Characters */
    public static final XKeySym XK_Hangul_RieulYeorinHieuh = new
            XKeySym(0xEEF,"Hangul_RieulYeorinHieuh", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_SunkyeongeumMieum = new
            XKeySym(0xEF0,"Hangul_SunkyeongeumMieum", KeySymCategory.Korean, '\u111d');
    public static final XKeySym XK_Hangul_SunkyeongeumPieub = new
            XKeySym(0xEF1,"Hangul_SunkyeongeumPieub", KeySymCategory.Korean, '\u112b');
    public static final XKeySym XK_Hangul_PanSios = new
            XKeySym(0xEF2,"Hangul_PanSios", KeySymCategory.Korean, '\u1140');
    public static final XKeySym XK_Hangul_KkogjiDalrinIeung = new
            XKeySym(0xEF3,"Hangul_KkogjiDalrinIeung", KeySymCategory.Korean, '\u114c');
    public static final XKeySym XK_Hangul_SunkyeongeumPhieuf = new
            XKeySym(0xEF4,"Hangul_SunkyeongeumPhieuf", KeySymCategory.Korean, '\u1157');


    // This group switches to a four-digit value literal and a char cast; both yield the same int
    // and char as the escapes used above.
    public static final XKeySym XK_Hangul_YeorinHieuh = new XKeySym(0x0EF5, "Hangul_YeorinHieuh", KeySymCategory.Korean, (char)0x1159);
    public static final XKeySym XK_Hangul_AraeA = new XKeySym(0x0EF6, "Hangul_AraeA",             KeySymCategory.Korean, (char)0x119e);
    public static final XKeySym XK_Hangul_AraeAE = new XKeySym(0x0EF7, "Hangul_AraeAE",           KeySymCategory.Korean, (char)0x119d);
    public static final XKeySym XK_Hangul_J_PanSios = new XKeySym(0x0EF8, "Hangul_J_PanSios",    KeySymCategory.Korean, (char)0x11eb);
    public static final XKeySym XK_Hangul_J_KkogjiDalrinIeung = new XKeySym(0x0EF9, "Hangul_J_KkogjiDalrinIeung", KeySymCategory.Korean, (char)0x11f0);
    public static final XKeySym XK_Hangul_J_YeorinHieuh = new XKeySym(0x0EFA,   "Hangul_J_YeorinHieuh", KeySymCategory.Korean, (char)0x11f9);
    // Its character (char)0x20a9 is also passed by XK_WonSign below, which is registered later and
    // takes over that character in the index. Their values differ (0x0eff against 0x20a9), so the
    // two do not compare equal.
    public static final XKeySym XK_Korean_Won = new XKeySym(0x0eff,             "Korean_Won",             KeySymCategory.Korean, (char)0x20a9);

    // The currency constants use the character code itself as their value, for example 0x20ac for
    // both, and every currency sign gets category Euro, not only the euro.
    public static final XKeySym XK_EuroSign = new XKeySym(0x20ac, "EuroSign", KeySymCategory.Euro, (char)0x20ac);
    public static final XKeySym XK_EcuSign = new XKeySym(0x20a0, "EcuSign", KeySymCategory.Euro, (char)0x20a0);
    public static final XKeySym XK_ColonSign = new XKeySym(0x20a1, "ColonSign", KeySymCategory.Euro, (char)0x20a1);
    public static final XKeySym XK_CruzeiroSign = new XKeySym(0x20a2, "CruzeiroSign", KeySymCategory.Euro, (char)0x20a2);
    public static final XKeySym XK_FFrancSign = new XKeySym(0x20a3, "FFrancSign", KeySymCategory.Euro, (char)0x20a3);
    public static final XKeySym XK_LiraSign = new XKeySym(0x20a4, "LiraSign", KeySymCategory.Euro, (char)0x20a4);
    public static final XKeySym XK_MillSign = new XKeySym(0x20a5, "MillSign", KeySymCategory.Euro, (char)0x20a5);
    public static final XKeySym XK_NairaSign = new XKeySym(0x20a6, "NairaSign", KeySymCategory.Euro, (char)0x20a6);
    public static final XKeySym XK_PesetaSign = new XKeySym(0x20a7, "PesetaSign", KeySymCategory.Euro, (char)0x20a7);
    public static final XKeySym XK_RupeeSign = new XKeySym(0x20a8, "RupeeSign", KeySymCategory.Euro, (char)0x20a8);
    // Takes the character-index entry for (char)0x20a9 from XK_Korean_Won because it is
    // constructed later.
    public static final XKeySym XK_WonSign = new XKeySym(0x20a9, "WonSign", KeySymCategory.Euro, (char)0x20a9);
    public static final XKeySym XK_NewSheqelSign = new XKeySym(0x20aa, "NewSheqelSign", KeySymCategory.Euro, (char)0x20aa);
    public static final XKeySym XK_DongSign = new XKeySym(0x20ab, "DongSign", KeySymCategory.Euro, (char)0x20ab);

    // The ISO and keyboard-control constants from here on are three-argument constructions: no
    // character, no virtual key, category ISO9995.
    public static final XKeySym XK_ISO_Lock = new XKeySym(0xfe01,               "ISO_Lock",               KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Level2_Latch = new XKeySym(0xfe02,       "ISO_Level2_Latch",       KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Level3_Shift = new XKeySym(0xfe03,       "ISO_Level3_Shift",       KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Level3_Latch = new XKeySym(0xfe04,       "ISO_Level3_Latch",       KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Level3_Lock = new XKeySym(0xfe05,        "ISO_Level3_Lock",        KeySymCategory.ISO9995);
    // Alias of XK_Mode_switch placed in the ISO sequence. It keeps the value 0xFF7E, so it equals
    // XK_Mode_switch and XK_SunAltGraph rather than any 0xfe value around it.
    public static final XKeySym XK_ISO_Group_Shift = XKeySym.XK_Mode_switch ;
    public static final XKeySym XK_ISO_Group_Latch = new XKeySym(0xfe06,        "ISO_Group_Latch",        KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Group_Lock = new XKeySym(0xfe07,         "ISO_Group_Lock",         KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Next_Group = new XKeySym(0xfe08,         "ISO_Next_Group",         KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Next_Group_Lock = new XKeySym(0xfe09,    "ISO_Next_Group_Lock",    KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Prev_Group = new XKeySym(0xfe0a,         "ISO_Prev_Group",         KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Prev_Group_Lock = new XKeySym(0xfe0b,    "ISO_Prev_Group_Lock",    KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_First_Group = new XKeySym(0xfe0c,        "ISO_First_Group",        KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_First_Group_Lock = new XKeySym(0xfe0d,   "ISO_First_Group_Lock",   KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Last_Group = new XKeySym(0xfe0e,         "ISO_Last_Group",         KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Last_Group_Lock = new XKeySym(0xfe0f,    "ISO_Last_Group_Lock",    KeySymCategory.ISO9995);
    // Value 0xfe10 is skipped before this constant, so get(0xfe10) creates a placeholder named
    // "User defined - 65040".
    public static final XKeySym XK_ISO_Level5_Shift = new XKeySym(0xfe11,       "ISO_Level5_Shift",       KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Level5_Latch = new XKeySym(0xfe12,       "ISO_Level5_Latch",       KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Level5_Lock = new XKeySym(0xfe13,        "ISO_Level5_Lock",        KeySymCategory.ISO9995);
    // Has no virtual key, so it never competes with XK_Tab for VK_TAB in the virtual-key index.
    public static final XKeySym XK_ISO_Left_Tab = new XKeySym(0xfe20,           "ISO_Left_Tab",           KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Move_Line_Up = new XKeySym(0xfe21,       "ISO_Move_Line_Up",       KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Move_Line_Down = new XKeySym(0xfe22,     "ISO_Move_Line_Down",     KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Partial_Line_Up = new XKeySym(0xfe23,    "ISO_Partial_Line_Up",    KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Partial_Line_Down = new XKeySym(0xfe24,  "ISO_Partial_Line_Down",  KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Partial_Space_Left = new XKeySym(0xfe25,     "ISO_Partial_Space_Left",     KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Partial_Space_Right = new XKeySym(0xfe26,    "ISO_Partial_Space_Right",   KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Set_Margin_Left = new XKeySym(0xfe27,        "ISO_Set_Margin_Left",      KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Set_Margin_Right = new XKeySym(0xfe28,       "ISO_Set_Margin_Right",     KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Release_Margin_Left = new XKeySym(0xfe29,    "ISO_Release_Margin_Left",  KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Release_Margin_Right = new XKeySym(0xfe2a,   "ISO_Release_Margin_Right", KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Release_Both_Margins = new XKeySym(0xfe2b,   "ISO_Release_Both_Margins",   KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Fast_Cursor_Left = new XKeySym(0xfe2c,       "ISO_Fast_Cursor_Left",     KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Fast_Cursor_Right = new XKeySym(0xfe2d,      "ISO_Fast_Cursor_Right",   KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Fast_Cursor_Up = new XKeySym(0xfe2e,         "ISO_Fast_Cursor_Up",       KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Fast_Cursor_Down = new XKeySym(0xfe2f,       "ISO_Fast_Cursor_Down",     KeySymCategory.ISO9995);
    // Values continue without gaps from 0xfe20 up to 0xfe34, so each value list in this stretch
    // holds exactly one keysym.
    public static final XKeySym XK_ISO_Continuous_Underline = new XKeySym(0xfe30,       "ISO_Continuous_Underline",         KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Discontinuous_Underline = new XKeySym(0xfe31,    "ISO_Discontinuous_Underline",      KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Emphasize = new XKeySym(0xfe32,                  "ISO_Emphasize",        KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Center_Object = new XKeySym(0xfe33,              "ISO_Center_Object",    KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Enter = new XKeySym(0xfe34,                      "ISO_Enter",            KeySymCategory.ISO9995);
    // The dead keys have no character, so getByChar('`') still returns XK_grave and getByChar('~')
    // still returns XK_asciitilde.
    public static final XKeySym XK_dead_grave = new XKeySym(0xfe50,                     "dead_grave",           KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_acute = new XKeySym(0xfe51,                     "dead_acute",           KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_circumflex = new XKeySym(0xfe52,                "dead_circumflex",      KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_tilde = new XKeySym(0xfe53,                     "dead_tilde",           KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_macron = new XKeySym(0xfe54,                    "dead_macron",          KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_breve = new XKeySym(0xfe55,                     "dead_breve",           KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_abovedot = new XKeySym(0xfe56,                  "dead_abovedot",        KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_diaeresis = new XKeySym(0xfe57,                 "dead_diaeresis",       KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_abovering = new XKeySym(0xfe58,                 "dead_abovering",       KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_doubleacute = new XKeySym(0xfe59,               "dead_doubleacute",     KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_caron = new XKeySym(0xfe5a,                     "dead_caron",           KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_cedilla = new XKeySym(0xfe5b,                   "dead_cedilla",         KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_ogonek = new XKeySym(0xfe5c,                    "dead_ogonek",          KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_iota = new XKeySym(0xfe5d,                      "dead_iota",            KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_voiced_sound = new XKeySym(0xfe5e,              "dead_voiced_sound",    KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_semivoiced_sound = new XKeySym(0xfe5f,          "dead_semivoiced_sound", KeySymCategory.ISO9995);
    public static final XKeySym XK_dead_belowdot = new XKeySym(0xfe60,                  "dead_belowdot",        KeySymCategory.ISO9995);
    public static final XKeySym XK_First_Virtual_Screen = new XKeySym(0xfed0,           "First_Virtual_Screen", KeySymCategory.ISO9995);
    public static final XKeySym XK_Prev_Virtual_Screen = new XKeySym(0xfed1,            "Prev_Virtual_Screen",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Next_Virtual_Screen = new XKeySym(0xfed2,            "Next_Virtual_Screen",  KeySymCategory.ISO9995);
    // 0xfed3 has no constant between XK_Next_Virtual_Screen and this one, so get(0xfed3) produces
    // a placeholder.
    public static final XKeySym XK_Last_Virtual_Screen = new XKeySym(0xfed4,            "Last_Virtual_Screen",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Terminate_Server = new XKeySym(0xfed5,                   "Terminate_Server", KeySymCategory.ISO9995);
    // The accessibility toggles use 0xfe70 onward, numerically between the dead keys and the
    // virtual-screen keys declared above them; declaration order here does not follow value order.
    public static final XKeySym XK_AccessX_Enable = new XKeySym(0xfe70,                     "AccessX_Enable",   KeySymCategory.ISO9995);
    public static final XKeySym XK_AccessX_Feedback_Enable = new XKeySym(0xfe71,            "AccessX_Feedback_Enable", KeySymCategory.ISO9995);
    public static final XKeySym XK_RepeatKeys_Enable = new XKeySym(0xfe72,                  "RepeatKeys_Enable",  KeySymCategory.ISO9995);
    public static final XKeySym XK_SlowKeys_Enable = new XKeySym(0xfe73,                    "SlowKeys_Enable",  KeySymCategory.ISO9995);
    public static final XKeySym XK_BounceKeys_Enable = new XKeySym(0xfe74,                  "BounceKeys_Enable",  KeySymCategory.ISO9995);
    public static final XKeySym XK_StickyKeys_Enable = new XKeySym(0xfe75,                  "StickyKeys_Enable",  KeySymCategory.ISO9995);
    public static final XKeySym XK_MouseKeys_Enable = new XKeySym(0xfe76,                   "MouseKeys_Enable",  KeySymCategory.ISO9995);
    public static final XKeySym XK_MouseKeys_Accel_Enable = new XKeySym(0xfe77,             "MouseKeys_Accel_Enable",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Overlay1_Enable = new XKeySym(0xfe78,                    "Overlay1_Enable",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Overlay2_Enable = new XKeySym(0xfe79,                    "Overlay2_Enable",  KeySymCategory.ISO9995);
    public static final XKeySym XK_AudibleBell_Enable = new XKeySym(0xfe7a,                 "AudibleBell_Enable",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Left = new XKeySym(0xfee0,                       "Pointer_Left",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Right = new XKeySym(0xfee1,                      "Pointer_Right",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Up = new XKeySym(0xfee2,                         "Pointer_Up",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Down = new XKeySym(0xfee3,                       "Pointer_Down",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_UpLeft = new XKeySym(0xfee4,                     "Pointer_UpLeft",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_UpRight = new XKeySym(0xfee5,                    "Pointer_UpRight",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_DownLeft = new XKeySym(0xfee6,                   "Pointer_DownLeft",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_DownRight = new XKeySym(0xfee7,                  "Pointer_DownRight",  KeySymCategory.ISO9995);
    // The pointer button, double-click and drag families each use consecutive values, with a Dflt
    // entry followed by numbered entries 1 to 5.
    public static final XKeySym XK_Pointer_Button_Dflt = new XKeySym(0xfee8,                "Pointer_Button_Dflt",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Button1 = new XKeySym(0xfee9,                    "Pointer_Button1",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Button2 = new XKeySym(0xfeea,                    "Pointer_Button2",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Button3 = new XKeySym(0xfeeb,                    "Pointer_Button3",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Button4 = new XKeySym(0xfeec,                    "Pointer_Button4",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Button5 = new XKeySym(0xfeed,                    "Pointer_Button5",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_DblClick_Dflt = new XKeySym(0xfeee,              "Pointer_DblClick_Dflt",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_DblClick1 = new XKeySym(0xfeef,                  "Pointer_DblClick1",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_DblClick2 = new XKeySym(0xfef0,                  "Pointer_DblClick2",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_DblClick3 = new XKeySym(0xfef1,                  "Pointer_DblClick3",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_DblClick4 = new XKeySym(0xfef2,                  "Pointer_DblClick4",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_DblClick5 = new XKeySym(0xfef3,                  "Pointer_DblClick5",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Drag_Dflt = new XKeySym(0xfef4,                  "Pointer_Drag_Dflt",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Drag1 = new XKeySym(0xfef5,                      "Pointer_Drag1",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Drag2 = new XKeySym(0xfef6,                      "Pointer_Drag2",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Drag3 = new XKeySym(0xfef7,                      "Pointer_Drag3",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Drag4 = new XKeySym(0xfef8,                      "Pointer_Drag4",  KeySymCategory.ISO9995);
    // Value 0xfefd is out of sequence with XK_Pointer_Drag4 at 0xfef8; the entries after it resume
    // at 0xfef9. All of these values are distinct, so each value list holds one keysym.
    public static final XKeySym XK_Pointer_Drag5 = new XKeySym(0xfefd,                      "Pointer_Drag5",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_EnableKeys = new XKeySym(0xfef9,                 "Pointer_EnableKeys",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Accelerate = new XKeySym(0xfefa,                 "Pointer_Accelerate",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_DfltBtnNext = new XKeySym(0xfefb,                "Pointer_DfltBtnNext",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_DfltBtnPrev = new XKeySym(0xfefc,                "Pointer_DfltBtnPrev",  KeySymCategory.ISO9995);
    // ====================================
    // -- XK_3270 IBM 3270 Terminal Keys
    public static final XKeySym XK_3270_AltCursor = new XKeySym(0xfd10, "3270_AltCursor", KeySymCategory.IBM3270TerminalKeys);
    // The 3270 constants are listed alphabetically by name rather than by value, which runs from
    // 0xfd01 to 0xfd1e; values() reflects this declaration order.
    public static final XKeySym XK_3270_Attn = new XKeySym(0xfd0e, "3270_Attn", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_BackTab = new XKeySym(0xfd05, "3270_BackTab", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_ChangeScreen = new XKeySym(0xfd19, "3270_ChangeScreen", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_Copy = new XKeySym(0xfd15, "3270_Copy", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_CursorBlink = new XKeySym(0xfd0f, "3270_CursorBlink", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_CursorSelect = new XKeySym(0xfd1c, "3270_CursorSelect", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_DeleteWord = new XKeySym(0xfd1a, "3270_DeleteWord", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_Duplicate = new XKeySym(0xfd01, "3270_Duplicate", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_Enter = new XKeySym(0xfd1e, "3270_Enter", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_EraseEOF = new XKeySym(0xfd06, "3270_EraseEOF", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_EraseInput = new XKeySym(0xfd07, "3270_EraseInput", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_ExSelect = new XKeySym(0xfd1b, "3270_ExSelect", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_FieldMark = new XKeySym(0xfd02, "3270_FieldMark", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_Ident = new XKeySym(0xfd13, "3270_Ident", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_Jump = new XKeySym(0xfd12, "3270_Jump", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_KeyClick = new XKeySym(0xfd11, "3270_KeyClick", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_Left2 = new XKeySym(0xfd04, "3270_Left2", KeySymCategory.IBM3270TerminalKeys);
    public static final XKeySym XK_3270_PA1 = new XKeySym(0xfd0a, "3270_PA1", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_PA2 = new XKeySym(0xfd0b, "3270_PA2", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_PA3 = new XKeySym(0xfd0c, "3270_PA3", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Play = new XKeySym(0xfd16, "3270_Play", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_PrintScreen = new XKeySym(0xfd1d, "3270_PrintScreen", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Quit = new XKeySym(0xfd09, "3270_Quit", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Right2 = new XKeySym(0xfd03, "3270_Right2", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Record = new XKeySym(0xfd18, "3270_Record", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Reset = new XKeySym(0xfd08, "3270_Reset", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Rule = new XKeySym(0xfd14, "3270_Rule", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Setup = new XKeySym(0xfd17, "3270_Setup", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Test = new XKeySym(0xfd0d, "3270_Test", KeySymCategory.IBM3270TerminalKeys);
	// From here on, values exceed 0x10000000 but still fit in an int (the largest here,
	// 0x1008FF95, is below 0x7fffffff), so the Integer keys and hashCode stay positive. 0x100000a8
	// is shared with XK_usldead_acute, declared later, so get returns this one.
	public static final XKeySym XK_hpmute_acute = new XKeySym(0x100000a8, "hpmute_acute", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpmute_grave = new XKeySym(0x100000a9, "hpmute_grave", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpmute_asciicircum = new XKeySym(0x100000aa, "hpmute_asciicircum", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpmute_diaeresis = new XKeySym(0x100000ab, "hpmute_diaeresis", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpmute_asciitilde = new XKeySym(0x100000ac, "hpmute_asciitilde", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hplira = new XKeySym(0x100000af, "hplira", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpguilder = new XKeySym(0x100000be, "hpguilder", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpYdiaeresis = new XKeySym(0x100000ee, "hpYdiaeresis", KeySymCategory.MiscPlatform);
	// Same value 0x100000ee as XK_hpYdiaeresis on the previous line, so it is second in that list
	// and the two compare equal.
	public static final XKeySym XK_hpIO = new XKeySym(0x100000ee, "hpIO", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hplongminus = new XKeySym(0x100000f6, "hplongminus", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpblock = new XKeySym(0x100000fc, "hpblock", KeySymCategory.MiscPlatform);
	// Shares 0x1000ff00 with XK_DRemove further down; get(0x1000ff00) returns XK_apLineDel.
	public static final XKeySym XK_apLineDel = new XKeySym(0x1000ff00, "apLineDel", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apCharDel = new XKeySym(0x1000ff01, "apCharDel", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apCopy = new XKeySym(0x1000ff02, "apCopy", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apCut = new XKeySym(0x1000ff03, "apCut", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apPaste = new XKeySym(0x1000ff04, "apPaste", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apMove = new XKeySym(0x1000ff05, "apMove", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apGrow = new XKeySym(0x1000ff06, "apGrow", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apCmd = new XKeySym(0x1000ff07, "apCmd", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apShell = new XKeySym(0x1000ff08, "apShell", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apLeftBar = new XKeySym(0x1000ff09, "apLeftBar", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apRightBar = new XKeySym(0x1000ff0a, "apRightBar", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apLeftBox = new XKeySym(0x1000ff0b, "apLeftBox", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apRightBox = new XKeySym(0x1000ff0c, "apRightBox", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apUpBox = new XKeySym(0x1000ff0d, "apUpBox", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apDownBox = new XKeySym(0x1000ff0e, "apDownBox", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apPop = new XKeySym(0x1000ff0f, "apPop", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apRead = new XKeySym(0x1000ff10, "apRead", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apEdit = new XKeySym(0x1000ff11, "apEdit", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apSave = new XKeySym(0x1000ff12, "apSave", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apExit = new XKeySym(0x1000ff13, "apExit", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apRepeat = new XKeySym(0x1000ff14, "apRepeat", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpModelock1 = new XKeySym(0x1000ff48, "hpModelock1", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpModelock2 = new XKeySym(0x1000ff49, "hpModelock2", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpReset = new XKeySym(0x1000ff6c, "hpReset", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpSystem = new XKeySym(0x1000ff6d, "hpSystem", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpUser = new XKeySym(0x1000ff6e, "hpUser", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpClearLine = new XKeySym(0x1000ff6f, "hpClearLine", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpInsertLine = new XKeySym(0x1000ff70, "hpInsertLine", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpDeleteLine = new XKeySym(0x1000ff71, "hpDeleteLine", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpInsertChar = new XKeySym(0x1000ff72, "hpInsertChar", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpDeleteChar = new XKeySym(0x1000ff73, "hpDeleteChar", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpBackTab = new XKeySym(0x1000ff74, "hpBackTab", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpKP_BackTab = new XKeySym(0x1000ff75, "hpKP_BackTab", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apKP_parenleft = new XKeySym(0x1000ffa8, "apKP_parenleft", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apKP_parenright = new XKeySym(0x1000ffa9, "apKP_parenright", KeySymCategory.MiscPlatform);
	// The I-prefixed families step by 0x100 between groups (0x10004001, 0x10004101, 0x10004201),
	// and each member is distinct.
	public static final XKeySym XK_I2ND_FUNC_L = new XKeySym(0x10004001, "I2ND_FUNC_L", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_I2ND_FUNC_R = new XKeySym(0x10004002, "I2ND_FUNC_R", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IREMOVE = new XKeySym(0x10004003, "IREMOVE", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IREPEAT = new XKeySym(0x10004004, "IREPEAT", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA1 = new XKeySym(0x10004101, "IA1", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA2 = new XKeySym(0x10004102, "IA2", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA3 = new XKeySym(0x10004103, "IA3", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA4 = new XKeySym(0x10004104, "IA4", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA5 = new XKeySym(0x10004105, "IA5", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA6 = new XKeySym(0x10004106, "IA6", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA7 = new XKeySym(0x10004107, "IA7", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA8 = new XKeySym(0x10004108, "IA8", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA9 = new XKeySym(0x10004109, "IA9", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA10 = new XKeySym(0x1000410a, "IA10", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA11 = new XKeySym(0x1000410b, "IA11", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA12 = new XKeySym(0x1000410c, "IA12", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA13 = new XKeySym(0x1000410d, "IA13", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA14 = new XKeySym(0x1000410e, "IA14", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA15 = new XKeySym(0x1000410f, "IA15", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB1 = new XKeySym(0x10004201, "IB1", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB2 = new XKeySym(0x10004202, "IB2", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB3 = new XKeySym(0x10004203, "IB3", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB4 = new XKeySym(0x10004204, "IB4", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB5 = new XKeySym(0x10004205, "IB5", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB6 = new XKeySym(0x10004206, "IB6", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB7 = new XKeySym(0x10004207, "IB7", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB8 = new XKeySym(0x10004208, "IB8", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB9 = new XKeySym(0x10004209, "IB9", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB10 = new XKeySym(0x1000420a, "IB10", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB11 = new XKeySym(0x1000420b, "IB11", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB12 = new XKeySym(0x1000420c, "IB12", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB13 = new XKeySym(0x1000420d, "IB13", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB14 = new XKeySym(0x1000420e, "IB14", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB15 = new XKeySym(0x1000420f, "IB15", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB16 = new XKeySym(0x10004210, "IB16", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_DRemove = new XKeySym(0x1000ff00, "DRemove", KeySymCategory.MiscPlatform);
	// Shares 0x1000feb0 with XK_usldead_ring, and XK_Dcedilla_accent likewise shares 0x1000fe2c
	// with XK_usldead_cedilla. The D-prefixed constants are declared first, so value lookup
	// returns them.
	public static final XKeySym XK_Dring_accent = new XKeySym(0x1000feb0, "Dring_accent", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_Dcircumflex_accent = new XKeySym(0x1000fe5e, "Dcircumflex_accent", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_Dcedilla_accent = new XKeySym(0x1000fe2c, "Dcedilla_accent", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_Dacute_accent = new XKeySym(0x1000fe27, "Dacute_accent", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_Dgrave_accent = new XKeySym(0x1000fe60, "Dgrave_accent", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_Dtilde = new XKeySym(0x1000fe7e, "Dtilde", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_Ddiaeresis = new XKeySym(0x1000fe22, "Ddiaeresis", KeySymCategory.MiscPlatform);
	// The osf constants repeat standard keys in their low 16 bits (0x1004ff08 for osfBackSpace
	// against 0xff08 for XK_BackSpace), but the full values differ, so they never equal the
	// standard keysyms.
	public static final XKeySym XK_osfCopy = new XKeySym(0x1004ff02, "osfCopy", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfCut = new XKeySym(0x1004ff03, "osfCut", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPaste = new XKeySym(0x1004ff04, "osfPaste", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfBackTab = new XKeySym(0x1004ff07, "osfBackTab", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfBackSpace = new XKeySym(0x1004ff08, "osfBackSpace", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfClear = new XKeySym(0x1004ff0b, "osfClear", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfEscape = new XKeySym(0x1004ff1b, "osfEscape", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfAddMode = new XKeySym(0x1004ff31, "osfAddMode", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPrimaryPaste = new XKeySym(0x1004ff32, "osfPrimaryPaste", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfQuickPaste = new XKeySym(0x1004ff33, "osfQuickPaste", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPageLeft = new XKeySym(0x1004ff40, "osfPageLeft", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPageUp = new XKeySym(0x1004ff41, "osfPageUp", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPageDown = new XKeySym(0x1004ff42, "osfPageDown", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPageRight = new XKeySym(0x1004ff43, "osfPageRight", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfActivate = new XKeySym(0x1004ff44, "osfActivate", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfMenuBar = new XKeySym(0x1004ff45, "osfMenuBar", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfLeft = new XKeySym(0x1004ff51, "osfLeft", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfUp = new XKeySym(0x1004ff52, "osfUp", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfRight = new XKeySym(0x1004ff53, "osfRight", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfDown = new XKeySym(0x1004ff54, "osfDown", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPrior = new XKeySym(0x1004ff55, "osfPrior", KeySymCategory.MiscPlatform);
	// Like the other osf entries, no virtual key is attached, so XK_Next remains the value-index
	// answer for 0xff56 and this constant is found only as 0x1004ff56.
	public static final XKeySym XK_osfNext = new XKeySym(0x1004ff56, "osfNext", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfEndLine = new XKeySym(0x1004ff57, "osfEndLine", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfBeginLine = new XKeySym(0x1004ff58, "osfBeginLine", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfEndData = new XKeySym(0x1004ff59, "osfEndData", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfBeginData = new XKeySym(0x1004ff5a, "osfBeginData", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPrevMenu = new XKeySym(0x1004ff5b, "osfPrevMenu", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfNextMenu = new XKeySym(0x1004ff5c, "osfNextMenu", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPrevField = new XKeySym(0x1004ff5d, "osfPrevField", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfNextField = new XKeySym(0x1004ff5e, "osfNextField", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfSelect = new XKeySym(0x1004ff60, "osfSelect", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfInsert = new XKeySym(0x1004ff63, "osfInsert", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfUndo = new XKeySym(0x1004ff65, "osfUndo", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfMenu = new XKeySym(0x1004ff67, "osfMenu", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfCancel = new XKeySym(0x1004ff69, "osfCancel", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfHelp = new XKeySym(0x1004ff6a, "osfHelp", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfSelectAll = new XKeySym(0x1004ff71, "osfSelectAll", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfDeselectAll = new XKeySym(0x1004ff72, "osfDeselectAll", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfReselect = new XKeySym(0x1004ff73, "osfReselect", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfExtend = new XKeySym(0x1004ff74, "osfExtend", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfRestore = new XKeySym(0x1004ff78, "osfRestore", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfSwitchDirection = new XKeySym(0x1004ff7e, "osfSwitchDirection", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPriorMinor = new XKeySym(0x1004fff5, "osfPriorMinor", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfNextMinor = new XKeySym(0x1004fff6, "osfNextMinor", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfRightLine = new XKeySym(0x1004fff7, "osfRightLine", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfLeftLine = new XKeySym(0x1004fff8, "osfLeftLine", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfDelete = new XKeySym(0x1004ffff, "osfDelete", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunFA_Grave = new XKeySym(0x1005ff00, "SunFA_Grave", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunFA_Circum = new XKeySym(0x1005ff01, "SunFA_Circum", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunFA_Tilde = new XKeySym(0x1005ff02, "SunFA_Tilde", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunFA_Acute = new XKeySym(0x1005ff03, "SunFA_Acute", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunFA_Diaeresis = new XKeySym(0x1005ff04, "SunFA_Diaeresis", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunFA_Cedilla = new XKeySym(0x1005ff05, "SunFA_Cedilla", KeySymCategory.MiscPlatform);
	// The numbered function keys past F35 live here as vendor values, not next to XK_F35, so they
	// never share a value with the F or R series.
	public static final XKeySym XK_SunF36 = new XKeySym(0x1005ff10, "SunF36", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunF37 = new XKeySym(0x1005ff11, "SunF37", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunSys_Req = new XKeySym(0x1005ff60, "SunSys_Req", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunProps = new XKeySym(0x1005ff70, "SunProps", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunFront = new XKeySym(0x1005ff71, "SunFront", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunCopy = new XKeySym(0x1005ff72, "SunCopy", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunOpen = new XKeySym(0x1005ff73, "SunOpen", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunPaste = new XKeySym(0x1005ff74, "SunPaste", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunCut = new XKeySym(0x1005ff75, "SunCut", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunPowerSwitch = new XKeySym(0x1005ff76, "SunPowerSwitch", KeySymCategory.MiscPlatform);



	/*
	 *  Sun Vendor Specific
	 */
	public static final XKeySym XK_SunAudioLowerVolume = new XKeySym(0x1005FF77, "SunAudioLowerVolume", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	// Values continue consecutively from 0x1005FF77 to 0x1005FF7D with no sharing.
	public static final XKeySym XK_SunAudioMute = new XKeySym(0x1005FF78, "SunAudioMute", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunAudioRaiseVolume = new XKeySym(0x1005FF79, "SunAudioRaiseVolume", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunVideoDegauss = new XKeySym(0x1005FF7A, "SunVideoDegauss", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunVideoLowerBrightness = new XKeySym(0x1005FF7B, "SunVideoLowerBrightness", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunVideoRaiseBrightness = new XKeySym(0x1005FF7C, "SunVideoRaiseBrightness", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunPowerSwitchShift = new XKeySym(0x1005FF7D, "SunPowerSwitchShift", KeySymCategory.MiscPlatform);//  Sun Vendor Specific

	// Unlike the neighbouring vendor values, this group reuses standard values. 0xFF20 belongs to
	// XK_Multi_key as well, so this constant lands second in that list and equals XK_Multi_key.
	public static final XKeySym XK_SunCompose = new XKeySym(0xFF20, "SunCompose", KeySymCategory.MiscPlatform);   //  Sun Vendor Specific
	// The 0X prefix with a capital X is valid Java hex. 0xFF55 makes this the third entry after
	// XK_Prior and XK_Page_Up, so get(int) never returns it; it is reachable by name.
	public static final XKeySym XK_SunPageUp = new XKeySym(0XFF55, "SunPageUp", KeySymCategory.MiscPlatform);    //  Sun Vendor Specific
	public static final XKeySym XK_SunPageDown = new XKeySym(0XFF56, "SunPageDown", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunPrint_Screen = new XKeySym(0XFF61, "SunPrint_Screen", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunUndo = new XKeySym(0XFF65, "SunUndo", KeySymCategory.MiscPlatform);  //  Sun Vendor Specific
	public static final XKeySym XK_SunAgain = new XKeySym(0XFF66, "SunAgain", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunFind = new XKeySym(0XFF68, "SunFind", KeySymCategory.MiscPlatform);  //  Sun Vendor Specific
	public static final XKeySym XK_SunStop = new XKeySym(0XFF69, "SunStop", KeySymCategory.MiscPlatform);  //  Sun Vendor Specific
	// Equal by value to XK_Mode_switch, and so to every alias of it. As a separate object it has
	// its own name-index entry and display name.
	public static final XKeySym XK_SunAltGraph = new XKeySym(0XFF7E, "SunAltGraph", KeySymCategory.MiscPlatform);//  Sun Vendor Specific


	/*
	 *  WY Vendor Keysyms
	 */
	public static final XKeySym XK_WYSetup = new XKeySym(0x1006FF00, "WYSetup", KeySymCategory.MiscPlatform);  //  WY Vendor Keysyms
	// Shares 0x1006FF00 with XK_WYSetup on the previous line, so get(0x1006FF00) returns
	// XK_WYSetup.
	public static final XKeySym XK_ncdSetup = new XKeySym(0x1006FF00, "ncdSetup", KeySymCategory.MiscPlatform);  //  WY Vendor Keysyms




	/*
	 *  Xerox Pointer Acceleration.
	 */
	public static final XKeySym XK_XeroxPointerButton1 = new XKeySym(0x10070001, "XeroxPointerButton1", KeySymCategory.MiscPlatform);    //  Xerox Pointer Acceleration.
	// Consecutive values 0x10070001 to 0x10070005 with no sharing.
	public static final XKeySym XK_XeroxPointerButton2 = new XKeySym(0x10070002, "XeroxPointerButton2", KeySymCategory.MiscPlatform);    //  Xerox Pointer Acceleration.
	public static final XKeySym XK_XeroxPointerButton3 = new XKeySym(0x10070003, "XeroxPointerButton3", KeySymCategory.MiscPlatform);    //  Xerox Pointer Acceleration.
	public static final XKeySym XK_XeroxPointerButton4 = new XKeySym(0x10070004, "XeroxPointerButton4", KeySymCategory.MiscPlatform);    //  Xerox Pointer Acceleration.
	public static final XKeySym XK_XeroxPointerButton5 = new XKeySym(0x10070005, "XeroxPointerButton5", KeySymCategory.MiscPlatform);    //  Xerox Pointer Acceleration.

	// The usldead values repeat the hpmute ones (0x100000A8 to 0x100000AC) and, for cedilla and
	// ring, the D-prefixed accents. All land behind the earlier declarations in their value lists.
	// The case of hex digits in a literal does not matter.
	public static final XKeySym XK_usldead_acute = new XKeySym(0x100000A8, "usldead_acute", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_usldead_grave = new XKeySym(0x100000A9, "usldead_grave", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_usldead_diaeresis = new XKeySym(0x100000AB, "usldead_diaeresis", KeySymCategory.MiscPlatform);
	// Declared after XK_usldead_diaeresis although its value 0x100000AA is lower; the order in
	// values() follows the source.
	public static final XKeySym XK_usldead_asciicircum = new XKeySym(0x100000AA, "usldead_asciicircum", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_usldead_asciitilde = new XKeySym(0x100000AC, "usldead_asciitilde", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_usldead_cedilla = new XKeySym(0x1000FE2C, "usldead_cedilla", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_usldead_ring = new XKeySym(0x1000FEB0, "usldead_ring", KeySymCategory.MiscPlatform);

	/*
	 * Miscellaneous function keys
	 */
	public static final XKeySym XK_X386Sys_Req = new XKeySym(0x1007FF00, "X386Sys_Req", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_X386Mode_Lock = new XKeySym(0x1007FF01, "X386Mode_Lock", KeySymCategory.MiscPlatform);

	// The twelve VT switch constants occupy 0x1008fe01 to 0x1008fe0c consecutively.
	public static final XKeySym XK_XF86Switch_VT_1 = new XKeySym(0x1008fe01, "XF86Switch_VT_1", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_2 = new XKeySym(0x1008fe02, "XF86Switch_VT_2", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_3 = new XKeySym(0x1008fe03, "XF86Switch_VT_3", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_4 = new XKeySym(0x1008fe04, "XF86Switch_VT_4", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_5 = new XKeySym(0x1008fe05, "XF86Switch_VT_5", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_6 = new XKeySym(0x1008fe06, "XF86Switch_VT_6", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_7 = new XKeySym(0x1008fe07, "XF86Switch_VT_7", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_8 = new XKeySym(0x1008fe08, "XF86Switch_VT_8", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_9 = new XKeySym(0x1008fe09, "XF86Switch_VT_9", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_10 = new XKeySym(0x1008fe0a, "XF86Switch_VT_10", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_11 = new XKeySym(0x1008fe0b, "XF86Switch_VT_11", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_12 = new XKeySym(0x1008fe0c, "XF86Switch_VT_12", KeySymCategory.MiscPlatform);

	public static final XKeySym XK_XF86Ungrab = new XKeySym(0x1008fe20, "XF86Ungrab", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86ClearGrab = new XKeySym(0x1008fe21, "XF86ClearGrab", KeySymCategory.MiscPlatform);
	// This run continues at 0x1008fe22 after XK_XF86ClearGrab, so each value appears once.
	public static final XKeySym XK_XF86Next_VMode = new XKeySym(0x1008fe22, "XF86Next_VMode", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Prev_VMode = new XKeySym(0x1008fe23, "XF86Prev_VMode", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86LogWindowTree = new XKeySym(0x1008fe24, "XF86LogWindowTree", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86LogGrabInfo = new XKeySym(0x1008fe25, "XF86LogGrabInfo", KeySymCategory.MiscPlatform);

	public static final XKeySym XK_XF86ModeLock = new XKeySym(0x1008FF01, "XF86ModeLock", KeySymCategory.MiscPlatform);

	/* Backlight controls. */
	public static final XKeySym XK_XF86MonBrightnessUp = new XKeySym(0x1008FF02, "XF86MonBrightnessUp", KeySymCategory.MiscPlatform); /* Monitor/panel brightness */
	public static final XKeySym XK_XF86MonBrightnessDown = new XKeySym(0x1008FF03, "XF86MonBrightnessDown", KeySymCategory.MiscPlatform);
	// No virtual key, character or partner; like all the XF86 constants it is found by name, by
	// value or through values().
	public static final XKeySym XK_XF86KbdLightOnOff = new XKeySym(0x1008FF04, "XF86KbdLightOnOff", KeySymCategory.MiscPlatform); /* Keyboards may be lit     */
	public static final XKeySym XK_XF86KbdBrightnessUp = new XKeySym(0x1008FF05, "XF86KbdBrightnessUp", KeySymCategory.MiscPlatform);   /* Keyboards may be lit     */
	public static final XKeySym XK_XF86KbdBrightnessDown = new XKeySym(0x1008FF06, "XF86KbdBrightnessDown", KeySymCategory.MiscPlatform); /* Keyboards may be lit     */

	/*
	 * Keys found on some "Internet" keyboards.
	 */
	public static final XKeySym XK_XF86Standby = new XKeySym(0x1008FF10, "XF86Standby", KeySymCategory.MiscPlatform); /* System into standby mode   */
	public static final XKeySym XK_XF86AudioLowerVolume = new XKeySym(0x1008FF11, "XF86AudioLowerVolume", KeySymCategory.MiscPlatform);/* Volume control down        */
	public static final XKeySym XK_XF86AudioMute = new XKeySym(0x1008FF12, "XF86AudioMute", KeySymCategory.MiscPlatform); /* Mute sound from the system */
	public static final XKeySym XK_XF86AudioRaiseVolume = new XKeySym(0x1008FF13, "XF86AudioRaiseVolume", KeySymCategory.MiscPlatform);/* Volume control up        */
	// Values from 0x1008FF10 to 0x1008FF33 are consecutive across these blocks; the block comments
	// do not affect registration.
	public static final XKeySym XK_XF86AudioPlay = new XKeySym(0x1008FF14, "XF86AudioPlay", KeySymCategory.MiscPlatform); /* Start playing of audio >   */
	public static final XKeySym XK_XF86AudioStop = new XKeySym(0x1008FF15, "XF86AudioStop", KeySymCategory.MiscPlatform); /* Stop playing audio         */
	public static final XKeySym XK_XF86AudioPrev = new XKeySym(0x1008FF16, "XF86AudioPrev", KeySymCategory.MiscPlatform); /* Previous track             */
	public static final XKeySym XK_XF86AudioNext = new XKeySym(0x1008FF17, "XF86AudioNext", KeySymCategory.MiscPlatform); /* Next track                 */
	public static final XKeySym XK_XF86HomePage = new XKeySym(0x1008FF18, "XF86HomePage", KeySymCategory.MiscPlatform); /* Display user's home page   */
	public static final XKeySym XK_XF86Mail = new XKeySym(0x1008FF19, "XF86Mail", KeySymCategory.MiscPlatform); /* Invoke user's mail program */
	public static final XKeySym XK_XF86Start = new XKeySym(0x1008FF1A, "XF86Start", KeySymCategory.MiscPlatform); /* Start application         */
	public static final XKeySym XK_XF86Search = new XKeySym(0x1008FF1B, "XF86Search", KeySymCategory.MiscPlatform); /* Search                     */
	public static final XKeySym XK_XF86AudioRecord = new XKeySym(0x1008FF1C, "XF86AudioRecord", KeySymCategory.MiscPlatform);/* Record audio application    */

	/* These are sometimes found on PDA's (e.g. Palm, PocketPC or elsewhere)   */
	public static final XKeySym XK_XF86Calculator = new XKeySym(0x1008FF1D, "XF86Calculator", KeySymCategory.MiscPlatform);/* Launch Calculator        */
	public static final XKeySym XK_XF86Memo = new XKeySym(0x1008FF1E, "XF86Memo", KeySymCategory.MiscPlatform); /* Launch Memo              */
	public static final XKeySym XK_XF86ToDoList = new XKeySym(0x1008FF1F, "XF86ToDoList", KeySymCategory.MiscPlatform);/* Launch TodoList          */
	public static final XKeySym XK_XF86Calendar = new XKeySym(0x1008FF20, "XF86Calendar", KeySymCategory.MiscPlatform);/* Launch Calendar          */
	public static final XKeySym XK_XF86PowerDown = new XKeySym(0x1008FF21, "XF86PowerDown", KeySymCategory.MiscPlatform);/* Suspend system           */
	public static final XKeySym XK_XF86ContrastAdjust = new XKeySym(0x1008FF22, "XF86ContrastAdjust", KeySymCategory.MiscPlatform);/* Adjust screen contrast   */
	public static final XKeySym XK_XF86RockerUp = new XKeySym(0x1008FF23, "XF86RockerUp", KeySymCategory.MiscPlatform);/* Rocker switches exist up */
	public static final XKeySym XK_XF86RockerDown = new XKeySym(0x1008FF24, "XF86RockerDown", KeySymCategory.MiscPlatform);/* and down                  */
	public static final XKeySym XK_XF86RockerEnter = new XKeySym(0x1008FF25, "XF86RockerEnter", KeySymCategory.MiscPlatform);/* and let you activate them*/

	/* Some more "Internet" keyboard symbols */
	public static final XKeySym XK_XF86Back = new XKeySym(0x1008FF26, "XF86Back", KeySymCategory.MiscPlatform); /* Like back on a browser   */
	public static final XKeySym XK_XF86Forward = new XKeySym(0x1008FF27, "XF86Forward", KeySymCategory.MiscPlatform); /* Like forward on a browser*/
	public static final XKeySym XK_XF86Stop = new XKeySym(0x1008FF28, "XF86Stop", KeySymCategory.MiscPlatform); /* Stop current operation     */
	public static final XKeySym XK_XF86Refresh = new XKeySym(0x1008FF29, "XF86Refresh", KeySymCategory.MiscPlatform);/* Refresh the page        */
	public static final XKeySym XK_XF86PowerOff = new XKeySym(0x1008FF2A, "XF86PowerOff", KeySymCategory.MiscPlatform);/* Power off system entirely*/
	public static final XKeySym XK_XF86WakeUp = new XKeySym(0x1008FF2B, "XF86WakeUp", KeySymCategory.MiscPlatform);/* Wake up system from sleep */
	public static final XKeySym XK_XF86Eject = new XKeySym(0x1008FF2C, "XF86Eject", KeySymCategory.MiscPlatform);/* Eject device (e.g. DVD) */
	public static final XKeySym XK_XF86ScreenSaver = new XKeySym(0x1008FF2D, "XF86ScreenSaver", KeySymCategory.MiscPlatform);/* Invoke screensaver       */
	public static final XKeySym XK_XF86WWW = new XKeySym(0x1008FF2E, "XF86WWW", KeySymCategory.MiscPlatform);/* Invoke web browser       */
	public static final XKeySym XK_XF86Sleep = new XKeySym(0x1008FF2F, "XF86Sleep", KeySymCategory.MiscPlatform); /* Put system to sleep       */
	public static final XKeySym XK_XF86Favorites = new XKeySym(0x1008FF30, "XF86Favorites", KeySymCategory.MiscPlatform);/* Show favorite locations  */
	public static final XKeySym XK_XF86AudioPause = new XKeySym(0x1008FF31, "XF86AudioPause", KeySymCategory.MiscPlatform);/* Pause audio playing      */
	public static final XKeySym XK_XF86AudioMedia = new XKeySym(0x1008FF32, "XF86AudioMedia", KeySymCategory.MiscPlatform);/* Launch media collection  */
	public static final XKeySym XK_XF86MyComputer = new XKeySym(0x1008FF33, "XF86MyComputer", KeySymCategory.MiscPlatform);/* Display "My Computer" W95*/
	// Values jump from 0x1008FF33 to 0x1008FF3E, and the constants after this point are no longer
	// contiguous.
	public static final XKeySym XK_XF86AudioRewind = new XKeySym(0x1008FF3E, "XF86AudioRewind", KeySymCategory.MiscPlatform);/* Rewind audio playback*/
	public static final XKeySym XK_XF86BackForward = new XKeySym(0x1008FF3F, "XF86BackForward", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Display = new XKeySym(0x1008FF59, "XF86Display", KeySymCategory.MiscPlatform); /* Display toggle       */
	public static final XKeySym XK_XF86Reload = new XKeySym(0x1008FF73, "XF86Reload", KeySymCategory.MiscPlatform);/* Reload web browser page  */

	// 0x1008FF8B and 0x1008FF8C appear only here, so the zoom pair have value lists of one each.
	public static final XKeySym XK_XF86ZoomIn = new XKeySym(0x1008FF8B, "XF86ZoomIn", KeySymCategory.MiscPlatform);/* Zoom in view, map, etc. */
	public static final XKeySym XK_XF86ZoomOut = new XKeySym(0x1008FF8C, "XF86ZoomOut", KeySymCategory.MiscPlatform); /* Zoom out view, map, etc. */

	// The field name lacks the XK_ prefix, but registration uses the string argument, so the
	// name-index key is "XF86Battery" and the resource lookup key is "XK_XF86Battery".
	public static final XKeySym XF86Battery = new XKeySym(0x1008FF93, "XF86Battery", KeySymCategory.MiscPlatform);        /* Display battery info    */
	public static final XKeySym XF86WLAN = new XKeySym(0x1008FF95, "XF86WLAN", KeySymCategory.MiscPlatform);      /* Toggle wireless network */

	// Nested holder class: the JVM initializes it, and so loads the bundle, the first time the
	// resources field is read. That happens inside the first constructor call, while XK_NoSymbol
	// is being built, and every later constructor reuses the same ResourceBundle.
	private static class ResourceBundleHolder {
		/**
		 * ResourceBundle.getBundle with only a base name uses the default locale at the moment of
		 * that first read, so display names do not follow a later change of the default locale.
		 */
		private static final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
	}



	// values
	public final int value;

	// The name passed to the constructor. It is the key in the name index and, with the XK_
	// prefix, the key looked up in the resource bundle.
	public final String name;
	// Either the bundle string for "XK_" + name or, when the bundle lacks that key, the raw name.
	// toString returns it, so display text comes from here rather than from name.
	@NotNull
	public final String localizedName;

	// The grouping given in each declaration; nothing in this class reads it after construction.
	public final KeySymCategory category;
	// Zero means no character, and only a non-zero value enters the character index. XK_NoSymbol
	// and all the three-argument constants hold 0 here.
	public final char character;
	// The keysym on the same key without shift, as given in the declaration, for example XK_a for
	// XK_A and XK_1 for XK_exclam. It is null for everything declared without one, and nothing in
	// this class follows the link.
	public final XKeySym unshiftedEquivalent;
	// Set only through the seven-argument constructor. Every chain in this class passes false, and
	// no constant declared here sets it to true.
	public final boolean isAlt;
	// Null unless a virtual key was supplied. Non-null values are keys of the virtual-key index,
	// so two constants with equal keys compete and the later one wins.
	public final VirtualKeyAndLocation virtualKeyAndLocation;

	// Chains to the character overload with (char) 0. The cast is required because an int literal
	// is not narrowed to char in a method argument, so without it no overload would match.
	public XKeySym(int value, String name, KeySymCategory category) {
		this(value, name, category, (char) 0);
	}

	// Goes straight to the full constructor with character 0, no partner and isAlt false. This is
	// the form for keys that have a virtual key but produce no character, such as XK_Shift_L.
	public XKeySym(int value, String name, KeySymCategory category, VirtualKeyAndLocation virtualKeyAndLocation) {
		this(value, name, category, (char) 0, null, false, virtualKeyAndLocation);
	}

	// Passes (XKeySym) null because both five-argument overloads take a reference type in that
	// position, VirtualKey and XKeySym. A bare null would be ambiguous and fail to compile.
	public XKeySym(int value, String name, KeySymCategory category, char character) {
		this(value, name, category, character, (XKeySym) null);
	}

	// Wraps the bare VirtualKey at KEY_LOCATION_STANDARD, so constants built this way, such as
	// XK_a, are found with the standard location. It also sets the character, giving the constant
	// entries in both the character and virtual-key indexes.
	public XKeySym(int value, String name, KeySymCategory category, char character, VirtualKey virtualKey) {
		this(value, name, category, character, null, false, new VirtualKeyAndLocation(virtualKey, KeyLocation.KEY_LOCATION_STANDARD));
	}

	// Used for shifted forms: it records the partner and leaves the virtual key null, so the
	// shifted symbol never replaces its partner in the virtual-key index.
	public XKeySym(int value, String name, KeySymCategory category, char character, @Nullable XKeySym unshiftedEquivalent) {
		this(value, name, category, character, unshiftedEquivalent, false, null);
	}

	// Returns the localized display name rather than the raw name. String concatenation and
	// anything else that calls toString show the bundle text; code that needs the stable
	// identifier should read name.
	@Override
	public String toString() {
		return localizedName;
	}

	// Every constructor ends here. Fields are assigned before registration because the checks
	// below read virtualKeyAndLocation and character. Registration happens inside the constructor,
	// so constructing an XKeySym anywhere, including through get(int), changes what the static
	// lookups return.
	public XKeySym(int value, @NotNull String name, @NotNull KeySymCategory category, char character, @Nullable XKeySym unshiftedEquivalent, boolean isAlt, @Nullable VirtualKeyAndLocation virtualKeyAndLocation) {
		this.value = value;
		this.name = name;
		this.category = category;
		this.character = character;
		this.unshiftedEquivalent = unshiftedEquivalent;
		this.isAlt = isAlt;
		this.virtualKeyAndLocation = virtualKeyAndLocation;

		// add to the static content
		xKeySymMapByName.put(name, this);
		// A value seen for the first time gets a new list. A repeated value, such as 0xff55 for
		// XK_Page_Up, appends to the list that XK_Prior created, keeping construction order.
		List<XKeySym> list = xKeySymMapByValue.get(value);
		if (list == null) {
			// Initial capacity 1, because most values belong to a single keysym; the list grows
			// only for shared values.
			list = new ArrayList<XKeySym>(1);
			xKeySymMapByValue.put(value, list);
		}
		list.add(this);
		allXKeySyms.add(this);
		// Keysyms without a virtual key skip this step, so they cannot overwrite another
		// constant's entry.
		if (this.virtualKeyAndLocation != null) {
			xKeySymMapByVirtualKey.put(this.virtualKeyAndLocation, this);
		}

		// Zero marks "no character". Skipping it keeps the many three-argument constants from all
		// landing on (char) 0 and overwriting each other.
		if (this.character != 0)
			xKeySymMapByChar.put(this.character, this);

		String temp;
		try {
			// The bundle key is the name with an XK_ prefix, for example "XK_Shift_L" for
			// XK_Shift_L. For a placeholder from get(int) with value 0x1234 it is "XK_User defined
			// - 4660".
			temp = ResourceBundleHolder.resources.getString("XK_" + name);
		} catch (MissingResourceException e) {
			// A missing key is not treated as an error: the raw name becomes the display name, so
			// a constant added without a bundle entry still has a readable toString.
			temp = name;
		}
		this.localizedName = temp;
	}

	// Iterates the values of the name index: one per distinct name, in HashMap order, which is
	// unspecified and generally differs from declaration order. Use values() when order matters.
	public static Iterator<XKeySym> iterator() {
		return xKeySymMapByName.values().iterator();
	}

	// Exact, case-sensitive match against the constructor's name argument. Aliases such as
	// "script_switch" return null, and unlike get(int) no placeholder is created.
	public static XKeySym get(String name) {
		return xKeySymMapByName.get(name);
	}

	// Returns the registry list itself in construction order, not a copy, so changes made through
	// it alter what later callers see. It also includes placeholders added by get(int).
	public static List<XKeySym> values() {
		return allXKeySyms;
	}

	// Never returns null. For a known value it returns the first keysym constructed with it:
	// get(0xff55) gives XK_Prior and get(0) gives XK_NoSymbol. For an unknown value it constructs
	// and registers a Special placeholder.
	@NotNull
	public static XKeySym get(int value) {
		List<XKeySym> result = xKeySymMapByValue.get(value);
		if (result == null) {
			result = new ArrayList<XKeySym>(1);
			xKeySymMapByValue.put(value, result);
			// The placeholder name embeds the value in decimal, for example "User defined - 4660"
			// for 0x1234. Its constructor also enters it in the name index and the all-symbols
			// list, so from now on it appears in values() and iterator(), and later get(0x1234)
			// calls return this same object.
			result.add(new XKeySym(value, "User defined - " + value, KeySymCategory.Special));
		}
		// Element 0 is the earliest construction for the value, which is why declaration order
		// decides the canonical symbol for shared values.
		return result.get(0);
	}

	// No fallback: returns null for a character that no constant carries, including (char) 0. For
	// a shared character the last one constructed wins, so (char) 0x20a9 gives XK_WonSign.
	public static XKeySym getByChar(char value) {
		return xKeySymMapByChar.get(value);
	}

	// Uses VirtualKeyAndLocation's own equals and hashCode as the map key and returns null when no
	// declared key matches. Because only unshifted symbols register virtual keys, a hit is never a
	// shifted punctuation constant.
	public static XKeySym get(VirtualKeyAndLocation virtualKeyAndLocation) {
		return xKeySymMapByVirtualKey.get(virtualKeyAndLocation);
	}

	// True for null and for any keysym whose value is 0, since equals compares values.
	// XK_VoidSymbol at 0xffffff is not treated as no symbol.
	public static boolean isNoSymbol(@Nullable XKeySym symbol) {
		return symbol == null || symbol.equals(XK_NoSymbol);
	}

	/**
	 * Compares two keysyms by value, treating null and NoSymbol as the same.
	 */
	public static boolean isSame(XKeySym sym1, XKeySym sym2) {
		// Traced cases: both null, or null and XK_NoSymbol, give true; null against XK_a gives
		// false; XK_Prior against XK_Page_Up gives true because both hold 0xff55.
		boolean noSym1 = isNoSymbol(sym1);
		boolean noSym2 = isNoSymbol(sym2);

		if (noSym1 || noSym2) {
			// If exactly one side is empty the result is false; if both are, it is true.
			return noSym1 == noSym2;
		}

		// Both sides are non-null here, so calling equals on sym1 cannot throw.
		return sym1.equals(sym2);
	}

	// Equality is by value only; name, character and category are ignored, so XK_F11.equals(XK_L1)
	// and XK_Multi_key.equals(XK_SunCompose) are true. The getClass check means a subclass
	// instance never equals an XKeySym, even with the same value.
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		XKeySym xKeySym = (XKeySym) o;

		return value == xKeySym.value;
	}

	// Returns value directly, consistent with equals, so a HashSet of keysyms keeps only one of
	// XK_Prior and XK_Page_Up.
	@Override
	public int hashCode() {
		return value;
	}
}
