/*
 * HostEditorFactory.build returns this when ProtocolFamilyEnum.factory cannot map raw.family, so
 * the error is raised only when validate is called.
 */
package com.meldavex.rx.xserver.protocol.datatypes.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IHost;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

/**
 * Bogus Family Editor; fails all uses.
 */
public class InvalidFamilyEditor extends BaseHostEditor {

	public InvalidFamilyEditor(RawHOST raw) {
		super(raw);
	}

	@NotNull
	@Override
	public IHost validate() throws ErrorException {
		// raw.family is the error's bad value, so the reply carries the unrecognized family
		// number.
		throw new ErrorException("Invalid protocol family", ErrorCode.BadValue, raw.family);
	}
}
