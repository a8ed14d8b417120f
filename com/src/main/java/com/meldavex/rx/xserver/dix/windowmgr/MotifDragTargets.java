/*
 * Decodes a Motif drag-targets property from raw bytes into a header plus an array of atom lists,
 * and prints them through the protocol debug builder. The constructor reads the header first,
 * which also positions the shared buffer, then reads the lists; debug only reads the resulting
 * final fields. Parsing never throws: any failure is logged and the fields keep what was built up
 * to that point.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.IPropertyTypeDebugger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  _MOTIF_DRAG_TARGETS String (propertyFormat=8)
 *  _MOTIF_DRAG_TARGETS is contained in an MotifDragReceiverInfoStruct along with a MotifTargetsStructList.
 */
public class MotifDragTargets implements IPropertyTypeDebugger
{
	public static final Logger LOGGER = LogManager.getLogger();

	private  final static MotifDragTargetList[] EMPTY_LIST_OF_LISTS = new MotifDragTargetList[0];

	private final MotifDragHeader header;
	private final MotifDragTargetList[] lists;


	public MotifDragTargets( byte[] data )
	{
		MotifDragHeader tempHeader = null;
		MotifDragTargetList[] tempLists = EMPTY_LIST_OF_LISTS;
		try
		{
			// The header read supplies nElements and leaves the buffer at the first list, so it
			// must come before the loop.
			XByteBuffer buffer = MotifDragHeader.buildBuffer( data );
			tempHeader = MotifDragHeader.build( buffer );

			tempLists = new MotifDragTargetList[tempHeader.nElements];
			for( int i = 0; i < tempHeader.nElements;i++ )
			{
				// Each list is a CARD16 count followed by that many CARD32 atom ids, e.g. count 2
				// then two 4-byte atoms.
				final int nTargets = buffer.getCARD16();
				Integer[] atoms = new Integer[nTargets];
				for( int j = 0; j < nTargets; j++ )
				{
					atoms[j] = buffer.getCARD32asInt();
				}
				tempLists[i] = new MotifDragTargetList( nTargets, atoms );
			}

		}
		catch( Exception e )
		{
			LOGGER.warn( "Invalid _MOTIF_DRAG_TARGETS data", e );
		}
		finally
		{
			// Runs on both paths so the final fields are always assigned; a missing header becomes
			// one built from all zeros.
			header = tempHeader != null ? tempHeader : new MotifDragHeader( 0,0,0,0 );
			lists = tempLists;
		}
	}

	@Override
	public void debug( final ProtocolDebugBuilder builder, final String label )
	{
		header.debug( builder, "N lists" );

		builder.iteration( "target Lists", lists, new IArrayElementDebug()
		{
			@Override
			public void debugElement( final int i, final Object o )
			{
				MotifDragTargetList targetList = (MotifDragTargetList)o;
				builder.description( "list " + i, "" );

				// The count is shown only when it disagrees with the array length, which the
				// constructor here always makes equal.
				if( targetList.nTargets != targetList.targetAtoms.length )
				{
					builder.decimal( "N targets", targetList.nTargets );
				}
				builder.iteration( "targets", targetList.targetAtoms, new IArrayElementDebug()
				{
					@Override
					public void debugElement( final int i, final Object o )
					{
						int atomID = (Integer)o;
						// Atom ids are turned into atoms through the builder context's atom
						// factory.
						builder.atom( "atom " + i, builder.getContext().atomFactory.getAtom( atomID ), atomID );
					}
				} );
			}
		} );
	}

	public static class MotifDragTargetList
	{
		public final int nTargets;
		public final Integer[] targetAtoms;

		public MotifDragTargetList( final int nTargets, final Integer[] targetAtoms )
		{
			this.nTargets = nTargets;
			this.targetAtoms = targetAtoms;
		}
	}
}
