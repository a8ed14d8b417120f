/*
 * Holds which XKB state-change parts one client wants reported for one device, identified by an
 * XkbKey of device id and client index. build creates the object and registers it as a resource
 * owned by that client, under the rtXKbClient type. When that resource is deleted,
 * XkbSelectDataType releases the key in the extension. updateStateNotifyMask edits the mask, and
 * isStateNotifyRegistered tests changed parts against it.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbStatePart;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks the event registrations that have been registered to a given XkbDevice for a given Client Connection.<br/>
 */
public class XkbEventRegistrations implements Serializable, IResourceObject {
    /**
     * The client and device this registration belongs to.
     */
    @NotNull
    private final XkbKey key;

    /**
     * Starts empty and is changed only by updateStateNotifyMask. It takes part in equals and
     * hashCode, so the hash changes whenever the mask does.
     */
    @NotNull
    private final EnumSet<XkbStatePart> stateNotifyMask;

    /**
     * The only way to create an instance. The resource is added after the constructor has
     * finished, so the client never holds a half-built object.
     */
    public static XkbEventRegistrations build(XkbKey key) {
        XkbEventRegistrations registrations = new XkbEventRegistrations(key);
        // Now that this entry is completely ready, add it as a resource.
        registrations.addResource();
        return registrations;
    }

    private XkbEventRegistrations(@NotNull XkbKey key) {
        this.key = key;
        stateNotifyMask = EnumSet.noneOf(XkbStatePart.class);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XkbEventRegistrations that = (XkbEventRegistrations) o;

        if (!key.equals(that.key)) {
            return false;
        }
        return stateNotifyMask.equals(that.stateNotifyMask);
    }

    @Override
    public int hashCode() {
        int result = key.hashCode();
        result = 31 * result + stateNotifyMask.hashCode();
        return result;
    }

    public int getClientIndex() {
        return key.clientIndex;
    }

    public int getDeviceSpec() {
        return key.deviceID;
    }

    public boolean isStateNotifyRegistered(Set<XkbStatePart> changeSet) {
        return Enumerations.containsAny(stateNotifyMask, changeSet);
    }

    /**
     * Parts in affectSet are cleared first, then parts in valueSet are set. For example, a mask
     * {P, Q} with affect {Q, R} and value {R} becomes {P} and then {P, R}; value parts outside
     * affectSet are still added.
     */
    public void updateStateNotifyMask(EnumSet<XkbStatePart> affectSet, EnumSet<XkbStatePart> valueSet) {
        stateNotifyMask.removeAll(affectSet);
        stateNotifyMask.addAll(valueSet);
    }


    public Client getClient() {
        return key.client;
    }

    @NotNull
    public XkbKey getKey() {
        return key;
    }

    /**
     * Attaches this object to the client's resources under an id from fakeClientID, so the
     * object's lifetime follows the client's resource handling.
     */
    private void addResource() {
        ResourceTypeManager rtm = key.client.getXserver().getGlobals().getResourceTypeManager();
        // Register the resource under a fake id owned by the client.
        Resource resource = new Resource(key.client, key.client.fakeClientID(), rtm.rtXKbClient, this);
        key.client.addResource(resource);
    }
}
