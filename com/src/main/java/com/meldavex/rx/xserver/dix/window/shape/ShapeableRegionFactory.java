/*
 * Picks the IShapeableRegion implementation for one shape kind of a window. With shape support
 * enabled, bounding, clip and input get their Shapeable variant; otherwise they get the matching
 * Core variant. Any other kind throws IllegalArgumentException, and the private constructor keeps
 * the class static-only.
 */
package com.meldavex.rx.xserver.dix.window.shape;

import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

import org.jetbrains.annotations.NotNull;

public class ShapeableRegionFactory {

	@NotNull
	public static IShapeableRegion build(IShapeableRegionAccessor window, @NotNull ShapeKind kind, boolean isShapeEnabled) {
		IShapeableRegion result;
		switch (kind) {
			case BOUNDING:
				result = isShapeEnabled ? new ShapeableBorderRegion(window) : new CoreBorderRegion(window);
				break;
			case CLIP:
				result = isShapeEnabled ? new ShapeableClipRegion(window) : new CoreClipRegion(window);
				break;
			case INPUT:
				result = isShapeEnabled ? new ShapeableInputRegion(window) : new CoreInputRegion(window);
				break;
			default:
				throw new IllegalArgumentException("Unsupported ShapeKind: " + kind);
		}
		return result;
	}

	private ShapeableRegionFactory() {
		// No public constructor.
	}
}
