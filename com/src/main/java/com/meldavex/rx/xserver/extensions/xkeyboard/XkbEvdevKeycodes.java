/*
 * Builds a table of XKB key names indexed by keycode, found by asking the server keyboard's keysym
 * map which keycode carries each listed keysym, so the names follow the loaded keymap. The table
 * is filled once, in the constructor; later keymap changes are not reflected unless a new instance
 * is made. getKeyCodeNames then reads a contiguous keycode range from the table. Any keycode left
 * without a name gets a generated "VK" name instead.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyName;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeySyms;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Dynamically generates the keycode names on the X-Server.<br/>
 * <br/>
 * Keycode values are not hard coded but looked up from the keyboard's keysyms.
 */
public class XkbEvdevKeycodes {

    /**
     * Indexed directly by keycode value; an entry stays null when none of the listed keysyms
     * resolved to that keycode.
     */
    private final String[] keycodes;

    /**
     * The client is used only to reach the server globals and the core keyboard's KeyClass. Every
     * name is resolved against that device's keysyms at this moment.
     */
    public XkbEvdevKeycodes(Client client) {
        // 256 slots cover every value an 8-bit keycode can take.
        keycodes = new String[256];
        KeyClass kc = client.getXserver().getGlobals().getInputInfo().getKeyboard().getKey();
        KeySyms syms = kc.getKeysyms();

        // Call order matters when two keysyms resolve to the same keycode: each call overwrites
        // the slot, so the later name wins. For example, a keycode matched by both AB08 and AB09
        // ends up named AB09.
        addKeyCodeName(syms, "ESC", XKeySym.XK_Escape);
        addKeyCodeName(syms, "FK01", XKeySym.XK_F1);
        addKeyCodeName(syms, "FK02", XKeySym.XK_F2);
        addKeyCodeName(syms, "FK03", XKeySym.XK_F3);
        addKeyCodeName(syms, "FK04", XKeySym.XK_F4);
        addKeyCodeName(syms, "FK05", XKeySym.XK_F5);
        addKeyCodeName(syms, "FK06", XKeySym.XK_F6);
        addKeyCodeName(syms, "FK07", XKeySym.XK_F7);
        addKeyCodeName(syms, "FK08", XKeySym.XK_F8);
        addKeyCodeName(syms, "FK09", XKeySym.XK_F9);
        addKeyCodeName(syms, "FK10", XKeySym.XK_F10);
        addKeyCodeName(syms, "FK11", XKeySym.XK_F11);
        addKeyCodeName(syms, "FK12", XKeySym.XK_F12);
        addKeyCodeName(syms, "PRSC", XKeySym.XK_Print);
        addKeyCodeName(syms, "SCLK", XKeySym.XK_Scroll_Lock);
        addKeyCodeName(syms, "PAUS", XKeySym.XK_Pause);

        addKeyCodeName(syms, "TLDE", XKeySym.XK_grave);
        addKeyCodeName(syms, "AE01", XKeySym.XK_1);
        addKeyCodeName(syms, "AE02", XKeySym.XK_2);
        addKeyCodeName(syms, "AE03", XKeySym.XK_3);
        addKeyCodeName(syms, "AE04", XKeySym.XK_4);
        addKeyCodeName(syms, "AE05", XKeySym.XK_5);
        addKeyCodeName(syms, "AE06", XKeySym.XK_6);
        addKeyCodeName(syms, "AE07", XKeySym.XK_7);
        addKeyCodeName(syms, "AE08", XKeySym.XK_8);
        addKeyCodeName(syms, "AE09", XKeySym.XK_9);
        addKeyCodeName(syms, "AE10", XKeySym.XK_0);
        addKeyCodeName(syms, "AE11", XKeySym.XK_minus);
        addKeyCodeName(syms, "AE12", XKeySym.XK_equal);
        addKeyCodeName(syms, "BKSP", XKeySym.XK_BackSpace);

        addKeyCodeName(syms, "TAB", XKeySym.XK_Tab);
        addKeyCodeName(syms, "AD01", XKeySym.XK_Q);
        addKeyCodeName(syms, "AD02", XKeySym.XK_W);
        addKeyCodeName(syms, "AD03", XKeySym.XK_E);
        addKeyCodeName(syms, "AD04", XKeySym.XK_R);
        addKeyCodeName(syms, "AD05", XKeySym.XK_T);
        addKeyCodeName(syms, "AD06", XKeySym.XK_Y);
        addKeyCodeName(syms, "AD07", XKeySym.XK_U);
        addKeyCodeName(syms, "AD08", XKeySym.XK_I);
        addKeyCodeName(syms, "AD09", XKeySym.XK_O);
        addKeyCodeName(syms, "AD10", XKeySym.XK_P);
        addKeyCodeName(syms, "AD11", XKeySym.XK_bracketleft);
        addKeyCodeName(syms, "AD12", XKeySym.XK_bracketright);
        addKeyCodeName(syms, "RTRN", XKeySym.XK_ISO_Enter);

        addKeyCodeName(syms, "CAPS", XKeySym.XK_Caps_Lock);
        addKeyCodeName(syms, "AC01", XKeySym.XK_A);
        addKeyCodeName(syms, "AC02", XKeySym.XK_S);
        addKeyCodeName(syms, "AC03", XKeySym.XK_D);
        addKeyCodeName(syms, "AC04", XKeySym.XK_F);
        addKeyCodeName(syms, "AC05", XKeySym.XK_G);
        addKeyCodeName(syms, "AC06", XKeySym.XK_H);
        addKeyCodeName(syms, "AC07", XKeySym.XK_J);
        addKeyCodeName(syms, "AC08", XKeySym.XK_K);
        addKeyCodeName(syms, "AC09", XKeySym.XK_L);
        addKeyCodeName(syms, "AC10", XKeySym.XK_semicolon);
        addKeyCodeName(syms, "AC11", XKeySym.XK_apostrophe);
        addKeyCodeName(syms, "BKSL", XKeySym.XK_backslash);

        addKeyCodeName(syms, "LFSH", XKeySym.XK_Shift_L);
        addKeyCodeName(syms, "AB01", XKeySym.XK_Z);
        addKeyCodeName(syms, "AB02", XKeySym.XK_X);
        addKeyCodeName(syms, "AB03", XKeySym.XK_C);
        addKeyCodeName(syms, "AB04", XKeySym.XK_V);
        addKeyCodeName(syms, "AB05", XKeySym.XK_B);
        addKeyCodeName(syms, "AB06", XKeySym.XK_N);
        addKeyCodeName(syms, "AB07", XKeySym.XK_M);
        addKeyCodeName(syms, "AB08", XKeySym.XK_less);
        addKeyCodeName(syms, "AB09", XKeySym.XK_greater);
        addKeyCodeName(syms, "AB10", XKeySym.XK_slash);
        addKeyCodeName(syms, "RTSH", XKeySym.XK_Shift_R);

        addKeyCodeName(syms, "LCTL", XKeySym.XK_Control_L);
        addKeyCodeName(syms, "LWIN", XKeySym.XK_Super_L);
        addKeyCodeName(syms, "LALT", XKeySym.XK_Alt_L);
        addKeyCodeName(syms, "SPCE", XKeySym.XK_space);
        addKeyCodeName(syms, "RALT", XKeySym.XK_Alt_R);
        addKeyCodeName(syms, "RWIN", XKeySym.XK_Super_R);
        addKeyCodeName(syms, "MENU", XKeySym.XK_Menu);
        addKeyCodeName(syms, "RCTL", XKeySym.XK_Control_R);

        addKeyCodeName(syms, "INS", XKeySym.XK_Insert);
        addKeyCodeName(syms, "HOME", XKeySym.XK_Home);
        addKeyCodeName(syms, "PGUP", XKeySym.XK_Page_Up);
        addKeyCodeName(syms, "DELE", XKeySym.XK_Delete);
        addKeyCodeName(syms, "END", XKeySym.XK_End);
        addKeyCodeName(syms, "PGDN", XKeySym.XK_Page_Down);
        addKeyCodeName(syms, "UP", XKeySym.XK_Up);
        addKeyCodeName(syms, "LEFT", XKeySym.XK_Left);
        addKeyCodeName(syms, "DOWN", XKeySym.XK_Down);
        addKeyCodeName(syms, "RGHT", XKeySym.XK_Right);

        addKeyCodeName(syms, "NMLK", XKeySym.XK_Num_Lock);
        addKeyCodeName(syms, "KPDV", XKeySym.XK_KP_Divide);
        addKeyCodeName(syms, "KPMU", XKeySym.XK_KP_Multiply);
        addKeyCodeName(syms, "KPSU", XKeySym.XK_KP_Subtract);
        addKeyCodeName(syms, "KP7", XKeySym.XK_KP_7);
        addKeyCodeName(syms, "KP8", XKeySym.XK_KP_8);
        addKeyCodeName(syms, "KP9", XKeySym.XK_KP_9);
        addKeyCodeName(syms, "KPAD", XKeySym.XK_KP_Add);
        addKeyCodeName(syms, "KP4", XKeySym.XK_KP_4);
        addKeyCodeName(syms, "KP5", XKeySym.XK_KP_5);
        addKeyCodeName(syms, "KP6", XKeySym.XK_KP_6);
        addKeyCodeName(syms, "KP1", XKeySym.XK_KP_1);
        addKeyCodeName(syms, "KP2", XKeySym.XK_KP_2);
        addKeyCodeName(syms, "KP3", XKeySym.XK_KP_3);
        addKeyCodeName(syms, "KPEN", XKeySym.XK_KP_Enter);
        addKeyCodeName(syms, "KP0", XKeySym.XK_KP_0);
        addKeyCodeName(syms, "KPDL", XKeySym.XK_KP_Delete);
    }

    /**
     * Maps one keysym to its keycode through the keysym map and stores the name in that slot.
     * Keysyms with no key, and keycodes outside 0..255, leave the table unchanged.
     */
    private void addKeyCodeName(KeySyms syms, String name, XKeySym symbol) {
        Integer keycode = syms.getKeyCodeForKeySym(new KeySym(symbol));
        // A null result means no key in the map carries this keysym. The name is then simply not
        // used, and getKeyCodeNames falls back to a VK name for whatever keycode might have had
        // it.
        if (keycode != null) {
            int value = keycode;
            // Protects the array write from keycodes the map reports outside the table's range.
            if (value < 0 || value >= keycodes.length) {
                return;
            }
            keycodes[value] = name;
        }
    }

    /**
     * Returns keycodeCount names, where result[i] names keycode minKeyCode + i. The result length
     * equals keycodeCount, and a negative count makes the array allocation throw.
     */
    public XKBKeyName[] getKeyCodeNames(RawKEYCODE minKeyCode, int keycodeCount) {
        XKBKeyName[] keyNames = new XKBKeyName[keycodeCount];
        int minValue = minKeyCode.getValue();
        for (int i = 0; i < keycodeCount; ++i) {
            // For example, minKeyCode 8 and keycodeCount 248 give indices 8 through 255, so
            // result[0] is the name of keycode 8.
            int index = i + minValue;
            String keycodeName = null;
            // Indices past 255 or below 0 are not read from the table. They fall through to the
            // generated name instead of throwing.
            if (index >= 0 && index < keycodes.length) {
                keycodeName = keycodes[index];
            }
            if (keycodeName == null) {
                // Any keycode without a table entry is named "VK" plus its keycode as formatted by
                // hexValue with width 2, so every requested slot gets a name.
                keycodeName = "VK" + ProtocolDebugBuilder.hexValue(i + minValue, 2);
            }
            // The plain string is converted to the protocol's key-name type at this point, so the
            // table itself holds only Java strings.
            keyNames[i] = XKBKeyName.encodeName(keycodeName);
        }
        return keyNames;
    }
}
