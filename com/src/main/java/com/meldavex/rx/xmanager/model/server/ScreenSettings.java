/*
 * Stores the options of one X Server screen: its device number, virtual position, size values,
 * black and white pixel assignment, visual advertising flags, title bar flag and visual type. The
 * class is an observable bean. Each setter compares the new value with the stored one, and only on
 * a change does it raise a property change event keyed by the matching static Property descriptor.
 * A copy constructor clones every field from another instance, which lets a caller edit a copy
 * without touching the original. equals and hashCode cover all eleven fields, so a copy is equal
 * to its source until one of them changes.
 */
package com.meldavex.rx.xmanager.model.server;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.BlackAndWhitePixel;
import com.meldavex.rx.identifiable.definition.VisualType;

import org.jetbrains.annotations.Nullable;

/**
 * Configuration of the X Server's screen settings including supported visual settings.
 */
public final class ScreenSettings extends AbstractBean
{
    /**
     * The descriptor names match the field names. Each setter passes its descriptor to
     * firePropertyChange.
     */
    public static final Property<ScreenSettings,Integer> DEVICE_NUMBER =
            Property.get(ScreenSettings.class,Integer.class,"deviceNumber");
    public static final Property<ScreenSettings,Integer> VIRTUAL_X =
            Property.get(ScreenSettings.class,Integer.class,"virtualX");
    public static final Property<ScreenSettings,Integer> VIRTUAL_Y =
            Property.get(ScreenSettings.class,Integer.class,"virtualY");
    public static final Property<ScreenSettings,Integer> MM_WIDTH =
            Property.get(ScreenSettings.class,Integer.class,"mmWidth");
    public static final Property<ScreenSettings,Integer> MM_HEIGHT =
            Property.get(ScreenSettings.class,Integer.class,"mmHeight");
    public static final Property<ScreenSettings,BlackAndWhitePixel> BLACK_AND_WHITE_PIXELS =
            Property.get(ScreenSettings.class,BlackAndWhitePixel.class,"blackAndWhitePixels");
    public static final Property<ScreenSettings,Boolean> PREALLOCATE_BW_IN_CLIENT_CM =
            Property.get(ScreenSettings.class,Boolean.class,"preallocateBWInClientCM");
    public static final Property<ScreenSettings,Boolean> ADVERTISE_LINEAR_VISUALS =
            Property.get(ScreenSettings.class,Boolean.class,"advertiseLinearVisuals");
    public static final Property<ScreenSettings,Boolean> ADVERTISE_SINGLE_DEPTH_VISUALS =
            Property.get(ScreenSettings.class,Boolean.class,"advertiseSingleDepthVisuals");
    public static final Property<ScreenSettings,Boolean> HIDE_TITLE_BAR =
            Property.get(ScreenSettings.class,Boolean.class,"hideTitleBar");
    public static final Property<ScreenSettings,VisualType> VISUAL_TYPE =
            Property.get(ScreenSettings.class,VisualType.class,"visualType");
    /**
     * The class sets no initial values on the fields themselves. Both constructors assign every
     * field.
     */
    private int deviceNumber;
    private int virtualX;
    private int virtualY;
    private int mmWidth;
    private int mmHeight;
    private BlackAndWhitePixel blackAndWhitePixels;
    private boolean preallocateBWInClientCM;
    private boolean advertiseLinearVisuals;
    private boolean advertiseSingleDepthVisuals;
    private boolean hideTitleBar;
    private VisualType visualType;

    /**
     * Sets the defaults: first device, zero position and size, all flags off, best visual and the
     * black-0/white-255 pixel constant.
     */
    public ScreenSettings() {
        // 1 is the first monitor, following the 1-based numbering described on getDeviceNumber.
        this.deviceNumber = 1;
        this.virtualX = 0;
        this.virtualY = 0;
        this.mmWidth = 0;
        this.mmHeight = 0;
        this.visualType = VisualType.BestVisual;
        this.blackAndWhitePixels = BlackAndWhitePixel.BLACK0_WHITE255;
        this.preallocateBWInClientCM = false;
        this.advertiseLinearVisuals = false;
        this.advertiseSingleDepthVisuals = false;
        this.hideTitleBar = false;
    }

    /**
     * Copies field by field with plain assignment, so no property change events are raised.
     * Object-typed fields share the source's references. A null source throws NullPointerException
     * on the first field read.
     */
    public ScreenSettings(ScreenSettings source) {
        this.deviceNumber = source.deviceNumber;
        this.virtualX = source.virtualX;
        this.virtualY = source.virtualY;
        this.mmWidth = source.mmWidth;
        this.mmHeight = source.mmHeight;
        this.visualType = source.visualType;
        this.blackAndWhitePixels = source.blackAndWhitePixels;
        this.preallocateBWInClientCM = source.preallocateBWInClientCM;
        this.advertiseLinearVisuals = source.advertiseLinearVisuals;
        this.advertiseSingleDepthVisuals = source.advertiseSingleDepthVisuals;
        this.hideTitleBar = source.hideTitleBar;
    }
    /**
     * Gets the device number of the screen. The device number is the 1-based
     * index of the monitor in the screen list, e.g. 1 for the first monitor, 2 for
     * the second, etc.
     * <p>
     * Note: This number basis is different from X Protocol semantics which uses a
     * 0-based index (for the first Monitor). That is, the device number in X Protocol
     * is 1 less than the device number specified here.
     */
    public int getDeviceNumber() {
        return deviceNumber;
    }

    /**
     * No range check. A value of 0 or a negative number is stored and reported as given.
     */
    public void setDeviceNumber(int deviceNumber) {
        if (this.deviceNumber != deviceNumber) {
            int temp = this.deviceNumber;
            this.deviceNumber = deviceNumber;
            firePropertyChange(DEVICE_NUMBER, temp, this.deviceNumber);
        }
    }

    public int getVirtualX() {
        return virtualX;
    }

    /**
     * Both virtual coordinates start at 0 and take any int, negative values included.
     */
    public void setVirtualX(int virtualX) {
        if (this.virtualX != virtualX) {
            int temp = this.virtualX;
            this.virtualX = virtualX;
            firePropertyChange(VIRTUAL_X, temp, this.virtualX);
        }
    }

    public int getVirtualY() {
        return virtualY;
    }

    public void setVirtualY(int virtualY) {
        if (this.virtualY != virtualY) {
            int temp = this.virtualY;
            this.virtualY = virtualY;
            firePropertyChange(VIRTUAL_Y, temp, this.virtualY);
        }
    }

    public int getMmHeight() {
        return mmHeight;
    }

    /**
     * Height and width start at 0, and their setters accept any int.
     */
    public void setMmHeight(int mmHeight) {
        if (this.mmHeight != mmHeight) {
            int temp = this.mmHeight;
            this.mmHeight = mmHeight;
            firePropertyChange(MM_HEIGHT, temp, this.mmHeight);
        }
    }

    public int getMmWidth() {
        return mmWidth;
    }

    public void setMmWidth(int mmWidth) {
        if (this.mmWidth != mmWidth) {
            int temp = this.mmWidth;
            this.mmWidth = mmWidth;
            firePropertyChange(MM_WIDTH, temp, this.mmWidth);
        }
    }

    public BlackAndWhitePixel getBlackAndWhitePixels() {
        return blackAndWhitePixels;
    }

    public void setBlackAndWhitePixels(BlackAndWhitePixel blackAndWhitePixels) {
        // Compares references with != rather than calling equals, so an equal but distinct object
        // still counts as a change. A null value is also accepted.
        if (this.blackAndWhitePixels != blackAndWhitePixels) {
            BlackAndWhitePixel temp = this.blackAndWhitePixels;
            this.blackAndWhitePixels = blackAndWhitePixels;
            firePropertyChange(BLACK_AND_WHITE_PIXELS, temp, this.blackAndWhitePixels);
        }
    }

    /**
     * If true and supported by the client connection, this setting
     * can prevent server connection terminated issues associated 
     * with exhausting the number of PseudoColor & StaticGray visuals by colormap allocation. 
     * It moves the buffered BlackPixel & WhitePixel allocations to the client. 
     *<p>
     *Default is false.
     */
    public boolean isPreallocateBWInClientCM() {
        return preallocateBWInClientCM;
    }

    /**
     * Only records the choice and raises the event. Acting on it is left to whatever consumes
     * these settings.
     */
    public void setPreallocateBWInClientCM(boolean preallocateBWInClientCM) {
        if (this.preallocateBWInClientCM != preallocateBWInClientCM) {
            boolean temp = this.preallocateBWInClientCM;
            this.preallocateBWInClientCM = preallocateBWInClientCM;
            firePropertyChange(PREALLOCATE_BW_IN_CLIENT_CM, temp, this.preallocateBWInClientCM);
        }
    }

    /**
    * If true, a linear mapping of pixels to colors in the default color map is used.
    * <p>
    * If false, any high-level of Visual type other than static visuals will be mapped to
    * Static Gray Visual. The color map will also be allocated read-write.
    * <p>
    * Default is false.
    */
    public boolean isAdvertiseLinearVisuals() {
        return advertiseLinearVisuals;
    }

    public void setAdvertiseLinearVisuals(boolean advertiseLinearVisuals) {
        // A change from false to true raises one event with old false and new true. Setting the
        // same value again raises nothing.
        if (this.advertiseLinearVisuals != advertiseLinearVisuals) {
            boolean temp = this.advertiseLinearVisuals;
            this.advertiseLinearVisuals = advertiseLinearVisuals;
            firePropertyChange(ADVERTISE_LINEAR_VISUALS, temp, this.advertiseLinearVisuals);
        }
    }

    /**
     * If true, Only a single Visual of the selected high-level type will be advertised on all
     * screens.
     *<p>
     *Default is false.
     */
    public boolean isAdvertiseSingleDepthVisuals() {
        return advertiseSingleDepthVisuals;
    }

    public void setAdvertiseSingleDepthVisuals(boolean advertiseSingleDepthVisuals) {
        // Raises an event only when the flag actually flips.
        if (this.advertiseSingleDepthVisuals != advertiseSingleDepthVisuals) {
            boolean temp = this.advertiseSingleDepthVisuals;
            this.advertiseSingleDepthVisuals = advertiseSingleDepthVisuals;
            firePropertyChange(ADVERTISE_SINGLE_DEPTH_VISUALS, temp, this.advertiseSingleDepthVisuals);
        }
    }

    public boolean isHideTitleBar() {
        return hideTitleBar;
    }

    /**
     * Off by default. An event is raised only when the value flips.
     */
    public void setHideTitleBar(boolean hideTitleBar) {
        if (this.hideTitleBar != hideTitleBar) {
            boolean temp = this.hideTitleBar;
            this.hideTitleBar = hideTitleBar;
            firePropertyChange(HIDE_TITLE_BAR, temp, this.hideTitleBar);
        }
    }

    public VisualType getVisualType() {
        return visualType;
    }

    public void setVisualType(VisualType visualType) {
        // Compared by identity like the pixel setting. A null type is stored and later hashed as
        // 0.
        if (this.visualType != visualType) {
            VisualType temp = this.visualType;
            this.visualType = visualType;
            firePropertyChange(VISUAL_TYPE, temp, this.visualType);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        // The class is final, so the getClass check and an instanceof check would give the same
        // result here.
        if (obj == null || getClass() != obj.getClass()) return false;

        ScreenSettings that = (ScreenSettings) obj;

        // Compares the nine primitive fields with == and the two object fields by identity,
        // matching how their setters detect a change.
        return advertiseLinearVisuals == that.advertiseLinearVisuals &&
                advertiseSingleDepthVisuals == that.advertiseSingleDepthVisuals &&
                deviceNumber == that.deviceNumber &&
                hideTitleBar == that.hideTitleBar &&
                mmHeight == that.mmHeight &&
                mmWidth == that.mmWidth &&
                preallocateBWInClientCM == that.preallocateBWInClientCM &&
                virtualX == that.virtualX &&
                virtualY == that.virtualY &&
                 !(blackAndWhitePixels != that.blackAndWhitePixels) &&
                 !(visualType != that.visualType);

    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order with multiplier 31. With defaults, device 1
        // followed by four zeros gives 1, 31, 961, 29791, 923521 before the pixel constant's hash
        // is added.
        int result = deviceNumber;
        result = 31 * result + virtualX;
        result = 31 * result + virtualY;
        result = 31 * result + mmWidth;
        result = 31 * result + mmHeight;
        result = 31 * result + (blackAndWhitePixels != null ? blackAndWhitePixels.hashCode() : 0);
        result = 31 * result + (preallocateBWInClientCM ? 1 : 0);
        result = 31 * result + (advertiseLinearVisuals ? 1 : 0);
        result = 31 * result + (advertiseSingleDepthVisuals ? 1 : 0);
        result = 31 * result + (hideTitleBar ? 1 : 0);
        result = 31 * result + (visualType != null ? visualType.hashCode() : 0);
        return result;
    }
}
