/*
 * Holds a full mask built from maskBits, plus an array of masks derived from it that subclasses
 * fill after this constructor runs.
 */
package com.meldavex.rx.xserver.dix.colormap;

import com.meldavex.rx.xserver.dix.structures.Mask;

import org.jetbrains.annotations.NotNull;

public abstract class ColorMaskList
    {
    @NotNull
    protected final Mask fullMask;
    @NotNull
    protected final int[] masks;

    public ColorMaskList(int maskBits, @NotNull int[] masks)
        {
        fullMask = new Mask(maskBits);
        this.masks = masks;
        }

    @NotNull
    public Mask getFullMask()
        {
        return fullMask;
        }

    @NotNull
    public int[] getMasks()
        {
        return masks;
        }
    }
