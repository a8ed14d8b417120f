package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.io.Serializable;

import static com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation.*;
import static com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey.*;

/**
 * Equality and hashing checks are switched off here, yet several constants below share one keysym
 * code as separate instances, such as 0xFF9A, 0xFF23 and 0xFF37. Code that compares or keys on
 * these objects must not assume that one code means one instance.
 */
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
public class XKeySym implements Serializable {

    /**
     * This has a code and a category only, with no virtual key, so it cannot be matched from a key
     * event through a mapping.
     */
    public static final XKeySym XK_R15 = new XKeySym(0xFFE0, "R15",KeySymCategory.FunctionKeys);
    
    /* Keypad (MISCELLANY) */

    public static final XKeySym XK_KP_0 = new XKeySym(0xFFB0, "KP_0",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_0, KEY_LOCATION_NUMPAD));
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
    public static final XKeySym XK_KP_Space = new XKeySym(0xFF80, "KP_Space",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_SPACE, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Tab = new XKeySym(0xFF89, "KP_Tab",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_TAB, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Enter = new XKeySym(0xFF8D, "KP_Enter",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_ENTER, KEY_LOCATION_NUMPAD));
    /**
     * The keypad F1 to F4 reuse VK_F1 to VK_F4. Only KEY_LOCATION_NUMPAD distinguishes them from
     * the ordinary function keys.
     */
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
    /**
     * The codes are not in declaration order here: End is 0xFF9C, after Prior and Next, and the
     * arrows run 0xFF96 to 0xFF99. Any range test must go by value, not by field order.
     */
    public static final XKeySym XK_KP_End = new XKeySym(0xFF9C, "KP_End",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_END, KEY_LOCATION_NUMPAD));
    /**
     * The keypad arrows use the dedicated VK_KP_* keys, while Home, End, Insert and Delete reuse
     * the main keys plus a numpad location. Keep the two styles apart when matching events.
     */
    public static final XKeySym XK_KP_Left = new XKeySym(0xFF96, "KP_Left",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_KP_LEFT, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Right = new XKeySym(0xFF98, "KP_Right",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_KP_RIGHT, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Up = new XKeySym(0xFF97, "KP_Up",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_KP_UP, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Down = new XKeySym(0xFF99, "KP_Down",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_KP_DOWN, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Prior = new XKeySym(0xFF9A, "KP_Prior",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_PAGE_UP, KEY_LOCATION_NUMPAD));
    /**
     * This has the same code and the same virtual key and location as XK_KP_Prior, but a different
     * name and a separate object. Both names resolve to keypad Page Up.
     */
    public static final XKeySym XK_KP_Page_Up = new XKeySym(0xFF9A, "KP_Page_Up",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_PAGE_UP, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Next = new XKeySym(0xFF9B, "KP_Next",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_PAGE_DOWN, KEY_LOCATION_NUMPAD));
    /**
     * This is the Page_Down twin of XK_KP_Next: same code 0xFF9B and same VK_PAGE_DOWN, but a
     * separate instance.
     */
    public static final XKeySym XK_KP_Page_Down = new XKeySym(0xFF9B, "KP_Page_Down",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_PAGE_DOWN, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Begin = new XKeySym(0xFF9D, "KP_Begin",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_BEGIN, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Insert = new XKeySym(0xFF9E, "KP_Insert",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_INSERT, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Delete = new XKeySym(0xFF9F, "KP_Delete",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_DELETE, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Equal = new XKeySym(0xFFBD, "KP_Equal",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_EQUALS, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Add = new XKeySym(0xFFAB, "KP_Add",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_ADD, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Subtract = new XKeySym(0xFFAD, "KP_Subtract",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_SUBTRACT, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Multiply = new XKeySym(0xFFAA, "KP_Multiply",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_MULTIPLY, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Divide = new XKeySym(0xFFAF, "KP_Divide",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_DIVIDE, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Separator = new XKeySym(0xFFAC, "KP_Separator",KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_SEPARATOR, KEY_LOCATION_NUMPAD));
    public static final XKeySym XK_KP_Decimal = new XKeySym(0xFFAE, "KP_Decimal", KeySymCategory.NumericKeypad,
            new VirtualKeyAndLocation(VK_DECIMAL, KEY_LOCATION_NUMPAD));
    
    /*
     * International & multi-key character composition
     */

    public static final XKeySym XK_Multi_key = new XKeySym(0xFF20, "Multi_key",KeySymCategory.InternationalKeyboard);
    /**
     * This shares 0xFF37 with XK_Kanji_Bangou but is the only one of the pair mapped to
     * VK_CODE_INPUT.
     */
    public static final XKeySym XK_Codeinput = new XKeySym(0xFF37, "Codeinput",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_CODE_INPUT, KEY_LOCATION_STANDARD));
    /**
     * SingleCandidate and MultipleCandidate carry no virtual key, unlike PreviousCandidate below.
     */
    public static final XKeySym XK_SingleCandidate = new XKeySym(0xFF3C, "SingleCandidate",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_MultipleCandidate = new XKeySym(0xFF3D, "MultipleCandidate",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_PreviousCandidate = new XKeySym(0xFF3E, "PreviousCandidate",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_PREVIOUS_CANDIDATE, KEY_LOCATION_STANDARD));

    /*
     * Japanese keyboard support
     */

    public static final XKeySym XK_Kanji = new XKeySym(0xFF21, "Kanji",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_KANJI, KEY_LOCATION_STANDARD));

    /**
     * Muhenkan maps to VK_NONCONVERT and Henkan_Mode maps to VK_CONVERT.
     */
    public static final XKeySym XK_Muhenkan = new XKeySym(0xFF22, "Muhenkan",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_NONCONVERT, KEY_LOCATION_STANDARD));
    public static final XKeySym XK_Henkan_Mode = new XKeySym(0xFF23, "Henkan_Mode",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_CONVERT, KEY_LOCATION_STANDARD));
    /**
     * This shares 0xFF23 with XK_Henkan_Mode as a distinct instance without a virtual key. Only
     * Henkan_Mode holds the VK_CONVERT mapping.
     */
    public static final XKeySym XK_Henkan = new XKeySym(0xFF23, "Henkan", KeySymCategory.InternationalKeyboard);

    public static final XKeySym XK_Romaji = new XKeySym(0xFF24, "Romaji",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_ROMAN_CHARACTERS, KEY_LOCATION_STANDARD));
    public static final XKeySym XK_Hiragana = new XKeySym(0xFF25, "Hiragana",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_HIRAGANA, KEY_LOCATION_STANDARD));
    public static final XKeySym XK_Katakana = new XKeySym(0xFF26, "Katakana",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_KATAKANA, KEY_LOCATION_STANDARD));
    /**
     * The combined toggle keysyms here and at Zenkaku_Hankaku have no virtual key. Only the
     * single-mode keys around them are mapped.
     */
    public static final XKeySym XK_Hiragana_Katakana = new XKeySym(0xFF27, "Hiragana_Katakana",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Zenkaku = new XKeySym(0xFF28, "Zenkaku",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_FULL_WIDTH, KEY_LOCATION_STANDARD));
    public static final XKeySym XK_Hankaku = new XKeySym(0xFF29, "Hankaku",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_HALF_WIDTH, KEY_LOCATION_STANDARD));
    public static final XKeySym XK_Zenkaku_Hankaku = new XKeySym(0xFF2A, "Zenkaku_Hankaku",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Touroku = new XKeySym(0xFF2B, "Touroku",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Massyo = new XKeySym(0xFF2C, "Massyo",KeySymCategory.InternationalKeyboard);
    /**
     * Kana_Lock is the only lock or shift keysym in this group with a virtual key.
     */
    public static final XKeySym XK_Kana_Lock = new XKeySym(0xFF2D, "Kana_Lock",KeySymCategory.InternationalKeyboard,
            new VirtualKeyAndLocation(VK_KANA_LOCK, KEY_LOCATION_STANDARD));
    public static final XKeySym XK_Kana_Shift = new XKeySym(0xFF2E, "Kana_Shift",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Eisu_Shift = new XKeySym(0xFF2F, "Eisu_Shift",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Eisu_toggle = new XKeySym(0xFF30, "Eisu_toggle",KeySymCategory.InternationalKeyboard);

    /*
     * Korean keyboard support
     */

    public static final XKeySym XK_Hangul = new XKeySym(0xFF31, "Hangul",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_Start = new XKeySym(0xFF32, "Hangul_Start",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_End = new XKeySym(0xFF33, "Hangul_End",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_Hanja = new XKeySym(0xFF34, "Hangul_Hanja",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_Jamo = new XKeySym(0xFF35, "Hangul_Jamo",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_Romaja = new XKeySym(0xFF36, "Hangul_Romaja",KeySymCategory.InternationalKeyboard);
    /**
     * This shares 0xFF37 with XK_Codeinput but carries no virtual key. Only XK_Codeinput holds the
     * VK_CODE_INPUT mapping for that code.
     */
    public static final XKeySym XK_Kanji_Bangou = new XKeySym(0xFF37, "Kanji_Bangou",KeySymCategory.InternationalKeyboard);
    /**
     * This is an alias to the same instance, not a new object, so == with XK_Kanji_Bangou holds.
     * Henkan, Page_Up and Page_Down are built as separate objects instead.
     */
    public static final XKeySym XK_Hangul_Codeinput = XK_Kanji_Bangou;
    public static final XKeySym XK_Hangul_Jeonja = new XKeySym(0xFF38, "Hangul_Jeonja",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_Banja = new XKeySym(0xFF39, "Hangul_Banja",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_PreHanja = new XKeySym(0xFF3A, "Hangul_PreHanja",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Hangul_PostHanja = new XKeySym(0xFF3B, "Hangul_PostHanja",KeySymCategory.InternationalKeyboard);
    /**
     * This is a separate instance with the same code 0xFF3C as XK_SingleCandidate. It is not an
     * alias, so == between the two is false.
     */
    public static final XKeySym XK_Hangul_SingleCandidate = new XKeySym(0xFF3C, "Hangul_SingleCandidate",KeySymCategory.InternationalKeyboard);
    public static final XKeySym XK_Zen_Koho = new XKeySym(0xFF3D, "Zen_Koho",KeySymCategory.InternationalKeyboard);
    /**
     * This aliases XK_Zen_Koho, not XK_MultipleCandidate, even though both carry code 0xFF3D.
     * Which of the two objects callers get depends on the name they use.
     */
    public static final XKeySym XK_Hangul_MultipleCandidate = XK_Zen_Koho;
    public static final XKeySym XK_Mae_Koho = new XKeySym(0xFF3E, "Mae_Koho",KeySymCategory.InternationalKeyboard);
    /**
     * This aliases XK_Mae_Koho, whose code 0xFF3E matches XK_PreviousCandidate. Only
     * PreviousCandidate holds the VK_PREVIOUS_CANDIDATE mapping, and this alias does not.
     */
    public static final XKeySym XK_Hangul_PreviousCandidate = XK_Mae_Koho;

    /**
     * Like the rest of the Korean group, this has no virtual key mapping.
     */
    public static final XKeySym XK_Hangul_Special = new XKeySym(0xFF3F, "Hangul_Special",KeySymCategory.InternationalKeyboard);

    /**
     * The Latin-1 form takes a character and a virtual key but no location, unlike the keypad
     * entries above. XK_KP_Space also uses VK_SPACE and differs only by KEY_LOCATION_NUMPAD.
     */
    public static final XKeySym XK_space = new XKeySym(0x020,"space",KeySymCategory.Latin1, ' ', VirtualKey.VK_SPACE);

    /**
     * Each code equals the character value: '0' is 0x030, which is 48. VK_0 through VK_9 are
     * shared with XK_KP_0 through XK_KP_9, which are told apart only by their numpad location.
     */
    public static final XKeySym XK_0 = new XKeySym(0x030,"0",KeySymCategory.Latin1, '0', VirtualKey.VK_0);
    public static final XKeySym XK_1 = new XKeySym(0x031,"1",KeySymCategory.Latin1, '1', VirtualKey.VK_1);
    public static final XKeySym XK_2 = new XKeySym(0x032,"2",KeySymCategory.Latin1, '2', VirtualKey.VK_2);
    public static final XKeySym XK_3 = new XKeySym(0x033,"3",KeySymCategory.Latin1, '3', VirtualKey.VK_3);
    public static final XKeySym XK_4 = new XKeySym(0x034,"4",KeySymCategory.Latin1, '4', VirtualKey.VK_4);
    public static final XKeySym XK_5 = new XKeySym(0x035,"5",KeySymCategory.Latin1, '5', VirtualKey.VK_5);
    public static final XKeySym XK_6 = new XKeySym(0x036,"6",KeySymCategory.Latin1, '6', VirtualKey.VK_6);
    public static final XKeySym XK_7 = new XKeySym(0x037,"7",KeySymCategory.Latin1, '7', VirtualKey.VK_7);
    public static final XKeySym XK_8 = new XKeySym(0x038,"8",KeySymCategory.Latin1, '8', VirtualKey.VK_8);
    public static final XKeySym XK_9 = new XKeySym(0x039,"9",KeySymCategory.Latin1, '9', VirtualKey.VK_9);

    /**
     * Each code is the lowercase character value: 'a' is 0x061, which is 97. The virtual key
     * carries no case, so the character is what separates 'a' from an uppercase form on the same
     * key.
     */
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
}
