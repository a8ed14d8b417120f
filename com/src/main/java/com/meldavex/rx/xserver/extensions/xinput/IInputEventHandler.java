package com.meldavex.rx.xserver.extensions.xinput;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.InputClient;

import java.util.List;

/** Server-side event handling for the clients of a window. */
public interface IInputEventHandler {

	public Window getWindow();

	/**
	 * Each query reads the filter, device index and master flag from the given data.
	 */
	public boolean isPossiblyDeliverable(EventDeliveryData events);

	public boolean isAnyClientListening(EventDeliveryData events);

	public boolean doNotPropagate(EventDeliveryData events);

	/** Every InputClient except the filter owner*/
	public List<InputClient> getOtherClientsByDevice(EventDeliveryData data);

}
