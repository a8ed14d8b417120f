/*
 * Wraps one native xCharInfo struct by address and forwards its five short metric fields and its
 * int attributes field to RXFontProxyJNI on every call, so nothing is cached in Java. The public
 * constructor allocates and owns a struct. The protected constructor and cArrayWrap adopt existing
 * addresses with a chosen ownership flag. delete() and finalize() free an owned struct once and
 * leave the address 0.
 */
package com.meldavex.rx.xserver.dix.font.jni;

public class xCharInfo {
    private long swigCPtr;

    /**
     * When false, delete() only forgets the address and leaves the freeing to whoever owns the
     * struct.
     */
    protected boolean swigCMemOwn;

    protected xCharInfo(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(xCharInfo obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override 
    protected void finalize() {
        delete();
    }

    /**
     * Synchronized, and ownership is cleared before delete_xCharInfo, so an explicit call racing
     * the finalizer frees the struct only once.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                RXFontProxyJNI.delete_xCharInfo(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Null elements become address 0; the result has the same length and order as the input.
     */
    protected static long[] cArrayUnwrap(xCharInfo[] arrayWrapper) {
        long[] cArray = new long[arrayWrapper.length];
        for (int i=0; i<arrayWrapper.length; i++)
            cArray[i] = getCPtr(arrayWrapper[i]);
        return cArray;
    }

    /**
     * Each wrapper gets the same ownership flag. Wrapping {a, b} with true makes both wrappers
     * free their addresses, so use true only for structs the caller alone owns.
     */
    protected static xCharInfo[] cArrayWrap(long[] cArray, boolean cMemoryOwn) {
        xCharInfo[] arrayWrapper = new xCharInfo[cArray.length];
        for (int i=0; i<cArray.length; i++)
            arrayWrapper[i] = new xCharInfo(cArray[i], cMemoryOwn);
        return arrayWrapper;
    }

    /**
     * The value is a signed 16-bit Java short, so it must fit in -32768..32767.
     */
    public void setLeftSideBearing(short value) {
        RXFontProxyJNI.xCharInfo_leftSideBearing_set(swigCPtr, this, value);
    }

    public short getLeftSideBearing() {
        return RXFontProxyJNI.xCharInfo_leftSideBearing_get(swigCPtr, this);
    }

    public void setRightSideBearing(short value) {
        RXFontProxyJNI.xCharInfo_rightSideBearing_set(swigCPtr, this, value);
    }

    public short getRightSideBearing() {
        return RXFontProxyJNI.xCharInfo_rightSideBearing_get(swigCPtr, this);
    }

    public void setCharacterWidth(short value) {
        RXFontProxyJNI.xCharInfo_characterWidth_set(swigCPtr, this, value);
    }

    public short getCharacterWidth() {
        return RXFontProxyJNI.xCharInfo_characterWidth_get(swigCPtr, this);
    }

    public void setAscent(short value) {
        RXFontProxyJNI.xCharInfo_ascent_set(swigCPtr, this, value);
    }

    public short getAscent() {
        return RXFontProxyJNI.xCharInfo_ascent_get(swigCPtr, this);
    }

    public void setDescent(short value) {
        RXFontProxyJNI.xCharInfo_descent_set(swigCPtr, this, value);
    }

    public short getDescent() {
        return RXFontProxyJNI.xCharInfo_descent_get(swigCPtr, this);
    }

    /**
     * attributes is an int, unlike the short metric fields.
     */
    public void setAttributes(int value) {
        RXFontProxyJNI.xCharInfo_attributes_set(swigCPtr, this, value);
    }

    public int getAttributes() {
        return RXFontProxyJNI.xCharInfo_attributes_get(swigCPtr, this);
    }

    /**
     * Allocates a native struct that this wrapper owns.
     */
    public xCharInfo() {
        this(RXFontProxyJNI.new_xCharInfo(), true);
    }

}
