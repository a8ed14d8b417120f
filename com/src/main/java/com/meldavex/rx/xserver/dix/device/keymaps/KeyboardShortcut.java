/*
 * Describes one keyboard shortcut: a virtual key with its location, whether Shift and Alt are
 * held, and a list of X keysyms. The first three are fixed at construction, while the list starts
 * empty and callers fill it through its getter, which hands out the list itself. All four fields
 * count for equality and hashing, but toString shows only the keys.
 */
package com.meldavex.rx.xserver.dix.device.keymaps;

import com.meldavex.rx.xserver.dix.device.XKeySym;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class KeyboardShortcut implements Serializable {
    private final @NotNull VirtualKeyAndLocation virtualKeyAndLocation;
    private final boolean shiftPressed;
    private final boolean altPressed;
    private final @NotNull List<XKeySym> xKeySymList;

    public KeyboardShortcut(@NotNull VirtualKeyAndLocation virtualKeyAndLocation, boolean shiftPressed,
                            boolean altPressed) {
        this.virtualKeyAndLocation = virtualKeyAndLocation;
        this.shiftPressed = shiftPressed;
        this.altPressed = altPressed;
        this.xKeySymList = new LinkedList<>();
    }

    public @NotNull VirtualKeyAndLocation getVirtualKeyAndLocation() {
        return this.virtualKeyAndLocation;
    }

    public boolean isShiftPressed() {
        return shiftPressed;
    }

    public boolean isAltPressed() {
        return altPressed;
    }

    /**
     * The shortcut's hash code depends on this list's contents, so changing the list while the
     * shortcut sits in a hash-based collection means the collection can no longer find it.
     */
    public @NotNull List<XKeySym> getxKeySymList() {
        return this.xKeySymList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KeyboardShortcut that = (KeyboardShortcut) o;
        return altPressed == that.altPressed &&
                shiftPressed == that.shiftPressed &&
                virtualKeyAndLocation.equals(that.virtualKeyAndLocation) &&
                xKeySymList.equals(that.xKeySymList);
    }

    @Override
    public int hashCode() {
        int result = virtualKeyAndLocation.hashCode();
        result = 31 * result + (shiftPressed ? 1 : 0);
        result = 31 * result + (altPressed ? 1 : 0);
        result = 31 * result + xKeySymList.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Modifiers come first in a fixed order; e.g. with Shift and Alt held the text is
        // "Shift+Alt+" followed by the key's own text.
        StringBuilder sb = new StringBuilder(80);
        if (shiftPressed)
            sb.append("Shift+");
        if (altPressed)
            sb.append("Alt+");
        sb.append(virtualKeyAndLocation.toString());
        return sb.toString();
    }
}
