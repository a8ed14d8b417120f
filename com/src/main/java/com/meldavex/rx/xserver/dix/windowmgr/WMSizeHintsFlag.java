package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.xserver.dix.structures.Mask;

public enum WMSizeHintsFlag
{
	/**
	 * user specified x, y
	 */
	UserPosition,

	/**
	 * user specified width, height
	 */
	UserSize,

	/**
	 * program specified position
	 */
	PPosition,

	/**
	 * program specified size
	 */
	PSize,

	/**
	 * program specified minimum size
	 */
	PMinSize,

	/**
	 * program specified maximum size
	 */
	PMaxSize,

	/**
	 * program specified resize increments
	 */
	PResizeIncrement,

	/**
	 * program specified min and max aspect ratios
	 */
	PAspectRatios,

	/**
	 * program specified base size
	 */
	PBaseSize,

	/**
	 * program specified window gravity
	 */
	PWinGravity;

	/**
	 * The mask width follows the constant count, so a new constant widens VALID_BITS.
	 */
	@SuppressWarnings( "StaticVariableMayNotBeInitialized" )
	public static final int VALID_BITS = Mask.nBits( WMSizeHintsFlag.values().length );


	/**
	 * Returns the mask associated with this enum value
	 *
	 * @return the mask associated with this enum value
	 */
	public int getMask()
	{
		// Constant order is the bit order. For example, UserPosition gives 0x1 and PWinGravity,
		// ordinal 9, gives 0x200.
		return 1 << ordinal();
	}
}
