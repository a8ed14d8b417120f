/*
 * Collects picture attributes and a valueMask of which ones were set; build then hands both to a
 * RawPictureAttributes. Each setter ORs in one bit and stores its value. Unlike
 * GCAttributesBuilder, the setters return nothing, so calls cannot be chained. Attributes that
 * were never set go to build as 0 or null.
 */
package com.meldavex.rx.xclients.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPictureAttributes;

public class PictureAttributesBuilder {

    // CHECKSTYLE OFF
    private int      valueMask;
    /**
     * Bits run from 0x1 for repeat up to 0x1000 for componentAlpha, one per field in declaration
     * order, so setting all 13 gives 0x1FFF.
     */
    private int      repeat;
    private RawPICTURE alphaMap;
    private int      alphaXOrigin;
    private int   alphaYOrigin;
    private int    clipXOrigin;
    private int    clipYOrigin;
    private RawPIXMAP  clipMask;
    private int      graphicsExposure;
    private int      subWindowMode;
    private int      polyEdge;
    private int      polyMode;
    private RawATOM  dither;
     private int      componentAlpha;
    // CHECKSTYLE ON




    public RawPictureAttributes build() {
        // build leaves the mask intact, so one builder can produce several results whose masks
        // only grow.
        return new RawPictureAttributes(
                valueMask,
                repeat,
                alphaMap,
                alphaXOrigin,
                alphaYOrigin,
                clipXOrigin,
                clipYOrigin,
                clipMask,
                graphicsExposure,
                subWindowMode,
                polyEdge,
                polyMode,
                dither,
                componentAlpha
        );
    }



    public void setRepeat(int value) {
        this.valueMask |= 0x1;
        repeat = value;
    }

    public void setAlphaMap(int value) {
        this.valueMask |= 0x2;
        // The int is wrapped as a RawPICTURE; setClipMask wraps it in a RawPIXMAP and setDither in
        // a RawATOM.
        alphaMap = new RawPICTURE(value);
    }

    public void setAlphaXOrigin(int value) {
        this.valueMask |= 0x4;
        alphaXOrigin = value;
    }

    public void setAlphaYOrigin(int value) {
        this.valueMask |= 0x8;
        alphaYOrigin = value;
    }

    public void setClipXOrigin(int value) {
        this.valueMask |= 0x10;
        // Repeated calls keep the bit and overwrite the value: setClipXOrigin(5) followed by
        // setClipXOrigin(9) stores 9 under mask bit 0x10.
        clipXOrigin = value;
    }

    public void setClipYOrigin(int value) {
        this.valueMask |= 0x20;
        clipYOrigin = value;
    }

    public void setClipMask(int value) {
        this.valueMask |= 0x40;
        clipMask = new RawPIXMAP(value);;
    }

    public void setGraphicsExposure(int value) {
        this.valueMask |= 0x80;
        graphicsExposure = value;
    }

    public void setSubWindowMode(int value) {
        this.valueMask |= 0x100;
        subWindowMode = value;
    }

    public void setPolyEdge(int value) {
        this.valueMask |= 0x200;
        polyEdge = value;
    }

    public void setPolyMode(int value) {
        this.valueMask |= 0x400;
        polyMode = value;
    }

    public void setDither(int value) {
        this.valueMask |= 0x800;
        dither = new RawATOM(value);;
    }

   
    public void setComponentAlpha(int value) {
        this.valueMask |= 0x1000;
        componentAlpha = value;
    }
}
