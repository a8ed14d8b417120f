/*
 * Gathers the image-format values the server reports and builds the list of screen definitions
 * from the configured screen settings. The constructor takes scanline unit and pad from
 * server-wide constants and byte and bit order as enum ordinals from the supplied formats. It then
 * creates one ScreenDef per accepted setting, and all of them share a single VisualManager. Each
 * accepted setting takes, by position, an entry from the defaults' root-size, millimetre-size and
 * image-type arrays. Instances are compared and hashed by every field, the screen list included.
 */
package com.meldavex.rx.xserver.dix.screen;

import com.meldavex.rx.identifiable.definition.ScreenElement;
import com.meldavex.rx.xserver.ddx.javami.BufferedImageType;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.rx.xserver.dix.resource.VisualManager;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This holds information known about the various available screens.
 */

public class ScreenInfo implements Serializable {
    private static final Logger logger = LogManager.getLogger();

    private final int bitmapBitOrder;
    private final int bitmapScanlineUnit;
    private final int bitmapScanlinePad;
    private final int imageByteOrder;

    @NotNull private final List<ScreenDef> screens;

    /**
     * When isSingleWindowMode is true every setting becomes a screen, and the i-th takes index i
     * and the i-th entry of each defaults array, so those arrays need at least as many entries as
     * there are settings. When it is false only the first setting is used, with index 0, and a
     * warning is logged if more were given. An empty list leaves no screens and logs nothing.
     */
    public ScreenInfo(List<ScreenElement> screenSettingsList, boolean isSingleWindowMode, OriginatingDefaults defaults, IImageFormats imageFormats) {
        this.bitmapScanlineUnit = ServerImageFormats.BITMAP_SCANLINE_UNIT;
        this.bitmapScanlinePad = ServerImageFormats.BITMAP_SCANLINE_PAD;
        // Stored as an ordinal so the value is a plain int, which means it depends on the
        // declaration order of the enum constants.
        this.imageByteOrder = imageFormats.getImageByteOrder().ordinal();
        this.bitmapBitOrder = imageFormats.getBitmapBitOrder().ordinal();

        screens = new ArrayList<ScreenDef>();
        VisualManager visualManager = new VisualManager();

        Dimension[] rootDimensions = defaults.getRootDimensions();
        Dimension[] mmDimensions = defaults.getRootMMDimensions();
        BufferedImageType[] imageTypes = defaults.getPreferredImageTypes();
        int i = 0;
        for (ScreenElement settings : screenSettingsList) {
            screens.add(new ScreenDef(i, settings, isSingleWindowMode, rootDimensions[i], mmDimensions[i], imageTypes[i], visualManager));
            if (isSingleWindowMode) {
                i++;
            }
            else {
                if(screenSettingsList.size() > 1) {
                    logger.warn("Ignoring multiple screen definitions in rootless mode");
                }
                break;
            }
        }
    }

    public int getBitmapBitOrder() {
        return bitmapBitOrder;
    }

    public int getBitmapScanlinePad() {
        return bitmapScanlinePad;
    }

    public int getBitmapScanlineUnit() {
        return bitmapScanlineUnit;
    }

    public int getImageByteOrder() {
        return imageByteOrder;
    }

    @NotNull public List<ScreenDef> getScreens() {
        return screens;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScreenInfo that = (ScreenInfo) o;

        if (bitmapBitOrder != that.bitmapBitOrder) return false;
        if (bitmapScanlinePad != that.bitmapScanlinePad) return false;
        if (bitmapScanlineUnit != that.bitmapScanlineUnit) return false;
        if (imageByteOrder != that.imageByteOrder) return false;
        if (!screens.equals(that.screens)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals compares, using the usual multiplier 31, so equal
        // instances hash equally.
        int result = bitmapBitOrder;
        result = 31 * result + bitmapScanlinePad;
        result = 31 * result + bitmapScanlineUnit;
        result = 31 * result + imageByteOrder;
        result = 31 * result + screens.hashCode();
        return result;
    }

    /**
     * Counts the definitions the constructor accepted, which can be fewer than the settings given,
     * for example 1 out of 3 when not in single-window mode.
     */
    public int getNumScreens() {
        return screens.size();
    }

    /**
     * Default serialization of the instance fields; the logger is static and is not written.
     */
    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
    }

    private void writeObject(@NotNull ObjectOutputStream stream)
            throws IOException {
        stream.defaultWriteObject();
    }

}
