/*
 * Declares reading a bitmap font either as a whole Font for a format and ID, or as its FontInfo
 * alone; either result may be null.
 */
package com.meldavex.rx.xserver.dix.font.reader;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.structures.FontID;

import org.jetbrains.annotations.Nullable;

public interface IBitmapFontReader {
	@Nullable Font readFont(BitmapFormat format, FontID fontID);

	@Nullable FontInfo readFontInfo();
}
