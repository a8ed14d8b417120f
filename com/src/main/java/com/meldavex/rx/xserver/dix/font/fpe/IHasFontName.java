package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.font.xlfd.FontName;

/**
 * Fonts and other resources that specify they have a given nominal name/XLFD
 */
public interface IHasFontName {

	FontName getFontName();

}
