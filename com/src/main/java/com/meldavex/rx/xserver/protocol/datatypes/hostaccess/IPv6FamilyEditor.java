package com.meldavex.rx.xserver.protocol.datatypes.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IHost;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IPv6Host;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

/**
 * Editor for a FamilyInternetV6 (IPv6) host.
 */
public class IPv6FamilyEditor extends BaseHostEditor {

	/** Length of an IPv6 address in bytes. */
	public static final int IPV6_ADDR_LEN = 16;

	public IPv6FamilyEditor(RawHOST raw) {
		super(raw);
	}

	/**
	 * Convert an IPv6 RawHOST into an IPv6 host.
	 */
	@NotNull
	@Override
	public IHost validate() throws ErrorException {

		// Any length but 16, including 4 or 0, raises BadValue with the offending addrLen as the
		// error value. The address bytes are not inspected here.
		if (raw.addrLen != IPV6_ADDR_LEN) {
			throw new ErrorException("IPv6 address length must be " + IPV6_ADDR_LEN + " bytes",
					ErrorCode.BadValue,
					raw.addrLen);
		}

		return new IPv6Host(raw);
	}
}
