package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.util.ThreadUtil;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resources are kept per XID in a sorted map, so range scans walk the IDs in ascending order. The
 * client is excluded from equals and hashCode.
 */
public final class ResourceManager implements Serializable {
    @OmitFromEqualsAndHashCode private final Client client;

    /**
     * Map XIDs to resources. The entry in the map is a list of resources bound to that XID; only one resource
     * per resource data type is kept for each XID. Usually there are only one or two resources per XID.
     */
    @NotNull
    private final NavigableMap<XID, List<Resource>> resourceMap;

    /**
     * The next fake ID that will be assigned by {@link #getFakeClientID()}.
     */
    private int fakeID;

    /**
     * One past the last fake XID. When {@link #fakeID} reaches this point, {@link #fakeID} automatically
     * rolls over to the start of fake XIDs.
     */
    private final int fakeIDEnd;

    /**
     * Whether we've wrapped around through entire fakeID region.
     */
    private boolean fakeIDHasWrapped;

    /**
     * The next value to expect for a non server-generated ID. Meant to catch us in the common case
     * when a client goes through and allocates a batch of sequentially-numbered IDs.
     */
    private int expectID;

    public ResourceManager(Client client) {
        this.client = client;
        this.resourceMap = new TreeMap<>();
        resetFakeID();
        // This is one past the top of the 22-bit block that holds the first fake ID. For example,
        // a mask of 0 with offset 36 gives 36 | 0x3fffff = 0x3fffff, plus 1 = 0x400000.
        this.fakeIDEnd = (fakeID | 0x3fffff) + 1;
        this.fakeIDHasWrapped = false;
        this.expectID = client.getClientAsMask();
    }

    private synchronized void resetFakeID() {
        // Client index 0 and other clients start their fake IDs at different offsets above the
        // client mask.
        fakeID = client.getMask() | (client.getClientIndex() > 0 ? 1073741824 : 36);
    }

    public synchronized int getExpectID() {
        return expectID;
    }

    public synchronized int getFakeID() {
        return fakeID;
    }

    public synchronized int getFakeIDEnd() {
        return fakeIDEnd;
    }

    public synchronized boolean isFakeIDHasWrapped() {
        return fakeIDHasWrapped;
    }

    @Override
    public synchronized boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        final ResourceManager that = (ResourceManager) obj;

        // Only this object's monitor is held here; the other manager's fields are read without its
        // lock.
        return expectID == that.expectID && fakeID == that.fakeID && fakeIDEnd == that.fakeIDEnd && fakeIDHasWrapped == that.fakeIDHasWrapped && resourceMap.equals(that.resourceMap);
    }

    @Override
    public synchronized int hashCode() {
        int result = resourceMap.hashCode();
        result = 31 * result + fakeID;
        result = 31 * result + fakeIDEnd;
        result = 31 * result + (fakeIDHasWrapped ? 1 : 0);
        result = 31 * result + expectID;
        return result;
    }

    public synchronized void addResource(Resource resource) {
        XID id = resource.getXID();
        IResourceDataType dataType = resource.getResourceType().getResourceDataType();

        List<Resource> resourceList = resourceMap.get(id);
        if (resourceList == null) {
            // Only one resource per data type is kept on an ID, so the list stays short.
            resourceList = new ArrayList<>(6);  // There need not be many resources associated with each ID
            resourceMap.put(id, resourceList);
        }

        // Make sure all resources on this ID are of different resource data types (client, pixmap, window, etc.)
        for (ListIterator<Resource> li = resourceList.listIterator(); li.hasNext(); ) {
            Resource r = li.next();
            // Data types are compared by identity. The replaced entry is dropped from the list
            // without its data type's delete being called.
            if (r.getResourceType().getResourceDataType() == dataType) {
                // Earlier entry has the same resource data type as the object we are trying to add
                li.remove();
                break;
            }
        }

        resourceList.add(resource);

        // Track one past the highest client-chosen ID, so isLegalNewID can accept IDs at or beyond
        // it without a map lookup.
        if (! id.isServerGenerated()) {
            expectID = Math.max(expectID, id.value() + 1);
        }
    }

    /**
     * Frees all resources belonging to class {@link ResourceClass#rcNeverRetain}.
     */
    public void freeNeverRetainResources() {
        ResourceClass resourceClassToFree = ResourceClass.rcNeverRetain;
        internalFreeResources(resourceClassToFree);
    }

    /**
     * Frees all resources belonging to the client.
     */
    public void freeAllResources() {
        // The save set is handled before any resource is freed.
        client.handleSaveSet();

        internalFreeResources(null);

        synchronized (this) {
            // A null class matches every type in ResourceType.belongsToClass, so the map should be
            // empty after the loop.
            assert resourceMap.isEmpty();
        }
    }

    private void internalFreeResources(ResourceClass resourceClassToFree) {
        assertFreeingThread();

        // Each pass removes one resource under the lock and deletes it after the lock is released,
        // so no iterator is held across delete. Rescanning from the first key each time makes this
        // quadratic in the number of resources.
        for (Resource resource = freeResourceByClass(resourceClassToFree); resource != null; resource = freeResourceByClass(resourceClassToFree)) {
            deleteResource(resource, null);
        }
    }

    protected synchronized Resource freeResourceByClass(ResourceClass resourceClassToFree) {
        Iterator<XID> mapIterator = resourceMap.keySet().iterator();
        while (mapIterator.hasNext()) {
            XID id = mapIterator.next();
            List<Resource> resourceList = resourceMap.get(id);
            if (resourceList != null) {
                //noinspection ForLoopReplaceableByForEach
                for (ListIterator<Resource> listIterator = resourceList.listIterator(); listIterator.hasNext();) {
                    Resource resource = listIterator.next();
                    // A null class matches every resource.
                    if (resource.getResourceType().belongsToClass(resourceClassToFree)) {
                        listIterator.remove();
                        if (resourceList.isEmpty()) {
                            // An XID whose list becomes empty is removed from the map, so lookups
                            // never see an empty list.
                            mapIterator.remove();
                        }

                        return resource;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Free the element of the given type for the XID
     *
     * @param id id to free
     * @param skip type not to free (pass <code>null</code> to free all elements on the XID
     */
    public void freeResource(XID id, @Nullable IResourceType skip) {
        assertFreeingThread();

        // Only IDs carrying this client's index may be freed here; any other ID throws before
        // anything is removed.
        if (id.getClientIndex() != client.getClientIndex()) {
            StringBuilder builder = new StringBuilder();
            builder
                    .append("Attempt to free a resource on the wrong client; this client ")
                    .append(client.getClientIndex())
                    .append(" does not own ")
                    ;
            debugXID(builder, id);

            throw new IllegalStateException(builder.toString());
        }

        boolean any = false;
        // Every resource on the ID is freed, including the skipped type; skip only prevents that
        // type's delete call.
        for (Resource resourceToDelete = freeResourceByID(id); resourceToDelete != null; resourceToDelete = freeResourceByID(id)) {
            deleteResource(resourceToDelete, skip);
            any = true;
        }

        // Freeing an ID with no registered resources is treated as an error.
        if (!any) {
            StringBuilder builder = new StringBuilder();
            builder
                    .append("Attempt to free a resource that is not registered: ")
                    ;
            debugXID(builder, id);
            throw new IllegalStateException(builder.toString());
        }
    }

    protected synchronized Resource freeResourceByID(XID id) {
        List<Resource> resourceList = resourceMap.get(id);
        Resource result;
        if (resourceList == null) {
            result = null;
        } else {
            assert resourceList.size() > 0;
            // Removes the first resource on the ID; callers loop until null to free them all.
            result = resourceList.remove(0);

            if (! result.getXID().equals(id)) {
                StringBuilder builder = new StringBuilder();
                builder
                        .append("Resource ")
                        ;
                debugXID(builder, result.getXID());

                builder
                        .append(" is registered in the wrong list, under ")
                        .append(id)
                        ;

                throw new IllegalStateException(builder.toString());
            }

            if (resourceList.isEmpty()) {
                // No more resources associated with this XID. Remove XID from the map entirely
                resourceMap.remove(id);
            }
        }
        return result;
    }

    private void deleteResource(Resource resource, @Nullable IResourceType resourceTypeToNotDelete) {
        IResourceType type = resource.getResourceType();

        // Cached resources flush client caches before delete, while the XID still refers to them.
        if (type.belongsToClass(ResourceClass.rcCached)) {
            resource.flushClientCaches();
        }

        // No more XID-specific operations on the resource after we delete it - otherwise, XID may be reused later
        if (type !=  resourceTypeToNotDelete) {
            type.getResourceDataType().delete(resource, resource.getXID());
        }
    }

    private void assertFreeingThread() {
        // Freeing must not run on the EDT or the GLX thread.
        assert !ThreadUtil.isEDT() && !ThreadUtil.isGLX();
    }

    private void debugXID(StringBuilder builder, XID id) {
        builder
                .append(id)
                .append(" (client ")
                .append(id.getClientIndex())
                .append(')')
                ;
    }

    public synchronized XID getFakeClientID() {
        int startingID = fakeID;
        XID result;
        // Candidates are drawn until one is not in use. The exception is thrown when fakeID
        // returns to its starting value.
        for (result = nextFakeID(); ! validFakeID(result); result = nextFakeID()) {
            if (fakeID == startingID) {
                throw new IllegalStateException("All possible server-allocated resource IDs are allocated for this client ");
            }
        }

        return result;
    }

    private boolean validFakeID(XID id) {
        // Before the first wrap every fake ID is fresh, so the map is consulted only after
        // wrapping.
        return ! (fakeIDHasWrapped && lookupID(id) != null);
    }

    public synchronized Object lookupIDByClass(XID id, @Nullable ResourceClass resourceClass) {
        List<Resource> resourceList = resourceMap.get(id);
        if (resourceList != null) {
            for (Resource r : resourceList) {
                // With a null class, the first resource on the ID is returned.
                if (r.getResourceType().belongsToClass(resourceClass)) {
                    return r.getValue();
                }
            }
        }
        return null;
    }

    public synchronized Object lookupIDByType(XID id, IResourceType type) {
        IResourceDataType dataType = type.getResourceDataType();
        List<Resource> resourceList = resourceMap.get(id);
        if (resourceList != null) {
            for (Resource r : resourceList) {
                // Matches on data type, so any type sharing that data type matches.
                if (r.getResourceType().getResourceDataType() == dataType) {
                    return r.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Returns a XidRange representing the next available range of X Resource IDs for this client.
     *
     * @return XidRange
     */
    public synchronized XidRange getXidRange() {
        int startIndex = client.getClientAsMask();
        int endIndex = startIndex | 0x3fffff;
        int previousUsedID = startIndex;
        XidRange xidRange = null;
        boolean looked = false;
        // Walks this client's IDs in ascending order and stops at the first gap. For example, with
        // used IDs start+1, start+2 and start+5, the result is (start+3, 2).
        for (XID xid : resourceMap.navigableKeySet()) {
            if (xid.value() < startIndex) {
                continue;
            }
            if (xid.value() > endIndex) {
                break;
            }
            looked = true;
            if (xid.value() != (previousUsedID + 1) && (xid.value()) != previousUsedID) {
                xidRange = new ResourceManager.XidRange(previousUsedID + 1, xid.value() - previousUsedID - 1);
                break;
            }
            previousUsedID = xid.value();
        }

        // If there is no range_start then we have found the end of the used xids
        // Check if IDs are still available.
        if (xidRange == null) {
            //If this is still below the endIndex
            if ( previousUsedID < endIndex) {
                // No gap was found, so the range runs from just past the last used ID to the end
                // of the block inclusive. With no IDs in the block, this is (start+1,
                // endIndex-start).
                xidRange = new ResourceManager.XidRange(previousUsedID + 1, endIndex - previousUsedID);
            } else {
                // If we there are no IDs allocated we need to reset the start
                if (!looked) {
                    xidRange = new ResourceManager.XidRange(startIndex, endIndex - startIndex + 1);
                } else {
                    // else signal that this is 0 length
                    xidRange = new ResourceManager.XidRange(startIndex, 0);
                }
            }
        }

        return xidRange;
    }

    /**
     * Returns a list of up to <b>lenXids</b> available pids.<br>
     * The method returns the number of available pids in the array
     *
     * @param pids array to be filled with the list of pids
     * @param lenXids maximum length of requested list of pids
     * @return number of available pids in the array
     */
    public synchronized int getXidList(int[] pids, int lenXids) {
        int found = 0;
        int index = 0;
        int startIndex = client.getClientAsMask();
        int endIndex = startIndex | 0x3fffff;
        // Linear scan from the block start. The pids array must hold at least lenXids entries, and
        // a lenXids of 0 or less returns 0.
        for (int i = startIndex; found < lenXids && i <= endIndex; i++) {
            if (!resourceMap.containsKey(new XID(i))) {
                pids[index++] = i;
                found++;
            }
        }
        return found;
    }

    @Nullable
    private Object lookupID(XID id) {
        List<Resource> resourceList = resourceMap.get(id);
        return resourceList == null || resourceList.size() <= 0 ? null : resourceList.get(0);
    }

    /**
     * Returns the next fake ID, restarting at the beginning of the fake ID region once its end is reached.
     */
    private XID nextFakeID() {
        // Reaching the end marks the region as wrapped, and from then on getFakeClientID checks
        // each candidate against the map.
        if (fakeID >= fakeIDEnd) {
            fakeIDHasWrapped = true;
            resetFakeID();
        }
        return new XID(fakeID++);
    }

    public synchronized boolean isLegalNewID(int id) {
       // The bits above the low 22 must equal the client mask. Below expectID, an ID is legal only
       // if nothing is registered on it.
       return client.getClientAsMask() == (id & ~0x3fffff)
           && (expectID <= id || lookupID(new XID(id)) == null);
    }

    public synchronized boolean isObjectRegistered(Object obj, IResourceType type) {
        return getIDForRegistration(obj, type) != null;
    }

    @Nullable
    public synchronized XID getIDForRegistration(Object obj, IResourceType type) {
        for (List<Resource> list : resourceMap.values()) {
            for (Resource r : list) {
                // Both the value and the type are compared by identity across every registered
                // resource.
                if (r.getValue() == obj && r.getResourceType() == type) {
                    return r.getXID();
                }
            }
        }
        return null;
    }

    @NotNull
    public synchronized List<Resource> lookupAllByType(IResourceType type) {
        final List<Resource> result = new ArrayList<>();

        for (List<Resource> resourceList : resourceMap.values()) {
            for (Resource resource : resourceList) {
                if (resource.getResourceType() == type) {
                    result.add(resource);
                }
            }
        }

        return result;
    }

    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

    }

    public synchronized void setFakeClientID(int minFakeID) {
        // No bounds check is done; the next fake ID handed out is this value, unless the end has
        // been reached.
        fakeID = minFakeID;
    }

    private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    public class XidRange implements Serializable {
        private int xid = 0;
        private int range = 0;

        public XidRange(int xid, int range) {
            this.xid = xid;
            this.range = range;
        }

        public int getXid() {
            return xid;
        }

        public int getRange() {
            return range;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            XidRange xidRange = (XidRange) o;

            return xid == xidRange.xid && range == xidRange.range;

        }

        @Override
        public int hashCode() {
            return Objects.hash(xid, range);
        }
    }

}
