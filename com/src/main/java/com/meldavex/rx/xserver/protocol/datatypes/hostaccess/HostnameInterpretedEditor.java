/*
 * Turns a ServerInterpreted hostname entry into a HostnameInterpretedHost. Unlike the IPv6
 * interpreted editor, validate adds no length or format check and passes raw and value straight
 * on.
 */
package com.meldavex.rx.xserver.protocol.datatypes.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.structures.hostaccess.HostnameInterpretedHost;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IHost;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

/**
 * Editor for a Hostname ServerInterpreted host.
 */
public class HostnameInterpretedEditor extends BaseInterpretedEditor {

	/**
	 * value is the ASCII text after the name's first zero byte, e.g. "hostname\0abc" gives "abc";
	 * it is empty if no terminator exists.
	 */
	public HostnameInterpretedEditor(RawHOST raw, String value) {
		super(raw, value);
	}

	@NotNull
	@Override
	public IHost validate() throws ErrorException {
		return new HostnameInterpretedHost(raw, value);
	}
}
