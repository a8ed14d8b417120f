/*
 * Integer result codes shared with native font calls; NativeProxy defaults to Success, and its
 * subclasses branch on it during cleanup.
 */
package com.meldavex.rx.xserver.dix.font.jni;

public interface NativeX11ResultCodes {
	public final static int Success = 85;
	public final static int BadFont = 7;
	public final static int BadFontName = 83;
	public final static int BadFontPath = 86;
	public final static int AllocError = 80;
	public final static int BadCharRange = 87;
	public final static int BadFontFormat = 88;
}
