/*
 * Holds a GLX reply body carrying either one signed 32-bit integer or an array of n of them, with
 * the wire layout described by the field annotations. When n equals 1, the value comes right after
 * n. Any other n puts sixteen pad bytes first and then the array. debugString and the equality
 * methods read the same branch-specific fields.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGLXNewSingleInteger implements Serializable
{
	@PAD32
	private static final int pad0 = 0;

	/**
	 * The CARD32 count is held in a signed int, and its comparison with 1 in the IF expressions is
	 * what chooses the layout.
	 */
	@CARD32
	public final int n;

	@IF( "that.n == 1" )
	@INT32
	public final int param;
	/**
	 * Four value bytes plus three pad words total 16 bytes, the same as pad2 in the array branch.
	 */
	@IF( "that.n == 1" )
	@PAD32( 3 )
	private static final int pad1 = 0;

	@IF( "that.n != 1" )
	@PAD32( 4 )
	private static final int pad2 = 0;
	@IF( "that.n != 1" )
	@OBJECT_ARRAY( value = "that.n", rawType = WireTypeEnum.INT32 )
	public final int[] params;

	public RawGLXNewSingleInteger( int n, int param, int[] params )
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
			t.decimal( "param", param );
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

		RawGLXNewSingleInteger that = (RawGLXNewSingleInteger)o;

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
		// Multiplying by 31 may overflow int. Java wraps the result, and the hash only needs to
		// stay consistent with equals.
		result = 31 * result + param;
		result = 31 * result + (params != null ? Arrays.hashCode( params ) : 0);
		return result;
	}

	private static void reportNullArgument( final int i )
	{
		IllegalArgumentException exception = new IllegalArgumentException( String.format( "Argument for @NotNull parameter '%s' of %s.%s must not be null", "t", "com/meldavex/rx/xserver/clientconnector/datatypes/GLX/reply/RawGLXNewSingleInteger", "debugString" ) );
		//noinspection ConstantConditions,ThrowableResultOfMethodCallIgnored
		throw exception;
	}
}
