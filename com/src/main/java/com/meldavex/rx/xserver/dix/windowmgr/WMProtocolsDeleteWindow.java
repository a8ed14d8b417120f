/*
 * Holds an int-array property payload whose first element is labelled WM_DELETE_WINDOW and whose
 * second is a timestamp, with any further elements printed as atoms.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.IPropertyTypeDebugger;

import org.jetbrains.annotations.Nullable;

public class WMProtocolsDeleteWindow implements IPropertyTypeDebugger
{
	public static final int NUM_PROP_ELEMENTS = 2;

	private final int[] rawData;

	public WMProtocolsDeleteWindow( @Nullable Object data )
	{
		final int[] givenData = (int[])data;
		assert givenData != null;
		// Pads to at least two elements with zeros but keeps longer arrays whole, so index 1
		// always exists.
		rawData = PropertyUtil.validateIntData( givenData, Math.max( givenData.length, NUM_PROP_ELEMENTS ) );
	}

	public long getServerTime()
	{
		// Masks to read the 32-bit value unsigned, e.g. -1 gives 4294967295.
		return rawData[1] & 0xFFFFFFFFL;
	}

	@Override
	public void debug( final ProtocolDebugBuilder builder, final String label )
	{
		builder.description( label, "(" + rawData.length + ")" );

		builder.description( "atom[0]", "WM_DELETE_WINDOW" );
		builder.decimal( "Timestamp", getServerTime() );

		for( int i = NUM_PROP_ELEMENTS; i < rawData.length; i++ )
		{
			new RawATOM( rawData[i] ).debugString( builder, "atom[" + i + "]" );
		}
	}
}
