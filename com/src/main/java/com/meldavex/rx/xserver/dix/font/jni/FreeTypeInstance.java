/*
 * Holds a native FreeType instance handle that RXFontProxy passes to the scalable-font calls. Like
 * FontRec, its cleanup depends on the NativeProxy result code.
 */
package com.meldavex.rx.xserver.dix.font.jni;

public class FreeTypeInstance extends NativeProxy {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FreeTypeInstance(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FreeTypeInstance obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // On Success the instance is first destroyed natively; the record itself is freed whatever
        // the code.
        if (nativeResult == NativeX11ResultCodes.Success) {
        	RXFontProxyJNI.DestroyFreeTypeInstance(swigCPtr, this);
        }
        RXFontProxyJNI.delete_FreeTypeInstance(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FreeTypeInstance() {
    this(RXFontProxyJNI.new_FreeTypeInstance(), true);
  }

}
