package com.meldavex.rx.xserver.dix.window.events;

import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.Event;

import java.util.Set;

/**
 * A collection of core and XI2 event registrations to a window.
 */
public interface IWindowEventRegistrationsWriter extends IWindowEventRegistrations {
    /**
     * Clears all the events.
     */
    void clear();

    /**
     * Adds the given collection
     *
     * @param other Events to combine with this instance.
     */
    void addAll(IWindowEventRegistrations other);

    /**
     * Removes core and XI2 events from the given collection.
     *
     * @param other Events to remove from this instance.
     */
    void removeAll(IWindowEventRegistrations other);

    /**
     * Retains core and XI2 events that appear only in the given collection.
     *
     * @param other Events to retain from this instance.
     */
    void retainAll(IWindowEventRegistrations other);

    /**
     * Clears the current event collection and copies the events from the given collection.
     *
     * @param other Events to copy to this instance.
     */
    void copy(IWindowEventRegistrations other);

    /**
     * Adds a core event to the collection.
     *
     * @param coreEvent Event to add to the collection.
     */
    void add(Event coreEvent);

    /**
     * Sets the collection of core events.
     *
     * @param events Events to add to the collection.
     */
    void update(Set<Event> events);

    /**
     * Empties the XI2 set stored for the device but keeps its slot, so later IDs keep their
     * positions. IDs beyond the stored range are ignored.
     */
    void xi2Delete(int deviceID);

    /**
     * Replaces the device's XI2 set with the contents of mask. Missing slots up to deviceID are
     * created empty. IDs 0 and 1 are the summary slots.
     */
    void xi2Update(int deviceID, Set<XInput2EventCode> mask);
}
