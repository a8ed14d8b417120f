/*
 * Wraps a native font record whose fields (reference count, info record, bit, byte, glyph, scan,
 * format, max private) are read and written through RXFontProxyJNI on the stored pointer. As a
 * NativeProxy, its cleanup depends on the last recorded result code: freeNativeResources sets that
 * code and then calls delete. delete then either releases the font through the native release call
 * or just frees the record. getInfo returns a borrowed FontInfoRec view into this record, not an
 * owned copy.
 */
package com.meldavex.rx.xserver.dix.font.jni;

public class FontRec extends NativeProxy {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FontRec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FontRec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * delete is protected here, unlike in the plain wrappers, so outside code reaches it through
   * freeNativeResources or finalization.
   */
  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // With the default Success code from NativeProxy, the record is treated as an opened font
        // and goes through ReleaseFont. Any other code recorded through freeNativeResources frees
        // only the raw record.
        if (nativeResult == NativeX11ResultCodes.Success) {
        	RXFontProxyJNI.ReleaseFont(swigCPtr, this);
        } else {
        	RXFontProxyJNI.delete_FontRec(swigCPtr);
        }
      }
      swigCPtr = 0;
    }
  }

  public void setRefcnt(int value) {
    RXFontProxyJNI.FontRec_refcnt_set(swigCPtr, this, value);
  }

  public int getRefcnt() {
    return RXFontProxyJNI.FontRec_refcnt_get(swigCPtr, this);
  }

  public void setInfo(FontInfoRec value) {
    RXFontProxyJNI.FontRec_info_set(swigCPtr, this, FontInfoRec.getCPtr(value), value);
  }

  public FontInfoRec getInfo() {
    long cPtr = RXFontProxyJNI.FontRec_info_get(swigCPtr, this);
    // Ownership false keeps deleting the returned info from freeing memory that is part of this
    // font record.
    return (cPtr == 0) ? null : new FontInfoRec(cPtr, false);
  }

  public void setBit(char value) {
    RXFontProxyJNI.FontRec_bit_set(swigCPtr, this, value);
  }

  public char getBit() {
    return RXFontProxyJNI.FontRec_bit_get(swigCPtr, this);
  }

  public void set_byte(char value) {
    RXFontProxyJNI.FontRec__byte_set(swigCPtr, this, value);
  }

  public char get_byte() {
    return RXFontProxyJNI.FontRec__byte_get(swigCPtr, this);
  }

  public void setGlyph(char value) {
    RXFontProxyJNI.FontRec_glyph_set(swigCPtr, this, value);
  }

  public char getGlyph() {
    return RXFontProxyJNI.FontRec_glyph_get(swigCPtr, this);
  }

  public void setScan(char value) {
    RXFontProxyJNI.FontRec_scan_set(swigCPtr, this, value);
  }

  public char getScan() {
    return RXFontProxyJNI.FontRec_scan_get(swigCPtr, this);
  }

  public void setFormat(long value) {
    RXFontProxyJNI.FontRec_format_set(swigCPtr, this, value);
  }

  public long getFormat() {
    return RXFontProxyJNI.FontRec_format_get(swigCPtr, this);
  }

  public void setMaxPrivate(int value) {
    RXFontProxyJNI.FontRec_maxPrivate_set(swigCPtr, this, value);
  }

  public int getMaxPrivate() {
    return RXFontProxyJNI.FontRec_maxPrivate_get(swigCPtr, this);
  }

  public FontRec() {
    this(RXFontProxyJNI.new_FontRec(), true);
  }

}
