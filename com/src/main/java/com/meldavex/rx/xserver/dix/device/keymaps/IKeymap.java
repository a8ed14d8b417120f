/*
 * Declares what the keyboard code asks of a keymap: latchable keys as a bit set, the modifier map
 * and its per-modifier keycode count, the keysym table and its replacement, and keycode lookups
 * from a virtual key or a keysym. It also covers filters over AWT key events and the shortcut
 * list.
 */
package com.meldavex.rx.xserver.dix.device.keymaps;

import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeySyms;

import java.awt.event.KeyEvent;
import java.util.BitSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface IKeymap {
    @NotNull BitSet getLatchableKeys();

    @NotNull KeyCode[] getModifierKeyMap();
    KeyCode getModifier(int which);
    int getKeycodesPerModifier();

    @NotNull KeySyms getKeySyms();
    void updateKeysyms(KeySyms keySyms);

    KeyCode lookupVirtualKey(VirtualKeyAndLocation virtualKeyAndLocation);

    boolean ignoreKeyPressOrRelease(KeyEvent javaKeyEvent, boolean pressed, boolean rxKsyncRunning);
    boolean finalizesImeString(KeyEvent imeKeyEvent);

    @NotNull Integer getKeyCodeForKeySym(KeySym keySym);

    @NotNull List<KeyboardShortcut> getKeyboardShortcuts();
}
