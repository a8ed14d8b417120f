/*
 * Collects optional window attributes for a RawWINDOW_ATTRIBUTES value. Each setter stores one
 * value and ORs one bit into valueMask, so the mask records which fields were chosen. Setters can
 * be called in any order and chained, and build can be called at any point.
 */
package com.meldavex.rx.xclients.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW_ATTRIBUTES;

public class WindowAttributesBuilder {
    /**
     * Holds one bit per chosen attribute; for example, setBackgroundPixel followed by setEventMask
     * leaves 0x02 | 0x800 = 0x802. Calling a setter again only replaces its value, and no bit is
     * ever cleared.
     */
    private int valueMask;
    private RawDRAWABLE backgroundPixmap;
    private int backgroundPixel;
    private RawDRAWABLE borderPixmap;
    private int borderPixel;
    private int bitGravity;
    private int winGravity;
    private int backingStore;
    private int backingPlanes;
    private int backingPixel;
    private int overrideRedirect;
    private int saveUnder;
    private int eventMask;
    private int doNotPropagateMask;
    private RawCOLORMAP colormapID;
    private RawCURSOR cursor;

    /**
     * The constructor arguments follow the ascending bit order of valueMask, from backgroundPixmap
     * at 0x01 to cursor at 0x4000. Fields whose bit is unset are still passed, holding the Java
     * defaults of 0 or null.
     */
    public RawWINDOW_ATTRIBUTES build() {
        return new RawWINDOW_ATTRIBUTES(
                valueMask,
                backgroundPixmap,
                backgroundPixel,
                borderPixmap,
                borderPixel,
                bitGravity,
                winGravity,
                backingStore,
                backingPlanes,
                backingPixel,
                overrideRedirect,
                saveUnder,
                eventMask,
                doNotPropagateMask,
                colormapID,
                cursor
        );
    }

    public WindowAttributesBuilder setBackgroundPixel(int val) {
        valueMask |= 0x02;
        backgroundPixel = val;

        return this;
    }

    /**
     * Pixmap IDs, for the background and the border, are wrapped in RawDRAWABLE, and colormap and
     * cursor IDs get their own wrapper types. Pixel, gravity and mask values stay plain ints.
     */
    public WindowAttributesBuilder setBackgroundPixmap(int val) {
        valueMask |= 0x01;
        backgroundPixmap = new RawDRAWABLE(val);

        return this;
    }

    public WindowAttributesBuilder setBackingPixel(int val) {
        valueMask |= 0x100;
        backingPixel = val;

        return this;
    }

    public WindowAttributesBuilder setBackingPlanes(int val) {
        valueMask |= 0x80;
        backingPlanes = val;

        return this;
    }

    public WindowAttributesBuilder setBackingStore(int val) {
        valueMask |= 0x40;
        backingStore = val;

        return this;
    }

    public WindowAttributesBuilder setBitGravity(int val) {
        valueMask |= 0x10;
        bitGravity = val;

        return this;
    }

    public WindowAttributesBuilder setBorderPixel(int val) {
        valueMask |= 0x08;
        borderPixel = val;

        return this;
    }

    public WindowAttributesBuilder setBorderPixmap(int val) {
        valueMask |= 0x04;
        borderPixmap = new RawDRAWABLE(val);

        return this;
    }

    public WindowAttributesBuilder setColormap(int val) {
        valueMask |= 0x2000;
        colormapID = new RawCOLORMAP(val);

        return this;
    }

    public WindowAttributesBuilder setCursor(int val) {
        valueMask |= 0x4000;
        cursor = new RawCURSOR(val);

        return this;
    }

    public WindowAttributesBuilder setDoNotPropagateMask(int val) {
        valueMask |= 0x1000;
        doNotPropagateMask = val;

        return this;
    }

    /**
     * Takes a plain int mask, such as the value SETofEVENTBuilder.build() returns.
     */
    public WindowAttributesBuilder setEventMask(int val) {
        valueMask |= 0x800;
        eventMask = val;

        return this;
    }

    public WindowAttributesBuilder setOverrideRedirect(int val) {
        valueMask |= 0x200;
        overrideRedirect = val;

        return this;
    }

    public WindowAttributesBuilder setSaveUnder(int val) {
        valueMask |= 0x400;
        saveUnder = val;

        return this;
    }

    public WindowAttributesBuilder setWinGravity(int val) {
        valueMask |= 0x20;
        winGravity = val;

        return this;
    }
}
