package com.meldavex.rx.xserver.dix.window.events;

import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.Event;

import java.io.Serializable;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A collection of core and XI2 event registrations to a window.
 */
public interface IWindowEventRegistrations extends Serializable {
    /**
     * Flag indicating if the collection is empty.
     *
     * @return Returns true if no events are registered core or XI2.
     */
    boolean isEmpty();

    /**
     * Checks if any of the given events have been registered.
     *
     * @param other Events to check.
     * @return Returns true if one or more of the given events to check is registered.
     */
    boolean containsAny(IWindowEventRegistrations other, int deviceID, boolean isMasterDevice);

    /**
     * Checks if one of the given core events is among the registered events.
     *
     * @param other Events to check.
     * @return Returns true if one of the events is registered.
     */
    boolean containsAnyCore(IWindowEventRegistrations other);

    /**
     * Checks if one of the given XI2 events for the device is among the registered events.
     *
     * @param other Events to check.
     * @return Returns true if one of the events is registered.
     */
    boolean containsAnyXI2(IWindowEventRegistrations other, int deviceID, boolean isMasterDevice);

    /**
     * Flag indicating if the given core event is in the registered collection.
     *
     * @param event Event to check.
     * @return Returns true if the given event is in the collection.
     */
    boolean contains(Event event);

    /**
     * Gets the read-only collection of core events.
     *
     * @return Returns the collection of core events.
     */
    @NotNull
    Set<Event> getCore();

    /**
     * Gets the read-only collection of XI2 events for the device, including the
     * summary registrations that apply to it.
     *
     * @return Returns the collection of XI2 events.
     */
    @NotNull
    Set<XInput2EventCode> getXI2(int deviceID, boolean isMasterDevice);

    /**
     * it is not recommended to call this function if the device is anything other than the global or a master device.
     */
    @NotNull
    Set<XInput2EventCode> getXI2(int deviceID);
}
