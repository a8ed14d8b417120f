/*
 * Wraps a native character record through its address. The ownership flag decides whether delete
 * frees that record, and metrics come back as wrappers that never free anything.
 */
package com.meldavex.rx.xserver.dix.font.jni;

public class CharInfoRec {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CharInfoRec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CharInfoRec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clearing the flag before the native free and then zeroing the address means a second call,
   * such as from finalize, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RXFontProxyJNI.delete_CharInfoRec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setMetrics(xCharInfo value) {
    RXFontProxyJNI.CharInfoRec_metrics_set(swigCPtr, this, xCharInfo.getCPtr(value), value);
  }

  /**
   * Builds a new non-owning wrapper on each call, or returns null when the native side gives
   * address 0.
   */
  public xCharInfo getMetrics() {
    long cPtr = RXFontProxyJNI.CharInfoRec_metrics_get(swigCPtr, this);
    return (cPtr == 0) ? null : new xCharInfo(cPtr, false);
  }

  public void setBits(String value) {
    RXFontProxyJNI.CharInfoRec_bits_set(swigCPtr, this, value);
  }

  public String getBits() {
    return RXFontProxyJNI.CharInfoRec_bits_get(swigCPtr, this);
  }

  /**
   * Allocates a fresh native record, and this wrapper owns it.
   */
  public CharInfoRec() {
    this(RXFontProxyJNI.new_CharInfoRec(), true);
  }

}
