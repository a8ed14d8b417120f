package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public class LISTofKEYSYM extends BaseDataForRequest {

	/*
	* Data values sent by the X11 Client are NOT TYPED CORRECTLY by X11 definitions. They are raw numeric values.
	* Furthermore, it allows for values that are NOT part of the definitions. So, here we take the actual values
	* as a simple array of integers, and then Validate it to ensure that it is correct within the X11 definitions.
	*/
	@NotNull
	private final KeySym[] symbols;


	public LISTofKEYSYM(final Request r, @NotNull final int[] keysyms) {
		super(r);
		final int nKeysyms = keysyms.length;
		symbols = new KeySym[nKeysyms];
		for (int i = 0; i < nKeysyms; ++i) {
			// Entries are wrapped as received, with no check; the top-bits rule is applied only in
			// validate(), so construction never fails on bad values.
			symbols[i] = new KeySym(XKeySym.get(keysyms[i]));
		}
	}


	/**
	 * Throws BadValue naming the first offending index. On success it returns the array this
	 * object holds, not a copy, so callers share it.
	 */
	@NotNull
	public KeySym[] validate() throws ErrorException {
		for (int i = 0; i < symbols.length; ++i) {
			// KEYSYM values use 29 out of 32 bits. The top three bits must be zero
			if (Base29BitData.isTop3BitsNotZero(symbols[i].getValue().value))
				throw new ErrorException("Top three bits of this KEYSYM[" + i + "] value must be zero",
						ErrorCode.BadValue, symbols[i].getValue().value);
		}
		return symbols;
	}
}
