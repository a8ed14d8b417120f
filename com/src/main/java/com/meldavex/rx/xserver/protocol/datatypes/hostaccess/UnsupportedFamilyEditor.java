/*
 * build returns this for a known family other than ServerInterpreted, Internet or InternetV6, or a
 * ServerInterpreted type other than HOSTNAME or IPV6.
 */
package com.meldavex.rx.xserver.protocol.datatypes.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IHost;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

/**
 * Family or type which is known, but not supported.
 */
public class UnsupportedFamilyEditor extends BaseHostEditor {

	public UnsupportedFamilyEditor(RawHOST raw) {
		super(raw);
	}

	@NotNull
	@Override
	public IHost validate() throws ErrorException {
		// BadImplementation, not BadValue, marks the entry as known but unhandled here, and no bad
		// value is attached.
		throw new ErrorException("Unsupported protocol type", ErrorCode.BadImplementation);
	}
}
