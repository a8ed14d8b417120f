/*
 * Answers core (non-XInput) delivery questions for one window by reading that window's own
 * registrations: its deliverable-event set, its per-client listening check and its don't-propagate
 * mask. Each is tested against the event's filter, device index and master flag.
 * XInputEventHandler hands it every event that is not an XInput event. Equality and hashing ignore
 * the window.
 */
package com.meldavex.rx.xserver.extensions.xinput;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.InputClient;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoreDeviceEventHandler implements IInputEventHandler, Serializable {

	/**
	 * Left out of equality, which is why equals compares only the runtime class.
	 */
	@OmitFromEqualsAndHashCode
	private final Window window;

	public CoreDeviceEventHandler(Window pWindow) {
		this.window = pWindow;
	}

	@Override
	public final Window getWindow() {
		return window;
	}

	@Override
	public boolean isPossiblyDeliverable(EventDeliveryData data) {
		return getWindow().getDeliverableEvents().containsAny(data.filter, data.deviceIndex, data.isMasterDevice);
	}

	@Override
	public boolean isAnyClientListening(EventDeliveryData data) {
		return getWindow().isAnyoneListeningForThese(data.filter, data.deviceIndex, data.isMasterDevice);
	}

	@Override
	public boolean doNotPropagate(EventDeliveryData data) {
		return getWindow().getDontPropagateMask().containsAny(data.filter, data.deviceIndex, data.isMasterDevice);
	}

	@Override
	public List<InputClient> getOtherClientsByDevice(EventDeliveryData data) {
		// Ignores the event data and returns the window's whole other-clients list, whatever the
		// device.
		return getWindow().getOtherClients();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	/**
	 * Any two instances of this class are equal whatever their window, and the constant hash of 0
	 * keeps hashCode consistent with that.
	 */
	@Override public boolean equals(@Nullable Object o) {
		return this == o || !(o == null || getClass() != o.getClass());
	}

	@Override public int hashCode() {
		return 0;
	}
}
