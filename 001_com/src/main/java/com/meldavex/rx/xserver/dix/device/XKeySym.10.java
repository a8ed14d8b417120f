package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.io.Serializable;

/**
 * Both equals and hashCode are marked as skipped. Comparisons between keysyms, such as the alias
 * below, therefore rely on them being the same instance.
 */
@EqualsAndHashCodeDetectorPragma(skipEquals=true, skipHashCode=true)
public class XKeySym implements Serializable {

    /**
     * Keep this constant above XK_ISO_Group_Shift. Static fields are initialized in textual order,
     * and the qualified reference XKeySym.XK_Mode_switch compiles even as a forward reference, so
     * moving this line below the alias would leave the alias null. This is the only constant here
     * built with a VirtualKeyAndLocation, tying it to VK_MODECHANGE at the standard key location.
     */
    public static final XKeySym XK_Mode_switch = new XKeySym(0xFF7E,   "Mode_switch",             KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_MODECHANGE, KeyLocation.KEY_LOCATION_STANDARD));

    public static final XKeySym XK_Hangul_YeorinHieuh = new XKeySym(0x0EF5, "Hangul_YeorinHieuh", KeySymCategory.Korean, (char)0x1159);
    public static final XKeySym XK_Hangul_AraeA = new XKeySym(0x0EF6, "Hangul_AraeA",             KeySymCategory.Korean, (char)0x119e);
    public static final XKeySym XK_Hangul_AraeAE = new XKeySym(0x0EF7, "Hangul_AraeAE",           KeySymCategory.Korean, (char)0x119d);
    public static final XKeySym XK_Hangul_J_PanSios = new XKeySym(0x0EF8, "Hangul_J_PanSios",    KeySymCategory.Korean, (char)0x11eb);
    public static final XKeySym XK_Hangul_J_KkogjiDalrinIeung = new XKeySym(0x0EF9, "Hangul_J_KkogjiDalrinIeung", KeySymCategory.Korean, (char)0x11f0);
    public static final XKeySym XK_Hangul_J_YeorinHieuh = new XKeySym(0x0EFA,   "Hangul_J_YeorinHieuh", KeySymCategory.Korean, (char)0x11f9);
    /**
     * Korean_Won and WonSign below both carry char 0x20a9 under different keysym codes (0x0eff and
     * 0x20a9). A mapping from character back to keysym therefore cannot be one-to-one for this
     * character.
     */
    public static final XKeySym XK_Korean_Won = new XKeySym(0x0eff,             "Korean_Won",             KeySymCategory.Korean, (char)0x20a9);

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
    public static final XKeySym XK_WonSign = new XKeySym(0x20a9, "WonSign", KeySymCategory.Euro, (char)0x20a9);
    public static final XKeySym XK_NewSheqelSign = new XKeySym(0x20aa, "NewSheqelSign", KeySymCategory.Euro, (char)0x20aa);
    public static final XKeySym XK_DongSign = new XKeySym(0x20ab, "DongSign", KeySymCategory.Euro, (char)0x20ab);

    /**
     * The ISO9995 constants are built without a character or virtual key. The codes skip 0xfe10,
     * so ISO_Level5_Shift is 0xfe11, not the successor of ISO_Last_Group_Lock (0xfe0f).
     */
    public static final XKeySym XK_ISO_Lock = new XKeySym(0xfe01,               "ISO_Lock",               KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Level2_Latch = new XKeySym(0xfe02,       "ISO_Level2_Latch",       KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Level3_Shift = new XKeySym(0xfe03,       "ISO_Level3_Shift",       KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Level3_Latch = new XKeySym(0xfe04,       "ISO_Level3_Latch",       KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Level3_Lock = new XKeySym(0xfe05,        "ISO_Level3_Lock",        KeySymCategory.ISO9995);
    /**
     * This is an alias, not a new keysym: it holds the same instance as XK_Mode_switch, so it
     * carries code 0xFF7E and the name "Mode_switch", not a value in the 0xfe00 range. An identity
     * comparison treats the two as one key.
     */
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
    public static final XKeySym XK_ISO_Level5_Shift = new XKeySym(0xfe11,       "ISO_Level5_Shift",       KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Level5_Latch = new XKeySym(0xfe12,       "ISO_Level5_Latch",       KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Level5_Lock = new XKeySym(0xfe13,        "ISO_Level5_Lock",        KeySymCategory.ISO9995);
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
    public static final XKeySym XK_ISO_Continuous_Underline = new XKeySym(0xfe30,       "ISO_Continuous_Underline",         KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Discontinuous_Underline = new XKeySym(0xfe31,    "ISO_Discontinuous_Underline",      KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Emphasize = new XKeySym(0xfe32,                  "ISO_Emphasize",        KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Center_Object = new XKeySym(0xfe33,              "ISO_Center_Object",    KeySymCategory.ISO9995);
    public static final XKeySym XK_ISO_Enter = new XKeySym(0xfe34,                      "ISO_Enter",            KeySymCategory.ISO9995);
    /**
     * The dead keys form a contiguous run from 0xfe50 (dead_grave) to 0xfe60 (dead_belowdot). They
     * share the ISO9995 category with the group and level keys above.
     */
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
    /**
     * The virtual-screen codes skip 0xfed3: Next is 0xfed2 and Last is 0xfed4, so Last is not Next
     * + 1.
     */
    public static final XKeySym XK_First_Virtual_Screen = new XKeySym(0xfed0,           "First_Virtual_Screen", KeySymCategory.ISO9995);
    public static final XKeySym XK_Prev_Virtual_Screen = new XKeySym(0xfed1,            "Prev_Virtual_Screen",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Next_Virtual_Screen = new XKeySym(0xfed2,            "Next_Virtual_Screen",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Last_Virtual_Screen = new XKeySym(0xfed4,            "Last_Virtual_Screen",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Terminate_Server = new XKeySym(0xfed5,                   "Terminate_Server", KeySymCategory.ISO9995);
    /**
     * The declaration order is not code order. These AccessX codes (0xfe70 to 0xfe7a) come after
     * Terminate_Server (0xfed5) in the file but are lower in value.
     */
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
    public static final XKeySym XK_Pointer_Button_Dflt = new XKeySym(0xfee8,                "Pointer_Button_Dflt",  KeySymCategory.ISO9995);
    /**
     * Pointer_Button1 to Button5 are contiguous, so Button n is 0xfee8 + n (Button3 = 0xfeeb).
     * Here 0xfee8 itself is Pointer_Button_Dflt.
     */
    public static final XKeySym XK_Pointer_Button1 = new XKeySym(0xfee9,                    "Pointer_Button1",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Button2 = new XKeySym(0xfeea,                    "Pointer_Button2",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Button3 = new XKeySym(0xfeeb,                    "Pointer_Button3",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Button4 = new XKeySym(0xfeec,                    "Pointer_Button4",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Button5 = new XKeySym(0xfeed,                    "Pointer_Button5",  KeySymCategory.ISO9995);
    /**
     * The double-click codes follow the same pattern, with DblClick n being 0xfeee + n (DblClick2
     * = 0xfef0). 0xfeee is the default entry.
     */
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
    /**
     * Pointer_Drag5 breaks the run: Drag1 to Drag4 are 0xfef5 to 0xfef8, but 0xfef9 belongs to
     * Pointer_EnableKeys, so Drag5 sits at 0xfefd. A drag code cannot be computed as 0xfef4 + n.
     */
    public static final XKeySym XK_Pointer_Drag5 = new XKeySym(0xfefd,                      "Pointer_Drag5",  KeySymCategory.ISO9995);
    /**
     * These four codes fill 0xfef9 to 0xfefc, the slot that the drag sequence would otherwise have
     * used for Drag5.
     */
    public static final XKeySym XK_Pointer_EnableKeys = new XKeySym(0xfef9,                 "Pointer_EnableKeys",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_Accelerate = new XKeySym(0xfefa,                 "Pointer_Accelerate",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_DfltBtnNext = new XKeySym(0xfefb,                "Pointer_DfltBtnNext",  KeySymCategory.ISO9995);
    public static final XKeySym XK_Pointer_DfltBtnPrev = new XKeySym(0xfefc,                "Pointer_DfltBtnPrev",  KeySymCategory.ISO9995);
    // ====================================
    // -- XK_3270 IBM 3270 Terminal Keys
    public static final XKeySym XK_3270_AltCursor = new XKeySym(0xfd10, "3270_AltCursor", KeySymCategory.IBM3270TerminalKeys);
    /**
     * The 3270 block is listed by name, not by code: AltCursor (0xfd10) precedes Attn (0xfd0e).
     * Nothing may assume these declarations are sorted or contiguous by code.
     */
    public static final XKeySym XK_3270_Attn = new XKeySym(0xfd0e, "3270_Attn", KeySymCategory.IBM3270TerminalKeys);
    /**
     * Within the 3270 block, the codes seen range from 0xfd01 (Duplicate) to 0xfd1e (Enter) and
     * appear once each. Check that any new constant uses a code not already taken in this range.
     */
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
}
