package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawConfigureNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowData;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Event data regarding a reconfiguration of a window 
 */
public class ConfigureNotifyEvent extends NotifyEvent {

    private final @Nullable XID aboveSiblingID;
    private final short        x;
    private final short        y;
    private final int          width;
    private final int          height;
    private final int          borderWidth;
    private final boolean      override;

    /**
     * Construct a core protocol ConfigureNotify event 
     * @param window The window for which the event is generated
     * @param newConfig The ConfigureWindowData from which we should get the data.
     * @param override We should override redirect or not.
     */
    public ConfigureNotifyEvent(XID window, @NotNull ConfigureWindowData newConfig, boolean override) {
        // The sibling is null when newConfig has no stacking sibling; the event then sends window
        // 0. The position is the border origin, not the inner origin.
        this(window, 
            newConfig.getStackingSibling() != null ? newConfig.getStackingSibling().getXID() : null, 
            newConfig.getBorderOrigin().x, newConfig.getBorderOrigin().y, 
            newConfig.getWidth(), newConfig.getHeight(), 
            newConfig.getBorderWidth(), override);
    }

    /**
     * Construct a configureEvent with full implied data 
     * @param window The window for which this event is generatd
     * @param pAboveSiblingID The window above which the configured window now resides
     * @param pX The x coordinate 
     * @param pY The y coordinate
     * @param pWidth The width in pixels
     * @param pHeight The height in pixels 
     * @param pBorderWidth The border width 
     * @param pOverride Whether to override redirect or not
     */
    public ConfigureNotifyEvent(XID window, @Nullable XID pAboveSiblingID, 
            int pX, int pY, int pWidth, int pHeight, int pBorderWidth,
            boolean pOverride) {
        super(EventCode.ConfigureNotify, window);
        this.aboveSiblingID = pAboveSiblingID;
        // X and y are narrowed to short, so values outside -32768..32767 wrap; for example, 40000
        // becomes -25536. Width, height and border width keep their full int value.
        this.x = (short)pX;
        this.y = (short)pY;
        this.width = pWidth;
        this.height = pHeight;
        this.borderWidth = pBorderWidth;
        this.override = pOverride;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ConfigureNotifyEvent that = (ConfigureNotifyEvent) o;

        return borderWidth == that.borderWidth &&
            height == that.height &&
            override == that.override &&
            width == that.width &&
            x == that.x && y == that.y &&
            (aboveSiblingID != null
                ? aboveSiblingID.equals(that.aboveSiblingID)
                : that.aboveSiblingID == null);
    }

    /**
     * The hash covers the same fields as equals, with a null sibling counted as 0.
     */
    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (aboveSiblingID != null ? aboveSiblingID.hashCode() : 0);
        result = 31 * result + (int) x;
        result = 31 * result + (int) y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + borderWidth;
        result = 31 * result + (override ? 1 : 0);
        return result;
    }

    @Override public @NotNull IRawEvent getRawEvent(int sequence, long byteSequence) {
        // A null sibling is sent as window 0, and override as 1 or 0.
        return new RawConfigureNotifyEvent(sequence, isSendEvent(), byteSequence, getRawEventWindow(),
            getRawWindow(), 
            new RawWINDOW(this.aboveSiblingID == null ? 0 : this.aboveSiblingID.value()), 
            this.x, this.y, this.width, this.height, this.borderWidth, this.override ? 1 : 0);
    }

}
