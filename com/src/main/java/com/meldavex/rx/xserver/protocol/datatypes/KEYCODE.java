/*
 * Wraps the raw CARD8 key code from a client request and turns it into a KeyCode on validation.
 * When the caller marks the field optional, a zero value counts as "no key", and validate()
 * returns null. Otherwise it builds a KeyCode and turns the IllegalStateException for an
 * out-of-range code into a BadValue error.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Think of this as an "Optional" KeyCode
 */

public class KEYCODE extends BaseDataForRequest {

	private final int value;				// CARD8
	private final boolean optionValued;


	public KEYCODE(final Request r, @NotNull final RawKEYCODE rr, final Optional o) {
		super(r);
		value = rr.getValue();
		// Only zero counts as absent; a nonzero value in an optional field is still range-checked.
		optionValued = (o == Optional.ISOPTIONAL) && (value == 0);
	}


	public int getValue() {
		return value;
	}


	@Nullable
	public KeyCode validate() throws ErrorException {
		KeyCode result = null;
		if (!optionValued) {
			try {
				result = new KeyCode(value);
			} catch (final IllegalStateException e) {
				throw new ErrorException("This key code is not in the valid KeyCode range for this server", ErrorCode.BadValue, value);
			}
		}
		return result;
	}
}
