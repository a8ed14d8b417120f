/*
 * Keeps three lists of Event sets indexed by device: deliverable events, input events and events
 * not to propagate, plus a list of InputClient entries. The constructor fills each list with 20
 * empty sets, so indexes 0 to 19 are valid, and the getters hand out the live mutable sets rather
 * than copies, so callers change a selection by mutating what they receive. Equality and hashing
 * compare all four lists element by element.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.xserver.protocol.Event;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OtherInputMask implements Serializable {

    /**
     * Number of device slots preallocated in each list; an index at or above this makes the
     * getters throw IndexOutOfBoundsException.
     */
    private static final int E_MASK_SIZE = 20;

    private @NotNull final List<EnumSet<Event>> deliverableEvents;
    private @NotNull final List<EnumSet<Event>> inputEvents;
    private @NotNull final List<EnumSet<Event>> dontPropagateMask;
    /**
     * Returned directly by getInputClients, so callers add and remove entries on this list itself.
     */
    private @NotNull final List<InputClient> inputClients;

    public OtherInputMask() {
        deliverableEvents = new ArrayList<>(E_MASK_SIZE);
        inputEvents = new ArrayList<>(E_MASK_SIZE);
        dontPropagateMask = new ArrayList<>(E_MASK_SIZE);
        inputClients = new LinkedList<>();

        // Each slot gets its own EnumSet, so editing one device's selection never changes
        // another's.
        for (int x = 0; x < E_MASK_SIZE; ++x) {
            deliverableEvents.add(EnumSet.noneOf(Event.class));
            inputEvents.add(EnumSet.noneOf(Event.class));
            dontPropagateMask.add(EnumSet.noneOf(Event.class));
        }
    }

    public @NotNull List<InputClient> getInputClients() {
        return inputClients;
    }

    public EnumSet<Event> getDeliverableEvents(int deviceIndex) {
        return deliverableEvents.get(deviceIndex);
    }

    public EnumSet<Event> getInputEvents(int deviceIndex) {
        return inputEvents.get(deviceIndex);
    }

    public EnumSet<Event> getDontPropagateMask(int deviceIndex) {
        return dontPropagateMask.get(deviceIndex);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OtherInputMask that = (OtherInputMask) o;

        if (!deliverableEvents.equals(that.deliverableEvents)) return false;
        if (!dontPropagateMask.equals(that.dontPropagateMask)) return false;
        if (!inputClients.equals(that.inputClients)) return false;
        //noinspection SimplifiableIfStatement
        if (!inputEvents.equals(that.inputEvents)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four lists that equals compares, keeping the two consistent.
        int result = deliverableEvents.hashCode();
        result = 31 * result + inputEvents.hashCode();
        result = 31 * result + dontPropagateMask.hashCode();
        result = 31 * result + inputClients.hashCode();
        return result;
    }
}
