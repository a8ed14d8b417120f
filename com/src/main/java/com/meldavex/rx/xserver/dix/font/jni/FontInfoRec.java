/*
 * Proxies a native font information record held by address. Every accessor forwards that address
 * and this object to a matching native getter or setter, so no field is cached in Java. Fields
 * that are themselves records come back as new wrappers that do not own their memory, or null for
 * address 0. Only a record made by the public constructor, or handed over with ownership, is freed
 * by delete, which finalize also calls.
 */
package com.meldavex.rx.xserver.dix.font.jni;

public class FontInfoRec extends NativeProxy {
  /**
   * Zero after delete, and every later accessor then passes 0 to native code.
   */
  private long swigCPtr;
  /**
   * Cleared before any native release, so the record is released at most once.
   */
  protected boolean swigCMemOwn;

  /**
   * Stores the address and the ownership choice as given, with no checks.
   */
  protected FontInfoRec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps null to 0, so a null argument reaches native code as address 0.
   */
  protected static long getCPtr(FontInfoRec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Steps run in this order: drop ownership, call ReleaseFontInfo if the inherited nativeResult
   * equals 85, free the record, then zero the address. Non-owning wrappers only zero the address.
   */
  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // This step must come before delete_FontInfoRec because it still receives the live
        // address.
        if (nativeResult == 85) {
          RXFontProxyJNI.ReleaseFontInfo(swigCPtr, this);
        }
        RXFontProxyJNI.delete_FontInfoRec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The column and row bounds are plain ints passed straight through. Nothing here checks that
   * first is not past last.
   */
  public void setFirstCol(int value) {
    RXFontProxyJNI.FontInfoRec_firstCol_set(swigCPtr, this, value);
  }

  public int getFirstCol() {
    return RXFontProxyJNI.FontInfoRec_firstCol_get(swigCPtr, this);
  }

  public void setLastCol(int value) {
    RXFontProxyJNI.FontInfoRec_lastCol_set(swigCPtr, this, value);
  }

  public int getLastCol() {
    return RXFontProxyJNI.FontInfoRec_lastCol_get(swigCPtr, this);
  }

  public void setFirstRow(int value) {
    RXFontProxyJNI.FontInfoRec_firstRow_set(swigCPtr, this, value);
  }

  public int getFirstRow() {
    return RXFontProxyJNI.FontInfoRec_firstRow_get(swigCPtr, this);
  }

  public void setLastRow(int value) {
    RXFontProxyJNI.FontInfoRec_lastRow_set(swigCPtr, this, value);
  }

  public int getLastRow() {
    return RXFontProxyJNI.FontInfoRec_lastRow_get(swigCPtr, this);
  }

  public void setDefaultCh(int value) {
    RXFontProxyJNI.FontInfoRec_defaultCh_set(swigCPtr, this, value);
  }

  public int getDefaultCh() {
    return RXFontProxyJNI.FontInfoRec_defaultCh_get(swigCPtr, this);
  }

  /**
   * Flag-like fields are carried as long values, and any value is passed on unchanged.
   */
  public void setNoOverlap(long value) {
    RXFontProxyJNI.FontInfoRec_noOverlap_set(swigCPtr, this, value);
  }

  public long getNoOverlap() {
    return RXFontProxyJNI.FontInfoRec_noOverlap_get(swigCPtr, this);
  }

  public void setTerminalFont(long value) {
    RXFontProxyJNI.FontInfoRec_terminalFont_set(swigCPtr, this, value);
  }

  public long getTerminalFont() {
    return RXFontProxyJNI.FontInfoRec_terminalFont_get(swigCPtr, this);
  }

  public void setConstantMetrics(long value) {
    RXFontProxyJNI.FontInfoRec_constantMetrics_set(swigCPtr, this, value);
  }

  public long getConstantMetrics() {
    return RXFontProxyJNI.FontInfoRec_constantMetrics_get(swigCPtr, this);
  }

  public void setConstantWidth(long value) {
    RXFontProxyJNI.FontInfoRec_constantWidth_set(swigCPtr, this, value);
  }

  public long getConstantWidth() {
    return RXFontProxyJNI.FontInfoRec_constantWidth_get(swigCPtr, this);
  }

  public void setInkInside(long value) {
    RXFontProxyJNI.FontInfoRec_inkInside_set(swigCPtr, this, value);
  }

  public long getInkInside() {
    return RXFontProxyJNI.FontInfoRec_inkInside_get(swigCPtr, this);
  }

  public void setInkMetrics(long value) {
    RXFontProxyJNI.FontInfoRec_inkMetrics_set(swigCPtr, this, value);
  }

  public long getInkMetrics() {
    return RXFontProxyJNI.FontInfoRec_inkMetrics_get(swigCPtr, this);
  }

  public void setAllExist(long value) {
    RXFontProxyJNI.FontInfoRec_allExist_set(swigCPtr, this, value);
  }

  public long getAllExist() {
    return RXFontProxyJNI.FontInfoRec_allExist_get(swigCPtr, this);
  }

  public void setDrawDirection(long value) {
    RXFontProxyJNI.FontInfoRec_drawDirection_set(swigCPtr, this, value);
  }

  public long getDrawDirection() {
    return RXFontProxyJNI.FontInfoRec_drawDirection_get(swigCPtr, this);
  }

  public void setCachable(long value) {
    RXFontProxyJNI.FontInfoRec_cachable_set(swigCPtr, this, value);
  }

  public long getCachable() {
    return RXFontProxyJNI.FontInfoRec_cachable_get(swigCPtr, this);
  }

  public void setAnamorphic(long value) {
    RXFontProxyJNI.FontInfoRec_anamorphic_set(swigCPtr, this, value);
  }

  public long getAnamorphic() {
    return RXFontProxyJNI.FontInfoRec_anamorphic_get(swigCPtr, this);
  }

  /**
   * The overlap, pad, ascent and descent values travel as Java shorts.
   */
  public void setMaxOverlap(short value) {
    RXFontProxyJNI.FontInfoRec_maxOverlap_set(swigCPtr, this, value);
  }

  public short getMaxOverlap() {
    return RXFontProxyJNI.FontInfoRec_maxOverlap_get(swigCPtr, this);
  }

  public void setPad(short value) {
    RXFontProxyJNI.FontInfoRec_pad_set(swigCPtr, this, value);
  }

  public short getPad() {
    return RXFontProxyJNI.FontInfoRec_pad_get(swigCPtr, this);
  }

  /**
   * Sends both the argument's native address (0 for null) and the object itself.
   */
  public void setMaxbounds(xCharInfo value) {
    RXFontProxyJNI.FontInfoRec_maxbounds_set(swigCPtr, this, xCharInfo.getCPtr(value), value);
  }

  /**
   * The result shares native memory with this record and has ownership false. Deleting it, or
   * letting it be collected, never frees the bounds, and it must not be used after this record is
   * deleted.
   */
  public xCharInfo getMaxbounds() {
    long cPtr = RXFontProxyJNI.FontInfoRec_maxbounds_get(swigCPtr, this);
    return (cPtr == 0) ? null : new xCharInfo(cPtr, false);
  }

  public void setMinbounds(xCharInfo value) {
    RXFontProxyJNI.FontInfoRec_minbounds_set(swigCPtr, this, xCharInfo.getCPtr(value), value);
  }

  public xCharInfo getMinbounds() {
    long cPtr = RXFontProxyJNI.FontInfoRec_minbounds_get(swigCPtr, this);
    return (cPtr == 0) ? null : new xCharInfo(cPtr, false);
  }

  public void setInk_maxbounds(xCharInfo value) {
    RXFontProxyJNI.FontInfoRec_ink_maxbounds_set(swigCPtr, this, xCharInfo.getCPtr(value), value);
  }

  public xCharInfo getInk_maxbounds() {
    long cPtr = RXFontProxyJNI.FontInfoRec_ink_maxbounds_get(swigCPtr, this);
    return (cPtr == 0) ? null : new xCharInfo(cPtr, false);
  }

  public void setInk_minbounds(xCharInfo value) {
    RXFontProxyJNI.FontInfoRec_ink_minbounds_set(swigCPtr, this, xCharInfo.getCPtr(value), value);
  }

  public xCharInfo getInk_minbounds() {
    long cPtr = RXFontProxyJNI.FontInfoRec_ink_minbounds_get(swigCPtr, this);
    return (cPtr == 0) ? null : new xCharInfo(cPtr, false);
  }

  public void setFontAscent(short value) {
    RXFontProxyJNI.FontInfoRec_fontAscent_set(swigCPtr, this, value);
  }

  public short getFontAscent() {
    return RXFontProxyJNI.FontInfoRec_fontAscent_get(swigCPtr, this);
  }

  public void setFontDescent(short value) {
    RXFontProxyJNI.FontInfoRec_fontDescent_set(swigCPtr, this, value);
  }

  public short getFontDescent() {
    return RXFontProxyJNI.FontInfoRec_fontDescent_get(swigCPtr, this);
  }

  /**
   * The property count and the props field are set separately, and nothing here keeps them in
   * step.
   */
  public void setNprops(int value) {
    RXFontProxyJNI.FontInfoRec_nprops_set(swigCPtr, this, value);
  }

  public int getNprops() {
    return RXFontProxyJNI.FontInfoRec_nprops_get(swigCPtr, this);
  }

  public void setProps(FontPropRec value) {
    RXFontProxyJNI.FontInfoRec_props_set(swigCPtr, this, FontPropRec.getCPtr(value), value);
  }

  /**
   * Like the bounds getters, this returns a fresh non-owning view on each call, or null.
   */
  public FontPropRec getProps() {
    long cPtr = RXFontProxyJNI.FontInfoRec_props_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FontPropRec(cPtr, false);
  }

  public void setIsStringProp(String value) {
    RXFontProxyJNI.FontInfoRec_isStringProp_set(swigCPtr, this, value);
  }

  public String getIsStringProp() {
    return RXFontProxyJNI.FontInfoRec_isStringProp_get(swigCPtr, this);
  }

  /**
   * Allocates a new native record, and this wrapper owns it.
   */
  public FontInfoRec() {
    this(RXFontProxyJNI.new_FontInfoRec(), true);
  }
}
