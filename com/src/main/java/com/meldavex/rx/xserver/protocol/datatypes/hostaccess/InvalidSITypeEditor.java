/*
 * build returns this for a ServerInterpreted entry whose type name, the text before the first zero
 * byte, ProtocolFamilyInterpreted.validate rejects; validate always throws.
 */
package com.meldavex.rx.xserver.protocol.datatypes.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IHost;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

/**
 * Bogus Server Interpreted Type Editor; fails all uses.
 */
public class InvalidSITypeEditor extends BaseHostEditor {

	public InvalidSITypeEditor(RawHOST raw) {
		super(raw);
	}

	@NotNull
	@Override
	public IHost validate() throws ErrorException {
		// -1 is the bad value, so the rejected type name is not carried in the error; the message
		// repeats the family wording.
		throw new ErrorException("Invalid protocol family", ErrorCode.BadValue, -1);
	}
}
