/*
 * Fourteen constants, one per drawing operation, each named Validate followed by that operation.
 */
package com.meldavex.rx.xserver.dix.gc;

public enum ValidationAttributes
{
	ValidateCopyArea,
	ValidateCopyPlane,
	ValidateFillPolygon,
	ValidateFillSpans,
	ValidateImageText,
	ValidatePolyArc,
	ValidatePolyFillArc,
	ValidatePolyFillRectangle,
	ValidatePolyLine,
	ValidatePolyPoint,
	ValidatePolyRectangle,
	ValidatePolySegment,
	ValidatePolyText,
	ValidatePutImage,
}
