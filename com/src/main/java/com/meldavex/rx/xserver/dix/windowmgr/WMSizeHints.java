/*
 * Unpacks a format-32 size-hints property into one field per struct member, exposes them through
 * getters, and prints them for protocol debugging. The constructor copies array slots in struct
 * order. Debug checks each member's flag bit in the raw mask and prints only the members whose bit
 * is set. getFlags offers the same mask as an enum set, limited by VALID_BITS.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.window.Gravity;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.IPropertyTypeDebugger;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The WM_SIZE_HINTS (WM_ZOOM_HINTS for old clients) property is of type WM_SIZE_HINTS and format 32.
 * <p/>
 * typedef struct
 * {
 * long flags;      The marks which fields in this structure are defined
 * int x, y;        Obsolete
 * int width, height;   Obsolete
 * int min_width, min_height;
 * int max_width, max_height;
 * int width_inc, height_inc;
 * struct
 * {
 * int x;   numerator
 * int y;   denominator
 * } min_aspect, max_aspect;
 * int base_width, base_height;
 * int win_gravity;
 * // this structure may be extended in the future
 * } XSizeHints;
 * <p/>
 */
public class WMSizeHints implements IPropertyTypeDebugger
{
	/**
	 * Full length: flags plus seventeen ints; input data is padded or cut to this size.
	 */
	public static final int NUM_PROP_ELEMENTS = 18;
	public static final int NUM_OLD_PROP_ELEMENTS = 15;

	@NotNull
	private final Mask rawFlags;
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final int minWidth;
	private final int minHeight;
	private final int maxWidth;
	private final int maxHeight;
	private final int widthIncrement;
	private final int heightIncrement;
	private final int minAspectNumerator;
	private final int minAspectDenominator;
	private final int maxAspectNumerator;
	private final int maxAspectDenominator;
	private final int baseWidth;
	private final int baseHeight;
	private final int winGravity;
	private final EnumSet<WMSizeHintsFlag> flags;


	/**
	 * Builds hints from no data, so every numeric field is 0.
	 */
	public WMSizeHints()
	{
		this( null );
	}


	public WMSizeHints( @Nullable Object data )
	{
		// Data must be an int array or null. Shorter input, e.g. 15 elements, leaves baseWidth,
		// baseHeight and winGravity at 0, and elements beyond 18 are dropped.
		final int[] tempData = PropertyUtil.validateIntData( (int[])data, NUM_PROP_ELEMENTS );

		rawFlags = new Mask( tempData[0] );
		x = tempData[1];
		y = tempData[2];
		width = tempData[3];
		height = tempData[4];
		minWidth = tempData[5];
		minHeight = tempData[6];
		maxWidth = tempData[7];
		maxHeight = tempData[8];
		widthIncrement = tempData[9];
		heightIncrement = tempData[10];
		minAspectNumerator = tempData[11];
		minAspectDenominator = tempData[12];
		maxAspectNumerator = tempData[13];
		maxAspectDenominator = tempData[14];
		baseWidth = tempData[15];
		baseHeight = tempData[16];
		winGravity = tempData[17];

		// Masks the raw flags with VALID_BITS, which is derived from the number of flag constants,
		// before turning them into enum values. rawFlags keeps the unmasked value for debug.
		flags = Enumerations.toEnumSet( WMSizeHintsFlag.class, WMSizeHintsFlag.VALID_BITS & tempData[0] );
	}

	public int getBaseHeight()
	{
		return baseHeight;
	}

	public int getBaseWidth()
	{
		return baseWidth;
	}

	public EnumSet<WMSizeHintsFlag> getFlags()
	{
		return flags;
	}

	public int getHeight()
	{
		return height;
	}

	public int getHeightIncrement()
	{
		return heightIncrement;
	}

	public int getMaxHeight()
	{
		return maxHeight;
	}

	public int getMaxWidth()
	{
		return maxWidth;
	}

	public int getMinHeight()
	{
		return minHeight;
	}

	public int getMinWidth()
	{
		return minWidth;
	}

	public int getWidth()
	{
		return width;
	}

	public int getWidthIncrement()
	{
		return widthIncrement;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	@Override
	public void debug( @NotNull final ProtocolDebugBuilder builder, final String label )
	{
		builder.description( String.format( "%s %s", "WM_SIZE_HINTS", label ), "" );
		PropertyUtil.debugMask( rawFlags, builder, WMSizeHintsFlag.class, "flags" );

		// User and program position share the same x and y slots, so either flag prints them; the
		// same holds for the size check below.
		if( rawFlags.isBitSet( WMSizeHintsFlag.UserPosition ) || rawFlags.isBitSet( WMSizeHintsFlag.PPosition ) )
		{
			builder.decimal( "x", x );
			builder.decimal( "y", y );
		}

		if( rawFlags.isBitSet( WMSizeHintsFlag.UserSize ) || rawFlags.isBitSet( WMSizeHintsFlag.PSize ) )
		{
			builder.decimal( "width", width );
			builder.decimal( "height", height );
		}

		if( rawFlags.isBitSet( WMSizeHintsFlag.PMinSize ) )
		{
			builder.decimal( "min_width", minWidth );
			builder.decimal( "min_height", minHeight );
		}
		if( rawFlags.isBitSet( WMSizeHintsFlag.PMaxSize ) )
		{
			builder.decimal( "max_width", maxWidth );
			builder.decimal( "max_height", maxHeight );
		}

		if( rawFlags.isBitSet( WMSizeHintsFlag.PResizeIncrement ) )
		{
			builder.decimal( "width_increment", widthIncrement );
			builder.decimal( "height_increment", heightIncrement );
		}

		if( rawFlags.isBitSet( WMSizeHintsFlag.PAspectRatios ) )
		{
			// Aspect ratios are printed as numerator/denominator text, e.g. 16/9, with no
			// division, so a zero denominator is shown as it is.
			builder.description( "min_aspect", minAspectNumerator + "/" + minAspectDenominator );
			builder.description( "max_aspect", maxAspectNumerator + "/" + maxAspectDenominator );
		}

		if( rawFlags.isBitSet( WMSizeHintsFlag.PBaseSize ) )
		{
			builder.decimal( "base_width", baseWidth );
			builder.decimal( "base_height", baseHeight );
		}

		if( rawFlags.isBitSet( WMSizeHintsFlag.PWinGravity ) )
		{
			// Passes the raw number rather than getWinGravity's result, so the builder receives
			// the value even when it matches no Gravity constant.
			builder.enumeration( "win_gravity", winGravity, Gravity.class );
		}
	}

	/**
	 * Returns null when winGravity matches no Gravity constant, so callers must check before use.
	 */
	@Nullable
	public Gravity getWinGravity()
	{
		return Enumerations.verifyEnum( Gravity.class, winGravity );
	}
}
