/*
 * Collects drawing attributes one setter at a time and records in valueMask which ones were set;
 * build then passes the mask and all values to a RawGC_ATTRIBUTES. Each setter ORs in its own bit,
 * stores the value and returns the builder, so calls chain. Attributes that were never set still
 * go to build as 0 or null, and only the mask tells them apart from values set to 0.
 */
package com.meldavex.rx.xclients.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGC_ATTRIBUTES;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;

public class GCAttributesBuilder {

    // CHECKSTYLE OFF
    private int      valueMask;
    /**
     * Each field below pairs with one valueMask bit, rising by powers of two in declaration order
     * from 0x1 for function to 0x400000 for arcMode.
     */
    private int      function;
    private int      planeMask;
    private int      foreground;
    private int      background;
    private int      lineWidth;
    private int      lineStyle;
    private int      capStyle;
    private int      joinStyle;
    private int      fillStyle;
    private int      fillRule;
    private RawPIXMAP tile;
    private RawPIXMAP stipple;
    private int      tileStippleXOrigin;
    private int      tileStippleYOrigin;
    private RawFONT  font;
    private int      subWindowMode;
    private int      graphicsExposures;
    private int      clipXOrigin;
    private int      clipYOrigin;
    private RawPIXMAP clipMask;
    private int      dashOffset;
    private int      dashes;
    private int      arcMode;
    // CHECKSTYLE ON




    public RawGC_ATTRIBUTES build() {
        // Nothing is reset, so calling build again after more setters yields a mask that holds
        // both the earlier and the new bits.
        return new RawGC_ATTRIBUTES(
                valueMask,
                function,
                planeMask,
                foreground,
                background,
                lineWidth,
                lineStyle,
                capStyle,
                joinStyle,
                fillStyle,
                fillRule,
                tile,
                stipple,
                tileStippleXOrigin,
                tileStippleYOrigin,
                font,
                subWindowMode,
                graphicsExposures,
                clipXOrigin,
                clipYOrigin,
                clipMask,
                dashOffset,
                dashes,
                arcMode);
    }



    public GCAttributesBuilder setFunction(int value) {
        // Setting the same attribute twice leaves its bit set and keeps only the later value.
        this.valueMask |= 0x1;
        function = value;
        return this;
    }

    public GCAttributesBuilder setPlaneMask(int value) {
        this.valueMask |= 0x2;
        planeMask = value;
        return this;
    }

    public GCAttributesBuilder setForeground(int value) {
        // Bits accumulate: setForeground followed by setLineWidth gives 0x4 | 0x10 = 0x14.
        this.valueMask |= 0x4;
        foreground = value;
        return this;
    }

    public GCAttributesBuilder setBackground(int value) {
        this.valueMask |= 0x8;
        background = value;
        return this;
    }

    /**
     * Values are stored without range checks, and any int passes through to build.
     */
    public GCAttributesBuilder setLineWidth(int value) {
        this.valueMask |= 0x10;
        lineWidth = value;
        return this;
    }

    public GCAttributesBuilder setLineStyle(int value) {
        this.valueMask |= 0x20;
        lineStyle = value;
        return this;
    }

    public GCAttributesBuilder setCapStyle(int value) {
        this.valueMask |= 0x40;
        capStyle = value;
        return this;
    }

    public GCAttributesBuilder setJoinStyle(int value) {
        this.valueMask |= 0x80;
        joinStyle = value;
        return this;
    }

    public GCAttributesBuilder setFillStyle(int value) {
        this.valueMask |= 0x100;
        fillStyle = value;
        return this;
    }

    public GCAttributesBuilder setFillRule(int value) {
        this.valueMask |= 0x200;
        fillRule = value;
        return this;
    }

    public GCAttributesBuilder setTile(int value) {
        this.valueMask |= 0x400;
        // The int ID is wrapped in a new RawPIXMAP; setStipple and setClipMask do the same.
        tile = new RawPIXMAP(value);
        return this;
    }

    public GCAttributesBuilder setStipple(int value) {
        this.valueMask |= 0x800;
        stipple = new RawPIXMAP(value);
        return this;
    }

    public GCAttributesBuilder setTileStippleXOrigin(int value) {
        this.valueMask |= 0x1000;
        tileStippleXOrigin = value;
        return this;
    }

    public GCAttributesBuilder setTileStippleYOrigin(int value) {
        this.valueMask |= 0x2000;
        tileStippleYOrigin = value;
        return this;
    }

    public GCAttributesBuilder setFont(int value) {
        this.valueMask |= 0x4000;
        // The int ID is wrapped in a new RawFONT.
        font = new RawFONT(value);
        return this;
    }

    public GCAttributesBuilder setSubWindowMode(int value) {
        this.valueMask |= 0x8000;
        subWindowMode = value;
        return this;
    }

    public GCAttributesBuilder setGraphicsExposures(int value) {
        this.valueMask |= 0x10000;
        graphicsExposures = value;
        return this;
    }

    public GCAttributesBuilder setClipXOrigin(int value) {
        this.valueMask |= 0x20000;
        clipXOrigin = value;
        return this;
    }

    public GCAttributesBuilder setClipYOrigin(int value) {
        this.valueMask |= 0x40000;
        clipYOrigin = value;
        return this;
    }

    public GCAttributesBuilder setClipMask(int value) {
        this.valueMask |= 0x80000;
        clipMask = new RawPIXMAP(value);
        return this;
    }

    public GCAttributesBuilder setDashOffset(int value) {
        this.valueMask |= 0x100000;
        dashOffset = value;
        return this;
    }

    public GCAttributesBuilder setDashes(int value) {
        this.valueMask |= 0x200000;
        dashes = value;
        return this;
    }

    public GCAttributesBuilder setArcMode(int value) {
        // arcMode takes the highest bit, so with all 23 setters called the mask equals 0x7FFFFF.
        this.valueMask |= 0x400000;
        arcMode = value;
        return this;
    }

    


}
