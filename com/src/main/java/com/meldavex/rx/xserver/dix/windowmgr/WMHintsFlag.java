package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.xserver.dix.structures.Mask;

public enum WMHintsFlag
{
	/**
	 * if set, the input member is meaningful
	 */
	InputHint,

	/**
	 * if set, the initial_state member is meaningful
	 */
	StateHint,

	/**
	 * if set, the icon_pixmap member is meaningful
	 */
	IconPixmapHint,

	/**
	 * if set, the icon_window member is meaningful
	 */
	IconWindowHint,

	/**
	 * if set, the icon_x and icon_y members are meaningful
	 */
	IconPositionHint,

	/**
	 * if set, the icon_mask member is meaningful
	 */
	IconMaskHint,

	/**
	 * if set, the window_group member is meaningful
	 */
	WindowGroupHint;

	/**
	 * The mask width follows the number of constants, so adding one widens VALID_BITS
	 * automatically.
	 */
	@SuppressWarnings( "StaticVariableMayNotBeInitialized" )
	public static final int VALID_BITS = Mask.nBits( WMHintsFlag.values().length );


	/**
	 * Returns the mask associated with this enum value
	 *
	 * @return the mask associated with this enum value
	 */
	public int getMask()
	{
		// Constant order defines the wire bit. For example, StateHint is ordinal 1, giving 0x2,
		// and WindowGroupHint gives 0x40.
		return 1 << ordinal();
	}
}
