package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PropertyUtil
{
	/**
	 * Many properties send an array of ints. This returns the given array if it already has the target
	 * length, otherwise a new array of the target length holding as much of the given data as fits.
	 * <p/>
	 * Data will always be the correct size; elements not covered by the given data are 0.
	 */
	public static
	@NotNull
	int[] validateIntData( @Nullable final int[] data, final int nElements )
	{
		int[] tempData;

		// When the length already matches, the caller's array itself is returned, not a copy.
		// Later writes through either reference are shared.
		if( data != null && data.length == nElements )
		{
			tempData = data;
		}
		else
		{
			tempData = new int[nElements];
			if( data != null )
			{
				//we have data, but it's not the right length, so we need to construct and pad out.
				System.arraycopy( data, 0, tempData, 0, Math.min( data.length, nElements ) );
			}
		}
		return tempData;
	}

	public static <E extends Enum<E>> void debugMask( Mask mask, ProtocolDebugBuilder t, Class<E> eClass, String label )
	{
		t.enumSet( label, mask.get(), eClass );
	}

	//NB: this creates an EnumSet based on unknown data from an inter-process system, and therefore relies on
	//the enums defined for interpreting that data being correct. elementType is assumed to define, as value 0,
	//an enum value conventionally called 'All' that inverts the meaning of the other values.
	public static <T extends Enum<T>> Set<T> getNormalizedEnumSet( Class<T> elementType, Set<T> abnormalSet )
	{
		Set<T> result;
		T allValue = Enumerations.verifyEnum( elementType, 0 );
		assert allValue != null && allValue.toString()
												.equals( "All" );
		// With All present, the meaning inverts. For example, {All, X} becomes every constant
		// except All and X, so All itself never survives.
		if( abnormalSet.contains( allValue ) )
		{
			result = EnumSet.allOf( elementType );
			result.removeAll( abnormalSet );
		}
		else
		{
			result = Enumerations.copyOf( abnormalSet, elementType );
		}
		return result;
	}

	/**
	 * The length is counted in elements, not bytes. Null and any other type give 0.
	 */
	public static int getDataLength( @Nullable Serializable data )
	{
		int result;
		if( data == null )
		{
			result = 0;
		}
		else if( data instanceof int[] )
		{
			result = ((int[])data).length;
		}
		else if( data instanceof short[] )
		{
			result = ((short[])data).length;
		}
		else if( data instanceof byte[] )
		{
			result = ((byte[])data).length;
		}
		else
		{
			result = 0;
		}
		return result;
	}

	private PropertyUtil()
	{
	}
}
