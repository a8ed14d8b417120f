/*
 * Wraps a Window as a key whose identity is the XID captured at construction. equals, hashCode and
 * compareTo use only that ID, so keys for different Window objects with equal XIDs are equal. The
 * Window is held only so getWindow can return it.
 */
package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WindowKey implements Serializable, Comparable<WindowKey>

{
    @OmitFromEqualsAndHashCode
    @NotNull
    private final Window window;

    @NotNull
    private final XID windowID;

    public WindowKey(@NotNull Window pWindow) {
        window   = pWindow;
        // Read once here and never re-read.
        windowID = window.getXID();
    }

    @NotNull
    public Window getWindow() {
        return window;
    }


    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        WindowKey windowKey = (WindowKey) obj;

        // The wrapped Window is ignored.
        if (!windowID.equals(windowKey.windowID)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return windowID.hashCode();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public int compareTo(WindowKey o) {
        // Orders by XID alone, in line with equals and hashCode.
        return windowID.compareTo(o.windowID);
    }
}
