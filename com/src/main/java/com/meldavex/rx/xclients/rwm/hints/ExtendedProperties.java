/*
 * Enumerates the property names this window manager publishes, each constant carrying the X atom
 * name it is interned under.
 */
package com.meldavex.rx.xclients.rwm.hints;

/**
 * ExtendedProperties - enum representing extended WM properties
 */
public enum ExtendedProperties {
	NET_SUPPORTED("_NET_SUPPORTED"),
	NET_NUMBER_OF_DESKTOPS("_NET_NUMBER_OF_DESKTOPS"),
	NET_DESKTOP_GEOMETRY("_NET_DESKTOP_GEOMETRY"),
	NET_DESKTOP_VIEWPORT("_NET_DESKTOP_VIEWPORT"),
	NET_CURRENT_DESKTOP("_NET_CURRENT_DESKTOP"),
	NET_WORKAREA("_NET_WORKAREA"),
	NET_SUPPORTING_WM_CHECK("_NET_SUPPORTING_WM_CHECK"),
	NET_WM_STATE("_NET_WM_STATE"),
	NET_WM_STATE_MAXIMIZED_VERT("_NET_WM_STATE_MAXIMIZED_VERT"),
	NET_WM_STATE_MAXIMIZED_HORZ("_NET_WM_STATE_MAXIMIZED_HORZ"),
	NET_WM_MOVERESIZE("_NET_WM_MOVERESIZE"),
	/** the atom corresponding to the _NET_WM_NAME property */
	WMName("_NET_WM_NAME");

	private final String atomName;

	/** Private constructor */
	private ExtendedProperties(String aName) {
		atomName = aName;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Returns the atom name rather than the constant name. ExtendedHintsDecorator passes it to
		// internAtom, so changing it changes which atom is written.
		return atomName;
	}
}
