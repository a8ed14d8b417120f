package com.meldavex.rx.xclients.rwm.widget;

import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.dix.windowmgr.MWMHints;

import java.util.UUID;

/**
 * Creates RWMWindow instances. getContext() returns the context under which the created windows
 * are saved for event routing.
 */
public interface IWidgetFactory {

    /**
     * Creates of a new window i.e. a new native widget
     * @param aParentID Parent window id
     * @param aWindowClass window class
     * @param aGeometry geometry
     * @return A new window instance
     */
    RWMWindow createWindow(int aParentID, int aClientID, WindowClass aWindowClass, Geometry aGeometry, MWMHints aMwmHints);

    /**
     * @return Reference to the widget factory's context.
     */
    UUID getContext();
}
