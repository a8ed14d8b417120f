package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawConfigureRequestEvent;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowData;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Event data for a configure request event 
 */
public class ConfigureRequestEvent extends RequestEvent {

    private final @Nullable XID siblingID;
    private final short           x;
    private final short           y;
    private final int             width;
    private final int             height;
    private final int             borderWidth;
    private final short           valueMask;
    private final @NotNull StackMode stackMode;

    /**
     * Construct a ConfigureRequestEvent 
     * @param parent The parent window for wich a new child configuration is requested 
     * @param window The child window for which the configuration is requested
     * @param newConfig The new configuration for the child
     * @param valueMask The specified values for the valueMask
     */
    public ConfigureRequestEvent(Window parent, Window window, ConfigureWindowData newConfig, short valueMask) {
        // Here the stacking mode's ordinal is also passed to the base constructor as detail. The
        // stackMode field holds the same mode.
        super(EventCode.ConfigureRequest, parent.getXID(), window.getXID(), (short)newConfig.getStackingMode().ordinal());
        // This uses the specified sibling, unlike ConfigureNotifyEvent, which uses the stacking
        // sibling. It is null when none was given and is then sent as window 0.
        this.siblingID = newConfig.getSpecifiedSibling() != null ? newConfig.getSpecifiedSibling().getXID() : null;
        // The border origin is narrowed to short, so coordinates outside -32768..32767 wrap.
        this.x = (short)newConfig.getBorderOrigin().x;
        this.y = (short)newConfig.getBorderOrigin().y;
        this.width = newConfig.getWidth();
        this.height = newConfig.getHeight();
        this.borderWidth = newConfig.getBorderWidth();
        this.valueMask = valueMask;
        this.stackMode = newConfig.getStackingMode();
    }

    /**
     * Construct a ConfigureRequestEvent with all data.
     * @param stackMode The new stacking mode
     * @param parentID The parent ID 
     * @param windowID the to be reconfigured window ID's ID
     * @param siblingID The sibling window ID
     * @param x The new x coordinate
     * @param y The new y coordinate
     * @param width The new width in pixels
     * @param height The new height in pixels 
     * @param borderWidth the new borderWidth
     * @param valueMask Which Values are specified 
     */
    public ConfigureRequestEvent( @NotNull StackMode stackMode, 
        XID parentID, XID windowID, @Nullable XID siblingID, 
        short x, short y, int width, int height, int borderWidth, 
        short valueMask) {
        // X and y arrive already as short here, so callers must narrow them before calling.
        super(EventCode.ConfigureRequest, parentID, windowID);
        this.siblingID = siblingID;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.borderWidth = borderWidth;
        this.valueMask = valueMask;
        this.stackMode = stackMode;
    }

    /**
     * Two requests are equal only when the base fields, every geometry value, the mask, the stack
     * mode and the sibling all match. Two null siblings count as equal.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ConfigureRequestEvent that = (ConfigureRequestEvent) o;

        return borderWidth == that.borderWidth
            && height == that.height
            && valueMask == that.valueMask
            && width == that.width
            && x == that.x && y == that.y
            && stackMode == that.stackMode
            && (siblingID != null
                ? siblingID.equals(that.siblingID)
                : that.siblingID == null);
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (siblingID != null ? siblingID.hashCode() : 0);
        result = 31 * result + (int) x;
        result = 31 * result + (int) y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + borderWidth;
        result = 31 * result + (int) valueMask;
        result = 31 * result + stackMode.hashCode();
        return result;
    }
    
    @Override @NotNull public IRawEvent getRawEvent(int sequence, long byteSequence) {
        // Stack mode is sent as its ordinal, so StackMode declaration order is part of the
        // encoding. A null sibling becomes window 0, and valueMask passes through unchanged.
        return new RawConfigureRequestEvent(sequence, isSendEvent(), byteSequence, this.stackMode.ordinal(), 
            getRawParent(), getRawWindow(), 
            new RawWINDOW(this.siblingID == null ? 0 : this.siblingID.value()), 
            this.x, this.y, this.width, this.height, this.borderWidth, this.valueMask);
    }
}
