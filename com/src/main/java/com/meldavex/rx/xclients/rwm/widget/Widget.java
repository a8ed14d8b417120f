package com.meldavex.rx.xclients.rwm.widget;

import com.meldavex.rx.xclients.lib.Xlib;
import com.meldavex.rx.xserver.dix.window.WindowClass;

import java.util.UUID;

/**
 * This class represents a widget used by window managers, like the title bar or borders of a window. 
 */
public abstract class Widget implements IWidget {

	protected final Xlib xlib;								// Xlib for server communication
	protected final int windowID;							// ID of the widget
	protected final UUID context;							// Context id
	protected boolean mapped;								// True if the widget is mapped on X server
	/**
	 * This is the caller's Geometry object itself, so every move and resize below also changes it
	 * for the caller.
	 */
	private final Geometry geo;								// The widget's size and position
	
	/**
	 * Create the X window for this widget with the specified classification type. The context is saved for this window.
	 * @param aParentID The id of the window's parent
	 * @param aWindowClass Type of window
	 * @param aGeometry Positioning and size of the widget
	 */
	protected Widget(Xlib aXlib, UUID aContext, int aParentID, WindowClass aWindowClass, Geometry aGeometry) {
		
		this.xlib = aXlib;
		this.geo = aGeometry;
		this.mapped = false;
		this.context = aContext;
		
		// The X window uses border width 0 and takes depth and visual from the parent.
		this.windowID = xlib.createWindow(aParentID, 
				geo.x, geo.y, geo.width, geo.height, 0, 
				WindowClass.CopyFromParent.ordinal(), 
				aWindowClass, 
				WindowClass.CopyFromParent.ordinal(), 
				true);
		
		// Registers this widget under (windowID, context) so events on the window can be routed
		// back to it; deleteContext() removes it.
		this.xlib.saveContext(windowID, context, this);
	}

	/**
	 * Performs post-constructor initialization.
	 */
	public void initialize() {}



	/*
	 *==============================================================================
	 * Accessor methods.
	 *==============================================================================
	 */
	public int getWindowID() {
		// The geometry getters return the values last set through the methods below, not values
		// queried from the server.
		return windowID;
	}

	/*
     * Methods for accessing the last geometry set on the window.
     */
	public int getX() {
		return geo.x;
	}

	public int getY() {
		return geo.y;
	}

	public int getWidth() {
		return geo.width;
	}

	public int getHeight() {
		return geo.height;
	}


	/*
	 *==============================================================================
	 * Window Management functions
	 *==============================================================================
	 */
	/**
	 * Changes the widget's size.
	 * @param widgetWidth new width
	 * @param widgetHeight new height
	 */
	protected final void resizeWidget(int widgetWidth, int widgetHeight) {
		// The request is sent before the cached size is updated. A resize done outside these
		// methods leaves geo stale.
		xlib.resizeWindow(windowID, widgetWidth, widgetHeight, 0);
		saveSize(widgetWidth, widgetHeight);
	}

	/**
	 * Moves the widget.
	 * @param aNewXPos new x
	 * @param aNewYPos new y
	 */
	protected final void moveWidget(int aNewXPos, int aNewYPos) {
		xlib.moveWindow(windowID, aNewXPos, aNewYPos);
		saveLocation(aNewXPos, aNewYPos);
	}

	/**
	 * Move the widget to an absolute X and Y position and change its size.
	 * @param aNewXPos new x
	 * @param aNewYPos new y
	 * @param widgetWidth new width
	 * @param widgetHeight new height
	 */
	final protected void moveAndResizeWidget(int aNewXPos, int aNewYPos, int widgetWidth, int widgetHeight) {
		xlib.moveResizeWindow(windowID, aNewXPos, aNewYPos, widgetWidth, widgetHeight);
		saveLocation(aNewXPos, aNewYPos);
		saveSize(widgetWidth, widgetHeight);
	}


	/**
	 * Keeps the geometry object in sync with changes.
	 *
	 * @param aNewXPos the new x position of the window
	 * @param aNewYPos the new y position of the window
	 */
	final protected void saveLocation(int aNewXPos, int aNewYPos) {
		geo.x = aNewXPos;
        geo.y = aNewYPos;
	}

	/**
	 * Save the size of the widget.
	 * @param widgetWidth the new width of the window
	 * @param widgetHeight the new height of the window
	 */
	final protected void saveSize(int widgetWidth, int widgetHeight) {
		geo.width = widgetWidth;
        geo.height = widgetHeight;
	}

	public abstract void manage();
	public abstract void unmanage();


	/*
	 *==============================================================================
	 * Work related functions
	 *==============================================================================
	 */

	public void deleteContext(int aWindowID) {
		xlib.deleteContext(aWindowID, context);
	}

	public void destroy() {
		// The context entry is removed before the window is destroyed, so no event is routed to a
		// widget whose window is gone.
		deleteContext(windowID);
		xlib.destroyWindow(windowID);
	}

	public boolean isRelatedXID(int xid) {
		// Matches only this widget's own window ID.
		return xid == windowID;
	}
	
}
