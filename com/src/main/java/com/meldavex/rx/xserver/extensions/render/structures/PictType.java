package com.meldavex.rx.xserver.extensions.render.structures;

@SuppressWarnings("unused")
public enum PictType {
	Indexed,          // Index values, as in an indexed color map
	/**
	 * Pixels hold the channel values themselves rather than a colormap index.
	 */
	Direct
}
