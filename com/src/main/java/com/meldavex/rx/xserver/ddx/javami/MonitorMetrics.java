package com.meldavex.rx.xserver.ddx.javami;

import java.awt.Rectangle;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Interface to capture the metrics of a monitor that we will use in a Java MI implementation.
 *
 */
public interface MonitorMetrics extends Serializable
{
    /**
     * Retrieves the usable bounds of the monitor. For example, in a situation where we're talking about a desktop
     * monitor in an aggregated desktop, the bounds here will be the full desktop, whereas on a TrueMulti or on just
     * a small, single monitor environment, the usable bounds will exclude UI elements like a taskbar.
     *
     * @return Usable bounds of the monitor.
     */
    @NotNull
    Rectangle getUsableBounds();
    
            
    /**
     * The whole monitor area, including regions such as a taskbar that getUsableBounds() may
     * exclude.
     */
    @NotNull
    Rectangle getFullBounds();

    /**
     * Returns the horizontal dpi with the assumption that the monitor reports its resolution in dpi.
     *
     * @return Horizontal DPI.
     */
    int getHorizontalDPI();

    /**
     * @return Vertical DPI.
     */
    int getVerticalDPI();

    /**
     * One rectangle per monitor. A single physical monitor reports just its usable bounds.
     */
    Rectangle[] getMonitors();
}
