package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEVENT;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Event;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class SETofDEVICEEVENT extends BaseDataForRequest {

	/*
	* Data values sent by the X11 Client are NOT TYPED CORRECTLY by X11 definitions. They are raw numeric values.
	* Furthermore, it allows for values that are NOT part of the definitions. So, here we take the actual value
	* as a simple integer, and then Validate it to ensure that it is correct within the X11 definitions.
	*/
	protected final int value;


	/**
	 * Raw bits are stored unchecked. Any error comes only from validate(), so construction never
	 * fails on client data.
	 */
	public SETofDEVICEEVENT(final Request r, @NotNull final RawSETofEVENT rs) {
		super(r);
		value = rs.value;
	}


	@NotNull
	public EnumSet<Event> validate() throws ErrorException {
		// The request checks the raw bits against the fixed mask argument and throws when they are
		// rejected; the event set is built from the mask it returns.
		Mask mask = request.getValidEventMask(value, -16208);
		return Enumerations.toEnumSet(Event.class, mask.get());
	}
}
