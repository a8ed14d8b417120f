/*
 * Records state captured before a validation pass: the old x and y position, an optional
 * border-visible region, and a resized flag. Position and flag are held for later reading, and the
 * region can be set or cleared at any time.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.xserver.dix.region.Region;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class BeforeValidate implements Serializable {
    protected final short oldX;
    protected final short oldY;

    @Nullable
    protected Region borderVisible;
    protected boolean resized;

    /**
     * Coordinates are narrowed to short, so values outside -32768..32767 wrap. For example, 40000
     * is stored as -25536.
     */
    public BeforeValidate(int x, int y) {
        this.oldX = (short) x;
        this.oldY = (short) y;
        // The border region stays null until setBorderVisible supplies one.
        this.borderVisible = null;
        this.resized = false;
    }

    public short getOldX() {
        return oldX;
    }

    public short getOldY() {
        return oldY;
    }

    @Nullable
    public Region getBorderVisible() {
        return borderVisible;
    }

    public void setBorderVisible(@Nullable Region region) {
        this.borderVisible = region;
    }

    public boolean isResized() {
        return resized;
    }

    /**
     * The flag can only be turned on. Nothing in this class resets it to false.
     */
    public void setResized() {
        this.resized = true;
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

        BeforeValidate that = (BeforeValidate) o;

        // Compares the border region null-safely: two null regions count as equal.
        return oldX == that.oldX && oldY == that.oldY && resized == that.resized &&
            (borderVisible != null ? borderVisible.equals(that.borderVisible) : that.borderVisible == null);

    }

    @Override
    public int hashCode() {
        int result;
        result = oldX;
        result = 31 * result + oldY;
        result = 31 * result + (borderVisible != null ? borderVisible.hashCode() : 0);
        result = 31 * result + (resized ? 1 : 0);
        return result;
    }
}
