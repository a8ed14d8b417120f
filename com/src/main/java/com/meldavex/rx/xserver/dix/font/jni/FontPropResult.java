/*
 * Wraps a native font-property record that holds a name, a flag saying whether it is a string
 * property, and a value reached through FontPropResult_value. Each accessor forwards the stored
 * native pointer to RXFontProxyJNI. A wrapper either owns its native memory, when made with the
 * public constructor, or borrows it. delete frees only owned memory, and finalize calls it as a
 * fallback.
 */
package com.meldavex.rx.xserver.dix.font.jni;

public class FontPropResult {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FontPropResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FontPropResult obj) {
    // A null wrapper maps to pointer 0, so null array elements are passed on as 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing ownership before the native free means a second delete, or finalize after an
        // explicit delete, frees nothing twice.
        swigCMemOwn = false;
        RXFontProxyJNI.delete_FontPropResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected static long[] cArrayUnwrap(FontPropResult[] arrayWrapper) {
    // Copies only the pointers and leaves every wrapper's ownership unchanged; a null array throws
    // NullPointerException here.
    long[] cArray = new long[arrayWrapper.length];
    for (int i=0; i<arrayWrapper.length; i++)
      cArray[i] = FontPropResult.getCPtr(arrayWrapper[i]);
    return cArray;
  }

  protected static FontPropResult[] cArrayWrap(long[] cArray, boolean cMemoryOwn) {
    FontPropResult[] arrayWrapper = new FontPropResult[cArray.length];
    for (int i=0; i<cArray.length; i++)
      arrayWrapper[i] = new FontPropResult(cArray[i], cMemoryOwn);
    return arrayWrapper;
  }

  public void setName(String value) {
    RXFontProxyJNI.FontPropResult_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return RXFontProxyJNI.FontPropResult_name_get(swigCPtr, this);
  }

  public void setIsStringProp(int value) {
    RXFontProxyJNI.FontPropResult_isStringProp_set(swigCPtr, this, value);
  }

  public int getIsStringProp() {
    return RXFontProxyJNI.FontPropResult_isStringProp_get(swigCPtr, this);
  }

  public FontPropResult_value getValue() {
    long cPtr = RXFontProxyJNI.FontPropResult_value_get(swigCPtr, this);
    // The value comes back as a borrowed view with ownership false, so deleting it never frees
    // memory that still belongs to this record.
    return (cPtr == 0) ? null : new FontPropResult_value(cPtr, false);
  }

  public FontPropResult() {
    this(RXFontProxyJNI.new_FontPropResult(), true);
  }

}
