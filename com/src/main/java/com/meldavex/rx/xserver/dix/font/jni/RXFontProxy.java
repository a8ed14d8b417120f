/*
 * Static entry points into the native font library. Each one unwraps its wrapper arguments to raw
 * pointers with getCPtr or cArrayUnwrap, then forwards them, together with the wrappers, to
 * RXFontProxyJNI. InitializeRXFonts passes an encodings directory to native code. Bitmap fonts are
 * opened or queried directly, while scalable fonts also take a FreeTypeInstance filled by
 * GetFreeTypeInstance. Results go into caller-supplied FontRec, FontInfoRec, FontPropResult and
 * xCharInfo wrappers. ReleaseFont, ReleaseFontInfo and DestroyFreeTypeInstance free native state.
 */
package com.meldavex.rx.xserver.dix.font.jni;

import java.nio.ByteBuffer;

public class RXFontProxy {
  public static void InitializeRXFonts(String aEncodingsDir) {
    RXFontProxyJNI.InitializeRXFonts(aEncodingsDir);
  }

  /**
   * The int result is returned unchanged, and it can be handed to aFontResult.freeNativeResources
   * so that the record's later cleanup follows how the open ended.
   */
  public static int OpenBitmapFont(String aXLFDName, int aDashCount, String aFontFileName, int aFontBitsLength, ByteBuffer aFontBits, long aBitmapFormat, long aBitmapFormatMask, FontRec aFontResult) {
    return RXFontProxyJNI.OpenBitmapFont(aXLFDName, aDashCount, aFontFileName, aFontBitsLength, aFontBits, aBitmapFormat, aBitmapFormatMask, FontRec.getCPtr(aFontResult), aFontResult);
  }

  public static int GetFreeTypeInstance(FreeTypeInstance aFreeTypeInstance) {
    return RXFontProxyJNI.GetFreeTypeInstance(FreeTypeInstance.getCPtr(aFreeTypeInstance), aFreeTypeInstance);
  }

  public static void DestroyFreeTypeInstance(FreeTypeInstance aFreeTypeInstance) {
    RXFontProxyJNI.DestroyFreeTypeInstance(FreeTypeInstance.getCPtr(aFreeTypeInstance), aFreeTypeInstance);
  }

  public static int OpenScalableFont(FreeTypeInstance aFreeTypeInstancePtr, String aXLFDName, int aDashCount, String aFontFileName, int aFontBitsLength, ByteBuffer aFontBits, long aBitmapFormat, long aBitmapFormatMask, ScalableFontRec aScalableVals, int aRangeCount, fsRange[] aRange, FontRec aFontResult) {
    // Null wrappers become pointer 0, and the range array goes down as a copy of element pointers,
    // so a null aRange throws before the native call.
    return RXFontProxyJNI.OpenScalableFont(FreeTypeInstance.getCPtr(aFreeTypeInstancePtr), aFreeTypeInstancePtr, aXLFDName, aDashCount, aFontFileName, aFontBitsLength, aFontBits, aBitmapFormat, aBitmapFormatMask, ScalableFontRec.getCPtr(aScalableVals), aScalableVals, aRangeCount, fsRange.cArrayUnwrap(aRange), FontRec.getCPtr(aFontResult), aFontResult);
  }

  public static int GetInfoScalableFont(FreeTypeInstance aFreeTypeInstancePtr, String aXLFDName, int aDashCount, String aFontFileName, int aFontBitsLength, ByteBuffer aFontBits, ScalableFontRec aScalableVals, int aRangeCount, fsRange[] aRange, FontInfoRec aFontInfoResult) {
    return RXFontProxyJNI.GetInfoScalableFont(FreeTypeInstance.getCPtr(aFreeTypeInstancePtr), aFreeTypeInstancePtr, aXLFDName, aDashCount, aFontFileName, aFontBitsLength, aFontBits, ScalableFontRec.getCPtr(aScalableVals), aScalableVals, aRangeCount, fsRange.cArrayUnwrap(aRange), FontInfoRec.getCPtr(aFontInfoResult), aFontInfoResult);
  }

  public static int GetFontProperties(FontInfoRec aFontInfoPtr, FontPropResult[] aFontPropsResult) {
    // Only each element's pointer is passed, and a null element is passed as 0.
    return RXFontProxyJNI.GetFontProperties(FontInfoRec.getCPtr(aFontInfoPtr), aFontInfoPtr, FontPropResult.cArrayUnwrap(aFontPropsResult));
  }

  public static int GetInfoBitmapFont(String aXLFDName, int aDashCount, String aFontFileName, int aFontBitsLength, ByteBuffer aFontBits, FontInfoRec aFontInfoResult) {
    return RXFontProxyJNI.GetInfoBitmapFont(aXLFDName, aDashCount, aFontFileName, aFontBitsLength, aFontBits, FontInfoRec.getCPtr(aFontInfoResult), aFontInfoResult);
  }

  public static int GetFontCharacters(FontRec aFont, int aGlyphPadBytes, int aCharCount, xCharInfo[] aInkMetricsResult, xCharInfo[] aFontMetricsResult, byte[][] aGlyphImagesResult) {
    // The two metrics arrays go down as element pointers, while aGlyphImagesResult is passed as a
    // Java array of byte arrays.
    return RXFontProxyJNI.GetFontCharacters(FontRec.getCPtr(aFont), aFont, aGlyphPadBytes, aCharCount, xCharInfo.cArrayUnwrap(aInkMetricsResult), xCharInfo.cArrayUnwrap(aFontMetricsResult), aGlyphImagesResult);
  }

  public static void ReleaseFont(FontRec aFont) {
    RXFontProxyJNI.ReleaseFont(FontRec.getCPtr(aFont), aFont);
  }

  public static void ReleaseFontInfo(FontInfoRec aFontInfo) {
    RXFontProxyJNI.ReleaseFontInfo(FontInfoRec.getCPtr(aFontInfo), aFontInfo);
  }

}
