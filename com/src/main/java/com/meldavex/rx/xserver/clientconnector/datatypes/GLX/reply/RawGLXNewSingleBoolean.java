/*
 * Holds a GLX reply body whose result is either one boolean byte or an array of n bytes, with the
 * wire layout set by the field annotations. After four pad bytes and the count n, the layout
 * branches on n. A count of exactly 1 takes a single byte, and any other count takes sixteen pad
 * bytes and then the array. debugString prints the same branch, and equals and hashCode cover n,
 * param and params together.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGLXNewSingleBoolean implements Serializable
{
	/**
	 * Static constants like this carry no instance data; they only mark pad positions for the
	 * annotation layout.
	 */
	@PAD32
	private static final int pad0 = 0;

	/**
	 * The CARD32 count is held in a signed int, so counts above 2147483647 appear negative.
	 */
	@CARD32
	public final int n;

	/**
	 * Either branch fills 16 bytes after n: one byte plus 15 pad bytes here, or the 16 pad bytes
	 * of pad2 in the array branch.
	 */
	@IF( "that.n == 1" )
	@CARD8
	public final byte param;
	@IF( "that.n == 1" )
	@PAD8( 15 )
	private static final int pad1 = 0;

	@IF( "that.n != 1" )
	@PAD8( 16 )
	private static final int pad2 = 0;
	@IF( "that.n != 1" )
	@OBJECT_ARRAY( value = "that.n", pad = true, rawType = WireTypeEnum.CARD8 )
	public final byte[] params;

	public RawGLXNewSingleBoolean( int n, byte param, byte[] params )
	{
		this.n = n;
		this.param = param;
		this.params = params;
	}


	public void debugString( @NotNull ProtocolDebugBuilder t )
	{
		//noinspection ConstantConditions
		if( t == null )
		{
			reportNullArgument( 0 );
		}
		if( n == 1 )
		{
			// Any non-zero byte prints as true.
			t.tboolean( "param", param != 0 );
		}
		else
		{
			t.array( "params", params );
		}
	}

	@Override
	public boolean equals( @Nullable Object o )
	{
		if( this == o )
		{
			return true;
		}
		if( o == null || getClass() != o.getClass() )
		{
			return false;
		}

		RawGLXNewSingleBoolean that = (RawGLXNewSingleBoolean)o;

		if( n != that.n )
		{
			return false;
		}
		if( param != that.param )
		{
			return false;
		}
		if( !Arrays.equals( params, that.params ) )
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = n;
		// The cast sign-extends the byte, so a byte of -1 adds -1 to the hash, not 255.
		result = 31 * result + (int)param;
		result = 31 * result + (params != null ? Arrays.hashCode( params ) : 0);
		return result;
	}

	/**
	 * Always throws an IllegalArgumentException naming parameter t of debugString, whatever index
	 * is passed.
	 */
	private static void reportNullArgument( final int i )
	{
		IllegalArgumentException exception = new IllegalArgumentException( String.format( "Argument for @NotNull parameter '%s' of %s.%s must not be null", "t", "com/meldavex/rx/xserver/clientconnector/datatypes/GLX/reply/RawGLXNewSingleBoolean", "debugString" ) );
		//noinspection ConstantConditions,ThrowableResultOfMethodCallIgnored
		throw exception;
	}
}
