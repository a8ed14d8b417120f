package com.meldavex.rx.xserver.extensions.render.structures;

/**
 * These are attributes that can be passed to picture requests.
 */
@SuppressWarnings("unused")
public enum PictureAttribute {
	/**
	 * Declaration order matches the Render attribute mask bits, with Repeat as bit 0 and
	 * ComponentAlpha as bit 12.
	 */
	Repeat, // values are Repeat<Type>
	AlphaMap, // values are PictureID
	AlphaXOrigin, // values are INT16
	AlphaYOrigin, // values are INT16
	ClipXOrigin, // values are INT16
	ClipYOrigin, // values are INT16
	ClipMask, // values are Pixmap or: None
	GraphicsExposure, // values are boolean
	SubwindowMode, // values are ClipByChildren or: IncludeInferiors
	PolyEdge, // values are PolyEdge<Type>
	PolyMode, // values are PolyMode<Type>
	Dither, // values are Dither<Type>
	ComponentAlpha // values are boolean
}
