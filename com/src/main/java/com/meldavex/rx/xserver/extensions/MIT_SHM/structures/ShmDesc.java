/*
 * Holds one shared-memory segment entry: the segment id, its resource XID and a writable flag, all
 * fixed at construction, plus an address, size and client id that change later through setters.
 * addResource wraps the entry in a Resource of the shm-segment type and registers it with the
 * client's resource manager, so the client can look it up by its XID. equals and hashCode compare
 * all six fields, including the mutable ones, so the setters must not be called while the object
 * is a key in a hashed collection.
 */
package com.meldavex.rx.xserver.extensions.MIT_SHM.structures;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShmDesc implements IHasXID, IResourceObject, Serializable {
    private final int shmid;
    @NotNull private final XID xid;
    private final boolean writable;

    private long addr;
    private long size;
    private int clientId;

    /**
     * The resource id becomes the XID. Address, size and client id start at zero until a caller
     * fills them in.
     */
    public ShmDesc(final int resourceId, int shmid, final boolean isWritable) {
        this.shmid = shmid;
        this.xid = new XID(resourceId);

        addr = 0;
        writable = isWritable;
        size = 0;
        clientId = 0;
    }

    @Override
    public @NotNull XID getXID() {
        return xid;
    }

    public int getShmid() {
        return shmid;
    }

    public long getAddr() {
        return addr;
    }

    public void setAddr(long addr) {
        this.addr = addr;
    }

    public boolean isWritable() {
        return writable;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setClientId(int id) {
        this.clientId = id;
    }

    /**
     * Helper method for adding newly initialized shared-memory resources to a {@link Client}.
     *
     * @param client {@code Client} whose resource manager will be adding the resource
     */
    public void addResource(@NotNull Client client) {
        // The entry's own XID is the key it is stored under, so it must not clash with another
        // resource of the same client.
        XID shmSegId = getXID();
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        Resource res = new Resource(client, shmSegId, rtm.rtShmSegType, this);
        client.getResourceManager().addResource(res);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ShmDesc that = (ShmDesc) o;

        return shmid == that.shmid
                && writable == that.writable
                && addr == that.addr
                && size == that.size
                && clientId == that.clientId
                && xid.equals(that.xid);
    }

    @Override
    public int hashCode() {
        int result = shmid;
        result = 31 * result + xid.hashCode();
        result = 31 * result + (writable ? 1 : 0);
        // Folds the 64-bit value into an int by XORing its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (addr ^ (addr >>> 32));
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + clientId;
        return result;
    }
}
