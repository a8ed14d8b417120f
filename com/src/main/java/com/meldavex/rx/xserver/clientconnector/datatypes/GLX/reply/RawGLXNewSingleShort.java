/*
 * Holds a GLX reply body carrying either one unsigned 16-bit value or an array of n of them, with
 * the wire layout set by the field annotations. When n is 1, the value follows n directly;
 * otherwise sixteen pad bytes come before the array. debugString prints the selected field, and
 * equals and hashCode combine n, param and params.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGLXNewSingleShort implements Serializable
{
	/**
	 * Static constants like this carry no instance data; they only mark pad positions for the
	 * annotation layout.
	 */
	@PAD32
	private static final int pad0 = 0;

	@CARD32
	public final int n;

	/**
	 * The value is stored in an int, which holds the full CARD16 range of 0 to 65535 without going
	 * negative.
	 */
	@IF( "that.n == 1" )
	@CARD16
	public final int param;
	/**
	 * Two value bytes plus 14 pad bytes give 16, the same as the eight 16-bit pad units of pad2.
	 */
	@IF( "that.n == 1" )
	@PAD8( 14 )
	private static final int pad1 = 0;

	@IF( "that.n != 1" )
	@PAD16( 8 )
	private static final int pad2 = 0;
	/**
	 * The elements are Java shorts, so wire values of 32768 and above appear negative when read
	 * from this array.
	 */
	@IF( "that.n != 1" )
	@OBJECT_ARRAY( value = "that.n", rawType = WireTypeEnum.CARD16 )
	public final short[] params;

	public RawGLXNewSingleShort( int n, int param, short[] params )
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

		RawGLXNewSingleShort that = (RawGLXNewSingleShort)o;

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
		// param is already an int holding the unsigned value, so it adds to the hash directly with
		// no sign extension.
		result = 31 * result + param;
		result = 31 * result + (params != null ? Arrays.hashCode( params ) : 0);
		return result;
	}

	private static void reportNullArgument( final int i )
	{
		IllegalArgumentException exception = new IllegalArgumentException( String.format( "Argument for @NotNull parameter '%s' of %s.%s must not be null", "t", "com/meldavex/rx/xserver/clientconnector/datatypes/GLX/reply/RawGLXNewSingleShort", "debugString" ) );
		//noinspection ConstantConditions,ThrowableResultOfMethodCallIgnored
		throw exception;
	}
}
