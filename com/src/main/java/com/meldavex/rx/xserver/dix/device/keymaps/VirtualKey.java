/*
 * Lists the virtual keys the keymap code works with. Each constant pairs an AWT key code with an
 * English display name, the set of key locations it may be reported at, the character it types
 * ('\0' for none), and a mappable flag. Five convenience constructors fill in defaults (mappable,
 * standard location only, no character) and forward to one full constructor. findByKeyCode maps a
 * raw AWT code back to a constant, falling back to VK_UNDEFINED. isKeyTypedEventExpected predicts
 * from a pressed-key event whether AWT will follow it with a KEY_TYPED event.
 */
package com.meldavex.rx.xserver.dix.device.keymaps;

import com.meldavex.rx.xmanager.view.keyboardmap.VirtualKeyStrings;

import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Virtual keys with their Java key codes, display names, valid locations and typed characters.
 */
public enum VirtualKey {
    /**
     * The modifier keys list only the left and right locations and not STANDARD, because each
     * exists once on either side of the keyboard.
     */
    VK_SHIFT("Shift", KeyEvent.VK_SHIFT, EnumSet.of(KeyLocation.KEY_LOCATION_LEFT, KeyLocation.KEY_LOCATION_RIGHT)),
    VK_CONTROL("Control", KeyEvent.VK_CONTROL, EnumSet.of(KeyLocation.KEY_LOCATION_LEFT, KeyLocation.KEY_LOCATION_RIGHT)),
    VK_ALT("Alt", KeyEvent.VK_ALT, EnumSet.of(KeyLocation.KEY_LOCATION_LEFT, KeyLocation.KEY_LOCATION_RIGHT)),
    VK_META("Meta", KeyEvent.VK_META, EnumSet.of(KeyLocation.KEY_LOCATION_LEFT, KeyLocation.KEY_LOCATION_RIGHT)),
    VK_ALT_GRAPH("Alt Graph", KeyEvent.VK_ALT_GRAPH),
    VK_CAPS_LOCK("Caps Lock", KeyEvent.VK_CAPS_LOCK),
    /**
     * Num Lock is listed only at the numeric keypad location.
     */
    VK_NUM_LOCK("Num Lock", KeyEvent.VK_NUM_LOCK, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_SCROLL_LOCK("Scroll Lock", KeyEvent.VK_SCROLL_LOCK),

    VK_BACK_SPACE("Backspace", KeyEvent.VK_BACK_SPACE),
    VK_CANCEL("Cancel", KeyEvent.VK_CANCEL),
    VK_CLEAR("Clear", KeyEvent.VK_CLEAR),
    VK_DELETE("Delete", KeyEvent.VK_DELETE, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_ESCAPE("Escape", KeyEvent.VK_ESCAPE),
    VK_ENTER("Enter", KeyEvent.VK_ENTER, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_PAUSE("Pause", KeyEvent.VK_PAUSE),
    VK_TAB("Tab", KeyEvent.VK_TAB),
    VK_PRINTSCREEN("Print Screen", KeyEvent.VK_PRINTSCREEN),
    VK_INSERT("Insert", KeyEvent.VK_INSERT, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_HELP("Help", KeyEvent.VK_HELP),
    VK_WINDOWS("Windows", KeyEvent.VK_WINDOWS),
    VK_CONTEXT_MENU("Context Menu", KeyEvent.VK_CONTEXT_MENU),

    VK_PAGE_UP("Page Up", KeyEvent.VK_PAGE_UP, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_PAGE_DOWN("Page Down", KeyEvent.VK_PAGE_DOWN, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_HOME("Home", KeyEvent.VK_HOME, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_END("End", KeyEvent.VK_END, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_LEFT("Left", KeyEvent.VK_LEFT, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_RIGHT("Right", KeyEvent.VK_RIGHT, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_UP("Up", KeyEvent.VK_UP, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_DOWN("Down", KeyEvent.VK_DOWN, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),

    /**
     * A trailing char argument selects the constructor that records the typed character. Letters
     * below carry their lowercase character.
     */
    VK_SPACE("Space", KeyEvent.VK_SPACE, ' '),
    VK_EXCLAMATION_MARK("Exclamation Mark", KeyEvent.VK_EXCLAMATION_MARK, '!'),
    VK_QUOTEDBL("Double Quote", KeyEvent.VK_QUOTEDBL, '\"'),
    VK_AT("At", KeyEvent.VK_AT, '@'),
    VK_NUMBER_SIGN("Number Sign", KeyEvent.VK_NUMBER_SIGN, '#'),
    VK_DOLLAR("Dollar", KeyEvent.VK_DOLLAR, '$'),
    VK_AMPERSAND("Ampersand", KeyEvent.VK_AMPERSAND, '&'),
    VK_LEFT_PARENTHESIS("Left Parenthesis", KeyEvent.VK_LEFT_PARENTHESIS, '('),
    VK_RIGHT_PARENTHESIS("Right Parenthesis", KeyEvent.VK_RIGHT_PARENTHESIS, ')'),
    VK_ASTERISK("Asterisk", KeyEvent.VK_ASTERISK, '*'),
    VK_PLUS("Plus", KeyEvent.VK_PLUS, '+'),
    VK_COMMA("Comma", KeyEvent.VK_COMMA, ','),
    VK_MINUS("Minus", KeyEvent.VK_MINUS, '-'),
    /**
     * Period and Slash take both a location set and a character, so they use the four-argument
     * constructor and are valid on the main block and the keypad.
     */
    VK_PERIOD("Period", KeyEvent.VK_PERIOD, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD), '.'),
    VK_SLASH("Slash", KeyEvent.VK_SLASH, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD), '/'),
    VK_COLON("Colon", KeyEvent.VK_COLON, ':'),
    VK_SEMICOLON("Semicolon", KeyEvent.VK_SEMICOLON, ';'),
    VK_LESS("Less", KeyEvent.VK_LESS, '<'),
    VK_EQUALS("Equals", KeyEvent.VK_EQUALS, '='),
    VK_GREATER("Greater", KeyEvent.VK_GREATER, '>'),
    VK_BACK_QUOTE("Back Quote", KeyEvent.VK_BACK_QUOTE, '`'),
    VK_QUOTE("Quote", KeyEvent.VK_QUOTE, '\''),
    VK_OPEN_BRACKET("Open Bracket", KeyEvent.VK_OPEN_BRACKET, '['),
    VK_CLOSE_BRACKET("Close Bracket", KeyEvent.VK_CLOSE_BRACKET, ']'),
    VK_BACK_SLASH("Backslash", KeyEvent.VK_BACK_SLASH, '\\'),
    VK_BRACELEFT("Brace Left", KeyEvent.VK_BRACELEFT, '{'),
    VK_BRACERIGHT("Brace Right", KeyEvent.VK_BRACERIGHT, '}'),
    VK_CIRCUMFLEX("Circumflex", KeyEvent.VK_CIRCUMFLEX, '^'),
    VK_UNDERSCORE("Underscore", KeyEvent.VK_UNDERSCORE, '_'),
    /**
     * These two use the two-argument constructor, so their typed character stays '\0'.
     */
    VK_EURO_SIGN("Euro Sign", KeyEvent.VK_EURO_SIGN),
    VK_INVERTED_EXCLAMATION_MARK("Inverted Exclamation Mark", KeyEvent.VK_INVERTED_EXCLAMATION_MARK),

    VK_0("0", KeyEvent.VK_0, '0'),
    VK_1("1", KeyEvent.VK_1, '1'),
    VK_2("2", KeyEvent.VK_2, '2'),
    VK_3("3", KeyEvent.VK_3, '3'),
    VK_4("4", KeyEvent.VK_4, '4'),
    VK_5("5", KeyEvent.VK_5, '5'),
    VK_6("6", KeyEvent.VK_6, '6'),
    VK_7("7", KeyEvent.VK_7, '7'),
    VK_8("8", KeyEvent.VK_8, '8'),
    VK_9("9", KeyEvent.VK_9, '9'),
    VK_A("A", KeyEvent.VK_A, 'a'),
    VK_B("B", KeyEvent.VK_B, 'b'),
    VK_C("C", KeyEvent.VK_C, 'c'),
    VK_D("D", KeyEvent.VK_D, 'd'),
    VK_E("E", KeyEvent.VK_E, 'e'),
    VK_F("F", KeyEvent.VK_F, 'f'),
    VK_G("G", KeyEvent.VK_G, 'g'),
    VK_H("H", KeyEvent.VK_H, 'h'),
    VK_I("I", KeyEvent.VK_I, 'i'),
    VK_J("J", KeyEvent.VK_J, 'j'),
    VK_K("K", KeyEvent.VK_K, 'k'),
    VK_L("L", KeyEvent.VK_L, 'l'),
    VK_M("M", KeyEvent.VK_M, 'm'),
    VK_N("N", KeyEvent.VK_N, 'n'),
    VK_O("O", KeyEvent.VK_O, 'o'),
    VK_P("P", KeyEvent.VK_P, 'p'),
    VK_Q("Q", KeyEvent.VK_Q, 'q'),
    VK_R("R", KeyEvent.VK_R, 'r'),
    VK_S("S", KeyEvent.VK_S, 's'),
    VK_T("T", KeyEvent.VK_T, 't'),
    VK_U("U", KeyEvent.VK_U, 'u'),
    VK_V("V", KeyEvent.VK_V, 'v'),
    VK_W("W", KeyEvent.VK_W, 'w'),
    VK_X("X", KeyEvent.VK_X, 'x'),
    VK_Y("Y", KeyEvent.VK_Y, 'y'),
    VK_Z("Z", KeyEvent.VK_Z, 'z'),

    /**
     * The keypad digits share their characters with VK_0 to VK_9 but have their own codes and
     * accept only the NUMPAD location.
     */
    VK_NUMPAD0("Numeric Keypad 0", KeyEvent.VK_NUMPAD0, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD), '0'),
    VK_NUMPAD1("Numeric Keypad 1", KeyEvent.VK_NUMPAD1, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD), '1'),
    VK_NUMPAD2("Numeric Keypad 2", KeyEvent.VK_NUMPAD2, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD), '2'),
    VK_NUMPAD3("Numeric Keypad 3", KeyEvent.VK_NUMPAD3, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD), '3'),
    VK_NUMPAD4("Numeric Keypad 4", KeyEvent.VK_NUMPAD4, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD), '4'),
    VK_NUMPAD5("Numeric Keypad 5", KeyEvent.VK_NUMPAD5, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD), '5'),
    VK_NUMPAD6("Numeric Keypad 6", KeyEvent.VK_NUMPAD6, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD), '6'),
    VK_NUMPAD7("Numeric Keypad 7", KeyEvent.VK_NUMPAD7, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD), '7'),
    VK_NUMPAD8("Numeric Keypad 8", KeyEvent.VK_NUMPAD8, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD), '8'),
    VK_NUMPAD9("Numeric Keypad 9", KeyEvent.VK_NUMPAD9, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD), '9'),
    /**
     * The keypad operators carry no typed character, unlike the numpad digits above.
     */
    VK_ADD("Add", KeyEvent.VK_ADD, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_SUBTRACT("Subtract", KeyEvent.VK_SUBTRACT, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_MULTIPLY("Multiply", KeyEvent.VK_MULTIPLY, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_DIVIDE("Divide", KeyEvent.VK_DIVIDE, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_SEPARATOR("Separator", KeyEvent.VK_SEPARATOR, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_DECIMAL("Decimal", KeyEvent.VK_DECIMAL, EnumSet.of(KeyLocation.KEY_LOCATION_NUMPAD)),

    /**
     * The KP arrow keys take the default STANDARD-only location set.
     */
    VK_KP_UP("Keypad Up", KeyEvent.VK_KP_UP),
    VK_KP_DOWN("Keypad Down", KeyEvent.VK_KP_DOWN),
    VK_KP_LEFT("Keypad Left", KeyEvent.VK_KP_LEFT),
    VK_KP_RIGHT("Keypad Right", KeyEvent.VK_KP_RIGHT),

    /**
     * F1 to F10 accept NUMPAD as well as STANDARD, while F11 onward keep the STANDARD-only
     * default.
     */
    VK_F1("F1", KeyEvent.VK_F1, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_F2("F2", KeyEvent.VK_F2, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_F3("F3", KeyEvent.VK_F3, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_F4("F4", KeyEvent.VK_F4, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_F5("F5", KeyEvent.VK_F5, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_F6("F6", KeyEvent.VK_F6, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_F7("F7", KeyEvent.VK_F7, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_F8("F8", KeyEvent.VK_F8, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_F9("F9", KeyEvent.VK_F9, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_F10("F10", KeyEvent.VK_F10, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD, KeyLocation.KEY_LOCATION_NUMPAD)),
    VK_F11("F11", KeyEvent.VK_F11),
    VK_F12("F12", KeyEvent.VK_F12),
    VK_F13("F13", KeyEvent.VK_F13),
    VK_F14("F14", KeyEvent.VK_F14),
    VK_F15("F15", KeyEvent.VK_F15),
    VK_F16("F16", KeyEvent.VK_F16),
    VK_F17("F17", KeyEvent.VK_F17),
    VK_F18("F18", KeyEvent.VK_F18),
    VK_F19("F19", KeyEvent.VK_F19),
    VK_F20("F20", KeyEvent.VK_F20),
    VK_F21("F21", KeyEvent.VK_F21),
    VK_F22("F22", KeyEvent.VK_F22),
    VK_F23("F23", KeyEvent.VK_F23),
    VK_F24("F24", KeyEvent.VK_F24),

    VK_FINAL("Final", KeyEvent.VK_FINAL),
    VK_CONVERT("Convert", KeyEvent.VK_CONVERT),
    VK_NONCONVERT("Non-convert", KeyEvent.VK_NONCONVERT),
    VK_ACCEPT("Accept", KeyEvent.VK_ACCEPT),
    VK_MODECHANGE("Mode Change", KeyEvent.VK_MODECHANGE),
    VK_KANA("Kana", KeyEvent.VK_KANA),
    VK_KANJI("Kanji", KeyEvent.VK_KANJI),
    VK_ALPHANUMERIC("Alphanumeric", KeyEvent.VK_ALPHANUMERIC),
    VK_KATAKANA("Katakana", KeyEvent.VK_KATAKANA),
    VK_HIRAGANA("Hiragana", KeyEvent.VK_HIRAGANA),
    VK_FULL_WIDTH("Full Width", KeyEvent.VK_FULL_WIDTH),
    VK_HALF_WIDTH("Half Width", KeyEvent.VK_HALF_WIDTH),
    VK_ROMAN_CHARACTERS("Roman Characters", KeyEvent.VK_ROMAN_CHARACTERS),
    VK_ALL_CANDIDATES("All Candidates", KeyEvent.VK_ALL_CANDIDATES),
    VK_PREVIOUS_CANDIDATE("Previous Candidate", KeyEvent.VK_PREVIOUS_CANDIDATE),
    VK_CODE_INPUT("Code Input", KeyEvent.VK_CODE_INPUT),
    VK_JAPANESE_KATAKANA("Japanese Katakana", KeyEvent.VK_JAPANESE_KATAKANA),
    VK_JAPANESE_HIRAGANA("Japanese Hiragana", KeyEvent.VK_JAPANESE_HIRAGANA),
    VK_JAPANESE_ROMAN("Japanese Roman", KeyEvent.VK_JAPANESE_ROMAN),
    VK_KANA_LOCK("Kana Lock", KeyEvent.VK_KANA_LOCK),
    VK_INPUT_METHOD_ON_OFF("Input Method On Off", KeyEvent.VK_INPUT_METHOD_ON_OFF),

    VK_CUT("Cut", KeyEvent.VK_CUT),
    VK_COPY("Copy", KeyEvent.VK_COPY),
    VK_PASTE("Paste", KeyEvent.VK_PASTE),
    VK_UNDO("Undo", KeyEvent.VK_UNDO),
    VK_AGAIN("Again", KeyEvent.VK_AGAIN),
    VK_FIND("Find", KeyEvent.VK_FIND),
    VK_PROPS("Props", KeyEvent.VK_PROPS),
    VK_STOP("Stop", KeyEvent.VK_STOP),

    VK_COMPOSE("Compose", KeyEvent.VK_COMPOSE),
    VK_BEGIN("Begin", KeyEvent.VK_BEGIN),

    /**
     * The boolean argument selects the constructor that sets mappable. The dead keys are the only
     * constants passed false, and their display names are the raw constant names rather than
     * spaced words.
     */
    VK_DEAD_GRAVE("DEAD_GRAVE", KeyEvent.VK_DEAD_GRAVE, false),
    VK_DEAD_ACUTE("DEAD_ACUTE", KeyEvent.VK_DEAD_ACUTE, false),
    VK_DEAD_CIRCUMFLEX("DEAD_CIRCUMFLEX", KeyEvent.VK_DEAD_CIRCUMFLEX, false),
    VK_DEAD_TILDE("DEAD_TILDE", KeyEvent.VK_DEAD_TILDE, false),
    VK_DEAD_MACRON("DEAD_MACRON", KeyEvent.VK_DEAD_MACRON, false),
    VK_DEAD_BREVE("DEAD_BREVE", KeyEvent.VK_DEAD_BREVE, false),
    VK_DEAD_ABOVEDOT("DEAD_ABOVEDOT", KeyEvent.VK_DEAD_ABOVEDOT, false),
    VK_DEAD_DIAERESIS("DEAD_DIAERESIS", KeyEvent.VK_DEAD_DIAERESIS, false),
    VK_DEAD_ABOVERING("DEAD_ABOVERING", KeyEvent.VK_DEAD_ABOVERING, false),
    VK_DEAD_DOUBLEACUTE("DEAD_DOUBLEACUTE", KeyEvent.VK_DEAD_DOUBLEACUTE, false),
    VK_DEAD_CARON("DEAD_CARON", KeyEvent.VK_DEAD_CARON, false),
    VK_DEAD_CEDILLA("DEAD_CEDILLA", KeyEvent.VK_DEAD_CEDILLA, false),
    VK_DEAD_OGONEK("DEAD_OGONEK", KeyEvent.VK_DEAD_OGONEK, false),
    VK_DEAD_IOTA("DEAD_IOTA", KeyEvent.VK_DEAD_IOTA, false),
    VK_DEAD_VOICED_SOUND("DEAD_VOICED_SOUND", KeyEvent.VK_DEAD_VOICED_SOUND, false),
    VK_DEAD_SEMIVOICED_SOUND("DEAD_SEMIVOICED_SOUND", KeyEvent.VK_DEAD_SEMIVOICED_SOUND, false),

    /**
     * Declared last and returned by findByKeyCode whenever no other constant matches.
     */
    VK_UNDEFINED("Undefined", KeyEvent.VK_UNDEFINED);

    /**
     * All five fields are set once in the full constructor and never reassigned, so every
     * constant's data is fixed.
     */
    private final String name;
    private final int code;
    /**
     * '\0' means the key types no character; getUnicodeCharacter callers test for that value.
     */
    private final char unicodeCharacter;
    private final boolean mappable;
    private final Set<KeyLocation> validLocations;

    /**
     * Defaults: mappable, STANDARD location only, no character. The overloads below change only
     * the values they take and pass the rest to the five-argument constructor.
     */
    VirtualKey(String name, int code) {
        this(name, code, true, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD), '\0');
    }

    VirtualKey(String name, int code, char unicodeCharacter) {
        this(name, code, true, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD), unicodeCharacter);
    }

    VirtualKey(String name, int code, boolean mappable) {
        this(name, code, mappable, EnumSet.of(KeyLocation.KEY_LOCATION_STANDARD), '\0');
    }

    VirtualKey(String name, int code, EnumSet<KeyLocation> validLocations) {
        this(name, code, true, validLocations, '\0');
    }

    VirtualKey(String name, int code, EnumSet<KeyLocation> validLocations, char unicodeCharacter) {
        this(name, code, true, validLocations, unicodeCharacter);
    }

    /**
     * Every constant passes a freshly built EnumSet, so no two constants share a backing set.
     * Wrapping it unmodifiable keeps callers of getValidLocations from changing a constant's
     * locations.
     */
    VirtualKey(String name, int code, boolean mappable, Set<KeyLocation> validLocations, char unicodeCharacter) {
        this.name = name;
        this.code = code;
        this.mappable = mappable;
        this.validLocations = Collections.unmodifiableSet(validLocations);
        this.unicodeCharacter = unicodeCharacter;
    }

    public String getName() {
        return name;
    }

    public String getLocalizedName() {
        // Looks up a translated name keyed by this constant. A null result falls back to the
        // English display name, so the method returns getName() rather than null when no
        // translation is found.
        String localizedVirtualKeyName = VirtualKeyStrings.strings.getString(this);
        return localizedVirtualKeyName == null ? getName() : localizedVirtualKeyName;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return whether the key can be mapped.
     */
    public boolean isMappable() {
        return mappable;
    }

    /**
     * Read-only view. Calling add or remove on it throws UnsupportedOperationException.
     */
    public Set<KeyLocation> getValidLocations() {
        return validLocations;
    }

    /**
     * @return Unicode character for this key typed event, or {@code '\0'} if none has been assigned.
     */
    public char getUnicodeCharacter() {
        return unicodeCharacter;
    }

    @NotNull
    public static VirtualKey findByKeyCode(int keyCode) {
        for (VirtualKey virtualKey : VirtualKey.class.getEnumConstants()) {
            if (virtualKey.code == keyCode) {
                return virtualKey;
            }
        }
        return VK_UNDEFINED;
    }

    /**
     * Tells whether a KEY_TYPED event is expected to follow the given key event.
     *
     * @param keyEvent the key event to check
     * @return true if key will have a KEY TYPED event generated
     */
    public static boolean isKeyTypedEventExpected(KeyEvent keyEvent) {
        // test for action keys - keys that do not generate KEY_TYPED events
        if (keyEvent.isActionKey()) {
            // Action keys such as the arrows, function keys, Home and Page Up never produce
            // KEY_TYPED events in AWT, so they are rejected before the code switch.
            return false;
        }

        switch (keyEvent.getKeyCode()) {

            // Pressing a modifier alone types nothing.
            case KeyEvent.VK_SHIFT:
            case KeyEvent.VK_CONTROL:
            case KeyEvent.VK_META:
            case KeyEvent.VK_ALT:
            case KeyEvent.VK_ALT_GRAPH:
                return false;

            // These four are not action keys in AWT, yet they are treated here as producing no
            // typed character.
            case KeyEvent.VK_COMPOSE:
            case KeyEvent.VK_CLEAR:
            case KeyEvent.VK_CANCEL:
            case KeyEvent.VK_SEPARATOR:
                return false;

            // A dead key only changes the character typed by the following key, so no KEY_TYPED
            // event is expected for the dead key itself.
            case KeyEvent.VK_DEAD_GRAVE:
            case KeyEvent.VK_DEAD_ACUTE:
            case KeyEvent.VK_DEAD_CIRCUMFLEX:
            case KeyEvent.VK_DEAD_TILDE:
            case KeyEvent.VK_DEAD_MACRON:
            case KeyEvent.VK_DEAD_BREVE:
            case KeyEvent.VK_DEAD_ABOVEDOT:
            case KeyEvent.VK_DEAD_DIAERESIS:
            case KeyEvent.VK_DEAD_ABOVERING:
            case KeyEvent.VK_DEAD_DOUBLEACUTE:
            case KeyEvent.VK_DEAD_CARON:
            case KeyEvent.VK_DEAD_CEDILLA:
            case KeyEvent.VK_DEAD_OGONEK:
            case KeyEvent.VK_DEAD_IOTA:
            case KeyEvent.VK_DEAD_VOICED_SOUND:
            case KeyEvent.VK_DEAD_SEMIVOICED_SOUND:
                return false;

        }

        // Anything not rejected above, including letters, digits, Enter, Tab, Backspace and
        // Escape, is expected to produce KEY_TYPED. For example, VK_A is neither an action key nor
        // a switch case, so it returns true, while VK_SHIFT stops at the first case group and
        // returns false.
        return true;
    }
}
