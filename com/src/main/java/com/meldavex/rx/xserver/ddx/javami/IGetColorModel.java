/*
 * Declares one accessor for a Java2D color model, which may be null.
 */
package com.meldavex.rx.xserver.ddx.javami;

import java.awt.image.ColorModel;

import org.jetbrains.annotations.Nullable;

public interface IGetColorModel {
    @Nullable
    ColorModel getColorModel();
}
