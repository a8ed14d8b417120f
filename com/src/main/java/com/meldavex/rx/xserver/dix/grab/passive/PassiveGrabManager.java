package com.meldavex.rx.xserver.dix.grab.passive;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the passive grabs as an ordered list; every grab in it is also registered as a resource of
 * its client.
 */
public class PassiveGrabManager implements IPassiveGrabManager, Serializable {
    /**
     * All registered passive grabs, in the order in which they were added.
     */
    @NotNull protected final List<IPassiveGrab> grabs = new LinkedList<IPassiveGrab>();

    /**
     * Unregisters the given grab for its client.
     * <p/>
     * Every grab of the same client which the newGrab supersedes is deleted.
     * Every other overlapping grab of that client is modified so that it no longer covers
     * the newGrab's trigger; where that needs both its keycodes and modifiers changed,
     * a clone with the remaining combination is added.
     */
    @Override
    public void ungrab(IPassiveGrab newGrab) {
        // Changes are collected and applied after the loop, because changing the LinkedList during
        // the for-each would throw ConcurrentModificationException.
        List<IPassiveGrab> toBeDeleted = new ArrayList<IPassiveGrab>();
        List<IPassiveGrab> toBeAdded = new ArrayList<IPassiveGrab>();
        for(IPassiveGrab grab : grabs) {
            // Only grabs of the same client object are touched; other clients' grabs are never
            // changed here.
            if (grab.getClient() == newGrab.getClient()) {
                // Superseded grabs are deleted outright; only the remaining overlapping ones are
                // trimmed.
                if (newGrab.isSupercedes(grab)) {
                    toBeDeleted.add(grab);
                }
                else if (grab.isOverlaps(newGrab)) {
                    modifyOrCloneGrab(grab, newGrab, toBeAdded);
                }
            }
        }
        for (IPassiveGrab grab : toBeDeleted) {
            grab.getClient().freeResource(grab.getXID());
        }
        for (IPassiveGrab grab : toBeAdded) {
            addGrabToList(grab);
        }
    }

    /**
     * Handles the necessary logic of modifying the grab to remove an overlapping grab.
     */
    protected final void modifyOrCloneGrab(IPassiveGrab grab, IPassiveGrab newGrab, List<IPassiveGrab> toBeAdded) {
        // Trims one dimension when that is enough. Only when the old grab has many codes and many
        // modifiers and the new one a single code and a single combination is it split: e.g. old
        // any key + any modifiers, new key K + Shift gives the old grab all keys but K with any
        // modifiers, plus a clone for K with every modifier combination but Shift.
        if (grab.getTrigger().modifiers.isSingle()) {
            grab.excludeCode(newGrab);
        }
        else if (newGrab.getTrigger().modifiers.isMultiple()) {
            grab.excludeCode(newGrab);
        }
        else if (newGrab.getTrigger().keyButton.isMultiple()) {
            grab.excludeModifier(newGrab);
        }
        else if (grab.getTrigger().keyButton.isSingle()) {
            grab.excludeModifier(newGrab);
        }
        else {
            grab.excludeCode(newGrab);
            // The clone is added after the loop, so it gets its own list entry and resource
            // registration.
            IPassiveGrab clone = grab.copyWithNewCodes(newGrab.getTrigger().keyButton);
            clone.excludeModifier(newGrab);
            toBeAdded.add(clone);
        }
    }

    /**
     * Attempts to add the PassiveGrab to the list of grabs.
     * <p/>
     * If the grab overlaps a grab of another client, nothing is added and false is returned.
     * Overlapping grabs of the same client are ungrabbed first.
     *
     * @return true if the grab was added, otherwise false
     */
    @Override
    public boolean addGrab(IPassiveGrab grab) {
        // The scan returns before changing anything when another client's grab overlaps, so a
        // rejected grab leaves the list as it was.
        boolean anyOverlap = false;
        for (IPassiveGrab existing : grabs) {
            if (existing.isOverlaps(grab)) {
                anyOverlap = true;
                if (existing.getClient() != grab.getClient()) return false;
            }
        }
        if (anyOverlap) {
            // The client's own overlapping grabs are deleted or trimmed, so the new grab does not
            // share a trigger with them.
            ungrab(grab);
        }
        addGrabToList(grab);
        return true;
    }

    /**
     * Adds this grab to the internal grab list and registers this grab as a resource to the client.
     */
    protected void addGrabToList(@NotNull IPassiveGrab grab) {
        // List entry and resource registration are made together; a grab is only in the list as a
        // registered resource.
        grabs.add(grab);
        Client grabClient = grab.getClient();
        IResourceType resourceType = grabClient.getXserver().getGlobals().getResourceTypeManager().rtPassiveGrab;
        grabClient.addResource(new Resource(grabClient, grab.getXID(), resourceType, grab));
    }

    @Nullable
    @Override
    public IPassiveGrab findGrab(PassiveTrigger trigger) {
        for(IPassiveGrab existing: grabs) {
            // Returns the first grab in insertion order whose trigger supersedes the given one, or
            // null.
            if (existing.getTrigger().isSupersedes(trigger)) return existing;
        }
        return null;
    }

    @Override
    public void deleteGrab(IPassiveGrab grab) {
        // Compares by identity and removes at most one entry; the grab's resource is not freed
        // here.
        for(Iterator<IPassiveGrab> iter = grabs.iterator(); iter.hasNext(); ) {
            IPassiveGrab existing = iter.next();
            if (existing == grab) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * Removes all grabs by freeing each grab's resource at its client.
     */
    @Override
    public void deleteAllGrabs() {
        // This loop ends only if freeing the resource removes the grab from the list; otherwise it
        // never finishes.
        while(!grabs.isEmpty()) {
            IPassiveGrab grab = grabs.get(0);
            grab.getClient().freeResource(grab.getXID());
        }
    }

    /**
     * Removes the grabs of the given client on the given device.
     */
    @Override
    public void deleteAllGrabsForDevice(Client client, DeviceInt dev) {
        // Iterates over a copy, since freeing a resource can change the list while it is walked.
        for (IPassiveGrab grab : new ArrayList<IPassiveGrab>(grabs)) {
            if (dev.equals(grab.getDevice()) && grab.getClient() == client) {
                grab.getClient().freeResource(grab.getXID());
            }
        }
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(@NotNull ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PassiveGrabManager that = (PassiveGrabManager) o;

        // Equality depends on the order in which grabs were added.
        return grabs.equals(that.grabs);
    }

    @Override
    public int hashCode() {
        return grabs.hashCode();
    }
}
