package com.meldavex.rx.xserver.protocol.datatypes.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;

/**
 * Base HOST Editor -- used as base for the {@link IHostEditor} implementations.
 */
public abstract class BaseHostEditor implements IHostEditor {

	/**
	 * Each subclass's validate() reads the family and length from this, or passes it on to the
	 * host it builds.
	 */
	protected final RawHOST raw;

	/**
	 * Construct an editor from a RawHOST structure.
	 */
	public BaseHostEditor(RawHOST raw) {
		this.raw = raw;
	}
}
