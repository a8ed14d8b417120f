package com.meldavex.rx.xclients.rwm.widget;

import com.meldavex.rx.xclients.lib.XWindowAttributes;

/**
 * Convenience class to encapsulate position and size of an object
 */
public class Geometry {
	
	/**
	 * Public and mutable; Widget keeps the Geometry instance it is given and writes moves and
	 * resizes into it.
	 */
	public int x, y;
	public int width, height;
	
	/**
	 * Convenience method for converting the client attributes into geometry, applying the border size as needed.
	 * @param clientAttributes The attributes
	 * @param clientBorderEnabled Whether the border is being added
	 * @return The actual size and position of the client
	 */
	public static Geometry clientToWidget(XWindowAttributes clientAttributes, boolean clientBorderEnabled) {

		Geometry widgetGeom = new Geometry();
		int effectiveBorderWidth = (clientBorderEnabled ? clientAttributes.getBorderWidth() : 0);

        widgetGeom.x = clientAttributes.getX();
        widgetGeom.y = clientAttributes.getY();
        // The border is added on both sides: a 100x50 drawable with border 2 gives 104x54. The
        // position is not changed.
        widgetGeom.width = clientAttributes.getDrawableWidth() + 2*effectiveBorderWidth;
        widgetGeom.height = clientAttributes.getDrawableHeight() + 2*effectiveBorderWidth;

		return widgetGeom;
	}

    /**
	 * Convenience method for converting a widget's client area geometry, applying the border size as needed.
	 * @param aWindow The window from which to obtain geometry information
	 * @return The size and position of the client area
	 */
    public static Geometry widgetToClient(RWMWindow aWindow) {

        Geometry clientGeom = new Geometry();
        int effectiveBorderWidth = (aWindow.isClientBorderEnabled() ? aWindow.getClientBorderWidth() : 0);

        clientGeom.x = aWindow.getX();
        clientGeom.y = aWindow.getY();
        // The inverse of clientToWidget: 104x54 with border 2 gives 100x50. It is not clamped, so
        // a border over half the size gives a negative result.
        clientGeom.width = aWindow.getWidth() - 2*effectiveBorderWidth;
        clientGeom.height = aWindow.getHeight() - 2*effectiveBorderWidth;

        return clientGeom;
    }

	/**
	 * Creates a new geometry object with zero-values.
	 */
	public Geometry() {
		this(0, 0, 0, 0);
	}

    /**
     * Creates a geometry object with the given position and size.
     */
    public Geometry(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "[x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "]";
    }

}
