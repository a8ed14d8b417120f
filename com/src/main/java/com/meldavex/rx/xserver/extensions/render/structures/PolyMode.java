/*
 * The two polygon coordinate modes, Precise and Imprecise.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

/**
 * Shape COORDINATE_MODE values
 */
@SuppressWarnings("unused")
public enum PolyMode {
	Precise,
	Imprecise
}
