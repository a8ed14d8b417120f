/*
 * Wraps one native ScalableFontRec struct, found at the address in swigCPtr, and forwards every
 * getter and setter to RXFontProxyJNI, so no value is cached in Java. The public constructor
 * allocates a new struct and owns it. delete(), called directly or from finalize(), frees an owned
 * struct once and then zeroes the address.
 */
package com.meldavex.rx.xserver.dix.font.jni;

public class ScalableFontRec {
    /**
     * The value 0 means no struct: delete() sets it, and getCPtr returns it for a null wrapper.
     */
    private long swigCPtr;

    /**
     * True only when this wrapper must free the struct. delete() clears it before the native free,
     * so a second delete() or the finalizer cannot free it twice.
     */
    protected boolean swigCMemOwn;

    /**
     * Adopts an existing address. Pass cMemoryOwn false when something else frees it; otherwise
     * delete() frees it too.
     */
    protected ScalableFontRec(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(ScalableFontRec obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override 
    protected void finalize() {
        delete();
    }

    /**
     * Synchronized so that an explicit delete() and the finalizer thread cannot both see ownership
     * still set.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                RXFontProxyJNI.delete_ScalableFontRec(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public void setValues_supplied(int value) {
        RXFontProxyJNI.ScalableFontRec_values_supplied_set(swigCPtr, this, value);
    }

    public int getValues_supplied() {
        return RXFontProxyJNI.ScalableFontRec_values_supplied_get(swigCPtr, this);
    }

    /**
     * The array is not live: a Java array cannot alias the native field, so changes to a fetched
     * matrix take effect only through this setter.
     */
    public void setPixel_matrix(double[] value) {
        RXFontProxyJNI.ScalableFontRec_pixel_matrix_set(swigCPtr, this, value);
    }

    public double[] getPixel_matrix() {
        return RXFontProxyJNI.ScalableFontRec_pixel_matrix_get(swigCPtr, this);
    }

    public void setPoint_matrix(double[] value) {
        RXFontProxyJNI.ScalableFontRec_point_matrix_set(swigCPtr, this, value);
    }

    public double[] getPoint_matrix() {
        return RXFontProxyJNI.ScalableFontRec_point_matrix_get(swigCPtr, this);
    }

    public void setPixel(int value) {
        RXFontProxyJNI.ScalableFontRec_pixel_set(swigCPtr, this, value);
    }

    public int getPixel() {
        return RXFontProxyJNI.ScalableFontRec_pixel_get(swigCPtr, this);
    }

    public void setPoint(int value) {
        RXFontProxyJNI.ScalableFontRec_point_set(swigCPtr, this, value);
    }

    public int getPoint() {
        return RXFontProxyJNI.ScalableFontRec_point_get(swigCPtr, this);
    }

    public void setX(int value) {
        RXFontProxyJNI.ScalableFontRec_x_set(swigCPtr, this, value);
    }

    public int getX() {
        return RXFontProxyJNI.ScalableFontRec_x_get(swigCPtr, this);
    }

    public void setY(int value) {
        RXFontProxyJNI.ScalableFontRec_y_set(swigCPtr, this, value);
    }

    public int getY() {
        return RXFontProxyJNI.ScalableFontRec_y_get(swigCPtr, this);
    }

    public void setWidth(int value) {
        RXFontProxyJNI.ScalableFontRec_width_set(swigCPtr, this, value);
    }

    public int getWidth() {
        return RXFontProxyJNI.ScalableFontRec_width_get(swigCPtr, this);
    }

    public void setXlfdName(String value) {
        RXFontProxyJNI.ScalableFontRec_xlfdName_set(swigCPtr, this, value);
    }

    public String getXlfdName() {
        return RXFontProxyJNI.ScalableFontRec_xlfdName_get(swigCPtr, this);
    }

    /**
     * Allocates a fresh native struct and takes ownership, so delete() or finalization will free
     * it.
     */
    public ScalableFontRec() {
        this(RXFontProxyJNI.new_ScalableFontRec(), true);
    }

}
