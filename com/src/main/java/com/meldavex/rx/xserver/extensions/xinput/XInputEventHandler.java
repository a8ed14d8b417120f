/*
 * Adds XInput handling on top of a core handler for the same window. For XInput events, each check
 * reads the first OtherInputMask at the event's device index and tests it against the core part of
 * the filter. Every other event goes to the wrapped core handler. The mask list starts empty, and
 * an empty list gives fixed answers. Equality and hashing cover both the core handler and the
 * masks.
 */
package com.meldavex.rx.xserver.extensions.xinput;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.InputClient;
import com.meldavex.rx.xserver.dix.structures.OtherInputMask;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XInputEventHandler implements IInputEventHandler, Serializable {
	@NotNull
	protected final IInputEventHandler coreHandler;
	@NotNull
	protected final List<OtherInputMask> inputMasks;

	public XInputEventHandler(@NotNull IInputEventHandler pCoreHandler) {
		this.coreHandler = pCoreHandler;
		inputMasks = new ArrayList<OtherInputMask>();
	}
	@Override
	public Window getWindow() {
		return coreHandler.getWindow();
	}
	@Override public boolean isPossiblyDeliverable(@NotNull EventDeliveryData data) {
		// With no masks an XInput event counts as possibly deliverable, while isAnyClientListening
		// reports false in that same case.
		if (data.isXInputEvent) return inputMasks.isEmpty() ? true : Enumerations.containsAny(inputMasks.get(0).getInputEvents(data.deviceIndex), data.filter.getCore());
		else return coreHandler.isPossiblyDeliverable(data);
	}
	@Override public boolean isAnyClientListening(@NotNull EventDeliveryData data) {
		if (data.isXInputEvent) return inputMasks.isEmpty() ? false : Enumerations.containsAny(inputMasks.get(0).getInputEvents(data.deviceIndex), data.filter.getCore());
		else return coreHandler.isAnyClientListening(data);
	}
	@Override public boolean doNotPropagate(@NotNull EventDeliveryData data) {
		// Reads the don't-propagate mask rather than the event mask, and an empty list never
		// blocks propagation.
		if (data.isXInputEvent) return inputMasks.isEmpty() ? false : Enumerations.containsAny(inputMasks.get(0).getDontPropagateMask(data.deviceIndex), data.filter.getCore());
		else return coreHandler.doNotPropagate(data);
	}
	
	@Override public List<InputClient> getOtherClientsByDevice(@NotNull EventDeliveryData data) {
		// Tests the event type rather than isXInputEvent, so data built with an explicit mask
		// still takes this path when its type is an extension event.
		if (data.type.isExtensionEvent()) {
			if (inputMasks.isEmpty()) return new ArrayList<InputClient>();
			OtherInputMask oim = inputMasks.get(0);
			// Clients are returned only when the first mask selects the event for this device;
			// otherwise a new empty list is returned.
			if (Enumerations.containsAny(oim.getInputEvents(data.deviceIndex), data.filter.getCore())) return oim.getInputClients();
			else return new ArrayList<InputClient>();
		} else {
			return coreHandler.getOtherClientsByDevice(data);
		}
	}

	private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	@Override public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		XInputEventHandler that = (XInputEventHandler) o;

		return coreHandler.equals(that.coreHandler) && inputMasks.equals(that.inputMasks);

	}

	@Override public int hashCode() {
		int result = coreHandler.hashCode();
		result = 31 * result + inputMasks.hashCode();
		return result;
	}
}
