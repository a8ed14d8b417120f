package com.meldavex.rx.xserver.extensions.shape.protocol;

/**
 * Opcodes for the Shape extension operations
 * 
 */
public enum ShapeOpCode {
	/**
	 * Order matches the SHAPE minor opcodes 0 to 8, so ordinal() equals the opcode.
	 */
	SHAPEQueryVersion,
	SHAPERectangles,
	SHAPEMask,
	SHAPECombine,
	SHAPEOffset,
	SHAPEQueryExtents,
	SHAPESelectInput,
	SHAPEInputSelected,
	SHAPEGetRectangles;
}
