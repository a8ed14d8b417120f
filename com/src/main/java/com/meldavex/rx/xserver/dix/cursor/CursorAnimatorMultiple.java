/*
 * Holds an ordered array of single-frame animator cursors, each with a matching delay, plus a
 * current index. That index picks which frame answers getXHotspot, getDelay and getSingleCursor.
 * advanceIndex steps the index forward and wraps to zero after the last frame, and resetIndex
 * rewinds it. The constructor rejects empty or mismatched arrays, so the index always names an
 * existing frame. Color changes are ignored, and the serial is always 0.
 */
package com.meldavex.rx.xserver.dix.cursor;

import com.meldavex.rx.xserver.dix.ICursor;

import java.awt.Point;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/** This is a "wrapper" cursor to provide animation for multiple cursors. */
public class CursorAnimatorMultiple implements ICursor {
    @NotNull private final CursorAnimatorSingle[] cursors;
    /**
     * delays[i] belongs to cursors[i]; getDelay returns the entry for the current frame.
     */
    private final long[] delays;
    private int cursorIndex;
    private int nameAtom;

    public CursorAnimatorMultiple(@NotNull CursorAnimatorSingle[] cursors, long[] delays) {
        this.cursors = cursors;
        this.delays = delays;
        this.cursorIndex = 0;

        // These checks run after the fields are assigned, but a failure still throws, so no
        // instance is produced.
        if (cursors.length != delays.length) {
            throw new IllegalArgumentException("List of cursors and delays must be the same length");
        }
        if (cursors.length == 0) {
            throw new IllegalArgumentException("List of cursors may not be empty");
        }
    }

    @Override
    public Point getXHotspot() {
        return cursors[cursorIndex].getXHotspot();
    }

    /**
     * Empty body, so recoloring requests have no effect on the frames.
     */
    @Override
    public synchronized void setCursorColors(int fRed, int fGreen, int fBlue, int bRed, int bGreen, int bBlue) {
    }

    /**
     * With three frames the index goes 0, 1, 2, then back to 0.
     */
    public void advanceIndex() {
        cursorIndex++;

        if (cursorIndex >= cursors.length)
            cursorIndex = 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CursorAnimatorMultiple that = (CursorAnimatorMultiple) o;

        // The current frame and name atom count toward equality, so the same animation at two
        // different frames compares unequal.
        if (cursorIndex != that.cursorIndex) return false;
        if (nameAtom != that.nameAtom) return false;
        if (!Arrays.equals(cursors, that.cursors)) return false;
        if (!Arrays.equals(delays, that.delays)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(cursors);
        result = 31 * result + Arrays.hashCode(delays);
        result = 31 * result + cursorIndex;
        result = 31 * result + nameAtom;
        return result;
    }

    private void writeObject(java.io.ObjectOutputStream out)
            throws java.io.IOException {
        out.defaultWriteObject();
    }

    private void readObject(java.io.ObjectInputStream in)
            throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
    }


    @Override
    public int getSerial() {
        // Always 0 rather than a serial from the frames.
        return 0;
    }

    @Override
    public int getNameAtom() {
        return nameAtom;
    }

    @Override
    public void setNameAtom(int atomKey) {
        this.nameAtom = atomKey;
    }

    public void resetIndex() {
        cursorIndex = 0;
    }

    public ICursor getSingleCursor() {
        return cursors[cursorIndex];
    }

    public long getDelay() {
        return delays[cursorIndex];
    }
}
