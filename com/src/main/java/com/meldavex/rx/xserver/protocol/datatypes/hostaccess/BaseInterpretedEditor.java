package com.meldavex.rx.xserver.protocol.datatypes.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;

/**
 * Abstract base class for Interpreted editors.
 */
public abstract class BaseInterpretedEditor extends BaseHostEditor {

	/**
	 * As built by HostEditorFactory, this is the ASCII text after the first zero byte of the
	 * address, and it may be empty.
	 */
	protected final String value;

	/**
	 * Construct an Interpreted Editor from the raw host and the value portion of its address.
	 */
	public BaseInterpretedEditor(RawHOST raw, String value) {
		super(raw);
		this.value = value;
	}
}
