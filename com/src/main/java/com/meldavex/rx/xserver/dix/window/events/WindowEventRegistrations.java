/*
 * Keeps a window's core event registrations in an enum set and its XI2 registrations in a list of
 * masks indexed by device ID, where IDs 0 and 1 are summary entries for all devices and all master
 * devices. Queries for a real device merge that device's own mask with the summary masks that
 * apply to it. The bulk operations walk device IDs 0 through 20, read the other collection's raw
 * per-ID masks and grow the local list on demand through xi2Update. The static constants are
 * prebuilt instances for common core masks.
 */
package com.meldavex.rx.xserver.dix.window.events;

import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Streamlined implementation of IWindowEventRegistrations.
 * Device ID 0 holds registrations for all devices, 1 for all master devices.
 */
public class WindowEventRegistrations implements IWindowEventRegistrationsWriter {
    public static final IWindowEventRegistrations PROPAGATE_REGISTRATIONS;
    public static final IWindowEventRegistrations STRUCTURE_NOTIFY_REGISTRATIONS;
    public static final IWindowEventRegistrations SUBSTRUCTURE_NOTIFY_REGISTRATIONS;
    public static final IWindowEventRegistrations STRUCTURE_AND_SUB_REGISTRATIONS;
    public static final IWindowEventRegistrations NO_REGISTRATIONS;

    static {
        // The propagate constant also registers every XI2 event under summary ID 0, so getXI2 for
        // any real device on it returns the full XI2 set.
        IWindowEventRegistrationsWriter temp = new WindowEventRegistrations(Event.PROPAGATE_MASK);

        // all XI2 events for all devices
        temp.xi2Update(0, EnumSet.allOf(XInput2EventCode.class));

        PROPAGATE_REGISTRATIONS = temp;

        STRUCTURE_NOTIFY_REGISTRATIONS = new WindowEventRegistrations(Event.STRUCTURE_NOTIFY_MASK);
        SUBSTRUCTURE_NOTIFY_REGISTRATIONS = new WindowEventRegistrations(Event.SUBSTRUCTURE_NOTIFY_MASK);
        STRUCTURE_AND_SUB_REGISTRATIONS = new WindowEventRegistrations(Event.STRUCTURE_AND_SUB_MASK);
        NO_REGISTRATIONS = new WindowEventRegistrations(Event.NO_EVENT_MASK);
    }

    @NotNull
    private final Set<Event> core;
    /**
     * View over core, so getCore reflects later changes to core without copying.
     */
    @NotNull
    private final Set<Event> readOnlyCore;
    /**
     * The index is the device ID; entries are only added by xi2Update and only dropped by clear,
     * and an ID past the end reads as no events.
     */
    @NotNull
    private final List<Set<XInput2EventCode>> xi2;

    /**
     * Creates an empty collection.
     */
    public WindowEventRegistrations() {
        core = EnumSet.noneOf(Event.class);
        readOnlyCore = Collections.unmodifiableSet(core);
        xi2 = new ArrayList<Set<XInput2EventCode>>();
    }

    /**
     * Creates an event collection with only the core events.
     *
     * @param coreEvents Core events to add.
     */
    public WindowEventRegistrations(Set<Event> coreEvents) {
        this();

        core.addAll(coreEvents);
    }

    public WindowEventRegistrations(IWindowEventRegistrations copy) {
        this();

        internalCopy(copy);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final WindowEventRegistrations that = (WindowEventRegistrations) obj;

        // List equality counts entries, so an instance holding an empty mask at ID 5 is not equal
        // to one whose list stops before 5, even though both report no events there.
        return core.equals(that.core) && readOnlyCore.equals(that.readOnlyCore) && xi2.equals(that.xi2);
    }

    @Override
    public int hashCode() {
        int result = core.hashCode();
        result = 31 * result + readOnlyCore.hashCode();
        result = 31 * result + xi2.hashCode();
        return result;
    }

    @Override
    public boolean isEmpty() {
        if (!core.isEmpty()) {
            return false;
        }

        // Summary entries count too, so registrations only under ID 0 or 1 make the collection
        // non-empty.
        for (Set<XInput2EventCode> set : xi2) {
            if (!set.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean containsAny(IWindowEventRegistrations other, int deviceID, boolean isMasterDevice) {
        return containsAnyCore(other) || containsAnyXI2(other, deviceID, isMasterDevice);
    }

    @Override
    public boolean containsAnyCore(IWindowEventRegistrations other) {
        return Enumerations.containsAny(core, other.getCore());
    }

    /**
     * IDs 0 and 1 return false before getXI2 is reached, because getXI2(int, boolean) throws for
     * them.
     */
    @Override
    public boolean containsAnyXI2(IWindowEventRegistrations other, int deviceID, boolean isMasterDevice) {
        // only real devices, not the summary IDs 0 and 1
        return deviceID >= 2
                && Enumerations.containsAny(getXI2(deviceID, isMasterDevice),
                        other.getXI2(deviceID, isMasterDevice));
    }

    @Override
    public boolean contains(Event event) {
        return core.contains(event);
    }

    @Override
    @NotNull
    public Set<Event> getCore() {
        final Set<Event> readOnlyCore1 = readOnlyCore;
        if (readOnlyCore1 == null) {
            reportNull(0);
        }
        return readOnlyCore1;
    }

    @Override
    public void clear() {
        core.clear();
        xi2.clear();
    }

    @Override
    public void addAll(IWindowEventRegistrations other) {
        // add core
        core.addAll(other.getCore());

        // add xi2
        for (int deviceID = 0; deviceID <= 20; deviceID++) {
            // Only IDs 0 to 20 are read here; the raw mask is used, so summary registrations in
            // other are added to the same summary IDs here.
            Set<XInput2EventCode> otherXI2Events = other.getXI2(deviceID);

            if (!otherXI2Events.isEmpty()) {
                // Grows the list with an empty mask so get(deviceID) below is valid; xi2Update
                // also pads every lower missing ID with empty masks.
                if (deviceID >= xi2.size()) {
                    xi2Update(deviceID, EnumSet.noneOf(XInput2EventCode.class));
                }

                xi2.get(deviceID).addAll(otherXI2Events);
            }
        }
    }

    @Override
    public void removeAll(IWindowEventRegistrations other) {
        // remove core
        core.removeAll(other.getCore());

        // remove xi2
        for (int deviceID = 0; deviceID <= 20; deviceID++) {
            Set<XInput2EventCode> otherXI2Events = other.getXI2(deviceID);

            if (!otherXI2Events.isEmpty()) {
                // IDs past the local list already hold no events, so there is nothing to remove.
                if (deviceID < xi2.size()) {
                    xi2.get(deviceID).removeAll(otherXI2Events);
                }
            }
        }
    }

    @Override
    public void retainAll(IWindowEventRegistrations other) {
        // retain core
        core.retainAll(other.getCore());

        // retain xi2
        for (int deviceID = 0; deviceID <= 20; deviceID++) {
            if (deviceID < xi2.size()) {
                // IDs 2 and 3 are the master pointer and master keyboard
                boolean isMaster = (deviceID == 2)
                        || (deviceID == 3);
                // Real devices compare against the merged set, so an event other registers under
                // ID 0 is kept on every device here; for example, if other has only event A at ID
                // 0 and device 5 here has A and B, device 5 keeps A. IDs 2 and 3 also pick up
                // other's ID 1 mask.
                Set<XInput2EventCode> otherXI2Events = deviceID <= 1 ? other
                        .getXI2(deviceID) : other.getXI2(deviceID, isMaster);

                // An empty set from other clears the local mask, the same result retainAll would
                // give.
                if (otherXI2Events.isEmpty()) {
                    xi2.get(deviceID).clear();
                } else {
                    xi2.get(deviceID).retainAll(otherXI2Events);
                }
            }
        }
    }

    @Override
    public void copy(IWindowEventRegistrations other) {
        // Clearing first makes sure no local entry survives, including IDs above 20 that
        // internalCopy never visits.
        clear();
        internalCopy(other);
    }

    private void internalCopy(IWindowEventRegistrations other) {
        core.addAll(other.getCore());

        for (int deviceID = 0; deviceID <= 20; deviceID++) {
            Set<XInput2EventCode> set = other.getXI2(deviceID);
            if (!set.isEmpty()) {
                // xi2Update replaces the mask with a copy of the elements, so later changes to
                // other do not reach this instance.
                xi2Update(deviceID, set);
            }
        }
    }

    @Override
    public void add(Event coreEvent) {
        core.add(coreEvent);
    }

    @Override
    public void update(Set<Event> events) {
        // Replaces only the core events; XI2 masks are left as they are.
        core.clear();
        core.addAll(events);
    }

    @Override
    public void xi2Delete(int deviceID) {
        // The entry stays in the list as an empty mask; IDs past the end already read as empty.
        if (deviceID < xi2.size()) {
            xi2.get(deviceID).clear();
        }
    }

    @Override
    public void xi2Update(int deviceID, Set<XInput2EventCode> mask) {
        // Pads with empty masks up to deviceID; with size 2 and deviceID 5, IDs 2 through 5 are
        // added. A negative ID makes get throw.
        if (deviceID >= xi2.size()) {
            for (int i = xi2.size(); i <= deviceID; i++) {
                xi2.add(EnumSet.noneOf(XInput2EventCode.class));
            }
        }

        Set<XInput2EventCode> set = xi2.get(deviceID);
        // Clear then addAll copies the elements, so the caller's set is not shared.
        set.clear();
        set.addAll(mask);
    }

    @Override
    @NotNull
    public Set<XInput2EventCode> getXI2(int deviceID, boolean isMasterDevice) {
        if (deviceID <= 1) {
            throw new IllegalArgumentException(
                    "Summary device ID constants may not be passed to this method: " + deviceID);
        }

        // A new set per call makes the result a snapshot: device 7 as a master with A at 7, B at 1
        // and C at 0 yields A, B and C, and without the master flag yields A and C.
        Set<XInput2EventCode> result = EnumSet.noneOf(XInput2EventCode.class);

        result.addAll(internalGetXI2(deviceID));

        if (isMasterDevice) {
            result.addAll(internalGetXI2(1));
        }

        result.addAll(internalGetXI2(0));

        final Set<XInput2EventCode> unmodifiableSet = Collections.unmodifiableSet(result);
        if (unmodifiableSet == null) {
            reportNull(1);
        }
        return unmodifiableSet;
    }

    @Override
    @NotNull
    public Set<XInput2EventCode> getXI2(int deviceID) {
        // Unlike the merged getter, this returns a view of the live mask for that ID alone, with
        // no summary masks added.
        final Set<XInput2EventCode> xI2EventCodes = Collections.unmodifiableSet(internalGetXI2(deviceID));
        if (xI2EventCodes == null) {
            reportNull(2);
        }
        return xI2EventCodes;
    }

    @NotNull
    private Set<XInput2EventCode> internalGetXI2(int deviceID) {
        // IDs past the end share the NO_EVENT_MASK constant, so the result must not be modified;
        // addAll grows the list before writing for this reason.
        final Set<XInput2EventCode> xInput2EventCodes = deviceID < xi2.size() ? xi2.get(deviceID)
                : XInput2EventCode.NO_EVENT_MASK;
        if (xInput2EventCodes == null) {
            reportNull(3);
        }
        return xInput2EventCodes;
    }

    /**
     * Picks the method name from the code (1 and 2 for getXI2, 3 for internalGetXI2, anything else
     * for getCore) and always throws IllegalStateException.
     */
    private static void reportNull(int i) {
        Object[] objArray = new Object[2];
        objArray[0] = "com/meldavex/rx/xserver/dix/window/events/WindowEventRegistrations";
        switch (i) {
            case 1:
            case 2:
                objArray[1] = "getXI2";
                break;
            case 3:
                objArray[1] = "internalGetXI2";
                break;
            default:
                objArray[1] = "getCore";
                break;
        }
        String string = String.format("@NotNull method %s.%s must not return null", objArray);
        throw new IllegalStateException(string);
    }
}
