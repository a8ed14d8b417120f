package com.meldavex.rx.xserver.protocol.datatypes.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IHost;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IPv4Host;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

/**
 * Editor for a FamilyInternet (IPv4) host.
 */
public class IPv4FamilyEditor extends BaseHostEditor {

	/** Length of IPv4 address in bytes. */
	public static final int IPV4_ADDR_LEN = 4;

	public IPv4FamilyEditor(RawHOST raw) {
		super(raw);
	}

	/**
	 * Checks the address length and converts the RawHOST into an IPv4 host.
	 */
	@NotNull
	@Override
	public IHost validate() throws ErrorException {

		// The declared addrLen is checked, not the address array itself. A 16-byte address under
		// family Internet is rejected with BadValue carrying that length.
		if (raw.addrLen != IPV4_ADDR_LEN) {
			throw new ErrorException("IPv4 address length must be " + IPV4_ADDR_LEN + " bytes",
					ErrorCode.BadValue,
					raw.addrLen);
		}

		return new IPv4Host(raw);
	}
}
