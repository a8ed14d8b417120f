/*
 * Describes one X screen as fixed values: its screen number, monitor, pixel and millimetre size,
 * title bar choice, visual manager, preferred image type and the settings it came from. All values
 * are taken at construction and never change. Equality and hashing cover every value except the
 * settings, so two definitions built from different settings objects with the same results compare
 * equal.
 */
package com.meldavex.rx.xserver.dix.screen;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.identifiable.definition.ScreenElement;
import com.meldavex.rx.xserver.ddx.javami.BufferedImageType;
import com.meldavex.rx.xserver.dix.resource.VisualManager;

import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScreenDef implements Serializable
{
    private final int xScreenNum;
    @NotNull private final ScreenMonitor deviceNum;
    private final int width;
    private final int height;
    private final short mmWidth;
    private final short mmHeight;
    private final boolean hideTitleBar;
    @NotNull private final VisualManager visualManager;
    @NotNull private final BufferedImageType preferredImageType;
    /**
     * Kept for getSettings but marked to stay out of equals and hashCode.
     */
    @OmitFromEqualsAndHashCode @NotNull private final ScreenElement settings;

    public ScreenDef(int number, @NotNull ScreenElement uiSettings, boolean windowMode, Dimension samplePixels,
                     Dimension sampleMM, @NotNull BufferedImageType preferredImageType, @NotNull VisualManager visualManager)
    {
        // In window mode the monitor comes from the settings' device number; otherwise it is built
        // from -1.
        deviceNum = new ScreenMonitor(windowMode ? uiSettings.getDeviceNumber() : -1);
        settings = uiSettings;
        xScreenNum = number;

        this.preferredImageType = preferredImageType;
        // The flag is read once here, so later changes to the settings do not reach this
        // definition.
        hideTitleBar = uiSettings.isHideTitleBar();
        this.visualManager = visualManager;
        width = samplePixels.width;
        height = samplePixels.height;
        // Millimetre sizes are narrowed to short, so only values from -32768 to 32767 survive
        // unchanged.
        mmWidth = (short)sampleMM.width;
        mmHeight = (short)sampleMM.height;
    }

    @NotNull public VisualManager getVisualManager()
    {
        return visualManager;
    }

    @NotNull public ScreenElement getSettings()
    {
        return settings;
    }

    @NotNull public BufferedImageType getPreferredImageType()
    {
        return preferredImageType;
    }

    @NotNull public ScreenMonitor getDeviceNum()
    {
        return deviceNum;
    }

    public int getHeight()
    {
        return height;
    }

    public short getMmHeight()
    {
        return mmHeight;
    }

    public short getMmWidth()
    {
        return mmWidth;
    }

    /**
     * Returns the X screen number given to the constructor.
     */
    public int getMyNum()
    {
        return xScreenNum;
    }

    public int getWidth()
    {
        return width;
    }

    public boolean isHideTitleBar()
    {
        return hideTitleBar;
    }

    /*
        Private
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Default serialization writes every field, so each field type, including the settings,
        // must itself be serializable.
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    @SuppressWarnings("SimplifiableIfStatement") @Override public boolean equals(@Nullable Object obj)
    {
        // return false if we are comparing against someone other than ourself
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        // Check all attributes that define this object
        ScreenDef that = (ScreenDef)obj;
        // Enum image types compare by identity; the visual manager and monitor use their own
        // equals.
        return deviceNum.equals(that.deviceNum) &&
                height == that.height &&
                hideTitleBar == that.hideTitleBar &&
                mmHeight == that.mmHeight &&
                mmWidth == that.mmWidth &&
                xScreenNum == that.xScreenNum &&
                width == that.width &&
                preferredImageType == that.preferredImageType &&
                visualManager.equals(that.visualManager);
        // Note, the settings are omitted from equals and hashcode
    }

    @Override public int hashCode()
    {
        int result;

        // Note, the settings are omitted from equals and hashcode
        result = xScreenNum;
        result = 31 * result + deviceNum.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (int)mmWidth;
        result = 31 * result + (int)mmHeight;
        result = 31 * result + (hideTitleBar ? 1 : 0);
        // The enum ordinal stands in for the image type, matching the identity test in equals.
        result = 31 * result + preferredImageType.ordinal();
        result = 31 * result + visualManager.hashCode();
        return result;
    }

}
