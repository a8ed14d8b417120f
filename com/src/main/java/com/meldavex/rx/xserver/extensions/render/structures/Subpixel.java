package com.meldavex.rx.xserver.extensions.render.structures;

/**
 * Each ordinal equals the value in its trailing comment, so the order must stay fixed.
 */
@SuppressWarnings("unused")
public enum Subpixel {
	Unknown,        // Unknown                0x00000000
	HorizontalRGB,  // Horizontal RGB        0x00000001
	HorizontalBGR,  // Horizontal BGR        0x00000002
	VerticalRGB,    // Vertical RGB          0x00000003
	VerticalBGR,    // Vertical BGR          0x00000004
	None            // No AA                 0x00000005
}
