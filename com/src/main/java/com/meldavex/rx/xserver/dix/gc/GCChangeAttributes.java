/*
 * One constant per changeable graphics-context attribute; IGCFuncs.validateGC takes a Set of these
 * as its change flags.
 */
package com.meldavex.rx.xserver.dix.gc;

public enum GCChangeAttributes
{
	GCFunction,
	GCPlaneMask,
	GCForeground,
	GCBackground,
	GCLineWidth,
	GCLineStyle,
	GCCapStyle,
	GCJoinStyle,
	GCFillStyle,
	GCFillRule,
	GCTile,
	GCStipple,
	GCTileStipXOrigin,
	GCTileStipYOrigin,
	GCFont,
	GCSubwindowMode,
	GCGraphicsExposures,
	GCClipXOrigin,
	GCClipYOrigin,
	GCClipMask,
	GCDashOffset,
	GCDashes,
	GCArcMode
}
