package com.meldavex.rx.xserver.dix.drawable;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.dix.DrawableType;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.serialnumber.SerialNumber;

import org.jetbrains.annotations.NotNull;

/**
 * Something that can be drawn into.
 */
public interface IDrawable extends IHasXID {

    /**
     * The screen to which this drawable belongs.
     */
    @NotNull
    IScreen getScreen();

    @NotNull
    DrawableType getDrawableType();

    /**
     * Depth is an int; position below is short while size is int.
     */
    int getDepth();

    short getX();

    short getY();

    int getWidth();

    int getHeight();

    @NotNull
    SerialNumber getSerialNumber();

    /**
     * Moves the serial number on; readers get it through getSerialNumber, which never returns
     * null.
     */
    void incrementSerialNumber();

    int getIDvalue();

    /**
     * Copy the pixels found in a rectangle in a drawable to a buffer
     *
     * @param sx
     * @param sy
     * @param w
     * @param h
     * @param format
     * @param planemask
     * @return
     */
    @NotNull
    ImageBuffer getImage(
            final int sx,
            final int sy,
            final int w,
            final int h,
            final Imaging format,
            final int planemask
    );

    /**
     * getImage never returns null, even for an empty rectangle request.
     */
    boolean hasChildren();

    Box getDrawableExtents();
}
