package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class GRABMODE extends BaseDataForRequest {

	/*
	* Data values sent by the X11 Client are NOT TYPED CORRECTLY by X11 definitions. They are raw numeric values.
	* Furthermore, it allows for values that are NOT part of the definitions. So, here we take the actual value
	* as a simple integer, and then Validate it to ensure that it is correct within the X11 definitions.
	*/
	private final int value;


	public GRABMODE(Request r, @NotNull RawGRAB_MODE mode){
		super(r);
		value = mode.value;
	}


	/**
	 * Construction only copies the raw value, so bad client data never fails here; an out-of-range
	 * grab mode surfaces as an ErrorException from validate().
	 */
	@NotNull
	public GrabMode validate() throws ErrorException {
		return Request.verifyEnum(GrabMode.class, value, "Invalid grab mode");
	}
}
