package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.replay.aversion2.playback.IPlaybackContext;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.PixmapID;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.IPropertyTypeDebugger;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The WM_HINTS property is of type WM_HINTS and format 32. The property is a collection of
 * flags defining the hints that applications can pass to the window manager by means of properties.
 * <p/>
 * It contains the following members:
 * <p/>
 * typedef struct {
 * long flags;     // marks which fields in this structure are defined
 * Bool input;     // does this application rely on the window manager to get keyboard input?
 * int initial_state;  // see below
 * Pixmap icon_pixmap; // pixmap to be used as icon
 * Window icon_window; // window to be used as icon
 * int icon_x, icon_y; // initial position of icon
 * Pixmap icon_mask;   // pixmap to be used as mask for icon_pixmap
 * XID window_group;   // id of related window group
 * // this structure may be extended in the future
 * } XWMHints;
 */
public class WMHints implements IPropertyTypeDebugger
{
	/**
	 * There is one 32-bit word per XWMHints member, in struct order.
	 */
	public static final int NUM_PROP_ELEMENTS = 9;

	@NotNull
	private final Mask rawFlags;
	private final int rawWMKeyboardInput;
	private final int rawInitialState;
	@NotNull
	private final RawPIXMAP rawIconPixmap;
	@NotNull
	private final RawWINDOW rawIconWindow;
	private final int rawIconX;
	private final int rawIconY;
	@NotNull
	private final RawPIXMAP rawIconMask;
	@NotNull
	private final RawWINDOW rawWindowGroup;

	private final EnumSet<WMHintsFlag> flags;
	private final boolean isWMKeyboardInput;
	@NotNull
	private final WMStateState initialState;
	@NotNull
	private final PixmapID iconPixmap;
	@NotNull
	private final PixmapID iconMask;
	@NotNull
	private final XID windowGroup;


	public WMHints()
	{
		this( null );
	}

	public WMHints( @Nullable Object data )
	{
		// Non-int[] data throws ClassCastException. Null or short data is padded with zeros, so
		// missing members read as 0. Longer data is cut to nine words.
		final int[] tempData = PropertyUtil.validateIntData( (int[])data, NUM_PROP_ELEMENTS );

		rawFlags = new Mask( tempData[0] );
		rawWMKeyboardInput = tempData[1];
		rawInitialState = tempData[2];
		rawIconPixmap = new RawPIXMAP( tempData[3] );
		rawIconWindow = new RawWINDOW( tempData[4] );
		rawIconX = tempData[5];
		rawIconY = tempData[6];
		rawIconMask = new RawPIXMAP( tempData[7] );
		rawWindowGroup = new RawWINDOW( tempData[8] );

		// Bits above the seven defined flags are dropped from flags. They are kept in rawFlags, so
		// debug and translate still carry them.
		flags = Enumerations.toEnumSet( WMHintsFlag.class, WMHintsFlag.VALID_BITS & rawFlags.get() );

		// Any non-zero word counts as true, whether or not InputHint is set.
		isWMKeyboardInput = rawWMKeyboardInput != 0;

		WMStateState tempState = Enumerations.verifyEnum( WMStateState.class, rawInitialState );
		// An unknown initial_state maps to Undefined instead of null, which keeps getInitialState
		// non-null.
		initialState = (tempState == null ? WMStateState.Undefined : tempState);
		// These typed IDs are built whatever the flags say. Callers should check getFlags before
		// relying on them.
		iconPixmap = new PixmapID( rawIconPixmap.xid );
		iconMask = new PixmapID( rawIconMask.xid );
		windowGroup = new XID( rawWindowGroup.xid );
	}

	public EnumSet<WMHintsFlag> getFlags()
	{
		return flags;
	}

	@NotNull
	public PixmapID getIconMask()
	{
		@NotNull PixmapID iconMask1 = iconMask;
		return iconMask1;
	}

	@NotNull
	public PixmapID getIconPixmap()
	{
		@NotNull PixmapID iconPixmap1 = iconPixmap;
		return iconPixmap1;
	}

	@NotNull
	public WMStateState getInitialState()
	{
		@NotNull WMStateState initialState1 = initialState;
		return initialState1;
	}

	@NotNull
	public XID getWindowGroup()
	{
		@NotNull XID windowGroup1 = windowGroup;
		return windowGroup1;
	}

	@Override
	public void debug( @NotNull final ProtocolDebugBuilder builder, final String label )
	{
		builder.description( String.format( "%s %s", "WM_HINTS", label ), "" );
		PropertyUtil.debugMask( rawFlags, builder, WMHintsFlag.class, "flags" );

		// Each member is printed only when its flag bit is set, since an unset member carries no
		// meaning.
		if( rawFlags.isBitSet( WMHintsFlag.InputHint ) )
		{
			builder.enumeration( "WM sets input focus", rawWMKeyboardInput, XBoolean.class );
		}
		if( rawFlags.isBitSet( WMHintsFlag.StateHint ) )
		{
			builder.enumeration( "initial_state", rawInitialState, WMStateState.class );
		}

		if( rawFlags.isBitSet( WMHintsFlag.IconPixmapHint ) )
		{
			rawIconPixmap.debugString( builder, "icon_pixmap" );
		}
		if( rawFlags.isBitSet( WMHintsFlag.IconWindowHint ) )
		{
			rawIconWindow.debugString( builder, "icon_window" );
		}
		if( rawFlags.isBitSet( WMHintsFlag.IconPositionHint ) )
		{
			builder.decimal( "icon_x", rawIconX );
			builder.decimal( "icon_y", rawIconY );
		}
		if( rawFlags.isBitSet( WMHintsFlag.IconMaskHint ) )
		{
			rawIconMask.debugString( builder, "icon_mask" );
		}
		if( rawFlags.isBitSet( WMHintsFlag.WindowGroupHint ) )
		{
			rawWindowGroup.debugString( builder, "window_group" );
		}
	}

	public boolean isWMKeyboardInput()
	{
		return isWMKeyboardInput;
	}

	/**
	 * Slots match the constructor's order. Flags, including unknown bits, and plain numbers pass
	 * through unchanged. Only the four XID slots are mapped for the given client.
	 */
	public int[] translate( IPlaybackContext playbackContext, int clientIndex )
	{
		final int[] result = new int[NUM_PROP_ELEMENTS];
		result[0] = rawFlags.get();
		result[1] = rawWMKeyboardInput;
		result[2] = rawInitialState;
		result[3] = playbackContext.translateXID( rawIconPixmap.xid, clientIndex );
		result[4] = playbackContext.translateXID( rawIconWindow.xid, clientIndex );
		result[5] = rawIconX;
		result[6] = rawIconY;
		result[7] = playbackContext.translateXID( rawIconMask.xid, clientIndex );
		result[8] = playbackContext.translateXID( rawWindowGroup.xid, clientIndex );
		return result;
	}
}
