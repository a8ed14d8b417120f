/*
 * Defines a keyboard map that can be stored as XML, and builds the five built-in maps from a text
 * table of rows. createDefault picks the table rows that match a DefaultKeyboardType and parses
 * each one into a MappedKeyElement. It then fills the included keysyms, the reserved keycodes and
 * the modifier lists. Each built-in map takes its fixed UUID and display name from its enum
 * constant, and isBuiltInObject recognises a built-in map by that UUID alone. All collection
 * fields are final and are changed in place, through the getters or by the static builders.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.xmanager.model.keyboard.ModifierType;
import com.meldavex.rx.xserver.dix.device.KeySymCategory;
import com.meldavex.rx.xserver.dix.device.XKeySym;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import org.jetbrains.annotations.NotNull;

/**
 * <code>KeyboardMapElement</code> is a place-holder for keyboard map details.
 */
public class KeyboardMapElement extends DefinitionElement {

    /**
     * Lists the built-in keyboard types. Each constant pairs a fixed UUID, which becomes the map's
     * id, with a display name that is resolved once, when the enum class is initialised.
     */
    public enum DefaultKeyboardType {
        PC("5751f152-2931-4000-a3fe-3b606aa042ae", "LABEL_DefaultKeyboardMapTitle", null),
        DEC("97866ab5-7a5a-4302-9cbd-4b98890f1775", "LABEL_GenericKeyboardMapTitle", "DEC"),
        IBM("33534242-46f4-4403-ab07-a7372cf9992d", "LABEL_GenericKeyboardMapTitle", "IBM"),
        HP("371a243e-a1b1-4e69-9880-b3a0e87f731c", "LABEL_GenericKeyboardMapTitle", "HP"),
        SUN("b3fcb56f-36b7-42e2-839b-a0c831237ce9", "LABEL_GenericKeyboardMapTitle", "Sun");

        /**
         * Fixed id given to the built-in map of this type; isBuiltInObject compares ids against
         * it.
         */
        private final UUID uuid;
        /**
         * Display name already resolved from resources, with the maker's name filled in when a
         * parameter was given.
         */
        private final String uiName;

        /**
         * Resolves the display name eagerly. Because this runs while the enum class is being
         * initialised, a missing resource makes class initialisation fail rather than returning a
         * partial name.
         */
        DefaultKeyboardType(String uuidString, String resourceName, String parameter) {
            uuid = UUID.fromString(uuidString);
            String s;
            try {
                s = getResourceString(resourceName);
                if( parameter != null ) {
                    // Only the generic title takes a parameter. For example, DEC formats the
                    // generic title resource with "DEC", while PC passes null and uses its own
                    // title text unchanged.
                    s = MessageFormat.format(ResourceUtils.forMessageFormat(s), parameter);
                }
            }
            catch( MissingResourceException mre ) {
                // Rethrows as unchecked because an enum constructor cannot declare checked
                // exceptions, so the failure surfaces as an initialisation error of
                // DefaultKeyboardType.
                throw new RuntimeException(mre);
            }
            uiName = s;
        }

        public UUID getUuid() {
            return uuid;
        }

        public String getUiName() {
            return uiName;
        }
    }

    // Each row: KeyEvent virtual key name, location (L, R, N, S), keyboard types, space-separated keysym names
    private static final String[] maps = {
        "VK_SHIFT           , L, ALL,               XK_Shift_L          XK_Shift_L",
        "VK_SHIFT           , R, ALL,               XK_Shift_R          XK_Shift_R",
        "VK_CONTROL         , L, ALL,               XK_Control_L        XK_Control_L",
        "VK_CONTROL         , R, PC|DEC|HP|SUN,     XK_Control_R        XK_Control_R",
        "VK_CONTROL         , R, IBM,               XK_Execute",
        "VK_ALT             , L, PC|DEC|IBM,        XK_Alt_L",
        "VK_ALT             , L, HP|SUN,            XK_Alt_L            XK_Meta_L",
        "VK_ALT             , R, PC|DEC|IBM,        XK_Alt_R",
        "VK_ALT             , R, HP|SUN,            XK_Alt_R            XK_Meta_R",
        "VK_ALT_GRAPH       , S, ALL,               XK_Mode_switch",
        "VK_META            , L, ALL,               XK_Meta_L",
        "VK_META            , R, ALL,               XK_Meta_R",
        "VK_CAPS_LOCK       , S, ALL,               XK_Caps_Lock        XK_Caps_Lock",
        "VK_WINDOWS         , L, ALL,               XK_Super_L          XK_Super_L",
        "VK_WINDOWS         , R, ALL,               XK_Super_R          XK_Super_R",
        "VK_BACK_SPACE      , S, ALL,               XK_BackSpace        XK_Delete",
        "VK_TAB             , S, PC|DEC|IBM|SUN,    XK_Tab              XK_Tab",
        "VK_TAB             , S, HP,                XK_Tab              XK_hpBackTab",
        "VK_CLEAR           , S, PC|IBM|HP,         XK_Clear            XK_Clear",
        "VK_CLEAR           , S, DEC,               XK_KP_5             XK_Clear",
        "VK_CLEAR           , S, SUN,               XK_F31              XK_F31",
        "VK_ENTER           , S, ALL,               XK_Return",
        "VK_CONTEXT_MENU    , S, ALL,               XK_Menu             XK_Menu",
        "VK_PAUSE           , S, PC|DEC|IBM,        XK_Pause            XK_Pause",
        "VK_PAUSE           , S, HP,                XK_Break            XK_hpReset",
        "VK_PAUSE           , S, SUN,               XK_F21              XK_F21",
        "VK_F1              , N, ALL,               XK_KP_F1            XK_KP_F1",
        "VK_F2              , N, ALL,               XK_KP_F2            XK_KP_F2",
        "VK_F3              , N, ALL,               XK_KP_F3            XK_KP_F3",
        "VK_F4              , N, ALL,               XK_KP_F4            XK_KP_F4",
        "VK_CONVERT         , S, ALL,               XK_Henkan_Mode",
        "VK_KANJI           , S, ALL,               XK_Kanji",
        "VK_NONCONVERT      , S, ALL,               XK_Muhenkan",
        "VK_KATAKANA        , S, ALL,               XK_Katakana",
        "VK_HIRAGANA        , S, ALL,               XK_Hiragana",
        "VK_ROMAN_CHARACTERS, S, ALL,               XK_Romaji",
        "VK_ALL_CANDIDATES  , S, ALL,               XK_Zen_Koho",
        "VK_HALF_WIDTH      , S, ALL,               XK_Hankaku",
        "VK_FULL_WIDTH      , S, ALL,               XK_Zenkaku",
        "VK_ESCAPE          , S, ALL,               XK_Escape           XK_Escape",
        "VK_PAGE_UP         , S, ALL,               XK_Prior",
        "VK_PAGE_DOWN       , S, ALL,               XK_Next",
        "VK_END             , S, PC|IBM|SUN,        XK_End",
        "VK_END             , S, DEC,               XK_Select           XK_End",
        "VK_END             , S, HP,                XK_Select",
        "VK_HOME            , S, PC|IBM|HP|SUN,     XK_Home",
        "VK_HOME            , S, DEC,               XK_Find             XK_Home",
        "VK_LEFT            , S, ALL,               XK_Left",
        "VK_UP              , S, ALL,               XK_Up",
        "VK_RIGHT           , S, ALL,               XK_Right",
        "VK_DOWN            , S, ALL,               XK_Down",
        "VK_PRINTSCREEN     , S, PC|IBM|DEC,        XK_Print            XK_Print",
        "VK_PRINTSCREEN     , S, HP,                XK_Menu             XK_Sys_Req",
        "VK_PRINTSCREEN     , S, SUN,               XK_F22              XK_F22",
        "VK_INSERT          , S, PC|DEC|IBM|SUN,    XK_Insert",
        "VK_INSERT          , S, HP,                XK_hpInsertChar",
        "VK_DELETE          , S, PC|IBM|SUN,        XK_Delete",
        "VK_DELETE          , S, HP,                XK_hpDeleteChar",
        "VK_DELETE          , S, DEC,               XK_apLineDel        XK_Delete",
        "VK_HELP            , S, ALL,               XK_Help             XK_Help",
        "VK_COMPOSE         , S, ALL,               XK_Multi_key        XK_Multi_key",
        "VK_NUMPAD0         , N, PC|DEC|SUN,        XK_KP_0             XK_KP_0",
        "VK_NUMPAD1         , N, PC|DEC|SUN,        XK_KP_1             XK_KP_1",
        "VK_NUMPAD2         , N, PC|DEC|SUN,        XK_KP_2             XK_KP_2",
        "VK_NUMPAD3         , N, PC|DEC|SUN,        XK_KP_3             XK_KP_3",
        "VK_NUMPAD4         , N, PC|DEC|SUN,        XK_KP_4             XK_KP_4",
        "VK_NUMPAD5         , N, PC|DEC|SUN,        XK_KP_5             XK_KP_5",
        "VK_NUMPAD6         , N, PC|DEC|SUN,        XK_KP_6             XK_KP_6",
        "VK_NUMPAD7         , N, PC|DEC|SUN,        XK_KP_7             XK_KP_7",
        "VK_NUMPAD8         , N, PC|DEC|SUN,        XK_KP_8             XK_KP_8",
        "VK_NUMPAD9         , N, PC|DEC|SUN,        XK_KP_9             XK_KP_9",
        "VK_NUMPAD0         , N, IBM,               XK_0                XK_0",
        "VK_NUMPAD1         , N, IBM,               XK_1                XK_1",
        "VK_NUMPAD2         , N, IBM,               XK_2                XK_2",
        "VK_NUMPAD3         , N, IBM,               XK_3                XK_3",
        "VK_NUMPAD4         , N, IBM,               XK_4                XK_4",
        "VK_NUMPAD5         , N, IBM,               XK_5                XK_5",
        "VK_NUMPAD6         , N, IBM,               XK_6                XK_6",
        "VK_NUMPAD7         , N, IBM,               XK_7                XK_7",
        "VK_NUMPAD8         , N, IBM,               XK_8                XK_8",
        "VK_NUMPAD9         , N, IBM,               XK_9                XK_9",
        "VK_NUMPAD0         , N, HP,                XK_KP_0             XK_Insert",
        "VK_NUMPAD1         , N, HP,                XK_KP_1             XK_End",
        "VK_NUMPAD2         , N, HP,                XK_KP_2             XK_Down",
        "VK_NUMPAD3         , N, HP,                XK_KP_3             XK_Next",
        "VK_NUMPAD4         , N, HP,                XK_KP_4             XK_Left",
        "VK_NUMPAD5         , N, HP,                XK_KP_5             XK_KP_5",
        "VK_NUMPAD6         , N, HP,                XK_KP_6             XK_Right",
        "VK_NUMPAD7         , N, HP,                XK_KP_7             XK_Home",
        "VK_NUMPAD8         , N, HP,                XK_KP_8             XK_Up",
        "VK_NUMPAD9         , N, HP,                XK_KP_9             XK_Prior",
        "VK_MULTIPLY        , N, PC|IBM|HP|SUN,     XK_KP_Multiply      XK_KP_Multiply",
        "VK_MULTIPLY        , N, DEC,               XK_KP_F3            XK_KP_Multiply",
        "VK_ADD             , N, PC|IBM|HP|SUN,     XK_KP_Add           XK_KP_Add",
        "VK_ADD             , N, DEC,               XK_KP_Separator     XK_KP_Add",
        "VK_SEPARATOR       , N, ALL,               XK_KP_Separator     XK_KP_Separator",
        "VK_SUBTRACT        , N, PC|IBM|HP|SUN,     XK_KP_Subtract      XK_KP_Subtract",
        "VK_SUBTRACT        , N, DEC,               XK_KP_F4            XK_KP_Subtract",
        "VK_DECIMAL         , N, PC|DEC|HP|SUN,     XK_KP_Decimal       XK_KP_Decimal",
        "VK_DECIMAL         , N, IBM,               XK_period           XK_period",
        "VK_DIVIDE          , N, PC|IBM|HP|SUN,     XK_KP_Divide        XK_KP_Divide",
        "VK_DIVIDE          , N, DEC,               XK_KP_F2            XK_KP_Divide",
        "VK_ENTER           , N, ALL,               XK_KP_Enter",
        "VK_KP_DOWN         , N, PC,                XK_KP_Down",
        "VK_DOWN            , N, PC,                XK_KP_Down",
        "VK_KP_DOWN         , N, IBM|HP,            XK_Down",
        "VK_DOWN            , N, IBM|HP,            XK_Down",
        "VK_KP_DOWN         , N, DEC,               XK_KP_2             XK_Down",
        "VK_DOWN            , N, DEC,               XK_KP_2             XK_Down",
        "VK_KP_DOWN         , N, SUN,               XK_F34              XK_F34",
        "VK_DOWN            , N, SUN,               XK_F34              XK_F34",
        "VK_KP_LEFT         , N, PC,                XK_KP_Left",
        "VK_LEFT            , N, PC,                XK_KP_Left",
        "VK_KP_LEFT         , N, IBM|HP,            XK_Left",
        "VK_LEFT            , N, IBM|HP,            XK_Left",
        "VK_KP_LEFT         , N, DEC,               XK_KP_4             XK_Left",
        "VK_LEFT            , N, DEC,               XK_KP_4             XK_Left",
        "VK_KP_LEFT         , N, SUN,               XK_F30              XK_F30",
        "VK_LEFT            , N, SUN,               XK_F30              XK_F30",
        "VK_KP_RIGHT        , N, PC,                XK_KP_Right",
        "VK_RIGHT           , N, PC,                XK_KP_Right",
        "VK_KP_RIGHT        , N, IBM|HP,            XK_Right",
        "VK_RIGHT           , N, IBM|HP,            XK_Right",
        "VK_KP_RIGHT        , N, DEC,               XK_KP_6             XK_Right",
        "VK_RIGHT           , N, DEC,               XK_KP_6             XK_Right",
        "VK_KP_RIGHT        , N, SUN,               XK_F32              XK_F32",
        "VK_RIGHT           , N, SUN,               XK_F32              XK_F32",
        "VK_KP_UP           , N, PC,                XK_KP_Up",
        "VK_UP              , N, PC,                XK_KP_Up",
        "VK_KP_UP           , N, IBM|HP,            XK_Up",
        "VK_UP              , N, IBM|HP,            XK_Up",
        "VK_KP_UP           , N, DEC,               XK_KP_8             XK_Up",
        "VK_UP              , N, DEC,               XK_KP_8             XK_Up",
        "VK_KP_UP           , N, SUN,               XK_F28              XK_F28",
        "VK_UP              , N, SUN,               XK_F28              XK_F28",
        "VK_HOME            , N, PC,                XK_KP_Home",
        "VK_HOME            , N, IBM|HP,            XK_Home",
        "VK_HOME            , N, DEC,               XK_KP_7             XK_Home",
        "VK_HOME            , N, SUN,               XK_F27              XK_F27",
        "VK_END             , N, PC,                XK_KP_End",
        "VK_END             , N, IBM|HP,            XK_End",
        "VK_END             , N, DEC,               XK_KP_1             XK_End",
        "VK_END             , N, SUN,               XK_F33              XK_F33",
        "VK_INSERT          , N, PC,                XK_KP_Insert",
        "VK_INSERT          , N, DEC,               XK_KP_0             XK_Insert",
        "VK_INSERT          , N, IBM|HP|SUN,        XK_Insert",
        "VK_DELETE          , N, PC,                XK_KP_Delete",
        "VK_DELETE          , N, DEC,               XK_KP_Decimal       XK_Delete",
        "VK_DELETE          , N, IBM|HP|SUN,        XK_Delete",
        "VK_PAGE_UP         , N, PC,                XK_KP_Page_Up",
        "VK_PAGE_UP         , N, IBM|HP,            XK_Page_Up",
        "VK_PAGE_UP         , N, DEC,               XK_KP_9             XK_Page_Up",
        "VK_PAGE_UP         , N, SUN,               XK_F29              XK_F29",
        "VK_PAGE_DOWN       , N, PC,                XK_KP_Page_Down",
        "VK_PAGE_DOWN       , N, IBM|HP,            XK_Page_Down",
        "VK_PAGE_DOWN       , N, DEC,               XK_KP_3             XK_Page_Down",
        "VK_PAGE_DOWN       , N, SUN,               XK_F35              XK_F35",
        "VK_F1              , S, ALL,               XK_F1               XK_F1",
        "VK_F2              , S, ALL,               XK_F2               XK_F2",
        "VK_F3              , S, ALL,               XK_F3               XK_F3",
        "VK_F4              , S, ALL,               XK_F4               XK_F4",
        "VK_F5              , S, ALL,               XK_F5               XK_F5",
        "VK_F6              , S, ALL,               XK_F6               XK_F6",
        "VK_F7              , S, ALL,               XK_F7               XK_F7",
        "VK_F8              , S, ALL,               XK_F8               XK_F8",
        "VK_F9              , S, PC|DEC|IBM|SUN,    XK_F9               XK_F9",
        "VK_F10             , S, PC|DEC|IBM|SUN,    XK_F10              XK_F10",
        "VK_F11             , S, PC|DEC|IBM|SUN,    XK_F11              XK_F11",
        "VK_F12             , S, PC|DEC|IBM|SUN,    XK_F12              XK_F12",
        "VK_F9              , S, HP,                XK_F9               XK_KP_F1",
        "VK_F10             , S, HP,                XK_F10              XK_KP_F2",
        "VK_F11             , S, HP,                XK_F11              XK_KP_F3",
        "VK_F12             , S, HP,                XK_F12              XK_KP_F4",
        "VK_F13             , S, ALL,               XK_F13              XK_F13",
        "VK_F14             , S, ALL,               XK_F14              XK_F14",
        "VK_F15             , S, ALL,               XK_F15              XK_F15",
        "VK_F16             , S, PC_IBM_HP_SUN,     XK_F16              XK_F16",
        "VK_F16             , S, DEC,               XK_Menu             XK_F16",
        "VK_F17             , S, ALL,               XK_F17              XK_F17",
        "VK_F18             , S, ALL,               XK_F18              XK_F18",
        "VK_F19             , S, ALL,               XK_F19              XK_F19",
        "VK_F20             , S, ALL,               XK_F20              XK_F20",
        "VK_NUM_LOCK        , S, PC|IBM|HP|SUN,     XK_Num_Lock         XK_Num_Lock",
        "VK_NUM_LOCK        , S, DEC,               XK_KP_F1            XK_Num_Lock",
        "VK_NUM_LOCK        , N, PC|IBM|HP|SUN,     XK_Num_Lock         XK_Num_Lock",
        "VK_NUM_LOCK        , N, DEC,               XK_KP_F1            XK_Num_Lock",
        "VK_SCROLL_LOCK     , S, PC|DEC|IBM,        XK_Scroll_Lock      XK_Scroll_Lock",
        "VK_SCROLL_LOCK     , S, HP,                XK_Cancel",
        "VK_SCROLL_LOCK     , S, SUN,               XK_F23              XK_F23"
    };

    /**
     * Makes an empty user map with a fresh random id and an empty name. The random id will not
     * equal any of the five fixed UUIDs, so isBuiltInObject treats the result as a user map. Its
     * mapped keys, keysyms and modifier lists start empty and nKeycodesPerModifier stays 0.
     */
    public static KeyboardMapElement create() {
        KeyboardMapElement element = new KeyboardMapElement();
        element.setId(UUID.randomUUID());
        element.setName("");
        return element;
    }

    /**
     * @return the default keyboard map
     */
    public static KeyboardMapElement createDefault() {
        // Delegates with PC, so this map has the same id and name that createDefaultRef puts in
        // its reference.
        return createDefault(DefaultKeyboardType.PC);
    }

    // Reference to the default (PC) keyboard map.
    public static DefinitionRefElement createDefaultRef() {
        // Uses the same UUID and display name that createDefault(PC) assigns, so the reference
        // resolves to that built-in map without building it.
        return new DefinitionRefElement(DefaultKeyboardType.PC.getUuid(), DefaultKeyboardType.PC.getUiName());
    }

    /**
     * Builds a built-in map by scanning every row of the table in order, keeping the rows whose
     * type column matches, and appending one MappedKeyElement per kept row. The same virtual key
     * can appear several times, once for each location, as with VK_ENTER in the standard and
     * numpad positions. Any malformed row, unknown KeyEvent field or unknown keysym throws a
     * RuntimeException even if that row would not have been selected later.
     */
    public static KeyboardMapElement createDefault(DefaultKeyboardType type) {
        KeyboardMapElement map = new KeyboardMapElement();
        map.setId(type.uuid);
        map.setName(type.uiName);
        // process the tables of default maps and fill in the matching mapped-keys for the map
        for( String row : maps ) {
            // Keysym names contain no commas, so a well-formed row splits into exactly four
            // columns: key name, location, type list and keysyms.
            String[] elements = row.split(",");
            // Rejects a row that has too few or too many columns before any column is read, so a
            // bad edit to the table fails at once instead of shifting the columns.
            if( elements.length != 4 ) {
                throw new RuntimeException("malformed row in default keyboard map: " + row);
            }
            // Matching is a plain substring test on the type column, so any separator between type
            // names works. For example, " HP|SUN" matches SUN and HP but not PC, and a row marked
            // ALL matches every type.
            if( elements[2].contains(type.name()) || elements[2].contains("ALL" )) {
                String virtualKeyName = elements[0].trim();
                String locationAbbreviation = elements[1].trim();
                String rawKeysymNames = elements[3].trim();
                try {
                    Field virtualKeyField;
                    virtualKeyField = KeyEvent.class.getField(virtualKeyName); // find the KeyEvent field for the virtual key name
                    int virtualKeyValue = virtualKeyField.getInt(null); // get the numeric constant for the virtual key name
                    // get location from first character of column 2
                    int location;
                    // Only the first character is examined, so the column must not be empty. An
                    // empty column makes charAt throw StringIndexOutOfBoundsException, which the
                    // catch blocks below do not handle.
                    switch( locationAbbreviation.charAt(0) ) {
                        case 'L':
                            location = KeyEvent.KEY_LOCATION_LEFT;
                            break;
                        case 'N':
                            location = KeyEvent.KEY_LOCATION_NUMPAD;
                            break;
                        case 'R':
                            location = KeyEvent.KEY_LOCATION_RIGHT;
                            break;
                        case 'S':
                            location = KeyEvent.KEY_LOCATION_STANDARD;
                            break;
                        default:
                            throw new RuntimeException("unrecognized location in default keyboard map: " + row);
                    }
                    // Splitting on runs of spaces turns "XK_Alt_L            XK_Meta_L" into two
                    // names. A row with one keysym gives a one-element array, so the array length
                    // follows the row.
                    String[] rawKeysymArray = rawKeysymNames.split(" +");
                    XKeySym[] xKeySyms = new XKeySym[rawKeysymArray.length];
                    int index = 0;
                    for( String s : rawKeysymArray ) {
                        // The table uses the XK_ prefix, but XKeySym.get is looked up by the name
                        // without it.
                        if( !s.startsWith("XK_") ) {
                            throw new RuntimeException("keysym name doesn't begin with XK_:" + row);
                        }
                        // Strips the three-character prefix, for example "XK_Alt_L" becomes
                        // "Alt_L", and looks up the constant by that name. A null result means the
                        // name is unknown.
                        XKeySym xKeySym = XKeySym.get(s.substring(3));
                        if( xKeySym == null ) {
                            throw new RuntimeException("unrecognized keysym '" + s + " +' in row: " + row);
                        }
                        xKeySyms[index++] = xKeySym;
                    }
                    // Worked example for SUN and the row "VK_ALT, L, HP|SUN, XK_Alt_L XK_Meta_L":
                    // this adds MappedKeyElement(KeyEvent.VK_ALT, KEY_LOCATION_LEFT, 0, [Alt_L,
                    // Meta_L]). For PC, the row "VK_ALT, L, PC|DEC|IBM, XK_Alt_L" is chosen
                    // instead and gives a single keysym.
                    map.mappedKeys.add( new MappedKeyElement( virtualKeyValue, location, 0, xKeySyms ));
                }
                catch( NoSuchFieldException e ) {
                    throw new RuntimeException("malformed field name in default keyboard map: "+row, e);
                }
                catch( IllegalAccessException e ) {
                    throw new RuntimeException("problem accessing field: "+row, e);
                }
            }
        }

        // These three steps each write to different collections, so their order does not change
        // the result. They run after the table scan and only add entries to the map.
        addDefaultXKeySyms(map); // set up the default included keysyms
        addDefaultExcludedKeycodes(map); // reserve keycodes 101, 111, 115 and 116
        createDefaultModifierMap(map, type);
        return map;
    }

    /**
     * Fills the modifier lists with keysym values, not keycodes, and sets two keycodes per
     * modifier. Every list filled here holds at most two entries: shift, alt, mod3 and mod4 hold
     * two; control holds two, or one for IBM; shift lock and mode switch hold one; mod5 stays
     * empty.
     */
    private static void createDefaultModifierMap(KeyboardMapElement map, DefaultKeyboardType type) {
        // Two is the largest number of entries in any list filled below, so each modifier's
        // keysyms fit within this count.
        map.setNKeycodesPerModifier(2);

        // Within each list, entries are kept in the order they are added here. That order affects
        // equals and hashCode, because lists are compared position by position.
        map.shiftModifiers.add(new XKeySymElement(XKeySym.XK_Shift_R.value));
        map.shiftModifiers.add(new XKeySymElement(XKeySym.XK_Shift_L.value));

        map.shiftLockModifiers.add(new XKeySymElement(XKeySym.XK_Caps_Lock.value));

        // the IBM map puts XK_Execute on the right control key
        if(type != DefaultKeyboardType.IBM) {
            // For IBM the right control row maps to XK_Execute and no row produces XK_Control_R,
            // so that keysym is left out of the control list.
            map.controlModifiers.add(new XKeySymElement(XKeySym.XK_Control_R.value));
        }
        map.controlModifiers.add(new XKeySymElement(XKeySym.XK_Control_L.value));

        map.altModifiers.add(new XKeySymElement(XKeySym.XK_Alt_R.value));
        map.altModifiers.add(new XKeySymElement(XKeySym.XK_Alt_L.value));

        map.modeSwitchModifiers.add(new XKeySymElement(XKeySym.XK_Mode_switch.value));

        // Meta keysyms go to mod3 and Super keysyms to mod4, matching the table's VK_META and
        // VK_WINDOWS rows.
        map.mod3Modifiers.add(new XKeySymElement(XKeySym.XK_Meta_L.value));
        map.mod3Modifiers.add(new XKeySymElement(XKeySym.XK_Meta_R.value));

        map.mod4Modifiers.add(new XKeySymElement(XKeySym.XK_Super_L.value));
        map.mod4Modifiers.add(new XKeySymElement(XKeySym.XK_Super_R.value));
    }

    /**
     * Walks every known XKeySym and includes those whose category is in the chosen set. Because
     * the target is a TreeSet, entries end up in sorted order and any duplicate is dropped.
     */
    private static void addDefaultXKeySyms(KeyboardMapElement map) {
        // the default keysyms are all those in the latin1, 2, 3, 4, 8 and 9 categories plus the euro sign
        Iterator<XKeySym> iterator = XKeySym.iterator();
        // EnumSet gives a fast membership test for each keysym's category during the walk.
        EnumSet<KeySymCategory> set =
            EnumSet.of( KeySymCategory.Latin1, KeySymCategory.Latin2, KeySymCategory.Latin3, KeySymCategory.Latin4, KeySymCategory.Latin8, KeySymCategory.Latin9 );
        while( iterator.hasNext() ) {
            XKeySym xKeySym = iterator.next();
            if( set.contains(xKeySym.category)) {
                map.getIncludedXKeySyms().add(new XKeySymElement(xKeySym.value));
            }
        }
        // Added separately because its category is not in the set above. If an equal element were
        // already present, the TreeSet would leave it unchanged.
        map.getIncludedXKeySyms().add(new XKeySymElement(XKeySym.XK_EuroSign.value));
    }

    /**
     * Appends the four fixed keycodes to the list. Since it is a list, calling this twice on the
     * same map would add each one again.
     */
    private static void addDefaultExcludedKeycodes(KeyboardMapElement map) {
        map.getReservedKeyCodes().add(101);
        map.getReservedKeyCodes().add(111);
        map.getReservedKeyCodes().add(115);
        map.getReservedKeyCodes().add(116);
    }

    /**
     * Registers this map with the settings file by appending an entry built from this map and the
     * given modification time to its keyboard-map collection.
     */
    @Override
    public void addEntry(SettingsFile settingsFile, long lastModified) {
        settingsFile.getKeyboardMaps().add(KeyboardMapEntry.create(this, lastModified));
    }

    public static final String LOCAL_NAME = "keyboard-map";

    /**
     * One entry per table row or per user mapping; the same virtual key may appear more than once
     * when the locations differ. The initial capacity of 100 is only a sizing hint.
     */
    @XmlElementWrapper(name = "mapped-keys")
    @XmlElement(name = "mapped-key")
    @NotNull
    private final List<MappedKeyElement> mappedKeys = new ArrayList<>(100);

    /**
     * Ordered set of keysym values available in this map; the TreeSet sorts entries and drops
     * duplicates.
     */
    @XmlElementWrapper(name = "included-keysyms")
    @XmlElement(name = "included-keysym")
    @NotNull
    private final Set<XKeySymElement> includedXKeySyms = new TreeSet<>();

    /**
     * Keyboard macros of this map; the default builders leave the list empty.
     */
    @XmlElementWrapper(name = "macros")
    @XmlElement(name = "macro", required = false )
    @NotNull
    private final List<KeyboardMacroElement> keyboardMacros = new ArrayList<>();

    /**
     * Keycodes kept out of the map; createDefault adds four and create adds none.
     */
    @XmlElementWrapper(name = "reserved-keycodes")
    @XmlElement(name = "reserved-keycode", required = false )
    @NotNull
    private final List<Integer> reservedKeyCodes = new ArrayList<>();

    /**
     * Number of keycodes allowed for each modifier; create leaves it at 0 and createDefault sets
     * it to 2.
     */
    @XmlElement(name = "n-keycodes-per-modifier", required = true )
    private int nKeycodesPerModifier;

    /**
     * Each modifier list holds keysym values, despite the word keycodes in the wrapper element
     * names. getModifiers selects the list by ModifierType.
     */
    @XmlElementWrapper(name = "shift-modifier-keycodes")
    @XmlElement(name = "shift-modifier-keysym", required = false )
    @NotNull
    private final List<XKeySymElement> shiftModifiers = new ArrayList<>();

    @XmlElementWrapper(name = "shift-lock-modifier-keycodes")
    @XmlElement(name = "shift-lock-modifier-keysym", required = false )
    @NotNull
    private final List<XKeySymElement> shiftLockModifiers = new ArrayList<>();

    @XmlElementWrapper(name = "control-modifier-keycodes")
    @XmlElement(name = "control-modifier-keysym", required = false )
    @NotNull
    private final List<XKeySymElement> controlModifiers = new ArrayList<>();

    @XmlElementWrapper(name = "alt-modifier-keycodes")
    @XmlElement(name = "alt-modifier-keysym", required = false )
    @NotNull
    private final List<XKeySymElement> altModifiers = new ArrayList<>();

    @XmlElementWrapper(name = "mode-switch-modifier-keycodes")
    @XmlElement(name = "mode-switch-modifier-keysym", required = false )
    @NotNull
    private final List<XKeySymElement> modeSwitchModifiers = new ArrayList<>();

    @XmlElementWrapper(name = "mod3-modifier-keycodes")
    @XmlElement(name = "mod3-modifier-keysym", required = false )
    @NotNull
    private final List<XKeySymElement> mod3Modifiers = new ArrayList<>();

    @XmlElementWrapper(name = "mod4-modifier-keycodes")
    @XmlElement(name = "mod4-modifier-keysym", required = false )
    @NotNull
    private final List<XKeySymElement> mod4Modifiers = new ArrayList<>();

    /**
     * The default builders never fill this list, so it stays empty unless a caller or loaded data
     * adds entries.
     */
    @XmlElementWrapper(name = "mod5-modifier-keycodes")
    @XmlElement(name = "mod5-modifier-keysym", required = false )
    @NotNull
    private final List<XKeySymElement> mod5Modifiers = new ArrayList<>();

    /**
     * A map counts as built-in purely by its id, so a copy carrying a built-in UUID is treated as
     * built-in whatever its contents.
     */
    @Override
    public boolean isBuiltInObject() {
        return isBuiltInObject(getId());
    }

    /**
     * Checks the id against all five fixed UUIDs. The id must not be null, because equals is
     * called on it.
     */
    public static boolean isBuiltInObject(UUID id) {
        for( DefaultKeyboardType type : DefaultKeyboardType.values() ) {
            if( id.equals(type.uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, not a copy, so callers change this map directly.
     */
    @NotNull
    public List<MappedKeyElement> getMappedKeys() {
        return mappedKeys;
    }

    /**
     * Returns the live set; addDefaultXKeySyms fills the map through this getter.
     */
    @NotNull
    public Set<XKeySymElement> getIncludedXKeySyms() {
        return includedXKeySyms;
    }

    @NotNull
    public List<KeyboardMacroElement> getKeyboardMacros() {
        return keyboardMacros;
    }

    /**
     * Returns the live list; addDefaultExcludedKeycodes appends to it through this getter.
     */
    @NotNull
    public List<Integer> getReservedKeyCodes() {
        return reservedKeyCodes;
    }

    public int getNKeycodesPerModifier() {
        return nKeycodesPerModifier;
    }

    /**
     * Only createDefaultModifierMap sets this here, to 2; nothing in the setter checks the value
     * against the modifier lists.
     */
    public void setNKeycodesPerModifier(int nKeycodesPerModifier) {
        this.nKeycodesPerModifier = nKeycodesPerModifier;
    }

    /**
     * Maps each ModifierType to its backing list and returns that list itself, so adding to the
     * result changes the map. A type with no case here throws a RuntimeException.
     */
    public List<XKeySymElement> getModifiers( ModifierType type ) {
        List<XKeySymElement> list;
        switch(type) {
            case SHIFT:
                list = shiftModifiers;
                break;
            case SHIFT_LOCK:
                list = shiftLockModifiers;
                break;
            case CONTROL:
                list = controlModifiers;
                break;
            case ALT:
                list = altModifiers;
                break;
            case MODE_SWITCH:
                list = modeSwitchModifiers;
                break;
            case MOD3:
                list = mod3Modifiers;
                break;
            case MOD4:
                list = mod4Modifiers;
                break;
            case MOD5:
                list = mod5Modifiers;
                break;
            default:
                throw new RuntimeException("unknown modifier type:"+type);
        }
        return list;
    }

    /**
     * Compares every field after the superclass check. The lists compare element by element in
     * order, so two maps holding the same modifiers in a different order are not equal.
     */
    @Override
    public boolean equals( Object o ) {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;
        // Lets the superclass compare the fields it holds before the fields declared here are
        // checked.
        if( !super.equals(o) ) return false;
        KeyboardMapElement that = (KeyboardMapElement)o;
        // includedXKeySyms is a set, so its comparison ignores order, unlike the list fields.
        return nKeycodesPerModifier == that.nKeycodesPerModifier &&
               reservedKeyCodes.equals(that.reservedKeyCodes) &&
               includedXKeySyms.equals(that.includedXKeySyms) &&
               keyboardMacros.equals(that.keyboardMacros) &&
               mappedKeys.equals(that.mappedKeys) &&
               shiftModifiers.equals(that.shiftModifiers) &&
               shiftLockModifiers.equals(that.shiftLockModifiers) &&
               controlModifiers.equals(that.controlModifiers) &&
               altModifiers.equals(that.altModifiers) &&
               modeSwitchModifiers.equals(that.modeSwitchModifiers) &&
               mod3Modifiers.equals(that.mod3Modifiers) &&
               mod4Modifiers.equals(that.mod4Modifiers) &&
               mod5Modifiers.equals(that.mod5Modifiers);
    }

    /**
     * Combines the superclass hash with every field that equals compares, so maps that are equal
     * produce equal hashes. The fields are folded in a different order from equals, which does not
     * affect this rule.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each step computes result = 31 * result + next hash. For example, starting from 7 with
        // nKeycodesPerModifier 2, this step gives 219.
        result = 31 * result + nKeycodesPerModifier;
        result = 31 * result + mappedKeys.hashCode();
        result = 31 * result + includedXKeySyms.hashCode();
        result = 31 * result + keyboardMacros.hashCode();
        result = 31 * result + reservedKeyCodes.hashCode();
        result = 31 * result + shiftModifiers.hashCode();
        result = 31 * result + shiftLockModifiers.hashCode();
        result = 31 * result + controlModifiers.hashCode();
        result = 31 * result + altModifiers.hashCode();
        result = 31 * result + modeSwitchModifiers.hashCode();
        result = 31 * result + mod3Modifiers.hashCode();
        result = 31 * result + mod4Modifiers.hashCode();
        result = 31 * result + mod5Modifiers.hashCode();
        return result;
    }
}
