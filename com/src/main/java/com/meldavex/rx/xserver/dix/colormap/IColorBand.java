package com.meldavex.rx.xserver.dix.colormap;

/**
 * IColorBand
 * Implements details of the colormap color banks.
 * This interface may be implemented as required for the color table structure
 */
public interface IColorBand {
    int getSize();
    /**
     * DirectColorColormap keeps one primary's intensity per index here.
     */
    int getColor(int index);
    void setColor(int index, int value);

}
