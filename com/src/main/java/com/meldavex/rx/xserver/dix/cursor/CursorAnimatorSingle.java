/*
 * Represents a cursor made from one image, together with a serial number and a name atom that can
 * be set after creation. Hotspot, AWT cursor, image and color queries are all passed straight to
 * the wrapped image. The object itself keeps only identity fields and can install itself as the
 * custom cursor of a list of windows.
 */
package com.meldavex.rx.xserver.dix.cursor;

import com.meldavex.rx.xserver.ddx.javami.presentation.IXWindowPresentation;
import com.meldavex.rx.xserver.dix.ICursor;
import com.meldavex.rx.xserver.dix.ICursorImage;
import com.meldavex.rx.xserver.extensions.render.cursor.RenderCursorImage;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CursorAnimatorSingle implements ICursor {
    @NotNull
    private final ICursorImage cursorImage;
    private final int serial;
    /**
     * Always false, so isGlassPaneType depends only on the image type, and this field adds the
     * same term to every equals and hashCode.
     */
    private final boolean awtOnly  = false;
    private int nameAtom;

    public CursorAnimatorSingle(@NotNull ICursorImage cursorImage,  int serial) {
        this.cursorImage = cursorImage;
        this.serial = serial;
        nameAtom = 0;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CursorAnimatorSingle that = (CursorAnimatorSingle) o;

        return awtOnly == that.awtOnly && nameAtom == that.nameAtom && serial == that.serial && cursorImage.equals(that.cursorImage);
    }


    @Override
    public int hashCode() {
        // Mixes exactly the fields that equals compares, using multiplier 31, so equal cursors get
        // equal hash codes.
        int result = cursorImage.hashCode();
        result = 31 * result + (serial);
        result = 31 * result + (awtOnly ? 1 : 0);
        result = 31 * result + nameAtom;
        return result;
    }


    @Override
    public Point getXHotspot() {
        return cursorImage.getXHotspot();
    }


    public Cursor getJavaCursor() {
        return cursorImage.getJavaCursor();
    }


    public BufferedImage getDefinedImage() {
        return cursorImage.getDefinedImage();
    }

    public Point getDefinedHotspot() {
        return cursorImage.getDefinedHotspot();
    }

    public boolean isGlassPaneType() {
        return awtOnly == false && cursorImage instanceof RenderCursorImage;
    }

    /**
     * Only valid when isGlassPaneType returns true; for any other image type the cast throws
     * ClassCastException.
     */
    public Picture getPicture() {
        return ((RenderCursorImage) cursorImage).getPicture();
    }

    @Override
    public void setCursorColors(int fRed, int fGreen, int fBlue, int bRed, int bGreen, int bBlue) {
        cursorImage.setCursorColors(fRed, fGreen, fBlue, bRed, bGreen, bBlue);
    }


    public void setTopLevelWindows(@NotNull final List<IXWindowPresentation> windows) {
        // Every window receives this same instance; an empty list changes nothing.
        for (IXWindowPresentation xWindow : windows) {
            xWindow.setCustomCursor(this);
        }

    }


    @Override
    public int getSerial() {
        return serial;
    }

    @Override
    public int getNameAtom() {
        return nameAtom;
    }

    @Override
    public void setNameAtom(int atomKey) {
        // The name atom starts at 0 and takes part in equals and hashCode, so changing it while
        // this cursor is stored in a hash-based collection leaves it in its old bucket.
        nameAtom = atomKey;
    }
}
