/*
 * A cursor that can be serialized and exposes its hotspot, serial number and name atom, and whose
 * foreground and background colors are set as red, green and blue components.
 */
package com.meldavex.rx.xserver.dix;

import java.awt.Point;
import java.io.Serializable;

/**
 * A cursor.
 */
public interface ICursor extends Serializable{
    /**
     * Returns the cursor hotspot.
     */
    public Point getXHotspot();

    public void setCursorColors(
            final int foreRed,
            final int foreGreen,
            final int foreBlue,
            final int backRed,
            final int backGreen,
            final int backBlue
    );

    public int getSerial();

    public int getNameAtom();

    public void setNameAtom(final int nameAtom);
}
