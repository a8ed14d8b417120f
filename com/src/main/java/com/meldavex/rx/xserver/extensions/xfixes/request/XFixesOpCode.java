/*
 * Lists the XFixes requests in protocol order, from QueryVersion at 0 to DestroyPointerBarrier at
 * 32, so each constant's ordinal equals its minor opcode. Inserting or reordering constants moves
 * that match.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

public enum XFixesOpCode {
	XFixesQueryVersion,
	XFixesChangeSaveSet,
	XFixesSelectSelectionInput,
	XFixesSelectCursorInput,
	XFixesGetCursorImage,
	XFixesCreateRegion,
	XFixesCreateRegionFromBitmap,
	XFixesCreateRegionFromWindow,
	XFixesCreateRegionFromGC,
	XFixesCreateRegionFromPicture,
	XFixesDestroyRegion,
	XFixesSetRegion,
	XFixesCopyRegion,
	XFixesUnionRegion,
	XFixesIntersectRegion,
	XFixesSubtractRegion,
	XFixesInvertRegion,
	XFixesTranslateRegion,
	XFixesRegionExtents,
	XFixesFetchRegion,
	XFixesSetGCClipRegion,
	XFixesSetWindowShapeRegion,
	XFixesSetPictureClipRegion,
	XFixesSetCursorName,
	XFixesGetCursorName,
	XFixesGetCursorImageAndName,
	XFixesChangeCursor,
	XFixesChangeCursorByName,
	XFixesExpandRegion,
	XFixesHideCursor,
	XFixesShowCursor,
	XFixesCreatePointerBarrier,
	XFixesDestroyPointerBarrier
}
