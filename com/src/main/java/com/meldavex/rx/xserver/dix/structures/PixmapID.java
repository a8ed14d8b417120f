/*
 * Drawable ID for pixmaps, built from an integer value and labelled "PIX" by toStringName.
 */
package com.meldavex.rx.xserver.dix.structures;

import org.jetbrains.annotations.NotNull;

public class PixmapID extends DrawableID {

    public PixmapID(int value){
        super(value);
    }

    @NotNull
    @Override
    public String toStringName() {
        return "PIX";
    }

}
