/*
 * Reads six ints when it is built: the minimum and maximum width and height, and the width and
 * height increments. debug writes each as a named decimal field and ignores the caller's label.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class WMIconSizeDebugger implements IPropertyTypeDebugger {
	/**
	 * STRUCT_SIZE equals the six indices the constructor reads without a check. A shorter array
	 * throws ArrayIndexOutOfBoundsException, and any extra entries are ignored.
	 */
	public static final int STRUCT_SIZE = 6;

	private final int minWidth;
	private final int minHeight;
	private final int maxWidth;
	private final int maxHeight;
	private final int widthIncrement;
	private final int heightIncrement;

	public WMIconSizeDebugger(Object data) {
		int[] intData = (int[])data;

		minWidth = intData[0];
		minHeight = intData[1];
		maxWidth = intData[2];
		maxHeight = intData[3];
		widthIncrement = intData[4];
		heightIncrement = intData[5];
	}

	@Override
	public void debug(@NotNull ProtocolDebugBuilder builder, String label) {
		builder.decimal("min_width", minWidth);
		builder.decimal("min_height", minHeight);
		builder.decimal("max_width", maxWidth);
		builder.decimal("max_height", maxHeight);
		builder.decimal("width_increment", widthIncrement);
		builder.decimal("height_increment", heightIncrement);
	}
}
