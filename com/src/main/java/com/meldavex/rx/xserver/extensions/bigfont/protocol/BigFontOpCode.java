/*
 * Names the two BigFont requests that the request classes are typed by.
 */
package com.meldavex.rx.xserver.extensions.bigfont.protocol;

public enum BigFontOpCode {
   BigFontQueryVersion,
   BigFontQueryFont
}
