/*
 * Holds a cursor image as source and mask byte arrays, together with its width, height and
 * hotspot. All values are fixed at construction. Equality and hashing compare array contents with
 * Arrays.equals and Arrays.hashCode, so two separately built instances with identical bytes and
 * metrics are equal.
 */
package com.meldavex.rx.xserver.dix.structures;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
    Container for the source and mask bits of a cursor image.
*/
public class CursorBits implements Serializable {
    private final byte[] source;
    private final byte[] mask;
    private final int width;
    private final int height;
    private final int xhot;
    private final int yhot;

    /**
     * The arrays are stored as given and returned by the getters without copying. Changing one
     * through a caller's reference changes this object and its hash code.
     */
    public CursorBits(byte[] source, byte[] mask, int width, int height, int xhot, int yhot) {
        this.source = source;
        this.mask = mask;
        this.width = width;
        this.height = height;
        this.xhot = xhot;
        this.yhot = yhot;
    }

    public byte[] getSource() {
        return source;
    }

    public byte[] getMask() {
        return mask;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getXhot() {
        return xhot;
    }

    public int getYhot() {
        return yhot;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    /**
     * Compares the two byte arrays element by element rather than by reference.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CursorBits that = (CursorBits) o;

        return height == that.height && width == that.width && xhot == that.xhot && yhot == that.yhot &&
            Arrays.equals(mask, that.mask) && Arrays.equals(source, that.source);

    }

    @Override
    public int hashCode() {
        int result;
        result = Arrays.hashCode(source);
        result = 31 * result + Arrays.hashCode(mask);
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + xhot;
        result = 31 * result + yhot;
        return result;
    }
}
