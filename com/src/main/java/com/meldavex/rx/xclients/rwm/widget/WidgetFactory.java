package com.meldavex.rx.xclients.rwm.widget;

import com.meldavex.rx.xclients.lib.Xlib;
import com.meldavex.rx.xclients.rwm.ITaskScheduler;
import com.meldavex.rx.xclients.rwm.IWindowManager;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.dix.windowmgr.MWMHints;

import java.util.UUID;

/**
 * Creates widgets and provides the context shared across all created widgets.
 */
public class WidgetFactory implements IWidgetFactory {

	private final Xlib xlib;
    private final UUID widgetContext;
    private final ITaskScheduler taskScheduler;
    /**
     * Null until setWindowManager() is called, and windows created before then receive null.
     */
    private IWindowManager windowManager;
	
	public WidgetFactory(Xlib aXlib, ITaskScheduler taskScheduler) {
		xlib = aXlib;
        // One context per factory, shared by every window it creates and returned by getContext().
        widgetContext = xlib.createUniqueContext();
        this.taskScheduler = taskScheduler;
        windowManager = null;
    }

    /**
     * @param aParentID Parent window id
     * @param aClientID Widget client ID
     * @param aWindowClass window class
     * @param aGeometry geometry
     * @param mwmHints Found hints
     * @return A new window
     */
    @Override
    public RWMWindow createWindow(int aParentID, int aClientID, WindowClass aWindowClass, Geometry aGeometry, MWMHints mwmHints) {
        RWMWindow win = new RWMWindow(xlib, taskScheduler, windowManager, widgetContext, aParentID, aWindowClass, aGeometry, mwmHints);
        // The client ID is assigned before initialize() is called on the new window.
        win.setClientID(aClientID);
        win.initialize();
        return win;
    }

    @Override
    public UUID getContext() {
        return widgetContext;
    }

    /**
     * Sets the window manager passed to the windows this factory creates.
     * @param aWindowManager The window manager.
     */
    public void setWindowManager(IWindowManager aWindowManager) {
        this.windowManager = aWindowManager;
    }

}
