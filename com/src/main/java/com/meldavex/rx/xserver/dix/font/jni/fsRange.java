/*
 * Wraps one native fsRange struct by address and forwards its four short fields to RXFontProxyJNI.
 * Ownership works as in the other wrappers: the public constructor owns the struct, and delete()
 * frees it once and zeroes the address. Two static helpers convert between wrapper arrays and
 * arrays of raw addresses for native calls.
 */
package com.meldavex.rx.xserver.dix.font.jni;

public class fsRange {
    private long swigCPtr;

    /**
     * Cleared before the native free, so repeated delete() calls or the finalizer free the struct
     * at most once.
     */
    protected boolean swigCMemOwn;

    protected fsRange(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * A null wrapper maps to address 0.
     */
    protected static long getCPtr(fsRange obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override 
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                RXFontProxyJNI.delete_fsRange(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Collects each wrapper's address in order, and null elements become 0. For example, {r1,
     * null} gives {addr(r1), 0}, and an empty array gives an empty array.
     */
    protected static long[] cArrayUnwrap(fsRange[] arrayWrapper) {
        long[] cArray = new long[arrayWrapper.length];
        for (int i=0; i<arrayWrapper.length; i++)
            cArray[i] = getCPtr(arrayWrapper[i]);
        return cArray;
    }

    /**
     * Every new wrapper gets the same cMemoryOwn flag. With true, each one frees its own address
     * on delete(), so pass true only when the caller owns every element and no other wrapper holds
     * it.
     */
    protected static fsRange[] cArrayWrap(long[] cArray, boolean cMemoryOwn) {
        fsRange[] arrayWrapper = new fsRange[cArray.length];
        for (int i=0; i<cArray.length; i++)
            arrayWrapper[i] = new fsRange(cArray[i], cMemoryOwn);
        return arrayWrapper;
    }

    public void setMin_char_high(short value) {
        RXFontProxyJNI.fsRange_min_char_high_set(swigCPtr, this, value);
    }

    public short getMin_char_high() {
        return RXFontProxyJNI.fsRange_min_char_high_get(swigCPtr, this);
    }

    public void setMin_char_low(short value) {
        RXFontProxyJNI.fsRange_min_char_low_set(swigCPtr, this, value);
    }

    public short getMin_char_low() {
        return RXFontProxyJNI.fsRange_min_char_low_get(swigCPtr, this);
    }

    public void setMax_char_high(short value) {
        RXFontProxyJNI.fsRange_max_char_high_set(swigCPtr, this, value);
    }

    public short getMax_char_high() {
        return RXFontProxyJNI.fsRange_max_char_high_get(swigCPtr, this);
    }

    public void setMax_char_low(short value) {
        RXFontProxyJNI.fsRange_max_char_low_set(swigCPtr, this, value);
    }

    public short getMax_char_low() {
        return RXFontProxyJNI.fsRange_max_char_low_get(swigCPtr, this);
    }

    /**
     * Allocates a native struct that this wrapper owns.
     */
    public fsRange() {
        this(RXFontProxyJNI.new_fsRange(), true);
    }

}
