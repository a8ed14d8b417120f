package com.meldavex.rx.xserver.extensions.render.structures;

/**
 * Shape mode values
 */
@SuppressWarnings("unused")
public enum PolyEdge {
	/**
	 * Ordinals 0 and 1 match the Render PolyEdge values.
	 */
	Sharp,
	Smooth
}
