/*
 * Base for pseudo input events: each subclass supplies only its event code, and the constructor
 * fixes the first superclass argument to CORE_INPUT_DEVICE (0) and the flag to false.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

public abstract class PseudoRawInputEvent extends RawEvent implements IPseudoRawInputEvent {
	public static final byte CORE_INPUT_DEVICE = 0;
	
	protected PseudoRawInputEvent(@NotNull EventCode eventCode) {
		super(CORE_INPUT_DEVICE, eventCode, false);
	}
	
}
