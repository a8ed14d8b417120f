/*
 * Lists the RENDER minor opcodes used as the opcode type of every RENDER raw request and of
 * RenderExtensionRequest, running from QueryVersion at 0 to CreateConicalGradient at 36.
 */
package com.meldavex.rx.xserver.extensions.render.request;

/**
 * The RENDER minor opcodes. Each constant's ordinal is its opcode number, which is sent on the wire, so the
 * constants stay in this order; the requests this server does not handle keep their places too.
 */
public enum RenderOpCode {
	QueryVersion,
	QueryPictFormats,
	QueryPictIndexValues,
	QueryDithers,
	CreatePicture,
	ChangePicture,
	SetPictureClipRectangles,
	FreePicture,
	Composite,
	Scale,
	Trapezoids,
	Triangles,
	TriStrip,
	TriFan,
	ColorTrapezoids,
	ColorTriangles,
	Transform,
	CreateGlyphSet,
	ReferenceGlyphSet,
	FreeGlyphSet,
	AddGlyphs,
	AddGlyphsFromPicture,
	FreeGlyphs,
	CompositeGlyphs8,
	CompositeGlyphs16,
	CompositeGlyphs32,
	/**
	 * Ordinal 26, the FillRectangles request.
	 */
	FillRectangles,
	CreateCursor,
	SetPictureTransform,
	QueryFilters,
	SetPictureFilter,
	CreateAnimCursor,
	AddTraps,
	CreateSolidFill,
	CreateLinearGradient,
	CreateRadialGradient,
	CreateConicalGradient
}
