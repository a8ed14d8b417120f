package com.meldavex.rx.xserver.protocol.datatypes.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IHost;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IPv6InterpretedHost;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

/**
 * Constructs an access item for IPv6 ServerInterpreted values.
 */
public class IPv6InterpretedEditor extends BaseInterpretedEditor {

	/** Minimum length a name can be. */
	private static final int MIN_IPV6_NAME = 3;
	/** Maximum length a name can be. */
	private static final int MAX_IPV6_NAME = 45;

	public IPv6InterpretedEditor(RawHOST raw, String value) {
		super(raw, value);
	}

	/**
	 * Converts Server Interpreted host to an IPv6 host.  Notes on SI syntax:
	 * <li>Name is minimum 3, maximum 45 characters</li>
	 */
	@NotNull
	@Override
	public IHost validate() throws ErrorException {

		// Both bounds are inclusive: 3 to 45 characters pass, so "::1" is the shortest accepted.
		// Only the length is checked here and the contents are not parsed. The error value is the
		// length, not the string.
		if (value.length() < MIN_IPV6_NAME || value.length() > MAX_IPV6_NAME) {
			throw new ErrorException(
					"Invalid IPv6 host string",
					ErrorCode.BadValue,
					value.length());
		}

		return new IPv6InterpretedHost(raw, value);
	}
}
