/*
 * Supplies the keyboard-map view with one string for each listed VirtualKey constant, handed to
 * the shared EnumStrings base together with the XManager resource bundle. The single public
 * instance is built during class initialization. The private constructor loads the bundle for the
 * default locale and calls createKeys, which fills a fresh HashMap that goes straight into the
 * superclass constructor. No field in this class keeps its own reference to the map, so the base
 * receives the only copy this class builds. Callers reach the table through the static instance,
 * since no other instance can be made.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.xmanager.view.EnumStrings;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Binds the generic EnumStrings base to the VirtualKey enum; the class adds no methods of its own,
 * only the table and bundle it hands to the base at construction.
 */
public class VirtualKeyStrings extends EnumStrings<VirtualKey> {
    /**
     * Created when the class is first initialized, so the bundle load and the map fill happen once
     * per class loader. If getBundle cannot find the XManager bundle, its MissingResourceException
     * is thrown inside this static initializer and reaches the first caller as an
     * ExceptionInInitializerError. Later uses of the class then fail with NoClassDefFoundError.
     */
    public static final VirtualKeyStrings strings = new VirtualKeyStrings();

    /**
     * Builds the constant-to-string table from scratch on every call and shares no state between
     * calls. The synchronized modifier locks on the VirtualKeyStrings class object. Its only
     * caller is the private constructor, which the static field runs once, so in practice the lock
     * sees a single call.
     */
    private synchronized static Map<VirtualKey, String> createKeys() {
        // A plain HashMap, so iteration order follows hashing and not the order of the puts below;
        // the grouping of these lines means nothing to code that walks the map. Putting the same
        // constant twice would silently keep the later string, and a constant left out simply has
        // no entry.
        HashMap<VirtualKey, String> keys = new HashMap<VirtualKey, String>();

        // Modifier and lock keys come first. Every value starts with the prefix
        // KeyboardMapDLG_VirtualKey_LIST_ and ends with a label whose spelling is not regular
        // across entries. A new line must therefore copy its string exactly rather than follow the
        // pattern of its neighbours, because string matching is case-sensitive.
        keys.put(VirtualKey.VK_SHIFT, "KeyboardMapDLG_VirtualKey_LIST_Shift");
        keys.put(VirtualKey.VK_CONTROL, "KeyboardMapDLG_VirtualKey_LIST_Control");
        keys.put(VirtualKey.VK_ALT, "KeyboardMapDLG_VirtualKey_LIST_Alt");
        keys.put(VirtualKey.VK_META, "KeyboardMapDLG_VirtualKey_LIST_Meta");
        keys.put(VirtualKey.VK_ALT_GRAPH, "KeyboardMapDLG_VirtualKey_LIST_Alt_Graph");
        keys.put(VirtualKey.VK_CAPS_LOCK, "KeyboardMapDLG_VirtualKey_LIST_Caps_Lock");
        keys.put(VirtualKey.VK_NUM_LOCK, "KeyboardMapDLG_VirtualKey_LIST_Num_Lock");
        keys.put(VirtualKey.VK_SCROLL_LOCK, "KeyboardMapDLG_VirtualKey_LIST_Scroll_Lock");
        // Editing, control and navigation keys. The label is Backspace while the constant is
        // VK_BACK_SPACE, and VK_PRINTSCREEN gives Print_Screen, so labels are not the constant
        // names with VK_ removed.
        keys.put(VirtualKey.VK_BACK_SPACE, "KeyboardMapDLG_VirtualKey_LIST_Backspace");
        keys.put(VirtualKey.VK_CANCEL, "KeyboardMapDLG_VirtualKey_LIST_Cancel");
        keys.put(VirtualKey.VK_CLEAR, "KeyboardMapDLG_VirtualKey_LIST_Clear");
        keys.put(VirtualKey.VK_DELETE, "KeyboardMapDLG_VirtualKey_LIST_Delete");
        keys.put(VirtualKey.VK_ESCAPE, "KeyboardMapDLG_VirtualKey_LIST_Escape");
        keys.put(VirtualKey.VK_ENTER, "KeyboardMapDLG_VirtualKey_LIST_Enter");
        keys.put(VirtualKey.VK_PAUSE, "KeyboardMapDLG_VirtualKey_LIST_Pause");
        keys.put(VirtualKey.VK_TAB, "KeyboardMapDLG_VirtualKey_LIST_Tab");
        keys.put(VirtualKey.VK_PRINTSCREEN, "KeyboardMapDLG_VirtualKey_LIST_Print_Screen");
        keys.put(VirtualKey.VK_INSERT, "KeyboardMapDLG_VirtualKey_LIST_Insert");
        keys.put(VirtualKey.VK_HELP, "KeyboardMapDLG_VirtualKey_LIST_Help");
        keys.put(VirtualKey.VK_WINDOWS, "KeyboardMapDLG_VirtualKey_LIST_Windows");
        keys.put(VirtualKey.VK_CONTEXT_MENU, "KeyboardMapDLG_VirtualKey_LIST_Context_Menu");
        keys.put(VirtualKey.VK_PAGE_UP, "KeyboardMapDLG_VirtualKey_LIST_Page_Up");
        keys.put(VirtualKey.VK_PAGE_DOWN, "KeyboardMapDLG_VirtualKey_LIST_Page_Down");
        keys.put(VirtualKey.VK_HOME, "KeyboardMapDLG_VirtualKey_LIST_Home");
        keys.put(VirtualKey.VK_END, "KeyboardMapDLG_VirtualKey_LIST_End");
        keys.put(VirtualKey.VK_LEFT, "KeyboardMapDLG_VirtualKey_LIST_Left");
        keys.put(VirtualKey.VK_RIGHT, "KeyboardMapDLG_VirtualKey_LIST_Right");
        keys.put(VirtualKey.VK_UP, "KeyboardMapDLG_VirtualKey_LIST_Up");
        keys.put(VirtualKey.VK_DOWN, "KeyboardMapDLG_VirtualKey_LIST_Down");
        keys.put(VirtualKey.VK_SPACE, "KeyboardMapDLG_VirtualKey_LIST_Space");
        // Punctuation and symbol keys. VK_QUOTEDBL maps to a Double_Quote label and VK_BACK_SLASH
        // to Backslash, another place where a label cannot be derived mechanically from the
        // constant name.
        keys.put(VirtualKey.VK_EXCLAMATION_MARK, "KeyboardMapDLG_VirtualKey_LIST_Exclamation_Mark");
        keys.put(VirtualKey.VK_QUOTEDBL, "KeyboardMapDLG_VirtualKey_LIST_Double_Quote");
        keys.put(VirtualKey.VK_AT, "KeyboardMapDLG_VirtualKey_LIST_At");
        keys.put(VirtualKey.VK_NUMBER_SIGN, "KeyboardMapDLG_VirtualKey_LIST_Number_Sign");
        keys.put(VirtualKey.VK_DOLLAR, "KeyboardMapDLG_VirtualKey_LIST_Dollar");
        keys.put(VirtualKey.VK_AMPERSAND, "KeyboardMapDLG_VirtualKey_LIST_Ampersand");
        keys.put(VirtualKey.VK_LEFT_PARENTHESIS, "KeyboardMapDLG_VirtualKey_LIST_Left_Parenthesis");
        keys.put(VirtualKey.VK_RIGHT_PARENTHESIS, "KeyboardMapDLG_VirtualKey_LIST_Right_Parenthesis");
        keys.put(VirtualKey.VK_ASTERISK, "KeyboardMapDLG_VirtualKey_LIST_Asterisk");
        keys.put(VirtualKey.VK_PLUS, "KeyboardMapDLG_VirtualKey_LIST_Plus");
        keys.put(VirtualKey.VK_COMMA, "KeyboardMapDLG_VirtualKey_LIST_Comma");
        keys.put(VirtualKey.VK_MINUS, "KeyboardMapDLG_VirtualKey_LIST_Minus");
        keys.put(VirtualKey.VK_PERIOD, "KeyboardMapDLG_VirtualKey_LIST_Period");
        keys.put(VirtualKey.VK_SLASH, "KeyboardMapDLG_VirtualKey_LIST_Slash");
        keys.put(VirtualKey.VK_COLON, "KeyboardMapDLG_VirtualKey_LIST_Colon");
        keys.put(VirtualKey.VK_SEMICOLON, "KeyboardMapDLG_VirtualKey_LIST_Semicolon");
        keys.put(VirtualKey.VK_LESS, "KeyboardMapDLG_VirtualKey_LIST_Less");
        keys.put(VirtualKey.VK_EQUALS, "KeyboardMapDLG_VirtualKey_LIST_Equals");
        keys.put(VirtualKey.VK_GREATER, "KeyboardMapDLG_VirtualKey_LIST_Greater");
        keys.put(VirtualKey.VK_BACK_QUOTE, "KeyboardMapDLG_VirtualKey_LIST_Back_Quote");
        keys.put(VirtualKey.VK_QUOTE, "KeyboardMapDLG_VirtualKey_LIST_Quote");
        keys.put(VirtualKey.VK_OPEN_BRACKET, "KeyboardMapDLG_VirtualKey_LIST_Open_Bracket");
        keys.put(VirtualKey.VK_CLOSE_BRACKET, "KeyboardMapDLG_VirtualKey_LIST_Close_Bracket");
        keys.put(VirtualKey.VK_BACK_SLASH, "KeyboardMapDLG_VirtualKey_LIST_Backslash");
        keys.put(VirtualKey.VK_BRACELEFT, "KeyboardMapDLG_VirtualKey_LIST_Brace_Left");
        keys.put(VirtualKey.VK_BRACERIGHT, "KeyboardMapDLG_VirtualKey_LIST_Brace_Right");
        keys.put(VirtualKey.VK_CIRCUMFLEX, "KeyboardMapDLG_VirtualKey_LIST_Circumflex");
        keys.put(VirtualKey.VK_UNDERSCORE, "KeyboardMapDLG_VirtualKey_LIST_Underscore");
        keys.put(VirtualKey.VK_EURO_SIGN, "KeyboardMapDLG_VirtualKey_LIST_Euro_Sign");
        keys.put(VirtualKey.VK_INVERTED_EXCLAMATION_MARK, "KeyboardMapDLG_VirtualKey_LIST_Inverted_Exclamation_Mark");
        // Digits and letters map one-to-one, with the label being the character itself: VK_7 gives
        // the suffix 7 and VK_Q the suffix Q.
        keys.put(VirtualKey.VK_0, "KeyboardMapDLG_VirtualKey_LIST_0");
        keys.put(VirtualKey.VK_1, "KeyboardMapDLG_VirtualKey_LIST_1");
        keys.put(VirtualKey.VK_2, "KeyboardMapDLG_VirtualKey_LIST_2");
        keys.put(VirtualKey.VK_3, "KeyboardMapDLG_VirtualKey_LIST_3");
        keys.put(VirtualKey.VK_4, "KeyboardMapDLG_VirtualKey_LIST_4");
        keys.put(VirtualKey.VK_5, "KeyboardMapDLG_VirtualKey_LIST_5");
        keys.put(VirtualKey.VK_6, "KeyboardMapDLG_VirtualKey_LIST_6");
        keys.put(VirtualKey.VK_7, "KeyboardMapDLG_VirtualKey_LIST_7");
        keys.put(VirtualKey.VK_8, "KeyboardMapDLG_VirtualKey_LIST_8");
        keys.put(VirtualKey.VK_9, "KeyboardMapDLG_VirtualKey_LIST_9");
        keys.put(VirtualKey.VK_A, "KeyboardMapDLG_VirtualKey_LIST_A");
        keys.put(VirtualKey.VK_B, "KeyboardMapDLG_VirtualKey_LIST_B");
        keys.put(VirtualKey.VK_C, "KeyboardMapDLG_VirtualKey_LIST_C");
        keys.put(VirtualKey.VK_D, "KeyboardMapDLG_VirtualKey_LIST_D");
        keys.put(VirtualKey.VK_E, "KeyboardMapDLG_VirtualKey_LIST_E");
        keys.put(VirtualKey.VK_F, "KeyboardMapDLG_VirtualKey_LIST_F");
        keys.put(VirtualKey.VK_G, "KeyboardMapDLG_VirtualKey_LIST_G");
        keys.put(VirtualKey.VK_H, "KeyboardMapDLG_VirtualKey_LIST_H");
        keys.put(VirtualKey.VK_I, "KeyboardMapDLG_VirtualKey_LIST_I");
        keys.put(VirtualKey.VK_J, "KeyboardMapDLG_VirtualKey_LIST_J");
        keys.put(VirtualKey.VK_K, "KeyboardMapDLG_VirtualKey_LIST_K");
        keys.put(VirtualKey.VK_L, "KeyboardMapDLG_VirtualKey_LIST_L");
        keys.put(VirtualKey.VK_M, "KeyboardMapDLG_VirtualKey_LIST_M");
        keys.put(VirtualKey.VK_N, "KeyboardMapDLG_VirtualKey_LIST_N");
        keys.put(VirtualKey.VK_O, "KeyboardMapDLG_VirtualKey_LIST_O");
        keys.put(VirtualKey.VK_P, "KeyboardMapDLG_VirtualKey_LIST_P");
        keys.put(VirtualKey.VK_Q, "KeyboardMapDLG_VirtualKey_LIST_Q");
        keys.put(VirtualKey.VK_R, "KeyboardMapDLG_VirtualKey_LIST_R");
        keys.put(VirtualKey.VK_S, "KeyboardMapDLG_VirtualKey_LIST_S");
        keys.put(VirtualKey.VK_T, "KeyboardMapDLG_VirtualKey_LIST_T");
        keys.put(VirtualKey.VK_U, "KeyboardMapDLG_VirtualKey_LIST_U");
        keys.put(VirtualKey.VK_V, "KeyboardMapDLG_VirtualKey_LIST_V");
        keys.put(VirtualKey.VK_W, "KeyboardMapDLG_VirtualKey_LIST_W");
        keys.put(VirtualKey.VK_X, "KeyboardMapDLG_VirtualKey_LIST_X");
        keys.put(VirtualKey.VK_Y, "KeyboardMapDLG_VirtualKey_LIST_Y");
        keys.put(VirtualKey.VK_Z, "KeyboardMapDLG_VirtualKey_LIST_Z");
        // Numeric keypad digits use the longer Numeric_Keypad_ label, which keeps them apart from
        // the main-row digits above with their bare digit labels. The keypad operators that follow
        // use plain operator names.
        keys.put(VirtualKey.VK_NUMPAD0, "KeyboardMapDLG_VirtualKey_LIST_Numeric_Keypad_0");
        keys.put(VirtualKey.VK_NUMPAD1, "KeyboardMapDLG_VirtualKey_LIST_Numeric_Keypad_1");
        keys.put(VirtualKey.VK_NUMPAD2, "KeyboardMapDLG_VirtualKey_LIST_Numeric_Keypad_2");
        keys.put(VirtualKey.VK_NUMPAD3, "KeyboardMapDLG_VirtualKey_LIST_Numeric_Keypad_3");
        keys.put(VirtualKey.VK_NUMPAD4, "KeyboardMapDLG_VirtualKey_LIST_Numeric_Keypad_4");
        keys.put(VirtualKey.VK_NUMPAD5, "KeyboardMapDLG_VirtualKey_LIST_Numeric_Keypad_5");
        keys.put(VirtualKey.VK_NUMPAD6, "KeyboardMapDLG_VirtualKey_LIST_Numeric_Keypad_6");
        keys.put(VirtualKey.VK_NUMPAD7, "KeyboardMapDLG_VirtualKey_LIST_Numeric_Keypad_7");
        keys.put(VirtualKey.VK_NUMPAD8, "KeyboardMapDLG_VirtualKey_LIST_Numeric_Keypad_8");
        keys.put(VirtualKey.VK_NUMPAD9, "KeyboardMapDLG_VirtualKey_LIST_Numeric_Keypad_9");
        keys.put(VirtualKey.VK_ADD, "KeyboardMapDLG_VirtualKey_LIST_Add");
        keys.put(VirtualKey.VK_SUBTRACT, "KeyboardMapDLG_VirtualKey_LIST_Subtract");
        keys.put(VirtualKey.VK_MULTIPLY, "KeyboardMapDLG_VirtualKey_LIST_Multiply");
        keys.put(VirtualKey.VK_DIVIDE, "KeyboardMapDLG_VirtualKey_LIST_Divide");
        keys.put(VirtualKey.VK_SEPARATOR, "KeyboardMapDLG_VirtualKey_LIST_Separator");
        keys.put(VirtualKey.VK_DECIMAL, "KeyboardMapDLG_VirtualKey_LIST_Decimal");
        // Keypad arrows have their own constants and Keypad_ labels, separate from the main arrow
        // keys Up, Down, Left and Right listed earlier.
        keys.put(VirtualKey.VK_KP_UP, "KeyboardMapDLG_VirtualKey_LIST_Keypad_Up");
        keys.put(VirtualKey.VK_KP_DOWN, "KeyboardMapDLG_VirtualKey_LIST_Keypad_Down");
        keys.put(VirtualKey.VK_KP_LEFT, "KeyboardMapDLG_VirtualKey_LIST_Keypad_Left");
        keys.put(VirtualKey.VK_KP_RIGHT, "KeyboardMapDLG_VirtualKey_LIST_Keypad_Right");
        // Function keys F1 through F24; here each suffix is the constant name without its VK_
        // prefix.
        keys.put(VirtualKey.VK_F1, "KeyboardMapDLG_VirtualKey_LIST_F1");
        keys.put(VirtualKey.VK_F2, "KeyboardMapDLG_VirtualKey_LIST_F2");
        keys.put(VirtualKey.VK_F3, "KeyboardMapDLG_VirtualKey_LIST_F3");
        keys.put(VirtualKey.VK_F4, "KeyboardMapDLG_VirtualKey_LIST_F4");
        keys.put(VirtualKey.VK_F5, "KeyboardMapDLG_VirtualKey_LIST_F5");
        keys.put(VirtualKey.VK_F6, "KeyboardMapDLG_VirtualKey_LIST_F6");
        keys.put(VirtualKey.VK_F7, "KeyboardMapDLG_VirtualKey_LIST_F7");
        keys.put(VirtualKey.VK_F8, "KeyboardMapDLG_VirtualKey_LIST_F8");
        keys.put(VirtualKey.VK_F9, "KeyboardMapDLG_VirtualKey_LIST_F9");
        keys.put(VirtualKey.VK_F10, "KeyboardMapDLG_VirtualKey_LIST_F10");
        keys.put(VirtualKey.VK_F11, "KeyboardMapDLG_VirtualKey_LIST_F11");
        keys.put(VirtualKey.VK_F12, "KeyboardMapDLG_VirtualKey_LIST_F12");
        keys.put(VirtualKey.VK_F13, "KeyboardMapDLG_VirtualKey_LIST_F13");
        keys.put(VirtualKey.VK_F14, "KeyboardMapDLG_VirtualKey_LIST_F14");
        keys.put(VirtualKey.VK_F15, "KeyboardMapDLG_VirtualKey_LIST_F15");
        keys.put(VirtualKey.VK_F16, "KeyboardMapDLG_VirtualKey_LIST_F16");
        keys.put(VirtualKey.VK_F17, "KeyboardMapDLG_VirtualKey_LIST_F17");
        keys.put(VirtualKey.VK_F18, "KeyboardMapDLG_VirtualKey_LIST_F18");
        keys.put(VirtualKey.VK_F19, "KeyboardMapDLG_VirtualKey_LIST_F19");
        keys.put(VirtualKey.VK_F20, "KeyboardMapDLG_VirtualKey_LIST_F20");
        keys.put(VirtualKey.VK_F21, "KeyboardMapDLG_VirtualKey_LIST_F21");
        keys.put(VirtualKey.VK_F22, "KeyboardMapDLG_VirtualKey_LIST_F22");
        keys.put(VirtualKey.VK_F23, "KeyboardMapDLG_VirtualKey_LIST_F23");
        keys.put(VirtualKey.VK_F24, "KeyboardMapDLG_VirtualKey_LIST_F24");
        // Input-method and Asian-language keys. Non-convert is the only label in the table written
        // with a hyphen, so the value for VK_NONCONVERT must be kept exactly as spelled.
        keys.put(VirtualKey.VK_FINAL, "KeyboardMapDLG_VirtualKey_LIST_Final");
        keys.put(VirtualKey.VK_CONVERT, "KeyboardMapDLG_VirtualKey_LIST_Convert");
        keys.put(VirtualKey.VK_NONCONVERT, "KeyboardMapDLG_VirtualKey_LIST_Non-convert");
        keys.put(VirtualKey.VK_ACCEPT, "KeyboardMapDLG_VirtualKey_LIST_Accept");
        keys.put(VirtualKey.VK_MODECHANGE, "KeyboardMapDLG_VirtualKey_LIST_Mode_Change");
        keys.put(VirtualKey.VK_KANA, "KeyboardMapDLG_VirtualKey_LIST_Kana");
        keys.put(VirtualKey.VK_KANJI, "KeyboardMapDLG_VirtualKey_LIST_Kanji");
        keys.put(VirtualKey.VK_ALPHANUMERIC, "KeyboardMapDLG_VirtualKey_LIST_Alphanumeric");
        keys.put(VirtualKey.VK_KATAKANA, "KeyboardMapDLG_VirtualKey_LIST_Katakana");
        keys.put(VirtualKey.VK_HIRAGANA, "KeyboardMapDLG_VirtualKey_LIST_Hiragana");
        keys.put(VirtualKey.VK_FULL_WIDTH, "KeyboardMapDLG_VirtualKey_LIST_Full_Width");
        keys.put(VirtualKey.VK_HALF_WIDTH, "KeyboardMapDLG_VirtualKey_LIST_Half_Width");
        keys.put(VirtualKey.VK_ROMAN_CHARACTERS, "KeyboardMapDLG_VirtualKey_LIST_Roman_Characters");
        keys.put(VirtualKey.VK_ALL_CANDIDATES, "KeyboardMapDLG_VirtualKey_LIST_All_Candidates");
        keys.put(VirtualKey.VK_PREVIOUS_CANDIDATE, "KeyboardMapDLG_VirtualKey_LIST_Previous_Candidate");
        keys.put(VirtualKey.VK_CODE_INPUT, "KeyboardMapDLG_VirtualKey_LIST_Code_Input");
        keys.put(VirtualKey.VK_JAPANESE_KATAKANA, "KeyboardMapDLG_VirtualKey_LIST_Japanese_Katakana");
        keys.put(VirtualKey.VK_JAPANESE_HIRAGANA, "KeyboardMapDLG_VirtualKey_LIST_Japanese_Hiragana");
        keys.put(VirtualKey.VK_JAPANESE_ROMAN, "KeyboardMapDLG_VirtualKey_LIST_Japanese_Roman");
        keys.put(VirtualKey.VK_KANA_LOCK, "KeyboardMapDLG_VirtualKey_LIST_Kana_Lock");
        keys.put(VirtualKey.VK_INPUT_METHOD_ON_OFF, "KeyboardMapDLG_VirtualKey_LIST_Input_Method_On_Off");
        // Editing command keys such as Cut, Copy and Paste, followed by Compose and Begin.
        keys.put(VirtualKey.VK_CUT, "KeyboardMapDLG_VirtualKey_LIST_Cut");
        keys.put(VirtualKey.VK_COPY, "KeyboardMapDLG_VirtualKey_LIST_Copy");
        keys.put(VirtualKey.VK_PASTE, "KeyboardMapDLG_VirtualKey_LIST_Paste");
        keys.put(VirtualKey.VK_UNDO, "KeyboardMapDLG_VirtualKey_LIST_Undo");
        keys.put(VirtualKey.VK_AGAIN, "KeyboardMapDLG_VirtualKey_LIST_Again");
        keys.put(VirtualKey.VK_FIND, "KeyboardMapDLG_VirtualKey_LIST_Find");
        keys.put(VirtualKey.VK_PROPS, "KeyboardMapDLG_VirtualKey_LIST_Props");
        keys.put(VirtualKey.VK_STOP, "KeyboardMapDLG_VirtualKey_LIST_Stop");
        keys.put(VirtualKey.VK_COMPOSE, "KeyboardMapDLG_VirtualKey_LIST_Compose");
        keys.put(VirtualKey.VK_BEGIN, "KeyboardMapDLG_VirtualKey_LIST_Begin");
        // Dead keys keep the upper-case constant spelling in their labels, unlike the mixed-case
        // labels above. VK_DEAD_GRAVE ends in DEAD_GRAVE, not Dead_Grave.
        keys.put(VirtualKey.VK_DEAD_GRAVE, "KeyboardMapDLG_VirtualKey_LIST_DEAD_GRAVE");
        keys.put(VirtualKey.VK_DEAD_ACUTE, "KeyboardMapDLG_VirtualKey_LIST_DEAD_ACUTE");
        keys.put(VirtualKey.VK_DEAD_CIRCUMFLEX, "KeyboardMapDLG_VirtualKey_LIST_DEAD_CIRCUMFLEX");
        keys.put(VirtualKey.VK_DEAD_TILDE, "KeyboardMapDLG_VirtualKey_LIST_DEAD_TILDE");
        keys.put(VirtualKey.VK_DEAD_MACRON, "KeyboardMapDLG_VirtualKey_LIST_DEAD_MACRON");
        keys.put(VirtualKey.VK_DEAD_BREVE, "KeyboardMapDLG_VirtualKey_LIST_DEAD_BREVE");
        keys.put(VirtualKey.VK_DEAD_ABOVEDOT, "KeyboardMapDLG_VirtualKey_LIST_DEAD_ABOVEDOT");
        keys.put(VirtualKey.VK_DEAD_DIAERESIS, "KeyboardMapDLG_VirtualKey_LIST_DEAD_DIAERESIS");
        keys.put(VirtualKey.VK_DEAD_ABOVERING, "KeyboardMapDLG_VirtualKey_LIST_DEAD_ABOVERING");
        keys.put(VirtualKey.VK_DEAD_DOUBLEACUTE, "KeyboardMapDLG_VirtualKey_LIST_DEAD_DOUBLEACUTE");
        keys.put(VirtualKey.VK_DEAD_CARON, "KeyboardMapDLG_VirtualKey_LIST_DEAD_CARON");
        keys.put(VirtualKey.VK_DEAD_CEDILLA, "KeyboardMapDLG_VirtualKey_LIST_DEAD_CEDILLA");
        keys.put(VirtualKey.VK_DEAD_OGONEK, "KeyboardMapDLG_VirtualKey_LIST_DEAD_OGONEK");
        keys.put(VirtualKey.VK_DEAD_IOTA, "KeyboardMapDLG_VirtualKey_LIST_DEAD_IOTA");
        keys.put(VirtualKey.VK_DEAD_VOICED_SOUND, "KeyboardMapDLG_VirtualKey_LIST_DEAD_VOICED_SOUND");
        keys.put(VirtualKey.VK_DEAD_SEMIVOICED_SOUND, "KeyboardMapDLG_VirtualKey_LIST_DEAD_SEMIVOICED_SOUND");
        // Even VK_UNDEFINED gets an entry, so the undefined constant also has a string in the
        // table.
        keys.put(VirtualKey.VK_UNDEFINED, "KeyboardMapDLG_VirtualKey_LIST_Undefined");
        // The map is returned without wrapping and stays mutable. No field here holds it, so the
        // superclass constructor receives the only reference.
        return keys;
    }

    /**
     * Private so that the static instance stays the only one; a second instance would load the
     * bundle and build the table again.
     */
    private VirtualKeyStrings() {
        // The one-argument getBundle uses the default locale as it stands when the static instance
        // is created. A later change of the default locale does not change which bundle was passed
        // here. createKeys is evaluated as an argument before the superclass constructor runs,
        // which is why it has to be static: no instance fields exist yet at that point.
        super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
    }
}
