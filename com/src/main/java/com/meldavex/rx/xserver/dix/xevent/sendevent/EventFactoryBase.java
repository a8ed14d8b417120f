package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.structures.ColormapID;
import com.meldavex.rx.xserver.dix.structures.DrawableID;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.WindowID;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * INTERNAL - DO NOT USE - SUBJECT TO CHANGE - NOT FOR EXTERNAL USE
 * 
 * 
 * Base class for factories that create events
 * 
 * 
 */
public abstract class EventFactoryBase implements IEventFactory
{

	/**
	 * Get unsigned CARD8 value from buffer
	 */
	public static int getCARD8(final ByteBuffer buffer)
	{
		int rawVal;
		
		// The mask removes Java's sign extension, so a byte of 0xFF yields 255, not -1.
		rawVal = (buffer.get() & Mask.BYTE_MASK);
		
		return (rawVal);
	}

	/**
	 * Get unsigned CARD16 value from buffer
	 */
	public static int getCARD16(final ByteBuffer buffer)
	{
		int rawVal;
		
		rawVal = (buffer.getShort() & Mask.SHORT_MASK);
		
		return (rawVal);
	}

	/**
	 * Get unsigned CARD32 value from buffer
	 */
	public static long getCARD32(final ByteBuffer buffer)
	{
		long rawVal;
		
		// A long keeps values above 0x7FFFFFFF positive: 0xFFFFFFFF gives 4294967295.
		rawVal = (buffer.getInt() & 0xffffffffL);
		
		return (rawVal);
	}

	/**
	 * Get drawable
	 */
	public static XID getDRAWABLE(final ByteBuffer buffer)
	{
		XID xID;

		// The ID is narrowed back to int, so an ID with the top bit set becomes negative but keeps
		// its bits.
		xID = new DrawableID((int)getCARD32(buffer));

		return (xID);
	}

	
	/**
	 * Get window ID
	 */
	public static XID getWINDOW(final ByteBuffer buffer)
	{
		XID xID;

		xID = new WindowID((int)getCARD32(buffer));

		return (xID);
	}

	/**
	 * Get ColormapID
	 */
	public static XID getCOLORMAP(final ByteBuffer buffer)
	{
		XID xID;

		xID = new ColormapID((int)getCARD32(buffer));

		return (xID);
	}
	
	public static boolean getBOOL(@NotNull final ByteBuffer buffer)
	{
		return ((buffer.get() != 0));
	}
	
	
	/**
	 * Any two instances of the same concrete class are equal.
	 */
	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o)
		{
			return true;
		}
		return (o != null && (getClass() == o.getClass()));
	}

	/**
	 * The constant hash stays consistent with equals, which compares only the class.
	 */
	@Override
	public int hashCode()
	{
		return (0);
	}

}
