package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.jni.awt.ZOrderable;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The window frame on which XClients can listen for window events
 */
public interface IXClientWindow extends IAwtWindow, ZOrderable {

    /**
     * Never null, so callers may register on the returned events object without a null check.
     */
    @NotNull
    XClientWindowEvents getEvents();

    Logger getLogger();

    boolean isClientDisplayable();

    /**
     * Sets whether this window reports itself as displayable.
     *
     * @param isDisplayable whether to enable .isDisplayable()
     */
    void setClientDisplayable(boolean isDisplayable);

    void addListener(XClientWindowListener l);

    void removeListener(XClientWindowListener l);

    /**
     * Reads back as a Point, but the setter takes separate x and y values.
     */
    Point getWindowLocation();

    void setWindowLocation(int x, int y);

    Dimension getWindowSize();

    void setWindowSize(Dimension d);

    /**
     * Sets both the location and size of this window.
     *
     * @param finalBounds the new window location
     */
    void setLocationAndSize(Point finalBounds);

    /**
     * Indicates whether this window is resizable.  Note that this does
     * NOT take into account whether the resize is controlled by this presentation.
     *
     * @return true if window can be resized
     */
    boolean isResizableAWT();

    /**
     * Set the resizable flag.
     *
     * @param showBorder true if the presentation will implement borders
     */
    void setResizableAWT(boolean showBorder);

    /**
     * Null is accepted here, as it is for the maximum size.
     */
    void setMinimumSizeAWT(@Nullable Dimension d);

    void setMaximumSizeAWT(@Nullable Dimension d);

    /**
     * Call the addNotify method of this window's superclass.
     */
    void addNotifyAWT();

    /**
     * Call the removeNotify method of this window's superclass.
     */
    void removeNotifyAWT();

    /**
     * Call the setZOrder method of this window's superclass.
     *
     * @param sibling the desired sibling (may be null)
     * @return true if successful, false otherwise
     */
    boolean setZOrderSuper(Window sibling);

    /**
     * May be null, so callers must check before using it, as they must for the resize increment.
     */
    @Nullable
    Dimension getBaseSize();

    void setBaseSize(Dimension d);

    @Nullable
    Dimension getResizeIncrement();

    void setResizeIncrement(Dimension d);

    /**
     * The size is returned to the caller; what is done with it is left to the caller.
     */
    Dimension applySizeConstraints();

    /**
     * Sets the iconified state of this window.
     *
     * @param isIconifyCall true if this is an iconify call, false if deiconify
     */
    void setIconified(boolean isIconifyCall);

    /**
     * Indicates whether the window should currently be displayed using the maximized
     * state.
     *
     * @return true if maximized
     */
    boolean isMaximized();

}
