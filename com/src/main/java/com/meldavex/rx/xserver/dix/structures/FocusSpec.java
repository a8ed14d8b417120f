/*
 * Describes the input focus as a focus type plus an optional window. The constructor enforces that
 * a window is given exactly when the type is Parent. The window-only constructor picks Parent, and
 * the type-only constructor passes null. Because equals and hashCode look only at the type, two
 * window focuses on different windows compare equal. isSameAs also compares window identity.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Window;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
    Represents the current input focus: None, PointerRoot or a window.
*/
public class FocusSpec implements Serializable {
    protected final InputFocusRevertTo focusType;
    @OmitFromEqualsAndHashCode
    @Nullable
    protected final Window focusWindow;

    public FocusSpec(@NotNull Window window) {
        this(InputFocusRevertTo.Parent, window);
    }

    public FocusSpec(InputFocusRevertTo type) {
        this(type, null);
    }

    public FocusSpec(InputFocusRevertTo type, @Nullable Window window) {
        this.focusType = type;
        this.focusWindow = window;

        if (focusType == InputFocusRevertTo.Parent) {
            if (window == null) {
                throw new IllegalStateException("Focus window cannot be null for focus type Parent");
            }
        } else if (window != null) {
            throw new IllegalStateException("Focus window must be null for focus type None or PointerRoot");
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FocusSpec focusSpec = (FocusSpec) o;

        return focusType == focusSpec.focusType;

    }

    @Override
    public int hashCode() {
        return focusType.hashCode();
    }

    /**
     * For a window focus this returns the window's XID value. Otherwise it returns the enum
     * ordinal of the type, so the two kinds of result share one numeric space.
     */
    public int getOrdinal() {
        if (isAWindow()) {
            assert focusWindow != null;
            return focusWindow.getXID().value();
        } else {
            return focusType.ordinal();
        }
    }

    /**
     * Throws for None or PointerRoot focus. For a Parent focus the constructor guarantees a
     * non-null window.
     */
    public Window getWindow() {
        if (!isAWindow()) {
            throw new IllegalStateException("Attempt to use a None or PointerRoot focus as a Window");
        }

        return focusWindow;
    }

    public boolean isAWindow() {
        return focusType == InputFocusRevertTo.Parent;
    }

    public boolean isNone() {
        return focusType == InputFocusRevertTo.None;
    }

    public boolean isPointerRoot() {
        return focusType == InputFocusRevertTo.PointerRoot;
    }

    /**
     * Windows are compared with ==, and only when both sides have the Parent type.
     */
    public boolean isSameAs(FocusSpec other) {
        return focusType == other.focusType &&
            (focusType != InputFocusRevertTo.Parent || focusWindow == other.focusWindow);
    }
}
