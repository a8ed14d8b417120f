/*
 * Wraps the native value part of a font property, with a string slot and an integer slot, each
 * read and written through RXFontProxyJNI on the stored pointer. Views from
 * FontPropResult.getValue borrow their memory; only ones made with the public constructor own it
 * and free it.
 */
package com.meldavex.rx.xserver.dix.font.jni;

public class FontPropResult_value {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FontPropResult_value(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FontPropResult_value obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Only owned memory is freed; a borrowed view just drops its pointer.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RXFontProxyJNI.delete_FontPropResult_value(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setStrValue(String value) {
    RXFontProxyJNI.FontPropResult_value_strValue_set(swigCPtr, this, value);
  }

  public String getStrValue() {
    return RXFontProxyJNI.FontPropResult_value_strValue_get(swigCPtr, this);
  }

  public void setIntValue(int value) {
    RXFontProxyJNI.FontPropResult_value_intValue_set(swigCPtr, this, value);
  }

  public int getIntValue() {
    return RXFontProxyJNI.FontPropResult_value_intValue_get(swigCPtr, this);
  }

  public FontPropResult_value() {
    this(RXFontProxyJNI.new_FontPropResult_value(), true);
  }

}
