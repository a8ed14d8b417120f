/*
 * Wraps a native font property record, a name and value pair of ints, by its address. Reads and
 * writes go through native calls, and ownership controls whether delete frees the record.
 */
package com.meldavex.rx.xserver.dix.font.jni;

public class FontPropRec {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FontPropRec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FontPropRec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the record only if owned, then zeroes the address. Repeated calls, including from
   * finalize, are harmless.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RXFontProxyJNI.delete_FontPropRec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setName(int value) {
    RXFontProxyJNI.FontPropRec_name_set(swigCPtr, this, value);
  }

  public int getName() {
    return RXFontProxyJNI.FontPropRec_name_get(swigCPtr, this);
  }

  public void setValue(int value) {
    RXFontProxyJNI.FontPropRec_value_set(swigCPtr, this, value);
  }

  public int getValue() {
    return RXFontProxyJNI.FontPropRec_value_get(swigCPtr, this);
  }

  /**
   * Allocates a fresh native property record, and this wrapper owns it.
   */
  public FontPropRec() {
    this(RXFontProxyJNI.new_FontPropRec(), true);
  }

}
