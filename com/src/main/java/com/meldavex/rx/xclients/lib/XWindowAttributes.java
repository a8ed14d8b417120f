/*
 * Presents one window's state as read-only getters over two server replies held together.
 * Position, size, border, depth and root come from the geometry reply, and all other values come
 * from the window attributes reply. Nothing is copied or converted: each getter returns the reply
 * field as stored, so the two replies need to describe the same window.
 */
package com.meldavex.rx.xclients.lib;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetGeometryReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetWindowAttributesReply;

public class XWindowAttributes {
    private final RawGetWindowAttributesReply windowAttr;
    private final RawGetGeometryReply windowGeom;

    /**
     * Neither reply is checked; both are kept exactly as passed.
     */
    public XWindowAttributes(RawGetWindowAttributesReply aWindowAttrReply, RawGetGeometryReply aGeometryReply) {
        windowAttr = aWindowAttrReply;
        windowGeom = aGeometryReply;
    }

    /**
     * The geometry getters, from here through getBorderWidth, read windowGeom.
     */
    public int getDrawableDepth() {
        return windowGeom.drawableDepth;
    }

    public RawWINDOW getRootWindowXID() {
        return windowGeom.rootwindowXID;
    }

    public int getX() {
        return windowGeom.x;
    }

    public int getY() {
        return windowGeom.y;
    }

    public int getDrawableWidth() {
        return windowGeom.drawableWidth;
    }

    public int getDrawableHeight() {
        return windowGeom.drawableHeight;
    }

    public int getBorderWidth() {
        return windowGeom.borderWidth;
    }

    /**
     * From here on every getter reads windowAttr, and its return type follows the reply field,
     * some byte and some int.
     */
    public byte getBackingStore() {return windowAttr.backingStore;}

    public int getVisual() {return windowAttr.visual;}

    public int getWindowClass() {return windowAttr.windowClass; }

    public byte getBitGravity() {return windowAttr.bitGravity;}

    public byte getWinGravity() {return windowAttr.winGravity;}

    public int getBackingBitPlanes() {return windowAttr.backingBitPlanes;}

    public int getBackingPixel() {return windowAttr.backingPixel;}

    public int getSaveUnder() {return windowAttr.saveUnder;}

    public int getColormapInstalled() {return windowAttr.colormapInstalled;}

    public int getWindowMappedState() {return windowAttr.windowMappedState;}

    public int getOverrideRedirect() { return windowAttr.overrideRedirect; }

    public int getColormapID() {return windowAttr.colormapID;}

    public int getAllEventMask() {return windowAttr.allEventMask;}

    public int getYourEventMask() {return windowAttr.yourEventMask;}

    public int getDoNotPropagateMask() {return windowAttr.doNotPropagateMask;}

    /**
     * Returns the same field as getWindowMappedState.
     */
    public int getMapState() {return windowAttr.windowMappedState;}
}
