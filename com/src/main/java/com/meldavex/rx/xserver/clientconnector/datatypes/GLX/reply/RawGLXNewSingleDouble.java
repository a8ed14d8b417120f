/*
 * Holds a GLX reply body carrying either one 64-bit float or an array of n of them, with the wire
 * layout set by the field annotations. The count n picks the branch. A value of 1 means a single
 * FLOAT64 right after n, and any other value means sixteen pad bytes and then n doubles.
 * debugString and the equality methods use the same fields.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGLXNewSingleDouble implements Serializable
{
	@PAD32
	private static final int pad0 = 0;

	@CARD32
	public final int n;

	@IF( "that.n == 1" )
	@FLOAT64
	public final double param;
	/**
	 * Eight bytes of value plus two 32-bit pad words make the same 16 bytes that pad2 takes in the
	 * array branch.
	 */
	@IF( "that.n == 1" )
	@PAD32( 2 )
	private static final int pad1 = 0;

	@IF( "that.n != 1" )
	@PAD32( 4 )
	private static final int pad2 = 0;
	@IF( "that.n != 1" )
	@OBJECT_ARRAY( value = "that.n", rawType = WireTypeEnum.FLOAT64 )
	public final double[] params;

	public RawGLXNewSingleDouble( int n, double param, double[] params )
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
			t.float64( "param", param );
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

		RawGLXNewSingleDouble that = (RawGLXNewSingleDouble)o;

		if( n != that.n )
		{
			return false;
		}
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
		if( Double.compare( param, that.param ) != 0 )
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
		int result;
		long temp;
		result = n;
		// Under ==, both 0.0 and -0.0 match +0.0d, so both hash to 0. This means objects that
		// equals tells apart may share a hash, which hashing allows.
		temp = param != +0.0d ? Double.doubleToLongBits( param ) : 0L;
		// Folds the 64-bit pattern to 32 bits by XOR of its high and low halves.
		result = 31 * result + (int)(temp ^ (temp >>> 32));
		result = 31 * result + (params != null ? Arrays.hashCode( params ) : 0);
		return result;
	}

	private static void reportNullArgument( final int i )
	{
		IllegalArgumentException exception = new IllegalArgumentException( String.format( "Argument for @NotNull parameter '%s' of %s.%s must not be null", "t", "com/meldavex/rx/xserver/clientconnector/datatypes/GLX/reply/RawGLXNewSingleDouble", "debugString" ) );
		//noinspection ConstantConditions,ThrowableResultOfMethodCallIgnored
		throw exception;
	}
}
