/*
 * Reads an RGB colormap property from an int[] into named fields when it is built, and debug
 * writes them in a fixed order. That order is the colormap, the max and mult pairs for red, green
 * and blue, the base pixel, the visual and the kill id.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RGBColorMapDebugger implements IPropertyTypeDebugger {
	/**
	 * Indices 0 to 7 are always read, matching MIN_SIZE, and MAX_SIZE adds the two optional
	 * entries. The constructor does not check the length, so an array shorter than 8 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int MIN_SIZE = 8;
	public static final int MAX_SIZE = 10;

	@NotNull
	private final RawCOLORMAP colormap;
	private final int redMax;
	private final int redMult;
	private final int greenMax;
	private final int greenMult;
	private final int blueMax;
	private final int blueMult;
	private final int basePixel;
	@Nullable
	private final RawVISUALID visualId;
	private final int killId;

	/**
	 * kill_id is matched against these constants by ordinal: NoAction is 0 and FreeColormap is 1.
	 */
	private enum KillAction {
		NoAction,
		FreeColormap,
	}

	public RGBColorMapDebugger(Object data) {
		int[] intData = (int[])data;

		colormap = new RawCOLORMAP(intData[0]);
		redMax = intData[1];
		redMult = intData[2];
		greenMax = intData[3];
		greenMult = intData[4];
		blueMax = intData[5];
		blueMult = intData[6];
		basePixel = intData[7];
		// With exactly 8 entries, visualId is null and killId defaults to the NoAction ordinal;
		// with 9 entries, only killId takes the default.
		visualId = intData.length > 8 ? new RawVISUALID(intData[8]) : null;
		killId = intData.length > 9 ? intData[9] : KillAction.NoAction.ordinal();
	}

	@Override
	public void debug(@NotNull ProtocolDebugBuilder builder, String label) {
		colormap.debugString(builder, "colormap");
		builder.decimal("red_max", redMax);
		builder.decimal("red_mult", redMult);
		builder.decimal("green_max", greenMax);
		builder.decimal("green_mult", greenMult);
		builder.decimal("blue_max", blueMax);
		builder.decimal("blue_mult", blueMult);
		builder.decimal("base_pixel", basePixel);

		if (visualId == null)
			builder.description("visual_id", "<root visual on screen>");
		else
			visualId.debugString(builder, "visual_id");

		// When verifyEnum yields no constant for killId, the raw value is written as an XID
		// instead of an enum name.
		KillAction ka = Enumerations.verifyEnum(KillAction.class, killId);
		if (ka == null)
			builder.description("kill_id", new XID(killId).toString());
		else
			builder.enumeration("kill_id", ka);
	}
}
