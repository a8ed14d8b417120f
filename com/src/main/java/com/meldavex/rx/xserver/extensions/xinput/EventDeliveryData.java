/*
 * Bundles one event, or a batch of same-type events, with the registration filter and device facts
 * that the handler methods test windows against. Each constructor takes the type from the first
 * event but builds the filter its own way. The filter comes from the device and a FilterControl
 * choice, from the type alone for device-less events, or from a mask the caller supplies.
 * Device-less forms use device index 0 and a non-master flag.
 */
package com.meldavex.rx.xserver.extensions.xinput;

import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrations;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrationsWriter;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Data about the event being delivered, used when searching for its target. */
public class EventDeliveryData {

	public final EventCode type;
	public final XEvent[] events;

	@Nullable public final DeviceInt device;
	public final boolean isXInputEvent;

	/**
	 * The only non-final field, so code holding the object can replace the filter after
	 * construction.
	 */
	@NotNull public IWindowEventRegistrations filter;
	public final int deviceIndex;
	public final boolean isMasterDevice;
	public final boolean isSendEvent;

	/**
	 * Default adds both core and XI2 filter entries, CoreOnly skips the XI2 entry and XI2Only
	 * skips the core entry.
	 */
	public static enum FilterControl {
		Default, CoreOnly, XI2Only
	}

	public EventDeliveryData(@NotNull XEvent inputEvent, @NotNull DeviceInt pDevice, @NotNull FilterControl filterControl) {
		this.type = inputEvent.getType();
		this.events = new XEvent[]{inputEvent};
		this.device = pDevice;
		this.isXInputEvent = type.isExtensionEvent();
		IWindowEventRegistrationsWriter temp = new WindowEventRegistrations();
		// The core filter is added only for an XI2 master device, so a slave device under CoreOnly
		// ends up with an empty filter.
		if (filterControl != FilterControl.XI2Only && device.isXI2Master()) temp.update(type.getCurrentFilter(device));
		if (filterControl != FilterControl.CoreOnly) {
			XInput2EventCode xi2Type = inputEvent.getXI2Type();
			// An event with no XI2 type adds no XI2 entry, even under Default.
			if (xi2Type != null) temp.xi2Update(pDevice.getIntegerID(), EnumSet.of(xi2Type));
		}
		this.filter = temp;
		this.deviceIndex = device.getIntegerID();
		this.isMasterDevice = device.isXI2Master();
		this.isSendEvent = inputEvent.isSendEvent();
	}
	
	//Event not tied to an input device
	public EventDeliveryData(XEvent nonInputEvent) {
		this.type = nonInputEvent.getType();
		this.events = new XEvent[]{nonInputEvent};
		this.device = null;
		this.isXInputEvent = type.isExtensionEvent();
		this.filter = new WindowEventRegistrations(type.getCurrentFilter(null));
		this.deviceIndex = 0;
		this.isMasterDevice = false;
		this.isSendEvent = nonInputEvent.isSendEvent();
		// XInput events are refused here because this form gets its filter with a null device and
		// has no device index.
		if (isXInputEvent) throw new IllegalArgumentException("Wrong constructor used for an XINPUT (extension) event, must specify the input device");
	}

	//Expose/No Expose case
	public EventDeliveryData(XEvent[] pEvents) {
		// Needs at least one event, since an empty array fails at index 0. Every later event must
		// match the first in both type and send-event flag, or the loop throws.
		this.type = pEvents[0].getType();
		this.isSendEvent = pEvents[0].isSendEvent();
		for (int i = 1; i < pEvents.length; i++) {
			if (pEvents[i].getType() != type || pEvents[i].isSendEvent() != isSendEvent) throw new IllegalStateException("All events delivered as a batch must be of the same type");
		}
		this.events = new XEvent[pEvents.length];
		System.arraycopy(pEvents, 0, events, 0, pEvents.length);
		this.device = null;
		this.isXInputEvent = type.isExtensionEvent();
		this.filter = new WindowEventRegistrations(type.getCurrentFilter(null));
		this.deviceIndex = 0;
		this.isMasterDevice = false;
		if (isXInputEvent) throw new IllegalStateException("An expose event cannot be an XINPUT (extension) event");
	}

	public EventDeliveryData(@NotNull XEvent event, @NotNull IWindowEventRegistrations eventMask) {
		this.type = event.getType();
		this.events = new XEvent[]{event};
		this.device = null;
		// Set to false whatever the event type, and the caller's mask becomes the filter as given.
		this.isXInputEvent = false;
		this.filter = eventMask;
		this.deviceIndex = 0;
		this.isMasterDevice = false;
		this.isSendEvent = event.isSendEvent();
	}

}
